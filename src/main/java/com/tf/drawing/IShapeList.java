/*
 * Ordered, index-based read and append access to drawing shapes.
 */
package com.tf.drawing;

public interface IShapeList {
    int getShapeCount();

    DrawingShape getShape(int index);

    void addShape(DrawingShape shape);
}
