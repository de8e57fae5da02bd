/*
 * Shows a tip dialog about scheduled offline downloads when that tip is enabled and the device is
 * not on Wi-Fi. The outer container and the no button share one dismiss listener, while the yes
 * button gets a settings listener, and both listeners receive this activity. applyTheme recolours
 * the text, divider, background and buttons for night or day mode.
 */
package com.qihoo360.reader.ui.offline;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.R;
import com.qihoo360.reader.ui.BaseActivity;
import com.qihoo360.reader.util.NetUtil;

/**
 * 普通弹出界面.
 */
public class ScheduleOfflineTipActivity extends BaseActivity {

    /**
     * One instance, built with this activity, shared by the container and the no button.
     */
    private final View.OnClickListener clickListener = new ScheduleTipDismissListener(this);

    public static void launchIfNeeded(Context context) {
        // Shown only while the tip setting is on and Wi-Fi is not connected; no new-task flag is
        // set, unlike OfflineActivity.startOfflineActivity.
        if (AppSettings.isScheduleOfflineTipEnabled() && !NetUtil.isWifiConnected()) {
            Intent intent = new Intent(context, ScheduleOfflineTipActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        View root = findViewById(R.id.root);
        // Returns early when no content view with a root is set yet, so a call before onCreate's
        // setContentView changes nothing.
        if (root == null) {
            return;
        }
        final boolean isNightly = AppSettings.isNightMode();
        // Each colour is chosen once from the night flag and reused for all the text below.
        final int textColor = getResources().getColor(
                isNightly ? R.color.rd_article_cell_title_unread_night : R.color.rd_black);
        final int bgColor = getResources().getColor(isNightly ? R.color.rd_night_bg : R.color.rd_ivory);
        final ColorStateList textColorState = getResources().getColorStateList(
                isNightly ? R.color.rd_button_text_color_nightly : R.color.rd_button_text_color);
        int resId = 0;

        root.setBackgroundColor(bgColor);

        ((TextView) findViewById(R.id.textView1)).setTextColor(textColor);
        findViewById(R.id.line_0).setBackgroundColor(
                getResources().getColor(isNightly ? R.color.rd_night_text : R.color.rd_light_gray));

        ((CheckBox) findViewById(R.id.not_again)).setTextColor(textColor);

        // The no and yes buttons share the stateful text colours but use left and right background
        // shapes.
        Button btn = (Button) findViewById(R.id.no);
        btn.setTextColor(textColorState);
        resId = isNightly ? R.drawable.button_left_bg_nightly : R.drawable.button_left_bg;
        btn.setBackgroundResource(resId);

        btn = (Button) findViewById(R.id.yes);
        btn.setTextColor(textColorState);
        resId = isNightly ? R.drawable.button_right_bg_nightly : R.drawable.button_right_bg;
        btn.setBackgroundResource(resId);

        ((TextView) findViewById(R.id.content)).setTextColor(textColor);
    }

    /**
     * Set in onCreate and null before then.
     */
    CheckBox notAgainCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the views below are looked up.
        setContentView(R.layout.rd_schedule_offline_tip_dialog);
        notAgainCheckBox = (CheckBox) findViewById(R.id.not_again);
        final View container = findViewById(R.id.container);
        container.setOnClickListener(clickListener);
        findViewById(R.id.no).setOnClickListener(clickListener);
        findViewById(R.id.yes).setOnClickListener(new ScheduleTipSettingsListener(this));
    }
}
