/*
 * Shows the product category screen: each category tile records its key in the static
 * selectedProduct field and starts a worker thread. On that thread, initPages and setAssets
 * collect that category's .jpg entry names from the APK expansion zip and open the first two as
 * streams. A handler on the UI thread waits three seconds, then opens the tablet or phone
 * description screen. Public static fields hold the image sizes, sample size, entry list and
 * streams set here, and they outlive this instance. The bottom tabs and back navigation read and
 * write flags in the "User" and "AppProgress" preferences. The download helpers need showProgress
 * to run before downloadFile, because downloadFile updates the dialog, bar and label that
 * showProgress creates.
 */
package com.pridelor.qnet4u;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.pridelor.qnet4u.adapter.ShareListAdapter;
import com.pridelor.qnet4u.model.ShareItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobileProductCatalogOld extends Activity {

    LinearLayout btnCommunication;
    LinearLayout btnEducation;
    LinearLayout btnEnergy;
    LinearLayout btnFashionAccessories;
    LinearLayout btnHolidays;
    LinearLayout btnHomeCare;
    LinearLayout btnJewellery;
    LinearLayout btnMotorCare;
    LinearLayout btnNutrition;
    ImageView btnBack;
    LinearLayout btnPersonalCare;
    LinearLayout btnQnetLife;
    LinearLayout btnWeight;
    LinearLayout btnHome;
    LinearLayout btnShare;
    LinearLayout btnTutorial;
    ImageView imgAccessories;
    ImageView imgCommunication;
    ImageView imgEducation;
    ImageView imgEnergy;
    ImageView imgHolidays;
    ProductsPageAdapter mDemoCollectionPagerAdapter;
    ViewPager mViewPager;
    FragmentActivity myContext;
    ListView myListView;
    MobileMainMenu mobilemainmenu = new MobileMainMenu();

    public  android.app.AlertDialog shareAlert;
    public AlertDialog.Builder shareDialog;

    public ProgressBar pb;

    /**
     * Starts empty and is replaced in onCreate by the stored share URL or a store listing link
     * built from the package name; every share option appends it to shareDescription.
     */
    public String shareLink = "";
    public String shareDescription = "QNET4U is a free app to give your prospects a takeaway that has emotion, professionalism and style!";

    /**
     * Byte counters for downloadFile: the download thread writes them and UI runnables read them.
     * downloadedSize starts at 0 and is only ever increased.
     */
    int downloadedSize = 0;
    int totalSize = 0;
    TextView cur_val;
    Dialog dialog;

    String dwnload_file_path = "http://203.0.113.10/qion/qnet4u/accessories.zip";


    //View pages
    public static int inSampleSize;
    public static ArrayList<Bitmap> mPages;
    public static Bitmap bitmap;
    /**
     * Phone defaults of 400 by 750; onCreate switches them to 700 by 400 on large screens. Because
     * they are static, the change lasts for the life of the process.
     */
    public static int imgWidth = 400;
    public static int imgHeight = 750;
    public static int deviceWidth;
    public static int deviceHeight;
    /**
     * Category key written by the tile listener on the UI thread and read by the worker thread it
     * starts.
     */
    public static String selectedProduct = "products";

    /**
     * Sorted entry names of the current category's .jpg files, cleared at the start of every
     * setAssets call.
     */
    public static ArrayList<String> assetsProductList = new ArrayList<String>();
    public static AssetManager assetManager;
    public static int assetsProductLength;
    public static String[] filelist;

    /**
     * Set by setAssets: the opened expansion zip, plus streams over the first and second sorted
     * images of the chosen category.
     */
    public static ZipResourceFile expansionFile = null;
    public static InputStream istr1 = null;
    public static InputStream istr2 = null;

    public AlertDialog.Builder progressDialog;
    private ShareListAdapter adapter;
    private String[] shareTitles;
    private TypedArray shareIcons;
    private ArrayList<ShareItem> shareItems;
    private ListView shareList;


    /**
     * Preference file holding the pcStatusProgress and viewProducts flags read by the back
     * navigation.
     */
    public static final String PREFS_NAME = "AppProgress";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_catalog);
        //Share Link
        SharedPreferences settingsUrl = this.getSharedPreferences("User", MODE_PRIVATE);
        settingsUrl.edit();

        // A "shareURL" saved in the "User" preferences wins; otherwise the store listing for this
        // package is used.
        this.shareLink = settingsUrl.getString("shareURL", "https://play.google.com/store/apps/details?id=" + this.getPackageName());

        btnCommunication = (LinearLayout) findViewById(R.id.ll_communications);
        // Each tile passes a fixed key, and these literals must match the ones initPages compares
        // against.
        btnCommunication.setOnClickListener(new ClickListenerForProducts("communications"));
        btnEducation = (LinearLayout) findViewById(R.id.ll_education);
        btnEducation.setOnClickListener(new ClickListenerForProducts("education"));
        btnEnergy = (LinearLayout) findViewById(R.id.ll_energy);
        btnEnergy.setOnClickListener(new ClickListenerForProducts("energy"));
        btnFashionAccessories = (LinearLayout) findViewById(R.id.ll_fashion_accessories);
        btnFashionAccessories.setOnClickListener(new ClickListenerForProducts("accessories"));
        btnHolidays = (LinearLayout) findViewById(R.id.ll_holidays);
        btnHolidays.setOnClickListener(new ClickListenerForProducts("holidays"));
        btnHomeCare = (LinearLayout) findViewById(R.id.ll_homecare);
        btnHomeCare.setOnClickListener(new ClickListenerForProducts("homecare"));
        btnMotorCare = (LinearLayout) findViewById(R.id.ll_motorcare);
        btnMotorCare.setOnClickListener(new ClickListenerForProducts("motorcare"));
        btnNutrition = (LinearLayout) findViewById(R.id.ll_nutrition);
        btnNutrition.setOnClickListener(new ClickListenerForProducts("nutrition"));
        btnPersonalCare = (LinearLayout) findViewById(R.id.ll_personalcare);
        btnPersonalCare.setOnClickListener(new ClickListenerForProducts("personalcare"));
        btnQnetLife = (LinearLayout) findViewById(R.id.ll_qnetlife);
        btnQnetLife.setOnClickListener(new ClickListenerForProducts("qnetlife"));
        btnJewellery = (LinearLayout) findViewById(R.id.ll_watch);
        btnJewellery.setOnClickListener(new ClickListenerForProducts("jewellery"));
        btnWeight = (LinearLayout) findViewById(R.id.ll_weight);
        btnWeight.setOnClickListener(new ClickListenerForProducts("weight"));

        //Buttons for menu selection
        btnHome = (LinearLayout) findViewById(R.id.btn_tab_home);
        btnHome.setOnClickListener(new ClickListenerForHome());

        btnTutorial = (LinearLayout) findViewById(R.id.btn_tab_tutorial);
        btnTutorial.setOnClickListener(new ClickListenerForTutorial());

        btnShare = (LinearLayout) findViewById(R.id.btn_tab_share);
        btnShare.setOnClickListener(new ClickListenerForShare());

        btnBack = (ImageView) findViewById(R.id.btn_productback);
        //Slide in the back button
        btnBack.setOnClickListener(new ClickListenerForBack());
        // Posted to the main thread's queue, so the runnable runs on the UI thread about 500 ms
        // after onCreate.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                btnBack.setVisibility(View.VISIBLE);
                // Slides the button in from 100 px left of its layout position over 500 ms. It
                // ends at its real position, so no fill-after is needed.
                TranslateAnimation animation = new TranslateAnimation(-100, 0, 0, 0);
                animation.setDuration(500);
                animation.setFillAfter(false);
                btnBack.startAnimation(animation);
            }
        };
        handler.postDelayed(runnable, 500);


        //Get Device Dimension and set Img Width AND Height
        Display display = getWindowManager().getDefaultDisplay();
        // Pixel size of the default display, only logged here but kept in static fields.
        deviceWidth = display.getWidth();
        deviceHeight = display.getHeight();

        Log.d("Log", "Width:" + deviceWidth);
        Log.d("Log", "Height:" + deviceHeight);

        // Large and extra-large screen layouts count as tablets and get a landscape-shaped image
        // size.
        if (isTablet(getApplicationContext()) == true) {
            imgWidth = 700;
            imgHeight = 400;
        }

        // A fresh empty page list on every create, so bitmaps from a previous instance are no
        // longer referenced from here.
        mPages = new ArrayList<Bitmap>();

        //Deal with Memory Size Here
        try {
            android.app.ActivityManager.MemoryInfo mi = new android.app.ActivityManager.MemoryInfo();
            android.app.ActivityManager activityManager = (android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            // availMem is in bytes, so dividing by 1048576 gives MiB. For example, 536870912 bytes
            // gives 512, so inSampleSize becomes 2, while 150 MiB gives 4. Exactly 200 matches
            // neither branch, and inSampleSize then keeps whatever value it already held.
            long availableMegs = mi.availMem / 1048576L;

            Log.i("Available Memory", "Size: " + availableMegs);

            if (availableMegs > 200) {
                inSampleSize = 2;
            } else if (availableMegs < 200) {
                inSampleSize = 4;
            }

        } catch (Exception ex) {
            // Any failure reading memory info falls back to the smaller sample factor of 2.
            inSampleSize = 2;
        }
    }

    /**
     * These lifecycle overrides only forward to the superclass and add no behaviour.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public void shareLink() {
    }

    private void publishFeedDialog() {
        Bundle params = new Bundle();
        params.putString("description", shareDescription);
        params.putString("link", shareLink);
        params.putString("picture", "http://oi59.tinypic.com/9vk136.jpg");
    }

    /**
     * Generic message box titled with the app name; its OK button only closes it.
     */
    public void ShowDialog(String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("QNET4U");

        alert.setMessage(msg);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();
    }


    /**
     * Every menu item, including the action bar home item, is handled the same way, and returning
     * true marks it consumed. With progress recorded, the main menu is started on top and this
     * screen stays open. Otherwise this screen finishes with the reverse slide.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SharedPreferences settings = getSharedPreferences("AppProgress", MODE_PRIVATE);
        Boolean pcStatusProgress = settings.getBoolean("pcStatusProgress", false);
        if (pcStatusProgress == true) {
            Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
            startActivity(i);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        } else {
            finish();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }

        return true;
    }

    /**
     * Every branch opens the main menu and finishes this screen; the branches differ only in the
     * slide direction and in one preference write. ClickListenerForBack repeats this logic, so a
     * change here should be mirrored there.
     */
    public void onBackPressed() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        Boolean pcStatusProgress = settings.getBoolean("pcStatusProgress", false);
        Boolean viewproducts = settings.getBoolean("viewProducts", false);
        // The IR flag lives in the "User" preferences, not in PREFS_NAME, and ClickListenerForHome
        // clears it.
        Boolean irLogin = getSharedPreferences("User", MODE_PRIVATE).getBoolean("IR", false);

        if (pcStatusProgress || irLogin) {
            Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
            startActivity(i);
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            finish();
        } else if (viewproducts) {

            // A user who has viewed products gets pcStatusProgress set to true. Later back presses
            // then take the first branch and use the left-slide animation.
            SharedPreferences.Editor editor = settings.edit();

            editor.putBoolean("pcStatusProgress", true);
            // Commit the edits!
            editor.commit();

            Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
            startActivity(i);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            finish();
        } else {
            Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
            startActivity(i);
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            finish();
        }
    }

    /**
     * Does network and file I/O, so it has to run off the main thread. It also expects
     * showProgress to have already created dialog, pb and cur_val. The bar and label are updated
     * through runOnUiThread. When the download finishes, it dismisses the dialog, opens
     * LivingProof and finishes this screen.
     */
    void downloadFile() {
        try {
            URL url = new URL(dwnload_file_path);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            Log.d("Connection: ", "Success");

            //set the path where we want to save the file
            File SDCardRoot = Environment.getExternalStorageDirectory();
            String destination_path = getFilesDir().getAbsolutePath();
            Log.d("Destination Path: ", destination_path);
            File file = new File(SDCardRoot, "living_proof.mp4");
            FileOutputStream fileOutput = new FileOutputStream(file);
            InputStream inputStream = urlConnection.getInputStream();
            // getContentLength returns -1 when the server sends no length, and that value then
            // becomes the bar maximum and the divisor below.
            totalSize = urlConnection.getContentLength();

            runOnUiThread(new Runnable() {
                public void run() {
                    pb.setMax(totalSize);
                }
            });

            byte[] buffer = new byte[1024];
            int bufferLength = 0;

            // read returns -1 at end of stream. The loop copies 1 KB at a time and adds each
            // chunk's size to downloadedSize.
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bufferLength);
                downloadedSize += bufferLength;
                // update the progressbar //
                runOnUiThread(new Runnable() {
                    public void run() {
                        pb.setProgress(downloadedSize);
                        // Worked example: with 512000 of 2048000 bytes read, per is 25, and the
                        // label reads "Downloaded 500 KB / 2000 KB (25%)". The runnable reads the
                        // fields when it runs, so it may show a later count than when it was
                        // posted.
                        float per = ((float) downloadedSize / totalSize) * 100;
                        cur_val.setText("Downloaded " + downloadedSize / 1024 + " KB / " + totalSize / 1024 + " KB (" + (int) per + "%)");
                    }
                });
            }

            fileOutput.close();
            inputStream.close();
            urlConnection.disconnect();
            runOnUiThread(new Runnable() {
                public void run() {
                    dialog.dismiss();
                    Intent i = new Intent(getApplicationContext(), LivingProof.class);
                    startActivity(i);
                    finish();
                }
            });
        } catch (MalformedURLException e) {
            showError("Error : MalformedURLException " + e);
            e.printStackTrace();
        } catch (IOException e) {
            showError("Error : IOException " + e);
            e.printStackTrace();
        } catch (Exception e) {
            showError("Error : Please check your internet connection " + e);
        }
    }

    /**
     * Posts the toast to the UI thread, so it can be called from the download thread.
     */
    void showError(final String err) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(MobileProductCatalogOld.this, err, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Creates the dialog, the status label and the progress bar that downloadFile updates later,
     * and shows the dialog before the bar is fetched from it. The bar starts at 0 with the green
     * drawable.
     */
    void showProgress(String file_path) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.download_progress_dialog);
        dialog.setTitle("Download Progress");

        TextView text = (TextView) dialog.findViewById(R.id.tv1);
        text.setText("Downloading product catagalog.");
        cur_val = (TextView) dialog.findViewById(R.id.cur_pg_tv);
        cur_val.setText("Starting download...");
        dialog.show();

        pb = (ProgressBar) dialog.findViewById(R.id.progress_bar);
        pb.setProgress(0);
        pb.setProgressDrawable(getResources().getDrawable(R.drawable.green_progress));
    }


    //View product catagolue
    public class ClickListenerForProducts implements OnClickListener {
        /**
         * Key for one category, fixed when the listener is attached to its tile in onCreate.
         */
        String Category;

        public ClickListenerForProducts(String Category) {
            this.Category = Category;
        }

        @Override
        public void onClick(View v) {
            selectedProduct = Category;
            // Not cancelable, so the screen stays blocked until the timer's onFinish (or the handler,
            // on an error) dismisses it.
            final ProgressDialog progressDialog = ProgressDialog.show(MobileProductCatalogOld.this, "", "Loading", true);
            progressDialog.setCancelable(false);

            // The Runnable is built here on the UI thread, so its handler field is also created
            // here and bound to the main looper. Messages sent from the worker are therefore
            // handled on the UI thread, where the dialog can be dismissed and activities started.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        initPages(selectedProduct);
                        // "000" only after initPages returns normally; the catch sends an error code.
                        threadMsg("000", "Ok");
                    } catch (Exception e) {
                        threadMsg("001", "Error");
                        Log.d("Exception", e.getMessage());
                    }
                }

                private void threadMsg(String code, String msg) {
                    // A message that is empty is never sent, which would leave the non-cancelable
                    // dialog on screen.
                    if (!msg.equals(null) && !msg.equals("")) {
                        Message msgObj = handler.obtainMessage();
                        Bundle b = new Bundle();
                        b.putString("code", code);
                        b.putString("message", msg);
                        msgObj.setData(b);
                        handler.sendMessage(msgObj);
                    }
                }

                // Waits three seconds, then opens the product description screen; on an error code
                // it only closes the dialog
                private final Handler handler = new Handler() {
                    public void handleMessage(Message msg) {
                        if (!msg.getData().getString("code").equals("000")) {
                            progressDialog.dismiss();
                            return;
                        }
                        // Runs for 3000 ms in total, ticking every 1000 ms with an empty onTick,
                        // so only onFinish does anything.
                        new CountDownTimer(3000, 1000) {

                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                progressDialog.dismiss();

                                // Uses the same large-screen test as onCreate to choose between
                                // the tablet and phone description screens.
                                if (isTablet(getApplicationContext()) == true) {
                                    Intent i = new Intent(getApplicationContext(), TabletProductDesc.class);
                                    startActivity(i);
                                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                } else {
                                    Intent i = new Intent(getApplicationContext(), MobileProductDesc.class);
                                    startActivity(i);
                                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                }
                            }
                        }.start();
                    }
                };
            }).start();

        }
    }


    /**
     * Back arrow in the header, with the same three branches and preference write as
     * onBackPressed.
     */
    public class ClickListenerForBack implements OnClickListener {
        @Override
        public void onClick(View v) {
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

            Boolean pcStatusProgress = settings.getBoolean("pcStatusProgress", false);
            Boolean viewproducts = settings.getBoolean("viewProducts", false);
            Boolean irLogin = getSharedPreferences("User", MODE_PRIVATE).getBoolean("IR", false);

            if (pcStatusProgress || irLogin) {
                Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
                startActivity(i);
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                finish();
            } else if (viewproducts) {

                SharedPreferences.Editor editor = settings.edit();

                editor.putBoolean("pcStatusProgress", true);
                // Commit the edits!
                editor.commit();

                Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
                startActivity(i);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                finish();
            } else {
                Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
                startActivity(i);
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                finish();
            }
        }
    }

    /**
     * Masks out the size bits of screenLayout and accepts LARGE or XLARGE. A normal-size phone is
     * below LARGE and returns false.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Loads the image list of the given product category
     */
    public void initPages(String category) {


        // Keys are compared by reference, which matches here because the tile listeners pass
        // compile-time literals. A key built at runtime would match no branch, and then nothing is
        // loaded and assetsProductList keeps its previous contents.
        if (category == "accessories") {
            setAssets("accessories");
        } else if (category == "communications") {
            setAssets("communications");
        } else if (category == "education") {
            setAssets("education");
        } else if (category == "energy") {
            setAssets("energy");
        } else if (category == "holidays") {
            setAssets("holidays");
        } else if (category == "homecare") {
            setAssets("homecare");
        } else if (category == "motorcare") {
            setAssets("motorcare");
        } else if (category == "nutrition") {
            setAssets("nutrition");
        } else if (category == "personalcare") {
            setAssets("personalcare");
        } else if (category == "qnetlife") {
            setAssets("qnetlife");
        } else if (category == "jewellery") {
            setAssets("jewellery");
        } else if (category == "weight") {
            setAssets("weight");
        }


    }

    /**
     * Opens the expansion zip with main and patch version 4. It keeps every entry whose path
     * contains both the category key and ".jpg", then sorts the names. The first two names are
     * then opened as the shared streams.
     */
    public void setAssets(String category) {
        int mainVersion = 4;
        int patchVersion = 4;
        assetsProductList.clear();

        try {
            expansionFile = APKExpansionSupport.getAPKExpansionZipFile(getApplicationContext(), mainVersion, patchVersion);

            Log.d("expansionFile", "Files " + expansionFile.getAllEntries());
            for (ZipResourceFile.ZipEntryRO entry : expansionFile.getAllEntries()) {
                // A substring test, so the key can appear anywhere in the entry path, not just as
                // a folder prefix.
                if (entry.mFileName.contains(category) && entry.mFileName.contains(".jpg")) {
                    Log.d("test_files_zip", "fileZip filename: " + entry.mFileName);


                    assetsProductList.add(entry.mFileName);
                }
            }
            // A plain string sort, so a name ending in 10.jpg comes before one ending in 2.jpg.
            Collections.sort(assetsProductList);

            for (int i = 0; i < assetsProductList.size(); i++) {
                System.out.println(assetsProductList.get(i));
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {
            // With fewer than two matching entries, get throws IndexOutOfBoundsException, which is
            // not an IOException. It reaches the worker's catch, which sends code "001" and closes
            // the loading dialog.
            istr1 = expansionFile.getInputStream(assetsProductList.get(0));
            istr2 = expansionFile.getInputStream(assetsProductList.get(1));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the share picker each time it is tapped. It takes five titles and icons from resource
     * arrays, which therefore need at least five entries each. List positions 0 to 4 map to the
     * cases in ShareClickListener.
     */
    public class ClickListenerForShare implements OnClickListener {
        @Override
        public void onClick(View v) {
            shareTitles = getResources().getStringArray(R.array.share_items);
            shareIcons = getResources().obtainTypedArray(R.array.share_icons);
            shareItems = new ArrayList<ShareItem>();
            shareItems.add(new ShareItem(shareTitles[0], shareIcons.getResourceId(0, -1), false, ""));
            shareItems.add(new ShareItem(shareTitles[1], shareIcons.getResourceId(1, -1), false, ""));
            shareItems.add(new ShareItem(shareTitles[2], shareIcons.getResourceId(2, -1), false, ""));
            shareItems.add(new ShareItem(shareTitles[3], shareIcons.getResourceId(3, -1), false, ""));
            shareItems.add(new ShareItem(shareTitles[4], shareIcons.getResourceId(4, -1), false, ""));
            shareIcons.recycle();

            shareDialog = new AlertDialog.Builder(MobileProductCatalogOld.this);
            View convertView = getLayoutInflater().inflate(R.layout.custom_share_dialog, null);

            shareDialog.setView(convertView);
            shareDialog.setTitle("Share App with:");
            shareDialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            shareList = (ListView) convertView.findViewById(R.id.ll_menuoption);
            shareList.setOnItemClickListener(new ShareClickListener());
            adapter = new ShareListAdapter(getApplicationContext(),
                    shareItems, shareIcons);
            shareList.setAdapter(adapter);
            shareAlert = shareDialog.create();
            shareAlert.show();
        }

    }

    private class ShareClickListener implements OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, final View view,
                                int position, long id) {

            // The picker is closed first, so every option, including those that start another app,
            // leaves no dialog behind.
            shareAlert.dismiss();
            switch (position) {
                case 0:
                    // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps. The
                    // subject is the app name, and the body is the description plus the link.
                    Intent email = new Intent(Intent.ACTION_SENDTO);
                    Uri uri = Uri.parse("mailto:");
                    email.setData(uri);
                    email.putExtra(android.content.Intent.EXTRA_SUBJECT, "QNET4U");
                    email.putExtra(android.content.Intent.EXTRA_TEXT, shareDescription + "\n\n" + shareLink);
                    startActivity(Intent.createChooser(email, "Choose an Email:"));

                    break;
                case 1:
                    // Message Via Sms

                    Uri smsUri = Uri.parse("smsto:");
                    // Uses the sms_body extra to prefill the messaging app's text.
                    Intent intent = new Intent(Intent.ACTION_VIEW, smsUri);
                    intent.putExtra("sms_body", shareDescription + "\n" + shareLink);
                    intent.setType("vnd.android-dir/mms-sms");
                    startActivity(intent);
                    break;
                case 2:

                    // Third entry in the share list; it calls the shareLink method.
                    shareLink();

                    break;
                case 3:
                    // Twitter
                    boolean twitterAppFound = false;

                    Intent intenttwitter = new Intent(Intent.ACTION_SEND);

                    intenttwitter.setType("text/plain");
                    intenttwitter.putExtra(android.content.Intent.EXTRA_TEXT, shareDescription + "\n" + shareLink);

                    // Looks for an installed Twitter app that accepts plain-text sends. The first
                    // matching package is pinned on the intent; if none is found, a tweet URL is
                    // opened in the browser instead.
                    final List<ResolveInfo> matchestwit = getPackageManager().queryIntentActivities(intenttwitter, 0);
                    for (final ResolveInfo info : matchestwit) {
                        if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                            intenttwitter.setPackage(info.activityInfo.packageName);
                            twitterAppFound = true;
                            break;
                        }
                    }

                    if (twitterAppFound) {
                        startActivity(intenttwitter);
                    } else {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("http://twitter.com/intent/tweet?text=" + shareDescription + " \n" + shareLink));
                        startActivity(i);
                    }
                    break;
                case 4:
                    //whatsapp
                    Intent waIntent = new Intent(Intent.ACTION_SEND);
                    waIntent.setType("text/plain");
                    String text = shareDescription + "\n" + shareLink;

                    // Pinning the package means no other app can take the intent. If WhatsApp is
                    // missing, startActivity throws ActivityNotFoundException, and the user sees a
                    // message box instead.
                    waIntent.setPackage("com.whatsapp");
                    try {

                        waIntent.putExtra(Intent.EXTRA_TEXT, text);
                        startActivity(waIntent);
                    } catch (ActivityNotFoundException e) {
                        ShowDialog("WhatsApp is not installed");
                    }


                    break;
                default:
                    break;
            }

        }
    }

    public class ClickListenerForTutorial implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the tutorial on top without finishing, so back returns to this screen.
            Intent i = new Intent(getApplicationContext(), MobileTutorial.class);
            startActivity(i);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
    }

    public class ClickListenerForHome implements OnClickListener {
        @Override
        public void onClick(View v) {
            Boolean irLogin = getSharedPreferences("User", MODE_PRIVATE).getBoolean("IR", false);
            SharedPreferences settings = getSharedPreferences("User", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Clears the registration and IR flags in the "User" preferences. A later back press
            // then no longer takes the IR branch.
            editor.putBoolean("hasRegister", false);
            editor.putBoolean("IR", false);
            editor.commit();

            Intent i = new Intent(getApplicationContext(), MobileMainSelector.class);
            //Close all views before launching Home
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            finish();
        }
    }
}
