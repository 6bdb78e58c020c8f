package com.tf.calc.doc;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.FormatTable;
import com.tf.cvcalc.doc.AreaReference;
import com.tf.cvcalc.doc.CellEntry;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.CellStore;
import com.tf.cvcalc.doc.ColumnGroup;
import com.tf.cvcalc.doc.ColumnModel;
import com.tf.cvcalc.doc.ControlObject;
import com.tf.cvcalc.doc.DefinedName;
import com.tf.cvcalc.doc.EmbeddedObject;
import com.tf.cvcalc.doc.EmbeddedShape;
import com.tf.cvcalc.doc.FormulaParser;
import com.tf.cvcalc.doc.MergeModel;
import com.tf.cvcalc.doc.RangeSelection;
import com.tf.cvcalc.doc.RowRecord;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.SheetContainer;
import com.tf.cvcalc.doc.SheetProperties;
import com.tf.cvcalc.doc.Workbook;
import com.tf.calc.doc.exception.ReferenceException;
import com.tf.calc.doc.formula.FormulaUtil;
import com.tf.calc.doc.formula.calculation.CalcEngine;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.IShapeList;

import java.util.ArrayList;

public class CalcWorkbook extends Workbook implements SheetContainer, com.tf.cvcalc.base.util.CellValueSource {
    /** Stores the sheet options */
    private SheetOptions sheetList = new SheetOptions();

    /**
     * Calculation Engine
     */
    private CalcEngine calcEngine;
    
    /**
     * Untitled name index
     */
    private int untitledIndex;
    
    private int chartIndex;
    
    private com.tf.calc.doc.formula.FormulaContext formulaContext;
    public final com.tf.calc.doc.formula.FormulaContext getFormulaContext(){
        return formulaContext;
    }
    
    /** The constructor */
    public CalcWorkbook() {
        // The formula context is created here, before initialize(), so it is there even before the
        // engine exists.
        formulaContext = new com.tf.calc.doc.formula.FormulaContext(this);
    }

    /**
     * Initialize this <code>CalcWorkbook</code>.
     */
    public final void initialize() {
        super.initialize();
        // super.initialize() runs first, and then the engine is created on top of that state.
        this.calcEngine = new CalcEngine(this);
        
        setUntitledIndex(4);
        setChartIndex(1);
    }

    public void allocateSheets(int num) {
        // Each sheet is given its array position as its index.
        setSheets(new SheetDocument[num]);
        for (int i = 0; i < getSheets().length; i++)
            setSheet(i, new SheetDocument(this, i));
    }

    protected void createSheetStyles() {
        // Replaces the format table with a new, empty one.
        this.formatTable = new FormatTable();
    }
    
    /**
     * Get Calculation ENgine 
     * @return CalcEngine
     */
    public final CalcEngine getCalcEngine(){
        // This is null until initialize() has run, since the engine is only created there.
        return this.calcEngine;
    }
  /**
     * Copy all the cells in a sheet.
     * @param src The source sheet document.
     * @param dest The destination sheet document.
     */
    public final void copyCells(SheetDocument src, SheetDocument dest) {
        // Rows are cloned one by one. Formula cells of the clone get their row, column and
        // destination sheet set before they are handed to the calculation engine.
        int first = src.getFirstRow();
        int last = src.getLastRow();
        // go through each row
        for (int row = first; row <= last; row++) {
            // get the row entry
            RowRecord rr = src.getRow(row);
            // check the element was assigned and not empty
            if (rr != null) {
                // clone the row
                RowRecord rrnew = (RowRecord) rr.clone();
                // add the row to the destination sheet
                dest.setRow(row, rrnew);
                // for each cell, set the cell
                int start = rrnew.getColumnSpan().getFirst();
                int end = rrnew.getColumnSpan().getLast();
                for (int col = start; col <= end; col++) {
                    if (dest.isFormulaCell(row, col)) {
                        // get in the element
                        Cell cell = (Cell) rrnew.getCell(col);
                        // set the references in the cell
                        cell.setRow(row);
                        cell.setColumn(col);
                        // put the cell in the sheet
                        cell.setSheetIndex(dest.getSheetIndex());
                        // add the cell to the calculation engine
                        dest.addToCalc(cell);
                    }
                }
            }
        }
        // copy column groups
        dest.getColumnModel().setGroups(src.getColumnModel().getGroups());
        // copy the dimensions
        dest.setDimensions(src.getDimensions());
        dest.setColumnModel((ColumnModel) src.getColumnModel().clone());
        dest.setLastColumn(src.getLastColumn());
        // copy the merged areas
        dest.getMergeModel().clear();
        dest.getMergeModel().addRanges(src.getMergeModel().getRanges());
        // copy the view rectangle
        dest.setMinRow(src.getMinRow());
        dest.setMinColumn(src.getMinColumn());
    }
    
