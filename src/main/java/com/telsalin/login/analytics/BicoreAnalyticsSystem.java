/*
 * Sends two kinds of analytics calls, a device-level certification event and a per-user login
 * event, each as a query string sent to its own endpoint through GalaxyNetUtil. Constructing an
 * instance stores it as the singleton returned by Instance(), and the Context constructor also
 * sets the static context used for sending. Callers set the game version and user fields with
 * setEventParams and then call logEvent by int code or by name. logEvent picks the matching
 * parameter builder and validator, and it sends only when every field that event uses is
 * non-empty. The remaining fields come from static BicoreLoginSystemProperty values read on each
 * call.
 */
package com.telsalin.login.analytics;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.telsalin.login.BicoreLoginSystemProperty;
import com.telsalin.login.net.GalaxyNetUtil;

public class BicoreAnalyticsSystem {
	public static final String TAG = BicoreAnalyticsSystem.class.getSimpleName();
	private static Context mContext = null;
	/**
	 * Every constructor call overwrites this, so Instance() returns the most recently created
	 * object, or null before any is created.
	 */
	private static BicoreAnalyticsSystem mSingleton = null;
	
	public static final int BICORE_ANALYTICS_TYPE_CERTI_USER	= 0;
	public static final int BICORE_ANALYTICS_TYPE_UV_LOGIN		= 1;
	
	/**
	 * All three stay null until setEventParams runs, and until then the validators stop any send.
	 */
	private String mGameVer		= null;
	private String mUserId		= null;
	private String mUserName	= null;
	
	public BicoreAnalyticsSystem() {
		mSingleton = this;
	}

	public BicoreAnalyticsSystem(Context context) {
		mSingleton = this;
		mContext = context;
	}

	public static BicoreAnalyticsSystem Instance() {
		return mSingleton;
	}

	public String getBicoreBaseParams() {
		// Builds exactly the same string as getBicoreUserCertParams.
		return "gameid=" + BicoreLoginSystemProperty.BicoreLoginSystem_BicoreTrackingGameId +
				"&ver=" + mGameVer +
				"&device_id=" + BicoreLoginSystemProperty.BicoreLoginSystem_UniqueDeviceID +
				"&plat=" + BicoreLoginSystemProperty.BicoreLoginSystem_BicoreTrackingPlatformId +
				"&country=" + BicoreLoginSystemProperty.BicoreLoginSystem_CountryCode;
	}

	public static final String BICORE_USER_CERT	= "http://public.stats.example/link/cert.asp";
	public String getBicoreUserCertParams() {
		return "gameid=" + BicoreLoginSystemProperty.BicoreLoginSystem_BicoreTrackingGameId +
				"&ver=" + mGameVer +
				"&device_id=" + BicoreLoginSystemProperty.BicoreLoginSystem_UniqueDeviceID +
				"&plat=" + BicoreLoginSystemProperty.BicoreLoginSystem_BicoreTrackingPlatformId +
				"&country=" + BicoreLoginSystemProperty.BicoreLoginSystem_CountryCode;
	}
	
	public String getBicoreUserCertUrl() {
		return BICORE_USER_CERT + "?" + getBicoreUserCertParams();
	}

	public static final String BICORE_UV_CERT	= "http://public.stats.example/link/uv.asp";
	public String getUvCertParams() {
		// Only userid and name pass through Uri.encode, so a user id of A B is sent as
		// userid=A%20B; the other values go in raw.
		return "gameid=" + BicoreLoginSystemProperty.BicoreLoginSystem_BicoreTrackingGameId +
				"&ver=" + mGameVer + 
				"&userid=" + Uri.encode(mUserId) + 
				"&name=" + Uri.encode(mUserName) + 
				"&plat=" + BicoreLoginSystemProperty.BicoreLoginSystem_BicoreTrackingPlatformId +
				"&country=" + BicoreLoginSystemProperty.BicoreLoginSystem_CountryCode;
	}
	
	public String getUvCertUrl() {
		return BICORE_UV_CERT + "?" + getUvCertParams();
	}
	
	public void setEventParams(String gameVer, String userId, String userName) {
		// All three values are replaced together, so passing null for one clears it and makes the
		// login event fail validation.
		mGameVer	= gameVer;
		mUserId		= userId;
		mUserName	= userName;
		Log.i(TAG, "setEventParams gamever: " + mGameVer + ", userId: " + mUserId + ", userName: " + mUserName);
	}
	
	/**
	 * Checks exactly the six fields that getUvCertParams uses; the device id is not part of that
	 * query, so it is not required here.
	 */
	public boolean isValidUvInput() {
		if(	( mGameVer == null					|| mGameVer.length() == 0		) ||
			( mUserId == null					|| mUserId.length() == 0		) ||
			( mUserName == null					|| mUserName.length() == 0		) ||
			( BicoreLoginSystemProperty.BicoreLoginSystem_BicoreTrackingPlatformId	== null|| BicoreLoginSystemProperty.BicoreLoginSystem_BicoreTrackingPlatformId.length() == 0) ||
			( BicoreLoginSystemProperty.BicoreLoginSystem_CountryCode				== null|| BicoreLoginSystemProperty.BicoreLoginSystem_CountryCode.length() == 0				) ||
			( BicoreLoginSystemProperty.BicoreLoginSystem_BicoreTrackingGameId		== null|| BicoreLoginSystemProperty.BicoreLoginSystem_BicoreTrackingGameId.length() == 0	)	) {
			Log.i(TAG, "isValidUvInput return false!!!");
			return false;
		}
		return true;
	}

