/*
 * Plays a locally stored video on a SurfaceView with SRT subtitles and a seek bar, then records
 * how far the user got. onCreate starts an asynchronous prepare and a subtitle-parsing task.
 * onPrepared resumes from the saved position, starts playback and starts the seek-bar update loop.
 * A 100 ms runnable shows the caption that matches the playback position. On back press or on
 * completion, the elapsed time plus the saved offset becomes the progress value. Passing half the
 * video length sets a one-time flag, and then the activity opens the tablet or mobile menu and
 * finishes. finish() always releases the player through cleanUp.
 */
package com.pridelor.qnet4u;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.pridelor.qnet4u.subtitle.utils.Caption;
import com.pridelor.qnet4u.subtitle.utils.FormatSRT;
import com.pridelor.qnet4u.subtitle.utils.TimedTextObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

/**
 * Serves as the control source for both the platform MediaController interface and
 * VideoControllerView's own interface; most of the control methods below pass straight through to
 * the single MediaPlayer.
 */
public class LivingProof extends Activity implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback, MediaController.MediaPlayerControl,
        SeekBar.OnSeekBarChangeListener, VideoControllerView.MediaPlayerControl {
    private SurfaceView sv;
    private SurfaceHolder holder;
    private MediaPlayer player;
    public final static int SHOW_PROGRESS = 1;
    public final static int FADE_OUT = 0;
    public final static String PREFS_NAME = "AppProgress";
    /**
     * Static, so the total is kept across instances of this activity for the life of the process;
     * onBackPressed and onCompletion add the time since startTime to it.
     */
    public static long timeInMilliseconds = 0L;
    public static long startTime = 0L;
    /**
     * Written by onBackPressed and onCompletion and read only by them; being static, the last
     * values stay visible to the rest of the process.
     */
    public static int videoLength, videoProgress, currentProgress;
    /**
     * Loaded from the "User" preferences in onCreate; when true, playback starts from 0 and no
     * resume position is saved.
     */
    public boolean irLogin;
    private VideoControllerView mMediaController;
    public VideoView videoView;
    private MessageHandler mHandler;
    private SeekBar mSeeker;
    private AudioManager audioManager;
    /**
     * True while the user holds the seek bar thumb; it stops setProgress from moving the bar and
     * stops the update loop from rescheduling itself.
     */
    private boolean mDragging;

    /*start of subtitle*/
    private static final String TAG = "PlayerActivity";
    private TextView subtitleText;
    /**
     * Filled on the subtitle task's worker thread and read by subtitleProcessesor on the main
     * thread; it stays null if parsing fails.
     */
    public TimedTextObject srt;
    /**
     * Carries the 100 ms subtitle loop; onPause sets it to null.
     */
    private Handler subtitleDisplayHandler = new Handler();
    private Handler handler;
    private SubtitleProcessingTask subsFetchTask;
    /*end of subtitle*/

    @Override
    public int getAudioSessionId() {

        return 0;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.living_proof);

        Tracker t = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXXX-X");
        GoogleAnalytics.getInstance(this).setDefaultTracker(t);
        Tracker defaultTracker = GoogleAnalytics.getInstance(this).getDefaultTracker();
        defaultTracker.send(MapBuilder.createAppView().set("&cd", "LIVING PROOF").build());

        // "AppProgress" holds both the resume position ("storedProgressLV") and the past-halfway
        // flag ("lvStatusProgress").
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        Boolean LVStatusProgress = settings.getBoolean(
                "lvStatusProgress", false);

        SharedPreferences userPrefs = getSharedPreferences("User", MODE_PRIVATE);
        irLogin = userPrefs.getBoolean("IR", false);

        Window w = getWindow();
        // Keeps the display awake for as long as this window is shown, so a long video is not cut
        // off by the screen timeout.
        w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Uri video = CustomAPEZProvider.buildUri("assets/living_proofv2.mp4");

        // Create video player
        sv = (SurfaceView) findViewById(R.id.svMain);

        // the function will display the video
        sv.getHolder().addCallback(this);
        sv.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder = sv.getHolder();
        holder.addCallback(this);

        /*start of subtitle*/
        subtitleText = (TextView) findViewById(R.id.offLine_subtitleText);
        // Runs in parallel with the player's prepare; the caption loop starts only once parsing
        // succeeds, whichever of the two finishes first.
        subsFetchTask = new SubtitleProcessingTask();
        subsFetchTask.execute();
        /* end of subtitle*/

        ImageView btnClose = (ImageView) findViewById(R.id.btn_close);
        btnClose.setVisibility(View.VISIBLE);
        btnClose.setOnClickListener(new ClickListenerForCloseVideo());

        mSeeker = (SeekBar) findViewById(R.id.seeker);
        /* start of seekbar */
        mHandler = new MessageHandler();
        // Plain Handler created on the main thread, used in onPrepared to show the controller
        // after the current message finishes.
        handler = new Handler();
        mSeeker.setOnSeekBarChangeListener(this);
        // Created before the player so that onPrepared and surfaceCreated can call show() on it.
        mMediaController = new VideoControllerView(this);

        DisplayMetrics metrics;
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Keep the subtitles above the bottom edge of the screen
        FrameLayout.LayoutParams subtitleParams = (FrameLayout.LayoutParams) subtitleText
                .getLayoutParams();
        // Sets the bottom margin to 8% of the screen height; for example, a 1920 px tall screen
        // gives (int)(1920 * 0.08) = 153 px.
        subtitleParams.bottomMargin = (int) (metrics.heightPixels * (0.08));
        subtitleText.setLayoutParams(subtitleParams);

        try {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Reads the video from the app's internal files directory, so the file must already be
            // there before this activity opens.
            player.setDataSource(getFilesDir().getAbsolutePath()
                    + File.separator + "living_proofv2.mp4");
            player.setOnPreparedListener(this);
            // Prepared only once the file is set: an idle player would throw here.
            player.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // The file is missing or unreadable: the player stays idle and the error is shown.
            Toast.makeText(getApplicationContext(), "Error",
                    Toast.LENGTH_SHORT).show();
        } finally {

            // The assignment to player comes first in the try block, so once new MediaPlayer()
            // returns this check no longer sees null.
            if (player == null) {
                Toast.makeText(getApplicationContext(), "Error",
                        Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Any touch brings up the controller; returning false leaves the event unconsumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        mMediaController.show();
        return false;
    }

    /**
     * Runs once the asynchronous prepare completes, and again if onError starts another prepare.
     */
    public void onPrepared(MediaPlayer mp) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        long timeSeek = settings.getLong("storedProgressLV", 0);
        // Logged-in IR users always start from 0; everyone else resumes at the saved offset, which
        // the progress math in onBackPressed and onCompletion then adds to the elapsed time.
        if (!irLogin) {

            player.seekTo((int) timeSeek);
        }
        mMediaController.setMediaPlayer(this);
        mMediaController
                .setAnchorView((FrameLayout) findViewById(R.id.videoSurfaceContainer));

        player.start();
        // The first tick of the seek-bar loop; MessageHandler keeps rescheduling it while the
        // player is playing.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        videoLength = player.getDuration();
        // Marks when playback began; the back and completion handlers subtract it from
        // uptimeMillis to add this session's time to timeInMilliseconds.
        startTime = SystemClock.uptimeMillis();
        mMediaController.video_mode = "downloaded";

        // Set only after prepare, so completion handling never runs for a player that failed to
        // prepare.
        player.setOnCompletionListener(this);

        // Posted rather than called directly, so the controller is shown after the current
        // callback returns.
        handler.post(new Runnable() {
            public void run() {
                mMediaController.show();
            }
        });
        setMediaPlayerSize();

    }

    /**
     * Fits the video inside the screen while keeping its aspect ratio: whichever dimension is the
     * limit fills the screen and the other is scaled.
     */
    public void setMediaPlayerSize() {

        int mVideoWidth = player.getVideoWidth();
        int mVideoHeight = player.getVideoHeight();
        float videoProportion = (float) mVideoWidth / (float) mVideoHeight;

        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        float screenProportion = (float) screenWidth / (float) screenHeight;

        ViewGroup.LayoutParams lp = sv.getLayoutParams();
        // For example, 1920x1080 video (ratio 1.78) on a 1080x1920 portrait screen (0.5625) takes
        // this branch, giving 1080 wide by (int)(1080 / 1.78) = 607 tall. If the player reports
        // 0x0, the ratio is NaN, the comparison is false, and the else branch gives a width of 0.
        if (videoProportion > screenProportion) {
            lp.width = screenWidth;
            lp.height = (int) ((float) screenWidth / videoProportion);
        } else {
            lp.width = (int) (videoProportion * (float) screenHeight);
            lp.height = screenHeight;
        }
        sv.setLayoutParams(lp);

    }

    @Override
    protected void onPause() {

        // Stops the caption loop and nulls its handler; onResume does not restart it, so captions
        // stay frozen after the activity comes back.
        if (subtitleDisplayHandler != null) {
            subtitleDisplayHandler.removeCallbacks(subtitleProcessesor);
            subtitleDisplayHandler = null;

            if (subsFetchTask != null) {
                // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so a parse
                // that finishes late cannot post to the nulled handler.
                subsFetchTask.cancel(true);
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A finished activity has cleaned up already, and its released player must not be stopped
        // again.
        if (!isFinishing()) {
            finish();
        }
        super.onDestroy();
    }

    /**
     * Created on the main thread, so ticks run on the UI thread and may touch the seek bar
     * directly.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (player != null) {

                switch (msg.what) {
                    // Has no action of its own; only SHOW_PROGRESS does anything.
                    case FADE_OUT:
                        break;
                    case SHOW_PROGRESS:
                        int pos;
                        try {
                            // setProgress throws IllegalStateException once the player has been
                            // released; breaking here without rescheduling ends the loop.
                            pos = setProgress();
                        } catch (IllegalStateException ise) {
                            ise.printStackTrace();
                            break;
                        }
                        if (!mDragging) {

                            if (player.isPlaying()) {
                                msg = obtainMessage(SHOW_PROGRESS);
                                // Reschedules on the next whole second of playback rather than a
                                // flat 1000 ms. For example, pos 4300 gives a 700 ms delay, so the
                                // next tick lands near 5000. The loop keeps running only while
                                // playing and not dragging; a pause or a drag ends it, and
                                // start() or the drag's end sends a tick again.
                                sendMessageDelayed(msg, 1000 - (pos % 1000));
                            }
                        }
                        break;

                }
            }
        }
    }

    /**
     * Finishes when the user leaves by choice, for example with the Home key; no progress is saved
     * on this path, unlike onBackPressed.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Attaches the created surface to the player; until this runs, the video has nowhere to
        // draw.
        player.setDisplay(holder);
        mMediaController.show();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {

    }

    /**
     * Saves the resume position, sets the past-halfway flag the first time, and returns to the
     * main menu that fits the device.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        long timeSeek = settings.getLong("storedProgressLV", 0);
        videoLength = player.getDuration();
        videoProgress = player.getCurrentPosition();
        timeInMilliseconds = timeInMilliseconds
                + (SystemClock.uptimeMillis() - startTime);

        Log.d("Time", "TIme" + timeInMilliseconds);
        try {
            if (player.isPlaying()) {
                // Progress is the time since the resume point plus the offset that was resumed
                // from; for example, offset 60000 and 30000 ms elapsed give 90000. While paused,
                // the controller's stored pause time stands in for the running timer.
                currentProgress = (int) mMediaController.timer.getElapsedTime()
                        + (int) timeSeek;
            } else {

                currentProgress = (int) mMediaController.pauseElapseTime
                        + (int) timeSeek;
            }
        } catch (Exception e) {
            // Any failure reading the controller's timers, including a null controller, counts as
            // no progress.
            currentProgress = 0;
        }

        Log.d("Log", "Video Length: " + videoLength);
        Log.d("Log", "Time: " + videoLength / (60 * 60 * 1000) + ":"
                + videoLength / (60 * 1000) % 60 + ":" + videoLength / 1000 % 60);
        Log.d("Log", "Finish Progress: " + videoLength / 2);
        Log.d("Log", "Time: " + videoLength / 2 / (60 * 60 * 1000) + ":"
                + videoLength / 2 / (60 * 1000) % 60 + ":" + videoLength / 2
                / 1000 % 60);
        Log.d("Log", "Video Progress: " + videoProgress);
        Log.d("Log", "Time: " + videoProgress / (60 * 60 * 1000) + ":"
                + videoProgress / (60 * 1000) % 60 + ":" + videoProgress / 1000
                % 60);
        Log.d("Log", "Current Progress: " + currentProgress);
        Log.d("Log", "Time: " + currentProgress / (60 * 60 * 1000) + ":"
                + currentProgress / (60 * 1000) % 60 + ":" + currentProgress
                / 1000 % 60);
        Log.d("Log", "Current Progress Timer: " + timeInMilliseconds);
        Log.d("Log",
                "Time: " + (int) ((timeInMilliseconds / (1000 * 60 * 60)))
                        + ":"
                        + (int) (timeInMilliseconds / (1000 * 60)) % 60
                        + ":"
                        + (int) (timeInMilliseconds / 1000) % 60 + "");

        SharedPreferences.Editor editor = settings.edit();

        // Saved only for non-IR users, matching onPrepared, which resumes only for them.
        if (!irLogin) {
            editor.putLong("storedProgressLV", (long) currentProgress);
            editor.commit();
        }
        SharedPreferences userPrefs = getSharedPreferences("User", MODE_PRIVATE);
        // Re-reads the flag into a local that shadows the field; for IR users, progress and the
        // static timer are zeroed before the halfway check.
        Boolean irLogin = userPrefs.getBoolean("IR", false);
        if (irLogin) {
            currentProgress = 0;
            timeInMilliseconds = 0;
        }
        // Halfway check. For example, with a 600000 ms video the threshold is 300000, so progress
        // of 320000 passes.
        if (currentProgress > (videoLength / 2)) {
            Boolean LVStatusProgress = settings.getBoolean(
                    "lvStatusProgress", false);
            // The flag is written only on the first pass beyond halfway; every branch below still
            // opens the menu that fits the device and finishes.
            if (LVStatusProgress != true && irLogin != true) {
                editor.putBoolean("lvStatusProgress", true);
                editor.commit();
                if (isTablet(getApplicationContext())) {
                    Intent back = new Intent(getApplicationContext(),
                            TabletMainMenu.class);
                    startActivity(back);
                    finish();
                } else {
                    Intent back = new Intent(getApplicationContext(),
                            MobileMainMenu.class);
                    startActivity(back);
                    // Only this first-time mobile path uses the slide animation; the other paths
                    // use the default transition.
                    overridePendingTransition(R.anim.pull_in_right,
                            R.anim.push_out_left);
                    finish();
                }

            } else {
                if (isTablet(getApplicationContext())) {
                    Intent back = new Intent(getApplicationContext(),
                            TabletMainMenu.class);
                    startActivity(back);
                    finish();
                } else {
                    Intent back = new Intent(getApplicationContext(),
                            MobileMainMenu.class);
                    startActivity(back);
                    finish();
                }

            }

        } else {
            if (isTablet(getApplicationContext())) {
                Intent back = new Intent(getApplicationContext(),
                        TabletMainMenu.class);
                startActivity(back);
                finish();
            } else {
                Intent back = new Intent(getApplicationContext(),
                        MobileMainMenu.class);
                startActivity(back);
                finish();
            }

        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // This runs only if the activity handles orientation changes itself; otherwise Android
        // recreates it. Both orientations resize the same way.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setMediaPlayerSize();
        }

        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)

        {
            setMediaPlayerSize();
        }

    }

    public static boolean isTablet(Context context) {
        // Masks out the size bits of screenLayout; LARGE and XLARGE (values 3 and 4) count as
        // tablet, while SMALL and NORMAL do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void finish() {

        // Stops and releases the player before the activity finishes. onDestroy, onUserLeaveHint
        // and both navigation paths all come through here.
        cleanUp();
        super.finish();
    }

    /**
     * Called from finish(). It stops the caption loop, then stops, resets and releases the player;
     * the player field itself keeps pointing at the released object.
     */
    private void cleanUp() {

        /* start of subtitle */
        if (subtitleDisplayHandler != null) {
            subtitleDisplayHandler.removeCallbacks(subtitleProcessesor);
        }
        /*end of subtitle*/

        if (player != null) {
            player.stop();
            player.reset();
            // Frees the native player; later calls on it throw IllegalStateException.
            player.release();
            mMediaController = null;
        }

    }

    /**
     * A null caption hides the text with INVISIBLE, which keeps its layout space. Otherwise the
     * caption content is rendered as HTML, so markup in the SRT is applied.
     */
    public void onTimedText(Caption caption) {
        if (caption == null) {

            subtitleText.setVisibility(View.INVISIBLE);
        } else {
            subtitleText.setText(Html.fromHtml(caption.content));
            subtitleText.setVisibility(View.VISIBLE);
        }
    }

    /*start of subtitle*/
    public class SubtitleProcessingTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the UI thread before parsing, so the placeholder shows until onPostExecute
         * clears it.
         */
        @Override
        protected void onPreExecute() {
            subtitleText.setText("Loading subtitles..");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // Parses the raw resource on the worker thread into the shared srt field.
                InputStream iss = getResources().openRawResource(
                        R.raw.jellies_subs);
                FormatSRT formatSRT = new FormatSRT();
                srt = formatSRT.parseFile("sample.srt", iss);
            } catch (Exception e) {
                // On failure srt stays null, so the display loop never starts and the loading text
                // remains.
                e.printStackTrace();
                Log.e(TAG, "error in downloadinf subs");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Starts the 100 ms caption loop only when parsing produced a result.
            if (srt != null) {
                subtitleText.setText("");
                subtitleDisplayHandler.post(subtitleProcessesor);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Runs every 100 ms on the main thread. It updates the caption only while playing, so a paused
     * video keeps its last caption on screen.
     */
    private Runnable subtitleProcessesor = new Runnable() {

        @Override
        public void run() {

            if (player != null) {
                if (player.isPlaying()) {

                    int currentPosition = player.getCurrentPosition();
                    // Walks the captions in the collection's order: each caption already over
                    // hides the text, and the first one that contains the position is shown. For
                    // example, at 5200 ms with [1000-3000] and [5000-7000], the first hides and
                    // the second shows; at 4000 ms only the hide happens.
                    Collection<Caption> subtitles = srt.captions.values();
                    for (Caption caption : subtitles) {
                        if (currentPosition >= caption.start.mseconds
                                && currentPosition <= caption.end.mseconds) {
                            onTimedText(caption);
                            break;
                        } else if (currentPosition > caption.end.mseconds) {
                            onTimedText(null);
                        }
                    }
                }
            }

            // Reschedules itself unconditionally; only removeCallbacks in onPause or cleanUp stops
            // it.
            subtitleDisplayHandler.postDelayed(this, 100);
        }
    };

    /**
     * Returns sample.srt in the app-specific external files directory, creating it empty if
     * absent; if it already exists, createNewFile just returns false. Any exception, including a
     * null directory when storage is unavailable, gives null.
     */
    public File getExternalFile() {
        File file = null;
        try {
            file = new File(getApplicationContext()
                    .getExternalFilesDir(null).getPath() + "/sample.srt");
            file.createNewFile();
        } catch (Exception e) {
            Log.e(TAG, "exception in file creation");
            file = null;
        }
        return file;
    }

    /**
     * Closes by opening the mobile menu whatever the device size; it neither saves progress nor
     * finishes this activity itself.
     */
    public class ClickListenerForCloseVideo implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            try {

                Intent back = new Intent(v.getContext(), MobileMainMenu.class);
                startActivity(back);

            } catch (Exception e) {

                Toast.makeText(getApplicationContext(), "Error",
                        Toast.LENGTH_SHORT).show();

            }
        }

    }

    /**
     * Calls start() from a worker thread and swaps the prepared listener for one that only logs
     * the duration, so any later prepare would skip the activity's onPrepared.
     */
    private class myAsync extends AsyncTask<Void, Integer, Void> {

        int duration = 0;
        int current = 0;

        @Override
        protected Void doInBackground(Void... params) {

            player.start();

            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer arg0) {
                    duration = player.getDuration();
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

    @Override
    public void onBufferingUpdate(MediaPlayer arg0, int percent) {
    }

    @Override
    public void onBufferingUpdate(MediaPlayer arg0) {
    }

    /**
     * Moves the bar to the player's position on a 0..1000 scale and returns the position in ms; it
     * returns 0 without touching the bar while dragging or with no player.
     */
    private int setProgress() {

        if (player == null || mDragging) {

            return 0;
        }
        int position = player.getCurrentPosition();
        if (position == -1) {
            position = 0;
        } else {
            int duration = player.getDuration();
            if (mSeeker != null) {
                // Scales to thousandths, for example 1000 * 30000 / 120000 = 250. A zero or
                // negative duration leaves the bar unchanged.
                if (duration > 0) {

                    // use long to avoid overflow
                    long pos = 1000L * position / duration;
                    mSeeker.setProgress((int) pos);

                }

            }
        }

        return position;
    }

    /**
     * Reverses the scale used by setProgress for user drags: newposition = progress * duration /
     * 1000.
     */
    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        if (player == null || !fromuser) {
            // We're not interested in programmatically generated changes to
            // the progress bar's position.
            return;
        }

        long duration = player.getDuration();
        if (duration != -1) {
            // For example, progress 250 with a 120000 ms duration gives 30000. duration is a long,
            // so the product is computed as a long.
            long newposition = (progress * duration) / 1000L;
            player.seekTo((int) newposition);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
        // Freezes the loop and setProgress until onStopTrackingTouch.
        mDragging = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar arg0) {
        mDragging = false;
        // Re-syncs the bar from the player's real position when the drag ends, and starts the
        // update loop again, which the drag ended.
        setProgress();
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    /**
     * The capability checks report fixed answers, so the controller always offers pause and both
     * seek directions.
     */
    @Override
    public boolean canPause() {

        return true;
    }

    @Override
    public boolean canSeekBackward() {

        return true;
    }

    @Override
    public boolean canSeekForward() {

        return true;
    }

    @Override
    public int getBufferPercentage() {

        // Always reports 0% buffered, whatever the player has loaded.
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public boolean isFullScreen() {

        return false;
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }


    /**
     * Mirrors onBackPressed, but it does not save the position. It clears the stored offset for IR
     * users or when offset plus elapsed time passes the length.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        long timeSeek = settings.getLong("storedProgressLV", 0);
        videoLength = player.getDuration();
        videoProgress = player.getCurrentPosition();
        timeInMilliseconds = timeInMilliseconds
                + (SystemClock.uptimeMillis() - startTime);

        try {
            // Uses only the running timer, since a completed video is not in the paused state.
            currentProgress = (int) mMediaController.timer.getElapsedTime()
                    + (int) timeSeek;
        } catch (Exception e) {
            currentProgress = 0;
        }
        SharedPreferences userPrefs = getSharedPreferences("User", MODE_PRIVATE);
        Boolean irLogin = userPrefs.getBoolean("IR", false);

        if (currentProgress > (videoLength / 2)) {
            Boolean LVStatusProgress = settings.getBoolean(
                    "lvStatusProgress", false);
            // For example, an offset of 60000 plus 580000 elapsed, with a 600000 ms length, gives
            // 640000, so the next session starts from 0.
            if (irLogin == true || currentProgress > videoLength) {

                SharedPreferences.Editor editor = settings.edit();
                editor.putLong("storedProgressLV", (long) 0);
                editor.commit();
                timeInMilliseconds = 0;
            }
            // Same first-time rule as in onBackPressed: the flag is set once and the slide
            // animation is used only on that mobile path.
            if (LVStatusProgress != true && irLogin != true) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("lvStatusProgress", true);
                editor.commit();
                if (isTablet(getApplicationContext())) {
                    Intent back = new Intent(getApplicationContext(),
                            TabletMainMenu.class);
                    startActivity(back);
                    finish();
                } else {
                    Intent back = new Intent(getApplicationContext(),
                            MobileMainMenu.class);
                    startActivity(back);
                    overridePendingTransition(R.anim.pull_in_right,
                            R.anim.push_out_left);
                    finish();
                }

            } else {
                if (isTablet(getApplicationContext())) {
                    Intent back = new Intent(getApplicationContext(),
                            TabletMainMenu.class);
                    startActivity(back);
                    finish();

                } else {
                    Intent back = new Intent(getApplicationContext(),
                            MobileMainMenu.class);
                    startActivity(back);
                    finish();
                }

            }

        } else {
            if (isTablet(getApplicationContext())) {
                Intent back = new Intent(getApplicationContext(),
                        TabletMainMenu.class);
                startActivity(back);
                finish();
            } else {
                Intent back = new Intent(getApplicationContext(),
                        MobileMainMenu.class);
                startActivity(back);
                finish();

            }
        }
    }

    /**
     * Shows a toast and starts another asynchronous prepare; when it completes, onPrepared runs
     * again, seeks to the stored offset and restarts playback.
     */
    @Override
    public void onError(MediaPlayer arg0) {
        Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        player.prepareAsync();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer arg0, int arg1, int arg2) {
    }

    /**
     * Pausing also ends the seek-bar loop, because MessageHandler reschedules only while the
     * player is playing.
     */
    @Override
    public void pause() {
        player.pause();

    }

    @Override
    public void seekTo(int pos) {
        player.seekTo(pos);

    }

    @Override
    public void start() {
        player.start();
        // The update loop ended with the pause; one tick starts it again.
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);

    }

    @Override
    public void toggleFullScreen() {

    }
}
