/*
 * Turns the File into its path and hands it to BitmapDecoder, so sizing and failure handling are
 * the decoder's.
 */
package com.qihoo.graphics;

import android.graphics.Bitmap;

import com.qihoo360.reader.cache.BitmapDecoder;

import java.io.File;

public class BitmapUtil {
    /**
     * The file decoded to about width by height, or null when it is not an image.
     */
    public static Bitmap decodeFile(File file, int width, int height) {
        // A null file throws here before any decoding starts.
        return BitmapDecoder.decodeFile(file.getPath(), width, height);
    }
}
