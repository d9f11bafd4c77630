/*
 * Pages through the product list that Catalog has loaded and shows a "current of total" counter as
 * an action bar menu item, rebuilt on each page turn. On creation it records an analytics screen
 * view. For users not logged in as IR, it also sets viewProducts in the AppProgress preferences.
 * Leaving by the back key, or by any menu item other than the counter, returns to MobileMainMenu.
 * For a non-IR user with viewProducts set and no pcStatusProgress yet, it first sets
 * pcStatusProgress and pcStatus and uses the forward slide animation.
 */
package com.pridelor.qnet4u;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class MobileProductDesc extends Activity{
	
	private MobileProductCatalog mobileproductcatalog;
	
	/**
	 * Static fields, so other classes can reach the counter view and the menu item; onDestroy
	 * clears the two that hold this screen.
	 */
	public static TextView pageCounter;
	public static String page;
	public static MenuItem pager;
	
	/**
	 * This preference file holds the progress flags, kept apart from the "User" file that holds
	 * the login flag.
	 */
	public static final String PREFS_NAME = "AppProgress";
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_desc);
		invalidateOptionsMenu();

		
		Tracker t = GoogleAnalytics.getInstance(this).getTracker("UA-00000000-1");
		GoogleAnalytics.getInstance(this).setDefaultTracker(t);
		
		Tracker defaultTracker = GoogleAnalytics.getInstance(this).getDefaultTracker();
		defaultTracker.send(MapBuilder.createAppView()
	            .set(Fields.SCREEN_NAME, "PRODUCTS YOU'LL LOVE")
	            .build()
	    );
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setTitle("Product Catalog");
		
		SharedPreferences settings = getSharedPreferences("User",MODE_PRIVATE);
		// The login screen writes the IR flag on success. Only users without it record that they
		// have seen the products.
		boolean irLogin = settings.getBoolean("IR", false);
		
		if(irLogin){
		}
		
		else {
			SharedPreferences progressPrefs = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
			SharedPreferences.Editor editor = progressPrefs.edit();
			editor.putBoolean("viewProducts", true);
			editor.commit(); 
		}
		
		pageCounter = (TextView) findViewById(R.id.tv_pagecounter);
		
		// With 12 products this gives "1  of 12", with two spaces before "of". It must be set
		// before onPrepareOptionsMenu, which reads it, and not in onCreateOptionsMenu: setPager()
		// rebuilds the menu, which would put the counter back to 1 on every page turn.
		page = "1"+"  "+"of"+" "+Catalog.assetsProductList.size();
		
		// Pages the loaded category; each turn moves the counter.
		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		// The adapter and the counter both use Catalog.assetsProductList, so the total shown
		// matches the number of pages.
		viewPager.setAdapter(new ProductsPageAdapter(this, Catalog.zipFile, Catalog.assetsProductList));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// position is zero-based, so the third page of twelve shows "3  of 12".
				page = (position + 1)+"  "+"of"+" "+Catalog.assetsProductList.size();
				setPager();
			}
		});
		
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
	
		return true;
	}
	
	/**
	 * This runs again after each invalidateOptionsMenu, so the item title follows page. The text
	 * is lower-cased before it is shown.
	 */
	public boolean onPrepareOptionsMenu (Menu menu){
	  pager = menu.findItem(R.id.page_counter);
	  pager.setVisible(true);
	  pager.setTitle(page.toLowerCase());
	  return super.onPrepareOptionsMenu(menu);
	}
		
	public void setPager() {
	    // Makes the framework rebuild the menu, which runs onPrepareOptionsMenu with the new page
	    // text.
	    invalidateOptionsMenu();
	}
	
	public void onDestroy() {
	    super.onDestroy();
	    // page is not cleared here, so it keeps the last text until the next onCreate resets it.
	    pageCounter = null;
	    pager = null;
	    System.gc();
	    finish();
	}
	
	public void lockOrientationLandscape() {
	    lockOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	
	public void lockOrientationPortrait() {
	    lockOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    
	}
	
	/**
	 * Fixes the screen to the given ActivityInfo orientation; the two methods above pass the
	 * landscape and portrait constants.
	 */
	public void lockOrientation(int orientation) {
	    setRequestedOrientation(orientation);
	 
	}

	
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
		 switch (item.getItemId()) {
		
		 
		 // Taps on the counter item are consumed and do nothing.
		 case R.id.page_counter:
			break;
			
	        // Any other item, such as home, runs the same exit as onBackPressed.
	        default:
	      	

				SharedPreferences settings = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
				boolean pcStatusProgress = settings.getBoolean("pcStatusProgress", false);
				boolean viewproducts = settings.getBoolean("viewProducts", false);
				
				SharedPreferences userPrefs = getSharedPreferences("User",MODE_PRIVATE);
				boolean irLogin = userPrefs.getBoolean("IR", false);
				
				// Example: on a first visit without IR login, onCreate sets viewProducts and
				// pcStatusProgress is not yet set. Both progress flags are then written and the
				// forward slide is used. On later visits pcStatusProgress is true, so the plain
				// back slide is used.
				if(!pcStatusProgress && !irLogin){
					if(viewproducts){
						
						
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("pcStatusProgress", true);
						editor.putBoolean("pcStatus", true);
						editor.commit();
						
						Intent i = new Intent(getApplicationContext(),MobileMainMenu.class);
						startActivity(i);
						overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
						finish();
					}
					
					else {
						Intent i = new Intent(getApplicationContext(),MobileMainMenu.class);
						startActivity(i);
						overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
						finish();
					}
				
				}
				
				else {
					
					Intent i = new Intent(getApplicationContext(),MobileMainMenu.class);
					startActivity(i);
					overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
					finish();
				}
				
				;
	     }
	         return true;


	}
	
	@Override
	   public void onBackPressed() {
		
			// The default back behaviour is not called; on every path MobileMainMenu is started
			// and this screen is finished.
			SharedPreferences settings = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
			boolean pcStatusProgress = settings.getBoolean("pcStatusProgress", false);
			boolean viewproducts = settings.getBoolean("viewProducts", false);
			
			SharedPreferences userPrefs = getSharedPreferences("User",MODE_PRIVATE);
			boolean irLogin = userPrefs.getBoolean("IR", false);
			
			// This is the same decision as the menu exit, so the progress flags are written only
			// on the first qualifying exit.
			if(!pcStatusProgress && !irLogin){
				if(viewproducts){
					
					
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("pcStatusProgress", true);
					editor.putBoolean("pcStatus", true);
					editor.commit();
					
					Intent i = new Intent(getApplicationContext(),MobileMainMenu.class);
					startActivity(i);
					overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					finish();
				}
				
				else {
					Intent i = new Intent(getApplicationContext(),MobileMainMenu.class);
					startActivity(i);
					overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
					finish();
				}
			
			}
			
			else {
				
				Intent i = new Intent(getApplicationContext(),MobileMainMenu.class);
				startActivity(i);
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
				finish();
			}
		  
	   }
	




}
