/*
 * Streams one video in a VideoView with a MediaController attached. It has three exits, the close
 * button, the back key and the end of playback, and all of them go through backToMenu. Subclasses
 * change only getVideoUrl, which onCreate reads once.
 */
package com.pridelor.qnet4u;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the Living Proof video online from the media server. Closing it, going back or reaching
 * the end returns to MobileMainMenu.
 */
public class LivingProofStream extends Activity {

	public VideoView videoView;

	/**
	 * Read once in onCreate; MakingMoneyStreamNew overrides it to play another video on the same
	 * screen.
	 */
	protected String getVideoUrl() {
		return "https://media.example/shared/static/living-proof.mp4";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.living_proof_old);

		ImageView btnClose = (ImageView) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToMenu();
			}
		});

		MediaController mediaController = new MediaController(this);
		videoView = (VideoView) findViewById(R.id.videoView1);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		videoView.setVideoURI(Uri.parse(getVideoUrl()));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				backToMenu();
			}
		});
		videoView.requestFocus();
		videoView.start();
	}

	@Override
	public void onBackPressed() {
		backToMenu();
	}

	void backToMenu() {
		Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
		startActivity(i);
		// Has to follow startActivity, since it sets the animation of the transition just started.
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
		// Without finish, this player would stay on the back stack under the new menu.
		finish();
	}
}
