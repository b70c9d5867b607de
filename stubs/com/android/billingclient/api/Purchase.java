/* Stand-in for Google Play Billing (see BillingClient): a purchase with ids made for it. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {

	public interface PurchaseState {
		int PURCHASED = 1;
	}

	private final String mSku;
	private final String mPurchaseToken;
	private final String mOriginalJson;

	private Purchase(String sku, String purchaseToken, String originalJson) {
		mSku = sku;
		mPurchaseToken = purchaseToken;
		mOriginalJson = originalJson;
	}

	static Purchase made(String sku, String purchaseToken) {
		try {
			JSONObject json = new JSONObject();
			json.put("orderId", "GPA." + purchaseToken.substring(0, 18));
			json.put("productId", sku);
			json.put("purchaseTime", System.currentTimeMillis());
			json.put("purchaseToken", purchaseToken);
			return new Purchase(sku, purchaseToken, json.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getSku() {
		return mSku;
	}

	public int getPurchaseState() {
		// Always PURCHASED here; Play Billing can also report a pending purchase.
		return PurchaseState.PURCHASED;
	}

	public String getPurchaseToken() {
		return mPurchaseToken;
	}

	public String getDeveloperPayload() {
		// Always empty here, whatever payload was given.
		return "";
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	/* The store's signature of the JSON; this stand-in has no store key, so it only ties the two. */
	public String getSignature() {
		return Integer.toHexString(mOriginalJson.hashCode()) + "." + mPurchaseToken;
	}

	public static class PurchasesResult {
		private final List<Purchase> mPurchasesList;

		PurchasesResult(List<Purchase> purchasesList) {
			mPurchasesList = purchasesList;
		}

		public List<Purchase> getPurchasesList() {
			return mPurchasesList;
		}
	}
}
