package com.telsalin.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import java.util.Locale;

/**
 * A static facade. onCreate must run with an Activity before requestPurchase, and all state is
 * shared process-wide.
 */
public class AndroidPurchaseSystem
{
    public static final String TAG = AndroidPurchaseSystem.class.getSimpleName();
    
    /**
     * The parent activity starts the purchase activity, is made visible again when it closes, and
     * supplies the UI thread for result callbacks.
     */
    private static Activity s_Activity = null;
    
	private static boolean s_IsInitialized 							= false;
    
    /* Interface declarations */
	/**
	 * 인앱결제 시스템으로부터 각종 결제 메시지를 async하게 받기 위한 리스너 인터페이스
	 * 
	 */
	public interface Listener
    {
    	public void onPurchaseComplete(String payCode, int quantity, String orderId, String purchaseData, String signature);
    	public void onPurchaseFail(String payCode, int quantity);
    	public void onPurchaseRestore(String payCode, int quantity);
    	public void onPurchaseRefund(String payCode, int quantity);
    	public void onPurchaseCancel(String payCode, int quantity);
    	public void onPurchaseSupport(boolean isAvailable);
    }
    
	/* Static Member Variables */
	private static Listener s_Listener = null;
	
	/**
	 * Defaults to true, so the native callbacks are called unless setUseNativeJni(false) runs
	 * first. Without a loaded native library, those calls throw UnsatisfiedLinkError.
	 */
	private static boolean mUseNativeJni = true;
	
	/* Member Variables */
	// 인앱 결제 처리 초기화 시 설정해야 하는 셋팅값들 (없으면 null)
	public static int s_purchaseChannel                 = 0;	// 결제 채널
	/**
	 * Set by initPurchaseSystem and copied into every request intent. Nothing is validated here;
	 * the purchase activity does the checking.
	 */
	public static String s_purchaseAppId				= null;	// 결제 채널에서 부여받은 앱ID
	public static String s_purchasePublicKey 			= null; // Google, Naver 결제 채널에서 활용하는 public key
	public static boolean s_isTest                      = false;
	
	// 인앱 결제 처리 요청시 추가적으로 설정해야 하는 셋팅값들
	// -tStoreTId : TStore에서 지급받은 TID
	// -tStoreBpInfo : TStore BP 정보
	// -uPlusBpIp : U+ BP 서버 IP
	// -uPlusBpPort : U+ BP 서버 포트
	// -uPlusBpUri : U+ BP 서버 URI
	// -uPlusBpData : U+ BP 데이터
	// -uPlusIsTestServer : U+의 테스트서비스에 연결할 것인지, 실제 운영모드일 때 연결할 것이지 지정
	public static String s_tstoreTId 					= null;
	/**
	 * requestPurchase does not put the TStore or U+ extras into its intent.
	 */
	public static String s_tstoreBpInfo 				= null;
	
	public static String s_uplusBpIp                    = null;
	public static String s_uplusBpPort                  = null;
	public static String s_uplusBpUri                   = null;
	public static String s_uplusBpData                  = null;
	public static boolean s_uplusIsTestServer           = false;
	
    /**
     * @brief Get the initializing flag
     * @return initializing flag
     */
    public static boolean isInitialized()
    {
        return s_IsInitialized;
    }

    /**
     * @brief Set the initializing flag
     * @param value The value of initializing flag
     */
    public static void setInitialized(boolean value)
    {
        s_IsInitialized = value;
    }

    /**
     * @brief Get the parents activity object
     * @return the parents activity object
     */
    public static Activity getParentsActivity() {
    	return s_Activity;
    }
    
    /**
     * Set the listener for listening IAPService
     * 
     * @param listener new listener
     */
    public static void setListener(Listener listener) {
        s_Listener = listener;
    }
    
    /**
     * Get the listener for listening IAPService
     * @return the listener
     */
    public static Listener getListener() {
        return s_Listener;
    }

