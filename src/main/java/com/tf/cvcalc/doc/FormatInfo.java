package com.tf.cvcalc.doc;

/**
 * The format descriptor that a TypedFormatEntry holds; the entry only passes it on.
 */
public class FormatInfo {
}
