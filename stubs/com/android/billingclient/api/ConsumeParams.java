/* Stand-in for Google Play Billing (see BillingClient). */
package com.android.billingclient.api;

public class ConsumeParams {
	private String mPurchaseToken;

	public static Builder newBuilder() {
		return new Builder();
	}

	public String getPurchaseToken() {
		return mPurchaseToken;
	}

	public static class Builder {
		private final ConsumeParams mParams = new ConsumeParams();

		public Builder setPurchaseToken(String purchaseToken) {
			mParams.mPurchaseToken = purchaseToken;
			return this;
		}

		public Builder setDeveloperPayload(String developerPayload) {
			// The payload is ignored here; Play Billing's builder stores it.
			return this;
		}

		public ConsumeParams build() {
			return mParams;
		}
	}
}
