/*
 * Reorders the lines of a rectangular sheet range, rows or columns, by up to three keys, one per
 * registered SortListener, and moves outline groups, formulas and cell store entries along with
 * the lines. sort clamps the range to the sheet's used extent, checks that merged blocks are
 * uniform and saves each cell through a MoveRecord. It then calls sortPath for the first key over
 * the whole span, and for each later key over every run of equal values the level before returned.
 * sortPath sets paths to the identity, queues outline groups in pendingMoves, and runs an exchange
 * sort that swaps cell data through swapLines and records the permutation in paths. It then places
 * the queued groups, shifts formula references, moves store entries by paths and notifies the
 * view. paths, pathBase, pendingMoves, movedIndices, groups and the summary flags are shared by
 * these methods and rebuilt or reset on each sortPath call, so calls on one instance must not
 * overlap.
 */
package com.tf.calc.doc.util;

import com.tf.calc.doc.BorderCalculator;
import com.tf.calc.doc.Cell;
import com.tf.calc.doc.CalcWorkbook;
import com.tf.calc.doc.ColumnInfos;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.doc.exception.ReferenceException;
import com.tf.calc.doc.exception.SortException;
import com.tf.calc.doc.formula.FormulaChecker;
import com.tf.calc.doc.formula.FormulaUtil;
import com.tf.calc.doc.formula.calculation.CalcEngine;
import com.tf.common.debug.DebugFlags;
import com.tf.cvcalc.base.PropertyEvent;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.FormatKind;
import com.tf.cvcalc.base.format.StyleModel;
import com.tf.cvcalc.base.util.CellConstant;
import com.tf.cvcalc.base.util.CellImpl;
import com.tf.cvcalc.doc.CollatorFactory;
import com.tf.cvcalc.doc.ColumnGroup;
import com.tf.cvcalc.doc.FormulaParser;
import com.tf.cvcalc.doc.RangeSelection;
import com.tf.cvcalc.doc.RowGroup;
import com.tf.cvcalc.doc.RowRecord;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.CellEntry;
import com.tf.cvcalc.doc.CellStore;
import com.tf.cvcalc.doc.util.SortCollator;
import com.tf.cvcalc.view.ViewNotifier;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Sorter bound to one sheet and its workbook. The sort keys come from the listeners in the order
 * they were added, and the custom order and case flag set how two values compare.
 */
public
class CellSorter implements CellConstant {
    public static final boolean ENABLED = true;
    public static final boolean DISABLED = !ENABLED;
    // Type rank constants
    private static final byte 
        NUMBER_RANK = 0, TEXT_RANK = 1, 
        OTHER_RANK = 2, BLANK_RANK = 3;
    
    /**
     * Ranks used when sorting descending. compareValues negates the value comparison for
     * descending sorts but subtracts these ranks without negating them, so this table alone sets
     * the type order there: other, then text, then numbers. Blanks keep rank 3 in both tables, so
     * they come last either way.
     */
    private static final byte 
        OTHER_RANK_DESC = 0, TEXT_RANK_DESC = 1, 
        NUMBER_RANK_DESC = 2, BLANK_RANK_DESC = 3;

    /**
     * Static, so every sorter shares one collator. compareRaw fetches it again from
     * CollatorFactory and sets its case sensitivity before each comparison, so no setting carries
     * over from an earlier call.
     */
    private static transient SortCollator collator = null;
    /**
     * A value of exactly one character found in this list is ordered by its index here rather than
     * by the collator, when the other value is also such a character. For example "-" (index 0)
     * sorts before "=" (index 13) in raw order.
     */
    public static final char[] SPECIAL_CHARS = new char[] { 
        '-', '_', '!', '#', '$', '%', '&', '(', ')', '*', '@', '^', '+', '='
    };
    public static final boolean ON = true;
    public static final boolean OFF = !ON;
    /**
     * Holds the listeners.
     */
    private Vector listeners = new Vector(3);
    
    /**
     * Holds the current SheetDocument.
     */
    private SheetDocument sheet = null;
    /**
     * Holds the current CalcWorkbook.
     */
    private CalcWorkbook workbook = null;
    
    /**
     * Holds the custom order.
     */
    private String customOrder[] = null;
    /**
     * Flag for the sort order.
     */
    private boolean byRows = true;
    /**
     * Flag for case relevance.
     */
    private boolean sensitiveCompare = true;
    
    /**
     * The width of a merged block, the step between columns.
     */
    private transient int blockWidth = 1;
    /**
     * The height of a merged block, the step between rows.
     */
    private transient int blockHeight = 1;
    /**
     * Whether the type order decides a comparison, so that values are not compared.
     * Notes: This is a side effect in the compareKinds method.
     */
    private transient boolean kindOrderDecides = false;
    /**
     * The style model for the document.
     */
    private transient StyleModel styleModel = null;
    
    /**
     * Permutation of the span being sorted: paths[k] is the line recorded for position pathBase +
     * k. setPaths starts it as the identity, swapLines exchanges entries, and adjustFormulas and
     * rebuildCells read it to move formulas and store entries.
     */
    private transient int [] paths;
    /**
     * First line of the span covered by paths; toOffset subtracts it to turn a line into an index
     * into paths.
     */
    private transient int pathBase;
    /**
     * Alternating list filled by moveGroupRows and moveGroupCols: an even index holds the
     * ArrayList of SortItems with a group's cells, and the next odd index holds the SortItem
     * anchor the group must end up beside. applyRowMoves or applyColMoves consume it, and sortPath
     * clears it afterwards.
     */
    ArrayList pendingMoves = new ArrayList();
    /**
     * Lines at a deeper outline level than the range minimum, appended in increasing order by
     * collectSkipRows. The exchange loops in sortPath step over them. Capacity is fixed at 65536
     * entries.
     */
    int[] movedIndices = new int[65536];
    /**
     * Index of the last valid entry in movedIndices; -1 means the list is empty.
     */
    int movedCount = -1;
    /**
     * Set by needsSplit for row sorts. While true, sortPath skips sortLevel and swapLines leaves
     * the anchors in pendingMoves where they are.
     */
    boolean splitNeeded = true;
    /**
     * Both summary flags are read from the sheet again at the start of each sortPath call. They
     * decide whether a group's summary line is after it (true) or before it (false).
     */
    boolean summaryBelow = true;
    boolean summaryRight = true;
   

    // copies of the cells made during the sort, keyed by the original cell
    private HashMap cellCopies = new HashMap(10);
    
    byte sortMode;
  
    /**
     * Outline groups left after filterGroups for the current sortPath call; needsSplit searches
     * this field.
     */
    RowGroup[] groups;
    
    
    /**
     * Constructor for obtaining a new instance.
     * @param sheet The current SheetDocument.
     * @param customOrder The custom sort order to use.
     * @param byRows The sort order flag.
     * @param sensitiveCompare The case relevance flag.
     */
    public CellSorter(SheetDocument sheet, String customOrder[], boolean byRows, boolean sensitiveCompare) {
        this.sheet = sheet;
        // The sheet's workbook must be a CalcWorkbook, or this cast throws ClassCastException. The
        // workbook is later used for the format table, the calc engine and formula parsing.
        this.workbook = (CalcWorkbook) sheet.getWorkbook();
        this.customOrder = customOrder;
        this.byRows = byRows;
        this.sensitiveCompare = sensitiveCompare;
    }
    /**
     * Adds a listener to the sorter.
     * @param listener The listener to add.
     */
    public void addListener(SortListener listener) {
        // The position of a listener sets its sort level: index 0 is the primary key, 1 the second
        // and 2 the third. sort uses at most three, and sortPath needs at least one, since
        // elementAt(0) on an empty Vector throws.
        listeners.addElement(listener);
    }
    /**
     * Removes a listener from the sorter.
     * @param listener The listener to remove.
     */
    public void removeListener(SortListener listener) {
        listeners.removeElement(listener);
    }
    /**
     * Sets the custom sort order.
     * @param newOrder The custom sort order to use.
     */
    public final void setCustomOrder(String newOrder[]) {
        // Keeps the given array reference. A non-null order also makes isTextFormat able to return
        // true, so text-formatted cells are then compared by their displayed text.
        customOrder = newOrder;
    }
    /**
     * Gets the current custom order.
     * @return The current custom order.
     */
    public final String[] getCustomOrder() {
        return customOrder;
    }

