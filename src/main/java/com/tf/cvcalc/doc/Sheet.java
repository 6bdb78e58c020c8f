/*
 * Holds a sheet's rows in an array of fixed-size RecordBlocks indexed by row / RecordBlock.SIZE;
 * blocks are created only on writes (setRow, createRow, setCellStyle), and reads never allocate.
 * First and last rows and columns are found by scanning every slot of the allocated blocks and
 * each row's used span, so their cost grows with the allocated rows. Cell reads go sheet, then
 * row, then element, and return RowRecord.EMPTY where nothing exists. The sheet also keeps its
 * selection, shapes, column model, properties, chart series registrations and defined-name
 * references, and announces layout changes through its book's listeners.
 */
package com.tf.cvcalc.doc;

import com.tf.calc.doc.Updatable;
import com.tf.cvcalc.base.util.Cell;
import com.tf.drawing.IShapeList;
import com.tf.drawing.ShapeList;

/**
 * A sheet of a book: its name, state, rows (kept in blocks of 16), selection, shapes and column
 * model.
 */
public abstract class Sheet {
    /** The prefix of untitled sheet names. */
    public static String DEFAULT_NAME = "Sheet";

    /** Sheet state of a visible sheet. */
    public static final byte STATE_VISIBLE = 16;
    /** Sheet state of a hidden sheet. */
    public static final byte STATE_HIDDEN = 32;

    private final Workbook book;
    private String name;
    private byte type;
    /**
     * Only STATE_HIDDEN makes isHidden true; any other value counts as visible.
     */
    private byte state = STATE_VISIBLE;
    private CellRange selection;
    private final IShapeList shapes = new ShapeList();
    /**
     * A slot stays null until a write creates the block covering it.
     */
    private RecordBlock[] blocks = new RecordBlock[0];
    /**
     * -1 means no column was set, so getLastColumn then depends only on the rows.
     */
    private int lastColumn = -1;
    private boolean summaryBelow = true;
    private boolean summaryRight = true;
    protected ColumnModel columnModel;
    protected SheetProperties properties;
    protected ChartSeriesSet seriesFormulas;
    /** The series formula sets of the charts registered with this sheet. */
    private final java.util.ArrayList<ChartSeriesSet> chartFormulas = new java.util.ArrayList<ChartSeriesSet>();

    /**
     * The column model is left null here; it must be set with setColumnModel before getColumnInfos
     * or collectGroups on columns are used.
     */
    protected Sheet(Workbook book, String name) {
        this.book = book;
        this.name = name;
        this.properties = new SheetProperties();
    }

    /** A new, empty block of rows starting at row start. */
    protected abstract RecordBlock createBlock(int start);

    public String getName() {
        return name;
    }

    public CellRange getSelection() {
        return selection;
    }

    public void setSelection(CellRange selection) {
        this.selection = selection;
    }

    public IShapeList getShapes() {
        return shapes;
    }

    public int getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public boolean isHidden() {
        return state == STATE_HIDDEN;
    }

    public void setSeriesFormulas(ChartSeriesSet series) {
        this.seriesFormulas = series;
    }

    /** Adds series to the sheet's registered series formula sets, once. */
    public void registerSeriesFormulas(ChartSeriesSet series) {
        // contains compares with equals, so registering an equal set twice keeps a single entry.
        if (!chartFormulas.contains(series))
            chartFormulas.add(series);
    }

    public void unregisterSeriesFormulas(ChartSeriesSet series) {
        chartFormulas.remove(series);
    }

    /** The registered series formula sets (the live list), in the order they were registered. */
    public java.util.List<ChartSeriesSet> getRegisteredSeriesFormulas() {
        // The live list is returned, so changes made by a caller also change the sheet's
        // registrations.
        return chartFormulas;
    }

    public SheetProperties getProperties() {
        return properties;
    }

    public void setProperties(SheetProperties properties) {
        this.properties = properties;
    }

    /** The (name, area) pairs of the defined names that refer to areas of this sheet. */
    private final java.util.ArrayList<java.util.Map.Entry<String, AreaReference>> nameReferences =
            new java.util.ArrayList<java.util.Map.Entry<String, AreaReference>>();

    /** Records that the defined name refers to the area on this sheet. */
    public void addNameReference(AreaReference reference, String name) {
        // Entries are only added, never merged, so the same name can appear more than once.
        nameReferences.add(new java.util.AbstractMap.SimpleImmutableEntry<String, AreaReference>(name, reference));
    }

    /** The (name, area) pairs recorded with addNameReference, in the order they came. */
    public java.util.List<java.util.Map.Entry<String, AreaReference>> getNameReferences() {
        return java.util.Collections.unmodifiableList(nameReferences);
    }

    /** The row of the active cell, or -1 when nothing is selected. */
    public int getCurrentRow() {
        // Both a null selection and one with no ranges give -1.
        return selection == null || selection.getRangeCount() == 0 ? -1 : selection.getActiveRow();
    }

