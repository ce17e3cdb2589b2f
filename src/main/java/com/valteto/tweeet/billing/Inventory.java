/*
 * Owned purchases keyed by SKU: a later purchase with the same SKU replaces the earlier one, and
 * getPurchase returns null for one not owned.
 */
package com.valteto.tweeet.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	private Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}
}