    /**
     * Copies the active sheet to a new one.
     * @param cp	Position of the new sheet.
     */
    public final void copySheet(int cp) {
        // get the current sheet
        int ccp = getActiveSheetIndex();
        SheetDocument src = (SheetDocument) getSheet(ccp);
        // get the sheet name
        String name = src.getName();
        // get the new name
        name = uniqueSheetName(name);
        if (src.getType() == 2) {
            // insert the new chart sheet
            insertSheet(cp, name);
            // set the type
            Sheet sh = getSheet(cp);
            sh.setType((byte) 2);
            // get the series formula lists
            ChartSeriesFormulas series = (ChartSeriesFormulas) src.getSeriesFormulas().clone();
            sh.setSeriesFormulas(series);
            sh.registerSeriesFormulas(series);
            // copy the sheet properties
            SheetProperties properties = src.getProperties();
            properties = (SheetProperties) properties.copyFor(getSheet(cp));
            getSheet(cp).setProperties(properties);
        } else {
            // insert the new sheet
            insertSheet(cp, name);
            // adjust the source position after the insertion
            if (cp <= ccp)
                ccp++;
            // From here on, ccp is the position of the source after the insertion. Inserting at or
            // before it moves the source right by one: copying sheet 2 to position 1 leaves the
            // source at 3.
            SheetDocument dest = (SheetDocument) getSheet(cp);
            // copy the cell contents
            int start = src.getFirstRow();
            int end = src.getLastRow();
            for (int row = start; row <= end; row++) {
                RowRecord srcRow = src.getRow(row);
                if (srcRow != null) {
                    RowRecord destRow = (RowRecord) srcRow.clone();
                    dest.setRow(row, destRow);
                    int startCol = destRow.getColumnSpan().getFirst();
                    int endCol = destRow.getColumnSpan().getLast();
                    for (int col = startCol; col <= endCol; col++) {
                        com.tf.cvcalc.base.util.CellValue cellValue = destRow.getCell(col);
                        if (cellValue.isFormula()) {
                            Cell cell = (Cell) cellValue;
                            byte[] formula = cell.getFormula();
                            cell.setSheetIndex(cp);
                            // copy the shared formulas
                            com.tf.cvcalc.doc.SharedFormula f = src.getSharedFormulas().find(row, col);
                            if (f != null) {
                                // Only the cell at the top-left corner of a shared range clones
                                // the shared formula into the copy, so each shared formula is
                                // added once. The other cells of that range are not rewritten or
                                // registered here.
                                if (f.getRange().getFirstRow() == row && f.getRange().getFirstColumn() == col) {
                                    f = (com.tf.cvcalc.doc.SharedFormula) f.clone();
                                    dest.getSharedFormulas().add(f);
                                    updateFormulaBytes(cp, ccp, cell, f.getFormula());
                                }
                            } else
                                updateFormulaBytes(cp, ccp, cell, formula);
                        }
                    }
                }
            }
            dest.setDimensions(src.getDimensions());
            dest.setRowDefaults(src.getRowDefaults());
            // set the selection of the destination sheet
            CellRange srcSheetCells = src.getSelection();
            CellRange destSheetCells = (CellRange) srcSheetCells.clone();
            // The cloned selection must point at the new sheet's index, not the source's.
            destSheetCells.setSheetIndex(cp);
            dest.setSelection(destSheetCells);
            
            dest.setViewMode(src.getViewMode());
            dest.setZoom(src.getZoom());
            dest.setTabColor(src.getTabColor());
            dest.setPrintSetup(src.getPrintSetup());
            // copy all grids
            dest.setGridlines(src.getGridlines());
            // copy hidden column and rows
            dest.setColumnModel((ColumnModel) src.getColumnModel().clone());
            // copy the autofilter info
            if(src.getFilter()!=null)
            {
                RangeSelection r = src.getFilter().getRange();
                dest.setFilter(new FilterSet(dest, (RangeSelection)r.clone()));
            }
            // copy the shapes that are not anchored to cells
            int shapesCount = src.getShapes().getShapeCount();
            IShapeList srcShapes = src.getShapes();
            IShapeList destShapes = dest.getShapes();
            for (int i = 0; i < shapesCount; i++) {
				DrawingShape shape = srcShapes.getShape(i);
                // Shapes anchored to cells have an entry in the cell store and are skipped in this
                // pass. The second pass below copies them with a new entry.
                if (src.getCellStore().getEntry(shape) != null)
                    continue;
				DrawingShape copy;
                if (shape instanceof EmbeddedShape) {
                    EmbeddedObject obj = ((EmbeddedShape) shape).getObject();
                    // Embedded controls are not copied to the new sheet.
                    if (obj instanceof ControlObject)
                        continue;
					copy = shape.copy();
                    if (obj instanceof ChartSeriesFormulas) {
                        ChartSeriesFormulas cht = (ChartSeriesFormulas) ((EmbeddedShape) copy).getObject();
                        // A copied chart is first unregistered from the destination and then
                        // registered again as a chart of the destination.
                        dest.unregisterSeriesFormulas(cht);
                        dest.registerChart(cht);
                    }
                }
                else
                	copy = shape.copy();
                // Each copy takes a fresh id from the destination, so ids stay unique within that
                // sheet.
                dest.nextShapeId();
				copy.setShapeId(dest.getShapeId());	// new id
				copy.setContainer(dest);
				destShapes.addShape(copy);
            }
            
            //Set the sheet cells
            src.getSelection().copyTo(dest.getSelection());
            setActiveSheet(cp);
            // update the named cells
            DefinedName[] nc = getNames();
            // nc is the array as it was before the loop. addName replaces the array, so the names
            // added here are not visited again.
            for (int ni = 0; ni < nc.length; ni++) {
                // Only names local to the source sheet get a copy on the new sheet. Global names
                // are left alone.
                if (nc[ni].getSheetIndex() == ccp && !nc[ni].isGlobal()) {
                    byte[] b = null;
                    if (nc[ni].getFormula() != null) {
                        // The formula bytes are copied before the sheet references are shifted, so
                        // the formula of the original name stays as it was. The shift is cp minus
                        // the name's own sheet index.
                        b = new byte[nc[ni].getFormula().length];
                        System.arraycopy(nc[ni].getFormula(), 0, b, 0, nc[ni].getFormula().length);
                        FormulaUtil.shiftSheetReferences(this, b, nc[ni].getSheetIndex(),
                                cp - nc[ni].getSheetIndex());
                    }
                    addName(nc[ni].getName(), b, cp, nc[ni].getOptions(), nc[ni].isGlobal());
                }
            }
            
            // copy the merged ranges
            MergeModel srcMerges = src.getMergeModel();
            // Each merged range is cloned, so the two sheets never share a range object.
            for(int ri = 0, S=srcMerges.getRangeCount();ri < S;ri ++) {
            	RangeSelection tempRange = (RangeSelection)srcMerges.getRange(ri).clone();
            	dest.getMergeModel().addRange(tempRange);
            }
            
            dest.setMinRow(src.getMinRow());
            dest.setMinColumn(src.getMinColumn());
            dest.setFreezePane(src.getFreezePane());
            dest.setOutline(src.getOutline());
            dest.setProperties((SheetProperties) src.getProperties().copyFor(dest));

            // copy all embedded objects' cell attributes
            CellStore store = src.getCellStore();
            CellStore destStore = dest.getCellStore();

            // Second pass: the shapes anchored to cells are copied with a new id. Each gets a new
            // cell entry at the same row, column and type, and that entry is both stored on the
            // shape and added to the destination cell store.
            for (int i = 0; i < srcShapes.getShapeCount(); i++) {
                DrawingShape srcObj = srcShapes.getShape(i);
                CellEntry srcEntry = store.getEntry(srcObj);
                if (srcEntry != null) {
                    DrawingShape destObj = srcObj.copy();
                    dest.nextShapeId();
                    destObj.setShapeId(dest.getShapeId());
                    destObj.setContainer(dest);
                    destShapes.addShape(destObj);

                    // Only the low 10 bits of the shape id go into the cell entry. For example, id
                    // 1025 is stored as 1.
                    short id = (short) (destObj.getShapeId() & 0x000003FF);
                    CellEntry destEntry = new CellEntry(id, srcEntry.getRow(), srcEntry.getColumn(),
                            srcEntry.getType());
                    destObj.setProperty(CellEntry.PROPERTY_KEY, destEntry);
                    destStore.addEntry(destEntry);
                }
            }
        }
    }

    /**
     * Moves the sheet references of a copied formula from the source sheet
     * to the new sheet and registers the cell for calculation.
     * @param cp the new sheet
     * @param ccp the source sheet
     * @param cell the copied cell
     * @param b the formula bytes
     */
    private void updateFormulaBytes(int cp, int ccp, Cell cell, byte[] b){
        // Rewrites the sheet references of the formula bytes from ccp to cp, then registers the
        // cell with the calculation engine.
        FormulaUtil.replaceSheetReferences(this, b, ccp, cp);
        getCalcEngine().addCell(cell);
    }
    
    /**
     * Creates a unique "Sheet ?" name.
     * @param name	The original name of the sheet.
     * @return	The new, unique name of the sheet.
     */
    private final String uniqueSheetName(String name) {
        // A name ending in " (n)" continues from n + 1 after the suffix is removed. Any other name
        // starts at 2. For example, "Data" gives "Data (2)", and "Data (3)" gives "Data (4)". If
        // that name is taken, the number keeps going up.
        int n = parseNameNumber(name);
        if (n == -1)
            n = 2; //first number for copied sheets
        else {
            n++;
            name = name.substring(0, name.lastIndexOf(" ("));
        }
        String newName = "";
        do {
            newName = buildNumberedName(name, n++);
        } while (hasSheetNamed(newName));
        return newName;
    }
    
    /**
     * Creates a "Sheet (n)" type string, shortened to at most 31 characters.
     * @param name : the root name of created string (eg. Sheet, sheet)
     * @param index : the sheet index number
     * @return the numbered name
     */
    private final String buildNumberedName(String  name, int index) {
    	// Names are limited to 31 characters. The base is cut so the number suffix always
    	// survives. For example, a 30-character name with " (2)" is 34 characters long, so the
    	// first 27 characters are kept and " (2)" is added.
    	String n = " (" + index + ")";
        String ret = name + n;
		// shorten the name in case it's too long
		if( ret.length() > 31 )
            ret = ret.substring( 0, 31 - n.length() ) + n;
    	return ret;
    }
    
    /**
     * Returns the number in a trailing " (n)" of the name, or -1.
     */
    private final int parseNameNumber(String name) {
        String num;
        // "Data (12)" gives 12. "Data (x)" gives -1, because it has a character that is not a
        // digit. A name with no " (" also gives -1.
        int off = name.lastIndexOf(" (");
        if (off == -1)
            return -1;
        int off2 = name.lastIndexOf(")", name.length() - 1);
        if (off >= off2)
            return -1;
        num = name.substring(off + 2, off2);
        for (int i = 0; i < num.length(); i++)
            if (!Character.isDigit(num.charAt(i)))
                return -1;
        return Integer.parseInt(num);
    }

    public final void removeActiveSheet() {
        removeSheet(getActiveSheetIndex());
    }

    /**
     * Remove the given sheet.
     * @param sheet the sheet to remove
     */
    public final void removeSheet(int sheet) {
        // The calculation engine is told before the sheet array shrinks, so it still sees the old
        // positions.
        getCalcEngine().removeSheet(sheet);
        // get the sheet to delete
        Sheet sh = getSheet(sheet);
        // allocate a new array of sheets
        SheetDocument[] temp = new SheetDocument[getSheetCount() - 1];
        // copy the sheets before
        System.arraycopy(getSheets(), 0, temp, 0, sheet);
        // copy the sheets after
        System.arraycopy(getSheets(), sheet + 1, temp, sheet, getSheetCount() - (sheet + 1));
        // update the array in the document
        setSheets(temp);
        // Listeners are told only after the new array is in place.
        fireSheetChange(sh, getNextActiveSheet());
        // remove the embedded objects of the sheet
        IShapeList list = sh.getShapes();
        // The removed sheet is no longer in the array, but its charts are still unregistered here.
        if (list.getShapeCount() > 0) {
            for (int i = 0; i < list.getShapeCount(); i++) {
				DrawingShape shape = list.getShape(i);
				if (shape instanceof EmbeddedShape) {
				    EmbeddedObject obj = ((EmbeddedShape) shape).getObject();
					if (obj instanceof ChartSeriesFormulas)
					    sh.unregisterSeriesFormulas((ChartSeriesFormulas) obj);
				}
			}
        }
            
        // update the sheet links of should-be-adjusted sheets after the deleted sheet.
        for (int index = sheet; index < getSheetCount(); index++)
            getSheet(index).getSelection().setSheetIndex(index);
         
        // Sheets after the removed one move left by one, and their selections are renumbered
        // above. For example, removing sheet 1 of 4 turns sheets 2 and 3 into 1 and 2.
        firePropertyChange(sh, "miscModified", null, null);
    }

