/*
 * Runs a tablet sign-up form that collects salutation, first and last name, contact number, email,
 * country and referrer ID, then registers them with a remote gateway through
 * XmlResultClass.getResult. The salutation and country pickers and the registration each run their
 * request on a new worker thread. Each of these Runnables owns a Handler built on the main thread,
 * and its threadMsg packs a "code" and "message" pair into a Bundle that the Handler turns into
 * dialogs or navigation. Fetched picker entries are cached in instance lists, so only the first
 * touch on an empty list reaches the network. On submit the fields are first written as
 * newline-separated lines to a private file, and the registration request follows.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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

public class TabletSignup extends AppCompatActivity {

    /**
     * Bound in onCreate. Salutation and country are EditTexts, but their touch listeners return
     * true for every event, so they are filled from picker dialogs rather than by typing.
     */
    EditText txtEmail, txtFirstname, txtLastname, txtContact, txtReferrerID, txtSalutation, txtCountry;
    ImageView btnBack;
    Button btnSignup;
    CheckBox chkAgree;

    public static final String PREFS_NAME = "AppProgress";
    /**
     * Name of the private app file that saveInformation overwrites with the latest form record and
     * getInformation reads back.
     */
    public static final String FILE="fileName";
    /**
     * Private app file whose first line getGatewayURL returns.
     */
    public static final String FILEGATEWAY = "gatewayFile";
    /**
     * Line separator used both to join the saved record and to split file contents back into
     * lines.
     */
    public static final String ESCAPE = "\n";

    public static ProgressDialog progressDialog;
    /**
     * Code of the country last picked from the list, sent as pcountrycode on registration. It is
     * static, so it keeps its value across instances of this activity and stays "" until a country
     * is picked.
     */
    public static String txtCountryCode = "";

    public static String[] titleCode = new String[]{};
    /**
     * Scratch arrays holding the last "key:value" entry split on ':'; index 1 is the value, so a
     * value with its own colon keeps only the part before the next colon.
     */
    public static String[] titleName = new String[]{};
    public static String[] countryCode = new String[]{};
    public static String[] countryName = new String[]{};

    /**
     * Parsed pieces of an error response, overwritten by whichever worker thread (titles or
     * countries) parses one last; index 1 of each holds the value.
     */
    public String[] code = new String[]{};
    public String[] description = new String[]{};
    public String[] display_message = new String[]{};

    /**
     * Caches filled on worker threads and read on the main thread by the pickers. countryname and
     * countrycode are parallel, so a picked item index selects both. An empty list is what
     * triggers a new fetch.
     */
    List<String> titlename = new ArrayList<String>();
    List<String> countryname = new ArrayList<String>();
    List<String> countrycode = new ArrayList<String>();

    /**
     * Masks the size bits of screenLayout and compares them with LARGE. The size constants rise
     * with screen size, so both large and extra-large screens return true.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signupv2);

        // A null active network means no default network is up. The dialog's OK returns to the
        // main menu, but onCreate still finishes wiring the form underneath it.
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();
        if (netInfo == null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.misc_007);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent i = new Intent(getApplicationContext(), TabletMainMenu.class);
                    startActivity(i);
                    finish();
                }
            });
            builder.show();
        }

        // The tracker is made the default so the success path of registration can fetch it again
        // with getDefaultTracker.
        Tracker tracker = GoogleAnalytics.getInstance(this).getTracker("UA-00000000-0");
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        analytics.setDefaultTracker(tracker);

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

        // A referrer ID stored in the "User" preferences is prefilled and locked. An empty stored
        // value leaves the field editable.
        SharedPreferences pref = getSharedPreferences("User", MODE_PRIVATE);
        String ReferrerID = pref.getString("REFERRER_ID", "");
        if (!ReferrerID.equals("")) {
            txtReferrerID.setText(ReferrerID);
            txtReferrerID.setEnabled(false);
        }

        Log.d("XmlResultClass", "https://gateway.example/prospect/gateway.aspx");

        btnBack = (ImageView) findViewById(R.id.btn_login_back);
        btnBack.setOnClickListener(new ClickListenerForBack());

        txtEmail.clearFocus();
        txtCountry.clearFocus();
        txtReferrerID.clearFocus();

        // The Handler is created on the main thread, so the delayed Runnable runs on the UI
        // thread. After 500 ms the back button becomes visible and slides in from 100 px to the
        // left over 500 ms. It ends at its layout position, so fillAfter false changes nothing
        // visible.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                    btnBack.setVisibility(View.VISIBLE);
            TranslateAnimation animation = new TranslateAnimation(-100.0f, 0.0f,0.0f, 0.0f);
            animation.setDuration(500);
            animation.setFillAfter(false);
            btnBack.startAnimation(animation);
            }
        };
        handler.postDelayed(runnable, 500);


        // Keeps the soft keyboard hidden when the screen opens, since the first two fields are
        // filled by pickers.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Reacts only to ACTION_DOWN and returns true for every action, so the field never takes
        // focus from a touch. An empty cache starts a fetch, and otherwise the cached titles are
        // shown at once.
        txtSalutation.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: //<--- Start of ACTION_DOWN

                        if (titlename.size() == 0)
                        {
                            if (ExtUtil.isNetworkAvailable(getApplicationContext()) == true) {

                                // A local final dialog so the Handler below can dismiss it. It is
                                // not cancelable, so the user waits until a message or exception
                                // arrives.
                                final ProgressDialog progressDialog = ProgressDialog.show(TabletSignup.this, "", "Loading", true);
                progressDialog.setCancelable(false);
                new Thread(new Runnable() {

                    // This field initializer runs while the Runnable is built inside onTouch on
                    // the main thread, so the Handler binds to the main looper and handleMessage
                    // runs on the UI thread.
                    private final Handler handler = new Handler() {
                        public void handleMessage(Message msg) {
                            progressDialog.dismiss();
                            String code = msg.getData().getString("code");
                            String message = msg.getData().getString("message");
                            // A non-null message carries the server's error text. A null message
                            // means parsing finished, and the outcome depends on whether any
                            // titles were added.
                            if (message != null && message != null) {
                                AlertDialog.Builder alert = new AlertDialog.Builder(TabletSignup.this);
                                alert.setTitle("QNET4U");
                                alert.setMessage(message);
                                alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                });
                                alert.show();
                            } else {

                                // Titles still empty after a finished fetch, for example when the
                                // response held one entry or fewer, is reported as a busy server.
                                if (titlename.size() > 0) {
                                    final CharSequence[] salutations = titlename.toArray(new CharSequence[titlename.size()]);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(TabletSignup.this);

                                    builder.setTitle(R.string.select_title);
                                    builder.setItems(salutations, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int item) {
                                            // Picking a title fills the field, moves focus to the
                                            // first-name field and toggles the soft keyboard so
                                            // typing can continue.
                                            txtSalutation.setText(salutations[item].toString());
                                            txtFirstname.requestFocus();
                                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                                        }
                                    });
                                    builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    });
                                    builder.show();
                                } else {
                                    AlertDialog.Builder alert = new AlertDialog.Builder(TabletSignup.this);
                                    alert.setTitle("QNET4U");
                                    alert.setMessage(R.string.server_is_busy);
                                    alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    });
                                    alert.show();
                                }

                            }
                        }
                    };

                    public void run() {
                        try {
                            // Title request: op "pgettitle" with app_type "0". The response comes
                            // back as a flat list of strings, each read here as "key:value".
                            List<NameValuePair> nvp = new ArrayList<NameValuePair>();
                            nvp.add(new BasicNameValuePair("app_type", "0"));
                            nvp.add(new BasicNameValuePair("op", "pgettitle"));
                            ArrayList<String> result = XmlResultClass.getResult(nvp, false);
                            Log.d("logresult", result.toString());
                            Log.d("logresult", "testing");
                            // A list of one entry or fewer cannot hold an error or a title row, so
                            // threadMsg(null, null) lets the Handler report a busy server through
                            // the empty-list branch.
                            if (result.size() > 1) {
                                // An error response is recognised when the joined list text
                                // contains both "code" and "description" in any case. Its values
                                // are then read at fixed positions 2, 4 and 6, and a missing
                                // position throws into the catch below.
                                if (result.toString().toLowerCase().contains("code") && result.toString().toLowerCase().contains("description")) {
                                    Log.d("LogError", result.toString());

                                    code = result.get(2).toString().split(":");

                                    Log.d("LogData", code[1].toString());

                                    // The limit of 2 keeps any colons inside the text.
                                    // "description:a:b" gives ["description", "a:b"], whereas the
                                    // plain split of the code drops everything after a second
                                    // colon.
                                    description = result.get(4).toString().split(":", 2);

                                    Log.d("LogData", description[1].toString());
                                    display_message = result.get(6).toString().split(":", 2);
                                    Log.d("LogData", display_message[1].toString());

                                    // The display message is preferred when the code is "901" or
                                    // the display text is not blank, and otherwise the description
                                    // is shown. For example, code "500" with a blank display
                                    // message shows the description.
                                    if (code[1].toString().equalsIgnoreCase("901") || display_message[1].toString().trim().length() > 0) {
                                        threadMsg(code[1].toString(), display_message[1].toString());

                                    } else {
                                        threadMsg(code[1].toString(), description[1].toString());
                                    }
                                } else {
                                    // Each row starts at an entry containing "table", and the
                                    // title name is the value three entries after it. For example,
                                    // "Table", x, y, "Name:Mr" adds "Mr". A marker within the last
                                    // three entries makes get(x + 3) throw, and that lands in the
                                    // catch.
                                    for (int x = 0; x < result.size(); x++) {
                                        if (result.get(x).toString().toLowerCase().contains("table")) {
                                            titleName = result.get(x + 3).toString().split(":");
                                            titlename.add(titleName[1].toString());

                                            Log.d("log", titleName[1].toString());
                                        }
                                    }
                                    // Show List
                                    threadMsg(null, null);
                                }
                            } else {
                                threadMsg(null, null);
                            }

                        } catch (Exception e) {
                            // On this path no threadMsg is sent, so the Handler never runs and the
                            // dialog has to be dismissed here. Titles added before the failure
                            // stay in the cache.
                            progressDialog.dismiss();
                            Log.d("Exception", String.valueOf(e.getMessage()));
                            final AlertDialog.Builder alert = new AlertDialog.Builder(TabletSignup.this);
                            alert.setTitle("QNET4U");
                            alert.setMessage(R.string.server_is_busy);
                            alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });
                            // run() works on the new thread, so the alert is posted to the main
                            // looper to be shown.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    alert.show();
                                }
                            });
                        }
                    }

                    // Hands the pair to the main-thread Handler. Null values are allowed and mean
                    // "show the list", since the Handler checks message for null.
                    private void threadMsg(String code, String msg) {

                        Message msgObj = handler.obtainMessage();

                        Bundle b = new Bundle();

                        b.putString("code", code);

                        b.putString("message", msg);

                        msgObj.setData(b);

                        handler.sendMessage(msgObj);
                    }
                }).start();

                            } else {

                                AlertDialog.Builder alert = new AlertDialog.Builder(TabletSignup.this);
                                alert.setTitle("QNET 4U");
                                alert.setMessage(R.string.unable_to_connect);
                                alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                });
                                alert.show();
                            }
                        } else {
                            // Cached path. Unlike the post-fetch picker, a selection here only
                            // sets the text and does not move focus or raise the keyboard.
                            final CharSequence[] salutations = titlename.toArray(new CharSequence[titlename.size()]);

                            AlertDialog.Builder builder = new AlertDialog.Builder(TabletSignup.this);

                            builder.setTitle(R.string.select_title);
                            builder.setItems(salutations, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                    txtSalutation.setText(salutations[item].toString());

                                }
                            });
                            builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            });
                            builder.show();


                        }
                        break;
                } //<--- End of ACTION_DOWN
                return true;
            }
        });

            // Email's Next or Done action and any touch on the country field both lead to
            // showCountryList.
            txtEmail.setOnEditorActionListener(new DoneOnEditorActionListener());
            txtCountry.setOnTouchListener(new TouchListenerForCountry());
    }

    /**
     * Returns true when ExtUtil reports a network. Otherwise it shows a dialog whose "Try again"
     * clicks the signup button again and returns false. That repeated click re-runs validation and
     * saveInformation as well.
     */
    public boolean hasInternet() {
        boolean hasConnect = true;

        if (ExtUtil.isNetworkAvailable(getApplicationContext()) == true) {
            return hasConnect;
        } else {
            hasConnect = false;
            showAlertDialog(TabletSignup.this, "QNET 4U", getResources().getString(R.string.unable_to_connect));
        }

        return hasConnect;
    }

    public void showAlertDialog(Activity activity, String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(title);
        alert.setMessage(message);
        // Setup dialog option: repeats the signup tap, which checks the network again
        alert.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                btnSignup.performClick();
            }
        });
        alert.show();
    }

    /**
     * Every menu item, including the home/up item, finishes the activity with the slide-back
     * animation and reports the event as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        return true;
    }

    /**
     * Shows the country picker, first loading names and codes from the gateway on a worker thread
     * when the cache is empty. It follows the same Handler and threadMsg pattern as the salutation
     * picker. A pick sets both the visible name and the static txtCountryCode.
     */
    public void showCountryList()
    {
        if (countryname.size() == 0) {
            if (ExtUtil.isNetworkAvailable(getApplicationContext()) == true) {

                final ProgressDialog progressDialog = ProgressDialog.show(TabletSignup.this, "", "Loading", true);
                progressDialog.setCancelable(false);
                new Thread(new Runnable() {

                    // Built while the Runnable is constructed, which happens on the main thread
                    // for every caller shown here (touch and editor-action listeners), so
                    // handleMessage runs on the UI thread.
                    private final Handler handler = new Handler() {
                        public void handleMessage(Message msg) {
                            progressDialog.dismiss();
                            String code = msg.getData().getString("code");
                            String message = msg.getData().getString("message");
                            if (message != null && message != null) {
                                AlertDialog.Builder alert = new AlertDialog.Builder(TabletSignup.this);
                                alert.setTitle("QNET4U");
                                alert.setMessage(message);
                                alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                });
                                alert.show();
                            } else {

                                if (countryname.size() > 0) {
                                    final CharSequence[] country = countryname.toArray(new CharSequence[countryname.size()]);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(TabletSignup.this);

                                    builder.setTitle(R.string.select_country);
                                    builder.setItems(country, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int item) {
                                            // The item index selects the same position in
                                            // countryname and countrycode, because the two lists
                                            // are filled together row by row.
                                            txtCountry.setText(country[item].toString());

                                            txtCountryCode = countrycode.get(item).toString();
                                            Log.d("Log", "Selected Country: " + countrycode.get(item).toString() + countryname.get(item).toString());

                                            // Moves focus to the contact field and toggles the
                                            // keyboard so the number can be typed next.
                                            txtContact.requestFocus();
                                            InputMethodManager imm = (InputMethodManager)
                                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);

                                        }
                                    });
                                    builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    });
                                    builder.show();

                                } else {
                                    AlertDialog.Builder alert = new AlertDialog.Builder(TabletSignup.this);
                                    alert.setTitle("QNET4U");
                                    alert.setMessage(R.string.server_is_busy);
                                    alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    });
                                    alert.show();
                                }
                            }
                        }
                    };

                    public void run() {
                        try {
                            List<NameValuePair> nvpCountry = new ArrayList<NameValuePair>();

                            nvpCountry.add(new BasicNameValuePair("app_type", "0"));
                            // Country request: op "pgetcountrylist" with app_type "0". The static
                            // post and client fields of XmlResultClass are set to null just before
                            // the call.
                            nvpCountry.add(new BasicNameValuePair("op", "pgetcountrylist"));
                            XmlResultClass.post = null;
                            XmlResultClass.client = null;
                            ArrayList<String> resultCountry = XmlResultClass.getResult(nvpCountry, false);

                            Log.d("logresult", resultCountry.toString());
                            if (resultCountry.size() > 1) {
                                // Same error detection as the title request: both words anywhere
                                // in the joined text, then values read at fixed positions 2, 4 and
                                // 6.
                                if (resultCountry.toString().toLowerCase().contains("code") && resultCountry.toString().toLowerCase().contains("description")) {
                                    Log.d("LogError", resultCountry.toString());

                                    code = resultCountry.get(2).toString().split(":");

                                    Log.d("LogData", code[1].toString());

                                    description = resultCountry.get(4).toString().split(":", 2);

                                    Log.d("LogData", description[1].toString());
                                    display_message = resultCountry.get(6).toString().split(":", 2);
                                    Log.d("LogData", display_message[1].toString());

                                    if (code[1].toString().equalsIgnoreCase("901") || display_message[1].toString().trim().length() > 0) {
                                        threadMsg(code[1].toString(), display_message[1].toString());

                                    } else {
                                        threadMsg(code[1].toString(), description[1].toString());
                                    }
                                } else {
                                    // In a country row the name is one entry after the "table"
                                    // marker and the code three after. For example, "Table",
                                    // "Name:Kenya", x, "Code:KE" adds "Kenya" and "KE" at the same
                                    // index. A marker too close to the end throws into the catch.
                                    for (int x = 0; x < resultCountry.size(); ++x) {
                                        if (resultCountry.get(x).toString().toLowerCase().contains("table")) {
                                            countryName = resultCountry.get(x + 1).toString().split(":");
                                            countryname.add(countryName[1].toString());

                                            countryCode = resultCountry.get(x + 3).toString().split(":");
                                            countrycode.add(countryCode[1].toString());
                                            Log.d("log", countryCode[1].toString() + countryName[1].toString());
                                        }
                                    }
                                    // Show List
                                    threadMsg(null, null);
                                }

                            } else {
                                threadMsg(null, null);
                            }
                        } catch (Exception e) {
                            // As in the title fetch, no message reaches the Handler on this path,
                            // so the dialog is dismissed here and the busy alert is posted to the
                            // main looper.
                            progressDialog.dismiss();
                            Log.d("Exception", String.valueOf(e.getMessage()));
                            final AlertDialog.Builder alert = new AlertDialog.Builder(TabletSignup.this);
                            alert.setTitle("QNET4U");
                            alert.setMessage(R.string.server_is_busy);
                            alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });
                            // run() works on the new thread, so the alert is posted to the main
                            // looper to be shown.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    alert.show();
                                }
                            });
                        }

                    }

                    // Packs the pair into a Bundle for the main-thread Handler. A null message
                    // means the list was parsed, or that nothing was found.
                    private void threadMsg(String code, String msg) {

                        Message msgObj = handler.obtainMessage();

                        Bundle b = new Bundle();

                        b.putString("code", code);

                        b.putString("message", msg);

                        msgObj.setData(b);

                        handler.sendMessage(msgObj);
                    }
                }).start();

            } else {

                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("QNET 4U");
                alert.setMessage(R.string.unable_to_connect);
                alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
                alert.show();
            }
        } else {

            // Cached path. A pick sets the name and code, but focus and keyboard are left
            // unchanged, unlike the post-fetch picker.
            final CharSequence[] country = countryname.toArray(new CharSequence[countryname.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.select_country);
            builder.setItems(country, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    txtCountry.setText(country[item].toString());

                    txtCountryCode = countrycode.get(item).toString();
                    Log.d("Log", "Selected Country: " + countrycode.get(item).toString() + countryname.get(item).toString());

                }
            });
            builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            });
            builder.show();

        }
    }

    /**
     * Every branch has the same effect: FILE is opened in MODE_PRIVATE without MODE_APPEND, which
     * truncates it, so the file ends up holding only this record. The main menu is then started.
     * The first read only chooses between the empty and non-empty branches. A missing file throws
     * FileNotFoundException, an IOException, and is created in the catch. The write happens before
     * the registration request, and this activity is not finished here.
     */
    protected void saveInformation(StringBuilder record) {
        try
        {
            FileInputStream fis = openFileInput(FILE);
            byte[] buff = new byte[1024];
            int read = fis.read(buff);
            if(read > 0)
            {
                try
                {
                    String clear_content =  "";
                    FileOutputStream fos = openFileOutput(FILE, Context.MODE_PRIVATE);
                    // Writing an empty array adds no bytes. The earlier content is already gone
                    // because openFileOutput truncated the file.
                    fos.write(clear_content.getBytes());
                    fos.write(record.toString().getBytes());
                    Log.d("log",record.toString());
                    fos.close();
                    Intent i = new Intent(getApplicationContext(), TabletMainMenu.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
                catch(IOException ioe)
                {
                    Toast.makeText(getApplicationContext(), "Saving Error", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                try
                {
                    FileOutputStream fos = openFileOutput(FILE, Context.MODE_PRIVATE);
                    String clear_content =  "";
                    fos.write(clear_content.getBytes());
                    fos.write(record.toString().getBytes());
                    Log.d("log",record.toString());
                    fos.close();
                    Intent i = new Intent(getApplicationContext(), TabletMainMenu.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
                catch(IOException ioe)
                {
                    Toast.makeText(getApplicationContext(), "Saving Error", Toast.LENGTH_SHORT).show();
                }
            }
            fis.close();
        }
        catch (IOException ioe)
        {
            try
            {
                FileOutputStream fos = openFileOutput(FILE, Context.MODE_PRIVATE);
                fos.write(record.toString().getBytes());
                fos.close();
                Intent i = new Intent(getApplicationContext(), TabletMainMenu.class);
                startActivity(i);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
            catch(IOException e)
            {
                Toast.makeText(getApplicationContext(), "Saving Error", Toast.LENGTH_SHORT).show();
            }
        }

        // Reads the file back and logs each saved line, whichever branch ran above.
        getInformation();
    }

    /**
     * Reads FILE into a StringBuilder in 1024-byte chunks, splits it on ESCAPE and logs each line
     * that is not blank after trimming. A missing file or a read error is only logged.
     */
    public void getInformation()
    {
        try
        {
            FileInputStream fis = openFileInput(FILE);
            StringBuilder fileContent = new StringBuilder("");
            byte[] buffer = new byte[1024];

            while (fis.read(buffer) != -1)
                fileContent.append(new String(buffer));

            for(int x = 0; x < fileContent.toString().split(ESCAPE).length; ++x)
            {
                String readString = fileContent.toString().split(ESCAPE)[x].trim();
                if(readString.length() > 0)
                {
                    Log.d("Info", "Info: " + readString);
                }
            }
            fis.close();
        }
        catch(FileNotFoundException fne)
        {
            Log.d("log", fne.getMessage());
        }
        catch(IOException ioe)
        {
            Log.d("log", ioe.getMessage());
        }
    }

    /**
     * The same rule as ClickListenerForBack, and the two must stay in sync. When all seven fields
     * are blank after trimming, it goes straight to the main menu. Otherwise it asks before
     * discarding the form, and "no" keeps the user here.
     */
    @Override
    public void onBackPressed()
    {
        if(txtSalutation.getText().toString().trim().length() == 0 && txtFirstname.getText().toString().trim().length() == 0 &&
                txtLastname.getText().toString().trim().length() == 0 && txtContact.getText().toString().trim().length() == 0 &&
                txtEmail.getText().toString().trim().length() == 0 && txtCountry.getText().toString().trim().length() == 0 &&
                txtReferrerID.getText().toString().trim().length() == 0)
        {
            Intent i = new Intent(getApplicationContext(), TabletMainMenu.class);
            startActivity(i);
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            finish();
        }
        else
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("QNET4U");
            alert.setMessage(R.string.question_cancel_registration);

            alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    Intent i = new Intent(getApplicationContext(), TabletMainMenu.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    finish();
                }
            });

            alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            alert.show();
        }
    }

    /**
     * The on-screen back arrow. It applies the same all-fields-blank test as onBackPressed and
     * asks for confirmation before leaving a form that has any text in it.
     */
    public  class ClickListenerForBack implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            if(txtSalutation.getText().toString().trim().length() == 0 && txtFirstname.getText().toString().trim().length() == 0 &&
                    txtLastname.getText().toString().trim().length() == 0 && txtContact.getText().toString().trim().length() == 0 &&
                    txtEmail.getText().toString().trim().length() == 0 && txtCountry.getText().toString().trim().length() == 0 &&
                    txtReferrerID.getText().toString().trim().length() == 0)
            {
                Intent i = new Intent(getApplicationContext(), TabletMainMenu.class);
                startActivity(i);
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                finish();
            }
            else
            {
                AlertDialog.Builder alert = new AlertDialog.Builder(TabletSignup.this);
                alert.setTitle("QNET4U");
                alert.setMessage(R.string.question_cancel_registration);

                alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        Intent i = new Intent(getApplicationContext(), TabletMainMenu.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                        finish();
                    }
                });

                alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.show();
            }
        }
    }


    /**
     * Validates in this order: salutation, first name, last name, non-blank email, email
     * containing both "@" and ".", then country. The first failure shows its own alert and stops.
     * Contact and referrer are optional.
     */
    public  class ClickListenerForSignup implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            StringBuilder info = new StringBuilder();

            if(txtSalutation.getText().toString().trim().length() == 0)
            {
                AlertDialog.Builder alert = new AlertDialog.Builder(TabletSignup.this);
                alert.setTitle("");
                alert.setMessage(R.string.select_title);
                alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.show();
            }
            else if (txtFirstname.getText().toString().trim().length() == 0)
            {
                AlertDialog.Builder alert = new AlertDialog.Builder(TabletSignup.this);
                alert.setTitle("");
                alert.setMessage(R.string.firstname_required);
                alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.show();
            }
            else if (txtLastname.getText().toString().trim().length() == 0)
            {
                AlertDialog.Builder alert = new AlertDialog.Builder(TabletSignup.this);
                alert.setTitle("");
                alert.setMessage(R.string.lastname_required);
                alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.show();
            }
            else if (txtEmail.getText().toString().trim().length() == 0)
            {
                AlertDialog.Builder alert = new AlertDialog.Builder(TabletSignup.this);
                alert.setTitle("");
                alert.setMessage(R.string.email_required);
                alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.show();
            }
            else if (txtEmail.getText().toString().contains("@") && txtEmail.getText().toString().contains("."))
            {
                if (txtCountry.getText().toString().trim().length() == 0)
                {
                    AlertDialog.Builder alert = new AlertDialog.Builder(TabletSignup.this);
                    alert.setTitle("");
                    alert.setMessage(R.string.country_required);
                    alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    alert.show();
                }
                else
                {
                    // Record lines in order: first name, last name, contact, email, country,
                    // referrer. That makes six values joined by ESCAPE with no trailing newline.
                    // The salutation is not part of the saved record.
                    info.append(txtFirstname.getText().toString());
                    info.append(ESCAPE);
                    info.append(txtLastname.getText().toString());
                    info.append(ESCAPE);
                    info.append(txtContact.getText().toString());
                    info.append(ESCAPE);
                    info.append(txtEmail.getText());
                    info.append(ESCAPE);
                    info.append(txtCountry.getText());
                    info.append(ESCAPE);
                    info.append(txtReferrerID.getText());

                    // The record is saved even when no network is found, because the save comes
                    // before the hasInternet check. Saving also starts the main-menu activity
                    // before the registration request is sent.
                    saveInformation(info);

                        if (hasInternet()) {
                            // Non-cancelable until the Handler below gets a message. The Handler
                            // is built on the main thread during this click, so its callbacks run
                            // on the UI thread.
                            final ProgressDialog progressDialog = ProgressDialog.show(TabletSignup.this, "", "Loading", true);
                            progressDialog.setCancelable(false);
                            new Thread(new Runnable() {

                                private final Handler handler = new Handler() {

                                    @Override

                                    public void handleMessage(Message msg) {

                                        progressDialog.dismiss();

                                        String rc = msg.getData().getString("code");

                                        String body = msg.getData().getString("message");
                                        if (body != null) {
                                            // Code "000" is success. It sends an app view to the
                                            // default tracker with the content description "&cd",
                                            // marks hasRegister in the "User" preferences and
                                            // opens the main menu with CLEAR_TOP. Any other code
                                            // shows the busy alert.
                                            if (rc.equalsIgnoreCase("000")) {
                                                Tracker myTracker = GoogleAnalytics.getInstance(TabletSignup.this).getDefaultTracker();
                                                myTracker.send(MapBuilder.createAppView().set("&cd", "I WANT TO KNOW MORE").build());  // Content Description.
                                                SharedPreferences settingsUser = getSharedPreferences("User", MODE_PRIVATE);
                                                boolean IRTutorial = settingsUser.getBoolean("firstIRTutorial", false);
                                                boolean NonIRTutorial = settingsUser.getBoolean("firstNonIRTutorial", false);
                                                SharedPreferences.Editor editor = settingsUser.edit();
                                                editor.putBoolean("hasRegister", true);
                                                editor.apply();
                                                // The first successful registration also sets
                                                // firstNonIRTutorial. Both branches then open the
                                                // same main menu, so the flag only records that this
                                                // step happened.
                                                if (!NonIRTutorial) {

                                                        editor.putBoolean("firstNonIRTutorial", true);
                                                        editor.apply();
                                                        Intent i = new Intent(getApplicationContext(), TabletMainMenu.class);
                                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivity(i);
                                                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);


                                                } else {
                                                    Intent i = new Intent(getApplicationContext(), TabletMainMenu.class);
                                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(i);
                                                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                                }
                                                // Ends this form after success, so back navigation
                                                // from the main menu does not return to a submitted
                                                // form.
                                                finish();
                                            } else {
                                                AlertDialog.Builder alert = new AlertDialog.Builder(TabletSignup.this);
                                                alert.setTitle("QNET4U");
                                                alert.setMessage(R.string.server_is_busy);
                                                alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                    }
                                                });
                                                alert.show();
                                            }
                                        } else {
                                            AlertDialog.Builder alert = new AlertDialog.Builder(TabletSignup.this);
                                            alert.setTitle("QNET4U");
                                            alert.setMessage("No Response From Server.");
                                            alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                }
                                            });
                                            alert.show();
                                        }
                                    }
                                };

                                public void run() {
                                    try {
                                        // Registration request: op "pregister" with title, names,
                                        // email, mobile, the country code from the last pick and
                                        // the referrer.
                                        List<NameValuePair> nvp = new ArrayList<NameValuePair>();
                                        nvp.add(new BasicNameValuePair("app_type", "0"));
                                        nvp.add(new BasicNameValuePair("op", "pregister"));
                                        nvp.add(new BasicNameValuePair("ptitle", txtSalutation.getText().toString()));
                                        nvp.add(new BasicNameValuePair("pfirstname", txtFirstname.getText().toString()));
                                        // The form has no middle-name field, so pmiddlename is sent empty.
                                        nvp.add(new BasicNameValuePair("pmiddlename", ""));
                                        nvp.add(new BasicNameValuePair("plastname", txtLastname.getText().toString()));
                                        nvp.add(new BasicNameValuePair("pemail", txtEmail.getText().toString()));
                                        nvp.add(new BasicNameValuePair("pmobileno", txtContact.getText().toString()));
                                        nvp.add(new BasicNameValuePair("pcountrycode", txtCountryCode));
                                        nvp.add(new BasicNameValuePair("preferrer", txtReferrerID.getText().toString()));

                                        ArrayList<String> result = XmlResultClass.getResult(nvp, false);
                                        Log.d("logresult", result.toString());

                                        // Success is decided only by whether entry 1 contains
                                        // "table". A list shorter than two entries throws, and the
                                        // catch reports code "213".
                                        if (result.get(1).toString().toLowerCase().contains("table")) {
                                            threadMsg("000", "Success");
                                        } else {
                                            threadMsg("213", "Server is busy. Please try again later.");
                                        }
                                    } catch (Exception e) {
                                        threadMsg("213", "Server is busy. Please try again later.");
                                    }
                                }

                                // Sends only when msg is not empty. Every call in this Runnable
                                // passes a fixed non-empty text, so each finished request produces
                                // exactly one message.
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
                        }
                }
            }
            else
            {
                AlertDialog.Builder alert = new AlertDialog.Builder(TabletSignup.this);
                alert.setTitle("");
                alert.setMessage(R.string.invalid_email);
                alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.show();
            }
        }
    }

    /**
     * Next and Done both hide the keyboard and open the country picker. Returning true stops the
     * default IME handling for those two actions, while any other action returns false and keeps
     * its default behaviour.
     */
    class DoneOnEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                showCountryList();

                handled = true;
            }
            else if (actionId == EditorInfo.IME_ACTION_DONE)
            {
                InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                showCountryList();

                handled = true;
            }
            return handled;
        }
    }

    /**
     * Consumes every touch on the country field so it never takes focus or shows the keyboard.
     * Only ACTION_DOWN opens the picker, so each tap opens it once.
     */
    public  class TouchListenerForCountry implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch(event.getAction() & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_DOWN:

                    showCountryList();

                    break;
            }

        return true;

        }
    }

    /**
     * Returns the trimmed first line of FILEGATEWAY, or "" when the file is missing or unreadable.
     * An empty file gives an empty StringBuilder, whose split yields one empty string, so the
     * result is also "".
     */
    public String getGatewayURL()
    {
        String readString = "";
        try
        {
            FileInputStream fis = openFileInput(FILEGATEWAY);
            StringBuilder fileContent = new StringBuilder("");
            byte[] buffer = new byte[1024];

            // Read bytes to the Buffer until there is nothing more to read(-1)
            while (fis.read(buffer) != -1) {
                fileContent.append(new String(buffer));
            }

            // The gateway is the first line of the file
            for(int x = 0; x < fileContent.toString().split(ESCAPE).length; ++x)
            {
                // Every pass assigns the same first line, so the loop's length only repeats the
                // log and does not change the result.
                readString = fileContent.toString().split(ESCAPE)[0].trim();
                Log.d("Log", "Gateway: " + readString);
            }
            fis.close();
        }
        catch(FileNotFoundException fne)
        {
            Log.d("log", fne.getMessage());
        }
        catch(IOException ioe)
        {
            Log.d("log", ioe.getMessage());
        }

        return readString;
    }
}
