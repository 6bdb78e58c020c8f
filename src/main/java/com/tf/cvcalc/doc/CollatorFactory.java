package com.tf.cvcalc.doc;

import com.tf.cvcalc.doc.util.SortCollator;

public class CollatorFactory {
    public static CollatorFactory getInstance() {
        throw new UnsupportedOperationException();
    }

    public ChangeNotifier getNotifier() {
        throw new UnsupportedOperationException();
    }

    public static SortCollator getCollator() {
        throw new UnsupportedOperationException();
    }
}
