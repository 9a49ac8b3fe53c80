// Stand-in for Google+'s PlusOneButton, which no registry here serves: a plain red "+1" button
// that shows no count.
package com.google.android.gms.plus;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

public class PlusOneButton extends Button {

	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("+1");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.parseColor("#DB4437"));
	}

	/** The stand-in counts no +1s, so the URL changes nothing it shows. */
	public void initialize(String url, int activityRequestCode) {
	}
}
