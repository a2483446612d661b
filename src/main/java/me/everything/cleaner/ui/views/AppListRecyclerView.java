/*
 * A RecyclerView whose constructors all add the same LastItemSpacingDecoration, so instances built
 * from code or from XML are decorated alike.
 */
package me.everything.cleaner.ui.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import unnamed.LastItemSpacingDecoration;

public class AppListRecyclerView extends RecyclerView {

	public AppListRecyclerView(Context context) {
		super(context);
		addDecorations();
	}

	public AppListRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addDecorations();
	}

	public AppListRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addDecorations();
	}

	/**
	 * RecyclerView keeps a list of decorations, so each call adds another one. Only the
	 * constructors call this, once each.
	 */
	private void addDecorations() {
		addItemDecoration(new LastItemSpacingDecoration());
	}
}
