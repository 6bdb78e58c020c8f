/*
 * Keeps a book's sheets in an array, with the active sheet and the first visible sheet as indices
 * into it. setSheets keeps those indices pointing at the same sheets when exactly one sheet is
 * removed, and activity changes go out to PropertyChangeListeners as PropertyChangeEvents through
 * firePropertyChange. Cell text is interned into a shared string table whose indices never change
 * once given. Subclasses create the format table, and getCalculator requires the object to be a
 * CalcWorkbook.
 */
package com.tf.cvcalc.doc;

import com.tf.calc.doc.CalcWorkbook;
import com.tf.calc.doc.formula.calculation.CalcEngine;
import com.tf.cvcalc.base.format.FormatTable;
import com.tf.cvcalc.base.format.StyleModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The base of a book: its sheets, the active and first visible sheet, the defined names, the
 * format table, the shared strings of its cells, and the listeners told of its changes.
 */
public abstract class Workbook implements WorkbookModel {
    protected FormatTable formatTable;
    /**
     * Starts as an empty array, so getNameCount is 0 until setNames.
     */
    protected DefinedName[] definedNames = new DefinedName[0];

    private Sheet[] sheets = new Sheet[0];
    private int activeSheet;
    private int firstVisibleSheet;
    /**
     * strings and stringIndex stay in step: each string's position in the list is its value in the
     * map.
     */
    private final ArrayList<String> strings = new ArrayList<String>();
    private final HashMap<String, Integer> stringIndex = new HashMap<String, Integer>();
    /**
     * Listeners are kept in the order added; adding one twice makes it receive each event twice.
     */
    private final ArrayList<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();

    /** Sets up an empty book: no sheets, no names, a new format table. */
    public void initialize() {
        // The string table and the listeners are not reset here.
        sheets = new Sheet[0];
        definedNames = new DefinedName[0];
        activeSheet = 0;
        firstVisibleSheet = 0;
        // Subclasses build formatTable here, so getFormatTable and getStyleModel depend on
        // initialize having run.
        createSheetStyles();
    }

    /** Creates the format table of a new book. */
    protected abstract void createSheetStyles();

    /** The sheet at index, or null when there is none. */
    public Sheet getSheet(int index) {
        return index >= 0 && index < sheets.length ? sheets[index] : null;
    }

    public Sheet[] getSheets() {
        // The live array is returned, so setSheet changes what earlier callers hold.
        return sheets;
    }

    /**
     * Where one sheet is taken out, the active sheet stays the same sheet and the first visible
     * sheet is found again.
     */
    public void setSheets(Sheet[] sheets) {
        Sheet[] old = this.sheets;
        this.sheets = sheets;
        // Only removal of exactly one sheet is handled; any other change of length leaves the
        // active and first visible indices as they were.
        if (sheets.length == old.length - 1) {
            int removed = 0;
            while (removed < sheets.length && sheets[removed] == old[removed]) removed++;
            if (activeSheet > removed) activeSheet--;
            firstVisibleSheet = findFirstVisibleSheet();
        }
    }

    public void setSheet(int index, Sheet sheet) {
        // The index must lie inside the current array; the array is not grown.
        sheets[index] = sheet;
    }

    public int getSheetCount() {
        return sheets.length;
    }

    /** The index of the sheet named name (ignoring case), or -1. */
    public int getSheetIndex(String name) {
        for (int i = 0; i < sheets.length; i++)
            if (sheets[i].getName().equalsIgnoreCase(name)) return i;
        return -1;
    }

    public int getActiveSheetIndex() {
        return activeSheet;
    }

    public void setActiveSheet(int index) {
        int old = activeSheet;
        activeSheet = index;
        // Listeners get the old and new index, with this book as the source.
        firePropertyChange(this, "activeSheet", Integer.valueOf(old), Integer.valueOf(index));
    }

    /**
     * The visible sheet nearest to the active position: the first one from there on, else the
     * last one before it. Used when the active sheet is hidden or removed.
     */
    public int getNextActiveSheet() {
        // The active index is clamped into the array: an index of 7 among 3 sheets starts at 2,
        // and with no sheets the start is 0 and the loops do not run.
        int start = Math.max(0, Math.min(activeSheet, sheets.length - 1));
        for (int i = start; i < sheets.length; i++)
            if (!sheets[i].isHidden()) return i;
        for (int i = start - 1; i >= 0; i--)
            if (!sheets[i].isHidden()) return i;
        // When every sheet is hidden the clamped start position is returned.
        return start;
    }

    public int getFirstVisibleSheet() {
        return firstVisibleSheet;
    }

    public void setFirstVisibleSheet(int index) {
        firstVisibleSheet = index;
    }

    /** The index of the first sheet that is not hidden, or 0. */
    public int findFirstVisibleSheet() {
        for (int i = 0; i < sheets.length; i++)
            if (!sheets[i].isHidden()) return i;
        return 0;
    }

    /** The sheet now stands at index, which becomes the active sheet; listeners are told. */
    public void fireSheetChange(Sheet sheet, int index) {
        // The active index changes without an activeSheet event; only a sheet event goes out, with
        // no old value.
        activeSheet = index;
        firePropertyChange(sheet, "sheet", null, Integer.valueOf(index));
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.add(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        listeners.remove(listener);
    }

    public void firePropertyChange(Object source, String name, Object oldValue, Object newValue) {
        PropertyChangeEvent event = new PropertyChangeEvent(source, name, oldValue, newValue);
        // Firing walks a copy of the list, so a listener may add or remove listeners while being
        // called.
        for (PropertyChangeListener l : new ArrayList<PropertyChangeListener>(listeners))
            l.propertyChange(event);
    }

    public DefinedName[] getNames() {
        return definedNames;
    }

    public void setNames(DefinedName[] names) {
        definedNames = names;
    }

    public DefinedName getNameAt(int index) {
        // The index must be within the current names array.
        return definedNames[index];
    }

    public int getNameCount() {
        return definedNames.length;
    }

    /** Makes the ranges the selection of the sheet they name. */
    public void setSelection(FormulaParser selection) {
        // The parser's sheet index must name an existing sheet, or getSheet returns null and the
        // call fails.
        getSheet(selection.getSheetIndex()).setSelection(selection);
    }

    /** Shows the ranges a fill collected: they become the selection of the sheet they name. */
    public void applyChange(FormulaParser change) {
        setSelection(change);
    }

    public FormatTable getFormatTable() {
        return formatTable;
    }

    /** The cell formats of the book's format table. */
    public StyleModel getStyleModel() {
        return formatTable.getStyleModel();
    }

    public CalcEngine getCalculator() {
        // The book must be a CalcWorkbook, or the cast throws ClassCastException.
        return ((CalcWorkbook) this).getCalcEngine();
    }

    /** The index of text in the string table of the book's cells; added when new. */
    public int internString(String text) {
        // Interning "a", then "b", then "a" gives 0, 1 and 0; a string's index stays the same
        // because entries are only appended.
        Integer i = stringIndex.get(text);
        if (i == null) {
            i = Integer.valueOf(strings.size());
            strings.add(text);
            stringIndex.put(text, i);
        }
        return i.intValue();
    }

    public String getSharedString(int index) {
        // The index must be one that internString returned.
        return strings.get(index);
    }
}
