/*
 * Shows a short toast, through the gallery's context, saying there are no newer images; as a
 * Runnable it can be posted to run later.
 */
package com.qihoo360.reader.ui.view;

import android.widget.Toast;

import com.qihoo360.reader.R;

class NoNewerImagesToast implements Runnable {
    final ImageGallaryView gallery;

    NoNewerImagesToast(ImageGallaryView gal) {
        gallery = gal;
    }

    @Override
    public void run() {
        Toast.makeText(gallery.context, gallery.context.getString(R.string.rd_article_no_newer_images), Toast.LENGTH_SHORT).show();
    }
}
