/*
 * Keeps one column's shown/hidden flag per data row of an auto-filter and resizes that array as
 * rows are added or removed or the filter grows. Every new slot starts as shown.
 */
package com.tf.cvcalc.doc;

import java.util.Arrays;

/**
 * One column of an auto-filter: a shown (true) or hidden flag for each data row of the filter.
 */
public class FilterColumn {
    /**
     * Replaced rather than edited by each resize, so an array obtained earlier from getFlags no
     * longer follows the column.
     */
    protected boolean[] flags;

    /** A column of size data rows, all shown. */
    public FilterColumn(int size) {
        flags = new boolean[size];
        Arrays.fill(flags, true);
    }

    /** The flags of the data rows, first data row first; true means shown. */
    public boolean[] getFlags() {
        return flags;
    }

    /** Keeps the first length flags; rows added at the end are shown. */
    public void resizeFlags(int length) {
        boolean[] resized = Arrays.copyOf(flags, length);
        // Arrays.copyOf fills new slots with false, so they are set to true here; e.g. 3 flags
        // resized to 5 give slots 3 and 4 true. Shrinking just drops the tail.
        if (length > flags.length)
            Arrays.fill(resized, flags.length, length, true);
        flags = resized;
    }

    /** Inserts count shown rows before the data row at index. */
    public void insertFlags(int index, int count) {
        // index must lie in 0..length; e.g. [T,F,T] with insertFlags(1, 2) gives [T,T,T,F,T].
        boolean[] grown = new boolean[flags.length + count];
        System.arraycopy(flags, 0, grown, 0, index);
        Arrays.fill(grown, index, index + count, true);
        System.arraycopy(flags, index, grown, index + count, flags.length - index);
        flags = grown;
    }

    /** Removes the flags of count data rows from index on. */
    public void removeFlags(int index, int count) {
        // index + count must not pass the length, or the copy throws; e.g. [T,T,F,T] with
        // removeFlags(1, 2) gives [T,T].
        boolean[] shrunk = new boolean[flags.length - count];
        System.arraycopy(flags, 0, shrunk, 0, index);
        System.arraycopy(flags, index + count, shrunk, index, flags.length - index - count);
        flags = shrunk;
    }
}
