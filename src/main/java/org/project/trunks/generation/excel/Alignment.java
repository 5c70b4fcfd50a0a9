/*
 * Fixed text alignments, LEFT, RIGHT and CENTER, each pairing an integer code with a label.
 * Equality and hashing use only the code, so a copy made with the public copy constructor equals
 * and hashes like its source.
 */
package org.project.trunks.generation.excel;

public class Alignment {

	private final int value;

	private final String description;

	public static final Alignment LEFT = new Alignment(1, "Left");

	public static final Alignment RIGHT = new Alignment(2, "Right");

	public static final Alignment CENTER = new Alignment(3, "Center");

	public Alignment(final Alignment src) {
		this.value = src.getValue();
		this.description = src.getDescription();
	}

	protected Alignment(final int value, final String description) {
		this.value = value;
		this.description = description;
	}

	/**
	 * @return the value
	 */
	public int getValue() {
		return value;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	public boolean equals(final Alignment other) {
		return this.getValue() == other.getValue();
	}

	@Override
	public boolean equals(final Object obj) {
		// The instanceof test makes a null or non-Alignment argument compare unequal before the
		// typed overload is reached.
		return obj instanceof Alignment && equals((Alignment) obj);
	}

	@Override
	public int hashCode() {
		return value;
	}
}
