/*
 * Swaps the page indicator image as the welcome ScrollLayout snaps between screens. Touch-down
 * events are ignored.
 */
package com.qihoo360.reader.ui.article;

import android.widget.ImageView;

import com.qihoo360.reader.R;
import com.qihoo360.reader.ui.channels.SnapToScreenListener;

class PageCountListener implements SnapToScreenListener {
    final WelcomeFragment fragment;
    final ImageView indicator;
    
    PageCountListener(WelcomeFragment fragment, ImageView indicator) {
        this.fragment = fragment;
        this.indicator = indicator;
    }

    @Override
    public void onTouchDown() {

    }

    @Override
    public void onSnapToScreen(int screen, int lastScreen) {
        // Screens 0, 1 and 2 map to the three page-count drawables. Any other index leaves the
        // current image unchanged.
        if(screen==0){
            indicator.setImageResource(R.drawable.rd_page_count_1);
        }
        else if(screen==1){
            indicator.setImageResource(R.drawable.rd_page_count_2);
        }
        else if(screen==2){
            indicator.setImageResource(R.drawable.rd_page_count_3);
        }
    }

}
