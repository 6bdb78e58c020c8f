package com.tf.cvcalc.doc;

public class ControlObject implements EmbeddedObject {

}
