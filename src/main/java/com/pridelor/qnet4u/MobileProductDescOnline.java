/*
 * Shows the product portfolio as a web page and records in shared preferences that the products
 * screen was viewed, then routes every exit to the main menu. onCreate reports a screen view to
 * Google Analytics, sets "viewProducts" in the "AppProgress" file unless the "User" file's "IR"
 * flag is set, and loads the page into a WebView whose client shows a blocking dialog while
 * loading. The up button and the back button read the same flags. On the first exit after viewing,
 * they also set "pcStatusProgress" and "pcStatus" and slide the menu in from the right instead of
 * the left.
 */
package com.pridelor.qnet4u;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class MobileProductDescOnline extends Activity{

    /**
     * Name of the shared-preferences file holding the progress flags read and written here.
     */
    public static final String PREFS_NAME = "AppProgress";
    public WebView WVProducts;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_desc_online);
        invalidateOptionsMenu();

        //Google Analytics Code------Begin
        Tracker t = GoogleAnalytics.getInstance(this).getTracker("PROPERTY_ID");    //pass on your Tracker ID
        // The tracker is made the default and then fetched back, so the screen view below is sent
        // through that same tracker.
        GoogleAnalytics.getInstance(this).setDefaultTracker(t);
        Tracker tracker = GoogleAnalytics.getInstance(this).getDefaultTracker();    //get the default tracker ID
        tracker.send(MapBuilder.createAppView().set("&cd", "PRODUCTS YOU\ufffdLL LOVE").build());    //pass your screen variable
        //Google Analytics Code------End
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setTitle(R.string.product_portfolio);

        // The "IR" flag in the "User" file decides whether the progress
        // flags apply at all.
        SharedPreferences settingsUserData = getSharedPreferences("User", MODE_PRIVATE);
        // Defaults to false when the key was never written, so a user with no stored flag counts
        // as not IR.
        boolean irLogin = settingsUserData.getBoolean("IR", false);

        // For IR users the progress flags are left untouched; other users get viewProducts marked,
        // which the exit handlers later turn into pcStatusProgress.
        if(!irLogin){
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("viewProducts", true);
            // commit writes synchronously, so the flag is stored before the page starts loading
            // and before any exit handler reads it.
            editor.commit();
        }

        WVProducts = (WebView) findViewById(R.id.wv_product);
        WVProducts.setWebViewClient(new WebViewClient() {
            // A dialog is created only when none exists, so extra onPageStarted calls during one
            // load, such as redirects, do not stack dialogs.
            ProgressDialog progressDialog;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links followed inside the page load in this same WebView; returning true tells
                // the WebView the navigation was handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(MobileProductDescOnline.this);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("Loading...");
                    // Neither touch nor the back key can cancel it, so it stays until
                    // onPageFinished dismisses it.
                    progressDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The catch covers a finish callback that arrives when no dialog was created for
                // it, since progressDialog is then null.
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        // Clearing the field lets the next onPageStarted build a fresh dialog.
                        progressDialog = null;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
        WVProducts.getSettings().setBuiltInZoomControls(true);
        WebSettings webSettings = WVProducts.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
            WVProducts.loadUrl("http://issuu.com/qnet/docs/product_portfolio_2012_en?e=1883714/2017563");

    }

    public boolean onOptionsItemSelected(MenuItem item) {

        switch ( item.getItemId() ) {
            // The page counter item does nothing; selecting it only consumes the event.
            case R.id.page_counter:
                break;
            default:
                // A "Back" title hands off to onBackPressed; otherwise the same flag routing as
                // onBackPressed runs inline, so both paths end at the main menu.
                if(getActionBar().getTitle()=="Back") {
                    onBackPressed();
                } else {
                    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                    boolean pcStatusProgress = settings.getBoolean("pcStatusProgress", false);
                    boolean viewproducts = settings.getBoolean("viewProducts", false);

                    SharedPreferences settingsUserData = getSharedPreferences("User", MODE_PRIVATE);
                    boolean irLogin = settingsUserData.getBoolean("IR", false);

                    // Users who already passed this step, and IR users, return to the menu with
                    // the backward slide and no flag changes.
                    if(pcStatusProgress || irLogin){
                        Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
                        startActivity(i);
                        overridePendingTransition( R.anim.pull_in_left, R.anim.push_out_right);
                        finish();
                    } else {
                        // First exit after viewing the products: the step is marked done and the
                        // menu slides in from the right as a forward transition.
                        if(viewproducts){
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("pcStatusProgress", true);
                            editor.putBoolean("pcStatus", true);
                            editor.commit();

                            Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
                            startActivity(i);
                            overridePendingTransition( R.anim.pull_in_right, R.anim.push_out_left);
                            finish();

                        } else {
                            Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
                            startActivity(i);
                            overridePendingTransition( R.anim.pull_in_left, R.anim.push_out_right);
                            finish();
                        }
                    }
                }
        }

        // Returning true for every item, including ones not handled here, tells the framework the
        // selection was consumed.
        return true;
    }


    /**
     * Overrides the default back action. Instead of only closing this activity, it always starts
     * the main menu and finishes this one, choosing flags and animation by the same rules as the
     * up button. Example: IR false, pcStatusProgress false, viewProducts true writes both pcStatus
     * flags as true and uses pull_in_right. On the next visit pcStatusProgress is true, so the
     * first branch runs.
     */
    @Override
    public void onBackPressed(){
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        boolean pcStatusProgress = settings.getBoolean("pcStatusProgress", false);
        boolean viewproducts = settings.getBoolean("viewProducts", false);

        SharedPreferences settingsUserData = getSharedPreferences("User", MODE_PRIVATE);
        boolean irLogin = settingsUserData.getBoolean("IR", false);

        if(pcStatusProgress || irLogin){
            Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
            startActivity(i);
            overridePendingTransition( R.anim.pull_in_left, R.anim.push_out_right);
            finish();
        } else {
            if(viewproducts){
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("pcStatusProgress", true);
                editor.putBoolean("pcStatus", true);
                editor.commit();
                
                Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
                startActivity(i);
                overridePendingTransition( R.anim.pull_in_right, R.anim.push_out_left);
                finish();

            } else {
                Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
                startActivity(i);
                overridePendingTransition( R.anim.pull_in_left, R.anim.push_out_right);
                finish();
            }
        }
    }

}
