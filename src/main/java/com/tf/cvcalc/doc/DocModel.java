package com.tf.cvcalc.doc;

public class DocModel {
    public Workbook getWorkbook() {
        throw new UnsupportedOperationException();
    }

    public int getSheetIndex() {
        throw new UnsupportedOperationException();
    }
}
