/*
 * An Element used for cell data, adding no members of its own.
 */
package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.Element;

import com.tf.cvcalc.base.util.Element;

public interface CellData extends Element {

}