	/**
	 * Matches the certification query: it needs the device id but not the user id or name, which
	 * that query does not carry.
	 */
	public boolean isValidUserInput() {
		if(	( mGameVer == null					|| mGameVer.length() == 0		) ||
			( BicoreLoginSystemProperty.BicoreLoginSystem_BicoreTrackingPlatformId	== null|| BicoreLoginSystemProperty.BicoreLoginSystem_BicoreTrackingPlatformId.length() == 0) ||
			( BicoreLoginSystemProperty.BicoreLoginSystem_CountryCode				== null|| BicoreLoginSystemProperty.BicoreLoginSystem_CountryCode.length() == 0				) ||
			( BicoreLoginSystemProperty.BicoreLoginSystem_UniqueDeviceID			== null|| BicoreLoginSystemProperty.BicoreLoginSystem_UniqueDeviceID.length() == 0			) ||
			( BicoreLoginSystemProperty.BicoreLoginSystem_BicoreTrackingGameId		== null|| BicoreLoginSystemProperty.BicoreLoginSystem_BicoreTrackingGameId.length() == 0	)	) {
			Log.i(TAG, "isValidUserInput return false!!!");
			return false;
		}
		return true;
	}

	/**
	 * Requires every field that either validator checks; logEvent does not call it.
	 */
	public boolean isValidInput() {
		if(	( mGameVer == null					|| mGameVer.length() == 0		) ||
			( mUserId == null					|| mUserId.length() == 0		) ||
			( mUserName == null					|| mUserName.length() == 0		) ||
			( BicoreLoginSystemProperty.BicoreLoginSystem_BicoreTrackingPlatformId	== null|| BicoreLoginSystemProperty.BicoreLoginSystem_BicoreTrackingPlatformId.length() == 0) ||
			( BicoreLoginSystemProperty.BicoreLoginSystem_CountryCode				== null|| BicoreLoginSystemProperty.BicoreLoginSystem_CountryCode.length() == 0				) ||
			( BicoreLoginSystemProperty.BicoreLoginSystem_UniqueDeviceID			== null|| BicoreLoginSystemProperty.BicoreLoginSystem_UniqueDeviceID.length() == 0			) ||
			( BicoreLoginSystemProperty.BicoreLoginSystem_BicoreTrackingGameId		== null|| BicoreLoginSystemProperty.BicoreLoginSystem_BicoreTrackingGameId.length() == 0	)	) {
			Log.i(TAG, "isValidInput return false!!!");
			return false;
		}
		return true;
	}

	public void logEvent(int event) {
		if(BICORE_ANALYTICS_TYPE_CERTI_USER == event) {
			// The log line comes before validation, so it can show null values for a request that
			// is then skipped.
			Log.i(TAG, "logEvent event: " + event + ", params: " + getBicoreUserCertParams());
			if(isValidUserInput() == false) {
				Log.i(TAG, "logEvent is valid user input false!");
				return;
			}
			// mContext must already be set by the one-argument constructor, because it is passed
			// on as it stands.
			GalaxyNetUtil.callDownloadData(mContext,  false, BICORE_USER_CERT, getBicoreUserCertParams().getBytes(), 8);
		} else if(BICORE_ANALYTICS_TYPE_UV_LOGIN == event) {
			Log.i(TAG, "logEvent event: " + event + ", params: " + getUvCertParams());
			if(isValidUvInput() == false) {
				Log.i(TAG, "logEvent is valid uv input false!");
				return;
			}
			GalaxyNetUtil.callDownloadData(mContext,  false, BICORE_UV_CERT, getUvCertParams().getBytes(), 7);
		}
	}

	/**
	 * Same dispatch as the int overload, keyed by name and matched ignoring case; any other name,
	 * like an unknown int in the other overload, sends nothing.
	 */
	public void logEvent(String event) {
		if(event.equalsIgnoreCase("BAS-USER-CERTIFICATE")) {
			Log.i(TAG, "logEvent event: " + event + ", params: " + getBicoreUserCertParams());
			if(isValidUserInput() == false) {
				Log.i(TAG, "logEvent is valid user input false!");
				return;
			}
			GalaxyNetUtil.callDownloadData(mContext,  false, BICORE_USER_CERT, getBicoreUserCertParams().getBytes(), 8);
		} else if(event.equalsIgnoreCase("BAS-UV-LOGIN")) {
			Log.i(TAG, "logEvent event: " + event + ", params: " + getUvCertParams());
			if(isValidUvInput() == false) {
				Log.i(TAG, "logEvent is valid uv input false!");
				return;
			}
			GalaxyNetUtil.callDownloadData(mContext,  false, BICORE_UV_CERT, getUvCertParams().getBytes(), 7);
		}
	}
}
