/*
 * Stores a formula once for a whole range, and gives each cell of the range a five-byte token
 * naming the range's top-left cell instead of its own copy. A reader finds the shared formula by
 * looking up that cell, as SharedFormulaList.find does by row and column. clone rebuilds the
 * object as this subclass.
 */
package com.tf.cvcalc.doc;

import com.tf.calc.doc.RangeFormula;
import com.tf.calc.doc.formula.Tokens;

/**
 * A formula shared by the cells of a range: its bytes are written for the range's top-left cell,
 * and each cell of the range computes them with its relative references moved to itself. The
 * cells hold {@link #newCellFormula()} as their formula bytes.
 */
public class SharedFormula extends RangeFormula {
    public SharedFormula(RangeSelection range, byte[] formula) {
        super(range, formula);
    }

    /** The formula bytes of a cell of the range: a token naming the range's top-left cell. */
    public byte[] newCellFormula() {
        // One token byte followed by two shorts: the top-left row goes at offset 1 and the
        // top-left column at offset 3.
        byte[] f = {Tokens.SHARED, 0, 0, 0, 0};
        Tokens.putShort(f, 1, range.getFirstRow());
        Tokens.putShort(f, 3, range.getFirstColumn());
        return f;
    }

    /** A copy with its own range and bytes. */
    public Object clone() {
        // The parent clone supplies the range and bytes, and a new SharedFormula is built from
        // them so the result has this subclass's type.
        RangeFormula copy = (RangeFormula) super.clone();
        return new SharedFormula(copy.getRange(), copy.getFormula());
    }
}
