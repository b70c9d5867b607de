/*
 * Runs one U+ in-app purchase as its own activity on top of the main purchase activity. onCreate
 * reads the app ID, pay code and optional BP server settings from the launch intent, then goes
 * through CheckBillingSupport to notify listeners, set up the library and post the purchase
 * dialog. The outcome arrives as either the back key or a callback on mClientListener. Each path
 * that ends the purchase makes the main purchase activity visible again, writes result extras into
 * the launch intent, sets a Consts result code and finishes. The callbacks share the pay code and
 * receipt fields with onCreate.
 */
package com.telsalin.purchase.channel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.feelingk.lguiab.LguIAPLib;
import com.feelingk.lguiab.vo.IAPLibSetting;
import com.feelingk.lguiab.vo.ProductItemInfo;
import com.feelingk.lguiab.vo.UseItemInfo;
import com.telsalin.purchase.AndroidPurchaseActivity;
import com.telsalin.purchase.AndroidPurchaseSystem;
import com.telsalin.purchase.Consts;

import java.util.List;

public class AndroidUPlusInApp extends LguIAPLib {
	private static final String TAG = AndroidUPlusInApp.class.getSimpleName();
	/**
	 * Set to true at the end of onCreate even when onCreate has already failed and called
	 * finish().
	 */
	private static boolean 		s_isInitialized = false;
	/**
	 * Null until onCreate runs, so getInstance() and IsAvailable() depend on an activity having
	 * been created.
	 */
	private static AndroidUPlusInApp 	s_instance = null;

	/**
	 * True only when both the app ID and pay code are non-empty; set by CheckBillingSupportImpl.
	 */
	public boolean				mIsInAppBillingSupported = false;
	
	/**
	 * Created during construction, so its Looper is the one on the thread that builds the
	 * activity, which for an Activity is the main thread.
	 */
	private Handler mHandler = new Handler();
	
	private IAPLibSetting  mSetting = null;
	
	private String mAppID = null;
	private String mPayName = null;
	private String mPayCode = null;
	
	private String mBpIP	= null;				// BP 서버 주소
	/**
	 * "0" together with a null mBpIP means no BP server; onCreate resets to this pair when no IP
	 * extra is present.
	 */
	private String mBpPort	= "0";				// BP 서버 포트
	private String mBpUri	= null;				// BP 서버 연동 URI
	private String mBpData	= null;				// BP 서버 연동 Data
	
	/**
	 * Passed to IAPLibSetting; the onCreate log labels true as the commercial network and false as
	 * the development network.
	 */
	private boolean mServerType = false;
	
    /**
     * Hold UKEY and TXID from a completed purchase, returned as purchase data and signature.
     */
    private String  mReceipt = "";
    private String  mSignature = "";
    
    private String  mOrderId = "";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before CheckBillingSupport below, because that static method calls
		// getInstance() and would throw a NullPointerException on null.
		s_instance = this;

		boolean bOk = true;
		// 런칭당시 Intent 에 담아놓은 데이터를 가져온다.
		Intent intent = getIntent();
		mAppID		= intent.getStringExtra("UNITE_PURCHASE_APP_ID");
		mPayName 	= intent.getStringExtra("UNITE_PURCHASE_PAY_NAME");
		mPayCode 	= intent.getStringExtra("UNITE_PURCHASE_PAY_CODE");
		mServerType = intent.getBooleanExtra("UNITE_PURCHASE_UPLUS_SERVER_TYPE", false);
		
		// URI and data are only overwritten when present, so they stay null otherwise and are
		// passed as null to the dialog.
		if( intent.getStringExtra("UNITE_PURCHASE_UPLUS_BP_URI") != null )
			mBpUri = intent.getStringExtra("UNITE_PURCHASE_UPLUS_BP_URI");
		
		if( intent.getStringExtra("UNITE_PURCHASE_UPLUS_BP_DATA") != null )
			mBpData = intent.getStringExtra("UNITE_PURCHASE_UPLUS_BP_DATA");
		
