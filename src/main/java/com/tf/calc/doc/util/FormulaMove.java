/*
 * Immutable pair of a formula cell and the line offset it moved by; both are set once at
 * construction and read through getters.
 */
package com.tf.calc.doc.util;

import com.tf.calc.doc.Cell;

/**
 * A pending shift of one formula cell by the lines it was sorted over (rows when sorting rows,
 * else columns).
 */
public class FormulaMove {
    private final Cell cell;
    private final int offset;

    public FormulaMove(CellSorter sorter, Cell cell, int offset) {
        this.cell = cell;
        this.offset = offset;
    }

    public Cell getCell() {
        return cell;
    }

    public int getOffset() {
        return offset;
    }
}
