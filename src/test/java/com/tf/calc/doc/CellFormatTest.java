/*
 * Tests how the book's format table and style model handle cell formats: restyling one attribute
 * of a cell, merging the borders of two styles, telling text and custom number formats apart, and
 * keeping merged and modified formats apart from the shared default. format fills every attribute
 * so an equality check sees a change to any of them.
 */
package com.tf.calc.doc;

import static org.junit.Assert.*;

import com.tf.calc.doc.util.SheetUtils;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.FormatKind;
import com.tf.cvcalc.base.format.StyleModel;
import com.tf.cvcalc.doc.RangeSelection;
import org.junit.Test;

public class CellFormatTest {

    /** A format whose attributes all differ from each other and from 0. */
    private static CellFormat format(int background, int rotation, int numberFormat) {
        return new CellFormat((short) background, (short) 2, (short) numberFormat, (byte) 3, (byte) 4, true,
                (short) rotation, (byte) 5, true, (byte) 6, (byte) 7, (byte) 8, (byte) 9, (byte) 10,
                (byte) 11, (byte) 12, (byte) 13, (byte) 14, (byte) 15, (byte) 16, (byte) 17, (short) 18,
                true, true, (short) 19, (short) 20, true);
    }

    @Test
    public void applyCellStyleChangesOnlyTheBackgroundAndRegistersTheStyle() {
        CalcWorkbook book = BookTestSupport.newBook(1);
        SheetDocument sheet = (SheetDocument) book.getSheet(0);
        BookTestSupport.number(book, 0, 1, 1, 7);
        short old = (short) book.getFormatTable().addFormat(format(3, 200, FormatKind.NUMBER));
        sheet.setCellStyle(1, 1, old);

        book.applyCellStyle(0, 1, 1, (short) 9);

        int xf = ((Cell) sheet.getCell(1, 1)).getXfIndex();
        assertNotEquals(old, xf);
        assertSame(book.getStyleModel().getFormat((short) xf), sheet.getCellFormat(1, 1));
        // Only the background changed; the rotation 200 is expected back as -56, which is 200 -
        // 256, and the number 7 stays.
        assertEquals(format(9, -56, FormatKind.NUMBER), sheet.getCellFormat(1, 1));
        assertEquals(7, sheet.getNumberValue(1, 1), 0);

        // an empty cell of a missing row keeps its new format without becoming a cell
        book.applyCellStyle(0, 4, 2, (short) 9);
        assertEquals(9, sheet.getCellFormat(4, 2).getBackgroundColor());
        assertFalse(sheet.getCell(4, 2).isDefined());
        // Its neighbour D5 still has the default format 0, so the restyle touched one position
        // only.
        assertSame(book.getStyleModel().getFormat((short) 0), sheet.getCellFormat(4, 3));
    }

    @Test
    public void mergeCellStylesKeepsEqualBordersAndClearsTheOthers() {
        CalcWorkbook book = BookTestSupport.newBook(1);
        StyleModel styles = book.getStyleModel();
        // a and b differ only in the left border colour, the top border style and the diagonal
        // type.
        CellFormat a = format(1, 0, 0);
        CellFormat b = (CellFormat) a.clone();
        b.setLeftBorderColor((byte) 99);
        b.setTopBorderStyle((byte) 1);
        b.setDiagonalBorderType((byte) 2);
        short s1 = (short) styles.addFormat(a);
        short s2 = (short) styles.addFormat(b);

        CellFormat m = styles.getFormat(SheetUtils.mergeCellStyles(book, s1, s2));
        // Each side whose style or colour differs is cleared whole: left (colour differs), top
        // (style differs) and diagonal (type differs) become 0, while right and bottom keep 7, 11
        // and 9, 13.
        assertArrayEquals(new byte[] { 0, 0, 0, 0, 7, 11, 9, 13, 0, 0, 0 }, borders(m));
        assertEquals(2, m.getFontIndex());
        // The first input's format is left unchanged, and merging a style with itself gives the
        // same index back.
        assertEquals(6, styles.getFormat(s1).getLeftBorderStyle());
        assertEquals(s1, SheetUtils.mergeCellStyles(book, s1, s1));

        // Against the default style 0, in either order, every border is cleared, while in this
        // order s1's font index 2 is kept.
        CellFormat none = styles.getFormat(SheetUtils.mergeCellStyles(book, s1, (short) 0));
        assertArrayEquals(new byte[11], borders(none));
        assertEquals(2, none.getFontIndex());
        assertArrayEquals(new byte[11], borders(styles.getFormat(SheetUtils.mergeCellStyles(book, (short) 0, s1))));
    }

    private static byte[] borders(CellFormat f) {
        return new byte[] { f.getLeftBorderStyle(), f.getLeftBorderColor(), f.getTopBorderStyle(),
                f.getTopBorderColor(), f.getRightBorderStyle(), f.getRightBorderColor(),
                f.getBottomBorderStyle(), f.getBottomBorderColor(), f.getDiagonalBorderStyle(),
                f.getDiagonalBorderColor(), f.getDiagonalBorderType() };
    }

    @Test
    public void textAndCustomNumberFormatsCountAsTextForTheCustomOrder() {
        CalcWorkbook book = BookTestSupport.newBook(1);
        SheetDocument sheet = (SheetDocument) book.getSheet(0);
        int[] kinds = { FormatKind.TEXT, FormatKind.CUSTOM, FormatKind.GENERAL, FormatKind.DATE };
        boolean[] text = { true, true, false, false };
        for (int i = 0; i < kinds.length; i++) {
            BookTestSupport.text(book, 0, i, 0, "x");
            sheet.setCellStyle(i, 0, (short) book.getFormatTable().addFormat(format(0, 0, kinds[i])));
            FormatKind kind = (FormatKind) book.getFormatTable().getFormat(sheet.getCellFormat(i, 0).getNumberFormatIndex());
            int category = kind.getCategory();
            // The number format index is looked back up to its FormatKind; only TEXT and CUSTOM
            // are expected to fall in the text or custom category.
            assertEquals(text[i], FormatKind.isTextCategory(category) || FormatKind.isCustomCategory(category));
        }
    }

    @Test
    public void mergedCellsAndModifiedCopiesAreToldApart() {
        CalcWorkbook book = BookTestSupport.newBook(1);
        SheetDocument sheet = (SheetDocument) book.getSheet(0);
        sheet.getMergeModel().addRange(new RangeSelection(0, 0, 1, 1));
        // The merge covers A1:B2, so B2 reports a merged format while B3 and the shared format 0
        // don't.
        assertTrue(sheet.getCellFormat(1, 1).isMerged());
        assertFalse(sheet.getCellFormat(2, 1).isMerged());
        assertFalse(book.getStyleModel().getFormat((short) 0).isMerged());

        // the paste registers a modified copy of a cell's format
        CellFormat copy = (CellFormat) sheet.getCellFormat(2, 1).clone();
        assertEquals(0, copy.getState());
        // The clone starts with state 0, and once marked modified it registers under a new
        // non-zero id.
        copy.setModified(true);
        int id = book.getFormatTable().addFormat(copy);
        assertNotEquals(0, id);
        assertEquals(CellFormat.MODIFIED, book.getStyleModel().getFormat((short) id).getState());
        // Adding an equal clone again returns the same id, so equal formats are registered once.
        assertEquals(id, book.getFormatTable().addFormat((CellFormat) copy.clone()));
    }
}
