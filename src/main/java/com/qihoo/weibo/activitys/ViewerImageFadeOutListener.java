/*
 * Hides the viewer's bottom bar once its fade-out animation ends, using INVISIBLE so the bar keeps
 * its layout space; start and repeat events are ignored.
 */
package com.qihoo.weibo.activitys;

import android.view.View;
import android.view.animation.Animation;

class ViewerImageFadeOutListener implements Animation.AnimationListener {
    final ViewerImageActivity activity;

    ViewerImageFadeOutListener(ViewerImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.activity.bottomBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
