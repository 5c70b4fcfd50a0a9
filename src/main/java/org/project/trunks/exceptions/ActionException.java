package org.project.trunks.exceptions;

/**
 * Class <b>ActionException</b> : <br>
 * Exception envoyée par l'action lorsqu'une redirection du contrôleur
 * (servlet) est nécessaire.
 */
public class ActionException extends GeneralException {
	/**
	 * Always built with backAction true. It carries the servlet and the action the controller is
	 * sent to.
	 */
	public ActionException(String titre, String msg, String servlet,
			String actionToSubmit) {
		super(titre, msg, true);
		this.servlet = servlet;
		this.actionToSubmit = actionToSubmit;
	}

	public final String servlet;
	public final String actionToSubmit;

	public String getServlet() {
		return servlet;
	}

	public String getActionToSubmit() {
		return actionToSubmit;
	}
}
