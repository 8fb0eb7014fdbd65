/*
 * Lazily created holder for one Volley RequestQueue and an ImageLoader that caches bitmaps in
 * memory. The first getInstance call's Context builds the queue, and later calls return the same
 * instance whatever context they pass.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleySingleton {

    private static VolleySingleton instance;

    private RequestQueue requestQueue;

    private ImageLoader imageLoader;

    private VolleySingleton(Context context) {
        requestQueue = Volley.newRequestQueue(context);
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // With the default entry size of one, at most 10 bitmaps are kept, and the least
            // recently used is evicted first.
            private final LruCache<String, Bitmap> cache = new LruCache<>(10);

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

    public static VolleySingleton getInstance(Context context) {

        if (instance == null) {
            instance = new VolleySingleton(context);
        }

        return instance;
    }


    public ImageLoader getImageLoader() {
        return imageLoader;
    }


}
