/*
 * Builds the offline settings screen. onCreateView inflates the layout, hooks click handlers onto
 * the schedule, channels and fast-offline rows, sets up the fast-offline switch from AppSettings,
 * then colours everything through applyTheme. The schedule and channels rows push new fragments
 * through the listener classes, while the fast-offline row passes its clicks on to the switch held
 * in fastOfflineSwitch. applyTheme needs rootView, so it does nothing until the view exists; it
 * reads the night-mode setting each time, so a later call repaints for the current mode.
 */
package com.qihoo360.reader.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.reader.R;
import com.qihoo360.reader.ReaderApplication;
import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.ui.ReaderSwitchPreference;

/**
 * 离线设置
 */
public class OfflineSettingsFragment extends Fragment
{
    /**
     * Holds the value read from AppSettings when the view is built; it is only written here.
     */
    private boolean fastOfflineEnabled;
    /**
     * Package-visible so FastOfflineSwitchClickListener can forward row clicks to it; null until
     * onCreateView runs.
     */
    ReaderSwitchPreference fastOfflineSwitch;
    /**
     * Kept so applyTheme can find the child views after creation.
     */
    private View rootView;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public OfflineSettingsFragment()
    {
    }

    /**
     * The initial state is read from AppSettings. The change listener is attached last, so
     * setting that state cannot trigger it.
     */
    private void initFastOfflineSwitch(View view)
    {
        this.fastOfflineSwitch = ((ReaderSwitchPreference) view.findViewById(R.id.fast_offline_onoff));
        this.fastOfflineSwitch.setKey("fast_offline");
        this.fastOfflineEnabled = AppSettings.isFastOfflineEnabled();
        this.fastOfflineSwitch.setOriginalChecked(this.fastOfflineEnabled);
        this.fastOfflineSwitch.setOnSwitchChangedListener(new FastOfflineChangeListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.rd_offline_settings, container, false);
        view.findViewById(R.id.schedule_offline).setOnClickListener(new ScheduleOpenClickListener(this));
        view.findViewById(R.id.change_offline_channels).setOnClickListener(new ChannelsOpenClickListener(this));
        view.findViewById(R.id.fast_offline).setOnClickListener(new FastOfflineSwitchClickListener(this));
        // The forwarding listener reads fastOfflineSwitch only when clicked, so finding the switch
        // after setting the row listeners is fine.
        initFastOfflineSwitch(view);
        // rootView must be set before applyTheme, which skips everything while it is null.
        this.rootView = view;
        applyTheme();
        return view;
    }

    public void applyTheme()
    {
        if (this.rootView != null)
        {
            boolean nightMode = AppSettings.isNightMode();
            Context context = ReaderApplication.getContext();
            // Each colour in a pair is chosen by the same night-mode flag: the night colour when
            // true, the day colour otherwise.
            int titleColor = context.getResources().getColor(nightMode ? R.color.rd_article_cell_title_unread_night : R.color.rd_black);
            int summaryColor = context.getResources().getColor(nightMode ? R.color.rd_night_text : R.color.rd_gray);
            int backgroundColor = context.getResources().getColor(nightMode ? R.color.rd_night_bg : R.color.rd_ivory);
            this.rootView.setBackgroundColor(backgroundColor);
            ((TextView) this.rootView.findViewById(R.id.textView1)).setTextColor(titleColor);
            ((TextView) this.rootView.findViewById(R.id.textView2)).setTextColor(titleColor);
            ((TextView) this.rootView.findViewById(R.id.textView3)).setTextColor(summaryColor);
            ((TextView) this.rootView.findViewById(R.id.textView4)).setTextColor(titleColor);
            ((TextView) this.rootView.findViewById(R.id.textView5)).setTextColor(summaryColor);
            ((TextView) this.rootView.findViewById(R.id.textView6)).setTextColor(titleColor);
            ((TextView) this.rootView.findViewById(R.id.change_offline_channels_text)).setTextColor(summaryColor);
            // All three divider lines share one colour.
            this.rootView.findViewById(R.id.line_0).setBackgroundColor(context.getResources().getColor(nightMode ? R.color.rd_night_text : R.color.rd_light_gray));
            this.rootView.findViewById(R.id.line_1).setBackgroundColor(context.getResources().getColor(nightMode ? R.color.rd_night_text : R.color.rd_light_gray));
            this.rootView.findViewById(R.id.line_2).setBackgroundColor(context.getResources().getColor(nightMode ? R.color.rd_night_text : R.color.rd_light_gray));
            // The three clickable rows get the night or day variant of the same background
            // drawable.
            this.rootView.findViewById(R.id.fast_offline).setBackgroundResource(nightMode ? R.drawable.rd_pressable_item_nightly : R.drawable.rd_pressable_item);
            this.rootView.findViewById(R.id.schedule_offline).setBackgroundResource(nightMode ? R.drawable.rd_pressable_item_nightly : R.drawable.rd_pressable_item);
            this.rootView.findViewById(R.id.change_offline_channels).setBackgroundResource(nightMode ? R.drawable.rd_pressable_item_nightly : R.drawable.rd_pressable_item);
            ((ImageView) this.rootView.findViewById(R.id.imageView1)).setImageResource(nightMode ? R.drawable.rd_rss_scan_left_arrow_nightly : R.drawable.rd_rss_scan_left_arrow);
            ((ImageView) this.rootView.findViewById(R.id.imageView2)).setImageResource(nightMode ? R.drawable.rd_rss_scan_left_arrow_nightly : R.drawable.rd_rss_scan_left_arrow);
        }
    }
}
