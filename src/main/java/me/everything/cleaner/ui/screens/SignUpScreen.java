/*
 * Asks the user to sign up or decline, optionally showing an account picker. Either button stores
 * IS_SIGNED_UP straight away, then opens a confirm dialog. Only confirming sets IS_ACTIVATED,
 * posts SignUpCompletedEvent and logs the continue action; cancelling just closes the dialog.
 * onShow subscribes to events, logs the view, preselects the first known account and fades the
 * screen in after layout. An AccountsHolder event refreshes the picker and fades it in, and
 * DismissDialogEvent unsubscribes and closes the dialog.
 */
package me.everything.cleaner.ui.screens;

import android.accounts.Account;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import java.util.List;

import me.everything.cleaner.R;
import me.everything.cleaner.core.Preferences;
import me.everything.cleaner.interfaces.ICleanerScreen;
import me.everything.cleaner.ui.widgets.AccountSelectionDropdownView;

import unnamed.AccountsCollector;
import unnamed.AccountsHolder;
import unnamed.AppController;
import unnamed.AppFlags;
import unnamed.CollectionUtils;
import unnamed.DialogFactory;
import unnamed.DismissDialogEvent;
import unnamed.EventPoster;
import unnamed.SignUpCompletedEvent;
import unnamed.ViewToggleListener;

public class SignUpScreen extends LinearLayout implements View.OnClickListener, ICleanerScreen {

    private View doorView;
    private View buttonsContainer;

    private AccountSelectionDropdownView accountSelection;
    private Dialog confirmDialog;

    public SignUpScreen(Context context) {
        super(context);
    }

    public SignUpScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SignUpScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static ICleanerScreen create(LayoutInflater inflater, ViewGroup container) {
        final SignUpScreen screen =
                (SignUpScreen) inflater.inflate(R.layout.sign_up_layout, container, false);
        // Child views are bound here, not in onFinishInflate, so a screen built only through a
        // constructor has null fields.
        screen.findViewById(R.id.btn_sign_up).setOnClickListener(screen);
        screen.findViewById(R.id.btn_no_thanks).setOnClickListener(screen);
        screen.doorView = screen.findViewById(R.id.door);
        screen.accountSelection =
                (AccountSelectionDropdownView) screen.findViewById(R.id.account_selection);
        screen.buttonsContainer = screen.findViewById(R.id.buttons_container);
        return screen;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_sign_up:
            setSignedUp(true);
            break;
        case R.id.btn_no_thanks:
            setSignedUp(false);
            break;
        }
        // Reached after either button; the sign-up choice is already saved before the dialog
        // appears.
        showConfirmDialog();
    }

    private void showConfirmDialog() {
        // A new dialog is built on each click, and the field keeps only the most recent one for
        // DismissDialogEvent to close.
        confirmDialog =
                DialogFactory.createConfirmDialog(new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // IS_ACTIVATED is written before SignUpCompletedEvent is posted, so
                        // subscribers already see the updated preference.
                        markActivated();
                        EventPoster.post(new SignUpCompletedEvent());
                        AppController.getInstance().getStatsSender().logPolicyContinue();
                    }
                }, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling closes the dialog but keeps the IS_SIGNED_UP value that
                        // setSignedUp already wrote.
                        dialog.dismiss();
                    }
                });
        confirmDialog.show();
    }

    private void setSignedUp(boolean enabled) {
        final AppController app = AppController.getInstance();
        final Preferences prefs = app.getPreferences();
        // Written at click time, whether or not the user confirms afterwards.
        prefs.putBoolean(Preferences.LifeCycle.IS_SIGNED_UP, enabled);

        if (enabled) {
            final String email = prefs.getString(Preferences.Cleaner.EMAIL);
            
            // The email logged is whatever is stored under Preferences.Cleaner.EMAIL; it is not
            // taken from the account picker.
            app.getStatsSender().logEmailAccountAction(email);
        }
    }

    private void markActivated() {
        final AppController app = AppController.getInstance();
        final Preferences prefs = app.getPreferences();
        prefs.putBoolean(Preferences.LifeCycle.IS_ACTIVATED, true);
    }

    @Override
    public void onShow() {
        EventPoster.registerSticky(this);

        final AppController app = AppController.getInstance();
        app.getStatsSender().logPolicyView();

        final AccountsCollector accountsCollector = app.getAccounts();
        if (accountsCollector.hasAccounts()) {
            // The first collected account is preselected and the picker is made visible; with no
            // accounts it keeps its layout visibility.
            setupAccountSelectionView(accountsCollector.getAccounts().get(0));
        }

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

    private void setupAccountSelectionView(final Account selectedAccount) {
        accountSelection.setVisibility(View.VISIBLE);
        accountSelection.selectAccount(selectedAccount, true);
    }

    private void animateIn() {
        // Fades the whole screen from 0 to 1 while the door grows from 85% to full size, all three
        // running together over 300 ms with deceleration.
        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        final ObjectAnimator scaleXIn = ObjectAnimator.ofFloat(doorView, "scaleX", 0.85f, 1f);
        final ObjectAnimator scaleYIn = ObjectAnimator.ofFloat(doorView, "scaleY", 0.85f, 1f);
        final AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(300);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.playTogether(fadeIn, scaleXIn, scaleYIn);
        animSet.start();
    }

    public void onEventMainThread(AccountsHolder event) {
        // Alpha is zeroed first because the single-value ofFloat calls below animate from the
        // current value up to 1.
        accountSelection.setAlpha(0f);
        buttonsContainer.setAlpha(0f);

        final List<Account> accounts = event.getAccounts();
        if (!CollectionUtils.isNullOrEmpty(accounts)) {
            setupAccountSelectionView(accounts.get(0));
        }

        final ObjectAnimator accountsSelectionFadeIn =
                ObjectAnimator.ofFloat(accountSelection, "alpha", 1f);
        final ObjectAnimator buttonsFadeIn =
                ObjectAnimator.ofFloat(buttonsContainer, "alpha", 1f);
        final AnimatorSet fadeInAnim = new AnimatorSet();
        fadeInAnim.playTogether(accountsSelectionFadeIn, buttonsFadeIn);
        fadeInAnim.setDuration(300);
        fadeInAnim.setInterpolator(new DecelerateInterpolator());
        fadeInAnim.start();
    }

    @Override
    public void onNavigate(ViewToggleListener holder) {
        holder.onViewToggled(this, false);
    }
    
    public void onEvent(DismissDialogEvent event) {
        // Unregisters before closing the dialog; onHide registers the screen again if it is hidden
        // later.
        EventPoster.unregister(this);
       
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    @Override
    public void onHide() {
        // Skips registration when already subscribed, for example when onShow's registerSticky is
        // still active.
        if (!EventPoster.isRegistered(this)) {
            EventPoster.registerSticky(this);
        }
    }

}
