/*
 * Tests CellSorter on one-sheet books: key builds a sort key from a field and a direction, sorter
 * adds the keys in order so the first one is primary, and column reads the shown texts back. Each
 * test writes cells and sometimes outline levels, merges or formulas, runs sort on a range or
 * sortSelection on the sheet's selection, and checks the texts, levels, refusals and events that
 * result; sortOutlined does this for rows or columns alike.
 */
package com.tf.calc.doc;

import static org.junit.Assert.*;

import static com.tf.calc.doc.BookTestSupport.*;

import com.tf.calc.doc.exception.SortException;
import com.tf.calc.doc.util.CellSorter;
import com.tf.calc.doc.util.SortListener;
import com.tf.cvcalc.base.util.BaseCell;
import com.tf.cvcalc.doc.CellEntry;
import com.tf.cvcalc.doc.RangeSelection;
import com.tf.cvcalc.view.ViewNotifier;
import org.junit.Test;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

/** The sort jobs, done as an application does them. */
public class CellSorterTest {

    static SortListener key(final int field, final boolean ascending) {
        return new SortListener() {
            public boolean isAscending() { return ascending; }
            public int getField() { return field; }
        };
    }

    static CellSorter sorter(CalcWorkbook book, boolean byRows, boolean caseSensitive, SortListener... keys) {
        CellSorter s = new CellSorter((SheetDocument) book.getSheet(0), null, byRows, caseSensitive);
        for (SortListener k : keys) s.addListener(k);
        return s;
    }

    /** The shown texts of column col, rows r0..r1, joined by commas. */
    static String column(CalcWorkbook book, int col, int r0, int r1) {
        StringBuilder b = new StringBuilder();
        for (int r = r0; r <= r1; r++)
            b.append(r > r0 ? "," : "").append(((SheetDocument) book.getSheet(0)).getDisplayText(r, col));
        return b.toString();
    }

    static void texts(CalcWorkbook book, int col, String... values) {
        for (int r = 0; r < values.length; r++) text(book, 0, r, col, values[r]);
    }

    static Cell formula(CalcWorkbook book, int r, int c, String text) throws Exception {
        return BookTestSupport.formula(book, 0, r, c, text);
    }

    static String sortedTexts(boolean caseSensitive, String... values) throws Exception {
        CalcWorkbook book = newBook(1);
        texts(book, 0, values);
        sorter(book, true, caseSensitive, key(0, true)).sort(new RangeSelection(0, 0, values.length - 1, 0));
        return column(book, 0, 0, values.length - 1);
    }

    @Test
    public void oneKeyPutsNumbersTextsOthersAndBlanksLast() throws Exception {
        for (boolean ascending : new boolean[] {true, false}) {
            CalcWorkbook book = newBook(1);
            number(book, 0, 0, 0, 3);
            text(book, 0, 1, 0, "pear");
            // Row 2 holds a logical through the tagged value bits; row 3 gets only a format, which
            // makes it a blank cell with a style.
            row(book, 0, 2).setCellRecord(0, 2, 0, null, BaseCell.BOOLEAN_TAG | 1, (byte) 0, (short) 0);
            number(book, 0, 4, 0, 1);
            text(book, 0, 5, 0, "apple");
            texts(book, 1, "r0", "r1", "r2", "r3", "r4", "r5");
            book.getSheet(0).setCellStyle(3, 0, (short) 1);
            // Rows 0 to 5 of columns A and B; column B labels each row so its moves can be
            // followed.
            sorter(book, true, false, key(0, ascending)).sort(new RangeSelection(0, 0, 5, 1));
            if (ascending) {
                // Ascending gives the numbers 1 then 3, the texts, the logical, and the blank
                // formatted row last; column B shows the row order 4,0,5,1,2,3.
                assertEquals("1,3,apple,pear,TRUE,", column(book, 0, 0, 5));
                assertEquals("r4,r0,r5,r1,r2,r3", column(book, 1, 0, 5));
            } else {
                // Descending reverses the numbers, texts and logical but still leaves the blank
                // row last.
                assertEquals("TRUE,pear,apple,3,1,", column(book, 0, 0, 5));
                assertEquals("r2,r1,r5,r0,r4,r3", column(book, 1, 0, 5));
            }
            // the format of the blank cell went with it
            assertTrue(book.getSheet(0).getRow(5).getElement(0).hasFormat());
            assertFalse(book.getSheet(0).getRow(0).getElement(0).hasFormat());
            // moved cells know their new place
            Cell moved = (Cell) book.getSheet(0).getCell(0, 1);
            // The cell read at row 0, column B came from row 4 and reports row index 0.
            assertEquals(0, moved.getRowIndex());
        }
    }

