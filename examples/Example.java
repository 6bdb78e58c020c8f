/*
 * Builds a book with two sheets and writes a text into A1 and a number into B1 of sheet 0. It then
 * calls copySheet(1) and prints the name, A1 and B1 of whichever sheet is active afterwards,
 * followed by every sheet's name by index.
 */
import com.tf.calc.doc.CalcWorkbook;
import com.tf.calc.doc.CellStore;
import com.tf.calc.doc.SheetDocument;

/**
 * Builds a small book, copies its first sheet and prints what the copy holds.
 */
public class Example {
    public static void main(String[] args) {
        CalcWorkbook book = new CalcWorkbook();
        book.initialize();
        book.allocateSheets(2);

        SheetDocument sheet = (SheetDocument) book.getSheet(0);
        CellStore row = (CellStore) sheet.createRow(0);
        row.setStringCell(0, 0, 0, null, "Apples", (byte) 0, (short) 0);
        // The number is passed as the bit pattern of the double 12.0, which is the long form a
        // cell value takes.
        row.setCellRecord(0, 0, 1, null, Double.doubleToLongBits(12), (byte) 0, (short) 0);

        book.copySheet(1);

        SheetDocument copy = (SheetDocument) book.getSheet(book.getActiveSheetIndex());
        System.out.println("Copied sheet: " + copy.getName());
        System.out.println("A1 = " + copy.getDisplayText(0, 0) + ", B1 = " + copy.getNumberValue(0, 1));
        for (int i = 0; i < book.getSheetCount(); i++)
            System.out.println("Sheet " + i + ": " + book.getSheet(i).getName());
    }
}
