package com.elbedor.android.lib.hub;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

import java.util.Locale;

/**
 * Loads images through the hub's request queue into one memory cache; every URL goes through
 * the server setting of ElbedorHub.
 */
public class ElbedorImageLoader extends ImageLoader {
    private static final String POI_IMAGE_URL = "http://bitmap.elbedor.com/poi/%1$d/%2$dx%3$d";

    public enum Size {
        THUMB(160, 120), LARGE(640, 480);

        private final int width, height;

        Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private static ElbedorImageLoader instance;

    private ElbedorImageLoader() {
        super(ElbedorHub.getInstance().getRequestQueue(), new ImageCache() {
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

    public static synchronized ElbedorImageLoader getInstance() {
        if (instance == null) {
            instance = new ElbedorImageLoader();
        }
        return instance;
    }

    /** The image of a place; crop asks the server to crop it to the size. */
    public ImageContainer getCoverImage(long uniqueId, Size size, boolean crop, ImageListener listener) {
        return get(String.format(Locale.US, POI_IMAGE_URL, uniqueId, size.width, size.height) + (crop ? "?returnCrop=yes" : ""), listener);
    }

    @Override
    public ImageContainer get(String requestUrl, ImageListener listener, int maxWidth, int maxHeight, ImageView.ScaleType scaleType) {
        return super.get(ElbedorHub.serverUrl(requestUrl), listener, maxWidth, maxHeight, scaleType);
    }
}
