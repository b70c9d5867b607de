/*
 * Checks both purchase paths: BillingManager.requestPurchase inside the running Natives, and the
 * IapGoogle activity started for a SKU. Each test scripts the store through static BillingClient
 * or IabHelper calls (payNextFlow, leaveOwned) and lets frames run. It then reads the outcome the
 * engine would see in GpTouchRenderer and GpTouchGameInit, and whether the item is still owned. A
 * paid purchase must end with state 1024, result 1 and the item consumed. An unpaid one must end
 * with state 1027 and result -1.
 */
package com.dorvovio.larvaheroessocial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.dorvovio.larvaheroessocial.gptouchplus.GpTouchGameInit;
import com.dorvovio.larvaheroessocial.gptouchplus.GpTouchRenderer;
import com.dorvovio.larvaheroessocial.iap.IapGoogle;
import com.dorvovio.larvaheroessocial.network.GpTouchNetwork;
import com.telsalin.purchase.google.util.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The engine's purchase calls, made on what Natives starts. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayPurchaseTest {
	/**
	 * Captured when the class loads, before any test changes the key, so restoreKey can put it
	 * back.
	 */
	private static final String PLACEHOLDER_KEY = GpTouchGameInit.mPublicKey;
	private AppRun app;

	@Before
	public void start() {
		// BillingClient and IabHelper keep their scripted state in statics, so it is reset before
		// every test.
		BillingClient.reset();
		IabHelper.reset();
		// Zeroed so that a value left by an earlier test cannot pass for a new outcome.
		GpTouchRenderer.mPurchaseState = 0;
		GpTouchRenderer.mPurchaseResult = 0;
		app = new AppRun();
		app.frame();
	}

	@After
	public void restoreKey() {
		GpTouchGameInit.mPublicKey = PLACEHOLDER_KEY;
	}

	private boolean owned() {
		// A new client sees the same static purchases; an empty list means the item was consumed.
		return !BillingClient.newBuilder(app.activity).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty();
	}

	@Test
	public void paidPurchaseIsConsumedAndReported() {
		BillingClient.payNextFlow();
		// Item 3 maps to larvacandy_new_3000, as the productId check below shows.
		Natives.mBillingManager.requestPurchase(3);
		app.frame();
		assertEquals(1024, GpTouchRenderer.mPurchaseState);
		assertEquals(1, GpTouchRenderer.mPurchaseResult);
		assertTrue(GpTouchGameInit.mPurchaseCode.contains("\"productId\":\"larvacandy_new_3000\""));
		assertNotNull(GpTouchGameInit.mSignatureCode);
		assertFalse(owned());
	}

	@Test
	public void unpaidPurchaseIsReportedAsFailed() {
		Natives.mBillingManager.requestPurchase(3);
		app.frame();
		assertEquals(1027, GpTouchRenderer.mPurchaseState);
		assertEquals(-1, GpTouchRenderer.mPurchaseResult);
	}

	@Test
	public void ownedItemIsConsumedThenTheFlowIsLaunchedOnceMore() {
		BillingClient.leaveOwned("larvacandy_new_3000");
		BillingClient.payNextFlow();
		Natives.mBillingManager.requestPurchase(3);
		app.frame();
		// Two frames are needed: the owned item is consumed first, and only then is the flow
		// launched again.
		app.frame();
		assertEquals(1024, GpTouchRenderer.mPurchaseState);
		assertFalse(owned());
	}

	private ActivityController<IapGoogle> startIapGoogle(String sku) {
		GpTouchNetwork.pItemPaycode = sku;
		// Going through startActivityForResult lets the shadow record the intent, which then
		// builds the IapGoogle under test; setup runs its create, start and resume.
		app.activity.startActivityForResult(new Intent(app.activity, IapGoogle.class), 1);
		Intent started = shadowOf(app.activity).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(IapGoogle.class, started).setup();
	}

	@Test
	public void iapGooglePaidConsumesAndFinishesOk() {
		// Any value other than the placeholder gets past IapGoogle's key check.
		GpTouchGameInit.mPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtest";
		IabHelper.payNextFlow();
		ActivityController<IapGoogle> iap = startIapGoogle("larvagem_new_1500");
		app.runUntil(() -> iap.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(iap.get()).getResultCode());
		assertEquals(1024, GpTouchRenderer.mPurchaseState);
		assertNull(new IabHelper(app.activity, "").queryInventory(false, null).getPurchase("larvagem_new_1500"));
	}

	@Test
	public void iapGoogleOwnedItemIsConsumedThenBought() {
		GpTouchGameInit.mPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtest";
		IabHelper.leaveOwned("larvagem_new_1500");
		IabHelper.payNextFlow();
		ActivityController<IapGoogle> iap = startIapGoogle("larvagem_new_1500");
		app.runUntil(() -> iap.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(iap.get()).getResultCode());
		assertEquals(1024, GpTouchRenderer.mPurchaseState);
		assertEquals(1, GpTouchRenderer.mPurchaseResult);
		assertNull(new IabHelper(app.activity, "").queryInventory(false, null).getPurchase("larvagem_new_1500"));
	}

	@Test
	public void iapGoogleUnpaidAlertsAndFinishesWithResultZero() {
		GpTouchGameInit.mPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtest";
		ActivityController<IapGoogle> iap = startIapGoogle("larvagem_new_1500");
		app.runUntil(() -> iap.get().isFinishing());
		// 0 is Activity.RESULT_CANCELED.
		assertEquals(0, shadowOf(iap.get()).getResultCode());
		assertEquals(1027, GpTouchRenderer.mPurchaseState);
		assertEquals(-1, GpTouchRenderer.mPurchaseResult);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error: Error purchasing"));
	}

	@Test
	public void iapGoogleRefusesThePlaceholderKey() {
		// With the placeholder key still set, setup throws before any purchase starts.
		RuntimeException refused = assertThrows(RuntimeException.class, () -> startIapGoogle("larvagem_new_1500"));
		assertTrue(refused.getMessage().contains("public key"));
	}
}
