/*
 * Holds the formulas of a chart's data series and turns their stored byte expressions into
 * FormulaParser objects parsed against the model's workbook. Each series has four formula slots:
 * first, label, second and third. The getters read one slot from every series, skip null bytes,
 * parse the rest and mark them as chart formulas. The label slot is cut down to at most two
 * expressions. The reference methods walk the same four slots when cells, ranges or sheets change,
 * while a vector of Refreshable entries and a RangeHolder carry the state behind clearAll and the
 * RowSet methods.
 */
package com.tf.calc.doc;

import com.tf.calc.doc.formula.FormulaUtil;
import com.tf.cvcalc.doc.CellArea;
import com.tf.cvcalc.doc.ChartSeriesSet;
import com.tf.cvcalc.doc.DocModel;
import com.tf.cvcalc.doc.FormulaParser;
import com.tf.cvcalc.doc.RangeSelection;
import com.tf.cvcalc.doc.chart.ChartDocRecord;
import com.tf.cvcalc.doc.chart.ChartSeries;

import java.util.ArrayList;
import java.util.Vector;

/**
 * @exclude Chart data series formulas
 */
public class ChartSeriesFormulas extends ChartSeriesSet implements RowSet {
    
    /**
     * Live list of Refreshable listeners; it allows duplicates and keeps insertion order, which is
     * the order refreshEntries calls them in.
     */
    private Vector entries = new Vector();

    /**
     * Backing store for the RowSet range methods; getRanges, setRanges, isEmpty and setDirty all
     * pass straight through to it.
     */
    private RangeHolder store = new RangeHolder();

    /**
     * @see ChartSeriesSet#ChartSeriesSet(DocModel)
     */
    public ChartSeriesFormulas (DocModel model) {
        // Only the model is handed on; entries and the range store start empty for every new
        // instance.
        super(model);
    }
        
    /**
     * Adds an object to entry vector.
     */
    public void addEntry(Refreshable entry) {
        // The same entry may be added twice, and it is then refreshed twice.
        entries.add (entry);
    }
    
    /**
     * Remove the first occurrence of an object to entry vector.
     */
    public void removeEntry(Refreshable entry) {
        // Equality-based removal of one occurrence; an entry that is absent leaves the vector
        // unchanged.
        entries.removeElement(entry);
    }
    
    /**
     * Returns the entry vector.
     */
    public Vector getEntries() {
        // Returns the field itself, so changes a caller makes to the result change what
        // refreshEntries visits.
        return entries;
    }

    /**
     * Adds entries vector.
     */
    public void addEntries(Vector entries) {
    	// Appends the given elements in order without a type check, so an element that is not
    	// Refreshable fails only later, with a ClassCastException in refreshEntries.
    	for (int i = 0; i < entries.size(); i++)
    		this.entries.add(entries.get(i));
    }

	/** 
	 * Refresh all entries
	 */
	public void refreshEntries() {
		// Each element is cast to Refreshable at call time; an exception from one entry stops the
		// loop before the later entries are refreshed.
		for (int i = 0; i < entries.size(); i++) {
			((Refreshable) entries.elementAt(i)).refresh();
		}
	}
    
    /**
     * Flattens a two-level byte array into the list, dropping null rows; a null outer array adds
     * nothing.
     */
    private void addNonNullBytes(ArrayList list, byte[][] bytes) {
        if (bytes != null) {
            int len = bytes.length;
            for (int i = 0; i < len; i++) {
                if (bytes[i] != null)
                    list.add(bytes[i]);
            }
        }        
    }
    
    /**
     * Unlike the second and third variants, this returns an empty array rather than null when
     * there are no series, and getFirstFormulas checks for both.
     */
    private byte[][] getFirstFormulaBytes() {
        int count = getSeriesCount();
        byte[][] formulas = new byte[count][];
        
        if (count == 0)
            return formulas;
        
        for (int i = 0; i < count; i++) {
            // One row per series index, so a row stays null when that series has no first-formula
            // bytes.
            formulas[i] = getSeries(i).getFirstFormula().getBytes();
        }
        
        return formulas;
    }
    
