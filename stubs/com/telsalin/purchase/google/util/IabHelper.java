/*
 * Stand-in for the in-app billing helper and the Google Play store behind it (the helper's source
 * is not in the first commit). It keeps what the store keeps (owned items) and answers unpaid: a
 * purchase flow ends cancelled (-1005). Only a test's own call (payNextFlow, leaveOwned) makes a
 * purchase.
 */
package com.telsalin.purchase.google.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	private static final List<Purchase> sOwned = new ArrayList<Purchase>();
	private static boolean sPayNextFlow = false;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDisposed = false;

	/* Test call: the next purchase flow is paid. */
	public static synchronized void payNextFlow() {
		sPayNextFlow = true;
	}

	/* Test call: an earlier purchase of sku is still owned. */
	public static synchronized Purchase leaveOwned(String sku) {
		Purchase purchase = new Purchase(sku, UUID.randomUUID().toString(), "");
		sOwned.add(purchase);
		return purchase;
	}

	public static synchronized void reset() {
		sOwned.clear();
		sPayNextFlow = false;
	}

	/**
	 * Context and key are ignored: the real helper checks each purchase's signature with the key,
	 * while here nothing is checked.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	/* This stand-in has nothing to log. */
	public void enableDebugLogging(boolean enable) {
	}

	/**
	 * Always reports success; the real helper binds to the billing service and reports an error
	 * when that service is missing.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	/**
	 * Both arguments are ignored and no setup is required; the real helper fetches SKU details
	 * when asked and throws if setup is not done.
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
		synchronized (IabHelper.class) {
			return new Inventory(sOwned);
		}
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory = queryInventory(false, null);
		post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		launchPurchaseFlow(act, sku, "inapp", requestCode, listener, "");
	}

	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		final IabResult result;
		Purchase purchase = null;
		synchronized (IabHelper.class) {
			if (new Inventory(sOwned).getPurchase(sku) != null) {
				result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item Already Owned");
			} else if (sPayNextFlow) {
				sPayNextFlow = false;
				purchase = new Purchase(sku, UUID.randomUUID().toString(), extraData);
				sOwned.add(purchase);
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			} else {
				result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
			}
		}
		final Purchase answer = purchase;
		post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(result, answer);
			}
		});
	}

	/* The flow answers through its listener; no store screen runs here, so no activity result is the helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	private IabResult consume(Purchase purchase) {
		synchronized (IabHelper.class) {
			if (sOwned.remove(purchase)) return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
		}
		return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku());
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final IabResult result = consume(purchase);
		post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		final List<IabResult> results = new ArrayList<IabResult>();
		for (Purchase purchase : purchases) results.add(consume(purchase));
		post(new Runnable() {
			public void run() {
				listener.onConsumeMultiFinished(purchases, results);
			}
		});
	}

	/**
	 * Only stops answers; the real helper unbinds from the service and throws on any later call.
	 */
	public void dispose() {
		mDisposed = true;
	}

	/* Answers come on the main thread, as the store's do, and none after dispose. */
	private void post(final Runnable answer) {
		mHandler.post(new Runnable() {
			public void run() {
				if (!mDisposed) answer.run();
			}
		});
	}
}
