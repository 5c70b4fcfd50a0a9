/*
 * Checked exception signalling a line parallel to the X axis; its message is fixed, in French.
 */
package org.project.trunks.math.geometry.exception;

public class ParallelXAxisException extends Exception {

	public ParallelXAxisException() {
		super("La droite est parallèle à l'axe X");
	}
}
