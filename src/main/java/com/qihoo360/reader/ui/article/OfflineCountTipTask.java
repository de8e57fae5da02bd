/*
 * Shows a tip made of fixed text plus the count, which is appended only when positive;
 * loadChannelData posts it 500 ms after binding a fresh channel.
 */
package com.qihoo360.reader.ui.article;

class OfflineCountTipTask implements Runnable {

    final ArticleReadFragment fragment;

    final int count;

    OfflineCountTipTask(ArticleReadFragment fragment, int count) {
        this.fragment = fragment;
        this.count = count;
    }

    @Override
    public void run() {
        fragment.showTips("已离线下载" + (count <= 0 ? "" : count + "条"));
    }
}
