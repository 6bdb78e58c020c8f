package com.tf.cvcalc.view;

import com.tf.cvcalc.base.PropertyEvent;

public class ViewNotifier {
    public static ViewNotifier getInstance() {
        throw new UnsupportedOperationException();
    }

    public void propertyChange(PropertyEvent event) {
        throw new UnsupportedOperationException();
    }
}
