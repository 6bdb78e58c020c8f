/*
 * Exercises RangeFormulaList, the per-sheet list of range formulas, each a RangeSelection paired
 * with formula bytes. Cell lookups return the latest-added formula covering a cell. The filters
 * pick formulas that overlap a selection or lie inside it, and the extract methods do the same for
 * every area of a multi-area CellRange. removeAll, clone and copy fix how entries are matched and
 * shared. The fixtures cover A1:B2, D4:E5 and B2:C3, so A1:B2 and B2:C3 overlap on B2.
 */
package com.tf.calc.doc;

import static org.junit.Assert.*;

import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.RangeSelection;

import org.junit.Test;

public class RangeFormulaListTest {
    private final RangeFormula a1b2 = new RangeFormula(new RangeSelection(0, 0, 1, 1), new byte[] {1, 2});
    private final RangeFormula d4e5 = new RangeFormula(new RangeSelection(3, 3, 4, 4), new byte[] {3});
    private final RangeFormula b2c3 = new RangeFormula(new RangeSelection(1, 1, 2, 2), new byte[] {4});

    private RangeFormulaList list(RangeFormula... formulas) {
        RangeFormulaList l = new RangeFormulaList();
        for (RangeFormula f : formulas) l.add(f);
        return l;
    }

    /**
     * Checks order and identity rather than equality, so a result built from copies would fail.
     */
    private static void assertList(RangeFormulaList actual, RangeFormula... expected) {
        assertEquals(expected.length, actual.size());
        for (int i = 0; i < expected.length; i++) assertSame(expected[i], actual.get(i));
    }

    @Test
    public void theLatestFormulaCoveringACellIsFound() {
        CalcWorkbook book = BookTestSupport.newBook(1);
        SheetDocument sheet = (SheetDocument) book.getSheet(0);
        RangeFormulaList formulas = sheet.getRangeFormulas();
        formulas.add(a1b2);
        formulas.add(b2c3);
        // Both A1:B2 and B2:C3 cover B2, and the one added later, B2:C3, wins; B1 lies only in
        // A1:B2, which sits at index 0.
        assertSame(b2c3, formulas.getAt(1, 1));
        assertEquals(0, formulas.indexOf(0, 1));
        assertNull(formulas.getAt(3, 3));
        assertEquals(-1, formulas.indexOf(3, 3));

        // findByCell needs real cells, so B2 and C3 get numbers. C3 lies inside B2:C3 yet finds
        // nothing, while B2, its top-left cell, finds it.
        BookTestSupport.number(book, 0, 1, 1, 0);
        BookTestSupport.number(book, 0, 2, 2, 0);
        assertSame(b2c3, formulas.findByCell((Cell) sheet.getCell(1, 1)));
        assertNull(formulas.findByCell((Cell) sheet.getCell(2, 2)));
    }

    @Test
    public void filtersTakeIntersectingOrContainedFormulas() {
        RangeFormulaList l = list(a1b2, d4e5, b2c3);
        RangeSelection b2d4 = new RangeSelection(1, 1, 3, 3);
        // filterContained keeps formulas that overlap the selection: A1 alone yields A1:B2, and
        // B2:D4 touches all three. filterContaining keeps only formulas lying wholly inside, and
        // no fixture fits inside the single row B2:D2.
        assertList(l.filterContained(new RangeSelection(0, 0, 0, 0)), a1b2);
        assertList(l.filterContained(b2d4), a1b2, d4e5, b2c3);
        // B2:C3 is dropped because it touches the excluded C3; the other two overlap B2:D4 without
        // touching C3.
        assertList(l.filterContainedExcept(b2d4, new RangeSelection(2, 2, 2, 2)), a1b2, d4e5);
        assertList(l.filterContaining(new RangeSelection(0, 0, 2, 2)), a1b2, b2c3);
        assertList(l.filterContaining(new RangeSelection(1, 1, 1, 3)));
        assertNull(l.filterContained(null));

        CellRange two = new CellRange(0, new RangeSelection(0, 0, 0, 0));
        two.add(new RangeSelection(1, 1, 1, 1));
        // Each formula appears once, even when it overlaps both areas A1 and B2.
        assertList(l.extractContained(two), a1b2, b2c3);
        CellRange wide = new CellRange(0, new RangeSelection(0, 0, 2, 2));
        wide.add(new RangeSelection(0, 3, 4, 4));
        // Results come area by area, and in the first area B2:C3 is listed before A1:B2 although
        // it was added after it; extracting leaves all three entries in the list.
        assertList(l.extractContaining(wide), b2c3, a1b2, d4e5);
        assertEquals(3, l.size());
    }

    @Test
    public void removeAllMatchesByRangeOnceEach() {
        // Same range as a1b2 but different formula bytes, so only the range can make it match.
        RangeFormula sameRange = new RangeFormula(new RangeSelection(0, 0, 1, 1), new byte[] {9});
        RangeFormulaList l = list(a1b2, d4e5, sameRange);
        RangeFormulaList remove = list(new RangeFormula(new RangeSelection(0, 0, 1, 1), null));
        // One entry in the argument removes only one match, and the entry removed is the later
        // sameRange, not a1b2; the argument list keeps its size.
        l.removeAll(remove);
        assertList(l, a1b2, d4e5);
        assertEquals(1, remove.size());
    }

    @Test
    public void copyClonesTheFormulasWhileCloneSharesThem() {
        RangeFormulaList l = list(a1b2);
        // clone gives a new list over the same formula objects, so adding to it leaves the
        // original at one entry.
        RangeFormulaList shallow = (RangeFormulaList) l.clone();
        RangeFormulaList deep = l.copy();
        shallow.add(d4e5);
        assertEquals(1, l.size());
        assertSame(a1b2, shallow.get(0));
        RangeFormula copied = deep.get(0);
        assertNotSame(a1b2, copied);
        // equals and contains compare range and formula bytes, so a copy counts as present in the
        // original list.
        assertEquals(a1b2, copied);
        assertTrue(l.contains(copied));

        // The copy owns its byte array and range: changing them leaves a1b2's first byte at 1 and
        // its last row at 1, and the two then differ. A one-byte difference also breaks equality,
        // while two formulas with null bytes on the same range are equal.
        copied.getFormula()[0] = 7;
        copied.getRange().setEndRow(5);
        assertEquals(1, a1b2.getFormula()[0]);
        assertEquals(1, a1b2.getRange().getLastRow());
        assertFalse(a1b2.equals(copied));
        assertFalse(a1b2.equals(new RangeFormula(new RangeSelection(0, 0, 1, 1), new byte[] {1, 3})));
        assertEquals(new RangeFormula(new RangeSelection(0, 0, 0, 0), null), new RangeFormula(new RangeSelection(0, 0, 0, 0), null));
    }
}
