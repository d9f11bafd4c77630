/*
 * Shows a sign-in screen that takes an ID, uppercased as it is typed, and a password, then sends
 * both with op "plogin" to XmlResultClass.getResult on a background thread. A Handler created
 * alongside that thread's Runnable gets a Bundle holding a code and a message. It dismisses the
 * progress dialog and, on code "000", logs an analytics view, writes login flags to the "User"
 * preferences, opens TabletMainMenu (and TabletTutorial the first time) and finishes. Any other
 * code shows the message in a dialog. The "RememberMe" flag is written by a checkbox and read both
 * at startup and after login; once "hasRememberMe" is also set, the checkbox is locked.
 */
package com.pridelor.qnet4u;

import android.annotation.SuppressLint;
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
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The three public arrays hold pieces of the last server reply, split at colons, and start empty
 * so they are never null before a login attempt.
 */
public class TabletLogin extends Activity {

    // Gateway File
    public static final String FILE = "gatewayFile";
    // Server response fields
    public String[] code = new String[0];
    /**
     * Holds the fifth reply entry split at its first colon; index 1 is the fallback message used
     * when display_message is blank.
     */
    public String[] description = new String[0];
    /**
     * Holds the seventh reply entry split at its first colon; index 1 is the message preferred for
     * display.
     */
    public String[] display_message = new String[0];
    /**
     * The escape characters.
     */
    public static final String ESCAPE = "\n";
    // UI Elements
    EditText txtIrID, txtPassword;
    ImageView btnBack;
    Button btnLogin;
    CheckBox chkAgree, chkRemember;
    TextView tvRemember;

