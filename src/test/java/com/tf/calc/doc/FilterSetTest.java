/*
 * Tests FilterSet, the auto-filter over a sheet range whose first row holds the header buttons and
 * whose later rows each get a shown flag. Each column is a SortCommand with its own flags, button
 * range and AttributeRecord in the sheet's record list. A test builds a book with BookTestSupport
 * and creates a FilterSet over a RangeSelection of (first row, first column, last row, last
 * column). It then changes the range with setRange before calling insertColumns, deleteColumns or
 * updateLayout, and checks flags, column ranges and the book's property events. Later tests cover
 * refresh, removal of the filter through the SheetUtils selection checks, and sheet copying.
 */
package com.tf.calc.doc;

import static org.junit.Assert.*;

import com.tf.calc.doc.util.SheetUtils;
import com.tf.cvcalc.doc.AttributeKey;
import com.tf.cvcalc.doc.AttributeRecord;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.DefinedName;
import com.tf.cvcalc.doc.RangeSelection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class FilterSetTest {

    private static SheetDocument sheet(CalcWorkbook book) {
        return (SheetDocument) book.getSheet(0);
    }

    /**
     * The cast holds because every entry of getColumns in these tests is a SortCommand.
     */
    private static SortCommand column(FilterSet f, int i) {
        return (SortCommand) f.getColumns()[i];
    }

    /** Gives sheet 0 a "_FilterDatabase" name with the formula bytes. */
    private static DefinedName databaseName(CalcWorkbook book, byte[] formula) {
        // Handed to setNames as a one-element array, so the refresh and removal tests can watch
        // what happens to this name.
        FormulaGroup g = new FormulaGroup(book, "_FilterDatabase", formula, 0, (short) 0, 0, false);
        book.setNames(new DefinedName[] {g});
        return g;
    }

    @Test
    public void createGivesShownRowsAndAColumnPerHeaderCellWithItsOwnAttributeRecord() {
        CalcWorkbook book = BookTestSupport.newBook(1);
        // Merging B6:C6 before the filter exists makes the header cells of columns 1 and 2 share
        // that merged range as their button range.
        sheet(book).getMergeModel().addRange(new RangeSelection(5, 1, 5, 2));

        FilterSet f = new FilterSet(sheet(book), new RangeSelection(5, 0, 14, 2));

        // Rows 5..14 with row 5 as header leave 9 data rows, and all of them start shown.
        boolean[] all = new boolean[9];
        Arrays.fill(all, true);
        assertArrayEquals(all, f.getRowFlags());
        assertEquals(3, f.getColumns().length);
        assertEquals(new RangeSelection(5, 0, 5, 0), column(f, 0).getRange());
        assertEquals(new RangeSelection(5, 1, 5, 2), column(f, 1).getRange());
        assertEquals(new RangeSelection(5, 1, 5, 2), column(f, 2).getRange());
        // One record per column is appended in column order, each column holds that same instance,
        // and each record's SIZE starts at 1.
        List records = sheet(book).getRecords();
        assertEquals(3, records.size());
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(all, column(f, i).getFlags());
            assertSame(records.get(i), column(f, i).getAttributes());
            assertEquals(Integer.valueOf(1), ((AttributeRecord) records.get(i)).get(AttributeKey.SIZE));
        }
    }

    @Test
    public void insertedRowsAreShownAtTheirPlaceAndDeletedOnesCloseTheGap() {
        CalcWorkbook book = BookTestSupport.newBook(1);
        FilterSet f = new FilterSet(sheet(book), new RangeSelection(5, 0, 14, 1));
        // Data index 2 is sheet row 8, hidden for the whole filter; column 1 alone hides data
        // index 3, sheet row 9.
        f.getRowFlags()[2] = false;
        column(f, 1).getFlags()[3] = false;
        List<String> events = new ArrayList<String>();
        book.addPropertyChangeListener(e -> events.add(e.getPropertyName() + " " + e.getNewValue()));

        // two rows inserted at row 8, the third data row
        f.setRange(new RangeSelection(5, 0, 16, 1));
        f.insertColumns(new RangeSelection(8, 0, 9, 1));

        assertEquals(11, f.getRowFlags().length);
        assertEquals("[4]", hidden(f.getRowFlags()));
        assertEquals("[5]", hidden(column(f, 1).getFlags()));
        assertEquals("[]", hidden(column(f, 0).getFlags()));
        // One insert fires two events: the header buttons A6:B6, then a repaint of the whole
        // widened range A6:B17.
        assertEquals(Arrays.asList("filterButtons A6:B6", "filterRepaint A6:B17"), events);

        // the same two rows deleted again
        f.setRange(new RangeSelection(5, 0, 14, 1));
        // Removing data indexes 2 and 3, the two shown rows just inserted, moves the hidden
        // entries back from 4 to 2 and from 5 to 3.
        f.deleteColumns(new RangeSelection(8, 0, 9, 1));

        assertEquals("[2]", hidden(f.getRowFlags()));
        assertEquals("[3]", hidden(column(f, 1).getFlags()));
        assertEquals(9, column(f, 0).getFlags().length);
    }

    /**
     * Lists the indexes of false entries, so {true, false, true} gives "[1]".
     */
    private static String hidden(boolean[] flags) {
        List<Integer> l = new ArrayList<Integer>();
        for (int i = 0; i < flags.length; i++)
            if (!flags[i]) l.add(i);
        return l.toString();
    }

    @Test
    public void updateLayoutFollowsTheHeaderRowAndTheColumnsOfTheRange() {
        CalcWorkbook book = BookTestSupport.newBook(1);
        FilterSet f = new FilterSet(sheet(book), new RangeSelection(5, 0, 14, 1));
        // Hides data index 8, the last of the nine data rows.
        f.getRowFlags()[8] = false;
        SortCommand dropped = column(f, 1);

        // Moving the header from row 5 to row 3 with the end still at 14 gives 11 data rows; index
        // 8 stays hidden, so the existing flags keep their indexes while the two extra entries
        // show as shown.
        f.setHeaderRow(3);
        f.updateLayout();

        assertEquals("[8]", hidden(f.getRowFlags()));
        assertEquals(11, f.getRowFlags().length);
        assertEquals(11, dropped.getFlags().length);
        assertEquals(new RangeSelection(3, 1, 3, 1), dropped.getRange());

        // Widening to column C adds a third column with its own header button C4, 11 flags and a
        // third record.
        f.setRange(new RangeSelection(3, 0, 14, 2));
        f.updateLayout();
        assertEquals(new RangeSelection(3, 2, 3, 2), column(f, 2).getRange());
        assertEquals(11, column(f, 2).getFlags().length);
        assertEquals(3, sheet(book).getRecords().size());

        // one column and fewer rows: the flags are cut and the dropped columns stop listening
        f.setRange(new RangeSelection(4, 0, 10, 0));
        f.updateLayout();
        assertEquals(1, f.getColumns().length);
        assertEquals(6, f.getRowFlags().length);
        assertEquals(6, column(f, 0).getFlags().length);
        assertEquals(new RangeSelection(4, 0, 4, 0), column(f, 0).getRange());
        assertEquals(new RangeSelection(3, 1, 3, 1), dropped.getRange());
    }

    @Test
    public void columnsFollowOnlyTheButtonsOfTheirOwnFilter() {
        CalcWorkbook book = BookTestSupport.newBook(2);
        FilterSet f = new FilterSet(sheet(book), new RangeSelection(5, 0, 14, 0));
        FilterSet other = new FilterSet((SheetDocument) book.getSheet(1), new RangeSelection(5, 0, 14, 0));

        // Moving the buttons of the filter on sheet 1 must leave the column on sheet 0 at its
        // header row 5.
        other.updateButtons(new RangeSelection(2, 0, 2, 0));

        assertEquals(new RangeSelection(5, 0, 5, 0), column(f, 0).getRange());
        assertEquals(new RangeSelection(2, 0, 2, 0), column(other, 0).getRange());
    }

    @Test
    public void aFailedLayoutUpdateIsRunAgainOnTheEventThread() throws Exception {
        CalcWorkbook book = BookTestSupport.newBook(1);
        // The counter drops on every call, so only the first updateButtons throws and later calls
        // reach the real method.
        int[] failures = {1};
        FilterSet f = new FilterSet(sheet(book), new RangeSelection(5, 0, 14, 1)) {
            public void updateButtons(RangeSelection range) {
                if (failures[0]-- > 0)
                    throw new IllegalStateException("no buttons yet");
                super.updateButtons(range);
            }
        };
        List<Object> buttons = new ArrayList<Object>();
        book.addPropertyChangeListener(e -> buttons.add(e.getNewValue()));

        f.setRange(new RangeSelection(5, 0, 16, 1));
        f.updateLayout();
        // invokeAndWait with an empty task returns only after the tasks already queued on the
        // event thread have run, so the repeated layout update has finished before the asserts.
        SwingUtilities.invokeAndWait(() -> { });

        assertEquals(11, f.getRowFlags().length);
        // Only the repeated update fires a button event, once, with the header A6:B6.
        assertEquals(Arrays.asList(new RangeSelection(5, 0, 5, 1)), buttons);
    }

    @Test
    public void refreshInvalidatesTheDataRowsStopsTheColumnsAndClearsTheDatabaseName() {
        CalcWorkbook book = BookTestSupport.newBook(1);
        // Rows 5 and 15 lie just outside the data rows 6..14 and rows 6 and 14 at its edges;
        // writing text in them makes those rows exist so their state can be read.
        for (int r : new int[] {5, 6, 14, 15})
            BookTestSupport.text(book, 0, r, 0, "x");
        DefinedName name = databaseName(book, new byte[] {1, 2, 3});
        FilterSet f = new FilterSet(sheet(book), new RangeSelection(5, 0, 14, 1));
        assertTrue(sheet(book).getRow(6).getState().isValid());

        // Invalidates the state of data rows 6..14 only, leaves the header row 5 and row 15 with
        // no state, and clears the formula of the "_FilterDatabase" name.
        f.refresh();

        assertFalse(sheet(book).getRow(6).getState().isValid());
        assertFalse(sheet(book).getRow(14).getState().isValid());
        assertNull(sheet(book).getRow(5).getState());
        assertNull(sheet(book).getRow(15).getState());
        assertNull(name.getFormula());
        // After refresh the columns no longer follow button updates, so column 0 keeps its range
        // on row 5.
        f.updateButtons(new RangeSelection(7, 0, 7, 1));
        assertEquals(new RangeSelection(5, 0, 5, 0), column(f, 0).getRange());
    }

    @Test
    public void aSelectionRemovesTheFilterOnlyWhenItMeetsTheHeaderRow() {
        CalcWorkbook book = BookTestSupport.newBook(1);
        // The filter sits on C6:E15, with header row 5 covering columns 2..4.
        databaseName(book, null);
        SheetDocument s = sheet(book);
        FilterSet f = new FilterSet(s, new RangeSelection(5, 2, 14, 4));
        s.setFilter(f);

        // The selection covers the data rows and touches the header row only at columns 5..9,
        // right of the filter, so the filter stays.
        CellRange below = new CellRange(6, 0, 14, 9);
        below.add(new RangeSelection(5, 5, 5, 9));
        SheetUtils.clearSelectionsIn(s, below);
        assertSame(f, s.getFilter());

        // Column E through row 5 reaches the header cell E6, and that removes the filter.
        below.add(new RangeSelection(0, 4, 5, 4));
        SheetUtils.clearSelectionsIn(s, below);
        assertNull(s.getFilter());
    }

    @Test
    public void checkRangesAllowedFollowsItsConditions() {
        CalcWorkbook book = BookTestSupport.newBook(1);
        databaseName(book, null);
        SheetDocument s = sheet(book);
        s.setFilter(new FilterSet(s, new RangeSelection(5, 2, 14, 4)));

        // condition 0, to 0: meeting the header row, refused only when starting right of column C
        assertTrue(SheetUtils.checkRangesAllowed(s, 0, 0, new CellRange(5, 2, 5, 3)));
        assertFalse(SheetUtils.checkRangesAllowed(s, 0, 0, new CellRange(5, 3, 5, 9)));
        assertTrue(SheetUtils.checkRangesAllowed(s, 0, 0, new CellRange(6, 3, 9, 9)));
        // condition 0, to 1: a range meeting the columns must cover all of them
        CellRange two = new CellRange(20, 0, 30, 9);
        // Rows 20..30 across columns 0..9 cover all of C..E; the added range starts at column 3,
        // touching D and E but not C, so the check fails.
        assertTrue(SheetUtils.checkRangesAllowed(s, 0, 1, two));
        two.add(new RangeSelection(20, 3, 30, 9));
        assertFalse(SheetUtils.checkRangesAllowed(s, 0, 1, two));
        // condition 1, to 0: meeting the header row is refused unless it covers the columns,
        // which removes the filter
        assertFalse(SheetUtils.checkRangesAllowed(s, 1, 0, new CellRange(5, 2, 5, 3)));
        assertTrue(SheetUtils.checkRangesAllowed(s, 1, 0, new CellRange(6, 2, 6, 3)));
        assertNotNull(s.getFilter());
        assertTrue(SheetUtils.checkRangesAllowed(s, 1, 0, new CellRange(0, 0, 5, 4)));
        assertNull(s.getFilter());
    }

    @Test
    public void aCopiedSheetGetsItsOwnFilterOverTheSameRange() {
        CalcWorkbook book = BookTestSupport.newBook(1);
        SheetDocument src = sheet(book);
        src.setFilter(new FilterSet(src, new RangeSelection(2, 0, 6, 1)));

        // The source filter covers rows 2..6 and columns 0..1, so each sheet ends with 4 data-row
        // flags and 2 records of its own.
        book.copySheet(1);

        SheetDocument dest = (SheetDocument) book.getSheet(1);
        FilterSet copy = (FilterSet) dest.getFilter();
        assertNotSame(src.getFilter(), copy);
        assertEquals(new RangeSelection(2, 0, 6, 1), copy.getRange());
        assertNotSame(src.getFilter().getRange(), copy.getRange());
        assertEquals(4, copy.getRowFlags().length);
        assertEquals(2, dest.getRecords().size());
        assertEquals(2, src.getRecords().size());
    }
}
