/*
 * Parses JSON text into Response and VerifyReceipt through one shared Converter, which holds no
 * state. The two methods treat bad input differently. fromJson gives null, while
 * fromJson2VerifyReceipt gives a VerifyReceipt marked as a verification error, so callers must
 * check each one its own way.
 */
package com.telsalin.purchase.tstore.helper;

import com.telsalin.purchase.tstore.pdu.Response;
import com.telsalin.purchase.tstore.pdu.VerifyReceipt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON answers of the T store plugin and of its receipt server, as objects.
 */
public class ConverterFactory {
	private static final Converter sConverter = new Converter();

	public static Converter getConverter() {
		return sConverter;
	}

	public static class Converter {
		/* The plugin's answer; null when it is not a JSON object with a result. */
		public Response fromJson(String json) {
			try {
				JSONObject result = new JSONObject(json).getJSONObject("result");
				Response response = new Response();
				response.result = new Response.Result();
				// Missing fields come back as null rather than failing the parse; only a missing
				// result object fails it.
				response.result.code = result.optString("code", null);
				response.result.txid = result.optString("txid", null);
				response.result.receipt = result.optString("receipt", null);
				return response;
			} catch (JSONException e) {
				return null;
			}
		}

		/* The receipt server's answer; a malformed one reads as a verification error. */
		public VerifyReceipt fromJson2VerifyReceipt(String json) {
			VerifyReceipt receipt = new VerifyReceipt();
			try {
				JSONObject object = new JSONObject(json);
				// The status field is required; a missing or non-numeric one lands in the catch.
				receipt.status = object.getInt("status");
				receipt.detail = object.optString("detail", null);
			} catch (JSONException e) {
				receipt.status = -1;
				receipt.detail = VerifyReceipt.DETAIL_VERIFICATION_ERROR;
			}
			return receipt;
		}
	}
}