    /**
     * Searches the cells of the selection using a matching
     * criterea. The cells can match a string, a number, a flag
     * and/or a cell error, with or without formulas.
     * @param criterea the matching criterea
     * @exception Exception no cells were found
     */
    public final void searchCells(SearchCriteria criterea) throws Exception {
        // get the current sheet
        SheetDocument sheet = (SheetDocument) getSheet(getActiveSheetIndex());
        // get the sheet cells
        CellRange cells = sheet.getSelection();

        // create the array of matches
        FormulaParser matches = new FormulaParser();
        // now, check the cells
        if (cells.isSingleCell()) {
            // get the boundaries of the data in the sheet
            int nFirstRow = sheet.getFirstRow();
            int nLastRow = sheet.getLastRow();

            // look for all the matches
            collectMatches(matches, sheet.getFirstColumn(), nFirstRow, sheet.getLastColumn(),
                    nLastRow, criterea);
        } else {
            // go through the ranges
            for (int range = 0, S = cells.getRangeCount(); range < S; range++) {
                // get the top
                int top = cells.getRange(range).getFirstRow();
                // Each selected range is clipped to the used area of the sheet before it is
                // searched.
                if (top < sheet.getMinRow()) top = sheet.getMinRow();
                // get the bottom
                int bottom = cells.getRange(range).getLastRow();
                if (bottom > sheet.getLastRow()) bottom = sheet.getLastRow();
                int left = cells.getRange(range).getFirstColumn();
                if (left < sheet.getMinColumn()) left = sheet.getMinColumn();
                int right = cells.getRange(range).getLastColumn();
                if (right > sheet.getLastColumn()) right = sheet.getLastColumn();

                // look for all the matches
                collectMatches(matches, left, top, right, bottom, criterea);
            }
        }

        // check whether one or more cells were found
        if (matches.getRangeCount() != 0) {
            // update the selection
            matches.setSheetIndex(getActiveSheetIndex());
            // The selection is replaced only when something matched. Otherwise an Exception with a
            // localized message is thrown, and the selection is left as it was.
            setSelection(matches);
        } else throw new Exception(com.tf.calc.doc.ResourceStrings.lookup("ID_MSG_NO_CELL_WERE_FOUND"));
    }

    /**
     * Marks the matching cells of the rectangle as a set of disjoint rectangles. Rows are scanned
     * from the bottom up. Each row is cut into horizontal spans of matching cells, and each span
     * is grown upward as far as it can go. boundaries[c - nFirstCol] holds the row at which column
     * c is next free. Once a rectangle covering rows top+1..y is recorded, that column is set to
     * top, so the rows inside the rectangle are skipped as the scan moves up.
     */
    private void collectMatches(FormulaParser matches,
            int nFirstCol, int nFirstRow, int nLastCol, int nLastRow,
            SearchCriteria criterea){
        int size = nLastCol - nFirstCol + 1;
        // A range clipped entirely outside the used area gives a width of zero or less, and
        // nothing is searched.
        if (size <= 0) return;
        //remember the matches
        int boundaries[] = new int[size];
        // Every column starts free at the bottom row. The array has one slot per column, offset by
        // nFirstCol, so column nFirstCol + 3 uses slot 3.
        fillRange(boundaries, nFirstCol, nFirstCol, nLastCol, nLastRow);
        SheetDocument sheet = (SheetDocument) getSheet(getActiveSheetIndex());
        for (int y = nLastRow; y >= nFirstRow; y--) {
            //remember the matches
            int lft;
            for (lft = nFirstCol; ; ) {
                int rng[] = findMatchSpan(sheet, y, boundaries, nFirstCol, nLastCol, lft, criterea);
                if (rng == null) break;

                int top = y;
                // A single-cell span grows upward while the cells match, with no check of its
                // neighbours.
                if (rng[0] == rng[1]) //one cell long
                {
                    while (--top >= nFirstRow && cellMatches(sheet, top, rng[0], criterea)) ;
                } else //more than one cell long
                {
                    for (; --top >= nFirstRow;) //expand to top
                    {
                        if (allCellsMatch(sheet, top, rng[0], rng[1], criterea))
                        {
                            // A full row of matches still stops the growth when the cell just
                            // right of the span is free at that row and matches too. That wider
                            // row is then left to form its own span. At the right edge, or when
                            // that column is already taken below top, the growth goes on.
                            if (//and expand to bottom
                            rng[1] == nLastCol ||
                            boundaries[rng[1] + 1 - nFirstCol] < top ||
                            !cellMatches(sheet, top, rng[1] + 1, criterea)) continue;
                        }
                        break;
                    }
                }

                //remember that the cell matched
                fillRange(boundaries, nFirstCol, rng[0], rng[1], top);

                //remember the range
                RangeSelection rss = new RangeSelection(top + 1, rng[0], y, rng[1]);
                // top is the first row that failed, or nFirstRow - 1, so the rectangle starts one
                // row below it. For example, a span on row 9 that matched up to row 6 gives rows
                // 6..9.
                matches.add(rss);

                // The next span in this row is searched from just after this one.
                lft = rng[1] + 1;
            }
        }
    }
    
    private boolean allCellsMatch(SheetDocument sheet, int y, int x,int xEnd, SearchCriteria criterea){
        for (int i = x; i <= xEnd; i++)
            if (!cellMatches(sheet, y, i, criterea)) return false;
           return true;
    }
    
    private int[] findMatchSpan(SheetDocument sheet, int y, int[] boundaries, int nFirstCol, int nLastCol, int start, SearchCriteria criterea){
        // Returns {first, last} of the next span in row y that starts at or after start, or null
        // when none is left. A column belongs to a span only if it is still free at y, that is
        // boundaries == y.
        int[] ret = new int[]{-1, -1};

        //look for a match
        int x = start;
        while (true)
        {
            if (x > nLastCol) return null; //no match
            if (cellMatches(sheet, y, x, criterea) && boundaries[x - nFirstCol] == y)
            {
                ret[0] = x;
                break;
            }
            if (boundaries[x - nFirstCol] == y)
            {
                // A free cell that does not match is moved to be free at the next row up, so it
                // can still start a span there.
                boundaries[x - nFirstCol] = y - 1;
            }
            x++;
        }

        //if here a match was found

        //look forward the last of the cells that match
        for (x = ret[0] + 1; x <= nLastCol; x++)
        {
            // The span stops at the first cell that does not match, or at a column already taken
            // by a rectangle recorded lower down.
            if (!cellMatches(sheet, y, x, criterea) || 
                boundaries[x - nFirstCol] != y)
            {
                ret[1] = x - 1;
                break;
            }
        }
        if (ret[1] == -1) ret[1] = nLastCol;

        return ret;
    }

    private boolean cellMatches(SheetDocument sheet, int y, int x, SearchCriteria criterea){
        // When formulas is set, only formula cells can match. When it is not set, formula cells
        // never match.
        if ( criterea.formulas && !sheet.isFormulaCell(y, x)) return false;

        if ( !criterea.formulas) if (sheet.isFormulaCell(y, x)) return false;

        short cellType = sheet.getCellType(y, x);
        if (cellType == 1 || cellType == 33 || cellType == 17)
        {
            // a string
            return criterea.text;
        } else if (cellType == 2)
        {
            // a number
            return criterea.numbers;
        } else if (cellType == 3)
        {
            // a flag
            return criterea.logicals;
        } else if (cellType == 4)
        {
            // an error
            return criterea.errors;
        }
        // Cell types not listed above never match.
        return false;
    }

    public final void applyFilter() throws Exception{
        Sheet sheet = getSheet(getActiveSheetIndex());
        com.tf.calc.doc.util.RangeSpanFinder selector = new com.tf.calc.doc.util.RangeSpanFinder(this, sheet.getSelection());
        selector.execute();
    }

    private void fillRange(int[] boundaries, int start1, int start2, int end2, int value){
        for (int i = start2; i <= end2; i++) boundaries[i - start1] = value;
    }

