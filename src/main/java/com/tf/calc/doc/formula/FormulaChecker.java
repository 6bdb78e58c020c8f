package com.tf.calc.doc.formula;

import com.tf.calc.doc.CalcWorkbook;

public class FormulaChecker {
    public static int check(CalcWorkbook book, byte[] formula) {
        throw new UnsupportedOperationException();
    }

    public static boolean isVolatile(CalcWorkbook book, byte[] formula) {
        throw new UnsupportedOperationException();
    }

    public static boolean hasExternalReference(CalcWorkbook book, byte[] formula) {
        throw new UnsupportedOperationException();
    }
}
