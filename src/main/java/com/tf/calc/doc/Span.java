/*
 * A column group over columns start..end that also remembers the book it belongs to and hands it
 * to subclasses through getOwner.
 */
package com.tf.calc.doc;

import com.tf.cvcalc.doc.ColumnGroup;
import com.tf.cvcalc.doc.Workbook;

/**
 * The column group of the columns start..end of a book, with a width (format) index.
 */
public class Span extends ColumnGroup {
    private final Workbook owner;

    public Span(int start, int end, Workbook owner, short xfIndex) {
        super(start, end, xfIndex);
        this.owner = owner;
    }

    protected Workbook getOwner() {
        return owner;
    }
}
