/*
 * Turns formula text into token bytes, failing with FormulaException.
 */
package com.tf.calc.doc.formula;

public interface FormulaCompiler {
    byte[] parse(String text) throws FormulaException;
}
