/*
 * Holds one defined name of a book: its text, its formula as token bytes, option flags and the
 * sheet it is scoped to. The flags are read bit by bit. The areas the formula points at are found
 * by handing the bytes, the book and the sheet index to FormulaUtil.
 */
package com.tf.cvcalc.doc;

import com.tf.calc.doc.formula.FormulaUtil;

/**
 * A defined name of a book: its text, formula bytes, sheet scope and option flags.
 */
public class DefinedName {
    /** Option flag of a hidden name. */
    public static final short HIDDEN = 0x0001;
    /** Option flag of a built-in name. */
    public static final short BUILT_IN = 0x0020;

    protected Workbook book;
    private final String name;
    private byte[] tokens;
    private final int count;
    private final short options;
    private final boolean hasRecur;
    /**
     * Stays 0 until setSheetIndex is called; getReferences reads the formula against it.
     */
    private int sheetIndex;

    public DefinedName(Workbook workbook, String name, byte[] tokens, int count, short options, boolean hasRecur) {
        this.book = workbook;
        this.name = name;
        this.tokens = tokens;
        this.count = count;
        this.options = options;
        this.hasRecur = hasRecur;
    }

    /** Whether the name text is qualified by a sheet ("Sheet1!Name"). */
    public static boolean isAbsolute(String name) {
        // Only looks for the separator: "Sheet1!A" and "!A" both count, "Name" does not.
        return name.indexOf('!') >= 0;
    }

    public Workbook getWorkbook() {
        return book;
    }

    public String getName() {
        return name;
    }

    public byte[] getTokens() {
        return tokens;
    }

    public int getCount() {
        return count;
    }

    public short getOptions() {
        return options;
    }

    /** Whether the name stands for the whole book rather than one sheet. */
    public boolean hasRecur() {
        return hasRecur;
    }

    /**
     * Returns the same array as getTokens; setFormula replaces what both return.
     */
    public byte[] getFormula() {
        return tokens;
    }

    public void setFormula(byte[] formula) {
        this.tokens = formula;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public void setSheetIndex(int sheetIndex) {
        this.sheetIndex = sheetIndex;
    }

    /**
     * Reads the same flag as hasRecur.
     */
    public boolean isGlobal() {
        return hasRecur;
    }

    public boolean isHidden() {
        // A bit test on options: options 0x0021 is both hidden and built-in.
        return (options & HIDDEN) != 0;
    }

    public boolean isBuiltIn() {
        return (options & BUILT_IN) != 0;
    }

    /** The areas the name's formula refers to, in order (see FormulaUtil.getReferences); none without a formula. */
    public AreaReference[] getReferences() {
        // Uses the formula and sheet index as they stand at the call, so a later setFormula or
        // setSheetIndex changes the result.
        return FormulaUtil.getReferences(book, getFormula(), getSheetIndex());
    }
}
