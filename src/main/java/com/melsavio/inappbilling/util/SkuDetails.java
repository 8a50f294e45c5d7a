/*
 * Parses one item's JSON from the billing service's details list. productId is required, and a
 * missing one throws JSONException; title, price and description become empty strings when absent,
 * since optString returns "" for a missing key.
 */
package com.melsavio.inappbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's details as the billing service lists them in JSON.
 */
public class SkuDetails {
	private final String mSku;
	private final String mTitle;
	private final String mPrice;
	private final String mDescription;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.getString("productId");
		mTitle = o.optString("title");
		mPrice = o.optString("price");
		mDescription = o.optString("description");
	}

	public String getSku() {
		return mSku;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getDescription() {
		return mDescription;
	}
}
