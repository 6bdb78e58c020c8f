package com.tf.calc.doc.formula.calculation;

import com.tf.calc.doc.CalcWorkbook;
import com.tf.calc.doc.Cell;
import com.tf.calc.doc.FormulaGroup;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.doc.exception.ReferenceException;
import com.tf.cvcalc.doc.RangeSelection;

import java.util.ArrayList;

/**
 * The recalculation engine of a book: the formula cells and defined names registered with it.
 */
public class CalcEngine {
    private final CalcWorkbook book;
    private final ArrayList<Cell> cells = new ArrayList<Cell>();
    private final ArrayList<FormulaGroup> names = new ArrayList<FormulaGroup>();

    public CalcEngine(CalcWorkbook book) {
        this.book = book;
    }

    public void addCell(Cell cell) {
        throw new UnsupportedOperationException();
    }

    public void removeCell(Cell cell) {
        throw new UnsupportedOperationException();
    }

    public void beginPaste(SheetDocument doc, RangeSelection[] selections) {
        throw new UnsupportedOperationException();
    }

    public void endPaste(SheetDocument doc, RangeSelection[] selections) throws ReferenceException {
        throw new UnsupportedOperationException();
    }

    /** A sheet is inserted at index: references to it and the sheets after it move right. */
    public void insertSheet(int index) {
        int[] map = new int[book.getSheetCount()];
        for (int i = 0; i < map.length; i++)
            map[i] = i < index ? i : i + 1;
        remapSheets(map);
    }

    /** The sheet at index goes: references to it fail, those after it move left. */
    public void removeSheet(int index) {
        int[] map = new int[book.getSheetCount()];
        for (int i = 0; i < map.length; i++)
            map[i] = i < index ? i : i == index ? -1 : i - 1;
        remapSheets(map);
    }

    /** The sheet at from moves to to; the sheets between shift by one. */
    public void moveSheet(int from, int to) {
        int[] map = new int[book.getSheetCount()];
        for (int i = 0; i < map.length; i++) {
            if (i == from) map[i] = to;
            else if (from < to && i > from && i <= to) map[i] = i - 1;
            else if (to < from && i >= to && i < from) map[i] = i + 1;
            else map[i] = i;
        }
        remapSheets(map);
    }

    /** Points the sheet references of every registered formula through map (old to new index). */
    private void remapSheets(int[] map) {
        for (Cell c : cells)
            throw new UnsupportedOperationException();
        for (FormulaGroup g : names)
            throw new UnsupportedOperationException();
    }

    public void addName(FormulaGroup name) {
        throw new UnsupportedOperationException();
    }

    public void removeName(FormulaGroup name) {
        throw new UnsupportedOperationException();
    }

    public Evaluator getEvaluator() {
        throw new UnsupportedOperationException();
    }
}
