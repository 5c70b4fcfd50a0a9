/*
 * Handles every request posted from a list page whose StandardList is kept in the HTTP session.
 * service looks the list up under "LIST_" plus ID_LIST, suffixed with an instance number after
 * "§§" when several copies are open. It checks the session and the page timestamp, then calls the
 * handler for the ACTION parameter. Most handlers first copy the posted values into the list's
 * manager with setAllFieldsValue, then search, sort, page, add, delete or open a form, detail or
 * child list, and forward to a JSP. The static loadList, pushList and displayStandardListPage
 * build a list, register it in the session and history, and show it. Any other action runs a
 * processXxx method on the list by reflection.
 */
package org.project.trunks.webform.action;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.action.DefaultAction;
import org.project.trunks.connection.WebFormDBManager;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldDB;
import org.project.trunks.data.FieldKind;
import org.project.trunks.data.ForeignField;
import org.project.trunks.data.GroupField;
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
import org.project.trunks.webform.EditList;
import org.project.trunks.webform.Form;
import org.project.trunks.webform.RequestManager;
import org.project.trunks.webform.StandardChart;
import org.project.trunks.webform.StandardList;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.TreeView;
import org.project.trunks.webform.WebForm;
import org.project.trunks.webform.WebFormManager;

public class ListServlet extends DefaultAction {
	private static final Log log = LogFactory.getLog(ListServlet.class);
    /**
     * @description Gestion des requetes relatives a une liste
     */
    public void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // Every failure is caught here so the request always ends on a page. UserException,
        // including the timeout raised just below, goes to the timeout page. NoBackException goes
        // to a message page without back navigation. GeneralException and any other Throwable go
        // to the general message page. The catch blocks are tried in order, so Throwable must stay
        // last.
        try {
            log.debug("\n\n<<<< ListServlet.doPost - Begin >>>>");
            // The timeout check runs before anything reads the session, so an expired session
            // never reaches the lookup of the list.
            if (isSessionTimeout(request)) 
                throw new UserException("Session timeout");

            RequestManager param = new RequestManager(request);
            String action = param.getParameter("ACTION");
            
            log.debug("<<<< ListServlet.service - ------------------------- >>>>");
            log.debug("<<<< ListServlet.service - action = '" + action + "'");
            log.debug("<<<< ListServlet.service - ------------------------- >>>>");
            // A missing ACTION becomes "" so the equals chain below cannot throw
            // NullPointerException; the empty value ends in the last branch, which only redisplays
            // the list's JSP.
            if (action == null) action = "";
            String idList = param.getParameter("ID_LIST");

            // CURRENT_ID_WEBFORM holds the id under which pushList stored the list, with a "§§n"
            // suffix when a second instance was created. Example: "CLIENTS§§3" splits into
            // ["CLIENTS", "3"], so ID_LIST "CLIENTS" becomes "CLIENTS§§3" and the session key
            // "LIST_CLIENTS§§3" is read instead of the first instance's key.
            String currentWebFormID = StringUtilities.getNString(param.getParameter("CURRENT_ID_WEBFORM"));
            String[] t_currentWebFormID = currentWebFormID.split("§§");
            if (t_currentWebFormID.length > 1) {
                idList = idList + "§§" + t_currentWebFormID[1];
                log.debug("<<<< ListServlet.service - multiple instance of this LIST => suffixed by '" + t_currentWebFormID[1] + "'");
            }

            log.debug("<<<< ListServlet.service - idList = '" + idList + "'");
            // The list must already be in the session under this key, placed there by pushList; if
            // it is gone the plain Exception below ends on the general message page through the
            // Throwable catch.
            StandardList list = (StandardList) request.getSession().getAttribute("LIST_" + idList);
            // LIST_ID names a child list to open for the OPEN_LIST and OPEN_EDIT_LIST variants; it
            // is separate from ID_LIST, which names the list that receives the action.
            String listId = param.getParameter("LIST_ID");  

            if (list == null) {
                throw new Exception("List [" + idList + "] could not be retrieved. Maybe it was removed from history.");
            }

            //multi-instance
            String currentTimestamp = StringUtilities.getNString(param.getParameter("CURRENT_TIMESTAMP"));
            // Multi-instance guard: the page posts the timestamp it was rendered with, and
            // pushList stamps the list when it is registered. When both are non-empty and differ,
            // the posted page belongs to another instance, so a NoBackException with the
            // translated MSG_SESSION_MISMATCH text is raised before any data is changed. An empty
            // value on either side skips the check.
            if (  !currentTimestamp.equals("")
                &&!list.getCurrentTimestamp().equals("")
                &&!currentTimestamp.equals(list.getCurrentTimestamp())
                ) {
                GenericUserSession userSession = SessionManager.getInstance().getSession(request);
                throw new NoBackException(userSession.getTranslation("MSG_SESSION_MISMATCH"));
            }

            // preProcess from DefaultAction runs with the list before any action; when it returns
            // false this method stops and dispatches no page itself.
            if (!super.preProcess(list, request, response) )
                return;
            
            specialTreatmentForHistory(request, response);

            // Actions that open something or rebuild the list's rows go back to the first page and
            // drop any info message before their handler runs. Actions missing from this set, such
            // as PAGING, PAGE_RESIZING, SAVE, DELETE and REFRESH, keep the current page index
            // here.
            if (   StringUtilities.findIn(
                      new String[] {"OPEN_DETAIL", 
                                    "OPEN_DETAIL_POPUP", 
                                    "NEW_FORM", 
                                    "NEW_FORM_POPUP", 
                                    "OPEN_FORM", 
                                    "OPEN_FORM_RO", 
                                    "OPEN_FORM_POPUP", 
                                    "OPEN_FORM_RO_POPUP", 
                                    "OPEN_CFORM", 
                                    "OPEN_CFORM_POPUP", 
                                    "OPEN_COMPLETE_FORM", 
                                    "OPEN_COMPLETE_FORM_POPUP", 
                                    "OPEN_CARD", 
                                    "OPEN_CARD_POPUP", 
                                    "SELECT", 
                                    "SEARCH", 
                                    "CHOOSE_VISIBLE_FIELDS", 
                                    "GROUP_BY", 
                                    "ADD", 
                                    "ADD_FROM_POPUP", 
                                    "ADD_POST_TREATMENT", 
                                    "CLOSE_POPUP_POST_TREATMENT", 
                                    "FOREIGN_LIST",
                                    "MASTER_LIST_DETAIL",
                                    "RETRIEVE_ALL",
                                    "FOREIGN_ADD",
                                    "OPEN_LIST",
                                    "OPEN_LIST_POPUP",
                                    "OPEN_EDIT_LIST",
                                    "OPEN_EDIT_LIST_POPUP"
                                   },
                      action)
                )
            {
                list.setCurrentPageIndex(0);
                list.setInfoMessage(null);
            }

            // Each branch handles one action or one set of alias names. Comparisons are
            // case-sensitive except for the two OPEN_EDIT_LIST names, which use equalsIgnoreCase.
            // The "_POPUP" variants force popup mode, while the plain variants copy the popup
            // state of the list's manager.
            if (action.equals("OPEN_DETAIL") || action.equals("OPEN_DETAIL_POPUP")) {
                openDetail(list, action, request, response);
            } else 
            if (action.equals("OPEN_LIST") || action.equals("OPEN_LIST_POPUP") || action.equalsIgnoreCase("OPEN_EDIT_LIST") || action.equalsIgnoreCase("OPEN_EDIT_LIST_POPUP")) {
                openList(list, listId, request, response, action);
            } else 
            if (action.equals("NEW_FORM")) {
                // The non-popup variants keep the new form in the same kind of window as the list:
                // if the list's manager is itself in a popup, the form is shown in popup mode too,
                // but not as the first page of that popup.
                boolean inPopup = ((WebForm) list.getManager()).isInPopup();
                newForm(list, request, response, inPopup, false);
            } else 
            if (action.equals("NEW_FORM_POPUP")) {
                newForm(list, request, response, true, true);
            } else 
            if (action.equals("OPEN_FORM")) {
                boolean inPopup = ((WebForm) list.getManager()).isInPopup();
                // The three booleans of openForm are isEditable, isInPopup and isFirstInPopup.
                // OPEN_FORM_RO and OPEN_CARD pass isEditable=false, and with no FORM_ID posted
                // that makes openForm prefer the list's card id over its form id.
                openForm(list, request, response, true, inPopup, false);
            } else 
            if (action.equals("OPEN_FORM_RO")) {
                boolean inPopup = ((WebForm) list.getManager()).isInPopup();
                openForm(list, request, response, false, inPopup, false);
            } else 
            if (action.equals("OPEN_FORM_POPUP")) {
                openForm(list, request, response, true, true, true);
            } else 
            if (action.equals("OPEN_FORM_RO_POPUP")) {
                openForm(list, request, response, false, true, true);
            } else 
            if (action.equals("OPEN_CFORM") || action.equals("OPEN_COMPLETE_FORM") || action.equals("OPEN_NEW_CFORM")) {
                boolean inPopup = ((WebForm) list.getManager()).isInPopup();
                openCForm(list, request, response, true, inPopup, false);
            } else 
            if (action.equals("OPEN_CFORM_POPUP") || action.equals("OPEN_COMPLETE_FORM_POPUP") || action.equals("OPEN_NEW_CFORM_POPUP")) {
                openCForm(list, request, response, true, true, true);
            } else 
            if (action.equals("OPEN_CARD")) {
                boolean inPopup = ((WebForm) list.getManager()).isInPopup();
                openForm(list, request, response, false, inPopup, false);
            } else 
            if (action.equals("OPEN_CARD_POPUP")) {
                openForm(list, request, response, false, true, true);
            } else 
            if (action.equals("SELECT")) {
                selectItem(list, request, response);
            } else 
            if (action.equals("SELECT_MASTER")) {
                selectMasterItem(list, request, response);
            } else 
            if (action.equals("SEARCH")) {
                search(list, request, response);
            } else 
            if (action.equals("CHOOSE_VISIBLE_FIELDS")) {
                chooseVisibleFields(list, request, response);
            } else 
            if (action.equals("GROUP_BY")) {
                groupBy(list, request, response);
            } else 
            if (action.equals("SORT")) {
                sort(list, request, response);
            } else 
            if (action.equals("PAGING")) {
                paging(list, request, response);
            } else 
            if (action.equals("PAGE_RESIZING")) {
                pageResizing(list, request, response);
            } else 
            if (action.equals("CHANGE_GROUP_BY")) {
                // CHANGE_GROUP_BY reuses the search handler, which stores the posted values and
                // runs the list's search again.
                search(list, request, response);
            } else 
            if (action.equals("SAVE")) {
                save(list, request, response);
            } else
            if (action.equals("ADD")) {
                add(list, request, response);
            } else 
            if (action.equals("ADD_MEMORY")) {
                addMemory(list, request, response);
            } else 
            if (action.equals("ADD_SELECTED")) {
                addSelected(list, request, response);
            } else 
            if (action.equals("ADD_FROM_POPUP")) {
                addFromPopup(list, request, response);
            } else 
            if (action.equals("ADD_POST_TREATMENT")) {
                addPostTreatment(list, request, response);
            } else 
            if (action.equals("CLOSE_POPUP_POST_TREATMENT")) {
                closePopupPostTreatment(list, request, response);
            } else 
            if (action.equals("DELETE")) {
                delete(list, request, response);
            } else 
            if (action.equals("UNDELETE")) {
                undelete(list, request, response);
            } else 
            if (action.equals("FOREIGN_LIST")) {
                openForeignList(list, request, response);
            } else 
            if (action.equals("FOREIGN_ADD")) {
                openForeignAdd(list, request, response);
            } else 
            if (action.equals("MASTER_LIST_DETAIL")) {
                openMasterListDetail(list, request, response);
            } else 
            if (action.equals("OPEN_BLOB") || action.equals("OPEN_BLOB_POPUP")) {
                openBlob(list, request, response);
            } else 
            if (action.equals("DELETE_BLOB")) {
                deleteBlob(list, request, response);
            } else 
            if (action.equals("EXECUTE_STORED_PROC")) {
                executeStoredProc(list, request, response);
            } else 
            if (action.equals("RETRIEVE_ALL")) {
                retrieveAll(list, request, response);
            } else 
            if (action.equals("REFRESH")) {
                refreshList(list, request, response);
            } else 
            if (action.equals("POSTBACK")) {
                postBack(list, request, response);
            } else 
            if (action.equals("DISPLAY")) {
                displayList(list, request, response);
            } else 
            if (action.equals("CHANGE_GROUP_BY_FIELD")) {
                changeGroupByField(list, request, response);
            } else 
            if (action.equals("IMPORT_XLS")) {
                importXLS(list, request, response);
            } else 
            if (!action.equals("")) {
                // Any other non-empty action goes to customAction, which calls "process" plus the
                // action on the list by reflection; for example ACTION=EXPORT calls
                // list.processEXPORT(request, response).
                customAction(list, action, request, response);
            } else {
                dispatchPage(list.getJspPage(), request, response);
            }	
        } catch (UserException e) {
            log.warn("<<<< ListServlet.service - USER EXCEPTION : " + e.getMessage());
            dispatchTimeOutPage(request, response);
        } catch (NoBackException e) {
            log.error("<<<< ListServlet.service - NO BACK EXCEPTION : " + e.getMessage());
            displayMessageInNoBackPage(request, response, e.getTitre(), e.getMessage());
        } catch (GeneralException e) {
            log.error("<<<< ListServlet.service - GENERAL EXCEPTION : " + e.getMessage(), e);
            displayMessagePage(request, response, e.getTitre(), e.getMessage());
        } catch (Throwable e) {
            log.error("<<<< ListServlet.service - EXCEPTION : " + e.getMessage(), e);
            displayMessagePage(request, response, "ListServlet.service", e.getMessage());
        }

    }
    /**
     * @description Methode generique permettant d'executer un evenement custom 
     */
    protected void customAction(StandardList list, String type, HttpServletRequest request, HttpServletResponse response) throws Throwable {
        try {
            log.debug("<<<< ListServlet.customAction - USE REFLECTION");

            RequestManager param = new RequestManager(request);
            // Unless the posted parameter "<list id>.setAllFieldsValue" is false, the values typed
            // on the page are stored before the custom method runs, so it sees them; a missing
            // parameter counts as true.
            boolean setAllFieldsValue = StringUtilities.stringToBoolean(param.getParameter(list.getID() + ".setAllFieldsValue"), true);
            if (setAllFieldsValue) {
                boolean hasChanged = list.getManager().setAllFieldsValue(request);
                log.debug("<<<< ListServlet.customAction - Sauvegarde des changements sur la page principale : hasChanged = " + hasChanged);
            } else {
                log.debug("<<<< ListServlet.customAction - Ne pas sauvegarder les changements sur la page principale");
            }

            //appel de la methode processxxx passee en param
            Class[] classesTab = new Class[] { HttpServletRequest.class, HttpServletResponse.class };
            // getMethod finds only public methods, inherited ones included, with exactly the
            // parameters (HttpServletRequest, HttpServletResponse). The name is case-sensitive, so
            // ACTION=Export and ACTION=EXPORT need two different methods.
            Object[] objectsTab = new Object[] { request, response };

            Method method = null;
            // A missing method becomes a ServletException naming the action; that exception is
            // then caught by the Exception block below and wrapped a second time with its message.
            try {
                method = list.getClass().getMethod("process" + type, classesTab);
            } catch (Exception e) {
            	throw new ServletException("No method defined for value [" + type + "]");
            }
            if (method!=null)
                method.invoke(list, objectsTab);
            else
                throw new ServletException("No method defined for value [" + type + "]");

        } catch (InvocationTargetException e) {
            // Reflection wraps whatever the custom method throws. The original exception is
            // unwrapped and rethrown so service can choose the matching page, and a
            // NoBackException raised by the list keeps its no-back handling.
            log.error("ListServlet.customAction - InvocationTargetException : " + e.toString(), e.getTargetException());
            if (e.getTargetException() instanceof NoBackException) {
                throw ((NoBackException) e.getTargetException());
            } else {
                throw (e.getTargetException());
            }
        } catch (Exception e) {
            // Other reflection failures, such as illegal access or argument mismatch, are wrapped
            // in a ServletException that carries the original message.
            log.error("ListServlet.customAction - EXCEPTION : " + e.getMessage(), e);
            throw new ServletException("ListServlet.customAction - '" + e.getMessage() + "'");
        } catch (Throwable t) {
            throw t;
        }
    }
    /**
     * Ouvre le detail de la ligne selectionnee
     */
    public static void openDetail(StandardList list, String action, HttpServletRequest request, HttpServletResponse response) throws ServletException {
        try {
        	RequestManager param = new RequestManager(request);
            // Values typed on the list are stored before the row is read, so the detail opens with
            // what the user sees.
            list.getManager().setAllFieldsValue(request);
            
            // NR_ROW is the index of the clicked row; a missing or non-numeric value makes
            // parseInt throw, and the catch below wraps that in ServletException.
            int nrRow = Integer.parseInt(param.getParameter("NR_ROW"));
            list.setSelectedIndex(nrRow);
            // When the selected index yields no row, the list's base row is used so that the
            // detail still gets a parent row to load from.
            TRow row = list.getSelectedTRow();
            if (row == null)
                row = list.getBaseRow();
            list.setRowSelected(row);
            list.setRowSelectedIndex(nrRow);

            // DETAIL_ID must be a key of the list's detail map; an unknown id puts an error
            // message on the list and redisplays the current page instead of failing.
            String idDetail = param.getParameter("DETAIL_ID");
            Detail detail = list.getHsDetails().get(idDetail);
            if (detail == null) {
                list.setErrorMessage("Detail [" + idDetail + "] must be specified as DETAIL of '" + list.getID() + "'");
                dispatchCurrentPage(request, response);
                return;
            }
            
            // Only the popup variant sets the detail's popup flags; OPEN_DETAIL leaves them as
            // they were set earlier.
            if (action.equals("OPEN_DETAIL_POPUP")) {
                detail.setFirstInPopup(true);
                detail.setInPopup(true);
            }

            // Order matters: the opener is set and the detail reinitialised before preTreatment,
            // then the detail is loaded from the database using the selected row, and
            // postTreatment runs on the loaded data.
            detail.setWebFormOpener(list);
            detail.reInit();

            detail.preTreatment(true, request, response);

            detail.loadFromDB(row);
            detail.postTreatment(true, request, response);

            try {
                // idField_forMessage names the field or fields whose values label the detail. One
                // id gives that field's value. A ";"-separated list joins the values with spaces,
                // and an id that is not a field of the row is copied literally. Example:
                // "NAME;-;CITY" with NAME=Smith and CITY=Paris gives "Smith - Paris". Any failure,
                // such as a single unknown field id, is logged and the label becomes "-".
                String idField_forMessage = list.getIdField_forMessage();
                if (!idField_forMessage.equals("")) {
                	String subLabel = "";
                	if (idField_forMessage.indexOf(";") == -1)
                        subLabel = row.getField(idField_forMessage).getValue();
                	else {
                		String[] t_idField = idField_forMessage.split(";");
                		int nb = t_idField.length;
                		for (int i=0; i<nb; i++) {
                			String strID = t_idField[i];
                			if (!subLabel.equals(""))
                				subLabel += " ";
                			if (row.getField(strID) != null)
                				subLabel += row.getField(strID).getValue();
                			else
                				subLabel += strID;
                		}
                	}
                    detail.setSubLabel(subLabel);
                }
            } catch (Throwable e) {
                log.error("ListServlet.openDetail - IdField_forMessage => " + list.getIdField_forMessage() + " - ERROR : " + e.getMessage(), e);
                detail.setSubLabel("-");
            }

            // The detail is pushed before dispatch so that the JSP forwarded to below can find it.
            DetailServlet.pushDetail(detail, request);

            // ajouter un parametre sur l'URL pour differencier les pages jsp dispatchees
            String urlParameter = addFormattedParam("ID_WEBFORM_DISPATCHED", idDetail, detail.getJspPage());            
            DetailServlet.dispatchPage(detail.getJspPage() + urlParameter, request, response);

        } catch (Exception e) {
             // Checked exceptions become ServletException; the Throwable clause rethrows errors
             // unchanged.
             throw new ServletException(e);
        } catch (Throwable t) {
            throw t;
        }
    }
    /**
     * @description Ouvre une liste
     */
    public static void openList(WebForm parent, String listId, HttpServletRequest request, HttpServletResponse response, String action) throws ServletException {
        try {
            log.debug("<<<< ListServlet.openList - LIST_ID : '" + listId + "'");

            RequestManager param = new RequestManager(request);
            
            // Read-only lists are shown with standardListPage.jsp and editable ones with
            // editListPage.jsp; the same flag tells loadList which kind of list to build.
            String jspPage = "standardListPage.jsp";
            boolean isEditable = false;
            if (action.equalsIgnoreCase("OPEN_EDIT_LIST") || action.equalsIgnoreCase("OPEN_EDIT_LIST_POPUP")) {
            	isEditable = true;
            	jspPage = "editListPage.jsp";
            }

            // loadList links the new list to its parent and may load it at once. Popup actions
            // start a new popup chain; the other actions copy the parent's popup flag, and a null
            // parent leaves the flag as loadList set it.
            StandardList list = loadList(listId, request, response, isEditable, parent);
            if (action.equalsIgnoreCase("OPEN_LIST_POPUP") || action.equalsIgnoreCase("OPEN_EDIT_LIST_POPUP")) {
                list.setInPopup(true);
                list.setFirstInPopup(true);
            } else {
                if (parent != null)
                    list.setInPopup(parent.isInPopup());
            }

            // displayStandardListPage registers the list in the session and history and forwards
            // to its JSP, unless a GOTO_PAGE request attribute sends the request elsewhere.
            displayStandardListPage(list, jspPage, action, request, response);

        } catch (Exception e) {
            log.error("<<<< ListServlet.openList - EXCEPTION : '" + e.getMessage() + "'", e);
            throw new ServletException(e);
        } catch (Throwable t) {
            throw t;
        }

    }
    /**
     * Charger un TRow trouve dans la liste
     */
    public static synchronized Form loadSelectedForm(StandardList list, TRow row, String idForm, HttpServletRequest request, HttpServletResponse response, boolean isEditable, boolean isInPopup, boolean isFirstInPopup) throws Exception {
        // FormServlet.loadForm loads the form for the row, then the form is linked back to this
        // list and row and given its popup flags. The method is static synchronized, so calls from
        // all sessions run one at a time.
        Form form = FormServlet.loadForm(row, idForm, isEditable, request, response);
        form.setInPopup(isInPopup);
        form.setFirstInPopup(isFirstInPopup);
        form.setWebFormOpener(list);
        form.setRowOpener(row);

        return form;
    }

    /**
     * Charger un TRow trouve dans la liste
     */
    public static CompleteForm loadSelectedCForm(StandardList list, HttpServletRequest request, HttpServletResponse response, boolean isEditable, boolean isInPopup, boolean isFirstInPopup) throws Exception {
        RequestManager param = new RequestManager(request);
        // NR_ROW must be numeric here; -1 is accepted and means a new record, as handled by the
        // overload below.
        int nrRow = Integer.parseInt(param.getParameter("NR_ROW"));
        return loadSelectedCForm(nrRow, list, request, response, isEditable, isInPopup, isFirstInPopup);
    }
    /**
     * Charger un TRow trouve dans la liste
     */
    public static CompleteForm loadSelectedCForm(int nrRow, StandardList list, HttpServletRequest request, HttpServletResponse response, boolean isEditable, boolean isInPopup, boolean isFirstInPopup) throws Exception {
        RequestManager param = new RequestManager(request);
        
        // Pending edits on the list are stored before the row is read.
        list.getManager().setAllFieldsValue(request);
        
        TRow row = null;
        // nrRow -1 selects the base row and later calls loadForNewRow; any other value takes that
        // row and loads the record from the database.
        if (nrRow == -1)
            row = list.getTTable().getBaseRow();
        else
            row = list.getTTable().getVRow().get(nrRow);

        // The complete form id is chosen in this order: the CFORM_ID parameter, then the list's
        // complete-form id, then its form id. For read-only opening, getEString prefers the card
        // id at that last step. Example: no CFORM_ID, no idCForm, idForm "F1", idCard "C1",
        // isEditable false, gives "C1".
        String idCForm = param.getParameter("CFORM_ID");
        if (StringUtilities.getNString(idCForm).equals("")) {
            idCForm = list.getIdCForm();
            if (StringUtilities.getNString(idCForm).equals("")) {
                idCForm = list.getIdForm();
                if (!isEditable)
                    idCForm = StringUtilities.getEString(list.getIdCard(), idCForm);
            }
        }
        
        CompleteForm cform = list.getCompleteForm(idCForm, request);
        // The opener and popup flags are set before loading, so that loadForNewRow and loadFromDB
        // run with them in place.
        cform.setWebFormOpener(list);
        cform.setRowOpener(row);
        cform.setInPopup(isInPopup);
        cform.setFirstInPopup(isFirstInPopup);

        if (nrRow == -1)
            cform.loadForNewRow(row, request);
        else
            cform.loadFromDB(row, request);

        // postTreatment runs after loading in both cases, with true as its first argument.
        cform.postTreatment(true, request, response);
        return cform;
    }	
    /**
     * @description 1- charge le bean Formulaire selectionne
     *              2- charge le FORM dans la requete
     *              3- dispatch vers leFORM pour edition
     */
    public static void openForm(StandardList list, HttpServletRequest request, HttpServletResponse response, boolean isEditable, boolean isInPopup, boolean isFirstInPopup) throws Exception {
        try {
            RequestManager param = new RequestManager(request);
            list.getManager().setAllFieldsValue(request);
            // The clicked row is recorded as the list's selected row and index before the form
            // opens.
            int nrRow = Integer.parseInt(param.getParameter("NR_ROW"));
            TRow row = list.getTTable().getVRow().get(nrRow);
            list.setRowSelected(row);
            list.setRowSelectedIndex(nrRow);
            // Form id resolution: the FORM_ID parameter, otherwise the list's form id, with the
            // card id preferred by getEString when the form is opened read-only.
            String idForm = param.getParameter("FORM_ID");
            if (StringUtilities.getNString(idForm).equals("")) {
                idForm = list.getIdForm();
                if (!isEditable) {
                    idForm = StringUtilities.getEString(list.getIdCard(), idForm);
                }
            }
            openForm(list, row, idForm, request, response, isEditable, isInPopup, isFirstInPopup);

        } catch (Exception e) {
            // Any failure is turned into a NoBackException when the form is the first page of a
            // popup, where there is no page to go back to, and into a GeneralException otherwise;
            // only the message is kept.
            if (isFirstInPopup)
                throw new NoBackException(e.getMessage());
            else
                throw new GeneralException(e.getMessage(), false);
                
        } catch (Throwable t) {
            throw t;
        }
    }
    /**
     * @description  enregistrer le bean Formulaire selectionne en objet applicatif
     *     			 push le FORM dans la requete
     *     			 dispatcher vers le FORM
     *@param row TRow de la liste selectionne
     *@param isEditable editable ou pas
     */
    public static synchronized void openForm(StandardList list, TRow row, String idForm, HttpServletRequest request, HttpServletResponse response, boolean isEditable, boolean isInPopup, boolean isFirstInPopup) throws Exception {
        try {
            // The action name given to dispatchForm follows the popup flag: OPEN_FORM or
            // OPEN_FORM_POPUP.
            String action = "OPEN_FORM";
            if (isInPopup)
                action = "OPEN_FORM_POPUP";

            Form form = null;
            form = loadSelectedForm(list, row, idForm, request, response, isEditable, isInPopup, isFirstInPopup);
            log.debug("<<<< ListServlet.openForm - after loadSelectedForm has return " + form.isLoadSuccess());
            log.debug("<<<< ListServlet.openForm - form.errorMessage : " + form.getErrorMessage());
            // A form that failed to load and set no error message is taken to be absent from the
            // database, so a new record is shown instead. A failed load that did set an error
            // message goes to the else branch and is dispatched as is.
            if (!form.isLoadSuccess() && StringUtilities.getNString(form.getErrorMessage()).equals("")) {	//si le form n'est pas charge, c'est qu'il n'existe pas en DB
                //afficher un form en NEW
                log.debug("<<<< ListServlet.openForm - Le form n'existe pas en DB -> presenter un nouveau record");
                GenericUserSession userSession = SessionManager.getInstance().getSession(request);
                // The form that failed to load is still pushed to obtain its id, and the matching
                // navigation item is then removed, so this form leaves no entry in history.
                String id = FormServlet.pushForm(form, form.getID(), request, userSession);

                //Etre vigilant ici, pb sur la traduction s il n y a pas toutes les fenetres disponibles
                HistoryManager.removeNavigationItem(request, new NavigationItem("FORM", id, form, ""));

                //Il faut retaper un form en mode NEW
                form = FormServlet.loadNewForm(list, idForm, row, request, response);
                form.setInPopup(isInPopup);
                form.setFirstInPopup(isFirstInPopup);
                action = "NEW_FORM";
                form.setWebFormOpener(list);
                form.setRowOpener(row);
                if (isInPopup)
                    action = "NEW_FORM_POPUP";

                // openFormPreTreatment on the list can stop the opening by returning false, in
                // which case nothing is dispatched here; its second argument says whether the form
                // is new.
                if (!list.openFormPreTreatment(form, true, request, response))
                    return;

                FormServlet.dispatchForm(form, true, action, request, response);
            } else {
                log.debug("<<<< ListServlet.openForm - form : " + form.getTRow().toString());
                
                //Ici on feinter pour appeler postInitForm
                form.postInitForm(true, request);
                
                if (!list.openFormPreTreatment(form, false, request, response))
                    return;
                FormServlet.dispatchForm(form, isEditable, action, request, response);
            }
        } catch (Throwable e) {
            // Every Throwable, errors included, becomes a NoBackException for a first popup page
            // or a GeneralException otherwise, matching the outer openForm.
            if (isFirstInPopup) 
                throw new NoBackException(e.getMessage());
            else
                throw new GeneralException(e.getMessage(), false);
        }
    }
    /**
     * @description ouverture d'un CFORM
     */
    public static void openCForm(StandardList list, HttpServletRequest request, HttpServletResponse response, boolean isEditable, boolean isInPopup, boolean isFirstInPopup) throws Exception {
        try {
            //ne pas chercher recuperer le param de la recherche => la liste a deja ?t? charg?e
        	CompleteForm cform = loadSelectedCForm(list, request, response, isEditable, isInPopup, isFirstInPopup);

            // The GOTO_PAGE request attribute, which may be set while the form loads, decides the
            // page. "NO_PAGE_TO_DISPATCH" means nothing is forwarded here. Any other non-empty
            // value is forwarded to as is. An empty value pushes the complete form and shows its
            // own JSP.
            String goToPage = StringUtilities.getNString((String) request.getAttribute("GOTO_PAGE"));
            if (!goToPage.equals("NO_PAGE_TO_DISPATCH")) {
                if (!StringUtilities.getNString((String) request.getAttribute("GOTO_PAGE")).equals("")) {
                    dispatchPage((String) request.getAttribute("GOTO_PAGE"), request, response);
                } else {
                    CompleteFormServlet.pushCompleteForm(cform, request);
                    CompleteFormServlet.dispatchPage(cform.getJspPage(), request, response);
                }
            }

        } catch (Exception e) {
            // A failure is shown as an error message on the list's current page rather than on the
            // message page.
            log.error(">>>>> ListServlet.openCForm - EXCEPTION : " + e.getMessage(), e);
            if (list == null)
                throw new GeneralException(e.getMessage(), false);
            list.setErrorMessage(e.getMessage());
            dispatchCurrentPage(request, response);
        }

    }
    //--------------------------------------------------------------------------------------------------------------------
    protected void selectItem(StandardList list, HttpServletRequest request, HttpServletResponse response) throws Exception {
        RequestManager param = new RequestManager(request);
        // NR_ROW must be numeric; the list's selectItem gets the response and this handler
        // dispatches no page itself.
        int nrRow = Integer.parseInt(param.getParameter("NR_ROW"));
        list.selectItem(nrRow, request, response);
    }
    //--------------------------------------------------------------------------------------------------------------------
    protected void retrieveAll(StandardList list, HttpServletRequest request, HttpServletResponse response) throws Exception {
        log.debug("<<<< ListServlet.retrieveAll... ");
        // The retrieve-all flag is set before the forced reload, so that the reload runs with it.
        list.setRetrieveAll(true);
        list.loadFromDB(true);
        // The null argument means no query string is added to the list's JSP.
        dispatchCurrentPage(list, list.getJspPage(), null, request, response);
    }
    //--------------------------------------------------------------------------------------------------------------------
    protected void refreshList(StandardList list, HttpServletRequest request, HttpServletResponse response) throws Exception {
        log.debug("<<<< ListServlet.refreshList... ");
        list.loadFromDB(true);
        dispatchCurrentPage(list, list.getJspPage(), null, request, response);
    }
    //--------------------------------------------------------------------------------------------------------------------
    protected void postBack(StandardList list, HttpServletRequest request, HttpServletResponse response) throws Exception {
        log.debug("<<<< ListServlet.postBack... ");
        // Posted values are stored and postTreatment runs with false, then the page is shown again
        // without any database reload.
        list.getManager().setAllFieldsValue(request); 
        list.postTreatment(false, request, response);
        dispatchCurrentPage(list, list.getJspPage(), null, request, response);
    }
    //--------------------------------------------------------------------------------------------------------------------
    protected void displayList(StandardList list, HttpServletRequest request, HttpServletResponse response) throws Exception {
        log.debug("<<<< ListServlet.displayList... ");
        // Going through dispatchListAfterAction with REFRESH lets a detail configured with a
        // REFRESH_TARGET_FORM property show its master page instead of itself.
        dispatchListAfterAction("REFRESH", list, request, response);
    }
    //--------------------------------------------------------------------------------------------------------------------
    protected void changeGroupByField(StandardList list, HttpServletRequest request, HttpServletResponse response) throws Exception {
        log.debug("<<<< ListServlet.changeGroupByField... ");
        RequestManager param = new RequestManager(request);
        String groupByField = param.getParameter("GROUP_BY_FIELD");
        // The cast succeeds only for a StandardChart; any other list type throws
        // ClassCastException, which service reports on the message page.
        StandardChart sc = (StandardChart) list;
        sc.changeGroupByField(groupByField);
        list.loadFromDB(true);
        dispatchCurrentPage(list, list.getJspPage(), null, request, response);
    }
    //--------------------------------------------------------------------------------------------------------------------
    protected void importXLS(StandardList list, HttpServletRequest request, HttpServletResponse response) throws Exception {
        log.debug("<<<< ListServlet.importXLS... ");
        // The cast needs an EditList, and the list is reloaded only when the import reports that
        // rows were imported.
        boolean hasBeenImported = ((EditList) list).importXLS(request, response);
        if (hasBeenImported)
            list.reloadFromDB(true);
        dispatchCurrentPage(list, list.getJspPage(), null, request, response);
    }
    //--------------------------------------------------------------------------------------------------------------------
    protected void selectMasterItem(StandardList list, HttpServletRequest request, HttpServletResponse response) throws Exception {
        RequestManager param = new RequestManager(request);
        // The master row is selected by index, then the list's own page is shown again.
        int nrRow = Integer.parseInt(param.getParameter("NR_ROW"));
        list.selectMasterItem(nrRow, request, response);
        dispatchCurrentPage(list, list.getJspPage(), null, request, response);
    }
    //--------------------------------------------------------------------------------------------------------------------
    public static void openMasterListDetail(StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
        try {
            log.debug("<<<< ListServlet.openMasterListDetail - BEGIN ");

            GenericUserSession userSession = SessionManager.getInstance().getSession(request);

            RequestManager param = new RequestManager(request);

            String idDetail = param.getParameter("DETAIL_ID");
            log.debug("<<<< ListServlet.openMasterListDetail - DETAIL_ID = '" + idDetail + "'");

            // The current tab is set first, and the detail is then looked up by the tab id read
            // back from the list.
            list.setCurrentTabID(idDetail);

            Detail detail = list.getHsDetails().get(list.getCurrentTabID());
            // The detail is loaded for the list's selected row, so a master row must have been
            // selected before this action.
            detail.loadFromDB(list.getSelectedTRow());
            detail.postTreatment(true, request, response);
            // A detail with no JSP of its own uses masterListDetailPage.jsp.
            if (StringUtilities.getNString(detail.getJspPage()).equals(""))
                detail.setJspPage("masterListDetailPage.jsp");

            DetailServlet.pushDetail(detail, detail.getID(), request, userSession);
            
            // A timestamp in milliseconds is set when the detail is not cached, or when it is
            // cached without one. A cached detail keeps its timestamp, so pages rendered from it
            // earlier still pass the CURRENT_TIMESTAMP check in service.
            if (!detail.isInCache() || detail.isInCache() && detail.getCurrentTimestamp().equals(""))
            	detail.setCurrentTimestamp(""+(new java.util.Date()).getTime());

            log.debug("<<<< ListServlet.openMasterListDetail - END");
            // ajouter un parametre sur l'URL pour differencier les pages jsp dispatchees
            String urlParameter = addFormattedParam("ID_WEBFORM_DISPATCHED", idDetail, detail.getJspPage());            
            ListServlet.dispatchPage(detail.getJspPage() + urlParameter, request, response);
        } catch (Exception e) {
            throw new ServletException(e);
        }

    }
    /**
     * @description open BLOB
     */
    public static void openBlob(StandardList list, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            log.debug("<<<< ListServlet.openBlob");
            RequestManager param = new RequestManager(request);
            String nrRow = param.getParameter("NR_ROW");
            log.debug("<<<< ListServlet.openBlob - NR_ROW = '" + nrRow + "'");

            // The row is taken by its NR_ROW index; the parameters sent to openBlob are the list's
            // field parameters followed by that row's primary-key fields.
            TRow row = list.getTTable().getVRow().get(Integer.parseInt(nrRow));
            List vField_param =  list.getAllFieldParameters();
            vField_param.addAll(row.getPkFields());
            // On success the list's openBlob gets the response and no page is dispatched here.
            list.openBlob(row, vField_param, request, response);

        } catch (Throwable e) {
            // On any failure the message is put on the list and the current page is shown again.
            log.error("<<<< ListServlet.openBlob - EXCEPTION : '" + e.getMessage() + "'", e);
            list.setErrorMessage(e.getMessage() + " ");
        	InitServlet.dispatchCurrentPage(request, response);
        }
    }
    /**
     * @description deleteBlob
     */
    public static void deleteBlob(StandardList list, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            log.debug("<<<< ListServlet.deleteBlob");
            RequestManager param = new RequestManager(request);
            String nrRow = param.getParameter("NR_ROW");
            log.debug("<<<< ListServlet.deleteBlob - NR_ROW = '" + nrRow + "'");
            // The row is taken by its NR_ROW index; a missing or non-numeric value ends in the
            // catch below.
            TRow row = list.getTTable().getVRow().get(Integer.parseInt(nrRow));
            list.deleteBlob(row, request, response);
        } catch (Throwable e) {
            log.error("<<<< ListServlet.deleteBlob - EXCEPTION : '" + e.getMessage() + "'", e);
            list.setErrorMessage(e.getMessage() + " ");
        }
        // The current page is shown whether the deletion succeeded or not; on failure it carries
        // the error message set above.
        InitServlet.dispatchCurrentPage(request, response);
    }

    /**
     * @description executeStoredProc
     */
    public static void executeStoredProc(StandardList list, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            log.debug("<<<< ListServlet.executeStoredProc");

            GenericUserSession userSession = SessionManager.getInstance().getSession(request);
            // Without a user session the language is empty, so the database manager is built
            // without one.
            String language = userSession == null ? "" : userSession.getLanguage();

            RequestManager param = new RequestManager(request);
            String callerFieldID = param.getParameter("CALLER_ID_FIELD");
            String callerRowNumber = param.getParameter("NR_ROW");
            log.debug("<<<< ListServlet.executeStoredProc - CALLER_ID_FIELD = '" + callerFieldID + "'");
            log.debug("<<<< ListServlet.executeStoredProc - NR_ROW = '" + callerRowNumber + "'");

            // The clicked field's custom parameters drive the call. STORED_PROC_NAME names the
            // procedure, LIST_PARAM_FIELD lists the field ids passed, MESSAGE_RESULT is a
            // translation key, and YN_REFRESH_LIST defaults to true.
            FieldDB callerField = (FieldDB) list.getTTable().getBaseRow().getField(callerFieldID);
            TRow row = list.getTTable().getVRow().get(Integer.parseInt(callerRowNumber));

            String stp_name = (String) callerField.getCustomObjectParams("STORED_PROC_NAME");
            String fieldsAsParam = StringUtilities.getNString((String) callerField.getCustomObjectParams("LIST_PARAM_FIELD"));
            String stp_message = StringUtilities.getNString((String) callerField.getCustomObjectParams("MESSAGE_RESULT"));
            boolean YNreloadList = StringUtilities.stringToBoolean((String) callerField.getCustomObjectParams("YN_REFRESH_LIST"), true);

            List vFields = new ArrayList();
            // LIST_PARAM_FIELD is split on commas without trimming, and the clicked row's fields
            // are passed in that order. Example: "ID,CODE" passes the row's ID field, then its
            // CODE field; "ID, CODE" would look up " CODE".
            if (!fieldsAsParam.equals("")) {
                //split sur les fields
                String[] t_fieldsAsParam = fieldsAsParam.split(",");
                for (int i=0; i<t_fieldsAsParam.length; i++) {
                    vFields.add(row.getField(t_fieldsAsParam[i]));
                }
            }
        	// The procedure runs on the list's own connection id, with the user's language and
        	// session.
        	WebFormDBManager pm = new WebFormDBManager(list.getConnect_id(), language, list.getID(), userSession);
        	pm.executeStoredProc(stp_name, vFields);
            
            if (!stp_message.equals(""))
        		list.setInfoMessage(userSession.getTranslation(stp_message));
            
            if (YNreloadList)
        		list.reloadFromDB(true);
                    
        } catch (Throwable e) {
            // Any failure becomes the list's error message; the current page is shown in every
            // case, right after this block.
            log.error("<<<< ListServlet.executeStoredProc - EXCEPTION : '" + e.getMessage() + "'", e);
            list.setErrorMessage(e.getMessage() + " ");
        }
        InitServlet.dispatchCurrentPage(request, response);
    }
