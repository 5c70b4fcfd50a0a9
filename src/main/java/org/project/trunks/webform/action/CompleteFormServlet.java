/*
 * Handles requests against a complete form, a group of web forms kept in the HTTP session under
 * "CFORM_" plus an instance id, with one tab current at a time. service reads ACTION and
 * CURRENT_ID_WEBFORM, fetches the form from the session, and routes SAVE, NEXT, PREVIOUS,
 * GOTO_WEBFORM and SAVE_CURRENT to handlers, while any other action goes to a reflective "process"
 * method on the form. The tab handlers save the current tab, may move to another tab, serialize
 * the form when the user has read-write access, then dispatch to the session history's top page.
 * The static push methods register a form in the session and the navigation history so that later
 * requests can find it by id.
 */
package org.project.trunks.webform.action;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.action.DefaultAction;
import org.project.trunks.exceptions.UserException;
import org.project.trunks.filter.ThreadLocalHashtable;
import org.project.trunks.navigation.NavigationItem;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.ListUtil;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.CompleteForm;
import org.project.trunks.webform.RequestManager;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.WebForm;
import org.project.trunks.webform.WebFormManager;

public class CompleteFormServlet extends DefaultAction {
	private static final Log log = LogFactory.getLog(CompleteFormServlet.class);

	/**
	 * Per-request state written by service and read by the handlers; it lives on the shared
	 * servlet instance, and service is synchronized, so only one request at a time uses these
	 * fields on this instance.
	 */
	String idCForm = null;
	CompleteForm cForm = null;
	String action = null;

	/** Called when servlet is destroyed */
	@Override
	public void destroy() {
		// Drops the references kept from the last request before the container's cleanup in
		// super.destroy.
		idCForm = null;
		cForm = null;
		action = null;
		super.destroy();
	}

