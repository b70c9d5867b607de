/*
 * Runs one Google Play in-app billing purchase inside its own activity. onCreate reads the product
 * code, the public key and the options from the launching intent, then starts the asynchronous
 * IabHelper setup. After a successful setup it queries owned items and consumes them, reporting
 * each one as a restore. About one second later it launches the purchase. The purchase callback,
 * or the consume callback it triggers, writes a result code and extras into the launching intent
 * and finishes the activity. Static methods reach the live activity through s_instance, and
 * onDestroy clears it together with s_isInitialized.
 */
package com.telsalin.purchase.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.telsalin.purchase.AndroidPurchaseActivity;
import com.telsalin.purchase.AndroidPurchaseSystem;
import com.telsalin.purchase.Consts;
import com.telsalin.purchase.google.util.IabHelper;
import com.telsalin.purchase.google.util.IabResult;
import com.telsalin.purchase.google.util.Inventory;
import com.telsalin.purchase.google.util.Purchase;

import java.util.List;

public class AndroidGoogleInApp extends Activity
{
	private static final String TAG = AndroidGoogleInApp.class.getSimpleName();

	// Request code passed to the purchase flow
	private static final int RC_REQUEST = Consts.UNITE_PURCHASE_GOOGLE_V3_REQUEST_CODE;

	/**
	 * Only the setup callback assigns this, from result.isSuccess(). IsAvailable reads it, so the
	 * static entry points do nothing until setup has succeeded.
	 */
	public boolean mIsInAppBillingSupported = false;

	// The helper object
	private IabHelper mHelper = null;

	/**
	 * Product id of the current flow. The purchase and consume callbacks report it as the SKU when
	 * they receive a null Purchase.
	 */
	private String mPurchaseSku = null;

	// The app's public key, passed in the call intent
	private String mPublicKey = null;

	// Test flag (passed in the call intent)
	private boolean	mIsTest = false;	

	private String		mAppId	= null;

	private String		mPayCode	= null;
	private String		mPayName	= null;
	/**
	 * Read with a default of 1 and passed to PurchaseProduct, which only logs it. Every result
	 * extra reports quantity 1 no matter what this holds.
	 */
	private int			mQuantity	= 1;
	private boolean		mIsConsumable = true;

	/**
	 * Set in onCreate and cleared in onDestroy. Every static method acts on the activity held
	 * here.
	 */
	static private AndroidGoogleInApp		s_instance = null;
	static private boolean s_isInitialized = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// This must run before CheckBillingSupport below, which reaches the activity through
		// getInstance() and passes s_instance to IabHelper as its context.
		s_instance = this;

		Intent intent = getIntent();
		intent.setPackage( AndroidGoogleInApp.class.getName() );

		mPublicKey =  intent.getStringExtra("UNITE_PURCHASE_PUBLIC_KEY");
		mIsTest = intent.getBooleanExtra("UNITE_PURCHASE_TEST", false);
		
		mAppId	=  intent.getStringExtra("UNITE_PURCHASE_APP_ID");
		mPayCode	=  intent.getStringExtra("UNITE_PURCHASE_PAY_CODE");
		mPayName	=  intent.getStringExtra("UNITE_PURCHASE_PAY_NAME");
		mQuantity = intent.getIntExtra("UNITE_PURCHASE_QUANTITY", 1);
		mIsConsumable = intent.getBooleanExtra("UNITE_PURCHASE_PAY_CONSUMABLE", true);

		// Both checks run before setup starts. A missing product code or key aborts onCreate with
		// a RuntimeException, and no helper is created.
		if(mPayCode == null) {
			throw new RuntimeException("Please put purchase SKU in call intent.");
		}

		if(mPublicKey == null) {
			throw new RuntimeException("Please put your app's public key in call intent.");
		}
		
		CheckBillingSupport(mPublicKey);
		// This is set as soon as setup is started, not when it finishes. Billing readiness is
		// tracked separately by mIsInAppBillingSupported.
		s_isInitialized = true;
		
