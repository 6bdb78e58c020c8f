/*
 * Runs formula work end to end the way an application does it: writing formulas into cells,
 * evaluating them, and reading values and display text back from SheetDocument. It then copies,
 * inserts, moves and removes sheets and copies cells, checking that cell formulas, shared formulas
 * and names still point at the right sheet. The static helpers are also used by FormulaRulesTest
 * through a static import. Formulas entered through enter are registered with addToCalc, so
 * recalculation after rowChanged and the rewrites during sheet changes reach them.
 */
package com.tf.calc.doc;

import static org.junit.Assert.*;

import static com.tf.calc.doc.BookTestSupport.*;

import com.tf.calc.doc.event.RangeChangeEvent;
import com.tf.calc.doc.formula.ErrorValue;
import com.tf.calc.doc.formula.FormulaException;
import com.tf.calc.doc.formula.FormulaUtil;
import com.tf.cvcalc.doc.RangeSelection;
import com.tf.cvcalc.doc.SharedFormula;
import org.junit.Test;

/** The formula jobs, done as an application does them. */
public class FormulaEngineTest {

    static SheetDocument sheet(CalcWorkbook book, int sheet) {
        return (SheetDocument) book.getSheet(sheet);
    }

    static byte[] parse(CalcWorkbook book, String text) throws FormulaException {
        return BookTestSupport.parse(book, text);
    }

    /** Writes formula bytes into a cell and registers it with the engine. */
    static Cell enter(CalcWorkbook book, int sheet, int row, int col, byte[] formula) {
        // Stores the raw bytes with setCellRecord, reads back the Cell the row now holds, and
        // registers it with addToCalc so recalculation and sheet changes reach it.
        row(book, sheet, row).setCellRecord(0, row, col, formula, 0L, (byte) 0, (short) 0);
        Cell c = (Cell) sheet(book, sheet).getCell(row, col);
        sheet(book, sheet).addToCalc(c);
        return c;
    }

    static Cell enter(CalcWorkbook book, int sheet, int row, int col, String text) throws FormulaException {
        // Parses the text through BookTestSupport.formula, which stores and registers the cell.
        return BookTestSupport.formula(book, sheet, row, col, text);
    }

    static Object eval(CalcWorkbook book, Cell cell) {
        // Evaluates directly and returns the raw result, for example a Double or an ErrorValue,
        // instead of a stored cell value.
        return book.getCalculator().getEvaluator().evaluate(cell);
    }

    static String text(CalcWorkbook book, byte[] formula) {
        // Formats without the leading "=", so "=A1*2" reads back as "A1*2".
        return book.getFormulaContext().getFormatter().format(formula);
    }

    @Test
    public void enteredFormulasComputeValuesAndErrors() throws Exception {
        CalcWorkbook book = newBook(2);
        number(book, 0, 0, 0, 1);
        number(book, 0, 1, 0, 2);
        number(book, 0, 2, 0, 4);
        row(book, 0, 0).setStringCell(0, 0, 1, null, "y", (byte) 0, (short) 0);
        number(book, 1, 0, 0, 7);

        // With A1=1, A2=2 and A3=4, C1 is 1+2*2=5, C2 is 7, C3 joins "x" with B1's "y", and C4
        // reads 7 from Sheet2.
        enter(book, 0, 0, 2, "=A1+A2*2");
        enter(book, 0, 1, 2, "=SUM(A1:A3)");
        enter(book, 0, 2, 2, "=\"x\"&B1");
        enter(book, 0, 3, 2, "=Sheet2!A1");
        Cell div = enter(book, 0, 4, 2, "=A1/0");

        SheetDocument s = sheet(book, 0);
        assertEquals(5, s.getNumberValue(0, 2), 0);
        assertEquals(7, s.getNumberValue(1, 2), 0);
        assertEquals("xy", s.getStringValue(2, 2));
        assertEquals(7, s.getNumberValue(3, 2), 0);
        assertSame(ErrorValue.DIV0, eval(book, div));
        // An error result is stored as cell type 4 and displayed as its error text.
        assertEquals(4, s.getCellType(4, 2));
        assertEquals("#DIV/0!", s.getDisplayText(4, 2));

        RangeFormula array = new RangeFormula(new RangeSelection(0, 3, 1, 3), parse(book, "=SUM(A1:A3)*2"));
        assertEquals("Range=D1:D2, formula=SUM(A1:A3)*2", array.toDisplayString(book));
    }

