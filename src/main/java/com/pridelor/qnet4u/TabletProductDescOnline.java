/*
 * Shows the product portfolio as a remote page in a WebView, starting from a fixed issuu.com
 * document. A WebViewClient keeps all navigation inside the view and shows a blocking progress
 * dialog while a page loads. It also switches the action bar between the catalog title and a
 * "Back" title, depending on whether the URL contains the host string. A touch listener counts
 * horizontal swipes, and every second one changes the view's height by one pixel. The home item
 * reloads the start page while the title is "Back"; otherwise it behaves like the Back key, which
 * may set pcStatusProgress and then returns to TabletMainMenu.
 */
package com.pridelor.qnet4u;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class TabletProductDescOnline extends Activity {
	public AlertDialog alertDialog;
	/**
	 * x1 is stored on ACTION_DOWN and x2 on ACTION_UP; their difference decides whether a touch is
	 * a swipe.
	 */
	public float x1,y1,x2,y2;
	/**
	 * Minimum horizontal travel, in pixels, for a touch to count as a swipe; a move of exactly 150
	 * does not count because the test is strictly greater.
	 */
	public final int MIN_DISTANCE = 150;
	public WebView WVProducts;
	/**
	 * Starts at 1, so the second swipe, not the first, finds the value 2 that triggers a resize.
	 */
	public int swipeCounter = 1;
	public static final String PREFS_NAME = "AppProgress";
	
	
	/** Called when the activity is first created. */
    @SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_desc_online);
		
		invalidateOptionsMenu();
		
		Tracker tracker = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXXX-1");
		GoogleAnalytics.getInstance(this).setDefaultTracker(tracker);

		Tracker defaultTracker = GoogleAnalytics.getInstance(this).getDefaultTracker();
		defaultTracker.send(MapBuilder
			    .createAppView()
			    .set("&cd", "PRODUCTS YOU'LL LOVE")
			    .build()
			);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setTitle("Product Portfolio");
		
		SharedPreferences pref = getSharedPreferences("User", MODE_PRIVATE);
		boolean irLogin = pref.getBoolean("IR", false);
		
		// Sets the same viewProducts flag as the offline catalog, written synchronously, and only
		// for users without IR.
		if(!irLogin){
		SharedPreferences CompleteViewProductProgress = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor edit_setting = CompleteViewProductProgress.edit();
		edit_setting.putBoolean("viewProducts", true);
		edit_setting.commit();
		}
		
		WVProducts = (WebView) findViewById(R.id.wv_product);
		WVProducts.setWebViewClient(new WebViewClient() {
			
	    // Null between loads. onPageStarted creates it only when it is null, so several starts
	    // during one load, such as redirects, share one dialog; onPageFinished dismisses it and
	    // sets it back to null.
	    ProgressDialog progressDialog;

	    // Loads every clicked link in this same WebView and returns true, so no outside browser is
	    // opened.
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    			    	
	        view.loadUrl(url);
	     
	      
	      return true;
	     
	    }
	    
	    public void onLoadResource(WebView view, String url) {
	       Log.d("LogTag", "Loading Resources");
	    }

	    public void onScaleChanged(WebView view, float oldScale, float newScale)
	    {
	      Log.d("LogTag", "Scale Changed");
	      
	    }

	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    	
	      if (progressDialog == null) {
	    	progressDialog = new ProgressDialog(TabletProductDescOnline.this);
	        progressDialog.setCanceledOnTouchOutside(false);  
	        // Cannot be cancelled by touch or by the Back key, so it stays on screen until
	        // onPageFinished dismisses it.
	        progressDialog.setCancelable(false);
	        progressDialog.setMessage("Loading...");
	        progressDialog.show();
	        
	      }
	      
			// The URL is lowercased before the test, so the match ignores case. A URL without the
			// host string sets the title to "Back", which onOptionsItemSelected checks in order to
			// reload the start page.
			if (!url.toLowerCase().contains("http://issuu.com")) {
				getActionBar().setDisplayShowHomeEnabled(false);
				getActionBar().setTitle("Back");
				
			} else {
				getActionBar().setDisplayShowHomeEnabled(true);
		        getActionBar().setTitle("Product Catalog");
			}
	    }

	    public void onPageFinished(WebView view, String url) {
	      try {
	        // Dismissing and setting the field to null lets the next onPageStarted build a new
	        // dialog.
	        if (progressDialog.isShowing()) {
	          progressDialog.dismiss();
	          progressDialog = null;
	        }
	      } catch (Exception exception) {
	        exception.printStackTrace();
	      }
	    }
	    
	   

	  @Override
	  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    // Logs the error code, then leaves the rest of the handling to the default client.
	    Log.i("WEB_VIEW_TEST", "error code:" + errorCode);
	    super.onReceivedError(view, errorCode, description, failingUrl);

	    }
	    
	  });
		
		WebSettings webSettings = WVProducts.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		// Replaces the default agent with a fixed desktop browser string; the log line below
		// prints the agent actually in effect.
		webSettings.setUserAgentString("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");
		// Wide viewport together with overview mode zooms out, so a page wider than the screen
		// first loads fitted to the screen width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		Log.d("Useragent",""+webSettings.getUserAgentString());
		
        // Start page; onOptionsItemSelected reloads the same address when the title reads "Back".
        WVProducts.loadUrl("http://issuu.com/qnet/docs/product_portfolio_2012_en?e=1883714/2017563");
        
        WVProducts.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The listener returns false for every event, so the WebView still scrolls and
                // zooms normally while swipes are counted.
                switch(event.getAction()){
                    // when user first touches the screen we get the x coordinate
                case MotionEvent.ACTION_DOWN: {
                    x1 = event.getX();
                    break;
            }
            case MotionEvent.ACTION_UP: 
            {
                x2 = event.getX();
                // Example: down at x 100 and up at x 300 gives deltaX 200, which is above 150 and
                // counts as a left-to-right swipe; up at x 200 gives 100 and is ignored.
                float deltaX = x2 - x1;
                if (Math.abs(deltaX) > MIN_DISTANCE)
                {
                    // Left to Right swipe action
                    if (x2 > x1)
                    {
                        // Over successive swipes the counter goes 1, 2, then resets to 0 and is
                        // incremented back to 1 after the resize, so every second swipe resizes.
                        if(swipeCounter == 2){
                        	swipeCounter = 0;
                        	
                        	// Toggles the height: if the content height equals the screen height
                        	// minus 50, the view becomes screen minus 51, otherwise screen minus
                        	// 50. On an 800 px screen, a content height of 750 gives 749, and any
                        	// other value gives 750.
                        	if(WVProducts.getContentHeight() == getResources().getDisplayMetrics().heightPixels-50){
                        		WVProducts.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels-51));
                        	}else{
                        		WVProducts.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels-50));
                        	}
                        }
                        swipeCounter++;                        
                    }

                    // Right to left swipe action               
                    else
                    {
                        // Right-to-left swipes share the same counter and resize as left-to-right
                        // ones, so the swipe direction does not change the outcome.
                        if(swipeCounter == 2){
                        	swipeCounter = 0;
                        	
                        	if(WVProducts.getContentHeight() == getResources().getDisplayMetrics().heightPixels-50){
                        		WVProducts.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels-51));
                        	}else{
                        		WVProducts.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels-50));
                        	}
                        }
                        swipeCounter++;                        
                    }
                                
                }
                break;
            }
            }
                return false;
            }
            });
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
		case R.id.page_counter:
			break;
		default:
			
			// A "Back" title means onPageStarted last saw a URL without the host string; home then
			// reloads the start page and stays in this activity.
			if("Back".equals(getActionBar().getTitle())){
				WVProducts.loadUrl("http://issuu.com/qnet/docs/product_portfolio_2012_en?e=1883714/2017563");
				break;
			}else{
			
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);				
			boolean pcStatusProgress = settings.getBoolean("pcStatusProgress",false);
			boolean viewproducts = settings.getBoolean("viewProducts", false);
			
			SharedPreferences pref = getSharedPreferences("User", MODE_PRIVATE);
			boolean irLogin = pref.getBoolean("IR", false);
			
			// Uses the same rule as the offline catalog: pcStatusProgress is set only for users
			// without IR who already have viewProducts, and every branch then opens the main menu.
			if(!pcStatusProgress&&!irLogin)
			{
				if(viewproducts){
					SharedPreferences CompleteViewProductProgress = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					SharedPreferences.Editor edit_setting = CompleteViewProductProgress.edit();
					edit_setting.putBoolean("pcStatusProgress", true);
					edit_setting.commit();
					
					Intent i = new Intent(getApplicationContext(), TabletMainMenu.class);
					startActivity(i);
					overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
					finish();
				}else{
					Intent i = new Intent(getApplicationContext(), TabletMainMenu.class);
					startActivity(i);
					overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
					finish();
				}
			}else{
				
				Intent i = new Intent(getApplicationContext(), TabletMainMenu.class);
				startActivity(i);
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
				finish();
			}
		}
		
	}	
		return true;
	}
	
		@Override
		public void onBackPressed() {
			
			// The Back key always leaves for the main menu, even while the title reads "Back"; it
			// does not step back through the WebView history.
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);				
			boolean pcStatusProgress = settings.getBoolean("pcStatusProgress",false);
			boolean viewproducts = settings.getBoolean("viewProducts", false);
			
			SharedPreferences pref = getSharedPreferences("User", MODE_PRIVATE);
			boolean irLogin = pref.getBoolean("IR", false);
			

			if(!pcStatusProgress&&!irLogin)
			{
				if(viewproducts){
					SharedPreferences CompleteViewProductProgress = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					SharedPreferences.Editor edit_setting = CompleteViewProductProgress.edit();
					edit_setting.putBoolean("pcStatusProgress", true);
					edit_setting.commit();
					
					Intent i = new Intent(getApplicationContext(), TabletMainMenu.class);
					startActivity(i);
					overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
					finish();
				}else{
					Intent i = new Intent(getApplicationContext(), TabletMainMenu.class);
					startActivity(i);
					overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
					finish();
				}
			}else{
				
				Intent i = new Intent(getApplicationContext(), TabletMainMenu.class);
				startActivity(i);
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
				finish();
			}
		}

}
