/*
 * Writes a list of records, each an array of Field objects, to a single-sheet Excel file through
 * the JExcelAPI (jxl) writer. The two Field-based createListingFile overloads build an ordered
 * TitleCell array, with the break (rupture) fields first, and pass it to the TitleCell overload.
 * That overload writes a styled header in row 0 and then the data rows. With break fields, a break
 * value is written only on the row where it changes, and the detail rows under it are folded into
 * row groups; without them, each record gets its own row and optional cell comments. Column widths
 * are tracked while writing and applied just before the workbook is written, and data cell formats
 * are cached per instance in hmGlobalFormat.
 */
package org.project.trunks.generation.excel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jxl.Workbook;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.WritableCell;
import jxl.write.WritableCellFeatures;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import org.project.trunks.data.Field;
import org.project.trunks.data.FieldKind;
import org.project.trunks.data.FieldType;
import org.project.trunks.utilities.Log;
import org.project.trunks.utilities.StringUtilities;

/*
 Classe permettant d'exporter une liste d'enregistrements issus d'une fenêtre
 avec les propriétés et affichages décrites dans le fichier de données (fenêtre).
 */

public class GenExcel {

    private static final Log log = new Log();
    /**
     * Caches the plain data cell formats by alignment key (WCF.CENTER, WCF.LEFT, WCF.RIGHT) for
     * the lifetime of this instance, so repeated exports reuse the same format objects; only
     * getCellData fills it.
     */
    final HashMap hmGlobalFormat = new HashMap();

    /**
     * Target path, opened for writing, and so overwritten, by each call to the TitleCell overload
     * of createListingFile.
     */
    private final String filename;

    public GenExcel() {
        // Fixed default path used when no file name is given.
        this.filename = "C://undefined.xls";
    }

    public GenExcel(String filename) {
        this.filename = filename;
    }

    /*
     version simplifiee sans ruptures...
     */
    public void createListingFile(Field[] currentFields, List vFieldsBuffer)
            throws Exception {
        // A null break list makes the delegate treat every field as a plain column, which leads to
        // the ungrouped write branch.
        createListingFile(currentFields, vFieldsBuffer, null);
    }

    /*
     Construit les colonnes (champs de rupture en premier) puis cree le fichier excel.
     */
    public void createListingFile(Field[] currentFields, List vFieldsBuffer,
            String[] ruptures) throws Exception {
        // Sized to the full field count: break columns are filled first, then the remaining
        // fields, so each field id is expected exactly once, either as a break or as a plain
        // column.
        TitleCell[] titles = new TitleCell[currentFields.length];

        //>> liste des champs...
        int idx = 0;

        // Turning null into an empty array lets findIn below run without a null check, and the
        // TitleCell overload groups rows only when this array is non-empty.
        if (ruptures == null) {
            ruptures = new String[0];
        } else {
            //>> liste des ruptures...
            for (int x = 0; x < ruptures.length; x++) {
                // Break fields are found by id, so their columns come first in the order given by
                // ruptures, whatever their position in currentFields.
                Field rFld = Field.getFieldById(ruptures[x], currentFields);
                titles[idx] = new TitleCell(rFld, getAlignement(rFld));
                idx++;
            }
        }
        //>> liste des champs...
        for (int y = 0; y < currentFields.length; y++) {
            // Fields already placed as break columns are skipped here, so none appears twice.
            if (!StringUtilities.findIn(ruptures, currentFields[y].getID())) {
                titles[idx] = new TitleCell(currentFields[y], getAlignement(currentFields[y]));
                idx++;
            }
        }
        createListingFile(titles, vFieldsBuffer, ruptures);
    }

    /*
     Retourne l'alignement de la colonne selon le type et la nature du champ.
     */
    public Alignment getAlignement(Field fld) {
        // The kind test comes first, so pick-up and select fields stay left-aligned even when
        // their type is numeric; for example, a SELECT field of type INTEGER gives LEFT, not
        // RIGHT.
        if (fld.getKind().equals(FieldKind.PICK_UP)
                || fld.getKind().equals(FieldKind.SELECT)) {
            return Alignment.LEFT;
        } else if (fld.getType().equals(FieldType.INTEGER)
                || fld.getType().equals(FieldType.NUMBER)) {
            return Alignment.RIGHT;
        } else if (fld.getType().equals(FieldType.BOOLEAN) || fld.getKind().isBooleanKind()) {
            // Boolean types and boolean-like kinds are centred; their values are later written as
            // X or blank.
            return Alignment.CENTER;
        } else {
            return Alignment.LEFT;
        }
    }

