/*
 * An area in another book, kept with the book-and-sheet text as written, since no sheet index of
 * this book can name it.
 */
package com.tf.cvcalc.doc;

/**
 * A reference of a formula into another book.
 */
public class ExternalAreaReference extends AreaReference {
    private final String sheetName;

    /** sheetName: the book and sheet as written, "[Book1]Sheet1". */
    public ExternalAreaReference(String sheetName, int firstRow, int firstCol, int lastRow, int lastCol) {
        super(firstRow, firstCol, lastRow, lastCol);
        this.sheetName = sheetName;
    }

    public String getSheetName() {
        return sheetName;
    }
}
