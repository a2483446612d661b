/*
 * Shows one cleaner screen at a time and swaps screens in two steps. If a screen is already
 * showing, setScreen stores the new one in nextScreen and asks the current one to navigate away.
 * That screen then calls onViewToggled with false, which removes it and shows the pending one. The
 * first screen, or any screen set while none is current, is added and shown at once.
 */
package me.everything.cleaner.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import me.everything.cleaner.interfaces.ICleanerScreen;

import unnamed.ViewToggleListener;

public class ContentFrame extends FrameLayout implements ViewToggleListener {
    private ICleanerScreen currentScreen;
    private ICleanerScreen nextScreen;

    public ContentFrame(Context context) {
        super(context);
    }

    public ContentFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScreen(ICleanerScreen newScreen) {
        if (currentScreen != null) {
            replaceScreen(currentScreen, newScreen);
        } else {
            setScreenInternal(newScreen);
        }
    }

    private void setScreenInternal(ICleanerScreen screen) {
        currentScreen = screen;
        nextScreen = null;
        addView((View) screen);
        screen.onShow();
    }

    /**
     * The new screen is not added here; it waits in nextScreen until the current screen reports
     * itself hidden.
     */
    private void replaceScreen(ICleanerScreen currentScreen, ICleanerScreen nextScreen) {
        this.nextScreen = nextScreen;
        currentScreen.onNavigate(this);
    }

    @Override
    public void onViewToggled(View view, boolean isShown) {
        if (!isShown) {
            // Remove hidden screen, set new screen
            removeView(view);
            currentScreen = null;
            // currentScreen was just cleared, so this takes the direct path and adds and shows the
            // pending screen.
            setScreen(nextScreen);
        }
    }

    public void hideScreen() {
        if (currentScreen != null) {
            currentScreen.onHide();
        }
    }

    /**
     * Only the views and currentScreen are reset; nextScreen keeps whatever was pending.
     */
    public void clearScreen() {
        removeAllViews();
        currentScreen = null;
    }
}