    /**
     * Sort the given list of cells.
     * @param list RangeSelection holding the range of cells to sort.
     * @throws SortException Error generated by the sorter.
     */
    public void sort(RangeSelection list) throws SortException, ReferenceException {
      
      // A null range is rejected before any state is touched.
      if (list == null)
           throw new SortException("NO_LIST");

        // A range that equals the merged range at its own top-left corner, that is a single merged
        // block, is rejected with the same code.
        if (list.equals(sheet.getMergeModel().getMergedRange(list.getFirstRow(), list.getFirstColumn())))
            throw new SortException("NO_LIST");
        {
        // The end row is cut to the sheet's last used row, and Math.max keeps that bound at 0 or
        // more for an empty sheet. Example: a selection down to row 65535 on a sheet whose last
        // row is 40 ends at row 40. The given RangeSelection is changed in place.
        int requestedEndRow = list.getLastRow();
        int maxRow = Math.max(this.sheet.getMaxRow(), 0);
        list.setEndRow( requestedEndRow < maxRow ? requestedEndRow : maxRow );
        
       }
        {
        // Same clamp for the end column against the sheet's last used column.
        int requestedEndCol = list.getLastColumn();
        int maxCol = Math.max(this.sheet.getMaxColumn(), 0);
        list.setEndColumn( requestedEndCol < maxCol ? requestedEndCol : maxCol );
        
       }
        int startRow   = list.getFirstRow();
        int startCol   = list.getFirstColumn();
        int endRow     = list.getLastRow();
        int endCol     = list.getLastColumn();
        styleModel = sheet.getWorkbook().getStyleModel();
        // The block size is taken from the top-left cell: a merged cell sets it to the merged
        // range's size, and any other cell to 1 by 1. The sort loops step by this size, so merged
        // blocks move as units.
        CellFormat cellFormat = sheet.getCellFormat(startRow, startCol);
            if (cellFormat.isMerged()) {
                RangeSelection range = sheet.getMergeModel().getMergedRange(startRow, startCol);
                // For example, a block of 2 rows by 3 columns gives blockWidth 3 and blockHeight 2.
                blockWidth = range.getLastColumn() - range.getFirstColumn() + 1;
                blockHeight = range.getLastRow() - range.getFirstRow() + 1;
            }
            else {
                blockWidth = 1;
                blockHeight = 1;
            }

            // Every block start, stepped by the block size, must report a merged range of exactly
            // blockHeight by blockWidth. Example: with 2 by 3 blocks in rows 0 to 5, rows 0, 2 and
            // 4 are checked, and any block of another size throws INVALID_MERGED_CELL before
            // anything is changed.
            for (int row = startRow; row <= endRow; row += blockHeight)
                for (int col = startCol; col <= endCol; col += blockWidth) {
                    RangeSelection range = sheet.getMergeModel().getMergedRange(row, col);
                    if ((range.getLastRow() - range.getFirstRow() + 1 != blockHeight) ||
                        (range.getLastColumn() - range.getFirstColumn() + 1 != blockWidth))
                        throw new SortException("INVALID_MERGED_CELL"); //$NON-NLS-1$
                }

            // h and w cover the clamped range; data holds one MoveRecord per cell of it.
            int h = endRow - startRow + 1;
            int w = endCol - startCol + 1;
            MoveRecord[][] data    = new MoveRecord[h][w];
            byte[][]         subnum  = new byte[h][w];

            for (int i = 0; i < h; i++) 
                for (int j = 0; j < w; j++)
                    {
                    // Each cell of the range gets a MoveRecord that saves at its position before
                    // any level is sorted; restore is called for the same positions once every
                    // level is done.
                    data[i][j] = new MoveRecord(this, null);
                    data[i][j].save(startRow + i, startCol + j);
                    subnum[i][j] = (byte) (sheet.isSubtotalCell(startRow + i, startCol + j) ? 1 : 0);
                    }

            Vector v1;

            // The first level always covers the whole clamped span: rows when sorting by rows,
            // columns otherwise.
            if (byRows) {
                v1 = sortPath(startRow, endRow, list, 0);
            }
            else {
                v1 = sortPath(startCol, endCol, list, 0);
            }

            // sort 2nd level
           
            if (listeners.size() >= 2) {
                
                // Each Point from the level above is a run of equal keys, x being its first line
                // and y its last. Only that run is sorted by the next listener. Example: a primary
                // run (3,5) leads to sortPath(3, 5, list, 1). Every level gets the same list, so
                // any bound that sortPath narrows for a closing group also holds for the later
                // levels.
                for (int i = 0; i < v1.size(); i++) {
                    Point pt2 = (Point) v1.elementAt(i);
                    Vector v2 = sortPath(pt2.x, pt2.y, list, 1);
                    // A third level runs only with three or more listeners, and only inside the
                    // runs of equal second-level keys.
                    if (listeners.size() >= 3) {
                        
                        for (int j = 0; j < v2.size(); j++) {
                            Point pt3 = (Point) v2.elementAt(j);
                            sortPath(pt3.x, pt3.y, list, 2);
                        }
                    }
                }
            }


            // restore
            for (int i = 0; i < h; i++) 
                for (int j = 0; j < w; j++)
                    {
                    // Restores run in the same row-major order as the saves, over the same
                    // positions.
                    data[i][j].restore(startRow + i, startCol + j);
                    }
}
     
    /**
     * Sort Selection
     * @throws SortException when more than one range is selected
     */
    public void sortSelection() throws SortException, ReferenceException {
        CellRange selectionList = sheet.getSelection();
        RangeSelection list = null;
        // Only a single selected range can be sorted.
        if (selectionList.getRangeCount() > 1)
            // multiple selections not allowed
            throw new SortException("MULTIPLE_SELECTION"); //$NON-NLS-1$
        // The active range is cloned so that the clamping and narrowing done by sort and sortPath
        // do not change the sheet's selection.
        list = (RangeSelection) selectionList.getActiveRange().clone();
        sort(list);
    }
    
    /**
     * Sets up paths as the identity over valueBase through last, both inclusive. For example,
     * setPaths(5, 8) gives {5,6,7,8}.
     */
    public final void setPaths(int valueBase, int last) 
    {
        // Must be called before any swap, since swapLines, adjustFormulas and rebuildCells all
        // index paths through pathBase.
        pathBase = valueBase;
        paths = new int[last - valueBase + 1];
        for (int j = 0; j < paths.length; j++)
            paths[j] = (j + valueBase);
    }
    
    /**
     * Scans every group and returns the last one whose span, taken from start - 1 to end, holds
     * rownum, or null if none does. Example: a group with start 5 and end 8 matches rownum 4
     * through 8.
     */
    private RowGroup findGroup(RowGroup[] group,int rownum) {
        RowGroup row = null;
        for(int i=0; i<group.length; i++){
            // No break, so when nested groups overlap the one later in the array wins.
            if(rownum>=(group[i].getStart()-1)&&rownum<=group[i].getEnd()){
                row=group[i];
            }
        }
        return row;
    }

    /**
     * Appends to movedIndices each line of the range whose outline level is above the range
     * minimum. Example: levels 0, 1, 1, 0 at rows 10 to 13 give minimum 0 and append rows 11 and
     * 12. Lines with no row record are not added. Nothing is cleared here; sortPath empties the
     * list after sorting.
     */
    private void collectSkipRows(RangeSelection sortRange) {
        
        // The minimum level in the range is the base: lines one or more levels deeper are stepped
        // over by the exchange loop.
        int level =  minLevel(sortRange);
        
        int startRow   = sortRange.getFirstRow();
        int endRow     = sortRange.getLastRow();
        
        if(byRows) {
            for (int i = startRow; i <= endRow; i++) {
                if(sheet.getRow(i) != null){
                    if(level+1 <= sheet.getRow(i).getOutlineInfo().getLevel()){
                        ++movedCount;
                    movedIndices[movedCount] = i;
                    }
                }
            }
        }
        else if(!byRows) {
            int startCol   = sortRange.getFirstColumn();
            int endCol     = sortRange.getLastColumn();
            for (int i = startCol; i <= endCol; i++) {
                if(sheet.getColumnInfos().getColumn(i) != null){
                    if(level+1 <= sheet.getColumnInfos().getColumn(i).getLevel()){
                        ++movedCount;
                    movedIndices[movedCount] = i;
                    }
                }
            }
        }

    }
    
    
    
    /**
     * Copies every cell of each group line, start - 1 through end - 1, across the range's other
     * dimension into SortItems that hold the cell copy, the line's outline level and the line
     * itself. The list is line-major, so its size is lines times cells per line, which
     * applyRowMoves and applyColMoves divide back into the group length. cloneCell also takes
     * formula cells off the sheet's formula list until putCell writes them back.
     */
    private ArrayList  collectGroupItems(RowGroup row, RangeSelection sortRange) {
        
        ArrayList addList = new ArrayList();
        
        // In column mode the loop variable named rows walks the group's columns and cols walks the
        // range's rows, so cloneCell(cols, rows) still gets (row, column).
        for(int rows=row.getStart()-1; rows <= row.getEnd()-1; rows++)
            
            if(byRows)
            for(int cols=sortRange.getFirstColumn(); cols<= sortRange.getLastColumn(); cols++){     
                CellImpl temp = cloneCell(rows, cols);
                byte level;
                    level = sheet.getRow(rows).getOutlineInfo().getLevel();
                
                    addList.add(new SortItem(temp, level, rows));
                    
                    
            }
            else if(!byRows)
                for(int cols=sortRange.getFirstRow(); cols<= sortRange.getLastRow(); cols++){
               
                    CellImpl temp = cloneCell(cols, rows);
                    byte level;
                    if(sheet.getColumnInfos().getColumn(rows) == null)
                        level = 0;
                    else 
                        level = sheet.getColumnInfos().getColumn(rows).getLevel();
               
                    addList.add(new SortItem(temp, level, rows));
                    }
        
        return addList;
       
        
    }
    

    
    // checks if we need to split our sort, to find last level
    private boolean needsSplit(RowGroup[] group,RangeSelection sortRange)
    {
        // Returns true only when the range minimum is level 0 and the first row at level 1 belongs
        // to a group starting more than two rows after the range's first row. Only that first
        // level-1 row decides. Example: range starting at row 10 and a level-1 row in a group with
        // start 13 gives 12 < 13, so true. A minimum above 0 gives false.
        int level =  minLevel(sortRange);
        if(level >0) // no need to split the lowest level
            return false;
        
        int startRow   = sortRange.getFirstRow();
        int endRow     = sortRange.getLastRow();
                for (int i = startRow; i <= endRow; i++) {
            
                    if(sheet.getRow(i) != null){
                    if(level+1 == sheet.getRow(i).getOutlineInfo().getLevel()){
                        RowGroup row = findGroup(groups, i);
                        // The check runs on the first row found at the next level, and both
                        // branches return, so the loop never goes past it.
                        if(row!=null && sortRange.getFirstRow()+2<row.getStart())
                            return true;
                        else 
                            return false;
                    }
                }
        
        }
        return false;
    }

