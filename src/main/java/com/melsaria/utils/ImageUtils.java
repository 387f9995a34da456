/*
 * Loads a bitmap from a file path with down-sampling. It throws IOException when the file cannot
 * be read or decoded.
 */
package com.melsaria.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;

public class ImageUtils {

    /**
     * Decodes the picture file at path; large pictures are scaled down so the longer side stays
     * under 1024 px.
     */
    public static Bitmap loadBitmap(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            throw new IOException("Cannot read " + path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode reads only the size, so no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // The sample size doubles until the longer side divided by it is at most 1024. A 4000px
        // side gives 4, since 4000/4 is 1000.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > 1024) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + path);
        }
        return bitmap;
    }
}
