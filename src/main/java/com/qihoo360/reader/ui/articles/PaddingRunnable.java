/*
 * Sets the content view's bottom padding to the base plus the extra amount when withPadding is
 * true, keeping the other sides as they are. With a base of 10 and an extra of 48 it sets 58, or
 * 10 when false.
 */
package com.qihoo360.reader.ui.articles;

class PaddingRunnable implements Runnable {
    final ArticleListView view;
    final boolean withPadding;

    PaddingRunnable(ArticleListView view, boolean withPadding) {
        this.view = view;
        this.withPadding = withPadding;
    }

    @Override
    public void run() {
        view.contentView.setPadding(view.contentView.getPaddingLeft(),
                view.contentView.getPaddingTop(),
                view.contentView.getPaddingRight(),
                view.basePaddingBottom
                        + (withPadding ? view.bottomPaddingExtra : 0));
        // Records the applied state so the list view can tell whether the extra padding is on.
        view.paddingEnabled = withPadding;
    }
}
