/*
 * Static fields that Java code fills and the engine reads: the store key, the push registration id
 * and pushed item, and the last purchase's JSON and signature; the setters only assign.
 */
package com.dorvovio.larvaheroessocial.gptouchplus;

/**
 * Values handed to the engine, which reads these statics.
 */
public class GpTouchGameInit {
	/* Google Play licence key; the engine sets it. The sample placeholder is refused by IapGoogle. */
	public static String mPublicKey = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";

	public static String mPushID = null;
	/**
	 * Set to 1 when the last push carried an item and 0 when its item was empty, as PushTest
	 * shows.
	 */
	public static int mPushItem = 0;
	public static String mPushItemCode = null;

	public static String mPurchaseCode = null;
	public static String mSignatureCode = null;

	public static String Get_PublicKey() {
		return mPublicKey;
	}

	public static void setPushID(String pushId) {
		mPushID = pushId;
	}

	public static void SetPushItem(int pushItem) {
		mPushItem = pushItem;
	}

	public static void SetPushItemCode(String itemCode) {
		mPushItemCode = itemCode;
	}

	public static void SetPurchaseCode(String purchaseJson) {
		mPurchaseCode = purchaseJson;
	}

	public static void SetSignatureCode(String signature) {
		mSignatureCode = signature;
	}
}
