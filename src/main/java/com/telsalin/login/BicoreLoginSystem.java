/*
 * Static entry point for the login flow, with all state held in shared static fields. onCreate
 * loads the saved type, state and confirm values, sets up HTTP and the optional full-screen
 * overlay UI, and marks the system initialized. After that, activity lifecycle calls are forwarded
 * to whichever channel singletons exist. The chosen channel logs in through onListSelector, and
 * outcomes return through loginResult and the other result methods. These post to the UI thread
 * and notify the registered Listener and, when enabled, the native callbacks. The invite flow
 * fetches receiver lists and counts over HTTP, and BicoreLoginHttpResultRunnable completes it.
 */
package com.telsalin.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.telsalin.login.analytics.BicoreAnalyticsSystem;
import com.telsalin.login.channel.AndroidBand;
import com.telsalin.login.channel.AndroidFacebook;
import com.telsalin.login.channel.AndroidGooglePlus;
import com.telsalin.login.channel.AndroidKakao;
import com.telsalin.login.channel.AndroidNaver;
import com.telsalin.login.channel.FacebookUserInfo;
import com.telsalin.login.link.KakaoService;
import com.telsalin.login.link.SmsService;
import com.telsalin.login.net.GalaxyHttpDataTaskListener;
import com.telsalin.login.net.GalaxyNetUtil;

import java.util.Locale;
import java.util.UUID;

public class BicoreLoginSystem {									// 로그인 시스템 클래스
	public static final String TAG = BicoreLoginSystem.class.getSimpleName();	// 로그 TAG 값
	
	public static Activity mActivity = null;						// Activity 
	public static Bundle mSavedInstanceState = null;				// Bundle
	public static AndroidFacebook mFacebook = null;					// Facebook
	public static AndroidKakao mKakaoTalk = null;					// KakaoTalk
	public static AndroidGooglePlus mGooglePlus = null;				// GooglePlus
	public static AndroidNaver mNaver = null;
	public static AndroidBand mBand = null;
	
	/**
	 * Channel code chosen by the user: 2 AndroidFacebook, 3 AndroidGooglePlus, 4 AndroidNaver, 5
	 * AndroidKakao, 6 AndroidBand, as set in setDebugUiLayout and switched on in onListSelector.
	 */
	private static int mType = 0;									// Bicore Login Type
	/**
	 * Width and height are read once in onCreate and used as the overlay size in
	 * setBicoreUiVisible.
	 */
	private static int mWidth;										// Device Width
	private static int mHeight;										// Device Height
	private static int mState = 0;									// 0 : Agreement, 1 : ListSelector, 2 : Login
	private static int mConfirm = 0;								// Confirm Type
	private static int mSubState = 0;								// 초대하기 이벤트 및 프로파일을 위한 상태 값
																	// 0 : Agreement, 1 : ListSelector, 2 : Login
																	// 3 : Login(Friend List Loading..)
																	// 4 : Friend List Select
																	// 5 : Friend Invite
	
	private static boolean mIsInitialized = false;					// 초기화 유무
	private static FrameLayout mFrameLayout = null;					// FrameLayout
	private static RelativeLayout mRelativeLayout = null;			// RelativeLayout
	/**
	 * Guards addContentView so the frame is attached at most once, and detached only while
	 * attached.
	 */
	private static boolean mIsFrameLayoutVisible = false;			// FrameLayout Visible
	static BicoreLoginSystemUiView mBicoreLoginSystemUiView = null;	// Bicore Login System View
	
	private static BicoreAnalyticsSystem mBicoreAnalyticsSystem = null;	// Bicore Analytics
	
	/**
	 * True while an invite request is running. It sends loginResult down the invite path and lets
	 * bicoreFacebookInviteFailResult report. setBicoreFacebookInviteUiLayout sets it;
	 * setBicoreUiLayout and bicoreFacebookInvitedResult clear it.
	 */
	public static boolean mIsRequestFacebookInvite = false;			// Facebook Event Invite 유무
	
	public static BicoreTrackingSystem mBicoreTrackingSystem = null;// Bicore Tracking
	
