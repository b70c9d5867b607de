/*
 * Wraps the Play Billing client for consumable in-app products. The constructor connects, and once
 * setup succeeds it queries product details one SKU at a time, caching each result in its own
 * field. requestPurchase turns a numeric payment index into one of those cached details and
 * launches the purchase flow. Results arrive in onPurchasesUpdated, which consumes each completed
 * purchase, passes its JSON and signature to GpTouchGameInit, and reports a state code to a new
 * GpTouchRenderer. If the launch reports the item already owned, the owned purchases are consumed
 * and the shared consume listener relaunches the saved flow once.
 */
package com.dorvovio.larvaheroessocial.billingClient;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dorvovio.larvaheroessocial.gptouchplus.GpTouchGameInit;
import com.dorvovio.larvaheroessocial.gptouchplus.GpTouchRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the client's purchase listener in the constructor, so every purchase-flow result
 * comes back through onPurchasesUpdated on this object.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public static final int BILLING_MANAGER_NOT_INITIALIZED  = -1;

    private static final String TAG = "BillingManager";


    private BillingClient mBillingClient;

    /**
     * Starts as waiting. The setup callback sets it to connected or fail, and the disconnect
     * callback sets it to disconnected.
     */
    public enum connectStatusTypes { waiting, connected, fail, disconnected }
    public connectStatusTypes connectStatus = connectStatusTypes.waiting;

    private Activity mActivity;

    /**
     * Each stays null until the matching SKU query in GetSkuDetailList succeeds, so
     * requestPurchase needs the details for its index to have arrived first.
     */
    private SkuDetails skuID_1_Details;
    private SkuDetails skuID_2_Details;
    private SkuDetails skuID_4_Details;
    private SkuDetails skuID_5_Details;
    private SkuDetails skuID_6_Details;
    private SkuDetails skuID_7_Details;
    private SkuDetails skuID_8_Details;
    private SkuDetails skuID_9_Details;
    private SkuDetails skuID_10_Details;
    private SkuDetails skuID_11_Details;
    private SkuDetails skuID_12_Details;
    private SkuDetails skuID_13_Details;

    // Flow parameters re-launched once the already-owned purchases have been consumed
    BillingFlowParams mRelaunchFlowParams;
    /**
     * One listener serves both consume paths, handlePurchase and the already-owned path in
     * requestPurchase. bConsumeCheck is what tells the two apart.
     */
    private ConsumeResponseListener mConsumeResListener;
    /**
     * When true, the next successful consume launches mRelaunchFlowParams again and clears the flag, so
     * the flow is launched again at most once.
     */
    boolean bConsumeCheck = false;

    /**
     * Product ids sent to the details query and matched back with equals, so the returned SKU must
     * be identical. The numbering skips 4 in the name sense: index 3 maps to skuID_4,
     * "larvacandy_new_3000", and index 12 maps to skuID_13.
     */
    private String skuID_1 = "larvacandy_new_500";
    private String skuID_2 = "larvacandy_new_900";
    private String skuID_4 = "larvacandy_new_3000";
    private String skuID_5 = "larvacandy_new_10000";
    private String skuID_6 = "larvacandy_new_20000";
    private String skuID_7 = "larvagem_new_1500";
    private String skuID_8 = "larvagem_new_2700";
    private String skuID_9 = "larvagem_new_9000";
    private String skuID_10 = "larvagem_new_30000";
    private String skuID_11 = "larvagem_new_60000";
    private String skuID_12 = "larvadef_f_100000";
    private String skuID_13 = "exp_x2";


    /**
     * Only an OK code with a non-null list reaches handlePurchase, once per purchase, so a list of
     * several purchases sends several reports to the renderer. Cancellation and any other failure
     * both report 1027 with -1.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {

            for (Purchase purchase : purchases) {
                Log.d(TAG, "Billing Success.");
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
            Log.d(TAG, "Billing Canceled.");
            new GpTouchRenderer().handlePurchaseState(1027,-1);

        } else {
            Log.d(TAG, "Billing Another Fail : " + billingResult.getResponseCode());
            new GpTouchRenderer().handlePurchaseState(1027,-1);
        }
    }


    private void handlePurchase(Purchase purchase) {
        // A purchase in any other state, such as pending, is reported the same way as a failure
        // and returns before the consume step, so it stays unconsumed.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            Log.d(TAG, "Billing Purchase Not Completed : " + purchase.getPurchaseState());
            new GpTouchRenderer().handlePurchaseState(1027,-1);
            return;
        }

        // Consuming by purchase token releases the product so it can be bought again. Without this
        // step the next launch for the same SKU answers ITEM_ALREADY_OWNED.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .setDeveloperPayload(purchase.getDeveloperPayload())
                        .build();

        // consumeAsync returns at once, and the game data and success state below are set without
        // waiting. A failed consume therefore only logs in the listener, while the game still
        // receives the purchase.
        mBillingClient.consumeAsync(consumeParams, mConsumeResListener);


        // Passes the raw purchase JSON and its signature to the game side, before the renderer is
        // told the state.
        GpTouchGameInit.SetPurchaseCode(purchase.getOriginalJson());
        GpTouchGameInit.SetSignatureCode(purchase.getSignature());

        new GpTouchRenderer().handlePurchaseState(1024,1);
    }


    /**
     * Builds the client and starts connecting. The product queries run from the setup callback, so
     * the cached details fill in some time after construction returns.
     */
    public BillingManager (Activity activity) {
        mActivity = activity;

        Log.d(TAG, "Billing Init()");

        // setListener(this) is what routes purchase results to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases()
                .setListener(this).build();

        // startConnection is asynchronous. Both callbacks only record the outcome in
        // connectStatus, and the success branch also starts the product queries.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResponse) {
                if(billingResponse.getResponseCode() == BillingResponseCode.OK) {
                    connectStatus = connectStatusTypes.connected;
                    Log.d(TAG, "Google Billing Server Success : "+ billingResponse.getResponseCode());

                    // Indexes 0, 1 and 3 to 12 are queried, one request each. Index 2 is not
                    // queried here, and requestPurchase reuses skuID_2_Details for it.
                    GetSkuDetailList(0);
                    GetSkuDetailList(1);
                    GetSkuDetailList(3);
                    GetSkuDetailList(4);
                    GetSkuDetailList(5);
                    GetSkuDetailList(6);
                    GetSkuDetailList(7);
                    GetSkuDetailList(8);
                    GetSkuDetailList(9);
                    GetSkuDetailList(10);
                    GetSkuDetailList(11);
                    GetSkuDetailList(12);

                } else {
                    connectStatus = connectStatusTypes.fail;
                    Log.d(TAG, "Google Billing Server Fail : "+ billingResponse.getResponseCode());
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Records the disconnect only.
                connectStatus = connectStatusTypes.disconnected;

                Log.d(TAG, "Google Billing Server Disconnected");
            }
        });

        // Assigned after startConnection but before any purchase can be consumed, because consumes
        // happen only after a purchase flow or the already-owned query.
        mConsumeResListener =
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        if(billingResult.getResponseCode() == BillingResponseCode.OK) {
                            Log.d(TAG, "Google Billing Consume Success.");

                            // When several owned purchases are consumed, the first OK response
                            // relaunches the flow and clears the flag. Later responses only log,
                            // so the flow relaunches at most once per request.
                            if(bConsumeCheck)
                            {
                                bConsumeCheck = false;
                                mBillingClient.launchBillingFlow(mActivity, mRelaunchFlowParams);
                            }

                        } else {
                            Log.d(TAG, "Google Billing Consume Fail.");
                        }
                    }
                };
    }


    /**
     * Maps a payment index to cached details and starts the purchase flow. The purchase outcome
     * does not come from this method; it arrives later through onPurchasesUpdated.
     */
    public void requestPurchase(int nPaymentID) {

        // Cleared first so that a consume started by handlePurchase for an earlier purchase cannot
        // trigger a relaunch of this new request.
        bConsumeCheck = false;
        BillingFlowParams flowParams = null;
        // Index n uses skuID_(n+1)_Details for n of 0 and 1 and for 3 to 12; for example, index 6
        // uses skuID_7_Details, "larvagem_new_1500". Index 2 also uses skuID_2_Details.
        if(nPaymentID == 0) {
            flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuID_1_Details)
                    .build();

        } else if(nPaymentID == 1) {
            flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuID_2_Details)
                    .build();

        } else if(nPaymentID == 2) {
            flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuID_2_Details)
                    .build();

        } else if(nPaymentID == 3) {
            flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuID_4_Details)
                    .build();

        } else if(nPaymentID == 4) {
            flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuID_5_Details)
                    .build();

        } else if(nPaymentID == 5) {
            flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuID_6_Details)
                    .build();

        } else if(nPaymentID == 6) {
            flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuID_7_Details)
                    .build();

        } else if(nPaymentID == 7) {
            flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuID_8_Details)
                    .build();

        } else if(nPaymentID == 8) {
            flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuID_9_Details)
                    .build();

        } else if(nPaymentID == 9) {
            flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuID_10_Details)
                    .build();

        } else if(nPaymentID == 10) {

            flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuID_11_Details)
                    .build();

        } else if(nPaymentID == 11) {
            flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuID_12_Details)
                    .build();

        } else if(nPaymentID == 12) {
            flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuID_13_Details)
                    .build();
        }


        // Saved before launching so the consume listener can relaunch this same product after the
        // owned copies are consumed.
        mRelaunchFlowParams = flowParams;
        // The returned result only says whether the flow could start, which is why it is checked
        // here for ITEM_ALREADY_OWNED.
        BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, flowParams);
        Log.d(TAG, "requestPurchase result :"+billingResult.getResponseCode());
        Log.d(TAG, "requestPurchase responseString :"+billingResult.getDebugMessage());

        // An earlier purchase was never consumed. Every owned in-app purchase from the query is
        // consumed, not only the requested SKU.
        if(billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {

            List<Purchase> purchaseList = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
            // Set before the loop so that whichever consume succeeds first triggers the single
            // relaunch.
            bConsumeCheck = true;
            for(Purchase purchase:purchaseList) {

                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .setDeveloperPayload(purchase.getDeveloperPayload())
                                .build();
                mBillingClient.consumeAsync(consumeParams, mConsumeResListener);
                Log.d(TAG, "queryPurchases consume");
            }
        }

    }

    /**
     * Each call queries one SKU. The callback matches the returned details by product id, not by
     * the index that asked, so a response for any known SKU fills its own field.
     */
    public void GetSkuDetailList(int nPaymentID) {

        List<String> skuList = new ArrayList<>();
        if(nPaymentID == 0) {

            skuList.add(skuID_1);

        } else if(nPaymentID == 1) {

            skuList.add(skuID_2);

        } else if(nPaymentID == 3) {

            skuList.add(skuID_4);

        }  else if(nPaymentID == 4) {

            skuList.add(skuID_5);

        } else if(nPaymentID == 5) {

            skuList.add(skuID_6);

        } else if(nPaymentID == 6) {

            skuList.add(skuID_7);

        } else if(nPaymentID == 7) {

            skuList.add(skuID_8);

        } else if(nPaymentID == 8) {

            skuList.add(skuID_9);

        } else if(nPaymentID == 9) {

            skuList.add(skuID_10);

        } else if(nPaymentID == 10) {

            skuList.add(skuID_11);

        } else if(nPaymentID == 11) {

            skuList.add(skuID_12);

        } else if(nPaymentID == 12) {
            skuList.add(skuID_13);
        }

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Queried as INAPP, the same type used by queryPurchases in requestPurchase.
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                if(billingResult.getResponseCode() == BillingResponseCode.OK) {

                    // A null list leaves every cached detail as it was.
                    if (skuDetailsList == null) {

                        Log.d(TAG, "No Billing SkuList.");
                        return;
                    }

                    // Only known ids are stored. An unknown id falls through every branch and is
                    // ignored.
                    for (SkuDetails skusDetail : skuDetailsList) {
                        String sku = skusDetail.getSku();
                        if (skuID_1.equals(sku)) {
                            skuID_1_Details = skusDetail;
                            Log.d(TAG, "Get skuID_1_Details Success");
                        } else if (skuID_2.equals(sku)) {
                            skuID_2_Details = skusDetail;
                            Log.d(TAG, "Get skuID_2_Details Success");
                        } else if (skuID_4.equals(sku)) {
                            skuID_4_Details = skusDetail;
                            Log.d(TAG, "Get skuID_4_Details Success");
                        } else if (skuID_5.equals(sku)) {
                            skuID_5_Details = skusDetail;
                            Log.d(TAG, "Get skuID_5_Details Success");
                        } else if (skuID_6.equals(sku)) {
                            skuID_6_Details = skusDetail;
                            Log.d(TAG, "Get skuID_6_Details Success");
                        } else if (skuID_7.equals(sku)) {
                            skuID_7_Details = skusDetail;
                            Log.d(TAG, "Get skuID_7_Details Success");
                        } else if (skuID_8.equals(sku)) {
                            skuID_8_Details = skusDetail;
                            Log.d(TAG, "Get skuID_8_Details Success");
                        } else if (skuID_9.equals(sku)) {
                            skuID_9_Details = skusDetail;
                            Log.d(TAG, "Get skuID_9_Details Success");
                        } else if (skuID_10.equals(sku)) {
                            skuID_10_Details = skusDetail;
                            Log.d(TAG, "Get skuID_10_Details Success");
                        } else if (skuID_11.equals(sku)) {
                            skuID_11_Details = skusDetail;
                            Log.d(TAG, "Get skuID_11_Details Success");
                        } else if (skuID_12.equals(sku)) {
                            skuID_12_Details = skusDetail;
                            Log.d(TAG, "Get skuID_12_Details Success");
                        } else if (skuID_13.equals(sku)) {
                            skuID_13_Details = skusDetail;
                            Log.d(TAG, "Get skuID_13_Details Success");
                        }
                    }
                } else {
                    // On failure nothing is retried, so the affected details field stays null
                    // until another successful query.
                    Log.d(TAG, "Billing SkuList Get Fail.");
                }
            }
        });
    }


    /**
     * Ends the connection and clears the client only while it is ready. A client that never
     * connected is kept as it is.
     */
    public void destroy() {
        if(mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }
}
