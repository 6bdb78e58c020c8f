/*
 * A single callback that receives document property events.
 */
package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.PropertyEvent;

/**
 * Receiver of document change events ("sizeChanged" after column widths change), installed by
 * the application with {@link CollatorFactory#setNotifier}.
 */
public interface ChangeNotifier {
    void notifyChange(PropertyEvent event);
}
