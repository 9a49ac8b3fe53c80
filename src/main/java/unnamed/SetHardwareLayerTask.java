/*
 * Works on the view of the given animation listener and sets its layer type through ViewCompat.
 * Passing a null paint applies no custom paint.
 */
package unnamed;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Puts the animated view on a hardware layer.
 */
final class SetHardwareLayerTask implements Runnable {
    final ViewAnimationListener listener;

    SetHardwareLayerTask(ViewAnimationListener viewAnimationListener) {
        this.listener = viewAnimationListener;
    }

    public void run() {
        ViewCompat.setLayerType(listener.view, View.LAYER_TYPE_HARDWARE, null);
    }
}
