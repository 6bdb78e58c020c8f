package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.PropertyEvent;

public class ChangeNotifier {
    public void notifyChange(PropertyEvent event) {
        throw new UnsupportedOperationException();
    }
}
