/*
 * Handles posts from a link detail page, whose detail object sits in the HTTP session under
 * "DETAIL_" plus the DETAIL_ID parameter and refers back to the form that opened it. doPost checks
 * the session, rejects a stale page by timestamp, then either saves the detail's field values or
 * follows a link to a list or a form list. The static pushDetail methods give a detail its default
 * page, register it under "LIST_" plus an instance id, stamp it with the time and push it onto the
 * navigation history.
 */
package org.project.trunks.webform.action;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.action.DefaultAction;
import org.project.trunks.exceptions.NoBackException;
import org.project.trunks.exceptions.UserException;
import org.project.trunks.navigation.NavigationItem;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.Detail;
import org.project.trunks.webform.Form;
import org.project.trunks.webform.LinkDetail;
import org.project.trunks.webform.RequestManager;
import org.project.trunks.webform.WebForm;

public class DetailServlet extends DefaultAction {
	private static final Log log = LogFactory.getLog(DetailServlet.class);

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		try {
			if (isSessionTimeout(request))
				throw new UserException("Session timeout");

			super.preProcess(request, response);
			specialTreatmentForHistory(request, response);

			RequestManager rm = new RequestManager(request);
			log.debug("\n\n<<<< DetailServlet.service - Begin >>>>");
			String action = rm.getParameter("ACTION");
			log.debug("<<<< DetailServlet.service - action = '" + action + "'");

			if (action == null)
				action = "";

			String detailID = rm.getParameter("DETAIL_ID");
			LinkDetail detail = (LinkDetail) request.getSession().getAttribute("DETAIL_" + detailID);
			Form form = (Form) detail.getWebFormOpener();
			String currentTimestamp = StringUtilities.getNString(rm.getParameter("CURRENT_TIMESTAMP"));

			// The page sends back the timestamp the detail had when it was rendered; a non-empty
			// value that differs means the detail was stamped again since then, so the request
			// stops with a translated mismatch message on the no-back page. An empty value skips
			// the check.
			if (!currentTimestamp.equals("") && !currentTimestamp.equals(detail.getCurrentTimestamp())) {
				IGenericUserSession gus = SessionManager.getInstance().getSession(request);
				throw new NoBackException(gus.getTranslation("MSG_SESSION_MISMATCH"));
			}

			if (action.equals("SAVE_LINK_DETAIL"))
				saveLinkDetail(form, detail, request, response);
			else if (action.equals("OPEN_LINK"))
				openLink(form, detail, request, response);
			else
				throw new ServletException("DetailServlet.service - action [" + action + "] not managed");
		} catch (UserException uex) {
			log.warn("<<<< DetailServlet.service - USER EXCEPTION : " + uex.getMessage());
			dispatchTimeOutPage(request, response);
		} catch (NoBackException nbe) {
			log.error("<<<< FormServlet.service - NO BACK EXCEPTION : " + nbe.getMessage());
			displayMessageInNoBackPage(request, response, "FormServlet.service", nbe.getMessage());
		} catch (Exception e) {
			log.error("<<<< DetailServlet.service - EXCEPTION : " + e.getMessage());
			displayMessagePage(request, response, "DetailServlet.service", e.getMessage());
		}
	}

	protected void saveLinkDetail(Form form, LinkDetail detail, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		log.debug("<<<< DetailServlet.saveLinkDetail");

		// The opener form is marked modified only when setAllFieldsValue reports a change.
		if (detail.setAllFieldsValue(request))
			form.setModifiedState();

		IGenericUserSession gus = SessionManager.getInstance().getSession(request);

		// A detail that is not the first in its popup returns to the page popped from the history;
		// otherwise its own page is shown again with SAVE=OK.
		if (!detail.isFirstInPopup())
			dispatchPage(gus.pop(request, response), request, response);
		else
			dispatchCurrentPage(detail, detail.getJspPage(), "?SAVE=OK", request, response);
	}

	protected void openLink(Form form, LinkDetail detail, HttpServletRequest request, HttpServletResponse response)
			throws ServletException {
		try {
			log.debug("<<<< DetailServlet.openLink");

			RequestManager rm = new RequestManager(request);

			// Field values are taken over before following the link, the same as on save.
			if (detail.setAllFieldsValue(request))
				form.setModifiedState();

			String linkID = rm.getParameter("LINK_ID");

			String linkType = rm.getParameter("LINK_TYPE");
			// LIST opens an edit list, as a popup when this detail is in one, and FORM_LIST passes
			// the popup flag on; any other type, and any error, is rethrown as a ServletException.
			if (linkType.equals("LIST")) {
				if (detail.isInPopup())
					InitServlet.openEditListPopup(linkID, request, response);
				else
					InitServlet.openEditList(linkID, request, response);
			} else if (linkType.equals("FORM_LIST")) {
				InitServlet.openFormList(linkID, request, response, detail.isInPopup());
			} else
				throw new Exception("DetailServlet.openLink - linkType [" + linkType + "] not managed");
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	public static void pushDetail(Detail detail, HttpServletRequest request) throws Exception {
		IGenericUserSession gus = SessionManager.getInstance().getSession(request);

		if (StringUtilities.getNString(detail.getJspPage()).equals("")) {
			if (detail.isMasterList())
				detail.setJspPage("masterListDetailsPage.jsp");
			else
				detail.setJspPage("editListPage.jsp");
		}

		// Included sub-details share the parent's page, after the default above has been applied.
		Enumeration<Detail> enumerateDetail = detail.getHsDetails().elements();
		while (enumerateDetail.hasMoreElements()) {
			Detail det = enumerateDetail.nextElement();
			if (det.isIncluded())
				det.setJspPage(detail.getJspPage());
		}

		request.getSession().setAttribute("CURRENT_WEBFORM", detail);
		// The id is computed before the navigation item is pushed, so a suffix is based on the
		// history size without this detail.
		String id = pushDetail(detail, detail.getID(), request, gus);
		request.getSession().setAttribute("CURRENT_ID_WEBFORM", id);

		// Stamps the detail with the current time in milliseconds unless it is cached with a
		// non-empty stamp; doPost compares this value with the page's CURRENT_TIMESTAMP.
		if (!detail.isInCache() || (detail.isInCache() && detail.getCurrentTimestamp().equals("")))
			detail.setCurrentTimestamp("" + (new Date()).getTime());

		gus.push(new NavigationItem("LIST", id, detail, "OPEN_DETAIL"));
	}

	public static String pushDetail(WebForm detail, String idDetail, HttpServletRequest request,
			IGenericUserSession gus) throws Exception {

		// if the detail already exists and multiple instances are allowed, create a new
		// instance id
		if (request.getSession().getAttribute("LIST_" + idDetail) != null
				&& StringUtilities.stringToBoolean((String) detail.getCustomObjectParams("ALLOW_MULTIPLE_INSTANCE"),
						false)) {
			// A new id is made only when "LIST_" plus the id is taken and ALLOW_MULTIPLE_INSTANCE
			// is true (default false); for example "CLIENT" with 5 history items becomes
			// "CLIENT§§4". Otherwise the existing entry is replaced.
			idDetail = idDetail + "\u00a7\u00a7" + (gus.getHistory().size() - 1);
			log.debug("<<<<<<<<<<<<< DetailServlet.pushDetail - " + idDetail + " already exists in the stack => new id = '"
					+ idDetail + "'");
		}

		request.getSession().setAttribute("LIST_" + idDetail, detail);

		return idDetail;
	}

}
