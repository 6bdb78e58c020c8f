/*
 * Checks defined names on CalcWorkbook: defining names from text, looking them up by name or by
 * range, and changing their formulas. It also checks how cells using a name recalculate, and which
 * names getDefinedNames and collectValidKeys report. FormulaGroup is tested as well: name
 * characters, token scans, children and clones, and how it and Cell rewrite references on sheet
 * edits. Formulas are parsed from text against the same workbook, and the text helper formats
 * stored bytes back through the workbook's formatter for comparison.
 */
package com.tf.calc.doc;

import static org.junit.Assert.*;

import com.tf.calc.doc.formula.FormulaUtil;
import com.tf.calc.doc.util.NameList;
import com.tf.calc.doc.util.SheetUtils;
import com.tf.cvcalc.doc.AreaReference;
import com.tf.cvcalc.doc.CellArea;
import com.tf.cvcalc.doc.DefinedName;
import com.tf.cvcalc.doc.FormulaParser;
import com.tf.cvcalc.doc.RangeSelection;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;

public class DefinedNameTest {

    private static byte[] f(CalcWorkbook book, String text) throws Exception {
        return BookTestSupport.parse(book, text);
    }

    private static String text(CalcWorkbook book, byte[] bytes) {
        return book.getFormulaContext().getFormatter().format(bytes);
    }

    /**
     * Parses the text and wraps the bytes as an area formula, the form that setNameFormula and
     * updateNameFormula take here.
     */
    private static FormulaParser area(CalcWorkbook book, String text) throws Exception {
        return FormulaParser.fromAreaFormula(book, f(book, text));
    }

    @Test
    public void defineFromText() throws Exception {
        CalcWorkbook book = BookTestSupport.newBook(2);
        int total = book.parseFormulaText("Total", "=$A$1:$B$3");
        // A name without a sheet prefix is global, and its reference is stored with Sheet1 added.
        assertEquals("Sheet1!$A$1:$B$3", text(book, book.getNameAt(total).getFormula()));
        assertTrue(book.getNameAt(total).isGlobal());

        int local = book.parseFormulaText("Sheet1!Local", "=$C$5");
        assertFalse(book.getNameAt(local).isGlobal());
        // Lookups ignore case. A local name is found only from its own sheet, while a global one
        // is found from any sheet.
        assertEquals(local, book.findNameIndex("local", 0));
        assertEquals(-1, book.findNameIndex("Local", 1));
        assertEquals(total, book.findNameIndex("TOTAL", 1));
        BookTestSupport.number(book, 0, 4, 2, 21);
        BookTestSupport.row(book, 1, 0).setCellRecord(0, 0, 0, f(book, "=Sheet1!Local*2"), 0L, (byte) 0, (short) 0);
        Cell user = (Cell) book.getSheet(1).getCell(0, 0);
        ((SheetDocument) book.getSheet(1)).addToCalc(user);
        // Sheet2!A1 uses the local name through its sheet prefix, so with 21 in Sheet1!C5 the cell
        // computes 42.
        assertEquals(42, user.getNumber(), 0);

        // Text that fails to parse gives -1, a formula with no reference gives -2, and the
        // Sheet2!Other case also gives -1. None of these adds a name, so the count stays at 2.
        assertEquals(-1, book.parseFormulaText("Bad", "=1+"));
        assertEquals(-2, book.parseFormulaText("NoRef", "=1+2"));
        assertEquals(-1, book.parseFormulaText("Sheet2!Other", "=$C$5"));
        assertEquals(2, book.getNameCount());
    }

    @Test
    public void parseSheetReference() {
        CalcWorkbook book = BookTestSupport.newBook(1);
        // The result holds the sheet and name parts, with quotes and leading space removed. A
        // boolean word or a cell reference gives null, and text starting with a digit gives a
        // one-element error array.
        assertArrayEquals(new String[] {"My Sheet", "Name"}, book.parseSheetReference(book, "'My Sheet'!Name"));
        assertArrayEquals(new String[] {"Sheet1", "Total"}, book.parseSheetReference(book, " Sheet1!Total"));
        assertNull(book.parseSheetReference(book, "true"));
        assertArrayEquals(new String[] {"INVALID_FIRST_CHAR"}, book.parseSheetReference(book, "1"));
        assertNull(book.parseSheetReference(book, "B12"));
    }

