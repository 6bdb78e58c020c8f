package com.tf.calc.doc.formula.calculation;

import com.tf.calc.doc.CalcWorkbook;
import com.tf.calc.doc.Cell;
import com.tf.calc.doc.FormulaGroup;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.doc.exception.ReferenceException;
import com.tf.calc.doc.formula.FormulaUtil;
import com.tf.calc.doc.formula.Tokens;
import com.tf.cvcalc.doc.AreaReference;
import com.tf.cvcalc.doc.ExternalAreaReference;
import com.tf.cvcalc.doc.NamedAreaReference;
import com.tf.cvcalc.doc.RangeSelection;
import com.tf.cvcalc.doc.SheetAreaReference;
import com.tf.cvcalc.doc.SharedFormula;
import com.tf.cvcalc.doc.Sheet;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * The recalculation engine of a book: the formula cells and defined names registered with it.
 */
public class CalcEngine {
    private final CalcWorkbook book;
    private final LinkedHashSet<Cell> cells = new LinkedHashSet<Cell>();
    private final ArrayList<FormulaGroup> names = new ArrayList<FormulaGroup>();
    private final FormulaEvaluator evaluator;

    public CalcEngine(CalcWorkbook book) {
        this.book = book;
        this.evaluator = new FormulaEvaluator(book);
    }

    /**
     * Registers a formula cell (of the sheet at its sheet index) and stores on it the value
     * computed from the current cell values. A cell without formula bytes is not registered.
     */
    public void addCell(Cell cell) {
        if (cell.getFormula() == null) return;
        cells.add(cell);
        cell.setValue(evaluator.evaluate(cell));
        recalculateReaders(cell.getSheetIndex(), cell.getRowIndex(), cell.getColIndex(),
                new IdentityHashMap<Cell, Boolean>());
    }

    /**
     * A row was stored at row of doc (a sheet copy stores the rows one by one): the registered
     * cells that read it are computed again.
     */
    public void rowChanged(SheetDocument doc, int row) {
        recalculateReaders(doc.getSheetIndex(), row, -1, new IdentityHashMap<Cell, Boolean>());
    }

    /**
     * Computes again the registered cells whose formulas read the cell at row, col of sheet (col
     * -1: any cell of the row), then those that read them; each cell once.
     */
    private void recalculateReaders(int sheet, int row, int col, IdentityHashMap<Cell, Boolean> done) {
        for (Cell c : new ArrayList<Cell>(cells)) {
            if (done.containsKey(c) || !reads(c, sheet, row, col)) continue;
            done.put(c, Boolean.TRUE);
            c.setValue(evaluator.evaluate(c));
            recalculateReaders(c.getSheetIndex(), c.getRowIndex(), c.getColIndex(), done);
        }
    }

    private boolean reads(Cell c, int sheet, int row, int col) {
        Sheet own = book.getSheet(c.getSheetIndex());
        if (own == null) return false;
        byte[] f = FormulaUtil.resolveShared(own, c.getRowIndex(), c.getColIndex(), c.getFormula());
        for (AreaReference r : FormulaUtil.getReferences(book, f, c.getSheetIndex())) {
            int s = r instanceof SheetAreaReference ? ((SheetAreaReference) r).getSheetIndex()
                    : r instanceof NamedAreaReference ? ((NamedAreaReference) r).resolveIndex(book)
                    : r instanceof ExternalAreaReference ? -1 : c.getSheetIndex();
            if (s == sheet && r.getFirstRow() <= row && row <= r.getLastRow()
                    && (col < 0 || r.getFirstColumn() <= col && col <= r.getLastColumn()))
                return true;
        }
        return false;
    }

    public void removeCell(Cell cell) {
        cells.remove(cell);
    }

    /**
     * A paste into the selections of doc begins: the formula cells there leave the engine; endPaste
     * registers those the paste leaves there.
     */
    public void beginPaste(SheetDocument doc, RangeSelection[] selections) {
        for (RangeSelection sel : selections)
            for (int r = sel.getFirstRow(), last = Math.min(sel.getLastRow(), doc.getLastRow()); r <= last; r++)
                for (int c = sel.getFirstColumn(); c <= sel.getLastColumn(); c++)
                    if (doc.isFormulaCell(r, c)) cells.remove((Cell) doc.getCell(r, c));
    }

