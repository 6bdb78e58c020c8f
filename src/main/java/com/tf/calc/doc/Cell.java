/*
 * Holds one cell of a sheet, keeping its value in a single long whose tag (read with
 * BaseCell.tagOf) marks it as empty, number, boolean, interned string or error code. Beside that
 * long it keeps the shown text for strings and errors. Both constructors go through set, which
 * copies the formula bytes and rebuilds the text from the book's string table or from the error
 * codes. Formula work such as references, row and column shifts, deletions and evaluation is
 * handed to FormulaUtil and the book's calculator. They learn the formula's sheet from sheetIndex,
 * which stays 0 until setSheetIndex runs; SheetDocument.addToCalc calls it.
 */
package com.tf.calc.doc;

import com.tf.calc.doc.formula.ErrorValue;
import com.tf.calc.doc.formula.FormulaUtil;
import com.tf.cvcalc.base.util.BaseCell;
import com.tf.cvcalc.base.util.CellImpl;
import com.tf.cvcalc.doc.AreaReference;
import com.tf.cvcalc.doc.CellArea;
import com.tf.cvcalc.doc.CellData;
import com.tf.cvcalc.doc.RangeSelection;
import com.tf.cvcalc.doc.Workbook;

/**
 * A cell of a sheet: its position, format index, value and, for a formula cell, the formula
 * bytes. The value is kept as in {@link BaseCell}; a text is held in the book's string table,
 * so the value alone (with getValue) is enough to copy the cell.
 */
public class Cell extends CellImpl implements CellData, RowSet {
    private Workbook book;
    private int row;
    private int col;
    /**
     * The sheet the cell lives on. getFlags, getRanges, getCount and compareTo all read it, so it
     * must match the cell's sheet before they are called.
     */
    private int sheetIndex;
    private byte flag;
    private short idIndex;

    public Cell(Workbook book, int xfIndex, int rowIndex, int colIndex, byte[] rawFormula, long value, byte flag, short idIndex) {
        this.book = book;
        set(xfIndex, rowIndex, colIndex, rawFormula, value, flag, idIndex);
    }

    public Cell(Workbook book, int xfIndex, int rowIndex, int colIndex, byte[] rawFormula, String text, byte flag, short idIndex) {
        this.book = book;
        set(xfIndex, rowIndex, colIndex, rawFormula, text, flag, idIndex);
    }

    public int getRowIndex() {
        return row;
    }

