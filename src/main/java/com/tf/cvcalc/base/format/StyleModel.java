package com.tf.cvcalc.base.format;

public class StyleModel {
    public Object getFormat(short index) {
        throw new UnsupportedOperationException();
    }

    public int addFormat(CellFormat format) {
        throw new UnsupportedOperationException();
    }
}
