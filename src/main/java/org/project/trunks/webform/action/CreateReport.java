/*
 * Produces a report for a list or form that an earlier request stored in the HTTP session. The id
 * and type come from the request, and the type picks the session key prefix: "LIST_" for LIST,
 * "FORM_" for FORM and FORM_LIST. The stored object's processReport then builds the result, and
 * every failure, an unknown type included, ends on the message page.
 */
package org.project.trunks.webform.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.action.DefaultAction;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.Form;
import org.project.trunks.webform.RequestManager;
import org.project.trunks.webform.StandardList;
import org.project.trunks.webform.WebForm;

public class CreateReport extends DefaultAction {
	private static final Log log = LogFactory.getLog(WebForm.class);

	@Override
	public void process(HttpServletRequest request, HttpServletResponse response) {
		try {
			log.debug("<<<<< CreateReport >>>>> ");

			RequestManager rm = new RequestManager(request);
			String idWebForm = StringUtilities.getEString(rm.getParameter("ID_WEBFORM"),
					request.getParameter("ID_WEBFORM"));
			String typeWebForm = StringUtilities.getEString(rm.getParameter("TYPE_WEBFORM"),
					request.getParameter("TYPE_WEBFORM"));

			WebForm wForm = null;
			switch (typeWebForm) {
			case "LIST":
				wForm = (StandardList) request.getSession().getAttribute("LIST_" + idWebForm);
				break;
			case "FORM":
			case "FORM_LIST":
				wForm = (Form) request.getSession().getAttribute("FORM_" + idWebForm);
				break;
			default:
				throw new Exception("CreateReport.process - Unknown TYPE_WEBFORM[" + typeWebForm + "]");
			}

			// The type string is passed on unchanged, so FORM and FORM_LIST reach the same Form
			// object but with different types.
			wForm.processReport(typeWebForm, request, response);
		} catch (Throwable th) {
			log.error("<<<<<< CreateReport.process - ERROR : " + th.getMessage(), th);
			displayMessagePage(request, response, "CreateReport action", th.getMessage());
		}
	}
}
