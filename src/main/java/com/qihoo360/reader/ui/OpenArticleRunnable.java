/*
 * Opens the article viewer for the given channel at a list position, passing both as intent
 * extras.
 */
package com.qihoo360.reader.ui;

import android.content.Intent;

import com.qihoo360.reader.ui.articles.ArticleViewerActivity;

class OpenArticleRunnable implements Runnable {
    final ChannelMainActivity activity;
    final String channel;
    final int position;

    /**
     * The fields are fixed at construction, so run() opens the article chosen when the runnable
     * was created.
     */
    OpenArticleRunnable(ChannelMainActivity activity, String channel, int position) {
        this.activity = activity;
        this.channel = channel;
        this.position = position;
    }

    @Override
    public void run() {
        Intent viewer = new Intent(activity, ArticleViewerActivity.class);
        viewer.putExtra("channel", channel);
        viewer.putExtra("list_position", position);
        // Started from the page on screen, so the result reaches its fragment's onActivityResult
        // with request code 1.
        activity.channelSwitchView.getCurrentFragment().startActivityForResult(viewer, 1);
    }
}
