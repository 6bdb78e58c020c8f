/*
 * Keeps one auto-filter column's criteria range in step with its filter's header row. The
 * constructor registers the column as a property listener on the book, so the book holds it until
 * unregisterListener is called. propertyChange ignores events from any other source or with any
 * other property name. The index set by setRange is the column's offset from the header's first
 * column and is reused each time the header moves.
 */
package com.tf.calc.doc;

import com.tf.cvcalc.doc.AttributeRecord;
import com.tf.cvcalc.doc.FilterColumn;
import com.tf.cvcalc.doc.FilterSetBase;
import com.tf.cvcalc.doc.RangeSelection;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * A column of an auto-filter, made by FilterSet.newColumnFilter: one show/hide flag per data row,
 * its criteria range (the header cell, or the merged region holding it) and its attribute record.
 * From its creation until unregisterListener it listens to the book for its filter's button
 * updates and moves its criteria range onto the header row they name.
 */
public class SortCommand extends FilterColumn implements PropertyChangeListener {
    private final FilterSet owner;
    private AttributeRecord attributes;
    private RangeSelection range;
    private int index;

    /** A column of owner with size data rows, all shown, listening to owner's book. */
    public SortCommand(FilterSet owner, int size) {
        super(size);
        this.owner = owner;
        // The listener is added before any range exists, so getRange returns null until setRange
        // or a button event sets it.
        owner.getDocument().getWorkbook().addPropertyChangeListener(this);
    }

    public AttributeRecord getAttributes() {
        return attributes;
    }

    public void setAttributes(AttributeRecord attributes) {
        this.attributes = attributes;
    }

    /** The criteria range: the header cell of the column or the merged region holding it. */
    public RangeSelection getRange() {
        return range;
    }

    /** Sets the criteria range and the column's offset in the filter range. */
    public void setRange(RangeSelection range, int index) {
        this.range = range;
        this.index = index;
    }

    /** Stops listening to the book (the column was dropped or the filter refreshed). */
    public void unregisterListener() {
        owner.getDocument().getWorkbook().removePropertyChangeListener(this);
    }

    /**
     * On its filter's button update, takes the header cell of its column in the header row given
     * (or the merged region holding it) as its criteria range.
     */
    public void propertyChange(PropertyChangeEvent event) {
        // Only this column's own filter set may be the source, so button events of another filter
        // on the same book are dropped.
        if (event.getSource() != owner || !FilterSetBase.BUTTONS.equals(event.getPropertyName()))
            return;
        RangeSelection header = (RangeSelection) event.getNewValue();
        int row = header.getFirstRow();
        // Example: a header starting at row 4, column 2 with index 3 puts the criteria cell at row
        // 4, column 5.
        int col = header.getFirstColumn() + index;
        RangeSelection crit = owner.getDocument().getMergeModel().getRegionAt(row, col);
        // When a merged region covers that cell, the whole region becomes the criteria range.
        setRange(crit != null ? crit : new RangeSelection(row, col, row, col), index);
    }
}
