/*
 * Declares no members, so implementing it adds no behaviour.
 */
package com.tf.cvcalc.base.util;

public interface CellConstant {

}
