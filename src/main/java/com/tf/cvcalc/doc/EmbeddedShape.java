package com.tf.cvcalc.doc;

import com.tf.drawing.DrawingShape;

/**
 * A drawing shape that shows an embedded object (a chart, a control).
 */
public class EmbeddedShape extends DrawingShape {
    private EmbeddedObject object;

    public EmbeddedShape(EmbeddedObject object) {
        this.object = object;
    }

    public EmbeddedObject getObject() {
        return object;
    }

    /**
     * A copy in no sheet; a chart is copied with it, so the copy's series change on their own,
     * while a control (no state of its own here) is shared.
     */
    public DrawingShape copy() {
        // The cast needs super.copy to return an EmbeddedShape.
        EmbeddedShape s = (EmbeddedShape) super.copy();
        // Without this clone the original and the copy would share one series set, so editing one
        // chart would change both.
        if (object instanceof ChartSeriesSet)
            s.object = (EmbeddedObject) ((ChartSeriesSet) object).clone();
        return s;
    }
}
