package com.tf.calc.doc;

import com.tf.cvcalc.doc.FormatInfo;

/**
 * An entry holding a type, a flag and a format.
 */
public class TypedFormatEntry {
    /**
     * The fields are package-private, so classes in this package can change them directly. Outside
     * the package there are only getters.
     */
    byte type;
    boolean flag;
    FormatInfo format;

    /**
     * Constructs the <code>TypedFormatEntry</code> object.
     *
     * @param type The type of the entry.
     * @param flag The flag of the entry.
     * @param format The format of the entry.
     */
    public TypedFormatEntry(byte type, boolean flag, FormatInfo format) {
        this.type = type;
        this.flag = flag;
        this.format = format;
    }

    /**
     * Returns the format of the entry.
     *
     * @return the format of the entry.
     */
    public FormatInfo getFormat() {
        return format;
    }

    /**
     * Returns the type of the entry.
     *
     * @return the type of the entry.
     */
    public byte getType() {
        return type;
    }

    /**
     * Returns the boolean flag of the entry.
     *
     * @return the flag of the entry.
     */
    public boolean isFlag() {
        return flag;
    }
}