		if( intent.getStringExtra("UNITE_PURCHASE_UPLUS_BP_IP") != null )
		{
			mBpIP = intent.getStringExtra("UNITE_PURCHASE_UPLUS_BP_IP");
			mBpPort = intent.getStringExtra("UNITE_PURCHASE_UPLUS_BP_PORT");
			if( mBpPort == null )
			{
				bOk = false;
				intent.putExtra("UNITE_PURCHASE_RTN_RESULT_MSG", "BP 서버 정보가 잘못되었습니다. ip=" + mBpIP + " port=" + mBpPort);
			}
		}
		else
		{
			mBpIP = null;
			mBpPort = "0";
		}

		Log.e(TAG, "onCreate():In-App process get intent!! appID=" + mAppID + " name=" + mPayName + " code=" + mPayCode + " bp-ip=" + mBpIP + " bp-port=" + mBpPort + " server-type="+mServerType );
		
		if( bOk )
		{
			Log.i(TAG, "onCreate():LGT In-App process start. serverType=" + mServerType + "(true:상용망, false:개발망) " + "appID=" + mAppID + " name=" + mPayName + " code=" + mPayCode);
			
			// UPlus in-app 설정값 설정 및 클라이언트 리스너 셋팅
			CheckBillingSupport( mAppID );
			
		}
		else
		{
			// 결제를 시작할 수 없으므로 에러 코드 전송
			Log.e(TAG, "onCreate():In-App process start error!! appID=" + mAppID + " name=" + mPayName + " code=" + mPayCode + " bp-ip=" + mBpIP + " bp-port=" + mBpPort );
			
			// Main Activity 를 회복시킨다.
			AndroidPurchaseActivity.getInstance().setVisible( true );
			
			// 결제 결과를 호출한 쪽으로 전달 
			intent.putExtra( "UNITE_PURCHASE_RTN_RESULT_CODE", mPayCode );
			// Every result path in this class reports a quantity of 1.
			intent.putExtra( "UNITE_PURCHASE_RTN_RESULT_QUANTITY", 1 );
		    setResult( Consts.UNITE_PURCHASED_FAIL, intent );
		    finish();
		}
		
		s_isInitialized = true;

