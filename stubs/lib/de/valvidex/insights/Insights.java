// Stand-in for the analytics SDK (outside code that can't be had here): there is no analytics
// server to send to, so it keeps the sessions and events it is given, in order, and logs each one.
// As the SDK does, it refuses sessions and events before init (IllegalStateException).
package de.valvidex.insights;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Insights {

    private static final String TAG = "Insights";
    private static Insights instance;

    private InsightsConfig config;
    private final Sessions sessions = new Sessions();
    private final Events events = new Events();

    public static synchronized Insights sharedInstance() {
        if (instance == null) instance = new Insights();
        return instance;
    }

    public synchronized void init(InsightsConfig config) {
        if (config == null || config.appKey == null || config.appKey.isEmpty()
                || config.serverURL == null || config.serverURL.isEmpty()) {
            throw new IllegalArgumentException("app key and server URL are required");
        }
        this.config = config;
        log("init app " + config.appKey + " for " + config.serverURL + ", device " + config.deviceId);
    }

    public void onStart(Activity activity) {
        Class<?> type = activity.getClass();
        log("activity started: " + (checked().autoTrackingUseShortName ? type.getSimpleName() : type.getName()));
    }

    public void onStop() {
        checked();
        log("activity stopped");
    }

    public void onConfigurationChanged(Configuration configuration) {
        checked();
        log("configuration changed: orientation " + configuration.orientation);
    }

    public Sessions sessions() {
        checked();
        return sessions;
    }

    public Events events() {
        checked();
        return events;
    }

    private synchronized InsightsConfig checked() {
        if (config == null) throw new IllegalStateException("Insights.init must be called first");
        return config;
    }

    private static void log(String message) {
        Log.i(TAG, message);
    }

    /** One session: when it began and ended (0 while open), and how often it was updated. */
    public static final class Session {
        public final long begin;
        public long end;
        public int updates;

        Session(long begin) {
            this.begin = begin;
        }
    }

    /** One recorded event; a timed one (startEvent/endEvent) has its duration. */
    public static final class Event {
        public final String key;
        public final Map<String, Object> segmentation;
        public final long durationMs;

        Event(String key, Map<String, Object> segmentation, long durationMs) {
            this.key = key;
            this.segmentation = segmentation;
            this.durationMs = durationMs;
        }
    }

    public final class Sessions {
        private final List<Session> kept = new ArrayList<>();

        /** A session already open stays the one open. */
        public synchronized void beginSession() {
            if (open() != null) return;
            kept.add(new Session(System.currentTimeMillis()));
            log("session began");
        }

        public synchronized void updateSession() {
            Session session = open();
            if (session == null) return;
            session.updates++;
            log("session updated");
        }

        public synchronized void endSession() {
            Session session = open();
            if (session == null) return;
            session.end = System.currentTimeMillis();
            log("session ended after " + (session.end - session.begin) + " ms");
        }

        public synchronized List<Session> all() {
            return new ArrayList<>(kept);
        }

        private Session open() {
            Session last = kept.isEmpty() ? null : kept.get(kept.size() - 1);
            return last != null && last.end == 0 ? last : null;
        }
    }

    public final class Events {
        private final List<Event> kept = new ArrayList<>();
        private final Map<String, Long> started = new HashMap<>();

        /** False if an event of that name is already running. */
        public synchronized boolean startEvent(String key) {
            if (started.containsKey(key)) return false;
            started.put(key, System.currentTimeMillis());
            return true;
        }

        /** Records the running event with its duration; false if none of that name runs. */
        public synchronized boolean endEvent(String key) {
            Long start = started.remove(key);
            if (start == null) return false;
            keep(new Event(key, null, System.currentTimeMillis() - start));
            return true;
        }

        public synchronized void recordEvent(String key) {
            keep(new Event(key, null, 0));
        }

        public synchronized void recordEvent(String key, Map<String, Object> segmentation) {
            keep(new Event(key, segmentation, 0));
        }

        public synchronized List<Event> all() {
            return new ArrayList<>(kept);
        }

        private void keep(Event event) {
            kept.add(event);
            log("event " + event.key + (event.segmentation != null ? " " + event.segmentation : "")
                    + (event.durationMs > 0 ? " (" + event.durationMs + " ms)" : ""));
        }
    }
}
