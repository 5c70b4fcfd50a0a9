/*
 * Extends the form data DTO with the form's base row, which describes its fields.
 */
package org.project.trunks.webform.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.Form;

@JsonInclude(JsonInclude.Include.NON_NULL)

public class TFormDTO extends TFormDataDTO {
    public TFormDTO() {
    }

    public TFormDTO(Form form) {
        super(form);
        // When the YN_BASE_ROW parameter parses to false, baseRow stays null and is left out of
        // the JSON; a missing map or key keeps it.
        if (form.getHsCustomObjectParams() != null && !StringUtilities.stringToBoolean((String) form.getHsCustomObjectParams().get("YN_BASE_ROW"), true))
            return;
        this.baseRow = new TBaseRowDTO(form.getBaseRow());
    }

    TBaseRowDTO baseRow;

    public TBaseRowDTO getBaseRow() {
        return baseRow;
    }

    public void setBaseRow(TBaseRowDTO baseRow) {
        this.baseRow = baseRow;
    }
}