		Log.i(TAG, "onCreate()");
	}

	/**
	 * Back reports CANCEL and consumes the key. Any other key returns false without passing it to
	 * super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean bRes = false;
		switch( keyCode )
		{
			case KeyEvent.KEYCODE_BACK:
			{
		    	Log.e(TAG, "onKeyDown():과금 취소!! name=" + mPayName + " code=" + mPayCode );
		    	
				// Main Activity 를 화면에 출력한다.
				AndroidPurchaseActivity.getInstance().setVisible( true );
				
				// 결제 결과를 호출한 쪽으로 전달 
				Intent intent = getIntent();
				intent.putExtra( "UNITE_PURCHASE_RTN_RESULT_CODE", mPayCode );
				intent.putExtra( "UNITE_PURCHASE_RTN_RESULT_QUANTITY", 1 );
			    setResult( Consts.UNITE_PURCHASED_CANCEL, intent );
			    finish();	
			    bRes = true;
			}
			break;
		}
		
		return bRes;
	}

	public static AndroidUPlusInApp getInstance() {
		return s_instance;
	}

	public static boolean isInitialized() {
		return s_isInitialized;
	}

	public static boolean IsAvailable() {
		return s_instance != null ? getInstance().mIsInAppBillingSupported : false;
	}

	// U+ 결제 가능 여부를 체크한다.
	public static void CheckBillingSupport(String appId) {
		Log.d(TAG, "CheckBillingSupport(): " + appId);

		// Once billing is marked supported, repeat calls do nothing, so the library is not
		// initialized again and no second dialog opens.
		if( !IsAvailable() )
		{
			getInstance().CheckBillingSupportImpl( appId );
		}
	}
	
	private void CheckBillingSupportImpl(String appId) 
	{
		Log.d(TAG, "CheckBillingSupportImpl(): " + appId);
		
		// TextUtils.isEmpty treats both null and "" as empty, so a missing pay code extra leads to
		// the FAIL branch.
		if ( !TextUtils.isEmpty( appId ) && !TextUtils.isEmpty( mPayCode ) )
		{
			mIsInAppBillingSupported = true;
		}
		else
		{
			mIsInAppBillingSupported = false;
		}
		
		// Support status goes to the Java listener and the native layer before any library call,
		// and also on failure.
		if (AndroidPurchaseSystem.getListener() != null)
		{
			AndroidPurchaseSystem.getListener().onPurchaseSupport(mIsInAppBillingSupported);
		}

		if (AndroidPurchaseSystem.isNativeJni())
		{
			AndroidPurchaseSystem.nativeOnPurchaseSupport(mIsInAppBillingSupported);
		}

		if ( mIsInAppBillingSupported )
		{
			// Uses the mAppID field rather than the appId parameter; onCreate passes the same
			// value.
			mSetting = new  IAPLibSetting(this, mAppID, mBpIP, mBpPort, mServerType, mClientListener );
			
			// UPlus in-app 설정값 설정
			LguIAPLibInit( mSetting );

			// 결제 창은 Handler 를 통해 띄운다.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					lguIABpopPurchaseDlg(AndroidUPlusInApp.this, mAppID, mPayCode, mBpUri, mBpData, mSetting);	
				}
			});
			
		}
		else
		{
			Log.e(TAG, "Problem setting up in-app billing. appId or pId is null!");
			
			// Main Activity 를 회복시킨다.
			AndroidPurchaseActivity.getInstance().setVisible( true );
			
			Intent intent = getIntent();
			intent.putExtra( "UNITE_PURCHASE_RTN_RESULT_CODE", mPayCode );
			intent.putExtra( "UNITE_PURCHASE_RTN_RESULT_QUANTITY", 1 );
		    setResult( Consts.UNITE_PURCHASED_FAIL, intent );
		    finish();
		}
	}
	
	/**
	 * The field initializer runs during construction, so the listener already exists when onCreate
	 * builds IAPLibSetting.
	 */
	private LguIAPLib.OnClientListener mClientListener = new LguIAPLib.OnClientListener()
	{
		@Override
		public boolean lguIABonItemQueryComplete() 
		{
			Log.i(TAG, "lguIABonItemQueryComplete()");
			
			return true;
		}
		
		@Override
		public void lguIABonItemPurchaseComplete(String UKEY, String TXID) 
		{	
			// UKEY becomes the purchase data and TXID the signature; the message and order ID
			// extras are sent as empty strings.
			mReceipt = UKEY;
			mSignature = TXID;

			Log.i(TAG, "onItemPurchaseComplete():과금 성공!! name=" + mPayName + " code=" + mPayCode );
			Log.i(TAG, "onItemPurchaseComplete():과금 성공!! UKEY=" + mReceipt + " TXID=" + mSignature );

			// Main Activity 를 화면에 출력한다.
			AndroidPurchaseActivity.getInstance().setVisible( true );
			
			// 결제 결과를 호출한 쪽으로 전달 
			Intent intent = getIntent();
			intent.putExtra( "UNITE_PURCHASE_RTN_RESULT_CODE", mPayCode );
			intent.putExtra( "UNITE_PURCHASE_RTN_RESULT_QUANTITY", 1 );
			intent.putExtra( "UNITE_PURCHASE_RTN_RESULT_MSG", "" );
			intent.putExtra( "UNITE_PURCHASE_RTN_RESULT_ORDER_ID", "" );
		    intent.putExtra( "UNITE_PURCHASE_RTN_RESULT_PURCHASE_DATA", mReceipt );
		    intent.putExtra( "UNITE_PURCHASE_RTN_RESULT_SIGNATURE", mSignature );
		    setResult( Consts.UNITE_PURCHASED_COMPLETE, intent );
		    
		    finish();
		}
		
		@Override
		public void lguIABonError(int resultCode, int status) 
		{
			Log.i(TAG, "onError():과금 Error!! name=" + mPayName + " code=" + mPayCode + " resultCode=" + resultCode + " status=" + status);
			
			// Only resultCode 1 with one of these four statuses ends the activity here; the log
			// describes these as errors that show no library popup. Any other error is only
			// logged, and the activity stays open.
			if( resultCode == 1 && ( status == 5 ||  status == 9 || status == 10 || status == 15 ) )
			{
				Log.e(TAG, "onError():과금 에러:LGT 팝업 생성 없는 에러!! name=" + mPayName + " code=" + mPayCode + " resultCode=" + resultCode + " status=" + status);
				
				// Main Activity 를 화면에 출력한다.
				AndroidPurchaseActivity.getInstance().setVisible( true );
				
				// 결제 결과를 호출한 쪽으로 전달 
				Intent intent = getIntent();
				intent.putExtra( "UNITE_PURCHASE_RTN_RESULT_CODE", mPayCode );
				intent.putExtra( "UNITE_PURCHASE_RTN_RESULT_QUANTITY", 1 );
			    setResult( Consts.UNITE_PURCHASED_FAIL, intent );
			    finish();	
			}
		}
		
		@Override
		public void lguIABonDlgPurchaseCancel() 
		{
			Log.i(TAG, "lguIABonDlgPurchaseCancel():과금 취소!! name=" + mPayName + " code=" + mPayCode );
			
			// Main Activity 를 화면에 출력한다.
			AndroidPurchaseActivity.getInstance().setVisible( true );
			
			// 결제 결과를 호출한 쪽으로 전달 
			Intent intent = getIntent();
			intent.putExtra( "UNITE_PURCHASE_RTN_RESULT_CODE", mPayCode );
			intent.putExtra( "UNITE_PURCHASE_RTN_RESULT_QUANTITY", 1 );
		    setResult( Consts.UNITE_PURCHASED_CANCEL, intent );
		    finish();		
		}
		
		// Clicking the library's error dialog is reported as FAIL, not CANCEL.
		@Override
		public void lguIABonDlgClick() 
		{
			Log.i(TAG, "lguIABonDlgClick():과금 에러 확인 창 클릭!! name=" + mPayName + " code=" + mPayCode );
			
			// Main Activity 를 화면에 출력한다.
			AndroidPurchaseActivity.getInstance().setVisible( true );
			
			// 결제 결과를 호출한 쪽으로 전달 
			Intent intent = getIntent();
			intent.putExtra( "UNITE_PURCHASE_RTN_RESULT_CODE", mPayCode );
			intent.putExtra( "UNITE_PURCHASE_RTN_RESULT_QUANTITY", 1 );
		    setResult( Consts.UNITE_PURCHASED_FAIL, intent );
		    finish();	
		}
		
		// The remaining callbacks only log and set no result, so they never finish the activity.
		@Override
		public void lguIABonWholeQuery(List<ProductItemInfo> productList)
		{
			Log.i(TAG, "onWholeQuery!!");
		}
		
		@Override
		public void lguIABonItemUseQuery(UseItemInfo useItem)
		{
			Log.i(TAG, "lguIABonItemUseQuery!!");
		}
		
		// Logs the same text as lguIABonItemUseQuery, so the two cannot be told apart in the log.
		@Override
		public void lguIABonItemAuthInfo(ProductItemInfo productItem) 
		{
			Log.i(TAG, "lguIABonItemUseQuery!!");
		}

		// The result is delivered from lguIABonItemPurchaseComplete; this verify callback only
		// logs.
		@Override
		public void lguIABonBuyVerifyComplete(String UKEY, String TXID) 
		{
			Log.i(TAG, "lguIABonBuyVerifyComplete(): UKEY=" + UKEY + " TXID=" + TXID);
		}
	};
}
