/*
 * Celebration screen used when nothing needed cleaning. It is inflated from its own layout and
 * runs only findViews, skipping setupMemoryView. onShow plays the inherited fade-in without
 * updating the memory text, and the fade-in's end still starts the sparks and the rate-us check.
 * Navigating away reports the screen hidden at once.
 */
package me.everything.cleaner.ui.screens;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import me.everything.cleaner.R;
import me.everything.cleaner.interfaces.ICleanerScreen;

import unnamed.ViewToggleListener;

public class AlreadyOptimizedCelebrationScreen extends CelebrationScreen implements ICleanerScreen {
    public AlreadyOptimizedCelebrationScreen(Context context) {
        super(context);
    }

    public AlreadyOptimizedCelebrationScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlreadyOptimizedCelebrationScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The cast requires the layout's root element to be this class; any other root throws a
     * ClassCastException here.
     */
    public static ICleanerScreen createAlreadyOptimizedScreen(LayoutInflater layoutInflater, ViewGroup parent) {
        AlreadyOptimizedCelebrationScreen screen =
                (AlreadyOptimizedCelebrationScreen) layoutInflater.inflate(R.layout.already_optimized_celebration_screen, parent, false);

        screen.findViews();

        return screen;
    }

    @Override
    public void onShow() {
        // Unlike the parent's onShow, the memory text is left as the layout defines it.
        animateIn();
    }

    @Override
    public void onNavigate(ViewToggleListener listener) {
        listener.onViewToggled(this, false);
    }
}
