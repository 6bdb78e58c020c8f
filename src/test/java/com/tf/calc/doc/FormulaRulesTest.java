/*
 * Checks the rules under formula handling: parsing text to bytes and formatting it back, operator
 * and coercion results, the FormulaChecker queries, and the FormulaUtil rewrites for shifts,
 * inserted and deleted lines, moved blocks and single-step shifts. It also covers FormulaParser
 * and ReferenceMatcher reading reference formulas as ranges of a sheet, and the AreaReference
 * kinds a cell reports. Every test starts from book(), which holds Sheet1 and a second sheet whose
 * name needs quotes, and uses the helpers from FormulaEngineTest.
 */
package com.tf.calc.doc;

import static com.tf.calc.doc.FormulaEngineTest.*;
import static org.junit.Assert.*;

import com.tf.calc.doc.formula.ErrorValue;
import com.tf.calc.doc.formula.FormulaChecker;
import com.tf.calc.doc.formula.FormulaException;
import com.tf.calc.doc.formula.FormulaUtil;
import com.tf.cvcalc.doc.AreaReference;
import com.tf.cvcalc.doc.ExternalAreaReference;
import com.tf.cvcalc.doc.FormulaParser;
import com.tf.cvcalc.doc.NamedAreaReference;
import com.tf.cvcalc.doc.RangeSelection;
import com.tf.cvcalc.doc.ReferenceMatcher;
import com.tf.cvcalc.doc.SheetAreaReference;
import org.junit.Test;

/** The rules under the formula jobs: text, values, references and their rewriting. */
public class FormulaRulesTest {

    private static CalcWorkbook book() {
        CalcWorkbook book = BookTestSupport.newBook(1);
        // The space in "My Sheet" makes the formatter quote it, as in 'My Sheet'!A1.
        book.insertSheet(1, "My Sheet");
        return book;
    }

    @Test
    public void textReadsBackAsWrittenAndBadTextIsRefused() throws Exception {
        CalcWorkbook book = book();
        // Each text must read back exactly as written, which covers dollar signs, quoted and
        // external sheet prefixes, doubled quotes inside strings, comparison chains, a name such
        // as Total that the book does not define, the "#REF!" literal and the exponent form.
        String[] same = {"-A1^2+3", "(A1+B2)*$C$3/C$4", "'My Sheet'!A1:$B2", "[Book1]Sheet1!A1",
                "SUM(A1:B2,3)&\"q\"\"x\"", "A1<>B1", "A1<=1=TRUE", "NOW()", "Total*2", "#REF!", "0.5+1.5E-7"};
        for (String t : same)
            assertEquals(t, text(book, parse(book, "=" + t)));
        // Spaces are dropped, the function name is upper-cased, and the reversed corners b3:a1
        // come back as A1:B3.
        assertEquals("SUM(A1:B3)", text(book, parse(book, " = sum( b3 : a1 ) ")));
        // Unknown functions and unknown sheets are refused here, while an undefined name such as
        // Total above parses.
        String[] bad = {"=1+", "=SUM(", "=FOO(1)", "=Nowhere!A1", "=\"abc", "=1 2", "=SUM()", "=A1:", "=(1"};
        for (String t : bad) {
            try {
                parse(book, t);
                fail(t);
            } catch (FormulaException expected) {
            }
        }
    }

