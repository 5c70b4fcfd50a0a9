/*
 * Turns a TRow into a list of field DTOs, keeping the fields in row order.
 */
package org.project.trunks.webform.dto;

import java.io.Serializable;
import java.util.ArrayList;

import org.project.trunks.data.Field;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.TRow;

public class TBaseRowDTO implements Serializable {
    public TBaseRowDTO() {

    }

    public TBaseRowDTO(TRow row) {
        this.fields = new ArrayList<>();
        for (int i = 0; i < row.getFields().length; i++) {
            Field field = row.getFields()[i];
            // A field is kept unless its SERIALIZABLE parameter parses to false; a missing value
            // defaults to true. The field's custom parameter map must not be null here.
            if (StringUtilities.stringToBoolean((String) field.getHsCustomObjectParams().get("SERIALIZABLE"), true))
                this.fields.add(new TBaseFieldDTO(field));
        }
    }

    ArrayList<TBaseFieldDTO> fields;

    public ArrayList<TBaseFieldDTO> getFields() {
        return fields;
    }

    public void setFields(ArrayList<TBaseFieldDTO> fields) {
        this.fields = fields;
    }
}
