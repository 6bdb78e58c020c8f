package com.tf.calc.doc;

import com.tf.cvcalc.doc.AttributeRecord;
import com.tf.cvcalc.doc.FilterColumn;
import com.tf.cvcalc.doc.RangeSelection;

public class SortCommand extends FilterColumn {
    public SortCommand(FilterSet owner, int size) {
        throw new UnsupportedOperationException();
    }

    public void setAttributes(AttributeRecord attributes) {
        throw new UnsupportedOperationException();
    }

    public void setRange(RangeSelection range, int index) {
        throw new UnsupportedOperationException();
    }

    public void unregisterListener() {
        throw new UnsupportedOperationException();
    }

    public void resizeFlags(int length) {
        throw new UnsupportedOperationException();
    }

    public void insertFlags(int index, int count) {
        throw new UnsupportedOperationException();
    }

    public void removeFlags(int index, int count) {
        throw new UnsupportedOperationException();
    }
}
