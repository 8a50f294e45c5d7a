/*
 * Bridges native C++ game code to in-app billing through one shared, static IabHelper. Native code
 * calls redirectMethod, which dispatches to a product query or a purchase. Each path ends in an
 * IabHelper callback listener, which reports back to C++ through callNativeMethodToCp using JSON
 * strings. Successful purchases, and owned items found during a query, are consumed and then
 * reported as buy successes. The required call order is init, then onStart before any request, and
 * onDestroy last.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melsavio.inappbilling.util.IabHelper;
import com.melsavio.inappbilling.util.IabResult;
import com.melsavio.inappbilling.util.Inventory;
import com.melsavio.inappbilling.util.Purchase;
import com.melsavio.inappbilling.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPAndroid{

	/**
	 * Set by init and needed by onStart and launchPurchaseFlow, so init must run first.
	 */
	static Activity activity;
	/**
	 * Created in onStart and set to null in onDestroy; every request and consume path dereferences
	 * it.
	 */
	static IabHelper mHelper;
	static String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	static String TAG = "IAPAndroid";

	public static void init(Activity balance) {
		activity = balance;
	}
	
	public static void test(){}
	
	static void callNativeMethodToCp(final String method, final String data){
		// Runs the native callback on the GL thread, not on the billing callback's thread, so C++
		// receives results on its own rendering thread.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable()  
		{  
		    @Override
		    public void run()
		    {
		    	redirectMethodToCpp(method, data);
		    }  
		});
	}

	public static void consumeItem(final Purchase info) {
		// The consume is posted to the main looper, so callers on other threads can start it.
		Handler refresh = new Handler(Looper.getMainLooper());
		refresh.post(new Runnable() {
			public void run() {
				mHelper.consumeAsync(info, mConsumeFinishedListener);
			}
		});
	}

	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				// Code 7 is handled like a success when a purchase object comes back, so the item
				// is consumed and reported through onBuySuccess; without one, it is reported as a
				// failure with an empty item id.
				if (result.getResponse() == 7) {
					if(purchase != null){
						consumeItem(purchase);
					}else{
						onBuyFailure("", result.getResponse(), result.getMessage());
					}
				} else if (result.getResponse() == -1005
						|| result.getResponse() == 1) {
					// Codes -1005 and 1 are reported as a cancel, with no error code sent to
					// native code.
					onBuyCancel();
				} else {
					onBuyFailure(purchase != null ? purchase.getSku() : "", result.getResponse(), result.getMessage());
				}
			} else {
				consumeItem(purchase);
			}
		}
	};

	/**
	 * Shared between requestProduct, which clears and refills it, and the inventory listener,
	 * which reads it; a new request replaces the previous list.
	 */
	static ArrayList<String> listSku = new ArrayList<String>();

	static IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure() || inventory == null){
				Log.e("", "Failure to get queryInventory");
				// A failed query sends an empty item id, because no single SKU is at fault.
				onRequestItemFailure("", result.getResponse(), result.getMessage());
				return;
			}
			ArrayList<SkuDetails> listItem = new ArrayList<SkuDetails>();
			if(listSku != null){
				// For input ["a","b"] where only "a" has details, "b" gets its own failure
				// callback with code 4, and a success callback follows with just "a".
				for(int i=0;i<listSku.size();i++){
					if(!inventory.hasDetails(listSku.get(i))){
						onRequestItemFailure(listSku.get(i), 4, "Item unavailable");
					}else{
						listItem.add(inventory.getSkuDetails(listSku.get(i)));
					}
				}
			}
			if(listItem.size() > 0){
				onRequestItemSuceess(listItem);
			}
			// Every owned purchase found in the inventory is consumed, which leads to onBuySuccess
			// for it, so buys left unconsumed earlier are delivered on the next product query.
			List<String> owned = inventory.getAllOwnedSkus();
			if (owned != null) {
				for (int i = 0; i < owned.size(); i++) {
					Purchase coinsPurchase = inventory.getPurchase(owned.get(i));
					if (coinsPurchase != null) {
						Log.d(TAG, "Consuming purchased item : " + owned.get(i));
						mHelper.consumeAsync(inventory.getPurchase(owned.get(i)),
								mConsumeFinishedListener);
					}
				}
			}
		}
	};

	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
				Log.e("consume ", "consume success!");
				// The success report is sent only after consumption, so a purchase is credited
				// once the item can be bought again.
				onBuySuccess(purchase.getSku());
			}else {
				Log.e("consume ", "consume errors!" + result.getMessage());
				onBuyFailure(purchase.getSku(), result.getResponse(), result.getMessage());
			}
		}
	};
	
	native static void redirectMethodToCpp(String methodName, String data);

	// callback inapp
	private static void onBuySuccess(String id) {
		callNativeMethodToCp("onBuySuccess", id);
	}

	private static void onBuyCancel() {
		callNativeMethodToCp("onBuyCancel", "");
	}

	private static void onBuyFailure(String id, int code, String msg) {
		// If a JSONException occurs, native code receives an empty string in place of the JSON
		// object.
		JSONObject obj = new JSONObject();
		String json = "";
		try {
			obj.put("itemid", id);
			obj.put("errorcode", code);
			obj.put("desc", msg);
			json = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callNativeMethodToCp("onBuyFailure", json);
	}

	private static void onRequestItemSuceess(ArrayList<SkuDetails> items) {
		JSONArray obj = new JSONArray();
		for(int i=0;i<items.size();i++){
			JSONObject item = new JSONObject();
			try {
				item.put("name", items.get(i).getTitle());
				// The price and priceLocale keys both carry getPrice().
				item.put("price", items.get(i).getPrice());
				item.put("priceLocale", items.get(i).getPrice());
				item.put("itemid", items.get(i).getSku());
				item.put("desc", items.get(i).getDescription());
				obj.put(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String json = obj.toString();
		callNativeMethodToCp("onRequestItemSuceess", json);
	}

	private static void onRequestItemFailure(String id, int code, String msg) {
		JSONObject obj = new JSONObject();
		String json = "";
		try {
			obj.put("itemid", id);
			obj.put("errorcode", code);
			obj.put("desc", msg);
			json = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callNativeMethodToCp("onRequestItemFailure", json);
	}

	// ///////////////////////lifecycle

	public static void onDestroy() {
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
	}

	public static boolean handleActivityResuilt(int requestCode,
			int resultCode, Intent data) {
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	// ///////////////////////////////method from cp
	
	public static void redirectMethod(String method, String json){
		Log.e("AppActivity", "begin redirect method : " + json);
		// Method names are matched case-insensitively; unknown names are only logged and get no
		// callback.
		if("requestBuyItem".equalsIgnoreCase(method)){
			requestBuyItem(json);
		}else if("requestItems".equalsIgnoreCase(method)){
			requestProduct(json);
		}else{
			Log.e("IAPAndroid", "Invalid method name : " + method);
		}
	}

	public static void requestProduct(String arraySkuString) {
		JSONArray itemArray = null;
		try {
			// If the JSON does not parse, no query is posted and native code gets no callback.
			itemArray = new JSONArray(arraySkuString);
			listSku.clear();
			for (int i = 0; i < itemArray.length(); i++) {
				String itemid = itemArray.getString(i);
				listSku.add(itemid);
			}
			Handler refresh = new Handler(Looper.getMainLooper());
			refresh.post(new Runnable() {
				public void run() {
					// The true argument asks for SKU details as well as purchases, which the
					// listener needs for hasDetails and getSkuDetails.
					mHelper.queryInventoryAsync(true, listSku, mReceivedInventoryListener);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void requestBuyItem(String data) {
		Log.e("AppActivity", "requestBuyItem data = " + data);
		JSONObject object = null;
		try {
			object = new JSONObject(data);
			// optString yields an empty string when itemid is absent, so the purchase flow still
			// starts, with an empty SKU.
			String itemid = object.optString("itemid");
			try {
				// The purchase result arrives in mPurchaseFinishedListener only after the activity
				// result is passed through handleActivityResuilt; the payload string is built from
				// the item id.
				mHelper.launchPurchaseFlow(activity, itemid, 10000, mPurchaseFinishedListener, "mypurchasetoken" + itemid);
			} catch (Exception e1) {
				e1.printStackTrace();
				// Any exception from starting the flow is reported as error code 99999.
				onBuyFailure(itemid, 99999,
						"In-app purchase setup failed. Please check your internet connection, quit game and try again!");
			}
		} catch (JSONException e) {
			// Malformed request JSON is only printed, and native code hears nothing.
			e.printStackTrace();
		}
	}
	
	public static void onStart() {

		mHelper = new IabHelper(activity, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);

		// Setup runs asynchronously; its result is only logged and nothing is sent to native code.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					Log.e(TAG, "In-app Billing setup failed: " + result);
				} else {
					Log.e(TAG, "Setup successful. Querying inventory.");
				}
			}
		});

	}
}