    /**
     * Select the surrounding cells.
     * @param selHeaders if true, it skips an empty first or last row.
     */
    public final void selectSurroundingCells(boolean selHeaders) {
        // The search stops at the first row that does not connect. Rows just outside minRow and
        // lastRow are checked too, so the region can touch the edge of the used area.
        SheetDocument sheet = (SheetDocument) getSheet(getActiveSheetIndex());
        // get the active cell
        CellRange cells = sheet.getSelection();
        int nActiveRow = cells.getActiveRow();
        int nActiveCol = cells.getActiveColumn();
        int nFirstRow = sheet.getMinRow();
        int nLastRow = sheet.getLastRow();
        int nLeftBound, nTopBound, nRightBound, nBottomBound;
        nTopBound = nActiveRow;
        nBottomBound = nActiveRow;
        RowRecord row = sheet.getRow(nActiveRow);
        // The active row joins the region if its column span touches or sits right next to the
        // active column, within one column either way.
        if (row != null
                && row.getColumnSpan().getFirst() <= nActiveCol + 1
                && row.getColumnSpan().getLast() >= nActiveCol - 1) {
            // get the bounds of the active row
            nLeftBound = Math.min(row.getColumnSpan().getFirst(), nActiveCol);
            nRightBound = Math.max(row.getColumnSpan().getLast(), nActiveCol);
        } else {
            nLeftBound = nActiveCol;
            nRightBound = nActiveCol;
        }
        // search the rows above the active cell
        for (int y = nActiveRow - 1; y >= nFirstRow - 1; y--) {
            // check whether it's a valid row
            RowRecord pRow = sheet.getRow(y);
            // A row stops the upward search when it is missing, or when its span is more than one
            // column away from the current bounds. Each row that joins widens the bounds used for
            // the rows after it.
            if (pRow == null
                    || pRow.getColumnSpan().getFirst() > nRightBound + 1
                    || pRow.getColumnSpan().getLast() < nLeftBound - 1) {
                // remember the top bound
                nTopBound = y + 1;
                break;
            }
            // get the left and right bounds
            nLeftBound = Math.min(pRow.getColumnSpan().getFirst(), nLeftBound);
            nRightBound = Math.max(pRow.getColumnSpan().getLast(), nRightBound);
        }

        // search the rows below the active cell
        for (int y = nActiveRow + 1; y <= nLastRow + 1; y++) {
            // check whether it's a valid row
            RowRecord pRow = sheet.getRow(y);
            if (pRow == null
                    || pRow.getColumnSpan().getFirst() > nRightBound + 1
                    || pRow.getColumnSpan().getLast() < nLeftBound - 1) {
                // remember the bottom bound
                nBottomBound = y - 1;
                break;
            }
            // get the left and right bounds
            nLeftBound = Math.min(pRow.getColumnSpan().getFirst(), nLeftBound);
            nRightBound = Math.max(pRow.getColumnSpan().getLast(), nRightBound);
        }

        // Only one row is trimmed: the top row if it is empty, otherwise the bottom row if that
        // one is empty.
        if (selHeaders) {
            if (sheet.getRow(nTopBound) == null) ++nTopBound;
            else if (sheet.getRow(nBottomBound) == null) --nBottomBound;
        }
        FormulaParser mr = new FormulaParser(getActiveSheetIndex(),
                new RangeSelection(nTopBound, nLeftBound, nBottomBound, nRightBound));
        mr.setSheetIndex(getActiveSheetIndex());
        setSelection(mr);
    }

    public final void collectRowCells() throws Exception {
        CellRange cells = getSheet(getActiveSheetIndex()).getSelection();
        int nNumRanges  = cells.getRangeCount();
        FormulaParser matches = new FormulaParser();
        
        // The key is the first column of each range when the active cell sits in the first column
        // of the active range, and the last column otherwise. The same choice applies to every
        // range of the selection.
        boolean bUseFirstCellInRowAsKey = (cells.getRange(cells.getActiveRangeIndex()).getFirstColumn() == cells.getActiveColumn());

        for (int range=0; range<nNumRanges; ++range)
        {
            //get the range boundaries.
            int top     = cells.getRange(range).getFirstRow();
            int bottom  = cells.getRange(range).getLastRow();
            int left    = cells.getRange(range).getFirstColumn();
            int right   = cells.getRange(range).getLastColumn();
            
            if(bUseFirstCellInRowAsKey)
                collectRowMatches(matches, left, top, right, bottom, left);
            else
                collectRowMatches(matches, left, top, right, bottom, right);
        }
        
        if (matches.getRangeCount() != 0) {
            // update the selection
            matches.setSheetIndex(getActiveSheetIndex());
            setSelection(matches);
        } else throw new Exception(com.tf.calc.doc.ResourceStrings.lookup("ID_MSG_NO_CELL_WERE_FOUND"));
    }
    
    /**
     * Works like collectMatches, except that a cell counts as a match when it differs from the
     * cell in keyCol of the same row. keyCol is the left or right edge of the range.
     */
    private void collectRowMatches(FormulaParser matches, int nFirstCol, int nFirstRow, int nLastCol, int nLastRow, int keyCol){
        int boundaries[] = new int[nLastCol-nFirstCol+1];
        SheetDocument  pSheet = (SheetDocument)getSheet(getActiveSheetIndex());
        
        fillRange(boundaries, nFirstCol, nFirstCol, nLastCol, nLastRow);
        
        for (int y = nLastRow; y >= nFirstRow; y--) {
            //remember the matches
            int lft;
            for (lft = nFirstCol; ; ) {
                int rng[] = findRowSpan(y, boundaries, nFirstCol, nLastCol, lft, keyCol);
                if (rng == null) break;

                int top = y;
                if (rng[0] == rng[1]) //one cell long
                {
                    while (--top >= nFirstRow &&
                           !cellsEqual(pSheet.getCellValue(top, keyCol),pSheet.getCellValue(top, rng[0]))
                    ) ;
                } else //more than one cell long
                {
                    for (; --top >= nFirstRow;) //expand to top
                    {
                        // Grows upward only while every cell of the span differs from its key. The
                        // same right-neighbour rule as in collectMatches applies, in inverted
                        // form.
                        if (rowsMatch(pSheet, rng[0], rng[1], top, keyCol) &&
                            (
                                rng[1] == nLastCol ||
                                boundaries[rng[1] + 1 - nFirstCol] < top ||
                                cellsEqual(pSheet.getCellValue(top, keyCol), pSheet.getCellValue(top, rng[1] + 1))
                            )
                        ) continue;
                        break;
                    }
                }

                //remember that the cell matched
                fillRange(boundaries, nFirstCol, rng[0], rng[1], top);

                //remember the range
                RangeSelection rss = new RangeSelection(top + 1, rng[0], y, rng[1]);
                matches.add(rss);

                lft = rng[1] + 1;
            }
        }

    }
    
    private int[] findRowSpan(int y, int[] boundaries, int nFirstCol, int nLastCol, int start, int keyCol){
        int[] ret = new int[]{-1, -1};

        //look for a match
        int x = start;
        SheetDocument  pSheet = (SheetDocument)getSheet(getActiveSheetIndex());
        
        while (true)
        {
            if (x > nLastCol) return null; //no match
            // The key column is always equal to itself, so it never starts a span. A missing value
            // on either side counts as equal, so empty cells are never reported as differences.
            if (   !cellsEqual(pSheet.getCellValue(y, keyCol),pSheet.getCellValue(y, x) )
                && boundaries[x - nFirstCol] == y)
            {
                ret[0] = x;
                break;
            }
            if (boundaries[x - nFirstCol] == y)
            {
                boundaries[x - nFirstCol] = y - 1;
            }
            x++;
        }

        //if here a match was found

        //look forward the last of the cells that match
        for (x = ret[0] + 1; x <= nLastCol; x++)
        {
            if (cellsEqual(pSheet.getCellValue(y, keyCol), pSheet.getCellValue(y, x)) || boundaries[x - nFirstCol] != y)
            {
                ret[1] = x - 1;
                break;
            }
        }
        if (ret[1] == -1) ret[1] = nLastCol;

        return ret;
    }
    
    /**
     * Returns true only when every cell from nFirstCol to nLastCol differs from the key cell of
     * row y.
     */
    private boolean rowsMatch(SheetDocument pSheet, int nFirstCol, int nLastCol, int y, int keyCol){
        for (int i = nFirstCol ; i <= nLastCol; i++)
        {
            if (cellsEqual(pSheet.getCellValue(y, keyCol), pSheet.getCellValue(y, i)))
                return false;
        }
        
        return true; 
    }
    
