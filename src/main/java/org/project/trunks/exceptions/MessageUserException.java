/*
 * User-facing exception whose message is used as a translation key, with a fallback text and
 * parameters substituted into whichever text is chosen.
 */
package org.project.trunks.exceptions;

import javax.servlet.http.HttpServletRequest;

import org.project.trunks.user.GenericUserSession;
import org.project.trunks.utilities.StringUtilities;

public class MessageUserException extends GeneralException {

	protected String subsMessage;
	protected String[] params;

	public MessageUserException(String subsMessage) {
		super("User Exception", subsMessage);
		this.subsMessage = subsMessage;
	}

	public MessageUserException(String titre, String msg) {
		super(titre, msg);
	}

	public MessageUserException(String titre, String msg, String subsMessage, String[] params) {
		super(titre, msg);
		this.subsMessage = subsMessage;
		this.params = params;
	}

	/**
	 * Translates getMessage() through the session and substitutes params; if the result still
	 * equals the raw message, no translation was found and subsMessage is used with the same
	 * params, e.g. an untranslated key ERR_X yields the filled-in subsMessage.
	 */
	public String getUserMesssage(HttpServletRequest request) {
		String userMessage;
		userMessage = GenericUserSession.getTranslation(request, getMessage());
		userMessage = StringUtilities.replaceParametersInExpression(userMessage, getParams());
		if (userMessage.equals(getMessage())) {
			// *** message non trouvé ***
			userMessage = StringUtilities.replaceParametersInExpression(getSubsMessage(), getParams());
		}
		return userMessage;
	}

	public String[] getParams() {
		return params;
	}

	public String getSubsMessage() {
		return subsMessage;
	}

	public void setParams(String[] params) {
		this.params = params;
	}

	public void setSubsMessage(String subsMessage) {
		this.subsMessage = subsMessage;
	}

}
