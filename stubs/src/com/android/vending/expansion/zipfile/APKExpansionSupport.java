/*
 * Stand-in for the APK expansion zip library's APKExpansionSupport (not served by any registry):
 * finds the expansion files main.<version>.<package>.obb and patch.<version>.<package>.obb in the
 * app's obb folder and opens them as one ZipResourceFile. The folder is Context.getObbDir(), or
 * <external storage>/Android/obb/<package> when that is null (as under Robolectric, whose external
 * storage reads as removed).
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class APKExpansionSupport {

    private APKExpansionSupport() {
    }

    /** The folder the expansion files are looked for in. */
    public static File getObbDir(Context ctx) {
        File obbDir = ctx.getObbDir();
        if (obbDir == null) {
            obbDir = new File(Environment.getExternalStorageDirectory(),
                    "Android/obb/" + ctx.getPackageName());
        }
        return obbDir;
    }

    /** Paths of the expansion files that exist, main first; a version of 0 or less is skipped. */
    public static String[] getAPKExpansionFiles(Context ctx, int mainVersion, int patchVersion) {
        File obbDir = getObbDir(ctx);
        String packageName = ctx.getPackageName();
        List<String> found = new ArrayList<>();
        if (mainVersion > 0) {
            addIfPresent(found, new File(obbDir, "main." + mainVersion + "." + packageName + ".obb"));
        }
        if (patchVersion > 0) {
            addIfPresent(found, new File(obbDir, "patch." + patchVersion + "." + packageName + ".obb"));
        }
        return found.toArray(new String[0]);
    }

    /** Main and patch as one view (patch entries win); FileNotFoundException if neither exists. */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion,
            int patchVersion) throws IOException {
        String[] files = getAPKExpansionFiles(ctx, mainVersion, patchVersion);
        if (files.length == 0) {
            throw new FileNotFoundException("no expansion file main." + mainVersion + "."
                    + ctx.getPackageName() + ".obb in " + getObbDir(ctx));
        }
        ZipResourceFile zip = new ZipResourceFile(files[0]);
        for (int i = 1; i < files.length; i++) {
            zip.addPatchFile(files[i]);
        }
        return zip;
    }

    private static void addIfPresent(List<String> found, File file) {
        if (file.isFile()) {
            found.add(file.getAbsolutePath());
        }
    }
}
