package com.pridelor.qnet4u;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Playback bar laid over the bottom of the video: play/pause, position, seek bar, length and a
 * full-screen button. It shows on show() and hides itself after 3 s without a touch.
 *
 * It also times how long the video actually played in this session (timer), which the players
 * add to their stored resume point to decide whether the video was watched.
 */
public class VideoControllerView extends FrameLayout {

    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int DEFAULT_TIMEOUT = 3000;

    /**
     * "downloaded" when the player plays a file on the device: the whole seek bar then counts as
     * loaded. Any other value (a streamed video) shows getBufferPercentage() as the loaded part.
     */
    public String video_mode;

    /**
     * Playing time since setMediaPlayer: it runs while the video plays and stands still while it
     * is paused. Seeking does not change it, so skipping ahead is not counted as watched.
     */
    public ElapsedTimer timer = new ElapsedTimer();

    /**
     * The timer's value when the pause button last paused the video. The players read it when
     * they are left while paused.
     */
    public long pauseElapseTime;

    private Context mContext;
    private MediaPlayerControl mPlayer;
    private ViewGroup mAnchor;
    private ImageButton mPauseButton;
    private ImageButton mFullscreenButton;
    private SeekBar mProgress;
    private TextView mCurrentTime;
    private TextView mEndTime;
    private boolean mShowing;
    private boolean mDragging;
    private MessageHandler mHandler = new MessageHandler();

