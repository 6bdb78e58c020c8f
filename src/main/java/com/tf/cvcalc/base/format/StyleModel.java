/*
 * Stores cell formats in a list where a format's position is its style id. addFormat reuses the id
 * of an entry that is equal to the new one, so equal formats share one id.
 */
package com.tf.cvcalc.base.format;

import java.util.ArrayList;

/**
 * The cell formats of a book, each at a style id (XF index). Id 0 is the default format, held
 * from the start.
 */
public class StyleModel {
    private final ArrayList<CellFormat> formats = new ArrayList<CellFormat>();

    public StyleModel() {
        // Seeds id 0 with a default format in the GENERAL category, so addFormat never hands out 0
        // for a format that differs from it.
        formats.add(new CellFormat((short) 0, (short) 0, (short) FormatKind.GENERAL, (byte) 0, (byte) 0,
                false, (short) 0, (byte) 0, false, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
                (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (short) 0,
                false, false, (short) 0, (short) 0, false));
    }

    /** The format with the style id index. */
    public CellFormat getFormat(short index) {
        // An id outside the list makes ArrayList.get throw IndexOutOfBoundsException rather than
        // return null.
        return formats.get(index);
    }

    /** The id of a format equal to format; format is added when there is none. */
    public int addFormat(CellFormat format) {
        // The lookup uses CellFormat.equals, and the first matching position wins; a new format
        // goes to the end, so existing ids never move.
        int i = formats.indexOf(format);
        if (i < 0) {
            i = formats.size();
            formats.add(format);
        }
        return i;
    }
}
