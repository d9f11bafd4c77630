/*
 * Signs a user in with an ID and password and, on success, opens MobileMainMenu. A tap on the
 * login button checks both fields and the network, shows a blocking progress dialog, and sends the
 * credentials on a background thread through XmlResultClass.getResult. The reply fields are parsed
 * on that thread and returned as a code and a message through a Handler that runs on the UI
 * thread. A code of "000" marks the user as logged in in the "User" preferences; any other code
 * shows the server's text in an alert. The remember-me checkbox writes its state straight to the
 * same preferences, and back navigation returns to MobileMainSelector.
 */
package com.pridelor.qnet4u;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.pridelor.qnet4u.utilities.ExtUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MobileLogin extends Activity {

	EditText txtIrID,txtPassword;
	CheckBox chkAgree,chkRemember;
	TextView tvRemember;
	Button btnLogin;
	ImageView btnBack;
	
	/**
	 * These are reply fields from the last login attempt. Each is split from a "name:value" entry,
	 * so index 1 holds the value. They start empty and are written by the background login thread.
	 */
	public String [] code = new String[0];
	public String [] description = new String[0];
	public String [] display_message = new String[0];
	
	/**
	 * This is the name of the app-private file that getGatewayURL reads.
	 */
	public static final String FILE = "gatewayFile";
	/**
	 * This is the line separator used to split that file; only the text before the first one is
	 * returned.
	 */
	public static final String ESCAPE = "\n";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		Tracker t = GoogleAnalytics.getInstance(this).getTracker("UA-00000000-2");
		GoogleAnalytics.getInstance(this).setDefaultTracker(t);
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/helvetica_neue.ttf");

		// Turns on StrictMode's recommended default checks for the process, with violations
		// logged.
		StrictMode.enableDefaults();
		
		txtIrID = (EditText)findViewById(R.id.txt_irid);
		txtPassword = (EditText)findViewById(R.id.txt_password);
		chkAgree = (CheckBox)findViewById(R.id.chk_agree);
		btnLogin = (Button)findViewById(R.id.btn_signup);
		
		// Every login attempt goes through this listener, including the "Try again" button in
		// showAlertDialog.
		btnLogin.setOnClickListener(new ClickListenerForLogin());
		
		// keeps the IR ID in upper case while typing
		txtIrID.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void afterTextChanged(Editable s) {
				String newValue = s.toString();
		        // setText fires this watcher again, but the value is then already upper case, so
		        // this check ends the recursion.
		        if (!newValue.equals(newValue.toUpperCase()))
		        {
		        	newValue = newValue.toUpperCase();
		        	txtIrID.setText(newValue);
		        	// setText puts the cursor back at the start, so it is moved to the end to let
		        	// typing continue.
		        	txtIrID.setSelection(newValue.length());
		        	
		        }
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			
		});
		
		// "RememberMe" follows the checkbox. "hasRememberMe" is set only after
		// a successful login with RememberMe on.
		SharedPreferences settings = getSharedPreferences("User",MODE_PRIVATE);
		boolean rememberMe = settings.getBoolean("RememberMe", false);
		boolean hasRememberMe = settings.getBoolean("hasRememberMe", false);
		chkRemember = (CheckBox) findViewById(R.id.chk_remember);
		tvRemember = (TextView) findViewById(R.id.tv_remember);
		tvRemember = (TextView) findViewById(R.id.tv_remember);
		tvRemember.setTypeface(tf);
		
		
		
		// The box starts ticked when the stored RememberMe choice is on.
		if(rememberMe){
			chkRemember.setChecked(true);
		}
		
		// Once a remembered login has succeeded, the box is locked on, so RememberMe can no longer
		// be turned off here.
		if(rememberMe && hasRememberMe){
			chkRemember.setChecked(true);
			chkRemember.setEnabled(false);
		}
		
		chkRemember.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The choice is saved on every tap, before any login. The success handler reads it
				// again to decide whether to set hasRememberMe.
				if(chkRemember.isChecked()){
					SharedPreferences settings = getSharedPreferences("User",MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("RememberMe", true);
					editor.commit();
				}
				
				else {
					SharedPreferences settings = getSharedPreferences("User",MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("RememberMe", false);
					editor.commit();
				}
				
			}
		});
		
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
		@Override
			public void onClick(View v) {
			
				// The back arrow starts MobileMainSelector and finishes this screen instead of
				// popping the back stack.
				Intent i = new Intent(getApplicationContext(),MobileMainSelector.class);
				startActivity(i);
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
				finish();
			}
		});
		
		Handler handler = new Handler();
		Runnable r = new Runnable() {
		 public void run() {
		  // slides the back button in after a short delay
			 btnBack.setVisibility(View.VISIBLE);
			  // The button starts 100 pixels left of its laid-out position and slides into place
			  // over 500 ms.
			  TranslateAnimation animate = new TranslateAnimation(-100,0,0,0);
				animate.setDuration(500);
				animate.setFillAfter(false);
				btnBack.startAnimation(animate);
		 
		 }
		};
		
		// The Handler was created here on the main thread, so the runnable touches the view on the
		// UI thread after 500 ms.
		handler.postDelayed(r, 500);
		
		Log.d("XmlResultClass", "https://gateway.example/prospectgateway/gateway.aspx");
		
	}

	
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	               // Any menu item, including home, closes the screen with the slide-back
	               // animation and is reported as handled.
	               finish();
	                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	        return true;
	    }
	/**
	 * The "Try again" button repeats the whole login click, so the fields and the network are
	 * checked again before a new request is sent.
	 */
	public void showAlertDialog(Activity activity, String title, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton("Try again",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				btnLogin.performClick();
				}
			});
		
		alert.show();
	}
	
	 @Override
	   public void onBackPressed() {
		 		// This replaces the default back behaviour. Without finish(), this screen would
		 		// stay in the stack under MobileMainSelector.
		 		Intent i = new Intent(getApplicationContext(),MobileMainSelector.class);
		 		startActivity(i);
		 		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
		 		finish();
	 	}
	 
	 /**
	  * Returns true for large and extra-large screens. The size bits of screenLayout are masked
	  * out and compared with SCREENLAYOUT_SIZE_LARGE, the smaller of the two sizes.
	  */
	 public static boolean isTablet(Context context) {
	        return (context.getResources().getConfiguration().screenLayout
	                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	    }
	 

	
	/**
	 * Returns the first line of FILE, trimmed. If the file is missing or cannot be read, it
	 * returns an empty string. All chunks are read into one buffer before the buffer is split on
	 * ESCAPE.
	 */
	public String getGatewayURL(){
		
		String readString = "";
		
		try {
			FileInputStream fis = openFileInput(FILE);
			
			StringBuilder fileContent = new StringBuilder("");
			byte[] buff = new byte[1024];
			
			while (fis.read(buff) != -1){
				
				fileContent.append(new String(buff));
			}//while
			
			// Each pass takes element 0 again, so the result is the first line whatever the line
			// count. For example, content "host-a\nhost-b" gives "host-a".
			for(int x=0;x<(fileContent.toString().split(ESCAPE).length);x++){
				
				readString = fileContent.toString().split(ESCAPE)[0].trim();
				
				
				Log.d("Log", "Gateway: "+readString);
							
			}//for
	
		fis.close();
		
		}//try
		catch (FileNotFoundException fe) {
			
			Log.d("log",fe.getMessage());
			}//catch
		catch (IOException ie) {
			
			Log.d("log",ie.getMessage());
			}//catch
		
		return readString;
	}
	 
	public class ClickListenerForLogin implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			// Both fields must be non-empty. Nothing is trimmed, so a field holding only spaces
			// counts as filled.
			if(txtIrID.getText().toString().length() > 0 && 
					txtPassword.getText().toString().length() > 0){
				
				String test = String.valueOf(ExtUtil.isNetworkAvailable(getApplicationContext()));
				
					
					if (ExtUtil.isNetworkAvailable(getApplicationContext())) {
							
							// The dialog cannot be cancelled, so it stays until the handler
							// dismisses it.
							final ProgressDialog progressDialog = ProgressDialog.show(
									MobileLogin.this, "", "Loading", true);
							progressDialog.setCancelable(false);

							new Thread(new Runnable() {
								
								// The Handler is created when this Runnable is constructed inside
								// onClick, which runs on the main thread. It is therefore bound to
								// the main looper, and handleMessage may update views.
								private Handler handler = new Handler() {
									public void handleMessage(Message msg) {
										
										progressDialog.dismiss();
										String code = msg.getData().getString("code");
										String message = msg.getData().getString("message");
										
										if (message != null) {
											// Only code "000" counts as success. The busy-server
											// path sends an empty code, so it falls through to the
											// alert with its text.
											if(code.equalsIgnoreCase("000")){
							
												try {
													
													// Records the login as a screen view on the default
													// tracker that onCreate set.
													Tracker t = GoogleAnalytics.getInstance(MobileLogin.this).getDefaultTracker();
													t.send(MapBuilder.createAppView()
												            .set(Fields.SCREEN_NAME, "IR LOGIN")
												            .build()
												    );	
									
													SharedPreferences settings = getSharedPreferences("User",MODE_PRIVATE);
													boolean rememberMe = settings.getBoolean("RememberMe", false);
													
													// Both branches set IR, which other screens read as
													// a logged-in user. With RememberMe on,
													// hasRememberMe is also set, so the checkbox is
													// locked at the next start.
													if(rememberMe){

													SharedPreferences.Editor editor = settings.edit();
													editor.putBoolean("IR", true);
													editor.putBoolean("hasRememberMe", true);
													editor.commit();
													Intent i = new Intent(getApplicationContext(),MobileMainMenu.class);
													// CLEAR_TOP removes any activities above an existing
													// MobileMainMenu, so it comes to the top of the
													// task.
													i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													startActivity(i);
													overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
													finish();
													
													}//if
													
													else {
														SharedPreferences.Editor editor = settings.edit();
														editor.putBoolean("IR", true);
														editor.commit();
														Intent i = new Intent(getApplicationContext(),MobileMainMenu.class);
														i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
														startActivity(i);
														overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
														finish();
													}
												
													
												} catch (Exception e) {
													// Any exception while recording or navigating ends
													// in a short toast, and the screen stays open.
													Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
												}
													
												
											}
											else {
									        	AlertDialog.Builder alert = new  AlertDialog.Builder(MobileLogin.this);
									 			alert.setTitle("QNET4U");
								 				alert.setMessage(message);
								 				alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
								 					public void onClick(DialogInterface dialog, int which) {


								 						}
								 					});
								 				alert.show();
								        	}
											
										} else {
											Toast.makeText(getBaseContext(),
												"No Response From Server.",
												Toast.LENGTH_SHORT).show();
									}
								}
							};

								public void run() {

									try {
										List<NameValuePair> nvp = new ArrayList<NameValuePair>();

										// The request has op "plogin" and sends the ID and
										// password exactly as typed.
										nvp.add(new BasicNameValuePair("app_type", "0"));
										nvp.add(new BasicNameValuePair("op", "plogin"));
										nvp.add(new BasicNameValuePair("ptco", txtIrID.getText().toString()));
										nvp.add(new BasicNameValuePair("ptcopassword", txtPassword.getText().toString()));
										ArrayList<String> resultList = new ArrayList<String>();
										resultList = XmlResultClass.getResult(nvp, false);
										
										/**
										 * 			index_2: errorcode		//print these
										 * 			index_4: description		//print these
										 * 			index_6: display_message	//print these
										 * 
										 * */
								
										
										

										Log.d("logresult", resultList.toString());
										Log.d("logresult", "testing");

										// Entries 2, 4 and 6 are read, so at least seven entries
										// are needed. A shorter list is reported as a busy server.
										if(resultList.size()>6){
											
										
											Log.d("log",resultList.get(2));
											Log.d("log",resultList.get(4));
											
											//split attribute name and value
											code = resultList.get(2).toString().split(":");
											Log.d("log",code[1].toString());
											// The code is split on every colon. The description
											// and message use a limit of 2, so a value such as
											// "Try at 10:30" stays whole in index 1.
											description = resultList.get(4).toString().split(":",2);
											Log.d("log", description[1].toString());
											display_message = resultList.get(6).toString().split(":",2);
											Log.d("LogData", display_message[1].toString());
										

											// Code "901", or any non-blank display message, shows
											// the display message; otherwise the description is
											// shown. For example, code "200" with a blank display
											// message sends the description.
											if(code[1].toString().equalsIgnoreCase("901") || (display_message[1].toString().trim().length() > 0) ){
											
												
												threadMsg(code[1].toString(),display_message[1].toString());
												
												
											}//if
											
											else{
									                threadMsg(code[1].toString(), description[1].toString());
											}//else
										
										}
										else{
						                	// The empty code here never matches "000", so the
						                	// handler shows this text in an alert.
						                	threadMsg("","Server is busy. Please try again later.");
						                }
									
								
									} catch (Exception e) {
						               Log.d("Exception",String.valueOf(e.getMessage()));
						               // The handler reports a message without text as no response.
						               handler.sendEmptyMessage(0);
									}

								}

								// Posts the code and text to the UI handler only when the text is
								// non-empty; an empty text sends nothing.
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

							}).start();
						
				}//iff
				else{
						// This check runs before any dialog or thread is started.
						showAlertDialog(MobileLogin.this, "Connection Error", "Unable to connect with the server. Check your internet connection and try again");
				}
					
			
			}else{
				
				 AlertDialog.Builder alert = new  AlertDialog.Builder(MobileLogin.this);
	 			 alert.setTitle("QNET4U");
					alert.setMessage("All fields are required.");
					alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {


							}
						});
					alert.show();
			}
			
	
		}//onclick
	}//class
	
	

}
