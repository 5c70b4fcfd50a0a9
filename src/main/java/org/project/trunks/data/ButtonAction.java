package org.project.trunks.data;

/**
 * Button displayed next to a field (XML element BUTTON_ACTION).
 */
public class ButtonAction {

	protected final String id;
	protected final String action;
	protected final String label;
	protected final String imageUrl;

	public ButtonAction(String id, String action, String label, String imageUrl) {
		this.id = id;
		this.action = action;
		this.label = label;
		this.imageUrl = imageUrl;
	}
}
