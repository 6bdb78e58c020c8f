/*
 * Something placed in a sheet that may be a cell. set fills its position, format and formula, with
 * the content given either as raw value bits or as text.
 */
package com.tf.cvcalc.base.util;

public interface Element {
    boolean isCell();

    boolean hasFormat();

    void set(int xfIndex, int rowIndex, int colIndex, byte[] rawFormula, long value, byte flag, short idIndex);

    void set(int xfIndex, int rowIndex, int colIndex, byte[] rawFormula, String text, byte flag, short idIndex);
}
