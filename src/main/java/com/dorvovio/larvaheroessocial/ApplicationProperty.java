/*
 * Holds app-wide settings in static fields that are filled from Android resources looked up by
 * name at run time. LoadProperty(Context, String) must run first. It stores the application
 * context and its Resources, sets the country code, and then fills each field through getString
 * and getBoolean, which resolve names with GetResourceId. A resource that is absent resolves to id
 * 0, so its field keeps a fallback instead of failing. When the bool resource APS_ShowDebugLog is
 * true, the loaded values are logged once at the end of loading.
 */
package com.dorvovio.larvaheroessocial;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

public class ApplicationProperty {
	private static final String TAG = ApplicationProperty.class.getSimpleName();
	/**
	 * Set only by LoadProperty(Context, String). Every lookup helper dereferences it and mRes, so
	 * none of them may run before that call.
	 */
	private static Context mContext = null;
	private static Resources mRes;

	public static String mAppId = null;
	public static boolean bShowDebugLog = false;

	/* ApplicationProperty index variables */
	public static String ApplicationProperty_PackageName = null; /* Application Package name */
	public static String ApplicationProperty_AppName = null; /* Application name */
	/**
	 * Stays 1.0.0 if the package manager cannot find this package during loading.
	 */
	public static String ApplicationProperty_AppVersion = "1.0.0"; /* Application Version */
	public static String ApplicationProperty_CountryCode = "kr"; /* Country code passed to LoadProperty */
	public static String ApplicationProperty_Agreement_Url = null; /* Agreement document url */
	public static String ApplicationProperty_Private_Url = null; /* Private security document url */
	public static String ApplicationProperty_WebServer_Domain = null; /* Web server space of Application */
	public static String ApplicationProperty_Update_CheckFileName = null; /* File for check update */
	public static String ApplicationProperty_Res_FolderName = null; /* Resource folder */

	public ApplicationProperty() {
		Log.i(TAG, "Init");
	}

	public static void LoadProperty(Context context, String countryCode) {
		// Storing the application context instead of the caller's keeps this static field from
		// referencing a short-lived Activity.
		mContext = context.getApplicationContext();
		mRes = mContext.getResources();

		ApplicationProperty_CountryCode = countryCode;

		LoadProperty();
	}

	public static boolean isLocaleKr() {
		// The comparison is exact and case-sensitive, so "KR" returns false. Before LoadProperty
		// runs, the default "kr" makes this true.
		return ApplicationProperty_CountryCode.equals("kr");
	}

	private static void LoadProperty() {
		ApplicationProperty_PackageName = mContext.getPackageName();
		ApplicationProperty_AppName = getString("app_name", mContext.getPackageName());
		try {
			ApplicationProperty_AppVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ApplicationProperty_Agreement_Url = getString("AP_AGREEMENT_URL");
		ApplicationProperty_Private_Url = getString("AP_PRIVATE_URL");
		ApplicationProperty_WebServer_Domain = getString("AP_WEBSERVER_DOMAIN");
		ApplicationProperty_Update_CheckFileName = getString("AP_RES_CHECK_FILENAME");
		ApplicationProperty_Res_FolderName = getString("AP_RES_FOLDERNAME");

		bShowDebugLog = getBoolean("APS_ShowDebugLog", false);

		if( bShowDebugLog ) {
			debugLog();
		}
	}

	private static String getString(String key) {
		// Unlike the two-argument overload, a missing resource yields null and writes no log line.
		String value = null;

		int id = GetResourceId(key, "string");
		if (id != 0) {
			value = mRes.getString(id);
		}

		return value;
	}

	private static String getString(String key, String def) {
		String value = def;

		int id = GetResourceId(key, "string");
		if (id != 0) {
			value = mRes.getString(id);
		} else {
			Log.w(TAG, "getString key[" + key + "] is not setup so we decide it to " + def);
			Log.i(TAG, "프로퍼티 설정에서 ["+ key +"] 값을 설정해주세요.");
		}

		return value;
	}

	private static boolean getBoolean(String key, boolean def) {
		boolean value = def;

		int id = GetResourceId(key, "bool");
		if (id != 0) {
			value = mRes.getBoolean(id);
		} else {
			Log.w(TAG, "getBoolean key[" + key + "] is not setup so we decide it to " + def);
			Log.i(TAG, "프로퍼티 설정에서 ["+ key +"] 값을 설정해주세요.");
		}

		return value;
	}
	
	private static int GetResourceId(final String aResourceName, final String aType) {
		// getIdentifier returns 0 when no resource of that name and type exists in this package,
		// and the callers treat 0 as not configured.
		return mRes.getIdentifier(aResourceName, aType, mContext.getPackageName());
	}
	
	public static void debugLog() {

		Log.i(TAG, "ApplicationProperty_AppName = " + ApplicationProperty_AppName);
		Log.i(TAG, "ApplicationProperty_PackageName = " + ApplicationProperty_PackageName);
		Log.i(TAG, "ApplicationProperty_AppVersion = " + ApplicationProperty_AppVersion);
		Log.i(TAG, "ApplicationProperty_CountryCode = " + ApplicationProperty_CountryCode);

		Log.i(TAG, "ApplicationProperty_Agreement_Url = " + ApplicationProperty_Agreement_Url);
		Log.i(TAG, "ApplicationProperty_Private_Url = " + ApplicationProperty_Private_Url);
		Log.i(TAG, "ApplicationProperty_WebServer_Domain = " + ApplicationProperty_WebServer_Domain);
		
		Log.i(TAG, "ApplicationProperty_Update_CheckFileName = " + ApplicationProperty_Update_CheckFileName);
		Log.i(TAG, "ApplicationProperty_Res_FolderName = " + ApplicationProperty_Res_FolderName);
	}

}
