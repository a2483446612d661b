/*
 * A TextView that uses the sans-serif light typeface from TypefaceCache in every constructor.
 */
package me.everything.cleaner.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.TypefaceCache;

public class LightTextView extends TextView {

	public LightTextView(Context context) {
		super(context);
		applyLightFont();
	}

	public LightTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyLightFont();
	}

	public LightTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyLightFont();
	}

	/**
	 * In the layout editor preview the cache is skipped and the default typeface stays.
	 */
	private void applyLightFont() {
		if(!isInEditMode()) {
			setTypeface(TypefaceCache.getSansSerifLightTypeface());
		}
	}
}
