/*
 * Pairs an Application with a HashSet of lifecycle callbacks, so a callbacks object added twice is
 * stored once.
 */
package unnamed;

import android.app.Application;

import java.util.HashSet;
import java.util.Set;

public final class ActivityCallbacksHolder {
   public ActivityCallbacksHolder(Application application) {
      this.callbacks = new HashSet<>();
      this.application = application;
   }

   public final Set<Application.ActivityLifecycleCallbacks> callbacks;
   public final Application application;
}
