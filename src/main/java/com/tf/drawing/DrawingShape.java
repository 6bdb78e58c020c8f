/*
 * Holds a shape's id, the sheet holding it and a property map; copy gives a clone its own map and
 * no sheet, so the caller sets the container when it places the copy.
 */
package com.tf.drawing;

import com.tf.cvcalc.doc.Sheet;

import java.util.HashMap;

/**
 * A drawing shape of a sheet: its id, the sheet holding it and its properties.
 */
public class DrawingShape implements Cloneable {
    private int shapeId;
    private Sheet container;
    private HashMap<Object, Object> properties = new HashMap<Object, Object>();

    /** A copy with its own properties, in no sheet yet. */
    public DrawingShape copy() {
        try {
            // clone copies fields shallowly, so without the next line both shapes would share and
            // change one map; the keys and values themselves stay shared.
            DrawingShape s = (DrawingShape) clone();
            s.properties = new HashMap<Object, Object>(properties);
            s.container = null;
            return s;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public int getShapeId() {
        return shapeId;
    }

    public void setShapeId(int id) {
        shapeId = id;
    }

    public Sheet getContainer() {
        return container;
    }

    public void setContainer(Sheet container) {
        this.container = container;
    }

    public Object getProperty(Object key) {
        return properties.get(key);
    }

    public void setProperty(Object key, Object value) {
        properties.put(key, value);
    }
}
