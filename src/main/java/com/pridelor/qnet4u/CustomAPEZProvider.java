package com.pridelor.qnet4u;

import android.net.Uri;

import com.android.vending.expansion.zipfile.APEZProvider;

import java.io.File;

/**
 * Serves files from the expansion zip through content URIs under AUTHORITY.
 */
public class CustomAPEZProvider extends APEZProvider {
    // You must set this to be the same as the android:authorities attribute.
    private static final String AUTHORITY = "com.pridelor.qnet4u.provider";

    /**
     * Returns the authority used to build content URIs for this provider.
     *
     * @return the provider authority
     */
    @Override
    public String getAuthority() {
        return AUTHORITY;
    }

    /* This static routine is used to create a URI to retrieve a file from the
     * content provider.
     */
    public static Uri buildUri(String path) {
        return Uri.parse("content://" + AUTHORITY + File.separator + path);
    }
}
