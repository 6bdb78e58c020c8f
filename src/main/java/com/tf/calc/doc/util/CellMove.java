package com.tf.calc.doc.util;

import com.tf.cvcalc.doc.CellEntry;

public class CellMove {
    public CellMove(CellSorter sorter, CellEntry entry, int row, int col) {
        throw new UnsupportedOperationException();
    }

    public CellEntry getEntry() {
        throw new UnsupportedOperationException();
    }

    public int getColumn() {
        throw new UnsupportedOperationException();
    }

    public int getRow() {
        throw new UnsupportedOperationException();
    }
}
