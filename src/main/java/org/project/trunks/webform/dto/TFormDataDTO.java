/*
 * Holds a form's ID, state and current row as a TRowDTO, without the base row.
 */
package org.project.trunks.webform.dto;

import org.project.trunks.webform.Form;

public class TFormDataDTO extends TWebFormDTO {
    public TFormDataDTO() {

    }

    public TFormDataDTO(Form form) {
        this.id = form.getID();
        this.row = new TRowDTO(form.getTRow());
        this.state = form.getState();
    }

    TRowDTO row;

    public TRowDTO getRow() {
        return row;
    }

    public void setRow(TRowDTO row) {
        this.row = row;
    }
}
