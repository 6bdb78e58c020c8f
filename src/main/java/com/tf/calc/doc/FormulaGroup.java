/*
 * A defined name that also serves as a node in a tree of RowSets: its children are Cells or other
 * FormulaGroups, kept free of equal duplicates, and getLeaves flattens the tree depth-first into
 * Cells. Token work such as styling, attribute changes and move handling goes to FormulaUtil over
 * the stored tokens. Ranges, emptiness and the dirty flag are delegated to a RangeHolder. Static
 * helpers test and clean name text and scan a name out of a formula expression.
 */
package com.tf.calc.doc;

import com.tf.calc.doc.formula.FormulaChecker;
import com.tf.calc.doc.formula.FormulaUtil;
import com.tf.cvcalc.doc.CellArea;
import com.tf.cvcalc.doc.DefinedName;
import com.tf.cvcalc.doc.NamedAreaReference;
import com.tf.cvcalc.doc.RangeSelection;
import com.tf.cvcalc.doc.Workbook;

import java.util.ArrayList;

public class FormulaGroup extends DefinedName implements RowSet {

    /**
     * Holds Cells and FormulaGroups; addChild rejects equal entries, and clones share this list.
     */
    private ArrayList children = new ArrayList();

    private int level;

    private RangeHolder rangeHolder = new RangeHolder();

    public FormulaGroup(Workbook workbook, String name, byte[] tokens, int count, short options,
            int level, boolean hasRecur) {
        super(workbook, name, tokens, count, options, hasRecur);
        this.level = level;
    }

    /**
     * Copies the token bytes but not the children: the clone is handed this same list, so a child
     * added or removed through either shows in both. The clone gets a fresh RangeHolder, so ranges
     * are not carried over.
     */
    public Object clone() {
        byte[] newTokens = null;
        if (getTokens() != null) {
            newTokens = new byte[getTokens().length];
            System.arraycopy(getTokens(), 0, newTokens, 0, newTokens.length);
        }
        FormulaGroup clone = new FormulaGroup(getWorkbook(), getName(), newTokens, getCount(), getOptions(), level, hasRecur());
        clone.setChildren(children);
        return clone;
    }

    public final void addChild(RowSet newChild) {
        for (int i = 0; i < children.size(); i++) {
            RowSet child = (RowSet) children.get(i);
            if (child.equals(newChild)) return;
        }
        children.add(newChild);
    }

    public final void removeChild(RowSet oldChild) {
        children.remove(oldChild);
    }

    /**
     * Works depth-first. A Cell child is taken as is, and any other child is treated as a
     * FormulaGroup and expanded, so leaves come out in child order.
     */
    public ArrayList getLeaves() {
        ArrayList leaves = new ArrayList();
        for (int i = 0; i < children.size(); i++) {
            RowSet child = (RowSet) children.get(i);
            if (child instanceof Cell) {
                leaves.add(child);
            } else {
                FormulaGroup g = (FormulaGroup) child;
                leaves.addAll(g.getLeaves());
            }
        }
        return leaves;
    }

    public final void clearAll() {

    }

    public final void applyStyle(int command, RangeSelection source, int count, boolean isRow) {
        FormulaUtil.applyStyle(getWorkbook(), getTokens(), getCount(), command, source, count, isRow);
    }

    /**
     * The group built for the move of moved to target becomes a child unless an equal child exists.
     */
    public void replaceAttr(int fromSheet, RangeSelection moved, int toSheet, RangeSelection target) {
        RowSet newChild = FormulaUtil.replaceAttr(getWorkbook(), getTokens(), getCount(), fromSheet, moved, toSheet, target);
        addChild(newChild);
    }

    public void setAttr(int sheetIndex, RangeSelection range) {
        FormulaUtil.setAttr(getWorkbook(), getTokens(), sheetIndex, range);
    }

    public static final boolean isNameStart(char ch) {
        return !needsEscape(ch) && !Character.isDigit(ch);
    }