    // Holds at most two distinct label formulas
    private byte[][] getLabelFormulaBytes() {
        // Slot 0 holds the first label that parsed, and slot 1 the most recent later label,
        // cleared when it equals the first.
        byte[][] formulas = new byte[2][]; 
        
        int count = getSeriesCount();
        if (count == 0)
            return formulas;

        byte[] firstExpression = null;
        byte[] secondExpression = null;
        byte[] expression = null;
        FormulaParser firstFormula = null;
        FormulaParser currentFormula = null;
        for (int i = 0; i < count; i++) {
            // Example with labels A, B, A on three series: A fills slot 0, B fills slot 1, and
            // then the final A replaces B and is cleared as equal to the first, so only A remains.
            expression = getSeries(i).getLabelFormula().getBytes();
            if (expression != null) {
                // If the first candidate does not yield a parser, firstFormula stays null, and the
                // next non-null label is tried as the first again.
                if (firstFormula == null) {
                    firstExpression = expression;
                    firstFormula = FormulaParser.create(model.getWorkbook(), expression);
                    if (firstFormula != null) {
                        firstFormula.setChartFormula(true);
                        formulas[0] = firstExpression;
                    }
                } else {
                    // Slot 1 is overwritten on every later label, so it reflects only the last one
                    // and not every distinct one.
                    secondExpression = expression;
                    currentFormula = FormulaParser.create(model.getWorkbook(), expression);
                    if (currentFormula != null)
                        currentFormula.setChartFormula(true);
                    formulas[1] = secondExpression;
                    
                    // Equality is tested on the parsed FormulaParser objects, not on the raw
                    // bytes.
                    if (firstFormula != null && firstFormula.equals(currentFormula)) {
                    	secondExpression = null;
                    	formulas[1] = secondExpression;     
                    }
                }
            }
        }
    
        return formulas;
    }

    private byte[][] getSecondFormulaBytes() {
        int count = getSeriesCount();
        // Returns null rather than an empty array when there are no series, as
        // getThirdFormulaBytes does too.
        if (count == 0)
            return null;
        
        byte[][] formulas = new byte[count][];
        
        for (int i = 0; i < count; i++) {
            formulas[i] = getSeries(i).getSecondFormula().getBytes();
        }
        
        return formulas;
    }

    private byte[][] getThirdFormulaBytes() {
        int count = getSeriesCount();
        if (count == 0)
            return null;
        
        byte[][] formulas = new byte[count][];
        
        for (int i = 0; i < count; i++) {
            formulas[i] = getSeries(i).getThirdFormula().getBytes();
        }
        
        return formulas;
    }
 
    public FormulaParser[] getThirdFormulas() {
        byte[][] expressions = getThirdFormulaBytes();
        // Null means either no series or no series with second-slot bytes; callers never get an
        // empty array.
        if ( (expressions == null) || (expressions.length == 0) )
            return null;
        
        int len = expressions.length;
        ArrayList list = new ArrayList();
        for (int i = 0; i < len; i++) {
            // Series without third-formula bytes are dropped, so result positions do not line up
            // with series indices.
            if (expressions[i] != null) {
                list.add(FormulaParser.create(model.getWorkbook(), expressions[i]));
            }
        }
        
        if (list.size() == 0)
            return null;
        
        FormulaParser[] formulas = new FormulaParser[list.size()];
        for (int i = 0; i< list.size(); i++) {
            formulas[i] = (FormulaParser) list.get(i);
            // The null check keeps setChartFormula away from an entry that create did not fill.
            if (formulas[i] != null)
                formulas[i].setChartFormula(true);
        }
        
        return formulas;
    }
    
    /**
     * Returns an array of FormulaParser of the label of the series.
     * 
     * @return  the FormulaParser array of the label formula
     */
    public FormulaParser[] getLabelFormulas() {
        FormulaParser firstFormula = null;
        FormulaParser secondFormula = null;
        
        // Parsing is done again here from the chosen bytes, separately from the parsers built
        // while choosing them.
        byte[][] labels = getLabelFormulaBytes();
        
        if (labels[0] != null)
            firstFormula = FormulaParser.create(model.getWorkbook(), labels[0]);
        if (labels[1] != null)
            secondFormula = FormulaParser.create(model.getWorkbook(), labels[1]);
        if (firstFormula != null)
            firstFormula.setChartFormula(true);
        if (secondFormula != null)
            secondFormula.setChartFormula(true);
        
        // The array length is 2, 1, or the method returns null, depending on which label slots
        // produced a parser.
        if (firstFormula != null && secondFormula != null) {
            FormulaParser[] formulas = new FormulaParser[2];
            formulas[0] = firstFormula;
            formulas[1] = secondFormula;
            
            return formulas;
        } else if (firstFormula != null) {
            FormulaParser[] formulas = new FormulaParser[1];
            formulas[0] = firstFormula;
            
            return formulas;
        } else if (secondFormula != null) {
            FormulaParser[] formulas = new FormulaParser[1];
            formulas[0] = secondFormula;
            
            return formulas;
        }
        
        return null;
    }
    
