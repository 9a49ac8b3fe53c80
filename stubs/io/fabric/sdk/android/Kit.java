// Stand-in for Fabric's Kit (Fabric is not served by any registry here): a part that Fabric.with
// starts with a context of its own.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

	private Context context;

	public abstract String getIdentifier();

	void initialize(Context kitContext) {
		this.context = kitContext;
	}

	public Context getContext() {
		return context;
	}
}
