package com.tf.cvcalc.doc;

import com.tf.calc.doc.CalcWorkbook;

/**
 * A list of ranges on one sheet, handed to the book as a selection or a change; also the parsed
 * form of a reference formula (the static factories).
 */
public class FormulaParser extends CellRange {
    public FormulaParser() {
        super();
    }

    public FormulaParser(int sheetIndex, RangeSelection range) {
        super(sheetIndex, range);
    }

    public FormulaParser(int sheetIndex, int row, int col) {
        super(sheetIndex, new RangeSelection(row, 0, row, col));
    }

    public static FormulaParser create(Workbook book, byte[] formula) {
        throw new UnsupportedOperationException();
    }

    public static FormulaParser parse(CalcWorkbook book, byte[] formula) {
        throw new UnsupportedOperationException();
    }

    public static FormulaParser fromAreaFormula(CalcWorkbook book, byte[] formula) {
        throw new UnsupportedOperationException();
    }

    public static FormulaParser fromReferenceFormula(CalcWorkbook book, byte[] formula) {
        throw new UnsupportedOperationException();
    }

    public byte[] toFormula(CalcWorkbook book) {
        throw new UnsupportedOperationException();
    }

    public void setAbsolute(boolean absolute) {
        throw new UnsupportedOperationException();
    }

    public void setChartFormula(boolean chart) {
        throw new UnsupportedOperationException();
    }

    public int getFlags() {
        throw new UnsupportedOperationException();
    }

    public void setRangeCount(int count) {
        setCount(count);
    }

    public void setRange(int index, int firstRow, int firstCol, int lastRow, int lastCol) {
        RangeSelection r = getRange(index);
        r.setStartRow(firstRow);
        r.setStartColumn(firstCol);
        r.setEndRow(lastRow);
        r.setEndColumn(lastCol);
    }
}
