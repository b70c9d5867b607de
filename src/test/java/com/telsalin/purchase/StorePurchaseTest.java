package com.telsalin.purchase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorvovio.larvaheroessocial.AppRun;
import com.feelingk.lguiab.LguIAPLib;
import com.naver.android.appstore.iap.NIAPHelper;
import com.sec.android.iap.lib.helper.SamsungIapHelper;
import com.skplanet.dodo.IapPlugin;
import com.sun.net.httpserver.HttpsServer;
import com.telsalin.purchase.google.util.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.TStoreReceiptServer;

/** The game's purchase calls, with the activity manager's part: each activity started for a result is started, and its result handed back. */
@RunWith(RobolectricTestRunner.class)
public class StorePurchaseTest {
	/**
	 * Holds one line per listener call, in arrival order: the callback name, then its arguments
	 * joined by single spaces. onPurchaseSupport adds nothing, so only purchase outcomes appear.
	 */
	private final List<String> heard = new ArrayList<String>();
	private AppRun app;
	private HttpsServer receiptServer;
	/**
	 * Holds the purchase activity of the latest buy(), kept so a test can check that it finished.
	 */
	private ActivityController<AndroidPurchaseActivity> purchase;

	@Before
	public void start() {
		// NIAPHelper keeps owned purchases and a pending payNext in static fields that outlive a
		// test. Clearing them here, and IabHelper's, keeps one test's leftovers from changing the
		// next test's outcome.
		IabHelper.reset();
		NIAPHelper.reset();
		// Resets both channels' extra attributes to null, so the BP address set in
		// uplusWithABpIpAndNoPortFails does not reach other tests.
		AndroidPurchaseSystem.initPurchaseTStoreExtraAttribute(null, null);
		AndroidPurchaseSystem.initPurchaseUPlusExtraAttribute(null, null, null, null, false);
		app = new AppRun();
		AndroidPurchaseSystem.setListener(new AndroidPurchaseSystem.Listener() {
			public void onPurchaseComplete(String payCode, int quantity, String orderId, String purchaseData, String signature) {
				heard.add("complete " + payCode + " " + quantity + " " + orderId + " " + purchaseData + " " + signature);
			}

			public void onPurchaseFail(String payCode, int quantity) {
				heard.add("fail " + payCode + " " + quantity);
			}

			public void onPurchaseRestore(String payCode, int quantity) {
				heard.add("restore " + payCode + " " + quantity);
			}

			public void onPurchaseRefund(String payCode, int quantity) {
				heard.add("refund " + payCode + " " + quantity);
			}

			public void onPurchaseCancel(String payCode, int quantity) {
				heard.add("cancel " + payCode + " " + quantity);
			}

			public void onPurchaseSupport(boolean isAvailable) {
			}
		});
	}

	@After
	public void stop() {
		// Only the T store receipt tests start the server. stop(0) closes it without waiting for
		// open exchanges, so the next test can bind port 443 again.
		if (receiptServer != null) receiptServer.stop(0);
	}

