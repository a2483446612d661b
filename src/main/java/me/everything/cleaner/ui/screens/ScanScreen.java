/*
 * Runs a scan of running apps behind a robot animation, then shows the results as a list the user
 * can mark for cleaning. onShow refreshes the running-apps provider and starts the scan animation
 * after the first layout. Results reach the list either through an ItemHolder event or from the
 * provider's snapshot when ScanAnimationFinishedEvent arrives; the isScanAnimationFinished flag
 * makes sure the list is filled only once the animation is over. The clean button, or a StatePair
 * event with the auto-start state, calls startCleanup. That method checks the selection and the
 * accessibility service, hands the adapter's unselected apps to the provider, then starts the exit
 * animation and logs the cleanup.
 */
package me.everything.cleaner.ui.screens;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import me.everything.cleaner.R;
import me.everything.cleaner.core.LayoutController;
import me.everything.cleaner.core.cleaner.AppInfo;
import me.everything.cleaner.core.cleaner.MemoryHelper;
import me.everything.cleaner.interfaces.ICleanerScreen;
import me.everything.cleaner.services.CleanerAccessibilityService;
import me.everything.cleaner.stats.StatConstants;
import me.everything.cleaner.ui.views.AppListRecyclerView;
import me.everything.cleaner.ui.views.ColoredMemoryIndicator;
import me.everything.cleaner.ui.widgets.MemoryView;
import me.everything.cleaner.ui.widgets.TitleBar;

import unnamed.AccessibilityDialogFactory;
import unnamed.AppController;
import unnamed.AppFlags;
import unnamed.AppListAdapter;
import unnamed.AppLog;
import unnamed.AppSelectionChangedEvent;
import unnamed.CollectionUtils;
import unnamed.DismissDialogEvent;
import unnamed.EventPoster;
import unnamed.ItemHolder;
import unnamed.NoAppsToStopEvent;
import unnamed.RunningAppsProvider;
import unnamed.RunningAppsSnapshot;
import unnamed.ScanAnimationFinishedEvent;
import unnamed.ScanAnimator;
import unnamed.ScanStoppedEvent;
import unnamed.ScreenMetrics;
import unnamed.StatePair;
import unnamed.UiState;
import unnamed.ViewToggleListener;

/**
 * This is where we scan the running processes
 * 
 */
public class ScanScreen extends RelativeLayout implements View.OnClickListener, ICleanerScreen {

    private static final String TAG = AppLog.getTag(ScanScreen.class);

    private View robotProgress;
    private View robotAntenna;
    private View robot;
    private View shadow;
    private TextView scanningTitle;
    private MemoryView memoryInfoContainer;
    private ColoredMemoryIndicator mColoredMemoryIndicator;
    private View scanContainer;

    private TitleBar scanResultTitleContainer;
    private TextView mAppsListTitle;
    private AppListRecyclerView appsList;
    private AppListAdapter mAdapter;
    private Button mCleanBtn;

    private ScanAnimator mAnimator;
    /**
     * Set to true by ScanAnimationFinishedEvent and never reset here; until then ItemHolder events
     * leave the list untouched.
     */
    private boolean isScanAnimationFinished = false;
    /**
     * Built on first need by showAccessibilityDialog and reused, until DismissDialogEvent
     * dismisses it and sets it back to null.
     */
    private Dialog mDialog;

    public ScanScreen(Context context) {
        super(context);
        initViews();
    }

    public ScanScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ScanScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public static ICleanerScreen create(LayoutInflater inflater, ViewGroup container) {
        // Inflated with attachToRoot false, so the caller adds the view; inflation runs a
        // constructor, which calls initViews, and then onFinishInflate.
        final ScanScreen screen = (ScanScreen) inflater.inflate(R.layout.scan_screen, container, false);
        return screen;
    }

