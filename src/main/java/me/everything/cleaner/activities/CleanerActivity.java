/*
 * Hosts the cleaner's single content area and navigation drawer, and passes its lifecycle on to
 * the shared UiState and to event subscribers. On create and on restart it reads an optional
 * "extraState" extra that names a LayoutController.State, removes it from the intent, and hands it
 * to the layout controller so a caller can open a chosen screen. Resume, pause and stop post
 * events that the layout controller reacts to: it re-arms or cancels the splash timeout, or
 * unregisters from events. The drawer menu dispatches to support, rating, translation and feedback
 * actions, and logs each tap and each time the drawer opens.
 */
package me.everything.cleaner.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.everything.cleaner.R;
import me.everything.cleaner.core.LayoutController;
import me.everything.cleaner.stats.StatConstants;
import me.everything.cleaner.ui.dialogs.RateUsDialog;

import unnamed.AppController;
import unnamed.CleanerOnResumeEvent;
import unnamed.DismissDialogEvent;
import unnamed.EventPoster;
import unnamed.ExternalNavigator;
import unnamed.AppLog;
import unnamed.StatsSender;
import unnamed.ScanStoppedEvent;
import unnamed.SystemUtils;
import unnamed.StringUtils;
import unnamed.TranslationHelper;
import unnamed.UiState;

public class CleanerActivity extends AppCompatActivity {

    private static final String TAG = AppLog.getTag(CleanerActivity.class);