//------------------------------------------------------------------------------------------------------------	
    /**
     * Methode afin d'ouvrir une form en new
     */
    protected void newForm(StandardList list, HttpServletRequest request, HttpServletResponse response, boolean isInPopup, boolean isFirstInPopup) throws ServletException {
        try {    
        	GenericUserSession userSession = SessionManager.getInstance().getSession(request);
            // gestAccess runs with the action name before the list or the form is touched.
            userSession.gestAccess("ListServlet.newForm");

//          Sauvegarder les modifs au cas ou => si creation d'un nouveau record avec Detail
            list.getManager().setAllFieldsValue(request);

            RequestManager param = new RequestManager(request);
            String idForm = param.getParameter("FORM_ID");
            if (StringUtilities.getNString(idForm).equals("")) idForm = list.getIdForm();
            
            // The new form's parent is the base row unless NR_ROW names a real row. An empty value
            // or "-1" keeps the base row; for example, "2" makes row 2 the parent.
            TRow parent = list.getTTable().getBaseRow();
            String strNRRow = StringUtilities.getNString(param.getParameter("NR_ROW"));
            if (  !strNRRow.equals("")
                &&!strNRRow.equals("-1")
                ) {
                int nrRow = Integer.parseInt(strNRRow);
                parent = list.getTTable().getVRow().get(nrRow);
            }
            Form form = FormServlet.loadNewForm(list, idForm, parent, request, response);
            form.setInPopup(isInPopup);
            form.setFirstInPopup(isFirstInPopup);
            form.setWebFormOpener(list);
            String strAction = "NEW_FORM";
            if (isInPopup)
                strAction = "NEW_FORM_POPUP";
            // A new form is always dispatched editable, whatever the list's mode.
            FormServlet.dispatchForm(form, true, strAction, request, response);
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }
    /**
     * @description Sort demand?
     */
    protected void sort(StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
        try {
            RequestManager param = new RequestManager(request);
            String fieldID = param.getParameter("SORT_FIELD");
            log.debug("<<<< ListServlet.service - sortField = '" + fieldID + "'");
//            Sauvegarder les modifs au cas ou		
            list.getManager().setAllFieldsValue(request);
            // After sorting, the rows change position, so the list goes back to the first page and
            // the selection is cleared.
            list.sort(fieldID);
            list.setCurrentPageIndex(0);			
            list.setSelectedIndex(-1);
            dispatchCurrentPage(list, list.getJspPage(), null, request, response);
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }
    /**
     * @description Search
     */
    protected void search(StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
        try {
            log.debug("<<<< ListServlet.search ");
//          Sauvegarder les modifs au cas ou		
            list.getManager().setAllFieldsValue(request);
            // search reads its criteria from the request after the posted values have been stored;
            // the selection is then cleared because the rows have changed.
            list.search(request);
            //reset de la ligne selectionnee
            list.setSelectedIndex(-1);
            dispatchCurrentPage(list, list.getJspPage(), null, request, response);
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }
	/**
	 * @description ChooseVisibleFields 
	 */
	protected void chooseVisibleFields(StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
		try {
			log.debug("<<<< ListServlet.chooseVisibleFields ");
//          Sauvegarder les modifs au cas ou		
            list.getManager().setAllFieldsValue(request);
            // The field choice is read from the request by the list itself, then the same page is
            // shown.
            list.chooseVisibleFields(request);
            dispatchCurrentPage(list, list.getJspPage(), null, request, response);
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }
    /**
     * @description GroupBy
     */
    protected void groupBy(StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
        try {
        	RequestManager param = new RequestManager(request);
        	String idNewGroupByField = param.getParameter("idNewGroupByField");
        	// posNewGroupByField is where the field is inserted in the group-field list, and -1
        	// removes the field from grouping. Example: groups [A,B,C] with id A and pos 2. A is
        	// removed at index 0, and since 0 < 2 the position drops to 1. The result is [B,A,C].
        	int posNewGroupByField = Integer.parseInt(param.getParameter("posNewGroupByField"));
            
            log.debug("<<<< ListServlet.groupBy - idNewGroupByField : '" + idNewGroupByField + "', pos = " + posNewGroupByField);

            // Only a TreeView is regrouped; any other list is shown again unchanged.
            if (list instanceof TreeView) {
                TreeView tv = (TreeView) list;
                FieldDB field = (FieldDB) list.getTTable().getBaseRow().getField(idNewGroupByField);
                
                // When the field is regrouped, its sort flags are cleared here and set to
                // ascending just before it is inserted.
                if (posNewGroupByField != -1) {
                	field.setCurrentlySorted(false);
                	field.setSortAscending(false);
                }
                
                //on retire le Field s'il est deja present
                for (int i=0; i<tv.getVGroupField().size(); i++) {
                	GroupField gf = (GroupField) tv.getVGroupField().get(i);
                	if (gf.getID().equals(idNewGroupByField)) {
                		tv.getVGroupField().remove(i);
                		if (i < posNewGroupByField)
                			posNewGroupByField--;
                	}
                }
                
                if (posNewGroupByField != -1) {
	                // A default GroupField set up for this id is reused; otherwise a new one is
	                // built and referenced to the field's linked primary-key field.
	                GroupField gf = (GroupField) tv.getHsDefaultGroupField().get(idNewGroupByField);
	                if (gf == null) {
	                    gf = new GroupField(idNewGroupByField, false, false, true, true);
	                    gf.setRefFieldID(field.getPkField_linked());
	                }
	                
	              	field.setSortAscending(true);
	                tv.getVGroupField().add(posNewGroupByField, gf);
                }

                //on set l'order by clause pour que le loadFromDB le complete
                String newOrderByClause = tv.buildOrderByClause("");
                log.debug("<<<< ListServlet.groupBy - newOrderByClause : '" + newOrderByClause + "'");
                tv.setOrderByClause(newOrderByClause);
                tv.loadFromDB();
            }
            dispatchCurrentPage(list, list.getJspPage(), null, request, response);
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }
	/**
	 * @description groupBy
	 */
	protected void groupBy_old(StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
		try {
			RequestManager param = new RequestManager(request);
			// listIDGroupByField is a ";"-separated list of field ids that replaces every group
			// field; an empty value clears the groups without reloading.
			String listIDGroupByField = param.getParameter("listIDGroupByField");
			log.debug("<<<< ListServlet.groupBy - listIDGroupByField : '" + listIDGroupByField + "'");

			if (list instanceof TreeView) {
				TreeView tv = (TreeView) list;
				//on efface la definition
				tv.getVGroupField().clear();
				//et on reparametre les Fields du GroupBy
				if (!listIDGroupByField.equals("")) {
					//il y a un group-by field, stocker les ID's
					String[] t_listIDGroupByField= listIDGroupByField.split(";");
					String newOrderByClause = "";
					// The ORDER BY uses 1-based positions of the fields in the base row. Example:
					// fields [A,B,C] and "B;A" give "2, 1". An id that is not found is still added
					// as a group but adds nothing to the clause.
					for (int i=0; i<t_listIDGroupByField.length; i++) {
						tv.getVGroupField().add(new GroupField(t_listIDGroupByField[i], false, false, true, true));

						//on set l'order by clause pour que le loadFromDB le complete
						boolean found = false;
						for (int j=0; j<tv.getTTable().getBaseRow().getFields().length && !found; j++) {
							if (tv.getTTable().getBaseRow().getFields()[j].getID().equals(t_listIDGroupByField[i])) {
								if (!newOrderByClause.equals(""))
									newOrderByClause += ", ";
								//no dans le vector
								newOrderByClause += (j + 1);
								found = true;
							}
						}
					}
					log.debug("<<<< ListServlet.groupBy - newOrderByClause : '" + newOrderByClause + "'");
					tv.setOrderByClause(newOrderByClause);
					tv.loadFromDB();
				}
			}
			dispatchCurrentPage(list, list.getJspPage(), null, request, response);
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}
    /**
     * @description Save 
     */
    protected void save(StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
        try {
            log.debug("<<<< ListServlet.save ");

            GenericUserSession userSession = SessionManager.getInstance().getSession(request);
            // gestAccess is called with the action name before saving.
            userSession.gestAccess("ListServlet.save");
            
            // SAVE is meant for editable lists; any other list type makes this cast throw
            // ClassCastException.
            EditList el = (EditList) list;

            el.save(request);
            // A GOTO_PAGE request attribute set during save overrides the normal page that follows
            // the action.
            if (!StringUtilities.getNString((String) request.getAttribute("GOTO_PAGE")).equals("")) {
                dispatchPage((String) request.getAttribute("GOTO_PAGE"), request, response);
            } else {
            	dispatchListAfterAction("SAVE", list, request, response);
            }
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }

    /**
     * @description Add 
     */
    protected void add(StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
        try {
            log.debug("<<<< ListServlet.add ");

            GenericUserSession userSession = SessionManager.getInstance().getSession(request);
            // gestAccess is called with the action name before anything is added.
            userSession.gestAccess("ListServlet.add");

//            Sauvegarder les modifs au cas ou		
            list.getManager().setAllFieldsValue(request);

            // add returns the primary keys of the created records, one list per record; only the
            // first is used below.
            List vPks = list.add(request);
            
            // The list is reloaded so that the new record appears among its rows.
            list.reloadFromDB(true);
            
            // For a master list the new record becomes the selection: its index is found by
            // primary key, the page is moved to show it, and selectMasterItem loads its details.
            if (list.isMasterList() && vPks != null && vPks.size() > 0) {
                //selectionner l'enregistrement que l'on vien tde ccreer
                int newIndex = list.findRowForPk((List) vPks.get(0));
                list.setSelectedIndex(newIndex);
                list.setPageIndexForRowIndex(list.getSelectedIndex());
                list.selectMasterItem(list.getSelectedIndex(), request, response);
            }

            if (!StringUtilities.getNString((String) request.getAttribute("GOTO_PAGE")).equals("")) {
                dispatchPage((String) request.getAttribute("GOTO_PAGE"), request, response);
            } else {
                dispatchListAfterAction("ADD", list, request, response);
            }
        } catch (Exception e) {
            log.debug("ListServlet.add - EXCEPTION : '" + e.getMessage() + "'", e);
            throw new ServletException(e);
        }
    }

    /**
     * @description add - sauvegarde en memoire et non en base
     */
    protected void addMemory(StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
        try {
            log.debug("<<<< ListServlet.addMemory ");

            GenericUserSession userSession = SessionManager.getInstance().getSession(request);
            userSession.gestAccess("ListServlet.addMemory");

            //Sauvegarder les modifs au cas ou		
            RequestManager param = new RequestManager(request);
            // The same opt-out parameter as in customAction decides whether the posted values are
            // stored first; it defaults to true.
            boolean setAllFieldsValue = StringUtilities.stringToBoolean(param.getParameter(list.getID() + ".setAllFieldsValue"), true);
            if (setAllFieldsValue) {
                boolean hasChanged = list.getManager().setAllFieldsValue(request);
                log.debug("<<<< ListServlet.addMemory - Sauvegarde des changements sur la page principale : hasChanged = " + hasChanged);
            } else {
                log.debug("<<<< ListServlet.addMemory - Ne pas sauvegarder les changements sur la page principale");
            }

            // addMemory receives both request and response; the page to show is chosen just below.
            list.addMemory(request, response);

            if (!StringUtilities.getNString((String) request.getAttribute("GOTO_PAGE")).equals("")) {
                dispatchPage((String) request.getAttribute("GOTO_PAGE"), request, response);
            } else {
            	dispatchListAfterAction("ADD_MEMORY", list, request, response);
            }
        } catch (Exception e) {
            log.debug("ListServlet.addMemory - EXCEPTION : '" + e.getMessage() + "'", e);
            throw new ServletException(e);
        }
    }
    /**
     * @description apres un ACTION, controler de la page qui doit etre dispatchee
     *              (eventuellement avec un refresh sur la mere)
     */
    protected void dispatchListAfterAction(String action, StandardList list, HttpServletRequest request, HttpServletResponse response) throws Exception {
        
    	// Details have extra handling: they may refresh their master and may send the browser to
    	// the master's page. Other lists just redisplay themselves.
    	boolean isDetail = (list instanceof Detail);
    	if (isDetail) { 
            // The master is refreshed when "REFRESH_MASTER=Y" occurs in the custom properties or
            // the REFRESH_MASTER custom parameter is true, except after ADD_MEMORY.
            if (   (   (   list.getCustomProperties().indexOf("REFRESH_MASTER=Y") != -1
            		    || StringUtilities.stringToBoolean((String) list.getCustomObjectParams("REFRESH_MASTER"))
            		   )
            		&& !action.equals("ADD_MEMORY")
            	    )
                ) {
                //Rafraichir la liste mere
                Detail detail = (Detail) list;
                WebForm wfm = detail.getWebFormMaster();
                if (wfm == null)
                    throw new Exception("WebFormMaster is not defined for detail[" + list.getID() + "]");
                if (detail.getWebFormMaster() instanceof StandardList) {
                    StandardList wfmList = (StandardList) wfm;
                    wfmList.loadFromDB(true);
                }
                // A master Form is reloaded only when its state is not "NEW"; a master list is
                // always reloaded.
                if (  (detail.getWebFormMaster() instanceof Form)
                    &&(wfm.getState().equals("NEW") == false)
                   ) {
                    Form wfmForm = (Form) wfm;
                    wfmForm.loadFromDB();
                }
            }
    	
	        // The master's page is shown when a matching target property is found by substring in
	        // the custom properties: SAVE_TARGET_FORM for ADD and SAVE, DELETE_TARGET_FORM for
	        // DELETE, REFRESH_TARGET_FORM for REFRESH, each with "_top" or "_parent". Example:
	        // properties containing "SAVE_TARGET_FORM=_parent" with action SAVE show the master
	        // page with "?ACTION=SAVE".
	        if (   (   (   list.getCustomProperties().indexOf("SAVE_TARGET_FORM=_top") != -1
	        			|| list.getCustomProperties().indexOf("SAVE_TARGET_FORM=_parent") != -1
	        		   )
        			&& (   action.equals("ADD") 
        			    || action.equals("SAVE")
        			   )
        		   )
	        	|| (   (   list.getCustomProperties().indexOf("DELETE_TARGET_FORM=_top") != -1
	        				|| list.getCustomProperties().indexOf("DELETE_TARGET_FORM=_parent") != -1
	        			)
    				&& action.equals("DELETE")
    			   )
	        	|| (   (   list.getCustomProperties().indexOf("REFRESH_TARGET_FORM=_top") != -1
		        			|| list.getCustomProperties().indexOf("REFRESH_TARGET_FORM=_parent") != -1
		        		)
					&& action.equals("REFRESH")
				   )
	           )
	        {
	            WebForm masterWebForm = ((Detail) list).getWebFormMaster();
		        if (masterWebForm == null)
		            throw new Exception("WebFormMaster is not defined for detail[" + list.getID() + "]");
				dispatchCurrentPage(masterWebForm, masterWebForm.getJspPage(), "?ACTION=" + action, request, response);
			} else {
			    // "&SAVE=OK" is added only when the list has no error message. Example: an ADD
			    // without error gives "?ACTION=ADD&SAVE=OK"; with an error, only "?ACTION=ADD".
			    String save = "";
			    if (list.getErrorMessage().equals(""))
			        save = "&SAVE=OK";
					        
			    // A list with no JSP falls back to the top page of the user's history.
			    String pageToDispatch = StringUtilities.getNString(list.getJspPage());
			    if (pageToDispatch.equals("")) {
			    	pageToDispatch = SessionManager.getInstance().getSession(request).getHistoryTopPage();
			    	log.debug(">>>>>>>>> ListServlet.dispatchListAfterAction - list.getJspPage() is null => top page : '" + pageToDispatch + "'");
			    }
			    dispatchCurrentPage(list, pageToDispatch, "?ACTION=" + action + save, request, response);
			}        	
    	} else {
		    // A list that is not a detail takes the same path as a detail with no target property:
		    // it shows its own page, or the history top page, with the action and the SAVE=OK
		    // flag.
		    String save = "";
		    if (list.getErrorMessage().equals(""))
		        save = "&SAVE=OK";
					        
		    String pageToDispatch = StringUtilities.getNString(list.getJspPage());
		    if (pageToDispatch.equals("")) {
		    	pageToDispatch = SessionManager.getInstance().getSession(request).getHistoryTopPage();
		    	log.debug(">>>>>>>>> ListServlet.dispatchListAfterAction - list.getJspPage() is null => top page : '" + pageToDispatch + "'");
		    }
		    dispatchCurrentPage(list, pageToDispatch, "?ACTION=" + action + save, request, response);
    	}
    }

    /**
     * @description Add from Popup
     */
    protected void addFromPopup(StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
        try {
            log.debug("<<<< ListServlet.addFromPopup ");

            GenericUserSession userSession = SessionManager.getInstance().getSession(request);
            // Unlike add, this handler does not store the posted list values first; it only checks
            // access, then adds from the request.
            userSession.gestAccess("ListServlet.addFromPopup");

            List vPks = list.add(request);
            list.reloadFromDB(true);
            
            // Same master-list selection of the new record as in add.
            if (list.isMasterList() && vPks != null && vPks.size() > 0) {
                //selectionner l'enregistrement que l'on vien tde ccreer
                int newIndex = list.findRowForPk((List) vPks.get(0));
                list.setSelectedIndex(newIndex);
                list.setPageIndexForRowIndex(list.getSelectedIndex());
                list.selectMasterItem(list.getSelectedIndex(), request, response);
            }

            // An error message left by add or the reload is thrown, so the catch block shows the
            // popup again with that message.
            if (!"".equals(list.getErrorMessage()))
                throw new Exception(list.getErrorMessage());
                
            // On success the add popup is shown again with ADD_OK=1 and the list id.
            dispatchPage(list.getJspAddPopup() + "?ID_LIST=" + list.getID() + "&ADD_OK=1", request, response);
            
        } catch (Exception e) {
            try {
                RequestManager param = new RequestManager(request);
                // The message is URL-encoded with the default encoding, and POPUP_HEIGHT is passed
                // back to the popup page; only a failure of this dispatch escapes as
                // ServletException.
                dispatchPage(
                    list.getJspAddPopup() 
                    + "?ID_LIST=" + list.getID()
                    + "&msg=" + URLEncoder.encode(e.getMessage(), StringUtilities.DEFAULT_ENCODING)
                    + "&POPUP_HEIGHT=" + param.getParameter("POPUP_HEIGHT")
                    , request, response);
            } catch (Exception e1) {
                throw new ServletException(e1);
            }
        }
    }
    /**
     * @description Add PostTreatment
     */
    protected void addPostTreatment(StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
        try {
            log.debug("<<<< ListServlet.addPostTreatment ");

            // The list is reloaded from the database and its page is shown again; no posted values
            // are read.
            list.reloadFromDB(true);

            dispatchCurrentPage(list, list.getJspPage(), null, request, response);
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }
    /**
     * @description closePopupPostTreatment 
     */
    protected void closePopupPostTreatment(StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
        try {
            log.debug("<<<< ListServlet.closePopupPostTreatment ");
            //Sauvegarder les modifs au cas ou		
            list.getManager().setAllFieldsValue(request);
            
            // Some checkbox columns are kept only in memory and would be lost by a reload: those
            // with an empty name or an onChange event of "-". Their column indexes are collected,
            // and every row with at least one of them checked is kept aside before the reload.
            List vRowBackup = new ArrayList();
            //On considere un checkbox en tant que parametre pour le possitionnement
            //on les restore apres le reload
            ArrayList fieldToRestore = new ArrayList();
            boolean yn_restoreValues = false;
            //preparer fieldToRestore et restore_valueInSelectedRow
            for (int i=0; i<list.getBaseRow().getFields().length; i++) {
                Field field = list.getBaseRow().getField(i);
                if (   field.getKind().equals(FieldKind.CHECKBOX)
                     && (field.getName().equals("") || field.getOnChangeEvent().equals("-"))
                    ) {
                    fieldToRestore.add(new Integer(i));
                    yn_restoreValues = true;
                    log.debug("<<<< ListServlet.closePopupPostTreatment - Field[" + field.getID() + "] must be restored after reload list");
                }
            }
            //etablir la liste des rows a restaurer
            if (yn_restoreValues) {
                for (int i=0; i<list.getTTable().getVRow().size(); i++) {
                    TRow row = list.getTTable().getVRow().get(i);
                    //s'il y a un seul cochage interessant
                    for (int j=0; j<fieldToRestore.size(); j++) {
                        // A row is kept once, as soon as one of the recorded checkboxes is true,
                        // so a row with two checked boxes is not added twice.
                        if (StringUtilities.stringToBoolean(row.getField(((Integer) fieldToRestore.get(j)).intValue()).getValue())) {
                            vRowBackup.add(row);
                            break;
                        }
                    }
                }
            }
            log.debug("<<<< ListServlet.closePopupPostTreatment - (1) vRowBackup = " + vRowBackup.size());

            // After the reload the list goes back to the first page with no selection.
            list.reloadFromDB(true);
            
            list.setCurrentPageIndex(0);			
            list.setSelectedIndex(-1);
            
            //S'il y a pagin et la ligne vient d etre sauvegarde
            if (  list.getRowWhichHasJustBeenSaved() != null
                &&list.hasPaging()
               ) {
                //retrouver l'index de la ligne
                list.setSelectedIndex(list.findRowForPk(list.getRowWhichHasJustBeenSaved().getPkFields()));
                list.setPageIndexForRowIndex(list.getSelectedIndex());
                list.setRowWhichHasJustBeenSaved(null);
            }
            
            //restaurer les valeurs
            log.debug("<<<< ListServlet.closePopupPostTreatment - (2) vRowBackup = " + vRowBackup.size());
            // Checkbox values are copied back from the row objects kept before the reload to the
            // rows with the same primary key; rows no longer found (-1) are skipped.
            if (yn_restoreValues) {
                for (int i=0; i<vRowBackup.size(); i++) {
                    TRow rowBackup = (TRow) vRowBackup.get(i);
                    int iRow = list.findRowForPk(rowBackup.getPkFields());
                    if (iRow != -1) {
                        TRow currentRow = list.getTTable().getVRow().get(iRow);
                        //restore values
                        for (int j=0; j<fieldToRestore.size(); j++) {
                        	int fieldInt = ((Integer) fieldToRestore.get(j)).intValue();
                            currentRow.getField(fieldInt).setValue(rowBackup.getField(fieldInt).getValue());                            
                        }
                    }
                }
            }
            // The temporary lists are emptied once the values are restored.
            vRowBackup.clear();
            fieldToRestore.clear();
            
            //On repasse par REFRESH pour que ca ne fasse pas un LOAD_LIST au moment de la navigation
            dispatchListAfterAction("REFRESH", list, request, response);

        } catch (Exception e) {
            throw new ServletException(e);
        }
    }

    /**
     * @description Delete
     */
    protected void delete(StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
        try {
            log.debug("<<<< ListServlet.delete ");
        	GenericUserSession userSession = SessionManager.getInstance().getSession(request);
            // gestAccess is called with the action name before deleting.
            userSession.gestAccess("ListServlet.delete");
            //Sauvegarder les modifs au cas ou		
            list.getManager().setAllFieldsValue(request);
            EditList el = (EditList) list;
            boolean selectedLineHasBeenDestroyed = false; 
            // delete is given the request and returns an int; a return of 1 clears the selection
            // and goes back to the first page, and any other value keeps them.
            selectedLineHasBeenDestroyed = el.delete(request) == 1;
            //reset de la ligne selectionnee qui a ?t? detruite
            if(selectedLineHasBeenDestroyed) {
                list.setSelectedIndex(-1);
                list.setCurrentPageIndex(0);
            }
            
            // A GOTO_PAGE request attribute overrides the page shown after DELETE, which otherwise
            // may be the master's page for a detail with DELETE_TARGET_FORM.
            if (!StringUtilities.getNString((String) request.getAttribute("GOTO_PAGE")).equals("")) {
                dispatchPage((String) request.getAttribute("GOTO_PAGE"), request, response);
            } else {
            	dispatchListAfterAction("DELETE", list, request, response);
            }
        } catch (Exception e) {
            throw new ServletException(e);
        }

    }

    /**
     * @description Undelete
     */
    protected void undelete(StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
        try {
            log.debug("<<<< ListServlet.undelete ");
        	GenericUserSession userSession = SessionManager.getInstance().getSession(request);
            // gestAccess is called with the action name before restoring.
            userSession.gestAccess("ListServlet.undelete");
            //Sauvegarder les modifs au cas ou		
            list.getManager().setAllFieldsValue(request);
            EditList el = (EditList) list;
            boolean selectedLineHasBeenDestroyed = false; 
            // As in delete, a return of 1 from undelete clears the selection and goes back to the
            // first page.
            selectedLineHasBeenDestroyed = el.undelete(request) == 1;
            
            //reset de la ligne selectionnee
            if(selectedLineHasBeenDestroyed) {
                list.setSelectedIndex(-1);
                list.setCurrentPageIndex(0);
            }
            
            if (!StringUtilities.getNString((String) request.getAttribute("GOTO_PAGE")).equals("")) {
                dispatchPage((String) request.getAttribute("GOTO_PAGE"), request, response);
            } else {
            	dispatchListAfterAction("UNDELETE", list, request, response);
            }
        } catch (Exception e) {
            throw new ServletException(e);
        }

    }

    /**
     * @description  Pagin demand?
     */
    protected void paging(StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
        try {
        	RequestManager param = new RequestManager(request);
//          Sauvegarder les modifs au cas ou		
            list.getManager().setAllFieldsValue(request);
            // PAGE_INDEX is passed to the list's paging method as the raw string; no parsing is
            // done here.
            String strNewPageIndex = param.getParameter("PAGE_INDEX");
            log.debug("<<<< ListServlet.paging - newPageIndex = '" + strNewPageIndex + "'");
            list.paging(strNewPageIndex, request, response);
            dispatchCurrentPage(list, list.getJspPage(), null, request, response);

        } catch (Exception e) {
            throw new ServletException(e);
        }
    }
    /**
     * @description Demand de modif du nombre de r?sultat
     */
    protected void pageResizing(StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
        try {
        	RequestManager param = new RequestManager(request);
//          Sauvegarder les modifs au cas ou		
            list.getManager().setAllFieldsValue(request);
            // PAGE_SIZE must be numeric; a missing or invalid value throws before the page size
            // changes.
            int nPageSize = Integer.parseInt(param.getParameter("PAGE_SIZE"));
            list.changePageSize(nPageSize, request, response);
            log.debug("<<<< ListServlet.paging - newPageSize = '" + list.getPageSize() + "'");
            dispatchCurrentPage(list, list.getJspPage(), null, request, response);

        } catch (Exception e) {
            throw new ServletException(e);
        }
    }

    /**
     * Builds a fresh list through WebFormManager, links it to its opener, runs preTreatment and
     * loads it unless "<ID_LIST>.LOAD_LIST" is posted as false. The method is static synchronized,
     * so loads from all sessions run one at a time.
     */
    public static synchronized StandardList loadList(String ID_LIST, HttpServletRequest request, HttpServletResponse response, boolean isEditable, WebForm openerWebForm) throws ServletException {
        try {
            log.debug("<<<< ListServlet.loadList - Begin - ID_LIST = '" + ID_LIST + "'");
            RequestManager param = new RequestManager(request);
            
            StandardList list = WebFormManager.getList(ID_LIST, isEditable, request);
            // An id not known to WebFormManager stops here with an exception naming list.xml.
            if (list == null)
                throw new Exception("L'objet ['" + ID_LIST + "'] n'est pas defini dans list.xml");

            if (openerWebForm != null) {
                TRow parent = null;
                if (openerWebForm instanceof StandardList) {
                    // For a list opener, a missing NR_ROW defaults to "-1", which selects the
                    // opener's base row; any other index selects that row. The opener's selection
                    // is set to the same row.
                    int nr_row = Integer.parseInt(StringUtilities.getEString(param.getParameter("NR_ROW"), "-1"));
                    if (nr_row == -1)
                        parent = ((StandardList) openerWebForm).getTTable().getBaseRow();
                    else
                        parent = ((StandardList) openerWebForm).getTTable().getVRow().get(nr_row);
                    ((StandardList) openerWebForm).setSelectedIndex(nr_row);
                    ((StandardList) openerWebForm).setRowSelected(parent);
                } else
                if (openerWebForm instanceof Form) {
                    // A Form opener passes its own row; any other opener gets an empty TRow as
                    // parent.
                    parent = ((Form) openerWebForm).getTRow();
                } else {
                	parent = new TRow();
                }
                
                // retrieveFields runs with the parent row before the opener links are set.
                list.retrieveFields(parent);
                
                list.setRowOpener(parent);
                list.setWebFormOpener(openerWebForm);
            }
            // preTreatment runs whether or not the list is loaded below.
            list.preTreatment(true, request, response);
          
            boolean loadList = StringUtilities.stringToBoolean(param.getParameter(ID_LIST + ".LOAD_LIST"), true);
            if (loadList) {
                String action = StringUtilities.getNString(param.getParameter("ACTION"));
                // LIST_SELECT and FOREIGN_ADD restrict the new list to values taken from an
                // opening form. That form is read from the session under
                // "<OPENER_WEBFORM_TYPE>_<OPENER_WEBFORM_ID>". For example, "LIST" and "CLIENTS"
                // give "LIST_CLIENTS", the key pushList uses.
                if (   action.equals("LIST_SELECT") || action.equals("FOREIGN_ADD")
                   ) {
                    String openerFieldID = StringUtilities.getNString(request.getParameter("OPENER_FIELD_ID"));
                    String openerFormID = StringUtilities.getNString(request.getParameter("OPENER_WEBFORM_ID"));
                    String openerTYPE = StringUtilities.getNString(request.getParameter("OPENER_WEBFORM_TYPE"));
                    log.debug("<<<< ListServlet.loadList - OPENER_WEBFORM_TYPE_OPENER_WEBFORM_ID = '" + openerTYPE + "_" + openerFormID + "'");
                    log.debug("<<<< ListServlet.loadList - OPENER_FIELD_ID = '" + openerFieldID + "'");
                    WebForm openerForm = (WebForm) request.getSession().getAttribute(openerTYPE + "_" + openerFormID);
                    if (openerForm != null) {
                        log.debug("<<<< ListServlet.loadList - webFormOpener = '" + openerForm.getID() + "'");

                        // OPENER_FIELD_ID gives both the field id used to find the opener field
                        // and a context suffix appended to the parameter names below.
                        String ctxFieldID = WebForm.getFieldID(openerFieldID);
                        String cntxt = WebForm.getCntxtField(openerFieldID);
                        FieldDB openerField = (FieldDB) openerForm.getBaseRow().getField(ctxFieldID);
                        String supplWhereClause = StringUtilities.getNString(openerField.getForeignList_whereClause());
                        if (!supplWhereClause.equals("")) {
                            log.debug("<<<< ListServlet.loadList - supplWhereClause => '" + supplWhereClause + "'");
                            list.setSupplWhereClause(supplWhereClause); //a remplacer par SupplFieldParam
                        }
                        for (int i=0; i<openerField.getVForeignList_whereClauseFields().size(); i++) {
                            Field f = openerField.getVForeignList_whereClauseFields().get(i);
                            if (!f.getID().equals("")) {
                                String value = "";
                                // The value source depends on the action. FOREIGN_ADD reads the
                                // opener's base-row field. LIST_SELECT reads the posted parameter
                                // "<openerFormID>.<fieldId><cntxt>"; for example opener F1, field
                                // COUNTRY and an empty suffix read "F1.COUNTRY".
                                if (action.equals("FOREIGN_ADD"))
                                    value = openerForm.getBaseRow().getField(f.getID()).getValue();
                                else
                                    value = StringUtilities.getNString(param.getParameter(openerFormID + "." + f.getID() + cntxt));
                                log.debug("<<<< ListServlet.loadList - supplWhereClause-param[" + f.getID() + "] = '" + openerForm.getID() + "' - value = '" + value + "'");
                                // The value goes both to the where-clause field and to the field
                                // with the same id in the new list's base row, when one exists.
                                f.setValue(value);
                                //revoir plutot => setWhereClause et pas SupplWhere
                                if (list.getBaseRow().getField(f.getID()) != null)
                                    list.getBaseRow().getField(f.getID()).setValue(value);
                            }
                        }
                        // The opener field's where-clause fields become the list's extra query
                        // parameters, holding the values just set.
                        list.setVSupplFieldParam(openerField.getVForeignList_whereClauseFields());
                    }
                }
                // Only lists that start loading are read from the database here. A
                // SUPPL_WHERE_CLAUSE request attribute replaces any extra clause taken from the
                // opener field.
                if (list.isStartLoading()) {
                	String supplWhereClause = StringUtilities.getNString((String) request.getAttribute("SUPPL_WHERE_CLAUSE"));
                	if (!supplWhereClause.equals(""))
                		list.setSupplWhereClause(supplWhereClause);
                    list.loadFromDB();
                    list.postTreatment(true, request, response);
                }
            } else {
            	//pour eviter le reloadFromDB s'il n'y a eu param
            	list.setStartLoading(false);
            }
                
            return list;

        } catch (Exception e) {
            log.error("<<<< ListServlet.loadList - EXCEPTION : '" + e.getMessage() + "'", e);
            throw new ServletException(e);
        } catch (Throwable t) {
            throw t;
        }

    }

    protected void openForeignList(StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
        try {
            log.debug("<<<< ListServlet.openForeignList");
            RequestManager param = new RequestManager(request);
            // The calling field and row number are stored on the list before the foreign list is
            // opened.
            String callerFieldID = param.getParameter("CALLER_ID_FIELD");
            String callerRowNumber = param.getParameter("NR_ROW");
            list.setCaller_field_id(callerFieldID);
            list.setCaller_nr_row(callerRowNumber);
            
            openForeign_treatment(list, callerFieldID, request, response);
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }
    
    protected void openForeignAdd(StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
        try {
            log.debug("<<<< ListServlet.openForeignAdd");
            RequestManager param = new RequestManager(request);
            // FOREIGN_ADD uses the list's configured field for foreign adds and no row number.
            String callerFieldID = list.getIdField_forForeign_add();
            list.setCaller_field_id(callerFieldID);
            list.setCaller_nr_row("");
            
            openForeign_treatment(list, callerFieldID, request, response);
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }

    protected void openForeign_treatment(StandardList list, String callerFieldID, HttpServletRequest request, HttpServletResponse response) throws ServletException {
        
        int i;
        FieldDB foreignValueField;
        String whereClause = "";
    
        try {
            RequestManager param = new RequestManager(request);

            log.debug("<<<< ListServlet.openForeign_treatment - CALLER_ID_FIELD = '" + list.getCaller_field_id() + "'");
            log.debug("<<<< ListServlet.openForeign_treatment - CALLER_NR_ROW = '" + list.getCaller_nr_row() + "'");

            //Sauvegarder les modifs au cas ou
            boolean hasChanged = list.getManager().setAllFieldsValue(request);
            log.debug("<<<< ListServlet.openForeign_treatment - Sauvegarde des changements sur la page principale : hasChanged = " + hasChanged);

            // The caller field's foreign list id names the list to open; it is loaded editable
            // with this list as opener.
            FieldDB callerField = (FieldDB) list.getTTable().getBaseRow().getField(callerFieldID);
            String strForeignIdList = callerField.getForeignIdList();
            log.debug("<<<< ListServlet.openForeign_treatment - foreignIdList = '" + strForeignIdList + "'");
            StandardList foreignList = loadList(strForeignIdList, request, response, true, list);
            foreignList.setWebFormOpener(list);
            
            // A caller field marked for a popup foreign list starts a new popup; otherwise the
            // foreign list copies this list's popup flag.
            if (callerField.isForeignListPopup()) {
                foreignList.setFirstInPopup(true);
                foreignList.setInPopup(true);
            } else {
                foreignList.setInPopup(list.isInPopup());
            }

            log.debug("<<<< ListServlet.openForeign_treatment - callerField.getValue() = '" + callerField.getValue() + "'");
            // When the caller field has a value, the foreign list is reloaded to the matching rows
            // only. Each ForeignField adds " AND <column> =  ? " and its value field as a bind
            // parameter, in the same order. Example: two foreign fields give " AND C1 =  ?  AND C2
            // =  ? " with two parameters. An empty value keeps the list as loadList loaded it.
            if (!callerField.getValue().equals("")) {
                List vSearchFieldParam = new ArrayList();
                for (i=0; i<callerField.getVForeignField().size(); i++) {
                    ForeignField ff = callerField.getVForeignField().get(i);
                    
                    foreignValueField = (FieldDB) list.getField(ff.getID());
                    log.debug("<<<< ListServlet.openForeign_treatment - [" + ff.getID() + ", '" + foreignValueField.getValue() + "']");

                    whereClause = whereClause + " AND " + ((FieldDB) foreignList.getTTable().getBaseRow().getField(ff.getList_PkField())).getName() + " =  ? ";

                    vSearchFieldParam.add(foreignValueField);
                }
                foreignList.setSearchFieldWhereClause(whereClause);
                foreignList.setVSearchFieldParam(vSearchFieldParam);

                foreignList.loadFromDB();
                
            }
            log.debug("<<<< ListServlet.openForeign_treatment : displayStandardListPage - End");
            // The foreign list is always shown with editListPage.jsp and the action FOREIGN_LIST.
            displayStandardListPage(foreignList, "editListPage.jsp", "FOREIGN_LIST", request, response);

        } catch (Exception e) {
            throw new ServletException(e);
        }
    }
    public void addSelected(StandardList list, HttpServletRequest request, HttpServletResponse response) throws Throwable {
        log.debug("<<<<<<<< ListServlet.addSelected...");
        RequestManager param = new RequestManager(request);
        // Posted values are stored before addSelected runs; this handler dispatches no page
        // itself.
        list.getManager().setAllFieldsValue(request);
        list.addSelected(request, response);
    }

    public static void pushList(StandardList list, String jspPage, String strAction, HttpServletRequest request, HttpServletResponse response) throws Exception {
        log.debug("<<<<<<<<<<<<<<< ListServlet.pushList(" + list.getID() + ")...");
        GenericUserSession userSession = SessionManager.getInstance().getSession(request);

        String idlist = list.getID();
        // The JSP argument and action apply only when the list has no JSP of its own. A master
        // list then uses masterListDetailsPage.jsp and the action OPEN_MASTER_LIST_DETAILS
        // instead.
        if (StringUtilities.getNString(list.getJspPage()).equals("")) {
        	if (list.isMasterList()) {
	            jspPage = "masterListDetailsPage.jsp";
	            strAction = "OPEN_MASTER_LIST_DETAILS";
        	}
        	list.setJspPage(jspPage);
        }
        
//      les d?tails restent en cache
        Enumeration e = list.getHsDetails().elements();
        while (e.hasMoreElements()) {
            Detail d = (Detail) e.nextElement();
            // Included details are given the list's JSP, so they are shown inside the list's page.
            if (d.isIncluded())
            	d.setJspPage(list.getJspPage());
        }

        // CURRENT_WEBFORM holds the list, and CURRENT_ID_WEBFORM the id it was stored under, which
        // may carry the "§§" suffix that service reads back on the next post.
        request.getSession().setAttribute("CURRENT_WEBFORM", list);
        idlist = pushList(list, idlist, request, userSession);
        request.getSession().setAttribute("CURRENT_ID_WEBFORM", idlist);

        // Same timestamp rule as for master-list details: set when the list is not cached or has
        // no timestamp yet.
        if (!list.isInCache() || list.isInCache() && list.getCurrentTimestamp().equals(""))
        	list.setCurrentTimestamp(""+(new java.util.Date()).getTime());

        // The navigation item is pushed last, after the session id of the list is known.
        userSession.push(new NavigationItem("LIST", idlist, list, strAction));
    }
    public static String pushList(WebForm wf, String idList, HttpServletRequest request, IGenericUserSession userSession) throws Exception {
        // When a list is already stored under this id and ALLOW_MULTIPLE_INSTANCE is true, the id
        // gets "§§" and the history size minus one. Example: history size 4 makes "CLIENTS" into
        // "CLIENTS§§3". Without the flag the new list replaces the stored one under the same key.
        if (request.getSession().getAttribute("LIST_" + idList) != null) {
            if (StringUtilities.stringToBoolean((String) wf.getCustomObjectParams("ALLOW_MULTIPLE_INSTANCE"), false) == true) {
                idList += "§§" + (userSession.getHistory().size() - 1);
                log.debug("<<<<<<<<<<<<< ListServlet.pushList - " + idList + " already exists in the stack => new id = '" + idList + "'");
            }
        }

        request.getSession().setAttribute("LIST_" + idList, wf);
        return idList;
    }
    public static void displayStandardListPage(StandardList list, String jspPage, String action, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // A GOTO_PAGE request attribute skips registering the list and forwards there instead.
        if (!StringUtilities.getNString((String) request.getAttribute("GOTO_PAGE")).equals("")) {
            dispatchPage((String) request.getAttribute("GOTO_PAGE"), request, response);
        } else {
			pushList(list, jspPage, action, request, response);
            log.debug(" <<<< ListServlet.displayStandardListPage - OK");
            // The list's own JSP, set by pushList when it was empty, is preferred over the page
            // argument.
            dispatchPage(StringUtilities.getEString(list.getJspPage(),jspPage), request, response);
        }
    }

}
