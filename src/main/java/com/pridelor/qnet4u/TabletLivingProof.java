/*
 * Plays the living_proof video and measures how long it has been watched, to decide whether to
 * mark it done. Watched time is taken from uptime, not the player position. onCreate sets
 * startTime, onStop and onRestart move startTime past any time away, and onCompletion or
 * onBackPressed add the elapsed time to timeInMilliseconds and copy it into currentProgress. These
 * counters are static, so they carry over to the next instance in the same process, where non-IR
 * users resume by seeking to currentProgress. When a non-IR user has watched more than half the
 * duration, lvStatusProgress is set in the AppProgress preferences, and both handlers end by
 * finishing the activity.
 */
package com.pridelor.qnet4u;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

public class TabletLivingProof extends Activity {
    public MediaController mMediaController;
    public VideoView videoView;
    public AlertDialog alertDialog;

    /**
     * Static fields are shared by every instance in the process; startTime is an uptimeMillis
     * reading, reset in onCreate and shifted in onRestart.
     */
    public static long startTime;
    /**
     * Running total of watched milliseconds across visits. It is added to at completion or Back,
     * and zeroed for IR users or, at completion, once it passes the duration.
     */
    public static long timeInMilliseconds = 0L;
    public static int videoLength;
    public static int videoProgress;
    /**
     * timeInMilliseconds cast to int; it also serves as the seek position on the next open.
     */
    public static int currentProgress;

    public static final String PREFS_NAME = "AppProgress";

