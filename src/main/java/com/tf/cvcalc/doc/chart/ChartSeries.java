/*
 * Groups a chart series' four formulas and its value and category counts, and makes a copy of them
 * that is kept apart from the source.
 */
package com.tf.cvcalc.doc.chart;

/**
 * One series of a chart: its first, second, label and third formulas and its value counts.
 */
public class ChartSeries {
    /**
     * Every formula starts as an empty SeriesFormula, so the getters never return null.
     */
    private SeriesFormula first = new SeriesFormula();
    private SeriesFormula second = new SeriesFormula();
    private SeriesFormula label = new SeriesFormula();
    private SeriesFormula third = new SeriesFormula();
    private SeriesValueInfo valueInfo = new SeriesValueInfo();

    public SeriesFormula getFirstFormula() {
        return first;
    }

    public SeriesFormula getSecondFormula() {
        return second;
    }

    public SeriesFormula getLabelFormula() {
        return label;
    }

    public SeriesFormula getThirdFormula() {
        return third;
    }

    public SeriesValueInfo getValueInfo() {
        return valueInfo;
    }

    /** A copy with its own formulas and value counts. */
    public ChartSeries copy() {
        // Each formula is copied through SeriesFormula.copy, so changes to the copy's bytes leave
        // the source's bytes unchanged.
        ChartSeries s = new ChartSeries();
        s.first = first.copy();
        s.second = second.copy();
        s.label = label.copy();
        s.third = third.copy();
        // The counts are copied as values into the new series' own SeriesValueInfo instead of
        // sharing the source object.
        s.valueInfo.setValueCount(valueInfo.getValueCount());
        s.valueInfo.setCategoryCount(valueInfo.getCategoryCount());
        return s;
    }
}
