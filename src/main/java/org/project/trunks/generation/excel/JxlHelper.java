/*
 * Static helpers that read cells from a jxl sheet as strings. The getCellValue overloads return an
 * empty string for blank cells and for any error, including missing rows or columns, and format
 * date cells with a SimpleDateFormat pattern.
 */
package org.project.trunks.generation.excel;

import java.text.SimpleDateFormat;
import java.util.Date;

import jxl.Cell;
import jxl.CellType;
import jxl.DateCell;
import jxl.Sheet;
import jxl.write.biff.DateRecord;

import org.project.trunks.utilities.StringUtilities;

/*
 Classe pouvant contenir des méthodes statiques interessantes.
 */
public class JxlHelper {

    public static boolean isEmptyLine(Cell[] valueRow) {
        boolean empty = true;

        // A null row counts as empty; otherwise the row is empty only if every cell's contents are
        // the empty string.
        if (valueRow == null) {
            /* Ligne vide */
            empty = true;
        } else {
            for (Cell cell : valueRow) {
                if (!cell.getContents().equals("")) {
                    empty = false;
                    break;
                }
            }
        }
        return empty;
    }

    public static String getCellValue(Sheet sheet, int rowIndex, int columnIndex) {
        // The default date pattern is day/month/four-digit year.
        return getCellValue(sheet, rowIndex, columnIndex, "dd/MM/yyyy");
    }

    public static String getCellValue(Sheet sheet, int rowIndex, int columnIndex, String dateFormat) {
        try {
            Cell[] rows = sheet.getRow(rowIndex);
            if (StringUtilities.getNString(rows[columnIndex].getContents()).equals("")) {
                return "";
            } else if (rows[columnIndex].getType() == CellType.DATE) {
                Date date = null;
                // Date cells from a writable sheet are DateRecord objects; any other date cell is
                // read as a DateCell.
                if (rows[columnIndex] instanceof DateRecord) {
                    date = ((DateRecord) rows[columnIndex]).getDate();
                } else
                    date = ((DateCell) rows[columnIndex]).getDate();
                return new SimpleDateFormat(dateFormat).format(date);
            } else {
                return StringUtilities.getNString(rows[columnIndex].getContents());
            }
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getCellValue(Cell[] cells, int cellIndex) {
        try {
            return StringUtilities.getNString(cells[cellIndex].getContents());
        } catch (Throwable t) {
            return "";
        }
    }
}
//Class JxlHelper ends
