/*
 * Pairs a Field with the alignment used for an export column's header and its data cells. Every
 * constructor falls back to CENTER when no alignment is given, and toFields returns the fields in
 * the same order as the titles.
 */
package org.project.trunks.generation.excel;

import org.project.trunks.data.Field;

public class TitleCell {

    protected Field field;
    protected Alignment alignment;

    public TitleCell() {
        field = new Field("CELL");
        alignment = Alignment.CENTER;
    }

    public TitleCell(Field field, Alignment align) {
        super();
        this.field = field;
        if (align != null) {
            this.alignment = align;
        } else {
            this.alignment = Alignment.CENTER;
        }
    }

    public TitleCell(String sCellTitle, Alignment align) {
        field = new Field(sCellTitle);
        if (align != null) {
            this.alignment = align;
        } else {
            this.alignment = Alignment.CENTER;
        }
    }

    @Override
    public void finalize() throws Throwable {
        // Both references are cleared before the superclass finalizer runs.
        field = null;
        alignment = null;
        super.finalize();
    }

    public static Field[] toFields(TitleCell[] arrTitleCell) {
        // The result has the same length and order as the input, so index x still matches title x.
        Field[] flds = new Field[arrTitleCell.length];
        for (int x = 0; x < arrTitleCell.length; x++) {
            flds[x] = arrTitleCell[x].getField();
        }
        return flds;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Alignment align) {
        this.alignment = align;
    }
}
//Class TitleCell ends
