/*
 * Stand-in for Google Analytics v3 (not served by any registry): hands out in-memory trackers
 * whose hits are kept in Tracker.SENT_HITS so tests can read them. Nothing goes to the network.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Map<String, Tracker> trackers = new HashMap<>();
    private final Logger logger = new Logger();
    private Tracker defaultTracker;
    private boolean dryRun;
    private boolean appOptOut;

    private GoogleAnalytics() {
    }

    /** One instance per process; the context is not needed by this stand-in. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The same tracker for the same id. The first tracker made becomes the default. */
    public synchronized Tracker getTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(this, trackingId);
            trackers.put(trackingId, tracker);
            if (defaultTracker == null) {
                defaultTracker = tracker;
            }
        }
        return tracker;
    }

    public synchronized void setDefaultTracker(Tracker tracker) {
        defaultTracker = tracker;
    }

    /** Null until a tracker was made or set. */
    public synchronized Tracker getDefaultTracker() {
        return defaultTracker;
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public boolean isDryRunEnabled() {
        return dryRun;
    }

    public Logger getLogger() {
        return logger;
    }

    /** While opted out, trackers drop the hits they are sent. */
    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }
}
