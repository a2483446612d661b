/*
 * Drives the scan screen's animation sequence over views taken from a ScanScreen.
 * startScanAnimation fades in the robot, shadow and title, and when that set ends, showScanResults
 * starts an endlessly repeating ring pulse, fades in the memory info and slides in the memory
 * indicator. When that set ends, it marks the scan finished and posts ScanAnimationFinishedEvent a
 * second later. startResultListAnimation runs only after that and at most once, swapping the robot
 * for the app list, and startExitAnimation slides the list away and posts CleaningOverlayEvent.
 * release cancels the stored sets and nulls every view, so no animation method may be called after
 * it.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

import me.everything.cleaner.R;
import me.everything.cleaner.core.cleaner.MemoryHelper;
import me.everything.cleaner.ui.screens.ScanScreen;
import me.everything.cleaner.ui.views.ColoredMemoryIndicator;
import me.everything.cleaner.ui.widgets.MemoryView;

public class ScanAnimator {

    private final static String tag = AppLog.getTag(ScanAnimator.class);

    /**
     * These view references are filled only by the constructor and cleared by release.
     */
    private View robotAntenna;
    private View robotView;
    private View robotShadow;
    private View scanContainer;
    private TextView scanningTitle;
    private MemoryView memoryInfo;
    private View scanProgressView;
    private ColoredMemoryIndicator coloredMemoryIndicator;
    private View appsList;
    private View cleanButton;
    private View listTitle;
    private View scanResultListTitleContainer;
    /**
     * Becomes true only when the results set ends, and it gates startResultListAnimation.
     */
    private boolean scanFinished;
    private DecelerateInterpolator decelerateInterpolator;
    private AccelerateInterpolator accelerateInterpolator;

    /**
     * Kept in fields so release can cancel them; the other sets are local and release does not
     * stop them.
     */
    private AnimatorSet scanAnimatorSet;
    private AnimatorSet ringAnimatorSet;
    /**
     * Nothing in this class resets it, so the result-list animation runs at most once per
     * instance.
     */
    private boolean resultAnimationPlaying = false;

    public ScanAnimator(ScanScreen scanScreen) {
        robotAntenna = scanScreen.getRobotAntenna();
        robotView = scanScreen.getRobotView();
        robotShadow = scanScreen.getRobotShadow();
        scanContainer = scanScreen.getScanContainer();
        scanningTitle = scanScreen.getScanningTitle();
        memoryInfo = scanScreen.getMemoryInfoContainer();
        scanProgressView = scanScreen.getScanProgressView();
        coloredMemoryIndicator = scanScreen.getColoredMemoryIndicator();
        scanResultListTitleContainer = scanScreen.getScanResultListTitleContainer();
        listTitle = scanScreen.getListTitle();
        appsList = scanScreen.getAppsList();
        cleanButton = scanScreen.getCleanBtn();


        decelerateInterpolator = new DecelerateInterpolator();
        accelerateInterpolator = new AccelerateInterpolator();
        scanFinished = false; // initial state
    }

    public void startScanAnimation(final Context context, final MemoryHelper memoryHelper) {
        ArrayList<Animator> animators = new ArrayList<>();

        addRobotIntroAnimators(animators);
        addTitleFadeIn(animators);
        scanAnimatorSet = new AnimatorSet();
        scanAnimatorSet.playTogether(animators);
        // 400 ms of delay, then 220 ms for every child, because a set's duration overrides each
        // child's own.
        scanAnimatorSet.setStartDelay(400);
        scanAnimatorSet.setDuration(220);
        scanAnimatorSet.setInterpolator(accelerateInterpolator);
        scanAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                memoryInfo.animateValues(memoryHelper);
                showScanResults(context, memoryHelper);
            }
        });
        scanAnimatorSet.start();
    }

    private void addRobotIntroAnimators(Collection<Animator> collection) {
        // Property names map to View setters such as setAlpha and setScaleX; the shadow grows from
        // 70% to full size while fading in.
        Animator robotFadeIn = ObjectAnimator.ofFloat(robotView, "alpha", 0.0f, 1.0f);
        Animator shadowGrowX = ObjectAnimator.ofFloat(robotShadow, "scaleX", 0.7f, 1.0f);
        Animator shadowGrowY = ObjectAnimator.ofFloat(robotShadow, "scaleY", 0.7f, 1.0f);
        Animator shadowFadeIn = ObjectAnimator.ofFloat(robotShadow, "alpha", 0.0f, 1.0f);

        collection.add(robotFadeIn);
        collection.add(shadowGrowX);
        collection.add(shadowGrowY);
        collection.add(shadowFadeIn);
    }

    public void showScanResults(Context context, MemoryHelper memoryHelper) {
        // The rings start before the memory set and keep looping on their own after it ends.
        startRingAnimation();
        setIndicatorWidth(memoryHelper);

        ArrayList<Animator> animations = new ArrayList<>();

        addMemoryFadeIn(animations);
        addIndicatorSlide(context, animations, memoryHelper);

        AnimatorSet animatorSet = new AnimatorSet();
        // This set has no duration, so each child keeps its own 500 ms fade and 3680 ms slide, and
        // the end listener fires after about 3.68 s.
        animatorSet.playTogether(animations);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                scanFinished = true;

                // Posted 1000 ms after the slide ends, on top of its 3680 ms.
                EventPoster.postDelayed(new ScanAnimationFinishedEvent(), 1000);
            }
        });
        animatorSet.start();

        // Made visible right after start; the memory info starts at alpha 0, so it appears through
        // its fade.
        scanningTitle.setVisibility(View.VISIBLE);
        memoryInfo.setVisibility(View.VISIBLE);
        coloredMemoryIndicator.setVisibility(View.VISIBLE);
    }

    private void setIndicatorWidth(MemoryHelper memoryHelper) {
        coloredMemoryIndicator.setInitialWidth(memoryHelper.getUsedFraction());
    }

    private void startRingAnimation() {
        fadeInAntenna();

        View ring1 = scanProgressView.findViewById(R.id.ring1);
        View ring2 = scanProgressView.findViewById(R.id.ring2);
        View ring3 = scanProgressView.findViewById(R.id.ring3);

        final ArrayList<Animator> ringAnimatorList = new ArrayList<>();
        // Start delays of 0, 200 and 400 ms make the three rings pulse one after another.
        addRingAnimators(ringAnimatorList, ring1, 0);
        addRingAnimators(ringAnimatorList, ring2, 200);
        addRingAnimators(ringAnimatorList, ring3, 400);

        ringAnimatorSet = new AnimatorSet();
        // Each child runs 1200 ms, so with the last ring's 400 ms delay one round takes about 1600
        // ms.
        ringAnimatorSet.setDuration(1200);
        ringAnimatorSet.playTogether(ringAnimatorList);
        ringAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // Restart when finished so the rings keep pulsing
        ringAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarting from the end callback loops forever. release removes this listener
                // before cancel, because cancel would otherwise fire it and start the loop again.
                ringAnimatorSet.start();
            }
        });
        ringAnimatorSet.start();
    }

    private void fadeInAntenna() {
        // Given only one value, it animates from the antenna's current alpha to 1 over 120 ms.
        Animator alpha = ObjectAnimator.ofFloat(robotAntenna, "alpha", 1.0f);
        alpha.setDuration(120);
        alpha.start();
    }

    private void addRingAnimators(Collection<Animator> collection, View ring, int startDelay) {
        // Each ring grows from a point to full size while fading out.
        Animator alpha = ObjectAnimator.ofFloat(ring, "alpha", 1.0f, 0.0f);
        Animator scaleX = ObjectAnimator.ofFloat(ring, "scaleX", 0.0f, 1.0f);
        Animator scaleY = ObjectAnimator.ofFloat(ring, "scaleY", 0.0f, 1.0f);

        alpha.setStartDelay(startDelay);
        scaleX.setStartDelay(startDelay);
        scaleY.setStartDelay(startDelay);

        collection.add(alpha);
        collection.add(scaleX);
        collection.add(scaleY);
    }

    private void addTitleFadeIn(Collection<Animator> collection) {
        Animator titleFadeIn = ObjectAnimator.ofFloat(scanningTitle, "alpha", 0.0f, 1.0f);
        collection.add(titleFadeIn);
    }

    private void addMemoryFadeIn(Collection<Animator> collection) {
        Animator animator  = ObjectAnimator.ofFloat(memoryInfo, "alpha", 0.0f, 1.0f);
        animator.setDuration(500);
        collection.add(animator);
    }

    private void addIndicatorSlide(Context context, Collection<Animator> collection, MemoryHelper memoryHelper) {
        float screenWidth = ScreenMetrics.getScreenWidth(context);
        // Makes the indicator screen-wide so the slide below shows only the used fraction of it.
        coloredMemoryIndicator.getLayoutParams().width = (int)screenWidth;

        float fillPercentage = memoryHelper.getUsedFraction();

        // Starts fully off-screen to the left and moves right by the used fraction. For example, a
        // 1080 px screen with 0.6 used slides x from -1080 to -432, leaving 648 px (60%) visible.
        float startX = -screenWidth;
        float endX = startX + (screenWidth * fillPercentage);

        Animator slideAnimation = ObjectAnimator.ofFloat(coloredMemoryIndicator, "x", startX, endX);
        slideAnimation.setDuration(3680);
        slideAnimation.setInterpolator(decelerateInterpolator);

        collection.add(slideAnimation);
    }

    public void startResultListAnimation() {
        // A call before the results set ends only logs a warning.
        if (!scanFinished) {
            AppLog.warn(tag, "Tried to animate scan result list - but scanning animation didn't finish yet");
            return;
        }

        if (resultAnimationPlaying) {
            AppLog.warn(tag, "Tried to animate scan result list - but animation is already playing");
            return;
        }

        resultAnimationPlaying = true;

        ArrayList<Animator> animators = new ArrayList<>();
        addScanContainerSlide(animators);
        addResultExitAnimators(animators);
        addCleanButtonFadeIn(animators);

        AnimatorSet animatorSet = new AnimatorSet();
        // This 700 ms overrides the 150 ms set on the exit animators, so every child runs 700 ms.
        animatorSet.setDuration(700);
        animatorSet.setInterpolator(decelerateInterpolator);
        animatorSet.playTogether(animators);
        animatorSet.start();

        // Made visible as the set starts; the apps list itself is not animated here.
        appsList.setVisibility(View.VISIBLE);
        cleanButton.setVisibility(View.VISIBLE);
        scanResultListTitleContainer.setVisibility(View.VISIBLE);
        robotAntenna.setVisibility(View.GONE);
        scanProgressView.setVisibility(View.GONE);
    }

    private void addResultExitAnimators(Collection<Animator> collection) {
        // Moves up by the shadow's top plus its height, e.g. a shadow at y 500 that is 80 px tall
        // gives -580. The title and robot use the same offset.
        float targetY  = -robotShadow.getY() - robotShadow.getHeight();

        Animator scanningTitleSlideUp  = ObjectAnimator.ofFloat(scanningTitle, "translationY", targetY);
        Animator robotSlideUp = ObjectAnimator.ofFloat(robotView, "translationY", targetY);
        Animator shadowSlideUp = ObjectAnimator.ofFloat(robotShadow, "translationY", targetY);
        scanningTitleSlideUp.setDuration(150);
        robotSlideUp.setDuration(150);
        shadowSlideUp.setDuration(150);

        Animator scanningTitleFadeOut  = ObjectAnimator.ofFloat(scanningTitle, "alpha", 0.0f);
        Animator robotFadeOut = ObjectAnimator.ofFloat(robotView, "alpha", 0.0f);
        Animator shadowFadeOut = ObjectAnimator.ofFloat(robotShadow, "alpha", 0.0f);
        scanningTitleFadeOut.setDuration(150);
        robotFadeOut.setDuration(150);
        shadowFadeOut.setDuration(150);

        collection.add(scanningTitleSlideUp);
        collection.add(robotSlideUp);
        collection.add(shadowSlideUp);
        collection.add(scanningTitleFadeOut);
        collection.add(robotFadeOut);
        collection.add(shadowFadeOut);
    }

    private void addScanContainerSlide(Collection<Animator> collection) {
        float targetY = 0.0f;
        // Moves the container's top edge to y 0 in its parent.
        Animator animator  = ObjectAnimator.ofFloat(scanContainer, "y", targetY);
        collection.add(animator);
    }

    private void addCleanButtonFadeIn(Collection<Animator> collection) {
        Animator animator  = ObjectAnimator.ofFloat(cleanButton, "alpha", 0.0f, 1.0f);
        collection.add(animator);
    }

    public void startExitAnimation() {
        ArrayList<Animator> animations = new ArrayList<>();

        addTitleSlideDown(animations);
        addAppsSlideDown(animations);
        addCleanButtonSlideDown(animations);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(240);
        set.setInterpolator(accelerateInterpolator);
        set.playTogether(animations);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Posted only if the set ends; this set is local, so release cannot cancel it.
                EventPoster.post(new CleaningOverlayEvent());
            }
        });
        set.start();
    }


    private void addAppsSlideDown(Collection<Animator> collection) {
        // The target is the container's height as read when this is called, so the list's top
        // moves down to that y.
        float targetY = scanContainer.getHeight();
        Animator animator = ObjectAnimator.ofFloat(appsList, "y", targetY);
        collection.add(animator);
    }

    private void addTitleSlideDown(Collection<Animator> collection) {
        Context context = scanContainer.getContext();
        float containerHeight = scanContainer.getHeight();
        int titleBarHeight = context.getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        // For example, an 1800 px container and a 168 px title bar give y 1632, which leaves the
        // bar resting at the container's bottom.
        float targetTitleYPosition = containerHeight - titleBarHeight; // now we are in bottom of screen

        Animator titleSlideAnimator = ObjectAnimator.ofFloat(scanResultListTitleContainer, "y", targetTitleYPosition);
        Animator titleFadeOutAnimator = ObjectAnimator.ofFloat(listTitle, "alpha", 0.0f);

        collection.add(titleSlideAnimator);
        collection.add(titleFadeOutAnimator);
    }

    private void addCleanButtonSlideDown(Collection<Animator> collection) {
        float targetY = scanContainer.getHeight();
        Animator animator = ObjectAnimator.ofFloat(cleanButton, "y", targetY);
        collection.add(animator);
    }

    /**
     * Cancels the intro set and the ring loop without running their end listeners, and drops view
     * references; any animation call after this hits null fields.
     */
    public void release() {
        if (scanAnimatorSet != null) {
            scanAnimatorSet.removeAllListeners();
            scanAnimatorSet.cancel();
        }
        if (ringAnimatorSet != null) {
            ringAnimatorSet.removeAllListeners();
            ringAnimatorSet.cancel();
        }

        decelerateInterpolator = null;
        accelerateInterpolator = null;
        scanningTitle = null;
        robotAntenna = null;
        robotView = null;
        robotShadow = null;
        memoryInfo = null;
        scanProgressView = null;
        coloredMemoryIndicator = null;
        scanContainer = null;
        listTitle = null;
        scanResultListTitleContainer = null;
        appsList = null;
        cleanButton = null;
    }
}
