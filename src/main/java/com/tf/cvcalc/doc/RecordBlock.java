/*
 * Holds up to SIZE row-record slots starting at a fixed row, tracks the span up to the highest
 * slot ever filled, and is marked changed on every write. Subclasses supply new row records for
 * the block's sheet.
 */
package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.IndexSpan;

/**
 * A block of up to 16 row records of a sheet, starting at a row index.
 */
public abstract class RecordBlock {
    /** The number of slots of a block. */
    public static final int SIZE = 16;

    private final Sheet sheet;
    private final int start;
    private final Object[] items = new Object[SIZE];
    private final IndexSpan bounds;
    private boolean changed;

    protected RecordBlock(Sheet sheet, int start) {
        this.sheet = sheet;
        this.start = start;
        // Starts as an empty span, its end one below its start until a slot is filled.
        this.bounds = new IndexSpan(start, start - 1);
    }

    /** A new, empty row record for this block's sheet. */
    protected abstract RowRecord createFormat();

    public Object[] getItems() {
        return items;
    }

    public void setItem(int offset, Object item) {
        items[offset] = item;
        // The end only grows: a block starting at 32 with setItem(5, x) ends at 37, and clearing a
        // slot with null leaves the end as it was. offset must be 0..15.
        if (item != null && start + offset > bounds.getEnd())
            bounds.setEnd(start + offset);
        // Set on every write, null included.
        markChanged();
    }

    public int getStart() {
        return start;
    }

    /** The used span: from the start to the last slot set. */
    public IndexSpan getBounds() {
        return bounds;
    }

    public void markChanged() {
        changed = true;
    }

    public Sheet getSheet() {
        return sheet;
    }
}
