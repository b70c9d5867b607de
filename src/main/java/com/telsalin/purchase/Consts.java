/*
 * Collects the purchase module's shared constants: a version string, build flags, activity request
 * codes, numeric codes for sales channels, purchase outcomes and message display styles, and the
 * string keys under which values travel as Intent extras. Every field is a static final primitive
 * or String, so javac copies the value into each class that uses it. Changing one therefore means
 * recompiling those classes as well, not only this one.
 */
package com.telsalin.purchase;

public class Consts {

    /**
     * Printed by AndroidPurchaseSystemProperty.debugLog.
     */
    public static final String VERSION = "1.0.0";

    /**
     * Compile-time boolean constants, so the compiler drops any code guarded by one of them while
     * it is false.
     */
    public static final boolean DEBUG = true;
    public static final boolean DEBUG_LAYOUT = false;

    /**
     * Two separate constants; nothing ties them together, so switching between test and product
     * setups means editing both.
     */
    public static final boolean UNITE_PURCHASE_TEST = true;
    public static final boolean UNITE_PURCHASE_PRODUCT = false;

    // Action
    public static final int UNITE_PURCHASE_ACTIVITY_REQUEST_CODE = 15856127;
    /**
     * The three request codes are consecutive from the base (base, base+1, base+2), so a result
     * handler can tell the three flows apart by value; changing the base moves all three together.
     */
    public static final int UNITE_PURCHASE_CHANNEL_REQUEST_CODE = UNITE_PURCHASE_ACTIVITY_REQUEST_CODE + 1;
    public static final int UNITE_PURCHASE_GOOGLE_V3_REQUEST_CODE = UNITE_PURCHASE_ACTIVITY_REQUEST_CODE + 2;

    // Channel
    public static final int UNITE_PURCHASE_CHANNEL_NONE = 0;
    /**
     * Store channels are numbered 1 to 8 with no gaps, after the 0 of UNITE_PURCHASE_CHANNEL_NONE,
     * so each code names exactly one channel.
     */
    public static final int UNITE_PURCHASE_CHANNEL_AMAZON = 1;
    public static final int UNITE_PURCHASE_CHANNEL_GOOGLE = 2;
    public static final int UNITE_PURCHASE_CHANNEL_TSTORE = 3;
    public static final int UNITE_PURCHASE_CHANNEL_OLLEH = 4;
    public static final int UNITE_PURCHASE_CHANNEL_UPLUS = 5;
    public static final int UNITE_PURCHASE_CHANNEL_NAVER = 6;
    public static final int UNITE_PURCHASE_CHANNEL_SAMSUNG = 7;
    public static final int UNITE_PURCHASE_CHANNEL_HEXAUS = 8;

    // Code
    public static final int UNITE_PURCHASED_COMPLETE = 0;
    /**
     * Outcome codes run 0 to 6 and are all distinct; they are the int carried under the
     * result-code key.
     */
    public static final int UNITE_PURCHASED_RESTORE = 1;
    public static final int UNITE_PURCHASED_FAIL = 2;
    public static final int UNITE_PURCHASED_CANCEL = 3;
    public static final int UNITE_PURCHASED_REFUND = 4;
    public static final int UNITE_PURCHASED_SUPPORT = 5;
    public static final int UNITE_PURCHASED_ALREADY_OWNED = 6;

    // Message
    public static final int UNITE_PURCHASE_MESSAGE_SHOW_NONE = 0;
    /**
     * Display styles for a message: 0 shows nothing, 1 a toast, 2 an alert, whose title travels
     * under its own key below.
     */
    public static final int UNITE_PURCHASE_MESSAGE_SHOW_TOAST = 1;
    public static final int UNITE_PURCHASE_MESSAGE_SHOW_ALERT = 2;

    // Intent
    public static final String UNITE_PURCHASE_ACTION_APP_ID = "UNITE_PURCHASE_APP_ID"; // String
    /**
     * The key's String value, not the constant's name, is what goes into the Intent, and several
     * differ: this one is stored as UNITE_PURCHASE_SHOW_MESSAGE_TYPE. Sender and receiver must
     * both use the constant rather than retyping a name.
     */
    public static final String UNITE_PURCHASE_ACTION_MESSAGE_SHOW_TYPE = "UNITE_PURCHASE_SHOW_MESSAGE_TYPE";
    public static final String UNITE_PURCHASE_ACTION_MESSAGE_SHOW_TITLE = "UNITE_PURCHASE_SHOW_MESSAGE_ALERT_TITLE";

    public static final String UNITE_PURCHASE_ACTION_PAY_NAME = "UNITE_PURCHASE_PAY_NAME"; // String
    public static final String UNITE_PURCHASE_ACTION_CHANNEL = "UNITE_PURCHASE_CHANNEL"; // int
    public static final String UNITE_PURCHASE_ACTION_PUBLIC_KEY = "UNITE_PURCHASE_PUBLIC_KEY"; // String
    /**
     * The pay code may be stored as either a String or an int, so a reader has to handle both
     * types.
     */
    public static final String UNITE_PURCHASE_ACTION_PAY_CODE = "UNITE_PURCHASE_PAY_CODE"; // String or int
    public static final String UNITE_PURCHASE_ACTION_TEST = "UNITE_PURCHASE_TEST"; // boolean
    public static final String UNITE_PURCHASE_ACTION_CONSUMABLE = "UNITE_PURCHASE_PAY_CONSUMABLE"; // boolean

