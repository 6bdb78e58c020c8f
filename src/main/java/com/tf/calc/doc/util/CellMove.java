/*
 * Immutable record of where one cell entry must go after a sort: the entry plus the target row and
 * column, fixed at construction and read back through the getters.
 */
package com.tf.calc.doc.util;

import com.tf.cvcalc.doc.CellEntry;

/**
 * A pending move of a cell-anchored entry to the position its cell was sorted to.
 */
public class CellMove {
    private final CellEntry entry;
    private final int row;
    private final int col;

    public CellMove(CellSorter sorter, CellEntry entry, int row, int col) {
        this.entry = entry;
        this.row = row;
        this.col = col;
    }

    public CellEntry getEntry() {
        return entry;
    }

    public int getColumn() {
        return col;
    }

    public int getRow() {
        return row;
    }
}