    /*
     Ecrit l'entete et les lignes dans le fichier excel, en groupant les lignes par rupture.
     */
    public void createListingFile(TitleCell[] TitleCells, List vFieldsBuffer,
            String[] ruptures) throws Exception {
        // The two branches match rows to titles differently: the break branch finds each row field
        // by the title's id, while the plain branch takes currentFields[i] by position, so there
        // each row must list its fields in the same order as TitleCells.
        TitleCell currentCell;
        Field currentField;

        // Number formats keyed by pattern string; each is created once per pattern in this call
        // and shared by all numeric cells with the same precision.
        HashMap formats = new HashMap();
        FileOutputStream fos = null;

        try {
            // Initialisation du travail fichier Excel
            fos = new FileOutputStream(new File(filename));
            WritableWorkbook w = Workbook.createWorkbook(fos);
            WritableSheet s = w.createSheet("Data", 0);

            WritableCellFormat cf = null;
            // Header font is bold white Arial 10, drawn on the dark teal background set below.
            WritableFont f = new WritableFont(WritableFont.ARIAL, 10);
            f.setBoldStyle(WritableFont.BOLD);
            f.setColour(Colour.WHITE);

            WritableFont fData = new WritableFont(WritableFont.ARIAL, 10);
            fData.setColour(Colour.BLACK);
            //Informations du nombre de colonne (nbColonne) et de la taille des
            // colonnes (colSize)
            List Col = new ArrayList();

            // Entete colonne dans la base de donnée
            for (int i = 0, j = 0; i < TitleCells.length; i++) {
                // j counts only the header columns that are written, so hidden or non-printed
                // fields leave no gap, and Col gets exactly one width entry per written column, at
                // index j.
                currentCell = TitleCells[i];
                // A column is written only if its field is not HIDDEN and is marked for printing;
                // both data branches apply the same test, so their column counters stay in step
                // with Col.
                if (!currentCell.getField().getKind().equals(FieldKind.HIDDEN)
                        && currentCell.getField().isVisible_print()) {
                    cf = new WritableCellFormat(f);
                    cf.setVerticalAlignment(VerticalAlignment.CENTRE);
                    // Header text wraps unless the field is flagged nowrap.
                    cf.setWrap(!currentCell.getField().isNowrap());
                    cf.setBorder(Border.ALL, BorderLineStyle.THIN);
                    cf.setBackground(Colour.DARK_TEAL);
                    if (currentCell.getAlignment().equals(Alignment.CENTER)) {
                        cf.setAlignment(jxl.format.Alignment.CENTRE);
                    } else if (currentCell.getAlignment().equals(Alignment.LEFT)) {
                        cf.setAlignment(jxl.format.Alignment.LEFT);
                    } else {
                        cf.setAlignment(jxl.format.Alignment.RIGHT);
                    }

                    // Header labels always go in row 0; data starts at row 1.
                    Label l = new Label(j, 0, currentCell.getField().getPrintLabel(), cf);

                    // The tooltip becomes a header comment only when the field shows a tooltip
                    // icon and has non-empty tooltip text; the plain data branch does the opposite
                    // and adds comments only when the icon flag is off.
                    if (currentCell.getField().isTooltip_icon()
                            && !StringUtilities.getNString(currentCell.getField().getTooltip()).equals("")) {
                        WritableCellFeatures cfeatures = new WritableCellFeatures();
                        cfeatures.setComment(currentCell.getField().getTooltip());
                        l.setCellFeatures(cfeatures);
                    }
                    s.addCell(l);

                    // Starting column width in characters: a positive field width is divided by
                    // 4.5 (90 gives 20); otherwise the header label length is used. Either way, 2
                    // is added when the view is set at the end.
                    if (currentCell.getField().getWidth() > 0) {
                        Col.add(new Integer(
                                (int) (currentCell.getField().getWidth() / 4.5)));
                    } else {
                        Col.add(new Integer(currentCell.getField().getPrintLabel().length()));
                    }
                    j++;
                }
            }

            // Break state per level: ruptVal holds the last written value, ruptStart the sheet row
            // where that value was written, and lstRupture the collected [firstRow, lastRow] pairs
            // for row groups.
            int ruptStart[] = null;
            String ruptVal[] = null;
            List lstRupture = null;

            if (ruptures != null && ruptures.length > 0) {

                // Every level starts at the #DUMMY# marker, so the first record always counts as a
                // change at every level.
                ruptVal = createDummyRuptureArray(new String[ruptures.length], 0);
                ruptStart = new int[ruptures.length];
                lstRupture = new ArrayList();

                // ruptCpt is the last sheet row used; it starts at 0, the header row, and moves
                // down one for each new break value or detail line.
                int ruptCpt = 0;

                for (int r = 0; r < vFieldsBuffer.size(); r++) {
                    Field[] currentFields = (Field[]) vFieldsBuffer.get(r);
                    // iColCpt is the visible column index. It is raised before an unchanged break
                    // column is skipped, so that cell stays empty instead of shifting later
                    // columns left.
                    int iColCpt = -1;
                    for (int i = 0; i < TitleCells.length; i++) {
                        // Row fields are found by the title's id, so in this branch records may
                        // list their fields in any order.
                        Field tmpField = Field.getFieldById(TitleCells[i].getField().getID(), currentFields);
                        FieldKind tmpKind = tmpField.getKind();
                        if (!tmpKind.equals(FieldKind.HIDDEN) && tmpField.isVisible_print()) {
                            iColCpt++;
                            cf = getCellData(TitleCells[i], fData);

                            String val = tmpField.getFieldValue(TitleCell.toFields(TitleCells), currentFields);

                            // Boolean values print as X when true and as an empty string
                            // otherwise, parsing with false as the default.
                            if (tmpField.getType().equals(FieldType.BOOLEAN) || tmpField.getKind().isBooleanKind()) {
                                if (StringUtilities.stringToBoolean(val, false)) {
                                    val = "X";
                                } else {
                                    val = "";
                                }
                            }

                            // For non-break columns, the first visible one opens a new detail row,
                            // which needs exactly one visible column per break level before it;
                            // the rest of the record goes on that same row.
                            if (i >= ruptures.length) {
                                if (iColCpt == ruptures.length) {
                                    ruptCpt++;
                                }
                            } else if (val.equals(ruptVal[i])) {
                                // valeur de rupture inchangee : la cellule n'est pas ecrite
                                continue;
                            } else {
                                // A changed value closes the open groups at this level and every
                                // deeper one, deepest first, each spanning the row after its break
                                // value to the current last row. Nothing is closed for the first
                                // value at a level (ruptStart 0), or when this start is not after
                                // the parent's, because then the parent changed on this same
                                // record and already closed them.
                                if (ruptStart[i] != 0
                                        && (i == 0 || (i > 0 && ruptStart[i] > ruptStart[i - 1]))) {
                                    for (int rr = ruptures.length - 1; rr >= i; rr--) {

                                        lstRupture.add(new int[]{ruptStart[rr] + 1, ruptCpt});
                                        Log.debug("<<<<< sheet.setRowGroup[" + rr + "][" + ruptCpt + "]("
                                                + (ruptStart[rr] + 1) + ", " + ruptCpt + ", " + "false" + ");");
                                    }
                                }
                                // The new break value gets its own row, and deeper levels are
                                // reset so they restart under it. For example, with one break
                                // field A and values x, x, y: x goes to row 1 and its details to
                                // rows 2 and 3, then y to row 4 and its detail to row 5, giving
                                // groups 2-3 and 5-5.
                                ruptCpt++;
                                ruptStart[i] = ruptCpt;
                                ruptVal = createDummyRuptureArray(ruptVal, i);
                                ruptVal[i] = val;
                            }

                            // Integer and number fields become real numeric cells unless their
                            // kind is a value list, select or radio button, which are written as
                            // text labels.
                            if ((tmpField.getType().equals(FieldType.INTEGER)
                                    || (tmpField.getType().equals(FieldType.NUMBER)))
                                    && !tmpField.getKind().equals(FieldKind.LIST_VAL)
                                    && !tmpField.getKind().equals(FieldKind.SELECT)
                                    && !tmpField.getKind().equals(FieldKind.RADIOBUTTON)) {
                                // The pattern is a 0 followed by the precision's zeros behind a
                                // dot; the format is built once per pattern and then reused from
                                // the formats map.
                                String fmtStr = "0" + StringUtilities.addPrefix(StringUtilities.repeat("0", tmpField.getPrecision()), ".");
                                WritableCellFormat wcf = (WritableCellFormat) formats.get(fmtStr);
                                if (wcf == null) {
                                    NumberFormat nf = new NumberFormat(fmtStr);
                                    wcf = new WritableCellFormat(nf);
                                    formats.put(fmtStr, wcf);
                                }
                                // Numeric cells use the number format alone, not the aligned data
                                // format cf, and take the value parsed with the field's precision.
                                jxl.write.Number number = new jxl.write.Number(iColCpt, ruptCpt, StringUtilities.stringDoubleToValue(val, tmpField.getPrecision()), wcf);
                                s.addCell(number);
                            } else {
                                s.addCell(new Label(iColCpt, ruptCpt, val, cf));
                            }
                            // A column grows to fit its longest value only when the field has no
                            // fixed width.
                            if (val.length() > ((Integer) Col.get(iColCpt)).intValue()) {
                                if (tmpField.getWidth() <= 0) {
                                    Col.set(iColCpt, new Integer(val.length()));
                                }
                            }
                        }
                    }
                    // Pending finalizers are run after each record in this branch.
                    Runtime.getRuntime().runFinalization();
                }
                // After the last record every level is still open, so each one is closed from its
                // start row plus one down to the final row.
                for (int rr = ruptures.length - 1; rr >= 0; rr--) {
                    lstRupture.add(new int[]{ruptStart[rr] + 1, ruptCpt});
                    Log.debug("<<<<< [Final] sheet.setRowGroup(" + (ruptStart[rr] + 1) + ", " + ruptCpt + ", " + "false" + ");");
                }
                int[] dbg;
                // Groups are applied in the order collected, which at each close puts deeper
                // levels before their parents.
                for (int rrr = 0; rrr < lstRupture.size(); rrr++) {
                    dbg = (int[]) lstRupture.get(rrr);
                    s.setRowGroup(dbg[0], dbg[1], false); //>> Cela semble creer les groupes
                }
            } else {
                //>> ecriture du tableau
                for (int rawNum = 0; rawNum < vFieldsBuffer.size(); rawNum++) {
                    Field[] currentFields = (Field[]) vFieldsBuffer.get(rawNum);

                    // Chaque colonne du tableau
                    for (int i = 0, j = 0; i < currentFields.length; i++) {

                        // TitleCells[i] is paired by position with currentFields[i], and j counts
                        // only written columns, as in the header loop.
                        if (!currentFields[i].getKind().equals(FieldKind.HIDDEN)
                                && currentFields[i].isVisible_print()) {
                            currentField = currentFields[i];
                            cf = getCellData(TitleCells[i], fData);
                            String val = currentFields[i].getFieldValue(TitleCell.toFields(TitleCells), currentFields);
                            // Boolean detection here uses the title's field, while the numeric
                            // test below uses the row's field.
                            if (TitleCells[i].getField().getType().equals(FieldType.BOOLEAN) || TitleCells[i].getField().getKind().isBooleanKind()) {
                                if (StringUtilities.stringToBoolean(val, false)) {
                                    val = "X";
                                } else {
                                    val = "";
                                }
                            }

                            WritableCell cel;
                            if ((currentField.getType().equals(FieldType.INTEGER)
                                    || (currentField.getType().equals(FieldType.NUMBER)))
                                    && !currentField.getKind().equals(FieldKind.LIST_VAL)
                                    && !currentField.getKind().equals(FieldKind.SELECT)
                                    && !currentField.getKind().equals(FieldKind.RADIOBUTTON)) {
                                String fmtStr = "0" + StringUtilities.addPrefix(StringUtilities.repeat("0", currentField.getPrecision()), ".");
                                WritableCellFormat wcf = (WritableCellFormat) formats.get(fmtStr);
                                if (wcf == null) {
                                    NumberFormat nf = new NumberFormat(fmtStr);
                                    wcf = new WritableCellFormat(nf);
                                    formats.put(fmtStr, wcf);
                                }
                                cel = new jxl.write.Number(j, rawNum + 1, StringUtilities.stringDoubleToValue(val, currentField.getPrecision()), wcf);
                            } else {
                                cel = new Label(j, rawNum + 1, val, cf);
                            }

                            String sTootip;
                            // Comment text for data cells: when the field has no tooltip icon, it
                            // comes from the field named by tooltip_fieldID (prefix, formatted
                            // value, a space, suffix) if that id is set and found, otherwise from
                            // the field's own tooltip; with the icon flag set, data cells get no
                            // comment.
                            if (!currentFields[i].isTooltip_icon()) {
                                if (StringUtilities.getNString(currentFields[i].getTooltip_fieldID()).equals("")) {
                                    sTootip = currentFields[i].getTooltip();
                                } else {
                                    Field tipField = Field.getFieldById(currentFields[i].getTooltip_fieldID(), currentFields);
                                    if (tipField != null) {
                                        sTootip = StringUtilities.getNString(tipField.getData_prefix())
                                                + tipField.getFormattedValue()
                                                + " "
                                                + StringUtilities.getNString(tipField.getData_suffix());
                                    } else {
                                        sTootip = "";
                                    }
                                }
                            } else {
                                sTootip = "";
                            }
                            // Null or empty tooltip text adds no comment.
                            if (!StringUtilities.getNString(sTootip).equals("")) {
                                WritableCellFeatures cfeatures = new WritableCellFeatures();
                                cfeatures.setComment(sTootip);
                                cel.setCellFeatures(cfeatures);
                            }

                            s.addCell(cel);
                            if (val.length() > ((Integer) Col.get(j)).intValue()) {
                                if (currentFields[i].getWidth() <= 0) {
                                    Col.set(j, new Integer(val.length()));
                                }
                            }
                            j++;
                        }
                    }
                }
                Runtime.getRuntime().runFinalization();
            }
            // Widths are applied only after all rows are written, so they include the longest
            // values; each gets 2 extra characters.
            for (int i = 0; i < Col.size(); i++) {
                s.setColumnView(i, ((Integer) Col.get(i)).intValue() + 2);
            }
            // The workbook is written and closed before the finally block closes the underlying
            // stream.
            w.write();
            w.close();

        } catch (Exception e) {
            // Failures are logged with their message and rethrown to the caller unchanged.
            log.error("GenExcel.createListingFile - ERREUR - '" + e.getMessage() + "'");
            throw e;
        } finally {
            if (fos != null) {
                try {
                    // Errors while closing the stream are ignored, so they cannot replace an
                    // exception already being thrown.
                    fos.close();
                } catch (Exception ce) {
                }
            }
            Runtime.getRuntime().runFinalization();
        }
    }

