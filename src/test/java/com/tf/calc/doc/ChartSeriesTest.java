/*
 * Exercises ChartSeriesFormulas, which holds a list of ChartSeries, along with how copying,
 * removing and cloning treat charts and drawing shapes. The chart helper builds a chart on a
 * DocModel of one sheet, and add attaches shapes to a sheet. Expected formulas are parsed from
 * text against the same workbook, so they can be compared byte for byte. The formula getters are
 * checked for order, for skipping empty or unparsable series, and for absolute form. clearAll is
 * checked for counting values and refreshing entries, and applyStyle, replaceAttr and setAttr for
 * rewriting references.
 */
package com.tf.calc.doc;

import static org.junit.Assert.*;

import com.tf.cvcalc.doc.CellEntry;
import com.tf.cvcalc.doc.ControlObject;
import com.tf.cvcalc.doc.DocModel;
import com.tf.cvcalc.doc.EmbeddedShape;
import com.tf.cvcalc.doc.FormulaParser;
import com.tf.cvcalc.doc.RangeSelection;
import com.tf.cvcalc.doc.Sheet;
import com.tf.calc.doc.formula.FormulaException;
import com.tf.calc.doc.formula.FormulaUtil;
import com.tf.cvcalc.doc.chart.ChartSeries;
import com.tf.cvcalc.doc.chart.SeriesFormula;
import com.tf.drawing.DrawingShape;
import org.junit.Test;

public class ChartSeriesTest {

    /**
     * Builds a chart with one series per argument, setting only each series' first formula. A null
     * argument still adds a series, but its first formula has no bytes, which the getters must
     * skip.
     */
    private static ChartSeriesFormulas chart(Sheet sheet, byte[]... firstFormulas) {
        ChartSeriesFormulas chart = new ChartSeriesFormulas(new DocModel(sheet));
        for (byte[] f : firstFormulas) {
            ChartSeries s = new ChartSeries();
            s.getFirstFormula().setBytes(f);
            chart.addSeries(s);
        }
        return chart;
    }

    private static byte[] f(CalcWorkbook book, String text) throws FormulaException {
        return BookTestSupport.parse(book, text);
    }

    /**
     * Compares by bytes: each actual parser is turned back into formula bytes and matched with the
     * parse of the expected text, which also serves as the failure message.
     */
    private static void assertRefs(CalcWorkbook book, String[] expected, FormulaParser[] actual)
            throws FormulaException {
        assertEquals(expected.length, actual.length);
        for (int i = 0; i < expected.length; i++)   // a chart formula is written with all $ signs
            assertArrayEquals(expected[i], f(book, expected[i]), actual[i].toFormula(book));
    }

    private static DrawingShape add(SheetDocument sheet, DrawingShape shape) {
        // nextShapeId must run before getShapeId so that each shape gets a fresh id. The container
        // is set before the shape is added, tying it to this sheet, which the copy tests check on
        // the copies.
        sheet.nextShapeId();
        shape.setShapeId(sheet.getShapeId());
        shape.setContainer(sheet);
        sheet.getShapes().addShape(shape);
        return shape;
    }

