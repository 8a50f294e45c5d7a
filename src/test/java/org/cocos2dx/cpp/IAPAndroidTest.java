/*
 * Drives IAPAndroid through redirectMethod with JSON arguments, the way native code calls it,
 * against products added to PlayBillingService. It then checks the redirectMethodToCpp lines that
 * reach native code.
 */
package org.cocos2dx.cpp;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class IAPAndroidTest extends GameTest {
	private static final String CALL = "redirectMethodToCpp ";

	@Test
	public void requestItemsAnswersKnownItemsAndFailsUnknownOnes() throws Exception {
		play.addProduct("gem", "Gems", "$1", "Shiny");
		startGame();
		// sword was never added, so it comes back as an item failure with code 4, reported before
		// the success list for gem.
		IAPAndroid.redirectMethod("requestItems", "[\"gem\", \"sword\"]");
		assertEquals(List.of(CALL + "onRequestItemFailure {\"itemid\":\"sword\",\"errorcode\":4,\"desc\":\"Item unavailable\"}",
				CALL + "onRequestItemSuceess [{\"name\":\"Gems\",\"price\":\"$1\",\"priceLocale\":\"$1\",\"itemid\":\"gem\",\"desc\":\"Shiny\"}]"),
				nativeCalls(2));
	}

	@Test
	public void buyingShowsThePurchaseScreenAndReportsWhatCameOfIt() throws Exception {
		play.addProduct("gem", "Gems", "$1", "Shiny");
		ShadowActivity game = shadowOf(startGame().get());
		IAPAndroid.redirectMethod("requestBuyItem", "{\"itemid\":\"gem\"}");
		// 10000 is the request code that IAPAndroid uses for purchases.
		assertEquals(10000, game.getLastIntentSenderRequest().requestCode);
		// Cancelling reports onBuyCancel with an empty argument.
		game.callOnActivityResult(10000, RESULT_CANCELED, null);
		IAPAndroid.redirectMethod("requestBuyItem", "{\"itemid\":\"gem\"}");
		// This signature does not verify against the app's key, so IabHelper reports -1003 and
		// IAPAndroid turns it into onBuyFailure with the sku.
		game.callOnActivityResult(10000, RESULT_OK, new Intent().putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk")
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gem\",\"purchaseToken\":\"paid\"}"));
		// An unknown item fails at getBuyIntent with code 4 and an empty itemid; the unknown
		// method sellItem is only logged.
		IAPAndroid.redirectMethod("requestBuyItem", "{\"itemid\":\"sword\"}");
		IAPAndroid.redirectMethod("sellItem", "{\"itemid\":\"gem\"}");
		assertEquals(List.of(CALL + "onBuyCancel ",
				CALL + "onBuyFailure {\"itemid\":\"gem\",\"errorcode\":-1003,\"desc\":\"Signature verification failed for sku gem\"}",
				CALL + "onBuyFailure {\"itemid\":\"\",\"errorcode\":4,\"desc\":\"Unable to buy item sword\"}"), nativeCalls(3));
		assertTrue(logs(IAPAndroid.TAG).contains("Invalid method name : sellItem"));
	}

	@Test
	public void buyingWithoutBillingSetUpFailsWith99999() throws Exception {
		// An unbindable billing action makes bindService fail, so setup logs response 3, and a
		// later purchase fails with IAPAndroid's own code 99999 without reaching the service.
		shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		startGame();
		assertTrue(logs(IAPAndroid.TAG).get(0).endsWith("(response 3)"));
		IAPAndroid.redirectMethod("requestBuyItem", "{\"itemid\":\"gem\"}");
		assertTrue(nativeCalls(1).get(0).startsWith(CALL + "onBuyFailure {\"itemid\":\"gem\",\"errorcode\":99999,"));
	}
}