	public static void setDebugUiLayout()
    {
        DebugLayout.setLayout(0, new DebugLayout.PurchaseChannelListInterface() {
            @Override public void googleCallback() {}
            @Override public void tstoreCallback() {}
            @Override public void ollehCallback() {}
            @Override public void uplusCallback() {}
            @Override public void amazonCallback() {}
        });
    }

	private static boolean processKeyBack() {
		boolean result = false;

		return result;
	}
	
    /**
     * @brief Create purchase system function
     * @param context used for generating activity instance
     * @param savedInstanceState
     */
    public static void onCreate(Context context, Bundle savedInstanceState)
    {
        // The context must be an Activity, or this cast throws ClassCastException.
        s_Activity = (Activity)context;

        // 현재 국가 코드에 맞는 속성값들을 읽어들임.
        String cc = Locale.getDefault().getCountry().toLowerCase();
    	// The country code is lowercased before loading, for example "KR" becomes "kr". It is
    	// empty when the default locale has no country.
    	AndroidPurchaseSystemProperty.LoadProperty(s_Activity, cc);

        // 초기화 완료값, 외부에서 체크하기 위해 Boolean값으로 보관해주자.
        setInitialized(true);

        Log.i(TAG, "onCreate initialize.");
    }
    
    /**
     * @brief Universe onPause function
     */
    public static void onPause(){
        // The lifecycle hooks only check the flag and do no work.
        if (!isInitialized()) { return; }
    }
    
    /**
     * @brief Universe onResume function
     */
    public static void onResume() {
        if (!isInitialized()) { return; }
    }

    /**
     * @brief Universe onStart function
     */
    public static void onStart() {
        if (!isInitialized()) { return; }
    }

    /**
     * @brief Universe onStop function
     */
    public static void onStop() {
        if (!isInitialized()) { return; }
    }

    /**
     * @brief Universe onDestroy function
     */
    public static void onDestroy() {
        if (!isInitialized()) { return; }

    }

    /**
     * @brief Universe onActivityResult function
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isInitialized()) { return; }
    }

    /**
     * @brief Universe onKeyDown function
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isInitialized()) { return false; }
        return false;
    }

    /**
     * These native callbacks are called only while isNativeJni() is true, and they must be
     * registered by a loaded native library.
     */
    public static native void nativeOnPurchaseComplete(String payCode, int quantity, String orderId, String purchaseData, String signature);

    public static native void nativeOnPurchaseFail(String payCode, int quantity);

    public static native void nativeOnPurchaseRestore(String payCode, int quantity);

    public static native void nativeOnPurchaseRefund(String payCode, int quantity);

    public static native void nativeOnPurchaseCancel(String payCode, int quantity);

    public static native void nativeOnPurchaseSupport(boolean isAvailable);

    /**
     * Init purchase option setup
     *
     * @param channel
     * @param publicKey
     * @param appId
     * @param isTest
     */
    public static void initPurchaseSystem(int channel, String publicKey, String appId, boolean isTest)
    {
        // Values are stored as given, including nulls. A null key or app ID is reported only when
        // a purchase starts.
        s_purchaseChannel    = channel;
        s_purchasePublicKey  = publicKey;
        s_purchaseAppId 	 = appId;
        s_isTest             = isTest;

        Log.i(TAG, "*************************initPurchaseSystem set values*************************");
        Log.i(TAG, "isTest=" + s_isTest);
        Log.i(TAG, "channel=" + s_purchaseChannel);
        Log.i(TAG, "appId=" + s_purchaseAppId + ", publicKey=" + s_purchasePublicKey);
        Log.i(TAG, "*******************************************************************************");
    }
    
    /**
     * Init tstore extra setup
     * 
     * @param tId
     * @param bpInfo
     */
    public static void initPurchaseTStoreExtraAttribute(String tId, String bpInfo)
    {
    	s_tstoreTId                 = tId;
    	s_tstoreBpInfo 				= bpInfo;

    	Log.i(TAG, "*******************initPurchaseTStoreExtraAttribute set values*****************");
        Log.i(TAG, "tstoreTId=" + s_tstoreTId + ", tstoreBpInfo=" + s_tstoreBpInfo);
		Log.i(TAG, "*******************************************************************************");
    }
    
