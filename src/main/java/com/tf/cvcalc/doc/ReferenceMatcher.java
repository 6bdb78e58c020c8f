/*
 * Decides whether formula bytes name exactly one given area of one sheet by parsing them as an
 * area formula, then as a single reference formula.
 */
package com.tf.cvcalc.doc;

import com.tf.calc.doc.CalcWorkbook;

/**
 * Tests what formula bytes refer to.
 */
public class ReferenceMatcher {
    /**
     * Whether the formula is one cell or area reference to exactly that area on sheet (a
     * reference without a sheet is read on the active sheet).
     */
    public static boolean refersTo(CalcWorkbook book, byte[] formula, int sheet, int firstRow, int firstCol, int lastRow, int lastCol) {
        FormulaParser p = FormulaParser.fromAreaFormula(book, formula);
        if (p == null) p = FormulaParser.fromReferenceFormula(book, formula);
        // The parse that succeeded supplies both checks: its sheet index, and its first range
        // compared by equals against the requested bounds.
        return p != null && p.getSheetIndex() == sheet
                && p.getRange(0).equals(new RangeSelection(firstRow, firstCol, lastRow, lastCol));
    }
}
