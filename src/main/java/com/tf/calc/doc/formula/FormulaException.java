/*
 * A checked exception carrying why formula text failed to parse.
 */
package com.tf.calc.doc.formula;

/**
 * Formula text that cannot be parsed.
 */
public class FormulaException extends Exception {
    public FormulaException(String message) {
        super(message);
    }
}
