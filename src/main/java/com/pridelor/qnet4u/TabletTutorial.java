/*
 * Shows a four-page tutorial in a ViewPager, with the same drawable on every page, and closes
 * itself one second after the second page is selected. onCreate resets the static pagerCounter and
 * lastTutorial, and the page listener then updates them. The Back key goes to TabletMainMenu
 * instead of simply closing.
 */
package com.pridelor.qnet4u;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.TextView;

import com.pridelor.qnet4u.adapter.TutorialPagerAdapter;

public class TabletTutorial extends Activity{

TextView txtSwipe;

String[] rank;
public static int pagerCounter = 0;
public static boolean lastTutorial = false;
String[] country;
String[] population;

int[] tutorial;

// Declare Variable
ViewPager viewPager;
private TutorialPagerAdapter adapter;
private static final int ORANGE = 0xFFFFA500;  // full opacity
private static final int BLUE = 0xFF8080FF;  // full opacity


@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.tutorial);

	// Four entries give the adapter four pages, all using one drawable.
	tutorial = new int[] { R.drawable.t_tutorial, R.drawable.t_tutorial,
			R.drawable.t_tutorial, R.drawable.t_tutorial};

	// Locate the ViewPager in the layout
	viewPager = (ViewPager) findViewById(R.id.pager);
	
	
	
	// Pass results to TutorialPagerAdapter Class
	adapter = new TutorialPagerAdapter(TabletTutorial.this, tutorial);

	// Binds the Adapter to the ViewPager
	viewPager.setAdapter(adapter);
	// These statics outlive any single activity instance, so each creation resets them before the
	// listener starts updating them.
	lastTutorial=false;
	pagerCounter=0;
	
	viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

		@Override
		public void onPageScrollStateChanged(int state) {
			Log.d("Log","onPageScrollStateChanged");
			// Counts every scroll state change, not every page, so a single swipe usually raises
			// it by more than one.
			pagerCounter++;
			
			if(lastTutorial){
			}
			
			Log.d("Log","PagerCounter"+pagerCounter);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
			Log.d("Log","onPageScrolled");
			Log.d("Log","Position: "+position);

		}

		@Override
		public void onPageSelected(int position) {
			Log.d("Log","onPageSelected");
			
			
			if(position==0){
				// Set when the first page is selected again; nothing in this listener clears it.
				lastTutorial=true;
			}
			
		
			if(position==1){
				
				// close the tutorial one second after the second page is shown
				new CountDownTimer(1000, 1000){
					@Override
					public void onTick(long millisUntilFinished) {}
					
					@Override
					public void onFinish() {
						// finish only closes this activity. Each selection of the second page
						// starts its own timer, so a quick return to it starts another one-second
						// countdown.
						finish();
					}
					
				}.start();
				
			}
			
		}
		
	});
	

}

// back press returns to the main menu
@Override
public void onBackPressed() {

	
	
	// Starts TabletMainMenu explicitly before finishing, instead of relying on the activity below
	// this one in the stack.
	Intent i = new Intent(getApplicationContext(), TabletMainMenu.class);
	startActivity(i);
	overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	finish();
}
}
