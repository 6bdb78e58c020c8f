/*
 * Read access to a cell's type code, number, raw 64-bit value and formula state.
 */
package com.tf.cvcalc.base.util;

public interface CellValue {
    short getType();

    double getNumber();

    long getValue();

    boolean isFormula();
}