    public FormulaParser[] getSecondFormulas() {
        byte[][] expressions = getSecondFormulaBytes();
        
        // Follows the same pattern as getThirdFormulas: skip null bytes, parse, flag as chart
        // formula, and return null when nothing is left.
        if ( (expressions == null) || (expressions.length == 0) )
            return null;
        
        int len = expressions.length;
        ArrayList list = new ArrayList();
        for (int i = 0; i < len; i++) {
            if (expressions[i] != null) {                
                list.add(FormulaParser.create(model.getWorkbook(), expressions[i]));
            }
        }
        
        if (list.size() == 0)
            return null;
        
        FormulaParser[] formulas = new FormulaParser[list.size()];
        for (int i = 0; i< list.size(); i++) {
            formulas[i] = (FormulaParser) list.get(i);
            if (formulas[i] != null)
                formulas[i].setChartFormula(true);            
        }
        
        return formulas;
    }

     protected ChartDocRecord createCopy()  {
        // Gives a fresh, empty instance bound to the same model; its series, entries and ranges
        // are not carried over here.
        return new ChartSeriesFormulas(model);
     }
    
     public Object clone() {
         // After the superclass clone, the model and parent model are set on the copy from this
         // instance.
         ChartSeriesFormulas cloned = (ChartSeriesFormulas) super.clone();
        cloned.setModel(model);
        cloned.setParentModel(parentModel);
         return cloned;
     }
     
     /**
      * Adjusts the references of all series formulas.
      */
     public void applyStyle(int command, RangeSelection source, int rowDiff, boolean isRow) {
         // Each of the four slots in every series is passed to FormulaUtil.adjustReferences with
         // this model's sheet index; the bytes are not stored back here.
         int count = getSeriesCount();
         byte[] firstFormula = null;
         byte[] secondFormula = null;
         byte[] labelFormula = null;
         byte[] thirdFormula = null;
         for (int i = 0; i < count; i++) {
             ChartSeries series = getSeries(i);
             firstFormula = series.getFirstFormula().getBytes();
             secondFormula = series.getSecondFormula().getBytes();
             labelFormula = series.getLabelFormula().getBytes();
             thirdFormula = series.getThirdFormula().getBytes();

             // A null slot is skipped, so series that lack a second, label or third formula are
             // left alone.
             if (firstFormula != null) {
                 FormulaUtil.adjustReferences(model.getWorkbook(), firstFormula, model.getSheetIndex(), command, source, rowDiff, isRow);
             }
             if (secondFormula != null) {
                 FormulaUtil.adjustReferences(model.getWorkbook(), secondFormula, model.getSheetIndex(), command, source, rowDiff, isRow);
             }

             if (labelFormula != null) {
                 FormulaUtil.adjustReferences(model.getWorkbook(), labelFormula, model.getSheetIndex(), command, source, rowDiff, isRow);
             }
             if (thirdFormula != null) {
                 FormulaUtil.adjustReferences(model.getWorkbook(), thirdFormula, model.getSheetIndex(), command, source, rowDiff, isRow);
             }
         }
     }
     