	/** requestPurchase, then the purchase activity and the channel activity it starts, to the end. */
	private String buy(String payCode) throws Exception {
		AndroidPurchaseSystem.requestPurchase(payCode, "Gem pack", 1, true);
		// Robolectric records startActivityForResult instead of launching the activity, so the
		// test takes the recorded intent and builds the purchase activity itself. setup() runs it
		// through create, start and resume.
		Intent request = shadowOf(app.activity).getNextStartedActivityForResult().intent;
		purchase = Robolectric.buildActivity(AndroidPurchaseActivity.class, request).setup();
		// Null when the purchase activity ends the request without starting a channel activity, as
		// in the alert cases.
		ShadowActivity.IntentForResult channel = shadowOf(purchase.get()).getNextStartedActivityForResult();
		if (channel != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(channel.intent.getComponent().getClassName());
			Activity store = Robolectric.buildActivity(type, new Intent(channel.intent)).create().get();
			// The store activity's result code and intent are read only once it is finishing.
			app.runUntil(() -> store.isFinishing());
			// receiveResult delivers them to the purchase activity's onActivityResult with the
			// request code of the recorded start.
			shadowOf(purchase.get()).receiveResult(channel.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
		}
		app.frame();
		// Returns the last listener line, or null when the request produced none. The restore test
		// reads heard directly because it expects two lines.
		return heard.isEmpty() ? null : heard.get(heard.size() - 1);
	}

	/** T store's receipt server, reached as iapdev.tstore.co.kr through the test JVM's hosts file. */
	private void startReceiptServer() throws Exception {
		// The keystore path and password come from the tstore.keystore and tstore.pass system
		// properties, so these tests need both set.
		receiptServer = TStoreReceiptServer.start(443, System.getProperty("tstore.keystore"), System.getProperty("tstore.pass"));
	}

	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void tstorePaidIsConfirmedByTheReceiptServer() throws Exception {
		startReceiptServer();
		AndroidPurchaseSystem.initPurchaseSystem(3, null, "OA00000001", true);
		// Passing true instead, as the refused-receipt test does, turns the same purchase into a
		// fail.
		IapPlugin.payNext(false);
		// The three trailing spaces are empty fields: T store reports orderId, purchaseData and
		// signature as "".
		assertEquals("complete gem_100 1   ", buy("gem_100"));
		assertTrue(purchase.get().isFinishing());
	}

	@Test
	public void tstoreRefusedReceiptFailsWithTheNoLogMessage() throws Exception {
		startReceiptServer();
		AndroidPurchaseSystem.initPurchaseSystem(3, null, "OA00000001", true);
		IapPlugin.payNext(true);
		assertEquals("fail gem_100 1", buy("gem_100"));
		// The toast is checked verbatim, so rewording it in the purchase code breaks this test.
		assertEquals("구매 내역이 없어 영수증을 확인할 수 없습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tstoreUnpaidFails() throws Exception {
		// With no receipt server and no payNext, the request ends in fail rather than cancel.
		AndroidPurchaseSystem.initPurchaseSystem(3, null, "OA00000001", false);
		assertEquals("fail gem_100 1", buy("gem_100"));
	}

	@Test
	public void googlePaidCompletesWithTheOrderDataAndUnpaidCancels() throws Exception {
		AndroidPurchaseSystem.initPurchaseSystem(2, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtest", "app", false);
		IabHelper.payNextFlow();
		// Splitting on spaces gives [complete, gem_100, 1, orderId, purchaseData, signature]. This
		// works only while no store field contains a space.
		String[] complete = buy("gem_100").split(" ");
		assertEquals(Arrays.asList("complete", "gem_100", "1"), Arrays.asList(complete).subList(0, 3));
		// The order id starts with "GPA.", and both the purchase data and the signature carry it,
		// tying all three to one purchase.
		assertTrue(complete[3].startsWith("GPA.") && complete[4].contains(complete[3]) && complete[5].endsWith(complete[3]));
		// No payNextFlow precedes this second buy, so it is unpaid and reported as a cancel, not a
		// fail.
		assertEquals("cancel gem_100 1", buy("gem_100"));
	}

	@Test
	public void googleRestoresAnOwnedItemThenBuys() throws Exception {
		AndroidPurchaseSystem.initPurchaseSystem(2, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtest", "app", false);
		IabHelper.leaveOwned("gem_50");
		IabHelper.payNextFlow();
		buy("gem_100");
		// The owned gem_50 is reported as a restore before the new gem_100 completes.
		assertEquals("restore gem_50 1", heard.get(0));
		assertTrue(heard.get(1).startsWith("complete gem_100 1 GPA."));
	}

	@Test
	public void uplusPaidCompletesWithItsKeysAndUnpaidCancels() throws Exception {
		AndroidPurchaseSystem.initPurchaseSystem(5, null, "Q0000001", false);
		LguIAPLib.payNext();
		// Example: "complete gem_100 1  UKEYab12… TXcd34…". The order id is empty (two spaces),
		// the purchase data is the UKEY and the signature is the TXID.
		assertTrue(buy("gem_100").matches("complete gem_100 1  UKEY\\w+ TX\\w+"));
		assertEquals("cancel gem_100 1", buy("gem_100"));
	}

	@Test
	public void uplusWithABpIpAndNoPortFails() throws Exception {
		AndroidPurchaseSystem.initPurchaseSystem(5, null, "Q0000001", false);
		// A BP IP with a null port ends in fail, where the plain unpaid U+ buy ends in cancel.
		AndroidPurchaseSystem.initPurchaseUPlusExtraAttribute("127.0.0.1", null, "/bp", "data", false);
		assertEquals("fail gem_100 1", buy("gem_100"));
	}

	@Test
	public void naverPaidCompletesAndUnpaidCancels() throws Exception {
		AndroidPurchaseSystem.initPurchaseSystem(6, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtest", "app", false);
		NIAPHelper.payNext();
		// Naver reports "0" for the order id, purchase data and signature.
		assertEquals("complete gem_100 1 0 0 0", buy("gem_100"));
		assertEquals("cancel gem_100 1", buy("gem_100"));
	}

	@Test
	public void naverPayloadThatDoesNotMatchCancels() throws Exception {
		AndroidPurchaseSystem.initPurchaseSystem(6, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtest", "app", false);
		NIAPHelper.leaveOwned("gem_50", "another user's payload");
		NIAPHelper.payNext();
		// Although payNext was called, an owned item carrying a foreign payload turns the request
		// into a cancel.
		assertEquals("cancel gem_100 1", buy("gem_100"));
	}

	@Test
	public void samsungPaidCompletesAndUnpaidCancels() throws Exception {
		AndroidPurchaseSystem.initPurchaseSystem(7, null, "100000100001", false);
		SamsungIapHelper.payNext();
		assertEquals("complete gem_100 1 0 0 0", buy("gem_100"));
		assertEquals("cancel gem_100 1", buy("gem_100"));
	}

	@Test
	public void requestsTheCodeCannotServeEndInTheirAlerts() throws Exception {
		AndroidPurchaseSystem.initPurchaseSystem(2, "key", null, false);
		assertNull(buy("gem_100"));
		assertTrue(alert().startsWith("과금 정보가 잘못되었습니다."));
		// Channels 0 and 8 end in an alert that names the channel number.
		for (int channel : new int[] { 0, 8 }) {
			AndroidPurchaseSystem.initPurchaseSystem(channel, "key", "app", false);
			buy("gem_100");
			assertTrue(alert().startsWith("마켓 정보가 잘못되었습니다. CHANNEL=" + channel));
		}
		for (int channel : new int[] { 2, 6 }) {
			AndroidPurchaseSystem.initPurchaseSystem(channel, null, "app", false);
			AndroidPurchaseSystem.requestPurchase("gem_100", "Gem pack", 1, true);
			Robolectric.buildActivity(AndroidPurchaseActivity.class, shadowOf(app.activity).getNextStartedActivityForResult().intent).setup();
			assertTrue(alert().startsWith("Public key가 없습니다."));
		}
		// None of these five requests reaches the listener.
		assertTrue(heard.isEmpty());
	}

	@Test
	public void backKeyInThePurchaseActivityCancels() throws Exception {
		// Channel 0 ends in its alert (see the alert test); the back key there still reports a
		// cancel.
		AndroidPurchaseSystem.initPurchaseSystem(0, null, "app", false);
		AndroidPurchaseSystem.requestPurchase("gem_100", "Gem pack", 2, true);
		purchase = Robolectric.buildActivity(AndroidPurchaseActivity.class, shadowOf(app.activity).getNextStartedActivityForResult().intent).setup();
		// onKeyDown must return true, meaning the activity consumed the back key itself.
		assertTrue(purchase.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// Expects exactly one cancel, carrying the requested quantity of 2.
		assertEquals(Arrays.asList("cancel gem_100 2"), heard);
		assertTrue(purchase.get().isFinishing());
	}

	@Test
	public void debugLayoutShowsTheFiveChannelButtonsOverTheGame() {
		AndroidPurchaseSystem.setDebugUiLayout();
		ViewGroup content = app.activity.findViewById(android.R.id.content);
		// The overlay is taken as the last child added to the game's content view.
		LinearLayout overlay = (LinearLayout) content.getChildAt(content.getChildCount() - 1);
		List<String> buttons = new ArrayList<String>();
		for (int i = 0; i < overlay.getChildCount(); i++) buttons.add(((Button) overlay.getChildAt(i)).getText().toString());
		assertEquals(Arrays.asList("GOOGLE", "T-STORE", "OLLEH", "U-PLUS", "AMAZON"), buttons);
	}
}
