/*
 * GeneralException with backAction false, titled "Exception" unless given another title.
 */
package org.project.trunks.exceptions;

public class NoBackException extends GeneralException {
	public NoBackException(String msg) {
		super("Exception", msg);
	}

	public NoBackException(String titre, String msg) {
		super(titre, msg);
	}
}
