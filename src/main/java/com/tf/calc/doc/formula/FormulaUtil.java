/*
 * Edits the references inside formula bytes in place for row, column, cell and sheet changes, and
 * lists them. Every edit runs through eachRef. It decodes each live REF token with Tokens.readRef,
 * lets a Change lambda adjust the six fields, and writes them back over the same 14 bytes; move
 * does the bounds check that turns a reference into #REF!. The public methods differ only in which
 * references they pick and which fields they shift. getReferences instead walks tokens and defined
 * names through collect.
 */
package com.tf.calc.doc.formula;

import com.tf.calc.doc.CalcWorkbook;
import com.tf.calc.doc.FormulaGroup;
import com.tf.calc.doc.RowSet;
import com.tf.calc.doc.SheetDocument;
import com.tf.cvcalc.doc.AreaReference;
import com.tf.cvcalc.doc.ExternalAreaReference;
import com.tf.cvcalc.doc.NamedAreaReference;
import com.tf.cvcalc.doc.RangeSelection;
import com.tf.cvcalc.doc.SharedFormula;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.SheetAreaReference;
import com.tf.cvcalc.doc.Workbook;

import java.util.ArrayList;

/**
 * Rewrites the references inside formula bytes (see {@link Tokens}) in place, for the edits of a
 * sheet, and lists them. A reference that an edit pushes out of the sheet, or whose cells are
 * deleted, becomes #REF!. "On sheet s" means a reference naming sheet s, or one without a sheet
 * when s is the sheet the formula belongs to.
 */
public class FormulaUtil {
    /** Commands of applyStyle/adjustReferences: rows or columns inserted, or deleted. */
    public static final int INSERT = 1, DELETE = 2;
    /** Types of shiftReferencesBack/Forward: by one row, or by one column. */
    public static final int ROWS = 0, COLUMNS = 1;
    /** Names inside names are followed this deep at most. */
    static final int MAX_DEPTH = 16;

    /**
     * Indexed by reference field: 1 and 3 are rows, 2 and 4 are columns, and slot 0 (the sheet) is
     * unused.
     */
    private static final int[] MAX = {0, RangeSelection.MAX_ROW, RangeSelection.MAX_COLUMN,
            RangeSelection.MAX_ROW, RangeSelection.MAX_COLUMN};
    /**
     * The $ flag that guards each field, indexed the same way as MAX.
     */
    private static final int[] ABS = {0, Tokens.ROW1_ABS, Tokens.COL1_ABS, Tokens.ROW2_ABS, Tokens.COL2_ABS};

    private interface Change {
        void apply(int[] ref);
    }

    /** Applies the change to each reference that is neither external nor #REF!. */
    private static void eachRef(byte[] f, Change change) {
        if (f == null) return;
        for (int p = 0; p < f.length; p += Tokens.size(f, p))
            if (f[p] == Tokens.REF) {
                int[] r = Tokens.readRef(f, p);
                if ((r[5] & (Tokens.EXTERNAL | Tokens.INVALID)) != 0) continue;
                change.apply(r);
                Tokens.writeRef(f, p, r);
            }
    }

    /** Moves field (1 first row, 2 first col, 3 last row, 4 last col) by n; #REF! off the sheet. */
    private static void move(int[] r, int field, int n, boolean relativeOnly) {
        if (relativeOnly && (r[5] & ABS[field]) != 0) return;
        // An out-of-range result only sets INVALID and leaves the field as it was. For example, a
        // first row of 0 moved by -1 becomes #REF! while still holding row 0.
        if (r[field] + n < 0 || r[field] + n > MAX[field]) r[5] |= Tokens.INVALID;
        else r[field] += n;
    }

    private static boolean inside(int[] r, RangeSelection range) {
        return range.getFirstRow() <= r[1] && r[3] <= range.getLastRow()
                && range.getFirstColumn() <= r[2] && r[4] <= range.getLastColumn();
    }

    private static int sheetOf(int[] r, int home) {
        // Without the SHEET flag, r[0] is ignored and the reference belongs to the formula's own
        // sheet, home.
        return (r[5] & Tokens.SHEET) != 0 ? r[0] : home;
    }

