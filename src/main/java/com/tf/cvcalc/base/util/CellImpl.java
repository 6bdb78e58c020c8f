/*
 * Extends the tagged cell with a format index and a text rendering. getText switches on the type
 * code from BaseCell and returns the stored text, TRUE or FALSE, or a formatted number.
 */
package com.tf.cvcalc.base.util;

import com.tf.calc.doc.formula.ExpressionFormatter;

/**
 * A concrete cell object: cloneable, with a text form of its value.
 */
public class CellImpl extends BaseCell {
    /** The format (XF) index of the cell. */
    protected int xfIndex;

    public int getXfIndex() {
        return xfIndex;
    }

    /** The text of a text cell, or the value written as text. */
    public String getText() {
        // The cases follow getType's codes: 0 empty, 1 text, 3 logical, 4 error; any other code
        // falls to the number branch.
        switch (getType()) {
            case 0: return "";
            case 1: return text;
            case 3: return getNumber() != 0 ? "TRUE" : "FALSE";
            // An error with no stored text reads as "#ERROR".
            case 4: return text != null ? text : "#ERROR";
            default: return ExpressionFormatter.number(getNumber());
        }
    }

    public boolean isEmpty() {
        // A cell holding only a formula is not empty, because isDefined counts the formula.
        return !isDefined();
    }
}
