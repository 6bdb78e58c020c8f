/*
 * Evaluates a cell's formula bytes, a postfix token sequence, against the current sheets without
 * changing anything. evaluate gets the cell's own bytes, even for a shared formula, and run walks
 * the tokens with an operand stack. Literals and references are pushed; operators and functions
 * pop their operands and push the result. References stay as Area entries until an operator needs
 * a single value (value, then cellValue) or SUM walks them. Names are expanded by running their
 * own bytes recursively. No method here assigns sheets or removed, but every sheet lookup and name
 * expansion reads them.
 */
package com.tf.calc.doc.formula.calculation;

import com.tf.calc.doc.CalcWorkbook;
import com.tf.calc.doc.Cell;
import com.tf.calc.doc.FormulaGroup;
import com.tf.calc.doc.formula.ErrorValue;
import com.tf.calc.doc.formula.ExpressionFormatter;
import com.tf.calc.doc.formula.FormulaUtil;
import com.tf.calc.doc.formula.Tokens;
import com.tf.cvcalc.base.util.CellImpl;
import com.tf.cvcalc.doc.RowRecord;
import com.tf.cvcalc.doc.Sheet;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Computes formula bytes (see {@link Tokens}) from the current cell values: a referenced formula
 * cell gives its stored value. Values are Double, String, Boolean or {@link ErrorValue}; an empty
 * cell reads as 0 in numbers and "" in text. An area gives its values to SUM; elsewhere a single
 * cell area is its value and a larger one #VALUE!. Errors pass through every operator.
 */
public class FormulaEvaluator implements Evaluator {
    /**
     * Deepest name nesting run will expand. The formula itself runs at depth 0, so 16 nested names
     * still run, and a name reached at depth 16 gives #REF!. This also ends a name that refers to
     * itself.
     */
    static final int MAX_DEPTH = 16;

    private final CalcWorkbook book;
    /** The sheets to read instead of the book's (while the engine moves sheets), or null. */
    Sheet[] sheets;
    /** A name leaving the engine, read as a name without formula though it may still hold one, or null. */
    FormulaGroup removed;

    /** An area of a sheet (null: a sheet that does not exist). */
    private static final class Area {
        final Sheet sheet;
        /**
         * Reference fields as Tokens.readRef gives them: r[0] sheet index (read only with the
         * SHEET flag), r[1] and r[2] first row and column, r[3] and r[4] last row and column, r[5]
         * flags.
         */
        final int[] r;

        Area(Sheet sheet, int[] r) {
            this.sheet = sheet;
            this.r = r;
        }
    }

    public FormulaEvaluator(CalcWorkbook book) {
        this.book = book;
    }

    /** The value of the cell's formula, computed now; the cell is not changed. */
    public Object evaluate(Cell cell) {
        int s = cell.getSheetIndex(), row = cell.getRowIndex(), col = cell.getColIndex();
        // resolveShared gives the bytes for this row and column; a null result gives #REF! before
        // any token is run.
        byte[] f = FormulaUtil.resolveShared(sheet(s), row, col, cell.getFormula());
        if (f == null) return ErrorValue.REF;
        Object v = value(run(f, s, 0));
        // An empty top-level result reads as 0. For =A1 with A1 empty, run gives an Area, and
        // value and cellValue turn it into null.
        return v == null ? Double.valueOf(0) : v;
    }

    Sheet sheet(int i) {
        if (sheets == null) return book.getSheet(i);
        // With sheets set, the book is never asked, and an index outside the array gives null,
        // which a reference turns into #REF!.
        return i >= 0 && i < sheets.length ? sheets[i] : null;
    }

