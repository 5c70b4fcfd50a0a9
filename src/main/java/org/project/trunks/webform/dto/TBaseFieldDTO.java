/*
 * Copies one form Field into a JSON-ready bean, turning enum-like kinds and types into their
 * description strings. Each option value becomes a TOptionValueDTO that carries its attributes and
 * an optional group. Empty strings for the default value, visibleIf and forceLabelIf are left as
 * null, so the NON_NULL rule drops them from the JSON. Custom object parameters are copied only
 * when the field has some.
 */
package org.project.trunks.webform.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.project.trunks.data.Field;
import org.project.trunks.data.FieldKind;
import org.project.trunks.data.SearchField;
import org.project.trunks.utilities.LabelValueBean;
import org.project.trunks.utilities.StringUtilities;

/**
 * Null properties are left out of the JSON, which is why several empty values below are turned
 * into null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)

public class TBaseFieldDTO implements Serializable {
    public TBaseFieldDTO() {

    }

    /**
     * The field must have a non-null kind and type, since their descriptions are read without a
     * check.
     */
    public TBaseFieldDTO(Field field) {

        this.id = field.getID();
        this.value = field.getValue();
        this.label = field.getLabel();

        this.kind = field.getKind().getDescription();

        // A LABEL field inside a search form is sent as a TEXTFIELD so the user gets an input box.
        if (field instanceof SearchField && field.getKind().equals(FieldKind.LABEL))
            this.kind = FieldKind.TEXTFIELD.getDescription();

        if (field.getDisplayType() != null) {
            this.customDisplay = field.getDisplayType().getDescription();
        }

        this.type = field.getType().getDescription();
        this.isPrimaryKey = field.isPrimaryKey();

        // Always set, so fields without options serialize as an empty list rather than being
        // omitted.
        this.optionValues = new ArrayList<>();
        if (field.getVValue() != null)
            for (int i = 0; i < field.getVValue().size(); i++) {
                LabelValueBean optionValue = field.getVValue().get(i);
                List<TOptionAttributeDTO> tOptionAttributes = new ArrayList<>();
                String tOptionValueGroup = null;
                if (optionValue.getAttributes() != null && optionValue.getAttributes().length > 0) {
                    tOptionAttributes = new ArrayList<>();
                    for (LabelValueBean attribute : optionValue.getAttributes()) {
                        tOptionAttributes.add(new TOptionAttributeDTO(attribute.getLabel(), attribute.getValue()));
                        // An attribute labelled "#GROUP#" also sets the option's group; if several
                        // are present, the last one wins.
                        if(attribute.getLabel().equals("#GROUP#")){
                            tOptionValueGroup = attribute.getValue();
                        }
                    }
                }
                this.optionValues.add(new TOptionValueDTO(optionValue.getLabel(), optionValue.getValue(),tOptionValueGroup, tOptionAttributes));
            }

        this.isMandatory = field.isMandatory();
        this.isVisible = field.isVisible();
        this.isVisibleAdd = field.isVisible_add();
        this.hasStartWildcard = field.hasSearchWildCard_begin();

        this.defaultValue = field.getDefaultValue();
        // A search field with an empty default takes its default search value instead; an empty
        // result is then nulled out.
        if (field instanceof SearchField && "".equals(defaultValue))
            this.defaultValue = field.getDefaultSearchValue();
        if ("".equals(defaultValue))
            this.defaultValue = null;
        this.isDisabled = field.isDisabled();

        // A sort field of "N" in any case turns sorting off; any other non-empty value turns it
        // on. For example "n" gives false, "NAME" gives true and "" gives false.
        if (StringUtilities.getNString(field.getSortField()).equalsIgnoreCase("N"))
            this.isSortable = false; // No sort field expressly defined
        else
            this.isSortable = !StringUtilities.getNString(field.getSortField()).equals(""); // Default sort field defined

        this.format = field.getFormat();
        this.action = field.getAction();
        this.regexp = field.getRegexp();

        // A getVisibleIf of "" leaves the property null and so absent from the JSON.
        if (!"".equals(field.getVisibleIf()))
            this.visibleIf = field.getVisibleIf();
        if (!"".equals(field.getForceLabelIf()))
            this.forceLabelIf = field.getForceLabelIf();

        // Keys and values must be Strings, or the casts below throw ClassCastException.
        if (field.getHsCustomObjectParams() != null && field.getHsCustomObjectParams().size() != 0) {
            this.customObjectParams = new HashMap<>();
            for (Object key : field.getHsCustomObjectParams().keySet()) {
                String CoKey = (String) key;
                String CoParam = (String) field.getHsCustomObjectParams().get(key);
                this.customObjectParams.put(CoKey, CoParam);
            }
        }
    }

    String id;
    String value;
    String label;
    String kind;
    String customDisplay;
    String type;
    boolean isPrimaryKey;
    ArrayList<TOptionValueDTO> optionValues;
    boolean isMandatory;
    boolean isVisible;
    boolean isVisibleAdd;
    boolean hasStartWildcard;
    String defaultValue;
    boolean isDisabled;
    boolean isSortable;
    String format;
    String action;
    String regexp;
    String visibleIf;
    String forceLabelIf;
    HashMap<String, String> customObjectParams;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getCustomDisplay() {
        return customDisplay;
    }

    public void setCustomDisplay(String customDisplay) {
        this.customDisplay = customDisplay;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Jackson maps getIsX getters to properties named isX, so the JSON keys match the field names.
     */
    public boolean getIsPrimaryKey() {
        return isPrimaryKey;
    }

    public void setIsPrimaryKey(boolean isPrimaryKey) {
        this.isPrimaryKey = isPrimaryKey;
    }

    public ArrayList<TOptionValueDTO> getOptionValues() {
        return optionValues;
    }

    public void setOptionValues(ArrayList<TOptionValueDTO> optionValues) {
        this.optionValues = optionValues;
    }

    public boolean getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public boolean getIsVisibleAdd() {
        return isVisibleAdd;
    }

    public void setIsVisibleAdd(boolean isVisibleAdd) {
        this.isVisibleAdd = isVisibleAdd;
    }

    public boolean getHasStartWildcard() {
        return hasStartWildcard;
    }

    public void setHasStartWildcard(boolean hasStartWildcard) {
        this.hasStartWildcard = hasStartWildcard;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean getIsDisabled() {
        return isDisabled;
    }

    public void setIsDisabled(boolean isDisabled) {
        this.isDisabled = isDisabled;
    }

    public boolean getIsSortable() {
        return isSortable;
    }

    public void setIsSortable(boolean isSortable) {
        this.isSortable = isSortable;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public HashMap<String, String> getCustomObjectParams() {
        return customObjectParams;
    }

    public void setCustomObjectParams(HashMap<String, String> customObjectParams) {
        this.customObjectParams = customObjectParams;
    }

    public boolean getIsMandatory() {
        return isMandatory;
    }

    public void setIsMandatory(boolean isMandatory) {
        this.isMandatory = isMandatory;
    }

    public String getRegexp() {
        return regexp;
    }

    public void setRegexp(String regexp) {
        this.regexp = regexp;
    }

    public String getVisibleIf() {
        return visibleIf;
    }

    public void setVisibleIf(String visibleIf) {
        this.visibleIf = visibleIf;
    }

    public String getForceLabelIf() {
        return forceLabelIf;
    }

    public void setForceLabelIf(String forceLabelIf) {
        this.forceLabelIf = forceLabelIf;
    }
}
