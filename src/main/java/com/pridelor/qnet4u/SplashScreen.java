/*
 * Shows the launch screen for three seconds, then opens the tablet or phone main menu and finishes
 * itself. Before that, onCreate clears the stored login state in the "User" preferences and
 * applies the saved LOCALE to the app resources. It also starts a Branch session whose callback
 * may store a referrer ID in those same preferences. The delayed hand-off is a Runnable kept in
 * the handler and mRunnable fields so that onDestroy can cancel it if the splash goes away first.
 * The expansion-file descriptor and download-progress fields sit beside this flow; of them, only
 * setButtonPausedState acts on a view.
 */
package com.pridelor.qnet4u;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.FacebookSdk;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.Locale;

import org.json.JSONObject;

public class SplashScreen extends Activity {
    public AlertDialog.Builder downloadDialog;
    public AlertDialog downloadAlert;
    /**
     * Holds the custom_progress_download layout, inflated in onCreate with no parent view.
     */
    public View convertView;
    public static final String PREFS_NAME = "AppProgress";
    // The delayed opening of the main menu, removed again if the splash is destroyed first.
    private Handler handler;
    private Runnable mRunnable;

    /**
     * Masks the size bits out of screenLayout and compares them with the LARGE size class, so
     * large and xlarge screens count as tablets while small and normal ones do not.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        // The SDK is initialized with the application context, which outlives this activity, and
        // only then asked for the app signature logged under HASH_KEY.
        FacebookSdk.sdkInitialize(getApplicationContext());
        Log.i("HASH_KEY", FacebookSdk.getApplicationSignature(getApplicationContext()));

        final SharedPreferences settings = getSharedPreferences("User", MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        // Every launch resets HAS_LOGIN to false and IR_ID to empty, so the user starts each
        // session logged out; apply() writes in the background without blocking onCreate.
        editor.putBoolean("HAS_LOGIN", false);
        editor.putString("IR_ID", "");
        editor.apply();

        // This is for Multi Language start//
        final SharedPreferences userPrefs = getSharedPreferences("User", MODE_PRIVATE);
        // Falls back to "EN" when nothing is saved; a code matching none of the seven cases leaves
        // the switch without setting config.locale.
        String locale = userPrefs.getString("LOCALE", "EN");

        Configuration config = new Configuration();
        switch (locale) {
            case "EN":
                config.locale = Locale.ENGLISH;
                break;
            case "RU":
                config.locale = new Locale("ru");
                break;
            case "FR":
                config.locale = new Locale("fr");
                break;
            case "AR":
                config.locale = new Locale("ar");
                break;
            case "IN":
                config.locale = new Locale("in");
                break;
            case "TR":
                config.locale = new Locale("tr");
                break;
            case "DE":
                config.locale = Locale.GERMANY;
                break;
        }
        // Pushes the chosen locale into this context's resources so later string lookups use it;
        // the null metrics argument leaves the display metrics as they are.
        getResources().updateConfiguration(config, null);
        // This is for Multi Language end//

        Branch branch = Branch.getInstance();

        // Starts a Branch session with the launching intent's data URI and this activity; the
        // listener receives either the link parameters or an error.
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    Log.d("BRANCH_REFERRER", "Size is "+referringParams.length()+referringParams.toString());
                    JSONObject installParams=Branch.getInstance().getFirstReferringParams();
                    Log.d("BRANCH_INSTALL","Size is "+installParams.length()+installParams.toString());

                    try {
                        // getString throws JSONException when a key is absent, so the catch block
                        // logs it and nothing is written. For example, parameters without
                        // "+is_first_session" fail here, before referrerID is even read, and leave
                        // REFERRER_ID untouched.
                        Log.i("BRANCH", installParams.getString("+is_first_session"));

                        String referrerID = installParams.getString("referrerID");
                        Log.i("BRANCH", referrerID);

                        SharedPreferences settings = getSharedPreferences("User", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        // Stores the referrer and repeats the login reset from onCreate in a
                        // single apply().
                        editor.putString("REFERRER_ID", referrerID);
                        editor.putBoolean("HAS_LOGIN", false);
                        editor.putString("IR_ID", "");
                        editor.apply();
                    } catch (Exception e) {
                        Log.e("BRANCH", e.toString());
                    }
                } else {
                    // On failure only the error message is logged and no preference changes.
                    Log.i("MyApp", error.getMessage());
                }
            }
        }, this.getIntent().getData(), this);

        Log.d("Expansion", "Expansion Download");

        convertView = getLayoutInflater().inflate(R.layout.custom_progress_download, null);
        if (isTablet(getApplicationContext())) {
            // Tablets are locked to landscape, following the sensor between the two landscape
            // directions.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            handler = new Handler();
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    SharedPreferences settings = getSharedPreferences("User", MODE_PRIVATE);
                    boolean hasRegister = settings.getBoolean("hasRegister", false);
                    settings.getBoolean("RememberMe", false);
                    boolean irLogin = settings.getBoolean("IR", false);
                    // Either outcome of the hasRegister/IR check opens TabletMainMenu with the
                    // same slide-in-from-right transition.
                    if (!hasRegister && !irLogin) {
                        final Intent intent = new Intent(getApplicationContext(), TabletMainMenu.class);
                        startActivity(intent);
                        // overridePendingTransition must come right after startActivity to apply
                        // to that transition; finish() then removes the splash, so Back from the
                        // menu does not return here.
                        overridePendingTransition(
                                R.anim.pull_in_right,
                                R.anim.push_out_left);
                        finish();
                    }
                    else {
                        final Intent intent = new Intent(getApplicationContext(), TabletMainMenu.class);
                        startActivity(intent);
                        overridePendingTransition(
                                R.anim.pull_in_right,
                                R.anim.push_out_left);
                        finish();
                    }
                }
            };
            // The Handler was created in onCreate, so it is bound to the main thread's looper and
            // the hand-off runs there 3000 ms later.
            handler.postDelayed(mRunnable, 3000); //milliseconds
        } else {
            // Phones keep the default orientation and get the same three-second hand-off, but to
            // MobileMainMenu.
            handler = new Handler();
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    SharedPreferences settings = getSharedPreferences("User", MODE_PRIVATE);
                    boolean hasRegister = settings.getBoolean("hasRegister", false);
                    settings.getBoolean("RememberMe", false);
                    boolean irLogin = settings.getBoolean("IR", false);

                    // As on tablets, both outcomes open the same menu with the same transition.
                    if (!hasRegister && !irLogin) {
                        final Intent intent = new Intent(getApplicationContext(), MobileMainMenu.class);
                        startActivity(intent);
                        overridePendingTransition(
                                R.anim.pull_in_right,
                                R.anim.push_out_left);
                        finish();
                    } else {
                        final Intent intent = new Intent(getApplicationContext(), MobileMainMenu.class);
                        startActivity(intent);
                        overridePendingTransition(
                                R.anim.pull_in_right,
                                R.anim.push_out_left);
                        finish();
                    }
                }
            };
            handler.postDelayed(mRunnable, 3000); //milliseconds
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Makes later getIntent() calls return the newest intent; onCreate, and with it the Branch
        // session start, does not run again for it.
        this.setIntent(intent);
    }

    private static final XAPKFile[] xAPKS = {
            new XAPKFile(
                    true, // true signifies a main file
                    4, // the version of the APK that the file was uploaded against
                    220610000L // the length of the file in bytes
            )
    };

    /**
     * Immutable value holder: all three fields are final and set once in the constructor.
     */
    private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    private static final String LOG_TAG = "LVLDownloader";
    private static final float SMOOTHING_FACTOR = 0.005f;


    private TextView mStatusText;
    private TextView mProgressFraction;
    private TextView mProgressPercent;
    private TextView mAverageSpeed;
    private TextView mTimeRemaining;
    private Button mPauseButton;
    private Button mWiFiSettingsButton;

    private ProgressBar mPB;
    private boolean mStatePaused;
    private int mState;
    private boolean mCancelValidation;

    private View mDashboard;
    private View mCellMessage;

    private Button mOKButton;



    /**
     * Records the paused flag and relabels the button so it offers the opposite action: Resume
     * while paused, Pause otherwise.
     */
    private void setButtonPausedState(boolean paused) {
        mStatePaused = paused;
        int stringResourceID = paused ? R.string.text_button_resume :
                R.string.text_button_pause;
        mPauseButton.setText(stringResourceID);
    }



    @Override
    protected void onDestroy() {
        mCancelValidation = true;
        // Removing the pending Runnable stops the menu from being started after the splash is
        // gone, for example when it is closed within the three seconds; both branches of onCreate
        // set handler.
        handler.removeCallbacks(mRunnable);
        super.onDestroy();
    }
}
