/*
 * Checks that the first app start opens the phone tutorial, that paging it and waiting past its
 * timer finishes it, that the tutorial tab opens it again and that a later start opens nothing. On
 * an xlarge landscape configuration the first start opens the four-page tablet tutorial instead,
 * which finishes the same way.
 */
package com.pridelor.qnet4u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The tutorial: shown once on the first start, again from the tutorial tab, closed at its end. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @Before
    public void startServer() {
        // Runs before each test and does nothing if the server already runs in this JVM.
        TestServer.start();
    }

    /** Pages to the last page, as a swipe ends, and lets the tutorial's 1 s timer run. */
    private static void pageToTheEnd(Activity tutorial, int pages) {
        ViewPager pager = tutorial.findViewById(R.id.pager);
        assertEquals(pages, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertFalse(tutorial.isFinishing());
        // 1100 ms covers the 1 s timer with a 100 ms margin, so the finishing check cannot race
        // it.
        Screens.run(Duration.ofMillis(1100));
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void firstStartShowsTheTutorialOnceAndTheTabShowsItAgain() {
        Activity menu = AppStartTest.start();
        MobileTutorial tutorial = Screens.next(menu);
        pageToTheEnd(tutorial, 2);

        menu.findViewById(R.id.btn_tab_tutorial).performClick();
        // Screens.next(menu) takes the activity the menu started, so this checks the tab opened
        // the tutorial again.
        assertEquals(MobileTutorial.class, Screens.next(menu).getClass());

        Activity second = AppStartTest.start();
        // A second start opens nothing, so the tutorial is shown once and only once.
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletFirstStartShowsTheTabletTutorialThatClosesAtItsEnd() {
        TabletTutorial tutorial = Screens.next(AppStartTest.start());
        pageToTheEnd(tutorial, 4);
    }
}
