/*
 * Shows a text in the fragment's loaded-tips view and replays the tips animation from the start.
 * Clearing and resetting first lets a new tip restart an animation that is still running.
 */
package com.qihoo360.reader.ui.article;

import android.view.View;

class TipShowRunnable implements Runnable {
    final ArticleReadFragment article;
    final String text;
    
    TipShowRunnable(ArticleReadFragment article, String text) {
        this.article = article;
        this.text = text;
    }
    
    @Override
    public void run() {
        article.loadedTips.setText(text);
        article.loadedTips.setVisibility(View.VISIBLE);
        article.loadedTips.clearAnimation();
        article.tipsAnimation.reset();
        article.loadedTips.startAnimation(article.tipsAnimation);
    }
}
