/* Stand-in for the in-app billing helper (see IabHelper): the purchases owned. */
package com.telsalin.purchase.google.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
	private final List<Purchase> mPurchases;

	Inventory(List<Purchase> purchases) {
		mPurchases = new ArrayList<Purchase>(purchases);
	}

	public Purchase getPurchase(String sku) {
		for (Purchase purchase : mPurchases) {
			if (purchase.getSku().equals(sku)) return purchase;
		}
		return null;
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchases);
	}
}
