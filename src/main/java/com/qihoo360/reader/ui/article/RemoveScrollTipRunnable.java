/*
 * Posted when the overscroll hide animation ends. It removes the holder's root view, which
 * WelcomeFragment wires to the top container, from the parent.
 */
package com.qihoo360.reader.ui.article;

class RemoveScrollTipRunnable implements Runnable {
    final ScrollTipsAnimationListener listener;
    
    RemoveScrollTipRunnable(ScrollTipsAnimationListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void run() {
        listener.holder.parent.removeViewInLayout(listener.holder.root);
    }
}
