/*
 * Keeps a chart's series in order and binds them to the document model whose workbook resolves
 * their formulas. getValues parses a series' first formula into ranges and reads the numbers from
 * those cells. parentModel and seriesIndex are set from outside and carried over by clone.
 */
package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.Cell;
import com.tf.cvcalc.doc.chart.ChartDocRecord;
import com.tf.cvcalc.doc.chart.ChartModel;
import com.tf.cvcalc.doc.chart.ChartSeries;

import java.util.ArrayList;

/**
 * The series of one chart, bound to the document model (book and sheet) of the chart.
 */
public class ChartSeriesSet extends ChartDocRecord implements EmbeddedObject, ChartModel {
    /**
     * The model whose workbook is used to parse series formulas and look up sheets in getValues.
     */
    protected DocModel model;

    protected DocModel parentModel;

    private ArrayList<ChartSeries> series = new ArrayList<ChartSeries>();

    private int seriesIndex;

    public ChartSeriesSet(DocModel model) {
        this.model = model;
    }

    /**
     * Subclasses override this so that clone returns an object of their own class.
     */
    protected ChartDocRecord createCopy() {
        return new ChartSeriesSet(model);
    }

    /**
     * A record made by createCopy that holds copies of the series, with this set's parent model
     * and series index.
     */
    public Object clone() {
        // The copy is built through createCopy, so it shares this set's model rather than copying
        // it, and each series is added as the result of its copy().
        ChartSeriesSet copy = (ChartSeriesSet) createCopy();
        copy.parentModel = parentModel;
        copy.seriesIndex = seriesIndex;
        for (ChartSeries s : series)
            copy.series.add(s.copy());
        return copy;
    }

    public int getSeriesCount() {
        return series.size();
    }

    public ChartSeries getSeries(int index) {
        return series.get(index);
    }

    public void addSeries(ChartSeries s) {
        series.add(s);
    }

    /**
     * The numbers in the cells that the first formula of series index refers to, range by range
     * and row by row, null for a cell without a number; null when the series has no first formula
     * or it is not a reference.
     */
    public Double[] getValues(int index) {
        byte[] bytes = getSeries(index).getFirstFormula().getBytes();
        // A null result from FormulaParser.create means the bytes are not a reference.
        FormulaParser ref = bytes == null ? null : FormulaParser.create(model.getWorkbook(), bytes);
        if (ref == null)
            return null;
        // All ranges are read from the one sheet that the parsed reference names.
        Sheet sheet = model.getWorkbook().getSheet(ref.getSheetIndex());
        ArrayList<Double> values = new ArrayList<Double>();
        for (int i = 0; i < ref.getRangeCount(); i++) {
            RangeSelection r = ref.getRange(i);
            // Example: a range B2:C3 yields values in the order B2, C2, B3, C3, and a text cell
            // among them gives null at its place.
            for (int row = r.getFirstRow(); row <= r.getLastRow(); row++)
                for (int col = r.getFirstColumn(); col <= r.getLastColumn(); col++) {
                    Cell c = sheet.getCell(row, col);
                    // Only type 2, a number, is kept; empty, text, logical and error cells give
                    // null, so the array length always equals the number of cells in the ranges.
                    values.add(c != null && c.getType() == 2 ? Double.valueOf(c.getNumber()) : null);
                }
        }
        return values.toArray(new Double[values.size()]);
    }

    /** The index by which chart series sets are ordered. */
    public int getSeriesIndex() {
        return seriesIndex;
    }

    public void setSeriesIndex(int index) {
        seriesIndex = index;
    }

    public DocModel getModel() {
        return model;
    }

    public void setModel(DocModel model) {
        this.model = model;
    }

    /** The model of the document holding the chart, or null when none was set. */
    public DocModel getParentModel() {
        return parentModel;
    }

    public void setParentModel(DocModel model) {
        this.parentModel = model;
    }
}
