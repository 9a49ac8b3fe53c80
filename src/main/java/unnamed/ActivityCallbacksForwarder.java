/*
 * Adapts the platform's Application.ActivityLifecycleCallbacks to a Fabric
 * ActivityLifecycleManager.Callbacks object. Each of the seven platform lifecycle events is handed
 * to the matching method of the wrapped callbacks, with the same activity and bundle. The
 * forwarder adds no filtering or state of its own, so the wrapped object sees events in the order
 * the platform delivers them. It also keeps the ActivityCallbacksHolder it was built with.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.fabric.sdk.android.ActivityLifecycleManager;

public final class ActivityCallbacksForwarder implements Application.ActivityLifecycleCallbacks {
   public ActivityCallbacksForwarder(ActivityCallbacksHolder host, ActivityLifecycleManager.Callbacks callbacks) {
      this.holder = host;
      this.callbacks = callbacks;
   }

   public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      callbacks.onActivityCreated(activity, savedInstanceState);
   }

   public final void onActivityStarted(Activity activity) {
      callbacks.onActivityStarted(activity);
   }

   public final void onActivityResumed(Activity activity) {
      callbacks.onActivityResumed(activity);
   }

   public final void onActivityPaused(Activity activity) {
      callbacks.onActivityPaused(activity);
   }

   public final void onActivityStopped(Activity activity) {
      callbacks.onActivityStopped(activity);
   }

   public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
      callbacks.onActivitySaveInstanceState(activity, outState);
   }

   public final void onActivityDestroyed(Activity activity) {
      callbacks.onActivityDestroyed(activity);
   }

   final ActivityCallbacksHolder holder;
   /**
    * Receives every forwarded event; set once in the constructor and never replaced.
    */
   final ActivityLifecycleManager.Callbacks callbacks;
}
