/*
 * Sheet that stores its rows in ColumnBlocks and keeps beside them the merged regions, a cell
 * store, shared and array formula lists, a filter, its records and view and print settings held as
 * plain objects. Cell queries go through the base Sheet's getCell and answer by the cell's type
 * code: 1, 17 and 33 are text and 3 is logical. Writes through setRow tell the book's calc engine
 * which row changed. Formula cells are taken off the engine before a move and added back after it;
 * addToCalc first stamps each cell with the sheet's current position in the book.
 */
package com.tf.calc.doc;

import com.tf.calc.doc.formula.calculation.CalcEngine;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.ColumnFormat;
import com.tf.cvcalc.base.util.CellImpl;
import com.tf.cvcalc.base.util.CellValue;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.CellStore;
import com.tf.cvcalc.doc.ChartSeriesSet;
import com.tf.cvcalc.doc.ColumnModel;
import com.tf.cvcalc.doc.FilterModel;
import com.tf.cvcalc.doc.MergeModel;
import com.tf.cvcalc.doc.RangeSelection;
import com.tf.cvcalc.doc.RecordBlock;
import com.tf.cvcalc.doc.RowRecord;
import com.tf.cvcalc.doc.SharedFormulaList;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.SheetModel;
import com.tf.cvcalc.doc.SheetAction;
import com.tf.cvcalc.doc.SheetProperties;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.chart.ChartModel;

/**
 * The calc sheet: rows of cells, merged ranges, shapes, formulas, filter, view settings.
 */
public class SheetDocument extends Sheet implements CalcDocument, SheetModel {
    private final MergeModel mergeModel = new MergeModel();
    private final CellStore cellStore = new CellStore();
    private final com.tf.cvcalc.doc.SharedFormulaList sharedFormulas = new com.tf.cvcalc.doc.SharedFormulaList();
    private final RangeFormulaList rangeFormulas = new RangeFormulaList();
    private FilterModel filter;
    /**
     * Filled by callers; createRecord makes records but does not add them here.
     */
    private final java.util.List records = new java.util.ArrayList();
    /**
     * Shape id counter; nextShapeId keeps it above every shape id on the sheet.
     */
    private int shapeId;
    /**
     * Set only through setMinRow and setMinColumn. Unlike getMaxRow, these are not derived from
     * the stored rows.
     */
    private int minRow;
    private int minColumn;
    /**
     * The view and print settings below are stored and returned as given, with no checks on their
     * type.
     */
    private Object dimensions;
    private Object rowDefaults;
    private Object viewMode;
    private Object zoom;
    private Object tabColor;
    private Object printSetup;
    private Object gridlines;
    private Object freezePane;
    private Object outline;

    /** Stores record as the row at row; the formulas that read the row are computed again. */
    public void setRow(int row, RowRecord record) {
        super.setRow(row, record);
        // When the book has no calc engine yet, the row is stored without telling anyone.
        if (getCalcEngine() != null)
            getCalcEngine().rowChanged(this, row);
    }

    /**
     * Row blocks the base Sheet makes for this sheet are ColumnBlocks tied to it.
     */
    protected RecordBlock createBlock(int start) {
        return new ColumnBlock(this, start);
    }
    public SheetDocument(CalcWorkbook book, int index) {
        // The default name counts from 1: index 0 gives DEFAULT_NAME followed by "1".
        this(book, index, Sheet.DEFAULT_NAME + (index + 1));
    }

    public SheetDocument(CalcWorkbook book, int index, String name) {
        super(book, name);
        // The index only seeds the initial A1 selection and is not kept; getSheetIndex looks the
        // position up again.
        setSelection(new CellRange(index, new RangeSelection(0, 0, 0, 0)));
        setColumnModel(new ColumnModel(new ColumnInfos(book, new ColumnFormat())));
    }

    public int getSheetIndex() {
        // Matches by identity, so a sheet no longer in the book gives -1, and the result follows
        // the sheet when sheets are reordered.
        Sheet[] sheets = getWorkbook().getSheets();
        for (int i = 0; sheets != null && i < sheets.length; i++)
            if (sheets[i] == this) return i;
        return -1;
    }

    /**
     * A new record of type for this sheet, not yet in getRecords(); 201 is an attribute record,
     * the only type made here. The two flags change nothing for it.
     * @throws IllegalArgumentException for any other type
     */
    public Object createRecord(int type, boolean a, boolean b) {
        if (type != 201)
            throw new IllegalArgumentException("record type " + type);
        return new com.tf.cvcalc.doc.AttributeRecord();
    }

    /** The sheet's records, in the order they were added. */
    public java.util.List getRecords() {
        return records;
    }

