/*
 * Static helpers over BitmapFactory that turn OutOfMemoryError into a null result after requesting
 * garbage collection. The sized decoders make two passes: a bounds-only decode to read the image
 * size, then a real decode with the power-of-two sample size from sampleSize. saveBitmap writes a
 * JPEG, and scaleBitmap shrinks an image in proportion.
 */
package com.qihoo360.reader.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qihoo360.reader.util.LogUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decodes, scales and saves bitmaps. Decoding returns null where the data is not an image or
 * memory runs out.
 */
public class BitmapDecoder {
    public static Bitmap decodeFile(String path) {
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            // Only out-of-memory is caught, and the gc call is just a request, so callers must
            // handle null.
            System.gc();
            return null;
        }
    }

    /**
     * Decodes the file downsampled by a power of two so that it fits within maxWidth by
     * maxHeight as closely as that allows.
     */
    public static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, the call only fills outWidth and outHeight and allocates no
        // pixels.
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = sampleSize(opts, maxWidth, maxHeight);
        opts.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e) {
            System.gc();
            return null;
        }
    }

    public static Bitmap decodeBytes(byte[] bytes, int offset, int length) {
        try {
            return BitmapFactory.decodeByteArray(bytes, offset, length);
        } catch (OutOfMemoryError e) {
            System.gc();
            return null;
        }
    }

    public static Bitmap decodeBytes(byte[] bytes, int offset, int length, int maxWidth, int maxHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, offset, length, opts);
        opts.inSampleSize = sampleSize(opts, maxWidth, maxHeight);
        opts.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeByteArray(bytes, offset, length, opts);
        } catch (OutOfMemoryError e) {
            System.gc();
            return null;
        }
    }

    private static int sampleSize(BitmapFactory.Options bounds, int maxWidth, int maxHeight) {
        int sample = 1;
        // Doubles while the next halving still keeps both sides at or above the limits, so for
        // positive limits the decoded size is never below maxWidth by maxHeight. Example:
        // 1600x1200 into 400x300 goes 1, 2, 4 and stops because 1600/8=200 is below 400, so it
        // returns 4 and a 400x300 bitmap. If the bounds pass failed, outWidth is -1 and the sample
        // stays 1.
        while (bounds.outWidth / (sample * 2) >= maxWidth && bounds.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        return sample;
    }

    public static Bitmap createBitmap(int[] pixels, int width, int height, Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(pixels, width, height, config);
        } catch (OutOfMemoryError e) {
            System.gc();
            return null;
        }
    }

    /**
     * Writes the bitmap as a JPEG of the given quality; false when it could not be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // compress returns false when the bitmap could not be written, and the finally block
            // closes the stream either way.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            LogUtils.logError(BitmapDecoder.class, LogUtils.stackTraceToString(e));
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Scales the bitmap down so that its longer side is at most max; a smaller one is returned
     * as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int max) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= max) {
            return bitmap;
        }
        // Uses integer math: 1000x500 with max 200 gives 200x100.
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * max / longer,
                bitmap.getHeight() * max / longer, true);
    }
}
