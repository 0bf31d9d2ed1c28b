package com.bravano.vvportal.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded images in memory, up to an eighth of the heap.
 */
public class ImageCache extends LruCache<String, Bitmap> {

    public ImageCache() {
        // Counted in bytes: a 256 MB heap limit gives a 32 MB cache.
        super((int) (Runtime.getRuntime().maxMemory() / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Bytes, to match the limit set in the constructor.
        return value.getByteCount();
    }
}
