package com.tf.calc.doc.util;

public class MoveRecord {
    public MoveRecord(CellSorter sorter, Object unused) {
        throw new UnsupportedOperationException();
    }

    public void save(int row, int col) {
        throw new UnsupportedOperationException();
    }

    public void restore(int row, int col) {
        throw new UnsupportedOperationException();
    }
}
