package com.tf.cvcalc.doc;

public class ExternalAreaReference extends AreaReference {
    public ExternalAreaReference(int firstRow, int firstCol, int lastRow, int lastCol) {
        super(firstRow, firstCol, lastRow, lastCol);
    }
}
