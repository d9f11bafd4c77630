/*
 * Stand-in for Google Analytics v3's Logger (not served by any registry): writes to android.util.Log
 * at or above the level set.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Logger {
    public enum LogLevel { VERBOSE, INFO, WARNING, ERROR }

    private static final String TAG = "GAV3";
    private LogLevel level = LogLevel.WARNING;

    public void setLogLevel(LogLevel level) {
        this.level = level;
    }

    public LogLevel getLogLevel() {
        return level;
    }

    void verbose(String message) {
        if (level.compareTo(LogLevel.VERBOSE) <= 0) {
            Log.v(TAG, message);
        }
    }

    void info(String message) {
        if (level.compareTo(LogLevel.INFO) <= 0) {
            Log.i(TAG, message);
        }
    }
}
