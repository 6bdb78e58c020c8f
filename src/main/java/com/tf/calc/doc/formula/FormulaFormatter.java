/*
 * Turns formula token bytes back into their text form.
 */
package com.tf.calc.doc.formula;

public interface FormulaFormatter {
    String format(byte[] formula);
}
