/*
 * Static helpers for a sheet document that share no state. They list defined names usable as keys,
 * merge the border settings of two cell styles, and remove or reject an autofilter when ranges
 * touch its header row. The outline helpers use minLevel to find the lowest outline level in a
 * selection. canExpandRange and the two adjustment methods then use findRangeAt to map a row or
 * column back to a group in a RowGroup array.
 */
package com.tf.calc.doc.util;

import com.tf.calc.doc.CalcWorkbook;
import com.tf.calc.doc.FilterSet;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.doc.TypeConstants;
import com.tf.calc.doc.formula.FormulaChecker;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.StyleModel;
import com.tf.cvcalc.doc.RowGroup;
import com.tf.cvcalc.doc.SheetModel;
import com.tf.cvcalc.doc.FormulaParser;
import com.tf.cvcalc.doc.DefinedName;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.WorkbookModel;
import com.tf.cvcalc.doc.RangeSelection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SheetUtils implements TypeConstants {

    /**
     * Returns the names that pass every test below, sorted by natural ordering, or null when book
     * is null. When no name qualifies, the list is empty.
     */
    public static List collectValidKeys(CalcWorkbook book) {
        if (book != null) {
            DefinedName[] namedRanges = book.getNames();
    
            List result = new ArrayList(namedRanges.length);
            
            for (int i = 0; i < namedRanges.length; i++) {
    	        DefinedName namedRange = namedRanges[i];
    			
                byte[] keyExpr = namedRange.getFormula();
        		
    			if ((keyExpr != null) && (!namedRange.isHidden()) && !namedRange.isBuiltIn()) {
    				final boolean fVolatile  = FormulaChecker.isVolatile(book, keyExpr);
    				final FormulaParser parser = FormulaParser.parse(book, keyExpr);
                    
                    // The high byte of the parser flags must not be all ones. Flags 0x1200 mask to
                    // 0x1200 and pass, while flags 0xFF05 mask to 0xFF00 and fail. A null parser
                    // also fails.
                    boolean fMacroName = parser != null && ((parser.getFlags() & 0xFF00) != 0xFF00);
                    
    				// Global names are kept; sheet-level names are kept only when their sheet
    				// index equals the active sheet index.
    				if ((fVolatile == false) && parser != null && fMacroName) {
    					if (namedRange.isGlobal()) {
    						result.add(namedRange.getName());
    					}
                        else if (namedRange.getSheetIndex() == book.getActiveSheetIndex()) {
    						result.add(namedRange.getName());
    					}
    				}
    			}
            }
            
            Collections.sort(result);
                
            return result;
        }
    
        return null;
    }

    
    
    /**
     * Merges the border settings of two cell styles: settings that are equal in both
     * styles are kept, differing ones are cleared. If either style id is 0,
     * all borders of the first style are cleared.
     * 
     * @return the id of the resulting style
     */
    public static short mergeCellStyles(WorkbookModel book, short cellStyle1, short cellStyle2) {
        // Both branches below replace this with the id that addFormat returns.
        short newCellStyleId = cellStyle1;
        
        StyleModel styleModel = book.getStyleModel();
        
        CellFormat cellFormat = styleModel.getFormat(cellStyle1);
        CellFormat newCellFormat;
    
        // All the setters below act on this clone, not on the object getFormat returned, and the
        // clone is what addFormat registers.
        newCellFormat = (CellFormat) cellFormat.clone();
    
        if (!(cellStyle1 == 0 || cellStyle2 == 0)) {
            CellFormat cellFormat2 = styleModel.getFormat(cellStyle2);
            
            // Each side is compared on both style and color, and one difference clears both.
            // Example: left borders with equal style but colors 3 and 5 end with style 0 and color
            // 0.
            if (cellFormat.getLeftBorderStyle() != cellFormat2.getLeftBorderStyle() || cellFormat.getLeftBorderColor() != cellFormat2.getLeftBorderColor()) {
                newCellFormat.setLeftBorderStyle((byte) 0);
                newCellFormat.setLeftBorderColor((byte) 0);
            } else {
                newCellFormat.setLeftBorderStyle(cellFormat.getLeftBorderStyle());
                newCellFormat.setLeftBorderColor(cellFormat.getLeftBorderColor());
            }
    
            if (cellFormat.getRightBorderStyle() != cellFormat2.getRightBorderStyle() || cellFormat.getRightBorderColor() != cellFormat2.getRightBorderColor()) {
                newCellFormat.setRightBorderStyle((byte) 0);
                newCellFormat.setRightBorderColor((byte) 0);
            } else {
                newCellFormat.setRightBorderStyle(cellFormat.getRightBorderStyle());
                newCellFormat.setRightBorderColor(cellFormat.getRightBorderColor());
            }
    
            if (cellFormat.getTopBorderStyle() != cellFormat2.getTopBorderStyle() || cellFormat.getTopBorderColor() != cellFormat2.getTopBorderColor()) {
                newCellFormat.setTopBorderStyle((byte) 0);
                newCellFormat.setTopBorderColor((byte) 0);
            } else {
                newCellFormat.setTopBorderStyle(cellFormat.getTopBorderStyle());
                newCellFormat.setTopBorderColor(cellFormat.getTopBorderColor());
            }
    
            if (cellFormat.getBottomBorderStyle() != cellFormat2.getBottomBorderStyle() || cellFormat.getBottomBorderColor() != cellFormat2.getBottomBorderColor()) {
                newCellFormat.setBottomBorderStyle((byte) 0);
                newCellFormat.setBottomBorderColor((byte) 0);
            } else {
                newCellFormat.setBottomBorderStyle(cellFormat.getBottomBorderStyle());
                newCellFormat.setBottomBorderColor(cellFormat.getBottomBorderColor());
            }
    
            // The diagonal also compares its type, so the three diagonal values are kept or
            // cleared together.
            if (cellFormat.getDiagonalBorderType() != cellFormat2.getDiagonalBorderType() || cellFormat.getDiagonalBorderStyle() != cellFormat2.getDiagonalBorderStyle() || cellFormat.getDiagonalBorderColor() != cellFormat2.getDiagonalBorderColor()) {
                newCellFormat.setDiagonalBorderType((byte) 0);
                newCellFormat.setDiagonalBorderStyle((byte) 0);
                newCellFormat.setDiagonalBorderColor((byte) 0);
            } else {
                newCellFormat.setDiagonalBorderType(cellFormat.getDiagonalBorderType());
                newCellFormat.setDiagonalBorderStyle(cellFormat.getDiagonalBorderStyle());
                newCellFormat.setDiagonalBorderColor(cellFormat.getDiagonalBorderColor());
            }
    
            newCellStyleId = (short) styleModel.addFormat(newCellFormat);
        } else {
            newCellFormat.setBorders((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
                                 (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
            newCellStyleId = (short) styleModel.addFormat(newCellFormat);
        }
        return newCellStyleId;
    }



    /**
     * Runs clearSelectionIfWithin for each sub-range of range and does nothing when the sheet has
     * no filter. Each call reads the sheet's filter again.
     */
    public static void clearSelectionsIn(SheetModel sheet, CellRange range) {
        FilterSet filterSet = (FilterSet) sheet.getFilter();
    
        if (filterSet != null) {
            for (int i = 0; i < range.getRangeCount(); i++) {
    			clearSelectionIfWithin(sheet, range.getRange(i));
    		}
        }
    }

    public static void clearSelectionIfWithin(SheetModel sheet, RangeSelection range) {
    	FilterSet filterSet = (FilterSet) sheet.getFilter();
    	
    	if (filterSet != null) {
    		RangeSelection filterRange = filterSet.getRange();
    		
            // Example: filter rows 4-20, columns 2-5 give a header selection of row 4, columns
            // 2-5. A range on row 4, column 3 intersects it and the filter is removed; rows 5-10
            // do not.
            RangeSelection firstRow = new RangeSelection(filterRange.getFirstRow(), filterRange.getFirstColumn(), filterRange.getFirstRow(), filterRange.getLastColumn());
    		
            if (range.intersects(firstRow)) {
    			filterSet.refresh();
                sheet.setFilter(null);
    		}
    	}
    }

    /**
     * Checks each of the ranges against the filter range of the sheet.
     * Returns false as soon as one range is not allowed.
     */
    public static boolean checkRangesAllowed(SheetDocument doc, int condition, int to, CellRange ranges) {
        FilterSet filterSet = (FilterSet) doc.getFilter();
    
        // With no filter every range is allowed. Otherwise the loop stops at the first refused
        // range.
        boolean ret = true;
    
        if (filterSet != null) {
            RangeSelection filterRange = filterSet.getRange();
    		
            for (int i = 0; i < ranges.getRangeCount(); i++) {
                ret = checkRangeRule(doc, filterSet, condition, to, filterRange, ranges.getRange(i));
                
    			if (!ret) {
    				break;
    			}
    		}
        }
    
        return ret;
    }

    /**
     * Condition 0 with to 0 refuses a range that touches the filter columns, holds the header row
     * and starts right of the filter's first column. Condition 0 with to 1 refuses a range that
     * touches the filter columns without covering all of them. Condition 1 may first remove the
     * filter; then, with to 0, it refuses any range that touches the filter columns and holds the
     * header row. Other combinations return true.
     */
    private static boolean checkRangeRule(SheetDocument doc, FilterSet filterSet, int condition, int to, RangeSelection filterRange, RangeSelection cellRange) {
        if (condition == 0) {
            switch (to) {
            case 0:
                if (filterRange.intersectsColumns(cellRange.getFirstColumn(), cellRange.getLastColumn())
                    && cellRange.containsRow(filterRange.getFirstRow())) {
                    // Example: filter columns 2-5, header row 4. A range over columns 3-6, rows
                    // 1-10 starts at 3 > 2 and is refused; columns 1-6 pass.
                    if (cellRange.getFirstColumn() > filterRange.getFirstColumn()) {
                        return false;
                    }
                }
                break;

            case 1:
                if (filterRange.intersectsColumns(cellRange.getFirstColumn(), cellRange.getLastColumn())) {
                    if (!cellRange.containsColumns(filterRange.getFirstColumn(), filterRange.getLastColumn())) {
                        return false;
                    }
                }
                break;
            }
        } else if (condition == 1) {
            // Removing the filter here is a side effect of a check. Later ranges in
            // checkRangesAllowed are still tested against the filterSet and filterRange read
            // before the removal.
            if (cellRange.containsColumns(filterRange.getFirstColumn(), filterRange.getLastColumn()) && cellRange.containsRow(filterRange.getFirstRow())) {
                // the range covers the filter's columns and header row: remove the filter
                filterSet.refresh();
                doc.setFilter(null);
    			
                return true;
            }

            switch (to) {
            case 0:
                if (filterRange.intersectsColumns(cellRange.getFirstColumn(), cellRange.getLastColumn())
                    && cellRange.containsRow(filterRange.getFirstRow())) {
                    return false;
                }
                break;
    			
            }
        }
        return true;
    }

    
    /**
     * Collects, in array order, the groups whose start or end lies near or before the selection's
     * end; levelRanges is read up to its first null entry.
     */
    public static RangeSelection[] selectOverlappingRanges(RowGroup[] levelRanges, RangeSelection selection, boolean rowMode) {
        List includedRanges = new ArrayList();
        
        // The bound is one past the last row, or one past the last column when rowMode is false.
        int finalRow = selection.getLastRow() + 1;
        
        if (!rowMode) {
            finalRow = selection.getLastColumn() + 1;
        }
        
        for (int i = 0; i < levelRanges.length; i++) {
            RowGroup curLevelRange = levelRanges[i];
            // end level range
            if (levelRanges[i]  == null) {
                break;
            }
            // Example: last row 9 gives finalRow 10. A group starting at 11 passes because 10 <=
            // 10, while start 12, end 15 fails both tests, since 11 and 14 exceed 10.
            if ((curLevelRange.getEnd() - 1 <= finalRow) || (curLevelRange.getStart() - 1 <= finalRow)) {
                includedRanges.add(curLevelRange);
            }
        }

        RowGroup[] retLevelRanges = new RowGroup[includedRanges.size()];
        
        for (int i = 0; i < includedRanges.size(); i++) {
            retLevelRanges[i] = (RowGroup) includedRanges.get(i);
        }
        return retLevelRanges;
    }


    /**
     * Looks at the rows of rangeSel for the first one whose outline level is one above
     * the minimum level of the range, and returns true if the group holding that row
     * starts more than two rows below the first row of rangeSel.
     */
    public static boolean canExpandRange(RowGroup[] overlappingRanges, RangeSelection rangeSel, SheetDocument sheet, RowGroup[] allRanges, boolean rowMode) {
        // minLevel follows rowMode, but the scan below always walks rows firstRow through lastRow.
        int minLevel = minLevel(rangeSel, sheet, rowMode);
        int firstRow = rangeSel.getFirstRow();
        int lastRow = rangeSel.getLastRow();

        // A minimum above 0 ends the check, so the scan looks for rows at level minLevel + 1.
        if (minLevel > 0) {
            return false;
        }
        
        for (int i = firstRow; i <= lastRow; i++) {
            // Only the first row at that level decides the result; a missing group gives false.
            if (sheet.getRow(i) != null && (minLevel + 1 == sheet.getRow(i).getOutlineInfo().getLevel())) {
                RowGroup range = SheetUtils.findRangeAt(allRanges, i);
                
                if (range != null) {
                    // Example: first row 3 and a group starting at 6 give 5 < 6, so true; a group
                    // starting at 5 gives false.
                    if (rangeSel.getFirstRow() + 2 < range.getStart()) {
                        return true;
                    }
                }

                return false;
            }
        }
        return false;
    }

    
    /**
     * Returns a row to widen a row selection to at one end of an outline group, or 0 when neither
     * end applies. The top end is tried first and wins. The bottom end is tried only when the
     * sheet has no hidden rows.
     */
    public static int computeRowAdjustment(RangeSelection rangeSel, SheetDocument sheet, RowGroup[] masterRowRanges) {
        int min = minLevel(rangeSel, sheet, true);
        int previousLevel = 0;
        int rangeStart = rangeSel.getFirstRow();
        int rangeEnd = rangeSel.getLastRow();
        boolean hiddenRow = sheet.hasHiddenRows();
        int startLevel = 0;

        if (sheet.getRow(rangeStart) != null) {
            startLevel = sheet.getRow(rangeStart).getOutlineInfo().getLevel() ;
        }
        if (sheet.getRow(rangeStart - 1) != null) {
            previousLevel = sheet.getRow(rangeStart - 1).getOutlineInfo().getLevel() ;
        }
        // Top case: the first row is at the range minimum and the row above is deeper. Example:
        // min 0 with the row above at level 1. The upward scan stops at the nearest level-1 row i,
        // and the group covering i + 1 supplies start - 1.
        if ( startLevel == min && min < previousLevel ){
            
            // The scan stops before row 0. If no row at min + 1 is found, control falls through to
            // the bottom case.
            for( int i = rangeStart - 1 ; i > 0 ;i--){
                if ( sheet.getRow(i) != null && sheet.getRow(i).getOutlineInfo().getLevel() == min + 1) {
                    RowGroup range = SheetUtils.findRangeAt(masterRowRanges, i + 1);
                    return range.getStart() - 1;
                }
            }
        }
        int endLevel = 0;
        int nextLevel = 0;
        if (!hiddenRow) {
            if (sheet.getRow(rangeEnd) != null) {
                endLevel = sheet.getRow(rangeEnd).getOutlineInfo().getLevel();
            }
            if (sheet.getRow(rangeEnd + 1) != null) {
                nextLevel = sheet.getRow(rangeEnd + 1).getOutlineInfo().getLevel();
            }
            if ( endLevel == min && min < nextLevel ){
                // The downward scan ends at row 65535, and the group covering i + 1 supplies end -
                // 1.
                for (int i = rangeEnd + 1; i < 65536; i++) {
                    if (sheet.getRow(i) != null && sheet.getRow(i).getOutlineInfo().getLevel() == min + 1) {
                        RowGroup range = SheetUtils.findRangeAt(masterRowRanges, i + 1);
                        return range.getEnd() - 1;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Column counterpart of computeRowAdjustment. Levels come from the column model, the
     * bottom-end scan runs up to RangeSelection.MAX_COLUMN exclusive, and that scan is skipped
     * when the sheet has hidden columns.
     */
    public static int computeColumnAdjustment(RangeSelection rangeSel, SheetDocument sheet, RowGroup[] masterColRanges) {
        int min = minLevel(rangeSel, sheet, false);
        int previousLevel = 0;
        int columnStart = rangeSel.getFirstColumn();
        int columnEnd = rangeSel.getLastColumn();
        int startLevel = 0;
        int endLevel = 0;

        if (sheet.getColumnModel().getColumn(columnStart) != null) {
            startLevel = sheet.getColumnModel().getColumn(columnStart).getLevel() ;
        }
        if (sheet.getColumnModel().getColumn(columnStart - 1) != null) {
            previousLevel = sheet.getColumnModel().getColumn(columnStart - 1).getLevel() ;
        }
        if ( startLevel == min && min < previousLevel ){
            for( int i = columnStart - 1 ; i > 0 ;i--){
                if ( sheet.getColumnModel().getColumn(i) != null && sheet.getColumnModel().getColumn(i).getLevel() == min + 1) {
                    RowGroup range = SheetUtils.findRangeAt(masterColRanges, i + 1);
                    return range.getStart() - 1;
                }
            }
        }
        int nextLevel = 0 ;
        if (!sheet.hasHiddenColumns()) {
            if (sheet.getColumnModel().getColumn(columnEnd) != null) {
                endLevel = sheet.getColumnModel().getColumn(columnEnd).getLevel();
            }
            if (sheet.getColumnModel().getColumn(columnEnd + 1) != null) {
                nextLevel = sheet.getColumnModel().getColumn(columnEnd + 1).getLevel();
            }
            if ( endLevel == min && min < nextLevel ){
                for (int i = columnEnd + 1; i < RangeSelection.MAX_COLUMN; i++) {
                    if (sheet.getColumnModel().getColumn(i) != null && sheet.getColumnModel().getColumn(i).getLevel() == min + 1) {
                        RowGroup range = SheetUtils.findRangeAt(masterColRanges, i + 1);
                        return range.getEnd() - 1;
                    }
                }
            }
        }
        return 0;
    }
    
    

    /**
     * Returns the last group in array order whose span from start - 1 through end holds findPos,
     * or null when none does. Every entry must be non-null. Example: start 3, end 6 matches
     * positions 2 through 6.
     */
    public static RowGroup findRangeAt(RowGroup[] masterRanges, int findPos) {
        RowGroup findRange = null;
        
        for (int i = 0; i < masterRanges.length; i++) {
            RowGroup curRange = masterRanges[i];
            if (findPos >= curRange.getStart() - 1 && findPos <= curRange.getEnd()) {
                findRange = masterRanges[i];
            }            
        }

        return findRange;
    }

    
    
    /**
     * Returns the smallest outline level over the rows of rangeSel, or its columns when rowMode is
     * false. It starts from 8, so an empty span returns 8. Example: levels 2, 1, 3 give 1.
     */
    public static int minLevel(RangeSelection rangeSel, SheetDocument sheet, boolean rowMode) {
        byte min = (byte)8;
        byte cur = 0;
        
        int startRow = rangeSel.getFirstRow();
        int endRow = rangeSel.getLastRow();
        
        if (rowMode) {
            for (int i = startRow; i <= endRow; i++) {
                if (sheet.getRow(i) != null && sheet.getRow(i).getOutlineInfo() != null) {
                    cur = sheet.getRow(i).getOutlineInfo().getLevel();
                } else {
                    // A row without a model counts as level 0.
                    cur = 0;
                }
                if (min > cur) {
                    min = cur;
                }
            }            
        }

        if (!rowMode) {
            int startColumn = rangeSel.getFirstColumn();
            int endColumn = rangeSel.getLastColumn();
            
            for (int i = startColumn; i <= endColumn; i++) {
                // A column missing from the column model counts as level 0, like a row without a
                // model.
                if (sheet.getColumnModel().getColumn(i) != null) {
                    cur = sheet.getColumnModel().getColumn(i).getLevel();
                } else {
                    cur = 0;
                }
                
                if (min > cur) 
                    min = cur;
            }
        }

        return min;
    }    

}
