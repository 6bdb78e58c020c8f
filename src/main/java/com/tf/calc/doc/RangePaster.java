/*
 * Pastes cell formats into every selection of a CellRange. pasteRange prepares one source cell per
 * selection, updates the sheet, turns off notifying in the paste context, and brackets the
 * per-selection pasteCellFormat calls between the calc engine's beginPaste and endPaste.
 * prepareCellFormat chooses the cell whose format is copied and sets the shared formatState field
 * to 0 whenever the target area does not have a uniform format state. applyCellFormat re-registers
 * a pasted formula cell with calculation, and canEditRanges is a static check of the target ranges
 * against the sheet's range formulas.
 */
package com.tf.calc.doc;

import com.tf.calc.doc.exception.ReferenceException;
import com.tf.calc.doc.formula.calculation.CalcEngine;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.util.Cell;
import com.tf.cvcalc.base.util.CellImpl;
import com.tf.cvcalc.base.util.IndexRange;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.PasterBase;
import com.tf.calc.doc.RangeFormula;
import com.tf.cvcalc.doc.RangeSelection;
import com.tf.cvcalc.doc.util.PasteContext;

/**
 * Pastes ranges into a sheet document.
 */
public class RangePaster extends PasterBase {

    public RangePaster(SheetDocument doc) {
		super(doc);
	}
    
	/**
	 * Constructor.
	 * @param doc the document
	 * @param context the pasting context
	 */
	public RangePaster(SheetDocument doc, PasteContext context) {
		super(doc, context);
	}