    @Test
    public void lookUpAndChangeNames() throws Exception {
        CalcWorkbook book = BookTestSupport.newBook(2);
        int a = book.addName("A", f(book, "=Sheet2!$B$2"), 0, (short) 0, true);
        int b = book.addName("B", f(book, "=Sheet2!$B$2"), 1, (short) 0, false);
        // Asked for sheet 1, findNameByRange matches A, whose reference is Sheet2!B2; on sheet 0
        // it finds nothing.
        assertEquals(a, book.findNameByRange(1, new RangeSelection(1, 1, 1, 1)));
        assertEquals(-1, book.findNameByRange(0, new RangeSelection(1, 1, 1, 1)));
        assertEquals("Sheet2!$B$2", text(book, book.getNameFormula("b", 1)));
        assertNull(book.getNameFormula("b", 0));

        // setNameFormula returns the name's index but leaves an existing formula in place. Only
        // after clearNameFormula does the same call write the new area.
        assertEquals(b, book.setNameFormula("B", 1, area(book, "=Sheet1!A1:A2"), false));
        assertEquals("Sheet2!$B$2", text(book, book.getNameAt(b).getFormula()));
        book.clearNameFormula(b);
        assertNull(book.getNameAt(b).getFormula());
        assertEquals(b, book.setNameFormula("B", 1, area(book, "=Sheet1!A1:A2"), false));
        assertEquals("Sheet1!$A$1:$A$2", text(book, book.getNameAt(b).getFormula()));

        book.updateNameFormula("a", 0, area(book, "=C1:D2"));
        // updateNameFormula always overwrites, and the unprefixed C1:D2 is stored against Sheet1.
        assertEquals("Sheet1!$C$1:$D$2", text(book, book.getNameAt(a).getFormula()));
        book.updateNameFormula("New", 1, area(book, "=C1:D2"));
        // For a name not yet known, updateNameFormula adds a local name on the given sheet at the
        // next index, 2.
        assertFalse(book.getNameAt(2).isGlobal());
        assertEquals(1, book.getNameAt(2).getSheetIndex());

        // registered names follow the sheets
        book.insertSheet(0, "First");
        assertEquals("Sheet1!$C$1:$D$2", text(book, book.getNameAt(a).getFormula()));
        // After a sheet is inserted at the front, the reference still prints as Sheet1 but is now
        // found under sheet index 1.
        assertEquals(a, book.findNameByRange(1, new RangeSelection(0, 2, 1, 3)));
    }

    @Test
    public void cellsUsingANameFollowItsFormula() throws Exception {
        CalcWorkbook book = BookTestSupport.newBook(2);
        BookTestSupport.number(book, 1, 1, 1, 25);
        BookTestSupport.number(book, 1, 0, 2, 5);
        int alpha = book.addName("Alpha", f(book, "=Sheet2!$B$2"), 0, (short) 0, true);
        Cell cell = BookTestSupport.formula(book, 0, 0, 0, "=Alpha*2");
        // With 25 in Sheet2!B2, Alpha*2 gives 50. Clearing the name turns the cell into #NAME?,
        // and setting Alpha to C1 (5) recalculates it to 10.
        assertEquals(50, cell.getNumber(), 0);
        book.clearNameFormula(alpha);
        assertEquals("#NAME?", cell.getText());
        book.setNameFormula("alpha", 0, FormulaParser.fromReferenceFormula(book, f(book, "=Sheet2!C1")), true);
        assertEquals(10, cell.getNumber(), 0);
        book.addName("Col", f(book, "=Sheet2!$B$1:$B$2"), 0, (short) 0, true);
        Cell sum = BookTestSupport.formula(book, 0, 1, 0, "=SUM(Col)");
        assertEquals(25, sum.getNumber(), 0);
        book.updateNameFormula("col", 0, area(book, "=Sheet2!C1:C2"));
        // Moving Col from B1:B2 (0 and 25) to C1:C2 (5 and 0) makes the SUM recalculate from 25 to
        // 5.
        assertEquals(5, sum.getNumber(), 0);
    }

    @Test
    public void addNameEntriesRegistersEntriesAndTheirReferences() throws Exception {
        CalcWorkbook book = BookTestSupport.newBook(2);
        ArrayList entries = new ArrayList();
        FormulaGroup g = new FormulaGroup(book, "Block", f(book, "=Sheet2!$A$1:$C$4"), 1, (short) 0, 0, false);
        g.setSheetIndex(1);
        entries.add(g);
        entries.add(new FormulaGroup(book, "Empty", null, 0, (short) 0, 1, false));
        book.addNameEntries(entries);
        // Both groups become names, but only the one with a formula and sheet index 1 appears in
        // Sheet2's name references, under its own name and with the area's last row, 3.
        assertEquals(1, book.findNameIndex("empty", 0));
        assertEquals(1, book.getSheet(1).getNameReferences().size());
        assertEquals("Block", book.getSheet(1).getNameReferences().get(0).getKey());
        assertEquals(3, book.getSheet(1).getNameReferences().get(0).getValue().getLastRow());
        book.insertSheet(0, "First");
        assertEquals("Sheet2!$A$1:$C$4", text(book, g.getFormula()));
    }