    /**
     * The format of the cell at row, col from the book's cell formats (the default format for a
     * cell without one); isMerged tells whether the cell lies in a merged range.
     */
    public CellFormat getCellFormat(int row, int col) {
        RowRecord r = getRow(row);
        int xf = 0;
        if (r != null) {
            com.tf.cvcalc.base.util.Element e = r.getElement(col);
            xf = ((CellImpl) e).getXfIndex();
        }
        CellFormat format = getWorkbook().getStyleModel().getFormat((short) xf);
        boolean merged = getMergeModel().getRegionAt(row, col) != null;
        // The book's shared format is cloned before its merged flag changes, so the format for
        // that xf index stays untouched for other cells. When the flag already matches, the shared
        // object itself is returned.
        if (format.isMerged() != merged) {
            format = (CellFormat) format.clone();
            format.setMerged(merged);
        }
        return format;
    }

    public boolean isFormulaCell(int row, int col) {
        return getCell(row, col).isFormula();
    }

    public void addToCalc(Cell cell) {
        // The index is refreshed on every add, so a cell that moved to this sheet reaches the
        // engine with this sheet's position.
        cell.setSheetIndex(getSheetIndex());
        getCalcEngine().addCell(cell);
    }

    /** Puts a formula cell back on the calc engine's list after it was moved (see addToCalc). */
    public void addFormulaCell(Cell cell) {
        addToCalc(cell);
    }

    /** Takes a formula cell off the calc engine's list before it is moved. */
    public void removeFormulaCell(Cell cell) {
        getCalcEngine().removeCell(cell);
    }

    /**
     * The cell object stored at row, col; for an empty element with a format, an empty cell of
     * that format; null when the position holds nothing.
     */
    public CellImpl getCellData(int row, int col) {
        RowRecord r = getRow(row);
        if (r == null) return null;
        com.tf.cvcalc.base.util.Element e = r.getElement(col);
        // A bare empty element gives null, which lets callers tell "nothing stored" from a
        // formatted blank.
        return e.isCell() || e.hasFormat() ? (CellImpl) e : null;
    }

    /**
     * Stores cell at row, col in place of what is there, without telling the calc engine (the
     * cell keeps its own row and column). An empty cell leaves only its format, null leaves
     * nothing. The row is created when missing.
     */
    public void setCellData(int row, int col, CellImpl cell) {
        RowRecord r = getRow(row);
        if (r == null) {
            // Clearing a position in a row that does not exist creates no row.
            if (cell == null) return;
            r = createRow(row);
        }
        if (cell == null || !cell.isDefined()) {
            int xf = cell == null ? 0 : cell.getXfIndex();
            // An empty cell with format 5 leaves Blank(5) at the position; with format 0, or for
            // null, the position is set to null.
            r.setElement(col, xf != 0 ? new RowRecord.Blank((short) xf) : null);
        } else {
            // A defined cell must be a Cell; any other CellImpl fails this cast.
            r.setElement(col, (Cell) cell);
        }
    }

    public CellValue getCellValue(int row, int col) {
        com.tf.cvcalc.base.util.Cell c = getCell(row, col);
        return c.isDefined() ? c : null;
    }

    public short getCellType(int row, int col) {
        return getCell(row, col).getType();
    }

    public boolean getBooleanValue(int row, int col) {
        // True only for type 3 with a nonzero number; other types give false even when their
        // number is nonzero.
        return getCellType(row, col) == 3 && getNumberValue(row, col) != 0;
    }

    public String getDisplayText(int row, int col) {
        return ((CellImpl) getCell(row, col)).getText();
    }

    public double getNumberValue(int row, int col) {
        return getCell(row, col).getNumber();
    }

    public String getStringValue(int row, int col) {
        return isStringValue(row, col) ? getDisplayText(row, col) : null;
    }

    public boolean isStringValue(int row, int col) {
        int type = getCellType(row, col);
        return type == 1 || type == 17 || type == 33;
    }

    public boolean isCellEmpty(int row, int col) {
        return !getCell(row, col).isDefined();
    }

    public boolean isCellCovered(int row, int col) {
        RangeSelection r = mergeModel.getRegionAt(row, col);
        // The top-left cell of a merged region is never covered; every other cell of the region
        // is.
        return r != null && !r.startsAt(row, col);
    }

    public boolean hasCellValue(int row, int col) {
        return getCell(row, col).isDefined();
    }

    /** Whether the cell at row, col holds a total: a formula whose last step is a SUM. */
    public boolean isSubtotalCell(int row, int col) {
        byte[] f = isFormulaCell(row, col) ? ((Cell) getCell(row, col)).getFormula() : null;
        if (f == null || f.length == 0) return false;
        // Walks to the start of the last token. In postfix order that token is the outermost step,
        // so =SUM(A1:A3) counts as a total but =SUM(A1:A3)*2 (last is MUL) and =(SUM(A1)) (last is
        // PAREN) do not.
        int last = 0;
        for (int pos = 0; pos < f.length; pos += com.tf.calc.doc.formula.Tokens.size(f, pos))
            last = pos;
        // The byte after a FUNC tag is the function id.
        return f[last] == com.tf.calc.doc.formula.Tokens.FUNC && f[last + 1] == com.tf.calc.doc.formula.Tokens.SUM;
    }