    /**
     * Retourne le formatage de la cellule selon son alignement et son type
     */
    protected WritableCellFormat getCellData(TitleCell titleCell, WritableFont f) throws WriteException {
        WritableCellFormat cf;
        // Booleans are centred even when the title says LEFT or RIGHT. Each alignment's format is
        // built once per instance, using the font from the first call and no wrapping; later calls
        // get the cached object whatever font they pass.
        if (titleCell.getAlignment().equals(Alignment.CENTER)
                || titleCell.getField().getType().equals(FieldType.BOOLEAN) || titleCell.getField().getKind().isBooleanKind()) {
            cf = (WritableCellFormat) hmGlobalFormat.get("WCF.CENTER");
            if (cf == null) {
                cf = new WritableCellFormat(f);
                cf.setWrap(false);
                cf.setAlignment(jxl.format.Alignment.CENTRE);
                hmGlobalFormat.put("WCF.CENTER", cf);
            }
        } else if (titleCell.getAlignment().equals(Alignment.LEFT)) {
            cf = (WritableCellFormat) hmGlobalFormat.get("WCF.LEFT");
            if (cf == null) {
                cf = new WritableCellFormat(f);
                cf.setWrap(false);
                cf.setAlignment(jxl.format.Alignment.LEFT);
                hmGlobalFormat.put("WCF.LEFT", cf);
            }
        } else {
            cf = (WritableCellFormat) hmGlobalFormat.get("WCF.RIGHT");
            if (cf == null) {
                cf = new WritableCellFormat(f);
                cf.setWrap(false);
                cf.setAlignment(jxl.format.Alignment.RIGHT);
                hmGlobalFormat.put("WCF.RIGHT", cf);
            }
        }
        return cf;
    }