    /** When the activity was last stopped (left by home or the close button). */
    private long stoppedAt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.living_proof_old);

        ImageView btnClose = (ImageView) findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new ClickListenerForCloseVideo());

        SharedPreferences settings = getSharedPreferences("AppProgress", MODE_PRIVATE);
        boolean lvStatusProgress = settings.getBoolean("lvStatusProgress", false);

        final SharedPreferences userPrefs = getSharedPreferences("User", MODE_PRIVATE);
        // IR is read here only to decide whether to resume; the completion and Back handlers read
        // it again when they run.
        boolean irLogin = userPrefs.getBoolean("IR", false);

        // Assign video view
        mMediaController = new MediaController(this);
        videoView = (VideoView) findViewById(R.id.videoView1);

        mMediaController.setMediaPlayer(videoView);

        // Set anchor as video view
        mMediaController.setAnchorView(videoView);

        // Load the video through the custom expansion file provider
        Uri uri = CustomAPEZProvider.buildUri("assets/living_proof.mp4");
        videoView.setVideoURI(uri);

        videoView.setMediaController(mMediaController);

        // Places the video surface above the activity's window.
        videoView.setZOrderOnTop(true);

        // Only non-IR users resume from the saved position
        if (!irLogin)
            videoView.seekTo(currentProgress);

        videoView.setEnabled(false);
        videoView.start();

        // The timer starts after start() returns, so time spent preparing the video is counted as
        // watched.
        startTime = SystemClock.uptimeMillis();

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

                // The duration is only logged here; the completion and Back handlers fetch it
                // again themselves.
                int duration = videoView.getDuration();
                Log.d("Log", "Duration: " + duration);

                int childs = mMediaController.getChildCount();
                Log.d("Log", "Child" + childs);

                // Make the media controller's children non-interactive
                for (int i = 0; i < childs; i++) {
                    View child = mMediaController.getChildAt(i);
                    child.setClickable(false);
                    child.setPressed(false);
                }
            }
        });
        // Happen when click on video
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(TabletLivingProof.this, "Click!", Toast.LENGTH_SHORT).show();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                videoLength = videoView.getDuration();
                videoProgress = videoView.getCurrentPosition();
                // Adds the time since startTime to the total. With startTime 10000 and completion
                // at 130000, 120000 is added, and currentProgress becomes that plus any earlier
                // visits.
                timeInMilliseconds += SystemClock.uptimeMillis() - startTime;
                currentProgress = (int) timeInMilliseconds;

                boolean irLogin = getSharedPreferences("User", MODE_PRIVATE).getBoolean("IR", false);

                // Watching more than half the duration counts as completion. For a 120000 ms
                // video, 70000 ms qualifies and 60000 ms does not. An unknown duration (-1, as
                // after a playback error) never does.
                if (videoLength > 0 && currentProgress > (videoLength / 2)) {
                    // For IR users, or when the total exceeds the duration (130000 accumulated
                    // against a 110000 ms video, say), both counters return to zero so the next
                    // open starts from the beginning.
                    if (irLogin || (currentProgress > videoLength)) {
                        currentProgress = 0;
                        timeInMilliseconds = 0L;
                    }
                    SharedPreferences settings = getSharedPreferences("AppProgress", MODE_PRIVATE);
                    boolean lvStatusProgress = settings.getBoolean("lvStatusProgress", false);
                    // The flag is written only once and never for IR users; if it is already set,
                    // the activity simply finishes.
                    if (!lvStatusProgress && !irLogin) {
                        Log.d("Log", "lvStatusProgress Tablet");
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("lvStatusProgress", true);
                        // commit() writes synchronously, so the flag is stored before finish().
                        editor.commit();
                        finish();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Starts playback and replaces the onPrepared listener set in onCreate with one that records
     * and logs the duration in the task's own field.
     */
    private class myAsync extends AsyncTask<Void, Integer, Void> {

        int duration = 0;
        int current = 0;

        @Override
        protected Void doInBackground(Void... params) {
            videoView.start();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    duration = videoView.getDuration();
                    Log.d("Log", "Duration: " + duration);
                }
            });
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);


        }
    }

    /**
     * Opens MobileMainMenu on top of this activity without finishing it. Any exception while
     * starting the activity only shows an "Error" toast.
     */
    public class ClickListenerForCloseVideo implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            try {
                final Intent intent = new Intent(v.getContext(), MobileMainMenu.class);
                startActivity(intent);
            } catch (Exception e) {
                Toast toast = Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Worked example with onRestart: a start of 10000, a stop at 15000 and a restart at 25000
        // move the start to 20000, so Back at 30000 counts 10000 ms, 5000 before the break and
        // 5000 after.
        stoppedAt = SystemClock.uptimeMillis();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Time spent away is not watched: the start moves on by it.
        startTime += SystemClock.uptimeMillis() - stoppedAt;
    }

    @Override
    public void onBackPressed() {

        videoLength = videoView.getDuration();
        videoProgress = videoView.getCurrentPosition();
        // Same elapsed-time update as in onCompletion, but Back can come at any point in playback.
        timeInMilliseconds += SystemClock.uptimeMillis() - startTime;
        currentProgress = (int) timeInMilliseconds;

        Log.d("Log", "Video Length: " + videoLength);
        // Each value is logged as hours:minutes:seconds without zero padding; 3725000 ms logs as
        // 1:2:5.
        Log.d("Log", "Time: " + videoLength / 3600000 + ":" + (videoLength / 60000) % 60 + ":" + (videoLength / 1000) % 60);

        Log.d("Log", "Finish Progress: " + videoLength / 2);
        Log.d("Log", "Time: " + (videoLength / 2) / 3600000 + ":" + ((videoLength / 2) / 60000) % 60 + ":" + ((videoLength / 2) / 1000) % 60);

        Log.d("Log", "Video Progress: " + videoProgress);
        Log.d("Log", "Time: " + videoProgress / 3600000 + ":" + (videoProgress / 60000) % 60 + ":" + (videoProgress / 1000) % 60);

        Log.d("Log", "Current Progress: " + currentProgress);
        Log.d("Log", "Time: " + currentProgress / 3600000 + ":" + (currentProgress / 60000) % 60 + ":" + (currentProgress / 1000) % 60);

        Log.d("Log", "Current Progress Timer: " + timeInMilliseconds);
        Log.d("Log", "Time: " + ((int) (timeInMilliseconds / 3600000)) + ":" + ((int) (timeInMilliseconds / 60000)) % 60 + ":" + ((int) (timeInMilliseconds / 1000)) % 60);


        boolean irLogin = getSharedPreferences("User", MODE_PRIVATE).getBoolean("IR", false);

        // Unlike onCompletion, the IR reset comes before the threshold check, so IR users reach it
        // with currentProgress 0 and never pass; non-IR totals above the duration are kept as they
        // are.
        if (irLogin) {
            currentProgress = 0;
            timeInMilliseconds = 0L;
        }

        // Uses the same half-duration threshold as onCompletion to set lvStatusProgress; before
        // the video is prepared the duration is -1 and never passes.
        if (videoLength > 0 && currentProgress > (videoLength / 2)) {
            SharedPreferences settings = getSharedPreferences("AppProgress", MODE_PRIVATE);
            boolean lvStatusProgress = settings.getBoolean("lvStatusProgress", false);
            // Sets lvStatusProgress only when it is not already set; commit() stores it before
            // finish().
            if (!lvStatusProgress && !irLogin) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("lvStatusProgress", true);
                editor.commit();
                finish();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }
}