    @Test
    public void valuesFollowTheOperatorRules() throws Exception {
        CalcWorkbook book = book();
        BookTestSupport.number(book, 0, 0, 0, 2);
        BookTestSupport.text(book, 0, 1, 0, "a");
        BookTestSupport.text(book, 0, 2, 0, "3");
        // Rate is =A1*10 with A1=2, so it is 20 and Rate+1 gives 21.
        book.addName("Rate", parse(book, "=A1*10"), 0, (short) 0, true);
        // Negation binds before ^ (so -2^2 is 4), the text "3" adds as a number while "a" gives
        // VALUE, an empty cell acts as 0 and as "", text compares case-blind and above numbers,
        // and SUM over A1:A3 with TRUE skips the text cells, giving 2+1=3.
        Object[][] cases = {
                {"=-A1^2", 4.0}, {"=A3+1", 4.0}, {"=A2+1", ErrorValue.VALUE}, {"=A1:A2", ErrorValue.VALUE},
                {"=Z9*2", 0.0}, {"=\"<\"&Z9&A1&\">\"", "<2>"}, {"=A2=\"A\"", true}, {"=1<\"a\"", true},
                {"=SUM(A1:A3,TRUE,1/0)", ErrorValue.DIV0}, {"=SUM(A1:A3,TRUE)", 3.0}, {"=0^-1", ErrorValue.DIV0},
                {"=[Other]Sheet1!A1", ErrorValue.REF}, {"=Missing+1", ErrorValue.NAME}, {"=Rate+1", 21.0},
        };
        for (Object[] c : cases)
            assertEquals((String) c[0], c[1], eval(book, enter(book, 0, 5, 5, (String) c[0])));
        assertTrue(FormulaChecker.isVolatile(book, parse(book, "=1+NOW()")));
        assertFalse(FormulaChecker.isVolatile(book, parse(book, "=SUM(A1)")));
        assertTrue(FormulaChecker.hasExternalReference(book, parse(book, "=A1+'[B]S'!A1")));
        assertFalse(FormulaChecker.hasExternalReference(book, parse(book, "='My Sheet'!A1")));
        // A parsed formula checks as 3, and both hand-made byte arrays check as 0.
        assertEquals(3, FormulaChecker.check(book, parse(book, "=A1+2")));
        assertEquals(0, FormulaChecker.check(book, new byte[] {17}));
        assertEquals(0, FormulaChecker.check(book, new byte[] {5, 0, 0}));
    }

    @Test
    public void shiftsKeepDollarSignsAndRefsPushedOutBecomeErrors() throws Exception {
        CalcWorkbook book = book();
        byte[] f = parse(book, "=A1+$B$2+C$3:$D4");
        // Only relative parts move, by 1 column and 2 rows: A1 becomes B3, $B$2 stays, and in
        // C$3:$D4 only C and 4 change.
        FormulaUtil.shiftReferences(book, f, 1, 2);
        assertEquals("B3+$B$2+D$3:$D6", text(book, f));
        // Moving 4 columns left pushes B and D past column A, so both relative references become
        // #REF! while $B$2 stays.
        FormulaUtil.shiftReferences(book, f, -4, 0);
        assertEquals("#REF!+$B$2+#REF!", text(book, f));

        f = parse(book, "=SUM(A2:A10)+A12+'My Sheet'!A5+B3");
        RangeSelection rows = new RangeSelection(4, 0, 5, RangeSelection.MAX_COLUMN);
        // Inserting two rows at 4..5 of sheet 0 pushes A10 to A12 and A12 to A14; B3 lies above
        // and 'My Sheet'!A5 is on another sheet, so both stay.
        FormulaUtil.adjustReferences(book, f, 0, FormulaUtil.INSERT, rows, 2, true);
        assertEquals("SUM(A2:A12)+A14+'My Sheet'!A5+B3", text(book, f));
        // Deleting the 12 rows 1..12 removes all of A2:A12 and B3, so they become #REF!, and pulls
        // A14 up 12 rows to A2.
        FormulaUtil.adjustReferences(book, f, 0, FormulaUtil.DELETE, new RangeSelection(1, 0, 12, 255), 12, true);
        assertEquals("SUM(#REF!)+A2+'My Sheet'!A5+#REF!", text(book, f));
        f = parse(book, "=A1:D1+C2");
        // The final false works on columns 1..2: A1:D1 shrinks by two columns to A1:B1 and C2
        // inside them becomes #REF!.
        FormulaUtil.adjustReferences(book, f, 0, FormulaUtil.DELETE, new RangeSelection(0, 1, 65535, 2), 2, false);
        assertEquals("A1:B1+#REF!", text(book, f));

        f = parse(book, "=A1+B2+'My Sheet'!B2");
        // Moving B2:C3 of sheet 0 to D5:E6 of sheet 1 rewrites only B2, now 'My Sheet'!D5; the
        // result is a new array and f keeps its text.
        byte[] moved = FormulaUtil.replaceReferences(book, f, 0, 0, new RangeSelection(1, 1, 2, 2), 1, new RangeSelection(4, 3, 5, 4));
        assertEquals("A1+'My Sheet'!D5+'My Sheet'!B2", text(book, moved));
        assertEquals("A1+B2+'My Sheet'!B2", text(book, f));
        // B2 lies inside B2:D4, so it becomes #REF!.
        FormulaUtil.updateReferences(book, f, 0, new RangeSelection(1, 1, 3, 3));
        assertEquals("A1+#REF!+'My Sheet'!B2", text(book, f));
        FormulaUtil.shiftReferencesForward(book, f, FormulaUtil.COLUMNS);
        assertEquals("B1+#REF!+'My Sheet'!C2", text(book, f));
        // One row back takes B1 above row 1 into #REF! and moves 'My Sheet'!C2 to C1.
        FormulaUtil.shiftReferencesBack(book, f, FormulaUtil.ROWS);
        assertEquals("#REF!+#REF!+'My Sheet'!C1", text(book, f));
    }

