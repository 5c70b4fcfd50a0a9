/*
 * Checked exception signalling that two lines coincide; its message is fixed, in French.
 */
package org.project.trunks.math.geometry.exception;

public class SameLinesException extends Exception {

	public SameLinesException() {
		super("Les deux droites sont confondues");
	}
}