     public void replaceAttr(int fromSheet, RangeSelection moved, int toSheet, RangeSelection target) {

         // Unlike applyStyle, each replaced byte array is stored back into the series, and its
         // recorded length is reset to match.
         int count = getSeriesCount();
         byte[] firstFormula = null;
         byte[] secondFormula = null;
         byte[] labelFormula = null;
         byte[] thirdFormula = null;
         for (int i = 0; i < count; i++) {
             ChartSeries series = getSeries(i);
             firstFormula = series.getFirstFormula().getBytes();
             secondFormula = series.getSecondFormula().getBytes();
             labelFormula = series.getLabelFormula().getBytes();
             thirdFormula = series.getThirdFormula().getBytes();

             if (firstFormula != null) {
                 series.getFirstFormula().setBytes(FormulaUtil.replaceReferences(model.getWorkbook(), firstFormula, model.getSheetIndex(), fromSheet, moved, toSheet, target));
                 // The length is read from the newly set bytes, because the replacement may differ
                 // in size from the old expression.
                 series.getFirstFormula().setLength((short)series.getFirstFormula().getBytes().length);
             }
             if (secondFormula != null) {
                 series.getSecondFormula().setBytes(FormulaUtil.replaceReferences(model.getWorkbook(), secondFormula, model.getSheetIndex(), fromSheet, moved, toSheet, target));
                 series.getSecondFormula().setLength((short)series.getSecondFormula().getBytes().length);
             }

             if (labelFormula != null) {
                 series.getLabelFormula().setBytes(FormulaUtil.replaceReferences(model.getWorkbook(), labelFormula, model.getSheetIndex(), fromSheet, moved, toSheet, target));
                 series.getLabelFormula().setLength((short)series.getLabelFormula().getBytes().length);
             }
             if (thirdFormula != null) {
                 series.getThirdFormula().setBytes(FormulaUtil.replaceReferences(model.getWorkbook(), thirdFormula, model.getSheetIndex(), fromSheet, moved, toSheet, target));
                 series.getThirdFormula().setLength((short)series.getThirdFormula().getBytes().length);
             }
         }
     }
     
     public void setAttr(int sheetIndex, RangeSelection range) {
        // Runs the same four-slot walk but uses the given sheet index instead of the model's own.
        int count = getSeriesCount();
        byte[] firstFormula, secondFormula, labelFormula, thirdFormula;
    	firstFormula = secondFormula = labelFormula = thirdFormula = null;

        for (int i=0; i<count; i++) {     
            ChartSeries series = getSeries(i);
            firstFormula = series.getFirstFormula().getBytes();
            secondFormula = series.getSecondFormula().getBytes();
            labelFormula = series.getLabelFormula().getBytes();
            thirdFormula = series.getThirdFormula().getBytes();
            
            if (firstFormula != null)
               FormulaUtil.updateReferences(model.getWorkbook(), firstFormula, sheetIndex, range);
            if (secondFormula != null)
                FormulaUtil.updateReferences(model.getWorkbook(), secondFormula, sheetIndex, range);
            
            if (labelFormula != null)
                FormulaUtil.updateReferences(model.getWorkbook(), labelFormula, sheetIndex, range);
            if (thirdFormula != null)
                FormulaUtil.updateReferences(model.getWorkbook(), thirdFormula, sheetIndex, range);
        }
    }

    private void shiftFormulaBytes(byte[] formula, int type, int param) {
        // A negative param shifts references back, and zero or a positive value shifts them
        // forward; type is passed through unchanged.
        if (param < 0)
            FormulaUtil.shiftReferencesBack(model.getWorkbook(), formula, type);
        else
            FormulaUtil.shiftReferencesForward(model.getWorkbook(), formula, type);
    }

    /**
     * Updates the value counts of all series and refreshes the entries.
     */
    public void clearAll() {
        // For every series, both the value count and the category count are set to the number of
        // values that getValues returns for that index, or zero when it returns null.
        int count = getSeriesCount();
        Double[] values = null;
        for (int i = 0; i < count; i++) {
            ChartSeries series = getSeries(i);
            values = getValues(i);

            // The counts are cast to short.
            series.getValueInfo().setValueCount((short)(values == null ? 0 : values.length));
            series.getValueInfo().setCategoryCount((short)(values == null ? 0 : values.length));
        }

        // Entries are refreshed only after all series counts have been updated.
        refreshEntries();
    }

