/*
 * Shows an offline product catalog as a swipeable pager over the zip file and asset list that
 * TabletProductCatalog holds statically, with an "n of total" counter in the action bar. onCreate
 * logs a screen view, sets the viewProducts progress flag for users without the IR flag, and sets
 * the first counter text. Each page turn rewrites the static page string and calls setPager, which
 * invalidates the menu so that onPrepareOptionsMenu copies page into the counter item. Back, or
 * any action bar item other than the counter, returns to TabletMainMenu, and the first such exit
 * after viewProducts may set pcStatusProgress.
 */
package com.pridelor.qnet4u;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class TabletProductDesc extends Activity {
	public AlertDialog alertDialog;
	private TabletProductCatalog tabletProductCatalog;
	/**
	 * Preferences file holding the viewProducts and pcStatusProgress flags;
	 * TabletProductDescOnline reads and writes the same file and keys.
	 */
	public static final String PREFS_NAME = "AppProgress";
	public static TextView pageCounter;
	/**
	 * Counter text shared by the page listener and onPrepareOptionsMenu; being static, it keeps
	 * its last value between instances until onCreate resets it.
	 */
	public static String page;
	/**
	 * Reassigned to the counter menu item each time onPrepareOptionsMenu runs.
	 */
	public static MenuItem pager;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_desc);
		
				// Makes this tracker the default and sends one app view under the catalog screen
				// name on each onCreate.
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
		getActionBar().setTitle("Product Catalog");
        
		SharedPreferences userPrefs = getSharedPreferences("User", MODE_PRIVATE);
		boolean irLogin = userPrefs.getBoolean("IR", false);
		
		// Only users without the IR login flag get viewProducts recorded.
		// Commit writes synchronously before onCreate goes on.
		if(!irLogin){
		SharedPreferences CompleteViewProductProgress = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor edit_setting = CompleteViewProductProgress.edit();
		edit_setting.putBoolean("viewProducts", true);
		edit_setting.commit();
		}
		
		
		  ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
          ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
          activityManager.getMemoryInfo(mi);
        
          // Integer division gives whole megabytes, rounded down, for the log only: 1,572,864
          // available bytes logs 1.
          long availableMegs = mi.availMem / 1048576L;
          Log.i("Available Memory", "Size: "+availableMegs);
        
        
		pageCounter = (TextView)findViewById(R.id.tv_pagecounter);
		
		// The total is every page the pager shows, so 12 assets give "1  of 12". Set here, not in
		// onCreateOptionsMenu: setPager() rebuilds the menu, which would put the counter back to 1
		// on every page turn.
		page = "1  of " +TabletProductCatalog.assetsProductList.size();
		
		// Pages the loaded category; each turn moves the counter.
		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		// The adapter reads TabletProductCatalog's static zip and list directly, so both must be
		// loaded before this activity is created.
		viewPager.setAdapter(new ProductsPageAdapter(this, TabletProductCatalog.zipFile, TabletProductCatalog.assetsProductList));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// position is zero-based, so selecting the third of 12 pages gives "3  of 12".
				page = (position + 1) + "  of " + TabletProductCatalog.assetsProductList.size();
				setPager();
			}
		});
		
		// Forces the menu to be prepared again so the counter item picks up the initial page text.
		invalidateOptionsMenu();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
   
    	// Inflates the menu that contains the page_counter item, which onPrepareOptionsMenu looks
    	// up.
    	getMenuInflater().inflate(R.menu.main, menu);
    	
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {        
    	
    	// Runs after every invalidateOptionsMenu call, so this is where each new page value
    	// reaches the screen.
    	pager=menu.findItem(R.id.page_counter);
    	pager.setVisible(true);
    	// page must already be set here. onCreate sets it before the menu is first built.
    	pager.setTitle(page.toLowerCase());
    	
    	
    	
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Rebuilds the menu, which re-runs onPrepareOptionsMenu with the current page text.
     */
    public void setPager(){    	
    	invalidateOptionsMenu();
    }
        
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	System.gc();
    	finish();
    	
    }
    
    public void lockOrientationLandscape(){
    	lockOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    
    public void lockOrientationPortrait(){
    	lockOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    
    /**
     * Used by both orientation helpers; the requested orientation stays in force until another
     * request changes it.
     */
    public void lockOrientation(int orientation){
    	
    	this.setRequestedOrientation(orientation);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The counter item is for display only and does nothing when tapped; every other item,
		// including home/up, leaves for the main menu.
		switch (item.getItemId()){
		case R.id.page_counter:
			break;
		default:				
			
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);				
			boolean pcStatusProgress = settings.getBoolean("pcStatusProgress",false);
			boolean viewproducts = settings.getBoolean("viewProducts", false);
			
			SharedPreferences pref = getSharedPreferences("User", MODE_PRIVATE);
			boolean irLogin = pref.getBoolean("IR", false);
			
			// pcStatusProgress is written only on the first exit after viewProducts was set, and
			// only for users without IR. Every branch then takes the same navigation. Example: IR
			// false, pcStatusProgress false and viewProducts true writes true; a later exit reads
			// true and skips the write.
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
		return true;
	}
	
		@Override
		public void onBackPressed() {
			
			// Applies the same progress check and navigation as the action bar exit. Back
			// therefore starts TabletMainMenu and finishes this activity instead of returning to
			// the previous screen.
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
