package com.tutk.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads local image files as thumbnails on a background thread, caching them by path behind soft
 * references. Callbacks run on the main thread.
 */
public class AsyncImageLoader {
    private static final float THUMBNAIL_SIZE = 84.0F;

    public interface ImageLoadCallback {
        void imageLoaded(Bitmap image);
    }

    private final Map<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Returns the cached thumbnail of path, or null after queuing its load; the callback then gets
     * the loaded bitmap (null when the file can't be decoded).
     */
    public Bitmap loadBitmap(final String path, final ImageLoadCallback callback) {
        synchronized (cache) {
            SoftReference<Bitmap> ref = cache.get(path);
            if (ref != null && ref.get() != null)
                return ref.get();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ImageUtil.decodeSampledBitmap(path, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
                if (bitmap != null) {
                    synchronized (cache) {
                        cache.put(path, new SoftReference<Bitmap>(bitmap));
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.imageLoaded(bitmap);
                    }
                });
            }
        });
        return null;
    }
}
