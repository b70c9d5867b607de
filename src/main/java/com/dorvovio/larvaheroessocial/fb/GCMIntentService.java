/*
 * Receives GCM push events for this package. On a fresh registration it stores the id on
 * GpTouchGameInit and then asks the native side to contact the push server, so setPushID must come
 * before nativeCallPushServer. A received message is shown as a notification that opens the
 * Natives activity, with its title and text split from one extra. The notification always uses id
 * 0, so it replaces any earlier one.
 */
package com.dorvovio.larvaheroessocial.fb;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.dorvovio.larvaheroessocial.Natives;
import com.dorvovio.larvaheroessocial.gptouchplus.GpTouchGameInit;

import java.util.Date;

public class GCMIntentService extends GCMBaseIntentService {

	private final static String TAG = "GCM";
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String INSERT_PAGE = "http://203.0.113.10:5900/gcm/insert_registration.asp?";

	public GCMIntentService() {
		super(SENDER_ID);
	}

	// 에러가 났을경우 이쪽으로 들어옴 명시적으로 에러면서 id도 담긴다
	@Override
	protected void onError(Context context, String errorId) {
		Log.w(TAG, "onError!! " + errorId);
	}

	// 등록이 해지됬을경우 이쪽으로 들어옴
	@Override
	protected void onUnregistered(Context context, String id) {
		Log.w(TAG, "onUnregistered!! " + id);
	}

	// 메세지가 왔을경우 이쪽으로
	@Override
	protected void onMessage(Context context, Intent intent) {

		String action = intent.getAction();

		if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
			showMessage(context, intent);
		}
	}

	// 처음에 서비스에 등록되었을경우 이쪽으로 들어옴
	@Override
	protected void onRegistered(Context context, String regId) {
		if (regId != null && !regId.equals("")) {
			Log.w(TAG, "onRegistered!! " + regId);

			GpTouchGameInit.setPushID(regId);
			Natives.nativeCallPushServer();
		}
	}

	public void showToast() {
	}

	private void showMessage(Context context, Intent intent) {

		// 0 is title, 1 is message
		String[] msg = intent.getStringExtra("ux_msg").split("/");
		// ux_msg must contain a '/'. For example, "Hello/Come back" gives the title "Hello" and
		// the message "Come back", while "A/B/C" keeps only "B" as the message.
		String title = msg[0];
		String message = msg[1];

		TelephonyManager tm;
		String snation = "";
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try {
			snation = tm.getNetworkCountryIso();
		} catch (Exception e) {
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent start_intent = new Intent(context, Natives.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With request code 0 and flags 0, a later push reuses the matching PendingIntent for the
		// same Natives intent.
		PendingIntent pi = PendingIntent.getActivity(context, 0, start_intent, 0);

		Notification notification = new Notification();
		// R resolves to this package's resource class, which supplies the notification icon.
		notification.icon = R.drawable.icon;
		notification.when = (new Date()).getTime();
		// The pattern waits 500 ms, vibrates 100 ms, and repeats that once.
		notification.vibrate = new long[] { 500, 100, 500, 100 };
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
		// The notification is dismissed when tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.contentIntent = pi;
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, message);

		// 여기에 notification을 해야 푸시메세지가 등록된다.
		notificationManager.notify(0, notification); // 알람을 실행시킨다.

	}

	public void insertRegistrationID(String inPushId) {
		TelephonyManager mTelephonyManager;
		try {
			mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
