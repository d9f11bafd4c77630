package com.pridelor.qnet4u.subtitle.utils;

/**
 * One subtitle: the span it is shown for and its text. The players show it while their position
 * is between start and end, both ends included.
 */
public class Caption {

    public Time start;
    public Time end;

    /**
     * The caption text as HTML: tags from the SRT are kept, and its lines are joined with
     * "<br />".
     */
    public String content = "";

    /**
     * A point in the video, in milliseconds from its start.
     */
    public static class Time {

        public int mseconds;

        public Time(int mseconds) {
            this.mseconds = mseconds;
        }
    }
}
