/*
 * Keeps RangeFormulas in insertion order and answers queries by cell or by range. Lookups by cell
 * search from the end, so where ranges overlap, the most recently added formula wins. The filter
 * and extract methods build new lists holding the same RangeFormula objects and leave this list
 * unchanged; only removeAt, removeMatching and removeAll remove. clone shares the element objects,
 * while copy clones each one.
 */
package com.tf.calc.doc;

import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.RangeSelection;

import java.util.ArrayList;

/**
 * This class stores a list of <code>RangeFormula</code> objects and implements
 * several methods to manipulate them.
 */
public class RangeFormulaList implements Cloneable {

    private ArrayList formulas;

    public RangeFormulaList() {
        formulas = new ArrayList();
    }

    private RangeFormulaList(ArrayList formulas) {
        this.formulas = formulas;
    }

    public final void add(RangeFormula rf) {
        formulas.add(rf);
    }

    /**
     * A null list is ignored; the same RangeFormula objects are added, not copies.
     */
    public final void addAll(RangeFormulaList list) {
        if (list == null) return;
        for (int i = 0; i < list.size(); i++) {
            formulas.add(list.get(i));
        }
    }

    public final int size() {
        return formulas.size();
    }

    public void removeAt(int pos) {
        formulas.remove(pos);
    }

    /**
     * Removes only the last-added formula whose range contains the cell, and does nothing when
     * none does.
     */
    public void removeMatching(int row, int col) {
        int idx = indexOf(row, col);
        if (idx != -1) {
            formulas.remove(idx);
        }
    }

    /**
     * Shallow: a new backing list holding the same RangeFormula objects, so changing an element
     * shows in both lists.
     */
    public Object clone() {
        return new RangeFormulaList((ArrayList) formulas.clone());
    }

    public RangeFormulaList copy() {

        ArrayList copies = new ArrayList();
        if (formulas.size() > 0) {
            for (int i = 0; i < formulas.size(); i++) {
                copies.add(((RangeFormula) formulas.get(i)).clone());
            }
        }
        return new RangeFormulaList(copies);
    }

    public final RangeFormula get(int i) {
        return (RangeFormula) formulas.get(i);
    }

    public final RangeFormula getAt(int rowPos, int cellPos) {
        int idx = indexOf(rowPos, cellPos);
        if (idx == -1) {
            return null;
        } else {
            return (RangeFormula) formulas.get(idx);
        }
    }

