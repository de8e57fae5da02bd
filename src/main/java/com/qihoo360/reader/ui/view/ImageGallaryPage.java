/*
 * Inflates one gallery page into the parent frame and shows in it the image at a given gallery
 * index. loadPage decodes a cached file right away when it exists and decodes; otherwise it shows
 * the progress view, tags the image view with the URL and hands this page and view to an async
 * loader. scrollToPosition places the page by an offset the gallery computes from this page's slot
 * and the current index. fadeIn animates only the page whose slot equals the gallery's current
 * index.
 */
package com.qihoo360.reader.ui.view;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo360.reader.R;
import com.qihoo360.reader.cache.BitmapDecoder;

import java.io.File;

public class ImageGallaryPage {
    private FrameLayout container;
    final ImageGallaryView gallery;
    ImageViewEx imageView;
    private View progressView;
    /**
     * Fixed slot of this page, compared with gallery.currentIndex and passed to computeScrollX;
     * unlike the index given to loadPage, it never changes.
     */
    private int pageIndex;

    public ImageGallaryPage(ImageGallaryView gal, int pos, FrameLayout parent) {
        gallery = gal;
        pageIndex = pos;

        // 加载布局, 添加到父容器
        container = (FrameLayout) LayoutInflater.from(gallery.context).inflate(R.layout.rd_image_gallary_page, null);
        imageView = (ImageViewEx) container.findViewById(R.id.rd_imageviewex);
        progressView = container.findViewById(R.id.rd_process_container);
        container.setLayoutParams(gallery.pageLayoutParams);
        parent.addView(container);
    }

    private void loadBitmapAsync(String imgUrl, ImageView view) {
        new AsyncBitmapLoader(this, imgUrl, view).execute();
    }

    final void fadeIn() {
        if (pageIndex == gallery.currentIndex) {
            AlphaAnimation anim = new AlphaAnimation(0, 1);
            anim.setDuration(300);
            imageView.startAnimation(anim);
        }
    }

    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    public void loadPage(int index) {
        // A negative index or one past the last image clears the page, so edge slots show nothing.
        if (index < 0 || index >= gallery.getGalleryCount()) {
            imageView.setImageBitmap(null);
            return;
        }

        String imgUrl = gallery.imageUrls.get(index);
        // An empty URL returns without touching the view, so the previous bitmap stays.
        if (TextUtils.isEmpty(imgUrl))
            return;

        String cachedPath = gallery.getCachePath(imgUrl);
        if (new File(cachedPath).exists()) {
            // Use the cached file directly when it can be decoded
            Bitmap bitmap = BitmapDecoder.decodeFile(cachedPath);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                // A cached page gets the tag "LOADED" in place of a URL.
                imageView.setTag("LOADED");
                hideProgress();
                return;
            }
        }

        // Reached when no cached file exists or its decode returned null.
        showProgress();
        imageView.setImageBitmap(null);
        // The view carries the URL it is waiting for while the async load runs.
        imageView.setTag(imgUrl);
        loadBitmapAsync(imgUrl, imageView);
    }

    public void scrollToPosition(int x, int y, int currentIndex) {
        // Adds x to the gallery's offset for this page's place in the ring.
        container.scrollTo(gallery.computeScrollX(pageIndex, currentIndex) + x, y);
    }

    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    public int getScrollX() {
        return container.getScrollX();
    }

    public boolean canPanImage() {
        return imageView.needsTouchControl();
    }
}
