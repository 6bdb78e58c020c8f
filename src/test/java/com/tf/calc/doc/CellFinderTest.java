/*
 * Tests the book's cell finders on one sheet: fill writes typed cells from short strings, select
 * replaces the selection with a parsed range, the finder rewrites the selection, and cells lists
 * the result cell by cell while checking that no two ranges overlap. assertNothingFound covers the
 * case where a finder throws.
 */
package com.tf.calc.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.tf.cvcalc.base.util.BaseCell;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.RangeSelection;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

/**
 * The selection finders of the book: search, current region, row and column differences, all
 * cells, the insert range and the blocks of filled cells.
 */
public class CellFinderTest {
    private final CalcWorkbook book = BookTestSupport.newBook(1);
    private final SheetDocument sheet = (SheetDocument) book.getSheet(0);

    /**
     * Fills the sheet from the top row: a digit is a number, a lower-case letter a text, T a
     * logical, E an error, F a formula, '.' an empty cell; a row "-" is not created.
     */
    private void fill(String... rows) {
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length(); c++) {
                char ch = rows[r].charAt(c);
                if (ch == '-' || ch == '.') continue;
                // The row is created only for a filled character, so a row of only '-' or '.'
                // characters never exists.
                CellStore row = BookTestSupport.row(book, 0, r);
                // ch - '0' gives the digit, e.g. '7' becomes 7.0; T and E write value bits
                // carrying the logical or error tag, and any other character a one-byte formula
                // with the cached value 1.
                if (Character.isDigit(ch)) BookTestSupport.number(book, 0, r, c, ch - '0');
                else if (Character.isLowerCase(ch)) BookTestSupport.text(book, 0, r, c, String.valueOf(ch));
                else if (ch == 'T') row.setCellRecord(0, r, c, null, BaseCell.BOOLEAN_TAG | 1, (byte) 0, (short) 0);
                else if (ch == 'E') row.setCellRecord(0, r, c, null, BaseCell.ERROR_TAG | 1, (byte) 0, (short) 0);
                else row.setCellRecord(0, r, c, new byte[] {1}, Double.doubleToLongBits(1), (byte) 0, (short) 0);
            }
        }
    }

    private void select(String range) {
        RangeSelection r = new RangeSelection();
        RangeSelection.parse(r, range.toCharArray(), 0, range.length());
        sheet.setSelection(new CellRange(0, r));
    }

    /** The cells of the selection, each named once: a cell in two ranges fails. */
    private String cells() {
        TreeSet<String> names = new TreeSet<String>();
        // Each range is walked cell by cell and named as a one-cell range, so row 1, column 2
        // becomes C2; a failed add means two ranges overlap.
        for (RangeSelection r : sheet.getSelection().getRanges())
            for (int row = r.getFirstRow(); row <= r.getLastRow(); row++)
                for (int col = r.getFirstColumn(); col <= r.getLastColumn(); col++)
                    if (!names.add(new RangeSelection(row, col, row, col).toString())) fail("twice: " + row + "," + col);
        return names.toString();
    }

    private SearchCriteria criteria(boolean formulas, boolean text, boolean numbers, boolean logicals, boolean errors) {
        SearchCriteria c = new SearchCriteria();
        c.formulas = formulas;
        c.text = text;
        c.numbers = numbers;
        c.logicals = logicals;
        c.errors = errors;
        return c;
    }

    /** Asserts that job fails with the resource message and leaves the selection alone. */
    private void assertNothingFound(Job job) {
        CellRange before = sheet.getSelection();
        try {
            // fail throws an AssertionError, which is not an Exception, so a finder that returns
            // normally is not swallowed by the catch below.
            job.run();
            fail("cells found: " + cells());
        } catch (Exception e) {
            assertEquals("No cells were found.", e.getMessage());
        }
        assertSame(before, sheet.getSelection());
    }

    private interface Job {
        void run() throws Exception;
    }

    @Test
    public void searchCellsSelectsExactlyTheMatchingCellsInDisjointRanges() throws Exception {
        fill("1a.2", "3bTE", "-", "cF4d", "5678", "TT.E");
        select("A1:F5"); // clipped to the used columns, down to row 5
        // Texts and numbers without formulas: B4 is left out, and row 6 lies below the selection.
        book.searchCells(criteria(false, true, true, false, false));
        assertEquals(new TreeSet<String>(Arrays.asList("A1", "A2", "A4", "A5", "B1", "B2", "B5", "C4",
                "C5", "D1", "D4", "D5")).toString(), cells());

        select("B2"); // one cell: the used area
        // A single selected cell searches the used area A1:D6, so the logicals and errors of row 6
        // are found too.
        book.searchCells(criteria(false, false, false, true, true));
        assertEquals("[A6, B6, C2, D2, D6]", cells());

        select("B2");
        // With formulas on, only the formula B4 is expected, not the number constants.
        book.searchCells(criteria(true, false, true, false, false));
        assertEquals("[B4]", cells());

        assertNothingFound(() -> book.searchCells(criteria(false, false, false, false, false)));
    }

    @Test
    public void selectSurroundingCellsTakesTheRegionAndDropsAnEmptyEdgeRow() {
        // Rows 3 to 5 hold a ring B3:D5 around the empty C4; F9 is far off and stays outside every
        // region.
        fill("-", "-", ".111", ".1.1", ".111", "-", "-", "-", ".....1");
        select("C4");
        book.selectSurroundingCells(false);
        assertEquals("[B3:D5]", Arrays.toString(sheet.getSelection().getRanges()));

        select("C2");
        // C2 lies in row 2, which doesn't exist, just above the ring; with false the region keeps
        // that empty row as B2:D5.
        book.selectSurroundingCells(false);
        assertEquals("[B2:D5]", Arrays.toString(sheet.getSelection().getRanges()));
        select("C2");
        // true drops the empty edge row, above the ring or, for C6, below it.
        book.selectSurroundingCells(true);
        assertEquals("[B3:D5]", Arrays.toString(sheet.getSelection().getRanges()));
        select("C6");
        book.selectSurroundingCells(true);
        assertEquals("[B3:D5]", Arrays.toString(sheet.getSelection().getRanges()));
    }

    @Test
    public void collectRowAndColumnCellsTakeTheKeyFromTheActiveCell() throws Exception {
        fill("112", "343", "x.5");
        select("A1:C3");
        // With the active cell still at A1, as the result shows, each row is compared with its
        // column A cell: C1 (2 against 1), B2 (4 against 3), C3 (5 against x); the empty B3 is
        // never found.
        book.collectRowCells();
        assertEquals("[B2, C1, C3]", cells());
        select("A1:C3");
        // The key column becomes C: row 1 gives A1 and B1 (1 against 2), row 2 only B2 (4 against
        // 3), row 3 only A3.
        sheet.getSelection().setActiveCell(0, 1, 2);
        book.collectRowCells();
        assertEquals("[A1, A3, B1, B2]", cells());

        select("A1:C3");
        book.collectColumnCells();
        assertEquals("[A2, A3, B2, C2, C3]", cells());
        select("A1:C3");
        // With the key row 3 nothing in column B is found, as its key cell B3 is empty.
        sheet.getSelection().setActiveCell(0, 2, 0);
        book.collectColumnCells();
        assertEquals("[A1, A2, C1, C2]", cells());

        select("D1:D3");
        assertNothingFound(() -> book.collectColumnCells());
    }

    @Test(timeout = 10000)
    public void collectAllCellsCoversTheSheetInBlocksEndingAtDataRows() throws Exception {
        fill("-", "-", ".1", "-", "-", "...1");
        book.collectAllCells();
        // Filled cells in rows 3 and 6 end the first two blocks; the last block runs from row 7 to
        // the sheet's last row.
        assertEquals("[A1:IV3, A4:IV6, A7:IV65536]", Arrays.toString(sheet.getSelection().getRanges()));
    }

    @Test
    public void selectSheetRangeSelectsTheActiveRowToItsLastCell() {
        fill("-", "-", "-", "-", "-", "...1");
        select("C6");
        book.selectSheetRange();
        assertEquals("[A6:D6]", Arrays.toString(sheet.getSelection().getRanges()));
    }

    @Test
    public void applyFilterSelectsTheFilledAndMergedOverCells() throws Exception {
        // Row 2 does not exist: only B2, covered by the merge B1:B2, belongs to a block.
        fill("12", "-", "3.4");
        sheet.getMergeModel().addRange(new RangeSelection(0, 1, 1, 1));
        select("A1:D5");
        book.applyFilter();
        assertEquals("[A1, A3, B1, B2, C3]", cells());

        sheet.setSelection(new CellRange(0, new RangeSelection(0, 0, RangeSelection.MAX_ROW, RangeSelection.MAX_COLUMN)));
        book.applyFilter();
        assertEquals("[A1, A3, B1, B2, C3]", cells());
        // Selecting the whole sheet gives the same cells, and the selection is no longer the whole
        // sheet.
        assertFalse(sheet.getSelection().isAll());

        select("A2:C2");
        // Row 2 doesn't exist, and with the merge cleared A2:C2 holds nothing to find.
        sheet.getMergeModel().clear();
        assertNothingFound(() -> book.applyFilter());
    }

    @Test
    public void applyFilterMakesOneBlockOfAColumnOfFilledCells() throws Exception {
        fill("1", "2", "3");
        select("A1:A3");
        book.applyFilter();
        // Three filled cells in a column come out as one range A1:A3, not as three single cells.
        assertEquals(1, sheet.getSelection().getRangeCount());
        assertEquals("[A1, A2, A3]", cells());
    }
}
