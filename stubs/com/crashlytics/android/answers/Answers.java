// Stand-in for Crashlytics Answers (not served by any registry here): a Fabric kit that keeps the
// events it is given, in order, and sends nothing.
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Answers extends Kit {

	private final List<PurchaseEvent> purchases = new ArrayList<>();

	public static Answers getInstance() {
		return Fabric.getKit(Answers.class);
	}

	@Override
	public String getIdentifier() {
		return "com.crashlytics.sdk.android:answers";
	}

	public void logPurchase(PurchaseEvent event) {
		purchases.add(event);
		Log.i("Answers", "purchase: " + event);
	}

	public List<PurchaseEvent> getPurchases() {
		return purchases;
	}
}
