package com.tf.calc.doc.util;

import com.tf.calc.doc.Cell;

public class FormulaMove {
    public FormulaMove(CellSorter sorter, Cell cell, int offset) {
        throw new UnsupportedOperationException();
    }

    public Cell getCell() {
        throw new UnsupportedOperationException();
    }

    public int getOffset() {
        throw new UnsupportedOperationException();
    }
}
