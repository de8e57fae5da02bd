package com.qihoo360.reader.ui.articles;

import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {

    final ArticleAdapter owner;
    final ArticleListAdapter adapter;
    final int position;

    ItemClickListener(ArticleAdapter owner, ArticleListAdapter adapter, int position) {
        this.owner = owner;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onItemClick(AdapterView parent, final View view, int position, long id) {
        // Clicks are ignored while the owner is locked.
        if (owner.locked) {
            return;
        }

        // The list position is one ahead of the adapter index; row 0 is never handled.
        ArticleState item = (position > 0) ? (ArticleState) adapter.getItem(position - 1) : null;
        if (item != null && item.type == 1) {
            if (owner.handler == null) {
                owner.handler = view.getHandler();
            }

            // One runnable is reused. Any earlier post is removed before it is reposted after the
            // double-tap timeout, so rapid repeat clicks open the gallery once, with the latest
            // arguments.
            if (owner.pendingGalleryOpen == null) {
                owner.pendingGalleryOpen = new PendingLoadRunnable(owner);
            } else {
                owner.handler.removeCallbacks(owner.pendingGalleryOpen);
            }

            // Uses the position given to the constructor, not the clicked position.
            owner.pendingGalleryOpen.setArguments(this.position, item.source);
            owner.handler.postDelayed(owner.pendingGalleryOpen, ViewConfiguration.getDoubleTapTimeout());
        }

    }

}
