/*
 * Pairs a book's style model with a fixed array of number formats built at construction. addFormat
 * passes straight to the style model, and getFormat looks a number format up by its category code.
 */
package com.tf.cvcalc.base.format;

/**
 * The format table of a book: its cell formats (the style model) and its number formats. The
 * number format of each category stands at the index of its category (see FormatKind).
 */
public class FormatTable {
    private final StyleModel styles = new StyleModel();
    /**
     * Length is CUSTOM + 1, that is 10, so indexes 0 through 9 each hold the FormatKind of that
     * category.
     */
    private final FormatKind[] numberFormats = new FormatKind[FormatKind.CUSTOM + 1];

    public FormatTable() {
        for (int i = 0; i < numberFormats.length; i++)
            numberFormats[i] = new FormatKind(i);
    }

    /** The style id of format in the cell formats, where it is added when new. */
    public int addFormat(CellFormat format) {
        return styles.addFormat(format);
    }

    /** The number format at index, or null when there is none. */
    public FormatKind getFormat(short index) {
        // Example: getFormat((short) 3) returns the DATE entry, while -1 or 10 return null instead
        // of throwing.
        return index >= 0 && index < numberFormats.length ? numberFormats[index] : null;
    }

    /** The cell formats. */
    public StyleModel getStyleModel() {
        return styles;
    }
}
