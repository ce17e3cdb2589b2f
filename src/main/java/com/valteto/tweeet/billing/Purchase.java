/*
 * Parses one purchase's JSON, keeping its productId as the SKU, its developer payload, and the raw
 * text for toString.
 */
package com.valteto.tweeet.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

	private String sku;
	private String developerPayload;
	private String originalJson;

	/**
	 * Throws JSONException unless the text is a JSON object; a missing field reads as an empty
	 * string.
	 */
	public Purchase(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		sku = o.optString("productId");
		developerPayload = o.optString("developerPayload");
		originalJson = json;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	@Override
	public String toString() {
		return "Purchase: " + originalJson;
	}
}