    /**
     * Row counterpart of sortLevelCols: queues into pendingMoves each group at the level just
     * below the range minimum, with its anchor summary line. The group just outside the range is
     * queued first when the range begins, or with summaries above ends, at base level next to
     * deeper rows.
     */
    private void sortLevel(RowGroup[] groups,  RangeSelection sortRange) {
        int level = minLevel(sortRange);
        int startRow   = sortRange.getFirstRow();
        int endRow     = sortRange.getLastRow();

        int rpos = 0;
        // Deeper rows are recorded first so that the exchange loop in sortPath steps over the
        // group members queued here.
        collectSkipRows(sortRange);

        // set when the group next to the range has to be moved first
        boolean groupPending  = false;

        // initiate moving, first row of group
        int flevel = 0, gLevel1 = 0;
        // flevel is the level of the range's first row and gLevel1 that of the row just above it;
        // a missing row record counts as level 0.
        if(sheet.getRow(startRow) != null)
            flevel = sheet.getRow(startRow).getOutlineInfo().getLevel();
        if(sheet.getRow(startRow - 1) != null)
            gLevel1 = sheet.getRow(startRow - 1).getOutlineInfo().getLevel();
        
        
        // The range starts at base level right under a deeper group, so the search goes upward for
        // the nearest row one level deeper; it stops before row 0. That row's group is then moved
        // before the scan.
        if (flevel == level && level < gLevel1) {
            for (int i = startRow - 1; i > 0; i--) {
                if (sheet.getRow(i) != null && sheet.getRow(i).getOutlineInfo().getLevel() == level+1) {
                    groupPending = true;
                    rpos = i;
                    break;
                }
            }
        }
        // initiate moving last row of a group
        if (!summaryBelow) {
            int llevel = 0, gLevel2 = 0;
            if(sheet.getRow(endRow) != null)
                llevel = sheet.getRow(endRow).getOutlineInfo().getLevel();
            if(sheet.getRow(endRow + 1) != null)
                gLevel2 = sheet.getRow(endRow + 1).getOutlineInfo().getLevel();
            if (llevel == level && level < gLevel2) {
                for (int i = endRow + 1; i < 65536; i++) {
                 
                    if (sheet.getRow(i) != null && sheet.getRow(i).getOutlineInfo().getLevel() == level+1) {
                        groupPending = true;
                        rpos = i;
                        break;
                    }
                }
            }
        }
        
        // The first row at level + 1, or a pending outside group, starts queuing; base-level rows
        // are passed over.
        for (int i = startRow; i <= endRow; i++) { // rows
            if (sheet.getRow(i) != null && (level + 1) == sheet.getRow(i).getOutlineInfo().getLevel()
                    || groupPending) {

                // After queuing the outside group, i is set to startRow and the loop increment
                // then resumes the scan at startRow + 1.
                if (groupPending) {
                    moveGroupRows(findGroup(groups, rpos + 1), sortRange, i);
                    i = startRow;// move up
                    groupPending = false;
                }
                else if (groupPending == false) { // only  one child row exist
                    // i jumps to the group's end as returned by moveGroupRows, so the scan does
                    // not queue the same group once for each of its rows.
                    RowGroup temp = findGroup(groups, i); 
                    i = moveGroupRows (temp, sortRange, i);
                }
           }

        }
    }

    private int moveGroupRows(RowGroup row, RangeSelection sl, int i){

        if(row != null){
           
            
                ArrayList temps = collectGroupItems(row, sl);
                SortItem anchor = null;
                i = row.getEnd();
            
            // The items list is added before its anchor, which keeps every anchor at an odd index
            // of pendingMoves.
            if (summaryBelow) {
                {  
                CellImpl anchorCell = cloneCell(i, sl.getFirstColumn());
                byte anchorLevel = sheet.getRow(i) == null ? 0 : sheet.getRow(i).getOutlineInfo().getLevel();
                anchor = new  SortItem(anchorCell, anchorLevel, i);
                pendingMoves.add(temps);
                pendingMoves.add(anchor);
                }
              
            } else {
                {
               
                // With summaries above, the anchor line is the one right before the group's first
                // line (start - 1).
                CellImpl anchorCell = cloneCell(row.getStart()-2, sl.getFirstColumn());
                byte anchorLevel = sheet.getRow(row.getStart()-2) == null ? 0 : sheet.getRow(row.getStart()-2).getOutlineInfo().getLevel();
                anchor = new  SortItem(anchorCell, anchorLevel, row.getStart()-2);
                pendingMoves.add(temps);
                pendingMoves.add(anchor);
                } 
               
            }
        }
        return i;
    }
    
    /**
     * Column form of moveGroupRows: summaryRight picks an anchor at the column at end, or at start
     * - 2 when summaries are on the left. A column with no ColumnGroup gives anchor level 0.
     */
    private int moveGroupCols(RowGroup col, RangeSelection sl, int i){

        if(col != null){
           
            
                ArrayList temps = collectGroupItems(col, sl);
                SortItem anchor = null;
                i = col.getEnd();
            
            if (summaryRight) {
                {  
                
                CellImpl anchorCell = cloneCell(sl.getFirstRow(), i);
                byte anchorLevel;
                if (sheet.getColumnInfos().getColumn(i) == null)
                anchorLevel = 0;
                else
                anchorLevel = sheet.getColumnInfos().getColumn(i).getLevel();
                anchor = new  SortItem(anchorCell, anchorLevel, i);
                pendingMoves.add(temps);
                pendingMoves.add(anchor);
                }
              
            } else {
                {
               
                CellImpl anchorCell = cloneCell(sl.getFirstRow(), col.getStart()-2);
                byte anchorLevel;
                
                if (sheet.getColumnInfos().getColumn(col.getStart()-2) == null)
                anchorLevel = 0;
                else
                anchorLevel = sheet.getColumnInfos().getColumn(col.getStart()-2).getLevel();

                anchor = new  SortItem(anchorCell, anchorLevel, col.getStart()-2);
                pendingMoves.add(temps);
                pendingMoves.add(anchor);
                } 
               
            }
        }
        return i;
    }

    /**
     * Returns the group whose lines the range covers exactly up to its summary line, or null. With
     * summaries below (or right), the range's first line must be at minimum level + 1 and its
     * group must end, by getEnd, at the range's last line. With summaries above (or left) the
     * bounds are swapped, and the group's start - 2 must equal the range's first line. A first
     * line with no record gives null.
     */
    private RowGroup findGroupAt(RangeSelection list, RowGroup groups[])
    {
        int start = byRows ? list.getFirstRow() : list.getFirstColumn();
        int end   = byRows ? list.getLastRow() : list.getLastColumn();
        int level = minLevel(list);

        RowRecord row = null;
        ColumnGroup col = null;
        // Swapping start and end lets one comparison below serve both summary positions.
        if (byRows) {
            if (!summaryBelow) {
                int aux = start;
                start = end;
                end = aux;
            }
            row = sheet.getRow(start);
            if (row == null)
                return null;
        }
        else {
            if (!summaryRight) {
                int aux = start;
                start = end;
                end = aux;
            }
            col = sheet.getColumnInfos().getColumn(start);
            if (col == null)
                return null;
        }

        // The line at start must sit exactly one level below the range minimum to be a member of
        // the closing group.
        if ((byRows ? row.getOutlineInfo().getLevel() : col.getLevel()) == (level + 1)) {
            RowGroup g = findGroup(groups, start);
            int toCompare = g.getEnd();
            // With summaries before the group, the summary line is start - 2, so that is what must
            // equal the far bound.
            if ((byRows && !summaryBelow) || (!byRows && !summaryRight))
                toCompare = g.getStart() - 2;
            if (toCompare == end)
                return g;
        }

        return null;
    }

    /**
     * Column counterpart of sortLevel. The same pending-group search is done with column levels
     * and summaryRight, and each deeper group is queued with moveGroupCols.
     */
    private void sortLevelCols(RowGroup[] groups,  RangeSelection sortRange) {
        int level = minLevel(sortRange);

        int startCol = sortRange.getFirstColumn();
        int endCol = sortRange.getLastColumn();
     

        int rpos = 0;
        collectSkipRows(sortRange);

        // set when the group next to the range has to be moved first
        boolean groupPending  = false;

        // initiate moving, first column of group
        int flevel = 0, gLevel1 = 0;
        if(sheet.getColumnInfos().getColumn(startCol) != null)
            flevel = sheet.getColumnInfos().getColumn(startCol).getLevel();
        
        if(sheet.getColumnInfos().getColumn(startCol - 1) != null)
            gLevel1 = sheet.getColumnInfos().getColumn(startCol - 1).getLevel();

        // The left-hand search stops before column 0; the right-hand one below runs up to
        // RangeSelection.MAX_COLUMN.
        if (flevel == level  && level < gLevel1) {
            for (int i = startCol - 1; i > 0; i--) {
                if (sheet.getColumnInfos().getColumn(i).getLevel() == level+1) { 
                    groupPending = true;
                    rpos = i;
                    break;
                }
            }
        }
        // initiate moving last column of a group
        if (summaryRight == false) {
            int llevel = 0, gLevel2 = 0;
            if(sheet.getColumnInfos().getColumn(endCol) != null)
                llevel = sheet.getColumnInfos().getColumn(endCol).getLevel();
            if(sheet.getColumnInfos().getColumn(endCol + 1) != null)
                gLevel2 = sheet.getColumnInfos().getColumn(endCol + 1).getLevel();
             
            if (llevel == level && level < gLevel2) {
                for (int i = endCol + 1; i < RangeSelection.MAX_COLUMN; i++) {
                    if (sheet.getColumnInfos().getColumn(i).getLevel() == level+1) {
                        groupPending = true;
                        rpos = i;
                        break;
                    }
                }
            }
        }

        // As in sortLevel, a pending group resets the scan to startCol, and a plain group makes i
        // jump to the group's end.
        for (int i = startCol; i <= endCol; i++) { // cols
          if ((sheet.getColumnInfos().getColumn(i) != null && (level + 1) == sheet.getColumnInfos().getColumn(i).getLevel())
                    || groupPending) {
             
                if (groupPending) {
                    moveGroupCols(findGroup(groups, rpos + 1), sortRange, i);
                    i = startCol;// move left
                    groupPending = false;
                }
                else if (groupPending == false) { // only one child column exists
                    RowGroup temp = findGroup(groups, i);
                    i = moveGroupCols(temp, sortRange, i);
                }
        
           }

        }   
    }

   /**
    * Calls reset on the sheet's ColumnInfos for one single-column CellRange per column of the
    * range, each spanning from 0 to column i.
    */
   private void clearColumnRanges(RangeSelection sl){
       int start = sl.getFirstColumn();
       int end = sl.getLastColumn();
       ColumnInfos cis = (ColumnInfos) this.sheet.getColumnInfos();
           for(int i = start; i <= end; i++){
               
               // The range is built as (0, i, 0, i) for each column i, and reset is passed false.
               cis.reset(new CellRange(0,i,0,i),false);
           }
         
       
   }
    
