/*
 * Holds, unchangeably, the first and last used column of a row and whether any of them holds a
 * cell, all fixed at construction.
 */
package com.tf.cvcalc.doc;

/**
 * The used columns of a row: first..last (last below first when the row has none).
 */
public class ColumnSpan {
    private final int first;
    private final int last;
    /**
     * Passed in by the creator and not derived from first and last.
     */
    private final boolean data;

    public ColumnSpan(int first, int last, boolean data) {
        this.first = first;
        this.last = last;
        this.data = data;
    }

    public int getFirst() {
        return first;
    }

    public int getLast() {
        return last;
    }

    /** Whether any of the columns holds a cell. */
    public boolean hasData() {
        return data;
    }
}
