/*
 * For every page other than the current one that has a bound view, it recycles the content list's
 * item views into the shared adapter recycle bin, then shows a screenshot in place of the live
 * content.
 */
package com.qihoo360.reader.ui.articles;

import android.widget.ListView;

import com.qihoo360.reader.R;

class ClearPagesRunnable implements Runnable {

    final ArticleViewPaper paper;

    ClearPagesRunnable(ArticleViewPaper paper) {
        this.paper = paper;
    }

    @Override
    public void run() {
        for (int i = 0; i < paper.pages.length; i++) {
            if (i == paper.currentPageIndex || paper.pages[i] == null || paper.pages[i].pageView == null) {
                continue;
            }

            final ListView listView = (ListView) paper.pages[i].pageView.findViewById(R.id.rd_article_detail_content);
            ArticleListAdapter.recycleViews(listView, ArticleAdapter.recycleBin);
            paper.pages[i].showScreenshot();
        }
    }

}
