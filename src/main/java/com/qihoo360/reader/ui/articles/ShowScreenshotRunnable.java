/*
 * Deferred call to showScreenshot, posted with a 500 ms delay by ArticlePage.onSizeChanged.
 */
package com.qihoo360.reader.ui.articles;

class ShowScreenshotRunnable implements Runnable {

    final ArticlePage page;

    ShowScreenshotRunnable(ArticlePage page) {
        this.page = page;
    }

    @Override
    public void run() {
        page.showScreenshot();
    }

}
