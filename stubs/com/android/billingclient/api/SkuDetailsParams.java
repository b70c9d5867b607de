/* Stand-in for Google Play Billing (see BillingClient). */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
	private List<String> mSkusList = new ArrayList<String>();

	public static Builder newBuilder() {
		return new Builder();
	}

	public List<String> getSkusList() {
		return mSkusList;
	}

	public static class Builder {
		private final SkuDetailsParams mParams = new SkuDetailsParams();

		public Builder setSkusList(List<String> skusList) {
			mParams.mSkusList = new ArrayList<String>(skusList);
			return this;
		}

		public Builder setType(String type) {
			// The type is ignored here; Play Billing queries by it.
			return this;
		}

		public SkuDetailsParams build() {
			return mParams;
		}
	}
}
