/*
 * Keeps an auto-filter over a sheet range whose first row is the header: each row below it has one
 * flag in rowFlags, and each column of the range gets its own SortCommand filter column. The
 * constructor and updateLayout build columns through createColumn, while insertColumns,
 * deleteColumns and trimColumns keep rowFlags and every column's flags at the same length as the
 * data rows. refresh invalidates row states, unregisters the column listeners and clears the
 * sheet's _FilterDatabase name formula. Entries of filterColumns are cast to SortCommand
 * throughout, so each one must be a SortCommand.
 */
package com.tf.calc.doc;

import com.tf.common.debug.DebugFlags;
import com.tf.cvcalc.doc.AttributeKey;
import com.tf.cvcalc.doc.AttributeRecord;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.FilterColumn;
import com.tf.cvcalc.doc.FilterSetBase;
import com.tf.cvcalc.doc.RangeSelection;
import com.tf.cvcalc.doc.RowRecord;
import com.tf.cvcalc.doc.RowState;

import java.util.Arrays;

import javax.swing.SwingUtilities;

public class FilterSet extends FilterSetBase {

	public FilterSet(CalcDocument doc, int sheetIndex) {
		super(doc, sheetIndex);
	}

	/**
	 * Creates a filter set over the given range.
	 */
	public FilterSet(CalcDocument doc, RangeSelection range) {
		super();
		
		this.document = doc;
		// One flag per row below the header, all starting true; a range over rows 0 to 10 has a
		// row count of 11 and gets 10 flags.
		this.rowFlags = new boolean[range.getRowCount() - 1];
		Arrays.fill(rowFlags, true);
		filterColumns = new FilterColumn[range.getColumnCount()];
		
		for(int i = 0; i < filterColumns.length; i++) {
			filterColumns[i] = createColumn(range, i);
		}
		
		setRange(range);
	}

	/**
	 * Sets the row of the filter range.
	 * @param row the row
	 */
	public void setHeaderRow(int row) {
		RangeSelection range = getRange();
		// The changed range is handed back through setRange rather than only being changed in
		// place.
		range.setRow(0, row);
		setRange(range);
	}

	/**
	 * Creates the filter of one column of the range.
	 * @param range the filter range
	 * @param index the column offset in the range
	 * @return the new filter column
	 */
	private FilterColumn createColumn(RangeSelection range, int index) {
		// The size is the data row count, matching rowFlags. Any override of newColumnFilter must
		// still return a SortCommand, or this cast throws.
		SortCommand c = (SortCommand)newColumnFilter(range.getRowCount()-1);
		
		// If the header cell of this column lies in a merged region, the whole region becomes the
		// column's range; otherwise a one-cell range at the header cell is built below.
		RangeSelection crit = document.getMergeModel().getRegionAt(range.getFirstRow(), range.getFirstColumn()+index);
		
 		// Each column gets its own attribute record with SIZE 1, which is also appended to the
 		// document's records before returning.
 		AttributeRecord attr = 
 			(AttributeRecord)document.createRecord(201, true, true);
 		attr.put(AttributeKey.SIZE, new Integer(1));
 		c.setAttributes(attr);
		
		if (crit == null) {
			crit = new RangeSelection(range.getFirstRow(), range.getFirstColumn()+index, range.getFirstRow(), range.getFirstColumn()+index);
		} 
		
		c.setRange(crit, index);
		
		document.getRecords().add(attr);

		return c;
 	}
 