    public final void collectColumnCells() throws Exception {
        CellRange cells = getSheet(getActiveSheetIndex()).getSelection();
        int nNumRanges  = cells.getRangeCount();
        FormulaParser matches = new FormulaParser();
        
        // The key is the top row of each range when the active cell is in the first row of the
        // active range, and the bottom row otherwise.
        boolean bUseFirstCellInColAsKey = (cells.getRange(cells.getActiveRangeIndex()).getFirstRow() == cells.getActiveRow());

        for (int range=0; range<nNumRanges; ++range)
        {
            //get the range boundaries.
            int top     = cells.getRange(range).getFirstRow();
            int bottom  = cells.getRange(range).getLastRow();
            int left    = cells.getRange(range).getFirstColumn();
            int right   = cells.getRange(range).getLastColumn();
            
            if(bUseFirstCellInColAsKey)
                collectColumnMatches(matches, left, top, right, bottom, top);
            else
                collectColumnMatches(matches, left, top, right, bottom, bottom);
        }
        
        if (matches.getRangeCount() != 0) {
            // update the selection
            matches.setSheetIndex(getActiveSheetIndex());
            setSelection(matches);
        } else throw new Exception(com.tf.calc.doc.ResourceStrings.lookup("ID_MSG_NO_CELL_WERE_FOUND"));
    }

    /**
     * Works like collectRowMatches, but each cell is compared with the cell in keyRow of the same
     * column. keyRow is the top or bottom row of the range.
     */
    private void collectColumnMatches(FormulaParser matches, int nFirstCol, int nFirstRow, int nLastCol, int nLastRow, int keyRow){
        int boundaries[] = new int[nLastCol-nFirstCol+1];
        SheetDocument  pSheet = (SheetDocument)getSheet(getActiveSheetIndex());
        
        fillRange(boundaries, nFirstCol, nFirstCol, nLastCol, nLastRow);
        
        for (int y = nLastRow; y >= nFirstRow; y--) {
            //remember the matches
            int lft;
            for (lft = nFirstCol; ; ) {
                int rng[] = findColumnSpan(y, boundaries, nFirstCol, nLastCol, lft, keyRow);
                if (rng == null) break;

                int top = y;
                if (rng[0] == rng[1]) //one cell long
                {
                    while (--top >= nFirstRow &&
                           !cellsEqual(pSheet.getCellValue(keyRow, rng[0]), pSheet.getCellValue(top, rng[0]))
                    ) ;
                } else //more than one cell long
                {
                    for (; --top >= nFirstRow;) //expand to top
                    {
                        if (columnsMatch(pSheet, rng[0], rng[1], top, keyRow) &&
                            (
                                rng[1] == nLastCol ||
                                boundaries[rng[1] + 1 - nFirstCol] < top ||
                                cellsEqual(pSheet.getCellValue(keyRow, rng[1] + 1), pSheet.getCellValue(top, rng[1] + 1))
                            )
                        ) continue;
                        break;
                    }
                }

                //remember that the cell matched
                fillRange(boundaries, nFirstCol, rng[0], rng[1], top);

                //remember the range
                RangeSelection rss = new RangeSelection(top + 1, rng[0], y, rng[1]);
                matches.add(rss);

                lft = rng[1] + 1;
            }
        }

    }

    private int[] findColumnSpan(int y, int[] boundaries, int nFirstCol, int nLastCol, int start, int keyRow){
        int[] ret = new int[]{-1, -1};

        //look for a match
        int x = start;
        SheetDocument  pSheet = (SheetDocument)getSheet(getActiveSheetIndex());
        
        while (true)
        {
            if (x > nLastCol) return null; //no match
            // The cell of keyRow itself is always equal to its key, so it never starts a span.
            if (   !cellsEqual(pSheet.getCellValue(keyRow, x),pSheet.getCellValue(y, x) )
                && boundaries[x - nFirstCol] == y)
            {
                ret[0] = x;
                break;
            }
            if (boundaries[x - nFirstCol] == y)
            {
                boundaries[x - nFirstCol] = y - 1;
            }
            x++;
        }

        //if here a match was found

        //look forward the last of the cells that match
        for (x = ret[0] + 1; x <= nLastCol; x++)
        {
            if (cellsEqual(pSheet.getCellValue(keyRow, x), pSheet.getCellValue(y, x)) || boundaries[x - nFirstCol] != y)
            {
                ret[1] = x - 1;
                break;
            }
        }
        if (ret[1] == -1) ret[1] = nLastCol;

        return ret;
    }

    /**
     * Returns true only when every cell in row y differs from the keyRow cell of its own column.
     */
    private boolean columnsMatch(SheetDocument pSheet, int nFirstCol, int nLastCol, int y, int keyRow){
        for (int i = nFirstCol ; i <= nLastCol; i++)
        {
            if (cellsEqual(pSheet.getCellValue(keyRow, i), pSheet.getCellValue(y, i)))
                return false;
        }
        
        return true; 
    }

    /**
     * null on either side returns true, so a missing cell is never treated as a difference. Cells
     * of different types are never equal. Numbers (type 2) are compared by numeric value.
     */
    private boolean cellsEqual(com.tf.cvcalc.base.util.CellValue lc1, com.tf.cvcalc.base.util.CellValue lc2){
        if ((null == lc1) || (null == lc2)) return true;
        
        if (lc1.getType() != lc2.getType()) return false;

        if (lc1.getType() == 2)
        {
            return (lc1.getNumber() == lc2.getNumber());
        } else
        {
            return (lc1.getValue() == lc2.getValue());
        }
    }

    /**
     * Select all the cells.
     */
    public final void collectAllCells() throws Exception {
        // The only exit is the return below, which is reached once a range ends at both MAX_ROW and
        // MAX_COLUMN. These are the limits used when no further non-empty row or column is found.
        int row = 0;
        FormulaParser matches = new FormulaParser();
        // start the search for all the rows
        do {
            // get the first non empty row
            int top = findFirstNonEmptyRow(row);
            // if there aren't rows, select the entire sheet
            // otherwise the block ends at that row, as a column block ends at its first
            // non empty column, so the next block starts below it
            if (top == -1) top = RangeSelection.MAX_ROW;

            // search all the columns
            int left = 0;
            do {
                // get the first non empty column
                int right = findFirstNonEmptyColumn(left);

                // check whether there are no more non empty columns
                if (right == -1) right = RangeSelection.MAX_COLUMN;

                // add the range
                int n = matches.getRangeCount();
                matches.setRangeCount(n + 1);
                matches.setRange(n, row, left, top, right);

                // continue searching
                if (right == RangeSelection.MAX_COLUMN) {
                    if (top == RangeSelection.MAX_ROW) {
                        // select the ranges
                        matches.setSheetIndex(getActiveSheetIndex());
                        setSelection(matches);
                        return;
                    }
                    // continue with the rows after this block
                    row = top + 1;
                    break;
                }
                // search from the next column
                right = right - 1;
                left = right + 2;
            } while (true);
        } while (true);
    }

    /**
	 * Select the insert range.
	 */
    public final void selectSheetRange() {
        int idx = getActiveSheetIndex();
        // insert range
        int currentRow = getSheet(getActiveSheetIndex()).getCurrentRow();

        // The -1 check below runs after the row lookup.
        RowRecord row = getSheet(getActiveSheetIndex()).getRow(currentRow);
        int lastColumn = 0;
        if(row!=null)
        {
          lastColumn = Math.max(0, row.getColumnSpan().getLast());
        }

        if(currentRow==-1)
        	currentRow = 0;
        FormulaParser sel = new FormulaParser(idx, currentRow, lastColumn );
        sel.setSheetIndex(getActiveSheetIndex());
        setSelection(sel);
    }


	/**
	 * Return first non-empty rows.
	 * @param nRow the starting row.
	 * @return the first non empty row or -1
	 */
    private int findFirstNonEmptyRow(int nRow) {
        // get the ending row
        int nMaxRow = getSheet(getActiveSheetIndex()).getLastRow();
        // get the first non empty row
        while (nRow <= nMaxRow) {
            // check whether the row has data
            if (hasRowData(nRow))
                // this is the row
                return nRow;
            // check the next row
            nRow = nRow + 1;
        }
        // all the rows were empty
        return -1;
    }


	/**
	 * Return first non-empty column.
	 * @param nColumn the starting column.
	 * @return the first non empty column or -1
	 */
    private int findFirstNonEmptyColumn(int nColumn) {
        // get the ending column
        int nMaxColumn = getSheet(getActiveSheetIndex()).getLastColumn();
        // get the first non empty column
        while (nColumn <= nMaxColumn) {
            // check whether the column has data
            if (hasColumnData(nColumn))
                // this is the column
                return nColumn;
            // check the next column
            nColumn = nColumn + 1;
        }
        // all the columns were empty
        return -1;
    }

