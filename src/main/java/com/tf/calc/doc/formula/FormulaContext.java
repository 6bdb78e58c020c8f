/*
 * Hands out the parser and formatter of one book. Each parse call builds a fresh ExpressionParser
 * for its text, and each getFormatter call builds a new ExpressionFormatter, both bound to the
 * same book.
 */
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

    /** Text to token bytes; a FormulaException for text that is no formula. */
    public FormulaCompiler getParser() {
        return text -> new ExpressionParser(book, text).parse();
    }

    /** Token bytes to text. */
    public FormulaFormatter getFormatter() {
        return new ExpressionFormatter(book);
    }
}
