/*
 * Describes one span of columns in a ColumnInfoList: a width index, hidden and collapsed flags,
 * and an outline level. ColumnInfoList splits a group by copying it and rewriting the bounds.
 * hasData scans the owning sheet for content in the group's columns.
 */
package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.IndexRange;

/**
 * Information on a span of columns: the width (format) index, hidden state and outline level.
 */
public class ColumnGroup implements Cloneable {
    /**
     * Package-visible so that ColumnInfoList can move the bounds when it splits spans; a group
     * stays one object while its bounds change.
     */
    int start;
    int end;
    private short formatIndex;
    private boolean hidden;
    private byte level;
    private boolean collapsed;

    public ColumnGroup(int start, int end, short formatIndex) {
        this.start = start;
        this.end = end;
        this.formatIndex = formatIndex;
    }

    /** A copy of this group for the columns start..end. */
    public ColumnGroup copy(int start, int end) {
        try {
            // The clone is shallow, but every field is a primitive, so the copy changes
            // independently of this group.
            ColumnGroup g = (ColumnGroup) clone();
            g.start = start;
            g.end = end;
            return g;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public short getFormatIndex() {
        return formatIndex;
    }

    public void setFormatIndex(short xf) {
        formatIndex = xf;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public IndexRange getRange() {
        // Each call builds a new IndexRange, a snapshot that later changes to the bounds do not
        // reach.
        return new IndexRange(start, end);
    }

    public byte getLevel() {
        return level;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    /**
     * Whether a cell lies in the columns start..end on the sheet whose column information holds
     * this group; that sheet is found among the sheets of the book that owns the group.
     */
    public boolean hasData() {
        Workbook book = getOwner();
        // Without an owner the loop never runs and the result is false. Here getOwner returns
        // null, so only an override of getOwner can make hasData true.
        for (int i = 0; book != null && i < book.getSheetCount(); i++) {
            Sheet sheet = book.getSheet(i);
            // A sheet is the right one only when its column info at start is this very object,
            // compared by identity.
            if (sheet.getColumnModel() == null || sheet.getColumnInfos().getColumnInfo(start) != this)
                continue;
            for (int row = sheet.getFirstRow(), last = sheet.getLastRow(); row <= last; row++)
                for (int col = start; col <= end; col++)
                    if (sheet.getCell(row, col).isDefined()) return true;
            // The sheet was found but had no content in these columns, so no other sheet is
            // checked.
            return false;
        }
        return false;
    }

    /** The book whose sheet this group describes; null for a group of no book. */
    protected Workbook getOwner() {
        return null;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }
}
