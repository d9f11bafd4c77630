/*
 * Stand-in for Google Analytics v3's Fields (not served by any registry): the hit parameter
 * names the app and this stand-in use.
 */
package com.google.analytics.tracking.android;

public class Fields {
    public static final String HIT_TYPE = "&t";
    public static final String SCREEN_NAME = "&cd";
    public static final String TRACKING_ID = "&tid";

    private Fields() {
    }
}