		Log.i("AndroidGoogleActivity", "onCreate()");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.i(TAG, "requestCode: " +requestCode + ", resultCode: " +resultCode + ", data: " +data);
		// Pass on the activity result to the helper for handling
		if(mHelper != null) {
			// The helper recognises the result of the flow launched with RC_REQUEST and then calls
			// mPurchaseFinishedListener. Any other result falls through to the superclass.
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled by the helper, so pass it on
				super.onActivityResult(requestCode, resultCode, data);
			}
			else {
				Log.i(TAG, "onActivityResult handled!!!");
			}
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		Log.d(TAG, "Destroying helper.");
		if(mHelper != null) {
			// After the helper is released, clearing s_instance makes IsAvailable return false, so
			// later static calls do nothing.
			mHelper.dispose();
		}
		mHelper = null;
		
		s_instance = null;
		s_isInitialized = false;
	}

	static public AndroidGoogleInApp getInstance() {
		return s_instance;
	}

	static public boolean isInitialized() {
		return s_isInitialized;
	}

	static public boolean IsAvailable()
	{
		// Returns false when no activity is alive; otherwise returns whether the last setup
		// succeeded.
		return s_instance != null ? getInstance().mIsInAppBillingSupported : false;
	}

	static public void CheckPendingTransactions()
	{
		Log.d(TAG, "CheckPendingTransactions()");
		if(IsAvailable()) {
			getInstance().CheckPendingTransactionsImpl();
		}
	}

	private void CheckPendingTransactionsImpl()
	{
		Log.d(TAG, "CheckPendingTransactionsImpl()");
		if(mHelper != null) {
			// The inventory query is posted to the parent activity's UI thread, and its completion
			// continues in mGotInventoryListener.
			AndroidPurchaseSystem.getParentsActivity().runOnUiThread(new Runnable() {
				public void run() {
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			});
		}
	}	

	static public void CheckBillingSupport(String publicKey)
	{
		Log.d(TAG, "CheckBillingSupport(): " +publicKey);
		// Setup runs only while billing is not yet available, so a call after a successful setup
		// keeps the existing mHelper.
		if(!IsAvailable()) {
			getInstance().CheckBillingSupportImpl(publicKey);
		}
	}

	private void CheckBillingSupportImpl(String publicKey) {
		Log.d(TAG, "CheckBillingSupportImpl(): " +publicKey);
		mPublicKey = publicKey;
		mHelper = new IabHelper(s_instance, publicKey);
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");
				
				// Support is reported to the listener and to the native side whether setup passed
				// or failed. On failure nothing further is started from here.
				mIsInAppBillingSupported = result.isSuccess();
				if(AndroidPurchaseSystem.getListener() != null) {
					AndroidPurchaseSystem.getListener().onPurchaseSupport(mIsInAppBillingSupported);
				}
				if(AndroidPurchaseSystem.isNativeJni()) {
					AndroidPurchaseSystem.nativeOnPurchaseSupport( mIsInAppBillingSupported );
				}

				if (!mIsInAppBillingSupported) {
					Log.e(TAG, "Problem setting up in-app billing: " + result);
					return;
				}
				else {
					Log.d(TAG, "Setup successful. You can now use billing system");
					// The static call passes the IsAvailable check because the flag was just set
					// above, and it starts the owned-items query.
					CheckPendingTransactions();
				}
			}
		});
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				Log.e(TAG, "Failed to query inventory: " + result);
				// A failed query still leads to the purchase after 1000 ms; owned items are simply
				// not consumed on this run.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						PurchaseProduct(mPayCode, mQuantity);
					}
				}, 1000);

				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			// Are there pending purchases to consume first?
			if (inventory.getAllPurchases().size() > 0) {
				Log.d(TAG, "Pending items found - consume whole list.");
				// All owned purchases are consumed in one call. mConsumeInitialFinishedListener
				// reports each success and then launches the purchase.
				mHelper.consumeAsync(inventory.getAllPurchases(), mConsumeInitialFinishedListener);
			} else {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						PurchaseProduct(mPayCode, mQuantity);
					}
				}, 1000);
			}
		}
	};
	
	// Callback for when the pending purchases have been consumed
	IabHelper.OnConsumeMultiFinishedListener mConsumeInitialFinishedListener = new IabHelper.OnConsumeMultiFinishedListener()
	{
		public void onConsumeMultiFinished(
				List<Purchase> purchases, List<IabResult> results) {
			// The purchases and results lists are read by the same index, so results.get(i)
			// belongs to purchases.get(i). Each success is reported as a restore with quantity 1.
			for(int i=0; i<purchases.size(); i++) {
				if(results.get(i).isSuccess()) {
					if(AndroidPurchaseSystem.getListener() != null) {
						AndroidPurchaseSystem.getListener().onPurchaseRestore( purchases.get(i).getSku(), 1);
					}
					if(AndroidPurchaseSystem.isNativeJni()) {
						AndroidPurchaseSystem.nativeOnPurchaseRestore( purchases.get(i).getSku(), 1 );
					}
				}
				else {
					Log.e(TAG, "Error while consuming item: " + purchases.get(i).getSku() + " result: " + results.get(i));
				}
			}

			
			// The purchase is launched after 1000 ms even when some consumptions failed.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					PurchaseProduct(mPayCode, mQuantity);
				}
			}, 1000);			
		}
	};

	// Callback for when consumption of a purchase is finished
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result +
						", order-id: " +purchase.getOrderId() +
						", purchase-data: " +purchase.getOriginalJson() +
						", signature: " +purchase.getSignature());
			// The launching intent is reused as the result, so the caller's original extras come
			// back along with the result extras added here.
			Intent intent = AndroidGoogleInApp.this.getIntent();
			intent.setPackage( AndroidGoogleInApp.class.getName() );

			// Falls back to the stored mPurchaseSku when no Purchase object is supplied.
			String sku = purchase != null ? purchase.getSku() : mPurchaseSku;
            
            // The purchase activity is made visible again before the result is set. Every branch
            // of the purchase callback does the same.
            AndroidPurchaseActivity.getInstance().setVisible(true);
            
			// result extras for the caller
			intent.putExtra("UNITE_PURCHASE_RTN_RESULT_CODE", sku);
			intent.putExtra("UNITE_PURCHASE_RTN_RESULT_QUANTITY", 1);

			// Only a successful consumption returns UNITE_PURCHASED_COMPLETE, and only this branch
			// adds the order id, the original JSON and the signature.
			if (result.isSuccess()) {
				Log.d(TAG, "Consumption successfull. Purchase completed.");
				
				intent.putExtra("UNITE_PURCHASE_RTN_RESULT_ORDER_ID", purchase.getOrderId());
				intent.putExtra("UNITE_PURCHASE_RTN_RESULT_PURCHASE_DATA", purchase.getOriginalJson());
				intent.putExtra("UNITE_PURCHASE_RTN_RESULT_SIGNATURE", purchase.getSignature());
				
				AndroidGoogleInApp.this.setResult(Consts.UNITE_PURCHASED_COMPLETE, intent);
			}
			else {
				// -1005: cancelled in the helper, 1: cancelled by the user
				if( result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED ||
					result.getResponse() == 1) {
					Log.d(TAG, "Consumption canceled");
					AndroidGoogleInApp.this.setResult(Consts.UNITE_PURCHASED_CANCEL, intent);
				}
				else {
					// Any response other than the two cancel codes returns UNITE_PURCHASED_FAIL
					// with the helper's message.
					Log.d(TAG, "Consumption failed");
					
					intent.putExtra("UNITE_PURCHASE_RTN_RESULT_MSG", result.getMessage());
					
					AndroidGoogleInApp.this.setResult(Consts.UNITE_PURCHASED_FAIL, intent);
				}
			}
			
			// Every path ends the activity here, which delivers the result set above to the
			// caller.
			AndroidGoogleInApp.this.finish();
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			Intent intent = AndroidGoogleInApp.this.getIntent();
			intent.setPackage( AndroidGoogleInApp.class.getName() );

			String sku = purchase != null ? purchase.getSku() : mPurchaseSku;
			
			if (result.isSuccess()) {
				Log.d(TAG, "Purchase successfull. Starting consumption.");
				
				// A successful purchase sets no result yet. The result is set only after
				// consumption, in mConsumeFinishedListener.
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
			// 7: item already owned
			else if(result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
				Log.d(TAG, "Item already owned. Consume it.");
				
				try {
					// A synchronous query on the callback's thread. It may throw, which is handled
					// below. The owned purchase is only logged and is not consumed; the caller
					// receives UNITE_PURCHASED_ALREADY_OWNED with the SKU.
					Inventory inv = mHelper.queryInventory(false, null);
					Purchase ownedPurchase = inv.getPurchase(sku);
	
					Log.d(TAG, "Getting purchase of owned item: " + ownedPurchase);

	                AndroidPurchaseActivity.getInstance().setVisible(true);
	                
	                intent.putExtra("UNITE_PURCHASE_RTN_RESULT_CODE", sku);
	                intent.putExtra("UNITE_PURCHASE_RTN_RESULT_QUANTITY", 1);
					AndroidGoogleInApp.this.setResult(Consts.UNITE_PURCHASED_ALREADY_OWNED, intent);
					AndroidGoogleInApp.this.finish();
				}
				catch(Exception ex) {
					// A failure while querying the owned item is returned as UNITE_PURCHASED_FAIL,
					// with the exception's message as the result text.
					Log.e(TAG, ex.getMessage());
	                AndroidPurchaseActivity.getInstance().setVisible(true);
	                
	                intent.putExtra("UNITE_PURCHASE_RTN_RESULT_CODE", sku);
	                intent.putExtra("UNITE_PURCHASE_RTN_RESULT_QUANTITY", 1);
	                intent.putExtra("UNITE_PURCHASE_RTN_RESULT_MSG", ex.getMessage());
					AndroidGoogleInApp.this.setResult(Consts.UNITE_PURCHASED_FAIL, intent);
					AndroidGoogleInApp.this.finish();
				}
			}
			else {
				// -1005: cancelled in the helper, 1: cancelled by the user
				if( result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED ||
					result.getResponse() == 1) {
					Log.d(TAG, "Purchase canceled");
					
					AndroidPurchaseActivity.getInstance().setVisible(true);
	                
	                intent.putExtra("UNITE_PURCHASE_RTN_RESULT_CODE", sku);
	                intent.putExtra("UNITE_PURCHASE_RTN_RESULT_QUANTITY", 1);
					AndroidGoogleInApp.this.setResult(Consts.UNITE_PURCHASED_CANCEL, intent);
					AndroidGoogleInApp.this.finish();
				}
				else {
					// Any other error returns UNITE_PURCHASED_FAIL with the helper's message, and
					// no consumption is attempted.
					Log.d(TAG, "Purchase failed");

					AndroidPurchaseActivity.getInstance().setVisible(true);
	                
	                intent.putExtra("UNITE_PURCHASE_RTN_RESULT_CODE", sku);
	                intent.putExtra("UNITE_PURCHASE_RTN_RESULT_QUANTITY", 1);
	                intent.putExtra("UNITE_PURCHASE_RTN_RESULT_MSG", result.getMessage());
					AndroidGoogleInApp.this.setResult(Consts.UNITE_PURCHASED_FAIL, intent);
					AndroidGoogleInApp.this.finish();
				}
			}
		}
	};

	static public void PurchaseProduct(String productId, int quantity)
	{
		Log.i(TAG, "PurchaseProduct(): " + productId + " quantity: " + quantity);
		// A call made before setup succeeds, or when no activity exists, is dropped without any
		// result.
		if(AndroidGoogleInApp.IsAvailable()) {
			getInstance().PurchaseProductImpl(productId, quantity);
		}
	}

	private void PurchaseProductImpl(String productId, int quantity)
	{
		Log.i(TAG, "PurchaseProductImpl(): " + productId + " quantity: " + quantity);
		// Stored so the purchase and consume callbacks can report the SKU when no Purchase object
		// comes back.
		mPurchaseSku = productId;

		// RC_REQUEST is the request code that lets onActivityResult route the flow's result back
		// through handleActivityResult to mPurchaseFinishedListener.
		mHelper.launchPurchaseFlow(s_instance, mPurchaseSku, AndroidGoogleInApp.RC_REQUEST,
			mPurchaseFinishedListener);
	}

	/** The developer payload is read but not checked; every purchase is accepted. */
	private boolean verifyDeveloperPayload(Purchase p)
	{
		p.getDeveloperPayload();

		return true;
	}
}
