/*
 * Forwards toggle callbacks to the pager: true shows its controls and false hides them.
 */
package com.qihoo360.reader.ui.articles;

class PaperCallbackAdapter implements OnToggleListener {

    final ArticleViewPaper paper;

    PaperCallbackAdapter(ArticleViewPaper paper) {
        this.paper = paper;
    }

    @Override
    public void onToggle(boolean isNeedVisibility) {
        if (isNeedVisibility) {
            paper.showControls();
        } else {
            paper.hideControls();
        }
    }

}