	/**
	 * Check whether a row has data.
	 * @param nRow the row to check.
	 * @return true if the row has data, otherwise false.
	 */
    private boolean hasRowData(int nRow) {
        // get the row
        RowRecord record = getSheet(getActiveSheetIndex()).getRow(nRow);
        // check whether the row was created
        if (record == null) return false;
        // check whether the row has cells
        return record.getCells().hasData();
    }

	/**
	 * Check whether a column has data.
	 * @param nColumn the column to check.
	 * @return true if the column has data, otherwise false.
	 */
    private boolean hasColumnData(int nColumn) {
        // get the column
        ColumnGroup grp = getSheet(getActiveSheetIndex()).getColumnModel().getColumn(nColumn);
        // check whether the column was created
        if (grp == null) return false;
        // check whether the column has cells
        return grp.hasData();
    }

    /**
     * Insert a new sheet with the next untitled name at the active position.
     */
    public final void resetActiveSheetName() {
        // The new sheet takes the active position, and the sheets from there on move right by one.
        insertSheet(getActiveSheetIndex(), nextSheetName());
    }


    /**
     * Insert a blank sheet at the given position.
     * @param pos The sheet position (zero based).
     * @param name The name of the new sheet.
     */
    public void insertSheet(int pos,String name) {
        // notify the calculation engine
        getCalcEngine().insertSheet(pos);
        // get the current sheets in an array
        SheetDocument[] currSh = new SheetDocument[getSheetCount() + 1];
        // add the sheets before the insertion
        System.arraycopy(getSheets(), 0, currSh, 0, pos);
        // add the sheets after the insertion
        System.arraycopy(getSheets(), pos, currSh, pos + 1,
                getSheetCount() - pos);
        // set the array to the document
        setSheets(currSh);

        // now, insert the new sheet
        setSheet(pos, new SheetDocument(this, pos, name));

        // update the sheets references
        int j = getSheetCount();
        // Sheets after the insertion point move right by one, so their selections are renumbered.
        // pos may range from 0 to the sheet count. The calculation engine is told of the insertion
        // before the array grows.
        for (int i = pos + 1; i < j; i++)
            getSheet(i).getSelection().setSheetIndex(i);
    }

    /**
     * Hide the active sheet.
     */
    public final void hideActiveSheet() {
        // If the hidden sheet was the first visible one, the first visible sheet is searched for
        // again after it is hidden.
        int oldact = getActiveSheetIndex();
        // hide the active sheet
        hideSheet(oldact);

        // check whether the first visible tab was hidden
        if (oldact == getFirstVisibleSheet())
            // get the first visible tab
            setFirstVisibleSheet(findFirstVisibleSheet());
        
        if (com.tf.common.debug.DebugFlags.ENABLED)
            System.out.println("hide::first sheet = " + getFirstVisibleSheet());
    }

	/**
	 * Hide a sheet.
	 * @param sh the sheet to hide.
	 */
    private void hideSheet(int sh) {
        // set the sheet state
        getSheet(sh).setState(Sheet.STATE_HIDDEN);
        // activate another sheet
        setActiveSheet(getNextActiveSheet());
    }

	/**
	 * Unhide a sheet.
	 * @param sh the sheet to unhide.
	 */
    public final void unhideSheet(int sh) {
        // set the sheet state
        getSheet(sh).setState(Sheet.STATE_VISIBLE);
        // activate the sheet
        setActiveSheet(sh);
        // update the first visible sheet
        if (sh < getFirstVisibleSheet())
            setFirstVisibleSheet(sh);
        
        if (com.tf.common.debug.DebugFlags.ENABLED)
            System.out.println("unhide::first sheet = " + getFirstVisibleSheet());
    }
    
    /**
     * Return next sheet name.
     * @return the next sheet name.
     */
    private String nextSheetName() {
        // return the unique name
        return generateUntitledName();
    }

    /**
     * Sets the (untitled) name index.
     */
    public final void setUntitledIndex(int i) {
        // generateUntitledName moves this index past every name it tries, so a number is never
        // offered twice.
        untitledIndex = i;
    }

    /**
     * @return a unique untitled sheet name; increments the untitled index
     */
    private final String generateUntitledName() {
        // get the untitled name
        String name;
        // put an index to the untitled name
        // make sure there isn't a sheet with the same name
        for (name = Sheet.DEFAULT_NAME + untitledIndex++;
             hasSheetNamed(name);
             name = Sheet.DEFAULT_NAME + untitledIndex++);
        // return the unique name
        return name;
    }

    /**
     * Return next chart name.
     * @return next chart name
     */
    public final String nextChartName() {
        // The chart index is not changed here, so repeated calls give the same name until a sheet
        // with that name exists.
        return generateChartName();
    }

    /**
     * Sets the chart name index.
     */
    public final void setChartIndex(int i) {
        chartIndex = i;
    }
    /**
     * Advances the chart name index past the names already in use.
     *
     */
    public final void resetChartIndex() {
        // Moves chartIndex forward until DEFAULT_CHART_NAME followed by the index is not a sheet
        // name.
        String name = DEFAULT_CHART_NAME + chartIndex;
        
        while (hasSheetNamed(name)) {
        	chartIndex ++;
        	name = DEFAULT_CHART_NAME + chartIndex;
        }
    }
    

    /**
     * Returns new chart name.
     * The chart index itself is not changed.
     * @return a sheet name
     */
    private final String generateChartName() {
        // get the untitled name
    	int index = chartIndex;
        String name = DEFAULT_CHART_NAME + index++;

        // make sure there isn't a sheet with the same name
        
        while(hasSheetNamed(name)) {
          name = DEFAULT_CHART_NAME + index++;
        }
        
        // return the unique name
        return name;
    }


    /**
     * Move the active sheet to before the one on the given position.
     * @param before the target position of the sheet.
     */
    public final void moveSheet(int before) {
        // get the current sheets in an array
        int oldPos = getActiveSheetIndex();
        // Moving a sheet to before itself, or to before the sheet that follows it, would leave it
        // in the same place, so nothing is done.
        if (oldPos == before || oldPos + 1 == before)
            return;
        SheetDocument sh = (SheetDocument) getSheet(getActiveSheetIndex());
        SheetDocument[] currSh = new SheetDocument[getSheetCount()];
        System.arraycopy(getSheets(), 0, currSh, 0, Math.min(getActiveSheetIndex(),
                before));
        // When moving left, the sheets from before up to the old position shift right and the
        // sheet lands at before. When moving right, the sheets between the two positions shift
        // left and the sheet lands at before - 1. For example, with five sheets, moving sheet 1 to
        // before 4 puts it at 3.
        if (Math.min(getActiveSheetIndex(), before) == before) {
            System.arraycopy(getSheets(), before, currSh, before + 1,
                    getActiveSheetIndex() - before);
            System.arraycopy(getSheets(), getActiveSheetIndex() + 1, currSh, getActiveSheetIndex() + 1, getSheetCount()
                    - getActiveSheetIndex() - 1);
            currSh[before] = sh;
            setSheets(currSh);
            fireSheetChange(sh, before);
        } else {
            System.arraycopy(getSheets(), getActiveSheetIndex() + 1, currSh, getActiveSheetIndex(), before
                    - getActiveSheetIndex() - 1);
            System.arraycopy(getSheets(), before, currSh, before, getSheetCount()
                    - before);
            currSh[before - 1] = sh;
            setSheets(currSh);
            fireSheetChange(sh, before - 1);
        }

        // update the sheets references

        if (oldPos != before && oldPos + 1 != before)
        {
            // Only the sheets whose positions changed get their selection index renumbered.
            int first, second;

            if (oldPos > before)
            {
                first = before;

                getSheet(first).getSelection().setSheetIndex(first);

                second = oldPos;
                for (int i = first + 1; i <= second; i++)
                    getSheet(i).getSelection().setSheetIndex(i);
            } else
            {
                first = oldPos;
                second = before - 1;

                getSheet(second).getSelection().setSheetIndex(second);

                for (int i = first; i < second; i++)
                    getSheet(i).getSelection().setSheetIndex(i);
            }
        }

        // This is the final index of the moved sheet. The calculation engine gets the old and new
        // positions.
        int activatedSheet = oldPos < before? before - 1: before;
        getCalcEngine().moveSheet(oldPos, activatedSheet);

        // set the active sheet
        firePropertyChange(getSheet(activatedSheet), "activeSheet", null, null);
    }