    /**
     * Scans backwards, returning the index of the last-added formula whose range contains the
     * cell, or -1.
     */
    public final int indexOf(int rowPos, int cellPos) {
        for (int i = formulas.size() - 1; i > -1; i--) {
            RangeFormula rf = (RangeFormula) formulas.get(i);
            if (rf.getRange().containsCell(rowPos, cellPos)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Filters the formulas whose ranges intersect the given range, leaving out
     * those whose ranges intersect <code>except</code>.
     */
    public final RangeFormulaList filterContainedExcept(RangeSelection range, RangeSelection except) {

        ArrayList filtered = new ArrayList();
        // A null range returns null rather than an empty list, and a null except excludes nothing;
        // matches keep this list's order.
        if (range == null) return null;
        int len = formulas.size();
        for (int i = 0; i < len; ++i) {
            RangeFormula rf = (RangeFormula) formulas.get(i);
            RangeSelection rg = rf.getRange();
            if (rg.intersects(range)) {
                if (except == null || !except.intersects(rg)) {
                    filtered.add(rf);
                }
            }
        }

        return new RangeFormulaList(filtered);
    }

    /**
     * Filters the formulas whose ranges intersect the given range.
     */
    public final RangeFormulaList filterContained(RangeSelection range) {

        ArrayList filtered = new ArrayList();
        // A null range returns null; matches keep their order and are the same objects.
        if (range == null) return null;
        int len = formulas.size();
        for (int i = 0; i < len; ++i) {
            RangeFormula rf = (RangeFormula) formulas.get(i);
            RangeSelection rg = rf.getRange();
            if (rg.intersects(range)) {
                filtered.add(rf);
            }
        }

        return new RangeFormulaList(filtered);
    }

    /**
     * Extracts array elements contained in given range.
     */
    public final RangeFormulaList extractContained(CellRange range) {

        // a working copy, so that each formula is taken at most once
        ArrayList cloned = (ArrayList) formulas.clone();
        ArrayList extracted = new ArrayList();
        if (range == null) return null;

        // A formula meeting several selections is taken only for the first of them. Within one
        // selection, matches are collected from the end backwards, so they come out in reverse
        // list order.
        int len = range.getRangeCount();
        for (int i = 0; i < len; ++i) {
            RangeSelection rg = range.getRange(i);
            for (int j = cloned.size() - 1; j >= 0; --j) {
                RangeFormula rf = (RangeFormula) cloned.get(j);
                if (rf.getRange().intersects(rg)) {
                    extracted.add(rf);
                    cloned.remove(j);
                }
            }
        } // end of for

        return new RangeFormulaList(extracted);
    }

    /**
     * Returns the formula (out of this list) that starts at the given cell.
     */
    public final RangeFormula findByCell(Cell cell) {

        // Searches only when the cell's flag at index 2 equals 1, returning the last-added formula
        // whose range starts at the cell; otherwise null.
        if (cell.getFlags()[2] == 1) {
            for (int j = formulas.size() - 1; j > -1; --j) {
                if (get(j).getRange().startsAt(cell.getRowIndex(), cell.getColIndex())) {
                    return get(j);
                }
            }
        }
        return null;
    }

    /**
     * Filters the formulas whose ranges are contained in the given range.
     */
    public final RangeFormulaList filterContaining(RangeSelection range) {

        return filterContainingExcept(range, null);
    }

    /**
     * Keeps formulas whose ranges lie wholly inside rg, dropping those also wholly inside ignore.
     * A null ignore drops nothing, and a null rg returns null.
     */
    public final RangeFormulaList filterContainingExcept(RangeSelection rg, RangeSelection ignore) {

        ArrayList filtered = new ArrayList();

        if (rg == null) return null;
        int len = formulas.size();
        for (int i = 0; i < len; ++i) {
            RangeFormula rf = (RangeFormula) formulas.get(i);
            RangeSelection fg = rf.getRange();
            if (rg.contains(fg)) {
                if (ignore == null || !ignore.contains(fg)) {
                    filtered.add(rf);
                }
            }
        }

        return new RangeFormulaList(filtered);
    }

    /**
     * Extracts array elements contained in given range.
     */
    public final RangeFormulaList extractContaining(CellRange range) {

        // a working copy, so that each formula is taken at most once
        ArrayList cloned = (ArrayList) formulas.clone();
        ArrayList extracted = new ArrayList();
        if (range == null) return null;

        int len = range.getRangeCount();
        for (int i = 0; i < len; ++i) {
            RangeSelection rg = range.getRange(i);
            for (int j = cloned.size() - 1; j >= 0; --j) {
                RangeFormula rf = (RangeFormula) cloned.get(j);
                // Works like extractContained, but a formula qualifies only when a selection
                // contains its whole range.
                if (rg.contains(rf.getRange())) {
                    extracted.add(rf);
                    cloned.remove(j);
                }
            }
        } // end of for

        return new RangeFormulaList(extracted);
    }

    public final void removeAll(RangeFormulaList list) {
        if (list == null) return;

        try {
            // The working copy lets matched entries be struck out without touching the caller's
            // list.
            list = (RangeFormulaList) list.clone();
        } catch (Exception e) {
            // keep the original list
        }

        // Walks this list backwards. Each entry of the given list removes at most one formula, and
        // matching uses the range only, not the bytes: ranges A, A, B minus a list holding A
        // leaves A, B, with the later A removed.
        int len = this.size();
        for (int i = len - 1; i >= 0; --i) {
            RangeFormula rf = this.get(i);
            int listSize = list.size();
            for (int j = 0; j < listSize; ++j) {
                RangeFormula filter = list.get(j);
                if (rf.getRange().equals(filter.getRange())) {
                    this.removeAt(i);
                    list.removeAt(j);
                    break;
                }
            }
        }

    }

    /**
     * Uses RangeFormula.equals, so both the range and the formula bytes must match.
     */
    public final boolean contains(RangeFormula rf) {
        if (formulas.size() > 0) {
            for (int i = 0; i < formulas.size(); i++) {
                if (((RangeFormula) formulas.get(i)).equals(rf)) return true;
            }
        }
        return false;
    }
}
