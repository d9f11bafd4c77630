/*
 * Plays the making_money video and tracks how long the user has watched it, across visits, in
 * static fields. startTime marks when watching began; onStop and onRestart shift it by time spent
 * away, and completion or Back add the elapsed time to timeInMilliseconds and copy it to
 * currentProgress. When that exceeds half the video duration, a user not logged in as IR gets
 * "mmStatusProgress" set true in AppProgress preferences; every such path then opens
 * TabletMainMenu and finishes. The next visit seeks to the stored progress unless the user is IR.
 */
package com.pridelor.qnet4u;

import android.app.Activity;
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

public class TabletMakingMoney extends Activity {

	public static final String PREFS_NAME = "AppProgress";
	/**
	 * These statics outlive each activity instance, so a later visit in the same process resumes
	 * from currentProgress and keeps adding to timeInMilliseconds.
	 */
	public static int videoProgress;
	public static int videoLength;
	public static long startTime = 0L;
	public static int currentProgress;
	public static long timeInMilliseconds = 0L;
	public VideoView videoView;
	public MediaController mMediaController;
	/** When the activity was last stopped (left by home or the close button). */
	private long stoppedAt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.making_money);

		ImageView btnClose = (ImageView) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new ClickListenerForCloseVideo());

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		settings.getBoolean("mmStatusProgress", false);

		SharedPreferences userPrefs = getSharedPreferences("User", MODE_PRIVATE);
		boolean hasIR = userPrefs.getBoolean("IR", false);

		// Create media controller
		mMediaController = new MediaController(this);

		videoView = (VideoView) findViewById(R.id.videoView1);

		mMediaController.setMediaPlayer(videoView);
		mMediaController.setAnchorView(videoView);
		// CustomAPEZProvider.buildUri supplies the content URI for the asset path.
		Uri uri = CustomAPEZProvider.buildUri("assets/making_money.mp4");
		videoView.setVideoURI(uri);
		videoView.setMediaController(mMediaController);

		videoView.setZOrderOnTop(true);

		// Resume from the saved progress unless logged in as IR
		if (!hasIR) {
			// Seeks by accumulated watching time rather than a stored playback position; 120000 ms
			// watched resumes two minutes in.
			videoView.seekTo(currentProgress);
		}

		videoView.setEnabled(false);
		videoView.start();
		// Watch time is measured from here with uptimeMillis, which does not advance during deep
		// sleep.
		startTime = SystemClock.uptimeMillis();

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {

				int duration = videoView.getDuration();

				Log.d("Log", "Duration: " + duration);
				int childs = mMediaController.getChildCount();
				Log.d("Log", "Child" + childs);

				// Disable the media controller buttons
				for (int i = 0; i < childs; i++) {
					View child = mMediaController.getChildAt(i);
					child.setClickable(false);
					child.setPressed(false);
				}

			}
		});

		videoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(TabletMakingMoney.this, "Click!",
						Toast.LENGTH_SHORT).show();
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {

				videoLength = videoView.getDuration();
				videoProgress = videoView.getCurrentPosition();
				// Adds this session's elapsed time: started at 5000 and completed at 605000 adds
				// 600000.
				timeInMilliseconds += SystemClock.uptimeMillis() - startTime;
				currentProgress = (int) timeInMilliseconds;

				SharedPreferences userPrefs = getSharedPreferences("User", MODE_PRIVATE);
				boolean hasIR = userPrefs.getBoolean("IR", false);

				// Watching more than half counts as done. For example, a 600000 ms video needs
				// more than 300000 ms. An unknown duration (-1, as after a playback error) never
				// passes.
				if (videoLength > 0 && currentProgress > (videoLength / 2)) {

					// Resets when IR or when the tally passes the whole length, such as 650000 on
					// a 600000 ms video, so the next visit starts from the beginning.
					if (hasIR || (currentProgress > videoLength)) {
						currentProgress = 0;
						timeInMilliseconds = 0;
					}

					SharedPreferences settings = getSharedPreferences(
							PREFS_NAME, MODE_PRIVATE);
					boolean video_status = settings.getBoolean(
							"mmStatusProgress", false);

					// Only a non-IR user whose flag is still false writes it; both branches then
					// open the main menu the same way.
					if (!video_status && !hasIR) {
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("mmStatusProgress", true);
						editor.commit();

						Intent i = new Intent(getApplicationContext(),
								TabletMainMenu.class);
						startActivity(i);
						finish();
					} else {
						Intent i = new Intent(getApplicationContext(),
								TabletMainMenu.class);
						startActivity(i);
						finish();
					}
				} else {

					Intent i = new Intent(getApplicationContext(),
							TabletMainMenu.class);
					startActivity(i);
					finish();
				}

			}
		});

	}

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
	 * Opens MobileMainMenu without finishing this activity or adding watch time; the following
	 * onStop records stoppedAt. Any exception from starting it shows an "Error" toast.
	 */
	public class ClickListenerForCloseVideo implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				Intent i = new Intent(v.getContext(), MobileMainMenu.class);
				startActivity(i);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Error",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStop() {
		super.onStop();
		stoppedAt = SystemClock.uptimeMillis();
	}

	@Override
	protected void onRestart() {
		// Stopped at 10000 and restarted at 25000 with startTime 2000 gives startTime 17000, so
		// the 15000 ms away are not counted.
		super.onRestart();
		// Time spent away is not watching: the start moves on by it.
		startTime += SystemClock.uptimeMillis() - stoppedAt;
	}

	@Override
	public void onBackPressed() {

		videoLength = videoView.getDuration();
		videoProgress = videoView.getCurrentPosition();
		timeInMilliseconds += SystemClock.uptimeMillis() - startTime;
		currentProgress = (int) timeInMilliseconds;

		Log.d("Log", "Video Length: " + videoLength);
		// Formats milliseconds as hours:minutes:seconds without padding; 3725000 gives "1:2:5".
		Log.d("Log",
				"Time: " + videoLength / 3600000 + ":" + videoLength / 60000
						% 60 + ":" + videoLength / 1000 % 60);

		Log.d("Log", "Finish Progress: " + videoLength / 2);
		Log.d("Log", "Time: " + (videoLength / 2) / 3600000 + ":"
				+ (videoLength / 2 / 60000) % 60 + ":"
				+ (videoLength / 2 / 1000) % 60);

		Log.d("Log", "Video Progress: " + videoProgress);
		Log.d("Log",
				"Time: " + videoProgress / 3600000 + ":" + (videoProgress / 60000)
						% 60 + ":" + ((videoProgress / 1000) % 60));

		Log.d("Log", "Current Progress: " + currentProgress);
		Log.d("Log",
				"Time: " + currentProgress / 3600000 + ":"
						+ (currentProgress / 60000) % 60 + ":"
						+ ((currentProgress / 1000) % 60));

		Log.d("Log", "Current Progress Timer: " + timeInMilliseconds);
		Log.d("Log",
				"Time: " + (int) (timeInMilliseconds / 3600000) + ":"
						+ ((int) (timeInMilliseconds / 60000)) % 60 + ":"
						+ ((int) (timeInMilliseconds / 1000)) % 60);

		SharedPreferences userPrefs = getSharedPreferences("User", MODE_PRIVATE);
		boolean hasIR = userPrefs.getBoolean("IR", false);

		// Unlike completion, IR is reset before the half-length test, so an IR user always takes
		// the else branch and never sets the flag.
		if (hasIR) {
			currentProgress = 0;
			timeInMilliseconds = 0;
		}

		// Before the video is prepared the duration is -1, which never passes.
		if (videoLength > 0 && currentProgress > (videoLength / 2)) {

			// Unlike completion, a non-IR tally past the full length is not reset here and carries
			// into the next visit.
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			boolean video_status = settings
					.getBoolean("mmStatusProgress", false);

			if (!video_status && !hasIR) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("mmStatusProgress", true);
				editor.commit();

				Intent i = new Intent(getApplicationContext(),
						TabletMainMenu.class);
				startActivity(i);
				finish();
			} else {
				Intent i = new Intent(getApplicationContext(),
						TabletMainMenu.class);
				startActivity(i);
				finish();
			}
		} else {

			// Below half or with an unknown duration nothing is stored, and the static tally is
			// kept for the next visit.
			Intent i = new Intent(getApplicationContext(), TabletMainMenu.class);
			startActivity(i);
			finish();
		}

	}

}
