/*
 * Finds outline groups implied by formulas in the sheet's selection, and raises, lowers or clears
 * outline levels on rows and columns. collectBorders scans the clipped selection twice. The row
 * pass feeds each formula cell to buildBorder, which marks same-column references through a
 * RangeBitmapBuilder and filters the spans in mergeBorders; the column pass does the same with
 * same-row references. Within each pass, the first formula whose first reference lies in its own
 * column or row sets the sheet's summary-below or summary-right flag, and buildBorder and
 * hasBlockingBorder then read that shared flag. Groups come out as (position, RowGroup) pairs with
 * one-based bounds, the form addBorders and takeBorders take, since both subtract one to index the
 * sheet.
 */
package com.tf.calc.doc;

import com.tf.calc.doc.exception.MultipleRangeException;
import com.tf.calc.doc.exception.NoResultException;
import com.tf.cvcalc.base.util.IndexRange;
import com.tf.cvcalc.doc.AreaReference;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.ColumnGroup;
import com.tf.cvcalc.doc.ColumnInfoTable;
import com.tf.cvcalc.doc.ExternalAreaReference;
import com.tf.cvcalc.doc.RangeSelection;
import com.tf.cvcalc.doc.RowGroup;
import com.tf.cvcalc.doc.RowGroupList;
import com.tf.cvcalc.doc.RowOutline;
import com.tf.cvcalc.doc.RowRecord;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.SheetAction;
import com.tf.cvcalc.doc.SheetAreaReference;

import java.util.ArrayList;

public class BorderCalculator extends SheetAction {

    public BorderCalculator(Sheet spreadsheet) {
        super(spreadsheet);
    }

    /**
     * Returns two lists, row groups first and column groups second, each holding alternating
     * Integer positions and RowGroups. Throws MultipleRangeException for a multi-range selection,
     * and NoResultException when neither pass finds a group; by then the passes may already have
     * changed the sheet's summary flags.
     */
    public ArrayList[] collectBorders()
            throws MultipleRangeException,
            NoResultException {

        CellRange cellRg = sheet.getSelection();
        if (cellRg.getRangeCount() > 1) throw new MultipleRangeException();

        RangeSelection select = cellRg.getRanges()[0];

        if (select.isEntireSheet()) {
            select = new RangeSelection(0, 0, RangeSelection.MAX_ROW, RangeSelection.MAX_COLUMN);
        }

        int startRow = select.getFirstRow();
        int endRow = select.getLastRow();
        int startCol = select.getFirstColumn();
        int endCol = select.getLastColumn();

        // limit to the used area of the sheet
        startRow = Math.max(startRow, sheet.getFirstRow());
        endRow = Math.min(endRow, sheet.getLastRow());
        startCol = Math.max(startCol, sheet.getFirstColumn());
        endCol = Math.min(endCol, sheet.getLastColumn());

        ArrayList borders = new ArrayList();
        ArrayList altBorders = new ArrayList();

        // The row pass runs first. Each pass records at most one pair per row or column, and
        // select, not the clipped bounds, is what cells and spans are tested against. If the
        // selection lies outside the used area, a start exceeds its end, neither loop runs, and
        // NoResultException follows.
        collectRowBorders(select, startRow, endRow, startCol, endCol, borders);
        collectColumnBorders(select, startRow, endRow, startCol, endCol, altBorders);

        if (borders.size() == 0 && altBorders.size() == 0) {
            throw new NoResultException();
        }

        // This runs only after both passes because it reads the summary flags they set.
        adjustBorders(sheet.isSummaryBelow(), borders);
        adjustBorders(sheet.isSummaryRight(), altBorders);

        return new ArrayList[] { borders, altBorders };
    }

    /**
     * Entries come in pairs: Integer at i, RowGroup at i+1. With summaryAfter, group 3..7 at pos 8
     * becomes 4..8. Otherwise, group 3..7 at pos 2 becomes 4..8.
     */
    private void adjustBorders(boolean summaryAfter, ArrayList all) {
        // Positions are zero-based and the results one-based. With the summary after the data, the
        // group ends on the row just before the summary; otherwise it starts on the row just after
        // it.
        for (int i = 0; i < all.size();) {
            Integer pos = (Integer) all.get(i++);
            RowGroup rowGroup = (RowGroup) all.get(i++);

            if (summaryAfter) {
                rowGroup.setStart(rowGroup.getStart() + 1);
                rowGroup.setEnd(pos.intValue());
            } else {
                rowGroup.setStart(pos.intValue() + 2);
                rowGroup.setEnd(rowGroup.getEnd() + 1);
            }
        }
    }

