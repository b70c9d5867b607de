/*
 * Sends install-tracking requests and relays install-referrer broadcasts to the enabled ad and
 * analytics SDKs. A host builds it with a Context and calls onCreate once, onResume and onPause in
 * step with its own lifecycle, and onDestroy last. Each feature is switched by a
 * BicoreLoginSystemProperty flag that is read at call time. onCreate sends the tracking query
 * strings through GalaxyNetUtil and registers this object for INSTALL_REFERRER, which onReceive
 * then forwards.
 */
package com.telsalin.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.igaworks.adbrixtracersdk.cores.ADBrixReceiver;
import com.igaworks.adbrixtracersdk.interfaces.ADBrixManager;
import com.inmobi.commons.InMobi;
import com.inmobi.commons.analytics.androidsdk.IMAdTrackerReceiver;
import com.telsalin.login.net.GalaxyNetUtil;

public class BicoreTrackingSystem extends BroadcastReceiver {

	private static final String TAG = BicoreTrackingSystem.class.getSimpleName();
	/**
	 * Static, so the context from the one-argument constructor is shared by every instance,
	 * including those made with the no-argument constructor; onCreate, onResume and onDestroy need
	 * it set first.
	 */
	private static Context mContext = null;
	public BicoreTrackingSystem() {
	}
	public BicoreTrackingSystem(Context context) {
		mContext = context;
	}
	
	public String getBicoreTrackingParams() {
		// Values are joined without URL encoding; with game id 12, device abc, platform 1 and
		// country KR the result is g=12&u=abc&p=1&c=KR.
		return "g=" + BicoreLoginSystemProperty.BicoreLoginSystem_BicoreTrackingGameId +
				"&u=" + BicoreLoginSystemProperty.BicoreLoginSystem_UniqueDeviceID + 
				"&p=" + BicoreLoginSystemProperty.BicoreLoginSystem_BicoreTrackingPlatformId +
				"&c=" + BicoreLoginSystemProperty.BicoreLoginSystem_CountryCode;
	}

	public static final String BICORE_URL	= "http://track.example:8888/d.aspx";
	public String getBicoreTrackingUrl() {
		return BICORE_URL + "?" + getBicoreTrackingParams();
	}

	public String getJumpTapTackingParams() {
		return "hid=" + BicoreLoginSystemProperty.BicoreLoginSystem_UniqueDeviceID +
				"&app=" + BicoreLoginSystemProperty.PackageName +
				"&event=Download";
	}

	public static final String JUMPTAP_URL	= "http://sa.jumptap.com/a/conversion";
	public String getJumpTapTackingUrl() {
		return JUMPTAP_URL + "?" + getJumpTapTackingParams();
	}

	public void onCreate() {
		if(BicoreLoginSystemProperty.isUseBicoreTracking()) {
			Log.i(TAG, "onCreate isUseBicoreTracking url: " + BICORE_URL + ", params: " + getBicoreTrackingParams());
			// The base URL and the query string are passed separately, the query string as bytes
			// in the platform default charset.
			GalaxyNetUtil.callDownloadData(mContext,  false, BICORE_URL, getBicoreTrackingParams().getBytes(), 3);
		}
		if(BicoreLoginSystemProperty.isUseInMobilTracking()) {
			// When this flag is on, the context must be an Activity or the cast throws
			// ClassCastException.
			InMobi.initialize((Activity) mContext, BicoreLoginSystemProperty.BicoreLoginSystem_InMobilId);
		}
		if(BicoreLoginSystemProperty.isUseJumpTapTracking()) {
			Log.i(TAG, "onCreate isUseJumpTapTracking url: " + JUMPTAP_URL + ", params: " + getJumpTapTackingParams());
			GalaxyNetUtil.callDownloadData(mContext,  false, JUMPTAP_URL, getJumpTapTackingParams().getBytes(), 3);
		}
		// Registration happens whatever the flags, so onDestroy must run later to undo it; calling
		// onDestroy without this step makes unregisterReceiver throw IllegalArgumentException.
		mContext.registerReceiver(this, new IntentFilter("com.android.vending.INSTALL_REFERRER"));
		
		Log.i(TAG, "onCreate finished!!!");
	}
	
	public void onPause()		{
		if(BicoreLoginSystemProperty.isUseAdBrixTracking()) {
			ADBrixManager.endSession();
		}
	}
	
	public void onResume()		{
		if(BicoreLoginSystemProperty.isUseFacebookTracking()) {
			AppEventsLogger.activateApp(mContext, BicoreLoginSystemProperty.BicoreLoginSystem_FacebookId);
		}
		if(BicoreLoginSystemProperty.isUseAdBrixTracking()) {
			ADBrixManager.startSession(mContext);
		}
	}
	
	public void onDestroy() {
		mContext.unregisterReceiver(this);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "BroadcastReceiver action=" + intent.getAction());
		// Each enabled SDK gets a fresh receiver and the same intent, so both can read the
		// referrer from one broadcast.
		if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
			Log.i(TAG, "BroadcastReceiver INSTALL_REFERRER!!!");
			if(BicoreLoginSystemProperty.isUseInMobilTracking()) {
				IMAdTrackerReceiver r = new IMAdTrackerReceiver();
				r.onReceive(context, intent);
			}
			if(BicoreLoginSystemProperty.isUseAdBrixTracking()) {
				ADBrixReceiver r = new ADBrixReceiver();
				r.onReceive(context, intent);
			}
		}
	}
	
}
