package org.project.trunks.webform.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Base of the WebForm transfer objects (lists, forms, complete forms) : the WebForm id, its state
 * and its custom object params. Null members are left out of the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TWebFormDTO implements Serializable {

	protected String id;
	protected String state;
	protected HashMap<String, String> customObjectParams;

	public TWebFormDTO() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public HashMap<String, String> getCustomObjectParams() {
		return customObjectParams;
	}

	public void setCustomObjectParams(HashMap<String, String> customObjectParams) {
		this.customObjectParams = customObjectParams;
	}
}
