/*
 * Feeds a RecyclerView with a header row at adapter position 0 and one checkable row per AppInfo
 * after it, so adapter position p maps to list index p - 1. updateApps replaces the list from a
 * snapshot and redraws everything. Clicks on a row and on its checkbox both go to onClick, which
 * flips that app's keep-running flag, re-dims or brightens the row and posts an
 * AppSelectionChangedEvent. A checked box means the app is not kept running, and the three query
 * methods at the end read the same flags.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import me.everything.cleaner.R;
import me.everything.cleaner.core.cleaner.AppInfo;
import me.everything.cleaner.ui.views.AppListRecyclerView;

/**
 * Adapter showing a "stop running" header followed by one checkable row per running app.
 */
public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Caches the four child views of one app row so binding and highlighting don't repeat
     * findViewById.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView memory;
        public CheckBox checkBox;

        public AppViewHolder(View parent) {
            super(parent);
            this.icon = (ImageView) parent.findViewById(R.id.icon);
            this.title = (TextView) parent.findViewById(R.id.title);
            this.memory = (TextView) parent.findViewById(R.id.app_memory);
            this.checkBox = (CheckBox) parent.findViewById(R.id.checkbox);
        }

        /**
         * Passing true shows the row at full opacity and false fades it to half; callers pass the
         * checked state.
         */
        public void setHighlighted(boolean checked) {
            if (checked) {
                icon.setAlpha(1f);
                title.setAlpha(1f);
                memory.setAlpha(1f);
            } else {
                icon.setAlpha(0.5f);
                title.setAlpha(0.5f);
                memory.setAlpha(0.5f);
            }
        }

    }

    public class StopRunningViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public StopRunningViewHolder(View parent) {
            super(parent);
            this.title = (TextView) parent.findViewById(R.id.title);
        }
    }

    private final static String tag = AppLog.getTag(AppListAdapter.class);

    /**
     * Taken from the UiState singleton when the adapter is constructed, so UiState must already
     * hold an inflater by then.
     */
    private final LayoutInflater inflater = UiState.getInstance().getLayoutInflater();
    private final String stopRunningText;
    private final RecyclerView recyclerView;

    /**
     * Holds the same AppInfo objects as the snapshot, so flag changes made in onClick are visible
     * to any other holder of those objects.
     */
    private ArrayList<AppInfo> apps;

    public AppListAdapter(AppListRecyclerView recyclerView) {
        stopRunningText = recyclerView.getResources().getString(R.string.stop_running);
        this.recyclerView = recyclerView;
        this.apps = new ArrayList<>();
    }

    public void updateApps(RunningAppsSnapshot runningAppsSnapshot) {
        // Always start from an empty list.
        clearApps();

        // On a null or empty snapshot the list stays empty, so only the header row remains after
        // the refresh below.
        ArrayList<AppInfo> data = runningAppsSnapshot.getAllApps();
        if (CollectionUtils.isNullOrEmpty(data)) {
            AppLog.error(tag, "Error!! data is empty");
        } else {
            this.apps.clear();

            // Copies the references one by one, so later changes to the snapshot's list don't
            // change this list.
            for (int i = 0; i < data.size(); i++) {
                apps.add(data.get(i));
            }
        }
        // Runs in both branches, so an empty snapshot also clears rows already on screen.
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return CollectionUtils.isNullOrEmpty(this.apps);
    }

    private void clearApps() {
        this.apps.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Type 0 is what getItemViewType returns for position 0, the header.
        if (viewType == 0) {
            View stopRunningView = inflater.inflate(R.layout.list_item_stop_running, parent, false);
            holder = new StopRunningViewHolder(stopRunningView);
        } else {
            View appsView = inflater.inflate(R.layout.list_item_app, parent, false);
            // Clicking either checkbox or row would result in an update to the checkbox state
            appsView.setOnClickListener(this);
            // Both the row and its checkbox report to this adapter, and onClick tells them apart
            // by the clicked view's id.
            appsView.findViewById(R.id.checkbox).setOnClickListener(this);
            holder = new AppViewHolder(appsView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AppViewHolder) {
            // Skips the header, e.g. adapter position 3 binds apps.get(2).
            AppInfo appInfo = apps.get(toAppIndex(position));
            AppViewHolder appViewHolder = (AppViewHolder) holder;

            appViewHolder.icon.setImageDrawable(appInfo.getIcon());
            appViewHolder.title.setText(appInfo.getAppName());
            appViewHolder.memory.setText(appInfo.getFormattedTotalPss());

            // The box is checked when the app is not kept running.
            boolean checked = !appInfo.isKeepRunning();
            appViewHolder.checkBox.setChecked(checked);
            // Stores the holder on the checkbox so onClick can reach it from the clicked view
            // without looking it up by position.
            appViewHolder.checkBox.setTag(holder);

            appViewHolder.setHighlighted(checked);
        }

        if (holder instanceof StopRunningViewHolder) {
            StopRunningViewHolder stopRunningViewHolder =  (StopRunningViewHolder) holder;
            stopRunningViewHolder.title.setText(stopRunningText);
        }
    }

    private int toAppIndex(int position) {
        return position - 1;
    }

    @Override
    public void onClick(View v) {
        // A click on the row view (id list_app_item) uses it directly; otherwise the clicked view
        // is the checkbox, and its parent is taken as the row.
        View row = (v.getId() == R.id.list_app_item) ? v : (View) v.getParent();
        // For example, a row at adapter position 4 maps to apps index 3.
        int position = recyclerView.getChildAdapterPosition(row);

        AppInfo appInfo = apps.get(toAppIndex(position));
        // For a row click this finds the checkbox inside the row; for a checkbox click it returns
        // v itself, since a view matches its own id.
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);
        boolean keepRunning;
        // A checkbox click has already toggled the box, so keepRunning is the inverse of its new
        // state. A row click toggles the box here: if it was checked, keepRunning becomes true and
        // the box is unchecked.
        if (v == checkBox) {
            keepRunning = !checkBox.isChecked();
        } else {
            keepRunning = checkBox.isChecked();
            checkBox.setChecked(!keepRunning);
        }

        // Update the state:
        appInfo.setKeepRunning(keepRunning);

        // This is the holder stored by onBindViewHolder, and it is dimmed when the app is kept
        // running.
        AppViewHolder appViewHolder = (AppViewHolder) checkBox.getTag();
        appViewHolder.setHighlighted(!keepRunning);

        EventPoster.post(new AppSelectionChangedEvent());
    }

    @Override
    public int getItemCount() {
        // The extra item is the header, so an empty list still yields a count of 1.
        return apps.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is an app row.
        return (position == 0) ? 0 : 1;
    }

    public ArrayList<AppInfo> getUnselectedApps() {
        ArrayList<AppInfo> unselectedAppsList = new ArrayList<>();
        for (int i = 0; i < apps.size(); i++) {
            AppInfo appInfo = apps.get(i);
            if (!appInfo.isKeepRunning()) {
                unselectedAppsList.add(appInfo);
            }
        }

        return unselectedAppsList;
    }

    public ArrayList<AppInfo> getSelectedApps() {
        ArrayList<AppInfo> selectedApps = new ArrayList<>();
        for (int i = 0; i < apps.size(); i++) {
            AppInfo appInfo = apps.get(i);
            if (appInfo.isKeepRunning()) {
                selectedApps.add(appInfo);
            }
        }

        return selectedApps;
    }

    /**
     * Stops at the first app not kept running and returns false for an empty list.
     */
    public boolean hasUnselectedApps() {
        boolean hasUnselected = false;

        for (int i = 0; i < apps.size(); i++) {
            AppInfo appInfo = apps.get(i);
            if (!appInfo.isKeepRunning()) {
                hasUnselected = true;
                break;
            }
        }

        return hasUnselected;
    }

}
