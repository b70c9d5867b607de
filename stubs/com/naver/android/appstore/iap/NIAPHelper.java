/*
 * Stand-in for Naver App Store's in-app purchase helper (not served by any registry reached
 * here). It keeps what the store keeps (owned purchases) and answers unpaid: a payment request
 * ends in onCancel. Only a test's own call (payNext, leaveOwned) makes a purchase, with a
 * payment number made for it.
 */
package com.naver.android.appstore.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class NIAPHelper {

	public interface OnInitializeFinishedListener {
		void onSuccess();

		void onFail(NIAPHelperErrorType errorType);
	}

	public interface RequestPaymentListener {
		void onSuccess(Purchase purchase);

		void onFail(NIAPHelperErrorType errorType);

		void onCancel();
	}

	public interface GetPurchasesListener {
		void onSuccess(List<Purchase> purchases);

		void onFail(NIAPHelperErrorType errorType);
	}

	public interface ConsumeListener {
		void onSuccess(Purchase purchase);

		void onFail(NIAPHelperErrorType errorType);
	}

	private static final List<Purchase> sOwned = new ArrayList<Purchase>();
	private static boolean sPayNext = false;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mTerminated = false;

	/* Test call: the next payment goes through. */
	public static synchronized void payNext() {
		sPayNext = true;
	}

	/* Test call: an earlier purchase of productCode, made with developerPayload, is still owned. */
	public static synchronized void leaveOwned(String productCode, String developerPayload) {
		sOwned.add(new Purchase(productCode, developerPayload, UUID.randomUUID().toString()));
	}

	public static synchronized void reset() {
		sOwned.clear();
		sPayNext = false;
	}

	public NIAPHelper(Context context, String base64EncodedPublicKey) {
	}

	public void initialize(final OnInitializeFinishedListener listener) {
		post(new Runnable() {
			public void run() {
				listener.onSuccess();
			}
		});
	}

	public void getPurchasesAsync(final GetPurchasesListener listener) {
		final List<Purchase> owned;
		synchronized (NIAPHelper.class) {
			owned = new ArrayList<Purchase>(sOwned);
		}
		post(new Runnable() {
			public void run() {
				listener.onSuccess(owned);
			}
		});
	}

	public void requestPayment(Activity activity, String productCode, String developerPayload, int requestCode,
			final RequestPaymentListener listener) {
		Purchase purchase = null;
		boolean owned = false;
		synchronized (NIAPHelper.class) {
			for (Purchase each : sOwned) owned |= each.getProductCode().equals(productCode);
			if (!owned && sPayNext) {
				sPayNext = false;
				purchase = new Purchase(productCode, developerPayload, UUID.randomUUID().toString());
				sOwned.add(purchase);
			}
		}
		final boolean alreadyOwned = owned;
		final Purchase answer = purchase;
		post(new Runnable() {
			public void run() {
				if (alreadyOwned) listener.onFail(NIAPHelperErrorType.PRODUCT_ALREADY_OWNED);
				else if (answer != null) listener.onSuccess(answer);
				else listener.onCancel();
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final ConsumeListener listener) {
		final boolean consumed;
		synchronized (NIAPHelper.class) {
			consumed = sOwned.remove(purchase);
		}
		post(new Runnable() {
			public void run() {
				if (consumed) listener.onSuccess(purchase);
				else listener.onFail(NIAPHelperErrorType.PRODUCT_NOT_OWNED);
			}
		});
	}

	/* The store app is not installed or updated here. */
	public void updateOrInstallAppstore(Activity activity) {
	}

	/* Requests answer through their listeners; no store screen runs here. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void terminate() {
		mTerminated = true;
	}

	private void post(final Runnable answer) {
		mHandler.post(new Runnable() {
			public void run() {
				if (!mTerminated) answer.run();
			}
		});
	}
}