    @Test
    public void textsFollowTheCollatorAndSpecialCharactersTheirList() throws Exception {
        // Case-sensitive: on equal letters the lower case comes first, and otherwise the letters
        // decide, so Banana sits between apple and cherry.
        assertEquals("a,A,b,B", sortedTexts(true, "B", "a", "b", "A"));
        assertEquals("apple,Banana,cherry", sortedTexts(true, "cherry", "Banana", "apple"));
        // Case-insensitive compares a and A as equal, so only the letters are checked, after
        // upper-casing.
        assertEquals("A,A,B,B,C", sortedTexts(false, "b", "A", "C", "a", "B").toUpperCase());
        // The expected order differs from the character codes (#, +, -, =), so it is the sorter's
        // order, not plain code order.
        assertEquals("-,#,+,=", sortedTexts(false, "=", "#", "-", "+"));
    }

    @Test
    public void furtherKeysSortTheRunsOfEqualValues() throws Exception {
        CalcWorkbook book = newBook(1);
        texts(book, 0, "y", "x", "x", "y", "x", "x");
        number(book, 0, 0, 1, 1);
        number(book, 0, 1, 1, 1);
        number(book, 0, 2, 1, 2);
        number(book, 0, 3, 1, 1);
        number(book, 0, 4, 1, 1);
        number(book, 0, 5, 1, 1);
        texts(book, 2, "b", "b", "c", "a", "a", "c", "z");
        // Row 6 has no key in column A, B = 0 and C = z, so it stays last as a blank key.
        number(book, 0, 6, 1, 0);
        // a shape anchored to the first row moves with it
        CellEntry shape = new CellEntry((short) 1, 0, 2, 0);
        ((SheetDocument) book.getSheet(0)).getCellStore().addEntry(shape);
        // Keys: A ascending, then B descending, then C ascending. The x row with B 2 comes first,
        // then the x rows with B 1 ordered by C as a, b, c, then the y rows as a, b.
        sorter(book, true, false, key(0, true), key(1, false), key(2, true)).sort(new RangeSelection(0, 0, 6, 2));
        assertEquals("x,x,x,x,y,y,", column(book, 0, 0, 6));
        assertEquals("2,1,1,1,1,1,0", column(book, 1, 0, 6));
        // the run of y just before the blank key is sorted too
        assertEquals("c,a,b,c,a,b,z", column(book, 2, 0, 6));
        // Row 0 (y, 1, b) ends up sixth, at index 5, and the shape anchored to it follows.
        assertEquals(5, shape.getRow());
    }

    @Test
    public void sortsColumnsByAKeyRow() throws Exception {
        CalcWorkbook book = newBook(1);
        number(book, 0, 0, 0, 3);
        number(book, 0, 0, 1, 1);
        number(book, 0, 0, 2, 2);
        text(book, 0, 1, 0, "c");
        text(book, 0, 1, 1, "a");
        text(book, 0, 1, 2, "b");
        // By columns: the key is row 1's numbers 3, 1, 2, and the texts of row 2 move with their
        // columns.
        sorter(book, false, false, key(0, true)).sort(new RangeSelection(0, 0, 1, 2));
        SheetDocument s = (SheetDocument) book.getSheet(0);
        assertEquals("1 2 3 a b c", s.getDisplayText(0, 0) + " " + s.getDisplayText(0, 1) + " " + s.getDisplayText(0, 2)
                + " " + s.getDisplayText(1, 0) + " " + s.getDisplayText(1, 1) + " " + s.getDisplayText(1, 2));
    }

