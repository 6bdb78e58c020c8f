package com.tf.calc.doc.formula;

import com.tf.calc.doc.RowSet;

import com.tf.calc.doc.CalcWorkbook;
import com.tf.calc.doc.RowSet;
import com.tf.cvcalc.doc.RangeSelection;
import com.tf.cvcalc.doc.Workbook;

public class FormulaUtil {
    public static void applyStyle(Workbook book, byte[] tokens, int count, int row, RangeSelection range, int reservedTime, boolean forUndo) {
        throw new UnsupportedOperationException();
    }

    public static RowSet replaceAttr(Workbook book, byte[] tokens, int count, int row, RangeSelection range, int offset, RangeSelection pasted) {
        throw new UnsupportedOperationException();
    }

    public static void setAttr(Workbook book, byte[] tokens, int row, RangeSelection range) {
        throw new UnsupportedOperationException();
    }

    public static void adjustReferences(Workbook book, byte[] formula, int sheetIndex, int command, RangeSelection source, int rowDiff, boolean isRow) {
        throw new UnsupportedOperationException();
    }

    public static byte[] replaceReferences(Workbook book, byte[] formula, int sheetIndex, int command, RangeSelection cross, int newCommand, RangeSelection source) {
        throw new UnsupportedOperationException();
    }

    public static void updateReferences(Workbook book, byte[] formula, int command, RangeSelection range) {
        throw new UnsupportedOperationException();
    }

    public static void shiftReferencesBack(Workbook book, byte[] formula, int type) {
        throw new UnsupportedOperationException();
    }

    public static void shiftReferencesForward(Workbook book, byte[] formula, int type) {
        throw new UnsupportedOperationException();
    }

    public static void shiftSheetReferences(CalcWorkbook book, byte[] formula, int sheetIndex, int delta) {
        throw new UnsupportedOperationException();
    }

    public static void replaceSheetReferences(CalcWorkbook book, byte[] formula, int fromSheet, int toSheet) {
        throw new UnsupportedOperationException();
    }

    public static void shiftReferences(CalcWorkbook book, byte[] formula, int dc, int dr) {
        throw new UnsupportedOperationException();
    }
}
