package com.tf.cvcalc.base.format;

public class CellFormat implements Cloneable {
    public CellFormat(short backgroundColor, short fontIndex, short numberFormatIndex, byte horizontalAlignment, byte verticalAlignment, boolean wrapText, short rotation, byte indent, boolean shrinkToFit, byte leftBorderStyle, byte rightBorderStyle, byte topBorderStyle, byte bottomBorderStyle, byte leftBorderColor, byte rightBorderColor, byte topBorderColor, byte bottomBorderColor, byte diagonalStyle, byte diagonalColor, byte diagonalType, byte patternType, short foregroundColor, boolean locked, boolean hidden, short parentStyle, short usedAttributes, boolean justifyLast) {
        throw new UnsupportedOperationException();
    }

    public Object clone() {
        throw new UnsupportedOperationException();
    }

    public int getState() {
        throw new UnsupportedOperationException();
    }

    public void setModified(boolean modified) {
        throw new UnsupportedOperationException();
    }

    public boolean isMerged() {
        throw new UnsupportedOperationException();
    }

    public short getFontIndex() {
        throw new UnsupportedOperationException();
    }

    public short getNumberFormatIndex() {
        throw new UnsupportedOperationException();
    }

    public byte getHorizontalAlignment() {
        throw new UnsupportedOperationException();
    }

    public byte getVerticalAlignment() {
        throw new UnsupportedOperationException();
    }

    public boolean getWrapText() {
        throw new UnsupportedOperationException();
    }

    public short getRotation() {
        throw new UnsupportedOperationException();
    }

    public byte getIndent() {
        throw new UnsupportedOperationException();
    }

    public boolean getShrinkToFit() {
        throw new UnsupportedOperationException();
    }

    public byte getLeftBorderStyle() {
        throw new UnsupportedOperationException();
    }

    public byte getRightBorderStyle() {
        throw new UnsupportedOperationException();
    }

    public byte getTopBorderStyle() {
        throw new UnsupportedOperationException();
    }

    public byte getBottomBorderStyle() {
        throw new UnsupportedOperationException();
    }

    public byte getLeftBorderColor() {
        throw new UnsupportedOperationException();
    }

    public byte getRightBorderColor() {
        throw new UnsupportedOperationException();
    }

    public byte getTopBorderColor() {
        throw new UnsupportedOperationException();
    }

    public byte getBottomBorderColor() {
        throw new UnsupportedOperationException();
    }

    public byte getPatternType() {
        throw new UnsupportedOperationException();
    }

    public short getForegroundColor() {
        throw new UnsupportedOperationException();
    }

    public boolean getLocked() {
        throw new UnsupportedOperationException();
    }

    public boolean getHidden() {
        throw new UnsupportedOperationException();
    }

    public short getParentStyle() {
        throw new UnsupportedOperationException();
    }

    public short getUsedAttributes() {
        throw new UnsupportedOperationException();
    }

    public boolean getJustifyLast() {
        throw new UnsupportedOperationException();
    }

    public byte getDiagonalBorderType() {
        throw new UnsupportedOperationException();
    }

    public byte getDiagonalBorderStyle() {
        throw new UnsupportedOperationException();
    }

    public byte getDiagonalBorderColor() {
        throw new UnsupportedOperationException();
    }

    public void setLeftBorderStyle(byte v) {
        throw new UnsupportedOperationException();
    }

    public void setLeftBorderColor(byte v) {
        throw new UnsupportedOperationException();
    }

    public void setRightBorderStyle(byte v) {
        throw new UnsupportedOperationException();
    }

    public void setRightBorderColor(byte v) {
        throw new UnsupportedOperationException();
    }

    public void setTopBorderStyle(byte v) {
        throw new UnsupportedOperationException();
    }

    public void setTopBorderColor(byte v) {
        throw new UnsupportedOperationException();
    }

    public void setBottomBorderStyle(byte v) {
        throw new UnsupportedOperationException();
    }

    public void setBottomBorderColor(byte v) {
        throw new UnsupportedOperationException();
    }

    public void setDiagonalBorderType(byte v) {
        throw new UnsupportedOperationException();
    }

    public void setDiagonalBorderStyle(byte v) {
        throw new UnsupportedOperationException();
    }

    public void setDiagonalBorderColor(byte v) {
        throw new UnsupportedOperationException();
    }

    public void setBorders(byte a1, byte a2, byte a3, byte a4, byte a5, byte a6, byte a7, byte a8, byte a9, byte a10, byte a11) {
        throw new UnsupportedOperationException();
    }
}
