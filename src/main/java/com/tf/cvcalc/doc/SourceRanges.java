/*
 * Wraps the source document of a paste and gives back only its formula cells, by position.
 */
package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.Cell;

/**
 * The formula cells of the document a paste takes its cells from.
 */
public class SourceRanges {
    private final CalcDocument source;

    public SourceRanges(CalcDocument source) {
        this.source = source;
    }

    /** The cell at row, col of the source when it holds a formula, else null. */
    public Cell get(int row, int col) {
        Cell c = source.getCell(row, col);
        // A missing cell and a cell without a formula both give null, so callers test only for
        // null.
        return c != null && c.isFormula() ? c : null;
    }
}
