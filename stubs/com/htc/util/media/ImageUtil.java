/*
 * The sample size doubles until both sides fit: 1000 by 600 into 300 by 300 stops at 4, giving 250
 * by 150.
 */
package com.htc.util.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the platform's image helper (not in this repo): decodes an image file, halving it
 * until it fits the given bounds.
 */
public class ImageUtil {

    /** The file's image, or null when the file is missing or is no image. */
    public static Bitmap loadBitmap(String path, int maxWidth, int maxHeight) {
        byte[] data;
        try {
            data = Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (opts.outWidth / sample > maxWidth || opts.outHeight / sample > maxHeight) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }
}