	/**
	 * The whole request runs under the instance lock because the handlers get the form, its id and
	 * the action through the fields above rather than through parameters.
	 */
	public synchronized void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		try {
			if (isSessionTimeout(request))
				throw new UserException("Session timeout");

			RequestManager rm = new RequestManager(request);
			log.debug("\n\n<<<< CompleteFormServlet.service - Begin >>>>");
			action = rm.getParameter("ACTION");

			log.debug("<<<< CompleteFormServlet.service - action = '" + action + "'");

			// A missing ACTION becomes the empty string because a switch on a null String throws
			// NullPointerException; the empty action then falls to customAction, which looks up a
			// method named just "process".
			if (action == null)
				action = "";

			idCForm = rm.getParameter("CURRENT_ID_WEBFORM");

			// The id may carry a "§§" instance suffix added by pushCompleteForm, so this key finds
			// the copy the page was rendered from.
			cForm = (CompleteForm) request.getSession().getAttribute("CFORM_" + idCForm);

			// preProcess decides whether handling goes on; on false nothing else runs here, not
			// even the history treatment.
			if (!super.preProcess(cForm, request, response))
				return;

			specialTreatmentForHistory(request, response);

			switch (action) {
			case "SAVE":
				save(request, response);
				break;
			case "NEXT":
				next(request, response);
				break;
			case "PREVIOUS":
				previous(request, response);
				break;
			case "GOTO_WEBFORM":
				gotoWebForm(request, response);
				break;
			case "SAVE_CURRENT":
				saveCurrent(request, response);
				break;
			default:
				// Any action not listed above, for example "PRINT", becomes a call to processPRINT
				// on the form.
				customAction(cForm, action, request, response);
			}
		} catch (UserException uex) {
			// Session timeouts, including the one thrown at the top, go to the timeout page; any
			// other Throwable shows a message page with its message.
			log.warn("<<<< CompleteFormServlet.service - USER EXCEPTION : " + uex.getMessage(), uex);
			dispatchTimeOutPage(request, response);

		} catch (Throwable th) {

			log.error("<<<< CompleteFormServlet.service - EXCEPTION : " + th.getMessage(), th);
			displayMessagePage(request, response, "CompleteFormServlet.service", th.getMessage());
		}
	}

	/**
	 * Builds a fresh complete form from the configuration, fills it from the database starting
	 * from an empty TRow, and runs postTreatment with the response the thread-local table holds
	 * under "response"; an unknown id raises an exception instead of returning null.
	 */
	public static CompleteForm loadCompleteForm(String idCForm, HttpServletRequest req) throws Exception {
		CompleteForm cform = WebFormManager.getCompleteForm(idCForm, req);
		if (cform == null)
			throw new Exception("L'objet ['" + idCForm + "'] n'est pas défini dans completeForm.xml");

		cform.loadFromDB(new TRow(), req);
		cform.postTreatment(true, req, (HttpServletResponse) ThreadLocalHashtable.getInstance().get("response"));
		return cform;
	}

	public static void pushCompleteForm(CompleteForm cform, HttpServletRequest request) {
		IGenericUserSession gus = SessionManager.getInstance().getSession(request);

		// Picks a default page when none is configured: SEQUENTIAL forms get the sequential page,
		// every other type gets the standard one.
		if (StringUtilities.getNString(cform.getJspPage()).equals("")) {
			if (StringUtilities.getNString(cform.getCFormType()).equals("SEQUENTIAL"))
				cform.setJspPage("completeFormSeqPage.jsp");
			else
				cform.setJspPage("completeFormPage.jsp");
		}

		// The instance id is computed before the navigation item is pushed, so a suffix is based
		// on the history size without this form.
		request.getSession().setAttribute("CURRENT_WEBFORM", cform);
		String id = pushCompleteForm(cform, cform.getID(), request, gus);
		request.getSession().setAttribute("CURRENT_ID_WEBFORM", id);

		gus.push(new NavigationItem("CFORM", id, cform, "OPEN_COMPLETE_FORM"));
	}

	public static String pushCompleteForm(WebForm cform, String idCForm, HttpServletRequest request,
			IGenericUserSession gus) {
		// if the form already exists in the session, create a new instance id
		if (request.getSession().getAttribute("CFORM_" + idCForm) != null) {
			// Example: a second "ORDER" opened while the history holds 3 items gets the id
			// "ORDER§§2", and the earlier instance keeps its own session entry.
			idCForm = idCForm + "\u00a7\u00a7" + (gus.getHistory().size() - 1);
			log.debug("<<<<<<<<<<<<< CompleteFormServlet.pushCompleteForm - " + idCForm
					+ " already exists in the stack => new id = '" + idCForm + "'");
		}

		// The returned id is stored as CURRENT_ID_WEBFORM and comes back in later requests, where
		// service uses it to find this form.
		request.getSession().setAttribute("CFORM_" + idCForm, cform);
		return idCForm;
	}

	protected void save(HttpServletRequest request, HttpServletResponse response) throws Exception {
		log.debug("<<<<<<<<<<<<< CompleteFormServlet.save(" + cForm.getID() + ")");

		SessionManager.getInstance().getSession(request).gestAccess("CompleteFormServlet.save");

		cForm.saveWebFormProperties(request);

		cForm.save(request);

		// Dispatch happens unless the request attribute GOTO_PAGE equals NO_PAGE_TO_DISPATCH,
		// which suppresses the page for this request.
		if (!StringUtilities.getNString((String) request.getAttribute("GOTO_PAGE")).equals("NO_PAGE_TO_DISPATCH"))
			dispatchPage(cForm.getJspPage(), null, request, response);
	}

	protected void next(HttpServletRequest request, HttpServletResponse response) throws Exception {
		log.debug("<<<<<<<<<<<<< CompleteFormServlet.next(" + cForm.getID() + ")");

		SessionManager.getInstance().getSession(request).gestAccess("CompleteFormServlet.next");

		// Works on the tab that is current before any move; postSaveSequentialWebForm later checks
		// access on this same form.
		String idWebForm = cForm.getCurrentTabID();
		WebForm currentWebForm = cForm.getWebFormForId(idWebForm);

		// if the current webform was saved, move to the next one (unless it is the last one)
		if (cForm.saveWebForm(currentWebForm, request)) {
			int idxCurrentWebForm = ListUtil.findPosition(cForm.getListIdWebFormToDisplay(), idWebForm);

			// Moves only when not on the last tab: with tabs [A, B, C] and B at index 1, 1 != 2 so
			// C becomes current, while on C the tab stays.
			if (idxCurrentWebForm != cForm.getListIdWebFormToDisplay().size() - 1) {
				ArrayList<String> listIdWebFormToDisplay = cForm.getListIdWebFormToDisplay();
				String idWebFormNext = listIdWebFormToDisplay.get(idxCurrentWebForm + 1);
				cForm.setCurrentTabID(idWebFormNext);

				WebForm nextWf = cForm.getWebFormForId(idWebFormNext);
				// A tab still in NEW state is prefilled from the complete form's TRow before it is
				// shown.
				if (nextWf != null && nextWf.getState().equals("NEW")) {
					log.debug("<<<<<<<<<<<<< CompleteFormServlet.next(" + cForm.getID() + ") -> next webform ('"
							+ idWebFormNext + "') is NEW => retrieve fields from CFORM");
					nextWf.retrieveFields(cForm.getTRow());
				}
			}
		}

		// store the new currentTabId (if the current might has changed)
		postSaveSequentialWebForm(currentWebForm, request);

		if (!StringUtilities.getNString((String) request.getAttribute("GOTO_PAGE")).equals("NO_PAGE_TO_DISPATCH"))
			dispatchPage(cForm.getJspPage(), null, request, response);
	}

	protected void previous(HttpServletRequest request, HttpServletResponse response) throws Exception {
		log.debug("<<<<<<<<<<<<< CompleteFormServlet.previous(" + cForm.getID() + ")");
		SessionManager.getInstance().getSession(request).gestAccess("CompleteFormServlet.previous");

		String idWebForm = cForm.getCurrentTabID();
		WebForm currentWebForm = cForm.getWebFormForId(idWebForm);

		// if the current webform was saved, move to the previous one
		if (cForm.saveWebForm(currentWebForm, request)) {
			// if not the first one
			int idxCurrentWebForm = ListUtil.findPosition(cForm.getListIdWebFormToDisplay(), idWebForm);
			// The first tab has no predecessor, so at index 0 the current tab stays as it is.
			if (idxCurrentWebForm != 0) {
				ArrayList<String> listIdWebFormToDisplay = cForm.getListIdWebFormToDisplay();
				String idWebFormPrevious = listIdWebFormToDisplay.get(idxCurrentWebForm - 1);
				cForm.setCurrentTabID(idWebFormPrevious);

				WebForm previousWf = cForm.getWebFormForId(idWebFormPrevious);
				if (previousWf != null && previousWf.getState().equals("NEW")) {
					log.debug("<<<<<<<<<<<<< CompleteFormServlet.previous(" + cForm.getID() + ") -> previous ('"
							+ idWebFormPrevious + "')  webform is NEW => retrieve fields from CFORM");
					previousWf.retrieveFields(cForm.getTRow());
				}
			}
		}

		// store the new currentTabId (if the current might has changed)
		postSaveSequentialWebForm(currentWebForm, request);

		if (!StringUtilities.getNString((String) request.getAttribute("GOTO_PAGE")).equals("NO_PAGE_TO_DISPATCH"))
			dispatchPage(cForm.getJspPage(), null, request, response);
	}

	protected void gotoWebForm(HttpServletRequest request, HttpServletResponse response) throws Exception {
		SessionManager.getInstance().getSession(request).gestAccess("CompleteFormServlet.gotoWebForm");

		String idWebForm = cForm.getCurrentTabID();
		WebForm currentWebForm = cForm.getWebFormForId(idWebForm);

		// if the current webform was saved, move to the selected one
		if (cForm.saveWebForm(currentWebForm, request)) {
			RequestManager rm = new RequestManager(request);

			try {
				// A parse failure, an index outside the displayed list or a NEW target all land in
				// the catch below, which keeps the current tab and sets an error message instead
				// of failing the request. Example: IDX_WEBFORM=2 selects the third displayed id.
				int idWebFormSelected = Integer.parseInt(rm.getParameter("IDX_WEBFORM"));
				String idWebForm2Go = cForm.getListIdWebFormToDisplay().get(idWebFormSelected);
				if (cForm.getWebFormForId(idWebForm2Go).getState().equals("NEW"))
					throw new Exception("This WebForm is new, impossible to navigate to it by this way");
				cForm.setCurrentTabID(idWebForm2Go);
			} catch (Throwable th) {
				log.error(">>>>>>>>>> CompleteFormServlet.gotoWebForm - ERROR", th);
				cForm.setErrorMessage("Impossible to navigate to the selected form.");
			}
		}

		// store the new currentTabId (if the current might has changed)
		postSaveSequentialWebForm(currentWebForm, request);

		if (!StringUtilities.getNString((String) request.getAttribute("GOTO_PAGE")).equals("NO_PAGE_TO_DISPATCH"))
			dispatchPage(cForm.getJspPage(), null, request, response);
	}

	protected void saveCurrent(HttpServletRequest request, HttpServletResponse response) throws Exception {
		SessionManager.getInstance().getSession(request).gestAccess("CompleteFormServlet.saveCurrent");

		String idWebForm = cForm.getCurrentTabID();
		WebForm currentWebForm = cForm.getWebFormForId(idWebForm);

		// The save result is not checked because the tab never changes here; serialization and
		// dispatch follow in any case.
		cForm.saveWebForm(currentWebForm, request);

		// store the new currentTabId (if the current might has changed)
		postSaveSequentialWebForm(currentWebForm, request);

		if (!StringUtilities.getNString((String) request.getAttribute("GOTO_PAGE")).equals("NO_PAGE_TO_DISPATCH"))
			dispatchPage(cForm.getJspPage(), null, request, response);
	}

	/**
	 * Every tab handler calls this after its optional move, whether or not the save succeeded.
	 */
	protected void postSaveSequentialWebForm(WebForm currentWebForm, HttpServletRequest request) throws Exception {
		log.debug("<<<< CompleteFormServlet.postSaveSequentialWebForm state (1) -> " + cForm.getState());

		// Serialization needs read-write access to the tab that was current before the move;
		// without it the form is not serialized and the state is only logged.
		if (!SessionManager.getInstance().getSession(request).hasWebFormAccessRW(request, currentWebForm)) {
			log.debug("<<<<< CompleteFormServlet.postSaveSequentialWebForm (" + currentWebForm.getID()
					+ ") has no access in RW");
			return;
		}

		cForm.serialize(request);

		log.debug("<<<< CompleteFormServlet.postSaveSequentialWebForm state (2) -> " + cForm.getState());
	}

	protected void customAction(CompleteForm cform, String action, HttpServletRequest request,
			HttpServletResponse response) throws Throwable {
		try {
			log.debug("<<<< CompleteFormServlet.customAction - USE REFLECTION");
			cform.saveWebFormProperties(request);

			Class[] paramTypes = { HttpServletRequest.class, HttpServletResponse.class };
			Object[] parameters = new Object[] { request, response };

			// getMethod finds only public methods, inherited ones included, on the form's runtime
			// class; the method must take (request, response), and its result is cast to String.
			String strJsp = (String) cform.getClass().getMethod("process" + action, paramTypes).invoke(cform,
					parameters);

			// A null result or NO_PAGE_TO_DISPATCH skips the dispatch.
			if (strJsp != null && !strJsp.equals("NO_PAGE_TO_DISPATCH"))
				dispatchPage(strJsp, request, response);
		} catch (InvocationTargetException ite) {
			log.error("CompleteFormServlet.customAction - InvocationTargetException : " + ite.toString(),
					ite.getTargetException());
			// The exception raised inside the process method is rethrown, so service reports its
			// own message rather than the reflection wrapper.
			throw ite.getTargetException();
		} catch (NoSuchMethodException eee) {
			log.error("CompleteFormServlet.customAction - EXCEPTION : " + eee.getMessage());
			// An action without a matching method becomes an ordinary exception, which service
			// shows on the message page.
			throw new Exception("CompleteFormServlet.customAction - No method defined for value [" + action + "]", eee);
		}
	}

	private static void dispatchPage(String jsp, String params, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String strParams = StringUtilities.getNString(params).trim();
		// The target is the session history's top page followed by the trimmed params; every
		// caller in this class passes null params.
		dispatchPage(SessionManager.getInstance().getSession(request).getHistoryTopPage() + strParams, request,
				response);
	}
}
