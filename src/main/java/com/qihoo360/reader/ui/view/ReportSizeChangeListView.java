/*
 * A ListView that passes real size changes on to one optional listener after the ListView itself
 * has handled them.
 */
package com.qihoo360.reader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.qihoo360.reader.ui.articles.OnSizeChangedListener;

public class ReportSizeChangeListView extends ListView {
    private OnSizeChangedListener sizeChangeListener = null;

    public ReportSizeChangeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ReportSizeChangeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReportSizeChangeListView(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only a positive size that differs from the old one is reported, so a zero-size pass or a
        // relayout at the same size reaches no listener.
        if (w > 0 && h > 0 && (w != oldw || h != oldh) && sizeChangeListener != null)
            sizeChangeListener.onSizeChanged(w, h);
    }

    /**
     * Replaces any earlier listener; passing null stops the reports.
     */
    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        sizeChangeListener = listener;
    }
}
