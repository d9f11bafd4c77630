/*
 * Sends form POST requests to one gateway URL, and plain requests to given URLs, all through one
 * shared OkHttpClient. Each response goes to the caller's OkHttp callback asynchronously; nothing
 * here parses the reply.
 */
package com.pridelor.qnet4u;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class Connection {
    private static final String GATEWAY_URL = "https://portal.example/ProspectGateway/gateway.aspx";
    /**
     * One client is shared by every call so OkHttp can reuse its connections. The ten-minute
     * timeouts apply to connecting, writing and reading alike.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.MINUTES)
            .writeTimeout(10, TimeUnit.MINUTES)
            .readTimeout(10, TimeUnit.MINUTES)
            .build();
    private static Connection instance = null;
    public String irid;
    public final String TAG_RESPONSE = "RESPONSE";
    public final String TAG_RETURN = "RETURN";
    public final String TAG_PARAMS = "PARAMETERS";

    /**
     * Lazily creates the single instance on first use, so the irid stored by postLogin is seen by
     * every caller.
     */
    public static Connection getInstance() {
        if (instance == null)
            instance = new Connection();
        return instance;
    }

    public void postLogin(String irid, String password, okhttp3.Callback callback) {
        // Stored before the request is queued, so it is set even when the login later fails.
        this.irid = irid;
        final RequestBody requestBody =
                new FormBody.Builder()
                        .add("app_type", "0")
                        .add("op", "plogin")
                        .add("ptco", irid)
                        .add("ptcopassword", password)
                        .build();

        // Logs the parameters with the password masked.
        Log.i(TAG_PARAMS, "app_type = 0; op = plogin; ptco = " + irid + "; ptcopassword = ***");

        final Request request = new Request.Builder().url(GATEWAY_URL).post(requestBody).build();

        final Call call = CLIENT.newCall(request);
        // enqueue returns at once; the callback runs later on an OkHttp worker thread, not the UI
        // thread.
        call.enqueue(callback);
    }

    public void postGetShareLink(okhttp3.Callback callback) {
        final RequestBody requestBody =
                new FormBody.Builder()
                        .add("op", "sharelink")
                        .add("deviceos", "Android")
                        .build();

        Log.i(TAG_PARAMS, "op = sharelink; deviceos = Android");

        final Request request = new Request.Builder().url(GATEWAY_URL).post(requestBody).build();

        final Call call = CLIENT.newCall(request);
        call.enqueue(callback);
    }

    public void postGetPLink(okhttp3.Callback callback) {
        final RequestBody requestBody =
                new FormBody.Builder()
                        .add("op", "plink")
                        .add("deviceos", "Android")
                        .build();

        Log.i(TAG_PARAMS, "op = plink; deviceos = Android");

        final Request request = new Request.Builder().url(GATEWAY_URL).post(requestBody).build();

        final Call call = CLIENT.newCall(request);
        call.enqueue(callback);
    }

    public void postGetFileHeaders(String url, okhttp3.Callback callback) {
        // Builds a default GET request for the url and queues it the same way as the posts.
        final Request request = new Request.Builder().url(url).build();
        final Call call = CLIENT.newCall(request);
        call.enqueue(callback);
    }
}
