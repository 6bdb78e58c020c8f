/*
 * Contract for computing a cell's formula result as a value object.
 */
package com.tf.calc.doc.formula.calculation;

import com.tf.calc.doc.Cell;

public interface Evaluator {
    Object evaluate(Cell cell);
}
