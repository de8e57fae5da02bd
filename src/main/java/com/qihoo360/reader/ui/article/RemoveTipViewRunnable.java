/*
 * Posted when the close-button hide animation ends. It removes the tip view, which is the top
 * container, from the parent held by CloseClickListener.
 */
package com.qihoo360.reader.ui.article;

class RemoveTipViewRunnable implements Runnable {
    final TipsHideAnimationListener listener;
    
    RemoveTipViewRunnable(TipsHideAnimationListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void run() {
        listener.holder.parent.removeViewInLayout(listener.holder.tipView);
    }
}
