/*
 * Presents product category buttons, and when one is tapped makes sure that category's zip of page
 * images is in the app's internal files directory, downloading it over HTTP if it is absent. The
 * zip is then read on a worker thread, its .jpg entry names are sorted into the static
 * assetsProductList, and the list and the open ZipFile are handed to Catalog before
 * MobileProductDesc starts. The static selectedProduct ties these steps together: the click
 * listener sets it, and downloadFile, onUserLeaveHint and loadProducts all derive the zip name
 * from it. Tab buttons, back handling and a share dialog route to other screens using flags in
 * SharedPreferences.
 */
package com.pridelor.qnet4u;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.os.StatFs;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.expansion.zipfile.ZipResourceFile;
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

public class MobileProductCatalog extends Activity{
	public static AssetManager assetManager;
	/**
	 * Chosen in onCreate from free RAM: 2 above 200 MB, 4 below it, and an exception sets 2.
	 */
	public static int inSampleSize;
	public static final String PREFS_NAME = "AppProgress";
	public static int assetsProductLength;
	public static String[] filelist;
	ProductsPageAdapter mDemoCollectionPagerAdapter;
	ViewPager mViewPager;
	LinearLayout btnHome,btnTutorial,btnShare,btnCommunication,
	btnEducation,btnEnergy,btnFashionAccessories,btnHolidays,btnHomeCare,btnMotorCare,btnNutrition,btnPersonalCare,btnQnetLife,btnWeight,btnJewellery;
	ImageView imgCommunication,imgEducation,imgEnergy,imgAccessories,imgHolidays;
	public static ArrayList<Bitmap> mPages;
	ImageView btnBack;
	TextView cur_val;
	MobileMainMenu mobilemainmenu = new MobileMainMenu();
	ListView myListView;
	private ArrayList<ShareItem> shareItems;
	private ListView shareList;
	private ShareListAdapter adapter;
	private TypedArray shareIcons;
	private String[] shareTitles;
	public String shareLink="";
	public String shareDescription="QNET4U is a free app to give your prospects a takeaway that has emotion, professionalism and style!";
	public static Bitmap bitmap;
	public AlertDialog shareAlert;
	public Builder shareDialog;
	/**
	 * Target page size in pixels; onCreate switches it to 700 by 400 on large and extra-large
	 * screens, so these defaults apply only to smaller screens.
	 */
	public static int imgWidth = 400;
	public static int imgHeight = 750;
	public static int deviceWidth;
	public static int deviceHeight;
	/**
	 * Category of the last tapped button; it names both the zip file and the download URL, so it
	 * must be set before downloadFile, onUserLeaveHint or loadProducts run.
	 */
	public static String selectedProduct = "products";
	/**
	 * Sorted names of the .jpg entries in the current category's zip, rebuilt by setAssets for
	 * each category.
	 */
	public static ArrayList<String> assetsProductList = new ArrayList<String>();
	public String dwnload_file_path = "";
	Dialog ddialog;
	public ProgressBar pb;
	public List<String> optionlist=new ArrayList<String>();
	public CharSequence[] option;
	public String[] optionItems;
	public Builder progressDialog;
	/**
	 * Set by the download thread and cleared on the UI thread by onUserLeaveHint or after a
	 * finished copy; volatile so the copy loop in downloadFile sees a clear and stops writing.
	 */
	public volatile boolean downloadingPC = false;
	FragmentActivity myContext;
	public static ZipResourceFile expansionFile=null;
	/**
	 * Stays open after setAssets so entries can be read later; setAssets closes the previous one
	 * before opening the next category's.
	 */
	public static ZipFile zipFile=null;
	/**
	 * Streams for the first and second sorted .jpg entries, opened by setAssets.
	 */
	public static InputStream istr1 = null;
	public static InputStream istr2 = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.product_catalog);
		// shareLink comes from the "shareURL" value in the "User" preferences and falls back to
		// this package's store page.
		SharedPreferences settingsUrl = getSharedPreferences("User", Context.MODE_PRIVATE);
		settingsUrl.edit();
		shareLink = settingsUrl.getString("shareURL", "https://play.google.com/store/apps/details?id="+getPackageName());

		// Each category button carries its name; ClickListenerForProducts stores it in
		// selectedProduct, which then fixes the zip and URL names.
		btnCommunication=(LinearLayout)findViewById(R.id.ll_communications);
		btnCommunication.setOnClickListener(new ClickListenerForProducts("communications"));		

		btnEducation=(LinearLayout)findViewById(R.id.ll_education);
		btnEducation.setOnClickListener(new ClickListenerForProducts("education"));

		btnEnergy=(LinearLayout)findViewById(R.id.ll_energy);
		btnEnergy.setOnClickListener(new ClickListenerForProducts("energy"));

		btnFashionAccessories = (LinearLayout)findViewById(R.id.ll_fashion_accessories);
		btnFashionAccessories.setOnClickListener(new ClickListenerForProducts("accessories"));

		btnHolidays=(LinearLayout)findViewById(R.id.ll_holidays);
		btnHolidays.setOnClickListener(new ClickListenerForProducts("holidays"));

		btnHomeCare=(LinearLayout)findViewById(R.id.ll_homecare);
		btnHomeCare.setOnClickListener(new ClickListenerForProducts("homecare"));

		btnMotorCare=(LinearLayout)findViewById(R.id.ll_motorcare);
		btnMotorCare.setOnClickListener(new ClickListenerForProducts("motorcare"));

		btnNutrition=(LinearLayout)findViewById(R.id.ll_nutrition);
		btnNutrition.setOnClickListener(new ClickListenerForProducts("nutrition"));

		btnPersonalCare=(LinearLayout)findViewById(R.id.ll_personalcare);
		btnPersonalCare.setOnClickListener(new ClickListenerForProducts("personalcare"));

		btnQnetLife=(LinearLayout)findViewById(R.id.ll_qnetlife);
		btnQnetLife.setOnClickListener(new ClickListenerForProducts("qnetlife"));

		btnJewellery=(LinearLayout)findViewById(R.id.ll_watch);
		btnJewellery.setOnClickListener(new ClickListenerForProducts("jewellery"));

		btnWeight=(LinearLayout)findViewById(R.id.ll_weight);
		btnWeight.setOnClickListener(new ClickListenerForProducts("weight"));

		btnHome = (LinearLayout)findViewById(R.id.btn_tab_home);
		btnHome.setOnClickListener(new ClickListenerForHome());

		btnTutorial = (LinearLayout)findViewById(R.id.btn_tab_tutorial);
		btnTutorial.setOnClickListener(new ClickListenerForTutorial());

		btnShare = (LinearLayout)findViewById(R.id.btn_tab_share);
		btnShare.setOnClickListener(new ClickListenerForShare());

		btnBack = (ImageView)findViewById(R.id.btn_productback);
		btnBack.setOnClickListener(new ClickListenerForBack());
		// The back arrow appears half a second after creation and slides in from 100 pixels left
		// over 500 ms; because the animation ends at offset zero, not keeping its end state leaves
		// the view where layout put it.
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				btnBack.setVisibility(View.VISIBLE);
				TranslateAnimation anim = new TranslateAnimation(-100, 0, 0, 0);
				anim.setDuration(500);
				anim.setFillAfter(false);
				btnBack.startAnimation(anim);
			}
		};
		handler.postDelayed(r, 500);


		Display display = getWindowManager().getDefaultDisplay();
		deviceWidth = display.getWidth();
		deviceHeight = display.getHeight();
		Log.d("Log", "Width:"+deviceWidth);
		Log.d("Log", "Height:"+deviceHeight);

		if(isTablet(getApplicationContext())){
			imgWidth = 700;
			imgHeight = 400;
		}

		// mPages is replaced with an empty list each time the activity is created.
		mPages = new ArrayList<Bitmap>();
		try{
			// Free RAM in MB picks the sampling factor: an availMem of 314,572,800 bytes divided
			// by 1,048,576 gives 300 MB and a factor of 2, while 150 MB gives 4; exactly 200 MB
			// matches neither branch and leaves inSampleSize at its previous value.
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			long availableMegs = mi.availMem / 1048576L;
			Log.i("Available Memory", "Size: " +availableMegs);
			if(availableMegs > 200) {
				inSampleSize = 2;
			}
			else if(availableMegs < 200) {
				inSampleSize = 4;
			}
		}catch(Exception e){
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
	public void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Leaving during a download clears downloadingPC, which ends the copy loop in downloadFile
		// and stops it from calling loadProducts; the partial zip is deleted so the next tap
		// downloads again instead of opening an incomplete file.
		String destination_path = getFilesDir().getAbsolutePath();
		if(downloadingPC) {
			downloadingPC = false;
			File file = new File(destination_path, selectedProduct+".zip");
			if (file.exists()) file.delete();
			ddialog.dismiss();
			pb.setProgress(0);
			downloadedSize = 0;
		}
	}
	@Override
	public void onDestroy()
	{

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
		params.putString("link",shareLink);
		params.putString("picture","http://oi59.tinypic.com/9vk136.jpg");
	}

	/**
	 * Shows a message with an OK button that only closes the dialog.
	 */
	public void ShowDialog(String message){
		Builder alert = new Builder(MobileProductCatalog.this);
		alert.setTitle("QNET4U");
		alert.setMessage(message);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.show(); 
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// With pcStatusProgress set, the main menu opens on top and this screen stays; otherwise
		// this screen finishes with the reverse slide. Every item returns true.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Boolean pcStatusProgress = settings.getBoolean("pcStatusProgress", false);
		if(pcStatusProgress){
			Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
			startActivity(i);
			overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

		}else{
			finish();
			overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

		}
		return true;
	}
	/**
	 * Every branch opens MobileMainMenu and finishes; the branches differ only in animation
	 * direction and in whether pcStatusProgress is written. It becomes true only when neither it
	 * nor the "IR" flag is set and "viewProducts" is, so once that happens later presses take the
	 * plain path.
	 */
	public class ClickListenerForBack implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			Boolean pcStatusProgress = settings.getBoolean("pcStatusProgress", false);
			Boolean viewproducts = settings.getBoolean("viewProducts", false);
			SharedPreferences settingsUser = getSharedPreferences("User", Context.MODE_PRIVATE);
			Boolean irLogin = settingsUser.getBoolean("IR", false);
			if(!pcStatusProgress && !irLogin){
				if(viewproducts){
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("pcStatusProgress", true);
					editor.commit();
					Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
					startActivity(i);
					overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					finish();
				}else{
					Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
					startActivity(i);
					overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
					finish();
				}
			}else{
				Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
				startActivity(i);
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
				finish();
			}
			
		}
	}	


	/**
	 * Uses the same routing as ClickListenerForBack, so the hardware back key and the on-screen
	 * arrow lead to the same place.
	 */
	@Override
	public void onBackPressed() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Boolean pcStatusProgress = settings.getBoolean("pcStatusProgress", false);
		Boolean viewproducts = settings.getBoolean("viewProducts", false);
		SharedPreferences settingsUser = getSharedPreferences("User", Context.MODE_PRIVATE);
		Boolean irLogin = settingsUser.getBoolean("IR", false);

		if(!pcStatusProgress && !irLogin ){
			if(viewproducts){
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("pcStatusProgress", true);
				editor.commit();
				Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
				startActivity(i);
				overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				finish();
			}else{
				Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
				startActivity(i);
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
				finish();
			}
		}else{
			Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
			startActivity(i);
			overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			finish();
		}
	}


	/**
	 * Free bytes on the data partition are available blocks times block size, multiplied as longs;
	 * for example, 1,000 blocks of 4,096 bytes give 4,096,000.
	 */
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	// Returns the size scaled down to KB or MB; the formatted text is built but not returned.
	public static long formatSize(long size) {
		String suffix = null;
		// Divides by 1024 at most twice: 5,000,000 becomes 4,882 as KB, then 4 as MB, and 4 is
		// returned; 512 stays 512.
		if (size >= 1024) {
			suffix = "KB";
			size /= 1024;
			if (size >= 1024) {
				suffix = "MB";
				size /= 1024;
			}
		}
		StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

		// Inserts a comma every three digits from the right; for example, "4882" becomes "4,882".
		int commaOffset = resultBuffer.length() - 3;
		while (commaOffset > 0) {
			resultBuffer.insert(commaOffset, ',');
			commaOffset -= 3;
		}
		if (suffix != null) resultBuffer.append(suffix);
		return size;
	}

	/**
	 * Blocks input with a non-cancelable dialog while initPages reads the zip on a new thread,
	 * then reports through a Handler with code "000" on success or "001" on failure.
	 */
	public void loadProducts() {
		final ProgressDialog progressDialog = ProgressDialog.show(MobileProductCatalog.this, "", "Loading", true);
		progressDialog.setCancelable(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					initPages(selectedProduct);
					threadMsg("000", "Ok");
				}catch (Exception e) {
					threadMsg("001", "Error");
					Log.d("Exception", e.getMessage());
				}
			}

			// Skips empty text, but both callers pass non-empty text, so a message is always sent.
			private void threadMsg(String code, String msg) {
				if (!msg.equals(null) && !msg.equals("")) {
					Message msgObj = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putString("code", code);
					b.putString("message", msg);
					msgObj.setData(b);
					handler.sendMessage(msgObj);
				}

			}

			// On an error code only closes the dialog: setAssets has shown the error.
			private final Handler handler = new Handler() {
				// The Handler is built as a field of the Runnable, which is constructed inside
				// loadProducts on the UI thread, so it binds to the main looper and handleMessage
				// can touch the dialog and start activities.
				public void handleMessage(Message msg) {
					if (!msg.getData().getString("code").equals("000")) {
						progressDialog.dismiss();
						return;
					}
					// On success the dialog stays up for a fixed 3 seconds; the 1-second ticks do
					// nothing and only onFinish acts.
					CountDownTimer wTimer = new CountDownTimer(3000, 1000)
					{

						public void onTick(long millisUntilFinished) {
						}

						public void onFinish() {
							progressDialog.dismiss();
							// MobileProductDesc pages Catalog's list and zip: hand it this category's.
							Catalog.assetsProductList = assetsProductList;
							Catalog.zipFile = zipFile;
							Intent i = new Intent(getApplicationContext(), MobileProductDesc.class);
							startActivity(i);
							overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
						}
					};
					wTimer.start();			
				}
			};

		}).start();
	}

	//method to download file
	void downloadFile(){
		Environment.getExternalStorageDirectory();
		// The zip is written to the files directory as selectedProduct plus ".zip", the same path
		// the click listener checks, so a finished file is found on the next tap.
		String destination_path = getFilesDir().getAbsolutePath();
		Log.d("Destination Path: ", destination_path);
		final File file = new File(destination_path, selectedProduct+".zip");
		try {
			// Anything but status 200 dismisses the dialog and reports "File not found." before
			// any local file is created.
			URL url = new URL(dwnload_file_path);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			final boolean url_file_exists;
			if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
				url_file_exists = true;
				Log.d("FILE_EXISTS", "true");
			} else{
				url_file_exists = false;
				Log.d("FILE_EXISTS", "false");
			}

			if( url_file_exists ){ 
				urlConnection.connect();
				FileOutputStream fileOutput = new FileOutputStream(file);
				InputStream inputStream = urlConnection.getInputStream();
				// The reported length becomes the progress bar's maximum, which is set on the UI
				// thread because pb belongs to the dialog.
				totalSize = urlConnection.getContentLength();

				runOnUiThread(new Runnable() {
					public void run() {
						pb.setMax(totalSize);
					}   
				});

				byte[] buffer = new byte[1024];
				int bufferLength;

				// Copies 1 KB at a time until read returns no bytes or downloadingPC is cleared,
				// posting a UI update per chunk; at 5,242,880 of 10,485,760 bytes the text reads
				// "Downloaded 5MB / 10MB (50%)", with MB rounded down by integer division.
				while ((bufferLength = inputStream.read(buffer)) > 0 && downloadingPC) {
					fileOutput.write(buffer, 0, bufferLength);
					downloadedSize += bufferLength;
					runOnUiThread(new Runnable() {
						public void run() {
							pb.setProgress(downloadedSize);
							float per = ((float)downloadedSize / totalSize) * 100;
							cur_val.setText("Downloaded " + downloadedSize/1024/1024 + "MB / " + totalSize/1024/1024 + "MB ("+ (int)per +"%)" );
						}   
					});
				}
				fileOutput.close();
				inputStream.close();
				urlConnection.disconnect();
				// Only a download that was not cancelled goes on to loadProducts; the flag is
				// cleared first so a later leave hint does not delete the finished zip.
				runOnUiThread(new Runnable() {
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
			}else{
				ddialog.dismiss();
				showError("File not found.");
			}

		} catch (final MalformedURLException e) {
			// Any failure deletes the partial zip so checkFile won't treat it as complete, and
			// resets the bar and the counter.
			showError(e.getMessage());
			if (file.exists()) file.delete();
			pb.setProgress(0);
			downloadedSize = 0;
			ddialog.dismiss();
			e.printStackTrace();
		} catch (final IOException e) {
			showError(e.getLocalizedMessage());
			if (file.exists()) file.delete();
			pb.setProgress(0);
			downloadedSize = 0;
			ddialog.dismiss();
			e.printStackTrace();
		} catch (Exception e) {
			showError(e.getMessage());
			if (file.exists()) file.delete();
			pb.setProgress(0);
			downloadedSize = 0;
			ddialog.dismiss();
		}
	}

	/**
	 * Posts a long Toast to the UI thread, so worker threads can call it.
	 */
	void showError(final String err){
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(MobileProductCatalog.this, err, Toast.LENGTH_LONG).show();
			}   
		});
	}

	/**
	 * Bytes copied so far and the expected total for the current download; downloadedSize returns
	 * to zero after each attempt.
	 */
	int downloadedSize = 0;
	int totalSize = 0;

	/**
	 * Creates ddialog, cur_val and pb, which downloadFile and onUserLeaveHint use, so it must run
	 * before the download thread starts; the dialog can't be cancelled by the user, and only code
	 * closes it.
	 */
	void showProgress(String file_path){
		ddialog = new Dialog(this);

		ddialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ddialog.setCanceledOnTouchOutside(false);
		ddialog.setCancelable(false);
		ddialog.setContentView(R.layout.download_progress_dialog);
		ddialog.setTitle("Download Progress");

		ddialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

		TextView text = (TextView) ddialog.findViewById(R.id.tv1);
		text.setText("Downloading...");
		cur_val = (TextView) ddialog.findViewById(R.id.cur_pg_tv);
		cur_val.setText("Starting download...");
		ddialog.show();  

		pb = (ProgressBar)ddialog.findViewById(R.id.progress_bar);  
		pb.setProgress(0);  
		pb.setProgressDrawable(getResources().getDrawable(R.drawable.green_progress));   

	}

	/**
	 * True for large and extra-large screens: the size bits of screenLayout are compared with
	 * SCREENLAYOUT_SIZE_LARGE.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean checkFile(File file){
		if (file.exists()){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Forwards a known category to setAssets under the same name; an unknown one does nothing and
	 * leaves assetsProductList as it was. The == tests match because selectedProduct holds string
	 * literals, which Java interns.
	 */
	public void initPages(String selectedProduct){
		if(selectedProduct == "accessories"){
			setAssets("accessories");
		}
		else if(selectedProduct == "communications"){
			setAssets("communications");
		}
		else if(selectedProduct == "education"){
			setAssets("education");
		}
		else if(selectedProduct == "energy"){
			setAssets("energy");
		}
		else if(selectedProduct == "holidays"){
			setAssets("holidays");
		}
		else if(selectedProduct == "homecare"){
			setAssets("homecare");
		}
		else if(selectedProduct == "motorcare"){
			setAssets("motorcare");
		}
		else if(selectedProduct == "nutrition"){
			setAssets("nutrition");
		}
		else if(selectedProduct == "personalcare"){
			setAssets("personalcare");
		}
		else if(selectedProduct == "qnetlife"){
			setAssets("qnetlife");
		}
		else if(selectedProduct == "jewellery"){
			setAssets("jewellery");
		}
		else if(selectedProduct == "weight"){
			setAssets("weight");
		}
	}

	/**
	 * Reads the file twice: a ZipInputStream lists entry names, and a ZipFile kept in the static
	 * zipFile gives random access to entries later.
	 */
	public void setAssets(String category) {
		
		String zip_file_path = getFilesDir().getAbsolutePath();
		File zip_file = new File(zip_file_path, category+".zip");
		
		// The list is emptied first, so a failed read leaves it empty rather than holding the
		// previous category's names.
		assetsProductList.clear();
		
		try {
			FileInputStream fis = new FileInputStream(zip_file);
			ZipInputStream zis = new ZipInputStream(fis);
			
			try {
				if (zipFile != null) zipFile.close();
				zipFile = new ZipFile(zip_file);
			} catch (ZipException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			try {
				
		        ZipEntry entry;
	            String entryName="";
	            while ((entry = zis.getNextEntry()) != null) {
	            	// Any name containing ".jpg" counts, including folder names; sorting orders
	            	// pages by name, so "01.jpg" precedes "02.jpg", but "10.jpg" sorts before
	            	// "2.jpg".
	            	if(entry.getName().contains(".jpg")){
	            		entryName=entry.getName();
	                	Log.d("test_files_zip", "fileZip filename: "+entryName);
	                	assetsProductList.add(entryName);
	            	}
	            }
	            zis.close();
	            
				Collections.sort(assetsProductList);
				// Needs at least two .jpg entries; with fewer, the exception is rethrown as a
				// RuntimeException after a Toast and ends in the "001" path of loadProducts.
				istr1 = zipFile.getInputStream(zipFile.getEntry(assetsProductList.get(0)));
				istr2 = zipFile.getInputStream(zipFile.getEntry(assetsProductList.get(1)));
			} catch (IOException e) {
				showError("Zip File Error : IOException " + e);
				e.printStackTrace();
				throw new RuntimeException(e);
			} catch (Exception e) {
				showError("Zip File Error : Exception " + e);
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			
		} catch (FileNotFoundException e) {
			// A missing zip also becomes a RuntimeException after a Toast.
			showError("Zip File Error : FileNotFoundException " + e);
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public class ClickListenerForProducts implements View.OnClickListener
	{
		String Category;
		public ClickListenerForProducts(final String Category){
			this.Category = Category;
		}
		@Override
		public void onClick(View v) {
			// The category sets both the URL's file name and the local zip name; for example,
			// "energy" gives energy.zip on both sides.
			selectedProduct = Category;
			dwnload_file_path = "http://203.0.113.10/catalog/"+selectedProduct+".zip";
			String zip_file_path = getFilesDir().getAbsolutePath();
			final File zip_file = new File(zip_file_path, selectedProduct+".zip");
			// A zip already on disk skips the network; otherwise a connection is required.
			if(checkFile(zip_file)) {
				loadProducts();
			} else {
				if(ExtUtil.isNetworkAvailable(getApplicationContext())){
					showProgress(dwnload_file_path);
					new Thread(new Runnable() {
						public void run() {
							final URL url;
							try {
								url = new URL(dwnload_file_path);
								// This first connection only learns the content length for the
								// storage check, and downloadFile then opens its own connection.
								// formatSize returns a bare number, so a 5,000,000-byte file logs
								// as 4, with no unit.
								HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
								int contentLength = httpConn.getContentLength();
								if (contentLength == -1) {
									System.out.println("unknown content length");
								} else {
									System.out.println("content length: " + formatSize(contentLength));
								}
								httpConn.getInputStream();
								httpConn.disconnect();
								// The download goes ahead only if free internal bytes exceed the
								// length; an unknown length of -1 always passes.
								if(getAvailableInternalMemorySize()>contentLength){
									// The flag is raised before downloadFile runs on this same
									// worker thread, so the copy loop starts enabled.
									downloadingPC = true;
									downloadFile();
								}else{
									ddialog.dismiss();
									runOnUiThread(new Runnable() {
										public void run() {
											Builder alert = new Builder(MobileProductCatalog.this);
											alert.setTitle("QNET4U");
											alert.setMessage("Device storage is not enough to download the file.");
											alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
												}
											});
											alert.show(); 
										}   
									});
								}
							} catch (Exception ex) {
								ex.printStackTrace();
								ddialog.dismiss();
								showError("File not found.");
							}
						}
					}).start();

				} else {
					Builder alert = new Builder(MobileProductCatalog.this);
					alert.setTitle("QNET4U");
					alert.setMessage("A WiFi or mobile data connection is required to download content.");
					alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alert.show(); 
				}

			}
		}
	}

	/**
	 * Builds five entries from the share_items and share_icons arrays, whose order must match the
	 * positions ShareClickListener switches on.
	 */
	public class ClickListenerForShare implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			shareTitles = getResources().getStringArray(R.array.share_items);
			shareIcons=getResources().obtainTypedArray(R.array.share_icons);

			shareItems=new ArrayList<ShareItem>();
			shareItems.add(new ShareItem(shareTitles[0],shareIcons.getResourceId(0, -1),false,""));
			shareItems.add(new ShareItem(shareTitles[1],shareIcons.getResourceId(1, -1),false,""));
			shareItems.add(new ShareItem(shareTitles[2],shareIcons.getResourceId(2, -1),false,""));
			shareItems.add(new ShareItem(shareTitles[3],shareIcons.getResourceId(3, -1),false,""));
			shareItems.add(new ShareItem(shareTitles[4],shareIcons.getResourceId(4, -1),false,""));

			shareIcons.recycle();

			shareDialog = new Builder(MobileProductCatalog.this);
			View convertView = getLayoutInflater().inflate(R.layout.custom_share_dialog, null);
			shareDialog.setView(convertView);
			shareDialog.setTitle("Share App with:");
			shareDialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			shareList=(ListView)convertView.findViewById(R.id.ll_menuoption);
			shareList.setOnItemClickListener(new ShareClickListener());
			adapter=new ShareListAdapter(getApplicationContext(), shareItems, shareIcons);
			shareList.setAdapter(adapter);
			shareAlert =  shareDialog.create();
			shareAlert.show();
		}	
	}	
	/**
	 * Positions map to channels: 0 email chooser, 1 SMS app, 2 Facebook share dialog, 3 Twitter, 4
	 * WhatsApp. Each sends shareDescription with shareLink, except the Facebook dialog, which
	 * sends only the link.
	 */
	private class ShareClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			shareAlert.dismiss();
			switch (position) {
			case 0:
				Intent email = new Intent(Intent.ACTION_SENDTO);
				Uri uri = Uri.parse("mailto:");
				email.setData(uri);
				email.putExtra(Intent.EXTRA_SUBJECT, "QNET4U");
				email.putExtra(Intent.EXTRA_TEXT, shareDescription+"\n\n"+shareLink);
				startActivity(Intent.createChooser(email, "Choose an Email:"));
				break;
			case 1:
				Uri smsUri = Uri.parse("smsto:");
				Intent intent = new Intent(Intent.ACTION_VIEW, smsUri); 
				intent.putExtra("sms_body", shareDescription+"\n"+shareLink);
				intent.setType("vnd.android-dir/mms-sms");
				startActivity(intent);
				break;
			case 2:
				shareLink();
				break;
			case 3:
				// Picks the first installed text/plain handler whose package starts with
				// "com.twitter"; if there is none, it opens the tweet web intent instead.
				boolean twitterAppFound=false;
				Intent intenttwitter = new Intent(Intent.ACTION_SEND);    
				intenttwitter.setType("text/plain");
				intenttwitter.putExtra(Intent.EXTRA_TEXT, shareDescription+"\n"+shareLink);
				List<ResolveInfo> matchestwit=getPackageManager().queryIntentActivities(intenttwitter, 0);
				for (ResolveInfo info : matchestwit){
					if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")){
						intenttwitter.setPackage(info.activityInfo.packageName);
						twitterAppFound=true;
						break;
					}
				}
				if (twitterAppFound){
					startActivity(intenttwitter);
				}else{
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("http://twitter.com/intent/tweet?text=" +shareDescription+" \n"+shareLink));
					startActivity(i);
				}
				break;
			case 4:
				Intent waIntent = new Intent(Intent.ACTION_SEND);
				waIntent.setType("text/plain");
				String text = shareDescription+"\n"+shareLink;
				waIntent.setPackage("com.whatsapp");
				// setPackage pins the intent to WhatsApp, so startActivity throws
				// ActivityNotFoundException when it is missing, and a dialog is shown instead.
				try{
					waIntent.putExtra(Intent.EXTRA_TEXT, text);
					startActivity(waIntent);
				}catch (ActivityNotFoundException e) {
					ShowDialog("WhatsApp is not installed");
				}
				break;
			default:
				break;
			}
		}
	}

	public class ClickListenerForTutorial implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			// The tutorial opens on top and this screen stays in the back stack.
			Intent i = new Intent(getApplicationContext(), MobileTutorial.class);
			startActivity(i);
			overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}
	}

	public class ClickListenerForHome implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			// Clears "hasRegister" and "IR" in the "User" preferences before returning to
			// MobileMainSelector; FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
			// instance of it, and this screen finishes too.
			getSharedPreferences("User", Context.MODE_PRIVATE).getBoolean("IR", false);
			SharedPreferences settings = getSharedPreferences("User", Context.MODE_PRIVATE);
			Editor editor = settings.edit();
			editor.putBoolean("hasRegister", false);
			editor.putBoolean("IR", false);
			editor.commit();
			
			Intent i = new Intent(getApplicationContext(), MobileMainSelector.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			finish();
		}
	}
}