    /** A name's references after rows or columns of its sheet sheetIndex change: adjustReferences. */
    public static void applyStyle(Workbook book, byte[] tokens, int sheetIndex, int command, RangeSelection source, int count, boolean isRow) {
        adjustReferences(book, tokens, sheetIndex, command, source, count, isRow);
    }

    /**
     * The name's references after the cells of moved on sheet fromSheet were pasted to target on
     * sheet toSheet (see replaceReferences), as an unnamed group of the name's sheet sheetIndex.
     */
    public static RowSet replaceAttr(Workbook book, byte[] tokens, int sheetIndex, int fromSheet, RangeSelection moved, int toSheet, RangeSelection target) {
        // replaceReferences returns a copy, so tokens itself is left unchanged.
        return new FormulaGroup(book, null, replaceReferences(book, tokens, sheetIndex, fromSheet, moved, toSheet, target),
                sheetIndex, (short) 0, 0, false);
    }

    /** A name's references after the cells of range on sheet sheetIndex are deleted: updateReferences. */
    public static void setAttr(Workbook book, byte[] tokens, int sheetIndex, RangeSelection range) {
        updateReferences(book, tokens, sheetIndex, range);
    }

    /**
     * INSERT: count rows (isRow) are inserted above source's first row, or count columns left of
     * its first column. DELETE: count rows from source's first row, or count columns from its
     * first column, are deleted. Only the cells in source's columns (rows) move, so only
     * references on sheetIndex lying within them change: those after the place move by count, a
     * reference wholly in deleted cells becomes #REF! and an area losing some cells shrinks.
     */
    public static void adjustReferences(Workbook book, byte[] formula, int sheetIndex, int command, RangeSelection source, int count, boolean isRow) {
        // This check runs before any bytes change, so a bad command leaves the formula as it was.
        if (command != INSERT && command != DELETE) throw new IllegalArgumentException("command " + command);
        // a is the field that moves (1 for rows, 2 for columns) and a + 2 is its last; b is the
        // other axis, which must lie inside the band of source for anything to change.
        final int a = isRow ? 1 : 2, b = isRow ? 2 : 1;
        final int at = isRow ? source.getFirstRow() : source.getFirstColumn();
        final int bandFirst = isRow ? source.getFirstColumn() : source.getFirstRow();
        final int bandLast = isRow ? source.getLastColumn() : source.getLastRow();
        eachRef(formula, r -> {
            if (sheetOf(r, sheetIndex) != sheetIndex || r[b] < bandFirst || r[b + 2] > bandLast) return;
            if (command == INSERT) {
                // Each end moves on its own. Inserting 2 rows at row 5 turns rows 3..7 into 3..9
                // and 5..5 into 7..7, while 1..4 stays.
                if (r[a + 2] >= at) move(r, a + 2, count, false);
                if (r[a] >= at) move(r, a, count, false);
                return;
            }
            // With at 5 and count 2, the deleted rows are 5..6. Rows 3..8 become 3..6, and 6..9
            // becomes 5..7 because a first row inside the deleted rows moves to at. Rows 3..5
            // become 3..4, and 5..6 becomes #REF!.
            int last = at + count - 1;
            if (r[a] >= at && r[a + 2] <= last) r[5] |= Tokens.INVALID;
            else {
                r[a] = r[a] > last ? r[a] - count : Math.min(r[a], at);
                r[a + 2] = r[a + 2] > last ? r[a + 2] - count : r[a + 2] >= at ? at - 1 : r[a + 2];
            }
        });
    }

