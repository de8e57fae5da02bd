/*
 * Hides the gallery's menu bar once its hide animation ends, so the bar stays visible while the
 * animation plays.
 */
package com.qihoo360.reader.ui;

import android.view.View;
import android.view.animation.Animation;

class GallaryHideAnimationListener implements Animation.AnimationListener {
    final GallaryActivity activity;

    GallaryHideAnimationListener(GallaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // INVISIBLE rather than GONE, so the bar keeps its layout space.
        activity.menuBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
