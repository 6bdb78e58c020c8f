/*
 * Backs IShapeList with an ArrayList: shapes keep the order they were added, and getShape throws
 * IndexOutOfBoundsException outside 0 to count minus one.
 */
package com.tf.drawing;

import java.util.ArrayList;

/**
 * The shapes of a sheet, in drawing order.
 */
public class ShapeList implements IShapeList {
    private final ArrayList<DrawingShape> shapes = new ArrayList<DrawingShape>();

    public int getShapeCount() {
        return shapes.size();
    }

    public DrawingShape getShape(int index) {
        return shapes.get(index);
    }

    public void addShape(DrawingShape shape) {
        shapes.add(shape);
    }
}
