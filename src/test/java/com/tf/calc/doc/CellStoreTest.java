/*
 * Checks that cells written into a row's CellStore are read back through the sheet with the right
 * type and value. It also checks that writing over a cell replaces it, and that a cloned row keeps
 * its own cells. BookTestSupport builds the workbook and writes numbers and text by sheet, row and
 * column.
 */
package com.tf.calc.doc;

import static org.junit.Assert.*;

import org.junit.Test;

public class CellStoreTest {

    @Test
    public void cellsWrittenToARowAreReadBackByTheSheet() {
        CalcWorkbook book = BookTestSupport.newBook(1);
        SheetDocument sheet = (SheetDocument) book.getSheet(0);
        // The clone test treats rows as CellStore, so createRow must hand one back.
        assertTrue(sheet.createRow(2) instanceof CellStore);
        BookTestSupport.number(book, 0, 2, 1, 12.5);
        BookTestSupport.text(book, 0, 2, 3, "abc");

        // The type codes seen here are 2 for a number, 1 for text, and 0 for an empty cell or for
        // a row that was never created (row 7).
        assertEquals(2, sheet.getCellType(2, 1));
        assertEquals(12.5, sheet.getNumberValue(2, 1), 0);
        assertEquals(1, sheet.getCellType(2, 3));
        assertEquals("abc", sheet.getStringValue(2, 3));
        assertEquals(0, sheet.getCellType(2, 2));
        assertEquals(0, sheet.getCellType(7, 0));
        assertTrue(sheet.hasCellValue(2, 1));
        assertFalse(sheet.hasCellValue(2, 2));
        // The bounds cover only occupied cells: the single row 2 and columns 1 to 3, with the
        // empty column 2 inside that span.
        assertEquals(2, sheet.getFirstRow());
        assertEquals(2, sheet.getLastRow());
        assertEquals(1, sheet.getFirstColumn());
        assertEquals(3, sheet.getLastColumn());

        // writing over a cell replaces it, whatever it held
        BookTestSupport.text(book, 0, 2, 1, "now text");
        BookTestSupport.number(book, 0, 2, 3, 7);
        assertEquals("now text", sheet.getStringValue(2, 1));
        assertEquals(7, sheet.getNumberValue(2, 3), 0);
        assertEquals(2, sheet.getCellType(2, 3));
    }

    @Test
    public void clonedRowKeepsTextsAndNumbersAndIsIndependent() {
        CalcWorkbook book = BookTestSupport.newBook(1);
        BookTestSupport.number(book, 0, 0, 0, -3);
        BookTestSupport.text(book, 0, 0, 4, "kept");
        CellStore row = BookTestSupport.row(book, 0, 0);
        CellStore copy = (CellStore) row.clone();
        assertEquals("kept", ((Cell) copy.getCell(4)).getText());
        assertEquals(-3, copy.getCell(0).getNumber(), 0);
        // The original is changed after cloning, and the copy must still read "kept", so clone
        // gives the copy cells of its own.
        row.setStringCell(0, 0, 4, null, "changed", (byte) 0, (short) 0);
        assertEquals("kept", ((Cell) copy.getCell(4)).getText());
    }
}
