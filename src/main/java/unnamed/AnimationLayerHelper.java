package unnamed;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

/**
 * Decides whether an animation is worth running on a hardware layer: only a fade of a view that
 * has no layer yet and draws overlapping content.
 */
final class AnimationLayerHelper {

	private AnimationLayerHelper() {
	}

	static boolean shouldRunOnHardwareLayer(View view, Animation animation) {
		return ViewCompat.getLayerType(view) == View.LAYER_TYPE_NONE
				&& ViewCompat.hasOverlappingRendering(view)
				&& changesAlpha(animation);
	}

	private static boolean changesAlpha(Animation animation) {
		if (animation instanceof AlphaAnimation) {
			return true;
		}
		if (animation instanceof AnimationSet) {
			for (Animation child : ((AnimationSet) animation).getAnimations()) {
				if (child instanceof AlphaAnimation) {
					return true;
				}
			}
		}
		return false;
	}
}