	/**
	 * Java-side receiver of results. Each method is called on the UI thread from the matching
	 * result method, alongside the native callback when native use is on.
	 */
	public static interface Listener {
		public abstract void onListSelector(final int type);		// onListSelector : BicoreLoginSystem.Listener
		public abstract void onLoginResult(final int type, final boolean success);	// onLoginResult : BicoreLoginSystem.Listener
		public abstract void onExitRequest(final int state);		// onExitRequest : BicoreLoginSystem.Listener

		public abstract void onBicoreFacebookInviteFail(final int state);						// onBicoreFacebookInviteFail : BicoreLoginSystem.Listener
		public abstract void onBicoreFacebookInvited(final int count);							// onBicoreFacebookInvited : BicoreLoginSystem.Listener
		public abstract void onBicoreFacebookInvitorUser(final String userId);					// onBicoreFacebookInvitorUser : BicoreLoginSystem.Listener
	}
	/**
	 * Null until setListener is called; every call site checks for null, so without a listener
	 * results go only to native code.
	 */
	private static Listener mListener = null;
	
	/**
	 * Defaults to true, so native callbacks fire unless setUseNativeJni(false) is called; calling
	 * a native method whose library is not loaded throws UnsatisfiedLinkError.
	 */
	private static boolean mUseNativeJni = true;										// Use NativeJni or Listener
	private static boolean mUseBicoreLoginUi = true;									// Use Bicore Login Ui 
	
	public static int getType() {
		return mType;
	}
	
	/**
	 * These setters write through to app preferences. onCreate restores type, state and confirm
	 * from them; SubState is saved but not read back there.
	 */
	public static void setType(final int type) {
		mType = type;
		BicoreLoginSystemProperty.setAppPreferences("BicoreLoginSystem_Type", mType);
	}
	
	public static int getState() {
		return mState;
	}
	
	public static void setState(final int state) {
		mState = state;
		BicoreLoginSystemProperty.setAppPreferences("BicoreLoginSystem_State", mState);
	}
	
	public static int getConfirm() {
		return mConfirm;
	}
	
	public static void setConfirm(final int confirm) {
		mConfirm = confirm;
		BicoreLoginSystemProperty.setAppPreferences("BicoreLoginSystem_Confirm", mConfirm);
	}
	
	public static int getSubState() {
		return mSubState;
	}
	
	public static void setSubState(final int state) {
		mSubState = state;
		BicoreLoginSystemProperty.setAppPreferences("BicoreLoginSystem_SubState", mSubState);
	}
	
	public static boolean isInitialized() {
		return mIsInitialized;
	}
	
	public static void setInitialized(final boolean initialized) {
		mIsInitialized = initialized;
	}
	
	public static boolean isBicoreUiLayoutVisible() {
		return mIsFrameLayoutVisible;
	}
	
	/**
	 * Builds the transparent overlay and the UI view inside it. It needs mActivity from onCreate
	 * and does not attach the frame; setBicoreUiVisible(true) does that.
	 */
	public static void setFrameUiLayout() {
		mFrameLayout = new FrameLayout(mActivity);
		
		mFrameLayout.setBackgroundColor(Color.TRANSPARENT);
		
		mBicoreLoginSystemUiView = new BicoreLoginSystemUiView(mActivity);
		mBicoreLoginSystemUiView.initialize(mFrameLayout);
	}
	
	
	public static int getWidth() {
		return mWidth;
	}
	
	public static int getHeight() {
		return mHeight;
	}
	
