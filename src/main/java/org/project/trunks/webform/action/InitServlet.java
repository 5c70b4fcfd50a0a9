/*
 * Serves as the entry servlet of the web-form layer: it loads the XML form definitions at startup
 * and routes each request by its ACTION parameter. In service, a request first gets a
 * session-timeout check, then has its #name# parameters copied into the user session, then goes
 * through the generic pre-processing and history handling before an action is matched. Each
 * matched action calls a static open* helper that loads a list, master list, tree view, form or
 * complete form through WebFormManager, ListServlet, FormServlet or CompleteFormServlet and
 * dispatches its JSP. The helpers share state through the HTTP session, and openMasterList stores
 * the keys that MasterListServlet.selectMaster later reads. A request with no known action resets
 * the menu navigation and shows default.jsp.
 */
package org.project.trunks.webform.action;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.action.DefaultAction;
import org.project.trunks.exceptions.UserException;
import org.project.trunks.navigation.NavigationItem;
import org.project.trunks.navigation.Page;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.CompleteForm;
import org.project.trunks.webform.Form;
import org.project.trunks.webform.MasterList;
import org.project.trunks.webform.RequestManager;
import org.project.trunks.webform.StandardList;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.TreeView;
import org.project.trunks.webform.WebFormManager;

/**
 * Extends DefaultAction for the timeout check, pre-processing, history handling and page dispatch
 * used below; the open* helpers are static and take the request and response as arguments.
 */
public class InitServlet extends DefaultAction {

    private static final Log log = LogFactory.getLog(InitServlet.class);

    //final string page to display
    public static final String STANDARD_TREE_VIEW_PAGE = "standardTreeViewPage.jsp";

    //Actions
    public static final String NEW_FORM_ACTION = "NEW_FORM";

    public static final String LINK_DETAIL_ACTION = "LINK_DETAIL";
    public static String LINK_DETAIL_POPUP_ACTION = "LINK_DETAIL_POPUP";

    public static String DETAIL_ACTION = "DETAIL";

    public static String OPEN_CARD_ACTION = "OPEN_CARD";
    public static String OPEN_CARD_POPUP_ACTION = "OPEN_CARD_POPUP";

    public static final String FORM_PAGE = "standardFormPage.jsp";
    public static final String NEW_FORM_POPUP_ACTION = "NEW_FORM_POPUP";
    public static final String OPEN_NEW_FORM_ACTION = "OPEN_NEW_FORM";


    /**
     * All constants and variables
     */

	
	//constantes pour les actions
    public static final String OPEN_LIST_ACTION = "OPEN_LIST";
    /**
     * Values of the ACTION request parameter that service matches; OPEN_LIST and OPEN_LIST_POPUP
     * are matched case-sensitively, the others ignoring case.
     */
    public static final String OPEN_LIST_POPUP_ACTION = "OPEN_LIST_POPUP";
    public static final String OPEN_FORM_ACTION = "OPEN_FORM";
    public static final String OPEN_FORM_POPUP_ACTION = "OPEN_FORM_POPUP";
    public static final String OPEN_FORM_LIST_ACTION = "OPEN_FORM_LIST";
    public static final String OPEN_EDIT_LIST_ACTION = "OPEN_EDIT_LIST";
    public static final String OPEN_MASTER_LIST_DETAILS_ACTION = "OPEN_MASTER_LIST_DETAILS";
    public static final String OPEN_EDIT_LIST_POPUP_ACTION = "OPEN_EDIT_LIST_POPUP";
    public static final String OPEN_TREE_VIEW_ACTION = "OPEN_TREE_VIEW";
    public static final String OPEN_MASTER_LIST_ACTION = "OPEN_MASTER_LIST";
    public static final String OPEN_COMPLETE_FORM_ACTION = "OPEN_COMPLETE_FORM";
    public static final String OPEN_DETAIL_ACTION = "OPEN_DETAIL";
    public static final String OPEN_DETAIL_POPUP_ACTION = "OPEN_DETAIL_POPUP";
    //Action pour aller sur une page particuliere (sans passer par un formulaire ...
    public static final String DISPLAY_PAGE_ACTION = "DISPLAY_PAGE";
    public static final String FOREIGN_LIST_ACTION = "FOREIGN_LIST";

