/*
 * Sets up shared static state for showing catalog pages. setVariables records the screen size,
 * picks a page box for phones or tablets and picks a bitmap sample size from free memory.
 * setAssets lists the .jpg entries of catalog.zip in the app's files directory, sorts them and
 * opens input streams on the first four. Every field set here is static, so any user of the class
 * sees these values, and a later setAssets call replaces zipFile and the four streams.
 */
package com.pridelor.qnet4u;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class Catalog {

	public static ArrayList<Bitmap> mPages;
	public static AssetManager assetManager;
	public static String[] filelist;
	public static String selectedProduct = "products";
	public static int imgWidth = 400;
	public static int imgHeight = 750;
	public static int deviceWidth;
	public static int deviceHeight;
	public static int assetsProductLength;
	public static ArrayList<String> assetsProductList = new ArrayList<>();
	/**
	 * Bitmap down-sampling factor chosen by setVariables: 4 when free memory is low, otherwise 2,
	 * and 2 also when reading memory info fails.
	 */
	public static int inSampleSize;
	public AlertDialog.Builder progressDialog;
	public AlertDialog.Builder shareDialog;
	public AlertDialog shareAlert;
	public String[] optionItems;
	public CharSequence[] option;
	public List<String> optionlist = new ArrayList<String>();
	public String dwnload_file_path = "";
	public static ZipResourceFile expansionFile = null;
	public static ZipFile zipFile = null;
	/**
	 * istr1 to istr4 are set by setAssets to the first four sorted page names and read from
	 * zipFile, which stays open for them.
	 */
	public static InputStream istr1 = null;
	public static InputStream istr2 = null;
	public static InputStream istr3 = null;
	public static InputStream istr4 = null;

	public static void setVariables(Activity activity, Context context) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		deviceWidth = display.getWidth();
		deviceHeight = display.getHeight();

		Log.d("Log", "Width:" + deviceWidth);
		Log.d("Log", "Height:" + deviceHeight);
		if (isTablet(context)) {
			// Tablets get a 700x400 page box; phones keep the defaults, which are set only at
			// declaration.
			imgWidth = 700;
			imgHeight = 400;
		}
		mPages = new ArrayList<Bitmap>();

		// Adjust Scaling of Images, based on Available RAM
		try {
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			// Converts bytes to MiB. For example, 536,870,912 free bytes gives 512, so
			// inSampleSize becomes 2, while 150 gives 4. At exactly 200 neither branch runs, and
			// inSampleSize keeps its earlier value.
			long availableMegs = mi.availMem / 1048576L;
			Log.i("Available Memory", "Size: " + availableMegs);

			if (availableMegs > 200L)
				inSampleSize = 2;
			else if (availableMegs < 200L)
				inSampleSize = 4;
		} catch (Exception e) {
			inSampleSize = 2;
		}

	}

	// Throws after showing the error when the pages can't be read, so that nothing opens them.
	public static void setAssets(final Activity act) {

		// Get the absolute path of the zip folder
		String zip_file_path = act.getFilesDir().getAbsolutePath();
		File zip_file = new File(zip_file_path, "catalog.zip");
		assetsProductList.clear();
		try {
			FileInputStream fis = new FileInputStream(zip_file);
			ZipInputStream zis = new ZipInputStream(fis);
			try {
				// Kept open for the streams below; the earlier one is closed first. If this fails,
				// zipFile keeps its earlier (closed) value, and a null zipFile makes getEntry throw
				// into the generic handler.
				if (zipFile != null) zipFile.close();
				zipFile = new ZipFile(zip_file);
			} catch (ZipException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			try {
				int entryNumber = 1;
				ZipEntry entry = null;
				while ((entry = zis.getNextEntry()) != null) {
					// entryNumber counts every entry in stream order, jpg or not, so a tablet
					// doubles a name only when the archive's second entry is a .jpg.
					if (entry.getName().contains(".jpg")) {
						if (isTablet(act) && entryNumber == 2) {
							assetsProductList.add(entry.getName());
							assetsProductList.add(entry.getName());
						} else {
							Log.d("test_files_zip",
									"fileZip filename: " + entry.getName());
							assetsProductList.add(entry.getName());
						}
					}
					entryNumber++;
				}
				zis.close();

				// On phones the last .jpg in archive order is dropped, not the last after sorting.
				// An archive with no .jpg makes remove(-1) throw into the generic handler.
				if (!isTablet(act))
					assetsProductList.remove(assetsProductList.size() - 1);
				Collections.sort(assetsProductList);

				// At least four names are needed, or get throws into the generic handler. Example:
				// with a.jpg to e.jpg, a phone gets streams on a to d, while a tablet gets a, b,
				// b, c, since b was added twice.
				istr1 = zipFile
						.getInputStream(zipFile.getEntry(assetsProductList
								.get(0)));
				istr2 = zipFile
						.getInputStream(zipFile.getEntry(assetsProductList
								.get(1)));
				istr3 = zipFile
						.getInputStream(zipFile.getEntry(assetsProductList
								.get(2)));
				istr4 = zipFile
						.getInputStream(zipFile.getEntry(assetsProductList
								.get(3)));

			} catch (IOException e) {
				showError("Zip File Error : IOException " + e, act);
				e.printStackTrace();
				throw new RuntimeException(e);
			} catch (Exception e) {
				showError("Zip File Error : Exception " + e, act);
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		} catch (FileNotFoundException e) {
			showError("Zip File Error : FileNotFoundException " + e, act);
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}

	static void showError(final String err, final Activity act) {
		// Posts the toast to the UI thread, so errors can be shown even when setAssets runs off
		// it.
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(act.getApplicationContext(), err,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	// Check Device Size
	public static boolean isTablet(Context context) {
		// Masks out the size bits of screenLayout, so both large and extra-large screens count as
		// tablets.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
