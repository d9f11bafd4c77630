package com.pridelor.qnet4u.subtitle.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads SubRip (.srt) subtitles. Each block is an index line, a timing line
 * "hh:mm:ss,mmm --> hh:mm:ss,mmm" and one or more text lines, and ends at a blank line or at the
 * end of the file.
 */
public class FormatSRT {

    /**
     * One time of a timing line. A dot is accepted for the comma, and one- or two-digit hours.
     */
    private static final String TIME = "(\\d{1,2}):(\\d{2}):(\\d{2})[,.](\\d{3})";

    /**
     * Anything after the end time, such as SRT position coordinates, is ignored.
     */
    private static final Pattern TIMING = Pattern.compile("^" + TIME + "\\s*-->\\s*" + TIME);

    /**
     * Reads the whole stream as UTF-8 and closes it. A block whose timing line can't be read is
     * skipped with a log line naming fileName; the other blocks are kept.
     */
    public TimedTextObject parseFile(String fileName, InputStream is) throws IOException {
        TimedTextObject tto = new TimedTextObject();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

        try {
            String line = reader.readLine();
            // A UTF-8 byte order mark is read as U+FEFF at the start of the first line.
            if (line != null && line.startsWith("\uFEFF")) {
                line = line.substring(1);
            }
            int lineNumber = 1;

            while (line != null) {
                // readLine ends lines at "\n", "\r" or "\r\n", so CRLF files need nothing more;
                // trim also drops stray spaces around the index and timing lines.
                line = line.trim();

                if (line.isEmpty()) {
                    line = reader.readLine();
                    lineNumber++;
                    continue;
                }

                // The index line is optional: a block may start directly with its timing.
                if (!line.contains("-->")) {
                    line = reader.readLine();
                    lineNumber++;
                    if (line == null) {
                        break;
                    }
                    line = line.trim();
                    // An index with nothing after it is an empty block.
                    if (line.isEmpty()) {
                        continue;
                    }
                }

                Matcher timing = TIMING.matcher(line);
                boolean valid = timing.find();
                if (!valid) {
                    Log.w("FormatSRT", fileName + ": line " + lineNumber
                            + " is not a timing line, block skipped");
                }

                // The text runs to the next blank line.
                StringBuilder text = new StringBuilder();
                line = reader.readLine();
                lineNumber++;
                while (line != null && !line.trim().isEmpty()) {
                    if (text.length() > 0) {
                        text.append("<br />");
                    }
                    text.append(line.trim());
                    line = reader.readLine();
                    lineNumber++;
                }

                if (valid) {
                    Caption caption = new Caption();
                    caption.start = new Caption.Time(toMilliseconds(timing, 1));
                    caption.end = new Caption.Time(toMilliseconds(timing, 5));
                    caption.content = text.toString();

                    int key = caption.start.mseconds;
                    while (tto.captions.containsKey(key)) {
                        key++;
                    }
                    tto.captions.put(key, caption);
                }
            }
        } finally {
            reader.close();
        }

        return tto;
    }

    /**
     * Converts the four groups from firstGroup on (hours, minutes, seconds, milliseconds). For
     * example, 00:01:02,500 gives 62500.
     */
    private static int toMilliseconds(Matcher timing, int firstGroup) {
        int hours = Integer.parseInt(timing.group(firstGroup));
        int minutes = Integer.parseInt(timing.group(firstGroup + 1));
        int seconds = Integer.parseInt(timing.group(firstGroup + 2));
        int milliseconds = Integer.parseInt(timing.group(firstGroup + 3));
        return ((hours * 60 + minutes) * 60 + seconds) * 1000 + milliseconds;
    }
}
