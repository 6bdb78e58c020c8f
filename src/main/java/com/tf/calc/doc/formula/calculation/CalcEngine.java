/*
 * Keeps the set of registered formula cells and defined names, works out which cells read which,
 * and recomputes them in dependency order through a FormulaEvaluator. Each change (a cell added, a
 * row stored, a paste, a sheet inserted, removed or moved, a name added or removed) collects a
 * dirty list. recalculate widens that list to every registered reader, and compute evaluates each
 * cell after the cells it reads. The areas a cell reads come from FormulaUtil.getReferences and
 * are cached per pass in a map handed along. Sheet changes rewrite the formula bytes themselves,
 * then compute with the evaluator pointed at the new sheet arrangement.
 */
package com.tf.calc.doc.formula.calculation;

import com.tf.calc.doc.CalcWorkbook;
import com.tf.calc.doc.Cell;
import com.tf.calc.doc.FormulaGroup;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.doc.exception.ReferenceException;
import com.tf.calc.doc.formula.ExpressionFormatter;
import com.tf.calc.doc.formula.FormulaUtil;
import com.tf.calc.doc.formula.Tokens;
import com.tf.cvcalc.doc.AreaReference;
import com.tf.cvcalc.doc.ExternalAreaReference;
import com.tf.cvcalc.doc.NamedAreaReference;
import com.tf.cvcalc.doc.RangeSelection;
import com.tf.cvcalc.doc.RowRecord;
import com.tf.cvcalc.doc.SheetAreaReference;
import com.tf.cvcalc.doc.SharedFormula;
import com.tf.cvcalc.doc.Sheet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * The recalculation engine of a book: the formula cells and defined names registered with it.
 */
public class CalcEngine {
    private final CalcWorkbook book;
    /**
     * Insertion order is kept, so computing walks the cells in the order they were registered, and
     * each cell is held once.
     */
    private final LinkedHashSet<Cell> cells = new LinkedHashSet<Cell>();
    private final ArrayList<FormulaGroup> names = new ArrayList<FormulaGroup>();
    private final FormulaEvaluator evaluator;

    public CalcEngine(CalcWorkbook book) {
        this.book = book;
        this.evaluator = new FormulaEvaluator(book);
    }

    /**
     * Registers a formula cell (of the sheet at its sheet index) and stores on it the value
     * computed from the current cell values, then computes again the cells that read it. A cell
     * without formula bytes is not registered. The top-left cell of a shared range brings the
     * other formula cells of that range with it (copySheet registers only that one).
     */
    public void addCell(Cell cell) {
        // The method returns before registering, so nothing is recomputed for such a cell.
        if (cell.getFormula() == null) return;
        cells.add(cell);
        ArrayList<Cell> dirty = new ArrayList<Cell>();
        dirty.add(cell);
        byte[] f = cell.getFormula();
        Sheet own = book.getSheet(cell.getSheetIndex());
        // Only the anchor cell, whose SHARED token points at itself, pulls in the rest of its
        // range.
        if (Tokens.isShared(f) && own instanceof SheetDocument && Tokens.getShort(f, 1) == cell.getRowIndex()
                && Tokens.getShort(f, 3) == cell.getColIndex()) {
            SharedFormula shared = ((SheetDocument) own).getSharedFormulas().find(cell.getRowIndex(), cell.getColIndex());
            // The anchor is already in cells, so registerShared accepts the other cells of the
            // range and skips the anchor itself.
            if (shared != null) registerShared((SheetDocument) own, shared.getRange(), dirty);
        }
        recalculate(dirty);
    }

    /**
     * A row was stored at row of doc (a sheet copy stores the rows one by one): its cells of a
     * shared range whose top-left cell is registered are registered, and the registered cells
     * that read the row are computed again.
     */
    public void rowChanged(SheetDocument doc, int row) {
        ArrayList<Cell> dirty = new ArrayList<Cell>();
        RowRecord rec = doc.getRow(row);
        // A row with no record registers nothing, but it is still checked for readers.
        if (rec != null)
            registerShared(doc, new RangeSelection(row, rec.getColumnSpan().getFirst(), row, rec.getColumnSpan().getLast()), dirty);
        // The areas worked out here are reused by recalculate instead of being rebuilt.
        HashMap<Cell, int[][]> refs = new HashMap<Cell, int[][]>();
        // col -1 matches any column, so a cell reading any part of the row is recomputed.
        for (Cell c : cells)
            if (!dirty.contains(c) && reads(refs, c, doc.getSheetIndex(), row, -1)) dirty.add(c);
        recalculate(dirty, refs);
    }