	/**
	 * Pastes the range to the document.
	 * @param range the range
	 * @param context the pasting context
	 */
	public void pasteRange(CellRange range, PasteContext context) {
	 	RangeSelection[] selections = range.getRanges();
		// cells[i] is the source cell for selections[i] and is paired with it in the loop below.
		Cell[] cells = prepareCellFormats(selections);
		
		// update document.
		SheetDocument doc = (SheetDocument)document;
		doc.update(range);
		
		context.setNotifying(false);
		
		CalcEngine engine = doc.getCalcEngine();
		// Every selection is pasted between beginPaste and endPaste, so the engine sees the whole
		// batch at once.
		engine.beginPaste(doc, selections);
		
		for (int i = 0; i < selections.length; i++) {
			 pasteCellFormat(selections[i], cells[i], context);
		}
		
		range.setSheetIndex(doc.getSheetIndex());
		
		try {
			// ReferenceException is checked; wrapping it in RuntimeException means callers of
			// pasteRange see an unchecked failure instead.
			engine.endPaste(doc, selections);
		} catch(ReferenceException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Prepares or copies a cell for pasting cell format(s) to the selection.
	 * @param selection the selection to be pasted cell format.
	 * @return the cell to format from.
	 */
	protected Cell prepareCellFormat(RangeSelection selection) {
        // Starts from the state of the top-left cell's format; any later mismatch found below
        // resets it to 0.
        formatState = document.getCellFormat(selection.getFirstRow(), selection.getFirstColumn()).getState(); 
         
        // merged range
        if (document.getMergeModel().indexOf(selection) > -1) { // merged cell
            // A selection that exactly matches a merged region uses a clone of its top-left cell,
            // and no rows or columns are scanned.
            return (Cell)((CellImpl)document.getCell(selection.getFirstRow(), selection.getFirstColumn())).clone();
        } else { // the target is a range.
            // get adjustment range
            RangeSelection adjustment = getAdjustmentRange(selection);

            // get valid target range 
            IndexRange validRows = getValidTargets(selection, adjustment);
            // If the valid rows reach outside the selection's rows, the format state is treated as
            // mixed.
            if (!selection.getRowRange().contains(validRows)) {
            	formatState = 0;
            }
            
            Cell startCell = null;
            Cell cell = null;
            SheetDocument doc = (SheetDocument)document;

            // A minimum of -1 marks an empty set of valid rows; the scan is then skipped and the
            // top-left fallback below is used.
            if(validRows.getMin() != -1) {
                // formatting cells
                boolean formula = false;
				final RangeFormulaList rangeFormulas = doc.getRangeFormulas();
                
                for(int row = validRows.getStart(); row <= validRows.getEnd(); row++) {
                	IndexRange bound = getValidColumns(row, selection, adjustment);
                	
                	if (bound != null && !selection.getColumnRange().contains(bound)) {
                    	formatState = 0;
                	}
                	
                    if (bound != null &&  bound.getLength() > 0) {
                        // for each column.
                        for(int col = bound.getStart(); col <= bound.getEnd(); col++) {
                        	cell = doc.getCell(row, col);
                        	         
                        	// Once any scanned cell lies in a range formula, formula stays true,
                        	// and no later cell can become the start cell.
                        	if(!formula && rangeFormulas.getAt(row, col) != null) {
                        		// the cell belongs to a range formula
                        		formula = true;
                        	}
                        	
                            if(!doc.isCellCovered(row, col)) {
                                // Only an undefined, uncovered cell can become the start cell;
                                // defined cells only affect formatState.
                                if(cell.isDefined()) { // cell exist
                                	if (doc.getFormat(cell).getState() == 0) {
                                		formatState = 0;
                                	}
                                	
                                } else {
                                	if (doc.getFormat(cell).getState() == 0) {
                                		formatState = 0;
                                	}
                                	
                                    if (!formula && startCell == null) {	
                                        startCell = (Cell)((CellImpl)cell).clone();
                                    }
                                }
                            }

                            // has formula ?
                            if (sourceRanges.get(row, col) != null) {
                            	// A formula source position with no cell gets a clone of its
                            	// current format, marked modified, added to the workbook format
                            	// table and assigned to that position.
                            	if (cell == null) {
                            		// empty cell
                            		CellFormat newFormat = (CellFormat)doc.getCellFormat(row, col).clone();
                            		newFormat.setModified(true);
									doc.setCellFormat(row, col, (short)doc.getWorkbook().getFormatTable().addFormat(newFormat));
									
									if (!formula && startCell == null) {
										startCell = (Cell)((CellImpl)doc.getCell(row, col)).clone();
									}
									formatState = 0;
                            	} else if (doc.getFormat(cell).getState() == 0) {
                            		formatState = 0;
                            	}
                            }
                        }
                    }
                }
            }

            // use base cell
            if (startCell == null) {	// base cell is empty.
        		CellFormat newFormat = (CellFormat)doc.getCellFormat(selection.getFirstRow(), selection.getFirstColumn()).clone();
        		newFormat.setModified(true);
				doc.setCellFormat(selection.getFirstRow(), selection.getFirstColumn(), (short)doc.getWorkbook().getFormatTable().addFormat(newFormat));
				return (Cell)((CellImpl)doc.getCell(selection.getFirstRow(), selection.getFirstColumn())).clone();
            }
            
            return (Cell)((CellImpl)startCell).clone();
        }
	}

	protected void applyCellFormat(PasteContext context, RangeSelection sel, Cell sourceCell) {
		super.applyCellFormat(context, sel, sourceCell);
		Cell cell = document.getCell(sel.getFirstRow(), sel.getFirstColumn());
		// Only the top-left cell of the target is checked. A formula there gets its row, column
		// and sheet index set to the target position and is then passed to addToCalc.
		if(cell.isFormula()) {
		    com.tf.calc.doc.Cell fcell = ((com.tf.calc.doc.Cell)cell);
		    fcell.setRow(sel.getFirstRow());
		    fcell.setColumn(sel.getFirstColumn());
		    fcell.setSheetIndex(document.getSheetIndex());
		    
		    ((SheetDocument)document).addToCalc(fcell);
		}
	}
	
	/**
	 * Checks whether the given range can be edited.
	 * @param doc the document
	 * @param into the ranges to be checked
	 * @return true if the given range can be edited, otherwise false
	 */
	public static boolean canEditRanges(SheetDocument doc, CellRange into) {
		final RangeFormulaList rangeFormulas = doc.getRangeFormulas();

		for(int i = 0; i < into.getRangeCount(); i++) {
		    RangeSelection sel = into.getRange(i);
		    // For each target selection, the range formulas found by filterContained are compared
		    // with those found by filterContaining. If the counts differ, or any formula from
		    // filterContaining begins on the selection's first row, editing is refused.
		    RangeFormulaList intersecting = rangeFormulas.filterContained(sel);
		
		    if(intersecting.size() > 0) {
		        RangeFormulaList contained = rangeFormulas.filterContaining(sel);
		
		        if(contained.size() != intersecting.size())	return false;
		        
		        for(int j = 0; j < contained.size(); j++) {
	            	RangeFormula formula = contained.get(j);
	            	
	            	if(formula.getRange().getFirstRow() == sel.getFirstRow()) return false;
		        }
		    }
		}
		
		// Also reached when into holds no ranges, since the loop then never runs.
		return true;
    }
}
