// Stand-in for Google Play's in-app billing service (a host, not rebuilt here). Billing is supported and
// nothing is owned: it answers unpaid. Only a test's own call to recordPurchase adds an owned purchase.
package com.android.vending.billing;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class InAppBillingService {

	private static ArrayList<String> purchaseData = new ArrayList<String>();
	private static ArrayList<String> signatures = new ArrayList<String>();

	public static int isBillingSupported(int apiVersion, String packageName, String type) {
		return 0;
	}

	public static Bundle getPurchases(int apiVersion, String packageName, String type) {
		Bundle owned = new Bundle();
		owned.putInt("RESPONSE_CODE", 0);
		owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchaseData));
		owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatures));
		return owned;
	}

	// The intent of Play's purchase screen for this product
	public static Intent getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent buy = new Intent("com.android.vending.billing.PURCHASE");
		buy.setPackage("com.android.vending");
		buy.putExtra("ITEM_ID", sku);
		buy.putExtra("DEVELOPER_PAYLOAD", developerPayload);
		return buy;
	}

	public static void recordPurchase(String data, String signature) {
		purchaseData.add(data);
		signatures.add(signature);
	}
}