    /**
     * Init uplus extra setup
     *
     * @param bpIp
     * @param bpPort
     * @param bpUri
     * @param bpData
     * @param isTestServer
     */
    public static void initPurchaseUPlusExtraAttribute(String bpIp, String bpPort, String bpUri, String bpData, boolean isTestServer)
    {
        s_uplusBpIp                 = bpIp;
        s_uplusBpPort   			= bpPort;
        s_uplusBpUri 	            = bpUri;
        s_uplusBpData               = bpData;
        s_uplusIsTestServer         = isTestServer;
        
        Log.i(TAG, "*******************initPurchaseUPlusExtraAttribute set values*****************");
        Log.i(TAG, "uplusIsTestServer=" + s_uplusIsTestServer);
        Log.i(TAG, "uplusBpIp=" + s_uplusBpIp + ", uplusBpPort=" + s_uplusBpPort);
        Log.i(TAG, "uplusBpUri=" + s_uplusBpUri + ", uplusBpData=" + s_uplusBpData);
		Log.i(TAG, "******************************************************************************");
    }
    
    /**
     * Process purchase
     *
     * @param payCode
     * @param payName
     * @param quantity
     * @param isConsumable
     */
    public static void requestPurchase(String payCode, String payName, int quantity, boolean isConsumable)
    {
		Log.i(TAG, "*************************requestPurchase set values*************************");
		Log.i(TAG, "isTest=" + s_isTest);

		Log.i(TAG, "channel=" + s_purchaseChannel);
		Log.i(TAG, "appId=" + s_purchaseAppId + ", publicKey=" + s_purchasePublicKey);
		Log.i(TAG, "payCode=" + payCode + ", payName=" + payName + ", quantity=" + quantity + ", isConsumable=" + isConsumable);
		Log.i(TAG, "****************************************************************************");

		// 실제 결제 처리를 하는 Activity 클래스의 intent객체를 생성함. 이 객체에 필요한 파라메터들을 전달함.
		Intent intent = new Intent(s_Activity, AndroidPurchaseActivity.class);
		intent.putExtra("UNITE_PURCHASE_TEST", s_isTest);
  		intent.putExtra("UNITE_PURCHASE_CHANNEL", s_purchaseChannel);
        intent.putExtra("UNITE_PURCHASE_PUBLIC_KEY", s_purchasePublicKey);
		intent.putExtra("UNITE_PURCHASE_APP_ID", s_purchaseAppId);
		intent.putExtra("UNITE_PURCHASE_PAY_CODE", payCode);
		intent.putExtra("UNITE_PURCHASE_PAY_NAME", payName);
		intent.putExtra("UNITE_PURCHASE_QUANTITY", quantity);
		intent.putExtra("UNITE_PURCHASE_PAY_CONSUMABLE", isConsumable);
		// Test mode forces toast messages. Otherwise the activity's default type 0 shows no
		// message. No alert title is sent, so it stays "알림".
		if (s_isTest == true)
		{
			// 테스트 모드에서는 결과 메시지를 토스트로 표시
			intent.putExtra("UNITE_PURCHASE_SHOW_MESSAGE_TYPE", Consts.UNITE_PURCHASE_MESSAGE_SHOW_TOAST);
		}

		// The result is delivered through the Listener and native callbacks. onActivityResult here
		// does nothing beyond the flag check.
		s_Activity.startActivityForResult(intent, Consts.UNITE_PURCHASE_ACTIVITY_REQUEST_CODE);
    }

	/**
	 * Native code 연동 여부를 설정한다.
	 *
	 * @param val
	 */
	public static void setUseNativeJni(boolean val)
	{
		mUseNativeJni = val;
	}

	public static boolean isNativeJni()
	{
		return mUseNativeJni;
	}
}
