/*
 * Holds an outline group's start and end as the first and last rows of a full-width range, so
 * range operations work on groups.
 */
package com.tf.cvcalc.doc;

/**
 * An outline group: the span start..end of rows, or of columns for a column group. The span is
 * held as the rows of the range.
 */
public class RowGroup extends RangeSelection {
    public RowGroup(int start, int end) {
        // Spanning columns 0..MAX_COLUMN makes only the row bounds carry the group; a column group
        // is also stored in those row bounds.
        super(start, 0, end, MAX_COLUMN);
    }

    public int getStart() {
        return getFirstRow();
    }

    public int getEnd() {
        return getLastRow();
    }

    public void setStart(int start) {
        setStartRow(start);
    }

    public void setEnd(int end) {
        setEndRow(end);
    }

    public RowGroup copy() {
        return (RowGroup) clone();
    }

    public RowGroup union(RowGroup other) {
        // Takes the smallest start and largest end, so 2..4 with 6..9 gives 2..9 and also covers
        // the gap between them.
        return new RowGroup(Math.min(getStart(), other.getStart()), Math.max(getEnd(), other.getEnd()));
    }
}
