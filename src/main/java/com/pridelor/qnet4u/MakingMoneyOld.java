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

/**
 * Plays a video and tracks elapsed viewing time in static fields, which outlive this activity for
 * as long as the process lives. Once more than half the video's duration has passed, it records
 * the "mmStatusProgress" flag and returns to MobileMainMenu.
 */
public class MakingMoneyOld extends Activity {

	public VideoView videoView;
	public MediaController mMediaController;
	public static final String PREFS_NAME = "AppProgress";
	public static int videoLength;
	/**
	 * The viewing time counted so far, timeInMilliseconds as an int.
	 */
	public static int currentProgress;
	/**
	 * The player position when the video was last left: passed to seekTo on the next onCreate.
	 */
	public static int videoProgress;
	public static long startTime;
	/**
	 * Accumulates across visits: each exit adds the uptime elapsed since startTime.
	 */
	public static long timeInMilliseconds = 0L;
	/** When the activity was last stopped (left by home or the close button). */
	private long stoppedAt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.living_proof_old);

		System.gc();
		
		ImageView btnClose = (ImageView) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new ClickListenerForCloseVideo());
		
		//Get Shared Preferences
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		boolean mmStatusProgress = settings.getBoolean("mmStatusProgress", false);
		
		//Sharedpreferences for IR check
		SharedPreferences userPrefs = getSharedPreferences("User", MODE_PRIVATE);
		boolean irLogin = userPrefs.getBoolean("IR", false);

		mMediaController = new MediaController(this);
		videoView = (VideoView) findViewById(R.id.videoView1);
		mMediaController.setMediaPlayer(videoView);
		mMediaController.setAnchorView(videoView);

		videoView
				.setVideoURI(Uri.parse("rtsp://tv.hindiworldtv.com:1935/live/getpun"));

		Uri video = CustomAPEZProvider
				.buildUri("assets/making_money.mp4");
		videoView.setMediaController(mMediaController);
		videoView.setZOrderOnTop(true);

		// Resume from the previously watched position unless logged in as IR
		if (irLogin == false) {
			Log.d("Progress", "Video Length" + videoLength);
			Log.d("Progress", "Current Length" + currentProgress);
			// IR users always start from the beginning. Everyone else resumes where the video was
			// left.
			videoView.seekTo(videoProgress);
		}

		videoView.requestFocus();
		videoView.start();
		// Stamped right after start() is requested, so preparation and buffering time count
		// towards progress.
		MakingMoneyOld.startTime = SystemClock.uptimeMillis();
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				int duration = videoView.getDuration();
				Log.d("Log", "Duration: " + duration);
				int childs = mMediaController.getChildCount(); // getting number
																// of views in
																// media
																// controller
				Log.d("Log", "Child" + childs);
				// Leaves every controller child unclickable and unpressed once playback is
				// prepared.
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
				
								Toast.makeText(MakingMoneyOld.this, "Click!",
										Toast.LENGTH_SHORT).show();
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				videoLength = videoView.getDuration();
				// Played to the end: the next viewing starts from the beginning.
				videoProgress = 0;

				// Get the timming
				MakingMoneyOld.timeInMilliseconds += SystemClock
						.uptimeMillis() - MakingMoneyOld.startTime;

				// The cast to int keeps only the low 32 bits of the accumulated total.
				currentProgress = (int) timeInMilliseconds;
				
				//Sharedpreferences for IR check
				SharedPreferences userPrefs = getSharedPreferences("User", MODE_PRIVATE);
				boolean irLogin = userPrefs.getBoolean("IR", false);
				
				// Half the duration is the watched threshold. For example, a 600,000 ms video
				// needs more than 300,000 ms. A stream that reports no duration (-1) never passes.
				if (videoLength > 0 && currentProgress > (videoLength / 2)) {
					// Write the preferences here
					//Get Shared Preferences
					SharedPreferences settings = getSharedPreferences(
							PREFS_NAME, MODE_PRIVATE);
					
					boolean mmStatusProgress = settings.getBoolean(
							"mmStatusProgress", false);
					// IR users never keep progress. A total past the full length starts over from
					// zero.
					if (irLogin == true || currentProgress > videoLength){
						currentProgress = 0;
						timeInMilliseconds = 0;
					}
					
					// The flag is written only once, and only for non-IR users. Only that first
					// pass plays the slide animation.
					if (mmStatusProgress == false && irLogin == false) {
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("mmStatusProgress", true);
						editor.commit();

						Intent i = new Intent(getApplicationContext(),
								MobileMainMenu.class);
						MakingMoneyOld.this.startActivity(i);
						MakingMoneyOld.this.overridePendingTransition(
								R.anim.pull_in_right, R.anim.push_out_left);
						MakingMoneyOld.this.finish();
					} else {
						Intent i = new Intent(getApplicationContext(),
								MobileMainMenu.class);
						MakingMoneyOld.this.startActivity(i);
						MakingMoneyOld.this.finish();
					}
				} else {
					Intent i = new Intent(getApplicationContext(),
							MobileMainMenu.class);
					MakingMoneyOld.this.startActivity(i);
					MakingMoneyOld.this.finish();
				}

			}
		});

	}

	@Override
	public void onBackPressed() {
		Log.d("Time", "Start TIme" + MakingMoneyOld.startTime);
		Log.d("Time", "System TIme" + SystemClock.uptimeMillis());

		// VideoView reports -1 when the duration is not yet known; the threshold below then never
		// passes.
		videoLength = videoView.getDuration();
		videoProgress = videoView.getCurrentPosition();

		// Get the time
		MakingMoneyOld.timeInMilliseconds += SystemClock.uptimeMillis()
				- MakingMoneyOld.startTime;
		Log.d("Time", "TIme" + MakingMoneyOld.timeInMilliseconds);
		currentProgress = (int) timeInMilliseconds;
		Log.d("Log", "Video Length: " + videoLength);
		// Formats milliseconds as h:m:s. For example, 3,725,000 ms logs as 1:2:5.
		Log.d("Log", "Time: " + videoLength / (1000 * 60 * 60) + ":"
				+ (videoLength / (60 * 1000)) % 60 + ":"
				+ (videoLength / 1000) % 60);
		Log.d("Log", "Finish Progress: " + videoLength / 2);
		Log.d("Log",
				"Time: " + (videoLength / 2) / (1000 * 60 * 60) + ":"
						+ ((videoLength / 2) / (60 * 1000)) % 60 + ":"
						+ ((videoLength / 2) / 1000) % 60);

		Log.d("Log", "Video Progress: " + videoProgress);
		Log.d("Log", "Time: " + videoProgress / (1000 * 60 * 60)
				+ ":" + (videoProgress / (60 * 1000)) % 60 + ":"
				+ (videoProgress / 1000) % 60);

		Log.d("Log", "Current Progress: " + currentProgress);
		Log.d("Log", "Time: " + currentProgress / (1000 * 60 * 60)
				+ ":" + (currentProgress / (60 * 1000)) % 60 + ":"
				+ (currentProgress / 1000) % 60);

		Log.d("Log", "Current Progress Timer: " + timeInMilliseconds);
		Log.d("Log",
				"Time: " + (int) (timeInMilliseconds / (1000 * 60 * 60)) + ":"
						+ (int) (timeInMilliseconds / (60 * 1000)) % 60 + ":"
						+ (int) (timeInMilliseconds / 1000) % 60);
		
		//Sharedpreferences for IR check
		SharedPreferences userPrefs = getSharedPreferences("User", MODE_PRIVATE);
		boolean irLogin = userPrefs.getBoolean("IR", false);
		
		// Resets progress before the threshold check, so IR users never set the flag.
		if(irLogin == true){
			currentProgress = 0;
			timeInMilliseconds = 0;
		}
		
		// super.onBackPressed() is not called. Leaving happens through startActivity plus finish()
		// in every branch below.
		if (videoLength > 0 && currentProgress > (videoLength / 2)) {
			// Write the preferences here
			//Get Shared Preferences
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			boolean mmStatusProgress = settings.getBoolean(
					"mmStatusProgress", false);
			if (mmStatusProgress == false && irLogin == false) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("mmStatusProgress", true);
				editor.commit();

				Intent i = new Intent(getApplicationContext(),
						MobileMainMenu.class);
				MakingMoneyOld.this.startActivity(i);
				MakingMoneyOld.this.overridePendingTransition(
						R.anim.pull_in_right, R.anim.push_out_left);
				MakingMoneyOld.this.finish();
			} else {
				Intent i = new Intent(getApplicationContext(),
						MobileMainMenu.class);
				MakingMoneyOld.this.startActivity(i);
				MakingMoneyOld.this.finish();
			}
		} else {
			Intent i = new Intent(getApplicationContext(),
					MobileMainMenu.class);
			MakingMoneyOld.this.startActivity(i);
			MakingMoneyOld.this.finish();
		}

		videoView.stopPlayback();
		System.gc();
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
		super.onRestart();
		// Time spent away is not viewing time: the start moves on by it.
		startTime += SystemClock.uptimeMillis() - stoppedAt;
	}

	/*	********************************************************************************
	 *	Task that starts playback and reads the video duration
	 * 	********************************************************************************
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
	
	/*	********************************************************************************
	 *	Click Listener for close button
	 * 	********************************************************************************
	 */

	public class ClickListenerForCloseVideo implements View.OnClickListener {
		
		@Override
		public void onClick(View v)
		{
			try{
				// Opens MobileMainMenu without finishing this activity and without adding to
				// the stored viewing time; onRestart leaves the time away out of it.
				Intent i = new Intent(v.getContext(), MobileMainMenu.class);
				MakingMoneyOld.this.startActivity(i);
				
				
			}
			catch(Exception e)
			{
				Toast.makeText(getApplicationContext(),"Error", Toast.LENGTH_SHORT).show();
			}
		}
	}// onClick Listener End

}
