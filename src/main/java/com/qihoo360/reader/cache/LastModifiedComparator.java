package com.qihoo360.reader.cache;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by lastModified, oldest first. It is a raw Comparator, so non-File elements throw
 * ClassCastException.
 */
final class LastModifiedComparator implements Comparator {
    public int compare(Object ob1, Object ob2) {
        return compareByModified((File) ob1, (File) ob2);
    }

    public final int compareByModified(File dir1, File dir2) {
        long diff = dir1.lastModified() - dir2.lastModified();
        // compare by sign so large time gaps do not overflow an int
        return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
    }
}
