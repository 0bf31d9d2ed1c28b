package com.bravano.vvportal.image;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;
import com.bravano.vvportal.BaseApplication;

/**
 * Lets Volley's image loader keep its bitmaps in the application's image cache.
 */
public class ImageCacheHelper implements ImageLoader.ImageCache {

    @Override
    public Bitmap getBitmap(String url) {
        // Volley's image loader reads and fills the application's single cache through these two
        // calls, under the same size limit as every other entry.
        return BaseApplication.instance.imageCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        BaseApplication.instance.imageCache.put(url, bitmap);
    }
}
