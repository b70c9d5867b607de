/*
 * Runs one NAVER APPSTORE in-app purchase through NIAPHelper and reports the outcome to the
 * launching activity via setResult and finish. onCreate reads the purchase parameters from the
 * launch intent, builds the helper with the public key and initializes it. On successful init it
 * lists owned purchases and requests payment. A paid or already-owned item is consumed only after
 * its developer payload matches, and a successful consume returns the completed result. Every
 * other path shows AndroidPurchaseActivity again and returns a cancel result carrying the pay code
 * and quantity 1. onActivityResult forwards results to the helper, and onDestroy terminates it.
 */
package com.telsalin.purchase.channel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.Purchase;
import com.telsalin.purchase.AndroidPurchaseActivity;
import com.telsalin.purchase.Consts;

import java.util.List;

public class AndroidNaverInApp extends Activity {
    private static final String TAG = AndroidNaverInApp.class.getSimpleName();
    private static boolean s_isInitialized = false;
    /**
     * Static reference to the most recently created instance, assigned at the start of onCreate.
     */
    private static AndroidNaverInApp s_instance = null;

    /**
     * Passed to requestPayment so the helper can recognise the payment screen's result when it is
     * forwarded from onActivityResult.
     */
    private static final int NIAP_REQUEST_CODE = 100;

    public boolean mIsInAppBillingSupported = false;

    private String mPurchaseSku = null;
    private String mPublicKey = null;
    private boolean mIsTest = false;
    private String mAppId = null;
    private String mPayCode = null;
    private String mPayName = null;
    private int mQuantity = 1;
    private boolean mIsConsumable = true;

    private NIAPHelper niapHelper = null;
    private boolean mHasGoldenAnvil = false;

    private final long mShieldDueTime = 1000 * 60;

    private String mShieldPaymentSeq = null;
    private ProgressDialog reinforceProgressDialog;
    /**
     * Seed for the developer payload: it is sent with requestPayment and compared on every
     * returned purchase, so changing it makes purchases made under the old value fail
     * verification.
     */
    private String userId = "game purchase";
    private Handler mHandler = new Handler();
    private int mCurrentAttackRate;
    private int mCurrentPercent;

