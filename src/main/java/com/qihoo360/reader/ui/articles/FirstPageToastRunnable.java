/*
 * Shows a toast saying this is already the first article, then sets the pager flag recording that
 * the toast was shown.
 */
package com.qihoo360.reader.ui.articles;

import com.qihoo360.reader.ui.UiUtils;

class FirstPageToastRunnable implements Runnable {

    final ArticleViewPaper paper;

    FirstPageToastRunnable(ArticleViewPaper paper) {
        this.paper = paper;
    }

    @Override
    public void run() {
        UiUtils.showToast("已是第一篇");
        paper.firstToastShown = true;
    }

}
