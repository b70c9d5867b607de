/*
 * A plain holder filled by ConverterFactory, which sets status to -1 and detail to the
 * verification-error code when the answer is malformed.
 */
package com.telsalin.purchase.tstore.pdu;

/**
 * The T store receipt server's answer to a receipt check.
 */
public class VerifyReceipt {
	public static final int STATUS_OK = 0;

	public static final String DETAIL_NO_LOG = "1000";
	public static final String DETAIL_VERIFICATION_ERROR = "9000";

	/**
	 * Each MSG_ string is the user message for the DETAIL_ code of the same name.
	 */
	public static final String MSG_DETAIL_NO_LOG = "구매 내역이 없어 영수증을 확인할 수 없습니다.";
	public static final String MSG_DETAIL_VERIFICATION_ERROR = "영수증 검증에 실패하였습니다.";

	public int status;
	public String detail;
}
