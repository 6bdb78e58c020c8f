/*
 * Event object that carries the details of a range change: a row and column, source and target
 * cell ranges, start and end indexes, a count and flag bits. Only the source is set by the
 * constructor; every other value stays 0 or null until its setter is called.
 */
package com.tf.calc.doc.event;

import com.tf.cvcalc.base.util.Cell;
import com.tf.cvcalc.base.util.CellImpl;

import java.util.EventObject;

public class RangeChangeEvent extends EventObject
{
	private int row;
	private int column;
    /**
     * Holds the clone made in setSourceRange, or null.
     */
    private Cell sourceRange;
    private Cell targetRange;
    private int startIndex;
    private int endIndex;
    private int count;
    private int flags;
    
    public RangeChangeEvent(Object source)
	{
		super(source);
	}
    
    public final void setRow(int row)
    {
    	this.row = row;
    }
    
    public final void setColumn(int column)
    {
    	this.column = column;
    }

    public void setSourceRange(Cell range)
    {
		if (range != null)
		{
		    // The cast requires a CellImpl, or a ClassCastException is thrown; the clone is stored
		    // instead of the caller's reference.
		    sourceRange = (Cell)((CellImpl)range).clone();
		}
		else
		{
		    sourceRange = null;
		}
    }
   
    public void setTargetRange(Cell range)
    {
		if (range != null)
		{
		    targetRange = (Cell)((CellImpl)range).clone();
		}
		else
		{
		    targetRange = null;
		}
    }
   
    public void setStartIndex(int startIndex)
    {
        this.startIndex = startIndex;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public void setEndIndex(int endIndex)
    {
        this.endIndex = endIndex;
    }

    public void setFlags(int flags)
    {
        this.flags = flags;
    }

    public final int getRow()
    {
    	return row;
    }
    
    public final int getColumn()
    {
    	return column;
    }
    
    public final Cell getSourceRange()
    {
		// Returns the stored clone itself, not another copy.
		return sourceRange;
    }
   
    public final Cell getTargetRange()
    {
		return targetRange;
    }
   
    public final int getStartIndex()
    {
        return startIndex;
    }

    public final int getCount()
    {
        return count;
    }
    
    public final int getEndIndex()
    {
        return endIndex;
    }

    public final int getFlags()
    {
        return flags;
    }
}
