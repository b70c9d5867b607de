package com.telsalin.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

/**
 * 인앱결제 하는 프로세스를 구현하는 액티비티 객체
 * 결제 채널, 결제 상품 정보, 기타 초기화시 부가적으로 필요한 정보는 본 액티비티 객체의 intent 객체로 전달 받아 설정한다.
 * 
 * @param UNITE_PURCHASE_TEST boolean : <br>
 *        TRUE - 결제 테스트를 진행할 경우는 true로 입력, <br>
 *        FALSE - 실제 결제를 진행할 경우 입력
 * @param UNITE_PURCHASE_CHANNEL int : <br>
 *        2: Google, 3: T-Store, 5: uplus, 6: Naver, 7: Samsung, 8: Hexaus
 * @param UNITE_PURCHASE_PUBLIC_KEY String : Google, Naver 채널의 인앱결제에 활용하는 public key
 * @param UNITE_PURCHASE_PAY_CODE String : 인앱결제 마켓별 결제 상품 코드값
 * @param UNITE_PURCHASE_PAY_NAME String : 인앱결제 마켓별 결제 상품의 이름값
 * @param UNITE_PURCHASE_APP_ID String : 인앱결제 마켓별 결제 상품에 부여된 앱ID 문자열
 * @param UNITE_PURCHASE_QUANTITY int : Quantity 개수
 * @param UNITE_PURCHASE_PAY_CONSUMABLE boolean : 소비성/비소비성 여부
 * @param UNITE_PURCHASE_SHOW_MESSAGE_TYPE int :<br>
 *        0 : 메시지 표시 안 함 <br>
 *        1 : 토스트로 표시 <br>
 *        2 : 알림창으로 표시 <br>
 * @param UNITE_PURCHASE_SHOW_MESSAGE_ALERT_TITLE String : 메시지박스 표시시 표시할 타이틀 문자열
 * 
 */
public class AndroidPurchaseActivity extends Activity
{
	/**
	 * The singleton reference is written in onCreate and never cleared here, so getInstance
	 * returns null before the first purchase and the last created instance afterwards.
	 */
	private static final String TAG						= AndroidPurchaseActivity.class.getSimpleName();

	private static AndroidPurchaseActivity s_instance  	= null;

	// 인앱 결제 처리 요청시 초기화 시 설정해야 하는 셋팅값들
	private boolean mIsTest                             = false;					// 테스트용인지 판별값
	private int mChannel                           		= Consts.UNITE_PURCHASE_CHANNEL_NONE;                        // 결제 채널
	private String mPublicKey 							= null;						// 결제 채널에서 사용하는 public key
	private String mAppId 								= null;						// 결제 채널에서 부여받은 앱ID
	private String mPayCode								= null;						// 결제 코드
	private String mPayName								= null;						// 결제 코드 Name
	private int mQuantity                               = 1;						// 결제된 수량
	private boolean mIsConsumable						= true;						// 소비성/비소비성 여부
	private int mMsgShowType							= Consts.UNITE_PURCHASE_MESSAGE_SHOW_NONE;						// 메시지 표시 방식 (0: 표시 안 함, 1: 토스트, 2: 알림창)
	private String mMsgTitle							= "알림";						// 메시지박스 표시시 표시할 타이틀 문자열

	/**
	 * Get the instance of AndroidPurchaseActivity
	 * 
	 * @return the instance of AndroidPurchaseActivity
	 */
	public static AndroidPurchaseActivity getInstance()
	{
		return s_instance;
	}
	
