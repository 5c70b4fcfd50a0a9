/*
 * Carries one selectable option: its display label, submitted value, optional group name and
 * attribute list, filled by whichever constructor matches the data at hand. It is Serializable,
 * and Jackson omits any field left null.
 */
package org.project.trunks.webform.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class TOptionValueDTO implements Serializable {
	
	String label;
	String value;
	String optionGroup;
	List<TOptionAttributeDTO> attributes;
	
	public TOptionValueDTO() {
		super();
	}

	/**
	 * optionGroup and attributes stay null here, so they are omitted from JSON.
	 */
	public TOptionValueDTO(String label, String value) {
		super();
		this.label = label;
		this.value = value;
	}

	/**
	 * The given list is stored as is, so later changes to it show through this object.
	 */
	public TOptionValueDTO(String label, String value, List<TOptionAttributeDTO> attributes) {
		super();
		this.label = label;
		this.value = value;
		this.attributes = attributes;
	}

	public TOptionValueDTO(String label, String value, String optionGroup, List<TOptionAttributeDTO> attributes) {
		super();
		this.label = label;
		this.value = value;
		this.optionGroup = optionGroup;
		this.attributes = attributes;
	}

	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}

	public String getOptionGroup() {
		return optionGroup;
	}

	public void setOptionGroup(String optionGroup) {
		this.optionGroup = optionGroup;
	}

	public List<TOptionAttributeDTO> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<TOptionAttributeDTO> attributes) {
		this.attributes = attributes;
	}
	
}
