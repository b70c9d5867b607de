/* Stand-in for Samsung's in-app purchase library (see SamsungIapHelper): a payment made. */
package com.sec.android.iap.lib.vo;

/**
 * Fields are public; Samsung's uses getters.
 */
public class PurchaseVo {
	public final String itemGroupId;
	public final String itemId;
	public final String purchaseId;

	public PurchaseVo(String itemGroupId, String itemId, String purchaseId) {
		this.itemGroupId = itemGroupId;
		this.itemId = itemId;
		this.purchaseId = purchaseId;
	}
}
