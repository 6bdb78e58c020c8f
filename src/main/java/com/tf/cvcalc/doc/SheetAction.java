package com.tf.cvcalc.doc;

public class SheetAction {
    protected Sheet sheet;

    public SheetAction(Sheet sheet) {
        throw new UnsupportedOperationException();
    }

    public RowGroupList collectGroups(RangeSelection range, boolean byRows) {
        throw new UnsupportedOperationException();
    }
}
