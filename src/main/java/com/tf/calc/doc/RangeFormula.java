/*
 * Pairs a RangeSelection with the formula bytes for it, compared by value and cloned deeply.
 */
package com.tf.calc.doc;

import com.tf.cvcalc.doc.RangeSelection;

import java.util.Arrays;

/**
 * This class stores information about range formula.
 */
public class RangeFormula implements Cloneable {

    protected RangeSelection range;

    protected byte[] formula;

    public RangeFormula(RangeSelection range, byte[] formula) {
        this.range = range;
        this.formula = formula;
    }

    public final RangeSelection getRange() {
        return range;
    }

    public final void setRange(RangeSelection range) {
        this.range = range;
    }

    public final byte[] getFormula() {
        return formula;
    }

    public final void setFormula(byte[] formula) {
        this.formula = formula;
    }

    /**
     * Clones the range and copies the formula bytes, so changes to the clone's array leave this
     * one untouched.
     */
    public Object clone() {
        byte[] f = null;
        if (formula != null) {
            f = new byte[formula.length];
            System.arraycopy(formula, 0, f, 0, formula.length);
        }
        return new RangeFormula((RangeSelection) range.clone(), f);
    }

    /**
     * Equal when the ranges are equal and the bytes match element by element; a null formula
     * matches only a null formula.
     */
    public boolean equals(Object o) {
        if (o instanceof RangeFormula) {
            RangeFormula rf = (RangeFormula) o;
            if (rf.getRange().equals(range) && Arrays.equals(rf.getFormula(), formula)) {
                return true;
            }
        }
        return false;
    }

    public String toDisplayString(CalcWorkbook book) {
        return "Range=" + range.toString() + ", formula=" + book.getFormulaContext().getFormatter().format(formula);
    }
}