    public FormulaParser[] getAllFormulas() {
        // Results are joined in a fixed order: first formulas, then labels, then second, then
        // third.
        FormulaParser[] firstFormulas = getFirstFormulas();
        FormulaParser[] labelFormulas = getLabelFormulas();
        FormulaParser[] secondFormulas = getSecondFormulas();
        FormulaParser[] thirdFormulas = getThirdFormulas();
        
        FormulaParser[] formulas = null;        
        ArrayList list = new ArrayList();
        
        // Each part may be null and is then skipped; the null check later in the method guards any
        // null entries inside an array.
        if (firstFormulas != null) {
            for (int i = 0; i < firstFormulas.length; i++) {
                list.add(firstFormulas[i]);
            }
        }
        
        if (labelFormulas != null) {
            for (int i = 0; i < labelFormulas.length; i++) {
                list.add(labelFormulas[i]);
            }
        }
        
        if (secondFormulas != null) {
            for (int i = 0; i < secondFormulas.length; i++) {
                list.add(secondFormulas[i]);
            }
        }
        
        if (thirdFormulas != null) {
            for (int i = 0; i < thirdFormulas.length; i++) {
                list.add(thirdFormulas[i]);
            }
        }
        
        // Null is returned instead of an empty array when no part gave any parser.
        if (list.size() == 0)
            return null;
        
        formulas = new FormulaParser[list.size()];
        // setChartFormula is applied again here, even though each part already flagged its own
        // parsers.
        for (int i = 0; i< list.size(); i++) {
            formulas[i] = (FormulaParser) list.get(i);
            if (formulas[i] != null)
                formulas[i].setChartFormula(true);            
        }
        
        return formulas;
    }

    public FormulaParser[] getFirstFormulas() {
        FormulaParser[] formulas = null;
        
        // getFirstFormulaBytes can return an empty array, which is handled like null here.
        byte[][] expressions = getFirstFormulaBytes();
        if ( (expressions == null) || (expressions.length == 0) )
            return null;
        
        int len = expressions.length;
        formulas = new FormulaParser[len];
        ArrayList list = new ArrayList();
        for (int i = 0; i < len; i++) {
            // Only rows with bytes are parsed, so the result is shorter than the series count when
            // some series have no first formula.
            if (expressions[i] != null) {                
                list.add(FormulaParser.create(model.getWorkbook(), expressions[i]));
            }
        }
        
        if (list.size() == 0)
            return null;
        
        formulas = new FormulaParser[list.size()];
        for (int i = 0; i< list.size(); i++) {
            formulas[i] = (FormulaParser) list.get(i);
            if (formulas[i] != null)
                formulas[i].setChartFormula(true);            
        }
        
        return formulas;
    }

    public ArrayList collectFormulaBytes() {
        // Raw bytes are gathered in the same slot order as getAllFormulas, with the label slot
        // already reduced to at most two entries.
        ArrayList list = new ArrayList();
        byte[][] firstExpressions = getFirstFormulaBytes();
        byte[][] labelExpressions = getLabelFormulaBytes();
        byte[][] secondExpressions = getSecondFormulaBytes();
        byte[][] thirdExpressions = getThirdFormulaBytes();        
        
        // addNonNullBytes handles the null arrays that the second and third getters return for
        // zero series.
        addNonNullBytes(list, firstExpressions);
        addNonNullBytes(list, labelExpressions);
        addNonNullBytes(list, secondExpressions);
        addNonNullBytes(list, thirdExpressions);
        
        return list;
    }

    /**
     * @return -1 if the series index is smaller 1 if it is large 0 if the series index is same
     */
    public int compareTo(Object o) {
        // Series indices are compared; a lower index sorts first.
        if (o instanceof ChartSeriesFormulas) {
            ChartSeriesFormulas other = (ChartSeriesFormulas) o;
            if (other.getSeriesIndex() > getSeriesIndex())
                return -1;
            else if (other.getSeriesIndex() < getSeriesIndex())
                return 1;
            else
                return 0;
        }
        // Any object of another type is ranked as smaller than this one.
        return 1;
    }

	@Override
	public int getCount() {
		// The value returned is the model's sheet index.
		return model.getSheetIndex();
	}

	@Override
	public CellArea[] getRanges() {
		return store.getRanges();
	}

	@Override
	public void setRanges(CellArea[] ranges) {
		store.setRanges(ranges);
	}

	@Override
	public boolean isEmpty() {
		// Depends only on the range store, not on the series or entries.
		return store.isEmpty();
	}

	@Override
	public void setDirty(boolean dirty) {
		// Only the range store's flag changes; series formulas and entries are left as they are.
		store.setDirty(dirty);
	}
}
