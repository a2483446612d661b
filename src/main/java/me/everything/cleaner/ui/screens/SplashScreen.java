/*
 * Shows the splash title, subtitle and robot hands, and animates them into place once the layout
 * is done. create binds the three views, onShow waits for the first global layout before calling
 * animateIn, and onHide does nothing. The animation fades the whole screen in while the title and
 * subtitle rise from below their laid-out positions and the robot hands drop from above.
 */
package me.everything.cleaner.ui.screens;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import me.everything.cleaner.R;
import me.everything.cleaner.interfaces.ICleanerScreen;

import unnamed.AppFlags;
import unnamed.ViewToggleListener;

/**
 * The splash screen
 * 
 */
public class SplashScreen extends LinearLayout implements ICleanerScreen {

    private View titleView;
    private View subtitleView;
    private View robotHandsView;

    public SplashScreen(Context context) {
        super(context);
    }

    public SplashScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SplashScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static ICleanerScreen create(LayoutInflater inflater, ViewGroup container) {
        final SplashScreen screen = (SplashScreen) inflater.inflate(R.layout.splash_layout, container, false);
        // Views are bound here, so animateIn relies on the screen having been made through create.
        screen.titleView = screen.findViewById(R.id.title);
        screen.subtitleView = screen.findViewById(R.id.subtitle);
        screen.robotHandsView = screen.findViewById(R.id.robot_hands);
        return screen;
    }

    @Override
    public void onShow() {
        // The animation reads each view's laid-out y, so it waits for layout; the listener removes
        // itself so it runs once per onShow.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                animateIn();
                
                if (AppFlags.IS_JELLY_BEAN_OR_LATER) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                
            }
        });
    }

    @Override
    public void onNavigate(ViewToggleListener holder) {
        holder.onViewToggled(this, false);
    }

    @Override
    public void onHide() {
    }
    
    private void animateIn() {
        final Resources resources = getResources();
        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        
        final float titleYOff = resources.getDimensionPixelSize(R.dimen.splash_title_y_offset);
        final float titleOrigY = titleView.getY(); 
        // The title starts titleYOff below its final place and moves up; e.g. y 200 with an offset
        // of 40 animates from 240 to 200.
        final ObjectAnimator titleYInAnim = ObjectAnimator.ofFloat(titleView, "y", titleOrigY + titleYOff, titleOrigY);

        // The subtitle reuses the title's offset, so both rise by the same distance and keep their
        // spacing.
        final float subtitleYOff = titleYOff;
        final float subtitleOrigY = subtitleView.getY();
        final ObjectAnimator subtitleYInAnim = ObjectAnimator.ofFloat(subtitleView, "y", subtitleOrigY + subtitleYOff, subtitleOrigY);
        
        final float robotHandsYOffset = resources.getDimensionPixelSize(R.dimen.splash_robot_y_offset);
        final float robotHandsOrigY = robotHandsView.getY();
        // The offset is subtracted here, so the robot hands come down from above instead of
        // rising.
        final ObjectAnimator robotHandsYInAnim = ObjectAnimator.ofFloat(robotHandsView, "y", robotHandsOrigY - robotHandsYOffset, robotHandsOrigY);
        
        final AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(titleYInAnim, subtitleYInAnim, robotHandsYInAnim, fadeIn);
        // All four animations start together after a 100 ms delay and last 450 ms, slowing down as
        // they finish.
        animSet.setStartDelay(100);
        animSet.setDuration(450);
        animSet.setInterpolator(new DecelerateInterpolator());
        
        animSet.start();
    } 
    
}
