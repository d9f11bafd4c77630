/*
 * Stand-in for Google Analytics v3's MapBuilder (not served by any registry): builds the plain
 * parameter map of a hit, keyed by the "&..." names in Fields.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> params = new HashMap<>();

    /** A screen ("appview") hit; the screen name goes in with set(Fields.SCREEN_NAME, name). */
    public static MapBuilder createAppView() {
        return new MapBuilder().set(Fields.HIT_TYPE, "appview");
    }

    public MapBuilder set(String key, String value) {
        params.put(key, value);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(params);
    }
}