    @Test
    public void definedNamesAndValidKeys() throws Exception {
        CalcWorkbook book = BookTestSupport.newBook(2);
        byte[] ref = f(book, "=$A$1");
        book.addName("Zed", ref, 0, (short) 0, true);
        book.addName("Dup", ref, 0, (short) 0, true);
        book.addName("Dup", ref, 0, (short) 0, false);
        book.addName("Dup", ref, 0, (short) 0, true);
        book.addName("Other", ref, 1, (short) 0, false);
        book.addName("Hidden", ref, 0, DefinedName.HIDDEN, true);
        book.addName("Builtin", ref, 0, DefinedName.BUILT_IN, true);
        book.addName("NoFormula", null, 0, (short) 0, true);
        book.addName("Clock", f(book, "=NOW()"), 0, (short) 0, true);
        NameList names = book.getDefinedNames();
        // getDefinedNames lists each name once, sorted. It leaves out the local names, the hidden
        // one and the one with no formula, but keeps the built-in one and Clock.
        assertEquals(4, names.size());
        assertEquals(Arrays.asList("Builtin", "Clock", "Dup", "Zed"),
                Arrays.asList(names.get(0), names.get(1), names.get(2), names.get(3)));
        // collectValidKeys keeps all three Dup entries, in sorted order with Zed. It drops
        // Builtin, Clock (which has no reference) and the names that getDefinedNames also left
        // out.
        assertEquals(Arrays.asList("Dup", "Dup", "Dup", "Zed"), SheetUtils.collectValidKeys(book));
        // a formula that does not parse, two numbers without an operator, is no key
        byte[] one = f(book, "=1"), two = new byte[2 * one.length];
        System.arraycopy(one, 0, two, 0, one.length);
        System.arraycopy(one, 0, two, one.length, one.length);
        book.addName("Broken", two, 0, (short) 0, true);
        assertEquals(Arrays.asList("Dup", "Dup", "Dup", "Zed"), SheetUtils.collectValidKeys(book));
    }

    @Test
    public void copiedSheetHasCopiesOfTheLocalNames() throws Exception {
        CalcWorkbook book = BookTestSupport.newBook(2);
        book.addName("Here", f(book, "=Sheet1!$B$2"), 0, (short) 0, false);
        book.addName("All", f(book, "=Sheet1!$C$3"), 0, (short) 0, true);
        book.copySheet(1);
        int copy = book.findNameIndex("here", 1);
        // The local name Here gets a new copy on sheet 1 at an index past the two existing names.
        // The global All is not copied, so there are three names in all.
        assertTrue(copy > 1);
        assertEquals(copy, book.findNameByRange(1, new RangeSelection(1, 1, 1, 1)));
        assertEquals("Sheet1!$B$2", text(book, book.getNameFormula("Here", 0)));
        assertEquals(3, book.getNameCount());
    }

    @Test
    public void groupNameCharactersAndScan() {
        CalcWorkbook book = BookTestSupport.newBook(1);
        // Worked cases: a leading digit gains a leading _, an inner space becomes _, a leading
        // space gives a single _, and a trailing - is dropped.
        assertEquals("_1a_b", FormulaGroup.sanitizeName("1a b"));
        assertEquals("_a", FormulaGroup.sanitizeName(" a"));
        assertEquals("ab", FormulaGroup.sanitizeName("ab-"));
        assertTrue(FormulaGroup.isNameStart('_'));
        assertFalse(FormulaGroup.isNameStart('1'));
        assertTrue(FormulaGroup.isNamePart('.'));
        assertFalse(FormulaGroup.isNamePart('!'));
        // Worked cases: "Ab+1" stops at the + at index 2, and a leading + gives 0. A name that
        // runs to the limit, or text that starts with a digit, gives -1.
        assertEquals(2, FormulaGroup.scanToken(book, "Ab+1".toCharArray(), 0, 3));
        assertEquals(-1, FormulaGroup.scanToken(book, "Ab".toCharArray(), 0, 1));
        assertEquals(0, FormulaGroup.scanToken(book, "+Ab".toCharArray(), 0, 2));
        assertEquals(-1, FormulaGroup.scanToken(book, "1+".toCharArray(), 0, 1));
    }

