/*
 * Runs a signup form that checks the user's entries, saves them to a private file and posts a
 * registration request built with `XmlResultClass.getResult` on a worker thread. The title and
 * country pickers fill on the first touch by fetching lists from the same server. The replies come
 * back as a flat list of "key:value" strings, and the parsed values are cached in list fields so
 * later touches open the picker at once. Each worker thread reports back through a Handler made on
 * the UI thread, which dismisses the progress dialog and shows either an alert or a selection
 * list. Picking a country stores its code in the static `txtCountryCode`, and the register request
 * sends that code. A successful registration sets flags in the "User" preferences and returns to
 * `MobileMainMenu`, while leaving with any field filled in asks for confirmation first.
 */
package com.pridelor.qnet4u;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.pridelor.qnet4u.utilities.ExtUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Activity behind the signup layout; all network work is done on plain threads whose results are
 * marshalled back by Handlers owned by the UI thread.
 */
public class MobileSignup extends AppCompatActivity {
	
	public static final String PREFS_NAME = "AppProgress";
	/**
	 * Holds the parts of the code line of an error reply after splitting on ":", so index 1 is the
	 * value. The title and country worker threads overwrite it.
	 */
	public String[] code = new String[]{};
	/**
	 * Error description split with a limit of 2, so index 1 keeps every colon that follows the
	 * first one.
	 */
	public String[] description = new String[]{};
	/**
	 * Server display message split the same way as `description`; it takes priority when it is
	 * non-blank or the code is 901.
	 */
	public String[] display_message = new String[]{};
	/**
	 * Scratch arrays that hold only the most recent split title or country line while parsing.
	 */
	public static String[] titleCode = new String[]{};
	public static String[] titleName = new String[]{};
	public static String[] countryCode = new String[]{};
	public static String[] countryName = new String[]{};
	ImageView btnBack;
	/**
	 * Title cache; an empty list means titles have not been loaded yet, which makes the next tap
	 * on the salutation field fetch them.
	 */
	List<String> titlename = new ArrayList<String>();
	/**
	 * Country names and codes are appended in pairs, so the same index refers to the same country
	 * in both lists and the picker's position can index either one.
	 */
	List<String> countryname = new ArrayList<String>();
	List<String> countrycode = new ArrayList<String>();
	/**
	 * Static country code taken from the last picker selection and sent as `pcountrycode`; it
	 * stays empty until a country is chosen.
	 */
	public static String txtCountryCode = "";	
	Button btnSignup;
	CheckBox  chkAgree;
	EditText txtSalutation, txtFirstname, txtLastname, txtEmail, txtContact, txtCountry, txtReferrerID;
	/**
	 * Static dialog dismissed only by `getCountryList.onPostExecute`; the other loading flows use
	 * local final dialogs with the same name that hide this field.
	 */
	public static ProgressDialog progressDialog;
	/**
	 * Private file that holds the newline-separated form data written by `saveInformation`.
	 */
	public static final String FILE = "fileName";
  public static final String FILEGATEWAY = "gatewayFile";
  /**
   * Line separator used to split the contents of both private files into lines.
   */
  public static final String ESCAPE = "\n";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signupv2);
    // `getActiveNetworkInfo` returns null when no network is active. The dialog's OK then goes
    // back to the main menu, but the rest of `onCreate` still runs and wires up the form behind
    // the dialog.
    ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();

		if(netInfo == null){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.misc_007);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
					startActivity(i);
					MobileSignup.this.finish();			
				}
			});
			
			builder.show();	
			
		}

		// Turns on StrictMode's default thread and VM policies for this process.
		StrictMode.enableDefaults();
		// Registered as the default tracker so the registration-success handler can fetch it later
		// through `getDefaultTracker`.
		Tracker gaTracker = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXXX-X");
	    GoogleAnalytics.getInstance(this).setDefaultTracker(gaTracker);
	  
		btnSignup = (Button) findViewById(R.id.btn_signup);
		btnSignup.setOnClickListener(new ClickListenerForSignup());
		chkAgree = (CheckBox) findViewById(R.id.chk_agree);
		txtSalutation = (EditText) findViewById(R.id.txt_salutation);
		txtFirstname = (EditText) findViewById(R.id.txt_firstname);
		txtLastname = (EditText) findViewById(R.id.txt_lastname);
		txtContact = (EditText) findViewById(R.id.txt_contact);
		txtEmail = (EditText) findViewById(R.id.txt_email);
		txtCountry = (EditText) findViewById(R.id.txt_country);

		txtReferrerID = (EditText) findViewById(R.id.txt_referrerid);
		// When the "User" preferences hold a non-empty REFERRER_ID, it is prefilled and the field
		// is disabled so it cannot be edited.
		SharedPreferences settings = getSharedPreferences("User",MODE_PRIVATE);
		String referrerId = settings.getString("REFERRER_ID","");
		if(!referrerId.equals("")){
			txtReferrerID.setText(referrerId);
			txtReferrerID.setEnabled(false);
		}
		Log.d("XmlResultClass", "https://gateway.example/prospect/gateway.aspx");
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves at once only when all seven fields are blank after trimming; otherwise it
				// asks for confirmation. `onBackPressed` applies the same test.
				if(txtSalutation.getText().toString().trim().length() == 0 && 
				txtFirstname.getText().toString().trim().length() == 0 &&
				txtLastname.getText().toString().trim().length() == 0 &&
				txtContact.getText().toString().trim().length() == 0 &&
				txtEmail.getText().toString().trim().length() == 0 &&
				txtCountry.getText().toString().trim().length() == 0 &&
				txtReferrerID.getText().toString().trim().length() == 0){
					Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
					startActivity(i);
					overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
					MobileSignup.this.finish();	
				}
				else{
					AlertDialog.Builder alert = new AlertDialog.Builder(MobileSignup.this);

					alert.setTitle("QNET4U");
					alert.setMessage(R.string.question_cancel_registration);

					alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
							startActivity(i);
							overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
							MobileSignup.this.finish();	
						}
					});

					// "No" does nothing beyond the dialog's own dismissal, so the form keeps its
					// contents.
					alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});

					alert.show();				
				}

			}
		});
			
		  // After 500 ms the back button is made visible and slides in from 100 px to the left
		  // over 500 ms. With `setFillAfter(false)` it ends at its layout position.
		  Handler handler = new Handler();
		  Runnable r = new Runnable() {
		     public void run() {
		    	 	btnBack.setVisibility(View.VISIBLE);
		         TranslateAnimation animation = new TranslateAnimation(-100, 0, 0, 0);
		         animation.setDuration(500);
		         animation.setFillAfter(false);

		         btnBack.startAnimation(animation);
		     }
		  };

		  handler.postDelayed(r, 500);		
		
		
		
		// Acts only on ACTION_DOWN, and `onTouch` returns true for every action, so the field's
		// own touch handling never runs and the salutation can only be set through the picker.
		txtSalutation.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction() & MotionEvent.ACTION_MASK){
					case MotionEvent.ACTION_DOWN:
						// The first tap fetches the titles; later taps reuse `titlename`. A fetch
						// that yields nothing leaves the list empty, so the next tap fetches
						// again.
						if(titlename.size() == 0){

							if(ExtUtil.isNetworkAvailable(getApplicationContext())){
								// Non-cancelable so the user cannot touch the form while the fetch
								// runs; this local dialog hides the static field of the same name.
								final ProgressDialog progressDialog = ProgressDialog.show(MobileSignup.this, "", "Loading", true);
								progressDialog.setCancelable(false);						
								new Thread(new Runnable(){

									// This field initializer runs while the anonymous Runnable is
									// built inside the touch callback, on the UI thread, so the
									// Handler is bound to the main looper and `handleMessage` runs
									// there.
									final Handler handler=new Handler()
									{
										 @Override
										 public void handleMessage(Message msg)
										 {
												progressDialog.dismiss();
												// A non-null message means the server returned error
												// text to show. A null message means the fetch ended
												// without an error, and the title list is then
												// shown, or a busy alert when nothing was parsed.
												String code = msg.getData().getString("code");
												String msgs = msg.getData().getString("message"); 
												if(msgs != null){
													if(msgs != null){
														AlertDialog.Builder alert = new AlertDialog.Builder(MobileSignup.this);

														alert.setTitle("QNET4U");
														alert.setMessage(msgs);

														alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int which) {

															}
														});

														alert.show();				
													}
												}
												else {
				                       // An empty list here means the reply had one entry or
				                       // fewer, or had no "table" markers.
				                       if(titlename.size()>0){
  	                           final CharSequence[] list  = titlename.toArray(new CharSequence[titlename.size()]);

  	                           AlertDialog.Builder builder = new AlertDialog.Builder(
  	                                   MobileSignup.this);
  	                           builder.setTitle(R.string.select_title);

  	                           builder.setItems(list,
  	                                   new DialogInterface.OnClickListener() {

  	                                       // On the first-load path, picking a title also moves
  	                                       // focus to the first-name field and forces the soft
  	                                       // keyboard open.
  	                                       public void onClick(DialogInterface dialog, int which) {
  	                                           txtSalutation.setText(list[which].toString());
  	                                           txtFirstname.requestFocus();
  	                                           InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		                     			    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
  	                                           
  	                                       }
  	                                       
  	                                       
  	                                   });

  	                           // The positive button is labelled cancel and does nothing beyond
  	                           // closing the dialog.
  	                           builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

  	                               public void onClick(DialogInterface arg0, int arg1) {
  	                            	   
  	                               }
  	                           });


  	                           builder.show();
				                       }
				                       else {
				                       	AlertDialog.Builder alert = new AlertDialog.Builder(MobileSignup.this);

											alert.setTitle("QNET4U");
											alert.setMessage(R.string.server_is_busy);

											alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {

												}
											});

											alert.show();				                       	
				                       }
				                    }
											}
									 };
									@Override
									public void run() {
										 try {
											List<NameValuePair> nvpTitle = new ArrayList<NameValuePair>();
											
											// Asks the server for titles; every request in this
											// class sends `app_type` "0" plus an `op` name.
											nvpTitle.add(new BasicNameValuePair("app_type", "0"));
											nvpTitle.add(new BasicNameValuePair("op", "pgettitle"));
											
											ArrayList<String> result = new ArrayList<String>();
											// `getResult` returns the reply as a flat list of
											// strings, and all parsing below depends on the fixed
											// positions of entries in that list.
											result = XmlResultClass.getResult(nvpTitle, false);
											Log.d("logresult", result.toString());

											Log.d("logresult", "testing");
											// A reply with zero or one entry is treated as an
											// empty result, which ends in the busy alert on the UI
											// thread.
											if(result.size() > 1){
												if(result.toString().toLowerCase().contains("code") && result.toString().toLowerCase().contains("description")){
													// An error reply is recognised when both "code" and
													// "description" appear anywhere in the joined text.
													// Entries 2, 4 and 6 are then read as code,
													// description and display message. The code is split
													// without a limit, while the other two use limit 2:
													// "a:b:c".split(":") gives [a, b, c] but
													// "a:b:c".split(":", 2) gives [a, b:c].
													Log.d("LogError",result.toString());
						                        	 //This is error
						                        	 code = result.get(2).toString().split(":");
						                        	 Log.d("LogData",code[1].toString());
						                        	 
						                        	 description = result.get(4).toString().split(":",2);
						                        	 Log.d("LogData",description[1].toString());
						                        	 
						                        	 // For example, code "902" with a blank display
						                        	 // message falls through to the description; code
						                        	 // "901" shows the display message even when it is
						                        	 // blank.
						                        	 display_message = result.get(6).toString().split(":",2);
						                        	 Log.d("LogData",display_message[1].toString());
						                        	 
						                        	 //Check error code, if error code is 901 display server message else display description if no server message
						                        	 if(code[1].toString().equalsIgnoreCase("901") || display_message[1].toString().trim().length() > 0)
						                        		  threadMsg(code[1].toString(),display_message[1].toString());
						                        	else
						                        		threadMsg(code[1].toString(),description[1].toString());
												}
								            	else{
								            // Every entry that contains "table" starts a record,
								            // and the title is the text after the first colon of
								            // the entry three places later. A marker at index 5
								            // reads its title from index 8. Because the split has
								            // no limit, only the part between the first and second
								            // colon is kept.
								            for(int x = 0; x < result.size(); x++){
								            		String product = result.get(x).toString().toLowerCase();
								            		if(result.get(x).toString().toLowerCase().contains("table")){
								            			titleName = result.get(x + 3).toString().split(":");
								            			titlename.add(titleName[1].toString());
								            			Log.d("log",titleName[1].toString() );
								            		}
								            	}
								            	// A null code and message signal the handler to show
								            	// the freshly filled list.
								            	threadMsg(null,null);
								           } 
											}	
											else {
												threadMsg(null,null);
											}							           		                
										} catch (Exception e) {
											progressDialog.dismiss();
											Log.d("Exception",String.valueOf(e.getMessage()));
											final AlertDialog.Builder alert = new AlertDialog.Builder(MobileSignup.this);

											alert.setTitle("QNET4U");
											alert.setMessage(R.string.server_is_busy);

											alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {

												}
											});
											
											Handler h = new Handler(Looper.getMainLooper());
											h.post(new Runnable() {

											    @Override
											    public void run() {
											        alert.show();
											    }
											});							            									
										}
							    }
									
									// Packs code and message into the Message's Bundle; null
									// values are allowed here and mean success to the handler.
									private void threadMsg(String code,String msg) {

										Message msgObj = handler.obtainMessage();
										Bundle b = new Bundle();
										b.putString("code",code);
										b.putString("message", msg);
										msgObj.setData(b);
										handler.sendMessage(msgObj);

									}
								}).start();
									
							}
							else{
								// Without a network nothing is fetched, so the next tap tries
								// again.
								AlertDialog.Builder alert = new AlertDialog.Builder(MobileSignup.this);

								alert.setTitle("QNET 4U");
								alert.setMessage(R.string.unable_to_connect);
								
								alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

									}
								});

								alert.show();	
							}
								
							
						}
						else {
	                           // Cached path: picking only sets the text, without moving focus or
	                           // opening the keyboard as the first-load path does.
	                           final CharSequence[] list  = titlename.toArray(new CharSequence[titlename.size()]);

	                           AlertDialog.Builder builder = new AlertDialog.Builder(
	                                   MobileSignup.this);
	                           	builder.setTitle(R.string.select_title);

	                           builder.setItems(list,
	                                   new DialogInterface.OnClickListener() {

	                                       public void onClick(DialogInterface dialog, int which) {
	                                           //Do something with the selection
	                                           txtSalutation.setText(list[which].toString());
	                                           
	                                       }
	                                       
	                                       
	                                   });

	                           builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

	                               public void onClick(DialogInterface arg0, int arg1) {
	                            	   
	                               }
	                           });


	                           builder.show();

						}
						
						break;
				}
				
				// Consumes every touch event, including the ones that are not handled.
				return true;
			}
		});
		
		// The email field's "next" action opens the country picker instead of moving focus.
		txtEmail.setOnEditorActionListener(new DoneOnEditorActionListener());
		// Touching the country field opens the picker; typing into it is not offered.
		txtCountry.setOnTouchListener(new TouchListenerForCountry());
	}
	
	   /**
	    * Masks the screen-size bits of `screenLayout`, so both large and xlarge screens return
	    * true.
	    */
	   public static boolean isTablet(Context context) {
	       return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	    }

	
	/**
	 * On IME_ACTION_NEXT it hides the keyboard, opens the country list and returns true to consume
	 * the action; every other action returns false, leaving the default handling in place.
	 */
	class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
	    @Override
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        if (actionId == EditorInfo.IME_ACTION_NEXT) {
	        	
	            InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	            showCountryList();
	            return true;
	        }
	        return false;
	    }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returns true when `ExtUtil` reports a network. Otherwise it shows the retry dialog and
	 * returns false, so the caller skips the request.
	 */
	public boolean hasInternet() {
		boolean isConnected = true;
        if(ExtUtil.isNetworkAvailable(getApplicationContext())){
			//do nothing
		}
		else{
			showAlertDialog(MobileSignup.this, "QNET 4U",
					getResources().getString(R.string.unable_to_connect));
			isConnected = false;
		}
        return isConnected;
	}

	/**
	 * The activity argument is used only as the dialog's context; the dialog's single button
	 * triggers signup again.
	 */
	public void showAlertDialog(Activity activity, String title, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);

		alert.setTitle(title);
		alert.setMessage(message);

	
		// The button repeats the signup tap, which checks the network again.
		alert.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				btnSignup.performClick();
			}
		});

		alert.show();
	}


	/**
	 * Any menu item closes the screen with the slide-back animation. Unlike the back button, it
	 * asks no confirmation and does not start `MobileMainMenu`.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
		return true;
	}


	/**
	 * Follows the same first-fetch-then-cache pattern as the title picker, but fills the two
	 * parallel country lists. It can be reached from a touch on the country field or from "next"
	 * on the email field.
	 */
	public void showCountryList(){
		if(countryname.size() == 0){

			if(ExtUtil.isNetworkAvailable(getApplicationContext())){
				// Local non-cancelable dialog; it hides the static `progressDialog` field.
				final ProgressDialog progressDialog = ProgressDialog.show(MobileSignup.this, "", "Loading", true);
				progressDialog.setCancelable(false);						
				new Thread(new Runnable(){

					// Created while the Runnable is built on the caller's thread, which is the UI
					// thread for both callers, so `handleMessage` runs on the main looper.
					final Handler handler=new Handler()
					{
						 @Override
						 public void handleMessage(Message msg)
						 {
								progressDialog.dismiss();
								String code = msg.getData().getString("code");
								String msgs = msg.getData().getString("message"); 
								// Same rule as for titles: non-null text is a server error to
								// show, and null means the country lists are ready or came back
								// empty.
								if(msgs != null){
									if(msgs != null){
										AlertDialog.Builder alert = new AlertDialog.Builder(MobileSignup.this);

										alert.setTitle("QNET4U");
										alert.setMessage(msgs);

										alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {

											}
										});

										alert.show();				
									}
								}
								else {
		                       if(countryname.size()>0){
	                           final CharSequence[] country  = countryname.toArray(new CharSequence[countryname.size()]);

	                           AlertDialog.Builder builder = new AlertDialog.Builder(
	                                   MobileSignup.this);
	                           	builder.setTitle(R.string.select_country);

	                           builder.setItems(country,
	                                   new DialogInterface.OnClickListener() {

	                                       // `which` indexes the name array and `countrycode`
	                                       // alike, so the chosen name and the stored code always
	                                       // belong to the same record.
	                                       public void onClick(DialogInterface dialog, int which) {
	                                           //Do something with the selection
	                                           
	                                           txtCountry.setText(country[which].toString());
	                                           // This stored code is what the register request
	                                           // later sends as `pcountrycode`.
	                                           txtCountryCode = countrycode.get(which).toString();
	                                           Log.d("Log","Selected Country: " + countrycode.get(which).toString() + countryname.get(which).toString());
	                                           // On the first-load path focus moves on to the
	                                           // contact field and the keyboard is forced open.
	                                           txtContact.requestFocus();
	                                           InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		                     			    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	                                           
	                                       }
	                                       
	                                       
	                                   });

	                           builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

	                               public void onClick(DialogInterface arg0, int arg1) {
	                            	   
	                               }
	                           });


	                           builder.show();	
		                       }
		                       else {
		                       	AlertDialog.Builder alert = new AlertDialog.Builder(MobileSignup.this);

									alert.setTitle("QNET4U");
									alert.setMessage(R.string.server_is_busy);

									alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

										}
									});

									alert.show();				                       	
		                       }
		                    }
									}
							 };
							@Override
							public void run() {
								 try {
									List<NameValuePair> nvpCountry = new ArrayList<NameValuePair>();
									
									nvpCountry.add(new BasicNameValuePair("app_type", "0"));
									// Requests the country list with the same `app_type` as the
									// other calls.
									nvpCountry.add(new BasicNameValuePair("op", "pgetcountrylist"));
									
									ArrayList<String> resultCountry = new ArrayList<String>();
									// Clears `XmlResultClass`'s static `post` and `client` fields
									// before the request; the title fetch does not do this.
									XmlResultClass.post = null;
									XmlResultClass.client = null;
									resultCountry = XmlResultClass.getResult(nvpCountry, false);
									Log.d("logresult", resultCountry.toString());
									if(resultCountry.size() > 1){
										if(resultCountry.toString().toLowerCase().contains("code") && resultCountry.toString().toLowerCase().contains("description")){
											// Error replies are read exactly as for titles:
											// entries 2, 4 and 6 hold code, description and
											// display message.
											Log.d("LogError",resultCountry.toString());
				                        	 //This is error
				                        	 code = resultCountry.get(2).toString().split(":");
				                        	 Log.d("LogData",code[1].toString());
				                        	 
				                        	 description = resultCountry.get(4).toString().split(":",2);
				                        	 Log.d("LogData",description[1].toString());
				                        	 
				                        	 display_message = resultCountry.get(6).toString().split(":",2);
				                        	 Log.d("LogData",display_message[1].toString());
				                        	 
				                        	 //Check error code, if error code is 901 display server message else display description if no server message
				                        	 if(code[1].toString().equalsIgnoreCase("901") || display_message[1].toString().trim().length() > 0)
			                        		  threadMsg(code[1].toString(),display_message[1].toString());
			                        		else
			                        		threadMsg(code[1].toString(),description[1].toString());
										}
						            	else{
						            // For each "table" marker the country name is one entry later
						            // and the code three entries later; a marker at index 10 reads
						            // its name from 11 and its code from 13. Both lists grow
						            // together, which keeps them parallel.
						            for(int x = 0; x < resultCountry.size(); x++){
						            		if(resultCountry.get(x).toString().toLowerCase().contains("table")){
						            			countryName = resultCountry.get(x + 1).toString().split(":");
						            			countryname.add(countryName[1].toString());
						            			
						            			countryCode = resultCountry.get(x + 3).toString().split(":");
						            			countrycode.add(countryCode[1].toString());
						            			Log.d("log",countryCode[1].toString() + countryName[1].toString());
						            		}
						            	}
						            	// A null message tells the handler to show the country
						            	// list, or the busy alert when nothing was parsed.
						            	threadMsg(null,null);
						           } 
									}
									else {
				            	 		threadMsg(null,null);
				            	 }								           		                
								} catch (Exception e) {
									progressDialog.dismiss();
									Log.d("Exception",String.valueOf(e.getMessage()));
									final AlertDialog.Builder alert = new AlertDialog.Builder(MobileSignup.this);

									alert.setTitle("QNET4U");
									alert.setMessage(R.string.server_is_busy);

									alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

										}
									});
									Handler h = new Handler(Looper.getMainLooper());
									h.post(new Runnable() {

									    @Override
									    public void run() {
									        alert.show();
									    }
									});
								}
					    }
							
							// Hands code and message to the UI-thread handler; null values mean
							// the fetch ended without a server error.
							private void threadMsg(String code,String msg) {

								Message msgObj = handler.obtainMessage();
								Bundle b = new Bundle();
								b.putString("code",code);
								b.putString("message", msg);
								msgObj.setData(b);
								handler.sendMessage(msgObj);

							}
						}).start();
							
							
			}
			else{
				// With no network nothing is fetched and the caches stay empty.
				AlertDialog.Builder alert = new AlertDialog.Builder(MobileSignup.this);

				alert.setTitle("QNET 4U");
				alert.setMessage(R.string.unable_to_connect);
				
				alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

				alert.show();	
			}
				
		}
		else {
           final CharSequence[] country  = countryname.toArray(new CharSequence[countryname.size()]);

           AlertDialog.Builder builder = new AlertDialog.Builder(
                   MobileSignup.this);
            	builder.setTitle(R.string.select_country);

           builder.setItems(country,
                   new DialogInterface.OnClickListener() {

                       // Cached path: sets the name and the matching code but does not move focus.
                       public void onClick(DialogInterface dialog, int which) {
                           //Do something with the selection
                           
                           txtCountry.setText(country[which].toString());
                           txtCountryCode = countrycode.get(which).toString();
                           Log.d("Log","Selected Country: " + countrycode.get(which).toString() + countryname.get(which).toString());

                           
                       }
                       
                       
                   });

           builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

               public void onClick(DialogInterface arg0, int arg1) {
            	   
               }
           });


           builder.show();
		}
	
	}
	
	/**
	 * Writes the form record to FILE, replacing any earlier content, because `openFileOutput`
	 * without `MODE_APPEND` truncates the file. The first read only checks whether the file
	 * already holds data, and both branches write the same bytes. A missing file raises
	 * FileNotFoundException, a subtype of IOException, so the outer catch creates the file and
	 * writes the record. Each write path reports IOException with a toast, and `getInformation` is
	 * called afterwards in every case.
	 */
	protected void saveInformation(StringBuilder s) {
  	FileInputStream fis = null;
   	try {   
   		fis = openFileInput(FILE);
         byte[] input = new byte[1024];

        	if(fis.read(input) > 0){
				try {
		  			String clear_content = "";
		  			FileOutputStream fos;
		  			fos = openFileOutput(FILE, Context.MODE_PRIVATE);
		  			fos.write(clear_content.getBytes());
		  			fos.write(s.toString().getBytes());
		  			Log.d("log", s.toString());
		  			fos.close();
		  		} catch (IOException e) {
		  			Toast toast = Toast.makeText(getApplicationContext(), "Saving Error", Toast.LENGTH_SHORT);
		  			toast.show();
		  		}	
        	}
        	else{
				try {
		  			FileOutputStream fos;
		  			fos = openFileOutput(FILE, Context.MODE_PRIVATE);
		  			
		  			String clear_content = "";
		  			fos.write(clear_content.getBytes());
		  			fos.write(s.toString().getBytes());
		  			Log.d("log", s.toString());
		  			fos.close();
		  		} catch (IOException e) {
		  			Toast toast = Toast.makeText(getApplicationContext(), "Saving Error", Toast.LENGTH_SHORT);
		  			toast.show();
		  		}
        	}
        	fis.close();

   	} catch (IOException e) {
   		try {
				FileOutputStream fos;
				fos = openFileOutput(FILE, Context.MODE_PRIVATE);
				fos.write(s.toString().getBytes());
				fos.close();
			} catch (IOException e1) {
				Toast toast = Toast.makeText(getApplicationContext(), "Saving Error", Toast.LENGTH_SHORT);
				toast.show();		
			}
   	}
   	getInformation();
  	}

	/**
	 * Reads FILE in 1024-byte chunks, splits the text on newlines and logs each line that is
	 * non-blank after trimming. It returns nothing, and a missing file is only logged.
	 */
	public void getInformation(){
		FileInputStream fis = null;
		try {
			fis = openFileInput(FILE);
			byte[] buffer = new byte[1024];
			StringBuilder sb = new StringBuilder();

			while(fis.read(buffer) != -1){
				sb.append(new String(buffer));
			}
			String readString = "";
			for(int x = 0; x < sb.toString().split(ESCAPE).length; x++){
				readString = sb.toString().split(ESCAPE)[x].trim();
				if(readString.length() > 0){
					Log.d("Info", "Info: " + readString);
				}
			}
			fis.close();
		} catch (FileNotFoundException e) {
			Log.d("log", e.getMessage());
		}catch (IOException e) {
			Log.d("log", e.getMessage());
		}
	}

	/**
	 * Mirrors the back-arrow handler: it leaves at once when all seven fields are blank and
	 * otherwise asks for confirmation.
	 */
	@Override
	public void onBackPressed() {
		if(txtSalutation.getText().toString().trim().length() == 0 && 
				txtFirstname.getText().toString().trim().length() == 0 &&
				txtLastname.getText().toString().trim().length() == 0 &&
				txtContact.getText().toString().trim().length() == 0 &&
				txtEmail.getText().toString().trim().length() == 0 &&
				txtCountry.getText().toString().trim().length() == 0 &&
				txtReferrerID.getText().toString().trim().length() == 0){
			Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
			startActivity(i);
			overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			MobileSignup.this.finish();	
		}
		else {
			AlertDialog.Builder alert = new AlertDialog.Builder(MobileSignup.this);

			alert.setTitle("QNET4U");
			alert.setMessage(R.string.question_cancel_registration);

			alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
					startActivity(i);
					overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
					MobileSignup.this.finish();	
				}
			});

			alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
				}
			});

			alert.show();
		}
	}
  /**
   * Checks fields in order: title, first name, last name, email presence, email shape and country.
   * The first failure shows its alert and stops. Contact number and referrer are optional.
   */
  public class ClickListenerForSignup implements View.OnClickListener{

		public void onClick(View v) {
			StringBuilder sb = new StringBuilder();
				if(txtSalutation.getText().toString().trim().length() == 0){
	  				AlertDialog.Builder alert = new AlertDialog.Builder(MobileSignup.this);
	  				
	  				alert.setTitle("");
	  				alert.setMessage(R.string.title_is_required);
	  				
	  				alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	  					public void onClick(DialogInterface dialog, int which) {
	  					}
	  				});
	  				
	  				alert.show(); 					
				}
				else if(txtFirstname.getText().toString().trim().length() == 0){
	  				AlertDialog.Builder alert = new AlertDialog.Builder(MobileSignup.this);
	  				
	  				alert.setTitle("");
	  				alert.setMessage(R.string.firstname_required);
	  				
	  				alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	  					public void onClick(DialogInterface dialog, int which) {
	  					}
	  				});
	  				
	  				alert.show(); 					
				}
				else if(txtLastname.getText().toString().trim().length() == 0){
	  				AlertDialog.Builder alert = new AlertDialog.Builder(MobileSignup.this);
	  				
	  				alert.setTitle("");
	  				alert.setMessage(R.string.lastname_required);
	  				
	  				alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	  					public void onClick(DialogInterface dialog, int which) {
	  					}
	  				});
	  				
	  				alert.show(); 					
				}
				else if(txtEmail.getText().toString().trim().length() == 0){
	  				AlertDialog.Builder alert = new AlertDialog.Builder(MobileSignup.this);
	  				
	  				alert.setTitle("");
	  				alert.setMessage(R.string.email_required);
	  				
	  				alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	  					public void onClick(DialogInterface dialog, int which) {
	  					}
	  				});
	  				
	  				alert.show(); 					
				}
				else if(!txtEmail.getText().toString().contains("@") || !txtEmail.getText().toString().contains(".")){
					AlertDialog.Builder alert = new AlertDialog.Builder(MobileSignup.this);
	  				
	  				alert.setTitle("");
	  				alert.setMessage(R.string.invalid_email);
	  				
	  				alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	  					public void onClick(DialogInterface dialog, int which) {
	  					}
	  				});
	  				
	  				alert.show();  				
				}
				else if(txtCountry.getText().toString().trim().length() == 0){
	  				AlertDialog.Builder alert = new AlertDialog.Builder(MobileSignup.this);
	  				
	  				alert.setTitle("");
	  				alert.setMessage(R.string.country_required);
	  				
	  				alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	  					public void onClick(DialogInterface dialog, int which) {
	  					}
	  				});
	  				
	  				alert.show(); 					
				}
				else {
					// The saved record lists first name, last name, contact, email, country and
					// referrer on separate lines with no trailing newline; the salutation is not
					// saved.
					sb.append(txtFirstname.getText().toString());
					sb.append("\n");
					sb.append(txtLastname.getText().toString());
					sb.append("\n");
					sb.append(txtContact.getText().toString());
					sb.append("\n");
					sb.append(txtEmail.getText());
					sb.append("\n");
					sb.append(txtCountry.getText());
					sb.append("\n");
					sb.append(txtReferrerID.getText());
					// The record is saved before the network check, so it is written even when the
					// request is never sent.
					saveInformation(sb);
					// When offline, `hasInternet` shows a retry dialog whose button clicks signup
					// again, which repeats the validation and the save.
					if(hasInternet()){

						// Local non-cancelable dialog shown while the register request runs; it
						// hides the static field.
						final ProgressDialog progressDialog = ProgressDialog.show(MobileSignup.this, "", "Loading", true);
						progressDialog.setCancelable(false);						
						new Thread(new Runnable(){
							// Built on the UI thread inside `onClick`, so results are handled on
							// the main looper.
							final Handler handler=new Handler()
							{
								 @Override
								 public void handleMessage(Message msg)
								 {
									 progressDialog.dismiss();
									 String code = msg.getData().getString("code");
									 String message = msg.getData().getString("message");
									 
									 if(message != null){
										 // Code "000" marks success: a screen view is sent to the
										 // default tracker, "IR" is set to false and "hasRegister"
										 // to true in the "User" preferences, and the main menu is
										 // opened with CLEAR_TOP before this screen finishes. Any
										 // other code shows the busy alert.
										 if(code.equalsIgnoreCase("000")){
											Tracker t = GoogleAnalytics.getInstance(MobileSignup.this).getDefaultTracker();
											t.send(MapBuilder.createAppView().set("&cd", "I WANT TO KNOW MORE").build());												  			
						  					SharedPreferences settings = getSharedPreferences("User",MODE_PRIVATE);
						  					SharedPreferences.Editor editor = settings.edit();
											editor.putBoolean("IR", false);
										   	editor.putBoolean("hasRegister",true);
										   	editor.apply();
						  					
			  								Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
			  								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			  								startActivity(i);
			  								overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			  								MobileSignup.this.finish(); 				
			  							}
										 else {
											 AlertDialog.Builder alert = new AlertDialog.Builder(MobileSignup.this);

												alert.setTitle("QNET4U");
												alert.setMessage(R.string.server_is_busy);

												alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {

													}
												});

												alert.show();											 
										 }

									 }
									 else {
				  						// Reached only when the message is absent.
				  						AlertDialog.Builder alertDialog = new AlertDialog.Builder(MobileSignup.this);
				  						alertDialog.setTitle("QNET4U");
				  	 			
				  	 					
				  						alertDialog.setMessage("No Response From Server.");
				  	 
				  						
				  	 
				  	 							alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				  	 							
				  	 							@Override
				  	 							public void onClick(DialogInterface dialog, int which) {
				  	 								
				  	 							}
				  	 						}); 	
				  	 					alertDialog.show();				 
									 }
								 }
							 };
						 
						@Override
						public void run() {
							 try {
								 List<NameValuePair> nvpsignup = new ArrayList<NameValuePair>();
								
								 // Register request: the salutation, names, email, mobile number,
								 // country code and referrer are read from the form fields when
								 // the worker thread runs.
								 nvpsignup.add(new BasicNameValuePair("app_type", "0"));
								 nvpsignup.add(new BasicNameValuePair("op", "pregister"));
								 nvpsignup.add(new BasicNameValuePair("ptitle", txtSalutation.getText().toString()));
								 nvpsignup.add(new BasicNameValuePair("pfirstname", txtFirstname.getText().toString()));
			                     // The form has no middle-name field, so pmiddlename is sent empty.
			                     nvpsignup.add(new BasicNameValuePair("pmiddlename", ""));
			                     // The mobile number is sent even when empty, because the contact
			                     // field is not validated.
			                     nvpsignup.add(new BasicNameValuePair("plastname", txtLastname.getText().toString()));
			                     nvpsignup.add(new BasicNameValuePair("pemail", txtEmail.getText().toString()));
			                     nvpsignup.add(new BasicNameValuePair("pmobileno", txtContact.getText().toString()));
			                     // Comes from the static value set by the country picker, not from
			                     // the text in the country field.
			                     nvpsignup.add(new BasicNameValuePair("pcountrycode", txtCountryCode));
			                     nvpsignup.add(new BasicNameValuePair("preferrer", txtReferrerID.getText().toString()));
								 
	
					           // Success is judged only by whether entry 1 contains "table". Any
					           // other reply gets code 213. A reply with fewer than two entries
					           // makes `get(1)` throw IndexOutOfBoundsException, which the catch
					           // also turns into 213.
					           ArrayList<String> result = new ArrayList<String>();
					           result = XmlResultClass.getResult(nvpsignup, false);
					           
					           Log.d("logresult", result.toString());
					           
					           if(result.get(1).toString().toLowerCase().contains("table"))
					        	  threadMsg("000","Success");
					           else
					        	   threadMsg("213","Server is busy. Please try again later.");
							} catch (Exception e) {
								Log.d("Exception",String.valueOf(e.getMessage()));
								threadMsg("213","Server is busy. Please try again later.");
							}
					    }
						// Sends a message only when the text is non-empty; every call in `run()`
						// passes a fixed non-empty text.
						private void threadMsg(String code, String msg) {
							if(!msg.equals(null) && !msg.equals("")){
								Message msgObj = handler.obtainMessage();
								Bundle b = new Bundle();
								b.putString("code", code);
								b.putString("message", msg);
								msgObj.setData(b);
								handler.sendMessage(msgObj); 
							}
					    }
					}).start();
					}
				}
		}		  
  }
  
  
  /**
   * Opens the country picker on ACTION_DOWN and consumes every touch event, so the field never
   * receives typed input from a tap.
   */
  public class TouchListenerForCountry implements View.OnTouchListener{

		public boolean onTouch(View v, MotionEvent event) {

			switch(event.getAction() & MotionEvent.ACTION_MASK){
				case MotionEvent.ACTION_DOWN:
					showCountryList();
					break;	
			}						
			return true;
		}
  } 
	  
	/**
	 * Reads FILEGATEWAY and returns its first line trimmed. The loop reads index 0 on every pass
	 * and logs it once per line. Returns "" when the file cannot be opened.
	 */
	public String getGatewayURL(){
		FileInputStream fis = null;
		String readString = "";
		try {
			fis = openFileInput(FILEGATEWAY);
			byte[] buffer = new byte[1024];
			StringBuilder sb = new StringBuilder();

			while(fis.read(buffer) != -1){
				sb.append(new String(buffer));
			}
			
			// Splits the buffered text again on every pass; `readString` ends holding the first
			// line whatever the line count.
			for(int x = 0; x < sb.toString().split(ESCAPE).length; x++){
				readString = sb.toString().split(ESCAPE)[0].trim();
				Log.d("Log", "Gateway: " + readString);
			}
			fis.close();
		} catch (FileNotFoundException e) {
			Log.d("log", e.getMessage());
		}catch (IOException e) {
			Log.d("log", e.getMessage());
		}
		
		return readString;
	}

	/**
	 * Fills the same country caches as `showCountryList`, but without reading error codes; any
	 * reply with more than one entry is scanned for "table" markers. Its `onPostExecute` dismisses
	 * the static `progressDialog`, so that field must hold a shown dialog before this task is
	 * executed.
	 */
	private class getCountryList extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... param) {
			try {
 				List<NameValuePair> nvpCountry = new ArrayList<NameValuePair>();
 				
 				nvpCountry.add(new BasicNameValuePair("app_type", "0"));
 				nvpCountry.add(new BasicNameValuePair("op", "pgetcountrylist"));
 				
 				ArrayList<String> resultCountry = new ArrayList<String>();
 				resultCountry = XmlResultClass.getResult(nvpCountry, false);
 				
 				Log.d("logresult", resultCountry.toString());

 				if(resultCountry.size() > 1){
	            	 for(int x = 0; x < resultCountry.size(); x++){
	            		 // The same layout rule as the picker fetch applies: name one entry after
	            		 // the marker, code three entries after it, appended together.
	            		 if(resultCountry.get(x).toString().toLowerCase().contains("table")){
	            			 countryName = resultCountry.get(x + 1).toString().split(":");
	            			 countryname.add(countryName[1].toString());
	            			 
	            			 countryCode = resultCountry.get(x + 3).toString().split(":");
	            			 countrycode.add(countryCode[1].toString());
	            			 Log.d("log",countryCode[1].toString() + countryName[1].toString());
	            		 }
	            	 }
	            }               		                
			} catch (Exception e) {
				Log.d("Exception",String.valueOf(e.getMessage()));
				final AlertDialog.Builder alert = new AlertDialog.Builder(MobileSignup.this);

				alert.setTitle("QNET4U");
				alert.setMessage(R.string.server_is_busy);

				alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				// doInBackground runs on a worker thread, so the alert is posted to the main
				// looper to be shown.
				Handler h = new Handler(Looper.getMainLooper());
				// The alert is queued on the main looper, while `onPostExecute` still runs
				// afterwards and dismisses the static dialog.
				h.post(new Runnable() {

				    @Override
				    public void run() {
				        alert.show();
				    }
				});
			}
			// The result is always null; `onPostExecute` ignores its argument.
			return null;
		}
		
        @Override
        protected void onPreExecute() {
        }
        
        @Override
        protected void onPostExecute(String xml) {
        	// Dismisses the static dialog, which throws if the field was never assigned.
        	progressDialog.dismiss();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        } 
	
	}	  
}
