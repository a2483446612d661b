/*
 * Records user actions as analytics events and posts them over HTTPS from a background thread.
 * Each log method fills a StatsData map with screen, type and action entries and passes it to
 * sendEvent. sendEvent adds the event name, device id and timestamp, encodes the map into a
 * StatPayload and queues it on the sender thread, where handleMessage performs the POST through
 * sendPayload. startThread must run before any log method, since sendEvent posts through the
 * handler it creates. Send and close failures are reported to Mint rather than thrown.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import me.everything.cleaner.core.CleanerApplication;
import me.everything.cleaner.core.cleaner.AppInfo;
import me.everything.cleaner.stats.StatConstants;
import me.everything.cleaner.stats.StatsData;

public class StatsSender implements Handler.Callback {

    private static final String TAG = StatsSender.class.getSimpleName();

    private HandlerThread thread;
    private Handler handler;

    public void startThread() {
        thread = new HandlerThread("StatsSender");
        thread.start();
        // This object is the handler's callback, so every queued message reaches handleMessage on
        // the sender thread.
        handler = new SenderHandler(thread.getLooper(), this);
    }

    public void stopThread() {
        // quit drops messages still in the queue, so events not yet sent are lost, and later
        // sendEvent calls post to a looper that no longer runs them.
        if (thread != null) thread.quit();
    }

    public void logEmailAccountView() {
        StatsData statsData = new StatsData();
        statsData.addStat(StatConstants.ScreenName.EMAIL_ACCOUNT);
        sendEvent(StatConstants.UserEvent.ON_BOARDING_WALKTHROUGH_VIEW, statsData);
    }

    public void logEmailAccountAction(String email) {
        StatsData statsData = new StatsData();
        statsData.addStat(StatConstants.ScreenName.EMAIL_ACCOUNT);
        statsData.addStat(StatConstants.Type.CLEANER_BOARDING);

        // A null email means the step was skipped and is recorded as the literal Skip.
        if (email == null) email = "Skip";
        statsData.setDetails(email);

        sendEvent(StatConstants.UserEvent.ON_BOARDING_WALKTHROUGH_ACTION, statsData);
    }

    public void logPolicyView() {
        StatsData statsData = new StatsData();
        statsData.addStat(StatConstants.ScreenName.CLEANER_POLICY);
        sendEvent(StatConstants.UserEvent.ON_BOARDING_WALKTHROUGH_VIEW, statsData);
    }

    public void logPolicyContinue() {
        StatsData statsData = new StatsData();
        statsData.addStat(StatConstants.ScreenName.CLEANER_POLICY);
        statsData.addStat(StatConstants.Type.CONTINUE);
        sendEvent(StatConstants.UserEvent.ON_BOARDING_WALKTHROUGH_ACTION, statsData);
    }

    public void logAppClick(Context context) {
        StatsData statsData = new StatsData();
        statsData.addValue("appName", "Apps Cleaner");
        // Records this app's own package name, taken from the context.
        statsData.addValue("packageName", context.getPackageName());

        sendEvent(StatConstants.UserEvent.APP_CLICK, statsData);
    }

    public void logScan(StatConstants.Action action, List<?> packageNames) {
        StatsData statsData = new StatsData();
        statsData.addStat(StatConstants.Type.SCAN);
        statsData.addStat(action);
        // The list is flattened into one braced string, as formatList shows.
        String data = formatList(packageNames);
        statsData.addValue("packagenames", data);
        sendEvent(StatConstants.UserEvent.APP_ACTIVITY, statsData);
    }

    public void logCleanup(StatConstants.Action action, List<AppInfo> stopped, List<AppInfo> keepRunning) {
        StatsData statsData = new StatsData();
        statsData.addStat(StatConstants.Type.CLEANUP);
        statsData.addStat(action);

        statsData.addValue("stopped_packages", formatList(stopped));
        statsData.addValue("keep_running_packages", formatList(keepRunning));
        sendEvent(StatConstants.UserEvent.APP_ACTIVITY, statsData);
    }

    public void logRateUsView() {
        StatsData statsData = new StatsData();
        statsData.addStat(StatConstants.ScreenName.RATE_US);
        statsData.addStat(StatConstants.Type.CLEANER_RATE_US);
        sendEvent(StatConstants.UserEvent.CLING_VIEW, statsData);
    }

    public void logRateUsAction(int stars) {
        StatsData statsData = new StatsData();
        statsData.addStat(StatConstants.ScreenName.RATE_US);
        statsData.addStat(StatConstants.Action.RATE);
        // The star count is sent as text in the details field.
        statsData.setDetails(String.valueOf(stars));
        sendEvent(StatConstants.UserEvent.CLING_ACTION, statsData);
    }

    public void logMenuShow() {
        StatsData statsData = new StatsData();
        statsData.addStat(StatConstants.ScreenName.CLEANER_MENU);
        sendEvent(StatConstants.UserEvent.MENU_SHOW, statsData);
    }

    public void logMenuAction(String action, StatConstants.Action type) {
        StatsData statsData = new StatsData();
        statsData.addStat(StatConstants.ScreenName.CLEANER_MENU);
        statsData.addStat(type);
        statsData.setDetails(action);
        sendEvent(StatConstants.UserEvent.MENU_ACTION, statsData);
    }

    // send daily report of cleaned apps
    public void logDailyReport(List<String> appNames) {
        StatsData statsData = new StatsData();
        statsData.addValue("apps", formatList(appNames));
        sendEvent(StatConstants.UserEvent.DEVICE_DAILY_REPORT, statsData);
    }

    private void sendEvent(StatConstants.UserEvent event, Map<String, Object> data) {
        // These three entries go into the caller's map itself, so every event carries them in
        // addition to what the log method put in.
        data.put("userEvent", event.getName());
        data.put("deviceId", CleanerApplication.getInstance().getCleanerDeviceId());
        // The current time, converted by TimeUtils and sent as a string.
        data.put("timestamp", String.valueOf(TimeUtils.toTimestamp(System.currentTimeMillis())));

        // send to handler, so http connection will be created
        // in background thread
        Message msg = handler.obtainMessage();
        // The payload is JSON-encoded here, on the calling thread, so the map's contents are fixed
        // at this point and later changes to it are not sent.
        msg.obj = new StatPayload(data);
        handler.sendMessage(msg);

        AppLog.verbose(TAG, "Sending stat: ", data);
    }

    @Override
    public boolean handleMessage(Message message) {
        sendPayload((StatPayload) message.obj);
        // Returning true marks the message as handled, so the Handler's own handleMessage is not
        // called.
        return true;
    }

    public static void sendPayload(StatPayload statPayload) {
        String apiKey = "YOUR_API_KEY";
        // The body is form-encoded, and data already holds the URL-encoded JSON built by
        // StatPayload, so no further escaping is needed here.
        String payload = "apiKey=" + apiKey + "&data=" + statPayload.data;
        HttpsURLConnection conn = null;
        OutputStream outStream = null;
        BufferedWriter writer = null;

        try {
            URL url = new URL("https://stats.example/stats/1.0/Report/userEvents/?");
            conn = (HttpsURLConnection) url.openConnection();
            // Fixed-length mode needs the body size before anything is written; it is measured
            // from the bytes of payload.
            conn.setFixedLengthStreamingMode(payload.getBytes().length);
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            outStream = conn.getOutputStream();
            writer = new BufferedWriter(new OutputStreamWriter(outStream, "UTF-8"));
            writer.write(payload);
            writer.flush();
            writer.close();
            outStream.close();

            conn.connect();

            // Any status other than 200, including other 2xx codes, is logged to Mint as an error
            // event together with the data sent. Nothing is retried.
            int response = conn.getResponseCode();
            if (response != HttpsURLConnection.HTTP_OK) {
                String msg = "Sending stat failed. [responseCode=" + response + " postData=" + statPayload.data + "]";
                Mint.logEvent(msg, MintLogLevel.Error);
            }

        } catch (IOException e) {
            // Network and write errors are logged and swallowed, so the failed event is dropped.
            Mint.logExceptionMessage(TAG, "Failed sending stat to endpoint", e);
        } finally {
            // The finally block closes whatever was opened when an exception cut the try block
            // short, and it always disconnects.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Mint.logExceptionMessage(TAG, "Failed closing BufferedWriter", e);
                }
            }

            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    Mint.logExceptionMessage(TAG, "Failed closing OutputStream", e);
                }
            }

            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Joins the items' toString values with commas inside braces. A list of a and b gives {a,b},
     * an empty list gives {}, and null gives StringConstants.DEFAULT_VALUE.
     */
    private String formatList(List<?> items) {
        if (items == null) {
            return StringConstants.DEFAULT_VALUE;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("{");
        for (int i = 0; i < items.size(); i++) {
            String name = items.get(i).toString();
            builder.append(name);
            if (i < items.size() - 1) {
                builder.append(",");
            }
        }
        builder.append("}");
        return builder.toString();
    }

    /**
     * Exists only to bind a Handler to the sender thread's looper, with the given callback.
     */
    static class SenderHandler extends Handler {
        SenderHandler(Looper looper, Callback callback) {
            super(looper, callback);
        }
    }

    /**
     * Holds one event already in wire form; data is set once, in the constructor.
     */
    public static class StatPayload {
        String data;

        public StatPayload(Map<String, Object> event) {
            this.data = encodeEvent(event);
        }

        /**
         * Wraps the event in a one-element list, so the JSON is an array: a map whose userEvent is
         * x becomes [{"userEvent":"x"}], which is then URL-encoded as UTF-8. If the encoding
         * fails, it logs the error and returns null.
         */
        private String encodeEvent(Map<String, Object> event) {
            Collection<Map<String, Object>> payload = new ArrayList<Map<String, Object>>(1);
            payload.add(event);

            String jsonString = new Gson().toJson(payload);
            String escapedJsonString;
            try {
                escapedJsonString = URLEncoder.encode(jsonString, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Mint.logExceptionMessage(TAG, "Failed escaping json string", e);
                return null;
            }
            return escapedJsonString;
        }
    }
}
