/*
 * Finishes the welcome page when it is dismissed by overscrolling. At animation start it hides the
 * indicator and the close button. At the end it hides and posts removal of the holder's root,
 * which is the top container as WelcomeFragment wires it, then saves that the welcome is done and
 * the check box state.
 */
package com.qihoo360.reader.ui.article;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.R;

class ScrollTipsAnimationListener implements AnimationListener {
    final WelcomeScrollListener holder;
    
    ScrollTipsAnimationListener(WelcomeScrollListener holder) {
        this.holder = holder;
    }
    
    @Override
    public void onAnimationStart(Animation animation) {
        holder.indicator.setVisibility(View.GONE);
        holder.tipView.findViewById(R.id.close).setVisibility(View.GONE);
    }
    
    @Override
    public void onAnimationRepeat(Animation animation) {
        
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
        // The view is hidden at once, because its removal waits for the posted runnable to run.
        holder.root.setVisibility(View.GONE);
        holder.root.post(new RemoveScrollTipRunnable(this));
        AppSettings.setWelcomeVisible(false);
        AppSettings.setPlanAgreed(holder.checkBox.isChecked());
    }
}
