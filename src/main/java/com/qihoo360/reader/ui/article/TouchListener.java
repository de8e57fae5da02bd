/*
 * Tracks touches on the article list without consuming them, since onTouch always returns false.
 * Finger-down records Y, clears the click location and highlights the title under the finger.
 * Finger-up records Y and the list-relative click location, then restores the title color, and
 * cancel only restores the color. ScrollListener later compares the two Y values to choose the
 * loading direction.
 */
package com.qihoo360.reader.ui.article;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.TextView;

import com.qihoo360.reader.R;

class TouchListener implements OnTouchListener {
    final ArticleReadFragment article;
    
    TouchListener(ArticleReadFragment article) {
        this.article = article;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // ScrollListener subtracts it from the release Y.
                article.touchDownY = (int)event.getY();
                // A value of -1 marks that no click has happened yet; ACTION_UP fills in real
                // coordinates.
                article.clickLocation[0] = -1;
                article.clickLocation[1] = -1;
                int[] position = article.getListLocation();
                int[] locationOnTouch = new int[2];
                // Raw screen coordinates minus the list's location give list-relative ones. For
                // example, raw (200, 900) with the list at (0, 300) gives (200, 600).
                locationOnTouch[0] = (int)event.getRawX() - position[0];
                locationOnTouch[1] = (int)event.getRawY() - position[1];
                TextView title = article.adapter.findTitleAt(article.listView, locationOnTouch);
                if (title != null) {
                    // A title whose content description equals the no-change string keeps its
                    // color. Any other title stores its original colors in a tag, so
                    // restoreTitleColor can put them back, and then takes a fixed highlight color.
                    if (!article.getString(R.string.rd_text_color_no_change).equals(title
                                                                                    .getContentDescription())) {
                        title.setTag(R.id.rd_text_cell_title, title.getTextColors());
                        title.setTextColor(-15228974);
                        
                        article.lastTitleView = title;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                article.touchUpY = (int)event.getY();
                
                position = article.getListLocation();
                article.clickLocation[0] = (int)event.getRawX() - position[0];
                article.clickLocation[1] = (int)event.getRawY() - position[1];
                
                article.restoreTitleColor();
                break;
            case MotionEvent.ACTION_CANCEL:
                article.restoreTitleColor();
                break;
        }
        
        return false;
    }
}
