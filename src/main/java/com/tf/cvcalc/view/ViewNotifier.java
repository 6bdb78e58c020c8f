/*
 * Keeps one shared list of PropertyChangeListeners, reached through getInstance, and hands each
 * PropertyEvent to them in the order they were added.
 */
package com.tf.cvcalc.view;

import com.tf.cvcalc.base.PropertyEvent;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;

/**
 * Tells the application's views of changes to the document ("cellContent" after a sort); the
 * application adds a listener to receive them.
 */
public class ViewNotifier {
    private static final ViewNotifier INSTANCE = new ViewNotifier();

    private final ArrayList<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();

    public static ViewNotifier getInstance() {
        return INSTANCE;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.add(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        listeners.remove(listener);
    }

    /** Hands the event to every listener. */
    public void propertyChange(PropertyEvent event) {
        // Loops over a copy so a listener may add or remove listeners during the call; such
        // changes apply from the next event on.
        for (PropertyChangeListener l : new ArrayList<PropertyChangeListener>(listeners))
            l.propertyChange(event);
    }
}
