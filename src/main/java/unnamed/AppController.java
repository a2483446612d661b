/*
 * Holds the application-wide objects. The constructor publishes the instance, and start must run
 * before the getters return anything but null. start creates the preferences, starts the stats
 * sender's thread, begins the background account collection and subscribes to the event bus.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import me.everything.cleaner.core.Preferences;
import me.everything.cleaner.receivers.DailyReportReceiver;

/**
 * The application's component: preferences, the stats sender and the device's accounts.
 */
public class AppController {
    private static final String TAG = AppLog.getTag(AppController.class);

    private static AppController instance;

    private final Application application;
    private Preferences preferences;
    private StatsSender statsSender;
    private AccountsCollector accounts;

    public AppController(Application application) {
        this.application = application;
        // The static instance is the one constructed last; getInstance returns null before any is
        // constructed.
        instance = this;
    }

    public static AppController getInstance() {
        return instance;
    }

    public void start() {
        preferences = new Preferences(application);
        statsSender = new StatsSender();
        statsSender.startThread();
        accounts = new AccountsCollector(application);
        accounts.collect();
        // Registered last, so a TimeEvent handled in onEvent finds the other fields already set.
        EventPoster.register(this);
    }

    /**
     * The network is back: the daily report that was held back offline is asked for again.
     */
    public void onEvent(TimeEvent event) {
        AppLog.debug(TAG, "Network is back, sending the daily report again");
        // An explicit broadcast to DailyReportReceiver, the same target the daily alarm uses.
        application.sendBroadcast(new Intent(application, DailyReportReceiver.class));
    }

    public Context getContext() {
        return application.getApplicationContext();
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public StatsSender getStatsSender() {
        return statsSender;
    }

    public AccountsCollector getAccounts() {
        return accounts;
    }
}