    @Test
    public void referenceFormulasReadAsRangesOfTheirSheet() throws Exception {
        CalcWorkbook book = book();
        // The reversed corners B3:A1 give the range rows 0..2, columns 0..1 on sheet 1.
        FormulaParser area = FormulaParser.fromAreaFormula(book, parse(book, "='My Sheet'!B3:A1"));
        assertEquals(1, area.getSheetIndex());
        assertEquals(new RangeSelection(0, 0, 2, 1), area.getRange(0));
        // fromReferenceFormula refuses an area, and fromAreaFormula refuses a calculation and an
        // external sheet, returning null.
        assertNull(FormulaParser.fromReferenceFormula(book, parse(book, "=A1:B2")));
        assertNull(FormulaParser.fromAreaFormula(book, parse(book, "=1+2")));
        assertNull(FormulaParser.fromAreaFormula(book, parse(book, "=[B]S!A1:B2")));
        area.setAbsolute(true);
        assertEquals("'My Sheet'!$A$1:$B$3", text(book, area.toFormula(book)));
        // C$4 has no sheet of its own, so it reads as sheet 0 and is written back with the Sheet1
        // prefix and its mixed dollar sign kept.
        FormulaParser cell = FormulaParser.fromReferenceFormula(book, parse(book, "=C$4"));
        assertEquals(0, cell.getSheetIndex());
        assertEquals("Sheet1!C$4", text(book, cell.toFormula(book)));

        // Matches only the same sheet and range given as a bare reference, and the same area
        // wrapped in SUM does not match.
        assertTrue(ReferenceMatcher.refersTo(book, area.toFormula(book), 1, 0, 0, 2, 1));
        assertFalse(ReferenceMatcher.refersTo(book, area.toFormula(book), 0, 0, 0, 2, 1));
        assertFalse(ReferenceMatcher.refersTo(book, parse(book, "=SUM('My Sheet'!A1:B3)"), 1, 0, 0, 2, 1));

        FormulaParser all = FormulaParser.parse(book, parse(book, "='My Sheet'!A1+B2"));
        assertEquals(1, all.getSheetIndex());
        assertEquals(2, all.getRangeCount());
        // Two parsed formulas compare equal when their sheet and ranges agree, and B3 instead of
        // B2 makes them differ.
        assertEquals(all, FormulaParser.create(book, parse(book, "='My Sheet'!A1+B2")));
        assertNotEquals(all, FormulaParser.create(book, parse(book, "='My Sheet'!A1+B3")));
        assertEquals(0, FormulaParser.parse(book, parse(book, "=\"label\"")).getRangeCount());
    }

    @Test
    public void cellRangesListEachKindOfReferenceAndArrayFormulasAreFound() throws Exception {
        CalcWorkbook book = book();
        book.addName("Base", parse(book, "='My Sheet'!$D$4"), 0, (short) 0, true);
        // The five references come back in formula order, each as its own kind.
        Cell c = enter(book, 0, 4, 4, "=A1+'My Sheet'!B2:C3+[Bk]S!A1+Base+Sheet1!B1");
        AreaReference[] refs = c.getRanges();
        assertEquals(5, refs.length);
        assertEquals(AreaReference.class, refs[0].getClass());
        assertEquals(1, ((SheetAreaReference) refs[1]).getSheetIndex());
        assertEquals(2, refs[1].getLastRow());
        assertEquals("[Bk]S", ((ExternalAreaReference) refs[2]).getSheetName());
        assertEquals("Base", ((NamedAreaReference) refs[3]).getName());
        assertEquals(3, refs[3].getFirstColumn());
        // Sheet1!B1 names the cell's own sheet and comes back as a plain AreaReference, like A1.
        assertEquals(AreaReference.class, refs[4].getClass());

        assertFalse(c.isArrayFormula());
        ((SheetDocument) book.getSheet(0)).getRangeFormulas().add(new RangeFormula(new RangeSelection(3, 3, 4, 4), c.getFormula()));
        assertTrue(c.isArrayFormula());
        assertArrayEquals(new byte[] {1, 1, 0}, c.getFlags());
    }
}