    public static final boolean isNamePart(char ch) {
        return (Character.isJavaLetterOrDigit(ch) || ch == '.' || ch == '_' || ch == '?' || ch == '\\');
    }

    /**
     * Expects a non-empty name, since index 0 is read unconditionally. A leading ASCII digit gets
     * a '_' prefix, and each run of escaped characters becomes as many underscores, written only
     * when a kept character follows, so a trailing run is dropped; "1a b " becomes "_1a_b".
     */
    public static String sanitizeName(String name) {

        char[] nameArr = name.toCharArray();
        StringBuffer buff = new StringBuffer();
        StringBuffer escFilter = new StringBuffer();

        if (nameArr[0] >= '0' && nameArr[0] <= '9') buff.append('_');

        for (int i = 0; i < nameArr.length; i++) {
            if (needsEscape(nameArr[i])) {
                escFilter.append('_');
            } else {
                buff.append(escFilter.toString());
                buff.append(nameArr[i]);
                escFilter.setLength(0);
            }
        }

        return buff.toString();
    }

    /**
     * Flags space through hyphen, slash, colon through at sign, '[' through '^', backquote, '{'
     * through 0x80, and newline; letters, digits, '.' and '_' pass.
     */
    private static boolean needsEscape(char ch) {
        return (ch >= 0x20 && ch <= 0x2D)
                || ch == '/'
                || (ch >= 0x3a && ch <= 0x40)
                || (ch >= 0x5b && ch <= 0x5e)
                || ch == 0x60
                || (ch >= 0x7b && ch <= 0x80)
                || ch == '\n';
    }

    /*
     * Returns 0 if the checker rejects the expression, the position after a name
     * of at most 255 characters, -1 if the name is longer or parsing fails.
     */
    public static final int scanToken(CalcWorkbook book, char[] expr, int begin, int end) {
        // The whole expression, not only begin..end, is parsed and checked. Any exception,
        // including an index past the array, ends in -1.
        try {
            String formulaText = "=" + String.valueOf(expr);
            int e = FormulaChecker.check(book, book.getFormulaContext().getParser().parse(formulaText));
            if (e == 0) { return 0; }

            if (isNameStart(expr[begin++])) {
                // begin now points past the first character, so with begin 0 and a large end,
                // indexes 1..255 are read: a stop at index 255 returns 255 for a 255-character
                // name, while 256 name characters fall through to -1. end itself is read, so it
                // must be a valid index.
                end = Math.min(end, begin + 254);

                // scan through the rest of the name
                while (begin <= end) {
                    if (!isNamePart(expr[begin])) return begin;
                    begin++;
                }
            } else {
                return begin - 1;
            }

            // exceeded limit
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /*
     * Range-based names take the value from their first range.
     */
    public int getCount() {
        // When hasRecur is set, the count is the first stored range, taken as a NamedAreaReference
        // and resolved against the workbook; with no ranges stored it is -1.
        if (hasRecur()) {
            CellArea[] ranges = getRanges();
            if (ranges != null) {
                return ((NamedAreaReference) ranges[0]).resolveIndex((CalcWorkbook) book);
            } else {
                return -1;
            }
        } else {
            return super.getCount();
        }
    }

    private void setChildren(ArrayList c) {
        this.children = c;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Orders groups by ascending level, places every Cell before any FormulaGroup, and returns -1
     * for any other object.
     */
    public int compareTo(Object o) {
        if (o instanceof FormulaGroup) {
            FormulaGroup that = (FormulaGroup) o;
            if (that.getLevel() > getLevel()) {
                return -1;
            } else if (that.getLevel() < getLevel()) {
                return 1;
            } else {
                return 0;
            }
        } else if (o instanceof Cell) {
            return 1;
        }
        return -1;
    }

    public CellArea[] getRanges() {
        return rangeHolder.getRanges();
    }

    public void setRanges(CellArea[] rgs) {
        rangeHolder.setRanges(rgs);
    }

    public boolean isEmpty() {
        return rangeHolder.isEmpty();
    }

    public void setDirty(boolean d) {
        rangeHolder.setDirty(d);
    }
}
