package com.tf.calc.doc;

import com.tf.cvcalc.doc.RecordBlock;
import com.tf.cvcalc.doc.RowRecord;

/**
 * The ColumnBlock class represents a block of up to 16 records.
 * It supports copying a part of the block by one method call.
 */
public class ColumnBlock extends RecordBlock {
    protected ColumnBlock(SheetDocument sheet, int begin) {
        // The block starts at the given index and holds up to 16 records.
        super(sheet, begin);
    }

    /**
     * Copies the range of another block that ends at the specified index into the range of this block
     * that ends at the specified index.
     * @param source The source of copy.
     * @param srcEnd The last index of the range in the source block.
     * @param dstEnd The last index of the range in this block.
     * @param count The number of elements to be copied.
     */
    public void copyRange(ColumnBlock source, int srcEnd, int dstEnd, int count) {
        // Both end indices are the last index of their range; relativeCount turns one into the
        // first offset. With block start 16, last 20 and count 3 the offset is 2, so offsets 2..4
        // are copied.
        System.arraycopy(source.getItems(), source.relativeCount(srcEnd, count),
            getItems(), relativeCount(dstEnd, count), count);
        markChanged();
    }

    /**
     * Returns the number of data elements from the specified first index, or the start of this block
     * if it is later, to the specified last index.
     *
     * @param first First element.
     * @param last Last element.
     * @return Count.
     */
    public final int countFrom(int first, int last) {
        // With block start 16, first 10 and last 20 this gives 20 - 16 + 1 = 5, because counting
        // starts at the block's start.
        return last - Math.max(first, getStart()) + 1;
    }

    /**
     * Copies the specified range of another block to the range of this block.
     *
     * @param source The block containing the data to be copied.
     * @param srcStart Start index in the other block.
     * @param destStart Start index in this block.
     * @param count The number of data elements to be copied.
     */
    public void copyRangeFrom(ColumnBlock source,
                              int srcStart, int destStart, int count) {
        System.arraycopy(source.getItems(), source.offsetOf(srcStart),
            getItems(), offsetOf(destStart), count);
        markChanged();
    }

    /**
     * Returns the number of data elements from the specified last index to the specified first index,
     * limited to the end of this block.
     *
     * @param first First element.
     * @param last Last element.
     * @return Count.
     */
    public final int countTo(int first, int last) {
        // The first index is clamped to the block's last slot, start + 15. With start 16, first 40
        // and last 28 this gives 31 - 28 + 1 = 4.
        return Math.min(first, getStart() + SIZE - 1) - last + 1;
    }

    /**
     * Deletes the items of this block starting from the specified index to the last item in this block.
     * @param begin The first index to be deleted.
     */
    public final void truncateFrom(int begin) {
        int st = begin - getStart();
        int max = getBounds().getEnd() - getStart();
        // Slots are cleared from the current end down to begin, and then the end is set just
        // before begin. If begin equals the start, the end becomes start - 1, which leaves the
        // range empty.
        for (int idx = max; idx >= st;  idx--) {
            setItem(idx, null);
        }
        getBounds().setEnd(st - 1 + getStart());
    }

    /**
     * Returns the offset in this block of the data element at the specified index.
     *
     * @param index The index of an data element.
     * @return The offset in this block.
     */
    protected final int offsetOf(int index) {
        // There is no range check, so an index outside the block gives an offset below 0 or above
        // 15.
        return index - getStart();
    }

    /**
     * Returns the offset in this block of the first element of a range that ends at the specified index.
     * @param last The last index of the range.
     * @param count The number of elements in the range.
     */
    protected int relativeCount(int last, int count) {
        return last - getStart() - count + 1;
    }

    /**
     * New records take the sheet's default index, offset 0 and the sheet's compact flag.
     */
    protected final RowRecord createFormat() {
        return new CellStore((SheetDocument) getSheet(),
            getSheet().getDefaultIndex(), (short) 0, getSheet().isCompact());
    }
}
