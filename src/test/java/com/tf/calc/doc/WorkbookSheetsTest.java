/*
 * Exercises how CalcWorkbook keeps its sheet list. Default names, inserting, moving, hiding and
 * removing sheets are checked while the active index, the first visible sheet and each selection's
 * sheet index follow along. Case-insensitive name checks and chart naming are covered too.
 */
package com.tf.calc.doc;

import static org.junit.Assert.*;

import com.tf.cvcalc.doc.Sheet;
import org.junit.Test;

public class WorkbookSheetsTest {

    /**
     * Joins sheet names with commas so a whole order is checked in one comparison.
     */
    private static String names(CalcWorkbook book) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < book.getSheetCount(); i++)
            b.append(i == 0 ? "" : ",").append(book.getSheet(i).getName());
        return b.toString();
    }

    /**
     * Every selection must carry its sheet's current position, so this is rechecked after each
     * reordering.
     */
    private static void assertSelectionsNumbered(CalcWorkbook book) {
        for (int i = 0; i < book.getSheetCount(); i++)
            assertEquals(i, book.getSheet(i).getSelection().getSheetIndex());
    }

    @Test
    public void newBookHasNumberedSheetsWithSelections() {
        CalcWorkbook book = BookTestSupport.newBook(3);
        assertEquals("Sheet1,Sheet2,Sheet3", names(book));
        assertEquals(0, book.getActiveSheetIndex());
        assertSelectionsNumbered(book);
        assertTrue(book.getSheet(2).getSelection().isSingleCell());
    }

    @Test
    public void newSheetTakesActivePositionAndNextFreeName() {
        CalcWorkbook book = BookTestSupport.newBook(3);
        book.setActiveSheet(1);
        // The new sheet goes in at the active position 1 and takes Sheet4, the first number not in
        // use.
        book.resetActiveSheetName();
        assertEquals("Sheet1,Sheet4,Sheet2,Sheet3", names(book));
        assertSelectionsNumbered(book);
        // a name taken in another letter case is skipped
        book.insertSheet(0, "sheet5");
        book.resetActiveSheetName();
        assertEquals("sheet5,Sheet6,Sheet1,Sheet4,Sheet2,Sheet3", names(book));
    }

    @Test
    public void removeMoveAndHideKeepActiveAndVisibleSheetsRight() {
        CalcWorkbook book = BookTestSupport.newBook(5);
        book.setActiveSheet(1);
        // moveSheet moves the active sheet in front of the given position in the old order: in
        // front of Sheet5 puts Sheet2 at index 3, and the active index follows it. Moving in front
        // of itself or of its right neighbour changes nothing.
        book.moveSheet(4);
        assertEquals("Sheet1,Sheet3,Sheet4,Sheet2,Sheet5", names(book));
        assertEquals(3, book.getActiveSheetIndex());
        assertSelectionsNumbered(book);
        book.moveSheet(3);
        book.moveSheet(4);
        assertEquals("Sheet1,Sheet3,Sheet4,Sheet2,Sheet5", names(book));
        book.moveSheet(0);
        assertEquals("Sheet2,Sheet1,Sheet3,Sheet4,Sheet5", names(book));
        assertEquals(0, book.getActiveSheetIndex());

        // Hiding the active first sheet makes index 1 both the first visible and the active sheet,
        // and unhiding sheet 0 makes it both again.
        book.hideActiveSheet();
        assertEquals(1, book.getFirstVisibleSheet());
        assertEquals(1, book.getActiveSheetIndex());
        book.unhideSheet(0);
        assertEquals(0, book.getFirstVisibleSheet());
        assertEquals(0, book.getActiveSheetIndex());

        book.setActiveSheet(4);
        // Removing the last sheet makes its left neighbour, index 3, active.
        book.removeActiveSheet();
        assertEquals("Sheet2,Sheet1,Sheet3,Sheet4", names(book));
        assertEquals(3, book.getActiveSheetIndex());
        book.removeSheet(0);
        assertEquals("Sheet1,Sheet3,Sheet4", names(book));
        assertSelectionsNumbered(book);
        // Name lookup ignores letter case.
        assertTrue(book.hasSheetNamed("SHEET3"));
        assertFalse(book.hasSheetNamed("Sheet2"));
    }

    @Test
    public void removingASheetKeepsTheActiveAndFirstVisibleSheets() {
        CalcWorkbook book = BookTestSupport.newBook(5);
        book.setActiveSheet(3);
        // Removing a sheet before the active one shifts the active index down so it stays on
        // Sheet4. Removing the hidden first sheet makes the new index 0 the first visible one.
        book.removeSheet(1);
        assertEquals(2, book.getActiveSheetIndex());
        book.setActiveSheet(0);
        book.hideActiveSheet();
        book.removeSheet(0);
        assertEquals(0, book.getFirstVisibleSheet());
    }

    @Test
    public void chartNamesSkipSheetNamesInUse() {
        CalcWorkbook book = BookTestSupport.newBook(1);
        // Names already used by sheets are skipped: with Chart1 and Chart2 taken the next name is
        // Chart3, and it stays Chart3 even after resetChartIndex and removing the Chart1 sheet.
        assertEquals("Chart1", book.nextChartName());
        book.insertSheet(1, "Chart1");
        book.insertSheet(2, "Chart2");
        assertEquals("Chart3", book.nextChartName());
        book.resetChartIndex();
        book.removeSheet(1);
        assertEquals("Chart3", book.nextChartName());
        assertEquals("Sheet", Sheet.DEFAULT_NAME);
    }
}
