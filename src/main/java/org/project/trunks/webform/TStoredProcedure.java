package org.project.trunks.webform;

import java.util.List;

import org.project.trunks.data.Field;

/**
 * A stored procedure called before a web form loads its data (STORED_PROC_BEFORE_LOAD) : its name
 * and its parameters, in call order.
 */
public class TStoredProcedure {

	public String name;
	protected List<Field> fields;

	public TStoredProcedure(String name, List<Field> fields) {
		this.name = name;
		this.fields = fields;
	}

	public List<Field> getFields() {
		return fields;
	}
}
