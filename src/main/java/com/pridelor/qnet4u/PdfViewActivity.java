/*
 * Displays the file catalog.pdf from the app's private files directory in a PDFView, with the
 * default page set to 1, a minimap shown and swipe paging on.
 */
package com.pridelor.qnet4u;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.joanzapata.pdfview.PDFView;

import java.io.File;

public class PdfViewActivity extends AppCompatActivity{

    PDFView pdfView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        String fileName = "/catalog.pdf";
        // The leading slash in fileName supplies the separator, since getAbsolutePath returns the
        // directory without a trailing slash.
        String pdfPath = getFilesDir().getAbsolutePath() + fileName;
        pdfView = (PDFView) findViewById(R.id.pdf_view);
        Log.d("DIRECTORY", pdfPath);
        pdfView.fromFile(new File(pdfPath))
                .defaultPage(1)
                .showMinimap(true)
                .enableSwipe(true)
                .load();
    }
}