    @Test
    public void copiedSheetFormulasReferToTheCopy() throws Exception {
        CalcWorkbook book = newBook(2);
        number(book, 0, 0, 0, 10);
        number(book, 0, 1, 0, 20);
        number(book, 1, 0, 0, 5);
        enter(book, 0, 0, 1, "=A1*2");
        enter(book, 0, 1, 1, "=Sheet1!A2+1");
        enter(book, 0, 2, 1, "=Sheet2!A1");
        // The shared formula =A1+1 over C1:C2 gives C1=A1+1=11 and C2=A2+1=21 through the per-cell
        // formulas it hands out.
        SharedFormula shared = new SharedFormula(new RangeSelection(0, 2, 1, 2), parse(book, "=A1+1"));
        sheet(book, 0).getSharedFormulas().add(shared);
        enter(book, 0, 0, 2, shared.newCellFormula());
        enter(book, 0, 1, 2, shared.newCellFormula());
        // Base is =Sheet1!$A$1 on sheet 0, so B4=Base*3 is 10*3=30.
        book.addName("Base", parse(book, "=Sheet1!$A$1"), 0, (short) 0, false);
        enter(book, 0, 3, 1, "=Base*3");
        enter(book, 0, 0, 3, "=A2+B2"); // reads a later row: a value and a formula
        assertEquals(21, sheet(book, 0).getNumberValue(1, 2), 0);

        book.setActiveSheet(0);
        book.copySheet(0); // the copy goes first; the source moves to 1, Sheet2 to 2

        SheetDocument copy = sheet(book, 0), src = sheet(book, 1);
        assertEquals("Sheet1 (2)", copy.getName());
        assertEquals(21, copy.getNumberValue(1, 1), 0);
        assertEquals(41, copy.getNumberValue(0, 3), 0);
        assertEquals(30, copy.getNumberValue(3, 1), 0); // its local name is copied after the cells
        // The copy's A1 and A2 become 50 and 100; rowChanged on each row recalculates the formulas
        // that read them.
        number(book, 0, 0, 0, 50);
        number(book, 0, 1, 0, 100);
        book.getCalcEngine().rowChanged(copy, 0);
        book.getCalcEngine().rowChanged(copy, 1);
        assertEquals(100, copy.getNumberValue(0, 1), 0);
        // B2 referred to its own sheet by name, so the copy's formula now names the copy and gives
        // 100+1; B3 still reads Sheet2, which is now index 2.
        assertEquals(101, copy.getNumberValue(1, 1), 0);
        assertEquals("'Sheet1 (2)'!A2+1", text(book, ((Cell) copy.getCell(1, 1)).getFormula()));
        assertEquals(5, copy.getNumberValue(2, 1), 0);
        assertEquals(101, copy.getNumberValue(1, 2), 0);
        assertNotSame(shared, copy.getSharedFormulas().find(0, 2));
        // The copy's own Base now points at its A1=50, so B4 gives 150.
        assertEquals(150, copy.getNumberValue(3, 1), 0);
        // the source still reads itself
        assertEquals(21, src.getNumberValue(1, 1), 0);
        assertEquals(21, src.getNumberValue(1, 2), 0);
        assertEquals(30, src.getNumberValue(3, 1), 0);

        // The name list holds the source's Base, now on sheet 1, and the copy's Base on sheet 0
        // pointing at the copy.
        assertEquals(2, book.getNameCount());
        assertEquals(1, book.getNameAt(0).getSheetIndex());
        assertEquals("Sheet1!$A$1", text(book, book.getNameAt(0).getFormula()));
        assertEquals(0, book.getNameAt(1).getSheetIndex());
        assertEquals("'Sheet1 (2)'!$A$1", text(book, book.getNameAt(1).getFormula()));
    }