    // Result code 0 reports a completed purchase to the caller, 3 reports a failure
    NIAPHelper.ConsumeListener consumeListener = new NIAPHelper.ConsumeListener() {
        @Override
        public void onSuccess(Purchase purchase) {

            // The launch intent is reused as the result intent, so the caller gets back its own
            // extras plus the result keys added here.
            Intent intent = getIntent();
            // Every terminal path makes the calling activity visible again before finishing;
            // AndroidPurchaseActivity.getInstance() must be non-null when any callback fires.
            AndroidPurchaseActivity.getInstance().setVisible(true);

            Log.d(TAG, "Consumption successfull. Purchase completed.");

            intent.putExtra("UNITE_PURCHASE_RTN_RESULT_CODE", mPayCode);
            // Quantity is always reported as 1 on every path, whatever UNITE_PURCHASE_QUANTITY
            // held.
            intent.putExtra("UNITE_PURCHASE_RTN_RESULT_QUANTITY", 1);

            // Message, order id, purchase data and signature are all returned as the fixed
            // placeholder "0".
            intent.putExtra("UNITE_PURCHASE_RTN_RESULT_MSG", "0");
            intent.putExtra("UNITE_PURCHASE_RTN_RESULT_ORDER_ID", "0");
            intent.putExtra("UNITE_PURCHASE_RTN_RESULT_PURCHASE_DATA", "0");
            intent.putExtra("UNITE_PURCHASE_RTN_RESULT_SIGNATURE", "0");

            setResult(Consts.UNITE_PURCHASED_COMPLETE, intent);

            finish();
        }

        @Override
        public void onFail(NIAPHelperErrorType error) {
            // Both branches return the same cancel result; only the log text differs.
            if (error == NIAPHelperErrorType.PRODUCT_NOT_OWNED) {

                Intent intent = getIntent();
                AndroidPurchaseActivity.getInstance().setVisible(true);

                Log.d(TAG, "You don't have product.");

                intent.putExtra("UNITE_PURCHASE_RTN_RESULT_CODE", mPayCode);
                intent.putExtra("UNITE_PURCHASE_RTN_RESULT_QUANTITY", 1);

                setResult(Consts.UNITE_PURCHASED_CANCEL, intent);

                finish();
            }
            else {

                Intent intent = getIntent();
                AndroidPurchaseActivity.getInstance().setVisible(true);

                Log.d(TAG, "consumeAsync failed");

                intent.putExtra("UNITE_PURCHASE_RTN_RESULT_CODE", mPayCode);
                intent.putExtra("UNITE_PURCHASE_RTN_RESULT_QUANTITY", 1);

                setResult(Consts.UNITE_PURCHASED_CANCEL, intent);

                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        s_instance = this;

        Intent intent = getIntent();
        mPublicKey = intent.getStringExtra("UNITE_PURCHASE_PUBLIC_KEY");
        mIsTest = intent.getBooleanExtra("UNITE_PURCHASE_TEST", false);
        mAppId = intent.getStringExtra("UNITE_PURCHASE_APP_ID");
        mPayCode = intent.getStringExtra("UNITE_PURCHASE_PAY_CODE");
        mPayName = intent.getStringExtra("UNITE_PURCHASE_PAY_NAME");
        mQuantity = intent.getIntExtra("UNITE_PURCHASE_QUANTITY", 1);
        mIsConsumable = intent.getBooleanExtra("UNITE_PURCHASE_PAY_CONSUMABLE", true);

        // A missing pay code or public key throws from onCreate instead of returning a result to
        // the caller.
        if (mPayCode == null) {
            throw new RuntimeException("Please put purchase SKU in call intent.");
        }

        if (mPublicKey == null) {
            throw new RuntimeException("Please put your app's public key in call intent.");
        }

        // Set only once both required extras have passed the null checks.
        s_isInitialized = true;

        Log.i("AndroidGoogleActivity", "onCreate()==========");


        // The public key is handed to the helper; purchases that fail its signature check arrive
        // as SIGNATURE_VERIFICATION_ERROR in the listeners below.
        niapHelper = new NIAPHelper(this, mPublicKey);

        niapHelper.initialize(new NIAPHelper.OnInitializeFinishedListener() {
            @Override
            public void onSuccess() {

                // niapHelper is cleared only in onDestroy, so an init callback that arrives after
                // destruction ends with a cancel result.
                if (niapHelper == null) {
                    Intent intent = getIntent();
                    AndroidPurchaseActivity.getInstance().setVisible(true);

                    Log.d(TAG, "Consumption canceled");

                    intent.putExtra("UNITE_PURCHASE_RTN_RESULT_CODE", mPayCode);
                    intent.putExtra("UNITE_PURCHASE_RTN_RESULT_QUANTITY", 1);

                    setResult(Consts.UNITE_PURCHASED_CANCEL, intent);

                    finish();
                }
                else {
                    // Both requests are started together without waiting. An owned item whose
                    // payload matches is consumed through consumeListener, which also sets a
                    // completed result and finishes.
                    niapHelper.getPurchasesAsync(getPurchasesListener);
                    BuyItem();
                }
            }

            @Override
            public void onFail(NIAPHelperErrorType error) {
                // Launching the appstore install or update does not retry the purchase; control
                // still falls through to the cancel result below.
                if (error == NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE) {
                    // must install or update NAVER APPSTORE to newest version
                    niapHelper.updateOrInstallAppstore(AndroidNaverInApp.this);
                }

                Intent intent = getIntent();
                AndroidPurchaseActivity.getInstance().setVisible(true);

                Log.d(TAG, "OnInitializeFinishedListener canceled");

                intent.putExtra("UNITE_PURCHASE_RTN_RESULT_CODE", mPayCode);
                intent.putExtra("UNITE_PURCHASE_RTN_RESULT_QUANTITY", 1);

                setResult(Consts.UNITE_PURCHASED_CANCEL, intent);

                finish();
            }
        });
    }
    /**
     * Only consumeListener's success reports a completed purchase; this listener either rejects
     * the purchase or hands it to consumeAsync.
     */
    NIAPHelper.RequestPaymentListener requestPaymentListener = new NIAPHelper.RequestPaymentListener() {
        @Override
        public void onSuccess(Purchase purchase) {

            // After onDestroy has cleared the helper, a late success is ignored and no result is
            // set here.
            if (niapHelper != null) {
                if (!verifyDeveloperPayload(userId, purchase)) {

                    Intent intent = getIntent();
                    AndroidPurchaseActivity.getInstance().setVisible(true);

                    Log.d(TAG, "Error has occurred while purchasing. Payload verification failed.");

                    intent.putExtra("UNITE_PURCHASE_RTN_RESULT_CODE", mPayCode);
                    intent.putExtra("UNITE_PURCHASE_RTN_RESULT_QUANTITY", 1);

                    setResult(Consts.UNITE_PURCHASED_CANCEL, intent);

                    finish();

                    return;
                }

                // Consuming makes the item purchasable again; the outcome arrives in
                // consumeListener.
                niapHelper.consumeAsync(purchase, consumeListener);
            }
        }

        @Override
        public void onFail(NIAPHelperErrorType error) {
            Intent intent = getIntent();
            AndroidPurchaseActivity.getInstance().setVisible(true);

            intent.putExtra("UNITE_PURCHASE_RTN_RESULT_CODE", mPayCode);
            intent.putExtra("UNITE_PURCHASE_RTN_RESULT_QUANTITY", 1);

            // The cancel result is set before the branch, so every error, including
            // PRODUCT_ALREADY_OWNED, returns cancel; the branches only choose the log message.
            setResult(Consts.UNITE_PURCHASED_CANCEL, intent);

            if (error == NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR) {
                // purchase success, but check signature is failed
                Log.d(TAG, "Purchase signature verification has been failed");
            }
            else if (error == NIAPHelperErrorType.PURCHASE_PROCESS_NOT_WORKED) {
                // purchase failed
                Log.d(TAG, "There is some problem on NAVER APPSTORE.");
            }
            else if (error == NIAPHelperErrorType.NETWORK_ERROR) {
                Log.d(TAG, "There is some network problem on purchasing. Please retry.");
            }
            else if (error == NIAPHelperErrorType.PRODUCT_ALREADY_OWNED) {
                Log.d(TAG, "You already owned same product.");
            } else {
                Log.d(TAG, "requestPayment fail.");
            }

            finish();

        }

        @Override
        public void onCancel() {
            Log.d(TAG, "Purchase has been canceled.");

            Intent intent = getIntent();
            AndroidPurchaseActivity.getInstance().setVisible(true);

            intent.putExtra("UNITE_PURCHASE_RTN_RESULT_CODE", mPayCode);
            intent.putExtra("UNITE_PURCHASE_RTN_RESULT_QUANTITY", 1);

            // A user cancellation is reported with the same cancel code as a failure, so the
            // caller cannot tell the two apart.
            setResult(Consts.UNITE_PURCHASED_CANCEL, intent);
            finish();
        }
    };

    NIAPHelper.GetPurchasesListener getPurchasesListener = new NIAPHelper.GetPurchasesListener() {
        @Override
        public void onSuccess(List<Purchase> list) {

            if (niapHelper != null) {
                // An empty list does nothing here, leaving the outcome to the payment flow. The
                // first payload mismatch returns cancel and stops the loop, while items consumed
                // before it stay in progress.
                for (Purchase purchase : list) {
                    if (!verifyDeveloperPayload(userId, purchase)) {
                        Log.d(TAG, "Error has occurred while getting purchased list. Payload verification failed.");

                        Intent intent = getIntent();
                        AndroidPurchaseActivity.getInstance().setVisible(true);
                        intent.putExtra("UNITE_PURCHASE_RTN_RESULT_CODE", mPayCode);
                        intent.putExtra("UNITE_PURCHASE_RTN_RESULT_QUANTITY", 1);
                        setResult(Consts.UNITE_PURCHASED_CANCEL, intent);

                        finish();

                        return;
                    }

                    niapHelper.consumeAsync(purchase, consumeListener);
                }
            }
        }

        @Override
        public void onFail(NIAPHelperErrorType error) {

            Intent intent = getIntent();
            AndroidPurchaseActivity.getInstance().setVisible(true);
            intent.putExtra("UNITE_PURCHASE_RTN_RESULT_CODE", mPayCode);
            intent.putExtra("UNITE_PURCHASE_RTN_RESULT_QUANTITY", 1);
            // As in requestPaymentListener, the result is fixed before the branch, which only
            // picks the log text.
            setResult(Consts.UNITE_PURCHASED_CANCEL, intent);

            if (error == NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR) {
                // purchase success, but check signature is failed
                Log.d(TAG, "Purchase signature verification has been failed");
            }
            else if (error == NIAPHelperErrorType.USER_NOT_LOGGED_IN) {
                Log.d(TAG, "Please login NAVER APPSTORE.");
            } else {
                Log.d(TAG, "getPurchasesAsync failed");
            }

            finish();

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Results arriving before the helper exists or after onDestroy are dropped without calling
        // super.
        if (niapHelper == null) return;

        // The helper returns false for results it does not own, such as other request codes; those
        // go to the default handling.
        if (!niapHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d(TAG, "NIAP Helper does not handle onActivityResult");
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        Log.d(TAG, "NIAP Helper handles onActivityResult");
    }

    /**
     * Payload is the user id plus a fixed suffix; with the default userId this yields "game
     * purchasePayLoad!@#$%".
     */
    private String getPayLoad(final String userId) {
        return userId + "PayLoad!@#$%";
    }

    /**
     * equals is called on the expected string, so a purchase with a null payload gives false
     * instead of throwing.
     */
    boolean verifyDeveloperPayload(final String userId, final Purchase purchase) {
        String payload = purchase.getDeveloperPayload();

        return getPayLoad(userId).equals(payload);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (niapHelper != null) {
            Log.d(TAG, "release helper");
            // terminate releases the helper; nulling it lets the listeners and onActivityResult
            // detect a destroyed activity through their null checks.
            niapHelper.terminate();
            niapHelper = null;
        }
    }

    /**
     * Requires an initialized helper; it is called only from the init success callback, after
     * niapHelper was checked non-null.
     */
    public void BuyItem() {
        niapHelper.requestPayment(this, mPayCode, getPayLoad(userId), NIAP_REQUEST_CODE, requestPaymentListener);
    }
}
