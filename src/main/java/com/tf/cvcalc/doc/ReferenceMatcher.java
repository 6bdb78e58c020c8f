package com.tf.cvcalc.doc;

import com.tf.calc.doc.CalcWorkbook;

public class ReferenceMatcher {
    public static boolean refersTo(CalcWorkbook book, byte[] formula, int sheet, int firstRow, int firstCol, int lastRow, int lastCol) {
        throw new UnsupportedOperationException();
    }
}
