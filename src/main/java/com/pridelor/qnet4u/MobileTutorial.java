/*
 * Shows a two-page tutorial in a ViewPager and closes about one second after the user reaches the
 * second page. The static pagerCounter and lastTutorial are reset in onCreate. The page-change
 * listener counts scroll-state changes, marks lastTutorial once page 0 is selected, and after that
 * hides the swipe hint on each scroll-state change. Back goes to the main menu rather than the
 * previous screen.
 */
package com.pridelor.qnet4u;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.pridelor.qnet4u.adapter.TutorialPagerAdapter;

public class MobileTutorial extends Activity {
    private TutorialPagerAdapter adapter;
    ViewPager viewPager;
    TextView txtSwipe;

    String[] country;
    String[] rank;
    String[] population;
    private final static int BLUE = 0xff8080ff;
    private final static int ORANGE = 0xffffa500;
    int tutorial[];


    public static int pagerCounter = 0;
    public static boolean lastTutorial = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial);

        // Both pages show the same drawable; the two entries give the pager a second page to swipe
        // to.
        tutorial = new int[] {R.drawable.m_tutorial, R.drawable.m_tutorial};


        viewPager = (ViewPager) findViewById(R.id.pager);
        adapter = new TutorialPagerAdapter(this, tutorial);
        viewPager.setAdapter(adapter);

        // These statics outlive the activity, so each creation clears them.
        lastTutorial = false;
        pagerCounter = 0;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d("Log", "onPageScrollStateChanged");
                // Counts every scroll-state transition, such as dragging, settling and idle, so
                // one swipe usually adds more than one.
                pagerCounter++;
                if(lastTutorial) {
                    try {
                        // The swipe hint lives on the pages, so it is looked up once they exist.
                        txtSwipe = (TextView) findViewById(R.id.txt_swipeanimation);
                        txtSwipe.setVisibility(View.GONE);
                    }catch(Exception e) {}
                }
                Log.d("Log", "PagerCounter"+pagerCounter);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d("Log", "onPageScrolled");
                if(lastTutorial) {

                }
                Log.d("Log","Position: "+position);
            }

            @Override
            public void onPageSelected(int position) {
                Log.d("Log", "onPageSelected");
                if(position==0) {
                    lastTutorial = true;
                }
                if(position==1) {
                    // A one-shot timer whose interval equals its length, so it fires onFinish
                    // after about one second and only closes the tutorial.
                    new CountDownTimer(1000, 1000) {

                        public void onFinish() {
                            finish();
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }
                    }.start();
                }
            }

        });
    }
    @Override
    public void onBackPressed() {


        // Back opens the main menu with the backward slide instead of returning to whatever
        // launched the tutorial.
        Intent i = new Intent(getApplicationContext(), MobileMainMenu.class);
        startActivity(i);
        overridePendingTransition( R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }
}
