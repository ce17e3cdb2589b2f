/*
 * Checks the premium purchase path: the buy flow started from the tweet dialog, the activity's
 * payload check, and IabHelper's rule that only purchases whose signature matches its public key
 * are handed on. Keys are made fresh with RSA and data is signed with SHA1withRSA, the scheme
 * verifiedPurchase checks, so each test controls which signatures match.
 */
package com.valteto.tweeet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.valteto.tweeet.billing.IabHelper;
import com.valteto.tweeet.billing.IabResult;
import com.valteto.tweeet.billing.Inventory;
import com.valteto.tweeet.billing.Purchase;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import tomorrowapps.com.tweeet.R;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

	/**
	 * Purchase JSON whose SKU and developer payload are both "premium".
	 */
	private static final String PREMIUM = "{\"productId\":\"premium\",\"developerPayload\":\"premium\"}";

	private static KeyPair keys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		return generator.generateKeyPair();
	}

	private static String sign(KeyPair keys, String data) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(keys.getPrivate());
		signature.update(data.getBytes("UTF-8"));
		// NO_WRAP gives a single Base64 line, which the helper's Base64.DEFAULT decoding accepts.
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	private static Intent purchaseResult(String data, String signature) {
		// Extras in the shape handleActivityResult reads: response code 0 plus the data and the
		// signature.
		return new Intent().putExtra(IabHelper.RESPONSE_CODE, 0)
				.putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, data)
				.putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, signature);
	}

	@Test
	public void goPremiumBuysButOnlyAVerifiedPurchaseWithItsPayloadCounts() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The neutral button of the dialog shown on tweeting starts the buy flow, with request
		// code 2 and item "premium".
		shadowOf(activity).clickMenuItem(R.id.action_tweeet);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult buy = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(2, buy.requestCode);
		assertEquals("premium", buy.intent.getStringExtra("ITEM_ID"));

		// Signed with a key pair made on the spot rather than the app's key. The activity is
		// expected to treat the result as unpaid: the ad stays shown and nothing is saved as
		// premium.
		shadowOf(activity).receiveResult(buy.intent, Activity.RESULT_OK, purchaseResult(PREMIUM, sign(keys(), PREMIUM)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("ispremium"));
		// The payload check accepts "premium" and rejects any other value.
		assertTrue(activity.verifyDeveloperPayload(new Purchase(PREMIUM)));
		assertFalse(activity.verifyDeveloperPayload(new Purchase("{\"productId\":\"premium\",\"developerPayload\":\"other\"}")));
	}

	@Test
	public void onlyPurchasesSignedWithTheAppsKeyAreHandedOn() throws Exception {
		KeyPair keys = keys();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		IabHelper helper = new IabHelper(activity, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
		final Object[] handedOn = new Object[2];
		helper.launchPurchaseFlow(activity, "premium", 2, new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				handedOn[0] = result;
				handedOn[1] = purchase;
			}
		}, "premium");
		// Changes only the payload, to "other". The signature still covers the original text, so
		// verification must fail.
		String tampered = PREMIUM.replace("premium\"}", "other\"}");
		// Request code 2 matches the launch, so the result is handled (true) and reported as a
		// failure with no purchase.
		assertTrue(helper.handleActivityResult(2, Activity.RESULT_OK, purchaseResult(tampered, sign(keys, PREMIUM))));
		assertTrue(((IabResult) handedOn[0]).isFailure());
		assertNull(handedOn[1]);
		helper.handleActivityResult(2, Activity.RESULT_OK, purchaseResult(PREMIUM, sign(keys, PREMIUM)));
		assertTrue(((IabResult) handedOn[0]).isSuccess());
		assertEquals("premium", ((Purchase) handedOn[1]).getSku());

		InAppBillingService.recordPurchase(PREMIUM, sign(keys, PREMIUM));
		// Both purchases share productId "premium". If the tampered one got through, it would
		// replace the genuine one in the inventory and the payload would read "other".
		InAppBillingService.recordPurchase(tampered, sign(keys, PREMIUM));
		final Inventory[] owned = new Inventory[1];
		helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				owned[0] = inventory;
			}
		});
		// The query runs on the main looper, so idling the looper delivers the inventory.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("premium", owned[0].getPurchase("premium").getDeveloperPayload());
	}
}
