/*
 * Shows the celebration after a cleanup. It reads the cleared and used memory figures from the
 * hosting CleanerActivity's intent extras. It fades in the title, robot and memory info, then
 * loops a spark twinkle and, if the user has never rated, posts the rate-us dialog after 3
 * seconds. Each instance registers with the event bus when built, and a DismissDialogEvent
 * unregisters it, cancels the pending post and dismisses any shown dialog. The factory must run
 * findViews before onShow, because every animation and text update reads the fields it fills.
 */
package me.everything.cleaner.ui.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

import me.everything.cleaner.R;
import me.everything.cleaner.activities.CleanerActivity;
import me.everything.cleaner.core.Preferences;
import me.everything.cleaner.core.cleaner.MemoryHelper;
import me.everything.cleaner.interfaces.ICleanerScreen;
import me.everything.cleaner.ui.dialogs.RateUsDialog;
import me.everything.cleaner.ui.widgets.MemoryView;

import unnamed.AppController;
import unnamed.AppLog;
import unnamed.DismissDialogEvent;
import unnamed.EventPoster;
import unnamed.UiState;
import unnamed.ViewToggleListener;

public class CelebrationScreen extends RelativeLayout implements ICleanerScreen {
    /**
     * Also used as the fragment tag when the rate-us dialog is shown.
     */
    private static final String logTag = AppLog.getTag(CelebrationScreen.class);

    private View title;
    private View subtitle;

    private View robotContainer;

    private View robot;
    private View shadow;
    private TextView memoryText;
    private View memorySubtitle;
    private MemoryView memoryView;

    /**
     * These three are set only when the dialog is scheduled and are kept so onEvent can cancel or
     * dismiss it.
     */
    private RateUsDialog rateUsDialog;
    private Runnable rateUsRunnable;
    private Handler handler;

    protected View spark1;
    protected View spark2;
    protected View spark3;
    protected View spark4;
    protected View spark5;

    public CelebrationScreen(Context context) {
        super(context);
        registerToEventBus();
    }

