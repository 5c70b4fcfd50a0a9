/*
 * Handles every form request: it reads the ACTION and ID_FORM parameters, finds the Form stored in
 * the session under "FORM_" plus that id, rejects posts whose timestamp no longer matches the
 * form, and routes the action to a handler. Actions with no handler reach the form's own
 * "process<ACTION>" method through reflection. The static helpers load forms, details and lists,
 * register them in session attributes (CURRENT_WEBFORM, CURRENT_ID_WEBFORM, FORM_<id>,
 * DETAIL_<id>) and in the user's navigation history, and then dispatch to a JSP. pushForm must run
 * before dispatchPage because it sets the default JSP page that dispatchPage reads. Exceptions
 * from any handler end in service, which maps them to a timeout page, a no-back page or a message
 * page.
 */
package org.project.trunks.webform.action;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.action.DefaultAction;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldDB;
import org.project.trunks.data.FieldKind;
import org.project.trunks.exceptions.GeneralException;
import org.project.trunks.exceptions.NoBackException;
import org.project.trunks.exceptions.UserException;
import org.project.trunks.navigation.NavigationItem;
import org.project.trunks.user.GenericUserSession;
import org.project.trunks.user.HistoryManager;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.CompleteForm;
import org.project.trunks.webform.Detail;
import org.project.trunks.webform.Form;
import org.project.trunks.webform.LinkDetail;
import org.project.trunks.webform.RequestManager;
import org.project.trunks.webform.StandardList;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.WebForm;
import org.project.trunks.webform.WebFormManager;

/**
 * Action servlet for Form objects; the session, dispatch and message-page helpers it calls come
 * from DefaultAction.
 */
public class FormServlet extends DefaultAction {

    private static final Log log = LogFactory.getLog(FormServlet.class);