    /**
     * Runs postfix tokens with home as the sheet for references without their own sheet and for
     * name lookup; depth counts name expansions. The result may still be an Area, left for the
     * caller to reduce with value or hand to SUM.
     */
    private Object run(byte[] f, int home, int depth) {
        ArrayList<Object> st = new ArrayList<Object>();
        for (int p = 0; p < f.length; p += Tokens.size(f, p)) {
            byte t = f[p];
            Object v;
            switch (t) {
                case Tokens.NUM:
                    // A NUM carries a double as two ints, high word first. The low word is masked
                    // to 32 bits because sign extension of an int with its top bit set would
                    // overwrite the high word.
                    v = Double.longBitsToDouble(((long) Tokens.getInt(f, p + 1) << 32) | (Tokens.getInt(f, p + 5) & 0xFFFFFFFFL));
                    break;
                case Tokens.STR: v = ExpressionFormatter.text(f, p); break;
                case Tokens.BOOL: v = f[p + 1] != 0; break;
                case Tokens.ERR: v = ErrorValue.ofCode(f[p + 1]); break;
                case Tokens.REF: {
                    int[] r = Tokens.readRef(f, p);
                    // External or invalid references give #REF!. Otherwise the sheet is r[0] when
                    // the reference names one, else home, and a missing sheet also gives #REF!.
                    Sheet s = (r[5] & (Tokens.EXTERNAL | Tokens.INVALID)) != 0 ? null
                            : sheet((r[5] & Tokens.SHEET) != 0 ? r[0] : home);
                    v = s == null ? ErrorValue.REF : new Area(s, r);
                    break;
                }
                case Tokens.NAME: {
                    int i = FormulaUtil.findName(book, ExpressionFormatter.text(f, p), home);
                    // A name not found, the name being removed or a name without a formula all
                    // give #NAME?.
                    byte[] nf = i < 0 || book.getNameAt(i) == removed ? null : book.getNameAt(i).getFormula();
                    // A name runs with the same home sheet. Its result, which can be an Area, is
                    // pushed as it is, so SUM over a name walks the name's range.
                    v = nf == null ? ErrorValue.NAME : depth >= MAX_DEPTH ? ErrorValue.REF : run(nf, home, depth + 1);
                    break;
                }
                case Tokens.FUNC: {
                    int argc = f[p + 2] & 0xFF;
                    Object[] args = new Object[argc];
                    // Arguments are popped from the top, last one first, so args keeps the written
                    // order: in SUM(A1,2), args[0] is the A1 area.
                    for (int i = argc - 1; i >= 0; i--) args[i] = st.remove(st.size() - 1);
                    // f[p+1] picks the function: SUM adds, and every other id pushes now() after
                    // its arguments were popped.
                    v = f[p + 1] == Tokens.SUM ? sum(args) : now();
                    break;
                }
                case Tokens.SHARED: v = ErrorValue.REF; break;
                // Grouping only: the top entry is popped and pushed back unchanged, so an Area
                // stays an Area.
                case Tokens.PAREN: v = st.remove(st.size() - 1); break;
                case Tokens.NEG: {
                    Object a = number(value(st.remove(st.size() - 1)));
                    // -"5" pushes -5.0 and -TRUE pushes -1.0; an error, or text that is not a
                    // number, is pushed as the error.
                    v = a instanceof Double ? (Object) (-(Double) a) : a;
                    break;
                }
                default: {
                    // b is popped first because it is on top: for 7-2 the stack holds 7, then 2,
                    // so a=7 and b=2. Both are reduced to single values, so a multi-cell area
                    // gives #VALUE! here.
                    Object b = value(st.remove(st.size() - 1)), a = value(st.remove(st.size() - 1));
                    v = binary(t, a, b);
                }
            }
            st.add(v);
        }
        // A well-formed sequence leaves only its result, at index 0.
        return st.get(0);
    }

    /** The value of a stack entry: an area's single cell, #VALUE! for a larger area. */
    private static Object value(Object v) {
        if (!(v instanceof Area)) return v;
        int[] r = ((Area) v).r;
        // A1:A1 counts as one cell; A1:A2 or A1:B1 gives #VALUE!.
        if (r[1] != r[3] || r[2] != r[4]) return ErrorValue.VALUE;
        return cellValue(((Area) v).sheet, r[1], r[2]);
    }

    private static Object cellValue(Sheet sheet, int row, int col) {
        com.tf.cvcalc.base.util.Cell c = sheet.getCell(row, col);
        // A cell that does not exist counts as type 0 and gives null, the empty value. Type 3 is
        // TRUE for any non-zero number, and type 4 turns its text into the error it names.
        switch (c == null ? 0 : c.getType()) {
            case 1: return ((CellImpl) c).getText();
            case 2: return c.getNumber();
            case 3: return c.getNumber() != 0;
            case 4: return ErrorValue.of(((CellImpl) c).getText());
            default: return null;
        }
    }

    /** The value as a Double, or the error it gives. */
    private static Object number(Object v) {
        if (v == null) return 0.0;
        if (v instanceof Boolean) return (Boolean) v ? 1.0 : 0.0;
        if (v instanceof String) {
            try {
                // Text is trimmed first, so " 12 " gives 12.0 and "abc" gives #VALUE!.
                return Double.parseDouble(((String) v).trim());
            } catch (NumberFormatException e) {
                return ErrorValue.VALUE;
            }
        }
        return v;
    }

