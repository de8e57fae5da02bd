/*
 * Pops the owning fragment's back stack when the title bar is clicked, returning to the screen
 * shown before it.
 */
package com.qihoo360.reader.ui.settings;

import android.view.View;

class BackClickListener implements android.view.View.OnClickListener {
    final ChannelsFragment fragment;

    BackClickListener(ChannelsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.getFragmentManager().popBackStack();
    }
}