    public int getColIndex() {
        return col;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void setColumn(int col) {
        this.col = col;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public void setSheetIndex(int sheetIndex) {
        this.sheetIndex = sheetIndex;
    }

    public void setXfIndex(int xfIndex) {
        this.xfIndex = xfIndex;
    }

    public byte getFlag() {
        return flag;
    }

    /**
     * [0] 1 when the cell has a formula, [1] 1 when it lies in an array formula of its sheet
     * (the sheet's RangeFormulaList), [2] 1 when it is the top-left cell of one.
     */
    public byte[] getFlags() {
        com.tf.cvcalc.doc.Sheet sheet = book.getSheet(sheetIndex);
        // Only a SheetDocument keeps array formulas, so on any other sheet both array flags come
        // back 0.
        RangeFormula array = sheet instanceof SheetDocument ? ((SheetDocument) sheet).getRangeFormulas().getAt(row, col) : null;
        return new byte[] {(byte) (formula != null ? 1 : 0), (byte) (array != null ? 1 : 0),
                (byte) (array != null && array.getRange().startsAt(row, col) ? 1 : 0)};
    }

    public short getIdIndex() {
        return idIndex;
    }

    public byte[] getFormula() {
        return formula;
    }

    /** The references of the formula, in order (see FormulaUtil.getReferences); none without one. */
    public AreaReference[] getRanges() {
        byte[] f = FormulaUtil.resolveShared(book.getSheet(sheetIndex), row, col, formula);
        return FormulaUtil.getReferences(book, f, sheetIndex);
    }

    /** Whether the cell lies in an array formula of its sheet. */
    public boolean isArrayFormula() {
        return getFlags()[1] == 1;
    }

    /**
     * Encodes value into the tagged long. Null becomes the empty value, a Number its double bits,
     * a Boolean the boolean tag with 1 or 0, and a String the string tag with its index in the
     * book's string table. Anything else is taken as an error whose code is found from its text,
     * and an unknown text gets the code of #VALUE!. For example, Boolean.TRUE gives BOOLEAN_TAG |
     * 1 with text null.
     */
    public void setValue(Object value) {
        if (value == null) {
            this.value = BaseCell.EMPTY_VALUE;
            this.text = null;
        } else if (value instanceof Number) {
            this.value = Double.doubleToLongBits(((Number) value).doubleValue());
            this.text = null;
        } else if (value instanceof Boolean) {
            this.value = BaseCell.BOOLEAN_TAG | (((Boolean) value).booleanValue() ? 1 : 0);
            this.text = null;
        } else if (value instanceof String) {
            this.value = BaseCell.STRING_TAG | book.internString((String) value);
            this.text = (String) value;
        } else {
            // an error value: its text is what the cell shows, its code is kept in the value
            this.text = value.toString();
            this.value = BaseCell.ERROR_TAG | ErrorValue.of(text).code();
        }
    }

    /**
     * Computes the value again from the formula and stores it, as a chart's clearAll takes its
     * values again; a cell without a formula keeps its value.
     */
    public void clearAll() {
        // The evaluator's result goes through setValue, so the type of the returned object picks
        // the tag.
        if (formula != null) setValue(book.getCalculator().getEvaluator().evaluate(this));
    }

    /** The formula's references after rows or columns of the sheet are inserted or deleted (FormulaUtil.applyStyle). */
    public void applyStyle(int command, RangeSelection source, int count, boolean isRow) {
        FormulaUtil.applyStyle(book, formula, getCount(), command, source, count, isRow);
    }

    /**
     * The cells of moved on sheet fromSheet moved to target on sheet toSheet: the formula's
     * references into them follow (FormulaUtil.replaceReferences).
     */
    public void replaceAttr(int fromSheet, RangeSelection moved, int toSheet, RangeSelection target) {
        formula = FormulaUtil.replaceReferences(book, formula, getCount(), fromSheet, moved, toSheet, target);
    }

    /** The cells of range on sheet sheetIndex are deleted: the formula's references to them become #REF!. */
    public void setAttr(int sheetIndex, RangeSelection range) {
        FormulaUtil.setAttr(book, formula, sheetIndex, range);
    }

    /**
     * Cells order by sheet, then row, then column; a cell sorts before a FormulaGroup or any
     * other object.
     */
    public int compareTo(Object o) {
        if (!(o instanceof Cell)) return -1;
        Cell that = (Cell) o;
        // Sheet is compared first, then row, then column. For example, a cell at sheet 0, row 9
        // sorts before one at sheet 1, row 0.
        if (sheetIndex != that.sheetIndex) return sheetIndex < that.sheetIndex ? -1 : 1;
        if (row != that.row) return row < that.row ? -1 : 1;
        return Integer.compare(col, that.col);
    }

    /** The sheet of the cell, as getCount gives the sheet of the other RowSets. */
    public int getCount() {
        return sheetIndex;
    }

    /**
     * Writes the areas, in order, into the references of the cell's own formula bytes that are not
     * #REF! (those getRanges lists for a formula of plain references); their sheets and $ signs
     * stay. Areas reached through a name or a shared formula are not the cell's and stay too.
     */
    public void setRanges(CellArea[] ranges) {
        int i = 0;
        // Walks the bytes token by token with Tokens.size. It stops at the end of the formula or
        // when the areas run out, so extra areas are ignored and later references keep their
        // positions.
        for (int p = 0; formula != null && p < formula.length && i < ranges.length;
                p += com.tf.calc.doc.formula.Tokens.size(formula, p)) {
            if (formula[p] != com.tf.calc.doc.formula.Tokens.REF) continue;
            // readRef gives {sheet, first row, first col, last row, last col, flags}; r[0] and the
            // $ bits of r[5] are written back as read.
            int[] r = com.tf.calc.doc.formula.Tokens.readRef(formula, p);
            // A #REF! reference takes no area, so the i-th area goes to the i-th valid reference.
            if ((r[5] & com.tf.calc.doc.formula.Tokens.INVALID) != 0) continue;
            CellArea a = ranges[i++];
            r[1] = a.getFirstRow();
            r[2] = a.getFirstColumn();
            r[3] = a.getLastRow();
            r[4] = a.getLastColumn();
            // A single-cell reference given a larger area gains the AREA bit; for example, B1
            // given rows 2..4 of column 1 becomes an area. A reference that already had AREA keeps
            // it even when the new area is one cell.
            if (r[1] != r[3] || r[2] != r[4]) r[5] |= com.tf.calc.doc.formula.Tokens.AREA;
            com.tf.calc.doc.formula.Tokens.writeRef(formula, p, r);
        }
    }

    /** A dirty cell is computed again at once (clearAll); false leaves the value as it is. */
    public void setDirty(boolean v) {
        if (v) clearAll();
    }

    public boolean isCell() {
        return true;
    }

    public boolean hasFormat() {
        return false;
    }

    public void set(int xfIndex, int rowIndex, int colIndex, byte[] rawFormula, long value, byte flag, short idIndex) {
        this.xfIndex = xfIndex;
        this.row = rowIndex;
        this.col = colIndex;
        // A copy of its own: formula bytes are rewritten in place, and copied cells must not share them.
        this.formula = rawFormula == null ? null : rawFormula.clone();
        this.flag = flag;
        this.idIndex = idIndex;
        this.value = value;
        // The text is rebuilt from the value. A string value's low 32 bits index the book's string
        // table, and an error value's low 16 bits are its ErrorValue code; any other tag leaves
        // text null.
        long tag = BaseCell.tagOf(value);
        this.text = tag == BaseCell.STRING_TAG ? book.getSharedString((int) (value & 0xFFFFFFFFL))
                : tag == BaseCell.ERROR_TAG ? ErrorValue.ofCode((int) (value & 0xFFFF)).toString() : null;
    }

    public void set(int xfIndex, int rowIndex, int colIndex, byte[] rawFormula, String text, byte flag, short idIndex) {
        set(xfIndex, rowIndex, colIndex, rawFormula, BaseCell.STRING_TAG | book.internString(text), flag, idIndex);
    }
}
