/*
 * Hides the channel screen's three indicators and plays the hide animation on the bottom one and
 * on each side one whose stored visibility is not GONE. ChannelTipsController posts it five
 * seconds after showing the tips.
 */
package com.qihoo360.reader.ui;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.qihoo360.reader.R;

class HideTipsRunnable implements Runnable {
    final ChannelMainActivity activity;

    HideTipsRunnable(ChannelMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.indicatorLeft.setVisibility(View.GONE);
        activity.indicatorRight.setVisibility(View.GONE);
        activity.indicatorBottom.setVisibility(View.GONE);
        // The bottom indicator always animates.
        if (activity.rightIndicatorVisibility != View.GONE) {
            activity.indicatorRight.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.rd_article_list_tips_hide));
        }
        if (activity.leftIndicatorVisibility != View.GONE) {
            activity.indicatorLeft.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.rd_article_list_tips_hide));
        }
        activity.indicatorBottom.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.rd_article_list_tips_hide));
    }
}
