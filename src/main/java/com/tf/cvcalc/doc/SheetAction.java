/*
 * Finds outline groups by reading the outline level of each row, or of each column from the
 * sheet's column information. collectGroups takes the lowest level inside the given range, then
 * walks the whole sheet and turns every unbroken run of lines deeper than that level into a
 * one-based group.
 */
package com.tf.cvcalc.doc;

/**
 * Base of the operations on the rows and columns of a sheet (the outline model extends it).
 */
public class SheetAction {
    protected Sheet sheet;

    public SheetAction(Sheet sheet) {
        this.sheet = sheet;
    }

    /**
     * The outline groups one level below the lowest level of the range's rows (byRows) or
     * columns, over the whole sheet and in order: each run of lines deeper than that level is a
     * group. Positions are one-based, so the group of lines 3..5 is 4..6.
     */
    public RowGroupList collectGroups(RangeSelection range, boolean byRows) {
        int first = byRows ? range.getFirstRow() : range.getFirstColumn();
        int last = byRows ? range.getLastRow() : range.getLastColumn();
        // If the range is empty (first after last) min stays at Integer.MAX_VALUE, no line is
        // deeper, and the list comes back empty.
        int min = Integer.MAX_VALUE;
        for (int i = first; i <= last; i++)
            min = Math.min(min, getLevel(i, byRows));

        RowGroupList groups = new RowGroupList();
        int end = byRows ? sheet.getLastRow() : sheet.getColumnInfos().getLastColumn();
        int start = -1;
        // Running to end + 1, where inGroup is always false, closes a run that reaches the sheet's
        // last line.
        for (int i = 0; i <= end + 1; i++) {
            boolean inGroup = i <= end && getLevel(i, byRows) > min;
            if (inGroup && start < 0) {
                start = i;
            } else if (!inGroup && start >= 0) {
                groups.add(new RowGroup(start + 1, i));
                start = -1;
            }
        }
        return groups;
    }

    /** The outline level of a row or column; 0 when it has no record or column information. */
    private int getLevel(int index, boolean byRows) {
        if (byRows) {
            RowRecord row = sheet.getRow(index);
            return row == null ? 0 : row.getOutlineInfo().getLevel();
        }
        // A column without column information reads as level 0.
        ColumnGroup col = sheet.getColumnInfos().getColumnInfo(index);
        return col == null ? 0 : col.getLevel();
    }
}
