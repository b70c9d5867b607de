/*
 * Holds app-wide purchase settings in static fields, filled once by the public
 * LoadProperty(Context, String) and then read by other classes. That call stores the application
 * context and its Resources and sets the country code. The private LoadProperty() then reads the
 * package name, the app_name string and the APS_ShowDebugLog bool from the app's resources by
 * name. Every resource helper uses those two static fields, so LoadProperty(Context, String) must
 * run before any of them.
 */
package com.telsalin.purchase;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

public class AndroidPurchaseSystemProperty {

    private static final String TAG = AndroidPurchaseSystemProperty.class.getSimpleName();
    private static Context mContext = null;
    private static Resources mRes;

    public static String mAppId = null;
    public static boolean bShowDebugLog = false;

    public static String PackageName = null;
    public static String AppName = null;

    /**
     * Holds "kr" only until LoadProperty runs, which overwrites it with whatever it is given.
     */
    public static String AndroidPurchaseSystem_CountryCode = "kr";

    public AndroidPurchaseSystemProperty()
    {
        Log.i(TAG, "Init");
    }

    public static void LoadProperty(Context context, String strCountry ) {
        // Stores the application context rather than the passed component, so the static field
        // does not keep that component alive.
        mContext = context.getApplicationContext();
        mRes = mContext.getResources();

        AndroidPurchaseSystem_CountryCode = strCountry;
        LoadProperty();
    }

    /**
     * Exact, case-sensitive match: "KR" gives false, and a null country code passed to
     * LoadProperty makes this throw NullPointerException.
     */
    public static boolean isLocaleKr() {
        return AndroidPurchaseSystem_CountryCode.equals("kr");
    }

    private static void LoadProperty() {

        PackageName = mContext.getPackageName();
        // Falls back to the package name when the app defines no app_name string resource.
        AppName = getString("app_name", mContext.getPackageName());
        bShowDebugLog = getBoolean("APS_ShowDebugLog", false);

        if (bShowDebugLog) {
            debugLog();
        }
    }

    // Util
    private static String getString(String key) {
        int keyNum = GetResourceId(key, "string");
        // Resources.getIdentifier returns 0 when no resource of that name and type exists, so 0
        // means not found.
        if (keyNum == 0) {
            // resource not found
            return null;
        }
        return mRes.getString(keyNum);
    }

    // Util
    private static String getString(String key, String defValue) {
        int keyNum = GetResourceId(key, "string");
        if (keyNum == 0) {
            // resource not found
            return defValue;
        }
        return mRes.getString(keyNum);
    }

    // Util
    private static boolean getBoolean(String key, boolean defValue) {
        int keyNum = GetResourceId(key, "bool");
        // A missing key is not an error: the passed default is returned and a warning and an info
        // line naming the key are logged.
        if (keyNum != 0) {
            defValue = mRes.getBoolean(keyNum);
        } else {
            Log.w(TAG, "getBoolean key["+key+"] is not setup so we decide it to " + defValue);
            Log.i(TAG, "프로퍼티 설정에서 ["+key+"] 값을 설정해주세요.");
        }
        return defValue;
    }

    // Util
    private static int GetResourceId(String keyName, String idType) {
        return mRes.getIdentifier(keyName, idType, mContext.getPackageName());
    }

    // Util
    public static void debugLog() {
        // Before LoadProperty has run, AppName and PackageName print as null.
        Log.i(TAG, "AndroidPurchaseSystem VERSION. = " + Consts.VERSION);
        Log.i(TAG, "AppName = " + AppName);
        Log.i(TAG, "PackageName = " + PackageName);
        Log.i(TAG, "AndroidPurchaseSystem_CountryCode = " + AndroidPurchaseSystem_CountryCode);
    }
}
