/*
 * Holds a field's display mode as an integer code plus a name, with four shared instances for the
 * predefined modes. getFieldDisplay maps a name, ignoring case, to one of the shared instances,
 * returns NONE when StringUtilities.getNString gives an empty string, and otherwise wraps the
 * unknown name with code -1.
 */
package org.project.trunks.data;

import org.project.trunks.utilities.StringUtilities;

public class FieldDisplay {

	// Predefined field display
	public static final FieldDisplay NONE = new FieldDisplay(100, "");
	public static final FieldDisplay ORDER = new FieldDisplay(101, "ORDER");
	public static final FieldDisplay COLOR_PICKER = new FieldDisplay(102, "COLOR_PICKER");
	public static final FieldDisplay ICON_PICKER = new FieldDisplay(103, "ICON_PICKER");

	private final int value;
	private String description;

	/**
	 * The copy gets the source's code, so equals(FieldDisplay) treats it as equal to the source.
	 */
	public FieldDisplay(FieldDisplay aFieldDisp) {
		value = aFieldDisp.getValue();
		description = aFieldDisp.getDescription();
	}

	protected FieldDisplay(int aValue, String aDescription) {
		value = aValue;
		description = aDescription;
	}

	@Override
	public void finalize () throws Throwable
	{
		description = null;
		super.finalize();
	}

	/**
	 * Obtention instance FieldDisplay a partir de son nom
	 */
	public static FieldDisplay getFieldDisplay(String aFieldDispDescr) {
		if (!StringUtilities.getNString(aFieldDispDescr).equals("")) {
			// Test predefined field display name
			if (aFieldDispDescr.equalsIgnoreCase("ORDER"))
				return ORDER;
			if (aFieldDispDescr.equalsIgnoreCase("COLOR_PICKER"))
				return COLOR_PICKER;
			if (aFieldDispDescr.equalsIgnoreCase("ICON_PICKER"))
				return ICON_PICKER;
			// Every unknown name gets code -1, so equals treats any two of them as equal, whatever
			// their descriptions.
			return new FieldDisplay(-1, aFieldDispDescr);
		}
		return NONE;
	}

	public int getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * This overloads Object.equals rather than overriding it, so collections and hashing still
	 * compare by identity.
	 */
	public boolean equals(FieldDisplay aFieldDisp) {
		return (this.getValue()==aFieldDisp.getValue());
	}
}
