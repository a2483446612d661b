/*
 * A panel of three HTML labels (used memory, summary and percentage) filled from a MemoryHelper.
 * setValues shows the helper's current figures at once. animateValues counts the used-memory
 * figure up from 0 MB on a java.util.Timer thread, posting each frame to the UI thread through the
 * Activity held by UiState.
 */
package me.everything.cleaner.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import me.everything.cleaner.R;
import me.everything.cleaner.core.cleaner.MemoryHelper;

import unnamed.AppLog;
import unnamed.UiState;

public class MemoryView extends LinearLayout {
	private static final String TAG = AppLog.getTag(MemoryView.class);

	/**
	 * Evaluates to 28 (1820 / 64 = 28.44, rounded).
	 */
	private static final int ANIMATION_STEPS = Math.round(1820/64f);// number of 64 ms timer steps in about 1820 ms

	private TextView titleView;
	private TextView descriptionView;
	private TextView percentageView;
	/**
	 * These fields are written by animateValues on the caller's thread and by the timer task on
	 * the timer thread.
	 */
	private float displayedValue;
	private Timer animationTimer;
	private int stepCount;

	public MemoryView(Context context) {
		super(context);

		initViews(context);
	}

	public MemoryView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews(context);
	}

	public MemoryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initViews(context);
	}

	private void initViews(Context context) {
		inflate(context, R.layout.memory_view, this);

		titleView = (TextView)findViewById(R.id.mem_info_unavailable_memory);
		descriptionView = (TextView)findViewById(R.id.mem_info_memory_description);
		percentageView = (TextView)findViewById(R.id.mem_info_unavailable_percentage);
	}

	public void setValues(final MemoryHelper memoryHelper) {
		setTitle(memoryHelper.getUsedMemoryText());
		setDescription(memoryHelper.getSummaryText());
		setPercentage(memoryHelper.getUsedPercentLabel());
	}

	/**
	 * For example, 560 MB gives a step of 20 MB. The first tick fires after 600 ms and then every
	 * 64 ms, so the 28th tick reaches 560 MB at about 2.3 s and the 29th cancels the timer. The
	 * caller's helper is only read.
	 */
	public void animateValues(final MemoryHelper memoryHelper) {
		displayedValue = 0f;

		// Compute step for including used memory space; this is a linear animation,
		// we just jump some memory value according to the fraction of animation passed
		final float step = computeStep(memoryHelper);

		// Use MB = 0 as a reference
		final MemoryHelper displayedMemory = new MemoryHelper(getContext(), 0f, memoryHelper.getUsedMemoryPercent());
		// Frame zero shows the labels at 0 MB before the first tick.
		setTitle(displayedMemory.getUsedMemoryText());
		setPercentage(displayedMemory.getUsedPercentLabel());
		setDescription(displayedMemory.getSummaryText());

		// Set the target used memory on the displayed helper
		displayedMemory.setUsedMemoryMb(memoryHelper.getUsedMemoryMb());

		// A second call on the same view stops the earlier timer and counts its steps from zero.
		if (animationTimer != null) {
			animationTimer.cancel();
		}
		stepCount = 0;
		animationTimer = new Timer();
		animationTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Null once this animation has stopped itself, after its last step or when the
				// activity is missing.
				if (animationTimer != null) {
					if (stepCount >= ANIMATION_STEPS) {
						animationTimer.cancel();
						animationTimer = null;
					} else {
						displayedValue += step;
						// Float steps can add up past the target, so the value is held at the
						// target.
						if(displayedValue > memoryHelper.getUsedMemoryMb()) {
							displayedValue = memoryHelper.getUsedMemoryMb();
						}
						displayedMemory.setUsedMemoryMb(displayedValue);
						final UiState uiState = UiState.getInstance();
						// The timer runs off the UI thread, so label updates are posted through
						// the Activity. Without one, the animation stops.
						if (uiState != null && uiState.getContext() != null) {
							((Activity)uiState.getContext()).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									setTitle(displayedMemory.getUsedMemoryText());
									setPercentage(displayedMemory.getUsedPercentLabel());
									setDescription(displayedMemory.getSummaryText());
								}
							});
						} else {
							AppLog.error(TAG, "Tried to animate MemoryView but activity is gone");
							animationTimer.cancel();
							animationTimer = null;
							return;
						}
						stepCount++;
					}
				}
			}
		}, 600, 64);
	}

	/**
	 * Equal slices of the target over ANIMATION_STEPS ticks. A target of 0 MB gives a step of 0,
	 * and the labels stay at 0.
	 */
	private float computeStep(MemoryHelper memoryHelper) {
		return memoryHelper.getUsedMemoryMb() / ANIMATION_STEPS;
	}

	/**
	 * The helper texts may carry HTML markup, so each label is parsed with Html.fromHtml.
	 */
	private void setDescription(String description) {
		descriptionView.setText(Html.fromHtml(description));
	}

	private void setPercentage(String percentageText) {
		percentageView.setText(Html.fromHtml(percentageText));
	}

	private void setTitle(String title) {
		titleView.setText(Html.fromHtml(title));
	}
}
