package org.project.trunks.factory;

/**
 * Creates data objects (fields, forms, lists, ...) whose class names are read from the given
 * bundle, e.g. "data_object" or "field_object". Keys are upper-cased (see DefaultObjectFactory).
 */
public class DataObjectFactory extends DefaultObjectFactory {

	public DataObjectFactory(String filename) {
		super(filename);
	}
}
