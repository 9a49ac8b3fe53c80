// Stand-in for Fabric's ActivityLifecycleManager (Fabric is not served by any registry here):
// registers Fabric's activity callbacks with the application through the app's
// ActivityCallbacksHolder and ActivityCallbacksForwarder.
package io.fabric.sdk.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import unnamed.ActivityCallbacksForwarder;
import unnamed.ActivityCallbacksHolder;

public class ActivityLifecycleManager {

	private final ActivityCallbacksHolder holder;

	public ActivityLifecycleManager(Application application) {
		holder = new ActivityCallbacksHolder(application);
	}

	public void registerCallbacks(Callbacks callbacks) {
		ActivityCallbacksForwarder forwarder = new ActivityCallbacksForwarder(holder, callbacks);
		holder.callbacks.add(forwarder);
		holder.application.registerActivityLifecycleCallbacks(forwarder);
	}

	/** Each event does nothing unless a subclass takes it. */
	public abstract static class Callbacks {
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		public void onActivityStarted(Activity activity) {
		}

		public void onActivityResumed(Activity activity) {
		}

		public void onActivityPaused(Activity activity) {
		}

		public void onActivityStopped(Activity activity) {
		}

		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		public void onActivityDestroyed(Activity activity) {
		}
	}
}
