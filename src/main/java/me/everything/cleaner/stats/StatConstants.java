/*
 * Fixed key and label pairs used to tag stats events. Type, Action and ScreenName each give every
 * constant the same key for its enum ("type", "action", "screenname") and its own label.
 * StatsData.addStat stores one entry per key, so adding a second constant from the same enum
 * replaces the first. UserEvent only carries an event name and is not a StatField, so addStat
 * cannot take it.
 */
package me.everything.cleaner.stats;

public class StatConstants {
    public static String objectLabel = "object_label";

    /**
     * The key names the category and becomes the map key in StatsData; the label is the value
     * stored under it.
     */
    public interface StatField {
        public String getKey();
        public String getLabel();
    }

    public enum Type implements StatField {
        CLEANER_BOARDING("cleaner boarding"),
        CONTINUE("continue"),
        SCAN("scan"),
        CLEANUP("cleanup"),
        CLEANER_RATE_US("cleaner rate us");

        private String mLabel;

        Type(String label) {
            mLabel = label;
        }

        @Override
        public String getKey() {
            return "type";
        }

        @Override
        public String getLabel() {
            return mLabel;
        }
    }

    public enum Action implements StatField {
        START("start"),
        COMPLETE("complete"),
        RATE("rate"),
        TAP("tap");

        private String mPresentation;

        Action(String presentation) {
            mPresentation = presentation;
        }

        @Override
        public String getKey() {
            return "action";
        }

        @Override
        public String getLabel() {
            return mPresentation;
        }
    }

    public enum ScreenName implements StatField {
        EMAIL_ACCOUNT("email account"),
        CLEANER_POLICY("cleaner policy"),
        RATE_US("rate us"),
        CLEANER_MENU("cleaner menu");

        private String mScreenName;

        ScreenName(String screenName) {
            mScreenName = screenName;
        }

        @Override
        public String getKey() {
            return "screenname";
        }

        @Override
        public String getLabel() {
            return mScreenName;
        }
    }

    /**
     * These names are returned through getName rather than a key and label pair, and they are
     * never placed into StatsData by the code here.
     */
    public enum UserEvent {
        ON_BOARDING_WALKTHROUGH_VIEW("onboardingWalkthroughView"),
        ON_BOARDING_WALKTHROUGH_ACTION("onboardingWalkthroughAction"),

        // Interaction
        APP_CLICK("appClick"),
        APP_ACTIVITY("appActivity"),

        // Cling
        CLING_VIEW("clingView"),
        CLING_ACTION("clingAction"),

        // Menu
        MENU_SHOW("menuShow"),
        MENU_ACTION("menuAction"),

        // Reporting
        DEVICE_DAILY_REPORT("deviceDailyReport");

        private String mName;

        UserEvent(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }

    }
}
