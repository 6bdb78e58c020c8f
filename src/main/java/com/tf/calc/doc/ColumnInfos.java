package com.tf.calc.doc;

import com.tf.cvcalc.base.format.ColumnFormat;
import com.tf.cvcalc.base.util.IndexRange;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.ColumnGroup;
import com.tf.cvcalc.doc.ColumnInfoList;
import com.tf.cvcalc.doc.RangeSelection;

public class ColumnInfos extends ColumnInfoList {
    /**
     * Constructor
     * 
     * @param wb the workbook
     * @param fmt the column format
     */
    public ColumnInfos(CalcWorkbook wb, ColumnFormat fmt) {
    	super(wb, fmt);
    }

    public ColumnInfos(ColumnInfos other) {
    	super(other);
    }

	/**
	 * Adding a new range.
	 * @param range the range
	 * @param xfIndex the XF index
	 */
	final void addRange(IndexRange range, short xfIndex) {        
	    // The new span takes the range's start and end and this list's owner.
	    add(new Span(range.getStart(), range.getEnd(),
                owner, xfIndex));
	}
        
    /**
     * Get the styled column.
     * @param index the column index
     * @param xf the xf index
     * @return the style column
     */
    public final ColumnGroup getStyledColumn(int index, short xf) {
        ColumnGroup colInfo = getColumn(index);
        // Sets the index on the group returned by getColumn and returns that same group.
        colInfo.setFormatIndex(xf);
        return colInfo;
    }
    
    /**
     * Sets style.
     * @param start the first column
     * @param end the last column
     * @param xf the xf index
     */
    public final void setColumnWidth(int start, int end, short xf) {
        // An xf of 0 does not assign anything. It resets the range instead.
        prepareRange(start, end);
        if (xf != 0) {
            int index;
            // Walks the spans in order, at most 256 of them, stopping at the first empty slot.
            // Each step either updates a span or moves `start` past it, until [start, end] is
            // covered.
            for (index = 0; index <= RangeSelection.MAX_COLUMN && infos[index] != null; index++) {
                if (this.infos[index].getRange().getStart() == start) {
                    if (this.infos[index].getRange().getEnd() == end) {
                        this.infos[index].setHidden(false);
                        this.infos[index].setFormatIndex(xf);
                        break;
                    } else if (infos[index].getRange().getEnd() > end) {
                        // The span runs past `end`, so it is split at end+1 and only its left part
                        // is changed.
                        splitAt(index, end + 1);
                        this.infos[index].setHidden(false);
                        this.infos[index].setFormatIndex(xf);
                        break;
                    } else {
                        this.infos[index].setHidden(false);
                        this.infos[index].setFormatIndex(xf);
                        // The span ends before `end`. It is updated and the rest continues after
                        // it.
                        start = infos[index].getRange().getEnd() + 1;
                    }
                } else if(infos[index].getRange().getStart() > start) {
                    if (infos[index].getRange().getStart() == end) {
                        // A gap before the next span is filled with a new span covering
                        // start..spanStart-1.
                        ColumnGroup info = new Span(start, infos[index].getRange().getStart() - 1, getOwner(), (short) 0);
                        info.setHidden(false);
                        info.setFormatIndex(xf);
                        add(info);
                        
                        // next in
                        start = infos[index + 1].getRange().getStart();
                    } else if(infos[index].getRange().getStart() <= end) {
                        ColumnGroup info = new Span(start, infos[index].getRange().getStart() - 1, getOwner(), (short) 0);
                        info.setHidden(false);
                        info.setFormatIndex(xf);
                        add(info);
                        
                        // next in
                        start = infos[index + 1].getRange().getStart();
                    } 
                } else {
                    if (infos[index].getRange().getEnd() == start) {
                        // The span starts before `start`, so it is split at `start`. The loop then
                        // finds a span that begins exactly at `start`.
                        splitAt(index, start);
                    } else if (infos[index].getRange().getEnd() > start) {
                        splitAt(index, start);
                    }
                }
            }
            
            // The loop reached an empty slot. The part still uncovered becomes one new span.
            if (infos[index] == null) {
                ColumnGroup info = new Span(start, end, getOwner(), (short) 0);
                info.setHidden(false);
                info.setFormatIndex(xf);
                add(info);
            }
        } else {
            resetRange(start, end, false);
        }
    
        // Notifies the column size is changed.
        fireSizeChanged();
    }
   
   
    /**
     * Sets style.
     * @param start the first column
     * @param end the last column
     * @param width the width in sheet width unit
     */
    public final void setColumnWidth(int start, int end, double width) {
        // The width is mapped to an index and follows the same path. A width that maps to 0 resets
        // the columns.
        short xf = getWidthIndex(width);
        setColumnWidth(start, end, xf);
    }

    
    /**
     * Sets style
     * @param range the range
     * @param xf the xf index
     */
    public final void setRangesWidth(CellRange range, short xf) {
        // Each sub-range is handled on its own, and each one sends its own notification.
        for (int i = 0; i < range.getRangeCount(); i++) {
            setColumnWidth(range.getRange(i).getFirstColumn(), range.getRange(i).getLastColumn(), xf);
        }
    }
    
    /**
     * Sets style.
     * @param range the range
     * @param width the width in sheet width unit
     */
    public final void setRangesWidth(CellRange range, double width) {
        short xf = getWidthIndex(width);
        setRangesWidth(range, xf);
    }

    /**
     * Clones ColumnInfos.
     * Same as calling <tt>new ColumnInfos(this)</tt>.
     * 
     * @return	a clone of ColumnInfos.
     */
    public Object clone()
    {
    	return new ColumnInfos(this);
    } 
    
    /**
     * Dumps its content.
     * @param prefix the prefix to be displayed 
     */
    public void dump(String prefix) {
        if (infos != null)
        {
            for (int i = 0; i < count; ++i) {
                System.out.println(prefix + "[" + i + "]" + (infos[i] == null ? "null" : infos[i].toString()));
            }
        } 
        else
        {
            System.out.println("ColInfo is null");
        }
    }
}