    /**
     * Entry point for each request. A current list shown with an empty or REFRESH action takes
     * priority over any form. Every other action needs the Form from the session and must pass the
     * timestamp check. Exceptions are caught here and turned into pages, so handlers can throw
     * freely.
     */
    @Override
	public void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        Form form;
        try {
            log.debug("\n\n<<<< FormServlet.service - Begin >>>>");
            // A timed-out session raises a UserException, and the first catch below sends it to
            // the timeout page.
            if (isSessionTimeout(request)) {
                throw new UserException("Session timeout");
            }

            RequestManager rm = new RequestManager(request);
            String action = rm.getParameter("ACTION");
            log.debug("<<<< FormServlet.service - action = '" + action + "'");

            String id_form = rm.getParameter("ID_FORM");
            log.debug("<<<< FormServlet.service - id_form = '" + id_form + "'");
            // The action is logged before this step but compared with equals afterwards, so a
            // missing ACTION must become "" first to avoid a NullPointerException.
            if (action == null) {
                action = "";
            }

            // The id recorded by the last pushForm, possibly with a "§§" suffix. It selects the
            // list stored as "LIST_" plus that id.
            String idWeb = (String) request.getSession().getAttribute("CURRENT_ID_WEBFORM");

            // Can be null here, for example when the id is unknown or was removed with its history
            // entry; preProcess still receives it. The null case is only rejected below, once the
            // list shortcut has been ruled out.
            form = (Form) request.getSession().getAttribute("FORM_" + id_form);
            if (form != null) {
                log.debug("<<<< FormServlet.service id form = " + form.getID());
            }

            String listId = rm.getParameter("LIST_ID");

            // When preProcess returns false, the request ends here with nothing more done.
            if (!super.preProcess((WebForm) form, request, response)) {
                return;
            }

            specialTreatmentForHistory(request, response);

            StandardList list =
                (StandardList) request.getSession().getAttribute("LIST_" + idWeb);

            // A list in the session with no action, or with REFRESH, is reloaded from the database
            // and its own page shown; the form is not consulted.
            if (list != null && (action.equals("") || action.equals("REFRESH"))) {
                list.loadFromDB();
                this.dispatchPage(list.getJspPage(), request, response);
            } else {
                if (form == null) {
                    throw new Exception("Form [" + id_form + "] could not be retrieved. Maybe it was removed from history.");
                }

                // The timestamp is read from "<id_form>.CURRENT_TIMESTAMP" and falls back to the
                // plain CURRENT_TIMESTAMP parameter.
                String paramCurrentTimestamp = StringUtilities.getEString(rm.getParameter(id_form + ".CURRENT_TIMESTAMP"),StringUtilities.getNString(rm.getParameter("CURRENT_TIMESTAMP")));
                // The check runs only when both sides are non-empty. Example: a page rendered
                // while the form held "1000" posts back after the form was pushed again with
                // "2000", so the post is refused with the translated MSG_SESSION_MISMATCH text.
                if (!paramCurrentTimestamp.equals("") && !form.getCurrentTimestamp().equals("") && !paramCurrentTimestamp.equals(form.getCurrentTimestamp())){
                    IGenericUserSession s = SessionManager.getInstance().getSession(request);
                    throw new NoBackException(s.getTranslation("MSG_SESSION_MISMATCH"));
                }

                // Exact string match, except the first list branch, which also accepts the
                // edit-list actions in any letter case.
                if (action.equals("SELECT_FL")) {
                    selectForm(form, request, response);
                } else if (action.equals("OPEN_LIST") ||
                           action.equals("OPEN_LIST_POPUP") ||
                           action.equalsIgnoreCase("OPEN_EDIT_LIST") ||
                           action.equalsIgnoreCase("OPEN_EDIT_LIST_POPUP")) {
                    openList(form, request, response, action);
                } else if (action.equals("NEW")) {
                    newForm(form, request, response);
                } else if (action.equals("SAVE")) {
                    // SAVE and DELETE share saveForm, which branches on the action itself.
                    saveForm(form, action, request, response);
                } else if (action.equals("DELETE")) {
                    saveForm(form, action, request, response);
                } else if (action.equals("LINK_DETAIL") ||
                           action.equals("LINK_DETAIL_POPUP")) {
                    // Both link-detail actions share one handler; the popup variant only changes
                    // the flag passed in.
                    openLinkDetail(form, request, response, action.equals("LINK_DETAIL_POPUP"));
                } else if (action.equals("FOREIGN_LIST")) {
                    openForeignList(form, request, response);
                } else if (action.equals("OPEN_LIST") || action.equals("OPEN_LIST_POPUP") ||
                           action.equals("OPEN_EDIT_LIST") || action.equals("OPEN_EDIT_LIST_POPUP")) {
                           openList(form, request, response,action);
                } else if (action.equals("DETAIL") ||
                           action.equals("OPEN_DETAIL")) {
                    openDetail(form, request, response);
                } else if (action.equals("DETAIL_POPUP") ||
                           action.equals("OPEN_DETAIL_POPUP")) {
                    openDetailPopup(form, request, response);
                } else if (action.equals("FORM") ||
                           action.equals("OPEN_FORM")) {
                    // The two flags are newRow and pFirstInPopup: the FORM variants open the
                    // sub-form on an existing row, the NEW_FORM variants on a new row, and the
                    // _POPUP variants open it as the first page of a popup.
                    openFormFromForm(form, request, response, false, false);
                } else if (action.equals("FORM_POPUP") ||
                           action.equals("OPEN_FORM_POPUP")) {
                    openFormFromForm(form, request, response, false, true);
                } else if (action.equals("NEW_FORM") ||
                           action.equals("OPEN_NEW_FORM")) {
                    openFormFromForm(form, request, response, true, false);
                } else if (action.equals("NEW_FORM_POPUP") ||
                           action.equals("OPEN_NEW_FORM_POPUP")) {
                    openFormFromForm(form, request, response, true, true);
                } else if (action.equals("OPEN_CFORM") ||
                	   action.equals("OPEN_COMPLETE_FORM")) {
                           // Opens a CompleteForm, loaded from this form's current row.
                           openCFormFromForm(form, request, response, false);
	        } else if (action.equals("OPEN_CFORM_POPUP") ||
	        	   action.equals("OPEN_COMPLETE_FORM_POPUP")) {
	        	   openCFormFromForm(form, request, response, true);
                } else if (action.equals("MASTER_FORM_DETAIL")) {
                    openMasterFormDetail(form, request, response);
                } else if (action.equals("SAVE_LINK_DETAIL")) {
                    saveLinkDetail(form, request, response);
                } else if (action.equals("REFRESH_FORM")) {
                    refreshForm(form, request, response);
                } else if (action.equals("CLOSE_POPUP_POST_TREATMENT")) {
                    closePopupPostTreatment(form, request, response);
                } else if (action.equals("OPEN_BLOB") ||
                           action.equals("OPEN_BLOB_POPUP")) {
                    openBlob(form, request, response);
                } else if (action.equals("FILTER_LINKED_FIELDS")) {
                    filterLinkedFields(form, request, response);
                } else {
                    // Any other action name is resolved by reflection against the form class, so
                    // new actions need no change here.
                    customAction(form, action, request, response);
                }
            }
		} catch (UserException ex) {
			// UserException, including the session timeout above, is logged as a warning only and
			// sends the user to the timeout page.
			log.warn("<<<< FormServlet.service - USER EXCEPTION : " + ex.getMessage());
			dispatchTimeOutPage(request, response); 
        } catch (NoBackException ex) {
            // NoBackException, raised by the timestamp check or re-thrown from a custom action,
            // shows its message on the no-back page.
            log.error("<<<< FormServlet.service - NO BACK EXCEPTION : " + ex.getMessage());
            displayMessageInNoBackPage(request, response, "FormServlet.service", ex.getMessage());
        } catch (Throwable ex) {
            // Everything else, including the ServletExceptions that handlers wrap around their
            // failures, is logged with its stack trace and shown on the generic message page.
            log.error("<<<< FormServlet.service - EXCEPTION : " + ex.getMessage(), ex);
            displayMessagePage(request, response, "FormServlet.service", ex.getMessage());
        }
    }

    /**
     * Convenience overload that opens the form outside any popup.
     */
    public static void openForm(TRow trow, String idForm, boolean YN_RWMode,
                                HttpServletRequest request, HttpServletResponse response) throws Exception {
        openForm(trow, idForm, YN_RWMode, false, false, request, response);
    }

    /**
     * Static and synchronized, so calls to this method and to the synchronized loadForm lock on
     * the class and run one at a time across all requests. A form whose load failed with no error
     * message is shown as a new record in read-write mode with a NEW_FORM action. A form with an
     * error message, or a successful load, is dispatched in the requested mode with an OPEN_FORM
     * action. Popup variants of both action names are used when inPopup is set.
     */
    public synchronized static void openForm(TRow trow, String idForm, boolean YN_RWMode, boolean inPopup, boolean firstInPopup,
                                             HttpServletRequest request, HttpServletResponse response) throws Exception {
        Form form = loadForm(trow, idForm, YN_RWMode, request, response);
        form.setInPopup(inPopup);
        form.setFirstInPopup(firstInPopup);

        String action = "OPEN_FORM";
        if (form.isInPopup()) {
            action = "OPEN_FORM_POPUP";
        }

        // loadForm records every caught exception as an error message, so this branch only sees a
        // load that failed quietly, which the code treats as the record not being in the database.
        if (!form.isLoadSuccess() && StringUtilities.getNString(form.getErrorMessage()).equals("")) {
            log.debug("<<<< FormServlet.openForm - Le form n'existe pas en DB -> presenter un nouveau record");

            GenericUserSession s = SessionManager.getInstance().getSession(request);
            // The form is registered in the session first so that a FORM navigation item for its
            // id can be given to HistoryManager.removeNavigationItem; dispatchForm then pushes a
            // new item for the NEW_FORM action.
            String idw = pushForm(form, form.getID(), request, s);
            HistoryManager.removeNavigationItem(request, new NavigationItem("FORM", idw, form, ""));

            action = "NEW_FORM";
            if (form.isInPopup()) {
                action = "NEW_FORM_POPUP";
            }

            // The fields are retrieved again from the row before loadForNewRow, and postTreatment
            // runs a second time, now for the empty record.
            form.retrieveFields(trow);
            form.loadForNewRow(request);
            form.postTreatment(true, request, response);
            dispatchForm(form, true, action, request, response);
        } else {
            dispatchForm(form, YN_RWMode, action, request, response);
        }
    }

    /**
     * Overload that loads the existing row identified by trow rather than a new one.
     */
    public static Form loadForm(TRow trow, String idForm, boolean YN_RWMode, HttpServletRequest request, HttpServletResponse response) throws GeneralException {
        return loadForm(trow, idForm, YN_RWMode, false, request, response);
    }
    
    /**
     * Builds the form from WebFormManager and loads it either for a new row (nouveau) or from the
     * database using trow's field values. Then postTreatment and postInitForm run, in that order.
     * A GeneralException escapes, while any other failure is logged and stored as the form's error
     * message. Callers therefore always get a Form back and must check getErrorMessage.
     */
    public synchronized static Form loadForm(TRow trow, String idForm, boolean YN_RWMode, boolean nouveau, HttpServletRequest request, HttpServletResponse response) throws GeneralException {
    	RequestManager rm = null;
    	IGenericUserSession s = null;
    	Form form = null;

    	try {
	        rm = new RequestManager(request);
	        s = SessionManager.getInstance().getSession(request);
	        log.info("<<<< FormServlet.loadForm(" + idForm + ") for (" + s.getLogin() + ")[" + trow + "]...");
	
	        form = WebFormManager.getForm(idForm, request, null);
	
	        if (form == null) {
	        	throw new GeneralException("FORM[" + idForm + "] is not defined in form.xml");	        	
	        }
	        
	        // Only a false mode is applied, so a true YN_RWMode leaves the mode that
	        // WebFormManager set up unchanged.
	        if (!YN_RWMode) {
	            form.setFormRW(YN_RWMode);
	        }
	        form.retrieveFields(trow);
	
	        // This is a request attribute, not a parameter, so only code earlier in the same
	        // request can narrow the query this way.
	        String supplWhereClause = StringUtilities.getNString((String) request.getAttribute("SUPPL_WHERE_CLAUSE"));
	        if (! supplWhereClause.equals("")) {
	        	form.setSupplWhereClause(supplWhereClause);
	        }
	
			if (nouveau) {
				form.loadForNewRow(request);
		    }
		    else {
		    	// A null trow fails here; the catch below turns that failure into the form's error
		    	// message.
		    	form.loadFromDB(trow.getVFields());
		    }	
	        form.postTreatment(true, request, response);
	        form.postInitForm(true, request);        
    	} catch (GeneralException ex) {
    		// GeneralException, including the "not defined in form.xml" case above, bypasses the
    		// error-message path and reaches the caller.
    		throw ex;
    	} catch (Exception ex) {
        	log.error("FormServlet - EXCEPTION : '" + ex.getMessage() + "'", ex);
        	// The form is still null when WebFormManager.getForm itself threw, so a blank Form is
        	// created to carry the message.
        	if (form == null) { 
	    		form = new Form();
        	}
	    	form.setErrorMessage(ex.getMessage());
    	}
    	  	
        return form;
    }
    
    /**
     * Reloads the form from the database with its current state and re-displays its page. It is
     * synchronized on the servlet instance.
     */
    protected synchronized void refreshForm(Form form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        form.loadFromDB();
        dispatchPage(form, null, request, response);
    }

    /**
     * Prepares a form for display and records it. When no JSP is set, it chooses one:
     * masterFormDetailsPage.jsp for a master form, standardFormPage.jsp in read-write mode,
     * otherwise standardCardPage.jsp. The form then becomes CURRENT_WEBFORM, is stored under its
     * possibly suffixed id, gets a timestamp if needed, and is pushed onto the history as a FORM
     * item tagged with the given action.
     */
    public static void pushForm(Form form, boolean YN_RWMode, String action, HttpServletRequest request, HttpServletResponse response) throws Exception {
		IGenericUserSession s = SessionManager.getInstance().getSession(request);
		if (StringUtilities.getNString(form.getJspPage()).equals("")) {
			if (form.isMasterForm()) {
				form.setJspPage("masterFormDetailsPage.jsp");	        	
			} else {
				if (YN_RWMode) {
					form.setJspPage("standardFormPage.jsp");
				} else {
					form.setJspPage("standardCardPage.jsp");
				}
			}
		}

		Detail detail;
		// Included details render inside the form's page, so they receive the same JSP page.
		Enumeration<Detail> e = form.getHsDetails().elements();
		while (e.hasMoreElements()) {
			detail = e.nextElement();
			if (detail.isIncluded()) {
				detail.setJspPage(form.getJspPage());	
			}
		}

		request.getSession().setAttribute("CURRENT_WEBFORM", form);
		
		String actionTo = pushForm(form, form.getID(), request, s);
		
		// service reads this id on the next request to find "LIST_" plus the id.
		request.getSession().setAttribute("CURRENT_ID_WEBFORM", actionTo);

		// Equivalent to "not cached or timestamp empty". Example: a cached form holding "1700"
		// keeps it, so pages already rendered stay valid, while a form that is not cached gets the
		// current millisecond time on every push.
		if (!form.isInCache() || form.isInCache() && form.getCurrentTimestamp().equals("")) {
			form.setCurrentTimestamp("" + new Date().getTime());
		}

		// This push comes after the id was computed, so the "§§" suffix in the other pushForm uses
		// the history size from before this item.
		s.push(new NavigationItem("FORM", actionTo, form, action));
    }

    /**
     * Stores the form in the session under "FORM_" plus actionTo and returns the key id. When that
     * key is already taken and the form's ALLOW_MULTIPLE_INSTANCE custom parameter is true
     * (default false), the id becomes actionTo + "§§" + (history size − 1). Example: id "CLIENT"
     * with 4 history items gives "CLIENT§§3". Otherwise the earlier entry is overwritten. Later
     * requests must send the returned id as ID_FORM to reach this instance.
     */
    public static String pushForm(WebForm form, String actionTo, HttpServletRequest request, IGenericUserSession s) throws Exception {
		if ((request.getSession().getAttribute("FORM_" + actionTo) != null) && StringUtilities.stringToBoolean((String)form.getCustomObjectParams("ALLOW_MULTIPLE_INSTANCE"), false)){
			actionTo = actionTo + "§§" + (s.getHistory().size()-1);
			log.debug("<<<<<<<<<<<<< FormServlet.pushForm - " + actionTo + " already exists in the stack => new id = '" + actionTo + "'");
		}
		request.getSession().setAttribute("FORM_" + actionTo, form);
		return actionTo;
    }

    /**
     * Registration must come first: pushForm may set the JSP page that dispatchPage then reads.
     */
    public static void dispatchForm(Form form, boolean YN_RWMode, String action, HttpServletRequest request, HttpServletResponse response) throws Exception {
		pushForm(form, YN_RWMode, action, request, response);
		dispatchPage(form,null,request,response);
    }

    /**
     * Opens a form as the first page of a new popup, with the given list recorded as its opener.
     */
    public static void dispatchFormPopup(StandardList openerList,
                                         Form form,
                                         boolean YN_RWMode, String action,
                                         HttpServletRequest request, HttpServletResponse response) throws Exception {
        form.setInPopup(true);
        form.setFirstInPopup(true);
        form.setWebFormOpener((WebForm) openerList);
        dispatchForm(form, YN_RWMode, action, request, response);
    }

    /**
     * Creates a form for a new row opened from a list. It fills the foreign-key values from trow,
     * loads an empty record and calls initForOpeningList, which receives the list even when it is
     * null. The XML directory of the list is used when a list is given. The blank Form created
     * first is what the catch marks when getForm itself fails, so a non-General failure still
     * returns a Form carrying the message.
     */
    public static Form loadNewForm(StandardList list, String idForm, TRow trow,
                                   HttpServletRequest request,
                                   HttpServletResponse response) throws Exception {
        Form form = new Form();
        try {
            form = WebFormManager.getForm(idForm, request, (list!= null?list.getXmlDirectory():null));

            if (form == null) {
            	throw new GeneralException("FORM[" + idForm + "] is not defined in form.xml");
            }
            
            form.retrieveFields(trow);
            form.setFkValues(trow);
            form.loadForNewRow(request);
            form.initForOpeningList(list, request);

            form.postTreatment(true, request, response);
        } catch (GeneralException ex) {
        	throw ex;
        } catch (Exception ex) {
            log.error("FormServlet.loadNewForm - EXCEPTION : '" + ex.getMessage() +
                "'");
            form.setErrorMessage("" + ex.getMessage());
        }

        return form;
    }

    /**
     * Loads a new-row form, records the calling web form as its opener and dispatches it in
     * read-write mode with a NEW_FORM action.
     */
    public static void dispatchNewForm(StandardList list, String idForm, TRow trow, WebForm callerList,
                                       HttpServletRequest request,
                                       HttpServletResponse response) throws Exception {
        Form form = loadNewForm(list,idForm,trow, request, response);
        form.setWebFormOpener(callerList);
        dispatchForm(form, true, "NEW_FORM", request, response);
    }

    /**
     * Lets the form's manager handle a selection from the request, then re-displays the form's
     * page; failures are wrapped in a ServletException.
     */
    protected void selectForm(Form form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            log.error("\n\n<<<< FormServlet.selectForm >>>>");
            form.getManager().select(request);
            dispatchCurrentPage(form, form.getJspPage(), null, request, response);
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }

    /**
     * Resets the form to a new empty record after the access check. The page name returned by
     * loadForNewRow decides whether to dispatch: "NO_PAGE_TO_DISPATCH" suppresses it. Any failure,
     * including a failed access check if it throws, becomes a ServletException.
     */
    protected void newForm(Form form, HttpServletRequest request, HttpServletResponse response) throws ServletException {
        try {
            log.debug("<<<< FormServlet.newForm");
            IGenericUserSession s = SessionManager.getInstance().getSession(request);
            s.gestAccess("FormServlet.newForm");
            String pageName = form.loadForNewRow(request);
            form.postTreatment(true, request, response);
            if ("NO_PAGE_TO_DISPATCH".equals(pageName)){
                log.debug("<<<< FormServlet.newForm - no dispatch");
            }
            else {
                dispatchCurrentPage(form, form.getJspPage(), null, request, response);
            }
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }

    /**
     * Deletes, updates or adds the form's row, depending on the action and the row state. On
     * success it builds a query string such as "?ADD=OK&MESSAGE=<encoded text>&<primary key
     * fields>". The text comes from the translation key specific to the form id, then the generic
     * key, then a French default. An add made from a foreign-key list with direct add enabled
     * returns to that list and selects the new row instead of showing the form.
     */
    protected void saveForm(Form form, String action, HttpServletRequest request, HttpServletResponse response) throws ServletException {
    	try {
        	log.debug("<<<< FormServlet.saveForm");
        	IGenericUserSession s = SessionManager.getInstance().getSession(request);
        	s.gestAccess("FormServlet.saveForm");
        	
        	String toAppendAfterAction = "";

        	if (action.equalsIgnoreCase("DELETE")) {
				if (form.delete(request)) {
					toAppendAfterAction = "?DELETE=OK&MESSAGE="+ URLEncoder.encode(StringUtilities.getEString(s.getTranslation("MSG_FORM_OK_DELETE_" + form.getID(), s.getTranslation("MSG_FORM_OK_DELETE")),"Suppression effectuee correctement"),StringUtilities.DEFAULT_ENCODING) + "&" + form.getTRow().pkFieldsToString();											
				}
        	} else if (!form.getTRow().getRowState().equals("NEW")) {
				if (form.save(request)) {
					toAppendAfterAction =  "?SAVE=OK&MESSAGE=" + URLEncoder.encode(
					        StringUtilities.getEString(s.getTranslation("MSG_FORM_OK_UPDATE_" + form.getID(), s.getTranslation("MSG_FORM_OK_UPDATE")),"Modification effectuee correctement"),"utf-8") +
					                "&" + form.getTRow().pkFieldsToString();											
				}
	        	// The opening StandardList is told which row was just saved after the save
	        	// attempt, so it can mark that row when shown again.
	        	if (form.getWebFormOpener() != null) {
	        		if (form.getWebFormOpener() instanceof StandardList) {
	        			((StandardList)form.getWebFormOpener()).setRowWhichHasJustBeenSaved(form.getTRow());	
	        		}
	        	}
        	} else {
				if (form.save(request)) {
					toAppendAfterAction =  "?ADD=OK&MESSAGE="+ URLEncoder.encode(StringUtilities.getEString(s.getTranslation("MSG_FORM_OK_ADD_" + form.getID(), s.getTranslation("MSG_FORM_OK_ADD")),"Ajout effectue correctement"),StringUtilities.DEFAULT_ENCODING) + "&" + form.getTRow().pkFieldsToString();

		        	if (form.getWebFormOpener() != null) {
		        		if (form.getWebFormOpener() instanceof StandardList) {
		        			((StandardList)form.getWebFormOpener()).setRowWhichHasJustBeenSaved(form.getTRow());	
		        		}
		        	}

					log.debug("<<<< FormServlet.saveForm - form.add OK");

					log.debug("<<<< FormServlet.saveForm - show history");
					for (int z = 0 ; z < s.getHistory().size() ; z++) {
						log.debug(s.getHistory().get(z).toString());
					}

					// Looks one item below the top of the history. Example: [menu, form A, foreign
					// list L, new form B] has size 4, so index 2 is L. A FOREIGN_LIST there means
					// this record was created from the picker list of a field of form A.
					if (s.getHistory().size() > 2){
						NavigationItem item = s.getHistory().get(s.getHistory().size() - 2);
		
						if (item.getAction().equals("FOREIGN_LIST")) {
							StandardList foreignList = (StandardList) item.getIPage();
							WebForm webFormOpener = foreignList.getWebFormOpener();
							// The list's opener is the form whose caller field opened the picker;
							// that field's settings decide whether the new record may be chosen
							// automatically.
							FieldDB callerField = (FieldDB) webFormOpener.getBaseRow().getField(webFormOpener.getCaller_field_id());
		
							if (callerField.isForeignDirectAdd()) {
								log.debug("<<<< FormServlet.saveForm - foreignList.getIdForm() = '" + foreignList.getIdForm() + "'");
								// Filters the picker list to the primary key of the new row, so
								// only the record just added should remain.
								foreignList.filterForFields(form.getTRow().getPkFields());
		
								// Only an exact single match is selected automatically. Otherwise
								// the code falls through to the normal dispatch, which shows the
								// form with ADD=OK.
								if (foreignList.getTTable().getVRow().size() == 1) {
									// Pops the new form's entry so that the history top is the
									// picker list again.
									s.pop(request, response);
									if (foreignList.isFirstInPopup()) {
										TRow row = foreignList.getTTable().getVRow().get(0);
										Field field = foreignList.getTTable().getBaseRow().getField("SEL");
										
										Field fieldRow = row.getField("SEL");
										if (field != null) {
											// A radio-button SEL column is pre-checked and
											// confirmed by the validateChoice onload call.
											// Otherwise an onload call for row 0 is built.
											// Example: action "SELECT" on list "L1" gives
											// "gestAction('SELECT', 'L1', 0, 'SEL')". A field with
											// its own onclick function is called with the same
											// arguments but an empty last one.
											if (fieldRow.getKind().equals(FieldKind.RADIOBUTTON)) {
												fieldRow.setValue("Y");
												foreignList.setOnLoadEvent("validateChoice");
											} else {
												if (StringUtilities.getNString(field.getOnClickEvent()).equals("")) {
													foreignList.setOnLoadEvent("gestAction('" + field.getAction() + "', '" + foreignList.getID() + "', 0, 'SEL')");													
												} else {
													foreignList.setOnLoadEvent(field.getOnClickEvent() + "('" + field.getAction() + "', '" + foreignList.getID() + "', 0, '')");
												}
											}
										}
										dispatchCurrentPage(foreignList, foreignList.getJspPage(), "", request, response);
		
									} else {
										// Outside a popup, the list selects row 0 itself.
										foreignList.selectItem(0, request, response);	
									}
		
									// The list page or the selection already produced the
									// response, so the form page must not be dispatched.
									return;
								}
							}
						}
					}
				}
        	}
 			
			// The GOTO_PAGE request attribute overrides the target: "NO_PAGE_TO_DISPATCH" means no
			// dispatch, empty means re-showing the form page with the result query string, and any
			// other value is dispatched without that query string.
			if (StringUtilities.getNString((String)request.getAttribute("GOTO_PAGE")).equals("NO_PAGE_TO_DISPATCH")) {
			    return;
			}
			
			if (StringUtilities.getNString((String)request.getAttribute("GOTO_PAGE")).equals("")) {
			    dispatchCurrentPage(form, form.getJspPage(), toAppendAfterAction, request, response);
			}
			else {
			    dispatchPage((String)request.getAttribute("GOTO_PAGE"), request, response);
			}

    	} catch (IOException e) {
    		// An IOException whose message contains "connection was aborted" is only logged as a
    		// warning. Any other IOException, or one with no message, becomes a ServletException.
    		if (e.getMessage() == null || !e.getMessage().contains("connection was aborted")) {
    			throw new ServletException(e);
    		} else {
    			log.warn(">>>>>>>>>>>>>>> FormServlet.saveForm - " + e.getMessage());
    		}
    	} catch (Throwable e) {
    		// Likewise, any other failure whose message mentions ClientAbortException is only
    		// logged; the rest are wrapped.
    		if (e.getMessage() == null || (e.getMessage().indexOf("ClientAbortException") == -1)) {
    			throw new ServletException(e);
    		} else {
    			log.warn(">>>>>>>>>>>>>>> FormServlet.saveForm - " + e.getMessage());
    		}
    	}
    }


    /**
     * Opens the link detail named by DETAIL_ID. It first copies the submitted values into the form
     * so edits on the main page are kept, then makes the link detail the current web form and
     * pushes a LINK_DETAIL history item for it. An undefined id raises an exception, which is
     * wrapped in a ServletException. Errors pass through unwrapped.
     */
    protected void openLinkDetail(Form form,
                                  HttpServletRequest request,
                                  HttpServletResponse response,
                                  boolean inPopup) throws
        ServletException {
        try {
            log.debug("<<<< FormServlet.openLinkDetail");
            RequestManager rm = new RequestManager(request);

            boolean changed = form.getManager().setAllFieldsValue(request);
            log.debug("<<<< FormServlet.openLinkDetail - Sauvegarde des changements sur la page principale : hasChanged = " + changed);

            String detailID = rm.getParameter("DETAIL_ID");
            log.debug("<<<< FormServlet.openLinkDetail detailID = '" + detailID + "'");

            LinkDetail linkDetail = (LinkDetail) form.getHsLinkDetails().get(detailID);
            if (linkDetail == null) {
              throw new Exception("L'objet ['" + detailID + "'] n'est pas defini dans detail.xml");
            }

            // A link detail configured as a popup stays one; otherwise it inherits the form's
            // popup state.
            if (!linkDetail.isInPopup()) {
              linkDetail.setInPopup(form.isInPopup());
            }

            linkDetail.setFirstInPopup(inPopup);

            request.getSession().setAttribute("CURRENT_ID_WEBFORM", linkDetail.getID());
            request.getSession().setAttribute("CURRENT_WEBFORM", linkDetail);
            request.getSession().setAttribute("DETAIL_" + linkDetail.getID(), linkDetail);


            // Same timestamp rule as pushForm: only a cached link detail that already has a
            // timestamp keeps it.
            if (!linkDetail.isInCache() || linkDetail.isInCache() &&
                linkDetail.getCurrentTimestamp().equals("")) {
              linkDetail.setCurrentTimestamp("" + new java.util.Date().getTime());
            }

            linkDetail.setWebFormOpener(form);

            IGenericUserSession s = SessionManager.getInstance().getSession(request);
            s.push(new NavigationItem("LINK_DETAIL", linkDetail.getID(), linkDetail, "LINK_DETAIL"));
            dispatchPageDetail(linkDetail, null, request, response);
          }
          catch (Exception e) {
            throw new ServletException(e);
          }
          catch (Throwable e) {
            throw e;
          }
        }

    /**
     * Switches the master form to the tab named by DETAIL_ID, loads that detail from the form's
     * current row and shows it. masterFormDetailPage.jsp is the default page. The dispatch URL
     * carries ID_WEBFORM_DISPATCHED with the detail id. An unknown id leaves detail null, and the
     * resulting exception is wrapped in a ServletException.
     */
    public static void openMasterFormDetail(Form form,
                                            HttpServletRequest request,
                                            HttpServletResponse response) throws
        ServletException {
        try {
            log.debug("<<<< FormServlet.openMasterFormDetail - BEGIN ");

            Detail detail;

            GenericUserSession s = SessionManager.getInstance().getSession(request);
            RequestManager rm = new RequestManager(request);

            String detailID = rm.getParameter("DETAIL_ID");
            log.debug("<<<< FormServlet.openMasterFormDetail - DETAIL_ID = '" +
                      detailID + "'");
            form.setCurrentTabID(detailID);
            detail = form.getHsDetails().get(form.getCurrentTabID());

            detail.loadFromDB(form.getTRow());
            detail.postTreatment(true,request,response);

            if (StringUtilities.getNString(detail.getJspPage()).equals("")) {
              detail.setJspPage("masterFormDetailPage.jsp");
            }
            DetailServlet.pushDetail(detail, detail.getID(), request, s);

            if (!detail.isInCache() || detail.isInCache() &&
                detail.getCurrentTimestamp().equals("")) {
              detail.setCurrentTimestamp("" + new java.util.Date().getTime());
            }

            log.debug("<<<< FormServlet.openMasterFormDetail - END");

            String addToDispatch = addFormattedParam("ID_WEBFORM_DISPATCHED", detailID, detail.getJspPage());
            dispatchPage(detail.getJspPage() + addToDispatch, request, response);
        } catch (Exception e) {
            throw new ServletException(e);
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Delegates to ListServlet with the list named by LIST_ID and the original action, which tells
     * it the list and popup variant.
     */
    public static void openList(Form form,
                                HttpServletRequest request,
                                HttpServletResponse response,
                                String action) throws
        ServletException {
        try {
            RequestManager rm = new RequestManager(request);
            String listId = rm.getParameter("LIST_ID");
            ListServlet.openList(form, listId, request, response, action);
        } catch (Throwable e) {
            throw new ServletException(e);
        }
    }

    /**
     * Loads the detail named by DETAIL_ID, saving the form's submitted values first. It records
     * the form as the opener and inherits the form's popup state. A non-empty CALLER_ID_FIELD
     * parameter replaces the detail's caller field id.
     */
    public static void openDetail(Form form,
                                  HttpServletRequest request,
                                  HttpServletResponse response) throws
        ServletException {
        try {
            RequestManager rm = new RequestManager(request);
            Detail detail = loadDetail(form, request, response);
            detail.setWebFormOpener(form);
            String updateCallerIdField = rm.getParameter("CALLER_ID_FIELD");
            if (!StringUtilities.getNString(updateCallerIdField).equals("")) {
              log.debug(
                  "<<<< FormServlet.openDetail - CALLER_ID_FIELD = '" +
                  updateCallerIdField + "'");
              detail.setCaller_field_id(updateCallerIdField);
            }
            detail.setInPopup(form.isInPopup());
            dispatchDetail(detail, request, response);
        } catch (Throwable e) {
            throw new ServletException(e);
        }
    }
    /**
     * Opens another form on the current form's row. The submitted values are copied into the
     * parent first, so the sub-form is loaded from the up-to-date row. The sub-form is always
     * opened in read-write mode and dispatched with OPEN_FORM, even for a new row. A load failure
     * arrives as an error message on the returned form and is still dispatched.
     */
    public static void openFormFromForm(Form form,
                                        HttpServletRequest request,
                                        HttpServletResponse response,
                                        boolean newRow, boolean pFirstInPopup) throws ServletException {
		try {
		    RequestManager rm = new RequestManager(request);
		    String idFormToOpen = rm.getParameter("FORM_ID");
		    log.debug("FormServlet.openFormFromForm(" + newRow + ") - ID_FORM_TO_OPEN : '" + idFormToOpen + "'");

		    form.getManager().setAllFieldsValue(request);
		
		    Form subForm = loadForm(form.getTRow(), idFormToOpen, true, newRow, request, response);
		    subForm.setWebFormOpener(form);
		    // The popup flags are only set when asked for; otherwise the sub-form keeps what
		    // loadForm produced.
		    if (pFirstInPopup) {
		    	subForm.setFirstInPopup(true);
		    	subForm.setInPopup(true);
		    }
		    dispatchForm(subForm, true, "OPEN_FORM", request, response);
		
	    } catch (Exception e) {
	        throw new ServletException(e);
	    } catch (Throwable e) {
	        throw e;
	    }
	}

    /**
     * Builds the CompleteForm named by CFORM_ID from the parent's updated row, records the parent
     * as opener, and lets CompleteFormServlet register and dispatch it.
     */
    public static void openCFormFromForm(Form form,
    HttpServletRequest request,
    HttpServletResponse response, boolean popup) throws ServletException {
		try {
			RequestManager rm = new RequestManager(request);
		    String cformToOpen = rm.getParameter("CFORM_ID");
			log.debug("FormServlet.openCFormFromForm - ID_CFORM_TO_OPEN : '" + cformToOpen + "'");
		 
			form.getManager().setAllFieldsValue(request);
		 
			CompleteForm completeForm = WebFormManager.getCompleteForm(cformToOpen,request);
		    completeForm.loadFromDB(form.getTRow(), request);
		    completeForm.setWebFormOpener(form);
		    
		    if (popup){
		    	completeForm.setFirstInPopup(true);
		    	completeForm.setInPopup(true);
		    }

			CompleteFormServlet.pushCompleteForm(completeForm, request);
			CompleteFormServlet.dispatchPage(completeForm.getJspPage(), request,
			response);
		} catch (Exception e) {
			throw new ServletException(e);
		} catch (Throwable e) {
			throw e;
		}
	}

      /**
       * Popup version of openDetail: the detail always starts a new popup, and no opener or caller
       * field is set here.
       */
      public static void openDetailPopup(Form form,
                                  HttpServletRequest request,
                                  HttpServletResponse response) throws
        ServletException {
        try {
                 Detail detail = loadDetail(form, request, response);
                 detail.setFirstInPopup(true);
                 detail.setInPopup(true);
            dispatchDetail(detail, request, response);
        } catch (Exception e) {
            throw new ServletException(e);
        }
      }

      /**
       * Sends a blob of the current row to the response via the form, using the row's field
       * parameters. On failure, a popup action goes to popupError.jsp with the URL-encoded
       * message. Otherwise the message is stored on the form and the current page is re-displayed
       * through InitServlet.
       */
      public static void openBlob(Form form, HttpServletRequest request,
          HttpServletResponse response) throws Exception {

    	  boolean isActionPopup = false; 
    	  
          try {
              log.debug("<<<< FormServlet.openBlob...");
              
              // Read first so the catch knows which error path to take; if the failure happens
              // before this line, the non-popup path is used.
              isActionPopup = StringUtilities.stringToBoolean((new RequestManager(request)).getParameter("YN_POPUP_ACTION"));
              
              List<Field> params  = form.getAllFieldParameters(form.getTRow());
              form.openBlob(form.getTRow(), params, request, response);
          }
          catch (Throwable e) {
              log.error("<<<< FormServlet.openBlob - EXCEPTION : '" + e.getMessage() + "'", e);
              if (isActionPopup)
              {
                  dispatchPage("popupError.jsp?CTX_POPUP_ERROR=CTX_OPEN_BLOB&msg="+java.net.URLEncoder.encode( StringUtilities.getNString(e.getMessage()), StringUtilities.DEFAULT_ENCODING),request, response);
              }
        	  else {
                  form.setErrorMessage(e.getMessage() + " ");
                  InitServlet.dispatchCurrentPage(request, response);
              }
          }
      }
      
      /**
       * The form writes the filtered field content to the response itself. On failure, the
       * exception text, or "" when there is none, is written as the response body rather than
       * dispatching a page.
       */
      public static void filterLinkedFields(Form form,
              HttpServletRequest request, HttpServletResponse response)
              throws Exception {
              try {
                  log.debug("<<<< FormServlet.filterLinkedFields...");
		    	  form.filterLinkedFields(request, response);
              }
              catch (Throwable e) {
                  log.error("<<<< FormServlet.filterLinkedFields - EXCEPTION : '" + e.getMessage() + "'", e);
                  response.getWriter().write(StringUtilities.getNString(e.getMessage()));
                  response.getWriter().flush();
              }
          }
      /**
       * Overload that also saves the form's submitted field values before loading.
       */
      public static Detail loadDetail(Form form,
			HttpServletRequest request,
			HttpServletResponse response) throws
			ServletException {
		return loadDetail(form, true, request, response); 
      }

      /**
       * Resolves the detail named by DETAIL_ID and reloads it from the form's row. The selection
       * is cleared (index −1), submitted values are applied to the form (unless disabled), then
       * reInit, the optional SUPPL_WHERE_CLAUSE, preTreatment, loadFromDB and postTreatment run in
       * that order. The values are applied before loading so the detail is read with the row as
       * the user last left it. An unknown id leads to a wrapped NullPointerException.
       */
      public static Detail loadDetail(Form form, boolean updateForm,
                              HttpServletRequest request,
                              HttpServletResponse response) throws
        ServletException {
        Detail detail;
        boolean changed;

        try {
            log.debug("<<<< FormServlet.loadDetail...");
            RequestManager rm = new RequestManager(request);
            String detailID = rm.getParameter("DETAIL_ID");
            log.debug("<<<< FormServlet.loadDetail detailID = '" + detailID + "'");
            detail = form.getHsDetails().get(detailID);

              detail.setSelectedIndex( -1);

	        // The "<formId>.setAllFieldsValue" parameter defaults to true, so only an explicit
	        // false value, or updateForm set to false, skips the copy.
	        if (updateForm && StringUtilities.stringToBoolean(rm.getParameter(form.getID() + ".setAllFieldsValue"), true)) {
	    	    changed = form.getManager().setAllFieldsValue(request);
	    	    log.debug("<<<< FormServlet.loadDetail - Sauvegarde des changements sur la page principale : hasChanged = " + changed);	    	
	        } else {
	            log.debug("<<<< FormServlet.loadDetail - Ne pas sauvegarder les changements sur la page principale");	    	
	        }


            detail.reInit();

            String supplWhereClause = StringUtilities.getNString((String) request.getAttribute("SUPPL_WHERE_CLAUSE"));
            if (! supplWhereClause.equals("")) {
            	detail.setSupplWhereClause(supplWhereClause);
            }
            detail.preTreatment(true,request,response);

              detail.loadFromDB(form.getTRow());
            detail.postTreatment(true,request,response);


            // The detail's sub-label shows the value of the form's title field.
            detail.setSubLabel(form.getValueForTitleField());
        } catch (Exception e) {
            throw new ServletException(e);
        } catch (Throwable e) {
            throw e;
        }
        return detail;

      }

/**
 * Registers the detail through DetailServlet and dispatches its page with ID_WEBFORM_DISPATCHED
 * set to the detail id.
 */
public static void dispatchDetail(Detail detail,
                                   HttpServletRequest request,
                                   HttpServletResponse response) throws
        ServletException {
          try {
              DetailServlet.pushDetail(detail, request);
              log.debug("<<<< FormServlet.openDetail - End");
              String addToDispatch = addFormattedParam("ID_WEBFORM_DISPATCHED", detail.getID(), detail.getJspPage());
              dispatchPage(detail.getJspPage() + addToDispatch,request,response);
          } catch (Exception e) {
              throw new ServletException(e);
          }
  }

    /**
     * Saves the submitted values, then asks the form for the picker list of the field named by
     * CALLER_ID_FIELD and shows it on editListPage.jsp under the FOREIGN_LIST action. saveForm
     * checks history items for that same action name.
     */
    protected void openForeignList(Form form, HttpServletRequest request,
                                       HttpServletResponse response) throws
        ServletException {
        try {
            log.debug("<<<< FormServlet.openForeignList");
            RequestManager rm = new RequestManager(request);
            boolean changed = form.getManager().setAllFieldsValue(request);
            log.debug("<<<< FormServlet.openForeignList - Sauvegarde des changements sur la page principale : hasChanged = " +
                        changed);

            String caller_field_id = rm.getParameter("CALLER_ID_FIELD");

            log.debug("<<<< FormServlet.openForeignList - CALLER_ID_FIELD = '" +  caller_field_id + "'");
            ListServlet.displayStandardListPage(form.openForeignList(caller_field_id, request, response), "editListPage.jsp", "FOREIGN_LIST", request, response );

        } catch (Throwable e) {
            throw new ServletException(e);
        }
    }

    /**
     * Applies the submitted values to the link detail named by DETAIL_ID and marks the parent form
     * modified only when something changed. It then pops the history and dispatches to the page
     * that pop returns, which brings the user back.
     */
    protected void saveLinkDetail(Form form,
                                  HttpServletRequest request,
                                  HttpServletResponse response) throws ServletException {
        try {
            log.debug("<<<< FormServlet.saveLinkDetail");
            RequestManager rm = new RequestManager(request);
            IGenericUserSession s = SessionManager.getInstance().getSession(request);
            s.gestAccess("FormServlet.saveLinkDetail");

            String detailID = rm.getParameter("DETAIL_ID");
            log.debug("<<<< FormServlet.saveLinkDetail detailID = '" + detailID + "'");

            LinkDetail linkDetail = (LinkDetail) form.getHsLinkDetails().get(detailID);
            if (linkDetail.setAllFieldsValue(request)) {
              form.setModifiedState();
            }
            dispatchPage(s.pop(request,response),request,response);

        } catch (Exception e) {
            throw new ServletException(e);
        } catch (Throwable e) {
            throw e;
        }
    }


	/**
	 * Fallback for unlisted actions. Unless "<formId>.setAllFieldsValue" is false, the submitted
	 * values are applied first. The action then names a public method on the form's runtime class.
	 * Example: action "EXPORT" calls processEXPORT(request, response). Its String result is
	 * dispatched unless it is null or "NO_PAGE_TO_DISPATCH". A missing method becomes a
	 * ServletException naming the action.
	 */
	protected void customAction(Form form, String action,  HttpServletRequest request, HttpServletResponse response) throws Throwable {		
		try {
			log.debug("<<<< FormServlet.customAction - form["+ form +"] - USE REFLECTION");
			
			RequestManager rm = new RequestManager(request);
			if (StringUtilities.stringToBoolean(rm.getParameter(form.getID() + ".setAllFieldsValue"), true)) {
		    	boolean changed = form.getManager().setAllFieldsValue(request);
        		log.debug("<<<< FormServlet.customAction - form["+ form.getID() +"] - Sauvegarde des changements sur la page principale : hasChanged = " + changed); 
			} else {
        		log.debug("<<<< FormServlet.customAction - form["+ form.getID() +"] - Ne pas sauvegarder les changements sur la page principale");
        	}		
	        
			// The action name selects the form's "process<ACTION>(request, response)" method
			Class[] args = new Class[] {HttpServletRequest.class, HttpServletResponse.class};
			Object[] vals = new Object[] {request, response};
			
			Class clazz = form.getClass();
			// getMethod only finds public methods, inherited ones included, with exactly this
			// signature.
			Method m = clazz.getMethod("process" + action, args);	
			
			String where = (String) m.invoke(form, vals); 
			
			if (where != null && ! where.equals("NO_PAGE_TO_DISPATCH")){
			    dispatchPage(where, request, response);
			}

		}		
		catch (InvocationTargetException ite){
			log.error("FormServlet.customAction - form["+ form.getID() +"] - InvocationTargetException : " + ite.toString(), ite.getTargetException());
			// The exception thrown inside the invoked method is rethrown unwrapped, so service
			// classifies it by its real type; a NoBackException, for example, reaches the no-back
			// page.
			if (ite.getTargetException() instanceof NoBackException){
			    throw (NoBackException) ite.getTargetException();
			}
			else {
			    throw ite.getTargetException();
			}
		}
		catch (NoSuchMethodException ex) {
			log.error("FormServlet.customAction - form["+ form.getID() +"] - EXCEPTION : " + ex.getMessage());
			throw new ServletException("FormServlet.customAction - form["+ form.getID() +"] - No method defined for value [" + action + "]");
		}
		catch (Throwable ex) {
		    throw ex;
		}
		
	}

    /**
     * Dispatches the form's JSP with an optional suffix, where null becomes "" and the suffix is
     * trimmed. A form without a page falls back to the page on top of the session history.
     */
    public static void dispatchPage(Form form, String addToDispatch, HttpServletRequest request, HttpServletResponse response) {
        String vcAddToDispatch = StringUtilities.getNString(addToDispatch).trim();
        
        String jspPage = StringUtilities.getNString(form.getJspPage());

        
        if (jspPage.equals("")){
            jspPage = SessionManager.getInstance().getSession(request).getHistoryTopPage(); 
            
            log.debug(">>>>>>>>>" + " FormServlet.dispatchPage - form.getJspPage() is null => top page : '" + jspPage + "'");
        }

        dispatchPage(jspPage + vcAddToDispatch, request, response);
    }

      /**
       * Chooses a default page for the link detail from its relation type, with one page shared by
       * ONE_FIELD_RELATION_TO_N and ONE_FIELD_RELATION_TO_ONE, and stores it on the detail so
       * later dispatches reuse it. Then it dispatches with the trimmed suffix.
       */
      public static void dispatchPageDetail(LinkDetail linkDetail, String addToDispatch, HttpServletRequest request, HttpServletResponse response) {
          
          if (StringUtilities.getNString(linkDetail.getJspPage()).equals("")) {
              if (linkDetail.getRelationType().equals("ONE_FIELD_RELATION_TO_N")) {
                linkDetail.setJspPage("link_detail_one_field_relation.jsp");
              } else if (linkDetail.getRelationType().equals("ONE_FIELD_RELATION_TO_ONE")) {
                linkDetail.setJspPage("link_detail_one_field_relation.jsp");
              } else if (linkDetail.getRelationType().equals("ONE_FIELD_RELATION_MULTISELECT")) {
                  linkDetail.setJspPage("link_detail_multiselect_relation.jsp");
              } else {
                linkDetail.setJspPage("link_detail_standard.jsp");
              }
            }


          String vcAddToDispatch = StringUtilities.getNString(addToDispatch).trim();

          dispatchPage(linkDetail.getJspPage() + vcAddToDispatch, request, response);


      }


      /**
       * After a popup closes, applies the submitted field values to the form and re-displays the
       * form's current page.
       */
      protected void closePopupPostTreatment(Form form, HttpServletRequest request, HttpServletResponse response) throws ServletException {
        try {
        	log.debug("<<<< FormServlet.closePopupPostTreatment ");
            form.getManager().setAllFieldsValue(request);
            dispatchCurrentPage(form,form.getJspPage(), null, request, response);
        } catch (Exception e) {
           throw new ServletException(e);
        }
      }

}
