// Stand-in for Fabric (not served by any registry here). with() starts the kits once, each with a
// PrefixedContextWrapper of its own, counts them in through FabricInitCallback, and tracks the
// current activity with CurrentActivityTracker. Nothing is sent anywhere.
package io.fabric.sdk.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.CurrentActivityTracker;
import unnamed.FabricInitCallback;
import unnamed.PrefixedContextWrapper;

public class Fabric {

	private static Fabric singleton;

	private final Kit[] kits;
	private final AtomicBoolean initialized = new AtomicBoolean(false);
	private final InitializationCallback<Fabric> callback = new InitializationCallback<Fabric>() {
		public void success(Fabric fabric) {
			Log.i("Fabric", "kits initialized: " + fabric.kits.length);
		}

		public void failure(Exception exception) {
			Log.e("Fabric", "kit initialization failed", exception);
		}
	};
	private Activity currentActivity;

	private Fabric(Kit[] kits) {
		this.kits = kits;
	}

	public static synchronized Fabric with(Context context, Kit... kits) {
		if (singleton == null) {
			singleton = new Fabric(kits);
			singleton.start(context);
		}
		return singleton;
	}

	private void start(Context context) {
		if (context instanceof Activity) {
			currentActivity = (Activity) context;
		}
		new ActivityLifecycleManager((Application) context.getApplicationContext())
				.registerCallbacks(new CurrentActivityTracker(this));
		FabricInitCallback kitsReady = new FabricInitCallback(this, kits.length);
		for (Kit kit : kits) {
			try {
				kit.initialize(new PrefixedContextWrapper(context.getApplicationContext(), kit.getIdentifier(),
						".Fabric" + File.separator + kit.getIdentifier()));
				kitsReady.success(kit);
			} catch (RuntimeException e) {
				kitsReady.failure(e);
			}
		}
	}

	public static <T extends Kit> T getKit(Class<T> type) {
		if (singleton != null) {
			for (Kit kit : singleton.kits) {
				if (type.isInstance(kit)) {
					return type.cast(kit);
				}
			}
		}
		return null;
	}

	/** The flag that FabricInitCallback sets once every kit has reported. */
	public static AtomicBoolean initialized(Fabric fabric) {
		return fabric.initialized;
	}

	/** The callback that hears of the kits' start. */
	public static InitializationCallback<Fabric> initializationCallback(Fabric fabric) {
		return fabric.callback;
	}

	public Fabric setCurrentActivity(Activity activity) {
		currentActivity = activity;
		return this;
	}
}
