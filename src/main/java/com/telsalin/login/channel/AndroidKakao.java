/*
 * Connects the app's login system to the Kakao SDK. A single first-built instance reads the client
 * settings, creates the shared Kakao object, restores saved tokens and marks itself initialized.
 * Public actions (login, logout, unregister, profile, friends, messages) hop to the UI thread,
 * create a fresh response handler and hand it to the SDK. Each handler turns the SDK reply into a
 * result code and calls one of the static *Result methods. Those methods then post the result on
 * the UI thread to the Java Listener and, when the native bridge is active, to the matching native
 * method.
 */
package com.telsalin.login.channel;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.telsalin.login.BicoreLoginSystem;
import com.telsalin.login.BicoreLoginSystemProperty;
import com.telsalin.login.DebugLayout;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state is static, so every instance shares the Kakao object, the listener and the handlers,
 * while mIsInitialized belongs to each instance separately.
 */
public class AndroidKakao {
    public static final String TAG = AndroidKakao.class.getSimpleName();

    /**
     * Holds the first instance built; Instance() returns it, and the handlers call updateViewState
     * through it.
     */
    private static AndroidKakao mSingleton = null;
    private static String mClientId = null;
    private static String mClientSecret = null;
    private static String mPrefKey = null;
    /**
     * Chooses the SDK log level in initialize: true selects Debug, false selects Release.
     */
    private static boolean mLogDebug = false;

    /**
     * Set only at the end of a successful initialize; every public action returns early while it
     * is false.
     */
    private boolean mIsInitialized = false;
    private static Kakao mKakao = null;
    private static Listener mListener = null;
    /**
     * Each handler field is replaced by a new object every time its get*ResponseHandler method
     * runs, so it always refers to the most recent request of that kind.
     */
    private static KakaoResponseHandler kakaoLoginListener = null;
    private static KakaoResponseHandler kakaoLogoutListener = null;
    private static KakaoResponseHandler kakaoUnregisterListener = null;
    private static KakaoResponseHandler kakaoGetMyInfoListener = null;
    private static KakaoResponseHandler kakaoFriendsListListener = null;

    /**
     * Takes the client id, secret, pref key and log flag from BicoreLoginSystemProperty. Only the
     * first construction initializes; a later instance is never initialized, so its actions return
     * without doing anything.
     */
    public AndroidKakao() {
        if (mSingleton == null) {
            mSingleton = this;

            String[] properties = new String[3];
            properties[0] = BicoreLoginSystemProperty.BicoreLoginSystem_KakaoId;
            properties[1] = BicoreLoginSystemProperty.BicoreLoginSystem_KakaoSecret;
            properties[2] = BicoreLoginSystemProperty.BicoreLoginSystem_KakaoPrefKey;
            boolean logDebug = BicoreLoginSystemProperty.BicoreLoginSystem_KakaoLogLevel;
            initialize(properties, logDebug);
        }
    }

    /**
     * Same as the no-argument constructor but takes the settings as parameters. The properties
     * array must keep the order id, secret, pref key, because initialize reads it by index.
     */
    public AndroidKakao(String clientId, String clientSecret, String prefKey, boolean logDebug) {
        if (mSingleton == null) {
            mSingleton = this;
            String[] properties = new String[3];
            properties[0] = clientId;
            properties[1] = clientSecret;
            properties[2] = prefKey;

            initialize(properties, logDebug);
        }
    }

