/*
 * Holds one cell format as a flat set of primitive attributes, all given at once to the
 * constructor. After construction, only the border attributes and the modified and merged marks
 * can change. equals and hashCode both go through attributes, one int array built on every call,
 * so they always agree and compare the same fields in the same order. The merged mark is stored on
 * the format but left out of that array, while the modified mark is part of it.
 */
package com.tf.cvcalc.base.format;

import java.util.Arrays;

/**
 * A cell format (XF): background, font, number format, alignment, borders, pattern and
 * protection. Two formats are equal when all these attributes and the modified mark are equal;
 * whether the cell is merged is a property of the cell it was read for, not of the format.
 */
public class CellFormat implements Cloneable {
    /** State bit of a format that was marked modified. */
    public static final int MODIFIED = 1;

    /**
     * From here to justifyLast, the fields follow the constructor's parameter order, and all of
     * them take part in equality.
     */
    private short backgroundColor;
    private short fontIndex;
    private short numberFormatIndex;
    private byte horizontalAlignment;
    private byte verticalAlignment;
    private boolean wrapText;
    private short rotation;
    private byte indent;
    private boolean shrinkToFit;
    private byte leftBorderStyle;
    private byte rightBorderStyle;
    private byte topBorderStyle;
    private byte bottomBorderStyle;
    private byte leftBorderColor;
    private byte rightBorderColor;
    private byte topBorderColor;
    private byte bottomBorderColor;
    private byte diagonalStyle;
    private byte diagonalColor;
    private byte diagonalType;
    private byte patternType;
    private short foregroundColor;
    private boolean locked;
    private boolean hidden;
    private short parentStyle;
    private short usedAttributes;
    private boolean justifyLast;
    /**
     * Set only through setModified, and the constructor leaves it false. It counts in equality, so
     * marking a copy modified makes it unequal to its source.
     */
    private boolean modified;
    /**
     * Kept out of attributes, so two formats that differ only here are equal and hash alike; the
     * constructor leaves it false.
     */
    private boolean merged;

    /**
     * Takes every attribute except the two marks. No value is checked or limited, so bytes and
     * shorts are stored as given, negatives included.
     */
    public CellFormat(short backgroundColor, short fontIndex, short numberFormatIndex, byte horizontalAlignment, byte verticalAlignment, boolean wrapText, short rotation, byte indent, boolean shrinkToFit, byte leftBorderStyle, byte rightBorderStyle, byte topBorderStyle, byte bottomBorderStyle, byte leftBorderColor, byte rightBorderColor, byte topBorderColor, byte bottomBorderColor, byte diagonalStyle, byte diagonalColor, byte diagonalType, byte patternType, short foregroundColor, boolean locked, boolean hidden, short parentStyle, short usedAttributes, boolean justifyLast) {
        this.backgroundColor = backgroundColor;
        this.fontIndex = fontIndex;
        this.numberFormatIndex = numberFormatIndex;
        this.horizontalAlignment = horizontalAlignment;
        this.verticalAlignment = verticalAlignment;
        this.wrapText = wrapText;
        this.rotation = rotation;
        this.indent = indent;
        this.shrinkToFit = shrinkToFit;
        this.leftBorderStyle = leftBorderStyle;
        this.rightBorderStyle = rightBorderStyle;
        this.topBorderStyle = topBorderStyle;
        this.bottomBorderStyle = bottomBorderStyle;
        this.leftBorderColor = leftBorderColor;
        this.rightBorderColor = rightBorderColor;
        this.topBorderColor = topBorderColor;
        this.bottomBorderColor = bottomBorderColor;
        this.diagonalStyle = diagonalStyle;
        this.diagonalColor = diagonalColor;
        this.diagonalType = diagonalType;
        this.patternType = patternType;
        this.foregroundColor = foregroundColor;
        this.locked = locked;
        this.hidden = hidden;
        this.parentStyle = parentStyle;
        this.usedAttributes = usedAttributes;
        this.justifyLast = justifyLast;
    }

