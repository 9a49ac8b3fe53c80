package unnamed;

import android.support.v4.view.ViewCompat;

/**
 * Puts the animated view on a hardware layer; layer type 2 is the hardware layer type.
 */
final class SetHardwareLayerTask implements Runnable {
    final ViewAnimationListener adapter;

    SetHardwareLayerTask(ViewAnimationListener viewAnimationListener) {
        this.adapter = viewAnimationListener;
    }

    public void run() {
        ViewCompat.setLayerType(adapter.view, 2, null);
    }
}
