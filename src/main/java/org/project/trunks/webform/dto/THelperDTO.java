/*
 * Static lookups over the DTO trees by ID: forms and lists in a complex form, fields in a row, and
 * attributes of an option. Each returns the first match or null when nothing matches or the
 * container is null.
 */
package org.project.trunks.webform.dto;

import java.util.List;

public class THelperDTO {

    /**
     * Linear scan that returns the first form whose ID equals formID. formID must not be null,
     * because equals is called on it.
     */
    public static TFormDataDTO getTFormDTO(TComplexFormDataDTO complexForm, String formID) {
        TFormDataDTO result = null;
        if (complexForm == null || complexForm.getForms() == null)
            return null;

        for (int i = 0; i < complexForm.getForms().size(); i++) {
            TFormDataDTO form = complexForm.getForms().get(i);
            String currentID = form.getId();
            if (formID.equals(currentID))
                return form;
        }
        return result;
    }

    /**
     * Same scan as getTFormDTO, over the lists; listID must not be null.
     */
    public static TListDataDTO getTListDTO(TComplexFormDataDTO complexForm, String listID) {
        TListDataDTO result = null;
        if (complexForm == null || complexForm.getLists() == null)
            return null;

        for (int i = 0; i < complexForm.getLists().size(); i++) {
            TListDataDTO list = complexForm.getLists().get(i);
            String currentID = list.getId();
            if (listID.equals(currentID))
                return list;
        }
        return result;
    }

    /**
     * Safe on a null row, which returns null.
     */
    public static String getFieldValue(TRowDTO row, String id) {
        if (row == null)
            return null;
        return getFieldValue(row.getFields(), id);
    }

    /**
     * Unlike getFieldValue, this assumes the row is not null.
     */
    public static TFieldDTO getFieldById(TRowDTO row, String id) {
        List<TFieldDTO> fields = row.getFields();
        return getFieldById(fields, id);
    }

    /**
     * With duplicate IDs the first field wins; id must not be null.
     */
    public static TFieldDTO getFieldById(List<TFieldDTO> fields, String id) {
        if (fields == null)
            return null;

        for (TFieldDTO field : fields) {
            if (id.equals(field.getId()))
                return field;
        }
        return null;
    }

    /**
     * Returns null both when the field is missing and when its value is null, so callers cannot
     * tell the two apart.
     */
    public static String getFieldValue(List<TFieldDTO> fields, String id) {
        TFieldDTO field = THelperDTO.getFieldById(fields, id);
        if (field == null)
            return null;
        else {
            return field.getValue();
        }
    }

    /**
     * First attribute with a matching ID wins; id must not be null.
     */
    public static TOptionAttributeDTO getAttributeById(List<TOptionAttributeDTO> attributes, String id) {
        if (attributes == null)
            return null;

        for (TOptionAttributeDTO attribute : attributes) {
            if (id.equals(attribute.getId())) {
                return attribute;
            }
        }
        return null;
    }

    public static String getAttributeValue(List<TOptionAttributeDTO> attributes, String id) {
        TOptionAttributeDTO optionAttribute = THelperDTO.getAttributeById(attributes, id);
        if (optionAttribute == null)
            return null;
        else {
            return optionAttribute.getValue();
        }
    }
}
