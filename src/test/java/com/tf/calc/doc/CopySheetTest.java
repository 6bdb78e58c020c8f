/*
 * Checks how CalcWorkbook copies a sheet: its cells, merges, selection, view settings and column
 * model. It also checks how copies are named, how error values survive copyCells, and that
 * copyCells carries the rows, column bounds and minRow. Each test builds a fresh workbook through
 * BookTestSupport and asserts on the copy at the target index.
 */
package com.tf.calc.doc;

import static org.junit.Assert.*;

import com.tf.cvcalc.base.util.BaseCell;
import com.tf.cvcalc.doc.RangeSelection;
import org.junit.Test;

public class CopySheetTest {

    @Test
    public void copyHoldsTheSameCellsMergesSelectionAndViewAndBecomesActive() {
        CalcWorkbook book = BookTestSupport.newBook(2);
        SheetDocument src = (SheetDocument) book.getSheet(0);
        BookTestSupport.number(book, 0, 1, 1, 42);
        BookTestSupport.text(book, 0, 3, 2, "hello");
        src.getMergeModel().addRange(new RangeSelection(5, 0, 6, 1));
        src.getSelection().getRange(0).setEndRow(4);
        src.setZoom(Integer.valueOf(150));
        src.setFreezePane("B2");
        // The zoom, freeze pane and column groups set here must all reappear on the copy.
        src.getColumnModel().setGroups("groups");

        book.copySheet(1);

        // The copy is named after the source with " (2)", placed at index 1 and made active. The
        // old Sheet2 moves to index 2, and its selection's sheet index follows.
        assertEquals("Sheet1 (2)", book.getSheet(1).getName());
        assertEquals(1, book.getActiveSheetIndex());
        SheetDocument dest = (SheetDocument) book.getSheet(1);
        assertEquals(42, dest.getNumberValue(1, 1), 0);
        assertEquals("hello", dest.getStringValue(3, 2));
        // Rows and merge ranges are copied as new objects with equal content.
        assertNotSame(src.getRow(1), dest.getRow(1));
        assertEquals(new RangeSelection(5, 0, 6, 1), dest.getMergeModel().getRange(0));
        assertNotSame(src.getMergeModel().getRange(0), dest.getMergeModel().getRange(0));
        // The copied selection takes the copy's own sheet index but keeps the range's last row of
        // 4.
        assertEquals(1, dest.getSelection().getSheetIndex());
        assertEquals(4, dest.getSelection().getRange(0).getLastRow());
        assertEquals(Integer.valueOf(150), dest.getZoom());
        assertEquals("B2", dest.getFreezePane());
        assertNotSame(src.getColumnModel(), dest.getColumnModel());
        assertEquals("groups", dest.getColumnModel().getGroups());
        assertEquals("Sheet2", book.getSheet(2).getName());
        assertEquals(2, book.getSheet(2).getSelection().getSheetIndex());
    }

    @Test
    public void copyNamesCountOnAndStayWithinThirtyOneCharacters() {
        CalcWorkbook book = BookTestSupport.newBook(1);
        book.insertSheet(0, "Data (3)");
        book.insertSheet(1, "Data (4)");
        book.setActiveSheet(0);
        book.copySheet(2);
        // "Data (3)" and "Data (4)" already exist, so copying "Data (3)" counts on to the next
        // free number, 5.
        assertEquals("Data (5)", book.getSheet(2).getName());

        String longName = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcd";
        book.insertSheet(0, longName);
        book.setActiveSheet(0);
        book.copySheet(1);
        // The 30-character name is cut to 27 characters so that, with " (2)" added, the result is
        // exactly 31.
        assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZa (2)", book.getSheet(1).getName());
    }

    @Test
    public void copiedErrorValuesShowTheSameError() throws Exception {
        CalcWorkbook book = BookTestSupport.newBook(2);
        Cell div = BookTestSupport.formula(book, 0, 0, 0, "=B1/0");
        // The error value of the #DIV/0! formula is written as a plain value into row 1.
        BookTestSupport.row(book, 0, 1).setCellRecord(0, 1, 0, null, div.getValue(), (byte) 0, (short) 0);
        // a code that names no error shows as #VALUE!
        BookTestSupport.row(book, 0, 2).setCellRecord(0, 2, 0, null, BaseCell.ERROR_TAG | 7, (byte) 0, (short) 0);
        SheetDocument dest = (SheetDocument) book.getSheet(1);
        book.copyCells((SheetDocument) book.getSheet(0), dest);
        assertEquals("#DIV/0!", dest.getDisplayText(1, 0));
        assertEquals(4, dest.getCellType(1, 0));
        // After the copy, row 1 shows the same error with cell type 4, and the unnamed code in row
        // 2 shows #VALUE!.
        assertEquals("#VALUE!", dest.getDisplayText(2, 0));
    }

    @Test
    public void copyCellsCopiesTheRowsAndColumnModel() {
        CalcWorkbook book = BookTestSupport.newBook(2);
        BookTestSupport.text(book, 0, 0, 0, "a");
        BookTestSupport.number(book, 0, 9, 4, 1.5);
        SheetDocument src = (SheetDocument) book.getSheet(0);
        SheetDocument dest = (SheetDocument) book.getSheet(1);
        src.setMinRow(2);
        book.copyCells(src, dest);
        assertEquals("a", dest.getStringValue(0, 0));
        assertEquals(1.5, dest.getNumberValue(9, 4), 0);
        // The copy's column bounds follow the copied cells, whose last column is 4.
        assertEquals(4, dest.getLastColumn());
        assertEquals(2, dest.getMinRow());
    }
}
