/*
 * Holds a sheet's shared formulas in insertion order and finds the one whose range covers a given
 * cell.
 */
package com.tf.cvcalc.doc;

import java.util.ArrayList;

/**
 * The shared formulas of a sheet.
 */
public class SharedFormulaList {
    private final ArrayList<SharedFormula> formulas = new ArrayList<SharedFormula>();

    /** The shared formula whose range holds row, col, or null. */
    public SharedFormula find(int row, int col) {
        // A linear scan in insertion order; when ranges overlap, the earliest added formula wins.
        for (SharedFormula f : formulas)
            if (f.getRange().containsCell(row, col)) return f;
        return null;
    }

    public void add(SharedFormula formula) {
        formulas.add(formula);
    }
}
