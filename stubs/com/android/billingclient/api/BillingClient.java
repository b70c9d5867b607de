/*
 * Stand-in for Google Play Billing (2.x) as BillingManager calls it; no registry reached here
 * serves it. It keeps what a store keeps (owned purchases) and answers unpaid: a launched flow ends
 * in USER_CANCELED. Only a test's own call (payNextFlow, leaveOwned) makes a purchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {

	public interface BillingResponseCode {
		int OK = 0;
		int USER_CANCELED = 1;
		int DEVELOPER_ERROR = 5;
		int ITEM_ALREADY_OWNED = 7;
		int ITEM_NOT_OWNED = 8;
	}

	public interface SkuType {
		String INAPP = "inapp";
	}

	private static final List<Purchase> sOwned = new ArrayList<Purchase>();
	private static boolean sPayNextFlow = false;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final PurchasesUpdatedListener mListener;
	private boolean mReady = false;

	/* Test call: the next launched flow is paid. */
	public static synchronized void payNextFlow() {
		sPayNextFlow = true;
	}

	/* Test call: an earlier purchase of sku is still owned. */
	public static synchronized Purchase leaveOwned(String sku) {
		Purchase purchase = Purchase.made(sku, UUID.randomUUID().toString());
		sOwned.add(purchase);
		return purchase;
	}

	public static synchronized void reset() {
		sOwned.clear();
		sPayNextFlow = false;
	}

	private BillingClient(PurchasesUpdatedListener listener) {
		mListener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static class Builder {
		private PurchasesUpdatedListener mListener;

		public Builder enablePendingPurchases() {
			return this;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			mListener = listener;
			return this;
		}

		public BillingClient build() {
			return new BillingClient(mListener);
		}
	}

	public void startConnection(final BillingClientStateListener listener) {
		// Ready at once, and setup always reports OK. Play Billing binds to the Play Store service
		// first and can fail to connect.
		mReady = true;
		mHandler.post(new Runnable() {
			public void run() {
				listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
			}
		});
	}

	public boolean isReady() {
		return mReady;
	}

	public void endConnection() {
		mReady = false;
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
		final List<SkuDetails> details = new ArrayList<SkuDetails>();
		// A detail is made for every requested SKU, whereas Play Billing returns only products
		// configured for the app.
		for (String sku : params.getSkusList()) details.add(new SkuDetails(sku));
		mHandler.post(new Runnable() {
			public void run() {
				listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
			}
		});
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (!mReady || params == null || params.getSkuDetails() == null) {
			return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "No SKU details to launch");
		}
		final String sku = params.getSkuDetails().getSku();
		final List<Purchase> purchases;
		final int response;
		synchronized (BillingClient.class) {
			if (ownedPurchase(sku) != null) {
				return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned");
			}
			if (sPayNextFlow) {
				sPayNextFlow = false;
				Purchase purchase = Purchase.made(sku, UUID.randomUUID().toString());
				sOwned.add(purchase);
				purchases = new ArrayList<Purchase>();
				purchases.add(purchase);
				response = BillingResponseCode.OK;
			} else {
				purchases = null;
				response = BillingResponseCode.USER_CANCELED;
			}
		}
		mHandler.post(new Runnable() {
			public void run() {
				mListener.onPurchasesUpdated(new BillingResult(response, ""), purchases);
			}
		});
		return new BillingResult(BillingResponseCode.OK, "");
	}

	public Purchase.PurchasesResult queryPurchases(String skuType) {
		// skuType is ignored and every owned purchase is returned; Play Billing filters by in-app
		// or subscription type.
		synchronized (BillingClient.class) {
			return new Purchase.PurchasesResult(new ArrayList<Purchase>(sOwned));
		}
	}

	public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
		final int response;
		synchronized (BillingClient.class) {
			Purchase owned = null;
			for (Purchase purchase : sOwned) {
				if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) owned = purchase;
			}
			response = sOwned.remove(owned) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
		}
		mHandler.post(new Runnable() {
			public void run() {
				listener.onConsumeResponse(new BillingResult(response, ""), params.getPurchaseToken());
			}
		});
	}

	private static Purchase ownedPurchase(String sku) {
		for (Purchase purchase : sOwned) {
			if (purchase.getSku().equals(sku)) return purchase;
		}
		return null;
	}
}