    /*
     Reinitialise les valeurs de rupture a partir de l'indice k.
     */
    protected String[] createDummyRuptureArray(String[] ruptVal, int k) {
        // Resets levels k and deeper to the #DUMMY# marker in place and returns the same array, so
        // the next value at those levels always counts as a change.
        for (int x = k; x < ruptVal.length; x++) {
            ruptVal[x] = "#DUMMY#";
        }
        return ruptVal;
    }

    /**
     * Exemple de code permettant de cree un fichier excel...
     */
    public void exemple() {
        // Writes a fixed sample workbook with one cell: a bold, centred label with a medium border
        // on yellow at column 4, row 1, with column 4 set to width 30. Errors are logged and not
        // rethrown.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File("C://", "Liste Films (MFR).xls"));
            WritableWorkbook w = Workbook.createWorkbook(fos);
            WritableSheet s0 = w.createSheet("Liste Films", 0);

            WritableFont fo = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
            WritableCellFormat cf = new WritableCellFormat(fo);
            cf.setAlignment(jxl.format.Alignment.CENTRE);
            cf.setVerticalAlignment(VerticalAlignment.CENTRE);
            cf.setWrap(false);
            cf.setBorder(Border.ALL, BorderLineStyle.MEDIUM);
            cf.setBackground(Colour.YELLOW);

            s0.addCell(new Label(4, 1, " Trunks Java Excel", cf));
            s0.setColumnView(4, 30);

            w.write();
            w.close();
        } catch (Exception e) {
            log.error("GenExcel.example - ERREUR - " + e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ce) {
                }
            }
        }
    }
}
//Class GenExcel ends
