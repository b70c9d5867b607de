/*
 * Runs one purchase through SamsungIapHelper and returns the outcome on the intent that launched
 * this activity. onCreate reads the purchase extras and throws if the pay code or app id is
 * missing. It then starts payment with the app id as group id and the pay code as item id.
 * mOnPaymentListener then writes result extras onto that intent, shows AndroidPurchaseActivity
 * again, sets the result code and finishes.
 */
package com.telsalin.purchase.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.sec.android.iap.lib.helper.SamsungIapHelper;
import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.PurchaseVo;
import com.skplanet.dodo.IapPlugin;
import com.telsalin.purchase.AndroidPurchaseActivity;
import com.telsalin.purchase.Consts;

public class AndroidSamsungInApp extends Activity {
	
	private static final String TAG = AndroidSamsungInApp.class.getSimpleName();
	
	public boolean mIsInAppBillingSupported = false;
	
	private static boolean s_isInitialized = false;
	private static AndroidSamsungInApp s_instance = null;
	private IapPlugin mPlugin;
	private Handler mHandler = new Handler();
	private String mRequestId;
	private String mTID = null;
	private String mBpInfo = null;

	private boolean mIsTest = false;
	private String mAppId = null;
	private String mPayCode = null;
	
	private String mPayName = null;
	private int mQuantity = 1;
	private boolean mIsConsumable = true;
	
	private String mReceipt = "";
	private String mSignature = "";
	private String mOrderId = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Assigned before getInstance below, which receives s_instance as its activity argument,
		// so the order matters.
		s_instance = this;
		Intent intent = getIntent();
		mIsTest = intent.getBooleanExtra("UNITE_PURCHASE_TEST", false);
		mAppId = intent.getStringExtra("UNITE_PURCHASE_APP_ID");
		mPayCode = intent.getStringExtra("UNITE_PURCHASE_PAY_CODE");
		mPayName = intent.getStringExtra("UNITE_PURCHASE_PAY_NAME"); 
		mQuantity = intent.getIntExtra("UNITE_PURCHASE_QUANTITY", 1);
		mIsConsumable = intent.getBooleanExtra("UNITE_PURCHASE_PAY_CONSUMABLE", true);
		
		// Both checks run before s_isInitialized is set, so a launch missing either extra throws
		// and leaves the flag false.
		if(mPayCode == null) 
			throw new RuntimeException("Please put purchase SKU in call intent.");
		
		if(mAppId == null) 
			throw new RuntimeException("Please put your app id in call intent.");
		
		s_isInitialized = true;
		
		// 1 = test mode, 0 = commercial mode
		int mode = mIsTest ? 1 : 0;
	
		SamsungIapHelper iapHelper = SamsungIapHelper.getInstance(s_instance, mode);		
		String groupId = mAppId;
		String itemId = mPayCode;
		boolean bUseDevPopup = true;
		iapHelper.startPayment(groupId, itemId, bUseDevPopup, mOnPaymentListener);

	}
	

	OnPaymentListener mOnPaymentListener = new OnPaymentListener() {
        public void onPayment(ErrorVo _errorVo, PurchaseVo _purchaseVo) {
        	
        	// Success needs a non-null ErrorVo whose code equals IAP_ERROR_NONE; a null ErrorVo
        	// takes the failure branch.
        	if(_errorVo != null && _errorVo.getErrorCode() == SamsungIapHelper.IAP_ERROR_NONE) {
        		Intent intent = getIntent();
        		AndroidPurchaseActivity.getInstance().setVisible(true);
        		intent.putExtra("UNITE_PURCHASE_RTN_RESULT_CODE", mPayCode); //return product code
        		// Quantity is always returned as 1, whatever mQuantity was read from the intent.
        		intent.putExtra("UNITE_PURCHASE_RTN_RESULT_QUANTITY", 1); //return product quantity
        		// On success, message, order id, purchase data and signature are all the fixed
        		// string "0"; _purchaseVo is never read.
        		intent.putExtra("UNITE_PURCHASE_RTN_RESULT_MSG", "0"); //app log message
        		intent.putExtra("UNITE_PURCHASE_RTN_RESULT_ORDER_ID", "0");
        		intent.putExtra("UNITE_PURCHASE_RTN_RESULT_PURCHASE_DATA", "0");
        		intent.putExtra("UNITE_PURCHASE_RTN_RESULT_SIGNATURE", "0");        	
        		
        		setResult(Consts.UNITE_PURCHASED_COMPLETE, intent);
        		finish();
        		Log.d("Purchase", "=====Purchase_Success=====");
        	}else {
        		
        		Intent intent = getIntent();
        		AndroidPurchaseActivity.getInstance().setVisible(true);
        		intent.putExtra("UNITE_PURCHASE_RTN_RESULT_CODE", mPayCode); //return product code
        		intent.putExtra("UNITE_PURCHASE_RTN_RESULT_QUANTITY", 1); //return product quantity
        		// The failure path adds only product code and quantity before reporting
        		// UNITE_PURCHASED_CANCEL, for any non-success error code.
        		setResult(Consts.UNITE_PURCHASED_CANCEL, intent);
        		finish();
        		Log.d("Purchase", "=====Purchase_Fail=====");
        	}
        	    
        	
        }		
	};
}
