/*
 * Stand-in for PDFView (com.joanzapata.pdfview, a PDF renderer not served by any registry): a
 * plain View that renders nothing. fromFile(...).defaultPage(..)...load() records the file and
 * page it was asked to show; a file that is absent or is not a PDF is reported through
 * getLoadError() and the log instead of being shown.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class PDFView extends View {
    private File loadedFile;
    private int currentPage;
    private String loadError;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** The file of the last load() that succeeded, or null. */
    public File getLoadedFile() {
        return loadedFile;
    }

    /** The page shown (the default page given), 1 as in the caller's numbering. */
    public int getCurrentPage() {
        return currentPage;
    }

    /** Why the last load() failed, or null. */
    public String getLoadError() {
        return loadError;
    }

    /** The chained settings of one load. */
    public class Configurator {
        private final File file;
        private int defaultPage = 1;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator showMinimap(boolean show) {
            return this;
        }

        public Configurator enableSwipe(boolean swipe) {
            return this;
        }

        public void load() {
            loadedFile = null;
            loadError = checkPdf(file);
            if (loadError != null) {
                Log.e("PDFView", loadError);
                return;
            }
            loadedFile = file;
            currentPage = defaultPage;
            invalidate();
        }
    }

    private static String checkPdf(File file) {
        byte[] head = new byte[5];
        try (InputStream in = new FileInputStream(file)) {
            if (in.read(head) != head.length
                    || !"%PDF-".equals(new String(head, StandardCharsets.US_ASCII))) {
                return "not a PDF file: " + file;
            }
        } catch (IOException e) {
            return "cannot open " + file + ": " + e.getMessage();
        }
        return null;
    }
}
