/*
 * Wraps Google Play's in-app billing service for one app. startSetup binds to the service and
 * records whether billing API 3 for "inapp" items is supported, and later calls go through the
 * bound interface held in mService. A purchase starts in launchPurchaseFlow, which stores the
 * request code and listener, and ends in handleActivityResult, to which the host activity must
 * forward its results. queryInventoryAsync and consumeAsync make the service call on a new thread
 * and post the listener call back through mMainHandler. Purchase data reaches callers as a success
 * only after verifyPurchase checks its signature against the key given to the constructor.
 */
package com.melsavio.inappbilling.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to Google Play's billing service (API 3, "inapp" items). The async calls report on the main thread.
 * A purchase counts only when its signature verifies with the app's public key.
 */
public class IabHelper {
	/**
	 * Codes 0 and 3 are the billing service's own answers; the negative codes are produced here
	 * for failures on this side, such as a remote exception or a signature that does not verify.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_NOT_SET_UP = -1008;
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * Only the inventory and consume listeners are posted to the main thread; the setup listener
	 * runs inside onServiceConnected or startSetup, and the purchase listener inside
	 * launchPurchaseFlow or handleActivityResult.
	 */
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Handler on the main looper that carries results from the worker threads back to the
	 * listeners.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog;
	/**
	 * True only after the bound service answered isBillingSupported with OK; launchPurchaseFlow
	 * and queryInventoryAsync check it, and dispose clears it.
	 */
	private boolean mSetupDone;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * The request code and listener of the purchase in flight; handleActivityResult matches on the
	 * code and clears the listener, so a second result for the same code is ignored.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		// The application context is kept rather than the one passed in, so bind and unbind use
		// the same context and no activity is held.
		mContext = context.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/** Binds to the billing service; a bind that fails reports billing unavailable. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// The capability check runs in the connection callback once the binder arrives; any
		// exception becomes IABHELPER_REMOTE_EXCEPTION, so the listener is told in every case.
		mServiceConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (Exception e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				// Setup counts as done only on an exact OK; a reply of 3, for example, leaves
				// mSetupDone false and the listener gets response 3 with the "not supported"
				// message.
				mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
				listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful." : "Billing v3 not supported."));
			}

			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// When bindService returns false no connection callback follows, so the connection is
		// dropped (dispose then has nothing to unbind) and the listener hears BILLING_UNAVAILABLE
		// at once, on the caller's thread.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/**
	 * Unbinds only if a bind succeeded, then resets all state; purchases and queries need a new
	 * startSetup afterwards.
	 */
	public void dispose() {
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mSetupDone = false;
	}

