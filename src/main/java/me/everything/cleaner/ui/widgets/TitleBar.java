/*
 * A frame holding one title TextView, whose text comes from a string, a string resource, or a
 * summary of apps to clean. An optional titleBarTextColor attribute overrides the layout's text
 * color.
 */
package me.everything.cleaner.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.everything.cleaner.R;
import me.everything.cleaner.core.cleaner.AppInfo;

public class TitleBar extends FrameLayout {
	private TextView titleView;

	public TitleBar(Context context) {
		super(context);

		applyAttributes(context, null);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		applyAttributes(context, attrs);
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		applyAttributes(context, attrs);
	}

	/**
	 * Inflates first so titleView exists. With no attrs, from the code constructor, the layout
	 * color stays. White is the default, so only a non-white attribute is applied and an explicit
	 * white is ignored. The TypedArray is recycled even if reading throws.
	 */
	private void applyAttributes(Context context, AttributeSet attrs) {
		inflate(context, R.layout.title_bar_layout, this);

		titleView = (TextView)findViewById(R.id.title);

		if(attrs != null) {
			TypedArray array = obtainArray(context, attrs, R.styleable.TitleBar);
			try {
				int color = array.getColor(R.styleable.TitleBar_titleBarTextColor, Color.WHITE);
				if(color != Color.WHITE) {
					titleView.setTextColor(color);
				}
			} finally {
				array.recycle();
			}
		}
	}

	private TypedArray obtainArray(Context context, AttributeSet attrs, int[] layout) {
		return context.obtainStyledAttributes(attrs, layout, 0, 0);
	}

	public void setText(String text) {
		titleView.setText(text);
	}

	public void setText(int resourceId) {
		titleView.setText(resourceId);
	}

	/**
	 * Sums each app's PSS in MB and truncates to an int: apps of 40.7 and 12.6 MB give 53.3, shown
	 * as 53. Exactly one app picks the single-app string with just the total. Any other count,
	 * including 0, uses the plural string with the count and the total.
	 */
	public void setText(ArrayList<AppInfo> appsToClean) {
		int nodesToClean = appsToClean.size();
		float totalScannedMemory = 0f;
		for(int i = 0; i < nodesToClean; i++) {
			AppInfo app = appsToClean.get(i);
			totalScannedMemory += app.getTotalPssMb();
		}

		String formattedText;
		if(nodesToClean == 1) {
			formattedText = getResources().getString(R.string.scan_result_title_single_app, (int)totalScannedMemory);
		} else {
			formattedText = getResources().getString(R.string.scan_result_title_multiple_apps, nodesToClean, (int)totalScannedMemory);
		}

		titleView.setText(formattedText);
	}
}
