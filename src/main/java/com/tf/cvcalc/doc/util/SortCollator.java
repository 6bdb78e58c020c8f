/*
 * Compares two objects by their toString texts through the given Collator, whose strength
 * setCaseSensitive switches between tertiary and secondary.
 */
package com.tf.cvcalc.doc.util;

import java.text.Collator;

/**
 * The collator texts are sorted by: a java.text.Collator whose case sensitivity can be switched
 * before each compare.
 */
public class SortCollator {
    /**
     * Kept by reference, so setStrength also changes the collator for anyone else holding it.
     */
    private final Collator collator;

    public SortCollator(Collator collator) {
        this.collator = collator;
    }

    /** Case and accents count when sensitive, only accents otherwise. */
    public void setCaseSensitive(boolean sensitive) {
        collator.setStrength(sensitive ? Collator.TERTIARY : Collator.SECONDARY);
    }

    /** Compares the texts of a and b. */
    public int compare(Object a, Object b) {
        return collator.compare(a.toString(), b.toString());
    }
}
