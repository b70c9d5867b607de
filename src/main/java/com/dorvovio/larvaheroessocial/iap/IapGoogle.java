/*
 * Runs one Google Play in-app purchase of the item code in GpTouchNetwork.pItemPaycode and then
 * closes. onCreate builds an IabHelper and starts its asynchronous setup. On success the inventory
 * is queried, an already owned copy of the item is consumed first, and BuyItem launches the
 * purchase flow a second later. The purchase result returns through onActivityResult to the
 * helper, which calls the purchase listener. A successful purchase is consumed and reported to
 * GpTouchRenderer.handlePurchaseState, and the activity then finishes with RESULT_OK or
 * RESULT_CANCELED. Listeners check mHelper for null because onDestroy disposes of it and clears it
 * while callbacks may still arrive.
 */
package com.dorvovio.larvaheroessocial.iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.telsalin.purchase.google.util.IabHelper;
import com.telsalin.purchase.google.util.IabResult;
import com.telsalin.purchase.google.util.Inventory;
import com.telsalin.purchase.google.util.Purchase;
import com.dorvovio.larvaheroessocial.gptouchplus.GpTouchActivity;
import com.dorvovio.larvaheroessocial.gptouchplus.GpTouchGameInit;
import com.dorvovio.larvaheroessocial.gptouchplus.GpTouchRenderer;
import com.dorvovio.larvaheroessocial.network.GpTouchNetwork;

import java.util.Collections;
import java.util.List;

public class IapGoogle extends Activity {
	/**
	 * Created in onCreate and set to null in onDestroy. A null value tells the listeners and
	 * onActivityResult to stop.
	 */
	IabHelper mHelper;

	// Debug tag, for logging
	static final String TAG = "IAP_GOOGLE";

	private boolean bBuyItem = false;

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// compute your public key and store it in base64EncodedPublicKey
		String base64EncodedPublicKey = GpTouchGameInit.Get_PublicKey();

		if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
			throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
		}

		// Create the helper, passing it our context and the public key to verify signatures with
		Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set this to false).
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				// On failure the flow stops here, and no inventory query or purchase is started.
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					return;
				}

				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				Log.d(TAG, "Setup successful. Querying inventory.");
				CheckPendingTransactions();
			}
		});
	}

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (mHelper == null)
				return;

			Log.d(TAG, "Query inventory finished.");

			if (result.isFailure()) {
				return;
			}

			// Only the one item being bought is checked. If it is still owned, it must be consumed
			// before it can be bought again; otherwise the purchase starts after 1000 ms.
			String sku = GpTouchNetwork.pItemPaycode;
			Purchase ownedPurchase = inventory.getPurchase(sku);
			if (ownedPurchase != null) {
				// a previous purchase is still owned, consume it first
				if (verifyDeveloperPayload(ownedPurchase)) {
					// The list form sends completion to mConsumeInitialFinishedListener, which
					// starts the purchase only if this consumption succeeded.
					mHelper.consumeAsync(Collections.singletonList(ownedPurchase), mConsumeInitialFinishedListener);

				}
			} else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						BuyItem();
					}
				}, 1000);
			}

		}
	};

	IabHelper.OnConsumeMultiFinishedListener mConsumeInitialFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
		@Override
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
			// results is indexed like purchases. Each successful consumption schedules one
			// BuyItem, so with the single owned item at most one purchase starts.
			for (int i = 0; i < purchases.size(); i++) {
				if (results.get(i).isSuccess()) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							BuyItem();
						}
					}, 1000);
				}
			}
		}
	};

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			// A failure and a rejected payload end the same way: an error dialog, the failure
			// state passed to handlePurchaseState, RESULT_CANCELED, and finish.
			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				new GpTouchRenderer().handlePurchaseState(1027, -1);

				Intent data = new Intent();

				setResult(RESULT_CANCELED, data);

				finish();

				return;
			}

			if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");

				new GpTouchRenderer().handlePurchaseState(1027, -1);

				Intent data = new Intent();

				setResult(RESULT_CANCELED, data);
				finish();
				return;
			}

			Log.d(TAG, "Purchase successful.");

			// The item is consumed right away so it can be bought again, and the outcome is
			// reported from mConsumeFinishedListener.
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		}
	};

	IabHelper.OnConsumeFinishedListener mFirstConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (result.isSuccess()) {
				Log.d(TAG, "============================  mFirstConsumeFinishedListenermFirstConsumeFinishedListener successful. Provisioning.");
				Log.d(TAG, "============================  mFirstConsumeFinishedListenermFirstConsumeFinishedListener successful. Provisioning.");

			}
			Log.d(TAG, "End consumption flow.");
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// Success reports one state pair and RESULT_OK. Failure reports the same pair used by
			// the purchase failures and RESULT_CANCELED. Both paths then finish the activity.
			if (result.isSuccess()) {
				Log.d(TAG, "============================  Consumption successful. Provisioning.");

				new GpTouchRenderer().handlePurchaseState(1024, 1);

				Intent data = new Intent();

				setResult(RESULT_OK, data);
			}

			else {
				new GpTouchRenderer().handlePurchaseState(1027, -1);

				Intent data = new Intent();
				setResult(RESULT_CANCELED, data);
			}

			Log.d(TAG, "End consumption flow.");
			finish();
		}
	};

	private void CheckPendingTransactions() {
		// Return an inventory object containing details of all items that this user has purchased.
		if (mHelper == null)
			return;

		// The query is posted to the UI thread of GpTouchActivity.myActivity, so that activity
		// must still exist when setup completes.
		GpTouchActivity.myActivity.runOnUiThread(new Runnable() {
			public void run() {
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// if we were disposed of in the meantime, quit.
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		if (mHelper == null)
			return;

		if (mHelper == null) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			// Pass on the activity result to the helper for handling
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// Reached only when handleActivityResult returns false, which passes the result on
				// to the default Activity handling.
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
		}
	}

	/**
	 * Reads the developer payload of a purchase; every purchase is accepted.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		return true;
	}

	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	public void onDestroy() {
		super.onDestroy();

		// very important:
		Log.d(TAG, "Destroying helper.");
		// Disposing of the helper and clearing it makes later callbacks return early instead of
		// using a released helper.
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	/**
	 * Logs the error and shows it to the user in a dialog with one OK button.
	 */
	void complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
		alert("Error: " + message);
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);

		bld.create().show();
		
	}

	public void BuyItem() {
		String payload = "";
		try {
			// The result of this flow comes back through onActivityResult to
			// mPurchaseFinishedListener. An exception here is only logged, and no purchase starts.
			mHelper.launchPurchaseFlow(this, GpTouchNetwork.pItemPaycode, "inapp", RC_REQUEST, mPurchaseFinishedListener, payload);
		} catch (NullPointerException e) {
			Log.i("#@#", "Billing  : NullPointerException " + e.getMessage());
		} catch (IllegalStateException e) {
			Log.i("#@#", "Billing  : IllegalStateException " + e.getMessage());
		}

	}

}
