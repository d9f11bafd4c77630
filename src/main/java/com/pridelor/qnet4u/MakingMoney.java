/*
 * Plays a video file from the app's private files directory through a MediaPlayer drawn on a
 * SurfaceView, with a VideoControllerView for the controls, a SeekBar updated about once a second,
 * and SRT captions parsed from a raw resource and matched to the playback position every 100 ms.
 * onCreate starts the subtitle parse and asynchronous preparation; onPrepared resumes from the
 * position saved in the AppProgress preferences, then starts playback and the progress ticks.
 * Pressing back or reaching the end turns the controller's elapsed time into a progress value. On
 * both paths, progress above half the duration sets mmStatusProgress the first time, and then the
 * tablet or phone main menu opens. Every finish goes through cleanUp, which releases the player.
 */
package com.pridelor.qnet4u;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import android.view.WindowManager;
import android.widget.FrameLayout;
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
 * The activity is itself the control object handed to VideoControllerView, so the controller's
 * play, pause, seek and position calls land on the methods below, which forward to the single
 * MediaPlayer.
 */
public class MakingMoney extends Activity implements
	MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
	MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
	SurfaceHolder.Callback, MediaController.MediaPlayerControl, SeekBar.OnSeekBarChangeListener, VideoControllerView.MediaPlayerControl
{
	
	/**
	 * Preferences file holding storedProgressMM (resume offset in ms) and mmStatusProgress (set
	 * once half the video counts as watched).
	 */
	public static final String PREFS_NAME = "AppProgress";
	private static final String TAG = "PlayerActivity";
	/**
	 * Uptime in ms when playback started, set in onPrepared. These statics outlive the activity
	 * instance.
	 */
	public static long startTime = 0L;
	/**
	 * Summed uptime across exits; being static, it keeps growing across instances in one process
	 * until an IR or completion path sets it to 0.
	 */
	public static long timeInMilliseconds = 0L;
	public static int videoProgress;
	public static int currentProgress;
	public static int videoLength;
	private MediaPlayer player;
	/**
	 * IR flag from the User preferences, read once in onCreate; when true there is no resume seek
	 * and back does not save progress.
	 */
	public boolean irLogin;
	
	public VideoView videoView;
	 /**
	  * Assigned on the background thread by SubtitleProcessingTask; stays null when parsing fails,
	  * and then caption polling never starts.
	  */
	 public TimedTextObject srt;
	
	private VideoControllerView mMediaController;
	 private SubtitleProcessingTask subsFetchTask;
	 
	 /**
	  * Created on the UI thread, so the caption runnable runs there; onPause sets it to null,
	  * which is why cleanUp checks it.
	  */
	 private Handler subtitleDisplayHandler = new Handler();
	 private TextView subtitleText;
	 private SurfaceView sv;
    private SurfaceHolder holder;
    private SeekBar mSeeker;
    public static final int FADE_OUT = 0;
	public static final int SHOW_PROGRESS = 1;
    /**
     * True between the start and end of a user drag; it keeps setProgress from moving the thumb
     * under the finger and stops the tick chain.
     */
    private boolean mDragging;

	/**
	 * Masks the size bits of screenLayout; LARGE and XLARGE both compare at or above LARGE, so
	 * both count as tablets.
	 */
	public static boolean isTablet(Context context)
	{
	    return (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK)
	            >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Drives the seek bar: each SHOW_PROGRESS message updates it and, while playing, queues the
	 * next one. FADE_OUT has no case here.
	 */
	private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if(player!=null)
            {
            int pos;
            switch (msg.what) {
                case SHOW_PROGRESS:
                	try{
                    // MediaPlayer throws IllegalStateException from position queries in invalid
                    // states; the tick then ends without rescheduling.
                    pos = setProgress();
                	}
                	catch (IllegalStateException ise)
                	{
                		ise.printStackTrace();
                		break;
                	}
                    // Rescheduling stops while the user drags or playback is paused, so the tick
                    // chain ends there; the drag's end and start() send a tick again.
                    if (!mDragging && player.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Aims the next tick at the next whole second of media time: at pos 2350
                        // the delay is 650 ms, so the next tick lands near 3000.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
            }
        }
    }
	/**
	 * Caption poll: every 100 ms while playing, shows the caption covering the current position or
	 * hides the text once captions have passed.
	 */
	private Runnable subtitleProcessesor = new Runnable() {
		public void run() {
			if(player!=null)
			{
			    if( player.isPlaying() )
			    {
				int currentPos = player.getCurrentPosition() ;
			    Collection < Caption > subtitles = srt.captions.values();
			    // Walks captions in the map's iteration order. Each caption that ended before the
			    // position hides the text, but the loop goes on, so a later caption covering the
			    // position still shows and stops the loop. A position before any caption's start
			    // changes nothing.
			    for ( Caption caption : subtitles ) {
			        if (currentPos >= caption.start.mseconds && currentPos <= caption.end.mseconds) {
			        	MakingMoney.this.onTimedText(caption);
			            break;
			        }
			        else if (currentPos > caption.end.mseconds)
			        {
			        	MakingMoney.this.onTimedText(null);
			        }
			    }
			    }
			}
			// Rescheduled even when paused or the player is null; the loop ends only through
			// removeCallbacks in onPause or cleanUp.
			subtitleDisplayHandler.postDelayed(this, 100);
		}
	};

	private MessageHandler mHandler;
	private AudioManager audioManager;
	
	private Handler handler;

	/**
	 * Parses the bundled SRT off the UI thread while the video prepares; onPreExecute and
	 * onPostExecute run on the UI thread and touch subtitleText.
	 */
	public class SubtitleProcessingTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			subtitleText.setText("Loading subtitles..");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
			InputStream is = getResources().openRawResource(R.raw.jellies_subs);
			FormatSRT formatSRT = new FormatSRT();
			// Any exception here is logged and leaves srt null.
			srt = formatSRT.parseFile("sample.srt", is);
		}
        
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("PlayerActivity", "error in downloadinf subs");
		}
		return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Polling starts only once parsing has produced captions. If onPause cancels the task,
			// onPostExecute is not called at all.
			if (null != srt) {
				subtitleText.setText("");
				subtitleDisplayHandler.post(subtitleProcessesor);
			}
			super.onPostExecute(result);
		}

	}
	  @Override
	    public int getAudioSessionId() {
	        // A fixed 0 is given to the controller as the audio session id.
	        return 0;
	    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.living_proof);
		
		Tracker t = GoogleAnalytics.getInstance(this).getTracker(
                "UA-00000000-0");
		GoogleAnalytics.getInstance(this).setDefaultTracker(t);
		Tracker defaultTracker = GoogleAnalytics.getInstance(this).getDefaultTracker();
      defaultTracker.send(MapBuilder
              .createAppView().set("&cd",
                      "OPPORTUNITY TO LIVE FOR").build());
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Read here but not used later in this method.
		boolean mmStatusProgress = settings.getBoolean("lvStatusProgress", false);
		SharedPreferences settingsuser = getSharedPreferences("User", MODE_PRIVATE);
		irLogin = settingsuser.getBoolean("IR", false);
		
		// Keeps the display on for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		sv=(SurfaceView) findViewById(R.id.svMain);
		sv.getHolder().addCallback(this);
		// Push-buffer surfaces were needed for MediaPlayer output on early platform versions;
		// later versions ignore this setting.
		sv.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder = sv.getHolder();
		holder.addCallback(this);
		subtitleText = (TextView) this.findViewById(R.id.offLine_subtitleText);
		// Subtitle parsing runs in parallel with video preparation; either may finish first.
		subsFetchTask = new SubtitleProcessingTask();
		subsFetchTask.execute();
		mSeeker = (SeekBar) findViewById(R.id.seeker);
		// Both handlers are created on the UI thread, so their messages and runnables run there.
		mHandler = new MessageHandler();
		handler = new Handler();
		mSeeker.setOnSeekBarChangeListener(this);
		
		// Controller for the playback controls
		mMediaController = new VideoControllerView(this);

		FrameLayout.LayoutParams subtitleParams = (FrameLayout.LayoutParams) subtitleText
				.getLayoutParams();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Lifts the subtitles 3% of the screen height above the bottom: a 1920 px tall display
		// gives a 57 px margin.
		subtitleParams.bottomMargin = (int) (metrics.heightPixels * .03);
		subtitleText.setLayoutParams(subtitleParams);
		try {
	    	player = new MediaPlayer();

	        // Set the audio stream type for the media player.
	        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

	        // prepareAsync returns at once; onPrepared is called later, when the player can start.
	        player.setDataSource(getFilesDir().getAbsolutePath()+File.separator+"make_moneyv2.mp4");
	        player.setOnPreparedListener(this);
	        // Prepared only once the file is set: an idle player would throw here.
	        player.prepareAsync();

	    }
		 catch (IllegalArgumentException e) {
	    	 e.printStackTrace();	

	    } catch (SecurityException e) {
	    	 e.printStackTrace();
	    } catch (IllegalStateException e) {
	    	 e.printStackTrace();
	    } catch (IOException e) {
	    	 e.printStackTrace();
	    	 // The file is missing or unreadable: the player stays idle and the error is shown.
	    	 Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
	    } 
	    finally{
	    	// Shows the error toast if player was never assigned.
	    	if (player == null) {
	    		Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
		}
	    }
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch shows the controls; returning false leaves the event unconsumed.
        mMediaController.show();
        return false;
    }
	
	public void onPrepared(MediaPlayer mp) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Defaults to 0, so a first viewing starts at the beginning.
		long storedProgressMMPrepared = settings.getLong("storedProgressMM", 0);
		
		if (irLogin == false){
			player.seekTo((int) storedProgressMMPrepared);
			}
		
		// The controller needs its control object and anchor container before it can be shown.
		mMediaController.setMediaPlayer(this);
        mMediaController.setAnchorView((FrameLayout) findViewById(R.id.videoSurfaceContainer));
    
        player.start();
        // Starts the once-a-second seek bar tick chain.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        videoLength = player.getDuration();
		// Start point for the uptime added into timeInMilliseconds on back or completion.
		startTime = SystemClock.uptimeMillis();
        mMediaController.video_mode = "downloaded";
        player.setOnCompletionListener(this);
        // Posting defers show() until after this callback returns, not showing it inside
        // onPrepared.
        handler.post(new Runnable() {

			@Override
			public void run() {
				mMediaController.show();
				
			}
		});
        setMediaPlayerSize();
        
    }


    /**
     * Fits the video inside the screen while keeping its aspect ratio.
     */
    public void setMediaPlayerSize() {
        // Get the dimensions of the video
        int videoWidth = player.getVideoWidth();
        int videoHeight = player.getVideoHeight();
        float videoProportion = (float) videoWidth / (float) videoHeight;

         // Get the width of the screen
         int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
         int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
         float screenProportion = (float) screenWidth / (float) screenHeight;
  
         // Get the SurfaceView layout parameters
         ViewGroup.LayoutParams lp = sv.getLayoutParams();
         // Video wider than the screen: full width, reduced height. A 1280x720 video (1.78) on a
         // 1080x1920 screen (0.5625) gets 1080x607. Otherwise full height, reduced width: 4:3 on
         // 1920x1080 gives 1440x1080.
         if (videoProportion > screenProportion) {
                 lp.width = screenWidth;
                 lp.height = (int) ((float) screenWidth / videoProportion);
         }
         else {
                 lp.width = (int) (videoProportion * (float) screenHeight);
                 lp.height = screenHeight;
         }


        // Commit the layout parameters
        sv.setLayoutParams(lp);
    }
	@Override
	protected void onPause() {

		// Stops the caption loop, drops its handler and cancels the parse if it is still running.
		// onResume restarts none of these.
		if (null != subtitleDisplayHandler) {
			subtitleDisplayHandler.removeCallbacks(subtitleProcessesor);
			subtitleDisplayHandler=null;
			if (null!=subsFetchTask)
				subsFetchTask.cancel(true);
		}
	super.onPause();
	}

	public void onResume() {
super.onResume();
	}

	@Override
	public void onStop() {

		super.onStop();

	}

	protected void onDestroy() {
		// finish() here runs cleanUp when the activity is destroyed without having finished; a
		// finished one has cleaned up already, and its released player must not be stopped again.
		if (!isFinishing())
			finish();
		super.onDestroy();
	}

	protected void onUserLeaveHint() {

		super.onUserLeaveHint();
		// Leaving by the home key finishes the activity, so cleanUp releases the player instead of
		// leaving it playing in the background.
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) 
	{
		// The player is created in onCreate, before the surface exists, so it is set when this
		// runs; output appears only once it has a display.
		player.setDisplay(holder);
		
	     mMediaController.show();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {

	}

	/**
	 * Every finish path runs cleanUp first, so the player is stopped and released before the
	 * activity ends.
	 */
	public void finish() {
		cleanUp();
		super.finish();
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {		
	}

	/**
	 * Stops the caption loop and releases the player. finish() calls it, so it runs once per
	 * finish.
	 */
	private void cleanUp() {
		if (null != subtitleDisplayHandler) {
			subtitleDisplayHandler.removeCallbacks(subtitleProcessesor);
		}
		if (null != player) {
			// stop() and reset(), then release() frees the player's native resources; later calls
			// on it throw IllegalStateException. Nulling the controller makes later controller
			// calls throw.
			player.stop();
			player.reset();
			player.release();
			mMediaController=null;
		}
		
		
	}
	
	
	/**
	 * null hides the caption line; otherwise the caption content is rendered as HTML, so
	 * formatting tags in the SRT text take effect.
	 */
	public void onTimedText(Caption caption) {
	    if (caption == null) {
	    	subtitleText.setVisibility(View.INVISIBLE);
	        return;
	    } else {
	   subtitleText.setText(  Html.fromHtml(caption.content)  );
	    subtitleText.setVisibility(View.VISIBLE);
	   
	    }
	}
    /**
     * Creates or reuses sample.srt in the app's external files directory. createNewFile returning
     * false for an existing file still returns it. Any exception, including getExternalFilesDir
     * returning null, yields null.
     */
    public File getExternalFile() {
        File file = null;
        try {
            file = new File(getApplicationContext().getExternalFilesDir(null)
                    .getPath() + "/sample.srt");
            file.createNewFile();
        } catch (Exception e) {
            Log.e("PlayerActivity", "exception in file creation");
            file = null;
        }
        return file;
    }

	
	/**
	 * Starts the player from a background thread and installs a prepared listener that only
	 * records and logs the duration.
	 */
	private class myAsync extends AsyncTask<Void, Integer, Void> {

		int duration = 0;
		int current = 0;
		
	
		@Override
		protected Void doInBackground(Void... arg) {
			
				
				player.start();
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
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
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags seek; setProgress's own updates arrive with fromUser false and are
		// ignored here.
		if (player == null || !fromUser) {
            // We're not interested in programmatically generated changes to
            // the progress bar's position.
            return;
        }

        long duration = player.getDuration();
        if (duration != -1) {
            // Treats progress as thousandths of the duration, matching setProgress. Progress 250
            // with a 200000 ms duration seeks to 50000 ms; duration being long keeps the product
            // from overflowing.
            long newposition =  (progress * duration) / 1000L;  
            player.seekTo((int) newposition);
        }
	}

	/**
	 * Returns the playback position in ms for the tick scheduler, or 0 while dragging or without a
	 * player, in which case the bar is left alone.
	 */
	private int setProgress() {
		
        if (player == null || mDragging) {
            return 0;
        }
        int position = player.getCurrentPosition();
        // A position of -1 is reported as 0, and the bar is not moved.
        if(position == -1)
        {
        	position = 0;
        }
        else
        {
        int duration = player.getDuration();
        if (mSeeker != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                mSeeker.setProgress( (int) pos);
            }
            }
        }
            return position;
    }
	public void onStartTrackingTouch(SeekBar seekBar) {
		 // Freezes bar updates so the thumb follows the finger.
		 mDragging = true;
		
	}
	public void onStopTrackingTouch(SeekBar seekBar) {
		 mDragging = false;
	        setProgress();
	        // The tick chain ended during the drag; one tick starts it again.
	        mHandler.removeMessages(SHOW_PROGRESS);
	        mHandler.sendEmptyMessage(SHOW_PROGRESS);
		
	}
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
	public boolean isPlaying() {
		return player.isPlaying();
	}

	@Override
	public void pause() {
		 player.pause();
	}
	public void seekTo(int pos) {
		 player.seekTo(pos);
	}

	@Override
	public void start() {
		 player.start();
		 // The tick chain ended with the pause; one tick starts it again.
		 mHandler.removeMessages(SHOW_PROGRESS);
		 mHandler.sendEmptyMessage(SHOW_PROGRESS);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp) {
	}
	 /**
	  * Works out progress, saves it, sets mmStatusProgress the first time progress passes half,
	  * then opens the main menu for the device type and finishes.
	  */
	 @Override 
     public void onBackPressed() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		long storedProgressMM = settings.getLong("storedProgressMM", 0);
		videoLength = player.getDuration();
		videoProgress = player.getCurrentPosition();
		// Adds the uptime since playback started, paused time included.
		timeInMilliseconds += SystemClock.uptimeMillis() - startTime;
		Log.d("Time", "TIme" + timeInMilliseconds);
		try
		{
			if(player.isPlaying()){
				// Progress is the controller's elapsed time plus the offset saved from earlier
				// viewings. When paused, pauseElapseTime is used instead. Any exception, such as a
				// nulled controller, gives 0.
				currentProgress = (int) mMediaController.timer.getElapsedTime() + (int) storedProgressMM;
				}
				else{
				currentProgress = (int) mMediaController.pauseElapseTime + (int) storedProgressMM;
				}
		}
		catch (Exception e)
		{
			currentProgress = 0;
		}
		
		Log.d("Log", "Video Length: " + videoLength);
		Log.d("Log", "Time: " + (videoLength/(1000*60*60)) + ":" + (videoLength/(1000*60))%60 + ":" + (videoLength/1000)%60);
		Log.d("Log", "Finish Progress: " + videoLength/2);
		Log.d("Log", "Time: " + (videoLength/2/(1000*60*60)) + ":" + (videoLength/2/(1000*60))%60 + ":" + (videoLength/2/1000)%60);
		Log.d("Log", "Video Progress: " + videoProgress);
		Log.d("Log", "Time: " + (videoProgress/(1000*60*60)) + ":" + (videoProgress/(1000*60))%60 + ":" + (videoProgress/1000)%60);
		Log.d("Log", "Current Progress: " + currentProgress);
		Log.d("Log", "Time: " + (currentProgress/(1000*60*60)) + ":" + (currentProgress/(1000*60))%60 + ":" + (currentProgress/1000)%60);
		Log.d("Log", "Current Progress Timer: " + timeInMilliseconds);
		Log.d("Log", "Time: " + (int)(timeInMilliseconds/(1000*60*60)) + ":" + (int)(timeInMilliseconds/(1000*60))%60 + ":" + (int)(timeInMilliseconds/1000)%60);
		SharedPreferences.Editor editor = settings.edit();
		// Saved only when IR was false at creation; the next onPrepared seeks to this value.
		if(irLogin == false){
    	editor.putLong("storedProgressMM", currentProgress);
    	editor.commit();
			}
		SharedPreferences settingsuser = getSharedPreferences("User", MODE_PRIVATE);
		boolean irLoginCancel = settingsuser.getBoolean("IR", false);
		// IR is re-read here; when set, progress and time are cleared, so the half-way branch
		// below cannot be taken.
		if (irLoginCancel == true){
			currentProgress = 0;
			timeInMilliseconds = 0;
		}
		// Integer half of the duration: with 600000 ms, progress must exceed 300000 ms.
		if(currentProgress > videoLength/2)
		{
			boolean mmStatusProgress = settings.getBoolean("mmStatusProgress", false);
			// Set only once; the phone slide animation is played only in this first-time branch.
			if(mmStatusProgress== false && irLoginCancel== false){
				editor.putBoolean("mmStatusProgress", true);
				editor.commit();
				if (isTablet(getApplicationContext()))
				{
					final Intent i = new Intent(getApplicationContext(), TabletMainMenu.class);
					startActivity(i);
					finish();
				}
				else
				{
	        	final Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
	        	startActivity(i);
	        	overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				finish();
				}
			}
			else
			{
				if (isTablet(getApplicationContext()))
				{
					final Intent i = new Intent(getApplicationContext(), TabletMainMenu.class);
					startActivity(i);
					finish();
				}
				else{

	        	final Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
	        	startActivity(i);
				finish();
				}
			}	
		}
		else
		{
			if (isTablet(getApplicationContext()))
			{
				final Intent i = new Intent(getApplicationContext(), TabletMainMenu.class);
				startActivity(i);
				finish();
			}
			else{

        	final Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
        	startActivity(i);
			finish();
			}

		}		
		
    }

	@Override
	 public void onCompletion(MediaPlayer mp) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		long storedProgressMM = settings.getLong("storedProgressMM", 0);
		videoLength = player.getDuration();
		videoProgress = player.getCurrentPosition();
		timeInMilliseconds += SystemClock.uptimeMillis() - startTime;
		try
		{
			currentProgress = (int) mMediaController.timer.getElapsedTime() + (int) storedProgressMM;
		}
		catch (Exception e)
		{
			currentProgress = 0;
		}
		
    	SharedPreferences settingsuser = getSharedPreferences("User", MODE_PRIVATE);
		boolean irLoginCancel = settingsuser.getBoolean("IR", false);
		if(currentProgress > videoLength/2){
		boolean mmStatusProgress = settings.getBoolean("mmStatusProgress", false);
		// Resets the saved offset when IR is set or progress runs past the end, so the next
		// viewing starts at 0. Saved 500000 plus 200000 elapsed on a 600000 ms video gives 700000,
		// which resets it. This only happens inside the half-way branch.
		if(irLoginCancel== true || currentProgress > videoLength){
			SharedPreferences.Editor editor = settings.edit();
	    	editor.putLong("storedProgressMM", 0);
	    	editor.commit();
	    	timeInMilliseconds = 0;
			}
		// First completion past half sets mmStatusProgress; later ones, or any with IR, only
		// navigate.
		if(mmStatusProgress== false && irLoginCancel== false)
		{
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("mmStatusProgress", true);
			editor.commit();
				if (isTablet(getApplicationContext()))
				{
					final Intent i = new Intent(getApplicationContext(), TabletMainMenu.class);
					startActivity(i);
					finish();
				}
				else{
	        	final Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
	        	startActivity(i);
	        	overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				finish();
				}
			}
		else{
			if (isTablet(getApplicationContext()))
			{
				final Intent i = new Intent(getApplicationContext(), TabletMainMenu.class);
				startActivity(i);
				finish();
			}
			else{

				final Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
				startActivity(i);
				finish();
			}
		
		}
		}
		else
		{
			if (isTablet(getApplicationContext()))
			{
				final Intent i = new Intent(getApplicationContext(), TabletMainMenu.class);
				startActivity(i);
				finish();
			}
			else{

        	final Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
        	startActivity(i);
			finish();
			}
	   }
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Checks the orientation of the screen for landscape and portrait
			
			 // Set the dimensions for the SurfaceView
	        setMediaPlayerSize();
			
	    } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			// Checks the orientation of the screen for landscape and portrait
			
			 
	        setMediaPlayerSize();
		
	    }
	}
	@Override
	public boolean isFullScreen() {
		// Reports not full screen, and the toggle below does nothing, so the controller's
		// full-screen control has no effect.
		return false;
	}

	@Override
	public void toggleFullScreen() {
		
	}
	
	@Override
    public void onError(MediaPlayer mp) {
		// Shows a toast and starts asynchronous preparation again; success leads back into
		// onPrepared.
		Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
		player.prepareAsync();
    }

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		
	}

	

	
}
