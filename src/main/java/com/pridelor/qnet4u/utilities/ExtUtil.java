package com.pridelor.qnet4u.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Small static helpers shared by the screens and the gateway client.
 */
public class ExtUtil {

    /**
     * True only when there is an active network and it is connected. A network that is still
     * connecting counts as unavailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Describes the device for the gateway's User-Agent header, for example
     * "Android 15 (SDK 35; Google Pixel 8; Build/AP4A.250105.002)".
     */
    public static String getPhoneInfo() {
        String info = "Android " + Build.VERSION.RELEASE
                + " (SDK " + Build.VERSION.SDK_INT
                + "; " + Build.MANUFACTURER + " " + Build.MODEL
                + "; Build/" + Build.ID + ")";
        // A header value may only hold printable ASCII, so anything else in a model name becomes
        // '?'.
        return info.replaceAll("[^\\x20-\\x7E]", "?");
    }
}
