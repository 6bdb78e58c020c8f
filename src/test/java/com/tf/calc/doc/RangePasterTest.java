/*
 * Exercises RangePaster, which fills every area of a CellRange on one sheet with the formatting of
 * a source cell in that area and leaves cell values alone. The tests fix how that source is
 * chosen: a formatted top-left cell, an empty formatted cell between used columns, or a merged
 * block. They also check that pasting recalculates formulas on the target sheet and sends no
 * property-change events. The pasted range becomes the sheet's selection and is stamped with the
 * sheet's index. canEditRanges is checked against an array formula held in the sheet's range
 * formula list.
 */
package com.tf.calc.doc;

import static org.junit.Assert.*;

import com.tf.calc.doc.exception.ReferenceException;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.RangeSelection;
import com.tf.cvcalc.doc.util.PasteContext;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

import org.junit.Test;

public class RangePasterTest {
    private final CalcWorkbook book = BookTestSupport.newBook(2);
    private final SheetDocument sheet = (SheetDocument) book.getSheet(0);

    /**
     * Clones format 0, sets its left border style so it differs from the default, and returns the
     * format table index it is stored under.
     */
    private short bordered(int style) {
        CellFormat f = (CellFormat) book.getStyleModel().getFormat((short) 0).clone();
        f.setLeftBorderStyle((byte) style);
        return (short) book.getFormatTable().addFormat(f);
    }

    /**
     * Returns the style model's index for the cell's current format, so a result equal to a
     * bordered index means the cell carries that format.
     */
    private int xf(int row, int col) {
        return book.getStyleModel().addFormat(sheet.getFormat(sheet.getRow(row).getCell(col)));
    }

    private static CellRange range(int sheet, RangeSelection... selections) {
        CellRange r = new CellRange(sheet, selections[0]);
        for (int i = 1; i < selections.length; i++) r.add(selections[i]);
        return r;
    }

    private void formula(SheetDocument s, int row, int col, String text) throws Exception {
        // Creates the row when it is absent, then stores the parsed formula with format 0, zero
        // value bits and zero flags.
        CellStore r = (CellStore) (s.getRow(row) != null ? s.getRow(row) : s.createRow(row));
        r.setCellRecord(0, row, col, BookTestSupport.parse(book, text), 0L, (byte) 0, (short) 0);
    }

    @Test
    public void eachSelectionTakesTheModifiedTopLeftFormatWithoutNotifying() {
        short bold = bordered(2);
        BookTestSupport.number(book, 0, 0, 0, 1);
        BookTestSupport.number(book, 0, 1, 1, 2);
        sheet.setCellFormat(0, 0, bold);
        ArrayList<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
        book.addPropertyChangeListener(events::add);
        PasteContext context = new PasteContext();
        // The sheet index -1 must be replaced during the paste by 0, the index of the pasting
        // sheet.
        CellRange into = range(-1, new RangeSelection(0, 0, 1, 1), new RangeSelection(0, 3, 1, 3));

        new RangePaster(sheet).pasteRange(into, context);

        // Every cell of A1:B2 takes a clone of A1's bordered format marked modified, and B2 keeps
        // its number 2. D1:D2 share one modified format built from their own top-left cell, so it
        // differs from the format of A1:B2.
        CellFormat pasted = sheet.getCellFormat(1, 0);
        CellFormat expected = (CellFormat) book.getStyleModel().getFormat(bold).clone();
        expected.setModified(true);
        assertEquals(expected, pasted);
        for (int r = 0; r < 2; r++)
            for (int c = 0; c < 2; c++) assertEquals(pasted, sheet.getCellFormat(r, c));
        assertEquals(2, sheet.getNumberValue(1, 1), 0);
        assertEquals(CellFormat.MODIFIED, sheet.getCellFormat(1, 3).getState());
        assertSame(sheet.getCellFormat(0, 3), sheet.getCellFormat(1, 3));
        assertFalse(sheet.getCellFormat(0, 3).equals(pasted));
        // pasteRange leaves the context not notifying, and the listener receives no event.
        assertFalse(context.isNotifying());
        assertTrue(events.isEmpty());
        assertSame(into, sheet.getSelection());
        assertEquals(0, into.getSheetIndex());
    }

