/* Stand-in for Naver App Store's in-app purchase helper (see NIAPHelper): a purchase made. */
package com.naver.android.appstore.iap;

public class Purchase {
	private final String mProductCode;
	private final String mDeveloperPayload;
	private final String mPaymentSeq;

	Purchase(String productCode, String developerPayload, String paymentSeq) {
		mProductCode = productCode;
		mDeveloperPayload = developerPayload;
		mPaymentSeq = paymentSeq;
	}

	public String getProductCode() {
		return mProductCode;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getPaymentSeq() {
		return mPaymentSeq;
	}
}
