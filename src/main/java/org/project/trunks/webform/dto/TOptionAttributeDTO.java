package org.project.trunks.webform.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * One attribute (id, value) of an option of a list of values. Null members are left out of the
 * JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TOptionAttributeDTO implements Serializable {

	String id;
	String value;

	public TOptionAttributeDTO() {
		super();
	}

	public TOptionAttributeDTO(String id, String value) {
		super();
		this.id = id;
		this.value = value;
	}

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
}
