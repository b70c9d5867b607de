/* Stand-in for the in-app billing helper (see IabHelper): a purchase with ids made for it. */
package com.telsalin.purchase.google.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String mSku;
	private final String mOrderId;
	private final String mDeveloperPayload;
	private final String mOriginalJson;

	/**
	 * Builds the JSON from its fields; the real one parses the store's JSON and signature.
	 */
	Purchase(String sku, String token, String developerPayload) {
		mSku = sku;
		mOrderId = "GPA." + token.substring(0, 18);
		mDeveloperPayload = developerPayload;
		try {
			mOriginalJson = new JSONObject().put("orderId", mOrderId).put("productId", sku)
					.put("purchaseToken", token).put("developerPayload", developerPayload).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getSku() {
		return mSku;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	/* The store's signature of the JSON; this stand-in has no store key, so it only ties the two. */
	public String getSignature() {
		return Integer.toHexString(mOriginalJson.hashCode()) + "." + mOrderId;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
