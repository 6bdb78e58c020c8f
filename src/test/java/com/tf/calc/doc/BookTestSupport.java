/*
 * Creates books and writes numbers, texts and formulas into them through row stores; each writer
 * fetches the row or creates it first, so cells of rows that don't exist yet can be written.
 * formula parses its text with the book's parser before the write and then registers the cell for
 * calculation.
 */
package com.tf.calc.doc;

import com.tf.calc.doc.formula.FormulaException;

/**
 * Builds books for the tests as an application does.
 */
final class BookTestSupport {
    private BookTestSupport() {
    }

    static CalcWorkbook newBook(int sheets) {
        CalcWorkbook book = new CalcWorkbook();
        book.initialize();
        book.allocateSheets(sheets);
        return book;
    }

    static CellStore row(CalcWorkbook book, int sheet, int row) {
        SheetDocument s = (SheetDocument) book.getSheet(sheet);
        CellStore r = (CellStore) s.getRow(row);
        // A null from getRow means the row has to be made first.
        return r != null ? r : (CellStore) s.createRow(row);
    }

    static void number(CalcWorkbook book, int sheet, int row, int col, double value) {
        row(book, sheet, row).setCellRecord(0, row, col, null, Double.doubleToLongBits(value), (byte) 0, (short) 0);
    }

    static void text(CalcWorkbook book, int sheet, int row, int col, String text) {
        row(book, sheet, row).setStringCell(0, row, col, null, text, (byte) 0, (short) 0);
    }

    static byte[] parse(CalcWorkbook book, String text) throws FormulaException {
        return book.getFormulaContext().getParser().parse(text);
    }

    /** Writes the formula text into a cell and registers the cell with the engine. */
    static Cell formula(CalcWorkbook book, int sheet, int row, int col, String text) throws FormulaException {
        // The row is fetched, and maybe created, before parse runs, so a FormulaException can
        // leave a new row with no cells behind.
        row(book, sheet, row).setCellRecord(0, row, col, parse(book, text), 0L, (byte) 0, (short) 0);
        Cell c = (Cell) book.getSheet(sheet).getCell(row, col);
        ((SheetDocument) book.getSheet(sheet)).addToCalc(c);
        return c;
    }
}
