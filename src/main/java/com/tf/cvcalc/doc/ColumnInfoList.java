/*
 * Keeps a sheet's column information as ColumnGroup spans in an array sorted by start,
 * non-overlapping, with count entries in use. cut splits spans at range borders, after which
 * resetRange drops whole spans and cover fills gaps with new spans; add, getColumn, split and
 * reset are built from these steps. A change notice goes through the notifier installed in
 * CollatorFactory.
 */
package com.tf.cvcalc.doc;

import com.tf.calc.doc.CalcWorkbook;
import com.tf.calc.doc.Span;
import com.tf.cvcalc.base.PropertyEvent;
import com.tf.cvcalc.base.format.ColumnFormat;

/**
 * The column information of a sheet: spans of columns in order, each a ColumnGroup.
 */
public class ColumnInfoList implements ColumnInfoTable, Cloneable {
    protected Workbook owner;

    /**
     * Sized so that every column of the sheet could be a span of its own; slots from count on are
     * null.
     */
    protected ColumnGroup[] infos;

    protected int count;
    private final ColumnFormat format;

    public ColumnInfoList(CalcWorkbook owner, ColumnFormat format) {
        this.owner = owner;
        this.format = format;
        this.infos = new ColumnGroup[RangeSelection.MAX_COLUMN + 1];
    }

    public ColumnInfoList(ColumnInfoList other) {
        this.owner = other.owner;
        this.format = other.format;
        this.infos = new ColumnGroup[other.infos.length];
        for (int i = 0; i < other.count; i++)
            infos[i] = other.infos[i].copy(other.infos[i].start, other.infos[i].end);
        this.count = other.count;
    }

    public Workbook getOwner() {
        return owner;
    }

    /** Inserts group in order of its columns; the columns lose the information they had. */
    public void add(ColumnGroup group) {
        // Clears the group's columns first so the new span overlaps nothing. Example: spans 0..4
        // and 10..12 plus a new 3..11 become 0..2, 3..11, 12..12.
        resetRange(group.start, group.end, false);
        int i = count;
        // Shifts later spans right by one slot until the place for group's start is reached,
        // keeping the array sorted.
        for (; i > 0 && infos[i - 1].start > group.start; i--)
            infos[i] = infos[i - 1];
        infos[i] = group;
        count++;
    }

    /**
     * The group of the one column index, split off its span or created when the column has no
     * information; null for an index outside the sheet's columns.
     */
    public ColumnGroup getColumn(int index) {
        if (index < 0 || index > RangeSelection.MAX_COLUMN) return null;
        // Cutting at index on both sides leaves the column in a span of its own, creating one when
        // none covered it.
        cover(index, index);
        return getColumnInfo(index);
    }

    public ColumnGroup getColumnInfo(int index) {
        // A linear scan; null when no span covers index.
        for (int i = 0; i < count; i++)
            if (infos[i].start <= index && index <= infos[i].end) return infos[i];
        return null;
    }

    /** Checks that start..end is a range of the sheet's columns before it is changed. */
    public void prepareRange(int start, int end) {
        // This only validates and throws; it changes nothing.
        if (start < 0 || end > RangeSelection.MAX_COLUMN || start > end)
            throw new IllegalArgumentException("columns " + start + ".." + end);
    }

    /** Splits the span at index before column at: its copy from at on follows it. */
    public void splitAt(int index, int at) {
        // The caller must have g.start < at <= g.end. Example: span 2..8 split at 5 leaves 2..4 at
        // index and puts 5..8 right after it.
        ColumnGroup g = infos[index];
        ColumnGroup right = g.copy(at, g.end);
        g.end = at - 1;
        System.arraycopy(infos, index + 1, infos, index + 2, count - index - 1);
        infos[index + 1] = right;
        count++;
    }

    /** Drops the information of the columns start..end; notify sends "sizeChanged". */
    public void resetRange(int start, int end, boolean notify) {
        // After cut, every span that touches start..end lies wholly inside it, so the span can be
        // dropped whole.
        cut(start, end);
        int n = 0;
        for (int i = 0; i < count; i++)
            if (infos[i].start < start || infos[i].end > end) infos[n++] = infos[i];
        // Clears the freed slots so that everything from count on is null again.
        for (int i = n; i < count; i++)
            infos[i] = null;
        count = n;
        if (notify) fireSizeChanged();
    }

    /** The index of width in the column format; 0 for the default width. */
    public short getWidthIndex(double width) {
        return format.getWidthIndex(width);
    }

    public int getFirstColumn() {
        // An empty list reports 0 as first and -1 as last, so a loop from first to last runs no
        // times.
        return count == 0 ? 0 : infos[0].start;
    }

    public int getLastColumn() {
        return count == 0 ? -1 : infos[count - 1].end;
    }

    /**
     * Splits the spans so the columns of each range of range start and end on span borders, and
     * gives every column of them a group; notify sends "sizeChanged".
     */
    public void split(CellRange range, boolean notify) {
        for (int i = 0; i < range.getRangeCount(); i++)
            cover(range.getRange(i).getFirstColumn(), range.getRange(i).getLastColumn());
        if (notify) fireSizeChanged();
    }

    /** Drops the information of the columns of each range of range; notify sends "sizeChanged". */
    public void reset(CellRange range, boolean notify) {
        for (int i = 0; i < range.getRangeCount(); i++)
            resetRange(range.getRange(i).getFirstColumn(), range.getRange(i).getLastColumn(), false);
        if (notify) fireSizeChanged();
    }

    /** Splits the spans that cross the border before start or after end. */
    private void cut(int start, int end) {
        for (int i = 0; i < count; i++) {
            // count grows as spans split, so the right part of a span that crosses both borders is
            // visited next and split again at end + 1.
            if (infos[i].start < start && start <= infos[i].end)
                splitAt(i, start);
            else if (infos[i].start <= end && end < infos[i].end)
                splitAt(i, end + 1);
        }
    }

    /** Cuts at start and end, then fills each column of start..end without a group. */
    private void cover(int start, int end) {
        cut(start, end);
        // Walks the range one span at a time, jumping to the column after each span.
        for (int col = start; col <= end;) {
            ColumnGroup g = getColumnInfo(col);
            if (g == null) {
                int last = col;
                // Extends the gap to the longest run of columns that have no span, without going
                // past end.
                while (last < end && getColumnInfo(last + 1) == null)
                    last++;
                // A new Span is built with owner and 0; add then inserts it in order, and its
                // reset finds nothing in the gap to drop. Example: with span 5..6, cover(3, 9)
                // adds 3..4, skips 5..6, then adds 7..9.
                add(g = new Span(col, last, owner, (short) 0));
            }
            col = g.end + 1;
        }
    }

    protected void fireSizeChanged() {
        // The notifier is read when the event fires, and nothing is sent when none is installed.
        ChangeNotifier notifier = CollatorFactory.getInstance().getNotifier();
        if (notifier != null)
            notifier.notifyChange(new PropertyEvent(this, "sizeChanged", null, null));
    }

    public Object clone() {
        // A copy made by the copy constructor, with spans of its own.
        return new ColumnInfoList(this);
    }
}
