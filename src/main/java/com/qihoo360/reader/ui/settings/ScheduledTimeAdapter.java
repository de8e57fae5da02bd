/*
 * Holds the offline schedule as a sorted list of seconds since midnight and shows each entry as an
 * HH:MM row. The list is loaded from the "scheduled_time_list" preference on construction and
 * written back by saveTimes as a semicolon-joined string. addTime and editTime refuse a time
 * already in the list, re-sort ascending and leave saving to the caller, while removeTime saves by
 * itself. All three call notifyDataSetChanged so the list view redraws.
 */
package com.qihoo360.reader.ui.settings;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;
import com.qihoo360.reader.R;
import com.qihoo360.reader.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * 定时离线时间列表Adapter
 */
public class ScheduledTimeAdapter extends BaseAdapter
{

    /**
     * Used to inflate rows and to look up colours and colour lists.
     */
    private Context context = null;
    /**
     * 时间项目的高度
     */
    private int itemHeight = 0;
    /**
     * 定时离线时间的数据列表
     */
    private ArrayList times = null;

    /**
     * 是否可用
     */
    private boolean enabled = true;

    /**
     * itemHeight is the pixel height given to every row. The saved times are loaded right away.
     */
    public ScheduledTimeAdapter(Context context, int itemHeight)
    {
        this.context = context;
        this.itemHeight = itemHeight;
        loadTimes();
    }

    /**
     * 从SharedPreference中读取定时离线时间列表信息
     */
    private void loadTimes()
    {
        times = new ArrayList();
        // The stored form is seconds joined by ';' with a trailing ';', e.g. "27000;75900;". A
        // missing key gives the empty string, which leaves the list empty.
        String s = AppSettings.getPreferences().getString("scheduled_time_list", "");
        if (!TextUtils.isEmpty(s))
        {
            // String.split drops the empty piece after the last ';', so it never reaches
            // Integer.valueOf.
            String[] parts = s.split(";");
            int count = parts.length;
            for (int i = 0; i < count; i++)
            {
                s = parts[i];
                // A part that is not a whole number makes Integer.valueOf throw
                // NumberFormatException, which nothing here catches.
                int time = Integer.valueOf(s);
                // 86400 is the number of seconds in a day. Values outside 0..86400 inclusive are
                // skipped, while duplicates in the stored string are kept.
                if (time >= 0 && time <= 86400)
                {
                    times.add(Integer.valueOf(time));
                }
            }

        }
        // Sorting after loading makes positions match display order even if the stored string was
        // unordered.
        sortTimes();
    }

    /**
     * 按照时间从小到大排序
     */
    private void sortTimes()
    {
        Collections.sort(times, new TimeComparator(this));
    }

    /**
     * 保存定时离线时间列表信息到SharedPreference
     */
    public void saveTimes()
    {
        StringBuilder stringbuilder = new StringBuilder();
        android.content.SharedPreferences.Editor editor;
        for (Iterator iterator = times.iterator(); iterator.hasNext(); )
        {
            // For the times 27000 and 75900 this builds "27000;75900;", the form loadTimes splits
            // apart; an empty list writes "".
            stringbuilder.append(((Integer)iterator.next()).intValue()).append(';');
        }
        editor = AppSettings.getPreferences().edit();
        editor.putString("scheduled_time_list", stringbuilder.toString());
        // commit writes synchronously, so the value is stored when this returns.
        editor.commit();
        // Each save also adds one to a usage counter.
        StatisticsManager.getInstance().addCount(UXKeys.KEY_2001009, 1);
    }

    /**
     * 设置是否可用
     * @param enabled 是否可用
     * @param refreshNow 是否立即刷新列表
     */
    public void setEnabled(boolean enabled, boolean refreshNow)
    {
        // Row enabled state is applied only in getView, so without refreshNow the change appears on
        // the next redraw.
        this.enabled = enabled;
        if (refreshNow)
        {
            notifyDataSetChanged();
        }
    }