	/**
	 * Each channel callback records its type code, creates the channel object on first use, then
	 * calls setLayout. setState(1) runs once the debug layout is installed.
	 */
	public static void setDebugUiLayout() {
		DebugLayout.setLayout(0, new DebugLayout.LoginListInterface() {
			public void bicoreCallback() {
			}
			public void facebookCallback() {
				setType(2);
				
				if(mFacebook == null) {
					mFacebook = new AndroidFacebook(BicoreLoginSystemProperty.BicoreLoginSystem_FacebookId);
					mFacebook.setLayout();
				} else {
					mFacebook.setLayout();
				}
			}
			public void naverCallback() {
				setType(4);
				
				if(mNaver == null) {
					mNaver = new AndroidNaver(BicoreLoginSystemProperty.BicoreLoginSystem_NaverChannelingKey, BicoreLoginSystemProperty.BicoreLoginSystem_NaverUrlScheme);
					mNaver.setLayout();
				} else {
					mNaver.setLayout();
				}
			}
			public void googleCallback() {
				setType(3);
				
				if(mGooglePlus == null) {
					mGooglePlus = new AndroidGooglePlus(BicoreLoginSystemProperty.BicoreLoginSystem_GoogleId);
					mGooglePlus.setLayout();
				} else {
					mGooglePlus.setLayout();
				}
			}
			public void bandCallback() {
				setType(6);
				
				if(mBand == null) {
					mBand = new AndroidBand(BicoreLoginSystemProperty.BicoreLoginSystem_BandId, BicoreLoginSystemProperty.BicoreLoginSystem_BandSecret);
					mBand.setLayout();
				} else {
					mBand.setLayout();
				}
			}
			public void kakaoCallback() {
				setType(5);
				
				if(mKakaoTalk == null) {
					mKakaoTalk = new AndroidKakao(BicoreLoginSystemProperty.BicoreLoginSystem_KakaoId, BicoreLoginSystemProperty.BicoreLoginSystem_KakaoSecret, BicoreLoginSystemProperty.BicoreLoginSystem_KakaoPrefKey, BicoreLoginSystemProperty.BicoreLoginSystem_KakaoLogLevel);
					mKakaoTalk.setLayout();
				} else {
					mKakaoTalk.setLayout();
				}
			}
			
			public void facebookAppRequestCallback() {
			}
			
			public void sendSmsCallback() {
				
				if(SmsService.canSendSms()) {
					String text = "문자메시지 전송 테스트";
					SmsService.sendSms(text);
				}
				
			}
			
			public void sendKakaoCallback() {
				String text = "카카오톡 메시지 전송 테스트";
				String url = "http://www.daum.net";
				
				KakaoService.sendMessage(text, url, false);
			}
		});
		
		setState(1);
	}
	
	/**
	 * Clears only type, state and confirm; SubState keeps its stored value.
	 */
	public static void resetBicoreLoginPreferences() {
		setType(0);
		setState(0);
		setConfirm(0);
	}
	
