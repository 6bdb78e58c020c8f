/*
 * Checks that ResourceStrings serves English bundle labels by key and at fixed array positions,
 * including the default book and chart names, and that unknown keys and the OS-dependent mnemonic
 * suffix behave as expected.
 */
package com.tf.calc.doc;

import static org.junit.Assert.*;

import org.junit.Test;

public class ResourceStringsTest {

    @Test
    public void labelsComeFromTheBundleInTheirFixedPositions() {
        assertEquals("No cells were found.", ResourceStrings.lookup("ID_MSG_NO_CELL_WERE_FOUND"));
        assertEquals("Book", CalcWorkbook.DEFAULT_BOOK_NAME);
        assertEquals("Chart", CalcWorkbook.DEFAULT_CHART_NAME);
        assertEquals(12, ResourceStrings.getCategoryNames().length);
        assertEquals("Text", ResourceStrings.getCategoryNames()[11]);
        assertEquals("Center Across Selection", ResourceStrings.getHAlignLabels()[6]);
        assertEquals("Justify", ResourceStrings.getVAlignLabels()[3]);
        assertEquals("Find", ResourceStrings.getFindReplaceLabels()[3]);
        assertEquals("&[Tab]", ResourceStrings.getHeaderFooterLabels()[5]);
        String[] lists = ResourceStrings.getUserListItems();
        assertEquals(4, lists.length);
        assertTrue(lists[0].startsWith("Sun, Mon"));
    }

    @Test
    public void missingKeyFallsBackAndAlternativeItemsLoseMnemonicsWhereHidden() {
        // An unknown key comes back as the key itself, and alternative item 7 is empty.
        assertEquals("ID_NOT_THERE", ResourceStrings.lookup("ID_NOT_THERE"));
        assertEquals("", ResourceStrings.getAlternativeItem(7));
        // The mnemonic suffix depends on os.name: Linux keeps "(C)", while Mac OS X drops it but
        // leaves the trailing space. The property is restored in finally so later tests see the
        // real value.
        String os = System.getProperty("os.name");
        try {
            System.setProperty("os.name", "Linux");
            assertEquals("Paste Copied Cells (C)", ResourceStrings.getAlternativeItem(0));
            System.setProperty("os.name", "Mac OS X");
            assertEquals("Paste Copied Cells ", ResourceStrings.getAlternativeItem(0));
        } finally {
            System.setProperty("os.name", os);
        }
    }
}
