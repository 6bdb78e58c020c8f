package com.tf.calc.doc.util;

/**
 * One sort key of a CellSorter, handed in by the application with addListener: the first one
 * added is the first key, the next ones break its ties.
 */
public interface SortListener {
    /** Whether this key sorts ascending. */
    boolean isAscending();

    /** The column holding the key (the row when sorting columns). */
    int getField();
}
