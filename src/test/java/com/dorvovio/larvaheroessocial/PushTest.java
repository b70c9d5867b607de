/*
 * Sends GCM intents to the app's two GCMIntentService classes and checks what reaches the game and
 * the notification shade. The registration id becomes GpTouchGameInit.mPushID. A message posts
 * notification 0, whose title and text come from the Korean or the English extras. Tapping it
 * opens Natives or, when the message has a url, that page. The fb service reads a single ux_msg
 * instead. Each delivery first checks that the manifest routes the intent to that service, then
 * runs the service directly on the test thread.
 */
package com.dorvovio.larvaheroessocial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;

import com.dorvovio.larvaheroessocial.gptouchplus.GpTouchGameInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	private final Context context = RuntimeEnvironment.getApplication();

	/** Delivers the intent as GCM does, to the service the manifest names for it. */
	@SuppressWarnings("unchecked")
	private void deliver(Class<? extends IntentService> service, Intent intent) throws Exception {
		// The manifest's filter is matched with the package name as the category, as GCM sends it.
		intent.addCategory(context.getPackageName());
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
		boolean declared = false;
		for (ResolveInfo info : services) declared |= info.serviceInfo.name.equals(service.getName());
		assertTrue(service + " takes " + intent.getAction(), declared);
		// handleIntent runs the service's work synchronously, so its results are visible on
		// return.
		Robolectric.buildIntentService(service, intent).create().handleIntent();
	}

	private Notification posted() {
		// Reads notification id 0; this is null when nothing was posted, which
		// errorOrUnregistrationPostsNothing relies on.
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	private static Intent message(String item, String url) {
		// Carries both languages so each test shows which one the service picked.
		return new Intent(RECEIVE).putExtra("kr_title", "공지").putExtra("kr_msg", "선물이 도착했습니다")
				.putExtra("en_title", "Notice").putExtra("en_msg", "A gift arrived").putExtra("item", item).putExtra("url", url);
	}

	@Test
	public void registrationReachesTheGameAsThePushId() throws Exception {
		deliver(com.dorvovio.larvaheroessocial.fb.GCMIntentService.class, new Intent(REGISTRATION).putExtra("registration_id", "reg-42"));
		assertEquals("reg-42", GpTouchGameInit.mPushID);
	}

	@Test
	public void messageWithAnItemShowsItsTitleAndOpensTheGame() throws Exception {
		// The unqualified GCMIntentService is the one in this test's own package.
		deliver(GCMIntentService.class, message("gem_100", null));
		Notification notification = posted();
		assertEquals("Notice", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("A gift arrived", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Natives.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// A non-empty item sets the flag to 1 and keeps the item code.
		assertEquals(1, GpTouchGameInit.mPushItem);
		assertEquals("gem_100", GpTouchGameInit.mPushItemCode);
	}

	@Test
	public void koreanNetworkGetsTheKoreanTitleAndAnEmptyItemClearsThePushItem() throws Exception {
		// A network country of kr selects the Korean extras.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("kr");
		// Preset to 1 so the assertion below proves that an empty item clears it.
		GpTouchGameInit.SetPushItem(1);
		deliver(GCMIntentService.class, message("", null));
		assertEquals("공지", posted().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("선물이 도착했습니다", posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(0, GpTouchGameInit.mPushItem);
	}

	@Test
	public void messageWithAUrlOpensTheUrl() throws Exception {
		deliver(GCMIntentService.class, message(null, "http://127.0.0.1:18080/terms/agreement.html"));
		Intent opened = shadowOf(posted().contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://127.0.0.1:18080/terms/agreement.html", opened.getDataString());
	}

	@Test
	public void fbMessageSplitsTitleAndText() throws Exception {
		deliver(com.dorvovio.larvaheroessocial.fb.GCMIntentService.class, new Intent(RECEIVE).putExtra("ux_msg", "Event/Double gems today"));
		// ux_msg is split at the slash: the part before it is the title and the rest is the text.
		assertEquals("Event", posted().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Double gems today", posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Natives.class.getName(), shadowOf(posted().contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void errorOrUnregistrationPostsNothing() throws Exception {
		// Cleared first because an earlier test may have left a registration id in the static.
		GpTouchGameInit.setPushID(null);
		deliver(GCMIntentService.class, new Intent(REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		deliver(com.dorvovio.larvaheroessocial.fb.GCMIntentService.class, new Intent(REGISTRATION).putExtra("unregistered", "reg-42"));
		assertNull(posted());
		assertNull(GpTouchGameInit.mPushID);
	}
}