    @Test
    public void copySheetCopiesFreeAnchoredAndChartShapesButNotControls() {
        CalcWorkbook book = BookTestSupport.newBook(1);
        SheetDocument src = (SheetDocument) book.getSheet(0);
        DrawingShape free = add(src, new DrawingShape());
        DrawingShape anchored = add(src, new DrawingShape());
        // This CellEntry of type 1 anchors the second shape to row 3, column 4, keyed by its shape
        // id. The copy must rebuild this link for the copied shape.
        src.getCellStore().addEntry(new CellEntry((short) anchored.getShapeId(), 3, 4, 1));
        // A shape embedding a ControlObject is the one shape the copy must leave out.
        add(src, new EmbeddedShape(new ControlObject()));
        ChartSeriesFormulas chart = chart(src, new byte[] {1, 2});
        add(src, new EmbeddedShape(chart));
        // Registering puts the chart in the sheet's list of series formulas. The copy must
        // register its own clone, not the source chart.
        src.registerChart(chart);

        book.copySheet(1);

        SheetDocument dest = (SheetDocument) book.getSheet(1);
        assertEquals(4, src.getShapes().getShapeCount());
        // The source holds four shapes and the copy three, because the control is dropped. In the
        // copy the chart sits at index 1 and the anchored shape at index 2.
        assertEquals(3, dest.getShapes().getShapeCount());
        java.util.Set<Integer> ids = new java.util.HashSet<Integer>();
        for (int i = 0; i < 3; i++) {
            DrawingShape s = dest.getShapes().getShape(i);
            assertSame(dest, s.getContainer());
            // Every copied shape belongs to the copy sheet and takes an id that no other copied
            // shape uses.
            assertTrue(ids.add(s.getShapeId()));
            assertNotSame(free, s);
        }
        EmbeddedShape chartShape = (EmbeddedShape) dest.getShapes().getShape(1);
        ChartSeriesFormulas copy = (ChartSeriesFormulas) (Object) chartShape.getObject();
        assertNotSame(chart, copy);
        assertEquals(java.util.List.of(copy), dest.getRegisteredSeriesFormulas());
        assertEquals(java.util.List.of(chart), src.getRegisteredSeriesFormulas());
        // The series bytes are equal in value but held in a different array, so editing the copy's
        // formulas leaves the source alone.
        assertArrayEquals(new byte[] {1, 2}, copy.getSeries(0).getFirstFormula().getBytes());
        assertNotSame(chart.getSeries(0).getFirstFormula().getBytes(),
                copy.getSeries(0).getFirstFormula().getBytes());

        DrawingShape anchoredCopy = dest.getShapes().getShape(2);
        // The anchor entry is found both by cell and by the copied shape. It is also stored on
        // that shape under PROPERTY_KEY, and all three are the same object.
        CellEntry entry = dest.getCellStore().getEntry(3, 4);
        assertEquals(1, entry.getType());
        assertSame(entry, dest.getCellStore().getEntry(anchoredCopy));
        assertSame(entry, anchoredCopy.getProperty(CellEntry.PROPERTY_KEY));
    }

    @Test
    public void copyOfAChartSheetHasItsOwnSeriesFormulasAndProperties() {
        CalcWorkbook book = BookTestSupport.newBook(1);
        SheetDocument src = (SheetDocument) book.getSheet(0);
        // The test treats type 2 as a chart sheet. Such a sheet holds its chart directly through
        // setSeriesFormulas and registerSeriesFormulas, not through a shape.
        src.setType((byte) 2);
        ChartSeriesFormulas chart = chart(src, new byte[] {7});
        src.setSeriesFormulas(chart);
        src.registerSeriesFormulas(chart);

        book.copySheet(1);

        SheetDocument dest = (SheetDocument) book.getSheet(1);
        assertEquals(2, dest.getType());
        ChartSeriesFormulas copy = (ChartSeriesFormulas) dest.getSeriesFormulas();
        assertNotSame(chart, copy);
        assertArrayEquals(new byte[] {7}, copy.getSeries(0).getFirstFormula().getBytes());
        assertEquals(java.util.List.of(copy), dest.getRegisteredSeriesFormulas());
        assertEquals(java.util.List.of(chart), src.getRegisteredSeriesFormulas());
        // The copy gets a properties object of its own rather than sharing the source's.
        assertNotNull(dest.getProperties());
        assertNotSame(src.getProperties(), dest.getProperties());
    }

    @Test
    public void removeSheetUnregistersItsCharts() {
        CalcWorkbook book = BookTestSupport.newBook(2);
        SheetDocument sheet = (SheetDocument) book.getSheet(1);
        ChartSeriesFormulas chart = chart(sheet);
        add(sheet, new DrawingShape());
        add(sheet, new EmbeddedShape(chart));
        sheet.registerChart(chart);

        // Removing the sheet must unregister its chart, so the removed sheet's registered list
        // ends up empty.
        book.removeSheet(1);

        assertTrue(sheet.getRegisteredSeriesFormulas().isEmpty());
        assertEquals(1, book.getSheetCount());
    }

    @Test
    public void cloneKeepsModelsAndHasItsOwnSeriesAndEntries() {
        CalcWorkbook book = BookTestSupport.newBook(2);
        ChartSeriesFormulas chart = chart(book.getSheet(0), new byte[] {1});
        DocModel parent = new DocModel(book.getSheet(1));
        chart.setParentModel(parent);
        chart.setSeriesIndex(3);

        // clone shares the DocModel and the parent model, and keeps the series index, so compareTo
        // gives 0. It takes its own entry list and its own series bytes, as the two edits on the
        // copy below show.
        ChartSeriesFormulas copy = (ChartSeriesFormulas) chart.clone();
        copy.addEntry(() -> { });
        copy.getSeries(0).getFirstFormula().getBytes()[0] = 9;

        assertSame(chart.getModel(), copy.getModel());
        assertSame(parent, copy.getParentModel());
        assertEquals(0, copy.compareTo(chart));
        assertEquals(0, chart.getEntries().size());
        assertEquals(1, chart.getSeries(0).getFirstFormula().getBytes()[0]);
    }

