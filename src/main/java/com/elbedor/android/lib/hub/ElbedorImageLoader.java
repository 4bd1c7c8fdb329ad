/*
 * Builds place image URLs from a place id and one of two sizes and loads them through Volley's
 * ImageLoader, which checks one shared memory cache before it queues a request.
 */
package com.elbedor.android.lib.hub;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.elbedor.android.lib.CityMaps2GoApplication;

import java.util.Locale;

/**
 * Loads images through the application's request queue (whose URLs go through the server setting
 * of ElbedorHub) into one memory cache.
 */
public class ElbedorImageLoader extends ImageLoader {
    /**
     * Format placeholders: the place id, then width and height in pixels.
     */
    private static final String POI_IMAGE_URL = "http://bitmap.elbedor.com/poi/%1$d/%2$dx%3$d";

    public enum Size {
        THUMB(160, 120), LARGE(640, 480);

        private final int width, height;

        Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public ElbedorImageLoader(RequestQueue queue) {
        super(queue, new ImageCache() {
            // Sized by entry count, because sizeOf is not overridden, so it holds at most 64
            // bitmaps whatever their size and evicts the least recently used.
            private final LruCache<String, Bitmap> cache = new LruCache<>(64);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /** The application's loader: one queue and one cache for every image. */
    public static ElbedorImageLoader getInstance() {
        // Returns the loader the application holds, so all callers share its cache.
        return CityMaps2GoApplication.get().getImageLoader();
    }

    /** The image of a place; crop asks the server to crop it to the size. */
    public ImageContainer getCoverImage(long uniqueId, Size size, boolean crop, ImageListener listener) {
        // Locale.US keeps the numbers as ASCII digits under any device locale; THUMB puts 160 and
        // 120 into the path.
        return get(String.format(Locale.US, POI_IMAGE_URL, uniqueId, size.width, size.height) + (crop ? "?returnCrop=yes" : ""), listener);
    }
}