    public VideoControllerView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * The players call this right before they start playback, so the timer starts from 0 here.
     * A player prepared again after an error comes through here again and restarts it.
     */
    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        timer.reset();
        timer.start();
        pauseElapseTime = 0;
        updatePausePlay();
        updateFullScreen();
    }

    /**
     * The bar is built here and later added to the bottom of this view (the video's container)
     * each time it shows.
     */
    public void setAnchorView(ViewGroup view) {
        mAnchor = view;

        removeAllViews();
        View root = LayoutInflater.from(mContext).inflate(R.layout.media_controller, this, false);
        addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mPauseButton = (ImageButton) root.findViewById(R.id.btn_mc_pause);
        mPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
                show(DEFAULT_TIMEOUT);
            }
        });

        mFullscreenButton = (ImageButton) root.findViewById(R.id.btn_mc_fullscreen);
        mFullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayer.toggleFullScreen();
                updateFullScreen();
                show(DEFAULT_TIMEOUT);
            }
        });

        mProgress = (SeekBar) root.findViewById(R.id.sb_mc_progress);
        mProgress.setMax(1000);
        mProgress.setOnSeekBarChangeListener(mSeekListener);

        mCurrentTime = (TextView) root.findViewById(R.id.tv_mc_time_current);
        mEndTime = (TextView) root.findViewById(R.id.tv_mc_time_total);
    }

    /**
     * Shows the bar for 3 s. Does nothing until both the player and the anchor are set; the
     * players call it from surfaceCreated, which may come before onPrepared.
     */
    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * A timeout of 0 keeps the bar up until the next show with a timeout.
     */
    private void show(int timeout) {
        if (mAnchor == null || mPlayer == null) {
            return;
        }

        if (!mShowing) {
            mPauseButton.setEnabled(mPlayer.canPause());
            mProgress.setEnabled(mPlayer.canSeekBackward() || mPlayer.canSeekForward());
            setProgress();
            mAnchor.addView(this, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM));
            mShowing = true;
        }
        updatePausePlay();
        updateFullScreen();

        // Restarts the once-a-second refresh, which stops on its own while paused.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);

        mHandler.removeMessages(FADE_OUT);
        if (timeout != 0) {
            mHandler.sendEmptyMessageDelayed(FADE_OUT, timeout);
        }
    }

    private void hide() {
        if (mAnchor == null) {
            return;
        }
        mAnchor.removeView(this);
        mHandler.removeMessages(SHOW_PROGRESS);
        mShowing = false;
    }

    /**
     * Moves the bar and the two times to the player's position and returns it. While the thumb
     * is dragged the bar is left alone and 0 is returned.
     */
    private int setProgress() {
        if (mPlayer == null || mDragging || mProgress == null) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (duration > 0) {
            // The bar works in thousandths of the length; long avoids overflow.
            mProgress.setProgress((int) (1000L * position / duration));
        }
        if ("downloaded".equals(video_mode)) {
            mProgress.setSecondaryProgress(1000);
        } else {
            mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
        }

        mEndTime.setText(stringForTime(duration));
        mCurrentTime.setText(stringForTime(position));

        return position;
    }

    /**
     * Formats milliseconds as m:ss, or h:mm:ss from one hour on. For example, 754000 gives 12:34.
     */
    private String stringForTime(long timeMs) {
        long totalSeconds = Math.max(timeMs, 0) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    private void updatePausePlay() {
        if (mPauseButton == null || mPlayer == null) {
            return;
        }
        // The button shows what a tap will do.
        if (mPlayer.isPlaying()) {
            mPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        } else {
            mPauseButton.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    private void updateFullScreen() {
        if (mFullscreenButton == null || mPlayer == null) {
            return;
        }
        mFullscreenButton.setSelected(mPlayer.isFullScreen());
        mFullscreenButton.setContentDescription(mPlayer.isFullScreen() ? "Exit full screen"
                : "Full screen");
    }

    /**
     * Pausing stops the timer and records its value in pauseElapseTime; playing again lets it
     * run on from there.
     */
    private void doPauseResume() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            timer.pause();
            pauseElapseTime = timer.getElapsedTime();
        } else {
            mPlayer.start();
            timer.start();
        }
        updatePausePlay();
    }

    /**
     * A touch on the bar keeps it up for another 3 s and does not reach the activity.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        show(DEFAULT_TIMEOUT);
        return true;
    }

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Stays up while the thumb is held, and the refresh stops moving it.
            show(0);
            mDragging = true;
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (mPlayer == null || !fromuser) {
                // Changes made by setProgress are not seeks.
                return;
            }
            // The inverse of setProgress: progress 500 of a 180000 ms video seeks to 90000.
            long newposition = (mPlayer.getDuration() * (long) progress) / 1000L;
            mPlayer.seekTo((int) newposition);
            mCurrentTime.setText(stringForTime(newposition));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            setProgress();
            updatePausePlay();
            show(DEFAULT_TIMEOUT);
        }
    };

    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (mPlayer == null) {
                return;
            }
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    int pos;
                    try {
                        pos = setProgress();
                    } catch (IllegalStateException ise) {
                        // The player was stopped and reset when its activity finished.
                        break;
                    }
                    // Ticks on the next whole second of playback while shown and playing: at
                    // 4300 ms the next tick comes 700 ms later.
                    if (!mDragging && mShowing && mPlayer.isPlaying()) {
                        sendEmptyMessageDelayed(SHOW_PROGRESS, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    }

    /**
     * A stopwatch over SystemClock.uptimeMillis, the clock the players also use.
     */
    public static class ElapsedTimer {

        private long accumulated;
        private long startedAt;
        private boolean running;

        /**
         * Milliseconds counted so far, including the current run.
         */
        public long getElapsedTime() {
            if (running) {
                return accumulated + (SystemClock.uptimeMillis() - startedAt);
            }
            return accumulated;
        }

        private void start() {
            if (!running) {
                startedAt = SystemClock.uptimeMillis();
                running = true;
            }
        }

        private void pause() {
            if (running) {
                accumulated += SystemClock.uptimeMillis() - startedAt;
                running = false;
            }
        }

        private void reset() {
            accumulated = 0;
            running = false;
        }
    }

    /**
     * What the controller needs from its player. The players implement it next to
     * android.widget.MediaController.MediaPlayerControl.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isFullScreen();

        void toggleFullScreen();

        /**
         * Buffering and error reports of the player's MediaPlayer, for the player's own handling
         * (the downloaded-file players toast the error and prepare again). The controller never
         * calls these.
         */
        void onBufferingUpdate(MediaPlayer mp);

        void onError(MediaPlayer mp);
    }
}
