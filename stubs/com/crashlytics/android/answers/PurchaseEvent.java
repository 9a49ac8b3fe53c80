// Stand-in for Crashlytics Answers' PurchaseEvent (not served by any registry here).
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps each put value by key in insertion order; putting a key again replaces its value.
 */
public class PurchaseEvent {

	private final Map<String, Object> attributes = new LinkedHashMap<>();

	public PurchaseEvent putItemName(String itemName) {
		attributes.put("itemName", itemName);
		return this;
	}

	public PurchaseEvent putItemId(String itemId) {
		attributes.put("itemId", itemId);
		return this;
	}

	public PurchaseEvent putSuccess(boolean success) {
		attributes.put("success", success);
		return this;
	}

	public PurchaseEvent putCustomAttribute(String key, Number value) {
		attributes.put(key, value);
		return this;
	}

	public PurchaseEvent putCustomAttribute(String key, String value) {
		attributes.put(key, value);
		return this;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	@Override
	public String toString() {
		return "PurchaseEvent" + attributes;
	}
}