    /**
     * Runs from every constructor, so the screen is subscribed to the event bus before inflation
     * finishes; it stays subscribed until a ScanStoppedEvent arrives.
     */
    private void initViews() {
        AppLog.debug(TAG, "init");
        EventPoster.register(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        robotProgress = findViewById(R.id.scan_robot_progress_view);
        robotAntenna = findViewById(R.id.robot_antenna_light);
        robot = findViewById(R.id.robot);
        shadow = findViewById(R.id.shadow);
        scanningTitle = (TextView) findViewById(R.id.scanning_title);
        memoryInfoContainer = (MemoryView) findViewById(R.id.mem_info_container);
        mColoredMemoryIndicator =
                (ColoredMemoryIndicator) findViewById(R.id.colored_memory_view);
        mCleanBtn = (Button) findViewById(R.id.btn_clean);

        scanContainer = findViewById(R.id.scan_container);
        scanResultTitleContainer =
                (TitleBar) findViewById(R.id.scan_result_title_container);
        mAppsListTitle = (TextView) scanResultTitleContainer.findViewById(R.id.title);
        appsList = (AppListRecyclerView) findViewById(R.id.scan_results_list);
        setupRecyclerView();

        // Created after all child views have been found, so the animator never receives a
        // half-built screen.
        mAnimator = new ScanAnimator(this);

        mCleanBtn.setOnClickListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // mAnimator is null when the screen was built with a constructor and never inflated,
        // because only onFinishInflate creates it.
        if (mAnimator != null) {
            mAnimator.release();
        }
        super.onDetachedFromWindow();
    }

    private void setupRecyclerView() {
        final Resources resources = getResources();
        final float screenHeight = ScreenMetrics.getScreenHeight(getContext());
        final float infoHeight =
                resources.getDimensionPixelSize(R.dimen.scanning_mem_info_container_height);
        final float bottomMargin =
                resources.getDimensionPixelSize(R.dimen.scanning_mem_info_bottom_margin);
        // Puts the scan container infoHeight plus bottomMargin above the bottom of the screen;
        // e.g. a 1920 px screen, 300 px info and 60 px margin give y = 1560.
        scanContainer.setY(screenHeight - infoHeight - bottomMargin);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setReverseLayout(false);
        appsList.setLayoutManager(layoutManager);
        mAdapter = new AppListAdapter(appsList);
        appsList.setAdapter(mAdapter);
    }

    @Override
    public void onShow() {
        // Refresh the apps
        final UiState uiState = UiState.getInstance();
        final RunningAppsProvider runningApps = uiState.getRunningApps();
        // The snapshot that ScanAnimationFinishedEvent reads later is taken from this same
        // provider.
        runningApps.refresh();

        // Waits for a layout pass so the views have their final positions and sizes before the
        // scan animation starts.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                final UiState state = UiState.getInstance();
                final MemoryHelper helper = state.getMemoryHelper();
                mAnimator.startScanAnimation(getContext(), helper);
                // removeOnGlobalLayoutListener exists only from Jelly Bean on, so older releases
                // use the deprecated name; removing the listener makes the animation start once
                // per onShow.
                if (AppFlags.IS_JELLY_BEAN_OR_LATER) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    public void onEventMainThread(ItemHolder event) {
        AppLog.debug(TAG, "GetAppsMemInfoTaskFinishedEvent ", isScanAnimationFinished);

        final RunningAppsSnapshot data = event.getItem();
        // Before the animation ends nothing is filled; ScanAnimationFinishedEvent does it then. After
        // it ends, the list is filled only when there are visible apps; otherwise
        // onPostScanCompleted disables the clean button. The isEmpty check stops a second delivery
        // from filling the list again.
        if (isScanAnimationFinished && !onPostScanCompleted(data)) {
            if (mAdapter.isEmpty()) {
                updateAdapter(data);
            }
        }
    }

    public void onEventMainThread(ScanAnimationFinishedEvent event) {
        // The flag is set first, so an ItemHolder event that arrives after this point fills the
        // list when the snapshot below is not ready yet.
        isScanAnimationFinished = true;

        final UiState state = UiState.getInstance();
        final RunningAppsProvider runningApps = state.getRunningApps();
        final RunningAppsSnapshot snapshot = runningApps.getSnapshot();
        AppLog.debug(TAG, "ScanAnimationFinishedEvent ", snapshot != null);
        // A null snapshot or null app list means the scan is still running; the list is then
        // filled by the later ItemHolder event.
        if (snapshot != null && snapshot.getAllApps() != null) {
            if (!onPostScanCompleted(snapshot)) {
                updateAdapter(snapshot);
            }
        } else {
            AppLog.debug(TAG, "Scan animation finished but running apps info was not ready");
        }
    }

    private void updateAdapter(final RunningAppsSnapshot data) {

        mAdapter.updateApps(data);
        // The title is built from the snapshot's visible apps, the same list onPostScanCompleted
        // checks.
        scanResultTitleContainer.setText(data.getVisibleApps());
        mAnimator.startResultListAnimation();
    }

    public void onEventMainThread(AppSelectionChangedEvent event) {
        // The adapter's unselected apps; startCleanup passes the same list on for cleaning.
        final ArrayList<AppInfo> unselectedApps = mAdapter.getUnselectedApps();
        // Shows the fixed "no apps selected" text for a null or empty list, and otherwise shows a
        // title built from the list itself.
        if (CollectionUtils.isNullOrEmpty(unselectedApps)) {
            scanResultTitleContainer.setText(R.string.scan_result_title_no_apps_selected);
        } else {
            scanResultTitleContainer.setText(unselectedApps);
        }
    }

    /**
     * Checks whether there are no apps to stop and, if so, disables the clean
     * button and posts a {@link NoAppsToStopEvent}
     * 
     * @param data
     * @return true if there are no apps to stop
     */
    private boolean onPostScanCompleted(final RunningAppsSnapshot data) {
        boolean isPostScan = false;
        // Both result paths pass through this check, so an empty or null visible-apps list always
        // leaves the clean button disabled and the list unfilled.
        if (CollectionUtils.isNullOrEmpty(data.getVisibleApps())) {
            AppLog.info(TAG, "No apps to stop");
            mCleanBtn.setEnabled(false);
            EventPoster.post(new NoAppsToStopEvent());
            isPostScan = true;
        }
        return isPostScan;
    }

    @Override
    public void onNavigate(ViewToggleListener holder) {
        holder.onViewToggled(this, false);
    }

    @Override
    public void onHide() {
        // Registers again when ScanStoppedEvent has removed the subscription, so events keep
        // reaching the hidden screen; registerSticky also hands over sticky events posted in the
        // meantime.
        if (!EventPoster.isRegistered(this)) {
            EventPoster.registerSticky(this);
        }
    }

    public void onEvent(DismissDialogEvent event) {
        if (mDialog != null) {
            // The field is cleared so the next showAccessibilityDialog builds a new dialog instead
            // of showing the dismissed one.
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public void onEvent(ScanStoppedEvent event) {
        AppLog.debug(TAG, "Unregistered from EventBus");
        EventPoster.unregister(this);
    }

    @Override
    public void onClick(View pressed) {
        boolean clean;
        switch (pressed.getId()) {
        case R.id.btn_clean:
            // startCleanup returns false when it only showed a toast or the accessibility dialog,
            // which leaves the button enabled so the user can retry.
            clean = startCleanup();
            break;
        default:
            clean = false;
            break;
        }
        if (clean) {
            // The button is disabled only once cleanup has really started, which stops a second
            // tap from starting it twice.
            pressed.setEnabled(false);
            ((Button) pressed).setTextColor(getResources().getColor(R.color.md_white_1000));
        }
    }

    public void onEventMainThread(final StatePair event) {
        AppLog.debug(TAG, "LayoutChangedEvent ", event.getNewState());

        if (event.getNewState() == LayoutController.State.SCAN_SCREEN_AUTO_START_CLEANUP) {
            // The return value is ignored here, so the clean button is not disabled when cleanup
            // is started automatically.
            startCleanup();
        }
    }

    private boolean startCleanup() {
        boolean started = false;
        // The selection is checked before the accessibility service, so with nothing selected the
        // user sees the toast, not the dialog.
        if (!mAdapter.hasUnselectedApps()) {
            Toast.makeText(getContext(), R.string.no_apps_selected_msg, Toast.LENGTH_SHORT)
                    .show();
        } else if (!CleanerAccessibilityService.isEnabled(getContext())) {
            showAccessibilityDialog();
        } else {
            final UiState state = UiState.getInstance();
            final RunningAppsProvider runningApps = state.getRunningApps();
            final ArrayList<AppInfo> apps = mAdapter.getUnselectedApps();
            // The unselected list is stored on the provider before the exit animation starts and
            // before stats are logged.
            runningApps.setApps(apps);

            mAnimator.startExitAnimation();

            final ArrayList<AppInfo> selectedApps = mAdapter.getSelectedApps();
            // Both the unselected list and the selected list are sent to the stats logger.
            AppController.getInstance().getStatsSender().logCleanup(StatConstants.Action.START, apps, selectedApps);

            started = true;
        }

        return started;
    }

    private void showAccessibilityDialog() {
        AppLog.error(TAG, "Accessibility Service is not enabled");
        // Reuses the existing dialog on repeated taps rather than building a second one.
        if (mDialog == null) {
            final AccessibilityDialogFactory factory = new AccessibilityDialogFactory();
            mDialog = factory.createDialog(getContext());
        }
        mDialog.show();
    }

    /**
     * These getters return child views found in onFinishInflate and are null until it has run.
     */
    public View getScanProgressView() {
        return robotProgress;
    }

    public View getRobotView() {
        return robot;
    }

    public View getRobotAntenna() {
        return robotAntenna;
    }

    public View getRobotShadow() {
        return shadow;
    }

    public ColoredMemoryIndicator getColoredMemoryIndicator() {
        return mColoredMemoryIndicator;
    }

    public MemoryView getMemoryInfoContainer() {
        return memoryInfoContainer;
    }

    public View getScanResultListTitleContainer() {
        return scanResultTitleContainer;
    }

    public View getScanContainer() {
        return scanContainer;
    }

    public TextView getListTitle() {
        return mAppsListTitle;
    }

    public AppListRecyclerView getAppsList() {
        return appsList;
    }

    public Button getCleanBtn() {
        return mCleanBtn;
    }

    public TextView getScanningTitle() {
        return scanningTitle;
    }

}
