package com.tf.cvcalc.doc;

public class SheetAreaReference extends AreaReference {
    public SheetAreaReference(int firstRow, int firstCol, int lastRow, int lastCol) {
        super(firstRow, firstCol, lastRow, lastCol);
    }
}
