/*
 * A plain view filled with the memory color, whose width stands for the used share of memory. Its
 * width is set in proportion to the screen width.
 */
package me.everything.cleaner.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import me.everything.cleaner.R;

import unnamed.ScreenMetrics;

public class ColoredMemoryIndicator extends View {

	public ColoredMemoryIndicator(Context context) {
		super(context);
		applyBackground();
	}

	public ColoredMemoryIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyBackground();
	}

	public ColoredMemoryIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyBackground();
	}

	private void applyBackground() {
		setBackgroundColor(getResources().getColor(R.color.memory_view_color));
	}

	/**
	 * Width is screen width times the fraction, for example 1080 px × 0.6 = 648 px. It needs
	 * layout params to exist already, as they do once the view is inflated inside a parent layout.
	 */
	public void setInitialWidth(float usedMemFraction) {
		int parentWidth = ScreenMetrics.getScreenWidth(getContext());
		getLayoutParams().width = (int) (parentWidth * usedMemFraction);
	}
}
