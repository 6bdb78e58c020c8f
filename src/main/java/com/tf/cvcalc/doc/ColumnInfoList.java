package com.tf.cvcalc.doc;

import com.tf.calc.doc.CalcWorkbook;
import com.tf.cvcalc.base.format.ColumnFormat;

/**
 * The column information of a sheet: spans of columns in order, each a ColumnGroup.
 */
public class ColumnInfoList implements ColumnInfoTable, Cloneable {
    protected Workbook owner;

    protected ColumnGroup[] infos;

    protected int count;
    private final ColumnFormat format;

    public ColumnInfoList(CalcWorkbook owner, ColumnFormat format) {
        this.owner = owner;
        this.format = format;
        this.infos = new ColumnGroup[RangeSelection.MAX_COLUMN + 1];
    }

    public ColumnInfoList(ColumnInfoList other) {
        this.owner = other.owner;
        this.format = other.format;
        this.infos = new ColumnGroup[other.infos.length];
        for (int i = 0; i < other.count; i++)
            infos[i] = other.infos[i].copy(other.infos[i].start, other.infos[i].end);
        this.count = other.count;
    }

    public Workbook getOwner() {
        return owner;
    }

    public void add(ColumnGroup group) {
        throw new UnsupportedOperationException();
    }

    public ColumnGroup getColumn(int index) {
        throw new UnsupportedOperationException();
    }

    public ColumnGroup getColumnInfo(int index) {
        for (int i = 0; i < count; i++)
            if (infos[i].start <= index && index <= infos[i].end) return infos[i];
        return null;
    }

    public void prepareRange(int start, int end) {
        throw new UnsupportedOperationException();
    }

    public void splitAt(int index, int at) {
        throw new UnsupportedOperationException();
    }

    public void resetRange(int start, int end, boolean notify) {
        throw new UnsupportedOperationException();
    }

    public short getWidthIndex(double width) {
        throw new UnsupportedOperationException();
    }

    public int getFirstColumn() {
        return count == 0 ? 0 : infos[0].start;
    }

    public int getLastColumn() {
        return count == 0 ? -1 : infos[count - 1].end;
    }

    public void split(CellRange range, boolean notify) {
        throw new UnsupportedOperationException();
    }

    public void reset(CellRange range, boolean notify) {
        throw new UnsupportedOperationException();
    }

    public Object clone() {
        return new ColumnInfoList(this);
    }
}
