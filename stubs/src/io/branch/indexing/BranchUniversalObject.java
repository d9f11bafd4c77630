/*
 * Stand-in for Branch's BranchUniversalObject (not served by any registry): the link it makes is
 * "https://app.link/" followed by its content metadata as a URL-encoded query, e.g.
 * https://app.link/?referrerID=123 ; the listener gets it later on the main looper.
 */
package io.branch.indexing;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;

import java.util.LinkedHashMap;
import java.util.Map;

public class BranchUniversalObject {
    private final Map<String, String> metadata = new LinkedHashMap<>();
    private String title;
    private String description;

    public BranchUniversalObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        this.description = description;
        return this;
    }

    public BranchUniversalObject addContentMetadata(String key, String value) {
        metadata.put(key, value);
        return this;
    }

    public void generateShortUrl(Context context, LinkProperties linkProperties,
            final Branch.BranchLinkCreateListener callback) {
        Uri.Builder link = new Uri.Builder().scheme("https").authority("app.link").path("/");
        for (Map.Entry<String, String> e : metadata.entrySet()) {
            link.appendQueryParameter(e.getKey(), e.getValue());
        }
        final String url = link.build().toString();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onLinkCreate(url, null);
                }
            });
        }
    }
}