    private static String string(Object v) {
        if (v == null) return "";
        if (v instanceof Double) return ExpressionFormatter.number((Double) v);
        return v instanceof Boolean ? ((Boolean) v ? "TRUE" : "FALSE") : v.toString();
    }

    private static Object binary(byte op, Object a, Object b) {
        // a is checked first, so when both sides hold errors the left one is the result.
        if (a instanceof ErrorValue) return a;
        if (b instanceof ErrorValue) return b;
        if (op == Tokens.CONCAT) return string(a) + string(b);
        // The comparison codes are the ones from EQ upward, so every op in this range compares,
        // and the switch's default is >=.
        if (op >= Tokens.EQ) {
            int c = compare(a, b);
            switch (op) {
                case Tokens.EQ: return c == 0;
                case Tokens.NE: return c != 0;
                case Tokens.LT: return c < 0;
                case Tokens.GT: return c > 0;
                case Tokens.LE: return c <= 0;
                default: return c >= 0;
            }
        }
        Object na = number(a), nb = number(b);
        if (na instanceof ErrorValue) return na;
        if (nb instanceof ErrorValue) return nb;
        double x = (Double) na, y = (Double) nb, r;
        switch (op) {
            case Tokens.ADD: r = x + y; break;
            case Tokens.SUB: r = x - y; break;
            case Tokens.MUL: r = x * y; break;
            case Tokens.DIV:
                if (y == 0) return ErrorValue.DIV0;
                r = x / y;
                break;
            default:
                // default raises x to y: 2^3 gives 8.0, while 0^-1 gives #DIV/0!, as it would be
                // 1/0.
                if (x == 0 && y < 0) return ErrorValue.DIV0;
                r = Math.pow(x, y);
        }
        // A NaN or infinite result gives #NUM!: (-8)^0.5 is NaN, and 1E308*10 is infinite.
        return Double.isNaN(r) || Double.isInfinite(r) ? ErrorValue.NUM : (Object) r;
    }

    /** Numbers before texts before logicals; texts ignore case; an empty cell is 0, "" or FALSE. */
    private static int compare(Object a, Object b) {
        // An empty side takes the empty form of the other side's kind, so empty="" and empty=FALSE
        // are true and empty<1 compares 0.0 with 1.0. Two empties become 0.0 and 0.0 and are
        // equal.
        if (a == null) a = b instanceof String ? "" : b instanceof Boolean ? (Object) false : (Object) 0.0;
        if (b == null) b = a instanceof String ? "" : a instanceof Boolean ? (Object) false : (Object) 0.0;
        int ra = a instanceof Double ? 0 : a instanceof String ? 1 : 2;
        int rb = b instanceof Double ? 0 : b instanceof String ? 1 : 2;
        // Different kinds compare by rank alone, so 5<"a" and "a"<FALSE are true whatever the
        // values.
        if (ra != rb) return ra - rb;
        if (ra == 0) return Double.compare((Double) a, (Double) b);
        if (ra == 1) return ((String) a).compareToIgnoreCase((String) b);
        return Boolean.compare((Boolean) a, (Boolean) b);
    }

    /** SUM: numbers of the areas' cells (texts and logicals there are skipped) and the values. */
    private static Object sum(Object[] args) {
        double total = 0;
        for (Object arg : args) {
            if (arg instanceof Area) {
                Area a = (Area) arg;
                for (int row = a.r[1]; row <= a.r[3]; row++) {
                    RowRecord rec = a.sheet.getRow(row);
                    // A row without a RowRecord is skipped without reading its columns.
                    for (int col = a.r[2]; rec != null && col <= a.r[4]; col++) {
                        Object v = cellValue(a.sheet, row, col);
                        // The first error cell in an area ends the sum with that error.
                        if (v instanceof ErrorValue) return v;
                        if (v instanceof Double) total += (Double) v;
                    }
                }
            } else {
                // A direct argument is converted like an operand: SUM("3",TRUE) gives 4.0 and
                // SUM("x") gives #VALUE!.
                Object v = number(arg);
                if (v instanceof ErrorValue) return v;
                total += (Double) v;
            }
        }
        return total;
    }

    /** The date and time now as a day number: days since 30 December 1899, local time. */
    private static Object now() {
        long ms = System.currentTimeMillis();
        // The zone offset for this instant, daylight saving included, turns UTC into local time
        // before the division by the milliseconds of a day. At ms 0 with offset 0 the result is
        // 25569.0.
        return (ms + TimeZone.getDefault().getOffset(ms)) / 86400000.0 + 25569;
    }
}
