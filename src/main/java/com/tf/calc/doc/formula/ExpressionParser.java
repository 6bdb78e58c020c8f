/*
 * Recursive-descent parser that writes postfix token bytes to a buffer as it reads the text. Each
 * precedence level parses its left operand; then, for every operator of that level, it parses the
 * right operand and writes the operator's tag after it. pos is the shared cursor, and take and
 * skip move it past spaces and operators; every error reports the position reached. A cell
 * reference is recognised only when no name character, '(' or '!' follows it, so longer names,
 * calls and sheet prefixes are read as words. Sheet names are resolved against the book while
 * parsing, and another book's sheet text is interned into its string table.
 */
package com.tf.calc.doc.formula;

import com.tf.calc.doc.CalcWorkbook;
import com.tf.calc.doc.FormulaGroup;
import com.tf.cvcalc.doc.RangeSelection;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads one formula text ("=A1+SUM(Sheet2!B1:B3)") into token bytes (see {@link Tokens}):
 * comparison, then &amp;, then + -, then * /, then ^, then unary minus, each level binding
 * tighter than the one before; operators of one level go left to right.
 */
public class ExpressionParser {
    /**
     * Up to two column letters and five row digits, each optionally led by $. Groups 1 and 3 are
     * the $ signs, 2 the letters and 4 the digits.
     */
    public static final Pattern CELL = Pattern.compile("(\\$?)([A-Za-z]{1,2})(\\$?)([0-9]{1,5})");
    /**
     * Digits with an optional point and fraction, or a leading point, then an optional exponent; a
     * sign is left to unary.
     */
    private static final Pattern NUMBER = Pattern.compile("([0-9]+\\.?[0-9]*|\\.[0-9]+)([eE][+-]?[0-9]+)?");

    private final CalcWorkbook book;
    private final String s;
    private int pos;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    ExpressionParser(CalcWorkbook book, String text) {
        this.book = book;
        this.s = text;
    }

    byte[] parse() throws FormulaException {
        skip();
        // One leading '=' is optional, so "A1+1" and "=A1+1" give the same bytes.
        if (pos < s.length() && s.charAt(pos) == '=') pos++;
        comparison();
        skip();
        // Anything left after the top level, such as a stray ')', is an error.
        if (pos < s.length()) throw error("unexpected '" + s.charAt(pos) + "'");
        return out.toByteArray();
    }

    private FormulaException error(String what) {
        return new FormulaException(what + " at " + pos + " in " + s);
    }

    private void skip() {
        while (pos < s.length() && s.charAt(pos) == ' ') pos++;
    }

    /** Takes the operator text at the current position, if it is one of ops; returns its index. */
    private int take(String... ops) {
        skip();
        // Alternatives are tried in order, so longer operators must come first. "<=" is listed
        // before "<" and "=", or A1<=2 would read as < followed by =2.
        for (int i = 0; i < ops.length; i++)
            if (s.startsWith(ops[i], pos)) {
                pos += ops[i].length();
                return i;
            }
        return -1;
    }

    private void comparison() throws FormulaException {
        concat();
        final byte[] tags = {Tokens.LE, Tokens.GE, Tokens.NE, Tokens.EQ, Tokens.LT, Tokens.GT};
        // Example: A1=B1 writes REF A1, REF B1, EQ. Comparisons chain to the left, so 1<2<3
        // compares the result of 1<2 with 3.
        for (int i; (i = take("<=", ">=", "<>", "=", "<", ">")) >= 0; out.write(tags[i]))
            concat();
    }

    private void concat() throws FormulaException {
        additive();
        while (take("&") >= 0) {
            additive();
            out.write(Tokens.CONCAT);
        }
    }

    private void additive() throws FormulaException {
        term();
        // 1-2+3 writes 1 2 SUB 3 ADD, which is (1-2)+3.
        for (int i; (i = take("+", "-")) >= 0; out.write(i == 0 ? Tokens.ADD : Tokens.SUB))
            term();
    }

    private void term() throws FormulaException {
        power();
        for (int i; (i = take("*", "/")) >= 0; out.write(i == 0 ? Tokens.MUL : Tokens.DIV))
            power();
    }

    private void power() throws FormulaException {
        unary();
        // ^ groups to the left as well: 2^3^2 writes 2 3 POW 2 POW.
        while (take("^") >= 0) {
            unary();
            out.write(Tokens.POW);
        }
    }

    private void unary() throws FormulaException {
        int i = take("-", "+");
        if (i < 0) {
            primary();
        } else {
            // Signs bind tighter than ^, so -2^2 writes 2 NEG 2 POW, which is (-2)^2; a unary plus
            // writes nothing.
            unary();
            if (i == 0) out.write(Tokens.NEG);
        }
    }