    /**
     * 添加定时时间
     * @param time 转换为秒数
     * @return 是否添加成功
     */
    public boolean addTime(int time)
    {
        // Duplicates are found by value through Integer.equals. The list is not saved here.
        boolean added = true;
        if (times.contains(Integer.valueOf(time)))
        {
            added = false;
        } else
        {
            times.add(Integer.valueOf(time));
            // Appending and then re-sorting keeps the list ascending, so later times shift down
            // one position.
            sortTimes();
            notifyDataSetChanged();
        }
        return added;
    }

    /**
     * 修改定时时间
     * @param index 要修改的time index
     * @param time 准备替换的时间
     * @return 准备替换的时间已存在时返回false
     */
    public boolean editTime(int index, int time)
    {
        boolean edited = true;
        // The check covers every entry, including the one being replaced, so picking the same time
        // again returns false.
        if (times.contains(Integer.valueOf(time)))
        {
            edited = false;
        } else
        {
            // An index past the end changes nothing, yet the method still returns true.
            if (index < times.size())
            {
                times.remove(index);
                times.add(Integer.valueOf(time));
                sortTimes();
                notifyDataSetChanged();
            }
        }
        return edited;
    }

    /**
     * 删除定时时间
     * @param index 要删除的time index
     */
    public void removeTime(int index)
    {
        // Unlike add and edit, removal saves at once. Removing an entry keeps the remaining times
        // in order, so no sort is needed.
        if (index < times.size())
        {
            times.remove(index);
            saveTimes();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount()
    {
        return times.size();
    }

    @Override
    public Object getItem(int position)
    {
        return times.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0.
        return 0L;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        TimeViewHolder timeviewholder;
        // Theme colours are applied only when a row is first inflated, so a recycled view keeps
        // the mode it was created in.
        if (view == null)
        {
            view = LayoutInflater.from(context).inflate(R.layout.rd_scheduled_offline_list_item, null);
            // Full width, and the height is fixed to itemHeight.
            view.setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            timeviewholder = new TimeViewHolder();
            timeviewholder.timeText = (TextView)view.findViewById(R.id.rd_content);
            timeviewholder.moreView = view.findViewById(R.id.more);
            view.setTag(timeviewholder);
            boolean isNightMode = AppSettings.isNightMode();
            view.setBackgroundResource(isNightMode ? R.drawable.rd_pressable_item_nightly : R.drawable.rd_pressable_item);
            ((TextView)view.findViewById(R.id.rd_content)).setTextColor(context.getResources().getColorStateList(isNightMode ? R.color.rd_button_text_color_nightly : R.color.rd_button_text_color));
            ((TextView)view.findViewById(R.id.rd_content)).setCompoundDrawablesWithIntrinsicBounds(isNightMode ? R.drawable.rd_clock_nightly : R.drawable.rd_clock, 0, 0, 0);
            view.findViewById(R.id.rd_dash_line_divider).setBackgroundColor(context.getResources().getColor(isNightMode ? R.color.rd_line_nightly : R.color.rd_line));
            ((ImageView)view.findViewById(R.id.more)).setImageResource(isNightMode ? R.drawable.rd_more_normal_nightly : R.drawable.rd_more_normal);
        }
        timeviewholder = (TimeViewHolder)view.getTag();
        int time = ((Integer)times.get(position)).intValue();
        // 75900 seconds gives hour 21 and minute (75900 - 75600) / 60 = 5, shown as "21:05". The
        // stored maximum, 86400, shows as "24:00".
        int hour = time / 3600;
        int minute = (time - hour * 3600) / 60;
        // Values under 10 get a leading zero, so 7 hours 5 minutes shows as "07:05".
        timeviewholder.timeText.setText((new StringBuilder()).append(hour >= 10 ? Integer.valueOf(hour) : (new StringBuilder()).append("0").append(hour).toString()).append(":").append(minute >= 10 ? Integer.valueOf(minute) : (new StringBuilder()).append("0").append(minute).toString()).toString());
        // The flag from setEnabled is applied to both the text and the more button on every bind.
        timeviewholder.timeText.setEnabled(enabled);
        timeviewholder.moreView.setEnabled(enabled);
        return view;
    }
}
