/*
 * Orders link ranges by ascending start. At equal starts the larger end comes first, so a range
 * sorts ahead of a shorter one starting at the same offset.
 */
package com.qihoo360.reader.util;

import java.util.Comparator;

final class LinkRangeComparator implements Comparator {
    public final boolean equals(Object other) {
        return other == this;
    }

    public final int compareLinks(LinkRange first, LinkRange second) {
        return first.start < second.start ? -1 : first.start > second.start ? 1 : first.end < second.end ? 1 : first.end > second.end ? -1 : 0;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareLinks((LinkRange) lhs, (LinkRange) rhs);
    }
}