    private RecordBlock block(int row, boolean create) {
        // With a SIZE of 16, row 37 falls in block 2, which starts at row 32, at slot 5.
        int b = row / RecordBlock.SIZE;
        if (b >= blocks.length) {
            // A read past the array returns null without growing the array.
            if (!create) return null;
            // The array grows to exactly b + 1 slots; the new slots below b stay null.
            RecordBlock[] grown = new RecordBlock[b + 1];
            System.arraycopy(blocks, 0, grown, 0, blocks.length);
            blocks = grown;
        }
        // An existing block is kept; creation only fills a null slot.
        if (blocks[b] == null && create)
            blocks[b] = createBlock(b * RecordBlock.SIZE);
        return blocks[b];
    }

    /** The row record at row, or null when the row does not exist. */
    public RowRecord getRow(int row) {
        // Negative rows are refused first because integer division rounds toward zero: row -5
        // would map to block 0 and then a negative slot.
        RecordBlock b = row < 0 ? null : block(row, false);
        // The slot may hold null, which is returned as a missing row.
        return b == null ? null : (RowRecord) b.getItems()[row - b.getStart()];
    }

    /** Stores record as the row at row. */
    public void setRow(int row, RowRecord record) {
        RecordBlock b = block(row, true);
        // Any row already stored at that slot is replaced.
        b.setItem(row - b.getStart(), record);
    }

    /** Creates and stores an empty row at row. */
    public RowRecord createRow(int row) {
        RecordBlock b = block(row, true);
        // The block builds the new row, which is stored before it is returned so a following
        // getRow finds it.
        RowRecord r = b.createFormat();
        b.setItem(row - b.getStart(), r);
        return r;
    }

    /** The first row that exists; 0 when there is none. */
    public int getFirstRow() {
        // A result of 0 does not tell apart an existing row 0 from a sheet with no rows.
        for (int r = 0, n = blocks.length * RecordBlock.SIZE; r < n; r++)
            if (getRow(r) != null) return r;
        return 0;
    }

    /** The last row that exists; -1 when there is none. */
    public int getLastRow() {
        for (int r = blocks.length * RecordBlock.SIZE - 1; r >= 0; r--)
            if (getRow(r) != null) return r;
        return -1;
    }

    /** The first used column of all rows; 0 when there is none. */
    public int getFirstColumn() {
        int first = Integer.MAX_VALUE;
        for (int r = getFirstRow(), last = getLastRow(); r <= last; r++) {
            RowRecord row = getRow(r);
            // Rows whose span is empty (end below start) are skipped, since their start of 0 would
            // otherwise pull the result down to 0.
            if (row != null && row.bounds.getEnd() >= row.bounds.getStart())
                first = Math.min(first, row.bounds.getStart());
        }
        return first == Integer.MAX_VALUE ? 0 : first;
    }

    /** The last used column of all rows, or the last column set, whichever is greater. */
    public int getLastColumn() {
        // Starting from the set value lets it win when larger; with no rows and no value set the
        // result is -1.
        int last = lastColumn;
        for (int r = getFirstRow(), end = getLastRow(); r <= end; r++) {
            RowRecord row = getRow(r);
            if (row != null)
                last = Math.max(last, row.bounds.getEnd());
        }
        return last;
    }

    public void setLastColumn(int col) {
        lastColumn = col;
    }

    /** The cell at row, col; an empty cell (isDefined false) where there is none. */
    public Cell getCell(int row, int col) {
        RowRecord r = getRow(row);
        // A missing row gives the shared EMPTY blank, whose format index is 0.
        return r == null ? RowRecord.EMPTY : r.getCell(col);
    }

    public ColumnModel getColumnModel() {
        return columnModel;
    }

    public void setColumnModel(ColumnModel model) {
        this.columnModel = model;
    }

    public ColumnInfoTable getColumnInfos() {
        return columnModel.getColumnInfos();
    }

    /**
     * The layout of the sheet's rows and columns: update() tells the book's listeners, with a
     * "layout" property change from this sheet, that outline levels changed.
     */
    public Updatable getLayout() {
        // Each call builds a new Updatable; its update sends null old and new values, so listeners
        // react to the property name alone.
        return () -> book.firePropertyChange(this, "layout", null, null);
    }

    public boolean isSummaryBelow() {
        return summaryBelow;
    }

    public boolean isSummaryRight() {
        return summaryRight;
    }

    public void setSummaryBelow(boolean below) {
        summaryBelow = below;
    }

    public void setSummaryRight(boolean right) {
        summaryRight = right;
    }

    /**
     * Gives the cell at row, col the format (style id) style; an empty cell keeps it in an empty
     * element. The row is created when missing.
     */
    public void setCellStyle(int row, int col, short style) {
        RowRecord r = getRow(row);
        // A missing row is created so the format has somewhere to live.
        if (r == null) r = createRow(row);
        com.tf.cvcalc.base.util.Element e = r.getElement(col);
        // A cell takes the format in place; otherwise EMPTY or an existing Blank is replaced by a
        // new Blank, since a Blank's index is set only when it is built.
        if (e.isCell())
            ((com.tf.calc.doc.Cell) e).setXfIndex(style);
        else
            r.setElement(col, new RowRecord.Blank(style));
    }

    public Workbook getWorkbook() {
        return book;
    }

    /** The format index of new rows. */
    public short getDefaultIndex() {
        // Always 0, so new rows start with format index 0.
        return 0;
    }

    /** Whether new rows keep only the columns they use. */
    public boolean isCompact() {
        // Always true for this class.
        return true;
    }
}