    public CelebrationScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerToEventBus();
    }

    public CelebrationScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        registerToEventBus();
    }

    /**
     * Runs from every constructor, including layout inflation, so every instance listens for
     * DismissDialogEvent until onEvent unregisters it.
     */
    protected void registerToEventBus() {
        AppLog.debug(logTag, "register to EventBus");
        EventPoster.register(this);
    }

    public static ICleanerScreen createCelebrationScreen(LayoutInflater layoutInflater, ViewGroup parent) {
        CelebrationScreen screen = (CelebrationScreen) layoutInflater.inflate(R.layout.celebration_screen, parent, false);
        // findViews must come first, since setupMemoryView writes to the memoryView field it sets.
        screen.findViews();
        screen.setupMemoryView();
        return screen;
    }

    protected void findViews() {
        title = findViewById(R.id.title);
        subtitle = findViewById(R.id.subtitle);
        robotContainer = findViewById(R.id.robot_container);
        robot = findViewById(R.id.robot);
        shadow = findViewById(R.id.shadow);
        memorySubtitle = findViewById(R.id.memory_subtitle);
        memoryText = (TextView) findViewById(R.id.memory);
        memoryView = (MemoryView) findViewById(R.id.mem_info_container);

        spark1 = findViewById(R.id.sparks1);
        spark2 = findViewById(R.id.sparks2);
        spark3 = findViewById(R.id.sparks3);
        spark4 = findViewById(R.id.sparks4);
        spark5 = findViewById(R.id.sparks5);
    }

    @Override
    public void onShow() {
        updateMemoryText();
        animateIn();
    }

    private void updateMemoryText() {
        // Bundle.getFloat returns 0 for a missing key, so absent data falls into the hidden
        // branch.
        float memoryCleared = getExtras().getFloat("extraMemoryCleared");

        if(memoryCleared <=0) {
            // memory cleared info is unavailable - hide that part of the screen.
            memoryText.setVisibility(View.GONE);
            memorySubtitle.setVisibility(View.GONE);
        }
        else {
            // we have memory cleared info. - set it in the UI
            memoryText.setText(getResources().getString(R.string.celebration_memory_title, Math.round(memoryCleared)));
        }
    }

    private void setupMemoryView() {
        Bundle extras = getExtras();
        float usedMemory = extras.getFloat("extraUsedMemory");
        float memoryPercentage = extras.getFloat("extraMemoryPercentage");

        // The percentage arrives as a fraction and is truncated to a whole percent, so 0.734
        // becomes 73.
        memoryView.setValues(new MemoryHelper(getContext(), usedMemory, (int)(memoryPercentage * 100)));
    }

    private Bundle getExtras() {
        // The UI context is cast to CleanerActivity, so this works only while that activity is the
        // current context.
        return ((CleanerActivity)UiState.getInstance().getContext()).getIntent().getExtras();
    }

    protected void animateIn() {
        playFadeInAnimation();
    }

    private void playFadeInAnimation() {
        Collection<Animator> fadeIn = new ArrayList<Animator>();

        ObjectAnimator titleFade = ObjectAnimator.ofFloat(title, "alpha", 0.5f, 1.0f);
        ObjectAnimator subtitleFade = ObjectAnimator.ofFloat(subtitle, "alpha", 0.5f, 1.0f);
        fadeIn.add(titleFade);
        fadeIn.add(subtitleFade);

        ObjectAnimator robotScaleX = ObjectAnimator.ofFloat(robot, "scaleX", 0.7f, 1.0f);
        ObjectAnimator robotScaleY = ObjectAnimator.ofFloat(robot, "scaleY", 0.7f, 1.0f);

        ObjectAnimator shadowScaleX = ObjectAnimator.ofFloat(shadow, "scaleX", 0.7f, 1.0f);
        ObjectAnimator shadowScaleY = ObjectAnimator.ofFloat(shadow, "scaleY", 0.7f, 1.0f);

        ObjectAnimator robotContainerFade = ObjectAnimator.ofFloat(robotContainer, "alpha", 0.5f, 1.0f);

        fadeIn.add(robotScaleX);
        fadeIn.add(robotScaleY);
        fadeIn.add(shadowScaleX);
        fadeIn.add(shadowScaleY);
        fadeIn.add(robotContainerFade);


        // The memory fades are added only when the layout provides the memory text view.
        if (memoryText != null) {
            ObjectAnimator memoryTextFade = ObjectAnimator.ofFloat(memoryText, "alpha", 0.5f, 1.0f);
            ObjectAnimator memorySubtitleFade = ObjectAnimator.ofFloat(memorySubtitle, "alpha", 0.5f, 1.0f);
            fadeIn.add(memoryTextFade);
            fadeIn.add(memorySubtitleFade);
        }


        final AnimatorSet fadeInSet = new AnimatorSet();
        fadeInSet.playTogether(fadeIn);
        // The set's duration overrides each child's, so every fade and scale above takes 210 ms.
        fadeInSet.setDuration(210);

        ObjectAnimator memoryViewFade = null;
        if(memoryView!=null) {
            // The memory view fades from its current alpha to fully transparent over 200 ms; the
            // fade-in of everything else starts only after that ends.
            memoryViewFade = ObjectAnimator.ofFloat(memoryView, "alpha", 0.0f);
            memoryViewFade.setDuration(200);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        if(memoryViewFade!=null) {
            animatorSet.play(memoryViewFade);
            animatorSet.play(fadeInSet).after(memoryViewFade);
        }
        else {
            animatorSet.play(fadeInSet);
        }

        // The sparks and the rate-us check start only after the whole sequence ends, so the
        // dialog's 3 second delay counts from this point.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                playSparkAnimation();
                maybeShowRateUsDialog();
            }
        });
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.start();
    }

    private void playSparkAnimation() {

        // A single-value animator starts from the view's current alpha, so the sparks must start
        // below 1 in the layout for this fade to show.
        ObjectAnimator sparkFadeIn1 = ObjectAnimator.ofFloat(spark1, "alpha", 1.0f);
        sparkFadeIn1.setStartDelay(250);
        sparkFadeIn1.setDuration(220);

        ObjectAnimator sparkFadeIn2 = ObjectAnimator.ofFloat(spark2, "alpha", 1.0f);
        sparkFadeIn2.setStartDelay(250);
        sparkFadeIn2.setDuration(220);

        ObjectAnimator sparkFadeIn3 = ObjectAnimator.ofFloat(spark3, "alpha", 1.0f);
        sparkFadeIn3.setStartDelay(250);
        sparkFadeIn3.setDuration(220);

        ObjectAnimator sparkFadeIn4 = ObjectAnimator.ofFloat(spark4, "alpha", 1.0f);
        sparkFadeIn4.setStartDelay(250);
        sparkFadeIn4.setDuration(220);

        ObjectAnimator sparkFadeIn5 = ObjectAnimator.ofFloat(spark5, "alpha", 1.0f);
        sparkFadeIn5.setStartDelay(250);
        sparkFadeIn5.setDuration(220);


        final AnimatorSet sparkAnimatorSet = new AnimatorSet();

        ObjectAnimator alpha3 = ObjectAnimator.ofFloat(spark3, "alpha", 1.0f, 0.5f);
        alpha3.setDuration(350);

        ObjectAnimator alpha4 = ObjectAnimator.ofFloat(spark4, "alpha", 1.0f, 0.5f);
        alpha4.setDuration(350);

        ObjectAnimator alpha5 = ObjectAnimator.ofFloat(spark5, "alpha", 1.0f, 0.5f);
        alpha5.setStartDelay(350);
        alpha5.setDuration(220);

        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(spark2, "alpha", 1.0f, 0.5f);
        alpha2.setDuration(350);

        ObjectAnimator alpha3rev = ObjectAnimator.ofFloat(spark3, "alpha", 0.5f, 1.0f);
        alpha3rev.setStartDelay(350);
        alpha3rev.setDuration(220);

        ObjectAnimator alpha4rev = ObjectAnimator.ofFloat(spark4, "alpha", 0.5f, 1.0f);
        alpha4rev.setStartDelay(350);
        alpha4rev.setDuration(220);

        ObjectAnimator alpha5rev = ObjectAnimator.ofFloat(spark5, "alpha", 0.5f, 1.0f);
        alpha5rev.setStartDelay(350);
        alpha5rev.setDuration(220);

        ObjectAnimator alpha2rev = ObjectAnimator.ofFloat(spark2, "alpha", 0.5f, 1.0f);
        alpha2rev.setStartDelay(350);
        alpha2rev.setDuration(220);

        // Timing after the 250 ms delay: sparks 3 and 4 dim from 0 to 350 ms, then spark 5 and the
        // spark 3 recovery run 700 to 920. Spark 2 dims 920 to 1270 and spark 4 recovers 1270 to
        // 1490. Spark 5 recovers 1840 to 2060 and spark 2 recovers 2410 to 2630.
        sparkAnimatorSet.setStartDelay(250);
        sparkAnimatorSet.playTogether(alpha3, alpha4);
        sparkAnimatorSet.play(alpha5).after(alpha4);
        sparkAnimatorSet.play(alpha2).after(alpha5);
        sparkAnimatorSet.play(alpha3rev).after(alpha4);
        sparkAnimatorSet.play(alpha4rev).after(alpha3rev);
        sparkAnimatorSet.play(alpha5rev).after(alpha4rev);
        sparkAnimatorSet.play(alpha2rev).after(alpha5rev);

        // Restart the twinkle whenever it ends while the screen is still in a window, so it loops
        // until the screen is gone.
        sparkAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (getWindowToken() != null) {
                    sparkAnimatorSet.start();
                }
            }
        });


        // Fade the sparks in one after another, then run the twinkle.
        final AnimatorSet animatorSet = new AnimatorSet();
        // Each spark fade is a 250 ms delay plus 220 ms, so the five fades take 2350 ms before the
        // twinkle starts.
        animatorSet.playSequentially(sparkFadeIn1, sparkFadeIn2, sparkFadeIn3, sparkFadeIn4, sparkFadeIn5);
        animatorSet.play(sparkAnimatorSet).after(sparkFadeIn5);
        animatorSet.start();
    }

    @Override
    public void onNavigate(ViewToggleListener listener) {
        listener.onViewToggled(this, false);
    }

    @Override
    public void onHide() {
    }

    private void maybeShowRateUsDialog() {
        final Preferences preferences = AppController.getInstance().getPreferences();

        // Only an exact stored value of -1 counts as never rated; RateUsDialog stores a value of 0
        // or more once the user picks a rating.
        boolean neverRated = preferences.getInt(Preferences.Cleaner.LAST_RATING) == -1;

        if (neverRated) {
            final Context context = UiState.getInstance().getContext();
            // Without a current context no dialog is scheduled.
            if (context != null) {
                final FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
                rateUsRunnable = new Runnable() {
                    @Override
                    public void run() {
                        rateUsDialog = new RateUsDialog();
                        rateUsDialog.show(fragmentManager, logTag);
                        // The seen flag is written only when the dialog is actually shown, not
                        // when it is merely scheduled.
                        preferences.putBoolean(Preferences.Cleaner.SEEN_RATE_US_IN_CELEBRATION, true);
                    }
                };
                // A Handler built this way runs the post on the looper of the thread that calls
                // this method.
                handler = new Handler();
                handler.postDelayed(rateUsRunnable, 3000);
            }
        }
    }

    public void onEvent(DismissDialogEvent event) {
        AppLog.debug(logTag, "CleanerOnPauseEvent");
        // Unregistering first means this instance reacts to at most one such event.
        EventPoster.unregister(this);

        if (handler != null && rateUsRunnable != null) {
            // Removing the pending post stops the dialog from appearing after the screen has been
            // dismissed.
            handler.removeCallbacks(rateUsRunnable);
        }

        if (rateUsDialog != null) {
            rateUsDialog.dismiss();
            rateUsDialog = null;
        }
    }
}
