/*
 * Caches the time label and more button of one schedule row, kept as that row view's tag.
 */
package com.qihoo360.reader.ui.settings;

import android.view.View;
import android.widget.TextView;

class TimeViewHolder
{

    View moreView;
    TextView timeText;

    TimeViewHolder()
    {
    }
}
