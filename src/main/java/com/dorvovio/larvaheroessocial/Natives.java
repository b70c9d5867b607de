/*
 * Starts the app. The native library loads with the class. onCreate records the screen size, sets
 * a FrameLayout as content and shows the download flow on it in its channeling-logo state, then
 * sets up billing. The engine reaches the activity through the static getters, and gameDisplay
 * later removes the download view from that same layout. The statics are filled only by onCreate,
 * so they hold their defaults before it runs.
 */
package com.dorvovio.larvaheroessocial;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.dorvovio.larvaheroessocial.billingClient.BillingManager;
import com.dorvovio.larvaheroessocial.gptouchplus.GpTouchActivity;
import com.telsalin.purchase.AndroidPurchaseSystem;

import java.util.Locale;

/**
 * The launcher activity: resource download and terms screens, then the game's display.
 */
public class Natives extends GpTouchActivity {

	static {
		// Runs once, when the class is first loaded, so the native methods below are bound before
		// anything calls them.
		System.loadLibrary("gptouchplus");
	}

	/**
	 * Filled during the notice check; StartTest expects the terms page URL first and the privacy
	 * page URL second.
	 */
	public static String[] mNoticeUrl = null;
	public static BillingManager mBillingManager = null;

	private static int mWidth = 0;
	private static int mHeight = 0;
	private static FrameLayout mLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come first: GpTouchActivity.onCreate sets myActivity, which getResourceDir and
		// gameDisplay use.
		super.onCreate(savedInstanceState);

		// The country code is passed in lowercase, for example "kr" for Locale.KOREA.
		ApplicationProperty.LoadProperty(this, Locale.getDefault().getCountry().toLowerCase());

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		mWidth = metrics.widthPixels;
		mHeight = metrics.heightPixels;

		mLayout = new FrameLayout(this);
		setContentView(mLayout);

		LarvaDownloadView downloadView = new LarvaDownloadView(this);
		downloadView.initialize(mLayout, false);
		downloadView.onChangeState(LarvaDownloadView.DOWNLOAD_STATE_CHANNELING_LOGO);

		mBillingManager = new BillingManager(this);
		AndroidPurchaseSystem.onCreate(this, savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		mBillingManager.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && LarvaDownloadView.processKeyBack()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static int getWidth() {
		return mWidth;
	}

	public static int getHeight() {
		return mHeight;
	}

	public static String getResourceDir() {
		return myActivity.getFilesDir().getAbsolutePath();
	}

	public static boolean isLocaleKr() {
		return ApplicationProperty.isLocaleKr();
	}

	/* The download screen comes down so that the game's own display shows. */
	public static void gameDisplay() {
		// Posted so the engine can call this from any thread, since view changes must run on the
		// UI thread.
		myActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LarvaDownloadView downloadView = LarvaDownloadView.Instance();
				downloadView.releaseAgreeWebView();
				downloadView.onRelease();
				mLayout.removeView(downloadView);
			}
		});
	}

	/* The engine's entry points */
	public static native void nativeSetNotice(String[] noticeUrls);

	public static native void nativeCallPushServer();
}