    /**
     * The paste into the selections of doc ends: the formula cells there are registered on doc's
     * sheet, then every registered cell is computed again.
     * @throws ReferenceException when a formula there holds a reference that is not valid (#REF!)
     */
    public void endPaste(SheetDocument doc, RangeSelection[] selections) throws ReferenceException {
        String invalid = null;
        for (RangeSelection sel : selections)
            for (int r = sel.getFirstRow(), last = Math.min(sel.getLastRow(), doc.getLastRow()); r <= last; r++)
                for (int c = sel.getFirstColumn(); c <= sel.getLastColumn(); c++) {
                    if (!doc.isFormulaCell(r, c)) continue;
                    Cell cell = (Cell) doc.getCell(r, c);
                    cell.setSheetIndex(doc.getSheetIndex());
                    cells.add(cell);
                    byte[] f = FormulaUtil.resolveShared(doc, r, c, cell.getFormula());
                    boolean bad = f == null;
                    for (int p = 0; !bad && p < f.length; p += Tokens.size(f, p))
                        bad = f[p] == Tokens.REF && (f[p + 13] & Tokens.INVALID) != 0;
                    if (bad && invalid == null) invalid = new RangeSelection(r, c, r, c).toString();
                }
        for (Cell c : cells)
            c.setValue(evaluator.evaluate(c));
        if (invalid != null)
            throw new ReferenceException("the formula at " + invalid + " refers to a cell that is not valid");
    }

    /** A sheet is inserted at index: references to it and the sheets after it move right. */
    public void insertSheet(int index) {
        int[] map = new int[book.getSheetCount()];
        for (int i = 0; i < map.length; i++)
            map[i] = i < index ? i : i + 1;
        remapSheets(map, book.getSheets(), moved(map, book.getSheets(), map.length + 1));
    }

    /** The sheet at index goes: references to it fail, those after it move left. */
    public void removeSheet(int index) {
        int[] map = new int[book.getSheetCount()];
        for (int i = 0; i < map.length; i++)
            map[i] = i < index ? i : i == index ? -1 : i - 1;
        remapSheets(map, book.getSheets(), moved(map, book.getSheets(), map.length - 1));
    }

    /**
     * The sheet at from has moved to to (the book's sheet array is already in the new order);
     * the sheets between shift by one.
     */
    public void moveSheet(int from, int to) {
        int[] map = new int[book.getSheetCount()];
        for (int i = 0; i < map.length; i++) {
            if (i == from) map[i] = to;
            else if (from < to && i > from && i <= to) map[i] = i - 1;
            else if (to < from && i >= to && i < from) map[i] = i + 1;
            else map[i] = i;
        }
        Sheet[] before = new Sheet[map.length];
        for (int i = 0; i < map.length; i++)
            before[i] = book.getSheet(map[i]);
        remapSheets(map, before, book.getSheets());
    }

    /** The sheets placed through map (old index to new) in an array of count. */
    private static Sheet[] moved(int[] map, Sheet[] before, int count) {
        Sheet[] after = new Sheet[count];
        for (int i = 0; i < map.length; i++)
            if (map[i] >= 0) after[map[i]] = before[i];
        return after;
    }

    /**
     * Points the sheet references of every registered formula and name, the sheet indexes of the
     * cells and the scopes of local names through map (old to new index, -1: removed); the cells
     * of a removed sheet are dropped. The cells are then computed again on the sheets after.
     */
    private void remapSheets(int[] map, Sheet[] before, Sheet[] after) {
        IdentityHashMap<SharedFormula, Boolean> done = new IdentityHashMap<SharedFormula, Boolean>();
        for (Iterator<Cell> it = cells.iterator(); it.hasNext(); ) {
            Cell c = it.next();
            int s = c.getSheetIndex();
            if (s < 0 || s >= map.length) continue;
            if (map[s] < 0) {
                it.remove();
                continue;
            }
            byte[] f = c.getFormula();
            if (Tokens.isShared(f)) {
                SharedFormula shared = before[s] instanceof SheetDocument ? ((SheetDocument) before[s])
                        .getSharedFormulas().find(Tokens.getShort(f, 1), Tokens.getShort(f, 3)) : null;
                if (shared != null && done.put(shared, Boolean.TRUE) == null)
                    FormulaUtil.remapSheets(shared.getFormula(), map);
            } else {
                FormulaUtil.remapSheets(f, map);
            }
            c.setSheetIndex(map[s]);
        }
        for (FormulaGroup g : names) {
            FormulaUtil.remapSheets(g.getFormula(), map);
            int s = g.getSheetIndex();
            if (!g.isGlobal() && s >= 0 && s < map.length) g.setSheetIndex(map[s]);
        }
        evaluator.sheets = after;
        try {
            for (Cell c : cells)
                c.setValue(evaluator.evaluate(c));
        } finally {
            evaluator.sheets = null;
        }
    }

    /** Registers a defined name, whose sheet references then follow the sheets. */
    public void addName(FormulaGroup name) {
        if (!names.contains(name)) names.add(name);
    }

    public void removeName(FormulaGroup name) {
        names.remove(name);
    }

    /** Computes the formula of a cell from the current cell values. */
    public Evaluator getEvaluator() {
        return evaluator;
    }
}
