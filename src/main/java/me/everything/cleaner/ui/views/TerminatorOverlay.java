/*
 * Full-screen system overlay that plays the cleaning animation. createAndAttach inflates a fresh
 * overlay, wires its child views and the stop button, and adds it to the WindowManager. The vacuum
 * slides in after the first layout pass has given real sizes. The caller then runs animateApps,
 * which moves each app icon into the vacuum while taking its memory out of the MemoryView and
 * sliding the colored bar away, then animateOut and finally hide. The controller sits in a static
 * field, so the most recent createAndAttach decides which controller every overlay's stop button
 * pauses.
 */
package me.everything.cleaner.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import me.everything.cleaner.R;
import me.everything.cleaner.core.cleaner.AppInfo;
import me.everything.cleaner.core.cleaner.MemoryHelper;
import me.everything.cleaner.ui.widgets.MemoryView;
import me.everything.cleaner.ui.widgets.TitleBar;

import unnamed.AppFlags;
import unnamed.AppLog;
import unnamed.AppPackages;
import unnamed.EventPoster;
import unnamed.OverlayClosedEvent;
import unnamed.ScreenMetrics;
import unnamed.TerminatorController;

/**
 * Overlay window that animates the apps being cleaned and the freed memory.
 * The stop button is forwarded to the provided {@link TerminatorController}.
 */
public class TerminatorOverlay extends RelativeLayout {
	private static final String tag = AppLog.getTag(TerminatorOverlay.class);

	/**
	 * Static so the click listener can reach it. Each createAndAttach call replaces it, and it is
	 * read only when the stop button is clicked.
	 */
	private static TerminatorController controller;

	private AccelerateInterpolator accelerator;
	private DecelerateInterpolator decelerator;

	private ColoredMemoryIndicator memoryIndicator;
	public View stopButton;
	private ImageView appIcon;
	private MemoryView memoryView;
	private View vacuumCleaner;
	private TitleBar titleBar;

	/**
	 * Index of the app whose icon is moving. The AnimatorSet end listener and the delayed restart
	 * runnable share it, and animateApps resets it to 0.
	 */
	private int appIndex;

	/**
	 * Shared with memoryView and memoryIndicator. removeApp subtracts each finished app from it.
	 */
	private MemoryHelper memoryHelper;

	public TerminatorOverlay(Context context) {
		super(context);
		initInterpolators();
	}

