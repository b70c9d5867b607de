/*
 * Bridges the Facebook Android SDK session and Graph requests to this app's login layer. One
 * shared instance, created once, opens or restores the SDK session and issues profile, friends,
 * app-request and feed-post calls. Each outcome becomes a result code: 0 on success paths and
 * -9999 on failure paths. Session state changes from either session callback go through
 * onSessionStateChange, which reports login or logout and sends a feed post that was waiting for
 * publish permission. Each static *Result method posts to the UI thread and notifies the
 * registered Listener and, when BicoreLoginSystem runs with native code, the matching native
 * callback. The instance must be constructed after BicoreLoginSystem.mActivity is set, since
 * initialize reads it and mSavedInstanceState straight away.
 */
package com.telsalin.login.channel;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import com.facebook.model.GraphUser;
import com.facebook.model.PropertyName;
import com.facebook.widget.WebDialog;
import com.telsalin.login.BicoreLoginSystem;
import com.telsalin.login.BicoreLoginSystemProperty;
import com.telsalin.login.DebugLayout;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidFacebook {

	// //////////////////////////////////////////////////////
	// Debug settings
	// //////////////////////////////////////////////////////

	public static final String TAG = AndroidFacebook.class.getSimpleName();

	/**
	 * When true, onSessionStateChange also shows a toast for each login and logout it reports.
	 */
	private static final boolean DEBUG = true;

	// //////////////////////////////////////////////////////
	// AndroidFacebook Members
	// //////////////////////////////////////////////////////

	// singleton
	private static AndroidFacebook mSingleton = null;

	// static variable
	private static String mClientId = null;

	/**
	 * Callbacks fired on the UI thread by the static result methods below. The result is 0 on
	 * success paths and -9999 on failure paths in this class. The single-array onGetFriendsList is
	 * fired by the two-argument getFriendsListResult, and the split form by the three-argument one
	 * that friendsList uses.
	 */
	public interface Listener {
		void onLogout(int result);

		void onLogin(int result);

		void onGetMyInfo(int result, FacebookUserInfo me);

		void onGetFriendsList(int result, FacebookUserInfo[] friends);

		void onGetFriendsList(int result, FacebookUserInfo[] appFriends, FacebookUserInfo[] notAppFriends);

		/**
		 * userCounts equals userIds.length on success; on failure it is 0 and userIds is null.
		 */
		void onRequest(int result, int userCounts, FacebookUserInfo[] userIds);

		void onPublish(int result, String postId);
	}

	// constructor
	public AndroidFacebook() {
		// Only the first constructed instance becomes the singleton and is initialized. A later
		// instance is neither stored nor initialized, so static calls such as Instance and
		// isAvailable keep using the first one.
		if (mSingleton == null) {
			mSingleton = this;
			initialize(new String[] { BicoreLoginSystemProperty.BicoreLoginSystem_FacebookId });
		}
	}

	// constructor
	public AndroidFacebook(String appId) {
		// Same as the default constructor, but the caller supplies the app id. It is stored in
		// mClientId and used when setSessionListener builds a new Session.
		if (mSingleton == null) {
			mSingleton = this;
			initialize(new String[] { appId });
		}
	}
	
	List<String> loginPermissions = Arrays.asList("basic_info", "publish_actions");

	List<String> readPermissions = Arrays.asList("basic_info");
	/**
	 * publishPermissions is both what publish asks checkPermissions to request and what
	 * checkPermissions tests the session's granted list against.
	 */
	List<String> publishPermissions = Arrays.asList("publish_actions");
	
	/**
	 * Created in initialize. The lifecycle methods reach it only when isAvailable is true, and
	 * initialize sets that only after creating it.
	 */
	private UiLifecycleHelper uiHelper;
	
	/**
	 * Static, so one listener serves the whole process and can be set before any instance exists.
	 */
	private static Listener mListener = null;

	private String mUserId = "";
	private String mUserName = "";

	private boolean mIsInitialized = false;
	/**
	 * Holds at most one feed post waiting for publish permission. publish replaces it, and
	 * onSessionStateChange runs and clears it on the next opened state.
	 */
	private Runnable mPendingPublish = null;

	public void setInitialized(boolean init) {
		mIsInitialized = init;
	}

	public boolean isInitialized() {
		return mIsInitialized;
	}

	/**
	 * Kept as fields so the same object is added in onStart and removed in onStop. A freshly
	 * created callback in onStop would not match the one added in onStart, so the old one would
	 * stay attached.
	 */
	SessionStatusCallback statusCallback = new SessionStatusCallback();
	GetMyInfoCallback getMyInfoCallback = new GetMyInfoCallback();
	GetFriendsListCallback getFriendsListCallback = new GetFriendsListCallback();
	PublishCallback publishCallback = new PublishCallback();
	GraphPublishCallback graphPublishCallback = new GraphPublishCallback();
	RequestCallback requestCallback = new RequestCallback();
	GraphRequestCallback graphRequestCallback = new GraphRequestCallback();

	//***** InitialFunc
	public static AndroidFacebook Instance() {
		// Returns null until the first constructor has run.
		return mSingleton;
	}

	private void LogBase64Key() {
		try {
			// Reads the app's signing certificates, hashes each with SHA and logs the Base64
			// digest. If the package or the algorithm cannot be found, nothing is logged and setup
			// continues.
			PackageInfo info = BicoreLoginSystem.mActivity.getPackageManager().getPackageInfo(
					BicoreLoginSystem.mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d(TAG, "KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
	}

	/**
	 * Status callback handed to UiLifecycleHelper. It and SessionStatusCallback both end in
	 * onSessionStateChange, so a change seen by both can be reported more than once.
	 */
	private Session.StatusCallback uiHelpercallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			Log.i(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@@ uiHelpercallback uiHelpercallback uiHelpercallback uiHelpercallback uiHelpercallback");
			onSessionStateChange(session, state, exception);
		}
	};
	
	public void initialize(String[] properties) {
		// Only properties[0] is read; an empty array throws here before anything else is set up.
		mClientId = properties[0];

		LogBase64Key();
		
		Settings.setPlatformCompatibilityEnabled(true);

		uiHelper = new UiLifecycleHelper(BicoreLoginSystem.mActivity, uiHelpercallback);
		// Mirrors the activity's onCreate with the same saved bundle that setSessionListener reads
		// next.
		uiHelper.onCreate(BicoreLoginSystem.mSavedInstanceState);


		setSessionListener();
		
		// Set last, so isAvailable stays false and every guarded method is a no-op while setup
		// runs. An exception above leaves it false.
		setInitialized(true);
		Log.i(TAG, "Facebook initialized!!");
	}

	public static boolean isAvailable() {
		// False until a singleton exists and its initialize has finished.
		if (mSingleton != null) {
			return AndroidFacebook.Instance().mIsInitialized;
		}

		return false;
	}

	//***** FacebookCommand
	public void setSessionListener() {
		Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);

		Session session = Session.getActiveSession();
		Log.i(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@@" + session);
		// An active session that is past CREATED is kept as is. The empty branch means nothing is
		// rebuilt or reopened in that case.
		if (session != null && !session.getState().equals(SessionState.CREATED)) {
		} else {
			// After activity recreation, the saved session is tried first. The next check also
			// covers a null result from restoreSession.
			if (BicoreLoginSystem.mSavedInstanceState != null) {
				session = Session.restoreSession(BicoreLoginSystem.mActivity, null, statusCallback, BicoreLoginSystem.mSavedInstanceState);
				Log.i(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@@ BicoreLoginSystem.mSavedInstanceState != null");
			}
			if (session == null || session.getState().equals(SessionState.CREATED)) {
				// A session built here may load a cached token, which is why its state is checked
				// for CREATED_TOKEN_LOADED below.
				session = new Session.Builder(BicoreLoginSystem.mActivity).setApplicationId(mClientId).build();
				Log.i(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@@ session == null");
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				// A cached token is opened without login UI. The outcome arrives at statusCallback
				// and then onSessionStateChange.
				session.openForRead(new Session.OpenRequest(BicoreLoginSystem.mActivity).setCallback(statusCallback));
				Log.i(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@@ session.getState().equals(SessionState.CREATED_TOKEN_LOADED)");
			}
		}
	}

	public void onStart() {
		if (AndroidFacebook.isAvailable() && Session.getActiveSession() != null) {
			// Paired with onStop, so session changes reach onSessionStateChange while the activity
			// is started.
			Session.getActiveSession().addCallback(statusCallback);
			Log.i(TAG, "onStart!!");
		}
	}

	public void onStop() {
		if (AndroidFacebook.isAvailable() && Session.getActiveSession() != null) {
			Session.getActiveSession().removeCallback(statusCallback);
			Log.i(TAG, "onStop!!");
		}
	}

	public void onResume() {
		if (AndroidFacebook.isAvailable()) {
			Session session = Session.getActiveSession();
			// A session that is already opened or closed is replayed through onSessionStateChange,
			// so listeners receive its login or logout result again on each resume.
			if (session != null && !session.getState().equals(SessionState.CREATED) && (session.isOpened() || session.isClosed())) {
				onSessionStateChange(session, session.getState(), null);
			}
			uiHelper.onResume();
			Log.i(TAG, "onResume!!");
		}
	}

	public void onPause() {
		if (AndroidFacebook.isAvailable()) {
			uiHelper.onPause();
			Log.i(TAG, "onPause!!");
		}
	}

	public void onDestroy() {
		if (AndroidFacebook.isAvailable()) {
			uiHelper.onDestroy();
			Log.i(TAG, "onDestroy!!");
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		if (AndroidFacebook.isAvailable()) {
			uiHelper.onSaveInstanceState(outState);
			Log.i(TAG, "onSaveInstanceState!!");
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (AndroidFacebook.isAvailable()) {
			// Forwards results from screens the SDK launches, such as login and permission
			// requests, so the session can finish those flows.
			uiHelper.onActivityResult(requestCode, resultCode, data);
			Log.i(TAG, "onActivityResult!!");
		}
	}

	//***** 외부에서 참조할 함수 SET
	public void setLayout() {
		// Wires the debug layout's buttons to this class. Unregister and the remaining
		// leaderboard, achievement, scores and friends-list variants do nothing here.
		DebugLayout.setLayout(2, new DebugLayout.LoginChannelInterface() {

			@Override
			public void loginCallback() {
				login();
			}

			@Override
			public void logoutCallback() {
				logout();
			}

			@Override
			public void unregisterCallback() {
			}

			@Override
			public void getMyInfoCallback() {
				getMyInfo();
			}

			@Override
			public void getFriendsListCallback() {
				friendsList();
			}

			@Override
			public void cancelCallback() {
				BicoreLoginSystem.setState(1);
				BicoreLoginSystem.setDebugUiLayout();
			}

			@Override
			public void publishCallback() {
				// Fixed sample values exercise the feed-post path with no target ids.
				publish(null, "abc", "BICORE", "test", "https://raw.github.com/fbsamples/ios-3.x-howtos/master/Images/iossdk_logo.png",
						"https://developers.facebook.com/android");
			}

			@Override
			public void requestCallback() {
				// With null targets, redirect and data, only title and message go into the dialog.
				request(null, "strTitle", "strMessage", null, null);
			}

			@Override
			public void leaderBoardCallback() {
			}

			@Override
			public void achievementCallback() {
			}

			@Override
			public void getScoresCallback() {
			}
			@Override
			public void getBandFriendsListCallback() {
				
			}
		});
	}

	public static void setListener(Listener listener) {
		mListener = listener;
	}

	//***** 내부 함수
	private void updateViewState(boolean isLoggedIn) {
		// Before initialize completes, the debug layout is left untouched.
		if (isInitialized() == false) {
			return;
		}
		DebugLayout.updateViewState(isLoggedIn);
	}

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		Log.e("onSessionStateChange", "state : isOpen?:" + state.isOpened());
		if (state.isOpened()) {
			// A post queued by publish while permission was missing runs once the session reaches
			// an opened state again. It is then cleared, so it is sent only once.
			if (mPendingPublish != null) {
				BicoreLoginSystem.mActivity.runOnUiThread(mPendingPublish);
				mPendingPublish = null;
			}
			updateViewState(true);
			if (DEBUG) {
				DebugLayout.showSelfToast(TAG, "로그인 성공.\n");
			}
			// Every opened state reports a login again, including a replay from onResume. A closed
			// state reports a logout, and other states report nothing.
			BicoreLoginSystem.loginResult(true);
			AndroidFacebook.loginResult(0);
		} else if (state.isClosed()) {
			updateViewState(false);
			if (DEBUG) {
				DebugLayout.showSelfToast(TAG, "로그아웃 성공.\n");
			}
			AndroidFacebook.logoutResult(0);
		}
	}

	//***** FacebookCommand
	public boolean isValid() {
		if (AndroidFacebook.isAvailable() == false) {
			return false;
		}

		Session session = Session.getActiveSession();

		// No session, or one that was built but never opened or loaded a token, means the user has
		// not logged in.
		if (session == null || session.getState().equals(SessionState.CREATED)) {
			return false;
		}

		// A session still opening, or holding only a cached token, is opened in the background and
		// this call returns false. The caller then skips its request and must call again once the
		// state changes.
		if (session.isOpened() || session.isClosed()) {
		} else {
			session.openForRead(new Session.OpenRequest(BicoreLoginSystem.mActivity).setCallback(statusCallback));
			return false;
		}
		return true;
	}

	public void login() {
		if (AndroidFacebook.isAvailable() == false) {
			return;
		}

		// allowLoginUI true shows the login screen when no usable token is cached. The result
		// comes back through statusCallback.
		Session.openActiveSession(BicoreLoginSystem.mActivity, true, statusCallback);
	}

	public void logout() {
		if (AndroidFacebook.isAvailable() == false) {
			return;
		}

		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			// Closing clears the cached token, so the next login shows UI again, and the closed
			// state reaches onSessionStateChange, which reports the logout. Nothing happens if the
			// session was not open.
			session.closeAndClearTokenInformation();
			Session.setActiveSession(null);
		}
	}

	public void getMyInfo() {
		if (AndroidFacebook.isAvailable() == false) {
			return;
		}

		if (isValid() == false) {
			Log.w(TAG, "request. Attempted to use a Session that was not open. You need to login first.");
			return;
		}

		Session session = Session.getActiveSession();

		Bundle params = new Bundle();
		// Limits the response to id and name. The picture URL is built from the id instead of
		// being requested.
		params.putString("fields", "id,name");

		final Request meRequest = Request.newMeRequest(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(final GraphUser user, Response response) {
				if (response.getError() == null) {

					// Stores the user's id in the shared mSenderId property before reporting.
					BicoreLoginSystemProperty.mSenderId = user.getId();

					FacebookUserInfo info = new FacebookUserInfo(user.getName(), user.getId(), "https://graph.facebook.com/" + user.getId() + "/picture",
							true);
					DebugLayout.showSelfToast(TAG, "프로필 조회 성공\n" + info);
					AndroidFacebook.getMyInfoResult(0, info);

				} else {
					DebugLayout.showSelfToast(TAG, "프로필 조회 실패\n" + response.getError());
					AndroidFacebook.getMyInfoResult(-9999, null);

				}
			}
		});

		meRequest.setParameters(params);
		// Started from the UI thread, so the SDK's asynchronous task is created there.
		BicoreLoginSystem.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				meRequest.executeAsync();
			}
		});
	}

	public void friendsList() {
		if (AndroidFacebook.isAvailable() == false) {
			return;
		}

		if (isValid() == false) {
			Log.w(TAG, "request. Attempted to use a Session that was not open. You need to login first.");
			return;
		}

		Session session = Session.getActiveSession();

		Bundle params = new Bundle();
		params.putString("fields", "id,name");

		final Request friendRequest = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
			@Override
			public void onCompleted(final List<GraphUser> users, Response response) {
				if (response.getError() == null) {
					// users may be null even without an error; that is counted as zero.
					int friendsCount = users != null ? users.size() : 0;
					Log.i(TAG, "friendsCount:" + friendsCount);
					// The appFriends field is null when no friend comes back. All entries here are
					// marked as app users.
					if (friendsCount > 0) {
						// appFriendsCount equals friendsCount here, so the array is always sized
						// to all returned friends.
						int appFriendsCount = friendsCount;
						if (appFriendsCount > 0) {
							appFriends = new FacebookUserInfo[friendsCount];
						}
						int appFriendsIndex = 0;

						for (GraphUser user : users) {
							FacebookUserInfo info = new FacebookUserInfo(user.getName(), user.getId(), "https://graph.facebook.com/" + user.getId()
									+ "/picture", true);
							appFriends[appFriendsIndex++] = info;
						}
					} else {
						appFriends = null;
					}

					// The second request runs only after this one succeeds, and it reports both
					// arrays together. On an error here it never runs.
					friendNotAppList();
				} else {
					DebugLayout.showSelfToast(TAG, "친구 목록 조회 실패\n" + response.getError());
					AndroidFacebook.getFriendsListResult(-9999, null, null);
				}
			}
		});

		friendRequest.setParameters(params);
		BicoreLoginSystem.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				friendRequest.executeAsync();
			}
		});
	}

	/**
	 * Shared between friendsList's callback and friendNotAppList's callback. A new friendsList
	 * call before the previous pair finishes overwrites them.
	 */
	FacebookUserInfo[] appFriends = null;
	FacebookUserInfo[] notAppFriends = null;

	private void friendNotAppList() {
		Session session = Session.getActiveSession();

		Bundle params = new Bundle();
		// Asks the same friends edge again, this time with installed and picture, so each entry
		// carries its own picture object.
		params.putString("fields", "id,name,installed,picture");

		Request request = new Request(session, "/me/friends", params, HttpMethod.GET, new Request.Callback() {
			public void onCompleted(Response response) {
				DebugLayout.showSelfToast(TAG, "@@@@@@@@@@@@@@@@@@ 프로필 조회 성공\n" + response);

				if (response.getError() == null) {

					try {
						GraphObject graphObject = response.getGraphObject();

						JSONObject jsonObject = graphObject.getInnerJSONObject();

						Log.d("data", jsonObject.toString());
						// Throws JSONException if data is absent, which the catch below handles.
						JSONArray array = jsonObject.getJSONArray("data");

						DebugLayout.showSelfToast(TAG, "not app friend array length:" + array.length() + "\n");

						// notAppFriends is allocated only for a non-empty array, and is null
						// otherwise. Each entry must carry picture.url.
						if (array.length() > 0) {
							notAppFriends = new FacebookUserInfo[array.length()];
						} else {
							notAppFriends = null;
						}

						// For example, a data array of 3 entries fills notAppFriends[0] to [2] in
						// order. An exception part-way through discards the partial array.
						for (int i = 0; i < array.length(); i++) {
							JSONObject friend = array.getJSONObject(i);
							JSONObject friendPicture = friend.getJSONObject("picture");
							FacebookUserInfo info = new FacebookUserInfo(friend.getString("name"), friend.getString("id"), friendPicture.getString("url"),
									false);
							notAppFriends[i] = info;
							Log.d("id", friend.getString("id"));
							Log.d("name", friend.getString("name"));
							Log.d("url", friendPicture.getString("url"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A parsing failure still reports 0, with whatever appFriends holds and a
						// null notAppFriends.
						notAppFriends = null;
					}
					DebugLayout.showSelfToast(TAG, "친구 목록 조회 성공\n");
					AndroidFacebook.getFriendsListResult(0, appFriends, notAppFriends);
				} else {
					DebugLayout.showSelfToast(TAG, "친구 목록 조회 실패\n" + response.getError());
					AndroidFacebook.getFriendsListResult(-9999, null, null);
				}
			}

		});

		// Executed directly, because this method is called from inside the first request's
		// completion callback.
		request.executeAsync();
	}

	public void friendsListNotAppUser() {
		if (AndroidFacebook.isAvailable() == false) {
			return;
		}

		if (isValid() == false) {
			Log.w(TAG, "request. Attempted to use a Session that was not open. You need to login first.");
			return;
		}
	}

	private class GetMyInfoCallback implements Request.Callback {

		@Override
		public void onCompleted(Response response) {
			if (response.getError() == null) {
				// Read through the UserInfo proxy, so the data entries are expected to carry uid,
				// name, pic_square and is_app_user. Only the first entry is used, so data must
				// hold at least one.
				UserInfoList userlist = response.getGraphObjectAs(UserInfoList.class);
				UserInfo user = (UserInfo) userlist.getData().get(0);

				BicoreLoginSystemProperty.mSenderId = user.getUid();

				FacebookUserInfo info = new FacebookUserInfo(user.getName(), user.getUid(), user.getPic_square(), user.getIs_app_user());
				DebugLayout.showSelfToast(TAG, "프로필 조회 성공\n" + info);
				AndroidFacebook.getMyInfoResult(0, info);
			} else {
				DebugLayout.showSelfToast(TAG, "프로필 조회 실패\n" + response.getError());
				AndroidFacebook.getMyInfoResult(-9999, null);
			}
		}

	}

	private class GetFriendsListCallback implements Request.Callback {

		@Override
		public void onCompleted(Response response) {
			if (response.getError() == null) {
				UserInfoList userlist = response.getGraphObjectAs(UserInfoList.class);
				GraphObjectList<UserInfo> gus = userlist.getData();

				// Two passes: the first counts app and non-app users so each array is sized
				// exactly, and the second fills them in order. For 5 friends with 2 app users,
				// appFriends has length 2 and notAppFriends length 3. A side with no users stays
				// null.
				int friendsCount = gus.size();
				if (friendsCount > 0) {
					FacebookUserInfo[] appFriends = null;
					FacebookUserInfo[] notAppFriends = null;

					int appFriendsCount = 0;
					int notAppFriendsCount = 0;

					for (UserInfo user : gus) {
						if (user.getIs_app_user()) {
							appFriendsCount++;
						} else {
							notAppFriendsCount++;
						}
					}

					if (appFriendsCount > 0) {
						appFriends = new FacebookUserInfo[appFriendsCount];
					}

					if (notAppFriendsCount > 0) {
						notAppFriends = new FacebookUserInfo[notAppFriendsCount];
					}

					int appFriendsIndex = 0;
					int notAppFriendsIndex = 0;

					for (UserInfo user : gus) {
						FacebookUserInfo info = new FacebookUserInfo(user.getName(), user.getUid(), user.getPic_square(), user.getIs_app_user());
						if (user.getIs_app_user()) {
							appFriends[appFriendsIndex++] = info;
						} else {
							notAppFriends[notAppFriendsIndex++] = info;
						}
					}

					DebugLayout.showSelfToast(TAG, "친구 목록 조회 성공\n");
					AndroidFacebook.getFriendsListResult(0, appFriends, notAppFriends);
				} else {
					DebugLayout.showSelfToast(TAG, "친구 목록 조회 성공\n");
					// An empty friends list is reported as -9999 with both arrays null.
					AndroidFacebook.getFriendsListResult(-9999, null, null);
				}

			} else {
				DebugLayout.showSelfToast(TAG, "친구 목록 조회 실패\n" + response.getError());
				AndroidFacebook.getFriendsListResult(-9999, null, null);
			}
		}

	}

	public void request(String targetIds, String title, String message, String redirectUrl, String data) {
		if (AndroidFacebook.isAvailable() == false) {
			return;
		}

		if (isValid() == false) {
			Log.w(TAG, "request. Attempted to use a Session that was not open. You need to login first.");
			return;
		}

		final Bundle params = new Bundle();

		// An empty or missing title or message reports -9999 through RequestCallback, with null
		// values and a null error, and shows no dialog.
		if (title == null || message == null || title.length() == 0 || message.length() == 0) {
			AndroidFacebook.Instance().requestCallback.onComplete(null, null);
			return;
		}
		params.putString("title", title);
		params.putString("message", message);

		// Optional fields are added only when non-empty, so the dialog never receives empty values
		// for them.
		if (targetIds != null && targetIds.length() > 0) {
			params.putString("to", targetIds);
		}
		if (redirectUrl != null && redirectUrl.length() > 0) {
			params.putString("redirect_uri", redirectUrl);
		}
		if (data != null && data.length() > 0) {
			params.putString("data", data);
		}

		BicoreLoginSystem.mActivity.runOnUiThread(new Runnable() {
			public void run() {

				// Built on the UI thread with whatever session is active at that moment. Its
				// outcome goes to requestCallback.
				WebDialog requestDialog = (new WebDialog.RequestsDialogBuilder(BicoreLoginSystem.mActivity, Session.getActiveSession(), params))
						.setOnCompleteListener(AndroidFacebook.Instance().requestCallback).build();
				requestDialog.show();
			}
		});
	}

	private class RequestCallback implements WebDialog.OnCompleteListener {

		@Override
		public void onComplete(Bundle values, FacebookException error) {
			boolean isCanceled = false;
			// Values without an error mean the dialog returned. It counts as success only if a
			// request id came back.
			if (values != null && error == null) {
				String request = values.getString("request");
				int usersCount = 0;
				String id = null;
				// Reads to[0], to[1] and so on until the first missing index, so a gap ends the
				// list. With to[0]=a and to[1]=b, usersCount is 2, users holds two entries with
				// only the id set, and mReceiverIds becomes a,b.
				for (int i = 0; (id = values.getString("to[" + i + "]")) != null; i++)
					usersCount++;

				FacebookUserInfo[] users = new FacebookUserInfo[usersCount];
				String userId = null;
				// Reset before the loop, so mReceiverIds is overwritten even when the result turns
				// out to be a failure.
				BicoreLoginSystemProperty.mReceiverIds = "";
				for (int i = 0; (userId = values.getString("to[" + i + "]")) != null; i++) {

					FacebookUserInfo info = new FacebookUserInfo("", userId, "", false);

					users[i] = info;

					if (i == 0) {
						BicoreLoginSystemProperty.mReceiverIds += userId;
					} else {
						BicoreLoginSystemProperty.mReceiverIds += ("," + userId);
					}
				}

				DebugLayout.showSelfToast(TAG, "Request 성공 request: " + request + ", usersCount: " + usersCount);
				if (request != null) {
					AndroidFacebook.requestResult(0, usersCount, users, false);
					return;
				}
				// A returned dialog without a request id is a failure, but not a cancel.
				AndroidFacebook.requestResult(-9999, 0, null, false);
				return;
			} else if (error != null) {
				if (error instanceof FacebookOperationCanceledException) {
					isCanceled = true;
					DebugLayout.showSelfToast(TAG, "Request 실패(취소)\n" + error);
				} else {
					DebugLayout.showSelfToast(TAG, "Request 실패(에러)\n" + error);
				}
			}
			// Reached for an error, or for null values with no error, which request sends for a
			// missing title. Only a FacebookOperationCanceledException marks it canceled.
			AndroidFacebook.requestResult(-9999, 0, null, isCanceled);
		}
	}

	private class GraphRequestCallback implements Request.Callback {

		@Override
		public void onCompleted(Response response) {
		}
	}

	public void publish(String targetIds, String name, String title, String contents, String imageUrl, String linkUrl) {
		if (AndroidFacebook.isAvailable() == false) {
			return;
		}

		if (isValid() == false) {
			Log.w(TAG, "request. Attempted to use a Session that was not open. You need to login first.");
			return;
		}

		// This only starts a permission request if one is needed. The post below then waits for
		// the session's answer to that request, and is sent from onSessionStateChange.
		final boolean hasPermission = checkPermissions(Instance().publishPermissions);
		
		final Bundle params = new Bundle();

		// Each field is put even when null; only to is left out when empty.
		params.putString("name", name);
		params.putString("caption", title);
		params.putString("description", contents);
		params.putString("link", linkUrl);
		params.putString("picture", imageUrl);

		if (targetIds != null && targetIds.length() > 0) {
			params.putString("to", targetIds);
		}

		// Creates a POST to me/feed run through RequestAsyncTask, using the session active when it
		// runs. Its response goes to graphPublishCallback.
		Runnable post = new Runnable() {
			public void run() {

				Request request = new Request(Session.getActiveSession(), "me/feed", params, HttpMethod.POST,
						AndroidFacebook.Instance().graphPublishCallback);
				RequestAsyncTask task = new RequestAsyncTask(request);
				task.execute();

			}
		};
		if (hasPermission) {
			BicoreLoginSystem.mActivity.runOnUiThread(post);
		} else {
			// A second publish before permission arrives replaces this one, so only the latest
			// post is sent.
			mPendingPublish = post;
		}
	}

	/**
	 * Returns true for an empty subset. For example, [publish_actions] against [basic_info,
	 * publish_actions] gives true.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}
	
	private boolean checkPermissions(List<String> needPermissions) { // 필요한 권한이 있는지 체크
		Session session = Session.getActiveSession();
		boolean bHasPermission = false;
        // Needs an active session; publish calls this only after isValid has confirmed one exists.
        List<String> permissions = session.getPermissions();
		// The test uses the publishPermissions field, while needPermissions is only what gets
		// requested.
		if (isSubsetOf(publishPermissions, permissions)) {
			bHasPermission = true;
		}
		
		if ( !bHasPermission ) { // 권한이 없으면 다시 요청
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(BicoreLoginSystem.mActivity, needPermissions);
			// Opens the SDK's permission request. Its answer arrives later as a session state
			// change, not as this method's return value.
			session.requestNewPublishPermissions(newPermissionsRequest);
		}
		return bHasPermission;
	}

	private class PublishCallback implements WebDialog.OnCompleteListener {

		@Override
		public void onComplete(Bundle values, FacebookException error) {

			// values is read only when error is null. A dialog closed without a post id is
			// reported as -9999.
			if (error == null) {
				final String postId = values.getString("post_id");
				if (postId != null) {
					DebugLayout.showSelfToast(TAG, "Publish 성공\n" + "postId:" + postId);
					AndroidFacebook.publishResult(0, postId);
				} else {
					DebugLayout.showSelfToast(TAG, "Publish 실패(취소)\n");
					AndroidFacebook.publishResult(-9999, null);
				}
			} else if (error instanceof FacebookOperationCanceledException) {
				DebugLayout.showSelfToast(TAG, "Publish 실패(취소)\n" + error);
				AndroidFacebook.publishResult(-9999, null);
			} else {
				DebugLayout.showSelfToast(TAG, "Publish 실패(에러)\n" + error);
				AndroidFacebook.publishResult(-9999, null);
			}
		}

	}

	/**
	 * Each result method posts to the UI thread, then calls the Java listener if one is set and,
	 * when the login system runs with native code, the matching native callback. Both receive the
	 * same values.
	 */
	static public void loginResult(final int result) {
		if (AndroidFacebook.isAvailable() == false) {
			return;
		}

		BicoreLoginSystem.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (mListener != null) {
					mListener.onLogin(result);
				}

				if (BicoreLoginSystem.isNativeJni()) {
					loginCallback(result);
				}
			}
		});
	}

	static public void logoutResult(final int result) {
		if (AndroidFacebook.isAvailable() == false) {
			return;
		}

		BicoreLoginSystem.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (mListener != null) {
					mListener.onLogout(result);
				}

				if (BicoreLoginSystem.isNativeJni()) {
					logoutCallback(result);
				}
			}
		});
	}

	static public void getMyInfoResult(final int result, final FacebookUserInfo me) {
		if (AndroidFacebook.isAvailable() == false) {
			return;
		}

		// In the invite flow, the profile result drives the next step before listeners hear of it.
		// A failure signals the invite failure, and the invited-friends list is requested either
		// way.
		if (BicoreLoginSystem.mIsRequestFacebookInvite) {
			if (result == -9999) {
				BicoreLoginSystem.bicoreFacebookInviteFailResult();
			}
			BicoreLoginSystem.requestInvitedFriendsList();
		}

		BicoreLoginSystem.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (mListener != null) {
					mListener.onGetMyInfo(result, me);
				}

				if (BicoreLoginSystem.isNativeJni()) {
					getMyInfoCallback(result, me);
				}
			}
		});
	}

	static public void getFriendsListResult(final int result, final FacebookUserInfo[] friends) {
		if (AndroidFacebook.isAvailable() == false) {
			return;
		}

		// makeInvitableFriendsList receives the friends array even on failure, when it may be
		// null.
		if (BicoreLoginSystem.mIsRequestFacebookInvite) {
			if (result == -9999) {
				BicoreLoginSystem.bicoreFacebookInviteFailResult();
			}
			BicoreLoginSystem.makeInvitableFriendsList(friends);
		}

		BicoreLoginSystem.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (mListener != null) {
					mListener.onGetFriendsList(result, friends);
				}

				if (BicoreLoginSystem.isNativeJni()) {
					getFriendsListCallback(result, friends);
				}
			}
		});
	}

	/**
	 * The split form does no invite-flow handling and only relays both arrays, either of which may
	 * be null.
	 */
	static public void getFriendsListResult(final int result, final FacebookUserInfo[] appFriends, final  FacebookUserInfo[] notAppFriends) {
		if (AndroidFacebook.isAvailable() == false) {
			return;
		}

		BicoreLoginSystem.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (mListener != null) {
					mListener.onGetFriendsList(result, appFriends, notAppFriends);
				}

				if (BicoreLoginSystem.isNativeJni()) {
					getFriendsListCallback(result, appFriends,notAppFriends);
				}
			}
		});
	}

	static public void requestResult(final int result, final int userCounts, final FacebookUserInfo[] userIds, final boolean isCanceled) {
		if (AndroidFacebook.isAvailable() == false) {
			return;
		}

		// A canceled dialog does not finish the invite event; any other outcome does, including
		// errors.
		if (BicoreLoginSystem.mIsRequestFacebookInvite) {
			if (isCanceled == false) {
				BicoreLoginSystem.finishedInviteEvent();
			}
		}

		BicoreLoginSystem.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (mListener != null) {
					mListener.onRequest(result, userCounts, userIds);
				}

				if (BicoreLoginSystem.isNativeJni()) {
					requestCallback(result, userCounts, userIds);
				}
			}
		});
	}

	static public void publishResult(final int result, final String postId) {
		if (AndroidFacebook.isAvailable() == false) {
			return;
		}

		BicoreLoginSystem.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (mListener != null) {
					mListener.onPublish(result, postId);
				}

				if (BicoreLoginSystem.isNativeJni()) {
					publishCallback(result, postId);
				}
			}
		});
	}

	// ********** native call back
	private static native void loginCallback(int result);

	/**
	 * Implemented in native code through JNI and called only when isNativeJni is true. If no
	 * native implementation is bound, the call throws UnsatisfiedLinkError.
	 */
	private static native void logoutCallback(int result);

	private static native void getMyInfoCallback(int result, FacebookUserInfo friends);

	private static native void getFriendsListCallback(int result, FacebookUserInfo[] friends);

	private static native void getFriendsListCallback(int result, FacebookUserInfo[] appFriends, FacebookUserInfo[] notAppFriends);

	private static native void requestCallback(int result, int userCounts, FacebookUserInfo[] userIds);

	private static native void publishCallback(int result, String postId);

	// ********** inner Class
	private class SessionStatusCallback implements Session.StatusCallback {
		private List<String> permitArray = Arrays.asList("user_friends");

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Registered by setSessionListener, onStart, isValid and login; each state it receives
			// is handed to onSessionStateChange.
			Log.d(TAG, "Session:" + session + ", State:" + state);
			onSessionStateChange(session, state, exception);
		}
	}

	private class GraphPublishCallback implements Request.Callback {
		@Override
		public void onCompleted(Response response) {
			// A graph object means success. If its id cannot be read, the result is still 0, with
			// a null postId.
			if (response != null) {
				GraphObject outObject = response.getGraphObject();
				if (outObject != null) {
					String postId = null;
					JSONObject json = outObject.getInnerJSONObject();
					try {
						postId = json.getString("id");
					} catch (JSONException e) {
						DebugLayout.showSelfToast(TAG, "Graph Publish 성공\n파싱 중 오류 발생:" + e.toString());
					}
					AndroidFacebook.publishResult(0, postId);
					DebugLayout.showSelfToast(TAG, "Graph Publish 성공\n" + "postId:" + postId);
					return;
				} else {
					// Without a graph object, the error message is shown if present, and the
					// result falls through to -9999.
					FacebookRequestError error = response.getError();
					if (error != null) {
						DebugLayout.showSelfToast(TAG, "Graph Publish 실패(에러)\n" + error.getErrorMessage());
					}
				}
			}
			AndroidFacebook.publishResult(-9999, null);
			DebugLayout.showSelfToast(TAG, "Graph Publish 실패(에러)\n" + response.toString());
		}
	}

	// ********** inner Class for Json
	public static interface UserInfo extends GraphObject {
		@PropertyName("uid")
		public String getUid();

		@PropertyName("name")
		public String getName();

		@PropertyName("pic_square")
		public String getPic_square();

		@PropertyName("is_app_user")
		public boolean getIs_app_user();
	}

	public interface UserInfoList extends GraphObject {
		/**
		 * Exposes the response's data array as UserInfo entries, for the callbacks that read it
		 * with getGraphObjectAs.
		 */
		public GraphObjectList<UserInfo> getData();
	}
}