    /**
     * Chains a new group onto any recorded group that ends on the position just before it by
     * taking over that group's start; recorded 3..5 and new 6..9 make the new group 3..9. Only odd
     * indexes are read, since even ones hold positions.
     */
    private void linkBorder(ArrayList all, RowGroup group) {
        for (int i = 1; i < all.size(); i += 2) {
            RowGroup borderInfo = (RowGroup) all.get(i);
            if (borderInfo.getEnd() + 1 == group.getStart()) {
                group.setStart(borderInfo.getStart());
            }
        }
    }

    /**
     * Mirrors collectRowBorders with columns outer and rows inner: a first reference left of the
     * cell (4) sets summary-right true, one right of it (8) sets it false, and at most one group
     * is recorded per column, keyed by the cell's column index.
     */
    private void collectColumnBorders(RangeSelection rg, int startRow, int endRow,
                              int startCol, int endCol, ArrayList borders) {

        boolean s = true;
        for (int c = startCol; c <= endCol; c++) {
            for (int r = startRow; r <= endRow; r++) {
                com.tf.cvcalc.base.util.Cell ce = sheet.getCell(r, c);
                if (ce.isFormula()) {
                    Cell cell = (Cell) ce;
                    AreaReference[] refs = cell.getRanges();

                    if (s) {
                        byte br = getBorderSide(cell, refs[0]);
                        if (br == 4 && s) {
                            sheet.setSummaryRight(true);
                            s = false;
                        } else if (br == 8 && s) {
                            sheet.setSummaryRight(false);
                            s = false;
                        }
                    }
                    RowGroup merged = buildBorder(rg, cell, false);
                    if (merged != null) {
                        linkBorder(borders, merged);
                        borders.add(new Integer(cell.getColIndex()));
                        borders.add(merged);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Rows are walked outer and columns inner. Each formula's first reference is tested until one
     * lies in the cell's own column, above (1, summary below) or below (2, summary above); later
     * formulas leave the flag alone. The first formula cell in a row that yields a group ends that
     * row's scan, keyed by the cell's row index.
     */
    private void collectRowBorders(RangeSelection rg, int startRow, int endRow,
                               int startCol, int endCol, ArrayList borders) {

        boolean s = true;
        for (int r = startRow; r <= endRow; r++) {
            for (int c = startCol; c <= endCol; c++) {
                com.tf.cvcalc.base.util.Cell ce = sheet.getCell(r, c);
                if (ce.isFormula()) {
                    Cell cell = (Cell) ce;
                    AreaReference[] refs = cell.getRanges();

                    if (s) {
                        byte br = getBorderSide(cell, refs[0]);
                        if (br == 1 && s) {
                            sheet.setSummaryBelow(true);
                            s = false;
                        } else if (br == 2 && s) {
                            sheet.setSummaryBelow(false);
                            s = false;
                        }
                    }
                    RowGroup merged = buildBorder(rg, cell, true);
                    if (merged != null) {
                        // Linking happens before the pair is added, so the new group is compared
                        // only with groups from earlier rows.
                        linkBorder(borders, merged);
                        borders.add(new Integer(cell.getRowIndex()));
                        borders.add(merged);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns null for a cell outside rg. Only references on the side chosen by the current
     * summary flag are marked. A single-column reference counts in the row pass, and a
     * single-row reference in the column pass.
     */
    private RowGroup buildBorder(RangeSelection rg, Cell cell, boolean byRows) {
        int r = cell.getRowIndex();
        int c = cell.getColIndex();
        AreaReference[] refs = cell.getRanges();

        if (!rg.containsCell(r, c)) return null;

        RangeBitmapBuilder builder = new RangeBitmapBuilder(this, byRows);
        // br ORs the side codes of all references. The codes are separate bits, so 3 means
        // references above and below in the cell's column, and 12 means references left and right
        // in its row.
        byte br = 0;

        for (int i = 0; i < refs.length; i++) {
            byte br2 = getBorderSide(cell, refs[i]);
            br |= br2;

            if (byRows &&
                (refs[i].getFirstColumn() == refs[i].getLastColumn()) &&
                (refs[i].getFirstColumn() == c)) {

                // Example with summary below set: a formula at row 10 of column C referencing
                // C3:C9 gets side 1 and is marked, while a reference to C11:C15 gets side 2 and is
                // skipped.
                if ((br2 == 1 && sheet.isSummaryBelow()) ||
                    (br2 == 2 && !sheet.isSummaryBelow())) {

                    builder.mark(refs[i]);
                }
            } else if (!byRows &&
                       (refs[i].getFirstRow() == refs[i].getLastRow()) &&
                       (refs[i].getFirstRow() == r)) {

                if ((br2 == 4 && sheet.isSummaryRight()) ||
                    (br2 == 8 && !sheet.isSummaryRight())) {

                    builder.mark(refs[i]);
                }
            }
        }

        RowGroupList temp = null;
        // only when the references do not point both ways
        if ((byRows && br != 3) ||
            (!byRows && br != 12)) {

            temp = builder.toRanges();
        }

        // A null temp makes mergeBorders return null, so a cell with references on both sides
        // yields no group.
        return mergeBorders(rg, byRows, r, c, temp);
    }

    /**
     * Keeps each span lying inside rg's rows (or columns) that passes hasBlockingBorder at the
     * cell's column (or row), joining kept spans with union, starting from a copy of the first.
     * Returns null when temp is null or empty or no span is kept.
     */
    private RowGroup mergeBorders(RangeSelection rg, boolean byRows,
                                  int r, int c, RowGroupList temp) {
        RowGroup merged = null;
        int size = 0;

        if (null != temp)  size += temp.count();
        if (size < 1) return merged;

        for (int x = 0; x < temp.count(); x++) {
            RowGroup span = temp.get(x);
            if ((byRows && rg.containsRows(span.getStart(), span.getEnd())
                 && hasBlockingBorder(c, span, true, rg))
                || (!byRows && rg.containsColumns(span.getStart(), span.getEnd())
                    && hasBlockingBorder(r, span, false, rg))) {
                if (merged == null) {
                    merged = span.copy();
                } else {
                    merged = merged.union(span);
                }
            }
        }
        return merged;
    }

    /**
     * Returns false, rejecting the span, when a formula in the span at column pos (rows), or
     * anywhere in row pos (columns), references a run of more than one cell in that same column or
     * row that ends right before the formula and whose first row or column is not covered by with.
     * The test applies only while summary-below or summary-right is set. Missing rows are skipped
     * in the row case; a missing row gives true in the column case.
     */
    private boolean hasBlockingBorder(int pos, RowGroup rg, boolean byRows, RangeSelection with) {

        if (byRows) {
            for (int r = rg.getStart(); r <= rg.getEnd(); r++) {
                RowRecord row = sheet.getRow(r);
                if (null == row) continue;
                com.tf.cvcalc.base.util.Cell cell = row.getCell(pos);
                if (cell.isFormula()) {
                    Cell formulaCell = (Cell) cell;
                    AreaReference[] refs = formulaCell.getRanges();

                    for (int x = 0; x < refs.length; x++) {
                        // For example, with summary below, a formula at row 20 of column pos that
                        // references rows 5..19 of that column rejects the span when row 5 lies
                        // outside the selection.
                        if (sheet.isSummaryBelow() && refs[x].getFirstColumn() == pos && refs[x].getLastColumn() == pos
                            && refs[x].getFirstRow() < refs[x].getLastRow()
                            && refs[x].getLastRow() + 1 == formulaCell.getRowIndex()
                            && !with.covers(refs[x].getFirstRow())) {

                            return false;
                        }
                    }
                }
            }
        } else {
            RowRecord row = sheet.getRow(pos);
            if (null == row) return true;
            IndexRange columnRange = row.getColumnRange();
            for (int c = columnRange.getStart(); c <= columnRange.getEnd(); c++) {
                com.tf.cvcalc.base.util.Cell cell = row.getCell(c);
                if (cell.isFormula()) {
                    Cell formulaCell = (Cell) cell;
                    AreaReference[] refs = formulaCell.getRanges();

                    for (int x = 0; x < refs.length; x++) {
                        if (sheet.isSummaryRight() && refs[x].getFirstRow() == pos && refs[x].getLastRow() == pos
                            && refs[x].getFirstColumn() < refs[x].getLastColumn()
                            && refs[x].getLastColumn() + 1 == formulaCell.getColIndex()
                            && !with.containsColumns(refs[x].getFirstColumn(), refs[x].getFirstColumn())) {

                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /*
     * 1 or 2: a single-column reference in the cell's column, above or below the cell;
     * 4 or 8: a single-row reference in the cell's row, left or right of the cell;
     * 0 otherwise.
     */
    private byte getBorderSide(Cell cell, AreaReference ref) {
        // Array formulas and ExternalAreaReference or SheetAreaReference references always give 0.
        byte ret = 0;
        if (cell.isArrayFormula() || ref instanceof ExternalAreaReference
            || ref instanceof SheetAreaReference) return ret;

        int row = cell.getRowIndex();
        int col = cell.getColIndex();

        int columnSpan = ref.getLastColumn() - ref.getFirstColumn();
        int rowSpan = ref.getLastRow() - ref.getFirstRow();

        if (columnSpan > 0 && rowSpan > 0) {
            return 0;
        }
        // The column test runs first, and 2 also covers a reference that reaches the cell's own
        // row. For a cell at row 10, column 2: rows 3..9 of column 2 give 1, and rows 10..15 give
        // 2.
        if (columnSpan == 0 && ref.getFirstColumn() == col) {
            if (row > ref.getLastRow()) {
                ret = 1;
            } else {
                ret = 2;
            }
            return ret;
        }
        if (rowSpan == 0 && ref.getFirstRow() == row) {
            if (col > ref.getLastColumn()) {
                ret = 4;
            } else {
                ret = 8;
            }
            return ret;
        }
        return ret;
    }

    /**
     * Collapses every selection to one line, then raises the level by one over the first
     * selection's rows (across) or columns, passing one-based bounds as addBorders expects.
     */
    public void insertBorders(CellRange rg, boolean across) {
        normalizeRange(rg, across);

        RangeSelection[] sel = rg.getRanges();
        RowGroup rowGroup = null;

        if (across) {
            rowGroup = new RowGroup(sel[0].getFirstRow() + 1, sel[0].getLastRow() + 1);
        } else {
            rowGroup = new RowGroup(sel[0].getFirstColumn() + 1, sel[0].getLastColumn() + 1);
        }
        addBorders(rowGroup, across);
    }

    /**
     * Changes the selections in place: across keeps each selection's rows and cuts it to its first
     * column; otherwise it keeps the columns and cuts it to its first row.
     */
    private void normalizeRange(CellRange rg, boolean across) {
        RangeSelection sel[] = rg.getRanges();
        if (across) {
            for (int i = 0; i < sel.length; i++) {
                sel[i].setEndColumn(sel[i].getFirstColumn());
            }
        } else {
            for (int i = 0; i < sel.length; i++) {
                sel[i].setEndRow(sel[i].getFirstRow());
            }
        }
    }

    /**
     * Prepares the range the same way as insertBorders but lowers levels through takeBorders,
     * returning the runs of positions whose level actually dropped.
     */
    public CellRange shiftRange(CellRange rg, boolean across) {
        normalizeRange(rg, across);

        RangeSelection[] sel = rg.getRanges();
        RowGroup rowGroup = null;

        if (across) {
            rowGroup = new RowGroup(sel[0].getFirstRow() + 1, sel[0].getLastRow() + 1);
        } else {
            rowGroup = new RowGroup(sel[0].getFirstColumn() + 1, sel[0].getLastColumn() + 1);
        }
        return takeBorders(rowGroup, across);
    }

    /**
     * Sets to zero the level of every column info in the column table's range and of every
     * existing row's outline in the used rows, then asks the layout to update.
     */
    public void refreshBorders() {
        ColumnInfoTable cols = sheet.getColumnInfos();

        int startCol = cols.getFirstColumn();
        int endCol = cols.getLastColumn();

        for (int c = startCol; c <= endCol; c++) {
            ColumnGroup infos = cols.getColumnInfo(c);
            if (null != infos) infos.setLevel((byte) 0);
        }

        int startRow = sheet.getFirstRow();
        int endRow = sheet.getLastRow();
        for (int r = startRow; r <= endRow; r++) {
            RowRecord row = sheet.getRow(r);
            if (null != row) {
                RowOutline outline = row.getOutlineInfo();
                if (null != outline) outline.setLevel((byte) 0);
            }
        }

        sheet.getLayout().update();
    }

    /**
     * Expects a one-based group. Each existing row or column info above level 0 drops by one and
     * has its slot flagged for toRanges; missing ones and level-0 ones are left alone and
     * unflagged.
     */
    public CellRange takeBorders(RowGroup rowGroup, boolean workRows) {
        int startPos = rowGroup.getStart() - 1;
        int endPos = rowGroup.getEnd() - 1;
        // One flag per position: group 4..8 gives five slots, for sheet indexes 3..7.
        boolean[] updated = new boolean[rowGroup.getEnd() - (rowGroup.getStart()) + 1];

        if (workRows) {
            RowRecord row = null;
            for (int i = startPos; i <= endPos; i++) {
                row = sheet.getRow(i);
                if (row == null) {
                    continue;
                }
                RowOutline outline = row.getOutlineInfo();
                byte level = outline.getLevel();
                if (level > 0) {
                    outline.setLevel((byte) (level - 1));
                    updated[i - (rowGroup.getStart() - 1)] = true;
                }
            }
        } else {
            ColumnGroup columnInfo = null;
            ColumnInfos infos = (ColumnInfos) sheet.getColumnInfos();
            infos.split(new CellRange(0, startPos, 0, endPos), false);
            // After the split, the walk jumps past each info's range end, so an info covering
            // several columns is lowered once.
            for (int i = startPos; i <= endPos;) {
                columnInfo = infos.getColumnInfo(i);
                if (columnInfo == null) {
                    i++;
                    continue;
                }

                byte level = columnInfo.getLevel();
                if (level > 0) {
                    columnInfo.setLevel((byte) (level - 1));
                    updated[i - (rowGroup.getStart() - 1)] = true;
                }
                i = columnInfo.getRange().getEnd() + 1;
            }
        }
        return toRanges(updated, rowGroup.getStart() - 1, workRows);
    }

    /**
     * Turns each run of true flags into a RangeSelection at column 0 whose rows are the run's
     * slots plus off. Flags F,T,T,F,T with off 4 give rows 5..6 and 8..8.
     */
    private CellRange toRanges(boolean[] updated, int off, boolean rows) {
        RangeSelection temp = null;
        CellRange ranges = new CellRange();
        for (int i = 0; i < updated.length; i++) {
            if (temp == null && updated[i]) {
                temp = new RangeSelection(i + off, 0, i + off, 0);
            } else if (temp != null && updated[i]) {
                temp.setEndRow(i + off);
            } else if (temp != null && !updated[i]) {
                ranges.add((RangeSelection) temp.clone());
                temp = null;
            }
        }
        if (temp != null) ranges.add(temp);
        return ranges;
    }

    /**
     * Raises the level by one on every row of a one-based group, creating missing rows, or on each
     * column info over it, jumping past each info's range so it is raised once; a level of 9 stays
     * 9.
     */
    public void addBorders(RowGroup rowGroup, boolean workRows) {
        int newLevel = 0;
        int startPos = rowGroup.getStart() - 1;
        int endPos = rowGroup.getEnd() - 1;

        if (workRows) {
            RowRecord row = null;
            for (int i = startPos; i <= endPos; i++) {
                row = sheet.getRow(i);
                if (row == null) {
                    row = sheet.createRow(i);
                }
                RowOutline outline = row.getOutlineInfo();
                byte level = outline.getLevel();
                if ((newLevel = level + 1) > 9) {
                    // nothing to do here
                } else {
                    row.getOutlineInfo().setLevel((byte) newLevel);
                }
            }
        } else {
            ColumnGroup infos = null;
            ColumnInfos cols = (ColumnInfos) sheet.getColumnInfos();
            cols.split(new CellRange(0, startPos, 0, endPos), false);
            for (int i = startPos; i <= endPos;) {
                infos = cols.getColumnInfo(i);
                if ((newLevel = infos.getLevel() + 1) > 9) {
                    // nothing to do here
                } else {
                    infos.setLevel((byte) newLevel);
                }
                i = infos.getRange().getEnd() + 1;
            }
        }
    }
}
