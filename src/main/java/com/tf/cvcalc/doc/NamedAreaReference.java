package com.tf.cvcalc.doc;

import com.tf.calc.doc.CalcWorkbook;

public class NamedAreaReference extends AreaReference {
    public NamedAreaReference(int firstRow, int firstCol, int lastRow, int lastCol) {
        super(firstRow, firstCol, lastRow, lastCol);
    }

    public int resolveIndex(CalcWorkbook book) {
        throw new UnsupportedOperationException();
    }
}
