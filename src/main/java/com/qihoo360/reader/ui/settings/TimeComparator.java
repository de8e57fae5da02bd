/*
 * Orders schedule entries, which are Integer seconds since midnight, ascending for the
 * Collections.sort call in ScheduledTimeAdapter.
 */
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
    public int compare(Object lhs, Object rhs)
    {
        return compareTimes((Integer)lhs, (Integer)rhs);
    }

    public int compareTimes(Integer lhs, Integer rhs)
    {
        // The result is negative when lhs is earlier: 27000 against 75900 gives -48900, so 27000
        // sorts first.
        return lhs.intValue() - rhs.intValue();
    }
}