    @Test
    public void compareToOrdersBySeriesIndex() {
        CalcWorkbook book = BookTestSupport.newBook(1);
        ChartSeriesFormulas a = chart(book.getSheet(0));
        ChartSeriesFormulas b = chart(book.getSheet(0));
        a.setSeriesIndex(1);
        b.setSeriesIndex(2);
        // compareTo returns -1 or 1 by series index, and 1 for any object that is not a
        // ChartSeriesFormulas.
        assertEquals(-1, a.compareTo(b));
        assertEquals(1, b.compareTo(a));
        assertEquals(1, a.compareTo("other"));
    }

    @Test
    public void seriesFormulasAreReadInOrderAsChartFormulas() throws FormulaException {
        CalcWorkbook book = BookTestSupport.newBook(1);
        // b is written relative and c absolute; both come back in absolute form. The third series
        // has no first formula and is skipped.
        byte[] b = f(book, "=Sheet1!B2:B5"), c = f(book, "=Sheet1!$C$2:$C$5");
        ChartSeriesFormulas chart = chart(book.getSheet(0), b, c, null);
        // Series 0 and 1 get the same label, which getLabelFormulas returns once, so three labels
        // yield two references.
        String[] labels = {"=Sheet1!B1", "=Sheet1!B1", "=Sheet1!$C$1"};
        for (int i = 0; i < 3; i++)
            chart.getSeries(i).getLabelFormula().setBytes(f(book, labels[i]));
        chart.getSeries(0).getSecondFormula().setBytes(f(book, "=Sheet1!$A$2:$A$5"));
        chart.getSeries(1).getThirdFormula().setBytes(f(book, "=Sheet1!$D$2:$D$5"));

        assertRefs(book, new String[] {"=Sheet1!$B$2:$B$5", "=Sheet1!$C$2:$C$5"}, chart.getFirstFormulas());
        assertRefs(book, new String[] {"=Sheet1!$B$1", "=Sheet1!$C$1"}, chart.getLabelFormulas());
        assertRefs(book, new String[] {"=Sheet1!$A$2:$A$5"}, chart.getSecondFormulas());
        assertRefs(book, new String[] {"=Sheet1!$D$2:$D$5"}, chart.getThirdFormulas());
        // getAllFormulas joins the groups in this order: first formulas, labels, second formulas,
        // third formulas.
        assertRefs(book, new String[] {"=Sheet1!$B$2:$B$5", "=Sheet1!$C$2:$C$5", "=Sheet1!$B$1",
                "=Sheet1!$C$1", "=Sheet1!$A$2:$A$5", "=Sheet1!$D$2:$D$5"}, chart.getAllFormulas());
        // collectFormulaBytes returns the stored arrays themselves and also drops one of the two
        // equal labels. That gives b at 0, c at 1, one B1 label at 2, series 2's label at 3, the
        // second formula at 4 and series 1's third formula at 5: six in all.
        java.util.ArrayList bytes = chart.collectFormulaBytes();
        assertEquals(6, bytes.size());
        assertSame(b, bytes.get(0));
        assertSame(chart.getSeries(2).getLabelFormula().getBytes(), bytes.get(3));
        assertSame(chart.getSeries(1).getThirdFormula().getBytes(), bytes.get(5));
    }

    @Test
    public void seriesWithoutFormulasGiveNoFormulas() {
        CalcWorkbook book = BookTestSupport.newBook(1);
        // A chart whose only series has no formulas, and a chart with no series at all, both give
        // null rather than empty arrays. collectFormulaBytes gives an empty list instead.
        ChartSeriesFormulas chart = chart(book.getSheet(0), (byte[]) null);
        assertNull(chart.getAllFormulas());
        assertNull(chart.getLabelFormulas());
        assertTrue(chart.collectFormulaBytes().isEmpty());
        assertNull(chart(book.getSheet(0)).getFirstFormulas());
    }

