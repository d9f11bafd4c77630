package com.pridelor.qnet4u;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * One page per catalogue image. The pages stay inside the category zip that the catalogue screen
 * opened (its static zipFile) and are listed by entry name in its assetsProductList; each page is
 * decoded from the zip when the pager needs it.
 */
public class ProductsPageAdapter extends PagerAdapter {

    private Context context;
    private ZipFile zipFile;
    private List<String> pages;

    public ProductsPageAdapter(Context context, ZipFile zipFile, List<String> pages) {
        this.context = context;
        this.zipFile = zipFile;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imgPage = new ImageView(context);
        imgPage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // A page that can't be read stays blank; the pager and the counter go on.
        Bitmap bitmap = decodePage(pages.get(position));
        if (bitmap != null) {
            imgPage.setImageBitmap(bitmap);
        }

        container.addView(imgPage);
        return imgPage;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ImageView imgPage = (ImageView) object;
        container.removeView(imgPage);

        // The pager keeps only the pages next to the current one, so the others give back their
        // memory at once.
        Drawable drawable = imgPage.getDrawable();
        imgPage.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getBitmap().recycle();
        }
    }

    /**
     * Reads the entry's size first and decodes it at the smallest power-of-two reduction that
     * still covers the screen. For example, a 2480x3508 page on a 1080x1920 screen decodes at
     * half size, 1240x1754.
     */
    private Bitmap decodePage(String entryName) {
        if (zipFile == null) {
            return null;
        }
        ZipEntry entry = zipFile.getEntry(entryName);
        if (entry == null) {
            return null;
        }

        InputStream is = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            is = zipFile.getInputStream(entry);
            BitmapFactory.decodeStream(is, null, options);
            is.close();

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int inSampleSize = 1;
            while (options.outWidth / (inSampleSize * 2) >= metrics.widthPixels
                    && options.outHeight / (inSampleSize * 2) >= metrics.heightPixels) {
                inSampleSize *= 2;
            }

            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            is = zipFile.getInputStream(entry);
            return BitmapFactory.decodeStream(is, null, options);
        } catch (IOException e) {
            Log.e("ProductsPageAdapter", "Page " + entryName + ": " + e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
