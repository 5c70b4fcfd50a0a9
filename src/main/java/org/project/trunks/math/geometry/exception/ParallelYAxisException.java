/*
 * Checked exception signalling a line parallel to the Y axis; its message is fixed, in French.
 */
package org.project.trunks.math.geometry.exception;

public class ParallelYAxisException extends Exception {

	public ParallelYAxisException() {
		super("La droite est parallèle à l'axe Y");
	}
}