    /**
     * Builds the screen in order: layout, analytics tracker, input fields with the uppercase
     * watcher, the remember-me checkbox restored from preferences, the back button's delayed
     * slide-in, and finally the hidden keyboard.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);

        // Tracker for Events
        Tracker tracker = GoogleAnalytics.getInstance(this).getTracker("UA-00000000-0");
        // Registering this tracker as the default is what lets the login handler fetch it later
        // with getDefaultTracker instead of building a new one.
        GoogleAnalytics.getInstance(this).setDefaultTracker(tracker);

        //Typeface font
        final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/helvetica_neue.ttf");

        // UI Elements

        StrictMode.enableDefaults();
        txtIrID = (EditText) findViewById(R.id.txt_irid);
        txtPassword = (EditText) findViewById(R.id.txt_password);

        txtIrID.clearFocus();
        txtPassword.clearFocus();

        chkAgree = (CheckBox) findViewById(R.id.chk_agree);
        btnLogin = (Button) findViewById(R.id.btn_signup);

        // All validation, the network check and the request itself happen in
        // ClickListenerForLogin, which showAlertDialog's "Try again" button also triggers.
        btnLogin.setOnClickListener(new ClickListenerForLogin());

        // Keep the IR ID in upper case
        txtIrID.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // setText below fires this watcher again, but by then the text is already
                // uppercase, so the check ends the recursion after one pass.
                String str = arg0.toString();
                if (!str.equals(str.toUpperCase())) {
                    String upperCase = str.toUpperCase();
                    // For example, typing "ab1" gives "AB1", and the selection is set to 3 because
                    // setText would otherwise move the cursor to the start.
                    txtIrID.setText(upperCase);
                    txtIrID.setSelection(upperCase.length());
                }

            }
        });

        // The same "User" preferences file is written by the checkbox listener and read and
        // written by the login handler, so all three share these keys.
        SharedPreferences settings = getSharedPreferences("User",
                Activity.MODE_PRIVATE);

        boolean rememberMe = settings.getBoolean("RememberMe", false);

        boolean hasRememberMe = settings.getBoolean("hasRememberMe", false);

        chkRemember = (CheckBox) findViewById(R.id.chk_remember);

        tvRemember = (TextView) findViewById(R.id.tv_remember);

        tvRemember = (TextView) findViewById(R.id.tv_remember);
        tvRemember.setTypeface(tf);


        // RememberMe alone only restores the tick, so the user can still clear it.
        if ((rememberMe)) {
            chkRemember.setChecked(true);

        }

        // hasRememberMe is set only after a successful login with RememberMe on, so from then on
        // the box shows ticked and can no longer be changed.
        if ((rememberMe) && (hasRememberMe)) {
            chkRemember.setChecked(true);
            chkRemember.setEnabled(false);

        }

        // Each tap writes the new checked state at once with commit, so the login handler reads
        // whatever the box showed at the moment of login.
        chkRemember.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (chkRemember.isChecked()) {
                    SharedPreferences settings = getSharedPreferences("User",
                            Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("RememberMe", true);
                    editor.commit();
                } else {
                    SharedPreferences settings = getSharedPreferences("User",
                            Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("RememberMe", false);
                    editor.commit();
                }

            }
        });


        btnBack = (ImageView) findViewById(R.id.btn_login_back);
        btnBack.setOnClickListener(new ClickListenerForBack());
        Log.d("Log", "Left: " + btnBack.getLeft());
        Log.d("Log", "Top: " + btnBack.getTop());


        // This Handler is bound to the UI thread, so the Runnable may change the view directly.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // After a 500 ms delay the button appears and slides from 100 px left of its place
                // to its place over 500 ms; because the slide ends at offset 0, leaving fillAfter
                // off still leaves it in position.
                btnBack.setVisibility(View.VISIBLE);
                TranslateAnimation anim = new TranslateAnimation(-100, 0, 0, 0);
                anim.setDuration(500);
                anim.setFillAfter(false);
                btnBack.startAnimation(anim);

            }
        };
        handler.postDelayed(r, 500);


        // Keeps the soft keyboard closed when the screen opens, even though it holds text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Log.d("XmlResultClass", "https://portal.example/login/gateway.aspx");
    }

    /**
     * Any menu item, including the action bar's home item, closes the screen with the slide-back
     * animation; returning true marks the item handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

        return true;
    }

    /**
     * The "Try again" button calls performClick on the login button, so the whole check runs
     * again: empty fields, network availability, then the request.
     */
    public void showAlertDialog(Activity activity, String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(title);
        alert.setMessage(message);

        alert.setPositiveButton("Try again",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        btnLogin.performClick();

                    }
                });


        alert.show();
    }

    // For Back and Left Slide Trigger
    public void onBackPressed() {
        // super.onBackPressed is not called and the activity is not finished, so this screen stays
        // on the stack beneath TabletMainSelector.
        Intent i = new Intent(getApplicationContext(),
                TabletMainSelector.class);

        startActivity(i);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    //Method to determine if the device is a tablet or not
    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits of screenLayout; the size constants rise from small to
        // xlarge, so both large and xlarge screens count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Reads the app-private file named FILE and returns its first line, trimmed; each loop pass
     * assigns element 0, so the number of lines does not change the result.
     */
    public String getGatewayURL() {
        String readString = "";
        try {
            FileInputStream fis = openFileInput(FILE);

            StringBuilder fileContent = new StringBuilder();

            byte[] buffer = new byte[1024];

            while (fis.read(buffer) != -1) {
                fileContent.append(new String(buffer));

            }

            for (int x = 0; x < ((fileContent.toString().split(ESCAPE)).length); x++) {

                readString = ((fileContent.toString().split(ESCAPE)[0]).trim());
                Log.d("Log", "Gateway: " + readString);

            }

            fis.close();

        } catch (FileNotFoundException e) {
            // On a missing file or a read error the failure is only logged and the method returns
            // the empty string.
            Log.d("log", e.getMessage());
        } catch (IOException e) {
            Log.d("log", e.getMessage());
        }

        return readString;
    }

    /**
     * Does the same thing as onBackPressed: opens TabletMainSelector with the slide-back animation
     * and leaves this screen on the stack.
     */
    public class ClickListenerForBack implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {

            Intent i = new Intent(getApplicationContext(),
                    TabletMainSelector.class);

            startActivity(i);
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

        }
    }

    /**
     * Runs the login flow. Empty fields give a local dialog, no network gives a retry dialog, and
     * otherwise a worker thread makes the request and reports back through the Handler.
     */
    public class ClickListenerForLogin implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {

            // Lengths are taken without trimming, so a password made only of spaces passes this
            // check.
            if ((txtIrID.getText().toString().length() > 0)
                    && (txtPassword.getText().toString().length() > 0)) {

                String connection = String.valueOf(ExtUtil.isNetworkAvailable(getApplicationContext()));
                // With no network, the dialog's "Try again" button repeats this whole click
                // handler.
                if (ExtUtil.isNetworkAvailable(getApplicationContext())) {

                    // The dialog cannot be cancelled and stays up until handleMessage dismisses
                    // it.
                    final ProgressDialog progressDialog = ProgressDialog.show(TabletLogin.this, "",
                            "Loading", true);
                    progressDialog.setCancelable(false);

                    // The request is blocking network work, so it runs on a new thread; the UI is
                    // updated only through the Handler field below.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                //Call method XmlResultClass

                                List<NameValuePair> nmParams = new ArrayList<NameValuePair>();
                                // The form sent to the server: app_type "0", op "plogin", and the
                                // ID and password as ptco and ptcopassword, read from the fields
                                // on this worker thread.
                                nmParams.add(new BasicNameValuePair("app_type", "0"));
                                nmParams.add(new BasicNameValuePair("op", "plogin"));
                                nmParams.add(new BasicNameValuePair("ptco", txtIrID.getText().toString()));
                                nmParams.add(new BasicNameValuePair("ptcopassword", txtPassword.getText().toString()));

                                ArrayList<String> dataResult = new ArrayList<String>();
                                dataResult = XmlResultClass.getResult(nmParams, false);

                                Log.d("logresult", dataResult.toString());
                                Log.d("logresult", "testing");

                                // Index 6 is read below, so at least seven entries are needed; a
                                // shorter reply becomes the busy message.
                                if (dataResult.size() > 6) {
                                    Log.d("log", dataResult.get(2));
                                    Log.d("log", dataResult.get(4));

                                    // For an entry such as "code:000", code[1] is "000". An entry
                                    // with no colon makes code[1] throw, which the catch turns
                                    // into the no-response toast.
                                    code = dataResult.get(2).toString().split(":");
                                    Log.d("log", code[1].toString());

                                    description = dataResult.get(4).toString()
                                            .split(":", 2);
                                    Log.d("log", description[1].toString());

                                    // The limit of 2 keeps any further colons inside the message
                                    // text, e.g. "msg:Try again: later" gives "Try again: later".
                                    // code splits on every colon, so only its text between the
                                    // first and second colon is used.
                                    display_message = dataResult.get(6)
                                            .toString().split(":", 2);
                                    Log.d("LogData", display_message[1].toString());

                                    // Code "901" or a non-blank display_message selects
                                    // display_message[1]. Otherwise, for example code "123" with
                                    // display text " ", description[1] is sent.
                                    if ((code[1].toString().equalsIgnoreCase("901"))
                                            || (display_message[1].toString().trim().length() > 0)) {

                                        threadMsg(code[1].toString(), display_message[1].toString());

                                    } else {

                                        threadMsg(code[1].toString(), description[1].toString());

                                    }

                                } else {

                                    // The empty code can never equal "000", so the handler shows
                                    // this text in the error dialog.
                                    threadMsg("", "Server is busy. Please try again later.");

                                }

                            } catch (Exception e) {
                                Log.d("Exception", String.valueOf(e.getMessage()));
                                // The handler reports a message without text as no response.
                                handler.sendEmptyMessage(0);
                            }
                        }

                        // Packs code and message into a Bundle under the keys "code" and "message"
                        // that handleMessage reads; when msg is empty, nothing is sent.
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

                        @SuppressLint("HandlerLeak")
                        private final Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {

                                // Every message that arrives closes the progress dialog first,
                                // whether it reports success, an error or no response.
                                progressDialog.dismiss();

                                String responseCode = msg.getData().getString("code");
                                String message = msg.getData().getString("message");
                                // Only sendEmptyMessage from the catch block produces a message
                                // without a "message" key, so null here means the request failed.
                                if (message != null) {
                                    // Only "000" counts as success; every other code, including
                                    // the empty code from the busy case, shows the server text in
                                    // a dialog.
                                    if (responseCode.equalsIgnoreCase("000")) {
                                        try {

                                            Tracker tracker = GoogleAnalytics.getInstance(TabletLogin.this).getDefaultTracker();
                                            tracker.send(MapBuilder
                                                            .createAppView()
                                                            .set("&cd", "IR LOGIN")
                                                            .build()
                                            );

                                            SharedPreferences settings = getSharedPreferences(
                                                    "User",
                                                    Activity.MODE_PRIVATE);

                                            boolean firstIRTutorial = settings.getBoolean("firstIRTutorial", false);

                                            boolean firstNonIRTutorial = settings.getBoolean("firstNonIRTutorial", false);

                                            boolean rememberMe = settings.getBoolean(
                                                    "RememberMe", false);

                                            // Both branches set "IR". Only this one also sets
                                            // hasRememberMe, which locks the checkbox the next
                                            // time this screen is created.
                                            if (rememberMe) {

                                                SharedPreferences.Editor editor = settings
                                                        .edit();
                                                editor.putBoolean("IR", true);
                                                editor.putBoolean("hasRememberMe",
                                                        true); // Saving boolean -
                                                // storing
                                                // rule
                                                editor.commit();

                                                // The tutorial flag is stored before navigating so
                                                // the tutorial appears only once. The main menu
                                                // starts first with CLEAR_TOP and the tutorial opens
                                                // on top of it, so leaving the tutorial lands on the
                                                // menu.
                                                if (!firstIRTutorial) {

                                                    editor.putBoolean("firstIRTutorial", true).commit();

                                                    Intent i = new Intent(
                                                            getApplicationContext(),
                                                            TabletMainMenu.class);
                                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(i);

                                                    Intent tutorialIntent = new Intent(
                                                            getApplicationContext(),
                                                            TabletTutorial.class);

                                                    startActivity(tutorialIntent);
                                                    overridePendingTransition(R.anim.pull_in_right,
                                                            R.anim.push_out_left);


                                                } else {
                                                    Intent i = new Intent(
                                                            getApplicationContext(),
                                                            TabletMainMenu.class);
                                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(i);
                                                    overridePendingTransition(R.anim.pull_in_right,
                                                            R.anim.push_out_left);
                                                }

                                                // Finishing removes the login screen so going back
                                                // from the menu does not return here.
                                                finish();
                                            } else {
                                                SharedPreferences.Editor editor = settings
                                                        .edit();
                                                editor.putBoolean("IR", true);
                                                editor.commit();

                                                // Same navigation as the remember-me branch: the
                                                // tutorial on first login, otherwise straight to the
                                                // main menu.
                                                if (!firstIRTutorial) {

                                                    //Show Tutorial
                                                    editor.putBoolean("firstIRTutorial", true).commit();

                                                    Intent i = new Intent(
                                                            getApplicationContext(),
                                                            TabletMainMenu.class);
                                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(i);

                                                    Intent tutorialIntent = new Intent(
                                                            getApplicationContext(),
                                                            TabletTutorial.class);

                                                    startActivity(tutorialIntent);
                                                    overridePendingTransition(R.anim.pull_in_right,
                                                            R.anim.push_out_left);


                                                } else {
                                                    Intent i = new Intent(
                                                            getApplicationContext(),
                                                            TabletMainMenu.class);
                                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(i);
                                                    overridePendingTransition(R.anim.pull_in_right,
                                                            R.anim.push_out_left);
                                                }

                                                finish();
                                            }

                                        } catch (Exception e) {
                                            // Any exception thrown while navigating after a
                                            // successful reply ends as this short toast; the
                                            // progress dialog is already closed by then.
                                            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {

                                        // Failure replies show the server's own text, and the OK
                                        // button only closes the dialog.
                                        AlertDialog.Builder alert = new AlertDialog.Builder(TabletLogin.this);
                                        alert.setTitle("QNET4U");
                                        alert.setMessage(message);
                                        alert.setPositiveButton("OK",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {

                                                    }
                                                });

                                        alert.show();

                                    }

                                } else {
                                    Toast.makeText(getBaseContext(), "No Response From Server.", Toast.LENGTH_SHORT).show();
                                }

                            }
                        };

                    }).start();


                } else {
                    // showAlertDialog is used here so the user can retry from the dialog once the
                    // connection is back.
                    showAlertDialog(TabletLogin.this, "Connection Error", "Unable to connect with the server. Check your internet connection and try again");
                }

            } else {

                // Reached when either field is empty; no request is made.
                AlertDialog.Builder alert = new AlertDialog.Builder(
                        TabletLogin.this);
                alert.setTitle("QNET4U");
                alert.setMessage("All fields are required.");
                alert.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        });

                alert.show();
            }
        }
    }

}
