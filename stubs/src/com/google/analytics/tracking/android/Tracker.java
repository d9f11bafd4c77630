/*
 * Stand-in for Google Analytics v3's Tracker (not served by any registry): keeps every hit it is
 * sent, in order, in the public list SENT_HITS so tests can read them. No network.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    /** Every hit any tracker has sent in this process (each with "&tid" = the tracker's id). */
    public static final List<Map<String, String>> SENT_HITS =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final GoogleAnalytics analytics;
    private final String trackingId;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public String getTrackingId() {
        return trackingId;
    }

    /** Records a copy of the hit unless the app has opted out. */
    public void send(Map<String, String> params) {
        if (analytics.getAppOptOut()) {
            analytics.getLogger().info("app opted out: hit dropped");
            return;
        }
        Map<String, String> hit = new HashMap<>();
        if (params != null) {
            hit.putAll(params);
        }
        hit.put(Fields.TRACKING_ID, trackingId);
        SENT_HITS.add(Collections.unmodifiableMap(hit));
        analytics.getLogger().verbose("hit " + hit);
    }
}
