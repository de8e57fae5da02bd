package com.qihoo360.reader.ui.settings;

import java.util.Comparator;

class TimeComparator
    implements Comparator
{

    final ScheduledTimeAdapter adapter;

    TimeComparator(ScheduledTimeAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public int compare(Object obj, Object obj1)
    {
        return compareTimes((Integer)obj, (Integer)obj1);
    }

    /**
     * Ascending order. The subtraction cannot overflow because picked or loaded values lie within
     * 0..86400.
     */
    public int compareTimes(Integer integer, Integer integer1)
    {
        return integer.intValue() - integer1.intValue();
    }
}
