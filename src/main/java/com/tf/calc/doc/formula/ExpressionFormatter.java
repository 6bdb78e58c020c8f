/*
 * Turns postfix token bytes back into formula text using a stack of strings. Operands push their
 * text, operators pop their operands and push the joined text, and exactly one string must remain
 * at the end. Sheet references take a prefix from the book's sheet names, or from the string table
 * for another book's reference. A sheet name is quoted whenever it could otherwise be read back as
 * something else.
 */
package com.tf.calc.doc.formula;

import com.tf.cvcalc.doc.RangeSelection;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Writes token bytes (see {@link Tokens}) back as formula text, without the leading "=".
 * Parentheses appear where the text had them (PAREN tokens), so the text reads back to the same
 * bytes.
 */
public class ExpressionFormatter implements FormulaFormatter {
    /**
     * A sheet name, with an optional [book] part, that can stand unquoted: a letter or _ followed
     * by letters, digits, _ or dots.
     */
    private static final Pattern PLAIN_SHEET = Pattern.compile("(\\[[^\\]']+\\])?[A-Za-z_][A-Za-z0-9_.]*");

    private final Workbook book;

    ExpressionFormatter(Workbook book) {
        this.book = book;
    }

    /** The text of the bytes, "" for none; IllegalArgumentException for malformed bytes. */
    public String format(byte[] f) {
        if (f == null) return "";
        if (Tokens.isShared(f)) throw new IllegalArgumentException("a shared formula cell: format the shared formula");
        ArrayList<String> st = new ArrayList<String>();
        for (int p = 0; p < f.length; p += Tokens.size(f, p)) {
            byte t = f[p];
            String v;
            switch (t) {
                // The eight bytes after the tag are the double's bits, high int first, in the
                // order ExpressionParser writes them.
                case Tokens.NUM: v = number(Double.longBitsToDouble(((long) Tokens.getInt(f, p + 1) << 32)
                        | (Tokens.getInt(f, p + 5) & 0xFFFFFFFFL))); break;
                case Tokens.STR: v = '"' + text(f, p).replace("\"", "\"\"") + '"'; break;
                case Tokens.BOOL: v = f[p + 1] != 0 ? "TRUE" : "FALSE"; break;
                case Tokens.ERR: v = ErrorValue.CODES[f[p + 1]].toString(); break;
                case Tokens.REF: v = reference(Tokens.readRef(f, p)); break;
                case Tokens.NAME: v = text(f, p); break;
                case Tokens.FUNC: {
                    int argc = f[p + 2] & 0xFF;
                    StringBuilder b = new StringBuilder(f[p + 1] == Tokens.SUM ? "SUM(" : "NOW(");
                    // The last argc strings on the stack are the arguments, oldest first. For
                    // example, the stack [x, A1, B2] with argc 2 gives SUM(A1,B2) and then both
                    // are popped.
                    for (int i = st.size() - argc; i < st.size(); i++)
                        b.append(i > st.size() - argc ? "," : "").append(st.get(i));
                    for (int i = 0; i < argc; i++) pop(st);
                    v = b.append(')').toString();
                    break;
                }
                case Tokens.NEG: v = "-" + pop(st); break;
                case Tokens.PAREN: v = "(" + pop(st) + ")"; break;
                default: {
                    String right = pop(st);
                    // The right operand is popped first because it was pushed last. OPERATORS is
                    // indexed from ADD, so the binary tags must run on from ADD.
                    v = pop(st) + Tokens.OPERATORS[t - Tokens.ADD] + right;
                }
            }
            st.add(v);
        }
        if (st.size() != 1) throw new IllegalArgumentException("not one expression");
        return st.get(0);
    }

    private static String pop(ArrayList<String> st) {
        if (st.isEmpty()) throw new IllegalArgumentException("operand missing");
        return st.remove(st.size() - 1);
    }

    public static String text(byte[] f, int p) {
        // A text token holds a two-byte length after the tag, then that many UTF-8 bytes.
        return new String(f, p + 3, Tokens.getShort(f, p + 1), StandardCharsets.UTF_8);
    }

    public static String number(double d) {
        // Whole values under 1e15 print as integers, so 12.0 gives 12, while 1e15 prints as 1.0E15
        // and 0.5 as 0.5.
        if (d == Math.rint(d) && Math.abs(d) < 1e15) return Long.toString((long) d);
        return Double.toString(d);
    }

    private String reference(int[] r) {
        if ((r[5] & Tokens.INVALID) != 0) return ErrorValue.REF.toString();
        String prefix = "";
        if ((r[5] & Tokens.EXTERNAL) != 0) {
            // For another book's reference, r[0] is a string-table index holding the sheet text,
            // book part included.
            prefix = sheetName(book.getSharedString(r[0])) + "!";
        } else if ((r[5] & Tokens.SHEET) != 0) {
            Sheet sheet = book.getSheet(r[0]);
            // A sheet index that no longer exists turns the whole reference into #REF!.
            if (sheet == null) return ErrorValue.REF.toString();
            prefix = sheetName(sheet.getName()) + "!";
        }
        String first = cell(r[1], r[2], r[5]);
        // The second corner's $ bits sit two bits above the first's, hence the shift by 2.
        return prefix + ((r[5] & Tokens.AREA) != 0 ? first + ":" + cell(r[3], r[4], r[5] >> 2) : first);
    }

    private static String cell(int row, int col, int flags) {
        return ((flags & Tokens.COL1_ABS) != 0 ? "$" : "") + RangeSelection.columnName(col)
                + ((flags & Tokens.ROW1_ABS) != 0 ? "$" : "") + (row + 1);
    }

    private static String sheetName(String name) {
        String tail = name.substring(name.indexOf(']') + 1);
        // A name stays bare only when it fits PLAIN_SHEET and its part after ']' would not read as
        // a cell address or as TRUE/FALSE. So Sheet1 stays bare while A1 and True are quoted.
        if (PLAIN_SHEET.matcher(name).matches() && !ExpressionParser.CELL.matcher(tail).matches()
                && !tail.equalsIgnoreCase("TRUE") && !tail.equalsIgnoreCase("FALSE"))
            return name;
        // Quotes inside the name are doubled, so O'Neil becomes 'O''Neil'.
        return "'" + name.replace("'", "''") + "'";
    }
}