    /**
     * The cells of moved on sheet fromSheet were moved to the place whose top-left cell is
     * target's on sheet toSheet: a copy of the bytes whose references lying wholly in moved follow
     * them (to the new sheet; the formula's own sheet is sheetIndex).
     */
    public static byte[] replaceReferences(Workbook book, byte[] formula, int sheetIndex, int fromSheet, RangeSelection moved, int toSheet, RangeSelection target) {
        if (formula == null) return null;
        byte[] f = formula.clone();
        // The offset from moved's top-left cell to target's top-left cell: moving B2:C3 to E10
        // gives dr 8 and dc 3.
        int dr = target.getFirstRow() - moved.getFirstRow(), dc = target.getFirstColumn() - moved.getFirstColumn();
        eachRef(f, r -> {
            if (sheetOf(r, sheetIndex) != fromSheet || !inside(r, moved)) return;
            // Odd fields are rows and even fields are columns. The $ signs do not stop the move,
            // because the cells themselves moved.
            for (int i = 1; i <= 4; i++) move(r, i, i % 2 == 1 ? dr : dc, false);
            // A sheetless reference stays sheetless only when it lands on the formula's own sheet;
            // otherwise it must name toSheet explicitly.
            if (toSheet != sheetIndex || (r[5] & Tokens.SHEET) != 0) {
                r[0] = toSheet;
                r[5] |= Tokens.SHEET;
            }
        });
        return f;
    }

    /**
     * The cells of range on sheet sheetIndex are deleted: references lying wholly in them become
     * #REF!. A reference without a sheet counts as on that sheet.
     */
    public static void updateReferences(Workbook book, byte[] formula, int sheetIndex, RangeSelection range) {
        eachRef(formula, r -> {
            // Areas that lie only partly in range keep their cells and are not shrunk.
            if (sheetOf(r, sheetIndex) == sheetIndex && inside(r, range)) r[5] |= Tokens.INVALID;
        });
    }

    /** Every reference moves up one row (type ROWS) or left one column (COLUMNS). */
    public static void shiftReferencesBack(Workbook book, byte[] formula, int type) {
        shiftAll(formula, type, -1);
    }

    /** Every reference moves down one row (type ROWS) or right one column (COLUMNS). */
    public static void shiftReferencesForward(Workbook book, byte[] formula, int type) {
        shiftAll(formula, type, 1);
    }

    private static void shiftAll(byte[] formula, int type, int n) {
        // Both ends of the row or column span shift, whether they carry $ or not; a reference to
        // row 0 shifted back becomes #REF!.
        int field = type == ROWS ? 1 : 2;
        eachRef(formula, r -> {
            move(r, field, n, false);
            move(r, field + 2, n, false);
        });
    }

    /** References naming sheetIndex name sheetIndex + delta instead (a local name copied). */
    public static void shiftSheetReferences(CalcWorkbook book, byte[] formula, int sheetIndex, int delta) {
        replaceSheetReferences(book, formula, sheetIndex, sheetIndex + delta);
    }

    /** References naming sheet fromSheet name toSheet instead. */
    public static void replaceSheetReferences(CalcWorkbook book, byte[] formula, int fromSheet, int toSheet) {
        eachRef(formula, r -> {
            // Sheetless references are not touched, so they keep following the formula's own
            // sheet.
            if ((r[5] & Tokens.SHEET) != 0 && r[0] == fromSheet) r[0] = toSheet;
        });
    }

    /** The relative rows and columns ($-less) of every reference move by dr and dc. */
    public static void shiftReferences(CalcWorkbook book, byte[] formula, int dc, int dr) {
        eachRef(formula, r -> {
            // The parameters come in the order dc, dr. Fields carrying $ keep their value, and a
            // relative field pushed off the sheet makes the whole reference #REF!.
            for (int i = 1; i <= 4; i++) move(r, i, i % 2 == 1 ? dr : dc, true);
        });
    }

    /** Points the sheet references through map (old index to new, -1: the sheet is removed). */
    public static void remapSheets(byte[] formula, int[] map) {
        eachRef(formula, r -> {
            // Sheetless references and sheet indexes beyond the map keep their value; only a sheet
            // mapped to -1 turns the reference into #REF!.
            if ((r[5] & Tokens.SHEET) == 0 || r[0] >= map.length) return;
            if (map[r[0]] < 0) r[5] |= Tokens.INVALID;
            else r[0] = map[r[0]];
        });
    }

