/*
 * Pages through tutorial images in a ViewPager, one page per entry in the image array.
 * instantiateItem inflates each page, adds it to the pager and returns the page view itself as its
 * key. A swipe hint on each page pulses in color through an animator kept in the hint's tag, and
 * destroyItem cancels that animator before removing the page. The page at position 1 hides both
 * its image and its hint.
 */
package com.pridelor.qnet4u.adapter;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Property;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridelor.qnet4u.R;

public class TutorialPagerAdapter extends PagerAdapter {

    // Declare Variables
    String[] rank;
    String[] country;
    String[] population;
    int[] tutorials;
    Context context;
    LayoutInflater inflater;

    public TutorialPagerAdapter(Context context, int[] tutorials) {
        this.context = context;
        this.rank = rank;
        this.country = country;
        this.population = population;
        this.tutorials = tutorials;
    }

    @Override
    public int getCount() {
        return tutorials.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the inflated view, so identity decides the match.
        // The cast requires the layout root to be a RelativeLayout, which destroyItem also
        // assumes.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without attaching so that the pager's layout parameters apply; the view is then
        // added to the pager explicitly below.
        View itemView = inflater.inflate(R.layout.tutorialpager_item, container,
                false);

        ImageView imgTutorial = (ImageView) itemView.findViewById(R.id.img_tutorial_page);
        TextView txtSwipe = (TextView) itemView.findViewById(R.id.txt_swipeanimation);

        txtSwipe.setTextColor(Color.BLACK);
        txtSwipe.setText("< < <");

        Property<TextView, Integer> property = new Property<TextView, Integer>(int.class, "textColor") {
            @Override
            public Integer get(TextView object) {
                return object.getCurrentTextColor();
            };

            @Override
            public void set(TextView object, Integer value) {
                object.setTextColor(value);
            }
        };

        // ArgbEvaluator blends each color channel separately, so the hint fades from orange to
        // white instead of stepping through raw int values. The animation runs 1 s each way and
        // reverses until destroyItem cancels it through the hint's tag.
        ObjectAnimator animator = ObjectAnimator.ofInt(txtSwipe, property, ORANGE, Color.WHITE);
        animator.setDuration(1000);
        animator.setEvaluator(new ArgbEvaluator());
        // A factor of 2 makes the slowdown toward the end of each half-cycle stronger than the
        // default of 1.
        animator.setInterpolator(new DecelerateInterpolator(2));
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
        // The animator runs even on the page whose hint is hidden, so destroyItem finds a tag to
        // cancel on every page.
        txtSwipe.setTag(animator);

        // The image for position 1 is never shown, though it still counts toward the page total.
        if (position != 1) {
            imgTutorial.setImageResource(tutorials[position]);
        } else {
            txtSwipe.setVisibility(View.GONE);
            imgTutorial.setVisibility(View.GONE);
            Log.d("Log", "Visibility Gone");
        }

        ((ViewPager) container).addView(itemView);

        Log.d("Log", "Position: " + position);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ObjectAnimator) ((RelativeLayout) object).findViewById(R.id.txt_swipeanimation).getTag()).cancel();
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    /**
     * Fully opaque (alpha 0xff), because the evaluator blends the alpha channel as well.
     */
    private static final int ORANGE = 0xffffa500;
}
