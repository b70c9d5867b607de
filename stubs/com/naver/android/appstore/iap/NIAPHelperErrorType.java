/* Stand-in for Naver App Store's in-app purchase helper (see NIAPHelper). */
package com.naver.android.appstore.iap;

public enum NIAPHelperErrorType {
	NEED_INSTALL_OR_UPDATE_APPSTORE,
	USER_NOT_LOGGED_IN,
	NETWORK_ERROR,
	SIGNATURE_VERIFICATION_ERROR,
	PURCHASE_PROCESS_NOT_WORKED,
	PRODUCT_ALREADY_OWNED,
	PRODUCT_NOT_OWNED
}