    /**
     * Registers the formula cells of area on doc that belong to a shared range whose top-left
     * cell is registered, and adds them to dirty; a registered cell is left as it is.
     */
    private void registerShared(SheetDocument doc, RangeSelection area, ArrayList<Cell> dirty) {
        for (int r = area.getFirstRow(); r <= area.getLastRow(); r++)
            for (int c = area.getFirstColumn(); c <= area.getLastColumn(); c++) {
                if (!doc.isFormulaCell(r, c)) continue;
                Cell cell = (Cell) doc.getCell(r, c);
                byte[] f = cell.getFormula();
                // Skipped: non-shared cells, cells whose anchor is not registered, and cells
                // already registered (cells.add returns false).
                if (!Tokens.isShared(f) || !cells.contains(doc.getCell(Tokens.getShort(f, 1), Tokens.getShort(f, 3)))
                        || !cells.add(cell)) continue;
                // Newly registered cells take doc's sheet index, which reads later matches
                // against.
                cell.setSheetIndex(doc.getSheetIndex());
                dirty.add(cell);
            }
    }

    private void recalculate(ArrayList<Cell> dirty) {
        recalculate(dirty, new HashMap<Cell, int[][]>());
    }

    /**
     * Computes again the dirty cells and the registered cells that read them, and those that read
     * these, in turn (refs: the areas read, by cell, as far as known).
     */
    private void recalculate(ArrayList<Cell> dirty, HashMap<Cell, int[][]> refs) {
        // dirty grows while it is walked, so readers of readers join too. If B1 reads A1 and C1
        // reads B1, a dirty A1 brings in B1, and B1's turn brings in C1.
        for (int i = 0; i < dirty.size(); i++) {
            Cell d = dirty.get(i);
            for (Cell c : cells)
                if (reads(refs, c, d.getSheetIndex(), d.getRowIndex(), d.getColIndex()) && !dirty.contains(c)) dirty.add(c);
        }
        compute(dirty, refs);
    }

    /**
     * Computes the cells, each once and after those of them that it reads; a circular reference
     * is computed from the values its cells hold.
     */
    private void compute(Collection<Cell> list, HashMap<Cell, int[][]> refs) {
        HashSet<Cell> seen = new HashSet<Cell>();
        for (Cell c : list)
            compute(c, list, refs, seen);
    }

    private void compute(Cell c, Collection<Cell> list, HashMap<Cell, int[][]> refs, HashSet<Cell> seen) {
        // The cell is marked before recursing, so a cycle ends. If A1 reads B1 and B1 reads A1,
        // computing A1 first computes B1 with A1's old value, then computes A1.
        if (!seen.add(c)) return;
        // Only cells in the list are computed first; a read cell outside the list keeps its
        // current value.
        for (Cell d : list)
            if (d != c && reads(refs, c, d.getSheetIndex(), d.getRowIndex(), d.getColIndex()))
                compute(d, list, refs, seen);
        c.setValue(evaluator.evaluate(c));
    }

    /** Whether c reads the cell at row, col of sheet (col -1: any cell of the row). */
    private boolean reads(HashMap<Cell, int[][]> refs, Cell c, int sheet, int row, int col) {
        int[][] areas = refs.get(c);
        // The areas are built lazily and cached in refs, so each cell's formula is decoded once
        // per pass.
        if (areas == null) refs.put(c, areas = areas(c));
        for (int[] a : areas)
            if (a[0] == sheet && a[1] <= row && row <= a[3] && (col < 0 || a[2] <= col && col <= a[4]))
                return true;
        return false;
    }

    /** The areas c's formula reads: sheet (-1: none of this book), first row, column, last row, column. */
    private int[][] areas(Cell c) {
        Sheet own = evaluator.sheet(c.getSheetIndex());
        // A sheet the evaluator does not know gives no areas, so the cell reads nothing.
        if (own == null) return new int[0][];
        // A shared formula whose definition is gone resolves to null, and getReferences then
        // yields no areas.
        byte[] f = FormulaUtil.resolveShared(own, c.getRowIndex(), c.getColIndex(), c.getFormula());
        AreaReference[] list = FormulaUtil.getReferences(book, f, c.getSheetIndex());
        int[][] areas = new int[list.length][];
        for (int i = 0; i < list.length; i++) {
            AreaReference r = list[i];
            // Plain AreaReferences are on the cell's own sheet; named ones resolve their sheet
            // through the book.
            int s = r instanceof SheetAreaReference ? ((SheetAreaReference) r).getSheetIndex()
                    : r instanceof NamedAreaReference ? ((NamedAreaReference) r).resolveIndex(book)
                    : r instanceof ExternalAreaReference ? -1 : c.getSheetIndex();
            areas[i] = new int[] {s, r.getFirstRow(), r.getFirstColumn(), r.getLastRow(), r.getLastColumn()};
        }
        return areas;
    }