    public void setInitialized(boolean init) {
        mIsInitialized = init;
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    /**
     * Returns null and logs an error when initialize has not created the Kakao object, so callers
     * must check for null.
     */
    public static Kakao getKakao() {
        if (mKakao == null) {
            Log.e(TAG, "getKakao():Kakao is null!! Call kakaoInit() first!!");
            return null;
        }

        return mKakao;
    }

    public static AndroidKakao Instance() {
        return mSingleton;
    }

    /**
     * Stores the settings in the static fields, builds the redirect URI and creates the Kakao
     * object. If construction throws, the method returns before setInitialized(true), so the class
     * stays inert. Otherwise it sets the log level, restores tokens and only then marks itself
     * initialized.
     */
    private void initialize(String[] properties, boolean logDebug) {
        mClientId = properties[0];
        mClientSecret = properties[1];
        mPrefKey = properties[2];
        mLogDebug = logDebug;

        String clientRedirectURI = "kakao" + mClientId + "://exec";
        Log.i(TAG, "*** Kakao init *****************************************************");
        Log.i(TAG, "Kakao clientid:" + mClientId);
        // Only whether a secret is present is logged, never its value.
        Log.i(TAG, "Kakao clientSecret:" + (TextUtils.isEmpty(mClientSecret) ? "(empty)" : "****"));
        Log.i(TAG, "Kakao prefKey:" + mPrefKey);
        Log.i(TAG, "Kakao clientRedirectURI:" + clientRedirectURI);
        Log.i(TAG, "********************************************************************");

        try {
            mKakao = new Kakao(BicoreLoginSystem.mActivity, mClientId, mClientSecret,
                    clientRedirectURI);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Kakao.LogLevel logLevel = Kakao.LogLevel.Release;
        if (mLogDebug) {
            logLevel = Kakao.LogLevel.Debug;
        }
        mKakao.setLogLevel(logLevel);

        // Needs mKakao and mPrefKey to be set already, because it opens the preferences named by
        // mPrefKey and registers the listener on mKakao.
        setTokenListener();

        setInitialized(true);
        Log.i(TAG, "KakaoTalk initialized!!");
    }

    /**
     * Registers this channel with the debug UI, wiring its buttons to the matching public methods
     * of this instance.
     */
    public void setLayout() {
        // 5: Kakao channel debug layout
        DebugLayout.setLayout(5,
                new DebugLayout.LoginChannelInterface() {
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
                        unregister();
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
                    public void getBandFriendsListCallback() {

                    }

                    @Override
                    public void getScoresCallback() {

                    }

                    @Override
                    public void leaderBoardCallback() {

                    }

                    @Override
                    public void achievementCallback() {

                    }

                    @Override
                    public void requestCallback() {

                    }

                    @Override
                    public void publishCallback() {

                    }

                    @Override
                    public void cancelCallback() {
                        // Cancel leaves this channel's panel: it puts the login system in state 1
                        // and redraws the debug layout.
                        BicoreLoginSystem.setState(1);
                        BicoreLoginSystem.setDebugUiLayout();
                    }
                });

    }

    /**
     * The listener is static, so it is shared by all instances; passing null stops Java
     * notifications, but native callbacks still run.
     */
    public static void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Skipped until initialization finishes, so token changes reported during setup do not touch
     * the debug view.
     */
    private void updateViewState(final boolean isLoggedIn) {
        if (!isInitialized()) {
            return;
        }
        DebugLayout.updateViewState(isLoggedIn);
    }

    /**
     * Keeps tokens in the app's private preferences file named by mPrefKey, under "access_token"
     * and "refresh_token". The listener is registered before the saved pair is loaded and passed
     * to setTokens, so every later token change reported by the SDK is persisted.
     */
    private void setTokenListener() {
        final SharedPreferences pref = BicoreLoginSystem.mActivity
                .getSharedPreferences(mPrefKey, Activity.MODE_PRIVATE);
        Kakao.KakaoTokenListener tokenListener = new Kakao.KakaoTokenListener() {
            @Override
            public void onSetTokens(String accessToken, String refreshToken) {
                Log.d(TAG, "kakaoInit().onSetTokens():hasAccessToken: " + !TextUtils.isEmpty(accessToken) +
                        ", hasRefreshToken: " + !TextUtils.isEmpty(refreshToken));
                // Both tokens are stored or neither: if either is null or empty, both keys are
                // removed and the view shows logged-out. The edits use commit, which writes
                // synchronously.
                if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(refreshToken)) {
                    pref.edit().remove("access_token").remove("refresh_token").commit();
                    updateViewState(false);
                } else {
                    pref.edit().putString("access_token", accessToken)
                            .putString("refresh_token", refreshToken).commit();
                    updateViewState(true);
                }
            }
        };

        mKakao.setTokenListener(tokenListener);
        // Both values are null on first run, when nothing has been saved yet.
        String accessToken = pref.getString("access_token", null);
        String refreshToken = pref.getString("refresh_token", null);
        mKakao.setTokens(accessToken, refreshToken);
        Log.i(TAG, "Kakao init setTokenListener hasToken: " + mKakao.hasTokens());
    }

    /**
     * Each *Result method follows this pattern: it copies its arguments into a Runnable posted to
     * the UI thread. There it calls the Java listener if one is set, then the native method if the
     * native bridge is active. Both receivers get the same values, listener first.
     */
    public static void loginResult(final int result) {
        BicoreLoginSystem.mActivity.runOnUiThread(new Runnable() {
            @Override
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

    /**
     * Called from guestLogin with 0; no SDK request is involved.
     */
    public static void guestLoginResult(final int result) {
        BicoreLoginSystem.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGuestLogin(result);
                }
                if (BicoreLoginSystem.isNativeJni()) {
                    guestLoginCallback(result);
                }
            }
        });
    }

