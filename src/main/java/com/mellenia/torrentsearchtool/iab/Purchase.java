/*
 * Parses the purchase JSON once in the constructor and keeps the original text and the signature
 * next to the fields it reads. Inventory keys each purchase by getSku. Missing fields fall back to
 * defaults instead of failing.
 */
package com.mellenia.torrentsearchtool.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: its JSON and the store's signature of it.
 */
public class Purchase {
	String itemType;
	String sku;
	int purchaseState;
	String token;
	String originalJson;
	String signature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		// Invalid JSON throws JSONException to the caller; missing keys do not: a missing
		// productId gives an empty sku and a missing purchaseState gives 0.
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		sku = o.optString("productId");
		purchaseState = o.optInt("purchaseState");
		// Reads "token" and, when it is absent, "purchaseToken"; with neither key the token is
		// empty.
		token = o.optString("token", o.optString("purchaseToken"));
	}

	public String getItemType() { return itemType; }
	public String getSku() { return sku; }
	/** 0 purchased, 1 cancelled, 2 refunded. */
	public int getPurchaseState() { return purchaseState; }
	public String getToken() { return token; }

	@Override
	public String toString() { return "PurchaseInfo(type:" + itemType + "):" + originalJson; }
}
