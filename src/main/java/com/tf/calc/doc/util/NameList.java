/*
 * Wraps an ArrayList of strings behind addElement, get and remove. sort uses String's natural
 * order, which is case-sensitive, so "b" sorts after "Z". get and remove return elements as Object
 * and throw on a bad index.
 */
package com.tf.calc.doc.util;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A list of name strings that can be sorted in their natural order (the names of a book).
 */
public class NameList {
    private final ArrayList<String> names;

    public NameList(int capacity) {
        names = new ArrayList<String>(capacity);
    }

    public void addElement(String name) {
        names.add(name);
    }

    public void sort() {
        Collections.sort(names);
    }

    public int size() {
        return names.size();
    }

    public Object get(int index) {
        return names.get(index);
    }

    public Object remove(int index) {
        return names.remove(index);
    }
}
