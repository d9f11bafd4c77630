package com.pridelor.qnet4u.subtitle.utils;

import java.util.TreeMap;

/**
 * The parsed subtitles of one file.
 */
public class TimedTextObject {

    /**
     * Captions keyed by their start in milliseconds, so iterating the values goes in start
     * order. Two captions never share a key: FormatSRT moves a later one with the same start
     * forward by 1 ms.
     */
    public TreeMap<Integer, Caption> captions = new TreeMap<Integer, Caption>();
}
