/*
 * Extends the database field with text-area size, which defaults to 3 rows by 80 columns, and a
 * popup flag.
 */
package org.project.trunks.data;

public class FieldTextArea extends FieldDB {

    int rows = 3;
    int cols = 80;

    boolean isPopup = false;

    public FieldTextArea() {
        nbVisibleChar = 0; // no restriction on nbChar
    }

    /**
     * Unlike the no-argument constructor, this one leaves nbVisibleChar at whatever value the
     * superclass set.
     */
    public FieldTextArea(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
    }

    @Override
public void copyProperties(Field fld) {
        // Rows, columns, the popup flag and nbVisibleChar are copied only from another text area.
        // For any other kind of field, only the superclass copy runs.
        if (fld instanceof FieldTextArea) {
            rows = ((FieldTextArea) fld).getRows();
            cols = ((FieldTextArea) fld).getCols();
            isPopup = ((FieldTextArea) fld).isPopup();
            nbVisibleChar = fld.getNbVisibleChar();
        }
        super.copyProperties(fld);
    }

    public int getCols() {
        return cols;
    }

    public void setCols(int cols) {
        this.cols = cols;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public boolean isPopup() {
        return isPopup;
    }

    public void setIsPopup(boolean isPopup) {
        this.isPopup = isPopup;
    }
}
