/*
 * Delegates to the graphics BitmapUtil, which calls BitmapDecoder, so both classes decode the same
 * way.
 */
package com.qihoo.image;

import android.graphics.Bitmap;

import java.io.File;

public class BitmapUtil {
    /**
     * The file decoded to about width by height, or null when it is not an image.
     */
    public static Bitmap loadScaled(File file, int width, int height) {
        return com.qihoo.graphics.BitmapUtil.decodeFile(file, width, height);
    }
}
