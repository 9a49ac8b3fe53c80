/*
 * Puts a view on a hardware layer while an animation runs and restores its layer type when the
 * animation ends. It passes every animation event on to an optional delegate listener. Start
 * decides whether the layer is used and records it in started, so end resets only what start set
 * up.
 */
package unnamed;

import android.support.annotation.CallSuper;
import android.view.View;
import android.view.animation.Animation;

class ViewAnimationListener implements Animation.AnimationListener {

    private Animation.AnimationListener delegate = null;
    private boolean started = false;
    // The view to switch to a hardware layer
    View view = null;

    /**
     * The view is stored only if both arguments are non-null; the animation itself is not kept.
     */
    public ViewAnimationListener(View view, Animation animation) {
        if (view != null && animation != null)
            this.view = view;
    }

    /**
     * If the view or the animation is null, the delegate is dropped as well, so no events are
     * forwarded.
     */
    public ViewAnimationListener(View view, Animation animation, Animation.AnimationListener delegate) {
        if (view != null && animation != null) {
            this.delegate = delegate;
            this.view = view;
        }
    }

    /**
     * A subclass that overrides this must call super, or no hardware layer is set and end has
     * nothing to reset.
     */
    @CallSuper
    @Override
    public void onAnimationStart(Animation animation) {
        if (this.view != null) {
            started = AnimationLayerHelper.shouldRunOnHardwareLayer(view, animation);
            // The layer change is posted to the view's queue instead of being done here.
            if (started) view.post(new SetHardwareLayerTask(this));
        }

        // The delegate hears the start only after the layer task has been posted.
        if (delegate != null) delegate.onAnimationStart(animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        if (delegate != null) delegate.onAnimationRepeat(animation);
    }

    @CallSuper
    @Override
    public void onAnimationEnd(Animation animation) {
        // The reset is posted only if start set a layer, so views that never got one are left
        // alone.
        if (view != null && started)
            view.post(new LayerTypeResetRunnable(this));
        if (delegate != null) delegate.onAnimationEnd(animation);
    }
}