    /**
     * Sorts the lines from start to end of the given range by the field of the
     * listener at the given level, moving outline groups along with their lines.
     * Swaps are recorded in the paths and applied to cells and formulas.
     * @return the runs of equal values found in the sort field
     */
    private Vector sortPath(int start, int end, RangeSelection range, int level) throws ReferenceException
    {
   
        // Every sortPath call rebuilds paths over start..end only. For a second-level run, paths
        // covers just that run, and rebuildCells ignores entries outside it.
        setPaths(start,end);
        // field is the column holding the key when sorting rows, and the row holding it when
        // sorting columns.
        SortListener sl = (SortListener) this.listeners.elementAt(level);
        boolean ascending = sl.isAscending();
        int field = sl.getField(); // field to set level from..
        
        // Groups come from the sheet's outline model, which must be a BorderCalculator, for the
        // range and direction.
        RowGroup [] group = ((BorderCalculator)sheet.getOutlineModel()).collectGroups(range, this.byRows).getGroups();
        
        summaryBelow = sheet.isSummaryBelow();
        summaryRight = sheet.isSummaryRight();
       
        // Only groups that pass filterGroups are kept, in the groups field, for the outline steps
        // below.
        groups = filterGroups(group,range);
        
        // The outline handling runs only when some group is left; without groups, only the
        // exchange sort and the later steps run.
        if(groups.length != 0){
            // A range that closes on a group's summary line is narrowed to the group's lines.
            // Example: a group with start 6 and end 9 and a range over rows 5 to 9 with summaries
            // below gives end 8, so the summary row stays put. The narrowed bounds are also
            // written into range.
            RowGroup closingGroup = findGroupAt(range, groups);

            if(closingGroup != null) {
                end = closingGroup.getEnd() - 1;
                if (byRows)
                    range.setEndRow(end);
                else
                    range.setEndColumn(end);
                
                // With summaries before the group, the start moves to start - 1, the group's first
                // line, leaving the summary line at start - 2 out.
                if((byRows && !summaryBelow) || (!byRows && !summaryRight)) {
                    start = closingGroup.getStart() - 1;
                    if (byRows)
                        range.setStartRow(start);
                    else
                        range.setStartColumn(start);           
                }
            }
           
          // Rows queue groups only when needsSplit is false. Columns always run sortLevelCols.
          if(byRows){
            splitNeeded = needsSplit(groups,range);
            if(splitNeeded != true){
            sortLevel(groups,range);
            }
            }
            else {
              sortLevelCols(groups,range);
              // The levels are cleared only when queued groups set them again; else they stay.
              if (!pendingMoves.isEmpty())
              clearColumnRanges(range);
          }
          
        }
          
      
        // start sorting at the given level, initialize by
        // traversing pairs of contiguous cells/rows/columns;
        // cell type 0 is empty, 3 is boolean
        if (this.byRows) {
            // Exchange sort: each position i is compared with every later c, and whenever c's key
            // must come first the two lines are swapped and i's key is reloaded. Example with keys
            // 3, 1, 2 ascending: i=0 swaps with the 1, giving 1, 3, 2; i=1 swaps 3 and 2, giving
            // 1, 2, 3. The step is blockHeight, so merged blocks move whole.
            for (int i = start; i < end; i += blockHeight) {
               // Lines listed in movedIndices belong to deeper outline levels and are stepped
               // over. The list ends at movedCount.
               for(int j=0;j<=movedCount;j++){
                    // movedIndices is checked in its stored, increasing order, so a run of listed
                    // lines is passed in one sweep. Example: entries {11, 12} and i = 11 move i to
                    // 12 at the first entry and to 13 at the second.
                    if(i==movedIndices[j]){
                            i++;
                        }
                }
                // Loading a key: an empty cell gives null, which ranks as blank.
                short cellKind0 = sheet.getCellType(i, field);
                Object cmpValue0 = null;
                if (cellKind0 != 0) {
                    if (cellKind0 == 3)
                        cmpValue0 = new Boolean(sheet.getBooleanValue(i, field));
                    else {
                      // With a custom order set, a text- or custom-formatted cell is keyed by its
                      // displayed text; otherwise getCellValue gives a String or Double.
                      if (isTextFormat(i, field))
                      cmpValue0 = sheet.getDisplayText(i, field);
                      else
                      cmpValue0 = getCellValue(i, field);
                   }
               
                }
               
                                // c starts one block after i, so every later position is compared
                                // with the value now held at i.
                                for (int c = i + blockHeight; c <= end; c += blockHeight) {
                    for(int j=0;j<=movedCount;j++){
                    if(c==movedIndices[j]){
                           c++;
                        }
                    }
                    // Skipping listed lines can push c past end, and then no further comparison is
                    // made for this i.
                    if (end < c)
                        break;
                   
                    short cellKind1 = sheet.getCellType(c, field);
                   Object cmpValue1 = null;
                    if (cellKind1 != 0) {
                        if (cellKind1 == 3)
                            cmpValue1 = new Boolean(sheet.getBooleanValue(c, field));
                        else {                        
                            if (isTextFormat(c, field))
                        cmpValue1 = sheet.getDisplayText(c, field);
                            else
                            cmpValue1 = getCellValue(c, field);
                         }
                    }

                    // compareKinds also sets kindOrderDecides. When both cells are non-empty and at
                    // least one is of type 4, the type order decides the result and values are not
                    // compared. That order is not reversed for descending sorts.
                    int kindOrder = compareKinds(cellKind0, cellKind1);
                    // A result above 0 means the line at c must come before the line at i, so they
                    // are swapped.
                    if ((kindOrderDecides ? kindOrder : compareValues(cmpValue0, cmpValue1, ascending)) > 0) {
                                
                        // swapLines may return without swapping when a line is collapsed; the
                        // reload below then finds the same key again.
                        swapLines(i, c, range, byRows);
                        // The line at i has changed, so its key is read again before the next c is
                        // compared.
                        cellKind0  = sheet.getCellType(i, field);
                        cmpValue0 = null;
                        if (cellKind0 != 0) {
                            if (cellKind0 == 3)
                            cmpValue0 = new Boolean(sheet.getBooleanValue(i, field));
                            else {                           
                            if (isTextFormat(i, field))
                                cmpValue0 = sheet.getDisplayText(i, field);
                                else
                                cmpValue0 = getCellValue(i, field);
                        }
                    }
                    
                }
            }
        }
     
        }
        else {
            // Column form of the same exchange sort: cells are read at (field, line), and the step
            // is blockWidth.
            for (int i = start; i < end; i += blockWidth) 
            {
                for(int j=0;j<=movedCount;j++){
                    if(i==movedIndices[j]){
                           i++;
                        }
                 }
                
                short cellKind0 = sheet.getCellType(field, i);
                Object cmpValue0 = null;
                
                if (cellKind0 != 0) {
                    if (cellKind0 == 3) 
                        cmpValue0 = new Boolean(sheet.getBooleanValue(field, i));
                    else {
                        if (isTextFormat(field, i))
                        cmpValue0 = sheet.getDisplayText(field, i);
                        else
                        cmpValue0 = getCellValue(field, i);
                    }
                }
                               // As in the row loop, c starts one block past i and skips listed
                               // columns.
                               for (int c = i + blockWidth; c <= end; c += blockWidth) 
                 {
                    for(int j=0;j<=movedCount;j++){
                    if(c==movedIndices[j]){
                            c++;
                        }                       
                    }
                    // A c pushed past end by the skip ends the inner loop.
                    if (end < c)
                        break;
                    
                    short cellKind1 = sheet.getCellType(field, c);
                    Object cmpValue1 = null;

                    if (cellKind1 != 0) {
                      if (cellKind1 == 3)
                        cmpValue1 = new Boolean(sheet.getBooleanValue(field, c));
                      else {
                        if (isTextFormat(field, c))
                            cmpValue1 = sheet.getDisplayText(field, c);
                        else
                            cmpValue1 = getCellValue(field, c);
                      }
                    }
                    // compareKinds must run first, since the kindOrderDecides flag it sets picks
                    // which result is used.
                    int kindOrder = compareKinds(cellKind0, cellKind1);
                    if ((kindOrderDecides ? kindOrder : compareValues(cmpValue0, cmpValue1, ascending)) > 0) 
                    {
                         // After a swap, the key at i is reloaded from the column now placed
                         // there.
                         swapLines(i, c, range, byRows);
                    
                        cellKind0 = sheet.getCellType(field, i);
                        cmpValue0 = null;
                        if (cellKind0 != 0) {
                            if (cellKind0 == 3)
                            cmpValue0 = new Boolean(sheet.getBooleanValue(field, i));
                            else {
                            if (isTextFormat(field, i))
                                cmpValue0 = sheet.getDisplayText(field, i);
                                else
                                cmpValue0 = getCellValue(field, i);
                            }
                        }
                    }
                }
            }
        }
        // move the pending groups
        movedIndices = new int [65536];
        // The skip list is emptied here, before the moves, so the next sortPath call starts with
        // no skipped lines.
        movedCount = -1;
        // pendingMoves is created with the sorter, so only the direction picks a branch; the queue
        // is cleared after use, ready for the next level.
        if (pendingMoves != null && byRows) {
            applyRowMoves(range);
            pendingMoves.clear();
              
        }
        else if(pendingMoves != null && !byRows)
        {
            applyColMoves(range);  
           pendingMoves.clear();
        }
        
        // print dump only if enabled
        if (DebugFlags.DEBUG)
            dumpPaths();

        // adjust the formulas when needed
        adjustFormulas(range, start, end);

        // move the cells to the positions given by the paths
        rebuildCells(range);

        // notify the view that the cell contents changed
        ViewNotifier.getInstance().propertyChange(new PropertyEvent(sheet, "cellContent", null, new CellRange(sheet.getSheetIndex(),range))); //$NON-NLS-1$

        // return non-repeated pairs
        return collectEqualRuns(start, end, field);
    }
    
