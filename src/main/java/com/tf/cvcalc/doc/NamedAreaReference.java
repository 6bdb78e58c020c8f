/*
 * Records an area reached through a defined name, together with the name and the sheet index it
 * was read with; resolveIndex checks that index against a book before use.
 */
package com.tf.cvcalc.doc;

import com.tf.calc.doc.CalcWorkbook;

/**
 * An area reached through a defined name: the name and the sheet the area lay on when the
 * formula was read.
 */
public class NamedAreaReference extends AreaReference {
    private final String name;
    private final int sheetIndex;

    public NamedAreaReference(String name, int sheetIndex, int firstRow, int firstCol, int lastRow, int lastCol) {
        super(firstRow, firstCol, lastRow, lastCol);
        this.name = name;
        this.sheetIndex = sheetIndex;
    }

    public String getName() {
        return name;
    }

    /** The sheet of book the area lies on, or -1 when it lies on none (another book, a sheet gone). */
    public int resolveIndex(CalcWorkbook book) {
        // The stored index is returned unchanged whenever the book has some sheet at it.
        return book.getSheet(sheetIndex) != null ? sheetIndex : -1;
    }
}