    /**
     * Shared UI singleton: attached in onCreate, bound to this instance again in onResume, and
     * released in onDestroy.
     */
    private UiState component;
    /**
     * Copy of the intent from the most recent onNewIntent, parsed and cleared in onRestart; null
     * when no new intent arrived since the last restart, which makes parseState return null.
     */
    private Intent lastIntent = null;
    /**
     * True between onResume and onPause; onBackPressed uses it to choose between the exit prompt
     * and default back handling.
     */
    private boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.debug(TAG, "onCreate ", savedInstanceState == null);
        super.onCreate(savedInstanceState);
        // The layout must be set before initController, because the drawer setup looks up its
        // views by id.
        setContentView(R.layout.cleaner_activity);
        initController();
    }

    private void initController() {
        // UiState
        component = UiState.getInstance();
        component.attach(this);
        LayoutController layoutController = component.getLayoutController();
        // A null state means the intent asked for no particular screen, so the layout controller
        // picks splash or scan itself from the stored activation flag.
        LayoutController.State state = parseState(getIntent());
        layoutController.setInitialState(state);

        // Only a launch without a requested state counts as an app click; intents that open a
        // named screen are not logged here.
        if (state == null) {
            AppController.getInstance().getStatsSender().logAppClick(getApplicationContext());
        }

        // Menu
        initDrawer();
    }

    private LayoutController.State parseState(final Intent intent) {
        LayoutController.State state = null;
        if (intent != null) {
            final Bundle params = intent.getExtras();
            if (params != null) {
                final String stateName = params.getString("extraState");
                if (!StringUtils.isEmpty(stateName)) {
                    // The key is removed from the intent itself, since getExtras returns a copy, so
                    // it is not applied a second time when the same intent is parsed again.
                    intent.removeExtra("extraState");
                    // valueOf throws IllegalArgumentException when the name matches no State
                    // constant, for example a misspelled value; the extra has already been removed
                    // by then.
                    state = LayoutController.State.valueOf(stateName);
                }
            }

        }
        return state;
    }

    private void initDrawer() {
        // Find our drawer view
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        final NavigationView nvDrawer = (NavigationView) findViewById(R.id.navigation_view);

        // Both helpers run once per activity creation, before any listener is set, and change the
        // menu and the header text.
        hideTranslateItemIfNeeded(nvDrawer);
        showAppVersion(drawer);
        // Setup drawer view
        nvDrawer.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                StatsSender statsSender = AppController.getInstance().getStatsSender();
                // Each handled item logs a TAP under its own label and then closes the drawer; an
                // unknown id returns false, which leaves the drawer open and the selection
                // unhandled.
                switch (menuItem.getItemId()) {
                    case R.id.email_support:
                        ExternalNavigator.openEmailSupport(CleanerActivity.this);
                        statsSender.logMenuAction("email_support", StatConstants.Action.TAP);
                        break;
                    case R.id.rate_us:
                        new RateUsDialog().show(getFragmentManager(), null);
                        statsSender.logMenuAction("rate_us", StatConstants.Action.TAP);
                        break;
                    case R.id.help_translate:
                        TranslationHelper.openTranslation(CleanerActivity.this);
                        statsSender.logMenuAction("translate", StatConstants.Action.TAP);
                        break;
                    case R.id.send_feedback:
                        ExternalNavigator.sendFeedback(CleanerActivity.this);
                        statsSender.logMenuAction("feedback", StatConstants.Action.TAP);
                        break;
                    default:
                        return false;
                }

                // Close the navigation drawer
                drawer.closeDrawers();
                return true;
            }
        });

        // The toggle ties the toolbar's navigation button to the drawer; the two strings describe
        // the open and close actions for accessibility.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawer,
                toolbar, R.string.nav_drawer_open_drawer, R.string.nav_drawer_close_drawer) {

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Every time the drawer settles open, one menu show is logged, so opening it twice
                // logs twice.
                AppController.getInstance().getStatsSender().logMenuShow();
            }
        };

        // Set the drawer toggle as the DrawerListener
        drawer.setDrawerListener(drawerToggle);

        // Initialize the open/close Drawer button
        drawerToggle.syncState();
    }

    private void hideTranslateItemIfNeeded(final NavigationView navigationView) {
        // The translate item is hidden only when the device language equals the default language,
        // so users of any other language still see it.
        if (SystemUtils.defaultLanguage.equals(SystemUtils.getLanguage(this))) {
            MenuItem translate = navigationView.getMenu().findItem(R.id.help_translate);
            translate.setVisible(false);
        }
    }

    private void showAppVersion(final ViewGroup drawer) {
        final PackageManager manager = getPackageManager();
        try {
            final PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            final TextView v = (TextView) drawer.findViewById(R.id.version);
            // If the package lookup fails, the version view keeps its layout text and only a stack
            // trace is printed.
            v.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        AppLog.debug(TAG, "onNewIntent");
        // A copy is stored for onRestart to parse, since this method does not replace the intent
        // that getIntent returns.
        lastIntent = new Intent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        AppLog.debug(TAG, "onRestart");
        super.onRestart();
        // This runs only when the activity returns from the stopped state. The state from a new
        // intent, or null, is applied by reattaching UiState, and the intent is then dropped so a
        // later restart without a new intent does not replay it.
        final LayoutController.State state = parseState(lastIntent);
        UiState.getInstance().attachWithState(this, state);
        lastIntent = null;
    }

    @Override
    protected void onStart() {
        AppLog.debug(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        AppLog.debug(TAG, "onResume");

        super.onResume();
        // The resumed flag is set and UiState is bound to this instance before subscribers handle
        // the resume event below.
        resumed = true;
        component.attachContext(this);
        // In response, the layout controller restarts the splash countdown, or shows the splash if
        // it is still uninitialized.
        EventPoster.post(new CleanerOnResumeEvent());
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // The layout controller handles this by cancelling any pending splash timeout, so the
        // splash cannot switch screens while the activity is paused.
        EventPoster.post(new DismissDialogEvent());
    }

    @Override
    protected void onStop() {
        AppLog.debug(TAG, "onStop");

        super.onStop();
        // The layout controller unregisters from events when it gets this, and stays silent until
        // attach registers it again.
        EventPoster.post(new ScanStoppedEvent());
    }

    @Override
    protected void onDestroy() {
        AppLog.debug(TAG, "onDestroy");
        // UiState is released before super.onDestroy, while this activity is still alive.
        component.release();
        super.onDestroy();
    }

    /**
     * Static, so it needs no activity reference: it uses the context UiState holds, and falls back
     * to the application context when none is attached.
     */
    public static void restartCleaner() {
        AppLog.debug(TAG, "restarting cleaner...");
        final Context context = UiState.getInstance().getContext();

        if (context == null) {
            AppLog.warn(TAG, "Tried to restart cleaner activity but activity is null");
            final Context appContext = AppController.getInstance().getContext();

            // start a new CleanerActivity
            final Intent intent = new Intent(appContext, CleanerActivity.class);
            // NEW_TASK is required when an activity is started from a non-activity context, and
            // CLEAR_TASK removes the task's older activities so the new one is its only activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            appContext.startActivity(intent);
        } else {
            AppLog.warn(TAG, "Reordering cleaner to front");

            ((Activity) context).recreate();
            // The held context must be an Activity for the cast above to work; it is recreated,
            // then brought to the front with its task cleared.
            final Intent intent = new Intent(context, CleanerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // While resumed, back shows an exit prompt instead of finishing; in any other state the
        // default back handling runs.
        if (resumed) {
            ExternalNavigator.showExitPrompt(this);
        } else {
            super.onBackPressed();
        }
    }
}
