/*
 * Handles taps on the reader menu's buttons by view id: offline download, screen orientation lock,
 * feedback, settings, day or night mode, about and exit. Every button except the lock toggle
 * records a statistics event. The menu container is hidden after each tap.
 */
package com.qihoo360.reader.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;
import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.R;
import com.qihoo360.reader.ui.offline.OfflineActivity;
import com.qihoo360.reader.ui.settings.SettingsActivity;

class ToolbarClickListener implements View.OnClickListener {
    final ChannelMainActivity activity;

    ToolbarClickListener(ChannelMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.offline_download) {
            OfflineActivity.launchIfNeeded(activity);
            StatisticsManager.getInstance().record(UXKeys.KEY_1002003, 1);
        } else if (id == R.id.reader_screen_lock) {
            // The tag holds the current lock state as a Boolean and must be set before the first
            // tap, because a null tag fails on unboxing.
            if ((Boolean) v.getTag()) {
                // UNSPECIFIED clears the saved lock, so the system picks the orientation again.
                AppSettings.setLockedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                ((TextView) v).setText(R.string.lock_screen);
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unlock_screen, 0);
                // The tag, text and icon switch together, so the next tap takes the other branch.
                v.setTag(false);
                UiUtils.showToastRes(R.string.unlock_screen_tips);
            } else {
                // Locking freezes the orientation seen now; for example, a landscape screen at
                // ROTATION_270 is stored and requested as reverse landscape.
                int currentOrientation = UiUtils.getScreenOrientation(activity);
                AppSettings.setLockedOrientation(currentOrientation);
                ((TextView) v).setText(R.string.unlock_screen);
                activity.setRequestedOrientation(currentOrientation);
                v.setTag(true);
                ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lock_screen, 0);
                UiUtils.showToastRes(R.string.lock_screen_tips);
            }
        } else if (id == R.id.user_feedback) {
            StatisticsManager.getInstance().record(UXKeys.KEY_1002009, 1);
            activity.startActivity(new Intent(activity, FeedBackActivity.class));
        } else if (id == R.id.settings) {
            StatisticsManager.getInstance().record(UXKeys.KEY_1002008, 1);
            activity.startActivity(new Intent(activity, SettingsActivity.class));
        } else if (id == R.id.reader_mode_switcher) {
            // Flips the saved mode, then reads it back so the label names the mode the next tap
            // will switch to.
            AppSettings.setNightMode(activity, !AppSettings.isNightMode());
            boolean isNightly = AppSettings.isNightMode();
            ((TextView) v).setText(activity.getString(isNightly ? R.string.normal_mode : R.string.nightly_mode));
            ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, isNightly ?
                    R.drawable.mode_switcher_drawable_normal : R.drawable.mode_switcher_drawable_nightly, 0);
            // Restyles this screen at once for the new mode.
            activity.applyTheme();
            StatisticsManager.getInstance().record(UXKeys.KEY_400004, 1);
        } else if (id == R.id.app_about) {
            StatisticsManager.getInstance().record(UXKeys.KEY_1002010, 1);
            activity.startActivity(new Intent(activity, AboutActivity.class));
        } else if (id == R.id.app_exit) {
            StatisticsManager.getInstance().record(UXKeys.KEY_1002011, 1);
            // Ends the tracked activities and then this one; the menu is still hidden afterwards.
            BaseActivity.finishAllActivities();
            activity.finish();
        }
        // Runs after every branch, including exit and ids that match nothing.
        activity.readerMenuContainer.setVisibility(View.GONE);

    }
}
