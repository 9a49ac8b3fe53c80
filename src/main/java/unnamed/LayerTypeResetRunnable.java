package unnamed;

import android.support.v4.view.ViewCompat;

final class LayerTypeResetRunnable implements Runnable {
   LayerTypeResetRunnable(ViewAnimationListener owner) {
      this.owner = owner;
   }

   public final void run() {
      // Layer type 0 is none, so the view drops its hardware or software layer.
      ViewCompat.setLayerType(this.owner.view, 0, null);
   }

   final ViewAnimationListener owner;
}
