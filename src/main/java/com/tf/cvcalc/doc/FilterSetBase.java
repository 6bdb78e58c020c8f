package com.tf.cvcalc.doc;

public class FilterSetBase implements FilterModel {
    protected CalcDocument document;

    protected boolean[] rowFlags;

    protected FilterColumn[] filterColumns;

    public FilterSetBase() {
        throw new UnsupportedOperationException();
    }

    public FilterSetBase(CalcDocument doc, int sheetIndex) {
        throw new UnsupportedOperationException();
    }

    public RangeSelection getRange() {
        throw new UnsupportedOperationException();
    }

    public void setRange(RangeSelection range) {
        throw new UnsupportedOperationException();
    }

    public RangeSelection getBounds() {
        throw new UnsupportedOperationException();
    }

    public void updateButtons(RangeSelection range) {
        throw new UnsupportedOperationException();
    }

    public void repaintRange(RangeSelection range) {
        throw new UnsupportedOperationException();
    }

    public void expandColumns(RangeSelection range) {
        throw new UnsupportedOperationException();
    }
}