	/**
	 * 액티비티 생성시 초기화 실행하는 함수
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		s_instance = this;

		Intent intent = getIntent();
		
		
		// 필수 필드값들 및 결제 처리 패키지 지정값들을 받아옮
		mIsTest 			= intent.getBooleanExtra("UNITE_PURCHASE_TEST", false);
		// The default 0 matches no case in either switch, so the intent stays null and the request
		// ends at the market-info alert, provided the app ID, pay code and pay name are all set.
		mChannel       		= intent.getIntExtra("UNITE_PURCHASE_CHANNEL", Consts.UNITE_PURCHASE_CHANNEL_NONE);
		mPublicKey 			= intent.getStringExtra("UNITE_PURCHASE_PUBLIC_KEY");
		mAppId 				= intent.getStringExtra("UNITE_PURCHASE_APP_ID");
		mPayCode 			= intent.getStringExtra("UNITE_PURCHASE_PAY_CODE");
		mPayName 			= intent.getStringExtra("UNITE_PURCHASE_PAY_NAME");
		mQuantity       	= intent.getIntExtra("UNITE_PURCHASE_QUANTITY", 1);
		mIsConsumable     	= intent.getBooleanExtra("UNITE_PURCHASE_PAY_CONSUMABLE", true);
		mMsgShowType		= intent.getIntExtra("UNITE_PURCHASE_SHOW_MESSAGE_TYPE", Consts.UNITE_PURCHASE_MESSAGE_SHOW_NONE);
		// The title is replaced only when the extra is present, so callers that never send it keep
		// "알림".
		if (intent.getStringExtra("UNITE_PURCHASE_SHOW_MESSAGE_ALERT_TITLE") != null) {
			mMsgTitle = intent.getStringExtra("UNITE_PURCHASE_SHOW_MESSAGE_ALERT_TITLE");
		}

		Log.i(TAG, "****************************onCreate() In-App process start***********************************");
		Log.i(TAG, "isTest= " + mIsTest);
		Log.i(TAG, "channel= " + mChannel);
		Log.i(TAG, "publicKey= " + mPublicKey);
		Log.i(TAG, "appId= " + mAppId);
		Log.i(TAG, "payCode= " + mPayCode);
		Log.i(TAG, "payName= " + mPayName);
		Log.i(TAG, "isConsumable= " + mIsConsumable);
		Log.i(TAG, "showMsgType= " + mMsgShowType);
		Log.i(TAG, "showMsgTitle= " + mMsgTitle);
		Log.i(TAG, "**********************************************************************************************");
		
		// 마켓별 특수 설정값등을 셋팅하는 function
		setChannelSpecificAction(intent);
		
		// 결제 로직을 호출함.
		runPurchaseActivity();
		
	}

	/**
	 * 각 채널별로 특화해서 확인해야 하는 부분들을 이곳에서 처리한다.
	 * 
	 * @param intent
	 */
	private void setChannelSpecificAction(Intent intent)
	{
		// 스위치문 내부에서 각 채널별로 반드시 필요한 값들이 설정되었는지 확인한다.
		switch (mChannel)
		{
		
		// Channels 2 and 6 need the public key. The type 2 alert returns at once, and the activity
		// is finished only when 닫기 is pressed.
		case Consts.UNITE_PURCHASE_CHANNEL_GOOGLE:
			if(mPublicKey == null)
			{
				Log.e(TAG, "setChannelSpecificAction(): Public key가 없습니다. Play-Store에서 값을 확인 후 입력해주시기 바랍니다.");
				showMessageAndExit(Consts.UNITE_PURCHASE_MESSAGE_SHOW_ALERT, mMsgTitle, "Public key가 없습니다. Play-Store에서 값을 확인 후 입력해주시기 바랍니다.", Consts.UNITE_PURCHASED_FAIL);
			}
			break;

		case Consts.UNITE_PURCHASE_CHANNEL_NAVER:
			if(mPublicKey == null)
			{
				Log.e(TAG, "setChannelSpecificAction(): Public key가 없습니다. Play-Store에서 값을 확인 후 입력해주시기 바랍니다.");
				showMessageAndExit(Consts.UNITE_PURCHASE_MESSAGE_SHOW_ALERT, mMsgTitle, "Public key가 없습니다. Play-Store에서 값을 확인 후 입력해주시기 바랍니다.", Consts.UNITE_PURCHASED_FAIL);
			}
			break;
			
		// Channel 4 passes this check, but runPurchaseActivity has no case for it, so it still
		// ends at the market-info alert.
		case Consts.UNITE_PURCHASE_CHANNEL_TSTORE:
		case Consts.UNITE_PURCHASE_CHANNEL_OLLEH:
		case Consts.UNITE_PURCHASE_CHANNEL_UPLUS:
			if(mAppId == null)
			{
				Log.e(TAG, "setChannelSpecificAction(): App Id가 없습니다. TStore에서 값을 확인 후 입력해주시기 바랍니다.");
				showMessageAndExit(Consts.UNITE_PURCHASE_MESSAGE_SHOW_ALERT, mMsgTitle, "App Id가 없습니다. 마켓에서 값을 확인 후 입력해주시기 바랍니다.", Consts.UNITE_PURCHASED_FAIL);
			}
			break;

		case Consts.UNITE_PURCHASE_CHANNEL_SAMSUNG:
			if(mAppId == null)
			{
				Log.e(TAG, "setChannelSpecificAction(): Public key가 없습니다. Play-Store에서 값을 확인 후 입력해주시기 바랍니다.");
				showMessageAndExit(Consts.UNITE_PURCHASE_MESSAGE_SHOW_ALERT, mMsgTitle, "Public key가 없습니다. Play-Store에서 값을 확인 후 입력해주시기 바랍니다.", Consts.UNITE_PURCHASED_FAIL);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 인앱결제 마켓별로 incoming param 내용을 구별하여 인앱결제를 실제로 하는 함수
	 * 
	 */
	private void runPurchaseActivity()
	{
		Intent intent = null;

		try
		{
			// 채널별로 설정에 활용한 intent객체가 달라지므로, 그 변수명을 별도로 지정함.
			Class<?> intentClass = null;
			
			// 먼저 결제 채널을 판단해서 그 채널에 특화해서 동작하는 activity를 동적으로 읽어와서 인스턴스를 생성함.
			switch( mChannel )
			{
			case Consts.UNITE_PURCHASE_CHANNEL_GOOGLE:
				// Each channel's activity is loaded by name. A class missing from the build throws
				// ClassNotFoundException, which the catch below turns into the market-info alert.
				intentClass = Class.forName("com.telsalin.purchase.channel.AndroidGoogleInApp");
				intent = new Intent(this, intentClass);
				intent.putExtra("UNITE_PURCHASE_PUBLIC_KEY", mPublicKey);
				break;
			case Consts.UNITE_PURCHASE_CHANNEL_NAVER:
				intentClass = Class.forName("com.telsalin.purchase.channel.AndroidNaverInApp");
				Log.i(TAG, "UNITE_PURCHASE_CHANNEL_NAVER intent");
				intent = new Intent(this, intentClass);
				intent.putExtra("UNITE_PURCHASE_PUBLIC_KEY", mPublicKey);
				break;
			case Consts.UNITE_PURCHASE_CHANNEL_TSTORE:
				intentClass = Class.forName("com.telsalin.purchase.channel.AndroidTStoreInApp");
				intent = new Intent(this, intentClass);
				intent.putExtra("UNITE_PURCHASE_APP_ID", mAppId);
				intent.putExtra("UNITE_PURCHASE_TSTORE_TID", AndroidPurchaseSystem.s_tstoreTId);
				intent.putExtra("UNITE_PURCHASE_TSTORE_BP_INFO", AndroidPurchaseSystem.s_tstoreBpInfo);
				break;
			case Consts.UNITE_PURCHASE_CHANNEL_UPLUS:
				intentClass = Class.forName("com.telsalin.purchase.channel.AndroidUPlusInApp");
				intent = new Intent(this, intentClass);
				intent.putExtra("UNITE_PURCHASE_APP_ID", mAppId);
				// The U+ server type is the inverse of the test flag, so it is true for a real
				// payment and false in test mode.
				intent.putExtra("UNITE_PURCHASE_UPLUS_SERVER_TYPE", !mIsTest);
				intent.putExtra("UNITE_PURCHASE_UPLUS_BP_IP", AndroidPurchaseSystem.s_uplusBpIp);
				intent.putExtra("UNITE_PURCHASE_UPLUS_BP_PORT", AndroidPurchaseSystem.s_uplusBpPort);
				intent.putExtra("UNITE_PURCHASE_UPLUS_BP_URI", AndroidPurchaseSystem.s_uplusBpUri);
				intent.putExtra("UNITE_PURCHASE_UPLUS_BP_DATA", AndroidPurchaseSystem.s_uplusBpData);
				break;
			case Consts.UNITE_PURCHASE_CHANNEL_SAMSUNG:
				intentClass = Class.forName("com.telsalin.purchase.channel.AndroidSamsungInApp");
				Log.i(TAG, "UNITE_PURCHASE_CHANNEL_SAMSUNG intent");
				intent = new Intent(this, intentClass);
				intent.putExtra("UNITE_PURCHASE_APP_ID", mAppId);
				break;

			case Consts.UNITE_PURCHASE_CHANNEL_HEXAUS:
				intentClass = Class.forName("com.telsalin.purchase.channel.AndroidHexausInApp");
				Log.i(TAG, "UNITE_PURCHASE_CHANNEL_HEXAUS intent");
				intent = new Intent(this, intentClass);
				intent.putExtra("UNITE_PURCHASE_APP_ID", mAppId);
				break;
				
			default:
				break;
			}
			
			// 결제 요청시 필수적으로 필요한 필드값들 모두 검증함.
			if(mAppId == null || mPayCode == null || mPayName == null)
			{
				showMessageAndExit(Consts.UNITE_PURCHASE_MESSAGE_SHOW_ALERT, mMsgTitle, "과금 정보가 잘못되었습니다. CHANNEL=" + mChannel + " APP_ID=" + mAppId + " PAY_NAME=" + mPayCode + " PAY_CODE=" + mPayName, Consts.UNITE_PURCHASED_FAIL);
			}
			// 위에서 Intent 객체가 생성 안됐을 경우
			else if(intent == null)
			{
				showMessageAndExit(Consts.UNITE_PURCHASE_MESSAGE_SHOW_ALERT, mMsgTitle, "마켓 정보가 잘못되었습니다. CHANNEL=" + mChannel + " APP_ID=" + mAppId + " PAY_NAME=" + mPayCode + " PAY_CODE=" + mPayName, Consts.UNITE_PURCHASED_FAIL);
			}
			// intent객체를 생성 성공했을 경우, 채널별 인앱결제 실행을 위해 수신된 파라메터값과 동일하게 설정함.
			else
			{
				// 공통으로 활용되는 필수 파라메터 넘겨줌. (appId, payCode, payName 등은 필수)
				intent.putExtra("UNITE_PURCHASE_TEST", mIsTest);
				// The app ID is set again for every channel, which also overwrites the identical
				// value already put by channels 3, 5, 7 and 8.
				intent.putExtra("UNITE_PURCHASE_APP_ID", mAppId);
				intent.putExtra("UNITE_PURCHASE_PAY_NAME", mPayName);
				intent.putExtra("UNITE_PURCHASE_PAY_CODE", mPayCode);
				intent.putExtra("UNITE_PURCHASE_QUANTITY", mQuantity);
				intent.putExtra("UNITE_PURCHASE_PAY_CONSUMABLE", mIsConsumable);
				// onActivityResult compares against this request code. It differs from the
				// 15856127 that AndroidPurchaseSystem uses to start this activity.
				startActivityForResult(intent, Consts.UNITE_PURCHASE_CHANNEL_REQUEST_CODE);
			}
		}
		catch (Exception e)
		{
			// Any exception, including a failed reflective class load or a failed start, ends the
			// purchase with an alert.
			e.printStackTrace();
			showMessageAndExit(Consts.UNITE_PURCHASE_MESSAGE_SHOW_ALERT, mMsgTitle, "마켓 정보가 잘못되었습니다. CHANNEL=" + mChannel + " APP_ID=" + mAppId + " PAY_NAME=" + mPayCode + " PAY_CODE=" + mPayName, Consts.UNITE_PURCHASED_FAIL);
		}
	}

	/**
	 * 인앱결제 진행 각 마켓별 서브 Activity에서의 return값을 수신하여 적절한 처리를 하는 함수
	 * 
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data)
	{
		Log.i(TAG, "requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
		
		// Results carrying any other request code are ignored, and the activity stays open.
		if (requestCode == Consts.UNITE_PURCHASE_CHANNEL_REQUEST_CODE)
		{
			// A sub-activity that finishes without data, such as on a plain back press, counts as
			// a cancel with an empty code and quantity 0, and closes silently.
			if (data == null)
			{
				if (AndroidPurchaseSystem.getListener() != null)
				{ 
					AndroidPurchaseSystem.getListener().onPurchaseCancel("", 0);
				}
				if (AndroidPurchaseSystem.isNativeJni()) {
					AndroidPurchaseSystem.nativeOnPurchaseCancel("", 0);
				}
				
				showMessageAndExit(Consts.UNITE_PURCHASE_MESSAGE_SHOW_NONE, "", "", 0);
			}
			else
			{
				final int result = resultCode;
				final String msg = data.getStringExtra("UNITE_PURCHASE_RTN_RESULT_MSG");        // 결과값에 붙는 메시지값
				final String code = data.getStringExtra("UNITE_PURCHASE_RTN_RESULT_CODE");      // 결과로서 리턴된 상품코드값
				// Quantity defaults to 1 when the sub-activity leaves it out.
				final int quantity = data.getIntExtra("UNITE_PURCHASE_RTN_RESULT_QUANTITY", 1); // 결과로서 리턴된 수량
				final String orderId = data.getStringExtra("UNITE_PURCHASE_RTN_RESULT_ORDER_ID"); // 결과로서 리턴된 결제번호값
				final String purchaseData = data.getStringExtra("UNITE_PURCHASE_RTN_RESULT_PURCHASE_DATA"); // 결과로서 리턴된 purchase data값
				final String signature = data.getStringExtra("UNITE_PURCHASE_RTN_RESULT_SIGNATURE"); // 결과로서 리턴된 signature값
				
				// Callbacks run on the parent activity's UI thread, so
				// AndroidPurchaseSystem.onCreate must have set the parent first.
				AndroidPurchaseSystem.getParentsActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() { 
						// 0 means complete, 2 fail and 3 cancel. 0 is also
						// Activity.RESULT_CANCELED, so a sub-activity must return data with 0 only
						// on success. Other codes, including RESULT_OK (-1), fire no callback and
						// leave this activity open.
						switch (result )
						{
							case Consts.UNITE_PURCHASED_COMPLETE:
								if (AndroidPurchaseSystem.getListener() != null)
								{
									// The listener and the native side are notified independently,
									// and both can fire for one result.
									AndroidPurchaseSystem.getListener().onPurchaseComplete(code, quantity, orderId, purchaseData, signature);
									Log.i(TAG, "onPurchaseComplete==================================");
								}
								if (AndroidPurchaseSystem.isNativeJni()) {
									AndroidPurchaseSystem.nativeOnPurchaseComplete(code, quantity, orderId, purchaseData, signature);
									Log.i(TAG, "nativeOnPurchaseComplete===================================");
								}
								showMessageAndExit(mMsgShowType, mMsgTitle, "과금이 완료되었습니다.", Consts.UNITE_PURCHASED_COMPLETE);
								break;
							case Consts.UNITE_PURCHASED_FAIL:
								if (AndroidPurchaseSystem.getListener() != null)
								{
									AndroidPurchaseSystem.getListener().onPurchaseFail(code, quantity);
								}
								if (AndroidPurchaseSystem.isNativeJni()) {
									AndroidPurchaseSystem.nativeOnPurchaseFail(code, quantity);
								}
								// The fail message comes from the sub-activity. If it is null, the
								// toast or alert is skipped and the activity simply closes.
								showMessageAndExit(mMsgShowType, mMsgTitle, msg, Consts.UNITE_PURCHASED_FAIL);
								break;
							case Consts.UNITE_PURCHASED_CANCEL:
								if (AndroidPurchaseSystem.getListener() != null)
								{
									AndroidPurchaseSystem.getListener().onPurchaseCancel(code, quantity);
								}
								if (AndroidPurchaseSystem.isNativeJni()) {
									AndroidPurchaseSystem.nativeOnPurchaseCancel(code, quantity);
								}
								// A cancel never shows a message, because type 0 disposes at once.
								showMessageAndExit(Consts.UNITE_PURCHASE_MESSAGE_SHOW_NONE, mMsgTitle, "과금이 취소되었습니다.", Consts.UNITE_PURCHASED_CANCEL);
								break;
							default:
								break;
						}
					}
				});
			}
		}
	}

	/**
	 * 결제가 시작된 이후로는 뒤로가기를 누르더라도 현재의 Activity가 남아있기 때문에, 결제 취소를 누른 것과 동일하게 처리하도록 한다.
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;

		switch (keyCode)
		{
		// Back is reported as a cancel using the requested pay code and quantity. Other keys
		// return false and keep default handling.
		case KeyEvent.KEYCODE_BACK:
			
			if (AndroidPurchaseSystem.getListener() != null)
			{
				AndroidPurchaseSystem.getListener().onPurchaseCancel(mPayCode, mQuantity);
			}
			if (AndroidPurchaseSystem.isNativeJni()) {
				AndroidPurchaseSystem.nativeOnPurchaseCancel(mPayCode, mQuantity);
			}
			showMessageAndExit(Consts.UNITE_PURCHASE_MESSAGE_SHOW_NONE, mMsgTitle, "과금이 취소되었습니다.", Consts.UNITE_PURCHASED_CANCEL);
			result = true;
			break;
		default:
			break;
		}

		return result;
	}

	/**
	 * Move into the main screen
	 * 
	 * @param resultCode 결과값 (현재는 사용하지 않음)
	 */
	public void disposePurchaseActivity(int resultCode) {
		// 상위 activity를 다시 보이게 하고, 현재의 Activity를 닫아버림.
		AndroidPurchaseSystem.getParentsActivity().setVisible(true);
		
		finish();
	}

	/**
	 * 메시지를 지정된 방식으로 보여주고, 인앱결제를 끝냄.
	 * 
	 * @param type
	 * @param title
	 * @param msg
	 * @param resultCode
	 */
	private void showMessageAndExit(int type, String title, String msg, final int resultCode) {
		
		Log.w(TAG, "showErrorDialog(): resultCode=" + resultCode + " title=" + title + " msg=" + msg);
		
		switch(type)
		{
		case Consts.UNITE_PURCHASE_MESSAGE_SHOW_NONE:
			disposePurchaseActivity(resultCode);
			break;
		case Consts.UNITE_PURCHASE_MESSAGE_SHOW_TOAST:
			if(msg != null){
				Toast toast = Toast.makeText(this, msg, 4000);
				toast.show();
			}
			disposePurchaseActivity(resultCode);
			break;
		// With a message, closing waits for the button. Without one, it closes at once. Both
		// branches break, so nothing falls through to default.
		case Consts.UNITE_PURCHASE_MESSAGE_SHOW_ALERT:
			if( msg != null)
			{
				new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton("닫기", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						disposePurchaseActivity(resultCode);
					}
				}).show();
				break;
			}
			else
			{
				disposePurchaseActivity(resultCode);
				break;				
			}
		// An unknown message type closes without showing anything, the same as 0.
		default:
			disposePurchaseActivity(resultCode);
			break;
		}
	}
}
