/*
 * GeneralException with backAction false, titled "Session Exception" unless given another title.
 */
package org.project.trunks.exceptions;

public class SessionException extends GeneralException {
	public SessionException(String msg) {
		super("Session Exception", msg);
	}

	public SessionException(String titre, String msg) {
		super(titre, msg);
	}
}
