/*
 * Contract for cleaner screens to react to being shown, hidden or navigated with a view toggle
 * listener, along with the set of screen identifiers.
 */
package me.everything.cleaner.interfaces;

import unnamed.ViewToggleListener;

public interface ICleanerScreen {
    public void onHide();

    public void onShow();

    /**
     * @param listener the view toggle listener
     */
    public void onNavigate(ViewToggleListener listener);

    public static enum CleanerScreen {
        SPLASH_SCREEN,
        SIGN_UP_SCREEN,
        SCAN_SCREEN,
        CELEBRATION_SCREEN,
        ALREADY_OPTIMIZED_CELEBRATION_SCREEN
    }
}
