/*
 * Finishes the welcome page when the close button is used, taking its views from
 * CloseClickListener. When the animation starts, it hides the indicator and the close button found
 * under the root. When it ends, it hides the top container, posts its removal, and saves the
 * agreement choice and that the welcome is done.
 */
package com.qihoo360.reader.ui.article;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.R;

class TipsHideAnimationListener implements AnimationListener {
    final CloseClickListener holder;
    
    TipsHideAnimationListener(CloseClickListener holder) {
        this.holder = holder;
    }
    
    @Override
    public void onAnimationStart(Animation animation) {
        holder.indicator.setVisibility(View.GONE);
        holder.root.findViewById(R.id.close).setVisibility(View.GONE);
    }
    
    @Override
    public void onAnimationRepeat(Animation animation) {
        
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
        // The view is hidden at once, because its removal from the parent waits for the posted
        // runnable.
        holder.tipView.setVisibility(View.GONE);
        holder.tipView.post(new RemoveTipViewRunnable(this));
        AppSettings.setPlanAgreed(holder.checkBox.isChecked());
        AppSettings.setWelcomeVisible(false);
    }
}