    @Test
    public void customOrderPutsListedValuesFirstMatchingNumbersAsText() throws Exception {
        CalcWorkbook book = newBook(1);
        number(book, 0, 0, 0, 5);
        text(book, 0, 1, 0, "b");
        number(book, 0, 2, 0, 3);
        number(book, 0, 3, 0, 4);
        text(book, 0, 4, 0, "a");
        CellSorter s = sorter(book, true, false, key(0, true));
        // List entries are texts; 3 and 5 match the numbers by their shown text.
        s.setCustomOrder(new String[] {"a", "3", "5"});
        s.sort(new RangeSelection(0, 0, 4, 0));
        // Numbers still come before texts; within each, listed values come first in list order and
        // unlisted ones after: 3, 5, then 4; a, then b.
        assertEquals("3,5,4,a,b", column(book, 0, 0, 4));

        // a case-sensitive order matches its entries as written
        CalcWorkbook cased = newBook(1);
        texts(cased, 0, "Mid", "High", "Low");
        CellSorter c = sorter(cased, true, true, key(0, true));
        c.setCustomOrder(new String[] {"Low", "High"});
        c.sort(new RangeSelection(0, 0, 2, 0));
        assertEquals("Low,High,Mid", column(cased, 0, 0, 2));
    }

    @Test
    public void formulasMoveWithTheirRowsAndAreEvaluatedAgain() throws Exception {
        CalcWorkbook book = newBook(1);
        number(book, 0, 0, 0, 3);
        number(book, 0, 1, 0, 1);
        number(book, 0, 2, 0, 2);
        // B1 to B3 multiply the A cell of their own row by 10; C2 refers to a cell of another
        // book.
        for (int r = 0; r < 3; r++) formula(book, r, 1, "=A" + (r + 1) + "*10");
        formula(book, 1, 2, "=[Other]Sheet1!A1+1");
        byte[] external = ((Cell) book.getSheet(0).getCell(1, 2)).getFormula().clone();
        final ArrayList<String> events = new ArrayList<String>();
        PropertyChangeListener view = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) { events.add(e.getPropertyName()); }
        };
        ViewNotifier.getInstance().addPropertyChangeListener(view);
        try {
            sorter(book, true, false, key(0, true)).sort(new RangeSelection(0, 0, 2, 2));
        } finally {
            // ViewNotifier is one shared instance, so the listener is removed even when the sort
            // throws.
            ViewNotifier.getInstance().removePropertyChangeListener(view);
        }
        assertEquals("1,2,3", column(book, 0, 0, 2));
        // Each formula moved with its row and still reads the A cell of the row it now sits in,
        // giving 10, 20, 30.
        assertEquals("10,20,30", column(book, 1, 0, 2));
        for (int r = 0; r < 3; r++) {
            Cell c = (Cell) book.getSheet(0).getCell(r, 1);
            assertEquals("A" + (r + 1) + "*10", book.getFormulaContext().getFormatter().format(c.getFormula()).replace("=", ""));
            assertEquals(r, c.getRowIndex());
        }
        // the row with the external formula went to the top; the formula is left as it was
        assertArrayEquals(external, ((Cell) book.getSheet(0).getCell(0, 2)).getFormula());
        assertTrue(events.contains("cellContent"));
    }

    static String refusal(CellSorter s, RangeSelection range) throws Exception {
        try {
            // A null range makes sortSelection take the sheet's selection; success gives null, a
            // SortException its message.
            if (range == null) s.sortSelection(); else s.sort(range);
            return null;
        } catch (SortException e) {
            return e.getMessage();
        }
    }

    @Test
    public void refusesBadRangesAndClampsTheEndToTheUsedArea() throws Exception {
        CalcWorkbook book = newBook(1);
        for (int r = 0; r < 5; r++) number(book, 0, r, 0, 5 - r);
        SheetDocument sheet = (SheetDocument) book.getSheet(0);
        CellSorter s = sorter(book, true, false, key(0, true));
        try {
            s.sort(null);
            fail();
        } catch (SortException e) {
            assertEquals("NO_LIST", e.getMessage());
        }
        sheet.getMergeModel().addRange(new RangeSelection(0, 0, 1, 0));
        // A range that is exactly the merged area is refused as no list, one that holds it within
        // more rows as an invalid merge.
        assertEquals("NO_LIST", refusal(s, new RangeSelection(0, 0, 1, 0)));
        assertEquals("INVALID_MERGED_CELL", refusal(s, new RangeSelection(0, 0, 4, 0)));
        sheet.getMergeModel().clear();
        sheet.getSelection().add(new RangeSelection(3, 3, 4, 4));
        assertEquals("MULTIPLE_SELECTION", refusal(s, null));

        RangeSelection all = new RangeSelection(0, 0, 100, 10);
        // The passed range is shrunk in place to the used area A1:A5 before sorting.
        s.sort(all);
        assertEquals(4, all.getLastRow());
        assertEquals(0, all.getLastColumn());
        assertEquals("1,2,3,4,5", column(book, 0, 0, 4));
    }

    @Test
    public void groupedRowsStayWithTheirSummaryRow() throws Exception {
        CalcWorkbook book = newBook(1);
        text(book, 0, 0, 0, "Key");
        String[] keys = {"b1", "b2", "B", "a1", "A"};
        int[] levels = {1, 1, 0, 1, 0};
        for (int i = 0; i < keys.length; i++) {
            text(book, 0, i + 1, 0, keys[i]);
            number(book, 0, i + 1, 1, i + 1);
            row(book, 0, i + 1).getOutlineInfo().setLevel((byte) levels[i]);
        }
        // Row 0's header lies outside the range. With the default summary setting, each level-1
        // run belongs to the level-0 row after it: a1 to A, b1 and b2 to B.
        sorter(book, true, false, key(0, true)).sort(new RangeSelection(1, 0, 5, 1));
        assertEquals("a1,A,b1,b2,B", column(book, 0, 1, 5));
        // Groups move whole, ordered by their summary keys, A before B; column B follows as 4,5
        // then 1,2,3, and the levels move too.
        assertEquals("4,5,1,2,3", column(book, 1, 1, 5));
        String outline = "";
        for (int r = 1; r <= 5; r++) outline += book.getSheet(0).getRow(r).getOutlineInfo().getLevel();
        assertEquals("10110", outline);
    }

    @Test
    public void aSorterSortsGroupedRowsAgain() throws Exception {
        CalcWorkbook book = newBook(1);
        String[] keys = {"c1", "c2", "C", "A", "D", "b1", "B"};
        for (int i = 0; i < keys.length; i++) {
            text(book, 0, i, 0, keys[i]);
            // The level is the key's length minus one: c1, c2 and b1 are level 1, the capitals
            // level 0.
            row(book, 0, i).getOutlineInfo().setLevel((byte) (keys[i].length() - 1));
        }
        SortListener up = key(0, true);
        CellSorter s = sorter(book, true, false, up);
        s.sort(new RangeSelection(0, 0, 6, 0));
        assertEquals("A,b1,B,c1,c2,C,D", column(book, 0, 0, 6));
        s.removeListener(up);
        s.addListener(key(0, false));
        s.sort(new RangeSelection(0, 0, 6, 0));
        // Descending reverses the groups by summary, D, C, B, A, while c1 and c2 keep their order
        // within their group.
        assertEquals("D,c1,c2,C,b1,B,A", column(book, 0, 0, 6));
    }

    @Test
    public void groupedLinesFromTheFirstRowOrColumnStayWithTheirSummaryLine() throws Exception {
        for (boolean byRows : new boolean[] {true, false})
            assertEquals("a1,A,b1,B,c1,c2,C,D 10101100",
                    sortOutlined(byRows, true, true, "c1,c2,C,a1,A,D,b1,B", "11010010", 0, 7));
    }

    @Test
    public void collapsedRowsKeepTheirPlace() throws Exception {
        CalcWorkbook book = newBook(1);
        for (int r = 0; r < 3; r++) number(book, 0, r, 0, new int[] {3, 1, 2}[r]);
        // Row 1 (value 1) is collapsed and stays in place; 3 and 2 sort into the other rows as 2
        // and 3.
        row(book, 0, 1).getOutlineInfo().setCollapsed(true);
        sorter(book, true, false, key(0, true)).sort(new RangeSelection(0, 0, 2, 0));
        assertEquals("2,1,3", column(book, 0, 0, 2));
    }

    /**
     * Sorts lines first..last, rows or columns, whose keys and outline levels are given line by
     * line; gives the keys and levels after the sort.
     */
    static String sortOutlined(boolean byRows, boolean below, boolean right, String keys, String levels,
            int first, int last) throws Exception {
        CalcWorkbook book = newBook(1);
        SheetDocument s = (SheetDocument) book.getSheet(0);
        s.setSummaryBelow(below);
        s.setSummaryRight(right);
        String[] k = keys.split(",");
        for (int i = 0; i < k.length; i++) {
            byte level = (byte) (levels.charAt(i) - '0');
            if (byRows) {
                text(book, 0, i, 0, k[i]);
                row(book, 0, i).getOutlineInfo().setLevel(level);
            } else {
                text(book, 0, 0, i, k[i]);
                ((ColumnInfos) s.getColumnInfos()).getStyledColumn(i, (short) 0).setLevel(level);
            }
        }
        sorter(book, byRows, false, key(0, true)).sort(byRows ? new RangeSelection(first, 0, last, 1) : new RangeSelection(0, first, 1, last));
        String shown = "", found = "";
        for (int i = 0; i < k.length; i++) {
            shown += (i > 0 ? "," : "") + (byRows ? s.getDisplayText(i, 0) : s.getDisplayText(0, i));
            found += byRows ? s.getRow(i).getOutlineInfo().getLevel() : s.getColumnInfos().getColumn(i).getLevel();
        }
        return shown + " " + found;
    }

    /**
     * For X,c,b,a,S with the range 2 to 4, only b and a trade places; c lies outside the range and
     * stays, and the levels 01110 don't move.
     */
    @Test
    public void aRangeEndingOnTheSummaryOfItsGroupSortsTheGroupsLines() throws Exception {
        // the summary below S closes the group c,b,a whatever the column setting is
        assertEquals("X,c,a,b,S 01110", sortOutlined(true, true, false, "X,c,b,a,S", "01110", 2, 4));
        // the same with columns and the summary right: the group keeps its levels
        assertEquals("X,c,a,b,S 01110", sortOutlined(false, false, true, "X,c,b,a,S", "01110", 2, 4));
        // the summary left S opens the group c,a,b
        assertEquals("X,S,a,b,c 00111", sortOutlined(false, true, false, "X,S,c,a,b", "00111", 1, 4));
    }

    /**
     * In the first case the range Z, c1, C, B sorts to B, the c1 and C group, then Z with z1 and
     * z2 from above the range; in the other two the expected texts equal the given ones, so no
     * line moves.
     */
    @Test
    public void aGroupNextToTheRangeMovesWithItsSummaryRow() throws Exception {
        // z1,z2 (z2 one level deeper) close on Z, the range's first row
        assertEquals("X,B,c1,C,z1,z2,Z 0010120", sortOutlined(true, true, true, "X,z1,z2,Z,c1,C,B", "0120100", 3, 6));
        // grouped rows with no summary row below them, or above them
        assertEquals("X,S,c,a,b 00111", sortOutlined(true, true, true, "X,S,c,a,b", "00111", 1, 4));
        assertEquals("c,a,b,S 1110", sortOutlined(true, false, true, "c,a,b,S", "1110", 0, 3));
    }
}
