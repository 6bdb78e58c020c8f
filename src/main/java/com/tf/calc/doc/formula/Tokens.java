/*
 * Encodes and decodes formula token bytes. size steps from one tag to the next, and the short and
 * int helpers read and write big-endian fields. readRef and writeRef turn the fixed 14-byte
 * reference into six ints and back, so callers can edit a reference and write it over itself.
 */
package com.tf.calc.doc.formula;

/**
 * The token bytes of a formula and the helpers that read and write them.
 * <p>
 * A formula is a sequence of tokens in postfix order (operands before their operator); each
 * token starts with a tag byte. Numbers are big-endian.
 * <pre>
 * NUM    tag, 8 bytes: the bits of a double
 * STR    tag, 2 bytes: length n, n bytes: UTF-8 text
 * BOOL   tag, 1 byte: 0 or 1
 * ERR    tag, 1 byte: error code (0 #DIV/0!, 1 #REF!, 2 #VALUE!, 3 #NAME?, 4 #NUM!)
 * REF    tag, 4 bytes: sheet, 2 bytes each: first row, first column, last row, last column,
 *        1 byte: flags (below); always 14 bytes, for a cell as for an area
 * NAME   tag, 2 bytes: length n, n bytes: UTF-8 name of a defined name
 * FUNC   tag, 1 byte: function (SUM, NOW), 1 byte: argument count
 * SHARED tag, 2 bytes each: row, column of the top-left cell of the shared formula the cell uses
 *        (the whole formula of a cell in a shared range; see SharedFormula)
 * ADD .. GE, NEG, PAREN: the tag alone (binary operators, unary minus, parentheses kept for text)
 * </pre>
 * Reference flags: COL1_ABS, ROW1_ABS, COL2_ABS, ROW2_ABS (the $ signs), AREA (written as
 * A1:B2), SHEET (the sheet field is a sheet index; without it the reference is on the formula's
 * own sheet), EXTERNAL (another book: the sheet field is the index of "[Book]Sheet" in the book's
 * string table), INVALID (a reference to a removed sheet or shifted out of the sheet: #REF!).
 * Since references have a fixed width, they are rewritten inside the same array.
 */
public final class Tokens {
    public static final byte NUM = 1, STR = 2, BOOL = 3, ERR = 4, REF = 5, NAME = 6, FUNC = 7, SHARED = 8;
    public static final byte ADD = 16, SUB = 17, MUL = 18, DIV = 19, POW = 20, CONCAT = 21,
            EQ = 22, NE = 23, LT = 24, GT = 25, LE = 26, GE = 27, NEG = 28, PAREN = 29;
    /** Operator texts, indexed by tag - ADD. */
    static final String[] OPERATORS = {"+", "-", "*", "/", "^", "&", "=", "<>", "<", ">", "<=", ">="};
    public static final int SUM = 1, NOW = 2;
    public static final int REF_SIZE = 14;

    public static final int COL1_ABS = 1, ROW1_ABS = 2, COL2_ABS = 4, ROW2_ABS = 8, AREA = 16,
            SHEET = 32, EXTERNAL = 64, INVALID = 128;

    private Tokens() {
    }

    /** The length of the token at pos; IllegalArgumentException when it is unknown or cut short. */
    public static int size(byte[] f, int pos) {
        int n;
        switch (f[pos]) {
            case NUM: n = 9; break;
            // The two length bytes are read only when they are present; otherwise 3 makes the
            // cut-short check below fire. STR "ab" takes 3 + 2 = 5 bytes.
            case STR: case NAME: n = pos + 3 <= f.length ? 3 + getShort(f, pos + 1) : 3; break;
            case BOOL: case ERR: n = 2; break;
            case REF: n = REF_SIZE; break;
            case FUNC: n = 3; break;
            case SHARED: n = 5; break;
            default:
                // Tags 16 to 29 are the one-byte operators; any other tag, including 9 to 15, is
                // unknown.
                if (f[pos] < ADD || f[pos] > PAREN) throw new IllegalArgumentException("tag " + f[pos]);
                n = 1;
        }
        if (pos + n > f.length) throw new IllegalArgumentException("token cut short at " + pos);
        return n;
    }

    public static int getShort(byte[] f, int pos) {
        // The value is unsigned, from 0 to 65535. putShort keeps only the low 16 bits, so larger
        // rows or columns do not round-trip.
        return ((f[pos] & 0xFF) << 8) | (f[pos + 1] & 0xFF);
    }

    public static void putShort(byte[] f, int pos, int v) {
        f[pos] = (byte) (v >> 8);
        f[pos + 1] = (byte) v;
    }

    public static int getInt(byte[] f, int pos) {
        // The high half shifted by 16 fills all 32 bits, so putInt(-1) writes FF FF FF FF and
        // getInt reads back -1.
        return (getShort(f, pos) << 16) | getShort(f, pos + 2);
    }

    public static void putInt(byte[] f, int pos, int v) {
        putShort(f, pos, v >>> 16);
        putShort(f, pos + 2, v);
    }

    /** The fields of the reference at pos: sheet, first row, first col, last row, last col, flags. */
    public static int[] readRef(byte[] f, int pos) {
        // Offsets: the sheet is at 1 to 4, the rows and columns at 5, 7, 9 and 11, and the flags
        // at 13. The flags are masked so that INVALID (128) reads as a positive int.
        return new int[] {getInt(f, pos + 1), getShort(f, pos + 5), getShort(f, pos + 7),
                getShort(f, pos + 9), getShort(f, pos + 11), f[pos + 13] & 0xFF};
    }

    /** Writes the fields (as readRef gives them) into the reference at pos. */
    public static void writeRef(byte[] f, int pos, int[] r) {
        f[pos] = REF;
        putInt(f, pos + 1, r[0]);
        for (int i = 1; i < 5; i++)
            putShort(f, pos + 3 + 2 * i, r[i]);
        f[pos + 13] = (byte) r[5];
    }

    /** A formula of one reference token. */
    public static byte[] ref(int sheet, int firstRow, int firstCol, int lastRow, int lastCol, int flags) {
        byte[] f = new byte[REF_SIZE];
        writeRef(f, 0, new int[] {sheet, firstRow, firstCol, lastRow, lastCol, flags});
        return f;
    }

    /** Whether the bytes are the token of a cell in a shared formula range. */
    public static boolean isShared(byte[] f) {
        // Only bytes made of the SHARED token alone count; a SHARED tag inside a longer formula
        // does not.
        return f != null && f.length == 5 && f[0] == SHARED;
    }
}