    @Test
    public void formulasFollowInsertedMovedAndRemovedSheets() throws Exception {
        CalcWorkbook book = newBook(3);
        for (int i = 0; i < 3; i++)
            number(book, i, 0, 0, i + 1);
        // Sheets 1, 2 and 3 hold 1, 2 and 3 in A1, so the three formulas start at 3, 3 and 10.
        Cell toThird = enter(book, 0, 0, 1, "=Sheet3!A1");
        Cell toSecond = enter(book, 0, 1, 1, "=Sheet2!A1+A1");
        Cell onThird = enter(book, 2, 0, 1, "=Sheet1!A1*10");

        // Inserting a sheet in front shifts every sheet index, and the values must stay the same.
        book.insertSheet(0, "New");
        assertEquals(3, toThird.getNumber(), 0);
        assertEquals(3, toSecond.getNumber(), 0);
        assertEquals(10, onThird.getNumber(), 0);

        book.setActiveSheet(3);
        book.moveSheet(0); // Sheet3 first: Sheet3, New, Sheet1, Sheet2
        assertEquals("Sheet3", book.getSheet(0).getName());
        assertEquals(3, toThird.getNumber(), 0);
        assertEquals(10, onThird.getNumber(), 0);
        assertEquals("Sheet3!A1", text(book, toThird.getFormula()));

        // Index 3 is Sheet2 after the move; the formula reading it turns into "#REF!+A1" and
        // evaluates to REF, and the display on Sheet1, now index 2, shows the error.
        book.removeSheet(3); // Sheet2
        assertEquals(3, toThird.getNumber(), 0);
        assertSame(ErrorValue.REF, eval(book, toSecond));
        assertEquals("#REF!+A1", text(book, toSecond.getFormula()));
        assertEquals("#REF!", sheet(book, 2).getDisplayText(1, 1));
    }

    @Test
    public void aRecalculationComputesEachCellAfterTheCellsItReads() throws Exception {
        CalcWorkbook book = newBook(1);
        number(book, 0, 9, 0, 1);
        // D10 is entered before B10 although it reads B10; after A10 changes to 2, B10 must be 20
        // before D10 adds them into 22.
        enter(book, 0, 9, 3, "=A10+B10");
        enter(book, 0, 9, 1, "=A10*10");
        number(book, 0, 9, 0, 2);
        book.getCalcEngine().rowChanged(sheet(book, 0), 9);
        assertEquals(20, sheet(book, 0).getNumberValue(9, 1), 0);
        assertEquals(22, sheet(book, 0).getNumberValue(9, 3), 0);
        enter(book, 0, 0, 0, "=B1+1");
        enter(book, 0, 0, 1, "=A1+1"); // a circular reference ends
        book.getCalcEngine().rowChanged(sheet(book, 0), 0);
    }

    @Test
    public void aCellKeptByAnEventKeepsItsFormula() throws Exception {
        CalcWorkbook book = newBook(1);
        Cell cell = enter(book, 0, 0, 1, "=A5*2");
        RangeChangeEvent event = new RangeChangeEvent(book);
        // The event must keep the cell as it was: the insert shifts the live cell's formula by 3
        // rows, from A5 to A8, while the cell from getSourceRange still reads A5.
        event.setSourceRange(cell);
        cell.applyStyle(FormulaUtil.INSERT, new RangeSelection(0, 0, 0, 255), 3, true);
        assertEquals("A8*2", text(book, cell.getFormula()));
        assertEquals("A5*2", text(book, ((Cell) event.getSourceRange()).getFormula()));
    }

    @Test
    public void copyCellsRegistersTheCopiedFormulasOnTheDestination() throws Exception {
        CalcWorkbook book = newBook(2);
        Cell src = enter(book, 0, 0, 0, "=A3*3");
        number(book, 1, 2, 0, 5);

        // The copied =A3*3 reads the destination's A3=5 and gives 15; the source's A3 is empty, so
        // the source cell gives 0.
        book.copyCells(sheet(book, 0), sheet(book, 1));

        Cell copy = (Cell) sheet(book, 1).getCell(0, 0);
        assertEquals(15, sheet(book, 1).getNumberValue(0, 0), 0);
        assertEquals(0, sheet(book, 0).getNumberValue(0, 0), 0);
        assertNotSame(src.getFormula(), copy.getFormula());
        // Inserting a sheet only changes the destination's index, and the copy still evaluates to
        // 15.
        book.insertSheet(0, "First"); // the registered copy follows its sheet
        assertEquals(15.0, eval(book, copy));
    }
}
