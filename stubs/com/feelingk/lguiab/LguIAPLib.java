/*
 * Stand-in for U+'s in-app purchase library (not served by any registry reached here): the
 * Activity base class the U+ channel extends. Its purchase dialog answers unpaid: the user
 * cancels it. Only a test's own call (payNext) makes the next purchase go through, with a UKEY
 * and TXID made for it.
 */
package com.feelingk.lguiab;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.feelingk.lguiab.vo.IAPLibSetting;
import com.feelingk.lguiab.vo.ProductItemInfo;
import com.feelingk.lguiab.vo.UseItemInfo;

import java.util.List;
import java.util.UUID;

public class LguIAPLib extends Activity {

	public interface OnClientListener {
		boolean lguIABonItemQueryComplete();

		void lguIABonItemPurchaseComplete(String UKEY, String TXID);

		void lguIABonError(int resultCode, int status);

		void lguIABonDlgPurchaseCancel();

		void lguIABonDlgClick();

		void lguIABonWholeQuery(List<ProductItemInfo> productList);

		void lguIABonItemUseQuery(UseItemInfo useItem);

		void lguIABonItemAuthInfo(ProductItemInfo productItem);

		void lguIABonBuyVerifyComplete(String UKEY, String TXID);
	}

	private static boolean sPayNext = false;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private IAPLibSetting mSetting = null;

	/* Test call: the next purchase goes through. */
	public static synchronized void payNext() {
		sPayNext = true;
	}

	public void LguIAPLibInit(IAPLibSetting setting) {
		mSetting = setting;
	}

	public void lguIABpopPurchaseDlg(Context context, String appId, String productId, String bpUri, String bpData, IAPLibSetting setting) {
		final OnClientListener listener = (setting != null ? setting : mSetting).listener;
		final boolean paid;
		synchronized (LguIAPLib.class) {
			paid = sPayNext;
			sPayNext = false;
		}
		final String ukey = "UKEY" + UUID.randomUUID().toString().replace("-", "");
		final String txid = "TX" + UUID.randomUUID().toString().replace("-", "");
		mHandler.post(new Runnable() {
			public void run() {
				if (paid) listener.lguIABonItemPurchaseComplete(ukey, txid);
				else listener.lguIABonDlgPurchaseCancel();
			}
		});
	}
}
