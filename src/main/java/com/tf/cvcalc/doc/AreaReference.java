/*
 * A CellArea used inside formulas; it adds no fields or behaviour.
 */
package com.tf.cvcalc.doc;

/**
 * A rectangular reference inside a formula.
 */
public class AreaReference extends CellArea {
    public AreaReference(int firstRow, int firstCol, int lastRow, int lastCol) {
        super(firstRow, firstCol, lastRow, lastCol);
    }
}
