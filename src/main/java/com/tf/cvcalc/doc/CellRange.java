/*
 * Holds a selection as an ordered list of ranges, plus the index of the active range and an
 * optional active cell. A row or column of -1 means no active cell was set, so the getters fall
 * back to the top-left of the active range. clone and copyTo copy every range, so a copy never
 * shares range objects with its source.
 */
package com.tf.cvcalc.doc;

import java.util.ArrayList;

/**
 * A selection of a sheet: a list of ranges, the sheet index and the active cell.
 */
public class CellRange implements Cloneable {
    private ArrayList<RangeSelection> ranges = new ArrayList<RangeSelection>();
    private int sheetIndex;
    private int activeRangeIndex;
    private int activeRow = -1;
    private int activeColumn = -1;

    public CellRange() {
    }

    /**
     * Leaves the sheet index at 0.
     */
    public CellRange(int firstRow, int firstCol, int lastRow, int lastCol) {
        add(new RangeSelection(firstRow, firstCol, lastRow, lastCol));
    }

    public CellRange(int sheetIndex, RangeSelection range) {
        this.sheetIndex = sheetIndex;
        add(range);
    }

    /** A copy with copies of the ranges. */
    public Object clone() {
        try {
            // super.clone shares the list, so it is replaced with a new list of range clones
            // before the copy is returned.
            CellRange c = (CellRange) super.clone();
            c.ranges = new ArrayList<RangeSelection>();
            for (RangeSelection r : ranges)
                c.ranges.add((RangeSelection) r.clone());
            return c;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public int getRangeCount() {
        return ranges.size();
    }

    public RangeSelection getRange(int index) {
        return ranges.get(index);
    }

    public RangeSelection[] getRanges() {
        // The array is new on each call, but the ranges in it are the same objects the selection
        // holds.
        return ranges.toArray(new RangeSelection[ranges.size()]);
    }

    public RangeSelection getActiveRange() {
        // Returns null for an empty selection, so callers must check before using the range.
        return ranges.isEmpty() ? null : ranges.get(activeRangeIndex);
    }

    public int getActiveRangeIndex() {
        return activeRangeIndex;
    }

    /** The row of the active cell: the top-left cell of the active range unless one was set. */
    public int getActiveRow() {
        // Example: with no cell set and an active range starting at row 4, this returns 4; with no
        // ranges and no cell set it returns -1.
        if (activeRow >= 0 || ranges.isEmpty()) return activeRow;
        return getActiveRange().getFirstRow();
    }

    public int getActiveColumn() {
        if (activeColumn >= 0 || ranges.isEmpty()) return activeColumn;
        return getActiveRange().getFirstColumn();
    }

    /** Makes row, col the active cell, in the range index that holds it. */
    public void setActiveCell(int index, int row, int col) {
        // Nothing checks that index exists or that row, col lie in that range; getActiveRange uses
        // the index as stored.
        activeRangeIndex = index;
        activeRow = row;
        activeColumn = col;
    }

    public boolean isAll() {
        // True only for exactly one range, and that range covers the whole sheet.
        return ranges.size() == 1 && ranges.get(0).isEntireSheet();
    }

    public boolean isSingleCell() {
        if (ranges.size() != 1) return false;
        RangeSelection r = ranges.get(0);
        // Example: one range B2:B2 gives true; B2:C2 or two one-cell ranges give false.
        return r.getRowCount() == 1 && r.getColumnCount() == 1;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public void setSheetIndex(int sheetIndex) {
        this.sheetIndex = sheetIndex;
    }

    public void add(RangeSelection range) {
        ranges.add(range);
    }

    /** Grows or shrinks the list to count ranges; new ranges are the cell A1. */
    protected void setCount(int count) {
        while (ranges.size() > count) ranges.remove(ranges.size() - 1);
        while (ranges.size() < count) ranges.add(new RangeSelection());
        // A stale active index would point past the shortened list, so it falls back to 0; the
        // active row and column are left as they were.
        if (activeRangeIndex >= count) activeRangeIndex = 0;
    }

    /** Copies the ranges and the active cell into target; its sheet index stays. */
    public void copyTo(CellRange target) {
        // Without this guard, clearing the target would also empty the source list before its
        // ranges could be copied.
        if (target == this) return;
        target.ranges.clear();
        for (RangeSelection r : ranges)
            target.ranges.add((RangeSelection) r.clone());
        target.activeRangeIndex = activeRangeIndex;
        target.activeRow = activeRow;
        target.activeColumn = activeColumn;
    }
}
