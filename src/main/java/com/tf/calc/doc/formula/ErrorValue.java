/*
 * Closed set of error constants; each one's position in CODES is the number stored in formula
 * bytes and in error cell values. Lookups by text or by code fall back to #VALUE!, so they never
 * return null.
 */
package com.tf.calc.doc.formula;

/**
 * The value of a formula that fails; its text is what the cell shows.
 */
public final class ErrorValue {
    public static final ErrorValue DIV0 = new ErrorValue("#DIV/0!");
    public static final ErrorValue REF = new ErrorValue("#REF!");
    public static final ErrorValue VALUE = new ErrorValue("#VALUE!");
    public static final ErrorValue NAME = new ErrorValue("#NAME?");
    public static final ErrorValue NUM = new ErrorValue("#NUM!");
    /** The errors by their code in the formula bytes. */
    static final ErrorValue[] CODES = {DIV0, REF, VALUE, NAME, NUM};

    private final String text;

    private ErrorValue(String text) {
        this.text = text;
    }

    /** The error shown as text, such as the text of an error cell; #VALUE! when unknown. */
    public static ErrorValue of(String text) {
        for (ErrorValue e : CODES)
            if (e.text.equals(text)) return e;
        return VALUE;
    }

    /** The error of a code in the formula bytes; #VALUE! when unknown. */
    public static ErrorValue ofCode(int code) {
        return code >= 0 && code < CODES.length ? CODES[code] : VALUE;
    }

    /** The code of the error in the formula bytes and in an error cell's value. */
    public int code() {
        for (int i = 0; ; i++)
            if (CODES[i] == this) return i;
    }

    public String toString() {
        return text;
    }
}
