/*
 * Collects row or column indices from cell areas into a growable boolean array, then turns the
 * marked indices into RowGroup runs. The byRow flag, fixed at construction, decides whether every
 * mark call reads rows or columns. toRanges scans the flags in ascending order, so the list it
 * returns is sorted and its runs never overlap or touch.
 */
package com.tf.calc.doc;

import com.tf.cvcalc.doc.CellArea;
import com.tf.cvcalc.doc.RowGroup;
import com.tf.cvcalc.doc.RowGroupList;

/**
 * Marks the row or column indices covered by cell areas and turns them into groups of consecutive indices.
 */
class RangeBitmapBuilder {

    private final BorderCalculator owner;
    /**
     * Holds one slot per index, which is true once any marked area covers it.
     */
    private boolean[] flags;
    private boolean byRow;

    public RangeBitmapBuilder(BorderCalculator owner, boolean isRow) {
        this.owner = owner;
        this.flags = new boolean[0];
        this.byRow = isRow;
    }

    /**
     * Grows the array to fit the area's last index before setting each covered slot.
     */
    public void mark(CellArea refer) {
        if (byRow) {
            ensureCapacity(refer.getLastRow() + 1);
            for (int idx = refer.getFirstRow();
                idx <= refer.getLastRow();
                idx++) {
                flags[idx] = true;
            }
        } else {
            ensureCapacity(refer.getLastColumn() + 1);
            for (int idx = refer.getFirstColumn();
                idx <= refer.getLastColumn();
                idx++) {
                flags[idx] = true;
            }
        }
    }

    /**
     * The array grows by about half plus one, or straight to desired if that is larger. From 4
     * with desired 5 it becomes 7; from 0 with desired 10 it becomes 10.
     */
    public void ensureCapacity(int desired) {
        int capacity = flags.length;
        if (desired > capacity) {
            boolean[] bits = flags;
            int length = (3 * capacity) / 2 + 1;
            if (length < desired) length = desired;
            flags = new boolean[length];
            System.arraycopy(bits, 0, flags, 0, bits.length);
        }
    }

    public RowGroupList toRanges() {
        RowGroupList result =
                new RowGroupList();
        RowGroup range = null;
        for (int idx = 0; idx < flags.length; idx++) {
            if (flags[idx]) {
                range = new RowGroup(idx, idx);
                // This loop advances idx itself, so the outer increment then skips the unset slot
                // that stopped it. Flags at 2, 3, 4 and 7 give the groups 2..4 and 7..7.
                for (idx++; idx < flags.length && flags[idx]; idx++) {
                    range.setEnd(idx);
                }
                result.add(range);
            }
        }
        return result;
    }
}
