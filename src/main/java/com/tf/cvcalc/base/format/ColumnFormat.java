/*
 * Keeps each distinct column width once, so a width can be referred to by its position in the
 * list. Index 0 always holds DEFAULT_WIDTH from the constructor, and a new width is appended at
 * the end.
 */
package com.tf.cvcalc.base.format;

import java.util.ArrayList;

/**
 * The column widths of a sheet, each at a width index; index 0 is the default width.
 */
public class ColumnFormat {
    /** The width of a column that has no width of its own, in sheet width units. */
    public static final double DEFAULT_WIDTH = 8;

    private final ArrayList<Double> widths = new ArrayList<Double>();

    public ColumnFormat() {
        widths.add(Double.valueOf(DEFAULT_WIDTH));
    }

    /** The index of width, which is added when it is new; 0 for the default width. */
    public short getWidthIndex(double width) {
        // Matching uses Double.equals, which compares bit patterns, so 0.0 and -0.0 get separate
        // indexes. Example: with [8.0], asking for 12.5 appends it and returns 1; asking for 12.5
        // again returns 1.
        int i = widths.indexOf(Double.valueOf(width));
        if (i < 0) {
            i = widths.size();
            widths.add(Double.valueOf(width));
        }
        return (short) i;
    }
}
