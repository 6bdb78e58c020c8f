/*
 * Holds an array of cell areas and a dirty flag; a null or zero-length array counts as empty.
 */
package com.tf.calc.doc;

import com.tf.cvcalc.doc.CellArea;

public class RangeHolder {
    private CellArea[] ranges;
    /**
     * Starts false and changes only through setDirty.
     */
    private boolean dirty = false;

    public CellArea[] getRanges() {
        return ranges;
    }

    public void setRanges(CellArea[] ranges) {
        this.ranges = ranges;
    }

    public boolean isEmpty() {
        return ranges == null || ranges.length == 0;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