	/**
	 * Throws IllegalStateException when not set up. A refusal of the billing service reaches the listener;
	 * else the purchase screen starts, and its result comes through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		// Unlike queryInventoryAsync, which reports IABHELPER_NOT_SET_UP to its listener, this
		// refuses by throwing.
		if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up.");
		try {
			Bundle buyIntent = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntent.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
			// Code and listener are stored before the screen starts, so handleActivityResult can
			// match its result; on a refusal above, neither is touched.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// Any exception from getBuyIntent onward, including a missing BUY_INTENT, reaches the
			// listener as IABHELPER_REMOTE_EXCEPTION.
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to start the purchase: " + e), null);
		}
	}

	/** False for any result but the pending purchase's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is handled only if it carries the stored code and a listener is pending; the
		// listener is cleared before any callback, so a repeat delivery returns false.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		// With no data the response is IABHELPER_BAD_RESPONSE; an Intent without RESPONSE_CODE
		// reads as 0, which is OK.
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", 0);
		// Cancel is checked first, so it wins over any response code in the data.
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			return true;
		}
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			// A non-OK service code is passed on as it is; an OK code with a result other than
			// RESULT_OK becomes IABHELPER_UNKNOWN_PURCHASE_RESPONSE. For example, RESULT_OK with
			// code 7 reports 7.
			int failure = response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_UNKNOWN_PURCHASE_RESPONSE;
			listener.onIabPurchaseFinished(new IabResult(failure, "Problem purchasing item."), null);
			return true;
		}
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		Purchase purchase;
		// JSON that fails to parse or lacks productId, or absent purchase data, is reported as
		// IABHELPER_BAD_RESPONSE with no purchase.
		try {
			purchase = new Purchase(purchaseData);
		} catch (Exception e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data."), null);
			return true;
		}
		// A purchase that fails verification still reaches the listener, with
		// IABHELPER_VERIFICATION_FAILED, so the caller can read its sku.
		if (verifyPurchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
		}
		return true;
	}

	/** Reads the verified owned purchases and, if asked, the details of moreSkus, off the main thread. */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		// Not being set up is reported straight to the listener on the caller's thread rather than
		// thrown.
		if (!mSetupDone) {
			listener.onQueryInventoryFinished(new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up."), null);
			return;
		}
		// The service calls block, so they run on a new thread; the Inventory is filled there and
		// reaches the listener only through the main-thread post.
		new Thread(new Runnable() {
			public void run() {
				final Inventory inventory = new Inventory();
				int response;
				try {
					response = queryPurchases(inventory);
					// Details are fetched only if the owned purchases came back OK, so the
					// listener sees the first non-OK code.
					if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
						response = querySkuDetails(inventory, moreSkus);
					}
				} catch (JSONException e) {
					response = IABHELPER_BAD_RESPONSE;
				} catch (Exception e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				final IabResult result = new IabResult(response, "Inventory refresh: " + response);
				mMainHandler.post(new Runnable() {
					public void run() {
						// A failed refresh passes a null inventory, even if some purchases had
						// already been added.
						listener.onQueryInventoryFinished(result, result.isSuccess() ? inventory : null);
					}
				});
			}
		}).start();
	}

	/** Consumes by the purchase's token, off the main thread. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		// If the service is not connected, mService is null, the call throws, and the listener
		// gets IABHELPER_REMOTE_EXCEPTION.
		new Thread(new Runnable() {
			public void run() {
				int response;
				try {
					response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
				} catch (Exception e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				final IabResult result = new IabResult(response, "Consuming sku " + purchase.getSku() + ": " + response);
				mMainHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	/**
	 * Asks with a null continuation token and keeps only the purchases whose signature at the same
	 * index verifies; the others are dropped without being reported. A later purchase with the
	 * same sku replaces an earlier one in the inventory.
	 */
	private int queryPurchases(Inventory inventory) throws Exception {
		Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
		int response = owned.getInt("RESPONSE_CODE");
		if (response != BILLING_RESPONSE_RESULT_OK) return response;
		ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		for (int i = 0; i < purchases.size(); i++) {
			if (verifyPurchase(purchases.get(i), signatures.get(i))) {
				inventory.addPurchase(new Purchase(purchases.get(i)));
			}
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	private int querySkuDetails(Inventory inventory, List<String> skus) throws Exception {
		Bundle query = new Bundle();
		// The skus are copied because the Bundle takes an ArrayList; a null moreSkus throws here,
		// and queryInventoryAsync reports IABHELPER_REMOTE_EXCEPTION.
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
		int response = details.getInt("RESPONSE_CODE");
		if (response != BILLING_RESPONSE_RESULT_OK) return response;
		// Each entry is stored under its productId; a malformed entry ends the whole query with a
		// JSONException.
		for (String json : details.getStringArrayList("DETAILS_LIST")) {
			inventory.addSkuDetails(new SkuDetails(json));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/** SHA1withRSA with the base64 X.509 public key; a key or signature that does not decode verifies nothing. */
	private boolean verifyPurchase(String purchaseData, String signature) {
		try {
			// The key is decoded and parsed on every call; a failure in decoding, parsing or
			// verifying, or a null signature, is caught and counts as unverified.
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			sig.update(purchaseData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			if (mDebugLog) Log.d("IabHelper", "Signature not verified: " + e);
			return false;
		}
	}
}
