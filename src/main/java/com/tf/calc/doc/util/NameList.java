package com.tf.calc.doc.util;

public class NameList {
    public NameList(int capacity) {
        throw new UnsupportedOperationException();
    }

    public void addElement(String name) {
        throw new UnsupportedOperationException();
    }

    public void sort() {
        throw new UnsupportedOperationException();
    }

    public int size() {
        throw new UnsupportedOperationException();
    }

    public Object get(int index) {
        throw new UnsupportedOperationException();
    }

    public Object remove(int index) {
        throw new UnsupportedOperationException();
    }
}
