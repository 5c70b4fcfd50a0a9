package org.project.trunks.webform;

/**
 * A LINK element of a link detail : its id, label and type.
 */
public class Link {

	protected String id;
	protected String label;
	protected String type;

	public Link(String id, String label, String type) {
		this.id = id;
		this.label = label;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getType() {
		return type;
	}
}