	/**
	 * Check whether there is any sheet with the given name.
     * @param name  the name of the sheet
     * @return true if there is a sheet with the name.
     */
    public final boolean hasSheetNamed(String name) {
        // Names are compared ignoring case, so "sheet1" clashes with "Sheet1".
        for (int s = 0; s < getSheetCount(); s++)
            if (getSheet(s).getName().equalsIgnoreCase(name))
                return true;
        return false;
    }

	/**
	 * Return assigned names.
	 * @return the assigned names
     */
    public final com.tf.calc.doc.util.NameList getDefinedNames() {
        // get the named cells
        DefinedName[] names = getNames();
        // check the assigned names
        if (names == null)
            return null;
        // create a serial collection
        int sheet = getActiveSheetIndex();

        // Only visible names that are global or local to the active sheet and that have a formula
        // are listed. The list is sorted, and neighbouring duplicates are removed.
        com.tf.calc.doc.util.NameList cnames = new com.tf.calc.doc.util.NameList(names.length);

        // assign the names
        for (int name = 0; name < names.length; name++) {
            // check the scope
            if ((names[name].isGlobal() || names[name].getSheetIndex() == sheet)
                    && names[name].getFormula() != null && !names[name].isHidden())
                cnames.addElement(names[name].getName());
        }

        // sort the names
        cnames.sort();
        // clean up the array
        names = null;
        // eliminate eventual duplicated entries
        for (int i = 1; i < cnames.size(); i++)
            if (cnames.get(i - 1).toString()
                    .equals(cnames.get(i).toString()))
                cnames.remove(i--);

        return cnames;
    }

	/**
	 * Find a name index.
	 * @param name the name to find.
	 * @param sheet the sheet where the name suppose to be
     */
    public final int findNameIndex(String name, int sheet) {
        // get the named cells
        DefinedName[] names = getNames();

        // check the assigned names
        if (names == null) return -1;

        // assign the names
        for (int i = 0; i < names.length; i++) {
            // check the scope
            if ((names[i].isGlobal() || names[i].getSheetIndex() == sheet)
                    && names[i].getName().equalsIgnoreCase(name))
                // found the name
                return i;
        }
        // couldn't find the name
        return -1;
    }


    /**
     * Parses a formula and assigns it to a name.
     * @param name the name
     * @param text the formula
     * @return -1 if the formula can't be parsed, -2 if it isn't a reference
     */
    public final int parseFormulaText(String name, String text) throws
            ReferenceException {
        // create the parser
        try {
            FormulaParser mr = null;
            // Returns -1 when the text cannot be parsed and -2 when it is neither an area nor a
            // reference. Otherwise it returns the result of resolveReference, which is -1 when the
            // sheet part is rejected.
            byte[] bytes = getFormulaContext().getParser().parse(text);
            if ((mr = FormulaParser.fromAreaFormula(this, bytes)) != null) return resolveReference(name, mr);
            // check the reference formula
            if ((mr = FormulaParser.fromReferenceFormula(this, bytes)) != null) return resolveReference(name, mr);
            // the formula isn't a reference
            return -2;
        } catch (com.tf.calc.doc.formula.FormulaException ex) {
            return -1;
        }
    }

	/**
	 * Parse a sheet reference.
     */

    public final String[] parseSheetReference(CalcWorkbook docu, String sh) {
        // "TRUE" and "FALSE" are refused in any letter case, and null is returned.
        if (sh.equalsIgnoreCase("TRUE") || sh.equalsIgnoreCase("FALSE"))
            return null;
        try {
            // start parsing and get the characters
            char[] exp = sh.toCharArray();
            // define the index
            int pos = 0;
            // create the string array
            String[] ret = null;
            // check the characters
            while (pos < exp.length) {
                // check the type of character
                if (exp[pos] == ' ') {
                    // skip the white spaces
                    pos = skipSpaces(exp, pos + 1);
                    // check whether the white spaces were the end
                    if (pos == -1)
                        return null;
                } else // check whether the expression begins with
                // a quote
                if (exp[pos] == '\'') {
                    // this is the beginnig, so split the string
                    int next = indexOfChar(exp, pos + 1, '\'');
                    // check whether the closing quote is missing
                    if (next == -1)
                        return null;
                    // check whether there is an exclamation mark 
                    // after the name
                    if (exp[next + 1] == '!') {
                        // split the string in two
                        ret = new String[2];
                        // A quoted sheet name must be followed right away by '!'. Otherwise the
                        // result is null. A closing quote at the very end, as in "'Sheet1'", reads
                        // past the array, and the exception is turned into null.
                        ret[0] = new String(exp, pos + 1, next
                                - pos - 1);
                        // remember the next set of characters
                        pos = next + 2;
                    } else
                        return null;
                } else // check whether it is the last exclamation mark
                // of the text
                if (ret == null) {
                    // look for the exclamation mark
                    int next = FormulaGroup.scanToken(this, exp, pos,
                            exp.length - 1);

                    // A token that fails at its first character gives the one-element marker
                    // array, which callers can tell apart from a real name.
                    if (next == 0) {
                        // the first character isn't correct
                        ret = new String[1];
                        ret[0] = "INVALID_FIRST_CHAR";

                        return ret;
                    }
                    // check whether an exlamation mark wasn't found
                    if (next == -1) {
                        try {
                            // Text that parses as a range is a cell reference and not a name, so
                            // null is returned. Text that does not parse is returned as a name on
                            // its own.
                            RangeSelection.parse(rangeBuffer, exp, pos,
                                    exp.length - pos);
                            return null;
                        } catch (NumberFormatException ne) {
                            ret = new String[1];
                            ret[0] = sh;
                            return ret;
                        }
                    }
                    // check whether the character ends a name
                    if (exp[next] == '!') {
                        // split the string in two
                        ret = new String[2];
                        ret[0] = new String(exp, pos, next - pos);
                        // remember the next set of characters
                        pos = next + 1;
                    } else
                        return null;
                } else {
                    // check whether the exclamation mark
                    // is character ends the expression
                    if (FormulaGroup.scanToken(this, exp, pos, exp.length - 1) != -1)
                        return null;
                    try {
                        RangeSelection.parse(rangeBuffer, exp, pos,
                                exp.length - pos);
                        return null;
                    } catch (NumberFormatException ne) {
                        // The part after the sheet is a name only if it holds no further '!' and
                        // does not parse as a range.
                        ret[1] = new String(exp, pos, exp.length
                                - pos);
                        return ret;
                    }
                }
            }
            return ret;
        } catch (Exception e) {
            // an error happened while parsing
            return null;
        }
    }

