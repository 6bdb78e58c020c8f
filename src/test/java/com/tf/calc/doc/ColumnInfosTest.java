/*
 * Checks how ColumnInfos keeps column spans, each a ColumnGroup holding a range of columns and a
 * width index. The tests cover how setting widths, styling columns, adding ranges and splitting
 * cut and fill those spans, and which events reach the CollatorFactory notifier. The spans helper
 * turns the current state into text so that each step can be compared in one string.
 */
package com.tf.calc.doc;

import static org.junit.Assert.*;

import com.tf.cvcalc.base.PropertyEvent;
import com.tf.cvcalc.base.format.ColumnFormat;
import com.tf.cvcalc.base.util.IndexRange;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.CollatorFactory;
import com.tf.cvcalc.doc.ColumnGroup;
import com.tf.cvcalc.doc.RangeSelection;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class ColumnInfosTest {

    private static ColumnInfos columns() {
        return (ColumnInfos) BookTestSupport.newBook(1).getSheet(0).getColumnInfos();
    }

    /** The spans as "first-last:index", in order. */
    private static String spans(ColumnInfos ci) {
        // Walks every column up to the last one and prints a group only at the column where its
        // range starts, so each span appears once and columns without a group are skipped.
        StringBuilder b = new StringBuilder();
        for (int c = 0; c <= ci.getLastColumn(); c++) {
            ColumnGroup g = ci.getColumnInfo(c);
            if (g != null && g.getRange().getStart() == c)
                b.append(b.length() == 0 ? "" : " ").append(c + "-" + g.getRange().getEnd() + ":" + g.getFormatIndex());
        }
        return b.toString();
    }

    @Test
    public void setColumnWidthSplitsAndFillsTheSpans() {
        ColumnInfos ci = columns();
        ci.setColumnWidth(2, 4, (short) 5);
        assertEquals("2-4:5", spans(ci));
        ci.setColumnWidth(2, 4, (short) 6);
        assertEquals("2-4:6", spans(ci));
        ci.setColumnWidth(2, 3, (short) 7);
        assertEquals("2-3:7 4-4:6", spans(ci));
        ci.setColumnWidth(3, 7, (short) 8);
        // Setting columns 3 to 7 splits the old spans at column 3. The pieces 3-3 and 4-4 stay
        // separate even though both now hold index 8, so equal neighbours are not merged.
        assertEquals("2-2:7 3-3:8 4-4:8 5-7:8", spans(ci));
        ci.setColumnWidth(0, 2, (short) 1);
        // Columns 0 to 1 get a new span, and the existing 2-2 piece takes the new index.
        assertEquals("0-1:1 2-2:1 3-3:8 4-4:8 5-7:8", spans(ci));
        ci.setColumnWidth(9, 10, (short) 2);
        ci.getColumnInfo(9).setHidden(true);
        ci.setColumnWidth(6, 10, (short) 3);
        assertEquals("0-1:1 2-2:1 3-3:8 4-4:8 5-5:8 6-7:3 8-8:3 9-10:3", spans(ci));
        // Column 9's group is replaced along with its width, so its hidden flag is gone.
        assertFalse(ci.getColumnInfo(9).isHidden());

        ci.setColumnWidth(1, 9, (short) 0);
        // Index 0 removes columns 1 to 9, which trims 0-1 down to 0-0 and leaves only column 10
        // beyond it.
        assertEquals("0-0:1 10-10:3", spans(ci));
        try {
            // Column 256 is out of range, and the call throws without changing any span.
            ci.setColumnWidth(3, 256, (short) 1);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("0-0:1 10-10:3", spans(ci));
        }
    }

    @Test
    public void widthsMapToIndexesAndEachRangeIsToldToTheNotifier() {
        ColumnInfos ci = columns();
        List<PropertyEvent> events = new ArrayList<PropertyEvent>();
        // Events go to the shared notifier, which the finally block resets so that later tests do
        // not collect them.
        CollatorFactory.getInstance().setNotifier(events::add);
        try {
            ci.setColumnWidth(1, 2, 12.5);
            short w = ci.getWidthIndex(12.5);
            assertNotEquals(0, w);
            // A width in points maps to a non-zero width index. Each call sends one sizeChanged
            // event with the ColumnInfos as its source.
            assertEquals("1-2:" + w, spans(ci));
            assertEquals(1, events.size());
            assertEquals("sizeChanged", events.get(0).getPropertyName());
            assertSame(ci, events.get(0).getSource());
            ci.setColumnWidth(1, 2, ColumnFormat.DEFAULT_WIDTH);
            // Setting the default width clears the span altogether.
            assertEquals("", spans(ci));
            assertEquals(2, events.size());

            events.clear();
            CellRange r = new CellRange();
            r.add(new RangeSelection(0, 0, 0, 1));
            r.add(new RangeSelection(5, 4, 9, 4));
            // setRangesWidth uses only the columns of each range, here 0-1 and 4, and sends one
            // event per range.
            ci.setRangesWidth(r, (short) 3);
            assertEquals("0-1:3 4-4:3", spans(ci));
            assertEquals(2, events.size());
        } finally {
            CollatorFactory.getInstance().setNotifier(null);
        }
    }

    @Test
    public void styledColumnsRangesSplitsAndClonesKeepToTheirColumns() {
        ColumnInfos ci = columns();
        ci.setColumnWidth(0, 4, (short) 2);
        // Column 2 is cut out of the 0-4 span as its own group with index 7. Column 10, which had
        // no group, gets a new one.
        ColumnGroup g = ci.getStyledColumn(2, (short) 7);
        assertSame(g, ci.getColumnInfo(2));
        ci.getStyledColumn(10, (short) 4);
        assertEquals("0-1:2 2-2:7 3-4:2 10-10:4", spans(ci));
        assertNull(ci.getColumn(-1));

        // The range 3-11 takes over the 3-4 piece and column 10.
        ci.addRange(new IndexRange(3, 11), (short) 5);
        assertEquals("0-1:2 2-2:7 3-11:5", spans(ci));
        // Splitting at columns 5 to 13 cuts 3-11 in two and fills 12-13 with index 0.
        ci.split(new CellRange(0, 5, 0, 13), false);
        assertEquals("0-1:2 2-2:7 3-4:5 5-11:5 12-13:0", spans(ci));

        ColumnInfos copy = (ColumnInfos) ci.clone();
        // The clone is deep: widths and levels changed on it leave the source's spans and levels
        // alone.
        copy.setColumnWidth(0, 13, (short) 1);
        copy.getColumnInfo(2).setLevel((byte) 3);
        assertEquals("0-1:2 2-2:7 3-4:5 5-11:5 12-13:0", spans(ci));
        assertEquals(0, ci.getColumnInfo(2).getLevel());
        // reset over columns 0 to 12 drops those groups and keeps only column 13.
        copy.reset(new CellRange(0, 0, 0, 12), false);
        assertEquals("13-13:1", spans(copy));
    }
}