    public int getMaxRow() {
        return getLastRow();
    }

    public int getMaxColumn() {
        return getLastColumn();
    }

    public int getMinRow() {
        return minRow;
    }

    public int getMinColumn() {
        return minColumn;
    }

    public void setMinRow(int row) {
        minRow = row;
    }

    public void setMinColumn(int col) {
        minColumn = col;
    }

    public MergeModel getMergeModel() {
        return mergeModel;
    }

    public SheetAction getOutlineModel() {
        // A new BorderCalculator on each call; nothing is kept between calls.
        return new BorderCalculator(this);
    }

    public CellStore getCellStore() {
        return cellStore;
    }

    public Object getDimensions() {
        return dimensions;
    }

    public void setDimensions(Object dimensions) {
        this.dimensions = dimensions;
    }

    public Object getRowDefaults() {
        return rowDefaults;
    }

    public void setRowDefaults(Object defaults) {
        this.rowDefaults = defaults;
    }

    public Object getViewMode() {
        return viewMode;
    }

    public void setViewMode(Object mode) {
        this.viewMode = mode;
    }

    public Object getZoom() {
        return zoom;
    }

    public void setZoom(Object zoom) {
        this.zoom = zoom;
    }

    public Object getTabColor() {
        return tabColor;
    }

    public void setTabColor(Object color) {
        this.tabColor = color;
    }

    public Object getPrintSetup() {
        return printSetup;
    }

    public void setPrintSetup(Object setup) {
        this.printSetup = setup;
    }

    public Object getGridlines() {
        return gridlines;
    }

    public void setGridlines(Object gridlines) {
        this.gridlines = gridlines;
    }

    public Object getFreezePane() {
        return freezePane;
    }

    public void setFreezePane(Object pane) {
        this.freezePane = pane;
    }

    public Object getOutline() {
        return outline;
    }

    public void setOutline(Object outline) {
        this.outline = outline;
    }

    public ChartSeriesSet getSeriesFormulas() {
        return seriesFormulas;
    }

    /** Registers the series formulas of chart (a ChartSeriesSet) with this sheet. */
    public void registerChart(ChartModel chart) {
        // A chart that is not a ChartSeriesSet fails this cast.
        registerSeriesFormulas((ChartSeriesSet) chart);
    }

    public FilterModel getFilter() {
        return filter;
    }

    public void setFilter(FilterModel filter) {
        this.filter = filter;
    }

    public int getShapeId() {
        return shapeId;
    }

    public void nextShapeId() {
        // Adds one, then lifts the counter above the largest shape id on the sheet. For example,
        // shapeId 2 with shapes 3 and 7 goes to 3, then 4, then ends at 8.
        shapeId++;
        for (int i = 0; i < getShapes().getShapeCount(); i++)
            shapeId = Math.max(shapeId, getShapes().getShape(i).getShapeId() + 1);
    }

    public com.tf.cvcalc.doc.SharedFormulaList getSharedFormulas() {
        return sharedFormulas;
    }

    public RangeFormulaList getRangeFormulas() {
        return rangeFormulas;
    }

    public CalcEngine getCalcEngine() {
        // The book is cast to CalcWorkbook, as the constructors require one.
        return ((CalcWorkbook) getWorkbook()).getCalcEngine();
    }

    /**
     * The format of cell by its xf index: a cell of a row or the empty element of one; the
     * default format for no cell.
     */
    public CellFormat getFormat(com.tf.cvcalc.base.util.Cell cell) {
        // Null gives format 0; any other object must be a CellImpl.
        int xf = cell == null ? 0 : ((CellImpl) cell).getXfIndex();
        return getWorkbook().getStyleModel().getFormat((short) xf);
    }

    /** Gives the cell at row, col the format xfIndex, as setCellStyle does. */
    public void setCellFormat(int row, int col, short xfIndex) {
        setCellStyle(row, col, xfIndex);
    }

    /** The range a paste goes into becomes the sheet's selection. */
    public void update(CellRange range) {
        setSelection(range);
    }

    /** Whether a row of the sheet is hidden. */
    public boolean hasHiddenRows() {
        // Checks every row index from first to last; rows never created count as shown.
        for (int r = getFirstRow(), last = getLastRow(); r <= last; r++) {
            RowRecord row = getRow(r);
            if (row != null && row.getOutlineInfo().isHidden()) return true;
        }
        return false;
    }

    /** Whether a column of the sheet is hidden. */
    public boolean hasHiddenColumns() {
        com.tf.cvcalc.doc.ColumnInfoTable cols = getColumnInfos();
        // Only columns with column info are checked; a column without one counts as shown.
        for (int c = cols.getFirstColumn(), last = cols.getLastColumn(); c <= last; c++) {
            com.tf.cvcalc.doc.ColumnGroup col = cols.getColumnInfo(c);
            if (col != null && col.isHidden()) return true;
        }
        return false;
    }
}
