package org.project.trunks.webform.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

import org.project.trunks.data.Field;

/**
 * Id and value of one field of a row. Null members are left out of the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TFieldDTO implements Serializable {

	String id;
	String value;

	public TFieldDTO() {
		super();
	}

	/**
	 * The custom object param FORCED_INITIAL_VALUE, when set, is sent instead of the field value.
	 */
	public TFieldDTO(Field field) {
		super();
		this.id = field.getID();
		this.value = field.getValue();
		if (field.getHsCustomObjectParams() != null && field.getHsCustomObjectParams().get("FORCED_INITIAL_VALUE") != null)
			this.value = (String) field.getHsCustomObjectParams().get("FORCED_INITIAL_VALUE");
	}

	public TFieldDTO(String id, String value) {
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