	public TerminatorOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		initInterpolators();
	}

	public TerminatorOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initInterpolators();
	}

	private void initInterpolators() {
		accelerator = new AccelerateInterpolator();
		decelerator = new DecelerateInterpolator();
	}

	/**
	 * Sets the static controller before inflating, then adds the overlay to the window. The
	 * slide-in waits for layout, so the returned overlay is attached but not yet shown.
	 */
	public static TerminatorOverlay createAndAttach(Context context, TerminatorController terminatorController, MemoryHelper memoryHelper) {
		controller = terminatorController;

		TerminatorOverlay overlay = create(context, null, memoryHelper);

		// The 1024 sizes are replaced by MATCH_PARENT below. The flags stop the window from taking
		// focus or key input and let touches outside it go to the windows behind.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				1024, 1024,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
						WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				PixelFormat.TRANSPARENT);

		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.FILL;
		// Fixes the overlay in portrait, so the screen-width figures used by the animations match
		// its layout.
		params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		overlay.setLayoutParams(params);
		wm.addView(overlay, params);

		//Have to show overlay only after it was laid out
		overlay.showWhenLaidOut(overlay);
		return overlay;
	}

	/**
	 * Inflates without attaching to a parent. memoryHelper and the child views must be set before
	 * bindListeners, because it reads the used fraction and sizes the indicator.
	 */
	private static TerminatorOverlay create(Context context, ViewGroup root, MemoryHelper memoryHelper) {
		// Always create a new View instead of trying to reuse old ones
		TerminatorOverlay view = (TerminatorOverlay)LayoutInflater.from(context)
		                                                          .inflate(R.layout.cleaner_overlay, root, false);

		view.memoryHelper = memoryHelper;
		view.stopButton = view.findViewById(R.id.btn_stop);

		view.memoryView = (MemoryView)view.findViewById(R.id.mem_info_container);
		view.memoryView.setValues(memoryHelper);

		view.appIcon = (ImageView)view.findViewById(R.id.app_icon);
		view.memoryIndicator = (ColoredMemoryIndicator)view.findViewById(R.id.colored_memory_view);
		view.vacuumCleaner = view.findViewById(R.id.vacuum_cleaner);
		view.titleBar = (TitleBar)view.findViewById(R.id.title_container);
		view.bindListeners();

		// Hardware layer for the animations. animateOut switches it back to none.
		view.setLayerType(LAYER_TYPE_HARDWARE, null);

		return view;
	}

	private void bindListeners() {
		// Gives the bar its starting width. animateMemory later slides it left by the same width.
		memoryIndicator.setInitialWidth(memoryHelper.getUsedFraction());
		stopButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppLog.debug(tag, "X btn clicked");
				controller.pause();
			}
		});
	}

	/**
	 * Runs animateVacuumIn on the first global layout only and then unregisters the listener.
	 * getHeight() and the vacuum's y stay 0 until layout. AppFlags picks which removal method to
	 * call.
	 */
	private void showWhenLaidOut(final TerminatorOverlay overlay) {
		overlay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				animateVacuumIn(overlay);

				if(AppFlags.useNewListenerApi) {
					overlay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					overlay.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
	}

	/**
	 * Slides the vacuum from the overlay's bottom edge (y = height) up to its laid-out y,
	 * decelerating over 265 ms after a 150 ms delay. It is made visible only when motion starts.
	 * When the slide ends, an OverlayClosedEvent is posted.
	 */
	private void animateVacuumIn(final TerminatorOverlay overlay) {
		AppLog.debug(tag, "showing overlay");

		float fromY = overlay.getHeight();
		float toY = overlay.vacuumCleaner.getY();
		ObjectAnimator vacuumInAnimator = ObjectAnimator.ofFloat(overlay.vacuumCleaner, "y", fromY, toY);
		vacuumInAnimator.setStartDelay(150L);
		vacuumInAnimator.setDuration(265L);
		vacuumInAnimator.setInterpolator(decelerator);
		vacuumInAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				vacuumCleaner.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				EventPoster.post(new OverlayClosedEvent());
			}
		});
		vacuumInAnimator.start();
	}

	/**
	 * The list must not be empty, since apps.get(0) runs first. One AnimatorSet is replayed for
	 * each app: its end listener removes the finished app's memory and advances appIndex. After
	 * the last app it shows the finishing title; otherwise, 400 ms later, it loads the next icon
	 * and text, resets y and scale, and restarts the same set. With 3 apps, indices 0 to 2 play,
	 * and after the third end appIndex is 3.
	 */
	public void animateApps(final List<AppInfo> apps) {
		appIndex = 0;

		AppInfo app = apps.get(appIndex);
		setIcon(app);
		setDescriptionText(app);

		// The icon enters from just off the left edge and stops centered. With a 1080 px screen
		// and a 144 px icon, x goes from -144 to 468.
		final float screenWidth = ScreenMetrics.getScreenWidth(getContext());
		float iconSize = getResources().getDimensionPixelSize(R.dimen.running_app_icon_size);
		// Translate the icon to the center of the screen horizontally
		ObjectAnimator slideX = ObjectAnimator.ofFloat(appIcon, "x", -iconSize, (screenWidth - iconSize) / 2);
		slideX.setDuration(250L);

		// Translate the icon a bit lower
		ObjectAnimator translateY = ObjectAnimator.ofFloat(appIcon, "y", 0, iconSize * 1.5f);
		translateY.setDuration(230L);
		// The delay counts from the end of slideX, because the set starts translateY only after
		// slideX.
		translateY.setStartDelay(360);

		// Scale the icon down
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(appIcon, "scaleX", 1, 0.1f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(appIcon, "scaleY", 1, 0.1f);
		scaleX.setDuration(230L);
		scaleY.setDuration(230L);

		// Combine the above animations
		final AnimatorSet set = new AnimatorSet();
		set.play(slideX).before(translateY);
		set.play(translateY).with(scaleX).with(scaleY);
		set.addListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationEnd(Animator animation) {
				// Remove the app's usage from the memory view
				removeApp(apps.get(appIndex));
				appIndex++;
				// Start animation for next app
				if (appIndex == apps.size()) {
					AppLog.info(tag, "Finished animating apps");
					titleBar.setText(R.string.finishing);
				} else {
					// Schedule a delayed animation call for the next app
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							AppInfo appInfo = apps.get(appIndex);
							setIcon(appInfo);
							setDescriptionText(appInfo);
							// x needs no reset because slideX restarts from -iconSize on each run.
							resetIcon();
							set.start();
						}
					}, 400);
				}
			}
		});
		set.start();

		// The bar animation runs once, covering the whole sequence of icons.
		animateMemory(apps.size());
	}

	/**
	 * Moves the indicator left by its own width (screen width × used fraction), read before any
	 * app is removed, so it leaves the screen. For example, 1080 px at 0.5 ends at x = -540. The
	 * duration is the app count × 1240 ms, which is one cycle's 250 ms slide, 360 ms delay, 230 ms
	 * drop and 400 ms gap.
	 */
	private void animateMemory(int apps) {
		float parentWidth = ScreenMetrics.getScreenWidth(getContext());
		float endWidth = -parentWidth * memoryHelper.getUsedFraction();

		ObjectAnimator animator = ObjectAnimator.ofFloat(memoryIndicator, "x", 0, endWidth);
		animator.setDuration(apps * 1240L);
		animator.start();
	}

	private void resetIcon() {
		appIcon.setY(0);
		appIcon.setScaleX(1.0f);
		appIcon.setScaleY(1.0f);
	}

	private void setIcon(AppInfo app) {
		String packageName = app.getPackageName();
		Drawable drawable = AppPackages.getAppIcon(getContext().getPackageManager(), packageName);
		appIcon.setImageDrawable(drawable);
	}

	/**
	 * Moves the vacuum and the title bar down to y equal to the screen height together,
	 * accelerating over 200 ms after a 100 ms delay. The icon is hidden at once. The caller's
	 * listener gets the set's start and end events.
	 */
	public void animateOut(final Animator.AnimatorListener animatorListener) {
		float offset = ScreenMetrics.getScreenHeight(getContext());
		ObjectAnimator vacuumOut = ObjectAnimator.ofFloat(vacuumCleaner, "y", offset);
		ObjectAnimator titleTranslate = ObjectAnimator.ofFloat(titleBar, "y", offset);

		ArrayList<Animator> animators = new ArrayList<Animator>();
		animators.add(vacuumOut);
		animators.add(titleTranslate);

		AnimatorSet set = new AnimatorSet();
		set.setInterpolator(accelerator);
		set.setDuration(200L);
		set.setStartDelay(100L);
		set.addListener(animatorListener);
		set.playTogether(animators);

		appIcon.setVisibility(View.GONE);

		set.start();

		setLayerType(LAYER_TYPE_NONE, null);
	}

	private void setDescriptionText(AppInfo app) {
		titleBar.setText(getResources().getString(R.string.app_cleaning, app.getAppName()));
	}

	/**
	 * Removes the view from the window synchronously. create always inflates a new overlay, so a
	 * removed one is not shown again.
	 */
	public void hide() {
		AppLog.debug(tag, "Removing Overlay");
		setVisibility(GONE);

		// Get the window manager and remove the overlay
		WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeViewImmediate(this);
	}

	/**
	 * Subtracts the app from the shared helper and redraws the labels from it.
	 */
	private void removeApp(AppInfo app) {
		memoryHelper.removeAppMemory(app);
		memoryView.setValues(memoryHelper);
	}
}