    public static void logoutResult(final int result) {
        BicoreLoginSystem.mActivity.runOnUiThread(new Runnable() {
            @Override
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

    public static void unregisterResult(final int result) {
        BicoreLoginSystem.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onUnregister(result);
                }
                if (BicoreLoginSystem.isNativeJni()) {
                    unregisterCallback(result);
                }
            }
        });
    }

    /**
     * me is null whenever result is -9999, as the profile handler sends it on error or parse
     * failure.
     */
    public static void getMyInfoResult(final int result, final KakaoUserInfo me) {
        BicoreLoginSystem.mActivity.runOnUiThread(new Runnable() {
            @Override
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

    /**
     * Either array may be null: the friends handler sends null for an empty list and for both
     * lists on error.
     */
    public static void getFriendsListResult(final int result, final KakaoUserInfo[] appFriends,
            final KakaoUserInfo[] notAppFriends) {
        BicoreLoginSystem.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetFriendsList(result, appFriends, notAppFriends);
                }
                if (BicoreLoginSystem.isNativeJni()) {
                    getFriendsListCallback(result, appFriends, notAppFriends);
                }
            }
        });
    }

    /**
     * Used by sendMessage; the overload below also carries the caller's callback object.
     */
    public static void sendMessageResult(final int result) {
        BicoreLoginSystem.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onSendMessage(result);
                }
                if (BicoreLoginSystem.isNativeJni()) {
                    sendMessageCallback(result);
                }
            }
        });

    }

    /**
     * Passes the callback unchanged to the listener's onSendMessageCallback and to the native
     * sendMessageCallbackCallback.
     */
    public static void sendMessageResult(final int result, final AndroidRequestCallback callback) {
        BicoreLoginSystem.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onSendMessageCallback(result, callback);
                }
                if (BicoreLoginSystem.isNativeJni()) {
                    sendMessageCallbackCallback(result, callback);
                }
            }
        });
    }

    /**
     * Builds a new login handler and also stores it in kakaoLoginListener, which onActivityResult
     * later passes back to the SDK. On success and on failure the raw kakaoStatus goes to
     * loginResult. The overall login system also receives true or false.
     */
    public static KakaoResponseHandler getLoginResponseHandler() {
        kakaoLoginListener = new KakaoResponseHandler(BicoreLoginSystem.mActivity) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
                DebugLayout.showSelfToast(AndroidKakao.TAG, "로그인 성공\n, result:" + result);
                BicoreLoginSystem.loginResult(true);
                AndroidKakao.loginResult(kakaoStatus);
                // Goes through Instance(), the first-built object, whatever instance started the
                // login.
                AndroidKakao.Instance().updateViewState(true);
            }

            @Override
            public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
                DebugLayout.showSelfToast(AndroidKakao.TAG, "로그인 오류발생 httpStatus="
                        + httpStatus + ", kakaoStatus:" +  kakaoStatus + ", result:" + result);
                BicoreLoginSystem.loginResult(false);
                AndroidKakao.loginResult(kakaoStatus);
            }
        };

        return kakaoLoginListener;
    }

    /**
     * Logout forwards kakaoStatus either way; only success switches the debug view to logged-out.
     */
    public static KakaoResponseHandler getLogoutResponseHandler() {
        kakaoLogoutListener = new KakaoResponseHandler(BicoreLoginSystem.mActivity) {
            @Override
            protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
                DebugLayout.showSelfToast(AndroidKakao.TAG, "로그아웃 성공\n, result:" + result);
                AndroidKakao.logoutResult(kakaoStatus);
                AndroidKakao.Instance().updateViewState(false);
            }

            @Override
            protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
                DebugLayout.showSelfToast(AndroidKakao.TAG, "로그아웃 오류발생 httpStatus="
                        + httpStatus + ", kakaoStatus:" +  kakaoStatus + ", result:" + result);
                AndroidKakao.logoutResult(kakaoStatus);
            }
        };

        return kakaoLogoutListener;
    }

    /**
     * As with logout, kakaoStatus is forwarded either way, and only success switches the debug
     * view to logged-out.
     */
    public static KakaoResponseHandler getUnregisterResponseHandler() {
        kakaoUnregisterListener = new KakaoResponseHandler(BicoreLoginSystem.mActivity) {
            @Override
            protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
                DebugLayout.showSelfToast(AndroidKakao.TAG, "계정탈퇴 성공\n, result:" + result);
                AndroidKakao.unregisterResult(kakaoStatus);
                AndroidKakao.Instance().updateViewState(false);
            }

            @Override
            protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
                DebugLayout.showSelfToast(AndroidKakao.TAG, "로그아웃 오류발생 httpStatus="
                        + httpStatus + ", kakaoStatus:" +  kakaoStatus + ", result:" + result);
                AndroidKakao.unregisterResult(kakaoStatus);
            }
        };

        return kakaoUnregisterListener;
    }

    /**
     * Reports 0 with a filled KakaoUserInfo on success, and -9999 with null on an SDK error or
     * when parsing fails. Unlike login and logout, the SDK's kakaoStatus is not passed on.
     */
    public static KakaoResponseHandler getGetMyInfoResponseHandler() {
        kakaoGetMyInfoListener = new KakaoResponseHandler(BicoreLoginSystem.mActivity) {
            @Override
            protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
                try {
                    // getString and getBoolean throw JSONException when a key is missing, which
                    // leads to the -9999 branch. The last argument is fixed to true for the
                    // current user.
                    KakaoUserInfo info = new KakaoUserInfo(
                            result.getString("user_id"),
                            result.getString("nickname"),
                            result.getString("profile_image_url"),
                            result.getBoolean("message_blocked"),
                            true);

                    DebugLayout.showSelfToast(AndroidKakao.TAG, "프로필 조회 성공\n" + result);
                    AndroidKakao.getMyInfoResult(0, info);
                } catch (JSONException e) {
                    e.printStackTrace();
                    DebugLayout.showSelfToast(AndroidKakao.TAG,
                            "프로필 조회 성공\n파싱 중 오류 발생:" + e.toString());
                    AndroidKakao.getMyInfoResult(-9999, null);
                }
            }

            @Override
            protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
                DebugLayout.showSelfToast(AndroidKakao.TAG, "프로필 조회 오류 httpStatus="
                        + httpStatus + ", kakaoStatus:" +  kakaoStatus + ", result:" + result);
                AndroidKakao.getMyInfoResult(-9999, null);
            }
        };

        return kakaoGetMyInfoListener;
    }

    /**
     * Parses two JSON arrays, "app_friends_info" and "friends_info", into two KakaoUserInfo arrays
     * and reports 0. A missing key in either list drops everything parsed so far and reports -9999
     * with two nulls.
     */
    public static KakaoResponseHandler getFriendsListResponseHandler() {
        kakaoFriendsListListener = new KakaoResponseHandler(BicoreLoginSystem.mActivity) {
            @Override
            protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
                try {
                    KakaoUserInfo[] appFriends = null;
                    KakaoUserInfo[] notAppFriends = null;

                    JSONArray jsonAppFriendsArray = result.getJSONArray("app_friends_info");
                    int appFriendsCount = jsonAppFriendsArray.length();
                    Log.i(TAG, "onFriendsList appFriendsCount:" + appFriendsCount);
                    // An empty list gives null rather than a zero-length array; for example, zero
                    // app friends and three other friends yields (null, array of 3).
                    if (appFriendsCount > 0) {
                        appFriends = new KakaoUserInfo[appFriendsCount];
                        for (int i = 0; i < appFriendsCount; i++) {
                            JSONObject jsonObject = jsonAppFriendsArray.getJSONObject(i);
                            appFriends[i] = new KakaoUserInfo(
                                    jsonObject.getString("user_id"),
                                    jsonObject.getString("nickname"),
                                    jsonObject.getString("profile_image_url"),
                                    jsonObject.getBoolean("message_blocked"),
                                    true);
                        }
                    }

                    JSONArray jsonNotAppFriendsArray = result.getJSONArray("friends_info");
                    int notAppFriendsCount = jsonNotAppFriendsArray.length();
                    Log.i(TAG, "onFriendsList notAppFriendsCount:" + notAppFriendsCount);
                    if (notAppFriendsCount > 0) {
                        notAppFriends = new KakaoUserInfo[notAppFriendsCount];
                        for (int i = 0; i < notAppFriendsCount; i++) {
                            JSONObject jsonObject = jsonNotAppFriendsArray.getJSONObject(i);
                            notAppFriends[i] = new KakaoUserInfo(
                                    jsonObject.getString("user_id"),
                                    jsonObject.getString("nickname"),
                                    jsonObject.getString("profile_image_url"),
                                    (jsonObject.getBoolean("message_blocked")),
                                    jsonObject.getBoolean("supported_device"));
                        }
                    }

                    DebugLayout.showSelfToast(AndroidKakao.TAG, "친구 목록 조회 성공\nDDMS에서 로그 확인!");
                    Log.i(TAG, "친구 목록 조회 성공\n" + result);

                    // The toast shows only a short notice; the full JSON response goes to the log.
                    AndroidKakao.getFriendsListResult(0,
                            appFriends, notAppFriends);
                } catch (JSONException e) {
                    e.printStackTrace();
                    DebugLayout.showSelfToast(AndroidKakao.TAG,
                            "친구 목록 조회 성공\n파싱 중 오류 발생:" + e.toString());

                    AndroidKakao.getFriendsListResult(-9999, null, null);
                }

            }

            @Override
            protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
                DebugLayout.showSelfToast(AndroidKakao.TAG, "친구정보 요청 오류 httpStatus="
                        + httpStatus + ", kakaoStatus:" +  kakaoStatus + ", result:" + result);
                AndroidKakao.getFriendsListResult(-9999, null, null);
            }
        };
        return kakaoFriendsListListener;
    }

    /**
     * Evaluates as (initialized and mKakao set) ? hasTokens() : false, so it is true only when an
     * initialized client currently holds tokens.
     */
    public boolean isValid() {
        return isInitialized() && mKakao != null ? mKakao.hasTokens() : false;
    }

    /**
     * The handler is created and the SDK is called on the UI thread. kakaoLoginListener is then
     * the handler that onActivityResult uses to finish this login.
     */
    public void login() {
        if (!isInitialized()) {
            return;
        }

        BicoreLoginSystem.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                kakaoLoginListener = getLoginResponseHandler();
                mKakao.login(BicoreLoginSystem.mActivity, kakaoLoginListener);
            }
        });
    }

    /**
     * Makes no SDK call: it reports success (0) through guestLoginResult right away.
     */
    public void guestLogin() {
        if (!isInitialized()) {
            return;
        }

        BicoreLoginSystem.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                guestLoginResult(0);
            }
        });
    }

    public void logout() {
        if (!isInitialized()) {
            return;
        }

        BicoreLoginSystem.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                kakaoLogoutListener = getLogoutResponseHandler();
                mKakao.logout(kakaoLogoutListener);
            }
        });
    }

    public void unregister() {
        if (!isInitialized()) {
            return;
        }

        BicoreLoginSystem.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                kakaoUnregisterListener = getUnregisterResponseHandler();
                mKakao.unregister(kakaoUnregisterListener);
            }
        });
    }

    /**
     * Asks the SDK for the current user via localUser; the reply goes to the profile handler,
     * which parses it.
     */
    public void getMyInfo() {
        if (!isInitialized()) {
            return;
        }

        BicoreLoginSystem.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                kakaoGetMyInfoListener = getGetMyInfoResponseHandler();
                mKakao.localUser(kakaoGetMyInfoListener);
            }
        });
    }

    public void friendsList() {
        if (!isInitialized()) {
            return;
        }

        BicoreLoginSystem.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                kakaoFriendsListListener = getFriendsListResponseHandler();
                mKakao.friends(kakaoFriendsListListener);
            }
        });
    }

    /**
     * Sends a link message with a fixed metaInfo map: image null, and executeurl, tag1 and tag2
     * empty. Success and error both report the raw kakaoStatus through the one-argument
     * sendMessageResult.
     */
    public void sendMessage(final String receiver, final String message) {
        if (!isInitialized()) {
            return;
        }

        BicoreLoginSystem.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> metaInfo = new HashMap<String, Object>();
                metaInfo.put("image", null);
                metaInfo.put("executeurl", "");
                metaInfo.put("tag1", "");
                metaInfo.put("tag2", "");

                mKakao.sendLinkMessage(BicoreLoginSystem.mActivity,
                        new KakaoResponseHandler(BicoreLoginSystem.mActivity) {

                            @Override
                            public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
                                DebugLayout.showSelfToast(TAG, "메시지 보내기 성공\n");
                                sendMessageResult(kakaoStatus);
                            }

                            @Override
                            public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
                                DebugLayout.showSelfToast(TAG, "메시지 보내기 오류 httpStatus="
                                        + httpStatus + ", kakaoStatus:" +  kakaoStatus);
                                sendMessageResult(kakaoStatus);
                            }
                        },
                        receiver,
                        message,
                        metaInfo);
            }
        });
    }

    /**
     * Same request as sendMessage, but both outcomes report through sendMessageResult(int,
     * callback), so the callback reaches the listener and the native side.
     */
    public void sendMessageCallback(final String receiver, final String message,
            final AndroidRequestCallback callback) {
        if (!isInitialized()) {
            return;
        }

        BicoreLoginSystem.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> metaInfo = new HashMap<String, Object>();
                metaInfo.put("image", null);
                metaInfo.put("executeurl", "");
                metaInfo.put("tag1", "");
                metaInfo.put("tag2", "");

                mKakao.sendLinkMessage(BicoreLoginSystem.mActivity,
                        new KakaoResponseHandler(BicoreLoginSystem.mActivity) {

                            @Override
                            public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
                                DebugLayout.showSelfToast(TAG, "메시지 보내기 성공\n");
                                sendMessageResult(kakaoStatus, callback);
                            }

                            @Override
                            public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
                                DebugLayout.showSelfToast(TAG, "메시지 보내기 오류 httpStatus="
                                        + httpStatus + ", kakaoStatus:" +  kakaoStatus);
                                sendMessageResult(kakaoStatus, callback);
                            }
                        },
                        receiver,
                        message,
                        metaInfo);
            }
        });
    }

    /**
     * On resume, an initialized client with no tokens starts authorize with a fresh login handler.
     * That handler replaces kakaoLoginListener, so its result arrives like a normal login.
     */
    public void onResume() {
        if (!isInitialized()) {
            return;
        }

        if (mKakao != null && !mKakao.hasTokens()) {
            Log.w(TAG, "Kakao onResume called!!");
            kakaoLoginListener = getLoginResponseHandler();
            mKakao.authorize(kakaoLoginListener);
        }
    }

    /**
     * Only the Kakao request code is forwarded, together with the most recently stored login
     * handler. Any other request code is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isInitialized()) {
            return;
        }

        // 17797: request code of the Kakao login activity
        if (requestCode == 17797) {
            if (mKakao != null) {
                Log.w(TAG, "Kakao onActivityResult called!!");
                mKakao.onActivityResult(requestCode, resultCode, data, BicoreLoginSystem.mActivity,
                        kakaoLoginListener);
            }
        }
    }

    /**
     * These native methods are implemented outside Java through JNI and are called only from the
     * *Result runnables when BicoreLoginSystem.isNativeJni() is true. Their signatures must match
     * the native side.
     */
    private static native void loginCallback(final int result);
    private static native void guestLoginCallback(final int result);
    private static native void logoutCallback(final int result);
    private static native void unregisterCallback(final int result);
    private static native void getMyInfoCallback(final int result, final KakaoUserInfo me);
    private static native void getFriendsListCallback(final int result,
            final KakaoUserInfo[] appFriends, final KakaoUserInfo[] notAppFriends);
    private static native void sendMessageCallback(final int result);
    private static native void sendMessageCallbackCallback(final int result,
            final AndroidRequestCallback callback);


    /**
     * Receives each result on the UI thread, before the native callback. Codes are the SDK's
     * kakaoStatus for login, logout, unregister and messages, 0 for guest login, and 0 or -9999
     * for profile and friends.
     */
    public interface Listener {
        public void onLogin(int result);

        void onGuestLogin(int result);

        void onLogout(int result);

        void onUnregister(int result);

        void onGetMyInfo(int result, KakaoUserInfo me);

        void onGetFriendsList(int result, KakaoUserInfo[] appFriends, KakaoUserInfo[] notAppFriends);

        void onSendMessage(int result);

        void onSendMessageCallback(int result, final AndroidRequestCallback callback);
    }
}
