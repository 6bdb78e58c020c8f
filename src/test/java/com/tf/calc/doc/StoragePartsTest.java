/*
 * Unit checks for storage helpers: ColumnBlock, a sixteen-slot array addressed by absolute index
 * from its start; BitChunkBuffer, an append-only boolean buffer; LinkedIndex chain nodes; and
 * RangeChangeEvent's snapshot of cells.
 */
package com.tf.calc.doc;

import static org.junit.Assert.*;

import com.tf.calc.doc.event.RangeChangeEvent;
import com.tf.calc.doc.util.BitChunkBuffer;
import org.junit.Test;

public class StoragePartsTest {

    /**
     * Fills all sixteen slots with the label of their absolute index, so the block starting at 16
     * holds r16 to r31.
     */
    private static ColumnBlock block(SheetDocument sheet, int start) {
        ColumnBlock b = new ColumnBlock(sheet, start);
        for (int i = 0; i < 16; i++)
            b.setItem(i, "r" + (start + i));
        return b;
    }

    @Test
    public void columnBlocksCopyAndCountByIndexInsideTheirSixteenSlots() {
        SheetDocument sheet = (SheetDocument) BookTestSupport.newBook(1).getSheet(0);
        ColumnBlock src = block(sheet, 16);
        ColumnBlock dst = block(sheet, 32);
        // the range ending at 20 (three items: 18..20) goes to the range ending at 40 (38..40)
        dst.copyRange(src, 20, 40, 3);
        // A slot is the absolute index minus the block start, so 38 to 40 land in slots 6 to 8 of
        // the block at 32, and slot 5 keeps r37.
        assertEquals("r18", dst.getItems()[6]);
        assertEquals("r20", dst.getItems()[8]);
        assertEquals("r37", dst.getItems()[5]);
        // copyRangeFrom counts from the start instead: source items 16 and 17 go to 44 and 45,
        // which are slots 12 and 13.
        dst.copyRangeFrom(src, 16, 44, 2);
        assertEquals("r16", dst.getItems()[12]);
        assertEquals("r17", dst.getItems()[13]);
        // Counts clip the span to the block's 16..31: 10..20 leaves 16..20, five items, and 28..40
        // leaves 28..31, four.
        assertEquals(5, src.countFrom(10, 20));
        assertEquals(4, src.countTo(40, 28));

        // Truncating at 24 empties slots 8 to 15 and moves the end to 23. Truncating at the block
        // start leaves an end of 15, one below the start.
        src.truncateFrom(24);
        assertNull(src.getItems()[8]);
        assertNull(src.getItems()[15]);
        assertEquals("r23", src.getItems()[7]);
        assertEquals(23, src.getBounds().getEnd());
        src.truncateFrom(16);
        assertEquals(15, src.getBounds().getEnd());
        assertTrue(src.createFormat() instanceof CellStore);
    }

    @Test
    public void bitBufferKeepsEveryValueAcrossChunks() {
        // 600 values in a repeating pattern, so a value lost or shifted at any boundary fails the
        // check.
        BitChunkBuffer buffer = new BitChunkBuffer();
        for (int i = 0; i < 600; i++)
            buffer.add(i % 3 == 0);
        boolean[] all = buffer.toArray();
        assertEquals(600, all.length);
        for (int i = 0; i < 600; i++)
            assertEquals(i % 3 == 0, all[i]);
    }

    @Test
    public void indexNodesMatchTheirIndexAndChain() {
        LinkedIndex first = new LinkedIndex(5, 900, 0);
        LinkedIndex second = new LinkedIndex(7, 901, 1);
        // matches compares against the first constructor argument, 5, not the second, 900.
        assertTrue(first.matches(5, null));
        assertFalse(first.matches(900, null));
        first.setNext(second);
        assertTrue(first.hasNext());
        assertSame(second, first.getNext());
        assertFalse(second.hasNext());
        second.setIndex(8);
        assertTrue(second.matches(8, null));
        assertEquals(8, second.getIndex());
    }

    @Test
    public void rangeChangeEventKeepsClonesOfItsCells() {
        CalcWorkbook book = BookTestSupport.newBook(1);
        BookTestSupport.number(book, 0, 0, 0, 1);
        CellStore row = BookTestSupport.row(book, 0, 0);
        RangeChangeEvent event = new RangeChangeEvent(this);
        event.setSourceRange(row.getCell(0));
        event.setTargetRange(null);
        // The cell is overwritten with 2 after the event took it, yet the event still reads 1 from
        // its own clone.
        row.setCellRecord(0, 0, 0, null, Double.doubleToLongBits(2), (byte) 0, (short) 0);
        assertEquals(1, event.getSourceRange().getNumber(), 0);
        assertNotSame(row.getCell(0), event.getSourceRange());
        assertNull(event.getTargetRange());
    }
}
