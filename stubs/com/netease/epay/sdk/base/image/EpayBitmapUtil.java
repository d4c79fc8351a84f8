package com.netease.epay.sdk.base.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stands in for the payment SDK's bitmap helper: decodes a file scaled down (power of two) to
 * about the given size; null when the file cannot be decoded.
 */
public class EpayBitmapUtil {
    public static Bitmap getimage(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