 	/**
 	 * Creates a new column filter.
 	 * @param size the number of row flags
 	 * @return the new column filter
 	 */
 	protected FilterColumn newColumnFilter(int size) {
 		return new SortCommand(this, size);
 	}
 
public void refresh() {
	// Starts one row below the first row of the bounds, so the header row's state is left valid.
	RangeSelection r = getBounds();

	// invalidate the state of the rows below the header.
	for (int i = r.getFirstRow() + 1; i <= r.getLastRow(); i++) {
	    RowRecord rec = document.getRow(i);
	    if (rec != null) {
		RowState state = rec.getState();
		if (state != null) {
		    state.setValid(false);
		}
	    }

	}
	
	for (int i = 0; i < filterColumns.length; i++) {
 	    ((SortCommand)filterColumns[i]).unregisterListener();
        }
 	
	// Update database name
	updateDatabaseName();
}

private void updateDatabaseName() {
	CalcWorkbook book = (CalcWorkbook)document.getWorkbook();
	// The name is looked up with this sheet's index, so only the sheet-scoped _FilterDatabase name
	// has its formula cleared.
	int index = book.findNameIndex("_FilterDatabase", document.getSheetIndex());
	book.clearNameFormula(index);
}

void trimColumns(RangeSelection range) {
	// New data row count; callers pass a length no greater than rowFlags.length, otherwise the
	// arraycopy below throws.
	int length = range.getRowCount() - 1;
	
	for(int i = 0; i < filterColumns.length; i++) {
		((SortCommand)filterColumns[i]).resizeFlags(length);
	}

	// copy the flag array.
	boolean flags[] = new boolean[length];
	// Keeps only the leading flags, dropping those of rows that fell off the end.
	System.arraycopy(this.rowFlags, 0, flags, 0, flags.length);
        this.rowFlags = flags;
}

public void insertColumns(RangeSelection range) {
    RangeSelection selection = getRange();
    // The gap between the stored flags and the current data rows is the number of inserted rows;
    // with 8 flags and a selection of rows 5 to 15 (10 data rows), count is 2.
    int count = Math.abs(this.rowFlags.length - (selection.getRowCount() - 1));
    if (count > 0) {
        // Offset of the first inserted row among the data rows; with the selection starting at row
        // 5 and rows inserted at row 8, index is 8 - 6 = 2.
        int index = range.getFirstRow() - (selection.getFirstRow() + 1);
        for (int i = 0; i < this.filterColumns.length; i++) {
            ((SortCommand)filterColumns[i]).insertFlags(index, count);
        }

        //copy the flag array.
        boolean flags[] = new boolean[this.rowFlags.length + count];
        // In the example, flags 0 and 1 are kept, flags 2 and 3 become true so inserted rows start
        // visible, and old flags 2 to 7 move to 4 to 9.
        System.arraycopy(this.rowFlags, 0, flags, 0, index);
        for (int i = 0; i < count; i++) {
            flags[index + i] = true;
        }
        System.arraycopy(this.rowFlags, index, flags, index + count, flags.length - (index + count));
        this.rowFlags = flags;
    }

    updateButtons(selection);
    repaintRange(selection);
}

public void deleteColumns(RangeSelection range) {
	RangeSelection selection = getRange();
	// Number of removed data rows: 10 stored flags against 8 current data rows gives 2.
	int deletedCount = Math.abs(this.rowFlags.length - (selection.getRowCount() - 1));
	
	if (deletedCount > 0) {
	    int index = range.getFirstRow() - (selection.getFirstRow() + 1);
            for (int i = 0; i < this.filterColumns.length; i++) {
            	((SortCommand)filterColumns[i]).removeFlags(index, deletedCount);
            }
    
          // copy the flag array.
            boolean flags[] = new boolean[this.rowFlags.length - deletedCount];
            System.arraycopy(this.rowFlags, 0, flags, 0, index);
            // With index 3 and 2 deleted, old flags 0 to 2 stay and old flags 5 to 9 shift down to
            // 3 to 7.
            System.arraycopy(this.rowFlags, index + deletedCount, flags, index, 
            		this.rowFlags.length - index - deletedCount);

            this.rowFlags = flags;
	}

	updateButtons(selection);
	repaintRange(selection);
}

public void updateLayout() {
    try {
        RangeSelection selection = getRange();
        
        // Check columns.
        boolean needsRepaint = false;
        int length = selection.getRowCount() - 1;
        // Data row count changed; expandColumns handles growth and trimColumns handles shrinking.
        if (length != this.rowFlags.length) {
           needsRepaint = true;

            if (length > this.rowFlags.length) {
                expandColumns(selection);
            } else {
                trimColumns(selection);
            }
        }
        
        // Check buttons
        int width = selection.getColumnCount();
        
        if (this.filterColumns.length != width) {
            needsRepaint = true;
            
            // Growing keeps the existing columns and builds new ones only for the new offsets at
            // the right end.
            if (this.filterColumns.length < width) {
                // expand
                FilterColumn[] newDropButtons = new FilterColumn[width];
                System.arraycopy(this.filterColumns, 0, newDropButtons, 0, this.filterColumns.length);

                for (int i = this.filterColumns.length; i < newDropButtons.length; i++) {
                    newDropButtons[i] = createColumn(selection, i);
                }
                
                this.filterColumns = newDropButtons;
            } else if(this.filterColumns.length > width) {
                // shrink
                FilterColumn[] newDropButtons = new FilterColumn[width];
                System.arraycopy(this.filterColumns, 0, newDropButtons, 0, width);

                // Columns cut off on the right have their listeners unregistered before the array
                // is replaced.
                for (int i = width; i < this.filterColumns.length; i++) {
                    ((SortCommand) filterColumns[i]).unregisterListener();
                }
                
                this.filterColumns = newDropButtons;
            }
            
        } else {
            
            // Buttons are refreshed even when the width is unchanged; a repaint follows only if
            // rows or columns changed.
            updateButtons(selection);
        }
        
        // Repaint
        if (needsRepaint) {
            updateButtons(selection);
            repaintRange(selection);
        }
    } catch (Exception e) {
        if (DebugFlags.DEBUG) {
            e.printStackTrace();
        }
        
        // Any failure is swallowed here and a PostProcessTask for this filter set is queued on the
        // Swing event thread.
        SwingUtilities.invokeLater(new PostProcessTask(this));
    }  
}
}