    /**
     * Places each queued group next to its anchor once the sort has run. Lines from the range
     * start to one past its end are scanned, and each scanned line is checked against every anchor
     * at the odd indices of pendingMoves. The group's own cells are at the even index just before
     * the anchor. The group is moved as one block, and the lines between its old and new place
     * shift by wlength. Example with the summary below (summaryBelow): a group at rows 10 to 12
     * (y 10, z 12, wlength 3) whose anchor ended at row 5 has rows 9 down to 5 copied to 12 down
     * to 8, and the group is written to 5 to 7, so the anchor now sits at row 8, just under it.
     */
    private void applyRowMoves(RangeSelection sl) {
        // Scans one line past the range so that an anchor just after its end, such as a summary
        // line cut off by the narrowing in sortPath, is still handled.
        for (int j = sl.getFirstRow(); j <= sl.getLastRow()+1; j++) {
            // Anchors sit at odd indices; the group for each anchor is at k - 1.
            for (int k = 1; k < pendingMoves.size(); k += 2 ) {
                if ( j == (((SortItem)pendingMoves.get(k)).getPosition())) {
                    ArrayList addList = (ArrayList) pendingMoves.get(k-1);
                    SortItem top = (SortItem)addList.get(0);
                    SortItem bottom = (SortItem) addList.get(addList.size()-1);
                    // wlength is the group's length in lines. Example: 6 items over a 2-column
                    // range give 3 rows.
                    int wlength = addList.size()/sl.getColumnCount();
                    int y = top.getPosition();
                    int z = bottom.getPosition();
                    CellImpl cell = null;
                    
                    // The anchor lies above the group's first line, so the group moves up and the
                    // lines in between move down.
                    if(j < y) { // moves rows up
                        if(summaryBelow) {
                           // Lines are copied from the bottom up, y - 1 down to j, so each line is
                           // written below before its own slot is overwritten. shiftGroups runs
                           // for each line first so that queued positions follow it. The group
                           // then fills j to j + wlength - 1, and the anchor ends up at j +
                           // wlength, right under the group.
                           for (int a = y-1; a >= j; a--) {
                           shiftGroups(a, wlength, true);
                               for (int b = sl.getFirstColumn(); b <= sl.getLastColumn(); b++) {
                                cell = cloneCell(a,b);
                                byte level = sheet.getRow(a).getOutlineInfo().getLevel();
                                putCell(a+wlength, b, cell);
                                sheet.getRow(a+wlength).getOutlineInfo().setLevel(level); 
                               }
                            }
                           // addPos walks the line-major item list, so each line takes as many
                           // items as the range has columns.
                           int addPos = 0;
                            for (int a=j; a < j+wlength; a++) {
                                for (int b=sl.getFirstColumn(); b<=sl.getLastColumn(); b++) { 
                                    SortItem temp = ((SortItem)addList.get(addPos));
                                    cell = temp.getCell();
                                    byte level = temp.getLevel();
                                    putCell(a, b, cell);
                                    // Each item's position is updated so that later anchors and
                                    // shiftGroups calls see where its cells now are.
                                    temp.setPosition(a);
                                    sheet.getRow(a).getOutlineInfo().setLevel(level);
                                    addPos++;
                                }
                            }
                        }
                        else if(!summaryBelow) {
                           // With summaries above, the anchor at j stays in place: only lines j +
                           // 1 to y - 1 shift down, and the group is written from j + 1.
                           for (int a = y-1; a > j; a--) {
                           shiftGroups(a, wlength,true);
                               for (int b = sl.getFirstColumn(); b <= sl.getLastColumn(); b++) {
                               cell = cloneCell(a,b);
                               byte level = sheet.getRow(a).getOutlineInfo().getLevel();
                                putCell(a+wlength, b, cell);  
                                sheet.getRow(a+wlength).getOutlineInfo().setLevel(level);
                            }
                        }
                       int addPos = 0;
                        for (int a=j+1; a < j+wlength+1; a++) { 
                            for (int b=sl.getFirstColumn(); b<=sl.getLastColumn(); b++) {
                            SortItem temp = ((SortItem)addList.get(addPos));
                            cell = temp.getCell();
                            byte level = temp.getLevel();
                             putCell(a, b, cell);
                             temp.setPosition(a);
                             sheet.getRow(a).getOutlineInfo().setLevel(level);
                             addPos++;
                            }
                        }
                    }
                  }// end of moving rows up
                    else { // moves rows down
                        // The anchor lies below the group, so the lines between the group's end
                        // and the anchor shift up by wlength, copied top-down. The group fills the
                        // rows just before j. Example: group rows 2 to 4, anchor at 9: rows 5 to 8
                        // go to 2 to 5, the group goes to 6 to 8, and the anchor stays at 9 under
                        // it.
                        if(summaryBelow) {
                           for (int a = z+1; a < j; a++) {
                           shiftGroups(a, wlength, false);
                                 for (int b = sl.getFirstColumn(); b <= sl.getLastColumn(); b++) {
                                 cell = cloneCell(a,b);
                                 byte level = sheet.getRow(a).getOutlineInfo().getLevel();
                                 putCell(a-wlength, b, cell);
                                 sheet.getRow(a-wlength).getOutlineInfo().setLevel(level);
                             }
                         }
                        int addPos = 0;
                        for (int a=0; a < wlength; a++) {     
                            for (int b=sl.getFirstColumn(); b<=sl.getLastColumn(); b++) {
                            SortItem temp = ((SortItem)addList.get(addPos));
                            cell = temp.getCell();
                            byte level = temp.getLevel();
                            putCell(j-wlength+a, b, cell);
                            temp.setPosition(j-wlength+a);
                            sheet.getRow(j-wlength+a).getOutlineInfo().setLevel(level);
                            addPos++;
                            }
                        }
                      }
                        else if(!summaryBelow) {
                           // With summaries above, the anchor line j also shifts up. Example:
                           // group rows 2 to 4, anchor at 9: rows 5 to 9 go to 2 to 6, the group
                           // goes to 7 to 9, and the anchor lands at 6, just above it.
                           for (int a = z+1; a <= j; a++) {
                           shiftGroups(a, wlength, false);
                               for (int b = sl.getFirstColumn(); b <= sl.getLastColumn(); b++) {
                                 cell = cloneCell(a,b);
                                   byte level = sheet.getRow(a).getOutlineInfo().getLevel();
                                   putCell(a-wlength, b, cell);
                                   sheet.getRow(a-wlength).getOutlineInfo().setLevel(level);
                                }
                            }
                        int addPos = 0;
                        for (int a=0; a < wlength; a++) {
                           for (int b=sl.getFirstColumn(); b<=sl.getLastColumn(); b++) { 
                               SortItem temp = ((SortItem)addList.get(addPos));
                                cell = temp.getCell();
                                byte level = temp.getLevel();
                                putCell(j-wlength+1+a, b, cell);
                                temp.setPosition(j-wlength+1+a);
                                sheet.getRow(j-wlength+1+a).getOutlineInfo().setLevel(level);
                                addPos++;
                            }
                        }
                     }
                  }// end of moving rows down
                }
            }
        }
    }
       
   /**
    * Mirrors applyRowMoves for columns. wlength is taken from the row count, and summaryRight
    * plays the part of summaryBelow.
    */
   private void applyColMoves(RangeSelection sl){
       // Column levels are read and written through the sheet's ColumnInfos, so each column
       // touched needs a ColumnGroup.
       ColumnInfos cis = (ColumnInfos) sheet.getColumnInfos();

       // As for rows, the scan reaches one column past the range so that an anchor just after it
       // is found.
       for (int j = sl.getFirstColumn(); j <= sl.getLastColumn()+1; j++) {
           for (int k = 1; k < pendingMoves.size(); k += 2 ) {
               if ( j == (((SortItem)pendingMoves.get(k)).getPosition())) {
                   ArrayList addList = (ArrayList) pendingMoves.get(k-1);
                   SortItem left = (SortItem)addList.get(0);
                   SortItem right = (SortItem) addList.get(addList.size()-1);
                   // Items are column-major here, so dividing by the row count gives the group
                   // width in columns.
                   int wlength = addList.size()/sl.getRowCount();
                   int y = left.getPosition();
                   int z = right.getPosition();
                   CellImpl cell = null;
                   
                   // The anchor is left of the group: columns y - 1 down to j shift right by
                   // wlength, right to left, before the group is written.
                   if(j < y) { // moves columns left
                       if(summaryRight) {
                          for (int a = y-1; a >= j; a--) {
                          shiftGroups(a, wlength, true);
                              for (int b = sl.getFirstRow(); b <= sl.getLastRow(); b++) {
                               cell = cloneCell(b,a);
                              byte level = cis.getColumn(a).getLevel();
                               putCell(b, a+wlength, cell);
                               cis.getColumn(a+wlength).setLevel(level);
                              }
                           }
                          int addPos = 0;
                           for (int a=j; a < j+wlength; a++) { 
                               for (int b=sl.getFirstRow(); b<=sl.getLastRow(); b++) { 
                                   SortItem temp = ((SortItem)addList.get(addPos));
                                    cell = temp.getCell();
                                   byte level = temp.getLevel();
                                   putCell(b, a, cell);
                                   temp.setPosition(a);
                                   cis.getColumn(a).setLevel(level);
                                   addPos++;
                               }
                           }
                       }
                       else if(!summaryRight) {
                          // With summaries on the left, the anchor column j stays and the group is
                          // written from j + 1.
                          for (int a = y-1; a > j; a--) {
                          shiftGroups(a, wlength, true);
                              for (int b = sl.getFirstRow(); b <= sl.getLastRow(); b++) {
                              cell = cloneCell(b, a);
                              byte level = cis.getColumn(a).getLevel();
                               putCell(b, a+wlength, cell);  
                               sheet.getColumnInfos().getColumn(a+wlength).setLevel(level);
                           }
                       }
                      int addPos = 0;
                       for (int a=j+1; a < j+wlength+1; a++) { 
                           for (int b=sl.getFirstRow(); b<=sl.getLastRow(); b++) {
                           SortItem temp = ((SortItem)addList.get(addPos));
                           cell = temp.getCell();
                           byte level = temp.getLevel();
                            putCell(b , a, cell);
                           
                            temp.setPosition(a);
                            cis.getColumn(a).setLevel(level);
                            addPos++;
                           }
                       }
                   }
                 }// end of moving columns left
                   else { // moves columns right
                       if(summaryRight) {
                          // The anchor is right of the group: columns z + 1 to j - 1 shift left by
                          // wlength, left to right, and the group fills the columns just before j.
                          for (int a = z+1; a < j; a++) {
                          shiftGroups(a, wlength, false);
                                for (int b = sl.getFirstRow(); b <= sl.getLastRow(); b++) {
                                putCell(b, a-wlength, cloneCell(b,a));
                                byte level = cis.getColumn(a).getLevel();
                                sheet.getColumnInfos().getColumn(a-wlength);
                                sheet.getColumnInfos().getColumn(a-wlength).setLevel(level);
                            }
                        }
                       int addPos = 0;
                       for (int a=0; a < wlength; a++) {     
                           for (int b=sl.getFirstRow(); b<=sl.getLastRow(); b++) {
                           SortItem temp = ((SortItem)addList.get(addPos));
                           cell = temp.getCell();
                           byte level = temp.getLevel();
                           putCell(b, j-wlength+a, cell);
                           temp.setPosition(j-wlength+a);
                           cis.getColumn(j-wlength+a).setLevel(level);
                           addPos++;
                           }
                       }
                     }
                       else if(!summaryRight) {
                          // With summaries on the left, the anchor column j shifts left too, so it
                          // ends just left of the group.
                          for (int a = z+1; a <= j; a++) {
                          shiftGroups(a, wlength, false);
                              for (int b = sl.getFirstRow(); b <= sl.getLastRow(); b++) {
                                cell = cloneCell(b,a);
                                  byte level = cis.getColumn(a).getLevel();
                                  putCell(b, a-wlength, cell);
                                  cis.getColumn(a-wlength).setLevel(level);
                               }
                           }
                       int addPos = 0;
                       for (int a=0; a < wlength; a++) {
                          for (int b=sl.getFirstRow(); b<=sl.getLastRow(); b++) { 
                              SortItem temp = ((SortItem)addList.get(addPos));
                               cell = temp.getCell();
                               byte level = temp.getLevel();
                               putCell(b, j-wlength+1+a, cell);
                               temp.setPosition(j-wlength+1+a);
                               cis.getColumn(j-wlength+1+a).setLevel(level);
                               addPos++;
                           }
                       }
                    }
                 }// end of moving columns right   
               }
           }
       }
   }
   