	/**
	 * Does nothing when the Bicore UI is off. The LayoutParams take the size captured in onCreate,
	 * and the attach or detach runs on the UI thread. Showing twice or hiding twice is a no-op
	 * because of mIsFrameLayoutVisible. Hiding calls onRelease on the view before the frame is
	 * removed from its parent.
	 */
	public static void setBicoreUiVisible(final boolean visible) {
		if(isUseBicoreLoginUi()) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getWidth(), getHeight());
			
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if(mFrameLayout != null) {
						if(visible) {
							if(mIsFrameLayoutVisible == false) {
								mActivity.addContentView(mFrameLayout, params);
								mFrameLayout.setVisibility(View.VISIBLE);
								mIsFrameLayoutVisible = true;
							}
						} else {
							if(mIsFrameLayoutVisible) {
								if(mBicoreLoginSystemUiView != null)
									mBicoreLoginSystemUiView.onRelease();
								
								mFrameLayout.setVisibility(View.INVISIBLE);
								((ViewGroup)mFrameLayout.getParent()).removeView(mFrameLayout);
								
								mIsFrameLayoutVisible = false;
							}
						}
						// Runs on every call that has a frame, even when visibility did not
						// change.
						mFrameLayout.requestLayout();
					}
				}
			});
		}
	}
	
	public static void loadBicoreUiResource() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if(mBicoreLoginSystemUiView != null) {
					mBicoreLoginSystemUiView.loadResources();
				}
			}
		});
	}
	
	public static void releaseBicoreUiResources() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if(mBicoreLoginSystemUiView != null) {
					mBicoreLoginSystemUiView.releaseResource();
				}
			}
		});
	}
	
	/**
	 * Chooses the screen from the saved state: 0 shows the agreement, 1 the channel list. Any
	 * other state shows the list unless the login was confirmed; then the saved type is replayed
	 * through listSelectorResult, e.g. state 2, confirm 1, type 5 calls listSelectorResult(5). A
	 * type outside 1 to 7 does nothing. Entering here also cancels invite mode.
	 */
	public static void setBicoreUiLayout() {
		mIsRequestFacebookInvite = false;
		
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if(mState == 0) {
					callBicoreAgreementUiLayout();
				} else if(mState == 1) {
					callBicoreLoginListUiLayout();
				} else {
					if(mConfirm == 0) {
						callBicoreLoginListUiLayout();
					} else {
						Log.i(TAG, "setBicoreUiLayout listSelectorResult");
						switch(mType) {
							case 1:
								listSelectorResult(1);
								break;
							case 2:
								listSelectorResult(2);
								break;
							case 3:
								listSelectorResult(3);
								break;
							case 4:
								listSelectorResult(4);
								break;
							case 5:
								listSelectorResult(5);
								break;
							case 6:
								listSelectorResult(6);
								break;
							case 7:
								listSelectorResult(7);
								break;
						}
					}
				}
			}
		});
	}
	
	/**
	 * Both call helpers make the overlay visible before switching the view's state, so the
	 * requested screen is shown on an attached frame.
	 */
	public static void callBicoreAgreementUiLayout() {
		Log.i(TAG, "callBicoreLoginListUiLayout");
		
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				setBicoreUiVisible(true);
				mBicoreLoginSystemUiView.onChangeState(0);
			}
		});
	}
	
	public static void callBicoreLoginListUiLayout() {
		Log.i(TAG, "callBicoreLoginListUiLayout");
		
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				setBicoreUiVisible(true);
				mBicoreLoginSystemUiView.onChangeState(1);
			}
		});
	}
	
	/**
	 * The last argument, 6, is the code whose case in BicoreLoginHttpResultRunnable reads sendid
	 * and passes it to bicoreFacebookInvitorUserResult.
	 */
	public static void getBicoreFacebookInvitorUser(final String invitedId) {
		Log.i(TAG, "getBicoreFacebookInvitorUser invitedId: " + invitedId);
		
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				GalaxyNetUtil.callDownloadData(mActivity, false, BicoreLoginSystemProperty.getFacebookInvitedUserListUrl(invitedId), null, 6); 
			}
		});
	}
	
	/**
	 * Stores 1 for success and 0 otherwise; setBicoreUiLayout treats a nonzero confirm as a
	 * finished login to replay.
	 */
	public static void setBicoreLoginConfirm(final boolean success) {
		Log.i(TAG, "setBicoreLoginConfirm success: " + success);
		
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				setConfirm(success ? 1 : 0);
			}
		});
	}
	
	/**
	 * Consumes Back only while the overlay is showing in state 0 or 1, reporting an exit request
	 * with that state. Otherwise it returns false, leaving the key to the caller.
	 */
	private static boolean processKeyBack() {
		boolean result = false;
		Log.i(TAG, "pressKeyBack Entry" + " mIsFrameLayoutVisible: " + mIsFrameLayoutVisible);
		
		
		if(mIsFrameLayoutVisible) {
			Log.i(TAG, "pressKeyBack Second Entry" + " mState: " + mState);
			
			if(mState == 0) {
				Log.i(TAG, "pressKeyBack Agree!!!");
				
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						exitRequestResult(0);
					}
				});
				
				result = true;
			} else if(mState == 1) {
				Log.i(TAG, "pressKeyBack Select!!!");
				
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						exitRequestResult(1);
					}
				});
				
				result = true;
			}
		}
		
		
		return result;
	}
	
	/**
	 * The analytics system is created lazily here and in both logEvent methods, so any of them may
	 * come first, but only after onCreate has set mActivity.
	 */
	public static void setAnalyticsParams(String gameVer, String userId, String userName) {
		if(mBicoreAnalyticsSystem == null) {
			mBicoreAnalyticsSystem = new BicoreAnalyticsSystem(mActivity);
		}
		mBicoreAnalyticsSystem.setEventParams(gameVer, userId, userName);
	}
	
	/**
	 * Always returns true; nothing from the analytics call is checked.
	 */
	public static boolean logEvent(final int event) {
		boolean result = true;
		
		if(mBicoreAnalyticsSystem == null) {
			mBicoreAnalyticsSystem = new BicoreAnalyticsSystem(mActivity);
		}
		mBicoreAnalyticsSystem.logEvent(event);
		
		return result;
	}
	
	public static boolean logEvent(final String event) {
		boolean result = true;
		
		if(mBicoreAnalyticsSystem == null) {
			mBicoreAnalyticsSystem = new BicoreAnalyticsSystem(mActivity);
		}
		mBicoreAnalyticsSystem.logEvent(event);
		
		return result;
	}
	
	/** 페이스북 초대 UI 표시 */
	public static void setBicoreFacebookInviteUiLayout(String gameId, int inviteCnt, String inviteTitle, String inviteMessage) {
		// Invite mode is switched on before the overlay appears, so any loginResult that follows
		// takes the invite path. The game id, count, title and message are stored in
		// BicoreLoginSystemProperty for the later invite requests.
		mIsRequestFacebookInvite = true;
		
		BicoreLoginSystemProperty.mAppId = gameId;
		BicoreLoginSystemProperty.mInviteCnt = inviteCnt;
		BicoreLoginSystemProperty.mInviteTitle = inviteTitle;
		BicoreLoginSystemProperty.mInviteMessage = inviteMessage;
		
		setBicoreUiVisible(true);
		// View state 3 is the login screen shown while the friend list loads, per the SubState
		// legend.
		mBicoreLoginSystemUiView.onChangeState(3);
	}
	
	public static void requestInvitedFriendsList() {
		// The last argument, 4, is the code whose case in BicoreLoginHttpResultRunnable reads
		// receiveid and then asks AndroidFacebook for the friend list.
		GalaxyNetUtil.callDownloadData(mActivity, false, BicoreLoginSystemProperty.getFacebookInviteFriendsListUrl(), null, 4);
	}
	
	/**
	 * Rebuilds the view's invite list from scratch, keeping only friends who are not app users;
	 * e.g. five friends including two app users yield three entries. If the view has already
	 * reached state 4, the list becomes touchable and both state and SubState move to 4. Otherwise
	 * SubState is set to 3.
	 */
	public static void makeInvitableFriendsList(FacebookUserInfo[] friends)
	{

		mBicoreLoginSystemUiView.clearInviteFriendsList();
		
		for(int i=0; i < friends.length; i++)
		{
			if(!friends[i].IsAppUser())
			{
				mBicoreLoginSystemUiView.addInviteFriendsList(friends[i].GetUserId(),
						friends[i].GetName(), friends[i].GetPicture());
			}
		}
		
		if(mBicoreLoginSystemUiView.getState() == 4)
		{
			mBicoreLoginSystemUiView.setupInviteListStateTouch();
			setSubState(4);
			setState(4);
		}
		else
		{
			setSubState(3);
		}
	}
	
	public static void finishedInviteEvent()
	{
		// The last argument, 5, is the code whose case in BicoreLoginHttpResultRunnable reads the
		// invited count and calls bicoreFacebookInvitedResult.
		GalaxyNetUtil.callDownloadData(mActivity, false, BicoreLoginSystemProperty.getFacebookInviteConfirmListUrl(), null, 5);
	}
	
	/**
	 * Derives an id from three device values. The hash of the Android id fills the high 64 bits.
	 * For the low 64 bits, the device id's hash is shifted up 32 and ORed with the SIM serial's
	 * hash; e.g. hashes A, D, S give UUID(A, (D << 32) | S). Prefixing with "" turns a null value
	 * into the text "null" instead of throwing.
	 */
	public static String GetCreateUUID(Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice, tmSerial, androidId;
		
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();
		
		return deviceId;
	}

	/** Create 타이밍에 initialize를 한다 */
	public static void onCreate(Context context, Bundle savedInstanceState, boolean useBicoreUi, boolean useHttp) {
		
		
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		mActivity = (Activity)context;
		mSavedInstanceState = savedInstanceState;
		
		// Display size is read only here, so the overlay keeps this size for the rest of the
		// process.
		mWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();
		mHeight = mActivity.getWindowManager().getDefaultDisplay().getHeight();
		
		Log.i(TAG, "onCreate mWidth: " + mWidth + ", mHeight: " + mHeight);
		
		// GameProperty Load
		BicoreLoginSystemProperty.LoadProperty(mActivity, GetCreateUUID(context), Locale.getDefault().getCountry().toLowerCase());
		
		// KakaoTalk Applink
		KakaoService.setAndroidAppLinkInfo(BicoreLoginSystemProperty.BicoreLoginSystem_Android_Install_Url, BicoreLoginSystemProperty.BicoreLoginSystem_Android_Execute_Url);
		KakaoService.setIosAppLinkInfo(BicoreLoginSystemProperty.BicoreLoginSystem_iOS_Install_Url, BicoreLoginSystemProperty.BicoreLoginSystem_iOS_Execute_Url);
		
		// BicoreLoginSystem Preverence Load
		mType = BicoreLoginSystemProperty.getAppPreferences("BicoreLoginSystem_Type", 0);
		// Saved values go into the fields directly rather than through the setters, so nothing is
		// written back; SubState is not restored.
		mState = BicoreLoginSystemProperty.getAppPreferences("BicoreLoginSystem_State", 0);
		mConfirm = BicoreLoginSystemProperty.getAppPreferences("BicoreLoginSystem_Confirm", 0);
		
		setUseBicoreLoginUi(useBicoreUi);
		
		// Http 초기화 및 Listener 설정
		if(useHttp) {
			// The HTTP result listener is registered only when useHttp is true.
			GalaxyNetUtil.initHttpTask(mActivity, null, 1, 1);
			GalaxyNetUtil.setHttpListener(mGalaxyHttpDataTaskListener);
		}
		
		// Bicore UI 레이아웃 초기화
		if(useBicoreUi) {
			// Without useBicoreUi, mBicoreLoginSystemUiView stays null, so methods that call it
			// without a null check need this flag to have been true.
			setFrameUiLayout();
		}
		
		// use Tracking System
		if(BicoreLoginSystemProperty.isUseTrackingSystem()) {
			mBicoreTrackingSystem = new BicoreTrackingSystem(context);
			mBicoreTrackingSystem.onCreate();
		}
		
		// use Naver
		if(BicoreLoginSystemProperty.isUseNaver()) {
			new AndroidNaver();
		}
		
		
		
		// Set last; the lifecycle forwards and result methods ignore calls until this point.
		setInitialized(true);
		
		Log.i(TAG, "onCreate initialize mType: " + mType + ", mState: " + mState + ", mConfirm: " + mConfirm);
	}
	public static void onPause() {
		// Each lifecycle forward runs only after onCreate and reaches only channels whose
		// Instance() is non-null. The channels differ per callback, e.g. onStart and onStop reach
		// only AndroidGooglePlus and AndroidFacebook.
		if(isInitialized()) {
			if(mBicoreTrackingSystem != null) mBicoreTrackingSystem.onPause();
			if(AndroidFacebook.Instance() != null) AndroidFacebook.Instance().onPause();
		}
	}
	
	public static void onResume() {
		if(isInitialized()) {
			if(mBicoreTrackingSystem != null) mBicoreTrackingSystem.onResume();
			
			if(AndroidFacebook.Instance() != null) AndroidFacebook.Instance().onResume();
			if(AndroidNaver.Instance() != null) AndroidNaver.Instance().onResume(mActivity);
			if(AndroidKakao.Instance() != null) AndroidKakao.Instance().onResume();
		}
	}
	
	public static void onStart() {
		if(isInitialized()) {
			if(AndroidGooglePlus.Instance() != null) AndroidGooglePlus.Instance().onStart();
			if(AndroidFacebook.Instance() != null) AndroidFacebook.Instance().onStart();
		}
	}
	
	public static void onStop() {
		if(isInitialized()) {
			if(AndroidGooglePlus.Instance() != null) AndroidGooglePlus.Instance().onStop();
			if(AndroidFacebook.Instance() != null) AndroidFacebook.Instance().onStop();
		}
	}
	
	public static void onDestroy() {
		if(isInitialized()) {
			// The overlay is hidden before tracking and AndroidFacebook are shut down.
			setBicoreUiVisible(false);
			
			if(mBicoreTrackingSystem != null) {
				mBicoreTrackingSystem.onDestroy();
			}
			
			if(AndroidFacebook.Instance() != null) AndroidFacebook.Instance().onDestroy();
		}
	}
	
	public static void onSaveInstanceState(Bundle outState) {
		if(isInitialized()) {
			if(AndroidFacebook.Instance() != null) AndroidFacebook.Instance().onSaveInstanceState(outState);
		}
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(isInitialized()) {
			// Every existing channel receives each activity result; request codes are not filtered
			// here.
			if(AndroidFacebook.Instance() != null) AndroidFacebook.Instance().onActivityResult(requestCode, resultCode, data);
			if(AndroidKakao.Instance() != null) AndroidKakao.Instance().onActivityResult(requestCode, resultCode, data);
			if(AndroidBand.Instance() != null) AndroidBand.Instance().onActivityResult(requestCode, resultCode, data);
			if(AndroidGooglePlus.Instance() != null) AndroidGooglePlus.Instance().onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/** Listener 등록하기 */
	public static void setListener(Listener listener) {
		mListener = listener;
	}
	
	/** Native 리스너 유무 설정 */
	public static void setUseNativeJni(boolean useNativeJni) {
		mUseNativeJni = useNativeJni;
	}
	
	/** Native 리스너 유무 설정 */
	public static boolean isNativeJni() {
		return mUseNativeJni;
	}
	
	/** BicoreUi 사용시 설정 */
	public static boolean isUseBicoreLoginUi() {
		return mUseBicoreLoginUi;
	}
	
	/** BicoreUi 사용시 설정 */
	public static void setUseBicoreLoginUi(boolean useBicoreLoginUi) {
		mUseBicoreLoginUi = useBicoreLoginUi;
	}
	
	public static boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		
		if(isInitialized()) {
			
		}
		
		return result;
	}
	
	/**
	 * For types 2 to 6, reuses the channel singleton or creates one. If its session is already
	 * valid, success is reported at once; otherwise its login flow starts. Other types do nothing.
	 */
	public static void onListSelector(final int type) {
		switch(type) {
			case 2:
				mFacebook = AndroidFacebook.Instance();
				if(mFacebook == null) {
					mFacebook = new AndroidFacebook();
				}
				
				if(mFacebook.isValid()) {
					loginResult(true);
				} else {
					mFacebook.login();
				}
				
				break;
			case 3:
				mGooglePlus = AndroidGooglePlus.Instance();
				if(mGooglePlus == null) {
					mGooglePlus = new AndroidGooglePlus();
				}
				
				if(mGooglePlus.isValid()) {
					loginResult(true);
				} else {
					mGooglePlus.login();	
				}
				break;
			case 4:
				mNaver = AndroidNaver.Instance();
				if(mNaver == null) {
					mNaver = new AndroidNaver();
				}
				
				String memberNo = BicoreLoginSystemProperty.getAppPreferences("BLS_Naver_memberNo", "");
				Log.i(TAG, "NAVER USER memberNo: " + memberNo);
				
				// Naver also needs a saved memberNo: a valid session with an empty memberNo still
				// goes through login again. On reuse, the saved memberNo is replayed through
				// AndroidNaver.loginResult with code 0.
				if(mNaver.isValid() && memberNo.length() > 0) {
					loginResult(true);
					
					AndroidNaver.loginResult(0, memberNo);
				} else {
					mNaver.login();
				}
				break;
			case 5:
				mKakaoTalk = AndroidKakao.Instance();
				if(mKakaoTalk == null) {
					mKakaoTalk = new AndroidKakao();
				}
				
				if(mKakaoTalk.isValid()) {
					loginResult(true);
				} else {
					mKakaoTalk.login();
				}
				
				break;
			case 6:
				mBand = AndroidBand.Instance();
				if(mBand == null) {
					mBand = new AndroidBand();
				}
				
				if(mBand.isValid()) {
					loginResult(true);
				} else {
					mBand.login();
				}
				
				break;
			default:
				
				break;
		}
	}
	
	/**
	 * Nothing happens before onCreate. In invite mode, a failure ends the invite through
	 * bicoreFacebookInviteFailResult. Success moves SubState to 2, then fetches the receiver list
	 * if a sender id is already known, or first asks AndroidFacebook for the user's info. Outside
	 * invite mode, the saved type and the outcome go on the UI thread to the Listener and, if
	 * enabled, to native code.
	 */
	public static void loginResult(final boolean success) {
		if(isInitialized()) {
			if(mIsRequestFacebookInvite) {
				if(success == false) {
					bicoreFacebookInviteFailResult();
					return;
				}
				
				// FacebookInvite 진행
				setSubState(2);
				
				if(BicoreLoginSystemProperty.mSenderId != null) {
					requestInvitedFriendsList();
				} else {
					AndroidFacebook.Instance().getMyInfo();
				}
			} else {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						if(isUseBicoreLoginUi()) {
							
						}
						if(mListener != null) mListener.onLoginResult(mType, success);
						if(isNativeJni()) loginResultCallback(mType, success);
					}
				});
			}
		}
	}
	
	public static void bicoreFacebookInviteFailResult()
	{
		// SubState is captured before posting, so the callback reports where the invite stopped,
		// e.g. 2 when login succeeded but the receiver list failed. Outside invite mode the
		// failure is dropped.
		final int state = getSubState();
		
		if(mIsRequestFacebookInvite)
		{
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if(mListener != null) mListener.onBicoreFacebookInviteFail(state);
					if(isNativeJni()) bicoreFacebookInviteFailCallback(state);
				}
			});
		}
	}
	
	/**
	 * Hides the overlay before notifying. From processKeyBack, state is 0 on the agreement screen
	 * and 1 on the channel list.
	 */
	public static void exitRequestResult(final int state) {
		if(isInitialized()) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					setBicoreUiVisible(false);
					
					if(mListener != null) mListener.onExitRequest(state);
					if(isNativeJni()) exitRequestCallback(state);
				}
			});
		}
	}
	
	/**
	 * Hides the overlay and puts the view in state 2 before reporting the chosen type.
	 */
	public static void listSelectorResult(final int type) {
		if(isInitialized()) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					setBicoreUiVisible(false);
					
					mBicoreLoginSystemUiView.onChangeState(2);
					
					if(mListener != null) mListener.onListSelector(type);
					if(isNativeJni()) listSelectorCallback(type);
				}
			});
		}
	}
	
	// Facebook Invite Code
	public static void bicoreFacebookInvitedResult(final int count) {
		// Invite mode ends first, so later loginResult calls take the normal path. SubState 5
		// marks the invite finished before the count is delivered.
		if(isInitialized()) {
			mIsRequestFacebookInvite = false;
			
			setBicoreUiVisible(false);
			mBicoreLoginSystemUiView.onChangeState(2);
			
			setSubState(5);
			
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if(mListener != null) mListener.onBicoreFacebookInvited(count);
					if(isNativeJni()) bicoreFacebookInvitedCallback(count);
				}
			});
		}
	}
	
	// Facebook Invitor User 관련 Code
	public static void bicoreFacebookInvitorUserResult(final String userId) {
		// Changes no state; the id, empty when no invitor was found, is only forwarded on the UI
		// thread.
		if(isInitialized()) {	
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if(mListener != null) mListener.onBicoreFacebookInvitorUser(userId);
					if(isNativeJni()) bicoreFacebookInvitorUserCallback(userId);
				}
			});
		}
	}
	
	/** 새로운 버전이 나왔을때 버전 체크를 할 수 있는 다이얼로그 표시 */
	public static void displayNewVersionDialog(final String urlName) {
		// Cancelling the dialog, e.g. with Back, finishes the activity, and so does Exit. Update
		// opens urlName with a view intent and finishes only if that start succeeds. A null URL or
		// one with no handling activity is only logged, leaving the dialog dismissed and the
		// activity running.
		new AlertDialog.Builder(mActivity)
				.setTitle(BicoreLoginSystemProperty.isLocaleKr() ? "업데이트" : "Update")
				.setMessage(BicoreLoginSystemProperty.isLocaleKr() ? "다음 버전으로 업데이트가 가능합니다" : "The update is available (Most probably more cool features and content)!")
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mActivity.finish();
					}
				})
				.setPositiveButton(BicoreLoginSystemProperty.isLocaleKr() ? "업데이트" : "Update", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
				
						try {
							Uri uri = Uri.parse(urlName);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							mActivity.startActivity(intent);
							
							mActivity.finish();
						} catch (ActivityNotFoundException e) {
							Log.e(TAG, "url is not corrected check url." + urlName);
						} catch (NullPointerException e) {
							Log.e(TAG, "url is null");
						}
					}
				})
				.setNegativeButton(BicoreLoginSystemProperty.isLocaleKr() ? "종료" : "Exit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
				
						mActivity.finish();
					}
				})
				.show();
	}
	
	/**
	 * Native counterparts of the Listener methods; each is called only when isNativeJni() is true.
	 */
	public native static void loginResultCallback(final int type, final boolean success);
	public native static void exitRequestCallback(final int state);
	public native static void listSelectorCallback(final int type);
	public native static void bicoreFacebookInvitedCallback(final int count);
	public native static void bicoreFacebookInvitorUserCallback(final String userId);
	public native static void bicoreFacebookInviteFailCallback(final int state);
	
	// http result 처리를 위한 Listener
	static GalaxyHttpDataTaskListener mGalaxyHttpDataTaskListener = new BicoreLoginHttpListener();
}
