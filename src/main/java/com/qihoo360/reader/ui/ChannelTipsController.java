/*
 * Shows and hides the left, right and bottom indicators on the channel screen. showTips applies
 * the visibilities stored on the activity, animates the indicators in and sets the five-second
 * auto-hide again, so repeated calls keep the tips up.
 */
package com.qihoo360.reader.ui;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.qihoo360.reader.R;

/**
 * Tips for the channel screen. activity.hideTipsTask is the auto-hide task posted on
 * channelSwitchView.
 */
class ChannelTipsController implements TipsController {
    final ChannelMainActivity activity;

    ChannelTipsController(ChannelMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void scheduleAutoHide() {
        // Posts the hide task without removing an earlier post, unlike showTips.
        activity.channelSwitchView.postDelayed(activity.hideTipsTask, 5000);
    }

    @Override
    public void showTips() {
        // Drops any pending hide so that only one delayed hide follows this show. getHandler()
        // returns null while the view is detached, and that failure is swallowed.
        try {
            activity.channelSwitchView.getHandler().removeCallbacks(activity.hideTipsTask);
        } catch (Exception e) {
        }

        activity.indicatorLeft.setVisibility(activity.leftIndicatorVisibility);
        activity.indicatorRight.setVisibility(activity.rightIndicatorVisibility);
        activity.indicatorBottom.setVisibility(activity.bottomIndicatorVisibility);
        if (activity.rightIndicatorVisibility != View.GONE) {
            activity.indicatorRight.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.rd_article_list_tips_show));
        }
        if (activity.leftIndicatorVisibility != View.GONE) {
            activity.indicatorLeft.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.rd_article_list_tips_show));
        }
        activity.indicatorBottom.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.rd_article_list_tips_show));

        activity.channelSwitchView.postDelayed(activity.hideTipsTask, 5000);
    }

    @Override
    public void hideTips() {
        // Hides the indicators at once, without the animation that HideTipsRunnable plays.
        activity.indicatorLeft.setVisibility(View.GONE);
        activity.indicatorRight.setVisibility(View.GONE);
        activity.indicatorBottom.setVisibility(View.GONE);
    }
}
