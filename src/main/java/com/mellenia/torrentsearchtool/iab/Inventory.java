package com.mellenia.torrentsearchtool.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * What the billing service reported: owned purchases and product details, by SKU.
 */
public class Inventory {
	Map<String, SkuDetails> skuMap = new HashMap<>();
	Map<String, Purchase> purchaseMap = new HashMap<>();

	/** The purchase of the SKU, or null when it is not owned. */
	public Purchase getPurchase(String sku) { return purchaseMap.get(sku); }

	public SkuDetails getSkuDetails(String sku) { return skuMap.get(sku); }

	void addPurchase(Purchase p) { purchaseMap.put(p.getSku(), p); }

	void addSkuDetails(SkuDetails d) { skuMap.put(d.getSku(), d); }
}
