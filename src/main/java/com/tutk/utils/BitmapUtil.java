package com.tutk.utils;

import android.graphics.Bitmap;

/**
 * Makes thumbnails of an exact size from image files and video frames.
 */
public class BitmapUtil {

    /**
     * Decodes the file sampled down (ImageUtil) and scales it to width x height. Returns null when
     * the file can't be decoded.
     */
    public static Bitmap decodeScaled(String path, float width, float height) {
        Bitmap sampled = ImageUtil.decodeSampledBitmap(path, width, height);
        if (sampled == null)
            return null;
        return scaleBitmap(sampled, width, height);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float width, float height) {
        return Bitmap.createScaledBitmap(bitmap, Math.round(width), Math.round(height), true);
    }
}
