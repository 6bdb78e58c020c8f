/*
 * Gives access to a book's cell formats through its style model.
 */
package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.format.StyleModel;

/**
 * A book as seen by the style helpers: its cell formats.
 */
public interface WorkbookModel {
    StyleModel getStyleModel();
}
