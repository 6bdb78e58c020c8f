/*
 * Tests the row and column outline, reached through getOutlineModel as a BorderCalculator, and the
 * SheetUtils helpers that read levels and groups from it. Row levels are stored on each row's
 * outline info and column levels on ColumnInfos entries; the helpers here print them as digit
 * strings. collectBorders builds groups from SUM formulas in the single selection, and
 * insertBorders and shiftRange raise and lower levels for CellRange selections. addBorders and
 * takeBorders do the same for one-based RowGroup positions, while collectGroups, minLevel and the
 * adjustment helpers read the resulting structure. groupedRows gives a known nesting that several
 * tests share.
 */
package com.tf.calc.doc;

import static org.junit.Assert.*;

import com.tf.calc.doc.exception.MultipleRangeException;
import com.tf.calc.doc.exception.NoResultException;
import com.tf.calc.doc.util.SheetUtils;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.ColumnGroup;
import com.tf.cvcalc.doc.RangeSelection;
import com.tf.cvcalc.doc.RowGroup;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class OutlineTest {

    /** A sheet with numbers in A1:A10. */
    private static SheetDocument sheet() {
        CalcWorkbook book = BookTestSupport.newBook(1);
        for (int r = 0; r < 10; r++)
            BookTestSupport.number(book, 0, r, 0, r);
        return (SheetDocument) book.getSheet(0);
    }

    private static BorderCalculator outline(SheetDocument s) {
        return (BorderCalculator) s.getOutlineModel();
    }

    /**
     * A row that has no record prints "-", so created rows can be told from rows at level 0.
     */
    private static String rowLevels(SheetDocument s, int first, int last) {
        StringBuilder b = new StringBuilder();
        for (int r = first; r <= last; r++)
            b.append(s.getRow(r) == null ? "-" : "" + s.getRow(r).getOutlineInfo().getLevel());
        return b.toString();
    }

    /**
     * A column without a ColumnGroup prints 0.
     */
    private static String columnLevels(SheetDocument s, int first, int last) {
        StringBuilder b = new StringBuilder();
        for (int c = first; c <= last; c++) {
            ColumnGroup g = s.getColumnInfos().getColumnInfo(c);
            b.append(g == null ? 0 : g.getLevel());
        }
        return b.toString();
    }

    private static String spans(RowGroup[] groups) {
        StringBuilder b = new StringBuilder();
        for (RowGroup g : groups)
            b.append(b.length() == 0 ? "" : " ").append(g.getStart() + "-" + g.getEnd());
        return b.toString();
    }

    /**
     * Prints the first and last row of each range in a CellRange returned by shiftRange or
     * takeBorders.
     */
    private static String ranges(CellRange rg) {
        StringBuilder b = new StringBuilder();
        for (RangeSelection r : rg.getRanges())
            b.append(b.length() == 0 ? "" : " ").append(r.getFirstRow() + "-" + r.getLastRow());
        return b.toString();
    }

    private static void formula(SheetDocument s, int row, int col, String text) throws Exception {
        BookTestSupport.formula((CalcWorkbook) s.getWorkbook(), 0, row, col, text);
    }

    /** The pairs of collectBorders as "position:start-end". */
    private static String borders(ArrayList list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.size(); i += 2)
            b.append(b.length() == 0 ? "" : " ").append(list.get(i) + ":" + spans(new RowGroup[] {(RowGroup) list.get(i + 1)}));
        return b.toString();
    }

    @Test
    public void autoOutlineGroupsWhatTheSummaryFormulasAdd() throws Exception {
        CalcWorkbook book = BookTestSupport.newBook(1);
        SheetDocument s = (SheetDocument) book.getSheet(0);
        // B2..B8 hold numbers except B5, which with B9 holds a row SUM, while E2 sums B2:D2 across
        // the row.
        for (int r = 1; r <= 7; r++)
            if (r != 4) BookTestSupport.number(book, 0, r, 1, r);
        BookTestSupport.number(book, 0, 1, 2, 10);
        BookTestSupport.number(book, 0, 1, 3, 20);
        formula(s, 4, 1, "=SUM(B2:B4)");
        formula(s, 8, 1, "=SUM(B6:B8)");
        formula(s, 1, 4, "=SUM(B2:D2)");
        s.setSummaryBelow(false);
        s.setSummaryRight(false);
        s.setSelection(new CellRange(0, 0, 20, 10));

        // Positions are zero-based and group spans one-based: B5=SUM(B2:B4) gives "4:2-4", and
        // E2=SUM(B2:D2) gives the column entry "4:2-4".
        ArrayList[] found = outline(s).collectBorders();
        assertEquals("4:2-4 8:6-8", borders(found[0]));
        assertEquals("4:2-4", borders(found[1]));
        // Both flags were set false first and come back true, because the summaries lie below and
        // right of their data.
        assertTrue(s.isSummaryBelow());
        assertTrue(s.isSummaryRight());
    }

    @Test
    public void autoOutlineReadsSummariesAboveAndRefusesWhatItCannotUse() throws Exception {
        CalcWorkbook book = BookTestSupport.newBook(1);
        SheetDocument s = (SheetDocument) book.getSheet(0);
        for (int r = 2; r <= 4; r++)
            BookTestSupport.number(book, 0, r, 1, r);
        s.setSelection(new CellRange(0, 0, 9, 9));
        try {
            // Plain numbers with no summing formula give NoResultException.
            outline(s).collectBorders();
            fail("no formula");
        } catch (NoResultException expected) {
        }

        // B2 sums the three rows below it, so the group 3-5 has its summary at position 1 above,
        // and summaryBelow is set false.
        formula(s, 1, 1, "=SUM(B3:B5)");
        assertEquals("1:3-5", borders(outline(s).collectBorders()[0]));
        assertFalse(s.isSummaryBelow());

        s.getSelection().add(new RangeSelection(20, 0, 21, 0));
        try {
            // A selection of two ranges is refused with MultipleRangeException.
            outline(s).collectBorders();
            fail("two ranges");
        } catch (MultipleRangeException expected) {
        }
    }

    @Test
    public void autoOutlineSkipsAColumnSpanHoldingASubtotalFromOutsideTheSelection() throws Exception {
        CalcWorkbook book = BookTestSupport.newBook(1);
        SheetDocument s = (SheetDocument) book.getSheet(0);
        for (int c : new int[] {0, 1, 2, 3, 5})
            BookTestSupport.number(book, 0, 1, c, c);
        formula(s, 1, 4, "=SUM(A2:D2)");
        // E2 sums A2:D2 and G2 sums C2:F2, so the two column groups overlap.
        formula(s, 1, 6, "=SUM(C2:F2)");
        s.setSelection(new CellRange(0, 2, 2, 7));
        try {
            outline(s).collectBorders();
            fail("E2 sums A2:D2, which starts left of the selection");
        } catch (NoResultException expected) {
        }
        s.setSelection(new CellRange(0, 0, 2, 7));
        // From column 0 both sums are inside the selection, giving E over one-based columns 1-4
        // and G over 3-6.
        assertEquals("4:1-4 6:3-6", borders(outline(s).collectBorders()[1]));
    }

    /** Rows 3..5 at level 1 with row 4 at level 2, rows 7..8 at level 1 (levels 0012101100). */
    private static SheetDocument groupedRows() {
        SheetDocument s = sheet();
        outline(s).insertBorders(new CellRange(2, 0, 4, 0), true);
        outline(s).insertBorders(new CellRange(3, 0, 3, 0), true);
        outline(s).insertBorders(new CellRange(6, 0, 7, 0), true);
        return s;
    }

    @Test
    public void groupingRowsRaisesTheirLevelUpToNineAndCreatesMissingRows() {
        SheetDocument s = groupedRows();
        assertEquals("0012101100", rowLevels(s, 0, 9));
        // Rows 11 and 12 are created at level 1 while row 10 stays absent.
        outline(s).insertBorders(new CellRange(11, 0, 12, 3), true);
        assertEquals("-11", rowLevels(s, 10, 12));
        // Twelve more raises on row 3, which was at level 2, stop at the cap of 9.
        for (int i = 0; i < 12; i++)
            outline(s).insertBorders(new CellRange(3, 0, 3, 0), true);
        assertEquals(9, s.getRow(3).getOutlineInfo().getLevel());

        // Rows 1..5 are lowered by one; only rows with a level, 2..4, are reported, giving 0, 8
        // and 0.
        CellRange lowered = outline(s).shiftRange(new CellRange(1, 2, 5, 2), true);
        assertEquals("2-4", ranges(lowered));
        assertEquals("0008001", rowLevels(s, 0, 6));
        // Rows that do not exist have nothing to lower and give an empty result.
        assertEquals("", ranges(outline(s).shiftRange(new CellRange(20, 0, 21, 0), true)));
    }

    @Test
    public void groupingColumnsSplitsTheColumnInfoAndReportsEachLoweredSpanOnce() {
        SheetDocument s = sheet();
        outline(s).insertBorders(new CellRange(0, 2, 5, 4), false);
        outline(s).insertBorders(new CellRange(0, 3, 0, 3), false);
        assertEquals("0012100", columnLevels(s, 0, 6));

        // Columns 2..4 sit in more than one column info after the nested group, yet they are
        // reported once as 2-4.
        assertEquals("2-4", ranges(outline(s).shiftRange(new CellRange(0, 1, 0, 5), false)));
        assertEquals("0001000", columnLevels(s, 0, 6));

        // added directly the positions are one-based; a span of several columns reports its first
        outline(s).addBorders(new RowGroup(7, 8), false);
        assertEquals("00010011", columnLevels(s, 0, 7));
        assertEquals("6-6", ranges(outline(s).takeBorders(new RowGroup(7, 8), false)));
        assertEquals("00010000", columnLevels(s, 0, 7));
    }

    @Test
    public void addAndTakeBordersWorkOnOneBasedRowPositions() {
        SheetDocument s = sheet();
        // Positions 1 and 2 are rows 0 and 1; taking positions 2 and 3 lowers row 1 only, since
        // row 2 has no level.
        outline(s).addBorders(new RowGroup(1, 2), true);
        assertEquals("110", rowLevels(s, 0, 2));
        assertEquals("1-1", ranges(outline(s).takeBorders(new RowGroup(2, 3), true)));
        assertEquals("100", rowLevels(s, 0, 2));
    }

    @Test
    public void clearingResetsEveryLevelAndUpdatesTheLayoutOnce() {
        SheetDocument s = groupedRows();
        outline(s).insertBorders(new CellRange(0, 1, 0, 2), false);
        List<String> events = new ArrayList<String>();
        s.getWorkbook().addPropertyChangeListener(e -> events.add(e.getPropertyName() + "@" + e.getSource().equals(s)));

        // refreshBorders resets every row and column level to 0 and fires one property change,
        // "layout", from the sheet itself.
        outline(s).refreshBorders();
        assertEquals("0000000000", rowLevels(s, 0, 9));
        assertEquals("000", columnLevels(s, 0, 2));
        assertEquals("[layout@true]", events.toString());
    }

    @Test
    public void collectGroupsGivesTheGroupsOneLevelBelowTheRange() {
        SheetDocument s = groupedRows();
        BorderCalculator o = outline(s);
        // Over all rows the level-1 groups are 3-5 and 7-8; inside rows 2..4 only the deeper 4-4
        // appears, and row 3 alone has nothing deeper.
        assertEquals("3-5 7-8", spans(o.collectGroups(new RangeSelection(0, 0, 9, 0), true).getGroups()));
        assertEquals("4-4", spans(o.collectGroups(new RangeSelection(2, 0, 4, 0), true).getGroups()));
        assertEquals("", spans(o.collectGroups(new RangeSelection(3, 0, 3, 0), true).getGroups()));

        o.insertBorders(new CellRange(0, 1, 0, 2), false);
        o.insertBorders(new CellRange(0, 4, 0, 4), false);
        // Columns 1..2 and 4 at level 1 give one-based groups 2-3 and 5-5.
        assertEquals("2-3 5-5", spans(o.collectGroups(new RangeSelection(0, 0, 0, 6), false).getGroups()));
    }

    @Test
    public void rowHelpersFindTheGroupsNextToASelection() {
        SheetDocument s = groupedRows();
        RowGroup[] all = outline(s).collectGroups(new RangeSelection(0, 0, 9, 0), true).getGroups();

        assertEquals(0, SheetUtils.minLevel(new RangeSelection(0, 0, 9, 0), s, true));
        assertEquals(1, SheetUtils.minLevel(new RangeSelection(2, 0, 4, 0), s, true));
        // 5 lies inside 3-5; 6 lies just before 7-8 and gets that group, while 9, just past 7-8,
        // gets null.
        assertEquals("3-5", spans(new RowGroup[] {SheetUtils.findRangeAt(all, 5)}));
        assertEquals("7-8", spans(new RowGroup[] {SheetUtils.findRangeAt(all, 6)}));
        assertNull(SheetUtils.findRangeAt(all, 9));
        // The null entry is skipped and only 3-5 comes back for rows 0..4.
        assertEquals("3-5", spans((RowGroup[]) SheetUtils.selectOverlappingRanges(
                new RowGroup[] {all[0], all[1], null, new RowGroup(1, 1)}, new RangeSelection(0, 0, 4, 0), true)));

        // Expansion is allowed for the whole range 0..9 but not for 1..9 or 2..4.
        assertTrue(SheetUtils.canExpandRange(all, new RangeSelection(0, 0, 9, 0), s, all, true));
        assertFalse(SheetUtils.canExpandRange(all, new RangeSelection(1, 0, 9, 0), s, all, true));
        assertFalse(SheetUtils.canExpandRange(all, new RangeSelection(2, 0, 4, 0), s, all, true));

        // Hiding row 9 turns the result for rows 0..1 from 4 to 0.
        assertEquals(2, SheetUtils.computeRowAdjustment(new RangeSelection(5, 0, 5, 0), s, all));
        assertEquals(4, SheetUtils.computeRowAdjustment(new RangeSelection(0, 0, 1, 0), s, all));
        s.getRow(9).getOutlineInfo().setHidden(true);
        assertTrue(s.hasHiddenRows());
        assertEquals(0, SheetUtils.computeRowAdjustment(new RangeSelection(0, 0, 1, 0), s, all));
    }

    @Test
    public void rowAdjustmentLooksUpPastDeeperRows() {
        SheetDocument s = sheet();
        outline(s).insertBorders(new CellRange(2, 0, 4, 0), true);
        outline(s).insertBorders(new CellRange(3, 0, 4, 0), true);
        RowGroup[] all = outline(s).collectGroups(new RangeSelection(0, 0, 9, 0), true).getGroups();
        // With rows 2..4 at level 1 and rows 3..4 at level 2, the adjustment for row 5 is still 2.
        assertEquals(2, SheetUtils.computeRowAdjustment(new RangeSelection(5, 0, 5, 0), s, all));
    }

    @Test
    public void columnAdjustmentFindsTheGroupsNextToASelection() {
        SheetDocument s = sheet();
        outline(s).insertBorders(new CellRange(0, 2, 0, 4), false);
        RowGroup[] all = outline(s).collectGroups(new RangeSelection(0, 0, 0, 9), false).getGroups();

        assertEquals(0, SheetUtils.minLevel(new RangeSelection(0, 0, 0, 9), s, false));
        // With columns 2..4 grouped, column 5 gives 2 and columns 0..1 give 4, and hiding column 7
        // turns the latter into 0.
        assertEquals(2, SheetUtils.computeColumnAdjustment(new RangeSelection(0, 5, 0, 5), s, all));
        assertEquals(4, SheetUtils.computeColumnAdjustment(new RangeSelection(0, 0, 0, 1), s, all));
        ((ColumnInfos) s.getColumnInfos()).getColumn(7).setHidden(true);
        assertTrue(s.hasHiddenColumns());
        assertEquals(0, SheetUtils.computeColumnAdjustment(new RangeSelection(0, 0, 0, 1), s, all));
    }

    @Test
    public void linesWithoutAModelCountAsLevelZero() {
        CalcWorkbook book = BookTestSupport.newBook(1);
        SheetDocument s = (SheetDocument) book.getSheet(0);
        for (int r = 0; r < 4; r++)
            BookTestSupport.number(book, 0, r, 0, r);
        // Row 3 is at level 2 while row 4 has no record.
        s.getRow(3).getOutlineInfo().setLevel((byte) 2);   // row 5 has no record
        ((ColumnInfos) s.getColumnInfos()).getStyledColumn(3, (short) 0).setLevel((byte) 2);   // nor column E
        RowGroup[] rows = outline(s).collectGroups(new RangeSelection(0, 0, 9, 0), true).getGroups();
        RowGroup[] columns = outline(s).collectGroups(new RangeSelection(0, 0, 0, 9), false).getGroups();

        // Row 4 counts as level 0, so rows 3..4 have a minimum level of 0, and neither adjustment
        // reaches past the missing row or column.
        assertEquals(0, SheetUtils.minLevel(new RangeSelection(3, 0, 4, 0), s, true));
        assertEquals(0, SheetUtils.computeRowAdjustment(new RangeSelection(0, 0, 2, 0), s, rows));
        assertEquals(0, SheetUtils.computeColumnAdjustment(new RangeSelection(0, 0, 0, 2), s, columns));
    }
}
