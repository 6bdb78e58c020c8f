package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.format.StyleModel;

public class WorkbookModel {
    public StyleModel getStyleModel() {
        throw new UnsupportedOperationException();
    }
}
