/*
 * Preloader callbacks. ScrollFinishedRunnable stores the result of startPreload as the pager's
 * load-in-progress flag.
 */
package com.qihoo360.reader.ui.articles;

public interface PreloadController {

    void showLoadInProgress();

    void onPageShown(int position);

    boolean startPreload();

}
