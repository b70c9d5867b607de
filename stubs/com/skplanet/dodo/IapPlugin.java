/*
 * Stand-in for T store's in-app purchase plugin (not served by any registry reached here). It
 * reads the request string, and answers unpaid: the payment ends in onError with the store's
 * cancel code. Only a test's own call (payNext) makes the next payment go through: a txid and
 * receipt made for it, booked with T store's receipt server (standin.TStoreReceiptServer) unless
 * the call has it refunded at once.
 */
package com.skplanet.dodo;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import standin.TStoreReceiptServer;

public class IapPlugin {
	public static final String CODE_USER_CANCEL = "9100";

	public interface RequestCallback {
		void onResponse(IapResponse data);

		void onError(String reqId, String errorCode, String errorMsg);
	}

	private static boolean sPayNext = false;
	private static boolean sRefundNext = false;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mExited = false;

	/* Test call: the next payment goes through; refunded, T store keeps no log of it. */
	public static synchronized void payNext(boolean refunded) {
		sPayNext = true;
		sRefundNext = refunded;
	}

	public static IapPlugin getPlugin(Context context, String mode) {
		return new IapPlugin();
	}

	public Bundle sendPaymentRequest(String request, final RequestCallback callback) {
		if (mExited) return null;
		final Uri params = Uri.parse("?" + request);
		final String reqId = UUID.randomUUID().toString();
		final String appId = params.getQueryParameter("appid");
		final String productId = params.getQueryParameter("product_id");
		final boolean paid, refunded;
		synchronized (IapPlugin.class) {
			paid = sPayNext;
			refunded = sRefundNext;
			sPayNext = false;
		}
		final String answer;
		if (appId == null || productId == null) {
			answer = null;
		} else if (paid) {
			final String txid = "TX" + UUID.randomUUID().toString().replace("-", "");
			final String receipt = UUID.randomUUID().toString();
			if (!refunded) TStoreReceiptServer.book(appId, txid, receipt);
			try {
				answer = new JSONObject().put("method", "purchase").put("result", new JSONObject()
						.put("code", "0000").put("message", "success").put("txid", txid).put("receipt", receipt)
						.put("product_id", productId)).toString();
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		} else {
			answer = "";
		}
		mHandler.post(new Runnable() {
			public void run() {
				if (mExited) return;
				if (answer == null) callback.onError(reqId, "9001", "appid and product_id are required");
				else if (answer.isEmpty()) callback.onError(reqId, CODE_USER_CANCEL, "The user cancelled the payment.");
				else callback.onResponse(new IapResponse(answer));
			}
		});
		Bundle ret = new Bundle();
		ret.putString("req.id", reqId);
		return ret;
	}

	public void exit() {
		mExited = true;
	}
}
