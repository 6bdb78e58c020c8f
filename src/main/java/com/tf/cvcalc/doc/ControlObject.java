package com.tf.cvcalc.doc;

/**
 * An embedded control; it is not copied with its sheet.
 */
public class ControlObject implements EmbeddedObject {

}
