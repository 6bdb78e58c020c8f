package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.Cell;

import com.tf.calc.doc.SheetDocument;
import com.tf.cvcalc.base.util.IndexRange;
import com.tf.cvcalc.doc.util.PasteContext;

public class PasterBase {
    protected CalcDocument document;

    protected int formatState;

    protected com.tf.cvcalc.doc.SourceRanges sourceRanges;

    public PasterBase(SheetDocument doc) {
        throw new UnsupportedOperationException();
    }

    public PasterBase(SheetDocument doc, PasteContext context) {
        throw new UnsupportedOperationException();
    }

    protected Cell[] prepareCellFormats(RangeSelection[] selections) {
        throw new UnsupportedOperationException();
    }

    protected void pasteCellFormat(RangeSelection selection, Cell cell, PasteContext context) {
        throw new UnsupportedOperationException();
    }

    protected void applyCellFormat(PasteContext context, RangeSelection selection, Cell sourceCell) {
        throw new UnsupportedOperationException();
    }

    protected RangeSelection getAdjustmentRange(RangeSelection selection) {
        throw new UnsupportedOperationException();
    }

    protected IndexRange getValidTargets(RangeSelection selection, RangeSelection adjustment) {
        throw new UnsupportedOperationException();
    }

    protected IndexRange getValidColumns(int row, RangeSelection selection, RangeSelection adjustment) {
        throw new UnsupportedOperationException();
    }
}
