// Stand-in for the store's in-app billing service, which is the store's own and can't be had here.
// It answers unpaid: billing is supported, nothing is owned, "remove_ads" has its details, and the
// purchase screen comes back cancelled without a purchase. The start command's device setup
// (host/.../Device.java) binds it to the billing action.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class BillingServiceStandIn extends IInAppBillingService.Stub {

	public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";

	private final Context context;

	public BillingServiceStandIn(Context context) {
		this.context = context;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if ("remove_ads".equals(sku)) {
				details.add("{\"productId\":\"remove_ads\",\"type\":\"inapp\",\"price\":\"$0.99\","
						+ "\"title\":\"Remove ads\",\"description\":\"Removes the ads\"}");
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		if (!"remove_ads".equals(sku)) {
			answer.putInt("RESPONSE_CODE", 4);
			return answer;
		}
		Intent purchaseScreen = new Intent(PURCHASE_ACTION).setPackage("com.android.vending").putExtra("sku", sku);
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	/** Owned purchases: none. */
	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return answer;
	}

	/** Nothing is owned, so nothing can be consumed: 8, item not owned. */
	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return 8;
	}

	/** How the purchase screen ends: cancelled, as nothing can be paid here. */
	public int purchaseResultCode() {
		return Activity.RESULT_CANCELED;
	}

	public Intent purchaseResult() {
		return new Intent().putExtra("RESPONSE_CODE", 1);
	}
}
