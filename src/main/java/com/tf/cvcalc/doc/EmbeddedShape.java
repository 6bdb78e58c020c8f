package com.tf.cvcalc.doc;

import com.tf.drawing.DrawingShape;

/**
 * A drawing shape that shows an embedded object (a chart, a control).
 */
public class EmbeddedShape extends DrawingShape {
    private final EmbeddedObject object;

    public EmbeddedShape(EmbeddedObject object) {
        this.object = object;
    }

    public EmbeddedObject getObject() {
        return object;
    }
}