    //pages d'appel
    public static final String STANDARD_LIST_PAGE = "standardListPage.jsp";
    /**
     * Default master-list JSP, used by openMasterList when the loaded MasterList defines no page
     * of its own.
     */
    public static final String MASTER_LIST_PAGE = "masterListPage.jsp";
    public static final String MASTER_FORM_DETAILS_PAGE = "masterFormDetailsPage.jsp";
    public static final String MASTER_LIST_DETAILS_PAGE = "masterListDetailsPage.jsp";
    public static final String CARD_PAGE = "standardCardPage.jsp";
    public static final String MASTER_FORM_DETAIL_PAGE = "masterFormDetailPage.jsp";
    public static final String MASTER_LIST_DETAIL_PAGE = "masterListDetailPage.jsp";

    public static final String EDIT_LIST_PAGE = "editListPage.jsp";

      public static final String COMPLETE_FORM_PAGE = "completeFormPage.jsp";

    // COMPLETE FORM
    public static final String COMPLETE_FORM_SEQ_PAGE = "completeFormSeqPage.jsp";



	/**
	 * Init method of the servlet<br>
	 *
	 * @param config
	 * @throws ServletException
	 */
	public void init(ServletConfig config) throws ServletException {
		// super.init must run first, because getServletContext, used on the next line, relies on
		// the config stored by the parent.
		super.init(config);
		//Chargement des differents fichiers xml
		WebFormManager.loadXmlFiles(getServletContext().getRealPath(""), false);
	}

	/**
	 * Reloads the XML definitions from the web application root, passing true where init passes
	 * false; service calls this for the LOAD_XML_FILES action.
	 */
	protected void loadXmlFiles() {
		WebFormManager.loadXmlFiles(getServletContext().getRealPath(""), true);
	}