    @Test
    public void groupChildrenLeavesOrderCountAndClone() throws Exception {
        CalcWorkbook book = BookTestSupport.newBook(2);
        Cell a = new Cell(book, 0, 0, 0, null, 1L, (byte) 0, (short) 0);
        Cell b = new Cell(book, 0, 1, 0, null, 2L, (byte) 0, (short) 0);
        FormulaGroup top = new FormulaGroup(book, "Top", new byte[] {1, 2}, 1, (short) 0, 0, false);
        FormulaGroup sub = new FormulaGroup(book, "Sub", null, 0, (short) 0, 1, true);
        sub.addChild(b);
        top.addChild(a);
        top.addChild(sub);
        top.addChild(a);
        // Leaves are collected with nested groups flattened and each cell kept once: a, added
        // twice, and b from sub.
        assertEquals(Arrays.asList(a, b), top.getLeaves());
        assertEquals(-1, top.compareTo(sub));
        assertEquals(1, sub.compareTo(top));
        assertEquals(1, top.compareTo(a));
        assertEquals(-1, a.compareTo(top));
        // The order puts top before sub, any group before a cell, and cells by row.
        assertEquals(-1, a.compareTo(b));

        assertEquals(1, top.getCount());
        // A group with tokens counts 1. Sub has no tokens, so it counts -1 and is empty until
        // ranges are set on it and it is marked dirty.
        assertEquals(-1, sub.getCount());
        assertTrue(sub.isEmpty());
        book.addName("Zone", f(book, "=Sheet2!$A$1"), 0, (short) 0, true);
        sub.setRanges(FormulaUtil.getReferences(book, f(book, "=Zone"), 0));
        sub.setDirty(true);
        assertFalse(sub.isEmpty());
        assertEquals(1, sub.getCount());

        FormulaGroup copy = (FormulaGroup) top.clone();
        assertNotSame(top.getTokens(), copy.getTokens());
        assertArrayEquals(top.getTokens(), copy.getTokens());
        top.removeChild(sub);
        // The clone has its own token array, equal in content. After sub is removed from top, the
        // copy's leaves hold only a.
        assertEquals(Arrays.asList(a), copy.getLeaves());
        assertEquals(-1, ((FormulaGroup) sub.clone()).getCount());
    }

    @Test
    public void groupRewritesItsReferencesForSheetEdits() throws Exception {
        CalcWorkbook book = BookTestSupport.newBook(1);
        FormulaGroup g = new FormulaGroup(book, "G", f(book, "=$A$5+$B$9"), 0, (short) 0, 0, false);
        g.applyStyle(FormulaUtil.INSERT, new RangeSelection(2, 0, 2, 255), 3, true);
        // Inserting three rows at row index 2 moves both references down by three.
        assertEquals("$A$8+$B$12", text(book, g.getFormula()));
        g.setAttr(0, new RangeSelection(11, 1, 11, 1));
        // Deleting B12 turns that reference into #REF! while $A$8 stays.
        assertEquals("$A$8+#REF!", text(book, g.getFormula()));
    }

    @Test
    public void cellAsRowSetRewritesAndComputesItsFormula() throws Exception {
        CalcWorkbook book = BookTestSupport.newBook(2);
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 2; c++)
                BookTestSupport.number(book, 0, r, c, 10 * r + c);
        BookTestSupport.row(book, 0, 0).setCellRecord(0, 0, 2, f(book, "=A1+B1"), 0L, (byte) 0, (short) 0);
        SheetDocument sheet = (SheetDocument) book.getSheet(0);
        Cell cell = (Cell) sheet.getCell(0, 2);
        sheet.addToCalc(cell);
        // With the values 0 and 1 in A1 and B1, addToCalc computes 0 + 1 = 1.
        assertEquals(1, cell.getNumber(), 0);
        assertEquals(0, cell.getCount());

        cell.setRanges(new CellArea[] {new CellArea(1, 0, 1, 0)});
        cell.clearAll();
        // Setting the range A2 and calling clearAll rewrites the first reference to A2, giving 10
        // + 1 = 11.
        assertEquals("A2+B1", text(book, cell.getFormula()));
        assertEquals(11, cell.getNumber(), 0);

        cell.applyStyle(FormulaUtil.INSERT, new RangeSelection(0, 0, 0, 1), 1, true);
        cell.setDirty(true);
        // Inserting one row at index 0 moves both references down, and setDirty recalculates A3 +
        // B2 = 20 + 11 = 31.
        assertEquals("A3+B2", text(book, cell.getFormula()));
        assertEquals(31, cell.getNumber(), 0);
        cell.setAttr(0, new RangeSelection(1, 1, 1, 1));
        cell.replaceAttr(0, new RangeSelection(2, 0, 2, 0), 1, new RangeSelection(0, 2, 0, 2));
        // Deleting B2 gives #REF!, and moving A3 to C1 on sheet 1 rewrites the other reference
        // across sheets.
        assertEquals("Sheet2!C1+#REF!", text(book, cell.getFormula()));
    }
}
