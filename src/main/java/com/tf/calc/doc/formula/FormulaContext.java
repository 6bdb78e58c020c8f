package com.tf.calc.doc.formula;

import com.tf.calc.doc.CalcWorkbook;

/**
 * The formula services of a book: a parser (text to bytes) and a formatter (bytes to text).
 */
public class FormulaContext {
    private final CalcWorkbook book;

    public FormulaContext(CalcWorkbook book) {
        this.book = book;
    }

    public FormulaCompiler getParser() {
        throw new UnsupportedOperationException();
    }

    public FormulaFormatter getFormatter() {
        throw new UnsupportedOperationException();
    }
}