    @Test
    public void seriesFormulasThatDoNotParseAreLeftOut() throws FormulaException {
        CalcWorkbook book = BookTestSupport.newBook(1);
        ChartSeriesFormulas chart = chart(book.getSheet(0), null, null);
        chart.getSeries(0).getLabelFormula().setBytes(f(book, "=Sheet1!$B$1"));
        chart.getSeries(1).getLabelFormula().setBytes(new byte[] {1, 2});
        chart.getSeries(0).getThirdFormula().setBytes(new byte[] {1, 2});
        chart.getSeries(1).getThirdFormula().setBytes(f(book, "=Sheet1!$D$2:$D$5"));
        // The bytes {1, 2} do not parse, so that label is left out of the label result. The third
        // formulas instead keep a null slot for series 0, so that array stays aligned with the
        // series.
        assertRefs(book, new String[] {"=Sheet1!$B$1"}, chart.getLabelFormulas());
        FormulaParser[] third = chart.getThirdFormulas();
        assertNull(third[0]);
        assertArrayEquals(f(book, "=Sheet1!$D$2:$D$5"), third[1].toFormula(book));
    }

    @Test
    public void clearAllCountsTheValuesThenRefreshesEachEntry() throws FormulaException {
        CalcWorkbook book = BookTestSupport.newBook(1);
        for (int r = 1; r <= 3; r++)
            BookTestSupport.number(book, 0, r, 1, r * 10);
        BookTestSupport.text(book, 0, 4, 1, "n/a");
        ChartSeriesFormulas chart = chart(book.getSheet(0), f(book, "=Sheet1!$B$2:$B$5"), null);
        int[] seen = new int[3];
        chart.addEntry(() -> {
            seen[0]++;
            seen[1] = chart.getSeries(0).getValueInfo().getValueCount();
            seen[2] = chart.getSeries(1).getValueInfo().getCategoryCount();
        });
        // A category count of 9 is set beforehand on series 1, which has no first formula.
        // clearAll must reset it to 0 before the entry runs.
        chart.getSeries(1).getValueInfo().setCategoryCount((short) 9);

        chart.clearAll();

        // The entry ran once. It saw a value count of 4 for B2:B5 (three numbers and one text
        // cell) and a category count of 0 on the second series.
        assertArrayEquals(new int[] {1, 4, 0}, seen);
        assertEquals(4, chart.getSeries(0).getValueInfo().getCategoryCount());
        // The text cell in B5 reads as null, and the category count equals the four cells of the
        // range.
        assertArrayEquals(new Double[] {10.0, 20.0, 30.0, null}, chart.getValues(0));
    }

    @Test
    public void editsRewriteTheSeriesReferences() throws FormulaException {
        CalcWorkbook book = BookTestSupport.newBook(1);
        ChartSeriesFormulas chart = chart(book.getSheet(0), f(book, "=Sheet1!$B$2:$B$5"));
        SeriesFormula values = chart.getSeries(0).getFirstFormula();
        SeriesFormula label = chart.getSeries(0).getLabelFormula();
        label.setBytes(f(book, "=Sheet1!$B$1"));

        // two rows inserted above row 2 of every column
        chart.applyStyle(FormulaUtil.INSERT, new RangeSelection(1, 0, 1, RangeSelection.MAX_COLUMN), 2, true);
        // The insert starts at row index 1 (row 2), so B2:B5 moves down two rows to B4:B7. The
        // label in row 1 lies above the insert and stays put.
        assertArrayEquals(f(book, "=Sheet1!$B$4:$B$7"), values.getBytes());
        assertArrayEquals(f(book, "=Sheet1!$B$1"), label.getBytes());

        // B4:B7 moved to D1 on the same sheet
        chart.replaceAttr(0, new RangeSelection(3, 1, 6, 1), 0, new RangeSelection(0, 3, 0, 3));
        assertArrayEquals(f(book, "=Sheet1!$D$1:$D$4"), values.getBytes());
        // After the rewrite, the stored length is kept equal to the new byte count.
        assertEquals(values.getBytes().length, values.getLength());

        // B1 deleted
        chart.setAttr(0, new RangeSelection(0, 1, 0, 1));
        // Deleting B1 leaves the label with no range, while the values, which lie outside B1, stay
        // as they were.
        assertEquals(0, FormulaParser.create(book, label.getBytes()).getRangeCount());
        assertArrayEquals(f(book, "=Sheet1!$D$1:$D$4"), values.getBytes());
    }
}
