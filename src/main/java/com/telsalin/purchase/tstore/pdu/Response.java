/*
 * A plain holder filled by ConverterFactory; any field the JSON lacked is null.
 */
package com.telsalin.purchase.tstore.pdu;

/**
 * The T store plugin's answer to a payment request.
 */
public class Response {
	public Result result;

	public static class Result {
		public String code;
		public String txid;
		public String receipt;
	}
}
