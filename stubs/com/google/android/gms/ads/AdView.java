// Stand-in for Google Mobile Ads' AdView, which no registry here serves: a plain placeholder banner
// that shows "Ad" on a solid yellow shape once an ad request is loaded. It fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.parseColor("#FFD54F"));
		setTextColor(Color.parseColor("#212121"));
	}

	public void loadAd(AdRequest request) {
		setText("Ad");
	}

	/** Nothing is fetched or animated, so there is nothing to pause or resume. */
	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		setText("");
	}
}
