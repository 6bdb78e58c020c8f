/*
 * Holds a series formula's token bytes and a length stored next to them, and copies both so a copy
 * owns its own byte array.
 */
package com.tf.cvcalc.doc.chart;

/**
 * A formula of a chart series: its token bytes (null when the series has none) and the length
 * stored with them.
 */
public class SeriesFormula {
    private byte[] bytes;
    /**
     * Kept separately from the array, so it can differ from the array's length; setBytes does not
     * change it.
     */
    private short length;

    public byte[] getBytes() {
        return bytes;
    }

    /** Replaces the bytes; the stored length is set apart with setLength. */
    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public short getLength() {
        return length;
    }

    public void setLength(short length) {
        this.length = length;
    }

    /** A copy with its own bytes. */
    SeriesFormula copy() {
        SeriesFormula f = new SeriesFormula();
        // A null array stays null; any other array is cloned.
        f.bytes = bytes == null ? null : bytes.clone();
        f.length = length;
        return f;
    }
}