    private void primary() throws FormulaException {
        skip();
        if (pos >= s.length()) throw error("operand expected");
        char c = s.charAt(pos);
        Matcher m;
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            while (true) {
                int end = s.indexOf('"', pos + 1);
                if (end < 0) throw error("unclosed text");
                b.append(s, pos + 1, end);
                pos = end + 1;
                // Inside text a doubled quote stands for one quote, so "a""b" yields a"b.
                if (pos < s.length() && s.charAt(pos) == '"') b.append('"');
                else break;
            }
            text(Tokens.STR, b.toString());
        } else if (c == '#') {
            // Error texts are matched as prefixes, in CODES order.
            for (ErrorValue e : ErrorValue.CODES)
                if (s.startsWith(e.toString(), pos)) {
                    pos += e.toString().length();
                    out.write(Tokens.ERR);
                    out.write(e.code());
                    return;
                }
            throw error("unknown error value");
        } else if (c == '(') {
            pos++;
            comparison();
            if (take(")") < 0) throw error("')' expected");
            // The PAREN token keeps the parentheses in the bytes so the formatter writes them
            // back.
            out.write(Tokens.PAREN);
        } else if (c == '\'') {
            StringBuilder b = new StringBuilder();
            while (true) {
                int end = s.indexOf('\'', pos + 1);
                if (end < 0) throw error("unclosed sheet name");
                b.append(s, pos + 1, end);
                pos = end + 1;
                // Quoted sheet names follow the same doubling rule, so 'O''Neil'!A1 names O'Neil.
                if (pos < s.length() && s.charAt(pos) == '\'') b.append('\'');
                else break;
            }
            sheetReference(b.toString());
        } else if (c == '[') {
            int end = s.indexOf(']', pos);
            if (end < 0) throw error("']' expected");
            String bookName = s.substring(pos, end + 1);
            pos = end + 1;
            // The bracketed book part and the following sheet word stay together as one sheet
            // text, such as [Book1]Sheet1.
            sheetReference(bookName + word());
        } else if ((c >= '0' && c <= '9') || c == '.') {
            if (!(m = NUMBER.matcher(s).region(pos, s.length())).lookingAt()) throw error("bad number");
            pos = m.end();
            out.write(Tokens.NUM);
            long bits = Double.doubleToLongBits(Double.parseDouble(m.group()));
            // The double's bits follow the NUM tag as eight bytes, high byte first.
            for (int i = 56; i >= 0; i -= 8) out.write((int) (bits >> i));
        } else if ((m = CELL.matcher(s).region(pos, s.length())).lookingAt() && !nameGoesOn(m.end())
                && cell(m) != null) {
            area(-1, 0);
        } else {
            String w = word();
            skip();
            // After a word, '(' starts a function call and '!' a sheet reference. TRUE or FALSE in
            // any case becomes a logical, and anything else becomes a NAME token.
            if (pos < s.length() && s.charAt(pos) == '(') function(w.toUpperCase());
            else if (pos < s.length() && s.charAt(pos) == '!') sheetReference(w);
            else if (w.equalsIgnoreCase("TRUE") || w.equalsIgnoreCase("FALSE")) {
                out.write(Tokens.BOOL);
                out.write(w.equalsIgnoreCase("TRUE") ? 1 : 0);
            } else text(Tokens.NAME, w);
        }
    }

    private boolean nameGoesOn(int end) {
        // Stops a cell match that goes on as a name, call or sheet prefix. For example, Q1!A1
        // reads Q1 as a sheet and AB12C as a name.
        return end < s.length() && (FormulaGroup.isNamePart(s.charAt(end)) || s.charAt(end) == '(' || s.charAt(end) == '!');
    }

    private String word() throws FormulaException {
        int start = pos;
        // A name starts with a letter, '_' or '\'; the characters after it are those
        // FormulaGroup.isNamePart accepts.
        if (pos < s.length() && (Character.isLetter(s.charAt(pos)) || s.charAt(pos) == '_' || s.charAt(pos) == '\\'))
            while (pos < s.length() && FormulaGroup.isNamePart(s.charAt(pos))) pos++;
        if (pos == start) throw error(pos < s.length() ? "unexpected '" + s.charAt(pos) + "'" : "name expected");
        return s.substring(start, pos);
    }

    private void text(byte tag, String text) throws FormulaException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        // The length takes two bytes, so text over 65535 UTF-8 bytes is refused.
        if (b.length > 0xFFFF) throw error("text too long");
        out.write(tag);
        out.write(b.length >> 8);
        out.write(b.length);
        out.write(b, 0, b.length);
    }

    private void function(String name) throws FormulaException {
        pos++;
        int argc = 0;
        // An immediate ')' means no arguments; otherwise the arguments are full expressions
        // separated by commas.
        if (take(")") < 0) {
            do {
                comparison();
                argc++;
            } while (take(",") >= 0);
            if (take(")") < 0) throw error("')' expected");
        }
        int id = name.equals("SUM") ? Tokens.SUM : name.equals("NOW") ? Tokens.NOW : 0;
        if (id == 0) throw error("unknown function " + name);
        // SUM needs at least one argument and NOW none, so SUM() and NOW(1) both fail. The count
        // must also fit one byte.
        if ((id == Tokens.SUM) != (argc > 0) || argc > 255) throw error("wrong argument count for " + name);
        out.write(Tokens.FUNC);
        out.write(id);
        out.write(argc);
    }

    /** After sheet text, the '!' and a cell or area on that sheet or another book's. */
    private void sheetReference(String sheet) throws FormulaException {
        if (take("!") < 0) throw error("'!' expected");
        skip();
        if (sheet.startsWith("[")) {
            // Another book's sheet is not checked. Its text is interned, and that string-table
            // index becomes the sheet number, flagged EXTERNAL.
            area(book.internString(sheet), Tokens.EXTERNAL);
        } else {
            int index = book.getSheetIndex(sheet);
            if (index < 0) throw error("unknown sheet " + sheet);
            Matcher m = CELL.matcher(s).region(pos, s.length());
            if (m.lookingAt() && !nameGoesOn(m.end())) area(index, Tokens.SHEET);
            else text(Tokens.NAME, "'" + sheet.replace("'", "''") + "'!" + word());
        }
    }

    /** {row, col, flags} of the cell the matcher found, or null when it lies outside a sheet. */
    public static int[] cell(Matcher m) {
        String letters = m.group(2).toUpperCase();
        int col = letters.charAt(0) - 'A' + 1;
        // Letters count in base 26 from 1: A is 1, Z is 26, AA is 27 (1*26+1) and ZZ is 702. Row
        // and column are returned 0-based.
        if (letters.length() == 2) col = col * 26 + letters.charAt(1) - 'A' + 1;
        int row = Integer.parseInt(m.group(4));
        // Row 0, or a row or column beyond MAX_ROW or MAX_COLUMN counted from 0, gives null.
        if (row < 1 || row - 1 > RangeSelection.MAX_ROW || col - 1 > RangeSelection.MAX_COLUMN) return null;
        return new int[] {row - 1, col - 1,
                (m.group(1).isEmpty() ? 0 : Tokens.COL1_ABS) | (m.group(3).isEmpty() ? 0 : Tokens.ROW1_ABS)};
    }

    /**
     * A sheet of -1 with no SHEET or EXTERNAL flag is a plain reference, which the formatter
     * writes without a sheet prefix.
     */
    private void area(int sheet, int flags) throws FormulaException {
        Matcher m = CELL.matcher(s).region(pos, s.length());
        int[] a;
        if (!m.lookingAt() || (a = cell(m)) == null) throw error("reference expected");
        pos = m.end();
        int[] b = a;
        if (take(":") >= 0) {
            skip();
            m = CELL.matcher(s).region(pos, s.length());
            if (!m.lookingAt() || (b = cell(m)) == null) throw error("reference expected");
            pos = m.end();
            flags |= Tokens.AREA;
        }
        // Corners written in any order become top-left and bottom-right, each keeping the $ of the
        // row or column it came from. For example, B$3:$A1 becomes $A1:B$3.
        if (a[0] > b[0] || a[1] > b[1]) {
            int[] first = {Math.min(a[0], b[0]), Math.min(a[1], b[1]), 0};
            int[] last = {Math.max(a[0], b[0]), Math.max(a[1], b[1]), 0};
            first[2] = (a[0] <= b[0] ? a : b)[2] & Tokens.ROW1_ABS | (a[1] <= b[1] ? a : b)[2] & Tokens.COL1_ABS;
            last[2] = (a[0] <= b[0] ? b : a)[2] & Tokens.ROW1_ABS | (a[1] <= b[1] ? b : a)[2] & Tokens.COL1_ABS;
            a = first;
            b = last;
        }
        // The second corner's $ bits go two bits higher, where the formatter reads them back with
        // a shift by 2.
        flags |= a[2] | b[2] << 2;
        byte[] r = Tokens.ref(sheet, a[0], a[1], b[0], b[1], flags);
        out.write(r, 0, r.length);
    }
}
