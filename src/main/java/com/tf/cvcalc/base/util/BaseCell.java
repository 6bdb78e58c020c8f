/*
 * Packs a cell's content into one 64-bit value so numbers, texts, logicals, errors and emptiness
 * share a field. tagOf separates the tag from the payload, and getType and getNumber decode
 * through it. The formula bytes and the text sit beside the value, so a cell can be defined by a
 * formula while its value is still empty.
 */
package com.tf.cvcalc.base.util;

/**
 * Base of the cell objects: a type and value pair, with an optional text and formula.
 * The value holds the bits of a double for numbers; other contents are tagged in the
 * high 16 bits (patterns no double arithmetic produces) with a payload in the low bits.
 */
public class BaseCell implements Cell, Cloneable {
    /** Tag of a text: the payload is the index of the text in the book's string table. */
    public static final long STRING_TAG = 0x7FF1000000000000L;
    /** Tag of a logical: the payload is 0 or 1. */
    public static final long BOOLEAN_TAG = 0x7FF2000000000000L;
    /** Tag of an error: the payload is the error code. */
    public static final long ERROR_TAG = 0x7FF3000000000000L;
    /** The value of a cell without content. */
    public static final long EMPTY_VALUE = 0x7FF4000000000000L;
    private static final long TAG_MASK = 0xFFFF000000000000L;

    protected long value = EMPTY_VALUE;
    protected String text;
    protected byte[] formula;

    /** Returns the tag of a value (the high 16 bits), or 0 for a number. */
    public static long tagOf(long value) {
        // Any other high 16 bits count as a number. Example: 0x7FF1000000000007 gives STRING_TAG
        // with payload 7, while the bits of 1.5 give 0.
        long tag = value & TAG_MASK;
        return tag == STRING_TAG || tag == BOOLEAN_TAG || tag == ERROR_TAG || tag == EMPTY_VALUE ? tag : 0;
    }

    /** A copy that owns its formula bytes, which are rewritten in place. */
    public Object clone() {
        try {
            BaseCell copy = (BaseCell) super.clone();
            // The formula array is duplicated so that rewriting the copy's bytes leaves this
            // cell's formula intact; the text String is shared, since strings cannot change.
            if (formula != null) copy.formula = formula.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    /** 0 empty, 1 text, 2 number, 3 logical, 4 error. */
    public short getType() {
        long tag = tagOf(value);
        if (tag == STRING_TAG) return 1;
        if (tag == BOOLEAN_TAG) return 3;
        if (tag == ERROR_TAG) return 4;
        if (tag == EMPTY_VALUE) return 0;
        // Everything tagOf reports as 0 is a number, so any untagged bit pattern is typed 2.
        return 2;
    }

    public double getNumber() {
        long tag = tagOf(value);
        if (tag == 0) return Double.longBitsToDouble(value);
        // A logical yields its low bit, so TRUE reads as 1.0 and FALSE as 0.0; texts, errors and
        // empty cells read as 0.
        if (tag == BOOLEAN_TAG) return value & 1;
        return 0;
    }

    public long getValue() {
        return value;
    }

    public boolean isFormula() {
        return formula != null;
    }

    public boolean isDefined() {
        // A cell with a formula counts as defined even while its value is still EMPTY_VALUE.
        return value != EMPTY_VALUE || formula != null;
    }
}
