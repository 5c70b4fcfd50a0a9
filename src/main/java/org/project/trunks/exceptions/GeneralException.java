/*
 * Base exception carrying a title, a message, a backAction flag and a changeable formattedMessage
 * flag. Every shorter constructor delegates to the four-argument one, defaulting the title to
 * "Exception" and both flags to false, and getMessage returns the stored msg.
 */
package org.project.trunks.exceptions;

/**
 * Class <b>GeneralException</b> : <br>
 * Exception générale servant de base aux exceptions référencées.
 */
public class GeneralException extends Exception {

	public final String titre;
	public final String msg;
	public final boolean backAction;
	/**
	 * The only non-final field, so it can still be changed after construction through
	 * setFormattedMessage.
	 */
	public boolean formattedMessage;

	public String getTitre() {
		return titre;
	}

	@Override
	public String getMessage() {
		return msg;
	}

	public boolean isBackAction() {
		return backAction;
	}

	public boolean isFormattedMessage() {
		return formattedMessage;
	}

	public void setFormattedMessage(boolean fmt) {
		formattedMessage = fmt;
	}

	public GeneralException(String msg) {
		this(msg, false);
	}

	public GeneralException(String msg, boolean backAction) {
		this("Exception", msg, backAction, false);
	}

	public GeneralException(String msg, boolean backAction, boolean formattedMessage) {
		this("Exception", msg, backAction, formattedMessage);
	}

	public GeneralException(String titre, String msg) {
		this(titre, msg, false, false);
	}

	public GeneralException(String titre, String msg, boolean backAction) {
		this(titre, msg, backAction, false);
	}

	public GeneralException(String titre, String msg, boolean backAction, boolean formattedMessage) {
		super(msg);
		this.titre = titre;
		this.msg = msg;
		this.backAction = backAction;
		this.formattedMessage = formattedMessage;
	}
}
