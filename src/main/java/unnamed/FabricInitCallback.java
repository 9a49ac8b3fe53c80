/*
 * Gathers success reports from a fixed number of initializations with a CountDownLatch. Once all
 * of them are in, it tells the Fabric instance's own initialization callback. A failure is
 * forwarded at once, without touching the latch.
 */
package unnamed;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.InitializationCallback;

import java.util.concurrent.CountDownLatch;

public final class FabricInitCallback implements InitializationCallback {
   public FabricInitCallback(Fabric fabric, int count) {
      this.fabric = fabric;
      this.count = count;
      this.latch = new CountDownLatch(count);
   }

   public final void success(Object result) {
      this.latch.countDown();
      // report success once every kit has finished initializing
      if(this.latch.getCount() == 0L) {
         // With a count of 3, only the third success reaches this point, and the initialized flag
         // is set before the callback hears of success.
         Fabric.initialized(this.fabric).set(true);
         Fabric.initializationCallback(this.fabric).success(this.fabric);
      }

   }

   public final void failure(Exception exception) {
      Fabric.initializationCallback(this.fabric).failure(exception);
   }

   final Fabric fabric;
   final int count;
   final CountDownLatch latch;
}