    /**
     * Field-by-field copy: every field is primitive, so the copy shares nothing with the source
     * and carries the modified and merged marks too.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this branch is not reached; wrapping the checked
            // exception lets clone avoid declaring it.
            throw new InternalError(e.toString());
        }
    }

    /** The state bits of the format: {@link #MODIFIED} once it was marked modified, else 0. */
    public int getState() {
        // MODIFIED is the only state bit, so callers can test getState() & MODIFIED.
        return modified ? MODIFIED : 0;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /** Whether the cell this format was read for lies in a merged range. */
    public boolean isMerged() {
        return merged;
    }

    /**
     * Changes neither equals nor hashCode, since merged is not in attributes.
     */
    public void setMerged(boolean merged) {
        this.merged = merged;
    }

    public short getBackgroundColor() {
        return backgroundColor;
    }

    public short getFontIndex() {
        return fontIndex;
    }

    public short getNumberFormatIndex() {
        return numberFormatIndex;
    }

    public byte getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public byte getVerticalAlignment() {
        return verticalAlignment;
    }

    public boolean getWrapText() {
        return wrapText;
    }

    public short getRotation() {
        return rotation;
    }

    public byte getIndent() {
        return indent;
    }

    public boolean getShrinkToFit() {
        return shrinkToFit;
    }

    public byte getLeftBorderStyle() {
        return leftBorderStyle;
    }

    public byte getRightBorderStyle() {
        return rightBorderStyle;
    }

    public byte getTopBorderStyle() {
        return topBorderStyle;
    }

    public byte getBottomBorderStyle() {
        return bottomBorderStyle;
    }

    public byte getLeftBorderColor() {
        return leftBorderColor;
    }

    public byte getRightBorderColor() {
        return rightBorderColor;
    }

    public byte getTopBorderColor() {
        return topBorderColor;
    }

    public byte getBottomBorderColor() {
        return bottomBorderColor;
    }

    public byte getPatternType() {
        return patternType;
    }

    public short getForegroundColor() {
        return foregroundColor;
    }

    public boolean getLocked() {
        return locked;
    }

    public boolean getHidden() {
        return hidden;
    }

    public short getParentStyle() {
        return parentStyle;
    }

    public short getUsedAttributes() {
        return usedAttributes;
    }

    public boolean getJustifyLast() {
        return justifyLast;
    }

    /**
     * The diagonal getters read diagonalType, diagonalStyle and diagonalColor; only the getter
     * names add Border.
     */
    public byte getDiagonalBorderType() {
        return diagonalType;
    }

    public byte getDiagonalBorderStyle() {
        return diagonalStyle;
    }

    public byte getDiagonalBorderColor() {
        return diagonalColor;
    }

    /**
     * Every border setter changes attributes, and with it equals and hashCode. A format kept in a
     * hash-based collection must not be changed while it is there.
     */
    public void setLeftBorderStyle(byte v) {
        leftBorderStyle = v;
    }

    public void setLeftBorderColor(byte v) {
        leftBorderColor = v;
    }

    public void setRightBorderStyle(byte v) {
        rightBorderStyle = v;
    }

    public void setRightBorderColor(byte v) {
        rightBorderColor = v;
    }

    public void setTopBorderStyle(byte v) {
        topBorderStyle = v;
    }

    public void setTopBorderColor(byte v) {
        topBorderColor = v;
    }

    public void setBottomBorderStyle(byte v) {
        bottomBorderStyle = v;
    }

    public void setBottomBorderColor(byte v) {
        bottomBorderColor = v;
    }

    public void setDiagonalBorderType(byte v) {
        diagonalType = v;
    }

    public void setDiagonalBorderStyle(byte v) {
        diagonalStyle = v;
    }

    public void setDiagonalBorderColor(byte v) {
        diagonalColor = v;
    }

    /**
     * Sets all borders, in the order of the constructor: left, right, top, bottom style; left,
     * right, top, bottom colour; diagonal style, colour and type.
     */
    public void setBorders(byte leftStyle, byte rightStyle, byte topStyle, byte bottomStyle, byte leftColor, byte rightColor, byte topColor, byte bottomColor, byte diagStyle, byte diagColor, byte diagType) {
        // Writes all eleven border fields at once and touches no other attribute; the modified
        // mark is left as it was.
        leftBorderStyle = leftStyle;
        rightBorderStyle = rightStyle;
        topBorderStyle = topStyle;
        bottomBorderStyle = bottomStyle;
        leftBorderColor = leftColor;
        rightBorderColor = rightColor;
        topBorderColor = topColor;
        bottomBorderColor = bottomColor;
        diagonalStyle = diagStyle;
        diagonalColor = diagColor;
        diagonalType = diagType;
    }

    /**
     * The order is the constructor's, with modified last. Booleans become 0 or 1, and bytes and
     * shorts widen with their sign, so a byte of -1 stays -1. The array is built anew on each
     * call, so every equals and hashCode allocates one.
     */
    private int[] attributes() {
        return new int[] { backgroundColor, fontIndex, numberFormatIndex, horizontalAlignment,
                verticalAlignment, wrapText ? 1 : 0, rotation, indent, shrinkToFit ? 1 : 0,
                leftBorderStyle, rightBorderStyle, topBorderStyle, bottomBorderStyle,
                leftBorderColor, rightBorderColor, topBorderColor, bottomBorderColor,
                diagonalStyle, diagonalColor, diagonalType, patternType, foregroundColor,
                locked ? 1 : 0, hidden ? 1 : 0, parentStyle, usedAttributes, justifyLast ? 1 : 0,
                modified ? 1 : 0 };
    }

    public boolean equals(Object o) {
        // Any subclass instance passes the instanceof test. Equal attributes, modified included,
        // make two formats equal whatever their merged marks.
        return o instanceof CellFormat && Arrays.equals(attributes(), ((CellFormat) o).attributes());
    }

    public int hashCode() {
        // Arrays.hashCode over the same array that equals compares keeps equal formats at equal
        // hashes.
        return Arrays.hashCode(attributes());
    }
}
