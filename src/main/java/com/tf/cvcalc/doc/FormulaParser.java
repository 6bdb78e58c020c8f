/*
 * Holds a list of ranges on one sheet (through CellRange), either built by hand or read from
 * formula token bytes. create walks the tokens, keeps the sheet and reference flags of the first
 * usable reference, and adds one range per reference. toFormula turns the first range back into a
 * single reference token, using those flags together with the absolute and chart switches. equals
 * and hashCode compare the sheet, the ranges and the source bytes.
 */
package com.tf.cvcalc.doc;

import com.tf.calc.doc.CalcWorkbook;
import com.tf.calc.doc.formula.FormulaChecker;
import com.tf.calc.doc.formula.Tokens;

import java.util.Arrays;

/**
 * A list of ranges on one sheet, handed to the book as a selection or a change; also the parsed
 * form of a reference formula (the static factories).
 */
public class FormulaParser extends CellRange {
    /** The bytes it was read from; null for a range list. */
    private byte[] formula;
    /**
     * The flag bits of the first kept reference; toFormula reuses its $ and AREA bits.
     */
    private int flags;
    private boolean absolute;
    private boolean chart;

    public FormulaParser() {
        super();
    }

    public FormulaParser(int sheetIndex, RangeSelection range) {
        super(sheetIndex, range);
    }

    public FormulaParser(int sheetIndex, int row, int lastCol) {
        // Covers one row, from column 0 through lastCol.
        super(sheetIndex, new RangeSelection(row, 0, row, lastCol));
    }

    /**
     * The references of formula bytes as ranges, in order, or null when the bytes are no formula.
     * The sheet index and flags are those of the first reference; a reference without a sheet,
     * or a formula without references, is read on the active sheet. References into another
     * book, and #REF!s, are left out.
     */
    public static FormulaParser create(Workbook book, byte[] formula) {
        // A result of 0 from the checker is taken as "not a formula", so no parser is built.
        if (FormulaChecker.check((CalcWorkbook) book, formula) == 0) return null;
        FormulaParser p = new FormulaParser();
        // Copied, so later changes to the caller's array do not alter equals or hashCode.
        p.formula = formula.clone();
        p.setSheetIndex(book.getActiveSheetIndex());
        // Steps token by token using each token's size; only REF tokens add ranges.
        for (int pos = 0; pos < formula.length; pos += Tokens.size(formula, pos)) {
            if (formula[pos] != Tokens.REF) continue;
            int[] r = Tokens.readRef(formula, pos);
            // As the next lines read it, r holds the sheet, first row, first column, last row,
            // last column and flags, in that order.
            if ((r[5] & (Tokens.EXTERNAL | Tokens.INVALID)) != 0) continue;
            // Only the first kept reference sets the sheet and flags; e.g. for Sheet2!A1 followed
            // by Sheet3!B2, both ranges are taken as lying on Sheet2's index.
            if (p.getRangeCount() == 0) {
                if ((r[5] & Tokens.SHEET) != 0) p.setSheetIndex(r[0]);
                p.flags = r[5];
            }
            p.add(new RangeSelection(r[1], r[2], r[3], r[4]));
        }
        return p;
    }

    /** As create. */
    public static FormulaParser parse(CalcWorkbook book, byte[] formula) {
        return create(book, formula);
    }

    /** The area of bytes that are one area reference (A1:B2) on a sheet of this book, or null. */
    public static FormulaParser fromAreaFormula(CalcWorkbook book, byte[] formula) {
        return isReference(formula, true) ? create(book, formula) : null;
    }

    /** The cell of bytes that are one cell reference (A1) on a sheet of this book, or null. */
    public static FormulaParser fromReferenceFormula(CalcWorkbook book, byte[] formula) {
        return isReference(formula, false) ? create(book, formula) : null;
    }

    private static boolean isReference(byte[] f, boolean area) {
        // Accepts only bytes that are exactly one reference token, neither external nor invalid,
        // whose AREA bit matches the kind asked for; anything else makes both factories return
        // null.
        return f != null && f.length == Tokens.REF_SIZE && f[0] == Tokens.REF
                && (f[13] & (Tokens.EXTERNAL | Tokens.INVALID)) == 0 && ((f[13] & Tokens.AREA) != 0) == area;
    }

    /**
     * The bytes of one reference to the first range on this sheet: a cell when it is one cell
     * read as such, else an area; its $ signs as read, or all of them when absolute or a chart
     * formula.
     */
    public byte[] toFormula(CalcWorkbook book) {
        RangeSelection r = getRange(0);
        int all = Tokens.COL1_ABS | Tokens.ROW1_ABS | Tokens.COL2_ABS | Tokens.ROW2_ABS;
        // absolute or chart forces all four $ bits, otherwise the bits as read are kept; SHEET is
        // always set. AREA is forced for a range of more than one cell and otherwise kept as read,
        // so B2 read from $B$2:$B$2 stays an area.
        int f = (absolute || chart ? all : flags & all) | Tokens.SHEET
                | (r.getRowCount() * r.getColumnCount() > 1 ? Tokens.AREA : flags & Tokens.AREA);
        // Only range 0 is written; any further ranges are dropped.
        return Tokens.ref(getSheetIndex(), r.getFirstRow(), r.getFirstColumn(), r.getLastRow(), r.getLastColumn(), f);
    }

    public void setAbsolute(boolean absolute) {
        this.absolute = absolute;
    }

    public void setChartFormula(boolean chart) {
        this.chart = chart;
    }

    /** The reference flags (see Tokens) of the first reference, 0 without one. */
    public int getFlags() {
        return flags;
    }

    /** Same sheet, same ranges and, when read from bytes, the same bytes. */
    public boolean equals(Object o) {
        if (!(o instanceof FormulaParser)) return false;
        FormulaParser p = (FormulaParser) o;
        // Two range lists that were never read from bytes both hold a null formula, which
        // Arrays.equals treats as equal, so they compare by sheet and ranges alone.
        return p.getSheetIndex() == getSheetIndex() && Arrays.equals(p.getRanges(), getRanges())
                && Arrays.equals(p.formula, formula);
    }

    public int hashCode() {
        // Leaving the ranges out still gives equal objects equal hashes, since equals also
        // requires equal bytes and an equal sheet.
        return Arrays.hashCode(formula) * 31 + getSheetIndex();
    }

    public void setRangeCount(int count) {
        setCount(count);
    }

    public void setRange(int index, int firstRow, int firstCol, int lastRow, int lastCol) {
        // All four bounds are set as given, with no ordering of first and last.
        RangeSelection r = getRange(index);
        r.setStartRow(firstRow);
        r.setStartColumn(firstCol);
        r.setEndRow(lastRow);
        r.setEndColumn(lastCol);
    }
}