    @Test
    public void anEmptyCellInsideTheUsedColumnsIsTheSourceAsItIs() {
        short thin = bordered(1);
        BookTestSupport.number(book, 0, 0, 0, 1);
        BookTestSupport.number(book, 0, 0, 2, 3);
        sheet.setCellFormat(0, 1, thin);
        // A1 has the default format, while B1, empty between the numbers in A1 and C1, has the
        // thin border. Every cell ends on thin's own index, so B1's format is used unmodified.
        new RangePaster(sheet).pasteRange(range(0, new RangeSelection(0, 0, 0, 2)), new PasteContext());
        for (int c = 0; c < 3; c++) assertEquals(thin, xf(0, c));
    }

    @Test
    public void anEmptyCellCountsWithItsOwnFormat() {
        short modified = bordered(1);
        ((CellFormat) book.getStyleModel().getFormat(modified)).setModified(true);
        BookTestSupport.number(book, 0, 0, 0, 1);
        BookTestSupport.number(book, 0, 0, 2, 3);
        for (int c = 0; c < 3; c++) sheet.setCellFormat(0, c, modified);
        // Exposes the protected prepareCellFormat step and the formatState field it sets, so the
        // state can be read without pasting.
        class StatePaster extends RangePaster {
            StatePaster() { super(sheet); }
            int stateOf(RangeSelection r) { prepareCellFormat(r); return formatState; }
        }
        // All three cells, including the empty B1, hold the modified format, so the state is
        // MODIFIED.
        assertEquals(CellFormat.MODIFIED, new StatePaster().stateOf(new RangeSelection(0, 0, 0, 2)));
    }

    @Test
    public void aMergedTargetTakesTheMergedCellsFormat() {
        short thin = bordered(1);
        sheet.getMergeModel().addRange(new RangeSelection(0, 0, 1, 1));
        sheet.setCellFormat(0, 0, thin);
        // The merged A1:B2 spreads A1's thin format to all four cells.
        new RangePaster(sheet).pasteRange(range(0, new RangeSelection(0, 0, 1, 1)), new PasteContext());
        for (int r = 0; r < 2; r++)
            for (int c = 0; c < 2; c++) assertEquals(thin, xf(r, c));
    }

    @Test
    public void pastedFormulasAreComputedOnTheTargetSheet() throws Exception {
        SheetDocument second = (SheetDocument) book.getSheet(1);
        BookTestSupport.number(book, 1, 0, 0, 4);
        formula(second, 0, 1, "=A1*2");
        formula(second, 1, 1, "=A1+1");
        // B1 doubles A1's 4 and B2 adds 1, so 8 and 5 can only come from the second sheet's A1;
        // the computed cell also reports sheet index 1.
        new RangePaster(second).pasteRange(range(1, new RangeSelection(0, 1, 1, 1)), new PasteContext());
        Cell top = (Cell) second.getCell(0, 1);
        assertEquals(8, top.getNumber(), 0);
        assertEquals(1, top.getSheetIndex());
        assertEquals(5, second.getNumberValue(1, 1), 0);
    }

    @Test
    public void anInvalidReferenceAfterThePasteComesOutUnchecked() throws Exception {
        formula(sheet, 0, 0, "=Sheet2!A1");
        sheet.addToCalc((Cell) sheet.getCell(0, 0));
        // Removing the sheet that =Sheet2!A1 points at leaves a broken reference in the calc
        // chain, and the paste wraps the checked ReferenceException in a RuntimeException.
        book.removeSheet(1);
        try {
            new RangePaster(sheet).pasteRange(range(0, new RangeSelection(0, 0, 0, 0)), new PasteContext());
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof ReferenceException);
        }
    }

    @Test
    public void editingIsRefusedWhenARangeCutsOrStartsOnAnArrayFormula() {
        sheet.getRangeFormulas().add(new RangeFormula(new RangeSelection(1, 1, 2, 2), new byte[] {1}));
        // The array formula covers B2:C3. A1:D4 encloses it with a margin on every side and A6:G7
        // misses it, so both pass. B2 alone is refused, as are A2:D4, whose top row is the
        // formula's top row, and a second area on C3.
        assertTrue(RangePaster.canEditRanges(sheet, range(0, new RangeSelection(0, 0, 3, 3))));
        assertTrue(RangePaster.canEditRanges(sheet, range(0, new RangeSelection(5, 0, 6, 6))));
        assertFalse(RangePaster.canEditRanges(sheet, range(0, new RangeSelection(1, 1, 1, 1))));
        assertFalse(RangePaster.canEditRanges(sheet, range(0, new RangeSelection(1, 0, 3, 3))));
        assertFalse(RangePaster.canEditRanges(sheet, range(0, new RangeSelection(0, 0, 3, 3), new RangeSelection(2, 2, 2, 2))));
    }
}
