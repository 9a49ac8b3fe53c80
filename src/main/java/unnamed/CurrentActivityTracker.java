/*
 * Keeps Fabric's current activity up to date. Whenever an activity is created, started or resumed,
 * it is stored as current, so the most recent activity to reach any of those states wins. All
 * other lifecycle events keep the base class behaviour.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import io.fabric.sdk.android.ActivityLifecycleManager;
import io.fabric.sdk.android.Fabric;

public final class CurrentActivityTracker extends ActivityLifecycleManager.Callbacks {
   public CurrentActivityTracker(Fabric fabric) {
      this.fabric = fabric;
   }

   public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      this.fabric.setCurrentActivity(activity);
   }

   public final void onActivityStarted(Activity activity) {
      this.fabric.setCurrentActivity(activity);
   }

   public final void onActivityResumed(Activity activity) {
      this.fabric.setCurrentActivity(activity);
   }

   final Fabric fabric;
}
