/*
 * Lets a chart reach its book and its sheet's position by asking the sheet on each call, so a
 * sheet that moves or leaves its book is seen at once.
 */
package com.tf.cvcalc.doc;

/**
 * The document model behind a chart: the sheet the chart belongs to, and through it the book and
 * the sheet's current position.
 */
public class DocModel {
    private final Sheet sheet;

    public DocModel(Sheet sheet) {
        this.sheet = sheet;
    }

    public Workbook getWorkbook() {
        return sheet.getWorkbook();
    }

    /** The position of the sheet in its book, or -1 when the sheet was removed from it. */
    public int getSheetIndex() {
        // The sheet must be a CalcDocument, else this throws a ClassCastException.
        return ((CalcDocument) sheet).getSheetIndex();
    }
}
