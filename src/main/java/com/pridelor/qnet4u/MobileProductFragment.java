/*
 * Hosts a products screen. Its category listeners list the chosen category's asset files in the
 * background and then open a product description activity. It also supplies static helpers that
 * decode drawable resources at reduced size. onCreateView inflates the layout, stores the display
 * size in static fields and starts an AsyncTask whose only effect is to reset the static page list
 * on the UI thread. A ClickListenerForProducts stores its category in the static selectedProduct
 * and runs initPages on a worker thread under a modal dialog. A Handler on the UI thread then
 * closes the dialog and starts MobileProductDesc only when the worker reported success. Much of
 * the state is static, so it is visible outside this class and outlives any one fragment instance.
 */
package com.pridelor.qnet4u;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;

public class MobileProductFragment extends Fragment implements View.OnClickListener {

    ProductsPageAdapter mDemoCollectionPagerAdapter;
    ViewPager mViewPager;
    /**
     * Static, so the most recently inflated view stays reachable from outside and across fragment
     * instances.
     */
    public static View rootView;

    ImageView imgAccessories, imgCommunication, imgEducation, imgEnergy, imgHolidays;
    LinearLayout btnAccessories, btnCommunication, btnEducation, btnEnergy,
            btnHolidays, btnHomeCare, btnMotorCare, btnPersonalCare,
            btnQnetLife, btnJewellery;
    public static int assetsProductLength;
    public static AssetManager assetManager;
    public static String[] assetsProductList;
    /**
     * Category key last chosen; it holds "products" until a listener overwrites it.
     */
    public static String selectedProduct = "products";
    public static int deviceWidth;
    public static int deviceHeight;
    public static int imgWidth = 400;
    public static int imgHeight = 750;
    FragmentActivity myContext;
    /**
     * Recreated empty each time the AsyncTask finishes, which drops any bitmaps an earlier
     * instance held.
     */
    public static ArrayList<Bitmap> mPages;
    ListView myListView;
    public static Bitmap bitmap;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_products, container, false);
        Log.d("Log","Test");

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Read once when the view is created; the fields only change when onCreateView runs again.
        deviceWidth = display.getWidth();
        deviceHeight = display.getHeight();

        Log.d("Log","Width:" + deviceWidth);
        Log.d("Log","Height:"+deviceHeight);

        startNewAsyncTask();

        return rootView;
    }

    private void startNewAsyncTask() {

        setCategoryImage task = new setCategoryImage();

        // The single empty string only fills execute's varargs; doInBackground ignores it.
        String[] params = new String[] { "" };
        task.execute(params);
    }

    /**
     * The background step does nothing and returns null; the task exists so that mPages is reset
     * in onPostExecute, which runs on the UI thread.
     */
    private class setCategoryImage extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
        }

        protected String doInBackground(String... params) {
            return null;
        }

        protected void onProgressUpdate(Void... values) {
        }

        protected void onPostExecute(String result) {
            mPages= new ArrayList<Bitmap>();
        }


    }

    /**
     * Decodes in two passes. The first pass, with inJustDecodeBounds, only fills outWidth and
     * outHeight and allocates no pixels. The second pass decodes with the power-of-two sample size
     * from calculateInSampleSize. RGB_565 stores two bytes per pixel instead of four, halving
     * memory but losing alpha. isQRCode is not read.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
                                                         int reqWidth, int reqHeight, boolean isQRCode) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        Log.d("InSampleSize","Size:"+options.inSampleSize);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }


    /**
     * Reads the bounds left in options by a bounds-only decode; if they were never filled,
     * outWidth and outHeight are 0 and the result is 1. The loop needs both halves to stay above
     * the request, so neither side is sampled below the requested size.
     */
    public static int calculateInSampleSize(

            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // An image that already fits keeps 1. Example: a 2000x3000 image with a requested 400x750
        // gives halfHeight 1500 and halfWidth 1000, so it doubles once; 1500/2 = 750 is not above
        // 750, so it gives 2.
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Uses the same bounds-then-decode steps as decodeSampledBitmapFromResource but keeps the
     * default pixel config. It stores the result in the static bitmap field as well as returning
     * it. isQRCode is not read.
     */
    public static Bitmap initializeSampledBitmapFromResource(
            Resources res, int resId,
            int reqWidth, int reqHeight, boolean isQRCode) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options,reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeResource(res, resId, options);
        bitmap = BitmapFactory.decodeResource(res, resId, options);

        return bitmap;
    }





    @Override
    public void onClick(View v) {
    }

    /**
     * An inner class, so each listener can reach the fragment's activity and initPages; it is
     * built with the category key it will store.
     */
    public class ClickListenerForProducts implements View.OnClickListener {
        String Category;

        public ClickListenerForProducts(String value) {
            Category = value;

        }

        @Override
        public void onClick(View v) {
            // Written to the static field before the worker starts, so both the worker and
            // MobileProductDesc see the new category.
            selectedProduct = Category;

            // Stays up until the handler receives the worker's message. If initPages throws, the
            // message carries an error code and the handler only closes the dialog.
            final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Loading", true);
            progressDialog.setCancelable(false);
            // The Handler field below is created when this Runnable is constructed inside onClick,
            // on the UI thread, so its messages are handled there while the asset listing runs on
            // the worker.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        initPages(selectedProduct);
                        // "000" is the code the handler treats as success; "001" marks a failure.
                        threadMsg("000", "Ok");
                    } catch (Exception e) {
                        threadMsg("001", "Error");
                        Log.d("Exception", e.getMessage());
                    }
                }

                private void threadMsg(String code, String msg) {
                    // The code and the text travel to the handler in a Bundle under "code" and
                    // "message".
                    if (!msg.equals(null) && !msg.equals("")) {
                        Message msgObj = handler.obtainMessage();
                        Bundle b = new Bundle();
                        b.putString("code", code);
                        b.putString("message", msg);
                        msgObj.setData(b);
                        handler.sendMessage(msgObj);
                    }
                }

                // Define the Handler that receives messages from the thread and update the progress
                private final Handler handler = new Handler() {

                    public void handleMessage(Message msg) {
                        // Dismissed before the code check, so the dialog closes on both outcomes.
                        progressDialog.dismiss();
                        if (!msg.getData().getString("code").equals("000")) return;
                        Intent i = new Intent(getActivity().getApplicationContext(), MobileProductDesc.class);
                        startActivity(i);
                        getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                };
            }).start();
        }
    }

    /**
     * Maps a category key to its asset folder; "motorcare", "qnetlife" and unknown keys load
     * nothing, which leaves the earlier assetsProductList in place.
     */
    public void initPages(String selectedProduct) {
        if (selectedProduct == "accessories") {
            setAssets("accessories");
        } else if (selectedProduct == "communications") {
            setAssets("communications");
        } else if (selectedProduct == "education") {
            setAssets("education");
        } else if (selectedProduct == "energy") {
            setAssets("energy");
        } else if (selectedProduct == "holidays") {
            setAssets("holidays");
        } else if (selectedProduct == "homecare") {
            setAssets("homecare");
        } else if (selectedProduct == "motorcare") {
            // no assets are loaded for this category
        } else if (selectedProduct == "personalcare") {
            setAssets("personalcare");
        } else if (selectedProduct == "qnetlife") {
            // no assets are loaded for this category
        } else if (selectedProduct == "jewellery") {
            setAssets("jewellery");
        }
    }

    public void setAssets(String source) {

        assetManager = getActivity().getAssets();
        try {
            String[] dirName = assetManager.list("");
            // The entries of the category folder are kept in the static assetsProductList.
            assetsProductList = assetManager.list(source);
            if (dirName != null) {
                for (int i = 0; i < dirName.length; i++) {
                    String fileName = dirName[i];
                }
            }
            // An empty listing makes index 0 throw ArrayIndexOutOfBoundsException. Only
            // IOException is caught here, so that exception reaches the click worker, which
            // reports "001" and opens no activity.
            Log.d("File", "Product " + assetsProductList[0]);
            Log.d("Length", "Length " + assetsProductList.length);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }


}
