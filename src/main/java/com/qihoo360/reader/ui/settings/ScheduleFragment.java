/*
 * Screen for scheduled offline downloading: a switch turns scheduling on or off, and a list holds
 * the times of day it runs. Times are kept in the preference "scheduled_time_list" as
 * semicolon-separated seconds since midnight, with a default written on first use. The enabled
 * field mirrors the switch and drives list enablement and the hint, while onCheckedChanged() keeps
 * it, the alarm and the boot receiver state in step. Tapping a row or the add-time view opens a
 * time picker whose listener objects are given this fragment, and the open dialog is kept so
 * onDestroy() can dismiss it.
 */
package com.qihoo360.reader.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;
import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.BootReceiver;
import com.qihoo360.reader.R;
import com.qihoo360.reader.ReaderApplication;
import com.qihoo360.reader.offline.OfflineAlarmScheduler;
import com.qihoo360.reader.ui.ReaderSwitchPreference;
import com.qihoo360.reader.util.DismissAwareTimePickerDialog;
import com.qihoo360.reader.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class ScheduleFragment extends Fragment implements
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Starts true and is replaced from AppSettings in setupSwitch() before anything reads it.
     */
    private boolean enabled = true;
    ReaderSwitchPreference enabledSwitch;

    DismissAwareTimePickerDialog dialog = null;
    ScheduledTimeAdapter scheduleAdapter = null;
    private View addTimeView;

    private View backableTitle = null;

    private ListView listView = null;
    private View rootView;

    /**
     * Static and needing only a Context, so code without this screen can also turn scheduling on;
     * onCheckedChanged() uses it for the on case.
     */
    public static void enableOffline(Context context) {
        AppSettings.setScheduledOfflineEnabled(true);
        OfflineAlarmScheduler.scheduleNextAlarm(context);
        BootReceiver.updateScheduleState(context, null, Boolean.TRUE);
        AppSettings.setOfflinePending(false);
        StatisticsManager.getInstance().record(UXKeys.SCHEDULED_OFFLINE_ENABLED, 1);
    }

    /**
     * The hint hides once it has been seen or while scheduling is off.
     */
    void updateHintVisibility(View view) {
        // Called with getView() after each switch change and row tap, so visibility follows the
        // current enabled value.
        if (AppSettings.isOfflineHintSeen() || !enabled) {
            view.findViewById(R.id.hint).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.hint).setVisibility(View.VISIBLE);
        }
    }

    private void setupSwitch(View view) {
        enabledSwitch.setKey("enable_scheduled_offline");
        // The stored value is applied before the listener is registered, so showing it cannot
        // reach onCheckedChanged() and repeat its alarm and boot-state work.
        enabled = AppSettings.isScheduledOfflineEnabled();
        enabledSwitch.setOriginalChecked(enabled);
        enabledSwitch.setOnCheckedChangeListener(this);
    }

    private void editSchedule(int position) {
        // scheduled times are stored as seconds since midnight
        int time = ((Integer) scheduleAdapter.getItem(position)).intValue();
        // Entries outside 0..86400 open no dialog. Example: 30600 gives hour 8 and minute (30600 -
        // 28800) / 60 = 30.
        if (time >= 0 && time <= 86400) {
            EditScheduleTimeListener timeSetListener;
            DismissAwareTimePickerDialog dialog;
            int hour = time / 3600;
            int minute = (time - hour * 3600) / 60;

            timeSetListener = new EditScheduleTimeListener(this, position);
            dialog = new DismissAwareTimePickerDialog(getActivity(),
                    timeSetListener, hour, minute, true);
            dialog.setTitle(R.string.rd_edit_schedule_dlg_title);
            // The negative button is labelled delete and removes the entry at position. The
            // positive button confirms and is handled by the dialog itself, which reports the time
            // only for the positive button.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "删除",
                    new DeleteScheduleClickListener(this, position));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", dialog);
            dialog.show();

            // Kept so onDestroy() can dismiss it.
            this.dialog = dialog;
        }
    }

    private void setupList(View view) {
        Resources.Theme theme;

        TypedArray typedArray;
        int height;

        ListView list = (ListView) view.findViewById(R.id.rd_scheduled_list);

        // The list starts disabled when scheduling is off, matching the switch.
        list.setEnabled(enabled);

        theme = getActivity().getTheme();
        // Rows use the theme's preferred list item height, falling back to 96 pixels when the
        // attribute is missing; the TypedArray is recycled once it has been read.
        typedArray = theme.obtainStyledAttributes(new int[]{
                android.R.attr.listPreferredItemHeight});
        height = typedArray.getDimensionPixelSize(0, 96);
        typedArray.recycle();

        scheduleAdapter = new ScheduledTimeAdapter(getActivity(), height);
        scheduleAdapter.setEnabled(enabled, false);
        list.setAdapter(scheduleAdapter);
        list.setOnItemClickListener(this);
        listView = list;

        addTimeView = view.findViewById(R.id.add_time);
        addTimeView.setOnClickListener(new AddTimeClickListener(this));
    }

    public static ArrayList loadScheduledTimes() {
        String timeString;
        ArrayList<Integer> timeList = null;
        // Writing the default first means a first call finds at least that entry.
        ensureDefaultTime();

        timeString = AppSettings.getPreferences().getString("scheduled_time_list", "");
        // An empty stored string yields null, not an empty list. Values outside 0..86400 are
        // dropped, so "57600;90000" gives [57600], and a part that is not a number makes
        // Integer.valueOf throw NumberFormatException.
        if (!TextUtils.isEmpty(timeString)) {
            timeList = new ArrayList<Integer>();
            String[] valueArrays = timeString.split(";");
            for (String value : valueArrays) {
                int time = Integer.valueOf(value).intValue();
                if (time >= 0 && time <= 86400) {
                    timeList.add(Integer.valueOf(time));
                }
            }
        }
        return timeList;
    }

    private static void ensureDefaultTime() {
        SharedPreferences prefs
                = AppSettings.getPreferences();

        // Writes only when the key is absent, so a stored empty string is kept as it is. commit()
        // writes synchronously, so a read right after it sees the default.
        if (!prefs.contains("scheduled_time_list")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("scheduled_time_list", "57600");
            editor.commit();
        }
    }

    final void addSchedule() {
        DismissAwareTimePickerDialog dialog;
        // The picker opens at the current hour and minute. Unlike the edit dialog, it has no
        // delete button.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        AddScheduleTimeListener toSetListener = new AddScheduleTimeListener(this);
        dialog = new DismissAwareTimePickerDialog(getActivity(), toSetListener, hour, minute, true);
        dialog.setTitle(R.string.rd_add_schedule_dlg_title);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", dialog);
        dialog.show();
        this.dialog = dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.rd_schedule_offline, container, false);
        ((TextView) root.findViewById(R.id.title)).setText(R.string.rd_offline_settings_schedule);

        backableTitle = root.findViewById(R.id.backable_title);
        // A fragment added as home has no back stack entry to pop, so the title is made inert and
        // the back arrow hidden; DisplayUtils.pxToDp of 15 sets the title's left padding.
        if ("tag_fragment_home".equals(getTag())) {
            backableTitle.setEnabled(false);
            backableTitle.setPadding(DisplayUtils.pxToDp(getActivity(), 15.0F),
                    0, 0, 0);
            root.findViewById(R.id.back).setVisibility(View.GONE);
        } else {
            backableTitle.setOnClickListener(new ScheduleBackClickListener(this));
        }

        enabledSwitch = (ReaderSwitchPreference) root.findViewById(R.id.pref_enabled);
        // setupSwitch() must run first because setupList() and updateHintVisibility() read the
        // enabled value it loads.
        setupSwitch(root);
        setupList(root);
        updateHintVisibility(root);

        rootView = root;
        applyTheme();

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes sure the preference exists before the view and its adapter are built.
        ensureDefaultTime();
    }

    @Override
    public void onDestroy() {
        // A dialog left showing when its activity goes away leaks its window, so it is dismissed
        // here.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        listView = null;
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // enabled is assigned only after the alarm work and before updateHintVisibility(), which
        // reads it. The final BootReceiver call repeats what enableOffline() did for the on case,
        // and it is the only boot-state update for the off case.
        scheduleAdapter.setEnabled(isChecked, true);
        listView.setEnabled(isChecked);
        if (isChecked) {
            enableOffline(getActivity());
        } else {
            OfflineAlarmScheduler.cancelAlarm(getActivity());
        }
        enabled = isChecked;

        updateHintVisibility(getView());
        BootReceiver.updateScheduleState(getActivity(), null, Boolean.valueOf(isChecked));
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Only positions inside the adapter's count open the editor, but any tap still marks the
        // schedule as edited and refreshes the hint.
        if (position < scheduleAdapter.getCount()) {
            editSchedule(position);
        }
        AppSettings.setScheduleEdited(true);
        updateHintVisibility(getView());
    }

    public void applyTheme() {
        if (rootView != null) {
            boolean isNightMode = AppSettings.isNightMode();
            Context context = ReaderApplication.getAppContext();
            int textColor = context.getResources().getColor(isNightMode ? R.color.rd_article_cell_title_unread_night : R.color.rd_black);
            int bgColor = context.getResources().getColor(isNightMode ? R.color.rd_night_bg : R.color.rd_ivory);
            // A ColorStateList lets the add-time text change color with its view state, unlike the
            // plain color ints used for the other text.
            ColorStateList buttonTextColor = context.getResources().getColorStateList(isNightMode ? R.color.rd_button_text_color_nightly : R.color.rd_button_text_color);

            rootView.setBackgroundColor(bgColor);

            View addTime = rootView.findViewById(R.id.add_time_text);
            ((TextView) addTime).setTextColor(buttonTextColor);
            ((TextView) addTime).setCompoundDrawablesWithIntrinsicBounds(isNightMode ? R.drawable.rd_add_nightly : R.drawable.rd_add, 0, 0, 0);

            View hint = rootView.findViewById(R.id.hint);
            ((TextView) hint).setTextColor(textColor);
            hint.setBackgroundResource(isNightMode ? R.drawable.rd_hint_bg_nightly : R.drawable.rd_hint_bg);
            // As in ChannelsFragment, padding follows the background so the drawable's padding
            // does not override it.
            hint.setPadding(20, 5, 20, 5);

            rootView.findViewById(R.id.line_0).setBackgroundColor(context.getResources().getColor(isNightMode ? R.color.rd_night_text : R.color.rd_light_gray));
            rootView.findViewById(R.id.add_time).setBackgroundResource(isNightMode ? R.drawable.button_right_bg_nightly : R.drawable.button_right_bg);
            rootView.findViewById(R.id.backable_title).setBackgroundResource(isNightMode ? R.drawable.rd_pressable_item_nightly : R.drawable.rd_pressable_item);
            ((ImageView) rootView.findViewById(R.id.back)).setImageResource(isNightMode ? R.drawable.rd_rss_scan_right_arrow_nightly : R.drawable.rd_rss_scan_right_arrow);
            ((TextView) rootView.findViewById(R.id.title)).setTextColor(textColor);
        }
    }
}