   /**
    * Moves every queued item and anchor recorded at line i by length, down when up is true and up
    * otherwise, so the queue keeps tracking cells as applyRowMoves and applyColMoves shift lines.
    * Callers visit lines in the direction of the shift, so a position already shifted is never
    * matched again. Example: an anchor at 7 with shiftGroups(7, 3, true) moves to 10.
    */
   private void shiftGroups(int i, int length, boolean up){
       for(int j = 0; j < pendingMoves.size(); j += 2) {
           ArrayList currentList = (ArrayList) pendingMoves.get(j);
            for(int k = 0; k < currentList.size(); k++){
                SortItem temp = (SortItem) currentList.get(k);
                if(i == temp.getPosition())
                {
              if(up)
                  temp.setPosition(i+length);
            else if(!up) 
               temp.setPosition(i-length);
         }
        }
    }
       // Anchors at the odd indices get the same exact-match update as the items.
       for(int j = 1; j < pendingMoves.size(); j += 2) {
           SortItem group = (SortItem) pendingMoves.get(j);
               if(i == group.getPosition())
                {
              if(up)
                  group.setPosition(i+length);
              else if(!up) 
                  group.setPosition(i-length);
         }
        }
       
   }
   
   
    /**
     * A string cell gives its String; any other cell gives its number value wrapped in a Double.
     * collectEqualRuns relies on equals of these objects.
     */
    private Object getCellValue(int row,int col) {
        if (sheet.isStringValue(row, col))
            return sheet.getStringValue(row, col);
        else {
          return new Double(sheet.getNumberValue(row, col));
        }
    }

  
    /**
     * Moves each cell entry of the range to the position given by the paths.
     */
    private void rebuildCells(RangeSelection range) {
        // All moves are gathered before any is applied, so every entry is read at its place from
        // before the rebuild.
        CellStore store = sheet.getCellStore();
        ArrayList moves = new ArrayList();

        for (int oRow = range.getFirstRow(); oRow <= range.getLastRow(); oRow++) {
            for (int oCol = range.getFirstColumn(); oCol <= range.getLastColumn(); oCol++) {
                CellEntry current = store.getEntry(oRow, oCol);
                // Entries outside the span covered by paths stay where they are; at a second
                // level, that is everything outside the run.
                if (current != null && toOffset(byRows ? oRow : oCol) >= 0 && toOffset(byRows ? oRow : oCol) < paths.length) {
                    int nRow, nCol;
                    if (byRows) {
                        // The entry at line oRow goes to paths[oRow - pathBase]. Example: paths
                        // {12, 10, 11} with base 10 sends row 10 to 12, row 11 to 10 and row 12 to
                        // 11.
                        int offset = oRow - pathBase;
                        nRow = paths[offset];
                        nCol = oCol;
                    }
                    else {
                        int offset = oCol - pathBase;
                        nRow = oRow;
                        nCol = paths[offset];
                    }
                    if (nRow != oRow || nCol != oCol) {
                        moves.add(new CellMove(this, current, nRow, nCol));
                    }
                }
            }
        }
        for (int i = 0; i < moves.size(); i++) {
            CellMove action = (CellMove) moves.get(i);
            // moveEntry is called with the column before the row.
            store.moveEntry(action.getEntry(), action.getColumn(), action.getRow());
        }
    }

    
    /**
     * Over the sorted span of the range, each formula cell whose references stay on this sheet
     * gets a FormulaMove with the offset its line moves by along the sort axis. Example: pathBase
     * 10 and paths[2] = 15 give a cell on row 12 an offset of 3. The moves are applied together at
     * the end.
     */
    private final void adjustFormulas(RangeSelection range, int start, int end)
    {
        // Only the span start..end is scanned along the sort axis; the other axis covers the whole
        // range.
        int r0 = byRows ? start : range.getFirstRow();
        int r1 = byRows ? end   : range.getLastRow();
        int c0 = byRows ? range.getFirstColumn() : start;
        int c1 = byRows ? range.getLastColumn() : end;
        ArrayList formulaMoves = new ArrayList();
        
       
        for(int r = r0; r <= r1; ++r)
            for(int c = c0; c <= c1; ++c) {
            
                if(sheet.isFormulaCell(r,c)){
                
                
                Cell cell = (Cell) sheet.getCell(r, c);
                
                // formulas referring to the sorted sheet must be adjusted
                if (isMovable(cell.getFormula())){
                    if (byRows){
                              int line = cell.getRowIndex();
                    // The offset is taken from the cell's recorded index, which must fall inside
                    // paths.
                    int dr = paths[toOffset(line)] - line;
                    formulaMoves.add(new FormulaMove(this, cell, dr));
                }
                else {
                              int line = cell.getColIndex();
                    int dc = paths[toOffset(line)] - line;
                    formulaMoves.add(new FormulaMove(this, cell, dc));
                }
                    
          
            }
                }
        }
        
        applyFormulaMoves(formulaMoves, byRows); 
    }
    
      /**
       * A formula with an external reference is never moved. One that cannot be parsed is moved,
       * and a parsed one only when its sheet index is this sheet's.
       */
      private boolean isMovable(byte[] formula) {
        
        if (FormulaChecker.hasExternalReference(workbook, formula))
            return false;
        
        FormulaParser parser = FormulaParser.parse(workbook, formula);
        if(parser == null) {
            return true;
        } else if (parser.getSheetIndex() == sheet.getSheetIndex() ){
            return true;
        }else
            return false;
    }

    /**
     * Prints each paths slot with the line recorded there.
     */
    private final void dumpPaths() {
        System.out.println("- Paths -----------------------------------");
        for (int i = 0; i < paths.length; i++)
            System.out.println("[" + i + "] -> " + paths[i]);
    }

    /**
     * True only with a custom order set and a non-empty cell, and only when the cell's number
     * format is in the text or custom category.
     */
    private boolean isTextFormat(int row, int col) {
       if (customOrder == null || sheet.isCellEmpty(row, col))
           return false;
       CellFormat cellFormat = sheet.getCellFormat(row, col);
       // The format is looked up in the workbook's format table by the cell's number format index.
       FormatKind kind = this.workbook.getFormatTable().getFormat(cellFormat.getNumberFormatIndex());
       int category = kind.getCategory();
       return FormatKind.isTextCategory(category) || FormatKind.isCustomCategory(category);
    }

    /**
     * Collects the runs of equal values in the sort field.
     * @param start first line
     * @param end last line
     * @param field the sort field
     * @return the runs as points of first and last line
     */
    private Vector collectEqualRuns(int start, int end, int field) {
        Vector runs = new Vector();
        // previousValue starts as a fresh Object, equal to no cell value, so the first line always
        // starts a new candidate run.
        Object previousValue = new Object(), currentValue = null;
        int left = 0;
        boolean run = false;

        if (byRows) {
            for (int j = start; j <= end; j++) {
                // The scan stops at the first empty key, so lines after a blank are never grouped
                // into runs.
                if (sheet.isCellEmpty(j, field))
                	break;
                currentValue = getCellValue(j, field);
                // A change of value closes an open run at j - 1 and starts a new candidate at j.
                if (!previousValue.equals(currentValue)) {
                    if (run) {
                        runs.addElement(new Point(left, j - 1)); //$NON-NLS-1$
                        left = j;
                    }
                    else
                            left = j;
                    run = false;
                }
                else {
                    // A run still open at end, or before an empty cell, is closed here because the
                    // loop will not reach a change that closes it.
                    run = true;
                    if (j == end || sheet.isCellEmpty(j + 1, field))
                        runs.addElement(new Point(left, j));
                }
                previousValue = currentValue;
            }
        }
        else {
            // The column branch tests emptiness by cell type 0 instead of isCellEmpty.
            for (int j = start; j <= end; j++) {
            	if (sheet.getCellType(field, j) == 0)
            		break;
            	currentValue = getCellValue(field, j);
                if (!previousValue.equals(currentValue)) {
                    if (run) {
                        runs.addElement(new Point(left, j - 1));
                        left = j;
                    }
                    else
                            left = j;
                    run = false;
                }
                else {
                    run = true;
                    if (j == end || sheet.getCellType(field, j + 1) == 0)
                        runs.addElement(new Point(left, j));
                }
                previousValue = currentValue;
            }
        }
        return runs; //$NON-NLS-1$
    }

    
    
    
    /************************************************************
     * Path lookup: paths[offset] holds the line currently
     * placed at the line pathBase + offset.
     ************************************************************/
    private final int toOffset(int path) {
        return path - pathBase;
    }