    /**
     * service method of the servlet<br>
     *
     * @param request The request.
     * @param response The response.
     * @throws IOException
     * @throws ServletException
     */
    public void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        try {
            RequestManager requestManager = new RequestManager(request);
            // The result is compared with equals below without a null check, so the ACTION value
            // must reach these tests as a non-null string.
            String action = StringUtilities.getNString(requestManager.getParameter("ACTION"));
    
            log.debug("\n\n<<<< InitServlet.service - Begin\n<<<< InitServlet.service ### ACTION = '" + action + "' ###");
            
            // This check comes before the session-timeout test, so the definitions can be
            // reloaded, and admin.jsp shown, even without a live session.
            if( action.equals("LOAD_XML_FILES")){
            	loadXmlFiles();
            	dispatchPage("admin.jsp", request, response);
            	return;
            }

            // The UserException is caught at the end of service, which then shows the time-out
            // page instead of the generic error page.
            if (isSessionTimeout(request)) {
                throw new UserException("Session timeout");
            }

            //recup de l'objet UserSession
            IGenericUserSession us = SessionManager.getInstance().getSession(request);

            //a ce niveau, ce qui est en #xxx# est considere comme un parametre de session
            //mis dans la table de hashage adequate
            Enumeration enumerate = request.getParameterNames();
            // Every request parameter whose name both starts and ends with '#' is stored in the
            // session's custom parameters under that same name. For example, "#CLIENT#" is stored
            // but "#CLIENT" is not. A lone "#" also passes both tests and is stored.
            while (enumerate.hasMoreElements()) {
                String str = (String)enumerate.nextElement();
                if (str.startsWith("#") && str.endsWith("#")) {
                    us.getHsCustomParams().put(str, requestManager.getParameter(str));
                }
            }
            //traitement generique    
            if (!super.preProcess(request, response)) {
                // When preProcess returns false, service stops here and dispatches no page of its
                // own.
                return;
            }
            // History handling runs only after the custom parameters are stored and pre-processing
            // has succeeded.
            specialTreatmentForHistory(request, response);

            //Traitement de certaines actions
            String idList = requestManager.getParameter("ID_LIST");
         
         	// Compared with equals, so "open_list" does not match here and falls through to the
         	// default page, while "open_edit_list" does match OPEN_EDIT_LIST below.
         	if ((action.equals(OPEN_LIST_ACTION))) {
                openStandardList(idList, request, response);
                return;
            }
            if ((action.equals(OPEN_LIST_POPUP_ACTION))) {
                openStandardListPopup(idList, request, response);
                return;
            }
            if ((action.equalsIgnoreCase(OPEN_EDIT_LIST_ACTION))) {
                openEditList(idList, request, response);
                return;
            }
            if ((action.equalsIgnoreCase(OPEN_EDIT_LIST_POPUP_ACTION))) {
                openEditListPopup(idList, request, response);
                return;
            }
            if ((action.equalsIgnoreCase(OPEN_MASTER_LIST_DETAILS_ACTION))) {
                openMasterListDetails(idList, request, response);
                return;
            }
            // Form actions read their identifier from ID_FORM rather than ID_LIST.
            String pageString;

            if ((action.equalsIgnoreCase(OPEN_NEW_FORM_ACTION))) {
                pageString = requestManager.getParameter("ID_FORM");
                openNewForm(pageString, request, response);
                return;
            }
            if ((action.equalsIgnoreCase(OPEN_FORM_ACTION))) {
                pageString = requestManager.getParameter("ID_FORM");
                openForm(pageString, request, response);
                return;
            }
            if ((action.equalsIgnoreCase(OPEN_FORM_POPUP_ACTION))) {
                pageString = requestManager.getParameter("ID_FORM");
                openFormPopup(pageString, request, response);
                return;
            }
            if ((action.equalsIgnoreCase(OPEN_FORM_LIST_ACTION))) {
                // OPEN_FORM_LIST always opens the form list outside a popup.
                openFormList(requestManager.getParameter("ID_FORM"), request, response, false);
                return;
            }

            if ((action.equalsIgnoreCase(OPEN_TREE_VIEW_ACTION))) {
                openTreeView(idList, request, response);
                return;
            }
            if ((action.equalsIgnoreCase(OPEN_MASTER_LIST_ACTION))) {
                openMasterList(idList, request, response);
                return;
            }
            if ((action.equalsIgnoreCase(OPEN_COMPLETE_FORM_ACTION))) {
                // Complete forms are identified by their own ID_CFORM parameter.
                String idcform = requestManager.getParameter("ID_CFORM");
                openCompleteForm( idcform, request, response);
                return;
            }
            
          // DISPLAY_PAGE pushes a navigation item wrapping the PAGE and LABEL parameters, then
          // dispatches the page descriptor's JSP page, without loading any form.
          if ((action.equalsIgnoreCase(DISPLAY_PAGE_ACTION))) {
               String jspPage = requestManager.getParameter("PAGE");
               String libelle = requestManager.getParameter("LABEL");
               log.debug("<<<<< InitServlet.service - page  = '" + jspPage + "'");

               Page pageDescriptor = new Page(jspPage, libelle);

                us.push(new NavigationItem("PAGE", pageDescriptor));

                dispatchPage(pageDescriptor.getJspPage(), request, response);
                return;
            }
            
            
            
            

            //nouvelle navigation
          us.initWhenMenu(request);
          // Reached when no action matched, including an empty ACTION. The user's navigation has
          // just been reset for a menu entry, and default.jsp is shown.
          dispatchPage("default.jsp", request, response);
              
        }catch (UserException ue) {
            // Only UserException, such as the session timeout above, leads to the time-out page.
            log.warn("<<<< InitServlet.service - USER EXCEPTION : " + ue.getMessage());
            dispatchTimeOutPage(request, response);
        }catch (Throwable e) {
            // Catching Throwable also collects the ServletException wrappers thrown by the open*
            // helpers, so their failures end on the message page along with the message text.
            log.error("<<<< InitServlet.service - EXCEPTION : " + e.getMessage(), e);
            displayMessagePage(request, response, "InitServlet.service", e.getMessage());
        }
    }//fin service

    /**
     * Ouvre une liste en mode consultation (pour un acces à partir du menu)<br>
     *
     * @param idList
     * @param request
     * @param response
     * @throws ServletException
     */
    public static void openStandardList(String idList, HttpServletRequest request, HttpServletResponse response) throws ServletException {
        // Read-only list: editable false, the standard list page and OPEN_LIST as the action
        // recorded for display.
        openList(idList, request, response, STANDARD_LIST_PAGE, false, OPEN_LIST_ACTION);
    }

    /**
     * Ouvre une liste en mode popup (en consultation)<br>
     *
     * @param idList
     * @param request
     * @param response
     * @throws ServletException
     */
    public static void openStandardListPopup(String idList, HttpServletRequest request, HttpServletResponse response) throws ServletException {
        // Same read-only setup as openStandardList, but through openListPopup, which flags the
        // list as a popup.
        openListPopup(idList, request, response, STANDARD_LIST_PAGE, false, OPEN_LIST_ACTION);
    }

    /**
     * Ouvre une liste en mode edition (depuis le menu)<br>
     *
     * @param idList
     * @param request
     * @param response
     * @throws ServletException
     */
    public static void openEditList(String idList, HttpServletRequest request, HttpServletResponse response) throws ServletException {
        // Editable list shown on the edit-list page, recorded with the OPEN_EDIT_LIST action.
        openList(idList, request, response, EDIT_LIST_PAGE, true, OPEN_EDIT_LIST_ACTION);
    }

    /**
     * Ouverture de la page des details d'une liste i.e. ecran compose d'une liste et du detail de la ligne choisie
     */
    public static void openMasterListDetails(String idList, HttpServletRequest request, HttpServletResponse response) throws ServletException {
        // Loads the list as editable and shows it on the master-list-details page, which shows the
        // list together with the detail of the chosen row.
        openList(idList, request, response, MASTER_LIST_DETAILS_PAGE, true, OPEN_MASTER_LIST_DETAILS_ACTION);
    }

    /**
     * Ouvre une liste en mode edition (popup)
     *
     * @param idList
     * @param request
     * @param response
     * @throws ServletException
     */
    public static void openEditListPopup(String idList, HttpServletRequest request, HttpServletResponse response) throws ServletException {
        // Editable popup variant of openEditList, with the same page and action.
        openListPopup(idList, request, response, EDIT_LIST_PAGE, true, OPEN_EDIT_LIST_ACTION);
    }

    /**
     * Ouverture d'une liste
     *
     * @param idList The id of the list to open.
     * @param editable If true list is editable else it is not.
     * @param jspPage The jsp page of the page responsible for displaying this list.
     */
    public static void openList(String idList, HttpServletRequest request, HttpServletResponse response, String jspPage, boolean editable, String action) throws ServletException {
        // Loads the list through ListServlet.loadList, passing null as its last argument, and then
        // has ListServlet render it on the given JSP with the given action. Any Throwable, errors
        // included, is wrapped in a ServletException for the caller.
        try {
            //On recupere l'objet session
            IGenericUserSession us = SessionManager.getInstance().getSession(request);

            // The session is fetched here only to log the user's login.
            log.info("<<<< InitServlet.openStandardList(" + idList + ") for (" + us.getLogin() + ")...");

            StandardList standardList = null;
            standardList = ListServlet.loadList(idList, request, response, editable, null);

            ListServlet.displayStandardListPage(standardList, jspPage, action, request, response);
        }catch (Throwable e) {
            log.error("<<<< InitServlet.openStandardList - EXCEPTION : '" + e.getMessage() + "'", e);
            throw new ServletException(e);
        }
    }

    /**
     * Ouverture en mode popup<br>
     *
     * @param idList
     * @param editable
     * @param jspPage
     * @throws ServletException
     */
    public static void openListPopup(String idList, HttpServletRequest request, HttpServletResponse response, String jspPage, boolean editable, String action) throws ServletException {
        // Unlike openList, this does not fetch the user session, and both popup flags are set
        // before the page is displayed.
        StandardList standardList = null;

        try {
            standardList = ListServlet.loadList(idList, request, response, editable, null);
            //c'est une popup
            standardList.setInPopup(true);
            // Both flags are set to true on every popup opening, so the display code can tell that
            // this is the first page shown in the popup.
            standardList.setFirstInPopup(true);

            //affichage de la page
            ListServlet.displayStandardListPage(standardList, jspPage, action, request, response);
        } catch (Exception e) {
            // Only Exception is caught here, so an Error thrown while loading passes through
            // without being wrapped.
            log.error("<<<< InitServlet.openListPopup - EXCEPTION : '" + e.getMessage() + "'", e);
            throw new ServletException(e);
        }
    }

    /**
     * Pour charger une 'master list'<br>
     */
    public static void openMasterList(String idMaster, HttpServletRequest request, HttpServletResponse response) throws ServletException {
        // Looks up the master list and defaults its JSP page, then stores it in the session,
        // pushes it on the navigation stack, selects row 0 and dispatches its page.
        MasterList masterListForm = null;

        String jspPage = "";

        try {
            log.debug(" <<<< InitServlet.openMasterList - Begin - ID_MASTER = '" + idMaster + "'");

            //On recupere l'objet session
            IGenericUserSession us = SessionManager.getInstance().getSession(request);

            //Recuperation de la masterListForm
            masterListForm = WebFormManager.getMasterList(idMaster, request);
            // A null result means the identifier has no definition, and the exception message
            // names the identifier.
            if (masterListForm == null) {
                throw new Exception("L'objet ['" + idMaster + "'] n'est pas defini dans master.xml");
            }

            // A null page and an empty page are handled alike here, so the standard
            // MASTER_LIST_PAGE applies to both.
            jspPage = StringUtilities.getNString(masterListForm.getJspPage());

            //Si la jspPage n'a pas ete defini c'est la jsp standard qu'il faut utiliser
            if (jspPage.equals("")) {
                // The page is written back onto the object, so the dispatch below and later
                // selections in MasterListServlet use the same page.
                masterListForm.setJspPage(MASTER_LIST_PAGE);
            }

            //Mise a jour de l'objet de session
            request.getSession().setAttribute("CURRENT_WEBFORM", masterListForm);

            //Recuperation de la masterListForm...
            request.getSession().setAttribute("CURRENT_ID_MASTER", idMaster);
            // MasterListServlet.selectMaster reads CURRENT_ID_MASTER and then this key to find the
            // list again. For example, idMaster "ORDERS" is stored under "MASTER_ORDERS". Both
            // attributes must be set before a SELECT request arrives.
            request.getSession().setAttribute("MASTER_" + idMaster, masterListForm);

            // The navigation entry keeps the identifier, the object and OPEN_MASTER_LIST so the
            // history can return to this list.
            us.push(new NavigationItem("MASTER", idMaster, masterListForm, OPEN_MASTER_LIST_ACTION));

            // Next, row index 0 is selected before dispatch, so the page opens on the first
            // element. MasterListServlet later replaces that index with the MASTER_INDEX
            // parameter.
            log.debug(" <<<< InitServlet.openMasterList - OK");

            //Chargement de l'objet selectionne...deplacement du curseur et retour de l'objet form
            masterListForm.getDetailObject(0, request);

            //JSP page
            dispatchPage(masterListForm.getJspPage(), request, response);

        } catch (Exception e) {
            log.error("<<<< InitServlet.openMasterList - EXCEPTION : '" + e.getMessage() + "'", e);
            throw new ServletException(e);
        }
    } //fin openMasterList(ID) recuperation du MasterList
    
    /**
     * Traite un formulaire complexe
     *
     * @param idCompleteForm
     * @param request
     * @param response
     */
    public static void openCompleteForm(String idCompleteForm, HttpServletRequest request, HttpServletResponse response) throws ServletException {
        // Loading and registering are both left to CompleteFormServlet; this method only adds
        // logging, the page dispatch and the wrapping of exceptions.
        try {
            log.debug(" <<<< InitServlet.openCompleteForm - Begin - ID_CFORM = '" + idCompleteForm + "'");
            //Recuperation de l'objet CompleteForm
            CompleteForm cform = CompleteFormServlet.loadCompleteForm(idCompleteForm, request);

            // Registration must happen before dispatch, because the JSP shown next is the one held
            // by the registered complete form.
            CompleteFormServlet.pushCompleteForm(cform, request);

            log.debug(" <<<< InitServlet.openCompleteForm - OK");

            dispatchPage(cform.getJspPage(), request, response);
        } catch (Exception e) {
            log.error("<<<< InitServlet.openCompleteForm - EXCEPTION : '" + e.getMessage() + "'", e);
            throw new ServletException(e);
        }
    }
	
   /**
     * Traitement d'une arbo view (TreeView)<br>
     *
     * @param idTreeView
     * @param request
     * @param response
     * @throws ServletException
     */
    public static void openTreeView(String idTreeView, HttpServletRequest request, HttpServletResponse response) throws ServletException {
        // Loads the tree-view definition, applies any extra where clause, reads its data from the
        // database and renders it with the list display code on the tree-view page.
        TreeView treeView = null;
        try {
            log.debug(" <<<< InitServlet.openTreeView - Begin - ID_TREE_VIEW = '" + idTreeView + "'");
            //Recuperation requete
            RequestManager requestManager = new RequestManager(request);

            //Recuperation de l'objet TreeView
            treeView = WebFormManager.getTreeView(idTreeView, request);
            // A missing definition becomes an exception, which is then wrapped in the
            // ServletException below.
            if (treeView == null) {
                throw new Exception("L'objet ['" + idTreeView + "'] n'est pas defini dans treeView.xml");
            }

            //Renseignement du where complementaire
            String where = StringUtilities.getNString((String) request.getAttribute("SUPPL_WHERE_CLAUSE"));
            // SUPPL_WHERE_CLAUSE is read from request attributes, not parameters, so it only takes
            // effect when code earlier in the same request has set it.
            if (!where.equals("")) {
                treeView.setSupplWhereClause(where);
            }

            //Chargement de la treeview
            treeView.loadFromDB();

            //affichage
            ListServlet.displayStandardListPage(treeView, STANDARD_TREE_VIEW_PAGE, OPEN_TREE_VIEW_ACTION, request, response);

        } catch (Exception e) {
            log.error("<<<< InitServlet.openTreeView - EXCEPTION : '" + e.getMessage() + "'");
            throw new ServletException(e);
        }
    }

    /**
     * Ouverture d'une liste en consultation de formulaire<br>
     *
     * @param idFormList
     * @param request
     * @param response
     * @param inPopup
     * @throws ServletException
     */
    public static void openFormList(String idFormList, HttpServletRequest request, HttpServletResponse response, boolean inPopup) throws ServletException {
        // Two nested try blocks. The inner one turns any loading failure into a form that carries
        // an error message, so the page can still be shown. The outer one wraps failures of the
        // push or dispatch in a ServletException.
        try {
            log.debug(" <<<< InitServlet.openFormList - Begin - ID_FORM_LIST = '" + idFormList + "'");
            Form formForm = null;

            try {
                RequestManager requestManager = new RequestManager(request);

                //Recuperation de l'objet Form
                formForm = WebFormManager.getForm(idFormList, request, true, null);
                // The exception thrown for a null result is caught by the inner handler, which
                // then builds an empty Form to carry the message.
                if (formForm == null) {
                    throw new Exception("L'objet ['" + idFormList + "'] n'est pas defini dans form.xml");
                }

                //S'il n'y a pas d'erreur
                if (StringUtilities.getNString(formForm.getErrorMessage()).equals("")) {
                    //Renseignement du where complementaire
                    String where = StringUtilities.getNString((String) request.getAttribute("SUPPL_WHERE_CLAUSE"));
                    // Same optional extra where clause as in openTreeView, applied before the list
                    // is loaded.
                    if (!where.equals("")) {
                        formForm.setSupplWhereClause(where);
                    }

                    //Chargement de la liste en base
                    formForm.loadListFromDB();

                    // The value taken from the first row of the freshly loaded list decides
                    // whether a row is loaded or an empty form is prepared.
                    String currList = formForm.getValueOfFirstOfList();

                    // An empty value, meaning an empty list, prepares the form for a new row
                    // instead of reading one from the database.
                    if (currList.equals("")) {
                        //Liste vide : formulaire pour une nouvelle ligne
                        formForm.loadForNewRow();
                    }else {
                        // A non-empty value is passed to StringUtilities.parseString with "@" as
                        // the separator, and the result identifies the row to load.
                        formForm.loadFromDB(StringUtilities.parseString(currList, "@"));
                    }
                }

                //Positionnement du flag
                formForm.setInPopup(inPopup);
            } catch (Exception e) {
                // The error is logged without its stack trace, and processing continues with an
                // error form instead of failing.
                log.error("InitServlet.openFormList - EXCEPTION : '" + e.getMessage() + "'");

                // formForm is still null when getForm threw or returned null; a blank Form is
                // created so that pushForm and dispatch have an object.
                if (formForm == null) {
                    formForm = new Form();
                }

                // When an exception interrupted loading, setInPopup was skipped, so the popup flag
                // keeps whatever value the form already had.
                formForm.setErrorMessage(e.getMessage());
            }

            // Pushes the form with true and the OPEN_FORM_LIST action, in both the success and the
            // error case, before the JSP is chosen.
            FormServlet.pushForm(formForm, true, OPEN_FORM_LIST_ACTION, request, response);

            log.debug(" <<<< InitServlet.openFormList - End");

            //affichage JSP
            FormServlet.dispatchPage(formForm, null, request, response);
        } catch (Exception e) {
            log.error("InitServlet.openFormList - GENERAL EXCEPTION : '" + e.getMessage() + "'");
            throw new ServletException(e);
        }
    }

 
    /**
     * Opens the form with an empty TRow and true, leaving the loading and dispatch to
     * FormServlet.openForm.
     */
    public static void openForm(String idform, HttpServletRequest request, HttpServletResponse response) throws ServletException{
        try{
        FormServlet.openForm(new TRow(), idform, true, request, response);
        } catch (Exception e) {
            log.error("InitServlet.openForm - GENERAL EXCEPTION : '" + e.getMessage() + "'");
            throw new ServletException(e);
        }
    }

 
    /**
     * Popup variant, using the FormServlet.openForm overload with two extra true flags; its log
     * label reads openForm.
     */
    public static void openFormPopup(String idform, HttpServletRequest request, HttpServletResponse response) throws ServletException{
        try{
        FormServlet.openForm(new TRow(), idform, true, true, true, request, response);
        } catch (Exception e) {
            log.error("InitServlet.openForm - GENERAL EXCEPTION : '" + e.getMessage() + "'");
            throw new ServletException(e);
        }
    }
    
    /**
     * Passes null for the first and fourth arguments and an empty TRow, so
     * FormServlet.dispatchNewForm builds and shows a blank form for idform.
     */
    public static void openNewForm(String idform, HttpServletRequest request, HttpServletResponse response) throws ServletException{
        try{
        FormServlet.dispatchNewForm(null, idform, new TRow(), null, request, response);
        } catch (Exception e) {
            log.error("InitServlet.openNewForm - GENERAL EXCEPTION : '" + e.getMessage() + "'");
            throw new ServletException(e);
        }
    }

}//fin InitServlet.java
