/*
 * Shows how far the user has come through a sequence of steps whose completion is kept as boolean
 * flags in the "AppProgress" shared preferences; the Proceed button moves the user on to the next
 * step. Depending on which flags are set, Proceed opens an external enrolment page, offers to
 * stream or download a video, or offers to view online or download a catalog archive. A download
 * starts on the UI thread with showProgress, which builds the dialog and its views, then continues
 * on a worker thread in downloadFile, which streams into the app's files directory and posts
 * progress back with runOnUiThread. The downloading flags pick the screen opened once the file is
 * complete, and cancelDownloadFile stops the copy loop through the volatile cancelDownload flag
 * and removes the partial file. Finished steps are written back to the preferences, and onResume
 * re-reads them to redraw the progress.
 */
package com.pridelor.qnet4u;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.pridelor.qnet4u.adapter.MenuOptionListAdapter;
import com.pridelor.qnet4u.model.MenuOptionItem;
import com.pridelor.qnet4u.utilities.ExtUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Gamification extends Activity
{
	TextView tvProgress;
	ImageView imgProgress;
	Button btnProceed, btnBack;
	LinearLayout step1, step2, step3, step4;
	
	/**
	 * Name of the preferences file holding the step flags under the keys lvStatus, mmStatus,
	 * pcStatus and juStatus; every read and write here uses MODE_PRIVATE.
	 */
	public static final String PREFS_NAME = "AppProgress";
	/**
	 * Cached copies of the step flags, loaded in onCreate and again in onResume; the Proceed
	 * listener branches on these cached values, while downloads and option choices write straight
	 * to the preferences.
	 */
	public boolean lvstatus, mmstatus, pcstatus, justatus;
		
    /**
     * Progress bar inside the download dialog; only showProgress assigns it, so showProgress has
     * to run before downloadFile touches it.
     */
    public ProgressBar pb;
    Dialog ddialog;
    
    /**
     * URL of the file offered by the current option menu, set by the Proceed listener before the
     * menu is shown and read later by the option listeners and by downloadFile on worker threads.
     */
    public String dwnload_file_path = null;
    public CharSequence[] lp_option;
    public String[] lp_optionItems;
    public List<String> lp_optionlist = new ArrayList<String>();
    ImageView ivcanceldownload;
    /**
     * Whichever of these is true tells downloadFile and cancelDownloadFile which file is in
     * flight; a worker thread sets one just before calling downloadFile, and the completion or
     * cancel path sets it back to false.
     */
    public boolean downloadingLV = false;
    public boolean downloadingMM = false;
    public boolean downloadingPC = false;
    /**
     * Written on the UI thread by cancelDownloadFile and read in the worker's read loop; volatile
     * makes the write visible to that loop so it stops at the next buffer.
     */
    public volatile boolean cancelDownload = false;
    /**
     * Byte counts shared between the worker thread and the progress runnables it posts; as
     * doubles, the megabyte and percentage arithmetic divides without truncation.
     */
    double downloadedSize = 0;
    double totalSize = 0;
    TextView cur_val;
    TextView cur_val_percentage;
    
    /**
     * State of the option menu currently shown; whichever item listener handles the choice
     * dismisses menuOptionAlert.
     */
    private ArrayList<MenuOptionItem> optionItems;
	private ListView optionList;
    public AlertDialog menuOptionAlert;
    public AlertDialog.Builder menuOptionDialog;
    private MenuOptionListAdapter adapterMenuOption;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.gamification);
        
        // Registering the tracker as default lets the Proceed listener fetch it with
        // getDefaultTracker when it logs the enrolment view.
        Tracker tracker = GoogleAnalytics.getInstance(Gamification.this).getTracker("UA-XXXXXXXX-X");
        GoogleAnalytics.getInstance(Gamification.this).setDefaultTracker(tracker);
        
        // Restore preferences
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// A flag that was never written reads as false, so a first launch shows no step as done.
		lvstatus = settings.getBoolean("lvStatus", false);		
		mmstatus = settings.getBoolean("mmStatus", false);
		pcstatus = settings.getBoolean("pcStatus", false);
		justatus = settings.getBoolean("juStatus", false);
		
    	Typeface face = Typeface.createFromAsset(getAssets(), "fonts/helvetica_neue.ttf");
    	
    	step1 = (LinearLayout) findViewById(R.id.ll_step1);
    	step2 = (LinearLayout) findViewById(R.id.ll_step2);
    	step3 = (LinearLayout) findViewById(R.id.ll_step3);
    	step4 = (LinearLayout) findViewById(R.id.ll_step4);    	

    	btnProceed = (Button) findViewById(R.id.btn_proceed);
    	btnProceed.setOnClickListener(new ClickListenerForProceed());
    	
    	btnBack = (Button) findViewById(R.id.btn_gback);
    	btnBack.setOnClickListener(new ClickListenerForBack());
    	
    	tvProgress = (TextView) findViewById(R.id.tv_progress_message);
    	imgProgress = (ImageView) findViewById(R.id.img_progress);
    	
    	tvProgress.setTypeface(face);
    	
    	// Step three needs all three flags; step two needs only lvStatus and pcStatus, so mmStatus
    	// alone changes nothing. When neither case holds, the message and image stay as the layout
    	// defines them.
    	if(lvstatus == true && mmstatus == true && pcstatus == true)
    	{
	    	tvProgress.setText("You have just taken the third step to a life-changing QNET journey");
    		imgProgress.setImageResource(R.drawable.step3);
    		imgProgress.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	}
    	else
    	{
    		if(lvstatus == true && pcstatus == true)
    		{
		    	tvProgress.setText("You have just taken the second step to a life-changing QNET journey");
    			imgProgress.setImageResource(R.drawable.step2);
    			imgProgress.setScaleType(ImageView.ScaleType.FIT_CENTER);
    		}	
    	}
    }
    
    /**
     * Runs after onCreate and on every return to this screen; its branches match those in
     * onCreate, so both must change together when the step rules change.
     */
    protected void onResume()
    {
    	super.onResume();
    	
    	// Read again: a screen opened from here may have taken a step meanwhile.
    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	lvstatus = settings.getBoolean("lvStatus", false);
    	mmstatus = settings.getBoolean("mmStatus", false);
    	pcstatus = settings.getBoolean("pcStatus", false);
    	justatus = settings.getBoolean("juStatus", false);

    	if(lvstatus == true && mmstatus == true && pcstatus == true)
    	{
    		tvProgress.setText("You have just taken the third step to a life-changing QNET journey");
    		imgProgress.setImageResource(R.drawable.step3);
    		imgProgress.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	}
    	else
    	{
    		if(lvstatus == true && pcstatus == true)
    		{
    			tvProgress.setText("You have just taken the second step to a life-changing QNET journey");
    			imgProgress.setImageResource(R.drawable.step2);
    			imgProgress.setScaleType(ImageView.ScaleType.FIT_CENTER);
    		}	
    	}
    }
    
    /**
     * Free space in bytes on the data partition, where downloadFile writes: available blocks times
     * block size, in long arithmetic, e.g. 250000 blocks of 4096 bytes give 1,024,000,000.
     */
    public static long getAvailableInternalMemorySize()
    {
    	File path = Environment.getDataDirectory();
    	StatFs stat = new StatFs(path.getPath());
    	long blockSize = stat.getBlockSize();
    	long availableBlocks = stat.getAvailableBlocks();
    	return availableBlocks * blockSize;
    }

    // Returns the size scaled down to KB or MB; the formatted text is built but not returned.
    public static long formatSize(long size)
    {
    	String suffix = null;
    	// Integer division scales at most twice: 5,000,000 bytes becomes 4882 KB, then 4 MB, and 4
    	// is returned; 900 bytes is returned unchanged.
    	if (size >= 1024)
    	{
    		suffix = "KB";
    		size /= 1024;
    		if (size >= 1024)
    		{
    			suffix = "MB";
				size /= 1024;
			}
		}
    	StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
    	// Commas go in every three digits from the right, e.g. 1234567 becomes 1,234,567; three
    	// digits or fewer get none.
    	int commaOffset = resultBuffer.length() - 3;
		while (commaOffset > 0)
		{
			resultBuffer.insert(commaOffset, ',');
			commaOffset -= 3;
		}
		if (suffix != null)
			resultBuffer.append(suffix);
		return size;
    }
    
    /**
     * Only existence is checked, so any file with the expected name counts as already downloaded;
     * this is why the failure and cancel paths delete their file.
     */
    public static boolean checkFile(File file)
    {
		if(file.exists())
			return true;
		else
			return false;
    }
    
	/**
	 * Runs on a worker thread started by an option listener, after showProgress has created
	 * ddialog, pb and the text views; the filename decides both the target file in the app's files
	 * directory and which screen opens afterwards.
	 */
	void downloadFile(final String filename){
	    
		pb.setProgress(0);
			
	    Environment.getExternalStorageDirectory();
	    String destination_path = Gamification.this.getFilesDir().getAbsolutePath();
	    Log.d("Destination Path: ", destination_path);   
	    
	    File file = new File(destination_path, filename);
	    
		try {
			
			// Uses the URL left in dwnload_file_path by the Proceed listener, so that field must
			// be set before this call.
			URL url = new URL(dwnload_file_path);
			
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			Log.d("Connection: ", "Success");

			FileOutputStream fileOutput = new FileOutputStream(file);
            
			// getContentLength gives -1 when the server sends no length; the value becomes the
			// progress bar's maximum and the total in the MB text.
			totalSize = urlConnection.getContentLength();
			
			InputStream inputStream = urlConnection.getInputStream();

			// Views may only be touched on the UI thread, so each progress change is posted with
			// runOnUiThread.
			runOnUiThread(new Runnable() {
				public void run() {
					pb.setMax((int) totalSize);
				}
			});
			

            byte[] buffer = new byte[1024];
            int bufferLength = 0;
            
            // The copy only happens while one of the downloading flags is set; cancelDownload is
            // cleared first so a cancel left over from an earlier download does not stop this one
            // at once.
            if(downloadingLV || downloadingMM || downloadingPC)
            {
            	cancelDownload = false;
            	while ( (bufferLength = inputStream.read(buffer)) > 0 ) 
	            {
            		// A cancel leaves the loop at the next 1024-byte buffer; by then
            		// cancelDownloadFile has cleared the downloading flag and deleted the file.
            		if(cancelDownload)
	            	{
	            		break;
	            	}
	            	else
		            {
	            		fileOutput.write(buffer, 0, bufferLength);
	            		downloadedSize += bufferLength;
	
	            		runOnUiThread(new Runnable() {
							public void run() {
								pb.setProgress((int) downloadedSize);
								// Example: 4,194,304 of 8,388,608 bytes gives 50.0, shown as
								// "4.00MB / 8.00MB" and "50%"; the percentage is cut to a whole
								// number.
								float per = ((float) downloadedSize/(int) totalSize) * 100;	
								
								cur_val.setText(String.format("%.2f", downloadedSize/1024/1024) + "MB / " +String.format("%.2f", totalSize/1024/1024 )+ "MB"); 
								cur_val_percentage.setText((int) per + "%"); 
							}
						});
		            }
	            }
            
            }
            
            // Streams are closed after both a full copy and a cancel, and the completion runnable
            // below is posted either way.
            fileOutput.close();
            inputStream.close();
            urlConnection.disconnect();
            
            runOnUiThread(new Runnable() {
		            public void run() {    
		            	pb.setProgress(0);
		            	downloadedSize = 0;
		            	ddialog.dismiss();
		            	
	            		//		LIVING PROOF
		            	if(filename.contains("living"))
		            	{
			            	if(downloadingLV)
			            	{
			            		downloadingLV = false;
				            	Intent i = new Intent(getApplicationContext(), LivingProof.class);
			            		startActivity(i);
			            		finish();
			            	}
		            	}
			            	
		            	//		MAKING MONEY
		            	else if(filename.contains("make"))
		            	{
			            	if(downloadingMM)
			            	{
			            		downloadingMM = false;
			            		
								// The step is stored only after the copy loop ends with the flag
								// still set, so a failed or cancelled download leaves mmStatus as
								// it was.
								SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					            SharedPreferences.Editor editor = settings.edit();
					            editor.putBoolean("mmStatus", true);
					            editor.commit();    
			            		
				            	Intent i = new Intent(getApplicationContext(), MakingMoney.class);
			            		startActivity(i);
			            		finish();
			            	}
		            	}
			            	
		            	//		PRODUCT CATALOG
		            	else
		            	{
		            		if(downloadingPC)
		            		{
		            			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					            SharedPreferences.Editor editor = settings.edit();
					            editor.putBoolean("pcStatus", true);
					            editor.commit();  

		            			downloadingPC = false;
		            			loadCatalog();
		            		}
		            	}
		            }
		    });
			
		} 
		catch (final MalformedURLException e) {
			showError(e.getMessage());
			// The partial file is removed so checkFile does not later treat it as finished;
			// progress and the dialog are reset so the next attempt starts from zero.
			if(file.exists()){
				file.delete();
			}
			pb.setProgress(0);
		    downloadedSize = 0;
		    ddialog.dismiss();
			e.printStackTrace();
		}
		catch (final IOException e) {
			showError(e.getLocalizedMessage());
			if(file.exists()){
				file.delete();
			}
			pb.setProgress(0);
		    downloadedSize = 0;
		    ddialog.dismiss();
			e.printStackTrace();
		}
		catch (final Exception e) {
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
	 * Both callers run on the UI thread, which matters: the Handler below is created when this
	 * Runnable is built, so it binds to the main looper and its timer and activity start run
	 * there.
	 */
	void loadCatalog()
	{
		final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Loading", true);
		progressDialog.setCancelable(false);
		new Thread(new Runnable() {

			public void run() {
			   try {
				   
				   	// Both Catalog calls run on the worker thread; a throw from either skips the
				   	// success message.
				   	Catalog.setVariables(Gamification.this, getApplicationContext());
				   	Catalog.setAssets(Gamification.this);
				   	
				   	threadMsg("000", "Ok");
			   } catch (Exception e) {
	            	// Catalog has shown the error: the dialog closes and no page screen opens.
	            	progressDialog.dismiss();
	            	Log.d("Exception", String.valueOf(e.getMessage()));
	           }
			}
			
			private void threadMsg(String code, String msg) 
	        {
	        	// Only a non-empty message is sent; the single caller passes "Ok", so success
	        	// always reaches the handler.
	        	if (!msg.equals(null) && !msg.equals("")) 
				{
					Message msgObj = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putString("code", code);
					b.putString("message", msg);
					msgObj.setData(b);
					handler.sendMessage(msgObj);
				}
	        }
			
			// Create handler to receive successful call
			private final Handler handler = new Handler() 
			{
				@Override
				public void handleMessage(Message msg) 
				{
					// Waits 3000 ms, ticking each second with no action, then dismisses the dialog
					// and opens MobileProductDesc with a right-to-left slide; finish removes this
					// screen from the back stack.
					new CountDownTimer(3000, 1000) 
			    	{
						public void onTick(long millisUntilFinished) 
						{
						}

						public void onFinish() 
						{
							progressDialog.dismiss();
				        	
				        	Intent i = new Intent(getApplicationContext(), MobileProductDesc.class);
							startActivity(i);
							overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
							finish();
						}
					}.start();	
				}
			};
			
		}).start();
	}
	
    /**
     * Posting the toast through runOnUiThread lets the worker threads report errors through this
     * method.
     */
    void showError(final String err){
		runOnUiThread(new Runnable() {
		    public void run() {
		    	Toast.makeText(Gamification.this, err, Toast.LENGTH_LONG).show();
		    }
		});
    }
    
	/**
	 * Builds a fresh non-cancellable dialog on each call and stores it, with its progress bar and
	 * text views, in the fields that downloadFile and cancelDownloadFile use; the cancel icon is
	 * the user's only way out.
	 */
	void showProgress(String file_path){
	   
		ddialog = new Dialog(Gamification.this);
		ddialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ddialog.setCanceledOnTouchOutside(false);
		ddialog.setCancelable(false);
		
		ddialog.setContentView(R.layout.download_progress_dialog);
		ddialog.setTitle("Download Progress");

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		int width = size.x;
		int height = size.y;
		
		int margin_div = 9;
		
		// The dialog is the screen width minus a ninth of it, e.g. 1080 pixels gives a margin of
		// 120 and a dialog 960 wide; height wraps the content.
		int margin = width / margin_div;
		
		ddialog.getWindow().setLayout(width - margin, ViewGroup.LayoutParams.WRAP_CONTENT);

		ivcanceldownload = (ImageView) ddialog.findViewById(R.id.iv_cancel_download);
		
		ivcanceldownload.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				cancelDownloadFile();
			}
		});
		
		TextView text = (TextView) ddialog.findViewById(R.id.tv1);
		text.setText("Downloading...");
		cur_val = (TextView) ddialog.findViewById(R.id.cur_pg_tv);
		cur_val.setText("Starting download...");
		cur_val_percentage = (TextView) ddialog.findViewById(R.id.cur_pg_tv_percentage);
		ddialog.show();
		
		
		
		pb = (ProgressBar) ddialog.findViewById(R.id.progress_bar);
		pb.setProgress(0);
		pb.getProgressDrawable().setColorFilter(Color.parseColor("#F37420"), PorterDuff.Mode.SRC_ATOP);
		
	}

    /**
     * Sets cancelDownload first, then, for the first downloading flag that is true, dismisses the
     * dialog, clears that flag and deletes the file by its fixed name, the same name passed to
     * downloadFile. With no download running only cancelDownload is set, and the next download
     * clears it before copying.
     */
    void cancelDownloadFile()
    {
	    cancelDownload = true;
	    
	    String destination_path = Gamification.this.getFilesDir().getAbsolutePath();
	    
	    if(downloadingLV)
	    {
	    	ddialog.dismiss();
	    	downloadingLV = false;
	    	
			File file = new File(destination_path, "living_proofv2.mp4");
			if(file.exists()){
				file.delete();
			}
			pb.setProgress(0);
		    downloadedSize = 0;
	    }
	    else if(downloadingMM)
	    {
	    	ddialog.dismiss();
		    downloadingMM = false;
		    
		    File file = new File(destination_path, "make_moneyv2.mp4");
		    if(file.exists()){
		    	file.delete();	
		    }
			pb.setProgress(0);
			downloadedSize = 0;
	    }
	    else
	    {
	    	if(downloadingPC)
	    	{
	    		ddialog.dismiss();
	    		downloadingPC = false;
	    		
			    File file = new File(destination_path, "catalog.zip");
		    	if(file.exists()){
		    		file.delete();
		    	}
		    	pb.setProgress(0);
		    	downloadedSize = 0;
	    	}
	    }
    }
    
    /**
     * Called when the user leaves through Home or a similar action, so a download in progress is
     * cancelled and its file removed.
     */
    @Override
	protected void onUserLeaveHint() 
    {
		super.onUserLeaveHint();
		cancelDownloadFile();
	}
	
	/**
	 * Back goes explicitly to the main menu with a left-to-right slide, and this screen is
	 * finished; the back button does the same.
	 */
	@Override
	public void onBackPressed()
	{
        Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
		startActivity(i);
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
		finish();
	}

	/**
	 * Proceed chooses by the cached flags: all three done leads to enrolment, lvStatus with
	 * pcStatus leads to the video step, lvStatus alone leads to the catalog step, and with
	 * lvStatus unset the click does nothing.
	 */
	public class ClickListenerForProceed implements View.OnClickListener 
	{
		public void onClick(View v) 
		{
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			
			if(lvstatus == true && mmstatus == true && pcstatus == true)
			{
		        // The enrolment branch needs a connection; it checks first and logs a screen view
		        // named ENROL NOW - PROSPECT before showing the dialog.
		        if(ExtUtil.isNetworkAvailable(getApplicationContext()))
		        {
			        Tracker defaultTracker = GoogleAnalytics.getInstance(Gamification.this).getDefaultTracker();
			        defaultTracker.send(MapBuilder.createAppView().set("&cd", "ENROL NOW - PROSPECT").build());
			        
					AlertDialog.Builder alert = new AlertDialog.Builder(Gamification.this);
					alert.setTitle("QNET4U");

					View convertView = getLayoutInflater().inflate(R.layout.custom_referrer_message_dialog, null);
					alert.setView(convertView);

			        alert.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
			            public void onClick(final DialogInterface dialog, final int which) {}
			        });
			        
			        // OK is wired as the negative button and Cancel as the positive one; only OK
			        // opens the enrolment page in the browser.
			        alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			            public void onClick(final DialogInterface dialog, final int which) {
							dialog.dismiss();

							Intent httpIntent = new Intent(android.content.Intent.ACTION_VIEW);
							httpIntent.setData(Uri.parse("http://m.enrolment-site.example/MVO/SixSteps/step1.aspx"));
							startActivity(httpIntent);
			            }
			        });
			        alert.show();
		        }
		        else
		        {
		        	AlertDialog.Builder alert = new AlertDialog.Builder(Gamification.this);
		    		
		    		alert.setTitle("QNET4U");
		    		alert.setMessage("A WiFi or mobile data connection is required to proceed.");
		    		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    		  public void onClick(DialogInterface dialog, int whichButton) {
		    		  }
		    		});
		    		alert.show();
		        }
			}
			else
			{
				if(lvstatus == true && pcstatus == true)
				{
					// The URL is stored before the existence check so the option listener finds it
					// if the menu is shown; the check looks for make_moneyv2.mp4, the name the
					// download writes.
					dwnload_file_path = "https://media-host.example/shared/static/making_money.mp4";
				    String videoDirectory = Gamification.this.getFilesDir().getAbsolutePath();
				    File makingMoneyVideo = new File(videoDirectory, "make_moneyv2.mp4");
			    	// A video already on disk counts as the step done: mmStatus is stored and the
			    	// local player opens without a menu.
			    	if(checkFile(makingMoneyVideo))
			    	{
						SharedPreferences.Editor editor = settings.edit();
			            editor.putBoolean("mmStatus", true);
			            editor.commit();    

			        	Intent i = new Intent(getApplicationContext(), MakingMoney.class);
			    		startActivity(i);
			    		finish();
			    	}
			    	else
			    	{				    		
			    		// Item order matches the positions read by MenuOptionMakingClickListener:
			    		// position 0 streams, position 1 downloads.
			    		optionItems = new ArrayList<MenuOptionItem>();
			    		optionItems.clear();
			    		
			    		optionItems.add(new MenuOptionItem("Play", "Requires internet connectivity. Quality of content depends on Internet speed."));
			    		optionItems.add(new MenuOptionItem("Download", "8.94 MB. View content anytime, online or offline."));
			    		
					    menuOptionDialog = new AlertDialog.Builder(Gamification.this);

					    View convertView = getLayoutInflater().inflate(R.layout.custom_menuoption_dialog, null);
					    menuOptionDialog.setView(convertView);
					    menuOptionDialog.setTitle("Select Option:");
		
					    menuOptionDialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
					        public void onClick(final DialogInterface dialog, final int which) {
					        	dialog.cancel();
					        }
					    });
					    
					    optionList = (ListView) convertView.findViewById(R.id.ll_menuoption);
					    optionList.setOnItemClickListener(new MenuOptionMakingClickListener());
					    
					    adapterMenuOption = new MenuOptionListAdapter(getApplicationContext(), optionItems);
					    optionList.setAdapter(adapterMenuOption);
					    
					    menuOptionAlert = menuOptionDialog.create();
					    menuOptionAlert.show();
		
			    	}
				}
				else
				{
					if(lvstatus == true)
					{
						// Same pattern as the video branch: the catalog URL is stored, an existing
						// catalog.zip goes straight to loadCatalog, and otherwise the menu offers
						// viewing online at position 0 or downloading at position 1.
						dwnload_file_path = "http://203.0.113.10/content/catalog.zip";
					    String zip_file_path = Gamification.this.getFilesDir().getAbsolutePath();
					    File zip_file = new File(zip_file_path, "catalog.zip");
				    	if(checkFile(zip_file))
				    	{
			        		loadCatalog();
				    	}
				    	else
				    	{
				    		optionItems = new ArrayList<MenuOptionItem>();
				    		optionItems.clear();
				    		
				    		optionItems.add(new MenuOptionItem("View Online", "Requires internet connectivity. Quality of content depends on Internet speed."));
				    		optionItems.add(new MenuOptionItem("Download", "12.1 MB. View content anytime, online or offline."));
				    		
						    menuOptionDialog = new AlertDialog.Builder(Gamification.this);
	
						    View convertView = getLayoutInflater().inflate(R.layout.custom_menuoption_dialog, null);
						    menuOptionDialog.setView(convertView);
						    menuOptionDialog.setTitle("Select Option:");
			
						    menuOptionDialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
						        public void onClick(final DialogInterface dialog, final int which) {
						        	dialog.cancel();
						        }
						    });
						    
						    optionList = (ListView) convertView.findViewById(R.id.ll_menuoption);
						    optionList.setOnItemClickListener(new MenuOptionCatalogClickListener());
					    
						    adapterMenuOption = new MenuOptionListAdapter(getApplicationContext(), optionItems);
						    optionList.setAdapter(adapterMenuOption);
						    
			        
						    menuOptionAlert = menuOptionDialog.create();
						    menuOptionAlert.show();
				    	}
				    			    	
			    	}
				}
			}
		}
	}
	
	/**
	 * Position 0 stores pcStatus before opening the online view; this screen is not finished, so
	 * returning to it runs onResume, which picks up the new flag.
	 */
	private class MenuOptionCatalogClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			menuOptionAlert.dismiss();
			
	        switch (position) {
	            case 0:
					menuOptionAlert.dismiss();
			        
			        if(ExtUtil.isNetworkAvailable(getApplicationContext()))
			        {
			        	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			            SharedPreferences.Editor editor = settings.edit();
			            editor.putBoolean("pcStatus", true);
			            editor.commit(); 
			            
			            Intent i = new Intent(getApplicationContext(), MobileProductDescOnline.class);
			    		startActivity(i);
			    		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			        }
			        else
			        {
			    		AlertDialog.Builder alert = new AlertDialog.Builder(Gamification.this);
						
						alert.setTitle("QNET4U");
						alert.setMessage("A WiFi or mobile data connection is required to view content.");
						alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int whichButton) {
						  }
						});
						alert.show();
			        }
	            	break;
	            case 1:
					menuOptionAlert.dismiss();
					
					boolean status = true;
					if(status)
					{
				        if(ExtUtil.isNetworkAvailable(getApplicationContext()))
				        {
					        showProgress(dwnload_file_path);
					        
							new Thread(new Runnable() {
								public void run() {
									// One connection is opened only to learn the content length
									// and check free space; downloadFile then opens a second one
									// for the data, both on this worker thread.
									try {
								        URL url = new URL(dwnload_file_path);
								        HttpURLConnection httpConn = (HttpURLConnection)url.openConnection();
								        
								        int contentLength = httpConn.getContentLength();
								        
								        if (contentLength == -1) {
								            System.out.println("unknown content length");
								        }
								        else {
								            System.out.println("content length: " + formatSize(contentLength));
								        }
								        httpConn.getInputStream();
								        httpConn.disconnect();
								        
								        // With an unknown length of -1 any free space passes the
								        // check, so the download starts anyway.
								        if (getAvailableInternalMemorySize() > contentLength) 
								        {
								        	downloadingPC = true;
								        	downloadFile("catalog.zip");
								        } 
								        else 
								        {
								        	ddialog.dismiss();

								        	runOnUiThread(new Runnable() 
											{
											    public void run() {
											    	
											    	AlertDialog.Builder alert = new AlertDialog.Builder(Gamification.this);
													
													alert.setTitle("QNET4U");
													alert.setMessage("Device storage is not enough to download the file.");
													alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
														  public void onClick(DialogInterface dialog, int whichButton) {
														  }
													});
													alert.show();
											    }
										    });
								        }
								        
							        } 
									catch (final Exception e) {
										e.printStackTrace();
									    ddialog.dismiss();
									    // downloadFile handles its own errors, so this catches
									    // failures in the connection and size check, each reported
									    // with the same fixed message.
									    showError("File not found.");					    	
									}
								}
							}).start();
						}
				        else
				        {
				    		AlertDialog.Builder alert = new AlertDialog.Builder(Gamification.this);
							
							alert.setTitle("QNET4U");
							alert.setMessage("A WiFi or mobile data connection is required to download content.");
							alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							  public void onClick(DialogInterface dialog, int whichButton) {
							  }
							});
							alert.show();
				        }
					}
					break;
				}
			}
		}
	
	/**
	 * Unlike the catalog listener, streaming here finishes this screen after storing mmStatus, and
	 * downloading writes make_moneyv2.mp4 so a later Proceed finds it through checkFile.
	 */
	private class MenuOptionMakingClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			menuOptionAlert.dismiss();
			
	        switch (position) {
	            case 0:
					menuOptionAlert.dismiss();
			        
		        	if(ExtUtil.isNetworkAvailable(getApplicationContext()))
		        	{
		        		SharedPreferences   
			        	settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		        		SharedPreferences.Editor editor = settings.edit();
		        		editor.putBoolean("mmStatus", true);
		        		editor.commit();    
		        		
		        		Intent i = new Intent(getApplicationContext(), MakingMoneyStreamNew.class);
		        		startActivity(i);
		        		finish();
		        	}
		        	else
		        	{
		        		AlertDialog.Builder alert = new AlertDialog.Builder(Gamification.this);
		        	    
		        	    alert.setTitle("QNET4U");
		        	    alert.setMessage("A WiFi or mobile data connection is required to play video content.");
		        	    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        	      public void onClick(DialogInterface dialog, int whichButton) {
		        	      }
		        	    });
		        	    alert.show();
		        	}
	            	break;
	            case 1:
					menuOptionAlert.dismiss();
					
		        	if(ExtUtil.isNetworkAvailable(getApplicationContext()))
		        	{
						showProgress(dwnload_file_path);
				        
						new Thread(new Runnable() {
							public void run() {
								try {
							        URL url = new URL(dwnload_file_path);
							        HttpURLConnection httpConn = (HttpURLConnection)url.openConnection();
							        
							        int contentLength = httpConn.getContentLength();
							        
							        if (contentLength == -1) {
							            System.out.println("unknown content length");
							        }
							        else {
							            System.out.println("content length: " + formatSize(contentLength));
							        }
							        httpConn.getInputStream();
							        httpConn.disconnect();
							        
							        if (getAvailableInternalMemorySize() > contentLength) 
							        {
							        	// The flag is set on the worker thread before
							        	// downloadFile, whose copy loop runs only while a
							        	// downloading flag is true.
							        	downloadingMM = true;
							        	downloadFile("make_moneyv2.mp4");
							        } 
							        else 
							        {
							        	ddialog.dismiss();

							        	runOnUiThread(new Runnable() 
										{
										    public void run() {
										    	
										    	AlertDialog.Builder alert = new AlertDialog.Builder(Gamification.this);
												
												alert.setTitle("QNET4U");
												alert.setMessage("Device storage is not enough to download the file.");
												alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
													  public void onClick(DialogInterface dialog, int whichButton) {
													  }
												});
												alert.show();
										    }
									    });
							        }
							        
						        } 
								catch (final Exception e) {
									e.printStackTrace();
								    ddialog.dismiss();
								    showError("File not found.");					    	
								}
							}
						}).start();
		        	}
		        	else
		        	{
	        			AlertDialog.Builder alert = new AlertDialog.Builder(Gamification.this);
        	    
	        	    	alert.setTitle("QNET4U");
	        	    	alert.setMessage("A WiFi or mobile data connection is required to download video content.");
	        	    	alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        	      	public void onClick(DialogInterface dialog, int whichButton) {
	        	      	}
	        	    });
	        	    alert.show();
		        	}
		        	break;
				}
	        }
		}

    /**
     * Same destination and animation as onBackPressed.
     */
    public class ClickListenerForBack implements View.OnClickListener 
    {
		public void onClick(View v) 
		{
			Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
			startActivity(i);
			overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			finish();
		}
	}

}