    /**
     * Linear search for the slot holding a line. When none does, it returns 0, after a debug
     * message.
     */
    private final int findPathIndex(int path) {
        for (int i = 0, length = paths.length; i < length; i++)
            if (paths[i] == path)
                return i;

        if (DebugFlags.DEBUG)
            System.out.println(
                "[Sorter::getPathIndex] Abnormal State"); //$NON-NLS-1$
        return 0;
    }

    /**
     * Exchanges two lines: their slots in paths, their anchors in pendingMoves, and the cell data
     * across the range. Nothing is done when either line is collapsed.
     */
    private final void swapLines(int oldPath0, int oldPath1, RangeSelection range, boolean byRows) throws ReferenceException {

        // The slots are found by value, since after earlier swaps a line's slot no longer matches
        // its offset.
        int path0 = findPathIndex(oldPath0), path1 = findPathIndex(oldPath1);
      
        if(byRows){ // Exclude collapsed rows
           RowRecord  rowR0 = sheet.getRow(oldPath0);
           RowRecord  rowR1 = sheet.getRow(oldPath1);
          
           // For rows, both records must exist and one must be collapsed to skip the swap; for
           // columns, either collapsed ColumnGroup is enough.
           if(rowR0 != null && rowR1 != null && (rowR0.getOutlineInfo().isCollapsed() || rowR1.getOutlineInfo().isCollapsed())){
               return;
          }
        }
        else {
            ColumnGroup col0 = this.sheet.getColumnInfos().getColumn(oldPath0);
            ColumnGroup col1 = this.sheet.getColumnInfos().getColumn(oldPath1);
            if((col0 != null && col0.isCollapsed()) || (col1 != null && col1.isCollapsed()))
                return;
           }
          
        
        // Cross-assigning the two slots keeps paths a permutation of the span.
        paths[path0] = oldPath1;
        paths[path1] = oldPath0;
        
       int startRow = range.getFirstRow();
       int startCol = range.getFirstColumn();
       int endRow   = range.getLastRow();
       int endCol   = range.getLastColumn();
        
        // in order to save the CellImpl copies, you must replace the cells with 
        // a cloned one so the cellimpl's, can be saved without losing track of
        // them so you can inject them in another location
        
         if (!byRows){ 
            // Anchors at the two columns exchange positions once, on the first row only;
            // replaceFlag stops further rows from undoing it.
            boolean replaceFlag = false;
                for(int r =  startRow; r <= endRow; r++) {
                    if(pendingMoves != null){
                        for(int k=1; k< pendingMoves.size(); k += 2){
                            SortItem group = (SortItem)pendingMoves.get(k);
                            if(group.getPosition() == oldPath0 && replaceFlag == false)
                                group.setPosition(oldPath1);
                            else if(group.getPosition() == oldPath1 && replaceFlag == false)
                                group.setPosition(oldPath0);
                        }
                        replaceFlag = true;
                        
                    }
                   
                    // The first cell is copied before its slot is overwritten, and the copy is
                    // written to the second column.
                    CellImpl temp = cloneCell(r,oldPath0);
                    putCell(r, oldPath0, cloneCell(r, oldPath1));
                    putCell(r, oldPath1, temp);

                }
         }else if(byRows) {
                // The row form swaps cells column by column in the same way, with anchor positions
                // exchanged once.
                boolean replace = false;
                for(int c=startCol; c<=endCol; c++) 
                 {
                    // When needsSplit has set splitNeeded, row anchors are left where they are
                    // during swaps.
                    if(pendingMoves != null && !splitNeeded){
                     // An anchor on either line follows the line's cells to their new place.
                     for(int k=1; k< pendingMoves.size(); k += 2){
                        SortItem group = (SortItem)pendingMoves.get(k);
                        if(group.getPosition() == oldPath0 && replace == false)
                            group.setPosition(oldPath1);
                        else if(group.getPosition() == oldPath1 && replace == false)
                             group.setPosition(oldPath0);
                    }
                     replace = true;
                    
                      }

                    // cloneCell takes a formula cell off the formula list, and putCell puts it
                    // back at its new place.
                    CellImpl temp = cloneCell(oldPath0,c);
                    
                    putCell(oldPath0, c, cloneCell(oldPath1, c));
                    putCell(oldPath1, c, temp);
                }
             }


        
     }
    
    /**
     * Returns the sheet's cell itself when it is null or empty, or a clone when it is not. Each
     * result is recorded in cellCopies under the source cell.
     */
    private CellImpl cloneCell(int row, int col) {
        
      CellImpl cell = this.sheet.getCellData(row, col);
      if (cell != null)
          System.out.println(cell.getText());

      // Null is a legal key in HashMap, so empty and missing cells are recorded too.
      if(cell == null || cell.isEmpty()){
            if(this.cellCopies.containsKey(cell))
                ((ArrayList)this.cellCopies.get(cell)).add(cell);
            else {
                ArrayList list = new ArrayList(3);
                list.add(cell);
                this.cellCopies.put(cell, list);
            }

                    return cell;
                }
            else {
                // A formula cell is taken off the sheet's formula list before cloning. Each
                // cloneCell must be paired with a putCell, which registers the formula again, or
                // the formula stays off the list.
                if(cell.isFormula())
                    sheet.removeFormulaCell((Cell) cell);

                // The clone is independent of the cell later overwritten in the sheet, so it can
                // be written elsewhere.
                CellImpl copy = (CellImpl) cell.clone();
                if(this.cellCopies.containsKey(cell))
                        ((ArrayList)this.cellCopies.get(cell)).add(copy);
                    else {
                        ArrayList list = new ArrayList(3);
                        list.add(copy);
                        this.cellCopies.put(cell, list);
                    }
                return copy;
            }
       
       
    }
    
    
    /**
     * Registers a formula cell with the sheet before storing it. A null cell is passed straight to
     * setCellData.
     */
    private void  putCell(int row, int col, CellImpl temp) {
        if(temp != null && temp.isFormula())
             sheet.addFormulaCell((Cell) temp);
         sheet.setCellData(row, col, temp);
    }
    
    
    /**
     * In two passes, every affected cell leaves the calc engine before any cell is moved. Then
     * each one gets its new position and shifted references, is evaluated again and is added back.
     */
    private void applyFormulaMoves(ArrayList moves, boolean byRows) {
        CalcEngine recalc = this.workbook.getCalcEngine();

        // suspend all references to cells to be affected
        for (int i = 0; i < moves.size(); i++) {
            FormulaMove action = (FormulaMove) moves.get(i);
            
            // A null entry ends the whole method, leaving the later moves not done.
            if(action == null)
                return;
                
            recalc.removeCell(action.getCell());
        }

        // modify references and return to apply into recalc
        for (int i = 0; i < moves.size(); i++) {
        
            // The second pass reads the same list in the same order.
            FormulaMove action = (FormulaMove) moves.get(i);
          
          if(action == null)
              return;
          
          // Only one of dr and dc is non-zero, taken from the FormulaMove offset along the sort
          // axis.
          Cell cell = action.getCell();
            byte[] formula = cell.getFormula();
            if (formula != null) {
                int row = cell.getRowIndex();
                int column = cell.getColIndex();
                int dr = 0, dc = 0;
                if (byRows)
                    dr = action.getOffset();
                else
                    dc = action.getOffset();


                /* MODIFY */
                cell.setRow(row + dr);
                cell.setColumn(column + dc);
                // References are shifted by the same offset as the cell. Example: a cell moved
                // from row 12 to 15 with dr 3 also shifts its references by 3 rows.
                FormulaUtil.shiftReferences(this.workbook, formula, dc, dr);
                // The value is evaluated again at the new position before the cell returns to the
                // engine.
                cell.setValue(workbook.getCalculator().getEvaluator().evaluate(cell));
                recalc.addCell(cell);
               
            }
        }
    }
    
    
    /**
     * Compares two values.
     * @param obj0 The first value to compare.
     * @param obj1 The second value to compare.
     * @param ascending The order to use when comparing (ascending or descending).
     * @return The comparison result.
     */
    private int compareValues(Object obj0, Object obj1, boolean ascending) {
        // The type rank decides first; values are only compared when both have the same rank.
        int rankOrder = this.compareTypeRanks(obj0, obj1, ascending);
        
        if (rankOrder != 0)
            return rankOrder;

        int cmp;

        // Both values are turned to text for the lookup: numbers with formatNumber, so 2.0 becomes
        // "2", and other values upper-cased only when the comparison ignores case.
        if (this.customOrder != null) {
            // Compare by position in the custom order, numbers as trimmed text.
            String o0 = obj0 instanceof Double ? 
                    formatNumber((Double) obj0) : sensitiveCompare ? obj0.toString() : obj0.toString().toUpperCase();
            String o1 = obj1 instanceof Double ? 
                    formatNumber((Double) obj1) : sensitiveCompare ? obj1.toString() : obj1.toString().toUpperCase();

            // Values in the custom list come before values not in it, and listed values keep the
            // list's order. Two values not listed fall back to compareRaw. Example: list
            // {"LOW","HIGH"} ignoring case with "high" and "low" gives 1 - 0 = 1, so "low" comes
            // first ascending.
            int i0 = indexInCustomOrder(o0), i1 = indexInCustomOrder(o1);

            if (i0 == -1) 
                cmp = i1 == -1 ?        compareRaw(obj0, obj1) : 1;
            else
                cmp = i1 == -1 ?       -1 : i0 - i1;
        } 
        else 
            cmp = compareRaw(obj0, obj1);
        
        // The direction is applied last, so descending also reverses the custom order and the raw
        // order, but not the type rank.
        return ascending ? cmp : -cmp;
    }

