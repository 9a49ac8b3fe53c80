package unnamed;

import android.support.v4.view.ViewCompat;
import android.view.View;

final class LayerTypeResetRunnable implements Runnable {
   LayerTypeResetRunnable(ViewAnimationListener owner) {
      this.owner = owner;
   }

   public final void run() {
      // The view drops its hardware or software layer.
      ViewCompat.setLayerType(this.owner.view, View.LAYER_TYPE_NONE, null);
   }

   final ViewAnimationListener owner;
}
