/*
 * Exercises CellStore, the record store of one sheet row, by clearing a span of columns, clearing
 * all but an excepted span, and cloning a row.
 */
package com.tf.calc.doc;

import static org.junit.Assert.*;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.util.IndexSpan;
import com.tf.cvcalc.doc.RowRecord;

import org.junit.Test;

public class RowStorageTest {
    private final CalcWorkbook book = BookTestSupport.newBook(1);
    private final SheetDocument sheet = (SheetDocument) book.getSheet(0);

    private Cell formula(int row, int col, String text) throws Exception {
        return BookTestSupport.formula(book, 0, row, col, text);
    }

    @Test
    public void clearingDropsCellsAndFormulasButKeepsFormattedEmptyCells() throws Exception {
        CellFormat f = (CellFormat) book.getStyleModel().getFormat((short) 0).clone();
        f.setModified(true);
        short xf = (short) book.getFormatTable().addFormat(f);
        BookTestSupport.number(book, 0, 0, 0, 2);
        Cell cleared = formula(0, 1, "=A1+1");
        Cell kept = formula(1, 0, "=A1*3");
        sheet.setCellFormat(0, 2, xf);
        CellStore row = BookTestSupport.row(book, 0, 0);
        // D1 gets the number 4 written straight as raw double bits, with no formula.
        row.setCellRecord(xf, 0, 3, null, Double.doubleToLongBits(4), (byte) 0, (short) 0);
        // Cloned before clearing, so the copy must still hold every cell afterwards.
        CellStore copy = (CellStore) row.clone();

        // Spans are inclusive: columns 1 to 9 cover B1, C1 and D1 but not A1.
        row.clearRange(new IndexSpan(1, 9));

        assertEquals(2, sheet.getNumberValue(0, 0), 0);
        assertFalse(sheet.getCell(0, 1).isDefined());
        assertFalse(sheet.getCell(0, 3).isDefined());
        // C1 survives as a blank record because its format is marked modified, and that record
        // also keeps the row's last column at 2.
        assertEquals(xf, ((RowRecord.Blank) row.getElement(2)).getXfIndex());
        assertEquals(2, row.getColumnRange().getEnd());
        // Inserting a sheet renumbers only the formulas still registered: the kept one in the
        // second row moves to sheet 1, while the cleared one stays at 0.
        book.insertSheet(0, "First");
        assertEquals(1, kept.getSheetIndex());
        assertEquals(0, cleared.getSheetIndex());

        Cell copied = (Cell) copy.getCell(1);
        // The clone holds its own cell objects with equal formula bytes.
        assertNotSame(cleared, copied);
        assertArrayEquals(cleared.getFormula(), copied.getFormula());
        assertEquals(xf, ((RowRecord.Blank) copy.getElement(2)).getXfIndex());
        assertEquals(4, copy.getCell(3).getNumber(), 0);
    }

    @Test
    public void clearExceptLeavesTheExceptedColumns() {
        for (int c = 0; c < 4; c++) BookTestSupport.number(book, 0, 0, c, c);
        CellStore row = BookTestSupport.row(book, 0, 0);
        // Columns 0 to 2 are cleared except column 1, and column 3 lies outside the span and is
        // untouched.
        row.clearExcept(new IndexSpan(0, 2), new IndexSpan(1, 1));
        assertFalse(sheet.getCell(0, 0).isDefined());
        assertEquals(1, sheet.getNumberValue(0, 1), 0);
        assertFalse(sheet.getCell(0, 2).isDefined());
        assertEquals(3, sheet.getNumberValue(0, 3), 0);
        row.clearExcept(new IndexSpan(0, 9), null);
        // With no exception every cell goes, and an empty row reports a last column of -1.
        assertEquals(-1, row.getColumnRange().getEnd());
    }
}
