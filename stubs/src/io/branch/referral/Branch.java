/*
 * Stand-in for Branch (io.branch.referral, a deep-link attribution service not served by any
 * registry): no server. A session hands its listener the query parameters of the link that opened
 * the app, plus "+is_first_session" (true for the first session of this application object).
 * Listeners are called later on the main looper, as the service's answers would be.
 */
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    private static Branch instance;

    private final Context appContext;
    private JSONObject firstReferringParams;

    private Branch(Context appContext) {
        this.appContext = appContext;
    }

    /** The instance for this application; a new application (a new process) gets a new one. */
    public static synchronized Branch getAutoInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) {
            instance = new Branch(app);
        }
        return instance;
    }

    /** The instance made by getAutoInstance, or null before it. */
    public static synchronized Branch getInstance() {
        return instance;
    }

    /** Calls the listener on the main looper with the link's parameters. */
    public boolean initSession(final BranchReferralInitListener listener, Uri data, Activity activity) {
        final JSONObject params = queryParameters(data);
        synchronized (this) {
            try {
                params.put("+is_first_session", firstReferringParams == null);
                if (firstReferringParams == null) {
                    firstReferringParams = new JSONObject(params.toString());
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        if (listener != null) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    listener.onInitFinished(params, null);
                }
            });
        }
        return true;
    }

    /** A copy of the first session's parameters; empty before any session. */
    public synchronized JSONObject getFirstReferringParams() {
        try {
            return firstReferringParams == null ? new JSONObject()
                    : new JSONObject(firstReferringParams.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void postToMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static JSONObject queryParameters(Uri data) {
        JSONObject params = new JSONObject();
        if (data == null || !data.isHierarchical()) {
            return params;
        }
        try {
            for (String name : data.getQueryParameterNames()) {
                params.put(name, data.getQueryParameter(name));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return params;
    }
}
