package com.tf.calc.doc;

/**
 * What CalcWorkbook.searchCells looks for: formula cells or constants, and which kinds of
 * values (text, numbers, logicals, errors) match.
 */
public class SearchCriteria {
    /** true: only formula cells match; false: formula cells never match. */
    public boolean formulas;

    /** Text cells (types 1, 17, 33) match. */
    public boolean text;

    /** Number cells (type 2) match. */
    public boolean numbers;

    /** Logical cells (type 3) match. */
    public boolean logicals;

    /** Error cells (type 4) match. */
    public boolean errors;
}
