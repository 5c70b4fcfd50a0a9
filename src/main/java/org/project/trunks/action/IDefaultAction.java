package org.project.trunks.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.project.trunks.exceptions.GeneralException;

/**
 * An action that GestAction gets from the ActionFactory by its ACTION parameter.
 */
public interface IDefaultAction {

	public void process(HttpServletRequest request, HttpServletResponse response) throws GeneralException;
}
