/*
 * Shows a grid of product categories and turns a tap into a set of images read from a per-category
 * zip in the app's private files directory. If the zip is already there, loadProducts runs
 * initPages and setAssets on a worker thread, then opens the description screen. If it isn't, the
 * user picks View Online or Download. Download checks the size against free storage, shows the
 * dialog from showProgress and then streams the file with downloadFile, which calls loadProducts
 * when it finishes. The back button, the Back key and the options menu share one preference-driven
 * choice: go to the main menu, show a one-time step dialog, or leave. The share tab maps list
 * positions to share intents.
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
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pridelor.qnet4u.adapter.ShareListAdapter;
import com.pridelor.qnet4u.model.ShareItem;
import com.pridelor.qnet4u.utilities.ExtUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class TabletProductCatalog extends Activity {
	
	ImageView btnBack;
	LinearLayout btnHome, btnTutorial, btnShare, btnCommunication, btnEducation, btnEnergy, btnFashionAccessories, btnHolidays, btnHomeCare;
	LinearLayout btnMotorCare, btnNutrition, btnPersonalCare, btnQnetLife, btnJewellery, btnWeight;
	ImageView imgEducation;
	ImageView imgCommunication;
	ImageView imgEnergy;
	ImageView imgAccessories;
	ImageView imgHolidays;
	public CharSequence[] option;
	public String[] optionItems;
	/**
	 * Category key of the last tapped tile; the download URL, the local <key>.zip name and
	 * initPages all derive from it. The starting value matches none of the keys initPages tests,
	 * so nothing loads until a tile has been tapped.
	 */
	public static String selectedProduct = "products";
	public String shareLink = "";
	public String shareDescription =
			"QNET4U is a free app to give your prospects a takeaway that has emotion, professionalism and style!";
	FragmentActivity myContext;
	
	/**
	 * Decode target shared through static fields: 400 by 750 by default, replaced in onCreate by
	 * 700 by 400 when isTablet reports a large screen.
	 */
	public static int imgWidth = 400;
	public static int imgHeight = 750;
	/**
	 * Filled from the default display in onCreate; both stay 0 until an instance of this activity
	 * has been created.
	 */
	public static int deviceHeight = 0;
	public static int deviceWidth = 0;
	
	public static final String PREFS_NAME = "AppProgress";
	
	
	ProductsPageAdapter mDemoCollectionPagerAdapter;
	ViewPager mViewPager;
	ListView myListView;
	public static ArrayList<Bitmap> mPages;
	public static String[] filelist;
	public static AssetManager assetManager;
	private TypedArray shareIcons;
	private ShareListAdapter adapter;
	private ListView shareList;
	private String[] shareTitles;
	public AlertDialog alertDialog;
	public static int assetsProductLength;
	/**
	 * Names of the image entries in the current category zip, cleared and refilled in sorted order
	 * by each setAssets call.
	 */
	public static ArrayList<String> assetsProductList = new ArrayList<String>();
	/**
	 * Kept open between calls because the istr streams below read from it; setAssets closes the
	 * previous one before it opens the next category.
	 */
	public static ZipFile zipFile = null;
	public static Bitmap bitmap;
	/**
	 * Streams over the first four sorted images of the open zip. setAssets sets them and leaves
	 * them in these static fields for other code to read.
	 */
	public static InputStream istr1 = null;
	public static InputStream istr2 = null;
	public static InputStream istr3 = null;
	public static InputStream istr4 = null;
	/**
	 * Chosen in onCreate from free memory: 2 above 500 MB, 4 from 200 MB up to just under 500 MB,
	 * 6 below 200 MB, and 2 if the memory query throws.
	 */
	public static int inSampleSize;
	private ArrayList<ShareItem> shareItems;
	public AlertDialog.Builder progressDialog;
	public AlertDialog.Builder shareDialog;
	public AlertDialog shareAlert;
	
	/**
	 * showProgress assigns the bar, the dialog and the text view, so downloadFile and
	 * onUserLeaveHint depend on showProgress having run first.
	 */
	public ProgressBar pb;
	Dialog ddialog;
    /**
     * Built from the category in ClickListenerForProducts; both the size probe thread and
     * downloadFile read it from here.
     */
    public String dwnload_file_path = ""; 
    TextView cur_val;
    public List<String> optionlist = new ArrayList<String>();
    /**
     * Set true on the probe worker thread and cleared on the UI thread by onUserLeaveHint or by
     * downloadFile's completion runnable. The download loop reads it on the worker thread, and
     * volatile makes a clear visible there, so the loop stops after at most one more buffer.
     */
    public volatile boolean downloadingPC = false;
    
    /**
     * Byte counters that the download thread updates and the posted UI runnables read to redraw
     * the bar; each finished, failed or abandoned download resets downloadedSize to 0.
     */
    int downloadedSize = 0;
    int totalSize = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {            
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.product_catalog);
	    
		// The share link is read from the "User" preferences under shareURL. When no value is
		// stored, it falls back to the store listing for this app's own package name.
		SharedPreferences settingsUrl = getSharedPreferences("User", MODE_PRIVATE);
		SharedPreferences.Editor editorUrl = settingsUrl.edit();
		shareLink = settingsUrl.getString(
				"shareURL",
				"https://play.google.com/store/apps/details?id="
						+ getPackageName());

		
		// Each category tile gets its own listener that holds the category key. The key names both
		// the server file and the local zip, so it must match the strings initPages tests.
		btnCommunication = (LinearLayout) findViewById(R.id.ll_communications);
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
		
		
		// The three tabs and the back arrow use the inner listener classes further down. The back
		// arrow's choice of destination follows the same preference rules as onBackPressed.
		btnHome = (LinearLayout) findViewById(R.id.btn_tab_home);
		btnHome.setOnClickListener(new ClickListenerForHome());
		
		btnTutorial = (LinearLayout) findViewById(R.id.btn_tab_tutorial);
		btnTutorial.setOnClickListener(new ClickListenerForTutorial());
		
		btnShare = (LinearLayout) findViewById(R.id.btn_tab_share);
		btnShare.setOnClickListener(new ClickListenerForShare());
		
		btnBack = (ImageView) findViewById(R.id.btn_login_back);
		btnBack.setOnClickListener(new ClickListenerForBack());
		
		   // The back arrow is revealed 500 ms after creation and slides 100 px in from the left
		   // over 500 ms. The animation ends at offset 0, so the button comes to rest where the
		   // layout put it.
		   Handler handler = new Handler();
	   
	       // Slide the back button in from the left
	       Runnable runnable = new Runnable(){
	
	    	   public void run() {
	    		   btnBack.setVisibility(View.VISIBLE);
		    		TranslateAnimation fromLeft = new TranslateAnimation(-100, 0, 0, 0);
		            fromLeft.setDuration(500);
		            fromLeft.setFillAfter(false);
		            btnBack.startAnimation(fromLeft);
	                }
	            };
	       handler.postDelayed(runnable, 500);
	       
        Display display = getWindowManager().getDefaultDisplay(); 

        // Pixel size of the default display, stored in static fields so that other code can read
        // it without an instance.
        deviceWidth = display.getWidth();
        deviceHeight = display.getHeight();
        
    	Log.d("Log", "Width:" + deviceWidth );
    	Log.d("Log", "Height:" + deviceHeight );
	    if(isTablet(getApplicationContext())){
	    	imgWidth = 700;
	    	imgHeight = 400;
	    }
	    mPages = new ArrayList<Bitmap>();
	    try {
	    	
	    	// availMem is in bytes; dividing by 1048576 (1024 × 1024) gives whole megabytes. For
	    	// example, 3,221,225,472 bytes becomes 3072 MB, which selects a sample size of 2.
	    	ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	    	ActivityManager activityManager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
	    	activityManager.getMemoryInfo(mi);
	    	long availableMegs = mi.availMem / 1048576L;
	    	Log.i("Available Memory", "Size: " + availableMegs);

		    	if(availableMegs > 500){
		    		inSampleSize = 2;
		    	} else if(availableMegs < 500 && availableMegs >= 200){
		    		inSampleSize = 4;
		    	} else if(availableMegs < 200){
		    		inSampleSize = 6;
		    	}

	    	}

	    catch(Exception e){
	    	inSampleSize = 2;
	    }

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	
	@Override
	public void onPause(){
		super.onPause();

	}
	
    @Override
    protected void onUserLeaveHint(){
    	super.onUserLeaveHint();
    	String destination_path = getFilesDir().getAbsolutePath();
    	if(downloadingPC){
	    	downloadingPC = false;
		   	File file = new File(destination_path, selectedProduct + ".zip");
			if(file.exists()){
				file.delete();
			}
			ddialog.dismiss();
	    	pb.setProgress(0);
	    	downloadedSize = 0;
    	}
    }
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	/**
	 * Opens the Facebook share dialog for shareLink.
	 */
	public void shareLink(){
		new ShareDialog(this).show(new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(shareLink))
				.build());
	}
	
	private void publishFeedDialog() {
	    Bundle params = new Bundle();
	    params.putString("description", shareDescription);
	    params.putString("link", shareLink);
	    params.putString("picture","http://oi59.tinypic.com/9vk136.jpg");
    }
	
    /**
     * Shows the message in an alert titled with the app name; OK only closes it. The share
     * listener uses it when the target app isn't installed.
     */
    public void ShowDialog(String message){
    	   AlertDialog.Builder alert = new AlertDialog.Builder(this);
		   alert.setTitle("QNET4U");
		   alert.setMessage(message);
		   alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which){}
				  });
			alert.show();
    }
	
	/**
	 * Every menu item takes the same route, whichever one was chosen. It goes to the main menu
	 * once the step dialog has been seen, shows the step dialog once after products have been
	 * viewed, and otherwise finishes this screen.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	boolean pcStatusProgress = settings.getBoolean("pcStatusProgress", false);
    	boolean viewproducts = settings.getBoolean("viewProducts", false);
		if(pcStatusProgress){
	    	Intent i = new Intent(getApplicationContext(),TabletMainMenu.class);
	    	startActivity(i);	
	    	overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
		} else if (viewproducts) {
		      // pcStatusProgress is written before the dialog shows, which makes the dialog
		      // one-time: the next call takes the first branch and goes straight to the main menu.
		      SharedPreferences.Editor editor = settings.edit();
		      editor.putBoolean("pcStatusProgress", true);
		      editor.commit();
			  AlertDialog.Builder progressDialog = new AlertDialog.Builder(this);

			  // Inflate the progress view
			  View convertView = getLayoutInflater().inflate(R.layout.custom_progress_dialog, null);
			  TextView textView = (TextView) convertView.findViewById(R.id.tv_progress_message);
			  textView.setText("You have just taken the third step to a life changing QNET journey");
			  ImageView imgview = (ImageView) convertView.findViewById(R.id.img_progress);
			  imgview.setImageResource(R.drawable.step3);
			  progressDialog.setView(convertView);
			  progressDialog.setTitle("Your Progress:");
			  progressDialog.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {
				   	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				    SharedPreferences.Editor editor = settings.edit();
				    editor.putBoolean("pcProgress", true);
				    editor.commit();
				   	// Proceed also records pcProgress, then hands a fixed web page to whichever
				   	// app handles ACTION_VIEW for it.
				   	Intent httpIntent = new Intent(Intent.ACTION_VIEW);
				   	httpIntent.setData(Uri.parse("https://m.mobile-office.example/MVO/SixSteps/Step1.aspx"));
				   	startActivity(httpIntent);
			       
			   }
			  });
			  progressDialog.setNegativeButton("Back", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {}
			  });
			  alertDialog = progressDialog.create();

					alertDialog.show();
					
			        // The dialog's window is sized to 600 by 500 pixels after show(), once that
			        // window exists.
			        alertDialog.getWindow().setLayout(600, 500);
		} else {
	    	finish();
	    	overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
		}
		return true;

	}
	
	   /**
	    * Differs from the menu route in three ways. An "IR" flag in the "User" preferences also
	    * leads to the main menu, and that route finishes this activity. In the step dialog, Back
	    * records pcProgress just as Proceed does. super.onBackPressed() isn't called, so the
	    * activity closes only through the finish() calls below.
	    */
	   public void onBackPressed() {
	    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	    	boolean pcStatusProgress = settings.getBoolean("pcStatusProgress", false);
	    	boolean viewproducts = settings.getBoolean("viewProducts", false);
	    	SharedPreferences mSharedPreferences = getSharedPreferences(
					"User", MODE_PRIVATE);
	    	boolean irLogin = mSharedPreferences.getBoolean("IR", false);
			if(pcStatusProgress || irLogin){
		    	Intent i = new Intent(getApplicationContext(),TabletMainMenu.class);
		    	startActivity(i);	
		    	overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
		    	finish();
			} else if (viewproducts) {
			      SharedPreferences.Editor editor = settings.edit();
			      editor.putBoolean("pcStatusProgress", true);
			      editor.commit();
				  AlertDialog.Builder progressDialog = new AlertDialog.Builder(this);

				  // Inflate the progress view
				  View convertView = getLayoutInflater().inflate(R.layout.custom_progress_dialog, null);
				  TextView textView = (TextView) convertView.findViewById(R.id.tv_progress_message);
				  textView.setText("You have just taken the third step to a life changing QNET journey");
				  ImageView imgview = (ImageView) convertView.findViewById(R.id.img_progress);
				  imgview.setImageResource(R.drawable.step3);
				  progressDialog.setView(convertView);
				  progressDialog.setTitle("Your Progress:");
				  progressDialog.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
					   	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					    SharedPreferences.Editor editor = settings.edit();
					    editor.putBoolean("pcProgress", true);
					    editor.commit();
					   	Intent httpIntent = new Intent(Intent.ACTION_VIEW);
					   	httpIntent.setData(Uri.parse("https://m.mobile-office.example/MVO/SixSteps/Step1.aspx"));
					   	startActivity(httpIntent);
				       
				   }
				  });
				  progressDialog.setNegativeButton("Back", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
						   	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
						    SharedPreferences.Editor editor = settings.edit();
						    editor.putBoolean("pcProgress", true);
						    editor.commit();
				   }
				  });
				  alertDialog = progressDialog.create();

						alertDialog.show();
						
				        // Sized to 600 by 600 pixels here, slightly taller than the menu route's
				        // 600 by 500.
				        alertDialog.getWindow().setLayout(600, 600);
			} else {
		    	Intent i = new Intent(getApplicationContext(),TabletMainMenu.class);
		    	startActivity(i);	
		    	overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
		    	finish();
			}
	    }
	    
        @SuppressWarnings("deprecation")
		public static long getAvailableInternalMemorySize() { 
            File path = Environment.getDataDirectory(); 
            StatFs stat = new StatFs(path.getPath()); 
            long blockSize = stat.getBlockSize(); 
            long availableBlocks = stat.getAvailableBlocks(); 
            return availableBlocks * blockSize; 
        }
        
        // Scales the size down to KB or MB and returns the scaled number
        public static long formatSize(long size) { 
            String suffix = null; 

            // Example: 5,242,880 bytes becomes 5120 KB and then 5 MB, so 5 is returned. 1023 comes
            // back unchanged. Anything of 1 GB or more stays in MB, for example 2,147,483,648
            // gives 2048.
            if (size >= 1024) { 
                    suffix = "KB"; 
                    size /= 1024; 

                    if (size >= 1024) { 
                            suffix = "MB"; 
                            size /= 1024; 
                    } 
            }

            StringBuilder resultBuffer = new StringBuilder(Long.toString(size)); 
            int commaOffset = resultBuffer.length() - 3; 
            
            while (commaOffset > 0) {
                    resultBuffer.insert(commaOffset, ','); 
                    commaOffset -= 3; 
            } 

            if (suffix != null) {
        		resultBuffer.append(suffix); 
            }
            
            return size;
        } 
        
        public void loadProducts(){
    		// Shows a spinner that the user can't dismiss, then runs initPages on a new thread
    		// because reading the zip is disk work. The result comes back through a Handler as a
    		// code: "000" for success, "001" after an exception.
    		final ProgressDialog progressDialog = ProgressDialog.show(TabletProductCatalog.this, "", "Loading", true);
    		progressDialog.setCancelable(false);

    		new Thread(new Runnable() {
    			public void run() {
	        		try {
	        			initPages(selectedProduct);
	        			threadMsg("000", "Ok");
	        		} catch (Exception e) {
	        			threadMsg("001", "Error");
	        			Log.d("Exception", e.getMessage());
	        		}
    			}
    			
    			// Packs the code and text into a Bundle and posts it to the handler below, which
    			// runs on the thread that called loadProducts.
    			private void threadMsg(String code, final String msg) {
    				if (!msg.equals(null) && !msg.equals("")) {
    					Message msgObj = handler.obtainMessage();
    					Bundle b = new Bundle();
    					b.putString("code", code);
    					b.putString("message", msg);
    					msgObj.setData(b);
    					handler.sendMessage(msgObj);
    				}
    			}
				 
    			/* Receives the message from the thread and opens the product description after a short delay;
    			   on an error code it only closes the dialog (setAssets has shown the error) */
    			private final Handler handler = new Handler() {

    				// The Handler is created when this Runnable object is built, on the thread
    				// that calls loadProducts. Both callers, the tile click and downloadFile's
    				// completion runnable, run on the UI thread, so this method runs there and may
    				// touch the dialog.
    				public void handleMessage(Message msg) {
    					if (!msg.getData().getString("code").equals("000")) {
    						progressDialog.dismiss();
    						return;
    					}
    					// On success the spinner stays up for three more seconds, ticking once a
    					// second with the ticks ignored, before it closes and the description
    					// screen opens.
    					new CountDownTimer(3000, 1000) {
    					     public void onTick(long millisUntilFinished) {}
    					     public void onFinish() {
				        			progressDialog.dismiss();
				        			Intent i = new Intent(getApplicationContext(),TabletProductDesc.class);
				        			startActivity(i);		       
				        			overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				        			
    					     }
    					  }.start();
    				}
    			};
    		}).start();
        }
	    
	    /**
	     * Called only from the size-probe worker thread, because it blocks on the network; every
	     * view update goes through runOnUiThread. It streams dwnload_file_path into
	     * <selectedProduct>.zip in the app's private files directory and expects downloadingPC to
	     * be true on entry.
	     */
	    void downloadFile(){

	    	Environment.getExternalStorageDirectory();
	    	String destination_path = getFilesDir().getAbsolutePath();
	    	
	    	
	    	Log.d("Destination Path: ", destination_path);
			File file = new File(destination_path, selectedProduct + ".zip");
			try {
				URL url = new URL(dwnload_file_path);
		        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		        urlConnection.setRequestMethod("GET");
		        boolean url_file_exists = false;
		        // Only an HTTP 200 reply counts as an existing file; any other status goes to the
		        // "File not found." branch.
		        if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
		        	url_file_exists = true;
		        	Log.d("FILE_EXISTS", "true");
		        } else {
		        	url_file_exists = false;
		        	Log.d("FILE_EXISTS", "false");
		        }
		        
		        if (url_file_exists){
			        urlConnection.connect();
			     
			        FileOutputStream fileOutput = new FileOutputStream(file);
			        InputStream inputStream = urlConnection.getInputStream();
			        // getContentLength returns -1 when the server sends no length header; the
			        // value becomes the bar's maximum and the total in the progress text.
			        totalSize = urlConnection.getContentLength();
			        runOnUiThread(new Runnable() {
			            @Override
			            public void run() {
			        		pb.setMax(totalSize);
			            }
			        });
			     
			        // Reads in 1 KB chunks, and each chunk posts one UI update, so a 10 MB file
			        // queues about 10,240 runnables.
			        byte[] buffer = new byte[1024];
			        
			        int bufferLength = 0; 
			     
			        // Stops early when the download is cancelled
			        while ( (bufferLength = inputStream.read(buffer)) > 0 && downloadingPC ) { 
			            fileOutput.write(buffer, 0, bufferLength); 
			            downloadedSize += bufferLength; 
			            runOnUiThread(new Runnable() {
			                @Override
			                public void run() {
			                    pb.setProgress(downloadedSize);
			                    // The runnable reads downloadedSize when it runs, not when it was
			                    // posted, so the text shows the latest count. Integer division
			                    // floors both MB values: 3,145,728 of 10,485,760 bytes reads
			                    // "Downloaded 3MB / 10MB (30%)".
			                    float per = ((float)downloadedSize/totalSize) * 100; 
			                    cur_val.setText("Downloaded " + downloadedSize/1024/1024 + "MB / " + totalSize/1024/1024 + "MB (" + (int)per + "%)" );
			                }
			            });  
			        }
			     
			        fileOutput.close();
			        inputStream.close();
			        urlConnection.disconnect();
			        // The reset and the dismissal run on the UI thread. If downloadingPC is still
			        // true, no cancel came in during the loop, so the flag is cleared and the
			        // newly saved zip is opened with loadProducts.
			        runOnUiThread(new Runnable() {
			            @Override
			            public void run() {
			        		pb.setProgress(0);
			            	downloadedSize = 0;
			                ddialog.dismiss();
							if(downloadingPC){
								downloadingPC = false;
								loadProducts();
							}

			            }
			        });
			          
		        } else {
		        	ddialog.dismiss();
					showError("File not found.");
		        }
			} catch (MalformedURLException e) {
				showError(e.getMessage());
				if(file.exists()){
					file.delete();
				}
		    	pb.setProgress(0);
		    	downloadedSize = 0;
		        ddialog.dismiss();
				e.printStackTrace();
			} catch (IOException e) {
				showError(e.getLocalizedMessage());
				if(file.exists()){
					file.delete();
				}
		    	pb.setProgress(0);
		    	downloadedSize = 0;
		        ddialog.dismiss();
				e.printStackTrace();
			} catch (Exception e){
				showError(e.getMessage());
				if(file.exists()){
					file.delete();
				}
		    	pb.setProgress(0);
		    	downloadedSize = 0;
		        ddialog.dismiss();
			}
			
	    }

	    /**
	     * Posts the toast to the UI thread, so download and zip code running on worker threads can
	     * report errors through it.
	     */
	    void showError(final String err){
	        runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                Toast.makeText(TabletProductCatalog.this, err, Toast.LENGTH_LONG).show();
	            }
	        });
	    }

	    /**
	     * Builds the download dialog on the UI thread before the probe thread starts. Back presses
	     * and outside taps can't close it, so only code dismisses it. Its views are stored in
	     * fields for downloadFile, its error branches and onUserLeaveHint.
	     */
	    void showProgress(String file_path){
	        ddialog = new Dialog(TabletProductCatalog.this);
	        ddialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        ddialog.setCanceledOnTouchOutside(false);
	        ddialog.setCancelable(false);
	        ddialog.setContentView(R.layout.download_progress_dialog);
	        ddialog.setTitle("Download Progress");
	        ddialog.getWindow().setLayout(400, LayoutParams.WRAP_CONTENT);

	        TextView text = (TextView) ddialog.findViewById(R.id.tv1);
	        text.setText("Downloading...");
	        cur_val = (TextView) ddialog.findViewById(R.id.cur_pg_tv);
	        cur_val.setText("Starting download..."); 
	        ddialog.show();

	        pb = (ProgressBar) ddialog.findViewById(R.id.progress_bar);
	        pb.setProgress(0);
	        pb.setProgressDrawable(getResources().getDrawable(R.drawable.green_progress));
	   }
	    
		/**
		 * screenLayout packs several fields; the mask keeps only the size bits. The size constants
		 * rise with screen size, so LARGE and XLARGE both count as a tablet.
		 */
		public static boolean isTablet(Context context) {
		    return (context.getResources().getConfiguration().screenLayout
		            & Configuration.SCREENLAYOUT_SIZE_MASK)
		            >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		}
		
		public static boolean checkFile(File file){
			return file.exists();
		}
		
	    /**
	     * Maps each known category key to the zip of the same name. Any other value, such as the
	     * starting "products", calls nothing, so the istr streams keep whatever an earlier call
	     * left.
	     */
	    public void initPages(String selectedProduct){
	    	if (selectedProduct == "accessories"){
		    	setAssets("accessories");
	    	} else if (selectedProduct == "communications"){
		    	setAssets("communications");
	    	} else if (selectedProduct == "education"){
		    	setAssets("education");
	    	} else if (selectedProduct == "energy"){
		    	setAssets("energy");
	    	} else if (selectedProduct == "holidays"){
		    	setAssets("holidays");
	    	} else if (selectedProduct == "homecare"){
		    	setAssets("homecare");
	    	} else if (selectedProduct == "motorcare"){
		    	setAssets("motorcare");
	    	} else if (selectedProduct == "nutrition"){
		    	setAssets("nutrition");
	    	} else if (selectedProduct == "personalcare"){
		    	setAssets("personalcare");
	    	} else if (selectedProduct == "qnetlife"){
		    	setAssets("qnetlife");
	    	} else if (selectedProduct == "jewellery"){
		    	setAssets("jewellery");
	    	} else if (selectedProduct == "weight"){
		    	setAssets("weight");
	    	}
	    }
	    
	    
	    // Lists the .jpg entries of the category zip and opens streams to the first four;
	    // throws after showing the error when it can't, so that nothing opens the pages
	    public void setAssets(String category){
	    	String zip_file_path = getFilesDir().getAbsolutePath();
	    	
			File zip_file = new File(zip_file_path, category + ".zip");
			// The list is cleared first so that names from the previous category never mix in.
			assetsProductList.clear();
	        try {
	        	// The same file is opened two ways: ZipInputStream walks entry names in file
	        	// order, while ZipFile gives random access to single entries by name.
	        	FileInputStream fis = new FileInputStream(zip_file);
				ZipInputStream zis = new ZipInputStream(fis);
				
				try {
					// Closing the previous ZipFile also closes every stream still open from it, so
					// istr fields left by an earlier category can't be read after this.
					if (zipFile != null) zipFile.close();
					zipFile = new ZipFile(zip_file);
				} catch (ZipException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				try {

		        	ZipEntry ze;
					while ((ze = zis.getNextEntry()) != null) {
					    	// Matching uses contains, so every entry with ".jpg" anywhere in its
					    	// name is taken, folder prefixes included.
					    	if(ze.getName().contains(".jpg")){
							    	Log.d("test_files_zip", "fileZip filename: " + ze.getName());
						        assetsProductList.add(ze.getName());
					    	}
					}
					zis.close();
				
		        // Sorting uses plain string order, so "page10.jpg" comes before "page2.jpg"; the
		        // first four names after sorting are the ones opened.
		        Collections.sort(assetsProductList);
		        // With fewer than four images, get() throws IndexOutOfBoundsException. The generic
		        // catch below reports it and rethrows, so loadProducts sends its error code.
		        istr1 = zipFile.getInputStream(zipFile.getEntry(assetsProductList.get(0)));
		        istr2 = zipFile.getInputStream(zipFile.getEntry(assetsProductList.get(1)));
		        istr3 = zipFile.getInputStream(zipFile.getEntry(assetsProductList.get(2)));
		        istr4 = zipFile.getInputStream(zipFile.getEntry(assetsProductList.get(3)));

					
				} catch (IOException e) {
			        showError("Zip File Error : IOException "+e);
			        e.printStackTrace();
			        // Rethrowing as an unchecked exception is how this method signals failure;
			        // loadProducts' catch then posts code "001" instead of opening the pages.
			        throw new RuntimeException(e);
				} catch (Exception e) {
			        showError("Zip File Error : Exception "+e);
			        e.printStackTrace();
			        throw new RuntimeException(e);
				}
	        } catch (FileNotFoundException e) {
		        showError("Zip File Error : FileNotFoundException "+e);
		        e.printStackTrace();
		        throw new RuntimeException(e);
	        }

	    }
	    
        /**
         * Decodes twice: the first pass only reads the image size into options, and the second
         * decodes with the power-of-two factor from calculateInSampleSize. RGB_565 uses 2 bytes
         * per pixel against 4 for ARGB_8888, which halves memory but drops alpha.
         */
        public static Bitmap decodeSampledBitmapFromResource(Resources res,
		        int resId, int reqWidth, int reqHeight , boolean preferLowMemory) {
	        // First decode with inJustDecodeBounds=true to check dimensions
	        final BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeResource(res, resId, options);
	
	        // Calculate inSampleSize
	        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	        Log.d("InSampleSize", "Size:" + options.inSampleSize);
	        // Decode bitmap with inSampleSize set
	        options.inJustDecodeBounds = false;
	        options.inPreferredConfig = Bitmap.Config.RGB_565;
	        options.inDither = false;
	        return BitmapFactory.decodeResource(res, resId, options);
	    }
        
	    /**
	     * The factor only grows while both halved dimensions stay above the request, so the result
	     * never decodes below it. Example: 3000 tall by 2000 wide with a request of 750 by 400
	     * gives halves of 1500 and 1000. At 1 both exceed the request, so the factor becomes 2;
	     * then 750 is not above 750, so 2 is returned and the image decodes to 1500 by 1000. An
	     * image within both limits gets 1.
	     */
	    public static int calculateInSampleSize(
	            BitmapFactory.Options options, int reqWidth, int reqHeight) {
	        // Raw height and width of image
	    	int inSampleSize = 1;
	        final int height = options.outHeight;
	        final int width = options.outWidth;
	
	        if (height > reqHeight || width > reqWidth) {
	        	
	        	final int halfHeight = height / 2;
    	        final int halfWidth = width / 2;

    	        // Double inSampleSize (starting at 1) while both halved dimensions
    	        // stay larger than the requested height and width.
                while ((halfHeight / inSampleSize) > reqHeight
                		&& (halfWidth / inSampleSize) > reqWidth) {
                	inSampleSize *= 2;
                }
            
	        }
	
	        return inSampleSize;
	    }
	    
	    
        /**
         * Uses the same sizing as decodeSampledBitmapFromResource but keeps the default pixel
         * format, and also stores the result in the static bitmap field before returning it.
         */
        public static Bitmap initializeSampledBitmapFromResource(
		        Resources res, int resId, int reqWidth, int reqHeight , boolean preferLowMemory) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            BitmapFactory.decodeResource(res, resId, options);
    	    bitmap = BitmapFactory.decodeResource(res, resId, options);
	    	return bitmap;
       }
        
        public class ClickListenerForBack implements View.OnClickListener {
    	    /**
    	     * Makes the same three-way choice as onBackPressed. The difference is that Back in the
    	     * step dialog only closes it and records nothing, so on this route pcProgress is set
    	     * only through Proceed.
    	     */
    	    public void onClick(View v) {
    	    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	    	boolean pcStatusProgress = settings.getBoolean("pcStatusProgress", false);
    	    	boolean viewproducts = settings.getBoolean("viewProducts", false);
            	SharedPreferences mSharedPreferences = getSharedPreferences(
        				"User", MODE_PRIVATE);
            	boolean irLogin = mSharedPreferences.getBoolean("IR", false);
    			if(pcStatusProgress || irLogin){
    		    	Intent i = new Intent(getApplicationContext(),TabletMainMenu.class);
    		    	startActivity(i);	
    		    	overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    		    	finish();
    			} else if (viewproducts) {
    			      SharedPreferences.Editor editor = settings.edit();
    			      editor.putBoolean("pcStatusProgress", true);
    			      editor.commit();
    				  AlertDialog.Builder progressDialog = new AlertDialog.Builder(TabletProductCatalog.this);

    				  // Inflate the progress view
    				  View convertView = getLayoutInflater().inflate(R.layout.custom_progress_dialog, null);
    				  TextView textView = (TextView) convertView.findViewById(R.id.tv_progress_message);
    				  textView.setText("You have just taken the third step to a life changing QNET journey");
    				  ImageView imgview = (ImageView) convertView.findViewById(R.id.img_progress);
    				  imgview.setImageResource(R.drawable.step3);
    				  progressDialog.setView(convertView);
    				  progressDialog.setTitle("Your Progress:");
    				  progressDialog.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
    				   public void onClick(DialogInterface dialog, int id) {
    					   	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    					    SharedPreferences.Editor editor = settings.edit();
    					    editor.putBoolean("pcProgress", true);
    					    editor.commit();
    					   	Intent httpIntent = new Intent(Intent.ACTION_VIEW);
    					   	httpIntent.setData(Uri.parse("https://m.mobile-office.example/MVO/SixSteps/Step1.aspx"));
    					   	startActivity(httpIntent);
    				       
    				   }
    				  });
    				  progressDialog.setNegativeButton("Back", new DialogInterface.OnClickListener() {
    				   public void onClick(DialogInterface dialog, int id) {}
    				  });
    				  alertDialog = progressDialog.create();

    						alertDialog.show();
    						
    				        alertDialog.getWindow().setLayout(600, 600);
    			} else {
    		    	Intent i = new Intent(getApplicationContext(),TabletMainMenu.class);
    		    	startActivity(i);	
    		    	overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    		    	finish();
    			}
    	    }
    	}
        
        public class ClickListenerForProducts implements View.OnClickListener {
        	String Category;
        	
        	public ClickListenerForProducts(String category){
        		Category = category;
        	}
        	
    		public void onClick(View v) {
	    		// Writes the shared selectedProduct and download URL first, because loadProducts,
	    		// downloadFile and the probe thread all read them from the fields rather than from
	    		// this listener.
	    		selectedProduct = Category;
	    		dwnload_file_path = "http://203.0.113.10/qion/qnet4u/"+ selectedProduct +".zip";
	        	String zip_file_path = getFilesDir().getAbsolutePath();
    			File zip_file = new File(zip_file_path, selectedProduct + ".zip");
    			// Only existence is tested, not size or contents; any file found under this name
    			// is loaded as it stands.
    			if(checkFile(zip_file)){
    				loadProducts();
    			} else {
    				optionlist.clear();
    				optionlist.add("View Online");
    				optionlist.add("Download");
    				// The options array is rebuilt from optionlist, and the cases 0 and 1 in the
    				// switch below follow this order.
    				option = optionlist.toArray(new CharSequence[optionlist.size()]);
    				
    				  AlertDialog.Builder builder = new AlertDialog.Builder(TabletProductCatalog.this);
    				  builder.setTitle("Select Option:");
    				  builder.setItems(option, new DialogInterface.OnClickListener() {

    				         public void onClick(DialogInterface dialog, int which) {

    				                   switch(which){
    				                        case 0: 
    				                        	   dialog.dismiss();
    				                        	   if(ExtUtil.isNetworkAvailable(getApplicationContext())){
    				                        		   Intent i = new Intent(getApplicationContext(),TabletProductDescOnline.class);
    				                        		   startActivity(i);		       
    				                        		   overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    				                        	   } else {
    				                        		   AlertDialog.Builder alert = new AlertDialog.Builder(TabletProductCatalog.this);
    				        						   alert.setTitle("QNET4U");
    				        						   alert.setMessage("A WiFi or mobile data connection is required to view content.");
    				        						   alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    				        									public void onClick(DialogInterface dialog, int which){}
    				        								  });
    				        							alert.show();
    				                        	   }
    				                               break;
    				                        case 1:
    				                        	   dialog.dismiss();
    				                        	   if(ExtUtil.isNetworkAvailable(getApplicationContext())){
    				                        		   showProgress(dwnload_file_path);
    				                        		   // Check the file size against free storage before downloading
    				                        		   new Thread(new Runnable() {
    				                        			    // The probe runs off the UI thread because it opens
    				                        			    // a network connection. It reads the content length
    				                        			    // and compares it with free internal storage before
    				                        			    // any bytes are saved.
    				                        			    public void run() {
	    				                        			   try {
	    				                        				    URL url = new URL(dwnload_file_path);
	    				                        				    HttpURLConnection httpConn = (HttpURLConnection)url.openConnection();
	    				                        				    int contentLength = httpConn.getContentLength();
	
	    				                        				    // Free bytes are never below 0, so an unknown length
	    				                        				    // of -1 always passes the storage comparison below.
	    				                        				    if (contentLength == -1) {
	    				                        				      System.out.println("unknown content length");
	    				                        				    }
	    				                        				    else {
	    				                        				      System.out.println("content length: " + formatSize(contentLength));
	
	    				                        				    }
	    				                        				    httpConn.getInputStream();
	    				                        				    httpConn.disconnect();
	    				                        				    // downloadingPC is set before downloadFile because
	    				                        				    // its read loop runs only while the flag is true.
	    				                        				    // downloadFile runs on this same worker thread.
	    				                        				    if(getAvailableInternalMemorySize() > contentLength){
	    				                        				    	downloadingPC = true;
	    				                        				    	downloadFile();
	    				                        				    	
	    
	    				                        				    } else {
	    				                                        	   ddialog.dismiss();
	    				                        				       runOnUiThread(new Runnable() {
	
	    				                                                   @Override
	    				                                                   public void run() {
	    					                                        		   AlertDialog.Builder alert = new AlertDialog.Builder(TabletProductCatalog.this);
	    					        						                   alert.setTitle("QNET4U");
	    					        						                   alert.setMessage("Device storage is not enough to download the file.");
	    					        						                   alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    					        									            public void onClick(DialogInterface dialog, int which){}
	    				                                                   });
	    					        							           alert.show();
	    				                                            }
	
	    				                                        });
	    
	    				                        				    }
	    				                        				  } catch (Exception ex) {
	    				                        					// Any probe failure, a refused connection included,
	    				                        					// closes the dialog and shows the same toast as a
	    				                        					// missing file.
	    				                        					ex.printStackTrace();
	    				                        					ddialog.dismiss();
										                           showError("File not found.");
	    				                        				  }
    				                        			    }
    				                        		   }).start();
    				                        	   } else {
    				                        		   AlertDialog.Builder alert = new AlertDialog.Builder(TabletProductCatalog.this);
    				        						   alert.setTitle("QNET4U");
    				        						   alert.setMessage("A WiFi or mobile data connection is required to download content.");
    				        						   alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    				        									public void onClick(DialogInterface dialog, int which){}
    				        								  });
    				        							alert.show();
    				                        	   }
    				                               break;
    				                   }
    				         }
    				  });
    				  builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    				   public void onClick(DialogInterface dialog, int id) {}
    				  });
    				  builder.show();

    			}
    	    }
    	}
        
        public class ClickListenerForTutorial implements View.OnClickListener {

    		public void onClick(View v) {
    			Intent i = new Intent(getApplicationContext(),TabletTutorial.class);
    			startActivity(i);		       
    			overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    	    }
    	}
	
	private class ShareClickListener implements AdapterView.OnItemClickListener {
		   
	   	@Override
	   	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	   		shareAlert.dismiss();
	   		switch(position){
		   	    case 0:
			   			shareLink();
			   			break;
		   	    case 1:
		   	    	boolean twitterAppFound = false;
		   	    	Intent intenttwitter = new Intent(Intent.ACTION_SEND);
					intenttwitter.setType("text/plain");
					intenttwitter.putExtra(Intent.EXTRA_TEXT, shareDescription + "\n" + shareLink);
					// Looks for an installed activity that accepts plain-text ACTION_SEND and
					// whose package starts with "com.twitter". Pinning the intent to that package
					// skips the chooser. Without a match, the text goes to a web URL in a browser
					// instead.
					List<ResolveInfo> matchestwit = getPackageManager().queryIntentActivities(intenttwitter, 0);
					for (ResolveInfo info : matchestwit)
					{
					    if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter"))
					    {
					        intenttwitter.setPackage(info.activityInfo.packageName);
					        twitterAppFound = true;
					        break;
					    }
					}
					if (twitterAppFound) {
					    startActivity(intenttwitter);
					}
					else {
					   Intent i = new Intent(android.content.Intent.ACTION_VIEW);
					   i.setData(Uri.parse("http://twitter.com/intent/tweet?text=" + shareDescription + "\n" + shareLink));
					   startActivity(i);
					}
					break;
			   			
		   	    case 2:
		   	    	    // ACTION_SENDTO with a bare mailto: URI limits the chooser to mail apps;
		   	    	    // the subject and body travel as extras.
		   	    	    Intent email = new Intent(Intent.ACTION_SENDTO);
		   	    	    Uri uri = Uri.parse("mailto:");
		   	    	    email.setData(uri);
		   	    	    email.putExtra(Intent.EXTRA_SUBJECT, "QNET4U");
		   	    	    email.putExtra(Intent.EXTRA_TEXT, shareDescription + "\n" + shareLink);

		   				startActivity(Intent.createChooser(email, "Choose an Email:"));

	                    break;
		   	    case 3:
			   			Intent waIntent = new Intent(Intent.ACTION_SEND);
		   	    	    waIntent.setType("text/plain");
		   	    		String text = shareDescription + "\n" + shareLink;
		   	    		// Because the package is pinned, startActivity throws
		   	    		// ActivityNotFoundException when that app is absent; the catch turns this
		   	    		// into a dialog.
		   	    		waIntent.setPackage("com.whatsapp");
		   	    		try {
		   	    		        waIntent.putExtra(Intent.EXTRA_TEXT, text);
		   	    		        startActivity(waIntent);
		   	    		} catch (ActivityNotFoundException ex) {
			   			    ShowDialog("WhatsApp is not installed");
		   	    		}
			   			break;
		   	    case 4:
		   			// Opens the messaging composer with the description and link filled in through
		   			// the sms_body extra.
		   			Uri smsUri = Uri.parse("smsto:");
		   			Intent intent = new Intent(Intent.ACTION_VIEW, smsUri);
		   			intent.putExtra("sms_body", shareDescription + "\n" + shareLink);
		   			intent.setType("vnd.android-dir/mms-sms");
		   			startActivity(intent);
	   			    break;		   	    		
	   		}
	   	}
	}
	
	public class ClickListenerForShare implements View.OnClickListener {

		public void onClick(View v) {
			// Rebuilds the share list on every tap. The title and icon arrays are read at indexes
			// 2, 3, 0, 4 and then 1, so the resource order differs from the on-screen order.
			// Changing either resource array means updating these indexes and ShareClickListener's
			// positions together.
			shareTitles = getResources().getStringArray(R.array.share_items);
			shareIcons = getResources().obtainTypedArray(R.array.share_icons);
		    shareItems = new ArrayList<ShareItem>();
		    //add items in the order ShareClickListener reads them
	    	shareItems.add(new ShareItem(shareTitles[2], shareIcons.getResourceId(2, -1), false, ""));
	    	shareItems.add(new ShareItem(shareTitles[3], shareIcons.getResourceId(3, -1), false, ""));
		    shareItems.add(new ShareItem(shareTitles[0], shareIcons.getResourceId(0, -1), false, ""));
	    	shareItems.add(new ShareItem(shareTitles[4], shareIcons.getResourceId(4, -1), false, ""));
	    	TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

	        // Offer the SMS option only when a SIM is present
	        if (tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
	        	shareItems.add(new ShareItem(shareTitles[1], shareIcons.getResourceId(1, -1), false, ""));
	        }
		        
		    shareIcons.recycle();
		    // Cancel is attached as the positive button and only closes the alert. shareAlert is
		    // kept in a field so ShareClickListener can dismiss it once a target is picked.
		    shareDialog = new AlertDialog.Builder(TabletProductCatalog.this);

			  // Inflate the share view
			  View convertView = getLayoutInflater().inflate(R.layout.custom_share_dialog, null);
			  shareDialog.setView(convertView);
			  shareDialog.setTitle("Share App with:");
			  shareDialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {}
			  });
		      shareList = (ListView) convertView.findViewById(R.id.ll_menuoption);
		        //set listener
		        shareList.setOnItemClickListener(new ShareClickListener());
		        //pass to adapter
		        adapter = new ShareListAdapter(getApplicationContext(), shareItems, shareIcons);
		        shareList.setAdapter(adapter);
				shareAlert = shareDialog.create();
					shareAlert.show();
	    }
	}
	
	
	public class ClickListenerForHome implements View.OnClickListener {
	    /**
	     * Clears hasRegister and IR in the "User" preferences, so later back handling no longer
	     * takes the IR route to the main menu. It then returns to TabletMainSelector with
	     * FLAG_ACTIVITY_CLEAR_TOP, which removes activities above it when it is already in the
	     * task, and finishes this one.
	     */
	    public void onClick(View v) {
	    	SharedPreferences mSharedPreferences = getSharedPreferences(
					"User", MODE_PRIVATE);
	    	boolean irLogin = mSharedPreferences.getBoolean("IR", false);
	    	SharedPreferences settings = getSharedPreferences("User", MODE_PRIVATE);
    	    SharedPreferences.Editor editor = settings.edit();
    	    editor.putBoolean("hasRegister", false);
    	    editor.putBoolean("IR", false);
    	    editor.commit();
	    	
	    	
	    	Intent i = new Intent(getApplicationContext(),TabletMainSelector.class);
	    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	startActivity(i);		       
	    	overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	    	finish();
	    }
	}
        
}