    /**
     * Rank difference. Example ascending: a Double against a String gives 0 - 1 = -1, numbers
     * first; descending gives 2 - 1 = 1, text first.
     */
    private int compareTypeRanks(Object obj0, Object obj1, boolean ascending) {
        int r0 = typeRank(obj0, ascending), r1 = typeRank(obj1, ascending);
        return r0 - r1;
    }

    /**
     * A null or empty String counts as blank; Booleans and any other object type rank as other.
     */
    private static byte typeRank(Object o, boolean ascending) {
        if (ascending) {
            if (o == null)           return BLANK_RANK;
            else if (o.equals("")) return BLANK_RANK; //$NON-NLS-1$
            else if (o instanceof Double)     return NUMBER_RANK;
            else if (o instanceof String)     return TEXT_RANK;
            else                              return OTHER_RANK;
        }
        else {
            if (o == null)           return BLANK_RANK_DESC;
            else if (o.equals("")) return BLANK_RANK_DESC; //$NON-NLS-1$
            else if (o instanceof Double)     return NUMBER_RANK_DESC;
            else if (o instanceof String)     return TEXT_RANK_DESC;
            else                              return OTHER_RANK_DESC;
        }
    }

    /**
     * raw comparison of two objects, no direction of sorting is observed here
     * @param obj0 the first value
     * @param obj1 the second value
     * @return the comparison result
     */
    private final int compareRaw(Object obj0, Object obj1) {
        // Reached only when the ranks are equal; the result is in ascending sense.
        int  result;
        String o0, o1;

        if (obj0 == null && obj1 == null)
            return 0;

        // false orders before true; a Boolean against a non-Boolean orders after it.
        if (obj0 instanceof Boolean && obj1 instanceof Boolean) {
            boolean b0 = ((Boolean) obj0).booleanValue();
            boolean b1 = ((Boolean) obj1).booleanValue();
            return b0 && !b1 ? 1 : b0 == b1 ? 0: -1;
        }
                           
        if (obj0 instanceof Boolean) { 
             return 1;
        }
        if (obj1 instanceof Boolean) { 
            return -1;
        }
       
        // Numbers compare by the sign of their difference.
        if (obj0 instanceof Double && obj1 instanceof Double) {
            double diff = ( (Double) (obj0)).doubleValue() - ( (Double) (obj1)).
                          doubleValue();
            return diff < 0 ? -1 : diff == 0 ? 0 : 1;
        }
        
        if (obj0 instanceof Double && obj1 instanceof String) {
            return 1;
        }
        else if (obj0 instanceof String && obj1 instanceof Double) {
            return -1;
        }
        o0 = null;
        o1 = null;

        // Upper-cased copies feed the special-character test and the case-insensitive comparison.
        o0 = obj0.toString().toUpperCase();
        o1 = obj1.toString().toUpperCase();

        // single special characters are ordered by their
        // position in the special character list
        int special0 = o0.length() == 0 ? -1 : indexOfSpecial(o0.charAt(0));
        // The special order applies only when both values are single characters; resetting
        // special0 alone is enough to make the test below fail. Example: "-" against "=" gives 0 -
        // 13 = -13.
        int special1 = o1.length() == 0 ? -1 : indexOfSpecial(o1.charAt(0));
        
    
        if(o0.length() != 1 || o1.length() !=1)
            special0 = -1;
        
        if (special0 != -1 && special1 != -1) // both special chars
            return special0 - special1; // preserve ordering of special set
         // The collator is fetched again on each call and its case setting is set below before
         // use.
         collator = CollatorFactory.getCollator();
        
        if (this.sensitiveCompare) {
            
            // Differentiate Upper and Lower cases
            collator.setCaseSensitive(true);
            
            // The case-sensitive comparison passes the values themselves, not their upper-cased
            // copies.
            result = collator.compare(obj0, obj1);
            
            if (result == 0) {
                // equal for the collator: compare the texts again, reversed
                result = -collator.compare(obj0.toString(), obj1.toString());
            }
        }
       else{
        // The case-insensitive comparison uses the upper-cased copies.
        collator.setCaseSensitive(false);
       result = collator.compare(o0, o1);
       
       }

        return result;
    }
    
    /**
     * A String formatter for Double values, without trailing zeros
     * and without a trailing decimal point.
     * @param dbl The double value to format as a String.
     * @return A String representation of the given double.
     */
    public final static String formatNumber(Double dbl) {
        // Trailing zeros, then a bare trailing point, are removed from Double.toString. Example:
        // 2.0 gives "2.0", then "2.", then "2"; 2.5 stays "2.5".
        String number = dbl.toString();
        // A form with no point, such as "NaN" or "Infinity", is returned unchanged.
        if(number.indexOf('.') == -1)
            return number;
        StringBuffer text = new StringBuffer(number);

        boolean done = false;
        // Each pass removes one '0'; the first other character ends the loop, and a '.' there is
        // removed as well.
        while(!done){
            char lastChar = text.charAt(text.length() - 1);
            if(lastChar == '0'){
                text.setLength(text.length() - 1);
                continue;
            }
            done = true;
            if(lastChar == '.'){
                text.setLength(text.length() - 1);
                done = true;
            }
        }
        return text.toString();
    }
    /**
     * Compares two cell types; cells of type 4 come after other non-empty cells.
     * @param kind0 The type of one cell.
     * @param kind1 The type of another cell.
     * @return The result of the compare.
     * Notes: The kindOrderDecides variable is set as a side effect.
     */
    private final int compareKinds(short kind0, short kind1) {
        // The flag is set before each return so it always reflects this call. An empty cell on
        // either side leaves the choice to the values. Two type-4 cells return 0 with the flag
        // set, so they are never swapped with each other. Type 4 before anything else returns 1, a
        // swap, and the reverse returns -1. Other pairs clear the flag and return 0.
        this.kindOrderDecides = true;

        if (kind0 == 0 ||
            kind1 == 0) {
            this.kindOrderDecides = false;
            return 0;
        }
        
        if (kind0 == 4) {
            if (kind1 == 4)
                return 0;
            return 1;
        }
        else {
            if (kind1 == 4)
                return -1;
            this.kindOrderDecides = false;
            return 0;
        }
    }
    
    /**
     * Gets the index of a special character.
     * @param special The character to look for in the special characters list.
     * @return The index of the special character.
     */
    private int indexOfSpecial(char special) {
        // Linear search of SPECIAL_CHARS; -1 when the character is not listed.
        for (int i = 0; i < SPECIAL_CHARS.length; i++) {
            if (special == SPECIAL_CHARS[i]) {
                return i;
            }
        }

        return -1;
    }
    
    /**
     * Gets the position of a value in the custom order.
     * @param compare the value to look for
     * @return the index in the custom order, or -1
     */
    private int indexInCustomOrder(String compare) {
        // Returns the first matching index, so a value listed twice takes its earliest position.
        // The match is exact.
        if (this.customOrder == null)
            return -1;

        String custom = null;

        for (int i = 0; i < this.customOrder.length; i++) {
            custom = this.customOrder[i];
            // Values being matched and list entries are both upper-cased only when the comparison
            // is case-insensitive.
            if (!this.sensitiveCompare)
                custom = custom.toUpperCase();
            // When ignoring case, compareValues has already upper-cased the value and the entry is
            // upper-cased here, so case never blocks a match.
            if (custom.equals(compare))
                return i;
        }

        return -1;
    }
    
    /**
     * Returns the lowest outline level in the range, capped at 8. A line with no record or info
     * counts as 0.
     */
    private int minLevel(RangeSelection sortRange) 
    {
        // Starts from 8 and lowers it to the smallest line level found; an empty range returns 8.
        int level = 8,cell_level = 0,startRow   = sortRange.getFirstRow();
        int endRow     = sortRange.getLastRow();
        // Row levels come from each row's outline info; a missing record or info counts as 0.
        if(byRows) 
            for (int i = startRow; i <= endRow; i++) {
           
            if(sheet.getRow(i) != null && sheet.getRow(i).getOutlineInfo() != null)
                cell_level = sheet.getRow(i).getOutlineInfo().getLevel();
            else
                cell_level = 0;
            if (level > cell_level)
                level = cell_level;
        }
        // Column levels come from ColumnInfos; a column with no ColumnGroup counts as 0.
        if(!byRows){
            int startCol   = sortRange.getFirstColumn();
            int endCol     = sortRange.getLastColumn();
            for (int i = startCol; i <= endCol; i++) {
                if(sheet.getColumnInfos().getColumn(i) != null)
                    cell_level = sheet.getColumnInfos().getColumn(i).getLevel();
               else 
                    cell_level = (byte)0;
        
                if (level > cell_level)
                    level = cell_level;
            }
        }
        return level;
    }

    /**
     * filter the groups to only the groups in the range
     */
    private RowGroup[] filterGroups(RowGroup[] group,RangeSelection sl){
        // Keeps each group whose start - 1 or end - 1 is at most one line past the range's end;
        // only this upper bound is tested. Example: a range ending at row 20 gives bound 21, so a
        // group with start 25 and end 30 is dropped.
        ArrayList list = new ArrayList();
        // The bound follows the sort direction: the last row plus one, or the last column plus
        // one.
        int endPoint = sl.getLastRow()+1;
        if(!byRows)
            endPoint = sl.getLastColumn()+1;
        // The scan stops at the first null slot, so groups after it are not looked at.
        for (int i=0;i<group.length;i++){
            RowGroup temp = group[i];
            if(group[i] != null){
            if(temp.getEnd()-1<=endPoint || temp.getStart()-1<=endPoint )
                list.add(temp);
            }
            else break;
        }
        RowGroup rtn[] =new RowGroup[list.size()];
        for(int i=0;i<list.size();i++){
            rtn[i] = (RowGroup)list.get(i);
        }
        
        return rtn;
    }

    // gives the helper classes access to the sheet
    static SheetDocument getSheet(CellSorter sorter) {
        // Package-level static access to the sheet, for classes that are given only the sorter.
        return sorter.sheet;
    }
  }