    public void removeCell(Cell cell) {
        // This only unregisters the cell; the cells that read it are not recomputed.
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
                    // A null f (a shared formula that is gone) counts as bad, and the test on bad
                    // ends the loop before f.length is read.
                    for (int p = 0; !bad && p < f.length; p += Tokens.size(f, p))
                        bad = f[p] == Tokens.REF && (f[p + 13] & Tokens.INVALID) != 0;
                    // Only the first bad cell is named in the message; the rest are still
                    // registered.
                    if (bad && invalid == null) invalid = new RangeSelection(r, c, r, c).toString();
                }
        // Every registered cell is computed, not just the pasted ones, and this happens before the
        // exception is thrown, so values are stored even then.
        compute(cells, new HashMap<Cell, int[][]>());
        if (invalid != null)
            throw new ReferenceException("the formula at " + invalid + " refers to a cell that is not valid");
    }

    /** A sheet is inserted at index: references to it and the sheets after it move right. */
    public void insertSheet(int index) {
        // book.getSheets() serves as the arrangement before the insert, and map spans its count.
        // With 3 sheets and index 1, map is {0, 2, 3} and the after array holds s0, null, s1, s2.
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
            // Moving sheet 0 to 2 among 3 sheets gives map {2, 0, 1}.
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
        // Tracks the shared formulas already remapped. Many cells point to one shared formula, and
        // remapping it twice would apply map twice: {0, 2, 3} would send sheet 1 to 2 and then to
        // 3.
        IdentityHashMap<SharedFormula, Boolean> done = new IdentityHashMap<SharedFormula, Boolean>();
        for (Iterator<Cell> it = cells.iterator(); it.hasNext(); ) {
            Cell c = it.next();
            int s = c.getSheetIndex();
            // Cells whose index falls outside map keep it and are not remapped, but they are still
            // computed.
            if (s < 0 || s >= map.length) continue;
            if (map[s] < 0) {
                it.remove();
                continue;
            }
            byte[] f = c.getFormula();
            if (Tokens.isShared(f)) {
                // The lookup uses before[s], since s is still the old index.
                SharedFormula shared = before[s] instanceof SheetDocument ? ((SheetDocument) before[s])
                        .getSharedFormulas().find(Tokens.getShort(f, 1), Tokens.getShort(f, 3)) : null;
                if (shared != null && done.put(shared, Boolean.TRUE) == null)
                    FormulaUtil.remapSheets(shared.getFormula(), map);
            } else {
                FormulaUtil.remapSheets(f, map);
            }
            // Cells of removed sheets never reach this line, so map[s] is a real index.
            c.setSheetIndex(map[s]);
        }
        for (FormulaGroup g : names) {
            FormulaUtil.remapSheets(g.getFormula(), map);
            int s = g.getSheetIndex();
            // Global names keep their index; a local name of a removed sheet gets -1.
            if (!g.isGlobal() && s >= 0 && s < map.length) g.setSheetIndex(map[s]);
        }
        // compute sees the after arrangement even when the book has not changed yet; the finally
        // block puts back null.
        evaluator.sheets = after;
        try {
            compute(cells, new HashMap<Cell, int[][]>());
        } finally {
            evaluator.sheets = null;
        }
    }

    /**
     * Registers a defined name, whose sheet references then follow the sheets; the registered
     * cells whose formulas use it are computed again.
     */
    public void addName(FormulaGroup name) {
        // The name's users are always recomputed, even when the name was already registered.
        if (!names.contains(name)) names.add(name);
        recalculate(users(name));
    }

    /**
     * The name leaves the engine: the registered cells whose formulas use it are computed again
     * as if it had no formula, which its callers clear or set afterwards.
     */
    public void removeName(FormulaGroup name) {
        names.remove(name);
        // While this is set, evaluation treats this name as having no formula.
        evaluator.removed = name;
        try {
            recalculate(users(name));
        } finally {
            evaluator.removed = null;
        }
    }

    /** The registered cells whose formulas use the name, directly or through other names. */
    private ArrayList<Cell> users(FormulaGroup name) {
        ArrayList<Cell> list = new ArrayList<Cell>();
        for (Cell c : cells) {
            byte[] f = FormulaUtil.resolveShared(book.getSheet(c.getSheetIndex()), c.getRowIndex(), c.getColIndex(), c.getFormula());
            if (uses(f, c.getSheetIndex(), name, 0)) list.add(c);
        }
        return list;
    }

    private boolean uses(byte[] f, int sheet, FormulaGroup name, int depth) {
        // Nesting deeper than FormulaEvaluator.MAX_DEPTH is not followed, which also ends loops
        // between names.
        for (int p = 0; f != null && depth <= FormulaEvaluator.MAX_DEPTH && p < f.length; p += Tokens.size(f, p)) {
            int i = f[p] == Tokens.NAME ? FormulaUtil.findName(book, ExpressionFormatter.text(f, p), sheet) : -1;
            // Names are compared by identity, and at every level they are looked up in the cell's
            // sheet.
            if (i >= 0 && (book.getNameAt(i) == name || uses(book.getNameAt(i).getFormula(), sheet, name, depth + 1)))
                return true;
        }
        return false;
    }

    /** Computes the formula of a cell from the current cell values. */
    public Evaluator getEvaluator() {
        return evaluator;
    }
}
