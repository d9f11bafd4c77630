/*
 * Drives the main menu screen: it wires buttons for two downloadable videos and a PDF catalog,
 * plus sharing, the tutorial, language and sign-up, and decides for each item whether to open a
 * local copy, offer an update or download it. Freshness is tracked in the "User" preferences by
 * pairing each KEY_* value (the server file name of the last completed local copy) with a
 * SOURCE_FILE_* value (the name the server reports at launch), both taken from the
 * Content-Disposition header. A download runs on a worker thread through downloadFile. It is
 * steered by the downloadingLV/MM/PC flags and by the cancelDownload flag that cancelDownloadFile
 * sets from the UI thread, and it sends progress back through runOnUiThread. Sharing chains up to
 * three network callbacks (login when needed, personal link, share link) before showShareMenu
 * builds a Branch link and the channel picker.
 */
package com.pridelor.qnet4u;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.provider.Telephony;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.pridelor.qnet4u.adapter.MenuOptionListAdapter;
import com.pridelor.qnet4u.adapter.ShareListAdapter;
import com.pridelor.qnet4u.model.MenuOptionItem;
import com.pridelor.qnet4u.model.ShareItem;
import com.pridelor.qnet4u.utilities.ExtUtil;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class MobileMainMenu extends AppCompatActivity {
	ImageView btnShare, btnTutorial, btnHome, btnIWantYou;
	LinearLayout btnLivingProof, btnMakingMoney, btnProductCatalog, btnJoinUs;
	/**
	 * irLogin, rememberMe and hasRegister mirror the IR, RememberMe and hasRegister flags of the
	 * "User" preferences; onCreate and onResume reload them, and onResume uses irLogin and
	 * hasRegister to decide which item buttons get listeners.
	 */
	public boolean irLogin;
	public boolean rememberMe;
	public boolean hasRegister;
	/**
	 * Preferences file holding the lvStatus, mmStatus, pcStatus and juStatus flags that are read
	 * on create and on resume.
	 */
	public static final String PREFS_NAME = "AppProgress";
	private CharSequence[] language;
	private ImageView languageIcon;
	private TextView languageLabel;
	private String[] languageItems;
	RelativeLayout languageSettings;
	/**
	 * Shared singletons: connection sends the HTTP requests whose callbacks are defined below, and
	 * parser keeps the result of the latest parse (successful, message, url), which those
	 * callbacks read right after parsing.
	 */
	private final Connection connection = Connection.getInstance();
	private final ConnectionParser parser = ConnectionParser.getInstance();
	/**
	 * Filled by the plink lookup in onCreate: code holds the parts of the first result line, and
	 * description holds the second line split into key and value.
	 */
	public String[] code = new String[] {};
	public String[] description = new String[] {};
	/**
	 * shareLink starts empty and is set at the end of onCreate from the stored shareURL;
	 * showShareMenu may replace it once a Branch link arrives. shareDescription is the text placed
	 * before the link in every share channel except Facebook.
	 */
	public String shareLink = "", shareDescription = "QNET4U is a free app to give your prospects a takeaway that has emotion, professionalism and style!";
	/**
	 * Source address of the item last clicked; the three item click listeners set it, and
	 * startProcess, the download threads and downloadFile read it.
	 */
	public String dwnload_file_path = null;
	public List<String> lp_optionlist = new ArrayList<String>();
	public CharSequence[] lp_option;
	public String[] lp_optionItems;
	public ProgressDialog loadingDialog;
	public AlertDialog.Builder progressDialog;
	public boolean mmstatus;
	public boolean pcstatus;
	public boolean justatus;
	public boolean lvstatus;
	public Configuration config;
	public AlertDialog.Builder menuOptionDialog;
	public AlertDialog menuOptionAlert;
	private MenuOptionListAdapter adapterMenuOption;
	private ArrayList<MenuOptionItem> optionItems;
	private ListView optionList;
	public AlertDialog.Builder shareDialog;
	public AlertDialog shareAlert;
	/**
	 * One of these is set just before downloadFile is called. downloadFile tests them in the order
	 * LV, MM, PC to choose which KEY_* entry it clears and refills, and its completion step checks
	 * the flag again so that a download cleared by cancelDownloadFile does not open the item.
	 */
	public boolean downloadingLV = false;
	public boolean downloadingMM = false;
	public boolean downloadingPC = false;
	private ProgressDialog myProgress;
	/**
	 * Written by cancelDownloadFile on the UI thread and read inside the download loop on a worker
	 * thread; volatile makes the write visible to that thread.
	 */
	public volatile boolean cancelDownload = false;
	Dialog ddialog;
	public ProgressBar pb;
	ImageView ivcanceldownload;
	/**
	 * Byte counts of the running download, kept as doubles for the MB and percent display;
	 * downloadedSize is reset to 0 on completion, on failure and on cancel.
	 */
	double downloadedSize = 0;
	double totalSize = 0;
	TextView cur_val, cur_val_percentage;
	List<String> languageList = new ArrayList<>();
	private ArrayList<ShareItem> shareItems;
	private TypedArray shareIcons;
	private String[] shareTitles;
	private ListView shareList;
	private ShareListAdapter adapter;
	ImageView imgShare;

	/**
	 * Free bytes on the data partition.
	 */
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		// Available block count times block size gives bytes; both values are longs, so a
		// partition of many gigabytes does not overflow the product.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	/**
	 * Scales a byte count down to KB and then to MB by integer division and returns the scaled
	 * number, not text. Example: 3,000,000 becomes 2929 after the first division and 2 after the
	 * second, so the result is 2. A value below 1024 comes back unchanged.
	 */
	public static long formatSize(long size) {
		String suffix = null;

		if (size >= 1024) {
			suffix = "KB";
			size /= 1024;
			if (size >= 1024) {
				suffix = "MB";
				size /= 1024;
			}
		}

		// Groups digits from the right in threes: 1234567 has length 7, so commas go in at offset
		// 4 and then offset 1, giving 1,234,567.
		StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

		int commaOffset = resultBuffer.length() - 3;
		while (commaOffset > 0) {
			resultBuffer.insert(commaOffset, ',');
			commaOffset -= 3;
		}

		if (suffix != null)
			resultBuffer.append(suffix);
		return size;
	}

	/**
	 * True when the path exists; startProcess uses it to decide whether a local copy can be opened
	 * directly.
	 */
	public static boolean checkFile(File file) {
		if (file.exists())
			return true;
		return false;
	}

	/**
	 * Masks the size bits of screenLayout, so large and extra-large screens count as tablets and
	 * small and normal screens return false.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	/**
	 * Sets the screen up in this order: file-name lookups, first-run tutorial, language row,
	 * analytics tracker, status flags, fixed button listeners, then the share URL. Item buttons
	 * other than living proof are wired in onResume instead.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_menu);

		// This editor is shared by the three header callbacks below. Each one writes a single
		// SOURCE_FILE_* key, and the click listeners compare that key with the matching KEY_*.
		final SharedPreferences preferences = getSharedPreferences("User", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();

		myProgress = new ProgressDialog(this);
		// The three requests run asynchronously, so a click soon after launch may still see an
		// empty SOURCE_FILE_* value. A failed request leaves the stored name unchanged.
		connection.postGetFileHeaders("https://media.example/shared/static/living-proof.mp4", new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// This takes the text between the first pair of double quotes: attachment;
				// filename="a.mp4" gives a.mp4. An answer without the header or without a quoted
				// name, such as an error page, leaves the stored name as it is.
				String disposition = response.headers().get("Content-Disposition");
				String[] splits = disposition == null ? new String[0] : disposition.split("\"");
				if(splits.length < 2)
					return;
				Log.i("HEADERS", splits[1]);
				editor.putString("SOURCE_FILE_LIVING_PROOF", splits[1]);
				editor.apply();
			}
		});

		// Same parsing as above; the result is stored as the current server name of the
		// making-money video.
		connection.postGetFileHeaders("https://media.example/shared/static/making-money.mp4", new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String disposition = response.headers().get("Content-Disposition");
				String[] splits = disposition == null ? new String[0] : disposition.split("\"");
				if(splits.length < 2)
					return;
				Log.i("HEADERS", splits[1]);
				editor.putString("SOURCE_FILE_MAKING_MONEY", splits[1]);
				editor.apply();
			}
		});

		// Same parsing again; the result is stored as the current server name of the catalog PDF.
		connection.postGetFileHeaders("https://media.example/shared/static/product-catalog.pdf", new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String disposition = response.headers().get("Content-Disposition");
				String[] splits = disposition == null ? new String[0] : disposition.split("\"");
				if(splits.length < 2)
					return;
				Log.i("HEADERS", splits[1]);
				editor.putString("SOURCE_FILE_PRODUCT_CATALOG", splits[1]);
				editor.apply();
			}
		});


		// IS_FRESH defaults to true and is cleared before the tutorial opens, so the tutorial
		// starts on its own only on the first launch.
		boolean isFresh = preferences.getBoolean("IS_FRESH", true);
		if(isFresh)
		{
			editor.putBoolean("IS_FRESH", false);
			editor.apply();

			Intent i = new Intent(getApplicationContext(), MobileTutorial.class);
			startActivity(i);
			overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}

		languageSettings = (RelativeLayout)this.findViewById(R.id.select_language);
		languageSettings.setOnClickListener(new OnLanguageSettingsClickListener());

		languageIcon = (ImageView)this.findViewById(R.id.language_icon);
		languageLabel = (TextView)this.findViewById(R.id.language_label);

		// Keeps the screen awake while this activity is visible, which also covers long downloads
		// shown in its progress dialog.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


		SharedPreferences settingsUser = getSharedPreferences("User",Context.MODE_PRIVATE);
		irLogin = settingsUser.getBoolean("IR", false);
		rememberMe = settingsUser.getBoolean("RememberMe", false);
		hasRegister = settingsUser.getBoolean("hasRegister", false);

		// Shows the saved language. LOCALE defaults to EN, and a code not listed here keeps the
		// label and flag set in the layout.
		String localePreference = settingsUser.getString("LOCALE", "EN");
		switch(localePreference)
		{
		case "EN":
			languageLabel.setText("English");
			languageIcon.setImageResource(R.drawable.ic_flag_en);
			break;
		case "RU":
			languageLabel.setText("Русский");
			languageIcon.setImageResource(R.drawable.ic_flag_ru);
			break;
		case "FR":
			languageLabel.setText("Français");
			languageIcon.setImageResource(R.drawable.ic_flag_fr);
			break;
		case "AR":
			languageLabel.setText("العربية");
			languageIcon.setImageResource(R.drawable.ic_flag_ae);
			break;
		case "IN":
			languageLabel.setText("Bahasa");
			languageIcon.setImageResource(R.drawable.ic_flag_ba);
			break;
		case "TR":
			languageLabel.setText("Türkçe");
			languageIcon.setImageResource(R.drawable.ic_flag_tr);
			break;
		case "DE":
			languageLabel.setText("Deutsch");
			languageIcon.setImageResource(R.drawable.ic_flag_de);
			break;
		default:
			break;
		}


		// The tracker is registered as the default so that ShareClickListener can fetch it later
		// with getDefaultTracker.
		Tracker tracker = (
				GoogleAnalytics.getInstance(this))
				.
						getTracker("UA-XXXXXXXX-X"
				);

		GoogleAnalytics.getInstance(this)
				.setDefaultTracker(tracker);

		boolean firstIRTutorial = settingsUser.getBoolean("firstIRTutorial", false);
		boolean firstNonIRTutorial = settingsUser.getBoolean("firstNonIRTutorial", false);

		// The status flags default to true, so on a first run every gated button in onResume gets
		// its listener.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
		lvstatus = settings.getBoolean("lvStatus", true);
		mmstatus = settings.getBoolean("mmStatus", true);
		pcstatus = settings.getBoolean("pcStatus", true);
		justatus = settings.getBoolean("juStatus", true);
		
		// Living proof is wired once here; the other item buttons are wired in onResume according
		// to the login and status flags.
		btnLivingProof = (LinearLayout)this.findViewById(R.id.btn_livingproof);
		btnLivingProof.setOnClickListener(new ClickListenerForLivingProof());
		Log.d("Log",irLogin+"");
		Log.d("Log",hasRegister+"");

		btnIWantYou = (ImageView)this.findViewById(R.id.btn_i_want_you);
		btnIWantYou.setOnClickListener(new OnIWantYouClickListener());
		
		btnTutorial = (ImageView)this.findViewById(R.id.btn_tab_tutorial);
		btnTutorial.setOnClickListener(new ClickListenerForTutorial());

		btnShare = (ImageView)this.findViewById(R.id.btn_tab_share);
		btnShare.setOnClickListener(new ClickListenerForShare());

		btnHome = (ImageView)this.findViewById(R.id.btn_tab_home);
		btnHome.setOnClickListener(new ClickListenerForHome());

		final SharedPreferences settingsUrl = getSharedPreferences("User", Context.MODE_PRIVATE);
		SharedPreferences.Editor editorUrl = settingsUrl.edit();

		// The share URL is requested only while none is stored; once saved, it is reused on every
		// later launch and the request is skipped.
		try{
			String storedShareUrl = settingsUrl.getString("shareURL", "");
			if(storedShareUrl.length() == 0){
				List<NameValuePair> nvp = new ArrayList<NameValuePair>();

				nvp.add(new BasicNameValuePair("op", "plink"));
				nvp.add(new BasicNameValuePair("deviceos", "Android"));
				ArrayList<String> result = new ArrayList<String>();
				// getResult returns lines of the form key:value, and at least two lines are needed
				// before either part is read.
				result = XmlResultClass.getResult(nvp, false);
				Log.d("logresult",result.toString());
				Log.d("logresult","testing");
				Log.d("logresult","size: "+result.size());
				if(result.size()>1){
					// Each result line has the form key:value. The description is split at its
					// first colon only, so a URL keeps its own colons: "d:a:b:c" gives "a:b:c".
					code = result.get(0).toString().split(":");
					description = result.get(1).toString().split(":", 2);
					// Status 000 is the only value that stores the URL. A first line without a
					// colon makes code[1] throw, and the catch below absorbs that.
					if(code[1].equalsIgnoreCase("000")){
						Log.d("logURL","Save URL");

						editorUrl.putString("shareURL", description[1].toString());
						editorUrl.commit();
					}
				}
			}
		}catch (Exception e) {
			// On any exception nothing is written to the preferences, so the fallback below
			// applies.
			settingsUrl.getString(
					"shareURL",
					"https://play.google.com/store/apps/details?id="
							+ getPackageName());

		}

		// Falls back to this package's Play Store page when no URL was stored; for example,
		// package x.y gives an address ending in details?id=x.y.
		shareLink = settingsUrl.getString("shareURL", "https://play.google.com/store/apps/details?id="+getPackageName());


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reloads the user and status flags each time the screen returns, because other screens and
	 * ClickListenerForHome change them, and then reassigns listeners. Assigning a listener
	 * replaces any earlier one on the same view.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences settings = getSharedPreferences("User",Context.MODE_PRIVATE);
		// A registered user cannot open sign-up again from this button.
		if(settings.getBoolean("hasRegister", false))
		{
			btnIWantYou.setEnabled(false);
		}

		SharedPreferences settingsUser = getSharedPreferences("User", Context.MODE_PRIVATE);
		irLogin = settingsUser.getBoolean("IR", false);
		rememberMe = settingsUser.getBoolean("RememberMe", false);
		hasRegister = settingsUser.getBoolean("hasRegister", false);

		SharedPreferences st = getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
		lvstatus = st.getBoolean("lvStatus", true);
		mmstatus = st.getBoolean("mmStatus", true);
		pcstatus = st.getBoolean("pcStatus", true);
		justatus = st.getBoolean("juStatus", true);

		// An IR user who has not registered gets all three item buttons. Otherwise each button
		// needs a flag: lvStatus gates the catalog, mmStatus the join-us button and pcStatus
		// making money. A button whose flag is false keeps whatever listener it already had.
		if(irLogin && !hasRegister)
		{
			// MM-JU - PC
			btnMakingMoney = (LinearLayout)this.findViewById(R.id.btn_makingmoney);
			btnMakingMoney.setOnClickListener(new ClickListenerForMakingMoney());
			
			btnProductCatalog = (LinearLayout)this.findViewById(R.id.btn_productlist);
			btnProductCatalog.setOnClickListener(new ClickListenerForProductCatalog());
			
			btnJoinUs = (LinearLayout)this.findViewById(R.id.btn_joinus);
			btnJoinUs.setOnClickListener(new ClickListenerForJoinUs());
		}
		else
		{
			if(lvstatus){
				
				btnProductCatalog = (LinearLayout)this.findViewById(R.id.btn_productlist);
				btnProductCatalog.setOnClickListener(new ClickListenerForProductCatalog());
			}
			
			
			
			if(mmstatus){
				btnJoinUs = (LinearLayout)this.findViewById(R.id.btn_joinus);
				btnJoinUs.setOnClickListener(new ClickListenerForJoinUs());
			}
			if(pcstatus){
				btnMakingMoney = (LinearLayout)this.findViewById(R.id.btn_makingmoney);
				btnMakingMoney.setOnClickListener(new ClickListenerForMakingMoney());
			}

			
		}




	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Leaving through the home button or a task switch stops a running download. When no
	 * downloading flag is set, cancelDownloadFile only sets cancelDownload.
	 */
	@Override
	protected void onUserLeaveHint() {
		cancelDownloadFile();
		super.onUserLeaveHint();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Opens the Facebook share dialog for the current shareLink. The callback manager is created
	 * on each call, and its three callbacks take no action.
	 */
	public void shareLink() {

		Uri uri = Uri.parse(shareLink);
		ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentUrl(uri)
				.build();
		ShareDialog shareDialog = new ShareDialog(this);
		CallbackManager callbackManager = CallbackManager.Factory.create();
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {

			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onError(FacebookException error) {

			}
		});
		shareDialog.show(content);
	}

	private void publishFeedDialog() {
		Bundle params = new Bundle();
		params.putString("description", shareDescription);
		params.putString("link", shareLink);
		params.putString("picture", "http://oi59.tinypic.com/9vk136.jpg");


	}

	/**
	 * Runs on a worker thread started by a menu option listener, after showProgress has created
	 * ddialog, pb and the text views that this method updates. It streams dwnload_file_path into
	 * the app's files directory under filename. Then, on the UI thread, it closes the dialog and
	 * opens the item whose downloading flag is still set.
	 */
	void downloadFile(String filename){
		pb.setProgress(0);

		Environment.getExternalStorageDirectory();

		final String destination_path = this.getFilesDir().getAbsolutePath();
		Log.d("Destination Path: ", destination_path);
		// Writing to getFilesDir needs no storage permission. The same file names are checked by
		// startProcess and deleted by cancelDownloadFile.
		File file = new File(destination_path, filename);
		try {
			// Open a connection to that URL.
			URL url = new URL(this.dwnload_file_path);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			Log.d("Connection: ", "Success");


			FileOutputStream fileOutput = new FileOutputStream(file);

			// getContentLength returns -1 when the server sends no length, and also for lengths
			// above Integer.MAX_VALUE.
			totalSize = urlConnection.getContentLength();

			//Stream used for reading the data from the internet
			InputStream inputStream = urlConnection.getInputStream();

			// The progress views belong to the UI thread, so every update to them is posted with
			// runOnUiThread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pb.setMax((int)totalSize);
				}
			});

			// Read bytes to the buffer until there is nothing more to read.
			byte[] buffer = new byte[1024];
			int bufferLength;

			// The matching KEY_* is emptied as the transfer starts, since the local copy is being
			// overwritten, and the server's file name is stored under it only once the whole file
			// is stored, which marks this version as the local copy. cancelDownloadFile empties
			// the key again, so a later click treats the file as missing.
			RetrieveFileHeaderCallback callback = new RetrieveFileHeaderCallback();

			if(downloadingLV)
			{
				callback.setPrefKey("KEY_LIVING_PROOF");
			}
			else if(downloadingMM)
			{
				callback.setPrefKey("KEY_MAKING_MONEY");
			}
			else if(downloadingPC)
			{
				callback.setPrefKey("KEY_PRODUCT_CATALOG");
			}

			// With no downloading flag set, nothing is read and the empty file is simply closed.
			if(downloadingLV || downloadingMM || downloadingPC){
				// Reset here so that a cancel left over from an earlier download does not stop
				// this one at once.
				cancelDownload = false;
				SharedPreferences.Editor editor = getSharedPreferences("User", Context.MODE_PRIVATE).edit();
				editor.putString(callback.prefKey, "");
				editor.commit();
				// A cancel is seen only after the next read returns, so at most one more buffer is
				// read before the loop stops, and that buffer is not written.
				while (((bufferLength = inputStream.read(buffer)) > 0)) {
					if(cancelDownload)
						break;
					fileOutput.write(buffer, 0, bufferLength);

					downloadedSize += bufferLength;

					// Example: 1,048,576 of 2,097,152 bytes shows 1.00MB / 2.00MB and 50%.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pb.setProgress((int)(downloadedSize));
							float per = ((float)downloadedSize/(int)totalSize) * 100;

							cur_val.setText(String.format("%.2f",(downloadedSize/(double)1024)/(double)1024) +  "MB / " + String.format("%.2f",(totalSize/(double)1024)/(double)1024)  + "MB");
							cur_val_percentage.setText((int)per+"%");
						}
					});

				}
				// Only a completed transfer records the server's current file name under the key
				// chosen above.
				if(!cancelDownload)
					connection.postGetFileHeaders(dwnload_file_path, callback);
			}
			//close the output stream when done
			fileOutput.close();
			inputStream.close();
			urlConnection.disconnect();

			// The item is chosen by file name: living_proofv2.mp4 contains "living",
			// make_moneyv2.mp4 contains "make", and anything else, such as catalog.pdf, is treated
			// as the catalog. The flag test means a download cleared by cancelDownloadFile opens
			// nothing.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pb.setProgress(0);
					downloadedSize = 0;
					ddialog.dismiss();
					Log.d("Connection: ", "Done");
					if(filename.contains("living"))
					{

						if(downloadingLV) {
							downloadingLV = false;

							Intent i = new Intent(getApplicationContext(), LivingProof.class);
							startActivity(i);
							// finish removes the menu from the back stack, in the same way as the
							// other direct openings of the videos.
							finish();
						}
					}
					else if(filename.contains("make"))
					{
						if(downloadingMM)
						{
							downloadingMM = false;
							Intent i = new Intent(getApplicationContext(), MakingMoney.class);
							startActivity(i);
							finish();
						}
					}
					else
					{
						if(downloadingPC)
						{
							downloadingPC = false;
							loadCatalog();
						}

					}


				}
			});

		}
		catch (final MalformedURLException e) {
			// All three handlers do the same cleanup. showError posts its toast to the UI thread
			// because this code runs on the worker thread.
			showError(e.getMessage());

			// On failure the partial file is removed and the downloading flag cleared. KEY_* was
			// emptied at the start, so a later click offers the download again.
			if(file.exists())
				file.delete();
			downloadingLV = downloadingMM = downloadingPC = false;
			pb.setProgress(0);
			downloadedSize = 0;
			ddialog.dismiss();
			e.printStackTrace();
		} catch (final IOException e) {
			showError(e.getLocalizedMessage());
			if(file.exists())
				file.delete();
			downloadingLV = downloadingMM = downloadingPC = false;
			pb.setProgress(0);
			downloadedSize = 0;
			ddialog.dismiss();
			e.printStackTrace();

		} catch (final Exception e) {
			showError(e.getMessage());

			if(file.exists())
				file.delete();
			downloadingLV = downloadingMM = downloadingPC = false;
			pb.setProgress(0);
			downloadedSize = 0;
			ddialog.dismiss();
		}
	}

	/**
	 * Shows a non-cancelable Loading dialog and opens PdfViewActivity three seconds later. The
	 * worker thread only sends one message. The handler field is created when the Runnable is
	 * built on the calling thread, so handleMessage and the timer run on that thread's looper.
	 */
	void loadCatalog()
	{
		final ProgressDialog progressDialog = ProgressDialog.show(this,"", "Loading",true);
		progressDialog.setCancelable(false);

		new Thread(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					threadMsg("000","Ok");

				}
				catch (Exception e) {
					Log.d("Exception", e.getMessage());
				}
			}

			// Sends code and message to the handler in a Bundle. An empty message sends nothing,
			// which leaves the Loading dialog on screen.
			private void threadMsg(String code, String msg) {

				if (!msg.equals(null)&&!msg.equals(""))
				{
					Message msgObj = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putString("code",code);
					b.putString("message", msg);
					msgObj.setData(b);
					handler.sendMessage(msgObj);
				}
			}

			// Handler that opens the catalog after a short delay
			private final Handler handler = new Handler() {
				public void handleMessage(Message msg) {

					// Runs for 3000 ms with 1000 ms ticks; the ticks do nothing, and only onFinish
					// acts.
					new CountDownTimer(3000, 1000) {

						public void onTick(long millisUntilFinished) {

						}

						public void onFinish() {
							progressDialog.dismiss();

							Intent i = new Intent(getApplicationContext(), PdfViewActivity.class);
							startActivity(i);
							overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
						}
					}.start();
				}
			};
		}).start();


	}

	/**
	 * Can be called from any thread, because the toast is posted to the UI thread.
	 */
	void showError(final String err){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MobileMainMenu.this, err, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Builds the progress dialog and the views that downloadFile updates, so it must run on the UI
	 * thread before the download thread starts.
	 */
	void showProgress(String file_path){
		ddialog = new Dialog(this);
		ddialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ddialog.setCanceledOnTouchOutside(false);
		// Neither back nor an outside touch closes the dialog; only the cancel icon or the end of
		// the download does.
		ddialog.setCancelable(false);
		ddialog.setContentView(R.layout.download_progress_dialog);
		ddialog.setTitle(getResources().getString(R.string.download_progress));
		Display display = MobileMainMenu.this.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		// The dialog width is the screen width less one ninth; for example, 1080 px gives a margin
		// of 120 and a dialog 960 px wide.
		int width = size.x;
		int y = size.y;
		int marginSize = width/9;
		Log.d("Margin", "Size: " + marginSize);
		ddialog.getWindow().setLayout(width-marginSize,
				RelativeLayout.LayoutParams.WRAP_CONTENT);



		ivcanceldownload = (ImageView)ddialog.findViewById(R.id.iv_cancel_download);
		ivcanceldownload.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				cancelDownloadFile();
			}

		});

		TextView text= (TextView) ddialog.findViewById(R.id.tv1);
		text.setText(getResources().getString(R.string.downloading));

		cur_val = (TextView) ddialog.findViewById(R.id.cur_pg_tv);
		cur_val.setText(getResources().getString(R.string.starting_download));
		cur_val_percentage = (TextView) ddialog.findViewById(R.id.cur_pg_tv_percentage);
		ddialog.show();
		// pb is looked up after show, and downloadFile resets it again when it starts.
		pb = (ProgressBar) ddialog.findViewById(R.id.progress_bar);
		pb.setProgress(0);


	}

	/**
	 * Stops the running download from the UI thread. It sets the flag the read loop checks, then,
	 * for the first downloading flag found, clears that flag, empties the matching KEY_* so the
	 * next click treats the file as missing, deletes the partial file and resets the progress. The
	 * file names here must match those passed to downloadFile.
	 */
	void cancelDownloadFile(){
		cancelDownload = true;
		final String destination_path = this.getFilesDir().getAbsolutePath();
		SharedPreferences settings = getSharedPreferences("User", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		if(downloadingLV) {
			File file;
			ddialog.dismiss();
			downloadingLV = false;
			editor.putString("KEY_LIVING_PROOF", "");
			editor.apply();
			file = new File(destination_path, "living_proofv2.mp4");
			if(file.exists())
			{
				file.delete();
			}
			pb.setProgress(0);
			downloadedSize = 0;
		}
		else if(downloadingMM)
		{
			File file;
			ddialog.dismiss();
			downloadingMM = false;
			editor.putString("KEY_MAKING_MONEY", "");
			editor.apply();
			file = new File(destination_path, "make_moneyv2.mp4");
			if(file.exists())
			{
				file.delete();
			}
			pb.setProgress(0);
			downloadedSize = 0;
		}
		else if(downloadingPC)
		{
			File file;
			ddialog.dismiss();
			downloadingPC = false;
			editor.putString("KEY_PRODUCT_CATALOG", "");
			editor.apply();
			file = new File(destination_path, "catalog.pdf");
			if(file.exists())
			{
				file.delete();
			}
			pb.setProgress(0);
			downloadedSize = 0;
		}

	}
	/*
	 * Share Link Method
	 *
	 * */
	public void showShareMenu() {
		// Called from GetShareLinkCallback on an OkHttp thread. The Branch link carries the stored
		// IR_ID as referrerID metadata and is created asynchronously, so shareLink may change
		// after the dialog is already showing.
		SharedPreferences preferences = getSharedPreferences("User", Context.MODE_PRIVATE);
		// Creating a branch object
		BranchUniversalObject convertedBranch = new BranchUniversalObject()
				.setTitle("QNET4U")
				.addContentMetadata("referrerID", preferences.getString("IR_ID", ""))
				.setContentDescription(shareDescription);

		// creating link properties
		LinkProperties linkProperties = new LinkProperties();

		convertedBranch.generateShortUrl(this, linkProperties, new Branch.BranchLinkCreateListener() {
		 @Override
		 public void onLinkCreate(String url, BranchError error) {
		     if (error == null) {
		         Log.i("MyApp", "got my Branch link to share: " + url);
		         if(parser.url.contains("google.com"))
		         	shareLink = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
		         else
		         	shareLink = parser.url + "?u=" + url.replace("https://", "");
		         Log.i("LINK CHANGE", shareLink);
		     }
		 }
	 });

		// Five titles and five icons are read by index, so both arrays need at least five entries.
		// Their order sets the positions that ShareClickListener handles: email, SMS, Facebook,
		// Twitter, WhatsApp.
		shareTitles = getResources().getStringArray(R.array.share_items);
		shareIcons = getResources().obtainTypedArray(R.array.share_icons);


		shareItems = new ArrayList<ShareItem>();
		shareItems.add(new ShareItem(shareTitles[0], shareIcons.getResourceId(0, -1), false, ""));
		shareItems.add(new ShareItem(shareTitles[1], shareIcons.getResourceId(1, -1), false, ""));
		shareItems.add(new ShareItem(shareTitles[2], shareIcons.getResourceId(2, -1), false, ""));
		shareItems.add(new ShareItem(shareTitles[3], shareIcons.getResourceId(3, -1), false, ""));
		shareItems.add(new ShareItem(shareTitles[4], shareIcons.getResourceId(4, -1), false, ""));

		shareIcons.recycle();

		shareDialog = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View convertView = inflater.inflate(R.layout.custom_share_dialog, null);

		shareDialog.setView(convertView);
		shareDialog.setTitle(getResources().getString(
				R.string.share_app_with));
		// The positive button is labelled Cancel and only closes the dialog; picking a channel
		// closes it in ShareClickListener.
		shareDialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		shareList = (ListView) convertView.findViewById(R.id.ll_menuoption);

		// Add on click listener for each share option
		shareList.setOnItemClickListener(new ShareClickListener());


		adapter = new ShareListAdapter(getApplicationContext(), shareItems, shareIcons);
		shareList.setAdapter(adapter);

		// Creating and showing the dialog is posted to the main looper because this method runs on
		// a network thread.
		Handler handler = new Handler( Looper.getMainLooper());
		handler.post( new Runnable(){
			public void run(){
				shareAlert = shareDialog.create();
				shareAlert.show();
			}
		});

	}

	/**
	 * Plain message box titled QNET4U; OK only closes it.
	 */
	public void ShowDialog(String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("QNET4U");
		alert.setMessage(message);
		alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {


			}
		});

		alert.show();
	}

	/**
	 * Back is consumed with no action, so this screen can be left only through its own buttons.
	 */
	@Override
	public void onBackPressed() {
		//do nothing
	}

	/**
	 * Posts the alert to the main looper so that callers on worker threads can use it.
	 */
	public void alertUser(int stringResID) {
		Handler handler = new Handler( Looper.getMainLooper());
		final AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setMessage(getResources().getString(stringResID))
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
		handler.post( new Runnable(){
			public void run(){
				builder.show();
			}
		});
	}

	/**
	 * Decides what a click on an item does. With download false and the local file present, the
	 * item opens at once. Otherwise a two-row dialog offers viewing online or streaming at row 0
	 * and downloading at row 1; the listener for that dialog uses the dwnload_file_path that the
	 * click listener set before this call. The download sizes shown are fixed text.
	 */
	private void startProcess(String key, boolean download)
	{
		switch(key)
		{
			case "KEY_PRODUCT_CATALOG":
				String directory = MobileMainMenu.this.getFilesDir().getAbsolutePath();
				File catalogPDF = new File(directory, "catalog.pdf");
				// A stored KEY_* whose file is gone also lands in the option dialog.
				if((checkFile(catalogPDF)) && !download){
					loadCatalog();
				}else{
					optionItems = new ArrayList<MenuOptionItem>();
					optionItems.clear();
					optionItems.add(new MenuOptionItem(getResources().getString(R.string.view_online),getResources().getString(R.string.misc_001)));
					optionItems.add(new MenuOptionItem(getResources().getString(R.string.download),"14.5" + " " + getResources().getString(R.string.misc_002)));
					menuOptionDialog = new AlertDialog.Builder(MobileMainMenu.this);
					LayoutInflater inflater = getLayoutInflater();
					View convertView = inflater.inflate(R.layout.custom_menuoption_dialog, null);
					menuOptionDialog.setView(convertView);
					menuOptionDialog.setTitle(getResources().getString(R.string.select_option));
					optionList = (ListView) convertView.findViewById(R.id.ll_menuoption);
					optionList.setOnItemClickListener(new MenuOptionCatalogClickListener());
					adapterMenuOption = new MenuOptionListAdapter(getApplicationContext(), optionItems);
					optionList.setAdapter(adapterMenuOption);

					menuOptionAlert = menuOptionDialog.create();
					menuOptionAlert.show();

				}

				break;

			case "KEY_MAKING_MONEY":
				String videoDirectory = MobileMainMenu.this.getFilesDir().getAbsolutePath();
				File makingMoneyVideo = new File(videoDirectory,"make_moneyv2.mp4");
				if((checkFile(makingMoneyVideo)) && !download)	{
					Intent i = new Intent(getApplicationContext(), MakingMoney.class);
					startActivity(i);
					finish();
				}else{
					optionItems = new ArrayList<MenuOptionItem>();
					optionItems.clear();
					optionItems.add(new MenuOptionItem(getResources().getString(R.string.play),getResources().getString(R.string.misc_001)));
					optionItems.add(new MenuOptionItem(getResources().getString(R.string.download),"9.36" + " " + getResources().getString(R.string.misc_002)));
					menuOptionDialog = new AlertDialog.Builder(MobileMainMenu.this);
					LayoutInflater inflater = getLayoutInflater();
					View convertView = inflater.inflate(R.layout.custom_menuoption_dialog, null);
					menuOptionDialog.setView(convertView);
					menuOptionDialog.setTitle(getResources().getString(R.string.select_option));
					optionList = (ListView) convertView.findViewById(R.id.ll_menuoption);
					optionList.setOnItemClickListener(new MenuOptionMakingClickListener());
					adapterMenuOption = new MenuOptionListAdapter(getApplicationContext(), optionItems);
					optionList.setAdapter(adapterMenuOption);

					menuOptionAlert = menuOptionDialog.create();
					menuOptionAlert.show();

				}
				break;

			case "KEY_LIVING_PROOF":
				// dwnload_file_path must not be null here, or new File throws; each click listener
				// sets it first. The comparison below checks the two File objects by reference and
				// only writes a log line.
				File myFile = new File(dwnload_file_path);

				String filePath = MobileMainMenu.this.getFilesDir().getAbsolutePath();
				File livingProofVideo = new File(filePath, "living_proofv2.mp4");
				if(myFile == livingProofVideo)
				{
					Log.i("FILE CHECK", "SAME");
				}
				else
				{
					Log.i("FILE CHECK", "DIFFERENT");
				}
				if((checkFile(livingProofVideo)) && !download)
				{
					Intent i = new Intent(getApplicationContext(), LivingProof.class);
					startActivity(i);
					finish();
				}
				else
				{
					optionItems = new ArrayList<MenuOptionItem>();
					optionItems.clear();
					optionItems.add(new MenuOptionItem(getResources().getString(R.string.play),getResources().getString(R.string.misc_001)));
					optionItems.add(new MenuOptionItem(getResources().getString(R.string.download),"29.69" + " " + getResources().getString(R.string.misc_002)));
					menuOptionDialog = new AlertDialog.Builder(MobileMainMenu.this);
					LayoutInflater inflater = getLayoutInflater();
					View convertView = inflater.inflate(R.layout.custom_menuoption_dialog, null);
					menuOptionDialog.setView(convertView);
					menuOptionDialog.setTitle(getResources().getString(R.string.select_option));
					optionList = (ListView) convertView.findViewById(R.id.ll_menuoption);
					optionList.setOnItemClickListener(new MenuOptionLivingClickListener());
					adapterMenuOption = new MenuOptionListAdapter(getApplicationContext(), optionItems);
					optionList.setAdapter(adapterMenuOption);

					menuOptionAlert = menuOptionDialog.create();
					menuOptionAlert.show();
				}
				break;
			// Any other key does nothing.
			default:
				break;


		}
	}

	/**
	 * Asks whether to take a newer server file. OK calls startProcess with download true, which
	 * always shows the option dialog. Cancel calls it with download false, which opens the
	 * existing local copy when the file is present. The dialog is posted to the main looper.
	 */
	private void showUpdate(final String prefKey)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(R.string.new_video_available)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						startProcess(prefKey, true);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						startProcess(prefKey, false);
					}

				});

		new Handler(Looper.getMainLooper()).post(new Runnable(){
			public void run(){
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}


	/*
	 * CLICK LISTENER
	 * */

	private class OnIWantYouClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Reads the flag fresh at click time, so a registered user's click does nothing even
			// before onResume disables the button.
			boolean registered = getSharedPreferences("User", Context.MODE_PRIVATE).getBoolean("hasRegister", false);

			if(!registered)
			{
				Intent i = new Intent(getApplicationContext(), MobileSignup.class);
				// CLEAR_TOP reuses an existing sign-up screen in the task and drops any activities
				// above it.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			}
		}
	}

	public class ClickListenerForLivingProof implements OnClickListener {

		@Override
		public void onClick(View v) {
			// A non-IR user marks lvStatus true here; onResume reads that flag to gate the catalog
			// button.
			if(!irLogin)
			{
				SharedPreferences settings = getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("lvStatus", true);
				editor.commit();
			}

			dwnload_file_path = "https://media.example/shared/static/living-proof.mp4";

			final SharedPreferences preferences = getSharedPreferences("User", Context.MODE_PRIVATE);
			// KEY holds the server name of the last fully downloaded file, and SOURCE holds the
			// name reported at launch. An empty KEY means no finished download; different names
			// prompt an update; equal names open the local copy, or offer the options if the file
			// is gone. A SOURCE request that has not returned yet reads as empty, so a stored KEY
			// then counts as different.
			String currFilePath = preferences.getString("KEY_LIVING_PROOF", "");
			String newFilePath = preferences.getString("SOURCE_FILE_LIVING_PROOF", "");

			if(currFilePath.equals("")) //NEW FILE
			{
				startProcess("KEY_LIVING_PROOF", true);
			}
			else
			{
				if(!currFilePath.equals(newFilePath)) // NEW FILE. DOWNLOAD NEW FILE.
				{
					showUpdate("KEY_LIVING_PROOF");
				}
				else
				{
					startProcess("KEY_LIVING_PROOF", false);
				}
			}

		}
	}

	public class ClickListenerForTutorial implements OnClickListener{
		@Override
		public void onClick(View v) {
			// The tutorial is reachable at any time from this tab, not only through the
			// first-launch check in onCreate.
			Intent i = new Intent(getApplicationContext(), MobileTutorial.class);
			startActivity(i);
			overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}

	}

	public class ClickListenerForShare implements OnClickListener{
		@Override
		public void onClick(View v) {
			ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo info = conMan.getActiveNetworkInfo();

			// A null active network shows the misc_007 message and stops there.
			if(info == null)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(MobileMainMenu.this);
				builder.setMessage(R.string.misc_007)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
							}
						});
				builder.show();
			}
			else
			{
				// HAS_LOGIN is set by LoginCallback after a successful login, so the login dialog
				// appears only until then. With a login, the chain starts directly at the
				// personal-link request.
				boolean hasLogin = getSharedPreferences("User", Context.MODE_PRIVATE).getBoolean("HAS_LOGIN",false);
				if(!hasLogin)
				{
					LoginCallback callback = new LoginCallback();
					FragmentManager fm = getSupportFragmentManager();
					LoginDialogFragment fragment = new LoginDialogFragment();
					fragment.setActivity(MobileMainMenu.this);
					fragment.setCallback(callback);
					fragment.show(fm, "IRID");

				}
				else
				{
					Callback callback = new GetPLinkCallback();
					connection.postGetPLink(callback);
				}
			}
		}
	}

	public class ClickListenerForHome implements OnClickListener{
		@Override
		public void onClick(View v) {
			boolean irstats = getSharedPreferences("User", Context.MODE_PRIVATE).getBoolean("IR", false);
			SharedPreferences settings = getSharedPreferences("User", Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = settings.edit();
			// Clearing hasRegister and IR returns the app to the non-IR state before the selector
			// opens; finish then removes this menu.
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

	public class ClickListenerForMakingMoney implements OnClickListener{

		@Override
		public void onClick(View v) {
			dwnload_file_path = "https://media.example/shared/static/making-money.mp4";

			final SharedPreferences preferences = getSharedPreferences("User", Context.MODE_PRIVATE);
			// Same decision as for living proof, on the KEY_MAKING_MONEY and
			// SOURCE_FILE_MAKING_MONEY pair.
			String currFilePath = preferences.getString("KEY_MAKING_MONEY", "");
			String newFilePath = preferences.getString("SOURCE_FILE_MAKING_MONEY", "");

			if(currFilePath.equals("")) // NEW FILE
			{
				startProcess("KEY_MAKING_MONEY", true);
			}
			else
			{
				if(!currFilePath.equals(newFilePath)) // DIFFERENT FILE. DOWNLOAD NEW FILE.
				{
					showUpdate("KEY_MAKING_MONEY");
				}
				else
				{
					startProcess("KEY_MAKING_MONEY", false);
				}
			}




		}
	}

	public class ClickListenerForProductCatalog implements OnClickListener{

		@Override
		public void onClick(View v) {
			boolean lvStatusProgress = getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE).getBoolean("lvStatusProgress", false);

			dwnload_file_path = "https://media.example/shared/static/product-catalog.pdf";

			final SharedPreferences preferences = getSharedPreferences("User", Context.MODE_PRIVATE);

			// Same decision again, on the KEY_PRODUCT_CATALOG and SOURCE_FILE_PRODUCT_CATALOG
			// pair.
			String currFilePath = preferences.getString("KEY_PRODUCT_CATALOG", "");
			String newFilePath = preferences.getString("SOURCE_FILE_PRODUCT_CATALOG", "");

			if(currFilePath.equals("")) // NEW FILE
			{
				startProcess("KEY_PRODUCT_CATALOG", true);
			}
			else
			{
				if(!currFilePath.equals(newFilePath)) // DIFFERENT FILE. DOWNLOAD NEW FILE.
				{
					showUpdate("KEY_PRODUCT_CATALOG");
				}
				else
				{
					startProcess("KEY_PRODUCT_CATALOG", false);
				}
			}

		}
	}

	public class OnLanguageSettingsClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// The language choice itself is handled by the dialog fragment; this screen only shows
			// the saved LOCALE in onCreate.
			DialogFragment dialogFragment = new SelectLanguageDialogFragment();
			dialogFragment.show(getSupportFragmentManager(), "LANGUAGE_DIALOG");
		}
	}

	public class ClickListenerForJoinUs implements OnClickListener{

		@Override
		public void onClick(View v) {
			ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo info = conMan.getActiveNetworkInfo();

			if(info == null)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(MobileMainMenu.this);
				builder.setMessage(R.string.misc_007)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
							}
						});
				builder.show();
			}
			else
			{
				// Opens the sign-up page in whichever app handles web links.
				Intent httpIntent = new Intent(Intent.ACTION_VIEW);
				httpIntent.setData(Uri.parse("http://m.signup.example/MVO/SixSteps/step1.aspx"));
				startActivity(httpIntent);
			}
		}
	}

	private class MenuOptionCatalogClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			// Rows follow startProcess: 0 views the catalog online, and 1 downloads it. Each
			// branch checks the network first and shows misc_007 when there is none.
			menuOptionAlert.dismiss();
			switch (position) {
				case 0:{
					menuOptionAlert.dismiss();
					boolean isNetworkAvailable = ExtUtil.isNetworkAvailable(getApplicationContext());
					if(isNetworkAvailable){
						Intent i = new Intent(getApplicationContext(), MobileProductDescOnline.class);
						startActivity(i);
						overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

					}else{
						AlertDialog.Builder alert = new AlertDialog.Builder(MobileMainMenu.this);
						alert.setTitle("QNET4U");
						alert.setMessage(getResources().getString(R.string.misc_007));
						alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						});

						alert.show();

					}
				}
				break;
				case 1:{
					menuOptionAlert.dismiss();

					boolean hasCategory = true;

					if(hasCategory){
						boolean isNetworkAvailable = ExtUtil.isNetworkAvailable(getApplicationContext());
						if(isNetworkAvailable){
							showProgress(dwnload_file_path);
							// The size check needs a network call, so it runs on its own thread,
							// and downloadFile then runs on that same thread.
							Thread thread = new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										URL url = new URL(dwnload_file_path);
									    HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                                        // A content length of -1 means unknown; formatSize only
                                        // scales the number that is printed.
                                        int contentLength = httpConn.getContentLength();

									    if (contentLength == -1) {
									        System.out.println("unknown content length");
									    } else {
                                            System.out.println("content length: " + formatSize(contentLength));
                                        }
                                        // This connection serves only the size check; downloadFile
                                        // opens a second one for the data.
                                        InputStream is = httpConn.getInputStream();

                                        httpConn.disconnect();

                                        // Both sides count bytes. An unknown length of -1 is
                                        // below any free space, and the download then starts.
                                        if(getAvailableInternalMemorySize() > contentLength){
                                            // The flag must be set before the call so that
                                            // downloadFile picks KEY_PRODUCT_CATALOG and loads the
                                            // catalog when done.
                                            downloadingPC = true;
                                            downloadFile("catalog.pdf");
                                        }else{
                                            // not enough storage
                                            ddialog.dismiss();
                                            // misc_006 is shown through runOnUiThread because this
                                            // branch runs on the worker thread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AlertDialog.Builder alert = new AlertDialog.Builder(MobileMainMenu.this);
                                                    alert.setTitle("QNET4U");
                                                    alert.setMessage(getResources().getString(R.string.misc_006));
                                                    alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                        }
                                                    });

                                                    alert.show();
                                                }
                                            });
                                        }
                                    }catch (Exception e) {
										 // Any failure, including an unreachable server, closes
										 // the progress dialog and shows the same toast.
										 e.printStackTrace();
										 ddialog.dismiss();

										 showError("File not found.");
									}

								}
							});

							thread.start();

							}else{
								AlertDialog.Builder alert = new AlertDialog.Builder(MobileMainMenu.this);
								alert.setTitle("QNET4U");
								alert.setMessage(getResources().getString(R.string.misc_007));
								alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				        			public void onClick(DialogInterface dialog, int whichButton) {
				        			  }
				        			});

								alert.show();
							}
				}
				}
				break;
			}

		}

	}

	private class MenuOptionLivingClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			// Row 0 streams the video in LivingProofStream and closes the menu; row 1 downloads it
			// to living_proofv2.mp4. Without a network, the two rows show misc_003 and misc_004.
			menuOptionAlert.dismiss();
			switch (position) {
				case 0:{
					menuOptionAlert.dismiss();
					boolean isNetworkAvailable = ExtUtil.isNetworkAvailable(getApplicationContext());
					if(isNetworkAvailable){
						Intent i = new Intent(getApplicationContext(), LivingProofStream.class);
						startActivity(i);
						finish();
					}else{
						AlertDialog.Builder alert = new AlertDialog.Builder(MobileMainMenu.this);
						alert.setTitle("QNET4U");
						alert.setMessage(getResources().getString(R.string.misc_003));
						alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						});

						alert.show();

					}
				}
				break;
				case 1:{
					menuOptionAlert.dismiss();

					boolean isNetworkAvailable = ExtUtil.isNetworkAvailable(getApplicationContext());
					if(isNetworkAvailable){
						showProgress(dwnload_file_path);
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									URL url = new URL(dwnload_file_path);
									HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
									int contentLength = httpConn.getContentLength();

									if (contentLength == -1) {
										System.out.println("unknown content length");
									} else {
										System.out.println("content length: " + formatSize(contentLength));
									}
									InputStream is = httpConn.getInputStream();

									httpConn.disconnect();

									// Same byte-for-byte comparison as for the catalog; an unknown
									// length of -1 lets the download start.
									if(getAvailableInternalMemorySize() > contentLength){
                                        // Set before the call so that downloadFile picks
                                        // KEY_LIVING_PROOF and later opens LivingProof.
                                        downloadingLV = true;
									    downloadFile("living_proofv2.mp4");
									}else{
									    // not enough storage
                                        ddialog.dismiss();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                AlertDialog.Builder alert = new AlertDialog.Builder(MobileMainMenu.this);
                                                alert.setTitle("QNET4U");
                                                alert.setMessage("Device storage is not enough to download the file.");
                                                alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                    }
                                                });

                                                alert.show();
                                            }
                                        });
                                    }
								}catch (Exception e) {
									e.printStackTrace();
									ddialog.dismiss();

									showError("File not found.");
								}

							}
						});

						thread.start();
					}else{
						AlertDialog.Builder alert = new AlertDialog.Builder(MobileMainMenu.this);
						alert.setTitle("QNET4U");
						alert.setMessage(getResources().getString(R.string.misc_004));
						alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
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

	private class MenuOptionMakingClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			// Row 0 streams in MakingMoneyStreamNew; row 1 downloads to make_moneyv2.mp4, the name
			// that cancelDownloadFile and startProcess also use.
			menuOptionAlert.dismiss();

			switch (position) {
				case 0:{
					menuOptionAlert.dismiss();
					boolean isNetworkAvailable = ExtUtil.isNetworkAvailable(getApplicationContext());
					if(isNetworkAvailable){
						Intent i = new Intent(getApplicationContext(), MakingMoneyStreamNew.class);
						startActivity(i);
						finish();
					}else{
						AlertDialog.Builder alert = new AlertDialog.Builder(MobileMainMenu.this);
						alert.setTitle("QNET4U");
						alert.setMessage(getResources().getString(R.string.misc_003));

						alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						});

						alert.show();

					}
				}
				break;
				case 1:{
					menuOptionAlert.dismiss();

					boolean isNetworkAvailable = ExtUtil.isNetworkAvailable(getApplicationContext());
					if(isNetworkAvailable){
						showProgress(dwnload_file_path);
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									URL url = new URL(dwnload_file_path);
									HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
									int contentLength = httpConn.getContentLength();

									if (contentLength == -1) {
										System.out.println("unknown content length");
									} else {
										System.out.println("content length: " + formatSize(contentLength));
									}
									InputStream is = httpConn.getInputStream();

									httpConn.disconnect();

									if(getAvailableInternalMemorySize() > contentLength){
										// Set before the call so that downloadFile picks
										// KEY_MAKING_MONEY and opens MakingMoney when done.
										downloadingMM = true;
										downloadFile("make_moneyv2.mp4");
									}else{
										// not enough storage
										ddialog.dismiss();
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												AlertDialog.Builder alert = new AlertDialog.Builder(MobileMainMenu.this);
												alert.setTitle("QNET4U");
												alert.setMessage(getResources().getString(R.string.misc_006));
												alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int whichButton) {
													}
												});

												alert.show();
											}
										});
									}
								}catch (Exception e) {
									e.printStackTrace();
									ddialog.dismiss();
									showError("File not found.");
								}

							}
						});

						thread.start();
					}else{
						AlertDialog.Builder alert = new AlertDialog.Builder(MobileMainMenu.this);
						alert.setTitle("QNET4U");
						alert.setMessage(getResources().getString(R.string.misc_004));

						alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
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

	private class ShareClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {

			// Positions match the order of the five items built in showShareMenu. Every channel
			// except WhatsApp sends its app-view hit before building the intent; WhatsApp sends it
			// inside the try.
			shareAlert.dismiss();
			switch (position) {
				case 0:{//EMAIL

					if(irLogin){
						Tracker defaultTracker = GoogleAnalytics.getInstance(MobileMainMenu.this).getDefaultTracker();
						// The &cd parameter carries the screen name, which here is the channel
						// name.
						defaultTracker.send(MapBuilder.createAppView().set("&cd","EMAIL").build());

					}else{
						Tracker defaultTracker = GoogleAnalytics.getInstance(MobileMainMenu.this).getDefaultTracker();
						defaultTracker.send(MapBuilder.createAppView().set("&cd","EMAIL").build());

					}
					// ACTION_SENDTO with a bare mailto: limits the chooser to email apps; the body
					// is the description, a blank line, then the link.
					Intent email = new Intent(android.content.Intent.ACTION_SENDTO);
					Uri uri = Uri.parse("mailto:");

					email.setData(uri);
					email.putExtra(android.content.Intent.EXTRA_SUBJECT, "QNET4U");

					email.putExtra(android.content.Intent.EXTRA_TEXT, shareDescription + "\n\n" + shareLink);

					startActivity(Intent.createChooser(email, "Choose an Email:"));

				}
				break;
				case 1:{
					//sms
					if(irLogin){

						Tracker defaultTracker = GoogleAnalytics.getInstance(MobileMainMenu.this).getDefaultTracker();
						defaultTracker.send(MapBuilder.createAppView().set("&cd","SMS").build());
					}else{
						Tracker defaultTracker = GoogleAnalytics.getInstance(MobileMainMenu.this).getDefaultTracker();
						defaultTracker.send(MapBuilder.createAppView().set("&cd","SMS").build());
					}

					// From KitKat on, the SMS goes through ACTION_SEND aimed at the default SMS
					// app when one exists; older versions use the sms: scheme with the sms_body
					// extra.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getApplicationContext());

						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_TEXT, shareDescription + "\n" + shareLink);

						if (defaultSmsPackageName != null) {// Can be null in case that there is no default, then the user would be able to choose
							// any app that support this intent.
							sendIntent.setPackage(defaultSmsPackageName);

						}
						startActivity(sendIntent);

					} else {

						Intent sendIntent = new Intent(Intent.ACTION_VIEW);
						sendIntent.setData(Uri.parse("sms:"));
						sendIntent.putExtra("sms_body", shareDescription + "\n" + shareLink);
						startActivity(sendIntent);
					}

				}
				break;
				case 2:{//FACEBOOK

					if(irLogin){
						Tracker defaultTracker = GoogleAnalytics.getInstance(MobileMainMenu.this).getDefaultTracker();
						defaultTracker.send(MapBuilder.createAppView().set("&cd","FACEBOOK").build());
					}else{
						Tracker defaultTracker = GoogleAnalytics.getInstance(MobileMainMenu.this).getDefaultTracker();
						defaultTracker.send(MapBuilder.createAppView().set("&cd","FACEBOOK").build());
					}
					// Facebook uses the share dialog, which carries only the link and not the
					// description.
					shareLink();


				}
				break;
				case 3:{//TWITTER



					if(irLogin){
						Tracker defaultTracker = GoogleAnalytics.getInstance(MobileMainMenu.this).getDefaultTracker();
						defaultTracker.send(MapBuilder.createAppView().set("&cd","TWITTER").build());
					}else{
						Tracker defaultTracker = GoogleAnalytics.getInstance(MobileMainMenu.this).getDefaultTracker();
						defaultTracker.send(MapBuilder.createAppView().set("&cd","TWITTER").build());
					}
					boolean enabled = false;
					final Intent intenttwitter = new Intent(Intent.ACTION_SEND);
					intenttwitter.setType("text/plain");
					intenttwitter.putExtra(Intent.EXTRA_TEXT,shareDescription + "\n" + shareLink);
					PackageManager packageManager = MobileMainMenu.this.getPackageManager();
					// Looks for a resolver whose package starts with com.twitter and targets the
					// first match. With none, the browser opens Twitter's tweet page with the text
					// in the query.
					List<ResolveInfo> matchestwit = packageManager.queryIntentActivities(intenttwitter, 0);
					for (ResolveInfo info : matchestwit) {
						if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {//VALIDATE IF TWITTER APP IS AVAILABLE!
							intenttwitter.setPackage(info.activityInfo.packageName);
							enabled = true;
							break;
						}
					}
					if (enabled) {
						startActivity(intenttwitter);
					} else {
						Intent i=new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://twitter.com/intent/tweet?text="+shareDescription+" "
								+"\n" + Uri.parse(shareLink)));
						startActivity(i);

					}


				}
				break;
				case 4:{//WHATSAPP

					Intent waIntent = new Intent(Intent.ACTION_SEND);

					waIntent.setType("text/plain");
					String text = shareDescription + "\n" + shareLink;
					// Fixing the package makes startActivity throw ActivityNotFoundException when
					// WhatsApp is missing, and the catch turns that into a message.
					waIntent.setPackage("com.whatsapp");

					try {

						if(irLogin){
							Tracker defaultTracker = GoogleAnalytics.getInstance(MobileMainMenu.this).getDefaultTracker();
							defaultTracker.send(MapBuilder.createAppView().set("&cd","WHATSAPP").build());

						}else{

							Tracker defaultTracker = GoogleAnalytics.getInstance(MobileMainMenu.this).getDefaultTracker();
							defaultTracker.send(MapBuilder.createAppView().set("&cd","WHATSAPP").build());
						}

						waIntent.putExtra(Intent.EXTRA_TEXT, text);
						startActivity(waIntent);

					} catch (ActivityNotFoundException ex) {
						ShowDialog(getResources().getString(R.string.whatsapp_not_available));
					}

				}
				break;
			}
		}
	}

	/**
	 * Handles the login response on an OkHttp thread. The same object is also the alert's button
	 * listener and the Runnable that shows the alert: alertUser sets builder just before posting
	 * this object to the main looper.
	 */
	private class LoginCallback implements Callback, DialogInterface.OnClickListener, Runnable
	{
		AlertDialog.Builder builder;

		@Override
		public void onFailure(Call call, IOException e) {
			Log.e("RESPONSE", "Failed");
			Log.e("RESPONSE", e.getMessage());
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			Log.i("RESPONSE", "Success");

			try
			{
				InputStream is = response.body().byteStream();
				// Parses into the shared parser, whose successful and message fields are read
				// right after.
				parser.parse(is, "LOGIN");

				if(parser.successful)
				{
					final SharedPreferences preferences = getSharedPreferences("User", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();

					// IR_ID is taken from connection.irid, not from the response body. HAS_LOGIN
					// makes later share clicks skip the dialog, and the personal-link request
					// follows.
					editor.putString("IR_ID", connection.irid);
					editor.putBoolean("HAS_LOGIN", true);
					editor.apply();

					Callback callback = new GetPLinkCallback();
					connection.postGetPLink(callback);
				}
				else
				{
					alertUser();
				}
			}
			catch(XmlPullParserException e)
			{
				Log.e("XML PULL PARSER", e.getMessage());
				alertUser();
			}
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which)
			{
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					break;
				default:
					break;
			}
		}
		private void alertUser()
		{
			Handler handler = new Handler(Looper.getMainLooper());
			builder = new AlertDialog.Builder(MobileMainMenu.this);
			builder.setMessage(parser.message);
			builder.setPositiveButton(getResources().getString(R.string.ok), this);

			handler.post(this);
		}


		@Override
		public void run() {
			builder.show();
		}

	}

	/**
	 * Second step of the share chain. A successful GET_LINK parse leads to the share-link request;
	 * otherwise parser.message is shown through the same builder-and-post pattern as in
	 * LoginCallback.
	 */
	private class GetPLinkCallback implements Callback, DialogInterface.OnClickListener, Runnable
	{

		@Override
		public void onFailure(Call call, IOException e) {
			Log.e("RESPONSE", "Failed");
			Log.e("RESPONSE", e.getMessage());
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			Log.i("RESPONSE", "Success");

			try
			{
				InputStream is = response.body().byteStream();
				parser.parse(is, "GET_LINK");

				if(parser.successful)
				{
					Callback callback = new GetShareLinkCallback();
					connection.postGetShareLink(callback);
				}
				else
				{
					alertUser();
				}
			}
			catch(XmlPullParserException e)
			{
				Log.e("XML PULL PARSER", e.getMessage());
				alertUser();
			}
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which)
			{
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					break;
				default:
					break;
			}
		}

		AlertDialog.Builder builder;

		@Override
		public void run() {
			builder.show();
		}

		private void alertUser()
		{
			Handler handler = new Handler(Looper.getMainLooper());
			builder = new AlertDialog.Builder(MobileMainMenu.this);
			builder.setMessage(parser.message);
			builder.setPositiveButton(getResources().getString(R.string.ok), this);

			handler.post(this);
		}

	}

	/**
	 * Last step of the share chain, which ends in showShareMenu.
	 */
	private class GetShareLinkCallback implements Callback, DialogInterface.OnClickListener, Runnable
	{

		@Override
		public void onFailure(Call call, IOException e) {
			Log.e("RESPONSE", "Failed");
			Log.e("RESPONSE", e.getMessage());
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			Log.i("RESPONSE", "Success");

			try
			{
				InputStream is = response.body().byteStream();
				parser.parse(is, "GET_LINK");
				// The share menu opens whatever the parse result is, and it also opens after a
				// parse error.
				showShareMenu();

			}
			catch(XmlPullParserException e)
			{
				showShareMenu();
				Log.e("XML PULL PARSER", e.getMessage());
				// A parse error whose message contains "unexpected type" opens the menu without an
				// alert; any other error also shows parser.message.
				if(!e.getMessage().contains("unexpected type"))
					alertUser();
			}
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which)
			{
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					break;
				default:
					break;
			}
		}

		AlertDialog.Builder builder;

		@Override
		public void run() {
			builder.show();
		}

		private void alertUser()
		{
			Handler handler = new Handler(Looper.getMainLooper());
			builder = new AlertDialog.Builder(MobileMainMenu.this);
			builder.setMessage(parser.message);
			builder.setPositiveButton(getResources().getString(R.string.ok), this);

			handler.post(this);
		}

	}

	/**
	 * Records the server's file name under prefKey once a download finishes; setPrefKey must be
	 * called before the request, as downloadFile does. Parsing matches the header callbacks in
	 * onCreate: a missing or unquoted name leaves KEY_* empty, so the next click offers the
	 * download again.
	 */
	private class RetrieveFileHeaderCallback implements Callback
	{
		private String prefKey = null;

		public void setPrefKey(String key)
		{
			prefKey = key;
		}

		@Override
		public void onFailure(Call call, IOException e) {

		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			SharedPreferences preferences = getSharedPreferences("User", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();

			String disposition = response.headers().get("Content-Disposition");
			String[] splits = disposition == null ? new String[0] : disposition.split("\"");
			if(splits.length < 2)
				return;
			Log.i("HEADERS", splits[1]);
			editor.putString(prefKey, splits[1]);
			editor.apply();
		}
	}

}
