/*
 * Wraps the in-app billing calls for one-time items: checking support, listing owned purchases and
 * running a purchase. Every call passes API version 3 and the app's package name. Every purchase
 * handed on, from the inventory or from a finished buy, first passes verifiedPurchase, which
 * checks its signature against the public key given at construction. launchPurchaseFlow stores the
 * request code and listener that handleActivityResult later matches and calls, so it must run
 * first, and a newer launch replaces the earlier pair.
 */
package com.valteto.tweeet.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

public class IabHelper {

	/**
	 * The billing response that means success; IabResult.isSuccess compares against it.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * The helper's own negative codes: -1003 when the signature check fails, -1005 when a buy ends
	 * without a usable result.
	 */
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Keys of the intent extras and bundle entries that the billing service returns.
	 */
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private Context mContext;
	private String mSignatureBase64;
	private boolean mDebugLog;
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// Holds the application context rather than the one passed in, so the helper does not keep
		// an activity alive.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		// Runs synchronously: the listener is called before startSetup returns, and the message
		// reports support only for response 0.
		int response = InAppBillingService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
		listener.onIabSetupFinished(new IabResult(response, "Billing supported: " + (response == BILLING_RESPONSE_RESULT_OK)));
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// Posted to the main looper, so both the work and the listener run there, later, when that
		// looper processes the message.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Bundle owned = InAppBillingService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
				ArrayList<String> data = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
				ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
				Inventory inventory = new Inventory();
				// Data and signatures are paired by index. Entries that fail verification are
				// dropped, and the result code is left unchanged.
				for (int i = 0; i < data.size(); i++) {
					Purchase purchase = verifiedPurchase(data.get(i), signatures.get(i));
					if (purchase != null) {
						inventory.addPurchase(purchase);
					}
				}
				listener.onQueryInventoryFinished(new IabResult(owned.getInt(RESPONSE_CODE), "Inventory refreshed"), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// Kept for handleActivityResult; only the latest flow's request code and listener are
		// remembered.
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
		act.startActivityForResult(InAppBillingService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData), requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes are left to the caller, which receives false.
		if (requestCode != mRequestCode) {
			return false;
		}
		IabResult result;
		Purchase purchase = null;
		// A missing response code counts as OK. A null intent, any result other than RESULT_OK, or
		// a nonzero code all become -1005.
		if (data == null || resultCode != Activity.RESULT_OK
				|| data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK) != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "Purchase cancelled or failed");
		} else {
			purchase = verifiedPurchase(data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA), data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
			// For example, RESULT_OK with code 0 and a matching signature gives 0 and the
			// purchase; a mismatched signature gives -1003 and null.
			result = purchase == null ? new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed")
					: new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
		}
		// Called for every matching request code, whether the buy succeeded or not.
		mPurchaseListener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	// The purchase, when its data is signed (SHA1withRSA) by the key the helper was made with; else null
	private Purchase verifiedPurchase(String purchaseData, String signature) {
		try {
			// The stored key is decoded from Base64 as an X.509 public key on each call.
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			sig.update(purchaseData.getBytes("UTF-8"));
			if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
				return new Purchase(purchaseData);
			}
			logDebug("Signature does not match the purchase data.");
		} catch (Exception e) {
			// Any failure, such as bad Base64, a null data string or data that is not a JSON
			// object, yields null rather than an exception.
			logDebug("Purchase not verified: " + e);
		}
		return null;
	}

	private void logDebug(String msg) {
		// Messages are written only after enableDebugLogging(true).
		if (mDebugLog) {
			Log.d("IabHelper", msg);
		}
	}
}
