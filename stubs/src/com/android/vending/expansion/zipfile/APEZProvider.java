/*
 * Stand-in for the APK expansion zip library's APEZProvider (not served by any registry): a
 * read-only ContentProvider serving the entries of the app's expansion zip (main, with the patch
 * laid over it) as content://<getAuthority()>/<path in zip>. The expansion version comes from the
 * provider's <meta-data android:name="mainVersion"/"patchVersion"> in the manifest; without them,
 * the app's versionCode is used for both. A STORED entry is served as a window on the zip file; a
 * compressed one is first extracted to the cache folder.
 */
package com.android.vending.expansion.zipfile;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class APEZProvider extends ContentProvider {
    private ZipResourceFile zip;

    /** Must equal the provider's android:authorities. */
    public abstract String getAuthority();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        ZipResourceFile.ZipEntryRO entry = entryFor(uri);
        if (entry.isUncompressed()) {
            AssetFileDescriptor afd = entry.getAssetFileDescriptor();
            if (afd != null) {
                return afd;
            }
        }
        return new AssetFileDescriptor(openFile(uri, mode), 0, entry.mUncompressedLength);
    }

    /** The entry as a file of its own (copied to the cache folder). */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ZipResourceFile.ZipEntryRO entry = entryFor(uri);
        File copy = new File(new File(getContext().getCacheDir(), "apez"), entry.mFileName);
        try {
            if (!copy.isFile() || copy.length() != entry.mUncompressedLength) {
                copy.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry.mFileName);
                        OutputStream out = new FileOutputStream(copy)) {
                    byte[] buffer = new byte[64 * 1024];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            throw new FileNotFoundException("cannot extract " + entry.mFileName + ": " + e);
        }
        return ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private synchronized ZipResourceFile.ZipEntryRO entryFor(Uri uri) throws FileNotFoundException {
        if (zip == null) {
            int[] versions = expansionVersions();
            try {
                zip = APKExpansionSupport.getAPKExpansionZipFile(getContext(), versions[0], versions[1]);
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
        }
        String path = uri.getPath();
        if (path == null) {
            path = "";
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        ZipResourceFile.ZipEntryRO entry = zip.getEntry(path);
        if (entry == null) {
            throw new FileNotFoundException("no entry " + path + " in the expansion files");
        }
        return entry;
    }

    private int[] expansionVersions() {
        Context ctx = getContext();
        PackageManager pm = ctx.getPackageManager();
        int versionCode = 0;
        Bundle meta = null;
        try {
            versionCode = pm.getPackageInfo(ctx.getPackageName(), 0).versionCode;
            ProviderInfo info = pm.getProviderInfo(new ComponentName(ctx, getClass()),
                    PackageManager.GET_META_DATA);
            meta = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // no package or provider record: fall back to the version code read so far
        }
        int main = meta == null ? versionCode : meta.getInt("mainVersion", versionCode);
        int patch = meta == null ? main : meta.getInt("patchVersion", main);
        return new int[] {main, patch};
    }

    @Override
    public String getType(Uri uri) {
        String path = uri.getPath() == null ? "" : uri.getPath();
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        String mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mime != null ? mime : "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only provider");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only provider");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only provider");
    }
}
