/*
 * Stand-in for Samsung's in-app purchase library (not served by any registry reached here). It
 * answers unpaid: the payment is cancelled (error code 1). Only a test's own call (payNext)
 * makes the next payment go through, with ids made for that purchase.
 */
package com.sec.android.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.PurchaseVo;

import java.util.UUID;

public class SamsungIapHelper {
	public static final int IAP_ERROR_NONE = 0;
	public static final int IAP_PAYMENT_IS_CANCELED = 1;

	private static boolean sPayNext = false;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/* Test call: the next payment goes through. */
	public static synchronized void payNext() {
		sPayNext = true;
	}

	/**
	 * Returns a new helper each call and ignores mode; Samsung's library keeps one instance, and
	 * its test modes fix the outcome, which here only payNext sets.
	 */
	public static SamsungIapHelper getInstance(Context context, int mode) {
		return new SamsungIapHelper();
	}

	public void startPayment(String itemGroupId, String itemId, boolean showSuccessDialog, final OnPaymentListener listener) {
		final ErrorVo error;
		PurchaseVo purchase = null;
		synchronized (SamsungIapHelper.class) {
			if (sPayNext) {
				sPayNext = false;
				error = new ErrorVo(IAP_ERROR_NONE, "");
				purchase = new PurchaseVo(itemGroupId, itemId, UUID.randomUUID().toString());
			} else {
				error = new ErrorVo(IAP_PAYMENT_IS_CANCELED, "Payment is canceled.");
			}
		}
		final PurchaseVo answer = purchase;
		mHandler.post(new Runnable() {
			public void run() {
				listener.onPayment(error, answer);
			}
		});
	}
}
