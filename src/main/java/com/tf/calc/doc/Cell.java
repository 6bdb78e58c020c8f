package com.tf.calc.doc;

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
    private int xfIndex;
    private int row;
    private int col;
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

    public int getXfIndex() {
        return xfIndex;
    }

    public void setXfIndex(int xfIndex) {
        this.xfIndex = xfIndex;
    }

    public byte getFlag() {
        return flag;
    }

    public byte[] getFlags() {
        throw new UnsupportedOperationException();
    }

    public short getIdIndex() {
        return idIndex;
    }

    public byte[] getFormula() {
        return formula;
    }

    public AreaReference[] getRanges() {
        throw new UnsupportedOperationException();
    }

    public boolean isArrayFormula() {
        throw new UnsupportedOperationException();
    }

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
            // an error value: its text is what the cell shows
            this.text = value.toString();
            this.value = BaseCell.ERROR_TAG | (text.hashCode() & 0xFFFFFFFFL);
        }
    }

    public void clearAll() {
        throw new UnsupportedOperationException();
    }

    public void applyStyle(int index, RangeSelection oldRend, int size, boolean sameStyle) {
        throw new UnsupportedOperationException();
    }

    public void replaceAttr(int oldAttr, RangeSelection oldRend, int newAttr, RangeSelection newRend) {
        throw new UnsupportedOperationException();
    }

    public void setAttr(int attr, RangeSelection rend) {
        throw new UnsupportedOperationException();
    }

    public int compareTo(Object o) {
        throw new UnsupportedOperationException();
    }

    public int getCount() {
        throw new UnsupportedOperationException();
    }

    public void setRanges(CellArea[] ranges) {
        throw new UnsupportedOperationException();
    }

    public boolean isEmpty() {
        return super.isEmpty();
    }

    public void setDirty(boolean v) {
        throw new UnsupportedOperationException();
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
        this.formula = rawFormula;
        this.flag = flag;
        this.idIndex = idIndex;
        this.value = value;
        this.text = BaseCell.tagOf(value) == BaseCell.STRING_TAG
                ? book.getSharedString((int) (value & 0xFFFFFFFFL)) : null;
    }

    public void set(int xfIndex, int rowIndex, int colIndex, byte[] rawFormula, String text, byte flag, short idIndex) {
        set(xfIndex, rowIndex, colIndex, rawFormula, BaseCell.STRING_TAG | book.internString(text), flag, idIndex);
    }
}