    /**
     * The formula a cell at row, col of sheet computes: its own bytes, or for a cell of a shared
     * range, the shared formula with its relative references moved from the range's top-left
     * cell to the cell; null when that shared formula is gone.
     */
    public static byte[] resolveShared(Sheet sheet, int row, int col, byte[] formula) {
        // A non-shared formula comes back as the same array, not a copy.
        if (!Tokens.isShared(formula)) return formula;
        int r0 = Tokens.getShort(formula, 1), c0 = Tokens.getShort(formula, 3);
        // Only a SheetDocument keeps shared formulas; any other kind of sheet gives null here.
        SharedFormula shared = sheet instanceof SheetDocument ? ((SheetDocument) sheet).getSharedFormulas().find(r0, c0) : null;
        if (shared == null) return null;
        // The formula is cloned so the shift does not alter the shared formula that every cell of
        // the range uses. A cell at 5, 3 in a range anchored at 2, 1 shifts its relative rows by 3
        // and its columns by 2.
        byte[] f = shared.getFormula().clone();
        shiftReferences(null, f, col - c0, row - r0);
        return f;
    }

    /**
     * The references of formula bytes of sheet, in order: an AreaReference on sheet, a
     * SheetAreaReference on another sheet, an ExternalAreaReference in another book, and for a
     * defined name one NamedAreaReference per reference of its formula. #REF!s are left out.
     */
    public static AreaReference[] getReferences(Workbook book, byte[] formula, int sheet) {
        ArrayList<AreaReference> list = new ArrayList<AreaReference>();
        collect(book, formula, sheet, null, list, 0);
        return list.toArray(new AreaReference[list.size()]);
    }

    /**
     * The index of the defined name a NAME token holds: "Name", global or local to sheet, or
     * "'Sheet'!Name", local to that sheet or global; -1 when there is none.
     */
    public static int findName(CalcWorkbook book, String text, int sheet) {
        int bang = text.lastIndexOf('!');
        // Text without '!' is an unqualified name, looked up in the scope of sheet.
        if (bang < 0) return book.findNameIndex(text, sheet);
        // This drops the first character and the one before '!' as quotes, then turns doubled
        // quotes back into single ones. So "'Sheet1'!Total" looks up Total on Sheet1, and an
        // unknown sheet gives -1.
        int s = book.getSheetIndex(text.substring(1, bang - 1).replace("''", "'"));
        return s < 0 ? -1 : book.findNameIndex(text.substring(bang + 1), s);
    }

    private static void collect(Workbook book, byte[] f, int sheet, String name, ArrayList<AreaReference> list, int depth) {
        // The depth limit also stops names that refer to each other in a loop.
        if (f == null || depth > MAX_DEPTH) return;
        for (int p = 0; p < f.length; p += Tokens.size(f, p)) {
            if (f[p] == Tokens.NAME) {
                int i = findName((CalcWorkbook) book, ExpressionFormatter.text(f, p), sheet);
                // The first name reached labels every reference found under it, however deep. The
                // name's formula is read with the same sheet, so its sheetless references count as
                // that sheet.
                if (i >= 0)
                    collect(book, book.getNameAt(i).getFormula(), sheet, name != null ? name : book.getNameAt(i).getName(), list, depth + 1);
            } else if (f[p] == Tokens.REF) {
                int[] r = Tokens.readRef(f, p);
                boolean external = (r[5] & Tokens.EXTERNAL) != 0;
                // External references have no sheet in this book, hence -1.
                int s = external ? -1 : sheetOf(r, sheet);
                if ((r[5] & Tokens.INVALID) != 0) continue;
                // The kind is chosen in this order: inside a name, then another book, then another
                // sheet, otherwise a plain area on sheet.
                if (name != null) list.add(new NamedAreaReference(name, s, r[1], r[2], r[3], r[4]));
                else if (external) list.add(new ExternalAreaReference(book.getSharedString(r[0]), r[1], r[2], r[3], r[4]));
                else if (s != sheet) list.add(new SheetAreaReference(s, r[1], r[2], r[3], r[4]));
                else list.add(new AreaReference(r[1], r[2], r[3], r[4]));
            }
        }
    }
}
