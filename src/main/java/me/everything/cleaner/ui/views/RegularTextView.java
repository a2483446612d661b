/*
 * A TextView that applies the default typeface from TypefaceCache, whichever constructor builds
 * it.
 */
package me.everything.cleaner.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.TypefaceCache;

public class RegularTextView extends TextView {

	public RegularTextView(Context context) {
		super(context);

		applyRegularFont();
	}

	public RegularTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		applyRegularFont();
	}

	public RegularTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		applyRegularFont();
	}

	/**
	 * In edit mode, meaning the layout editor preview, the cache is not touched and the typeface
	 * is left unchanged.
	 */
	private void applyRegularFont() {
		if(!isInEditMode()) {
			setTypeface(TypefaceCache.getDefaultTypeface());
		}
	}
}
