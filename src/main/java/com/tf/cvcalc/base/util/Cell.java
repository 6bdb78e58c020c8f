/*
 * Adds to a cell value the test of whether the cell has content.
 */
package com.tf.cvcalc.base.util;

public interface Cell extends CellValue {
    boolean isDefined();
}
