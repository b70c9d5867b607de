/*
 * Drives one purchase through IapPlugin and checks the returned receipt with a remote confirm
 * service before reporting success. onCreate reads the purchase extras, then CheckBillingSupport
 * decides support from a non-empty app id and pay code, notifies listeners and either starts
 * PurchaseProduct or finishes with a failure. PurchaseProductImpl posts the payment request;
 * mPurchaseFinishedListener checks the response and hands the receipt to ReceiptConfirm, which
 * posts it over HTTP and maps the status to complete or fail. The static s_instance links these
 * steps, and every exit writes result extras onto the launching intent before finishing.
 */
package com.telsalin.purchase.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.telsalin.purchase.AndroidPurchaseActivity;
import com.telsalin.purchase.AndroidPurchaseSystem;
import com.telsalin.purchase.Consts;
import com.telsalin.purchase.tstore.helper.ConverterFactory;
import com.telsalin.purchase.tstore.helper.ParamsBuilder;
import com.telsalin.purchase.tstore.pdu.Response;
import com.telsalin.purchase.tstore.pdu.VerifyReceipt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidTStoreInApp extends Activity {
	
	private static final String TAG = AndroidTStoreInApp.class.getSimpleName();
	
	/**
	 * ReceiptConfirm picks between these two endpoints from mIsTest at request time.
	 */
	private static final String SERVER_URL_PRODUCT = "https://iap.tstore.co.kr/digitalsignconfirm.iap";
	private static final String SERVER_URL_DEV = "https://iapdev.tstore.co.kr/digitalsignconfirm.iap";
	
	/**
	 * Set only in CheckBillingSupportImpl; IsAvailable reads it, so PurchaseProduct and
	 * PurchaseResult do nothing until it is true.
	 */
	public boolean mIsInAppBillingSupported = false;
	
	private static boolean s_isInitialized = false;
	/**
	 * Set in onCreate and cleared in doExit; IsAvailable returns false while it is null, so the
	 * static PurchaseResult calls are then ignored.
	 */
	private static AndroidTStoreInApp s_instance = null;
	private IapPlugin mPlugin;
	private Handler mHandler = new Handler();
	private String mRequestId;

	private boolean mIsTest = false;
	private String mAppId = null;
	private String mPayCode = null;
	
	private String mPayName = null;
	private int mQuantity = 1;
	private boolean mIsConsumable = true;
	private String mTID = null;
	private String mBpInfo = null;
	
	private String mReceipt = "";
	private String mSignature = "";
	private String mOrderId = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		s_instance = this;
		Intent intent = getIntent();
		mIsTest = intent.getBooleanExtra("UNITE_PURCHASE_TEST", false);
		mAppId = intent.getStringExtra("UNITE_PURCHASE_APP_ID");
		mPayCode = intent.getStringExtra("UNITE_PURCHASE_PAY_CODE");
		mPayName = intent.getStringExtra("UNITE_PURCHASE_PAY_NAME"); 
		mQuantity = intent.getIntExtra("UNITE_PURCHASE_QUANTITY", 1);
		mIsConsumable = intent.getBooleanExtra("UNITE_PURCHASE_PAY_CONSUMABLE", true);
		// TID and bpinfo stay null when absent; makeRequest then sends them as empty strings.
		if(intent.getStringExtra("UNITE_PURCHASE_TSTORE_BP_INFO") != null)
			mBpInfo = intent.getStringExtra("UNITE_PURCHASE_TSTORE_BP_INFO");
		if(intent.getStringExtra("UNITE_PURCHASE_TSTORE_TID") != null)
			mTID = intent.getStringExtra("UNITE_PURCHASE_TSTORE_TID");
		
		if(mPayCode == null) 
			throw new RuntimeException("Please put purchase SKU in call intent.");
		
		if(mAppId == null) 
			throw new RuntimeException("Please put your app id in call intent.");
		
		s_isInitialized = true;
		
		// mIsInAppBillingSupported starts false on each new instance, so this first call always
		// reaches CheckBillingSupportImpl.
		CheckBillingSupport(mAppId);
	}
	
	/**
	 * Back-key exit: unlike PurchaseResultImpl it also exits the plugin and clears the static
	 * state; a null or empty message adds no message extra.
	 */
	public void doExit(int resultCode, String message) {
		AndroidPurchaseActivity.getInstance().setVisible(true);
		Intent intent = getIntent();	
		if(!TextUtils.isEmpty(message)) //error
			intent.putExtra("UNITE_PURCHASE_RTN_RESULT_MSG", message);
		
		intent.putExtra("UNITE_PURCHASE_RTN_RESULT_CODE", mPayCode); //return product code
		intent.putExtra("UNITE_PURCHASE_RTN_RESULT_QUANTITY", 1); //return product quantity
		setResult(resultCode, intent);
		
		// mPlugin is only set once the posted payment runnable runs, so an earlier exit skips
		// plugin.exit.
		if(mPlugin != null)
			mPlugin.exit();
		
		mPlugin = null;
		s_instance = null;
		s_isInitialized = false;
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bKeyUp = true;
		
		// Only the back key is consumed and reported as a cancel; every other key returns false so
		// default handling applies.
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			AndroidTStoreInApp.getInstance().doExit(Consts.UNITE_PURCHASED_CANCEL, null);
			break;

		default:
			bKeyUp = false;
			break;
		}

		return bKeyUp;
	}
	
	public static AndroidTStoreInApp getInstance()
	{
		return s_instance;
	}

	public static boolean isInitialized()
	{
		return s_isInitialized;
	}
	
	public static boolean IsAvailable()
	{
		return s_instance != null ? getInstance().mIsInAppBillingSupported : false;
	}
	
	public static void CheckBillingSupport(String keyStr)
	{
		// Skips the check once support is set, so a repeated call cannot start a second purchase.
		if (!IsAvailable())
			getInstance().CheckBillingSupportImpl(keyStr);
	}
	
	private void CheckBillingSupportImpl(String keyStr)
	{	
		// Support means only that both strings are non-empty; no store query is made here.
		if(TextUtils.isEmpty(keyStr) || TextUtils.isEmpty(mPayCode))
			mIsInAppBillingSupported = false;
		else
			mIsInAppBillingSupported = true;
		
		// Listener and native side are told the outcome in both cases before the branch below.
		if (AndroidPurchaseSystem.getListener() != null)
			AndroidPurchaseSystem.getListener().onPurchaseSupport(mIsInAppBillingSupported);

		if(AndroidPurchaseSystem.isNativeJni())
			AndroidPurchaseSystem.nativeOnPurchaseSupport(mIsInAppBillingSupported);
		
		if(mIsInAppBillingSupported)
		{
			// IsAvailable is now true, so PurchaseProduct goes straight to PurchaseProductImpl
			// with the intent's pay code and quantity.
			PurchaseProduct(mPayCode, mQuantity);
		}
		else
		{
			AndroidPurchaseActivity.getInstance().setVisible(true);
			Intent intent = getIntent();
			intent.putExtra("UNITE_PURCHASE_RTN_RESULT_CODE", mPayCode); //return product code
			intent.putExtra("UNITE_PURCHASE_RTN_RESULT_QUANTITY", 1); //return product quantity
			
			// This failure carries no message extra, unlike PurchaseResultImpl.
			setResult(Consts.UNITE_PURCHASED_FAIL, intent);
			finish();
		}
	}
	
	public static void PurchaseProduct(final String productId, final int quantity)
	{
		if (IsAvailable())
		{
			getInstance().PurchaseProductImpl(productId, quantity);
		}
	}
	
	private void PurchaseProductImpl(final String productId, final int quantity)
	{
		// The request runs later on mHandler's looper, after onCreate has returned.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// DEVELOPMENT or RELEASE
				String mode = mIsTest ? "development" : "release";
				// Kept in mPlugin so doExit can call exit on it.
				mPlugin = IapPlugin.getPlugin(s_instance, mode);
				
				Bundle ret = mPlugin.sendPaymentRequest(makeRequest(), mPurchaseFinishedListener);
				if (ret == null) {
					PurchaseResult(Consts.UNITE_PURCHASED_FAIL, "sendPaymentRequest is null");
					return;
				}			
				// A missing or empty "req.id" in the returned bundle is treated as a failed
				// request.
				mRequestId = ret.getString("req.id");
				if (mRequestId == null || mRequestId.length() == 0) {
					Log.e(TAG, "requestPayment()::onResponse():과금 Error step 7!! code=" + mPayCode + " "
							+ "mRequestId is null!!");
					PurchaseResult(Consts.UNITE_PURCHASED_FAIL, "request id is null");
					return;
				}
			}
		});
	}
	
	public static void PurchaseResult(int resultType, String message)
	{
		if (IsAvailable())
			getInstance().PurchaseResultImpl(resultType, message);
	}

	/**
	 * Success and failure differ only by resultType here; message may be null, and order id,
	 * purchase data and signature are always empty strings.
	 */
	private void PurchaseResultImpl(final int resultType, final String message)
	{
		final Intent intent = getIntent();
		
		AndroidPurchaseActivity.getInstance().setVisible(true);
		intent.putExtra("UNITE_PURCHASE_RTN_RESULT_CODE", mPayCode); //return product code
		intent.putExtra("UNITE_PURCHASE_RTN_RESULT_QUANTITY", 1); //return product quantity
		intent.putExtra("UNITE_PURCHASE_RTN_RESULT_MSG", message); //app log message
		intent.putExtra("UNITE_PURCHASE_RTN_RESULT_ORDER_ID", "");
		intent.putExtra("UNITE_PURCHASE_RTN_RESULT_PURCHASE_DATA", "");
		intent.putExtra("UNITE_PURCHASE_RTN_RESULT_SIGNATURE", "");

		setResult(resultType, intent);
		finish();
	}
	
	IapPlugin.RequestCallback mPurchaseFinishedListener = new IapPlugin.RequestCallback() {
		
		@Override
		public void onResponse(final IapResponse data) {
			// A null response or zero content length fails at once as "data is null".
			if (data != null && data.getContentLength() > 0) {
				// The body is parsed twice: this converted Response supplies the result code check
				// and the txid and receipt sent for verification, while the JSONObject below is
				// read for the logged values.
				Response response = ConverterFactory.getConverter().fromJson(data.getContentToString());
				if (response == null) {
					Log.e(TAG, "requestPayment()::onResponse():과금 Error step 2!! code=" + mPayCode);
					PurchaseResult(Consts.UNITE_PURCHASED_FAIL, "response is null");
					return;
				}

				// "0000" is the only result code treated as a successful payment.
				if (!response.result.code.equals("0000")) {
					Log.e(TAG, "requestPayment()::onResponse():과금 Error step 3!! code=" + mPayCode);
					PurchaseResult(Consts.UNITE_PURCHASED_FAIL, "result code is 0000");
					return;
				}
				
				try {
					JSONObject jsonObject = new JSONObject(data.getContentToString());
					JSONObject jsonResult = jsonObject.getJSONObject("result");
					String code = jsonResult.getString("code");
					if (code.equals("0000")) {
						String receipt = jsonResult.getString("receipt");
						String txid = jsonResult.getString("txid");
						Log.i(TAG, "requestPayment()::onResponse():과금 성공!! code=" + mPayCode + " receipt=" + receipt + " txid=" + txid);
						
						// Verify the App Receipt
						JSONObject params = new JSONObject();
						try {
							// Verification body has three fields: appid from the intent, and txid
							// and signdata from the converted response.
							params.put("appid", mAppId);
							params.put("txid", response.result.txid);
							params.put("signdata", response.result.receipt);

						} catch (JSONException e) {
							e.printStackTrace();

							PurchaseResult(Consts.UNITE_PURCHASED_FAIL, e.getMessage());
						}

						// Verification runs off the main thread; the final result is reported from
						// ReceiptConfirm.onPostExecute.
						new ReceiptConfirm().execute(params.toString());
					} else {
						Log.e(TAG, "requestPayment()::onResponse():과금 Error step 4!! code=" + mPayCode
								+ " jsonResult.code:" + code);
						PurchaseResult(Consts.UNITE_PURCHASED_FAIL,code);
					}
				} catch (JSONException ex) {
					Log.e(TAG, "requestPayment()::onResponse():과금 Error step 5!! code=" + mPayCode
							+ " ex:" + ex);
					PurchaseResult(Consts.UNITE_PURCHASED_FAIL, ex.getMessage());
					return;
				}				
				
			} else {
				Log.e(TAG, "requestPayment()::onResponse():과금 Error step 1!! code=" + mPayCode);
				PurchaseResult(Consts.UNITE_PURCHASED_FAIL, "data is null");
				return;
			}
		}

		@Override
		public void onError(String reqId, String errorCode, String errorMsg) {
			Log.e(TAG, "requestPayment()::onError():과금 Error!! code=" + mPayCode + " reqid:" + reqId + " errcode:" + errorCode
					+ " errmsg:" + errorMsg);
			PurchaseResult(Consts.UNITE_PURCHASED_FAIL, errorMsg);
		}
	};
	
	/**
	 * product_name, tid and bpinfo are always included, as empty strings when unset; for example a
	 * null mTID gives tid "".
	 */
	private String makeRequest() {
		ParamsBuilder pb = new ParamsBuilder();
		pb.put("appid", mAppId)
				.put("product_id", mPayCode);

		if (!TextUtils.isEmpty(mPayName)) {
			pb.put("product_name", mPayName);
		} else {
			pb.put("product_name", "");
		}

		// TID
		if (!TextUtils.isEmpty(mTID)) {
			pb.put("tid", mTID);
		} else {
			pb.put("tid", "");
		}

		if (!TextUtils.isEmpty(mBpInfo)) {
			pb.put("bpinfo", mBpInfo);
		} else {
			pb.put("bpinfo", "");
		}

		return pb.build();
	}

	/**
	 * Static nested class, so it holds no reference to the activity and reads mIsTest and mPayCode
	 * through getInstance.
	 */
	private static class ReceiptConfirm extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			String url = "";
			if (getInstance().mIsTest) {
				url = SERVER_URL_DEV;
			} else {
				url = SERVER_URL_PRODUCT;
			}
			HttpPost httpPostRequest = new HttpPost(url);

			try {
				// The JSON body is sent encoded as UTF-8 with a JSON content type.
				StringEntity se = new StringEntity(params[0], "UTF-8");
				httpPostRequest.setEntity(se);
				httpPostRequest.setHeader("Content-type", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			try {
				HttpResponse response = httpClient.execute(httpPostRequest);

				// Only a 200 response with an entity yields a body; any other status, a missing
				// entity or an exception returns null.
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = response.getEntity();

					if (httpEntity != null) {
						InputStream ins;
						try {
							ins = httpEntity.getContent();
							return convertStreamToString(ins);
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// connection is not successful, do nothing.
				return null;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		/**
		 * Reads one byte at a time until -1, then decodes the bytes with the platform default
		 * charset.
		 */
		final String convertStreamToString(InputStream is) throws IOException {
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			int i = is.read();
			while (i != -1) {
				bs.write(i);
				i = is.read();
			}
			return bs.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			// A null or empty result from doInBackground leads to no PurchaseResult call at all.
			if (!TextUtils.isEmpty(result)) {
				VerifyReceipt r = ConverterFactory.getConverter().fromJson2VerifyReceipt(result);

				String code = getInstance().mPayCode;
				// STATUS_OK reports UNITE_PURCHASED_COMPLETE with an empty message; any other
				// status reports a failure.
				if (r.status == VerifyReceipt.STATUS_OK) {
					Log.i(TAG, "ReceiptConfirm():영수증 검증 성공!! code=" + code);
					PurchaseResult(Consts.UNITE_PURCHASED_COMPLETE, "");
				} else {
					Log.d(TAG, "ReceiptConfirm():영수증 검증 에러!! code=" + code + " status=" + r.status + " detail=" + r.detail);

					// This default message is replaced by MSG_DETAIL_NO_LOG or
					// MSG_DETAIL_VERIFICATION_ERROR when r.detail matches; TextUtils.equals also
					// accepts a null detail.
					String msg = "과금하는 동안 에러가 발생하여 구매하실 수 없습니다.";
					if(TextUtils.equals(r.detail, VerifyReceipt.DETAIL_NO_LOG)) {
						msg = VerifyReceipt.MSG_DETAIL_NO_LOG;
					} else if(TextUtils.equals(r.detail, VerifyReceipt.DETAIL_VERIFICATION_ERROR)) {
						msg = VerifyReceipt.MSG_DETAIL_VERIFICATION_ERROR;
					}

					PurchaseResult(Consts.UNITE_PURCHASED_FAIL, msg);
				}
			}
		}
	}
}
