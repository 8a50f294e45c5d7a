// Stand-in for Google Play's billing service under Robolectric: it serves the products its caller adds and answers
// unpaid. It owns nothing (consuming answers 8), refuses unknown SKUs (4), and its purchase screen's result is the
// caller's to give, as a user would.
package com.melsavio.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

public class PlayBillingService extends IInAppBillingService.Stub {
	private final Map<String, String> products = new HashMap<String, String>();

	public static PlayBillingService bind(Application app) {
		PlayBillingService service = new PlayBillingService();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), service);
		return service;
	}

	public PlayBillingService addProduct(String sku, String title, String price, String description) throws JSONException {
		products.put(sku, new JSONObject().put("productId", sku).put("title", title).put("price", price)
				.put("description", description).toString());
		return this;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Subscriptions also get 3 here, but Play's service answers 0 when it supports them.
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (products.containsKey(sku)) details.add(products.get(sku));
		}
		// No RESPONSE_CODE is put, unlike Play's reply, which carries one.
		Bundle answer = new Bundle();
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		// Play also sends RESPONSE_CODE and INAPP_PURCHASE_ITEM_LIST, both left out here.
		Bundle answer = new Bundle();
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return answer;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		// On success no RESPONSE_CODE is put, but Play puts 0 beside BUY_INTENT.
		Bundle answer = new Bundle();
		if (products.containsKey(sku)) {
			Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, screen, 0));
		} else {
			answer.putInt("RESPONSE_CODE", 4);
		}
		return answer;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return 8;
	}
}