    public static final String UNITE_PURCHASE_ACTION_QUANTITY = "UNITE_PURCHASE_QUANTITY"; // int

    /**
     * Per-channel keys: this first block carries IP, port, INFO and TID, while the later blocks
     * share an IP, port, URI, DATA and server-type shape. Ports are ints and the rest Strings.
     */
    public static final String UNITE_PURCHASE_ACTION_TSTORE_BP_IP= "UNITE_PURCHASE_TSTORE_BP_IP"; // String
    public static final String UNITE_PURCHASE_ACTION_TSTORE_BP_PORT= "UNITE_PURCHASE_TSTORE_BP_PORT"; // int
    public static final String UNITE_PURCHASE_ACTION_TSTORE_BP_INFO= "UNITE_PURCHASE_TSTORE_BP_INFO"; // String
    public static final String UNITE_PURCHASE_ACTION_TSTORE_TID= "UNITE_PURCHASE_TSTORE_TID"; // String

    public static final String UNITE_PURCHASE_ACTION_UPLUS_BP_IP= "UNITE_PURCHASE_UPLUS_BP_IP"; // String
    public static final String UNITE_PURCHASE_ACTION_UPLUS_BP_PORT= "UNITE_PURCHASE_UPLUS_BP_PORT"; // int
    public static final String UNITE_PURCHASE_ACTION_UPLUS_BP_URI= "UNITE_PURCHASE_UPLUS_BP_URI"; // String
    public static final String UNITE_PURCHASE_ACTION_UPLUS_BP_DATA= "UNITE_PURCHASE_UPLUS_BP_DATA"; // String
    public static final String UNITE_PURCHASE_ACTION_UPLUS_SERVER_TYPE= "UNITE_PURCHASE_UPLUS_SERVER_TYPE"; // String

    public static final String UNITE_PURCHASE_ACTION_NAVER_BP_IP= "UNITE_PURCHASE_NAVER_BP_IP"; // String
    public static final String UNITE_PURCHASE_ACTION_NAVER_BP_PORT= "UNITE_PURCHASE_NAVER_BP_PORT"; // int
    public static final String UNITE_PURCHASE_ACTION_NAVER_BP_URI= "UNITE_PURCHASE_NAVER_BP_URI"; // String
    public static final String UNITE_PURCHASE_ACTION_NAVER_BP_DATA= "UNITE_PURCHASE_NAVER_BP_DATA"; // String
    public static final String UNITE_PURCHASE_ACTION_NAVER_SERVER_TYPE= "UNITE_PURCHASE_NAVER_SERVER_TYPE"; // String

    public static final String UNITE_PURCHASE_ACTION_SAMSUNG_BP_IP= "UNITE_PURCHASE_SAMSUNG_BP_IP"; // String
    public static final String UNITE_PURCHASE_ACTION_SAMSUNG_BP_PORT= "UNITE_PURCHASE_SAMSUNG_BP_PORT"; // int
    public static final String UNITE_PURCHASE_ACTION_SAMSUNG_BP_URI= "UNITE_PURCHASE_SAMSUNG_BP_URI"; // String
    public static final String UNITE_PURCHASE_ACTION_SAMSUNG_BP_DATA= "UNITE_PURCHASE_SAMSUNG_BP_DATA"; // String
    public static final String UNITE_PURCHASE_ACTION_SAMSUNG_SERVER_TYPE= "UNITE_PURCHASE_SAMSUNG_SERVER_TYPE"; // String

    /**
     * The returned-result key values all contain RTN_RESULT, which keeps them apart from the
     * request keys above that share the UNITE_PURCHASE_ prefix.
     */
    public static final String UNITE_PURCHASE_ACTION_RESULT_CODE = "UNITE_PURCHASE_RTN_RESULT_CODE"; // int
    public static final String UNITE_PURCHASE_ACTION_RESULT_MSG = "UNITE_PURCHASE_RTN_RESULT_MSG"; // String
    public static final String UNITE_PURCHASE_ACTION_RESULT_ORDER_ID = "UNITE_PURCHASE_RTN_RESULT_ORDER_ID"; // String
    public static final String UNITE_PURCHASE_ACTION_RESULT_PURCHASE_DATA = "UNITE_PURCHASE_RTN_RESULT_PURCHASE_DATA"; // String
    public static final String UNITE_PURCHASE_ACTION_RESULT_SIGNATURE = "UNITE_PURCHASE_RTN_RESULT_SIGNATURE"; // String
    /**
     * Distinct from the request's quantity key, so a requested and a returned quantity can sit in
     * the same Intent without overwriting each other.
     */
    public static final String UNITE_PURCHASE_ACTION_RESULT_QUANTITY = "UNITE_PURCHASE_RTN_RESULT_QUANTITY"; // int
}
