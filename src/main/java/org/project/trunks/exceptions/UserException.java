package org.project.trunks.exceptions;

/**
 * Class <b>UserException</b> :<br>
 * Exception envoyée suite à une action directe de l'utilisateur.
 */
public class UserException extends GeneralException {
	/**
	 * Defaults the title to "User Exception", with backAction false.
	 */
	public UserException(String msg) {
		super("User Exception", msg);
	}

	public UserException(String titre, String msg) {
		super(titre, msg);
	}
}
