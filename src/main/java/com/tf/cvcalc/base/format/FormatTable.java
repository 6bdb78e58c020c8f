package com.tf.cvcalc.base.format;

public class FormatTable {
    public FormatTable() {
    }

    public int addFormat(CellFormat format) {
        throw new UnsupportedOperationException();
    }

    public Object getFormat(short index) {
        throw new UnsupportedOperationException();
    }
}