    /**
     * Skip the white spaces.
     * @param text the text to check
     * @param off the offset to start
     * @return the offset after the skipped characters or -1
     */
    private int skipSpaces(char[] text, int off) {
        try {
            while (text[off] == ' ')
                off++;
            return off;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Return the index of a character.
     * @param text the text to check
     * @param off the offset to start
     * @param ch  the character
     * @return the index of the character or -1
     */
    private int indexOfChar(char[] text, int off, char ch) {
        try {
            // Running off the end of the text throws, and that is turned into -1.
            while (text[off] != ch)
                off++;
            return off;
        } catch (Exception e) {
            return -1;
        }
    }


    /**
     * Assigns a name to a reference.
     * The reference is a valid reference formula.
     */
    public final int resolveReference(String sh, FormulaParser mr) {
        boolean isAbsolute;
        boolean resolveGlobally;
        int idx;
        
        // parse the sheet reference
        String[] refs = parseSheetReference(this, sh);
        if(refs == null) {
            return -1;
        }

        // One part that is not absolute becomes a global name held on sheet 0. Otherwise the sheet
        // part must name the active sheet, or -1 is returned.
        isAbsolute = DefinedName.isAbsolute(sh);
        // check whether it is the global or not

        if(refs.length == 1 && !isAbsolute){
            resolveGlobally = true;
            return setNameFormula(refs[0], 0, mr, resolveGlobally);
        }
        resolveGlobally = false;
        idx = getSheetIndex(refs[0]);
        
        if(getActiveSheetIndex() != idx) return -1;

        return setNameFormula(refs[1], idx, mr, resolveGlobally);
    }
    
    /**
     * Add formula ranges to the formula attributes.
     * @param entries the entries to add
     */
    public void addNameEntries(ArrayList entries) {
        // define the new array of named cells
        int size = entries.size();
        int c = definedNames.length;
        // The new array is a FormulaGroup[], so storing an entry that is not a FormulaGroup throws
        // ArrayStoreException.
        DefinedName[] nn = new FormulaGroup[c
                + size];
        // copy the old cells
        System.arraycopy(definedNames, 0, nn, 0, c);
        // add the entries
        for (int i = 0; i < entries.size(); i++)
            nn[c + i] = (DefinedName) entries.get(i);

        // update the list of named cells
        definedNames = nn;
        
        // insert the dependency
        for (int i = 0; i < entries.size(); i++) {
            FormulaGroup g = (FormulaGroup) entries.get(i);
            getCalcEngine().addName(g);
            Sheet sheet = getSheet(g.getSheetIndex());

            // Every entry is registered with the calculation engine. Only entries whose sheet
            // exists and that have references are also added to that sheet.
            if (sheet != null) {
                AreaReference[] rrs = g.getReferences();
                String name = g.getName();
                if(rrs == null || rrs.length < 1)
                    continue;
                
                // set the scope
                for (int j = 0; j < rrs.length; j++) {
                    // add the entry in the sheet
                    sheet.addNameReference(rrs[j], name);
                }
            }
        }
    }

    /**
     * Assigns a name to a reference. The reference is a valid 
     * reference formula.
     * @param name name of the cell
     * @param sh   the sheet to which the name belongs
     * @param mr  the sheet reference
     * @return the new name id
     */
    public final int setNameFormula(String name, int sh, FormulaParser mr, boolean bGlobal) {
        // get the index of the name
        int id = findNameIndex(name, sh);
        // This marks the caller's parser as absolute, as a side effect.
        mr.setAbsolute(true);
        byte[] ref = mr.toFormula(this);
        // check whether the name is already used or whether the
        // formula does not exist
        if (id != -1) {
            // An existing name that already has a formula is left unchanged. Its index is returned
            // either way.
            FormulaGroup g = (FormulaGroup) getNameAt(id);
            // make sure the formula doesn't exist
            if (getNameAt(id).getFormula() == null) {
                // add the formula
                g.setFormula(ref);

                getCalcEngine().addName(g);
            }
            
            return id;
        } else {
            // add the formula
            return addName(name, ref, sh, (short) 0, bGlobal);
        }
    }

    /**
     * Change the formula of a name or create a new name with the formula.
     * @param name     the name value
     * @param sh       the sheet number where the name is
     * @param mr       the formula
     * @throws         ReferenceException if the formula is invalid
     */
    public void updateNameFormula(String name, int sh, FormulaParser mr)
        throws ReferenceException {
        // get the index of the name
        int id = findNameIndex(name, sh);

        mr.setAbsolute(true);
        byte[] newBytes = mr.toFormula(this);

        // if the name exists then update its formula value
        if (id != -1) {
            FormulaGroup g = ((FormulaGroup) getNameAt(id));
            // The name is removed from the engine while it still holds its old formula, and added
            // back once the new one is set.
            getCalcEngine().removeName(g);
            g.setFormula(newBytes);
            getCalcEngine().addName(g);
        } else {
            // add the formula
            addName(name, newBytes, sh, (short) 0, false);
        }
        
    }

    public final int addName(String name, byte[] f, int space, short flags, boolean bGlobal) {
        // get the existingNames names
        int c = getNameCount();
        // allocate the new array
        FormulaGroup[] snames = new FormulaGroup[c + 1];
        // copy the existingNames entries
        System.arraycopy(getNames(), 0, snames, 0, c);

        // add the new entry
        FormulaGroup g = new FormulaGroup(this, name, f, space, flags, c, bGlobal);
        // The new name always goes at the end, so its index is the old name count. The same count
        // is passed to its constructor.
        snames[snames.length - 1] = g;
        // set the sheet scope
        g.setSheetIndex(space);
        // copy the array
        setNames(snames);
        getCalcEngine().addName(snames[snames.length-1]);
        
        // return the index of the new name
        return snames.length - 1;
    }
    
    public final void clearNameFormula(int nameId){
        FormulaGroup g = (FormulaGroup)getNameAt(nameId); 
        // Only a name that has a formula is removed from the engine and cleared. A name without
        // one is left as it is.
        if(g.getFormula() != null){
            getCalcEngine().removeName(g);
            g.setFormula(null);
        }
    }

    /**
     * Returns a reference index.
     * @param sheet the sheet dependent
     * @param area the area to check
     * @return Index
     */
    public final int findNameByRange(int sheet, RangeSelection area) {
        DefinedName[] nc = getNames();
        for(int i=0; i<nc.length; i++){
            byte[] bytes = nc[i].getFormula();
            if(bytes== null) continue;
            // Returns the first name, in array order, whose formula refers to the area on that
            // sheet, or -1. Names without a formula are skipped.
            if(com.tf.cvcalc.doc.ReferenceMatcher.refersTo(this, bytes, sheet, area.getFirstRow(), area.getFirstColumn(), area.getLastRow(), area.getLastColumn()))
                return i;
        }
        
        return -1;
    }


    /**
     * Apply a style to a cell. The style is copied from the cell's current style
     * with a changed background color index.
     */
    public final void applyCellStyle(int targetSheet, int nRow, int nCol, short newBackIdx){
        // get Sheet's style
        CellFormat oldCf = ((SheetDocument)getSheet(targetSheet)).getCellFormat(nRow, nCol);
        // new style
        CellFormat newCf = new CellFormat(
            newBackIdx,
            oldCf.getFontIndex(),
            oldCf.getNumberFormatIndex(), 
            oldCf.getHorizontalAlignment(), 
            oldCf.getVerticalAlignment(), 
            oldCf.getWrapText(), 
            (short)(byte)oldCf.getRotation(), 
            oldCf.getIndent(),
            oldCf.getShrinkToFit(),
            oldCf.getLeftBorderStyle(),
            oldCf.getRightBorderStyle(),
            oldCf.getTopBorderStyle(),
            oldCf.getBottomBorderStyle(),
            oldCf.getLeftBorderColor(),
            oldCf.getRightBorderColor(),
            oldCf.getTopBorderColor(),
            oldCf.getBottomBorderColor(),
            oldCf.getDiagonalBorderStyle(),
            oldCf.getDiagonalBorderColor(),
            oldCf.getDiagonalBorderType(),
            oldCf.getPatternType(),
            oldCf.getForegroundColor(),
            oldCf.getLocked(),
            oldCf.getHidden(),
            oldCf.getParentStyle(),
            oldCf.getUsedAttributes(),
            oldCf.getJustifyLast()
        );
        // Every attribute but the background is taken from the current format. The rotation goes
        // through a byte cast, so a value of 200 becomes -56. addFormat returns the index that is
        // stored as the cell's style.
        short newStyle = (short) getFormatTable().addFormat(newCf);
        // set the new styleid into a cell
        getSheet(targetSheet).setCellStyle(nRow, nCol, newStyle);
    }
    
    /////////////////////////////////////////////////////////////////////////
    //
    // getter/setter
    //
    /////////////////////////////////////////////////////////////////////////
    /** It stores sheet options */
    public final void setSheetList(SheetOptions p){
        sheetList = p;
    }
    public final SheetOptions getSheetList(){
        return sheetList;
    }
    
    /**
     * Name matching ignores case. The first name in array order that is local to sheetIdx or
     * global wins.
     */
    public byte[] getNameFormula(String nameText, int sheetIdx){
        DefinedName[] nc = getNames();
        
        for(int i=0; i<nc.length; i++){
            DefinedName name = nc[i];
            if(name.getName().equalsIgnoreCase(nameText))
                if((name.getSheetIndex() == sheetIdx || name.isGlobal()))
                    return name.getFormula();
        }
        return null;
    }
    
    public final boolean hasCellValue(Cell src){
        int sh = src.getSheetIndex();
        int r = src.getRowIndex();
        int c = src.getColIndex();
        SheetDocument sd = (SheetDocument)getSheet(sh);
        // A missing sheet, or a cell with no stored value, both give false.
        if(sd != null && sd.hasCellValue(r, c))
            return true;
        
        return false;
    }
    
    /** Stores the changed state. */
    private transient boolean changed;
    public boolean isChanged(){
        return changed;
    }
    public void setChanged(boolean changed){
        this.changed = changed;
    }
    
    /**This is a buffer that is used to parse a string */
    private transient RangeSelection rangeBuffer = new RangeSelection();
    
    /**
     * These names are looked up once, when the class is loaded.
     */
    public static String DEFAULT_BOOK_NAME_MAC = ResourceStrings.lookup("ID_OBJECT_BOOK_NAME_IN_MAC");
    public static String DEFAULT_BOOK_NAME = ResourceStrings.lookup("ID_OBJECT_BOOK_NAME");
    public static final String DEFAULT_CHART_NAME = ResourceStrings.lookup("ID_OBJECT_CHART_NAME");
}
