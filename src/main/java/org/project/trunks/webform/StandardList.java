/*
 * Builds and runs a read-only, configurable web list from an XML description. initList reads the
 * list's attributes and child elements, or takes them from a parent list named by EXTENDS, then
 * builds the TTable from the configured columns and seeds search clauses from default search
 * values. fillTable hands query work to WebFormDBManager with the gathered field, supplementary
 * and search parameters, then clears the selection, returns to page 0 and stores sums for BAR
 * fields. search() reads the criteria from the request through initSearch and
 * treatSearchFieldParam before filling again; lists with no table are filtered in memory from a
 * kept copy of the rows instead. Selection methods copy the chosen row's values into the opening
 * form or edit list, master lists load the current tab's detail from the selected row, and report,
 * XML and JSON export all read the same TTable rows.
 */
package org.project.trunks.webform;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.action.DefaultAction;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.connection.WebFormDBManager;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldDB;
import org.project.trunks.data.FieldKind;
import org.project.trunks.data.ForeignField;
import org.project.trunks.data.GroupField;
import org.project.trunks.data.RetrieveField;
import org.project.trunks.data.SearchField;
import org.project.trunks.data.WebFieldHelper;
import org.project.trunks.exceptions.GeneralException;
import org.project.trunks.exceptions.MessageUserException;
import org.project.trunks.factory.DataObjectFactory;
import org.project.trunks.filter.ThreadLocalHashtable;
import org.project.trunks.generation.Footer;
import org.project.trunks.generation.GenXml;
import org.project.trunks.generation.Report;
import org.project.trunks.report.GenericListReport;
import org.project.trunks.user.GenericUserSession;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.LabelValueBean;
import org.project.trunks.utilities.ListUtil;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.action.DetailServlet;
import org.project.trunks.webform.action.InitServlet;
import org.project.trunks.webform.dto.TFieldDTO;
import org.project.trunks.webform.dto.TRowDTO;
import org.project.trunks.xml.XmlObject;

/**
 * Description d'un objet list.
 * 
 */
public class StandardList extends WebForm implements IGeneralDataList,IJSONSerializable
{
	/**
	 * Static logger shared by every list instance; setLog replaces it for all of them, not just
	 * one.
	 */
	private static Log log = LogFactory.getLog(StandardList.class);

	/**
	 * Application property key for keeping the page size in a cookie; initList and changePageSize
	 * also check the key prefixed with the list ID, which can turn the feature off for one list.
	 */
	protected static final String KEEP_STATE_PAGE_RESIZER = "KEEP.STATE.PAGE_RESIZER";

	/**
	 * Set from MASTER_LIST (default false); when true, postInitWebForm leaves jspPage alone,
	 * getClassNameForRow highlights the selected row, and postTreatment can auto-select the first
	 * row.
	 */
	boolean bMasterList;

	/**
	 * Objet Table associé à la liste. Une liste provenant de la base est toujours
	 * liée à une table. Une liste provenant de la mémoire est associée à une table
	 * créée par initialisation.
	 */
	protected TTable tTable;
	/**
	 * Ligne sélectionnée dans la liste. Si la liste est multi-selection, elle
	 * pointe vers la dernière ligne selectionnée par l'utilisateur ( le détail ou
	 * le formulaire correspondra à cette ligne )
	 */
	protected TRow rowSelected;
	/**
	 * Only read and written through its accessors here; the selection methods of this class work
	 * with selectedIndex instead.
	 */
	protected int rowSelectedIndex;
	protected TRow rowWhichHasJustBeenSaved;
	/**
	 * ID of the base field used by the last sort; sort compares the next request with it to flip
	 * direction, and fillTable reapplies it after a reload when asked to resort.
	 */
	protected String sortExpression;
	/**
	 * Direction of the current sort; sort resets it to true for a new column and flips it when the
	 * same column is sorted again.
	 */
	protected boolean ascending = true;
	protected boolean bCard = false;
	protected boolean bAddPopup = false;
	protected boolean bNewPopup = false;
	protected boolean bEditPopup = false;
	protected boolean bCardPopup = false;
	protected boolean bSortable = true;
	/**
	 * The initial value is true, but initListPropertiesAndFields sets it to false when DB_SORT is
	 * absent, so XML lists sort in memory by default.
	 */
	protected boolean bDBSort = true;
	protected boolean bItemSelection = false;
	protected boolean bAddMemory = false;
	/**
	 * The initial value is true, but the XML path uses false when ADD_FOOTER_OUT is absent.
	 */
	protected boolean bAddFooterOut = true;
	protected boolean bAddFooterInTable = false;
	protected boolean bAddFooter = false;
	protected boolean bAddLabels = true;
	/**
	 * Parsed from NB_LINE_ADD_LABELS; a value that does not parse is logged and this stays at 1.
	 */
	protected int nbLineAddLabels = 1;
	protected boolean bHeaderOut = true;
	protected boolean bHasHeader = true;
	/**
	 * Une liste peut calculer des sous-totaux. Chaque champ est identifie par son
	 * id ( cet attribut permet de retrouver la description dans list.xml )
	 */
	protected List vXoSUM;
	/**
	 * Read from SUM_OUT (default true) and carried into copies by makeCopy.
	 */
	protected boolean bSumOut = true;
	/**
	 * Maps a field ID to a Double holding the sum of that column; fillTable refreshes it for BAR
	 * fields, and processReportData swaps it out while it exports all rows.
	 */
	protected Hashtable hsSumByField;
	/**
	 * Cet attribut permet si besoin de desactiver le chargement decalenche en mode
	 * RECHERCHE. ( Inutile si le nombre de controles appliqués pour les attributs
	 * de la table est suffisant pour eviter un trop d'enregistrements )
	 */
	protected boolean startLoading = true;
	/**
	 * Ligne selectionnee dans la liste.
	 */
	protected int selectedIndex = -1;
	/**
	 * JSP taken from ADD_JSP; an extending list inherits the parent's value when its own is empty.
	 */
	protected String jspAddFooter;
	protected String jspAddPopup;
	protected String addFooterLegend;
	protected boolean bAddFooterFieldSet;
	/**
	 * Read from MESSAGE_ID_FIELD; an extending list inherits the parent's value when its own is
	 * empty.
	 */
	protected String idField_forMessage;
	/**
	 * ID of the field in this list whose foreign list, when a row is picked, triggers an immediate
	 * add (see selectItem and addSelected).
	 */
	protected String idField_forForeign_add;
	/**
	 * Visible fields of the editable kinds listed in initList; chooseVisibleFields toggles them
	 * and processReportData uses them to decide what gets printed.
	 */
	protected List vChooseVisibleFields;
	/**
	 * Column count for the field chooser; a value in NB_COL_CHOOSE_VISIBLE_FIELDS that does not
	 * parse falls back to 5.
	 */
	protected int nbColChooseVisibleFields = 5;
	/**
	 * Read from the MASTER_FIELD_ID child element, not from an attribute.
	 */
	protected String masterFieldId;
	/**
	 * Defaults to the list's own ID when ID_FORM is blank; idCForm follows the same rule.
	 */
	protected String idForm;
	protected String idCForm;
	protected String idCard;
	protected String popup_width;
	protected String popup_height;
	/**
	 * Read from RETRIEVE_ALL; processReportData sets it to true for the length of an export-all
	 * refetch and back to false afterwards.
	 */
	protected boolean bRetrieveAll;
	protected boolean hasChooseVisibleFields;
	/**
	 * When true, postTreatment selects row 0 of a non-empty master list.
	 */
	protected boolean ynSelectFirstMaster;
	/**
	 * Permet d'afficher ou pas le message "xx enregistrements trouvés" 
	 */
	protected boolean bhasSearchDone = false;

	/**
	 * Cet attribut contient les valeurs du pageResizer controls 5,10,15,20,25,.... 100
	 */
	protected String[] nrPageResizer = {};

	//
	//Rupture
	//
	protected List vGroupField;
	/**
	 * Maps a group-by ID to its GroupField; in an extending list the parent's entries are copied
	 * first, so any own entry with the same key replaces them.
	 */
	protected Hashtable hsDefaultGroupField;

	//
	//Memory 
	//
	protected List<TRow> allRowsBeforeFilter = null;

	//
	//PAGING
	//
	protected boolean hasPaging;
	/**
	 * When true the page can offer the sizes in nrPageResizer; changePageSize applies a chosen
	 * size.
	 */
	protected boolean hasPageResizer;
	/**
	 * Rows per page; read from PAGE_SIZE, or from the page-size cookie in initList, and used as
	 * the divisor in setPageIndexForRowIndex and process.
	 */
	protected int pageSize;
	/**
	 * Zero-based page shown; fillTable resets it to 0 and process puts back the earlier value when
	 * that page still exists.
	 */
	protected int currentPageIndex;
	
	/**
	 * Read from ROW_NUMBER (default true); an extending list inherits the parent's value.
	 */
	protected boolean hasRowNumber;
	//
	//***************************************************************
	//

	/**
	 * Constructeur de la classe.
	 */
	public StandardList()
	{
		// vXoSUM starts as an empty list so initExtendedList can append the parent's SUM entries;
		// the non-extended path replaces it with the XML's SUM children.
		vXoSUM = new ArrayList();
		hsSumByField = new Hashtable();
	}
	/**
	 * Fixed type tag for list objects.
	 */
	public java.lang.String getType() {
		return "LIST";
	}
	/**
	 * Constructeur
	 */
	public StandardList(XmlObject xo, HttpServletRequest request)
	{
		// Runs the no-argument constructor first so vXoSUM and hsSumByField exist before initList
		// fills them.
		this();
		initList(xo, request);
	}
	public StandardList(XmlObject xo, HttpServletRequest request,String directory)
	{
		this();
		// xmlDirectory is assigned before initList, so it is already in place while the list
		// initialises.
		xmlDirectory = directory;
		initList(xo, request);
	}
	public StandardList(XmlObject xo, HttpServletRequest request,
			String directory, WebFormOptions opts)
	{
		this();
		xmlDirectory = directory;
		// Options are stored before initList; process later reads them to decide whether SELECT
		// fields load their values.
		options = opts;
		initList(xo, request);
	}
	
	/**
	 * Drops references held by the list and empties the in-memory snapshot before handing over to
	 * the base finalize.
	 */
	public void finalize() throws java.lang.Throwable {
		tTable = null;
		sortExpression = null;
		idForm = null;
		idCForm = null;
		idCard = null;
		popup_width = null;
		popup_height = null;
		jspAddPopup = null;
		jspAddFooter = null;
		addFooterLegend = null;
		vXoSUM = null;
		hsSumByField = null;
		rowSelected = null;
		idField_forMessage = null;
		vChooseVisibleFields = null;
		idField_forForeign_add = null;
		nrPageResizer = null;
		rowWhichHasJustBeenSaved = null;
		//****************************
		//Rupture 
		//****************************
		vGroupField = null;
		hsDefaultGroupField = null;
		
		//****************************
		//Memory 
		//****************************
		if (allRowsBeforeFilter != null)
		{
			// The snapshot list is emptied before the reference is dropped, so rows it shares with
			// other holders are no longer reachable through it.
			allRowsBeforeFilter.clear();
			allRowsBeforeFilter = null;
		}
		super.finalize();
	}

	
	
	//--------------------------------------------------o 
	// 
	// Initialisation de l'objet StandardList. 
	//
	//
	//-------------------------------------------------->
	/**
	 * Initialisation de l'objet liste via le xmlObject associé.
	 */
	public void initList(XmlObject xo, HttpServletRequest request)
	{
		// Nothing is thrown out of this method: every failure is caught below and left in
		// errorMessage, so callers must check errorMessage after construction.
		try
		{
			// Clears per-initialisation state so a list initialised again does not keep old search
			// clauses or parameters.
			errorMessage = "";
			vSearchFieldParam = new ArrayList();
			vInnerSearchFieldParam = new ArrayList();
			searchFieldWhereClause = "";
			innerSearchFieldWhereClause = "";
			// A provisional empty table keyed by the XML ID; it is replaced once the columns are
			// known.
			tTable = new TTable(xo.getID(), new Field[0]);
			currentPageIndex = 0;
			vGroupField = new ArrayList();
			hsDefaultGroupField = new Hashtable();
			// Base WebForm initialisation runs first; the EXTENDS branch below then decides where
			// the list's own properties come from.
			init(xo, new WebFieldHelper(this, request));
			
			// An empty EXTENDS reads everything from this XML; otherwise the named parent list
			// supplies the defaults.
			String listObject = StringUtilities.getNString(xo.getAttributeValue("EXTENDS"));
			if (listObject.equals(""))
			{
				initListPropertiesAndFields(xo, request);
			}
			else
			{
				initExtendedList(xo, listObject, request);
			}
			// The real table is built only now, from vColumn, once the fields have been set up by
			// one of the two branches above.
			tTable = new TTable(ID, Field.listToArray(vColumn));

			IGenericUserSession session = SessionManager.getInstance().getSession(request);
			String language = session == null ? "" : session.getLanguage();
			// One database manager serves every search field below; session may be null, in which
			// case the language is empty.
			WebFormDBManager dbm = new WebFormDBManager(connect_id, language, ID, session);
			
			//Add searchFields in TField stuff
			for (int i = 0; i < rowSearchField.getFields().length; i++)
			{
				final SearchField searchField = (SearchField) rowSearchField.getFields()[i];
				StringBuffer innerPart = new StringBuffer();
				
				if (StringUtilities.stringToBoolean((String) searchField.getHsCustomObjectParams().get("IS_SF_GROUP")))
				{
					boolean bFirst = false;
					int nbSubSfs = 0;
					for (int j = 0; j < rowSearchField.getFields().length; j++)
					{
						final SearchField searchFieldInnerLoop = (SearchField) rowSearchField.getFields()[j];
						if (StringUtilities.getNString((String) searchFieldInnerLoop.getHsCustomObjectParams().get("SF_GROUP")).equals(searchField.getID()))
						{
							innerPart = new StringBuffer();
							// Each member's default value goes through replaceValue before being
							// treated as a criterion.
							WebFieldHelper cFieldHelper = new WebFieldHelper(session);
							String sDefaultValue = searchFieldInnerLoop.getDefaultSearchValue();
							sDefaultValue = cFieldHelper.replaceValue(sDefaultValue,searchFieldInnerLoop.getDefaultSearchValue(), "DEFAULT_SEARCH_VALUE");
							// A return of 1 is the only case in which treatSearchFieldParam writes
							// a fragment into innerPart: a boolean custom-expression member whose
							// value is true.
							boolean bAdded = (treatSearchFieldParam((searchFieldInnerLoop), sDefaultValue, null, dbm,true,innerPart) == 1);
							if (bAdded)
							{
								if (!innerPart.toString().equals(""))
								{
									nbSubSfs++;
									// The first contributing member opens the bracket with AND;
									// later ones join with OR.
									if (nbSubSfs == 1)
									{
										addInnerSearchFieldWhereClause(" AND ( " + innerPart.toString());
										bFirst = true;
									}
									else
										addInnerSearchFieldWhereClause(" OR " + innerPart.toString());
								}
							}
						}
					}

					// The bracket is closed only if it was opened, so a group whose members
					// produce nothing adds no SQL at all.
					if (nbSubSfs > 0 && bFirst)
						addInnerSearchFieldWhereClause(" ) ");
				}
				else
				{
					// Group members are visited here too, but with isGroup false
					// treatSearchFieldParam skips them because their SF_GROUP is set.
					if (searchField.getName() != null)
					{
						WebFieldHelper cFieldHelper = new WebFieldHelper(session);
						String sDefaultValue = cFieldHelper.replaceValue(searchField.getDefaultSearchValue(),searchField.getDefaultSearchValue(), "DEFAULT_SEARCH_VALUE");
						log.debug("<<<<< StandardList.initList - before calling treatSearchFieldParam("+searchField.getID()+")...");
						log.debug("<<<<< ---------------------------- this.ID = "+this.ID + " -- "+this.getID_start());

						
						// Defaults apply only when this list is the starting list or no start ID
						// is set. When child C extends parent P, P gets ID_start = C, so P skips
						// its own defaults and C applies them once.
						if (ID.equals(getID_start()) || StringUtilities.getNString(getID_start()).equals(""))
							treatSearchFieldParam(searchField, sDefaultValue, null, dbm,false,innerPart);
					}
				}
			}

			//Put in session  
			for (int i = 0; i < rowSearchField.getFields().length; i++)
			{
				SearchField searchField = (SearchField) rowSearchField.getFields()[i];
				if (StringUtilities.stringToBoolean((String) searchField.getCustomObjectParams("PUT_SESSION")))
				{
					if (!searchField.getValue().equals(""))
						session.getHsCustomParams().put("#"+searchField.getID()+"#", searchField.getValue());
				}
			}

			
			// Inner (custom-expression) parameters are placed ahead of the ordinary search
			// parameters in one list, and both fields then refer to that same list; addFilters
			// relies on that identity.
			vInnerSearchFieldParam.addAll(vSearchFieldParam);
			vSearchFieldParam = vInnerSearchFieldParam;

			//Initialisation des champs visibles
			vChooseVisibleFields = new ArrayList();
			// Collects visible columns of the kinds a user can toggle for display; other kinds
			// never appear in the chooser.
			Field field = null;
			for (int i = 0; i < vColumn.size(); i++)
			{
				field = (Field) vColumn.get(i);
				if (field.isVisible() && (field.getKind().equals(FieldKind.LABEL)
						|| field.getKind().equals(FieldKind.TEXTFIELD)
						|| field.getKind().equals(FieldKind.TEXTAREA)
						|| field.getKind().equals(FieldKind.SELECT)
						|| field.getKind().equals(FieldKind.PICK_UP)
						|| field.getKind().equals(FieldKind.MS_PICK_UP)
						|| field.getKind().equals(FieldKind.LIST_VAL)
						|| field.getKind().equals(FieldKind.PASSWORD)
						|| field.getKind().equals(FieldKind.CHECKBOX)
						|| field.getKind().equals(FieldKind.TOGGLE)
						|| field.getKind().equals(FieldKind.PASSWORD)))
				{
					vChooseVisibleFields.add(field);
				}
			}

			//				replace page size with cookie value for this context
			{
				// The cookie overrides pageSize only when the global KEEP_STATE_PAGE_RESIZER
				// property is true (default false) and the per-list "ID.KEEP.STATE.PAGE_RESIZER"
				// property is not false (default true). A cookie value that does not parse is
				// logged and the XML page size stays; hasPaging is not changed here.
				RequestManager rManager = new RequestManager(request);
				if (StringUtilities.stringToBoolean(ApplicationProperties.getProperty(KEEP_STATE_PAGE_RESIZER),false))
				{
					if (StringUtilities.stringToBoolean(ApplicationProperties.getProperty(ID+"."+KEEP_STATE_PAGE_RESIZER),true))
					{
						// Cookie name is CODE_PROJET + "." + list ID + ".STATE.PAGE_RESIZER", the
						// same name changePageSize writes.
						String cookieNameRef = ApplicationProperties.getProperty("CODE_PROJET")+"."+ID+".STATE.PAGE_RESIZER";
						Cookie c = rManager.getCookie(cookieNameRef);
						if (c != null)
						{
							String cookievalue = c.getValue();
							try
							{
								this.pageSize = Integer.parseInt(cookievalue);
							}catch(java.lang.Throwable t)
							{
								log.error(" StandardList.initList - EXCEPTION[retrieve cookie '"+cookieNameRef+"'] : '" + t.getMessage() + "'");
							}
						}
					}
				}
			}

			// The group-by clause is built only after the fields exist, because buildGroupByClause
			// looks up each open group's base field.
			groupByClause = buildGroupByClause();
			
			// Runs last so the default JSP page is chosen with the final master-list flag.
			postInitWebForm(request);
		}
		catch (MessageUserException muex)
		{
			// User-facing exceptions give a localised message, which becomes errorMessage.
			String message = muex.getUserMesssage(request);
			log.warn(" StandardList.initList - MESSAGE USER EXCEPTION : '" + message + "'");
			errorMessage = message;
		}
		catch (Exception ex)
		{
			log.error(" StandardList.initList - EXCEPTION : '" + ex.getMessage() + "'", ex);
			errorMessage = ex.getMessage();
		}
	}
	
	//--------------------------------------------------o 
	// 
	// Initialisation des proprietes de l'objet. 
	//
	//
	//-------------------------------------------------->
	/**
	 * Initialisation des proprietes de l'objet liste via le xmlObject associe.
	 */
	public void initListPropertiesAndFields(XmlObject xo, HttpServletRequest request) throws Exception
	{
		//Paging    
		String  pageSize = xo.getAttributeValue("PAGE_SIZE");
		try
		{
			this.pageSize = Integer.parseInt(pageSize);
			this.hasPaging = true;
		}
		catch (Exception ex)
		{
			this.hasPaging = false;
			this.pageSize = 0;
		}

		//Page resizer
		hasPageResizer = StringUtilities.stringToBoolean(xo.getAttributeValue("PAGE_RESIZER"), false);
		// NR_PAGE_RESIZER is a semicolon list: "10;20;50" gives {"10","20","50"}. An empty value
		// or "-" leaves the default empty array.
		String nrPageResizerCs = StringUtilities.getNString(xo.getAttributeValue("NR_PAGE_RESIZER"));
		if (!nrPageResizerCs.equals(""))
		{
			try
			{
				if (!nrPageResizerCs.equals("-"))
				{
					nrPageResizer = nrPageResizerCs.split(";");
				}
			}catch(java.lang.Throwable tttt2)
			{}
		}		
		
		// START_LOADING (default true) lets process fill the table before any search; ROW_NUMBER
		// below also defaults to true.
		startLoading = StringUtilities.stringToBoolean(xo.getAttributeValue("START_LOADING"), true);
		hasRowNumber = StringUtilities.stringToBoolean(xo.getAttributeValue("ROW_NUMBER"), true);
		// A blank ID_FORM or ID_CFORM falls back to the list's own ID; ID_CARD has no such
		// fallback.
		idForm = StringUtilities.getNString(xo.getAttributeValue("ID_FORM"));
		if (idForm.trim().equals(""))
			idForm = ID;
		
		idCForm = StringUtilities.getNString(xo.getAttributeValue("ID_CFORM"));
		if (idCForm.trim().equals(""))
			idCForm = ID;
		idCard = StringUtilities.getNString(xo.getAttributeValue("ID_CARD"));

		bCard = StringUtilities.stringToBoolean(xo.getAttributeValue("CARD"), false);
		bCardPopup = StringUtilities.stringToBoolean(xo.getAttributeValue("CARD_POPUP"), false);

		bSortable = StringUtilities.stringToBoolean(xo.getAttributeValue("SORTABLE"), true);
		// DB_SORT defaults to false on this path, so sort reorders rows in memory unless the XML
		// asks for a database sort.
		bDBSort = StringUtilities.stringToBoolean(xo.getAttributeValue("DB_SORT"), false);

		bItemSelection = StringUtilities.stringToBoolean(xo.getAttributeValue("ITEM_SELECTION"), false);

		bNew = StringUtilities.stringToBoolean(xo.getAttributeValue("NEW"), false);
		bNewPopup = StringUtilities.stringToBoolean(xo.getAttributeValue("NEW_POPUP"), false);
		bAddPopup = StringUtilities.stringToBoolean(xo.getAttributeValue("ADD_POPUP"), false);
		// When ADD_POPUP_JSP is not given, popupAddListItem.jsp is used.
		jspAddPopup = StringUtilities.getEString(xo.getAttributeValue("ADD_POPUP_JSP"),"popupAddListItem.jsp");
		popup_width = StringUtilities.getNString(xo.getAttributeValue("POPUP_WIDTH"));
		popup_height = StringUtilities.getNString(xo.getAttributeValue("POPUP_HEIGHT"));
		
		bSave = StringUtilities.stringToBoolean(xo.getAttributeValue("SAVE"), true);

		bEdit = StringUtilities.stringToBoolean(xo.getAttributeValue("EDIT"), false);
		bEditPopup = StringUtilities.stringToBoolean(xo.getAttributeValue("EDIT_POPUP"), false);
		bDelete = StringUtilities.stringToBoolean(xo.getAttributeValue("DELETE"), false);
		bUndelete = StringUtilities.stringToBoolean(xo.getAttributeValue("UNDELETE"), false);
		bSearch = StringUtilities.stringToBoolean(xo.getAttributeValue("SEARCH"), false);
		
		// Report formats come from the list's REPORT attribute, else the application's LIST_REPORT
		// property, else "PDF".
		String xslDefaultReports = "";
		String defaultReports = ApplicationProperties.getProperty("LIST_REPORT");
		xslDefaultReports = StringUtilities.getEString(defaultReports, "PDF");
		reports = StringUtilities.getEString(xo.getAttributeValue("REPORT"),
				xslDefaultReports);

		//Memory
		bAddMemory = StringUtilities.stringToBoolean(xo.getAttributeValue("ADD_MEMORY"), false);

		bAddFooter = StringUtilities.stringToBoolean(xo.getAttributeValue("ADD_FOOTER"), false);
		bAddFooterInTable = StringUtilities.stringToBoolean(xo.getAttributeValue("ADD_FOOTER_IN_TABLE"), false);
		// ADD_FOOTER_OUT defaults to false here, unlike the field's initial value of true.
		bAddFooterOut = StringUtilities.stringToBoolean(xo.getAttributeValue("ADD_FOOTER_OUT"), false);
		bAddFooterFieldSet = StringUtilities.stringToBoolean(xo.getAttributeValue("ADD_FOOTER_FIELDSET"), false);
		jspAddFooter = StringUtilities.getNString(xo.getAttributeValue("ADD_JSP"));
		
		bAddLabels = StringUtilities.stringToBoolean(xo.getAttributeValue("ADD_LABELS"), true);

		// NB_LINE_ADD_LABELS is parsed only when the attribute exists; a bad value is logged and
		// nbLineAddLabels keeps its value.
		try
		{
			if (xo.getAttributeValue("NB_LINE_ADD_LABELS") != null)
				nbLineAddLabels = Integer.parseInt(xo.getAttributeValue("NB_LINE_ADD_LABELS"));
		}
		catch (java.lang.Throwable t)
		{
			log.error("StandardList.initListPropertiesAndFields - NB_LINE_ADD_LABELS - Exception : '" + t.getMessage() + "'");
		}
		
		addFooterLegend = StringUtilities.getNString(xo.getAttributeValue("ADD_FOOTER_LEGEND"));

		// HEADER_OUT defaults to the opposite of paging, so this must come after PAGE_SIZE is
		// read: a paged list keeps its header inside unless told otherwise.
		bHeaderOut = StringUtilities.stringToBoolean(xo.getAttributeValue("HEADER_OUT"), !hasPaging());
		bHasHeader = StringUtilities.stringToBoolean(xo.getAttributeValue("HEADER"), true);

		idField_forMessage = StringUtilities.getNString(xo.getAttributeValue("MESSAGE_ID_FIELD"));
		idField_forForeign_add = StringUtilities.getNString(xo.getAttributeValue("FOREIGN_ADD_ID_FIELD"));
		ynSelectFirstMaster = StringUtilities.stringToBoolean(xo.getAttributeValue("YN_SELECT_FIRST_MASTER"), false);

		// SUM children replace the constructor's empty list; createReportObject turns each into a
		// labelled sum row.
		vXoSUM = xo.getChildren("SUM");
		bSumOut = StringUtilities.stringToBoolean(xo.getAttributeValue("SUM_OUT"), true);

		// An empty NB_COL_CRITERIA keeps the inherited value, while one that does not parse resets
		// it to 2.
		String s = "";
		try
		{
			s = StringUtilities.getNString(xo.getAttributeValue("NB_COL_CRITERIA"));
			if (!s.equals(""))
				nbColumnCriteria = Integer.parseInt(s);
		}
		catch (Exception ex)
		{
			nbColumnCriteria = 2;
		}
		
		// An empty FIXED_SIZE_CRITERIA keeps the inherited value, while one that does not parse
		// resets it to -1.
		try
		{
			s = StringUtilities.getNString(xo.getAttributeValue("FIXED_SIZE_CRITERIA"));
			if (!s.equals(""))
				fixedSizeCriteria = Integer.parseInt(s);
		}
		catch (Exception ex)
		{
			fixedSizeCriteria = -1;
		}

		// Fields are set up with the starting list's ID when one is known, else this list's ID;
		// they must exist before the group-by loop looks up its break fields in vColumn.
		initFields(xo, request,StringUtilities.getEString(ID_start,ID));

		bMasterList = StringUtilities.stringToBoolean(xo.getAttributeValue("MASTER_LIST"), false);

		// HAS_CHOOSE_VISIBLE_FIELDS (default false) controls whether the chooser is offered;
		// vChooseVisibleFields is filled in initList either way.
		hasChooseVisibleFields = StringUtilities.stringToBoolean(xo.getAttributeValue("HAS_CHOOSE_VISIBLE_FIELDS"), false);
		String nbColChooseVisibleFieldsString = "";
		try
		{
			nbColChooseVisibleFieldsString = StringUtilities.getNString(xo.getAttributeValue("NB_COL_CHOOSE_VISIBLE_FIELDS"));
			if (!nbColChooseVisibleFieldsString.equals(""))
				nbColChooseVisibleFields = Integer.parseInt(nbColChooseVisibleFieldsString);
		}
		catch (Exception ex)
		{
			nbColChooseVisibleFields = 5;
		}

		// RETRIEVE_ALL defaults to false; processReportData may turn it on for the length of an
		// export.
		bRetrieveAll = StringUtilities.stringToBoolean(xo.getAttributeValue("RETRIEVE_ALL"), false);

		masterFieldId = StringUtilities.getNString(xo.getChildValue("MASTER_FIELD_ID"));

		//GroupByClause
		List ruptures = xo.getChildren("GROUP_BY_FIELD");
		for (int i = 0; i < ruptures.size(); i++)
		{
			XmlObject xoRupture = (XmlObject) ruptures.get(i);
			String idBreak = xoRupture.getID();
			FieldDB breakField = (FieldDB) ListUtil.findObjectIn(vColumn, idBreak);
			if (breakField == null)
			{
				errorMessage = "StandardList - La rupture [" + idBreak + "] ne correspond a aucun champ";
				ruptures.remove(i);
				i--;
			}
			else
			{
				// OPEN, HAS_CHECKBOX default false, the two icon flags default true, and JAVA_MODE
				// below defaults to true, which keeps the group out of the SQL GROUP BY built by
				// buildGroupByClause.
				boolean open = StringUtilities.stringToBoolean(xoRupture.getAttributeValue("OPEN"), false);
				boolean checkBox = StringUtilities.stringToBoolean(xoRupture.getAttributeValue("HAS_CHECKBOX"), false);
				boolean hasNodeIcon = StringUtilities.stringToBoolean(xoRupture.getAttributeValue("HAS_NODE_ICON"), true);
				boolean hasFolderIcon = StringUtilities.stringToBoolean(xoRupture.getAttributeValue("HAS_FOLDER_ICON"), true);
				GroupField groupByField = new GroupField(idBreak, open, checkBox, hasNodeIcon, hasFolderIcon);
				groupByField.setIconUrlOpen(StringUtilities.getNString(xoRupture.getAttributeValue("ICON_URL_OPEN")));
				groupByField.setIconUrlClosed(StringUtilities.getNString(xoRupture.getAttributeValue("ICON_URL_CLOSED")));
				groupByField.setJavaMode(StringUtilities.stringToBoolean(xoRupture.getAttributeValue("JAVA_MODE"), true));

				// The group keeps the break field's linked PK field as its reference field.
				groupByField.setRefFieldID(breakField.getPkField_linked());
				vGroupField.add(groupByField);
				hsDefaultGroupField.put(idBreak, groupByField);
				// A break field is forced to be sorted, ascending unless SORT_ASCENDING says
				// otherwise, so rows come out in group order.
				breakField.setCurrentlySorted(true);
				boolean ascending = StringUtilities.stringToBoolean(xoRupture.getAttributeValue("SORT_ASCENDING"), true);
				breakField.setSortAscending(ascending);
			}
		}

		//WHERE_CLAUSE
		XmlObject xoWhereClause = xo.getChild("WHERE_CLAUSE");
		
		if (xoWhereClause != null)
			this.isWhereClauseForUpdate = StringUtilities.stringToBoolean(xoWhereClause.getAttributeValue("UPDATEABLE"));


		// Remaining shared properties are read last, after the fields and groups exist.
		this.initOtherProperties(xo, request);
	}

	/**
	 * Initialisation d un objet list qui en etend un autre.
	 */
	public void initExtendedList(XmlObject xoList, String parentListId, HttpServletRequest request) throws Exception
	{
		//Ancestor is parent
		if (ID.equals(parentListId))
			throw new Exception("L'objet ne peut pas heriter de lui-meme (" + ID + " extends [" + parentListId + "] )");

		// Detail lists look up their parent among detail definitions and other lists among list
		// definitions; a missing parent throws, and initList turns that into errorMessage.
		XmlObject xoParent = null;
		StringUtilities sUtilities = new StringUtilities();
		GenericUserSession mySession = SessionManager.getInstance().getSession(request);
		if (this instanceof Detail)
		{
			xoParent = WebFormManager.getDetailXmlObject(parentListId, request);
			if (xoParent == null)
				throw new Exception("L'objet ['" + parentListId + "'] n'est pas defini dans detail.xml (" + ID + " extends [" + parentListId + "] )");
		}
		else
		{
			xoParent = WebFormManager.getListXmlObject(parentListId, request);
			if (xoParent == null)
				throw new Exception("L'objet ['" + parentListId + "'] n'est pas defini dans list.xml (" + ID + " extends [" + parentListId + "] )");
		}

		// getListObject gives a fresh instance, which subclasses can override to return their own
		// type as parent.
		StandardList parent = getListObject();
		// ID_start carries the outermost extending list's ID down the chain, so every ancestor
		// knows which list it is being built for; ID_child records the direct child.
		if (this.ID_start == null)
			this.ID_start = this.ID;
		parent.setID_start(this.ID_start);
		parent.setID_child(this.ID);
		setID_extended(parentListId);

		//init parent     
		parent.initList(xoParent, request);

		initOtherProperties(xoList, request);
		//
		// Init form from extending 
		//
		initFromExtendingWebForm(xoList, parent, mySession);

		//
		//Search criteria 
		//
		this.rowSearchField.setFields(parent.getRowSearchField().getFields());

		// An own numeric PAGE_SIZE turns paging on; otherwise both the paging flag and the size
		// come from the parent.
		String  pageSize = xoList.getAttributeValue("PAGE_SIZE");
		try
		{
			this.pageSize = Integer.parseInt(pageSize);
			this.hasPaging = true;
		}
		catch (Exception ex)
		{
			this.hasPaging = parent.hasPaging();
			this.pageSize = parent.getPageSize();
		}
		hasPageResizer = StringUtilities.stringToBoolean(xoList.getAttributeValue("PAGE_RESIZER"), parent.hasPageResizer());
		
		// An own NR_PAGE_RESIZER is split on semicolons, "-" leaves the current array, and an
		// empty value takes the parent's array.
		String nrPageResizerCs = StringUtilities.getNString(xoList.getAttributeValue("NR_PAGE_RESIZER"));
		if (!nrPageResizerCs.equals(""))
		{
			try
			{
				if (!nrPageResizerCs.equals("-"))
				{
					nrPageResizer = nrPageResizerCs.split(";");
				}
			}catch(java.lang.Throwable tttt)
			{
				nrPageResizer = parent.getNrPageResizer();
			}
		}
		else
			nrPageResizer = parent.getNrPageResizer();
		
		this.startLoading = StringUtilities.stringToBoolean(xoList.getAttributeValue("START_LOADING"), parent.isStartLoading());
		this.hasRowNumber = StringUtilities.stringToBoolean(xoList.getAttributeValue("ROW_NUMBER"), parent.hasRowNumber());
		// Attribute values win over the parent's; a blank result for ID_FORM or ID_CFORM still
		// falls back to this list's own ID, not the parent's.
		this.idForm = StringUtilities.getNString(xoList.getAttributeValue("ID_FORM"), parent.getIdForm());
		if (idForm.trim().equals(""))
			idForm = ID;
		this.idCForm = StringUtilities.getNString(xoList.getAttributeValue("ID_CFORM"), parent.getIdCForm());
		if (idCForm.trim().equals(""))
			idCForm = ID;
		this.idCard = StringUtilities.getNString(xoList.getAttributeValue("ID_CARD"), parent.getIdCard());
		this.bCard = StringUtilities.stringToBoolean(xoList.getAttributeValue("CARD"), parent.hasCard());
		this.bCardPopup = StringUtilities.stringToBoolean(xoList.getAttributeValue("CARD_POPUP"), parent.hasCardPopup());
		this.bSortable = StringUtilities.stringToBoolean(xoList.getAttributeValue("SORTABLE"), parent.isSortable());
		this.bDBSort = StringUtilities.stringToBoolean(xoList.getAttributeValue("DB_SORT"), parent.isDBSort());
		this.bItemSelection = StringUtilities.stringToBoolean(xoList.getAttributeValue("ITEM_SELECTION"), parent.hasItemSelection());
		this.bNewPopup = StringUtilities.stringToBoolean(xoList.getAttributeValue("NEW_POPUP"), parent.hasNewPopup());
		this.bAddPopup = StringUtilities.stringToBoolean(xoList.getAttributeValue("ADD_POPUP"), parent.hasAddPopup());
		this.popup_width = StringUtilities.getNString(xoList.getAttributeValue("POPUP_WIDTH"), parent.getPopup_width());
		this.popup_height = StringUtilities.getNString(xoList.getAttributeValue("POPUP_HEIGHT"), parent.getPopup_height());
		this.jspAddPopup = StringUtilities.getEString(xoList.getAttributeValue("ADD_POPUP_JSP"), parent.getJspAddPopup());
		this.bSave = StringUtilities.stringToBoolean(xoList.getAttributeValue("SAVE"), parent.hasSave());
		this.bEdit = StringUtilities.stringToBoolean(xoList.getAttributeValue("EDIT"), parent.hasEdit());
		this.bEditPopup = StringUtilities.stringToBoolean(xoList.getAttributeValue("EDIT_POPUP"), parent.hasEditPopup());
		this.bSearch = StringUtilities.stringToBoolean(xoList.getAttributeValue("SEARCH"), parent.hasSearch());
		this.bAddMemory = StringUtilities.stringToBoolean(xoList.getAttributeValue("ADD_MEMORY"), parent.hasAddMemory());
		this.bAddFooter = StringUtilities.stringToBoolean(xoList.getAttributeValue("ADD_FOOTER"), parent.hasAddFooter());
		this.bAddFooterOut = StringUtilities.stringToBoolean(xoList.getAttributeValue("ADD_FOOTER_OUT"), parent.hasAddFooterOut());
		this.bAddFooterFieldSet = StringUtilities.stringToBoolean(xoList.getAttributeValue("ADD_FOOTER_FIELDSET"), parent.hasAddFooterFieldSet());
		this.jspAddFooter = StringUtilities.getEString(xoList.getAttributeValue("ADD_JSP"), parent.getJspAddFooter());
		this.addFooterLegend = StringUtilities.getEString(xoList.getAttributeValue("ADD_FOOTER_LEGEND"), parent.getAddFooterLegend());
		this.bAddLabels = StringUtilities.stringToBoolean(xoList.getAttributeValue("ADD_LABELS"), parent.hasAddLabels());
		try
		{
			// The parent's count is used as a string default, so a missing attribute still goes
			// through parseInt; a bad value is logged and the current count stays.
			String sNbLineAddLabels = StringUtilities.getEString(xoList.getAttributeValue("NB_LINE_ADD_LABELS"), "" + parent.getNbLineAddLabels());
			if (sNbLineAddLabels != null)
				nbLineAddLabels = Integer.parseInt(sNbLineAddLabels);
		}
		catch (java.lang.Throwable t)
		{
			log.error("StandardList.initExtendedList - NB_LINE_ADD_LABELS - Exception : '" + t.getMessage() + "'");
		}
		this.bHeaderOut = StringUtilities.stringToBoolean(xoList.getAttributeValue("HEADER_OUT"), parent.hasHeaderOut());
		this.bHasHeader = StringUtilities.stringToBoolean(xoList.getAttributeValue("HEADER"), parent.hasHeader());
		this.bMasterList = StringUtilities.stringToBoolean(xoList.getAttributeValue("MASTER_LIST"), parent.isMasterList());
		this.hasChooseVisibleFields = StringUtilities.stringToBoolean(xoList.getAttributeValue("HAS_CHOOSE_VISIBLE_FIELDS"), parent.hasChooseVisibleFields());
		this.bRetrieveAll = StringUtilities.stringToBoolean(xoList.getAttributeValue("RETRIEVE_ALL"), parent.isRetrieveAll());
		this.idField_forMessage = StringUtilities.getEString(xoList.getAttributeValue("MESSAGE_ID_FIELD"), parent.getIdField_forMessage());
		this.idField_forForeign_add = StringUtilities.getEString(xoList.getAttributeValue("FOREIGN_ADD_ID_FIELD"), parent.getIdField_forForeign_add());
		this.ynSelectFirstMaster = StringUtilities.stringToBoolean(xoList.getAttributeValue("YN_SELECT_FIRST_MASTER"), parent.isSelectFirstMaster());
		//Special XmlObjects
		this.vXoSUM.addAll(parent.vXoSUM);
		this.bSumOut = StringUtilities.stringToBoolean(xoList.getAttributeValue("SUM_OUT"), parent.hasSumOut());

		// parseInt throws on a missing attribute, so absence and bad values both inherit the
		// parent's criteria column count.
		try
		{
			nbColumnCriteria = Integer.parseInt(xoList.getAttributeValue("NB_COL_CRITERIA"));
		}
		catch (Exception ex)
		{
			nbColumnCriteria = parent.getNbColumnCriteria();
		}
		// parseInt throws on a missing attribute, so absence and bad values both inherit the
		// parent's fixed criteria size.
		try
		{
			fixedSizeCriteria = Integer.parseInt(xoList.getAttributeValue("FIXED_SIZE_CRITERIA"));
		}
		catch (Exception ex)
		{
			fixedSizeCriteria = parent.getFixedSizeCriteria();
		}
		this.masterFieldId = StringUtilities.getNString(xoList.getChildValue("MASTER_FIELD_ID"), parent.getMasterFieldId());

		//GroupByClause
		this.vGroupField.addAll(0, parent.vGroupField);
		// Parent entries go in first and own entries second, so an own group with the same ID
		// replaces the inherited one.
		Hashtable hs = new Hashtable();
		hs.putAll(parent.hsDefaultGroupField);
		hs.putAll(hsDefaultGroupField);
		this.hsDefaultGroupField = hs;

		//WHERE_CLAUSE
		XmlObject xoWhereClause = xoList.getChild("WHERE_CLAUSE");
		// With a WHERE_CLAUSE child but no UPDATEABLE attribute, the parent's setting is used.
		if (xoWhereClause != null)
			this.isWhereClauseForUpdate = StringUtilities.stringToBoolean(xoWhereClause.getAttributeValue("UPDATEABLE"), parent.isWhereClauseForUpdate());

		// The subclass hook runs before the fields are set up; initFields comes last, under the
		// starting list's ID.
		this.initExtendedListSuite(xoList, parent, request);
		initFields(xoList, request,StringUtilities.getEString(ID_start,ID));
	}

	/**
	 * Traitement complementaire a l'initialisation d'une liste qui en etend une autre.
	 * A surcharger si besoin.
	 */
	public void initExtendedListSuite(XmlObject xoList, StandardList parent, HttpServletRequest request) throws Exception
	{}
	/**
	 * Post traitement afin d'ajuster le JSP. Beaucoup de caractéristiques ont été chargées via le fichier XML.
	 */
	public void postInitWebForm(HttpServletRequest request) throws Exception
	{
		//call parent method
		super.postInitWebForm(request);

		// a master list, a detail and a link detail take their page when shown (ListServlet.pushList,
		// DetailServlet.pushDetail, the tab of a master form or list, FormServlet.dispatchPageDetail)
		if (jspPage.equals("") && !isMasterList() && !(this instanceof Detail) && !(this instanceof LinkDetail))
		{
			// Edit lists get the editable page and all other eligible lists the standard one, and
			// only when no page was configured.
			if (this instanceof EditList)
				jspPage = "editListPage.jsp";
			else
				jspPage = "standardListPage.jsp";
		}
	}
	//--------------------------------------------------o 
	// 
	// Chargement depuis la base. 
	// 
	//
	//-------------------------------------------------->
	/**
	 * Chargement de la liste depuis la base de donnees.
	 */
	public boolean loadFromDB() throws Exception
	{
		// Loads without resorting, on a connection the database manager chooses.
		return loadFromDB(false,null);
	}
	/**
	 * Chargement of list stump
	 */
	public boolean loadFromDB(Connection con) throws Exception
	{
		// Loads on the caller's connection without resorting.
		return loadFromDB(false,con);
	}
	/**
	 * Chargement de la liste depuis la base de donnees.
	 */
	public boolean loadFromDB(boolean resort) throws Exception
	{
		// Loads with the given resort flag on a connection the database manager chooses.
		return loadFromDB(resort,null);
	}
	/**
	 * Chargement de la liste depuis la base de donnees.
	 */
	public boolean loadFromDB(boolean resort,Connection con) throws Exception
	{
		// Returns true even when nothing was fetched; false only when an exception was caught,
		// with its message left in errorMessage.
		try
		{
			// A list with no table names has nothing to query and is reported as loaded.
			if (vTableName.size() == 0)
			{
				log.debug("<<< StandardList.loadFromDB - list not based table");
				return true;
			}
			
			// fillTable returns false when data came from the cache, and in that case LOV
			// parameters are not set up again.
			boolean bFill = fillTable(resort,con);
			if (bFill)
			{
				// The request comes from a thread-local table, so this works only on a thread
				// where the current request has been stored there.
				HttpServletRequest request = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");
				GenericUserSession session = SessionManager.getInstance().getSession(request);
				//Init LOV parameters
				initParametersOfLOVField(getTTable().getBaseRow().getFields(),null,getRowSearchField().getFields(),session);
			}
			
			return true;
		}
		catch (Exception ex)
		{
			log.error("StandardList.loadFromDB["+ID+"] - EXCEPTION : '" + ex.getMessage()+"'",ex);
			errorMessage = ex.getMessage();
		}

		return false;
	}
	/**
	 * Reinitialisation de la liste au niveau de la table et des criteres. On ne
	 * s occupe pas des details. Utile lors du changement d'un master enf Master
	 * Detail.
	 */
	public void reloadFromDB(boolean resort) throws Exception
	{
		// Delegates to loadFromDB; failures end up in errorMessage, not in an exception.
		loadFromDB(resort);
	}
	
	//--------------------------------------------------o 
	// 
	// Sauvegarde en base. 
	// 
	//
	//-------------------------------------------------->
	/**
	 * saveField
	 */
	public boolean setAllFieldsValue(HttpServletRequest request) throws Exception
	{
		//Nothing to save
		log.debug("<<< StandardList.setAllFieldsValue - Nothing to save : readonly list");
		// Plain lists hold no editable values, so this reports false without reading the request.
		return false;
	}
	/**
	 * select
	 */
	public void select(HttpServletRequest request) throws Exception
	{
		// Has no implementation in this class and throws on every call.
		throw new Exception("<<< StandardList.select - has no implementation of ths method");
	}
	
	/**
	 * Sauvegarde de la liste en base de donnees.
	 */
	public boolean save(HttpServletRequest request) throws Exception
	{

		//Nothing to save
		log.debug("<<< StandardList.save - Nothing to save : readonly list");
		// Saving is a no-op for a read-only list and reports false.
		return false;
	}
	public boolean save(HttpServletRequest request,boolean close,Connection connection) throws Exception
	{
		//Nothing to save
		log.debug("<<< StandardList.save - Nothing to save : readonly list");
		// Same no-op as the one-argument save, regardless of the close flag or connection.
		return false;
	}
	
	//--------------------------------------------------o 
	// 
	// Selection d une ligne de la liste. 
	// 
	//
	//-------------------------------------------------->
	/**
	 * selectItem
	 */
	public void selectItem(int rowIndex, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		// Copies the chosen row of this lookup list into whichever object opened it, then shows
		// the opener's page. rowIndex indexes the whole row list, not the current page. Any
		// failure is rethrown as a GeneralException carrying only its message.
		try
		{
			log.debug("<<< List.selectItem [" + getID() + "][" + rowIndex + "]  - BEGIN");
			RequestManager rManager = new RequestManager(request);

			TRow tRow = getTTable().getVRow().get(rowIndex);
			GenericUserSession session = SessionManager.getInstance().getSession(request);
			// The session's pop is called before the opener is updated; its return value is not
			// used here.
			session.pop(request, response);
			String newPage = "";
			String params = "";

			WebForm webFormOpener = getWebFormOpener();
			WebForm foreignObject = webFormOpener;

			FieldDB listVal = null;

			// Opener is a Form: each foreign field takes the value of its list PK column from the
			// chosen row, and retrieve fields take their source columns.
			if (foreignObject instanceof Form)
			{
				Form fForeignObject = (Form) foreignObject;
				log.debug("<<< List.selectItem - caller FORM = '" + fForeignObject.getID() + "'");
				newPage = ((WebForm) fForeignObject.getManager()).getJspPage();

				// Gestion changement des valeurs champs Foreign
				boolean formModified = false;
				// The caller field ID tells which form field opened this list; if it has no field,
				// nothing is copied and only an error is logged.
				listVal = (FieldDB) fForeignObject.getBaseRow().getField(fForeignObject.getCaller_field_id());

				if (listVal != null)
				{
					String labelForForeignList = listVal.getForeignList_labelField();

					for (int j = 0; j < listVal.getVForeignField().size(); j++)
					{
						ForeignField ff = listVal.getVForeignField().get(j);
						String sNewValue = tRow.getField(ff.getList_PkField()).getValue();
						log.debug("<<< List.selectItem - Foreign field [" + ff.getID() + ", '" + fForeignObject.getFieldValue(ff.getID()) + "'] <= [" + ff.getList_PkField() + ", '" + sNewValue + "']");
						// Only foreign-field changes that setFieldValue reports as real changes
						// mark the form modified; retrieve-field copies below never do.
						if (fForeignObject.setFieldValue(ff.getID(), sNewValue))
							formModified = true;
					}

					//Gestion des retrieveFields
					for (int j = 0; j < listVal.getVRetrieveField().size(); j++)
					{
						RetrieveField ff = listVal.getVRetrieveField().get(j);

						String sNewValue = tRow.getField(ff.getSource_id_field()).getValue();
						log.debug("<<< List.selectItem - Retrieve field [" + ff.getID() + ", '" + fForeignObject.getFieldValue(ff.getID()) + "'] <= [" + ff.getSource_id_field() + ", '" + sNewValue + "']");
						fForeignObject.setFieldValue(ff.getID(), sNewValue);

					}

					if (formModified)
						fForeignObject.setModifiedState();

					// When the chosen row has the label column, its value is shown in the calling
					// field itself.
					if (tRow.getField(labelForForeignList) != null)
						fForeignObject.setFieldValue(listVal.getID(), tRow.getField(labelForForeignList).getValue());

					// The caller field ID is passed to the next page as CALLER_ID_FIELD and then
					// cleared on the form.
					params = DefaultAction.addFormattedParam("CALLER_ID_FIELD", fForeignObject.getCaller_field_id(), newPage);
					fForeignObject.setCaller_field_id("");
				}
				else
					log.error("<<< List.selectItem - form.getCaller_field_id() : '" + fForeignObject.getCaller_field_id() + "' is null");
			}
			else if (foreignObject instanceof EditList)
			{
				// Opener is an EditList: an empty caller row number targets the add row, any other
				// number the existing row at that index.
				EditList fForeignObject = (EditList) foreignObject;
				log.debug("<<< List.selectItem - caller LIST = '" + foreignObject.getID() + "'");
				listVal = (FieldDB) fForeignObject.getTTable().getBaseRow().getField(fForeignObject.getCaller_field_id());

				if (listVal != null)
				{
					String labelForForeignList = listVal.getForeignList_labelField();
					String sNrRow = StringUtilities.getNString(fForeignObject.getCaller_nr_row());
					log.debug("<<< List.selectItem - sNrRow = '" + sNrRow + "'");

					boolean formModified = false;
					for (int j = 0; j < listVal.getVForeignField().size(); j++)
					{
						ForeignField ff = listVal.getVForeignField().get(j);
						String sNewValue = tRow.getField(ff.getList_PkField()).getValue();
						if (StringUtilities.getNString(sNrRow).equals(""))
						{
							fForeignObject.getRowForAdd().getField(ff.getID()).setValue(sNewValue);
						}
						else
						{
							// Writing into an existing row counts as a modification; writing into
							// the add row does not.
							fForeignObject.getTTable().getVRow().get(Integer.parseInt(sNrRow)).getField(ff.getID()).setValue(sNewValue);
							log.debug("<<< List.selectItem Row[" + sNrRow + "][" + ff.getID() + "] <= '" + sNewValue + "'");
							formModified = true;
						}
					}

					if (tRow.getField(labelForForeignList) != null)
					{
						if (StringUtilities.getNString(sNrRow).equals(""))
						{
							fForeignObject.getRowForAdd().getField(listVal.getID()).setValue(tRow.getField(labelForForeignList).getValue());
						}
						else
						{
							fForeignObject.getTTable().getVRow().get(Integer.parseInt(sNrRow)).getField(listVal.getID()).setValue(tRow.getField(labelForForeignList).getValue());
							formModified = true;
						}
					}

					fForeignObject.setCaller_field_id("");
					if (formModified)
					{
						// The edited row is marked modified only when this lookup list is itself
						// an EditList.
						if (this instanceof EditList)
						{
							if (!StringUtilities.getNString(sNrRow).equals(""))
								fForeignObject.getTTable().getVRow().get(Integer.parseInt(sNrRow)).setModifiedState();
						}
					}

					// When the calling field is the opener's FOREIGN_ADD field and the target was
					// the add row ("" or "-1"), the row is added at once and the opener reloaded.
					if (listVal.getID().equals(fForeignObject.getIdField_forForeign_add()) && (sNrRow.equals("") || sNrRow.equals("-1")))
					{
						List listPKRow = fForeignObject.add(request, true);
						// Gestion des LISTES MASTER / DETAILS 
						fForeignObject.reloadFromDB(true);
						// For a master opener, the new row is found by its PK, placed on its page,
						// and selected; with a page size of 10, a new row at index 23 lands on
						// page 2.
						if (fForeignObject.isMasterList())
						{
							if (listPKRow != null && listPKRow.size() > 0)
							{
								// On parcourt les lignes de la table pour trouver la ligne avec le bon
								// ID primaire.
								fForeignObject.setSelectedIndex(fForeignObject.findRowForPk(listPKRow));
								// On place la ligne selectionnee dans une bonne page d'affichage
								fForeignObject.setPageIndexForRowIndex(fForeignObject.getSelectedIndex());
								fForeignObject.selectMasterItem(fForeignObject.getSelectedIndex(), request, response);
							}
						}
					}
				}
				else
					log.error("<<< List.selectItem - list.getCaller_field_id() : '" + fForeignObject.getCaller_field_id() + "' is null");

				// A lookup opened first in a popup closes the popup and shows the list; otherwise
				// the opener manager's page is shown.
				if (isFirstInPopup())
					newPage = "closePopupAndDisplayList.jsp";
				else
					newPage = ((WebForm) fForeignObject.getManager()).getJspPage();
			}
			log.debug("<<< List.selectItem [" + getID() + "] - END");
			// If the opener is neither a Form nor an EditList, newPage and params stay empty when
			// dispatched.
			InitServlet.dispatchCurrentPage(foreignObject, newPage, params, request, response);
		}
		catch (Exception ex)
		{
			throw new GeneralException(ex.getMessage(), false);
		}
	}
	public void selectMasterItem(int rowIndex, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		try
		{
			log.debug("<<< List.selectMasterItem [" + getID() + "]  - BEGIN");

			// The index is stored even when negative, so a failed PK lookup (-1) leaves the list
			// with no selection.
			this.selectedIndex = rowIndex;
			//Si on n'a pas trouve le row master correspondant au selectedIndex on ignore
			if (selectedIndex < 0)
			{
				log.debug("<<< List.selectMasterItem [" + getID() + "]  - On n'a pas reussi e recuperer le row master (selectedIndex = " + selectedIndex + ") => ignorer la selection des details");
				return;
			}
			TRow tRow = getTTable().getVRow().get(rowIndex);
			GenericUserSession session = SessionManager.getInstance().getSession(request);

			// Details load only when a tab is current and the list has details.
			if (!StringUtilities.getNString(currentTabID).equals("") && vDetailsID.size() > 0)
			{
				Detail currentDetail = getHsDetails().get(getCurrentTabID());

				//loadFromDB using master row
				currentDetail.loadFromDB(tRow);
				currentDetail.postTreatment(true, request, response);
				// The reloaded detail starts with no row selected and, when no page is set, the
				// master/detail page.
				currentDetail.setSelectedIndex(-1);

				if (StringUtilities.getNString(currentDetail.getJspPage()).equals(""))
					currentDetail.setJspPage("masterListDetailPage.jsp");

				//push detail
				DetailServlet.pushDetail(currentDetail, currentDetail.getID(), request, session);
				// A timestamp is set when the detail is not cached, or is cached but has none yet.
				if (!currentDetail.isInCache() || (currentDetail.isInCache() && currentDetail.getCurrentTimestamp().equals("")))
					currentDetail.setCurrentTimestamp("" + new java.util.Date().getTime());
			}
		}
		catch (Exception ex)
		{
			throw new GeneralException(ex.getMessage(), false);
		}
		finally
		{
			log.debug("<<< List.selectMasterItem [" + getID() + "] - END");
		}
	}
	//--------------------------------------------------o 
	// 
	// Utilitaire. 
	// 
	//
	//-------------------------------------------------->
	/**
	 * Trouver la ligne correspondant a la cle primaire dans la liste des rows de
	 * la table.
	 */
	public int findRowForPk(List listPKRow)
	{
		// Returns the index of the first row whose fields match every given PK field by ID and
		// value, or -1. A PK field missing from a row rules that row out; an empty PK list matches
		// row 0 of a non-empty table.
		for (int i = 0; i < tTable.getVRow().size(); i++)
		{
			TRow tRowForCheck = tTable.getVRow().get(i);
			boolean bFound = true;
			for (int j = 0; j < listPKRow.size(); j++)
			{
				Field pkField = (Field) listPKRow.get(j);
				Field baseField = tRowForCheck.getField(pkField.getID());
				if (baseField == null)
				{
					log.debug("<<<< StandardList.findRowForPk - PK field(" + pkField.getID() + ") is not present in tRow !");
					bFound = false;
				}
				else if (!pkField.getValue().equals(baseField.getValue()))
					bFound = false;
			}
			if (bFound)
			{
				return i;
			}
		}
		return -1;
	}
	/**
	 * Determiner le paging qui contient le master row correspondant au selectedIndex.
	 * On essai de positionner la liste en fonction du selectedIndex.
	 */
	public void setPageIndexForRowIndex(int selectedIndex)
	{
		// Integer division maps a row to its page: with pageSize 10, row 23 gives page 2. Index 0
		// and negative indexes give page 0; without paging nothing changes.
		if (hasPaging)
		{
			if (selectedIndex != 0 && selectedIndex >= 0)
				currentPageIndex = selectedIndex / pageSize;
			else
				currentPageIndex = 0;
		}
	}
	/**
	 * Filtre les données de la table en fonction des fields chargés en paramètre
	 */
	public void filterForFields(List vFields) throws Exception
	{
		// Builds " AND <field ID> = ? " for each given field that exists in the base row, using
		// the ID as the column reference, and skips the others. The result replaces the search
		// clause and parameters before a reload; the inner search clause is not touched.
		List vTemp = new ArrayList();
		String where = "";
		for (int j = 0; j < vFields.size(); j++)
		{
			FieldDB field = (FieldDB) vFields.get(j);
			log.debug("<<< StandardList.filterForFields - [" + field.getID() + ", '" + field.getValue() + "']");
			FieldDB dbField = (FieldDB) getTTable().getBaseRow().getField(field.getID());
			if (dbField != null)
			{
				where += " AND " + dbField.getID() + " =  ? ";
				vTemp.add(field);
			}
		}
		setSearchFieldWhereClause(where);
		setVSearchFieldParam(vTemp);
		loadFromDB();
	}
	//--------------------------------------------------o 
	// 
	// Sort de la liste. 
	// 
	//
	//-------------------------------------------------->
	/**
	 * Tri de la liste en fonction du champ sortExpression ( a la main si
	 * isDBSort() false et par appel a  fillTable si non )
	 */
	public void sort(String aSortExpression) throws Exception
	{
		// Starts a sort that flips direction when the same column is sorted again, using a
		// connection the database manager chooses.
		sort(aSortExpression,false,null);
	}
	
	public void sort(String aSortExpression,boolean bKeepDirection,Connection connection) throws GeneralException, Exception
	{
		// A null expression leaves both the order and the direction unchanged.
		if (aSortExpression == null)
			return;

		// If the user "clicked" the same column header, reverse the previous sort.
		if (!bKeepDirection)
		{
			// Unless the caller keeps the direction, sorting the same column again flips it and a
			// new column starts ascending.
			if (sortExpression != null && sortExpression.equals(aSortExpression))
				ascending = !ascending;
			else
				ascending = true;
		}

		sortExpression = aSortExpression;
		Field baseField = tTable.getBaseRow().getField(aSortExpression);

		// The expression must be a base-field ID, otherwise a GeneralException is thrown.
		if (baseField == null)
			throw new GeneralException("Sort list", " baseField[" + aSortExpression + "] not found ( see list.xml )");

		if (!isDBSort())
		{
			// The in-memory sort reorders the loaded rows in place through a TRowComparator on the
			// base field.
			TRowComparator rc = new TRowComparator(baseField, ascending, getTTable().getBaseRow().getFields());
			Collections.sort(tTable.getVRow(), rc);
		}
		else
		{
			// The database sort swaps in an ORDER BY on the field's column name, refills without
			// resorting, and then puts back the configured clause.
			String originalOrderByClause = orderByClause;
			orderByClause = baseField.getName() + (ascending ? " ASC" : " DESC");
			fillTable(false,connection);
			orderByClause = originalOrderByClause;
		}
		
	}
	//--------------------------------------------------o 
	// 
	// Recherche dans la table. 
	// 
	//
	//-------------------------------------------------->
	/**
	 * Initialisation de la recherche. Recuperation des criteres.
	 */
	protected void initSearch(HttpServletRequest request) throws Exception
	{
		// Rebuilds every search clause and parameter from the request, where each criterion is
		// posted under "<list ID>.<search field ID>"; groups are combined as in initList, but
		// without the default values or start-list check.
		RequestManager rManager = new RequestManager(request);
		IGenericUserSession session = SessionManager.getInstance().getSession(request);
		String language = session == null ? "" : session.getLanguage();
		WebFormDBManager dbm = new WebFormDBManager(connect_id, language, ID, session);
		searchFieldWhereClause = "";
		innerSearchFieldWhereClause = "";
		vSearchFieldParam = new ArrayList();
		vInnerSearchFieldParam = new ArrayList();
		int i = 0;

		for (i = 0; i < rowSearchField.getFields().length; i++)
		{
			final SearchField searchField = (SearchField) rowSearchField.getFields()[i];

			StringBuffer innerPart = new StringBuffer();
			if (StringUtilities.stringToBoolean((String) searchField.getHsCustomObjectParams().get("IS_SF_GROUP")))
			{
				boolean bFirst = false;
				int nbSubSfs = 0;
				for (int j = 0; j < rowSearchField.getFields().length; j++)
				{
					final SearchField searchFieldInnerLoop = (SearchField) rowSearchField.getFields()[j];
					if (StringUtilities.getNString((String) searchFieldInnerLoop.getHsCustomObjectParams().get("SF_GROUP")).equals(searchField.getID()))
					{
						innerPart = new StringBuffer();
						String sValue = rManager.getParameter(getID() + "." + searchFieldInnerLoop.getID());
						boolean bAdded = (treatSearchFieldParam((searchFieldInnerLoop), sValue, rManager, dbm,true,innerPart) == 1);
						if (bAdded)
						{
							if (!innerPart.toString().equals(""))
							{
								nbSubSfs++;
								if (nbSubSfs == 1)
								{
									addInnerSearchFieldWhereClause(" AND ( " + innerPart.toString());
									bFirst = true;
								}
								else
									addInnerSearchFieldWhereClause(" OR " + innerPart.toString());
							}
						}
					}
				}

				if (nbSubSfs > 0 && bFirst)
					addInnerSearchFieldWhereClause(" ) ");
			}
			else
			{
				if (searchField.getName() != null)
					treatSearchFieldParam(searchField, rManager.getParameter(getID() + "." + searchField.getID()), rManager, dbm,false,innerPart);
			}
		}

		//Put in session
		for (i = 0; i < rowSearchField.getFields().length; i++)
		{
			SearchField searchField = (SearchField) rowSearchField.getFields()[i];
			// Unlike initList, this also stores empty values, so clearing a criterion clears its
			// session copy.
			if (StringUtilities.stringToBoolean((String) searchField.getCustomObjectParams("PUT_SESSION")))
				session.getHsCustomParams().put("#" + searchField.getID() + "#", searchField.getValue());
		}
		
		// Combines inner and ordinary parameters into one list, inner first, as in initList.
		vInnerSearchFieldParam.addAll(vSearchFieldParam);
		vSearchFieldParam = vInnerSearchFieldParam;

		//Filtrage des donnees en memoire
		this.filterMemoryData(request);
	}
	/**
	 *  Filtrage des donnees en memoire
	 */
	protected void filterMemoryData(HttpServletRequest request)
	{
		// Applies only to lists with no table; database lists filter through SQL instead.
		if (vTableName.size() != 0)
			return;

		log.debug("<<< StandardList.filterMemoryData...");
		// The first call keeps every current row, so loosening the criteria later brings rows
		// back.
		if (allRowsBeforeFilter == null)
		{
			allRowsBeforeFilter = new ArrayList();
			allRowsBeforeFilter.addAll(getTTable().getVRow());
		}

		// With no rows at all there is nothing to filter, and the table is left as it is.
		if (allRowsBeforeFilter.size() == 0)
			return;

		// Rows are rebuilt from the snapshot, keeping those whose criteria expression matches.
		getTTable().getVRow().clear();
		GenericUserSession session = SessionManager.getInstance().getSession(request);
		for (int i = 0; i < allRowsBeforeFilter.size(); i++)
		{
			TRow tRow = allRowsBeforeFilter.get(i);
			String expression = "";
			// Builds a "&&"-joined expression from each set criterion, for example "NAME
			// #startsWith# Dup && AGE >= 30". A value starting with "%", or a field with a leading
			// wildcard, becomes #contains#; otherwise #startsWith#. Every "%" is removed from the
			// value.
			for (int j = 0; j < rowSearchField.getFields().length; j++)
			{
				SearchField searchField = (SearchField) rowSearchField.getFields()[j];
				log.warn("filterMemoryData - searchField(" + searchField.getID() + ") - value = " + searchField.getValue());
				if (!searchField.getValue().equals("") || searchField.isNull() || searchField.isNotNull() || !StringUtilities.getNString(searchField.getBetweenValInf()).equals("") || !StringUtilities.getNString(searchField.getBetweenValSup()).equals(""))
				{
					String value = searchField.getValue();
					if (!expression.equals(""))
						expression += " && ";
					expression += searchField.getID();
					if (searchField.isNull())
						expression += " = #NULL#";
					else if (searchField.isNotNull())
						expression += " != #NULL#";
					else if (!StringUtilities.getNString(searchField.getOperator()).equals(""))
						expression += " " + searchField.getOperator() + " " + value;
					else if (searchField.hasSearchWildCard_begin() || value.startsWith("%"))
						expression += " #contains# " + value.replaceAll("%", "");
					else
						expression += " #startsWith# " + value.replaceAll("%", "");
				}
			}
			if (!expression.equals(""))
				log.warn("filterMemoryData - expression => " + expression);
			// An empty expression keeps every row; otherwise GenericUserSession.isMatchingCriteria
			// decides for the row.
			if (expression.equals("") || GenericUserSession.isMatchingCriteria(expression, this, tRow, session))
				getTTable().getVRow().add(tRow);
		}
	}
	/**
	 * Traitement d'un critere de recherche(searchField) de la forme operator + fieldName + value
	 */
	protected int treatSearchFieldParam(SearchField searchField, String sValue, RequestManager rManager, WebFormDBManager dbm, boolean  isGroup, StringBuffer subCriteria) throws Exception
	{
		// Turns one criterion into SQL and parameters. It returns 1 when it wrote a group fragment
		// into subCriteria, 0 when it added a clause to the search or inner where clause, and -1
		// when it added nothing. Group members are handled only when isGroup is true.
		try
		{
			String operator = null;

			log.debug("<<<<<< StandardList.treatSearchFieldParam("+searchField.getID()+","+sValue+")...");
			if (StringUtilities.getNString((String)searchField.getHsCustomObjectParams().get("SF_GROUP")).equals("") || isGroup)
			{
				// Gestion des remplacements des valeurs de la forme #DBP#
				if (sValue != null && sValue.startsWith("#DBP#"))
				{
					// A value starting with "#DBP#" is replaced by the result of
					// getDatabaseExpressionValue against the base row, and stored on the field.
					sValue = getDatabaseExpressionValue(sValue, getBaseRow());
					searchField.setValue(sValue);
				}

				// A criterion with no column name, unless FORCE_SEARCH is set, only keeps its
				// value; a boolean custom expression is stored as "Y" or "".
				if (StringUtilities.getNString(searchField.getName()).equals("") && !StringUtilities.stringToBoolean((String)searchField.getCustomObjectParams("FORCE_SEARCH"),false))
				{

					if (searchField.getKind().isBooleanKind())
					{
						if (searchField.isCustom_expression())
						{
							if (sValue != null && StringUtilities.stringToBoolean(sValue))
								searchField.setValue("Y");
							else
								searchField.setValue("");
						}
						else
							searchField.setValue(StringUtilities.getNString(sValue));
						
						return -1;
					}
					searchField.setValue(StringUtilities.getNString(sValue));

					return -1;  
				}
				
				
				// The criterion's ID is used as the column reference, except for custom fields,
				// where the name holds the SQL expression.
				String expression = searchField.getID();

				if (searchField.isCustom())
				{
					expression = searchField.getName();
				}
				
				if (searchField.getKind().isBooleanKind())
				{
					if (searchField.isCustom_expression())
					{
						// A true boolean custom expression adds its SQL as it stands: as an AND
						// clause on its own, or as a bare fragment for its group.
						if (sValue != null && StringUtilities.stringToBoolean(sValue))
						{
							if (StringUtilities.getNString((String)searchField.getHsCustomObjectParams().get("SF_GROUP")).equals(""))
								addInnerSearchFieldWhereClause(" AND " + searchField.getName());
							else
							{
								subCriteria.append(searchField.getName());
							}

							searchField.setValue("Y");
							return 1;
						}
						else
							searchField.setValue("");
					}
					else
					{
						// Non-expression booleans read "listYN<list ID>.<field ID>" from the
						// request, or, for custom fields, "<list ID>.<field ID>" mapped to
						// VALUE_TRUE when true; with no request the given value is used. An empty
						// value adds no clause.
						String value = "";
						if (rManager != null)
						{
							if (searchField.isCustom())
							{
								value = StringUtilities.getNString(rManager.getParameter(ID + "." + searchField.getID()));
								if (StringUtilities.stringToBoolean(value))
								{
									value = searchField.getVALUE_TRUE();
								}
							}
							else
								value = StringUtilities.getNString(rManager.getParameter("listYN" + ID + "." + searchField.getID()));
						}
						else
						{
							value = sValue;
						}

						searchField.setValue(value);
						if (value.equals(""))
							return -1; 

						addSearchFieldWhereClauseForCheckBox(searchField, dbm);
						return 0;
					}
					return -1; 
				}
				String key = ID + "." + searchField.getID();

				if (searchField.isCustom())
				{
					// An autocomplete select that does not force a match searches on the text
					// typed in "entry_<list ID>.<field ID>".
					if (searchField.getKind().equals(FieldKind.SELECT))
						if (searchField.isAutoComplete() && !searchField.isForceMatch() && rManager != null)
							sValue = rManager.getParameter("entry_" + key);
				}

				
				// The null selector and the operator come only from the request, as "listNull…"
				// and "listOper…"; with no request they stay null and the field keeps its current
				// operator.
				String nullValue = null;
				if (rManager != null)
					nullValue = rManager.getParameter("listNull" + ID + "." + searchField.getID());
				operator = null;
				if (rManager != null)
					operator = rManager.getParameter("listOper" + ID + "." + searchField.getID());

				if (operator != null)
					searchField.setOperator(operator);

				// Null flags are cleared on every call, so a previous NULL choice does not carry
				// over.
				searchField.setIsNull(false);
				searchField.setIsNotNull(false);

				if (searchField.isBetween() && rManager != null)
				{
					searchField.setBetweenValInf(StringUtilities.getNString(rManager.getParameter("valInf" + ID + "." + searchField.getID())));
					searchField.setBetweenValSup(StringUtilities.getNString(rManager.getParameter("valSup" + ID + "." + searchField.getID())));
					// Both bounds give "between ? and ?" with two parameters; one bound gives >=
					// or <= with one parameter. With neither, nothing is added and the method
					// returns -1.
					if (!searchField.getBetweenValInf().equals("") && !searchField.getBetweenValSup().equals(""))
					{
						addSearchFieldWhereClause(searchField, " AND " + getSearchFieldExpression(searchField, dbm) + " between " + buildSearchFieldParamValueExpression(searchField, dbm) + " and " + buildSearchFieldParamValueExpression(searchField, dbm));
						addSearchFieldParam(searchField, (searchField.getBetweenValInf()));
						addSearchFieldParam(searchField, (searchField.getBetweenValSup()));
						return 0;
					}
					else if (!searchField.getBetweenValInf().equals(""))
					{
						buildSearchFieldWhereClause(searchField, ">=", searchField.getBetweenValInf(), dbm);
						addSearchFieldParam(searchField, (searchField.getBetweenValInf()));
						return 0;
					}
					else if (!searchField.getBetweenValSup().equals(""))
					{
						buildSearchFieldWhereClause(searchField, "<=", searchField.getBetweenValSup(), dbm);
						addSearchFieldParam(searchField, (searchField.getBetweenValSup()));
						return 0;
					}
				}
				else if (nullValue != null && nullValue.equals("NULL"))
				{
					// NULL and NOT_NULL add their condition without parameters.
					searchField.setIsNull(true);
					addSearchFieldWhereClause(searchField, " AND " + expression + " is null ");
					return 0;
				}
				else if (nullValue != null && nullValue.equals("NOT_NULL"))
				{
					searchField.setIsNotNull(true);
					addSearchFieldWhereClause(searchField, " AND " + expression + " is not null ");
					return 0;
				}
				else 
				{
					// A null value is stored as "", clearing the field's previous value; an empty
					// value adds no clause.
					if(sValue == null)
						sValue = "";
					searchField.setValue(sValue);
					if (!sValue.equals(""))
					{
						if (searchField.isCustom_expression())
						{
							// A custom SQL expression goes into the inner clause, and the value is
							// bound once per repeat count: a repeat of 2 binds it twice.
							addInnerSearchFieldWhereClause(" AND " + expression);
							
							for (int r = 0; r < searchField.getRepeat(); r++)
								addInnerSearchFieldParam(searchField, (sValue));

						}
						else
						{
							//FieldAUTR ajout dans le critere
							String fieldAUTR = StringUtilities.getNString(searchField.getIdFieldAUTR());
							String KEY_FOR_AUTRE = WebForm.getID_AUTR();
							if (!fieldAUTR.equals(""))
							{
								Field[] baseFields = tTable.getBaseRow().getFields();
								FieldDB baseField = null;
								baseField = (FieldDB) Field.getFieldById(fieldAUTR, baseFields);
								if (baseField == null)
									throw new Exception("initSearch - fieldAUTR[" + fieldAUTR + "] not found");
								//FieldAUTR existe dans la row

								//Champ a rechercher
								baseField = (FieldDB) Field.getFieldById(searchField.getID(), baseFields);

								//Construction du supplWhereClause
								//a partir du champ refField
								baseField.setSupplWhereClause(baseField.getOptionValue() + " = " + expression);
								String listValSQL = baseField.buildQueryLOV(true);
								baseField.setSupplWhereClause("");

								String cst_concat = "";
								// ACCESS connections use iif; other connection types use CASE WHEN
								// for the same choice.
								if (dbm.getConnectionType().equals("ACCESS"))
									cst_concat = " AND iif(" + expression + " = '" + KEY_FOR_AUTRE + "', " + fieldAUTR + ", (" + listValSQL + ")) like " + getSearchFieldParamExpression(searchField, dbm);
								else
									cst_concat = " AND ( CASE WHEN " + expression + " = '" + KEY_FOR_AUTRE + "' THEN " + fieldAUTR + " ELSE (" + listValSQL + ") END ) like " + getSearchFieldParamExpression(searchField, dbm);
								addSearchFieldWhereClause(searchField, cst_concat);

								addSearchFieldParam(searchField);
							}
							else
							{
								// The plain case adds one operator clause with one parameter.
								buildSearchFieldWhereClause(searchField, searchField.getOperator(),dbm);
								addSearchFieldParam(searchField);
							}
							return 0;
						}
					}
				}
			}
			return -1;

		}
		finally
		{
			//Put in session
			if (StringUtilities.stringToBoolean((String) searchField.getCustomObjectParams("PUT_SESSION")))
			{
				HttpServletRequest request = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");
				IGenericUserSession session = SessionManager.getInstance().getSession(request);
				if (session != null)
				{
					log.debug("<<<<<< StandardList.treatSearchFieldParam("+searchField.getID()+","+sValue+") put value '"+searchField.getValue() +"' in session ");
					session.getHsCustomParams().put("#" + searchField.getID() + "#", searchField.getValue());
				}
			}
		}
	}
	/**
	 * Filtres à transmettre à la liste
	 */
	public void addFilters(TRowDTO fd) throws Throwable
	{
		// Applies externally supplied filter values as search criteria, with no request involved;
		// a null DTO does nothing and unknown IDs are only logged.
		if (fd == null)
			return;
		
		log.debug("<<<<< StandardList.addFilters...'");
		TRow sRow = getRowSearchField();
		WebFormDBManager dbm = new WebFormDBManager();

		for (int i = 0; i < fd.getFields().size(); i++)
		{
			TFieldDTO f = fd.getFields().get(i);
			String searchParam = f.getId();
			String value = f.getValue();

			SearchField searchField = (SearchField) sRow.getField(searchParam);
			if (searchField != null)
			{
				log.debug("<<<<< StandardList.addFilters - Add search Field expression for ['" + searchParam + "'] value : '" + value + "'");
				// Non-expression booleans go straight to the checkbox clause; other kinds take the
				// full criterion path with no request.
				if (searchField.getKind().isBooleanKind() && !searchField.isCustom_expression())
				{
					searchField.setFieldValue(value);
					addSearchFieldWhereClauseForCheckBox(searchField, dbm);
				}
				else
				{
					searchField.setFieldValue(value);
					treatSearchFieldParam(searchField, value, null, dbm,false,((new StringBuffer())));
				}

				if (StringUtilities.stringToBoolean((String) searchField.getCustomObjectParams("PUT_SESSION")))
				{
					HttpServletRequest request = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");
					IGenericUserSession session = SessionManager.getInstance().getSession(request);
					session.getHsCustomParams().put("#" + searchField.getID() + "#", searchField.getValue());
				}
			}
			else
				log.warn("<<<<< StandardList.addFilters - Search Field ['" + searchParam + "'] not found !");
		}

		// The two lists are merged only when they are separate objects; after initList or
		// initSearch they are already the same list, and merging it into itself would duplicate
		// every parameter.
		if (vInnerSearchFieldParam != vSearchFieldParam)
		{
			vInnerSearchFieldParam.addAll(vSearchFieldParam);
			vSearchFieldParam = vInnerSearchFieldParam;
		}
	}
	/**
	 * add new item into the table
	 */
	public List add(HttpServletRequest request) throws Exception
	{
		// Plain lists cannot add rows; this throws on every call.
		throw new Exception("StandardList.add - Add method is not implemented");
	}
	/**
	 * add memory
	 */
	public void addMemory(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		// Plain lists cannot add rows in memory; this throws on every call.
		throw new Exception("StandardList.addMemory - Add memory method is not implemented");
	}
	/**
	 * Recherche dans la table selon les criteres definis par RequestManager.
	 */
	public void search(HttpServletRequest request)
	{
		try
		{
			// Marks that a search was done, which lets process fill the table even when
			// START_LOADING is off.
			this.setHasSearchDone(true);
			initSearch(request);
			changeGroupByClause(request);
			// Fills with resort, so the last sort survives a new search; errors go to errorMessage
			// instead of being thrown.
			fillTable();
		}
		catch (MessageUserException muex)
		{
			String message = muex.getUserMesssage(request);
			log.error(" StandardList.search - MESSAGE USER EXCEPTION : '" + message + "'");
			errorMessage = message;
		}
		catch (Exception ex)
		{
			log.error(" StandardList.search - EXCEPTION : '" + ex.getMessage() + "'", ex);
			errorMessage = ex.getMessage();
		}
	}
	
	//--------------------------------------------------o 
	// 
	// Selection de l ensemble des champs d affichage. 
	// 
	//
	//-------------------------------------------------->
	/**
	 * choix des champs visibles
	 */
	public void chooseVisibleFields(HttpServletRequest request) 
	{
		try
		{
			// A field is visible only when its checkbox "cbVisible<list ID>.<field ID>" was
			// posted; missing means hidden.
			RequestManager rManager = new RequestManager(request);
			for (int i = 0; i < vChooseVisibleFields.size(); i++)
			{
				Field f = (Field) vChooseVisibleFields.get(i);

				boolean visible = false;
				if (rManager.getParameter("cbVisible" + ID + "." + f.getID()) != null)
					visible = true;
				f.setVisible(visible);
				XmlObject xoF = f.getXmlObject();
				// Print visibility follows the choice unless the field's XML sets VISIBLE_PRINT to
				// N.
				boolean vp = StringUtilities.stringToBoolean(StringUtilities.getEString(xoF.getAttributeValue("VISIBLE_PRINT"),"Y"));
				if (vp)
					f.setVisible_print(visible);
			}
		}
		catch (MessageUserException muex)
		{
			String message = muex.getUserMesssage(request);
			log.error(" StandardList.chooseVisibleFields - MESSAGE USER EXCEPTION : '" + message + "'");
			errorMessage = message;
		}
		catch (Exception ex)
		{
			log.error(" StandardList.chooseVisibleFields - EXCEPTION : '" + ex.getMessage() + "'", ex);
			errorMessage = ex.getMessage();
		}
	}
	
	//--------------------------------------------------o 
	// 
	// Execution des stored procedures 
	// 
	//
	//-------------------------------------------------->
	/**
	 * Execution des stored procedures definies au niveau de l'objet avant le chargement de la table.
	 */
	public boolean executeStoredProcedureBeforeLoad(Connection con) throws Exception
	{
		// Runs each configured procedure in order, with its field values refreshed by
		// initFieldParam just before the call. It returns true whenever it finishes, and database
		// errors propagate.
		if (storedProceduresBeforeLoad != null)
		{
			log.debug("<<<<<<<< StandardList.executeStoredProcedureBeforeLoad - number of stored procedures to call => " + storedProceduresBeforeLoad.size());
			HttpServletRequest currentRequest = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");

			IGenericUserSession mySession = SessionManager.getInstance().getSession(currentRequest);
			WebFormDBManager dbm = new WebFormDBManager(getConnect_id(), mySession.getLanguage(), getID(), mySession);

			for (int i = 0; i < storedProceduresBeforeLoad.size(); i++)
			{

				//initFieldParam to have the correct fields' value
				TStoredProcedure sp = storedProceduresBeforeLoad.get(i);
				initFieldParam(sp.getFields());
				dbm.executeStoredProc(sp.name, sp.getFields(),con);
			}
		}
		return true;
	}
	
	//--------------------------------------------------o 
	// 
	// Chargement depuis la base. 
	// 
	//
	//-------------------------------------------------->
	/**
	 * loadFromDB
	 */
	public void loadRowFromDB(TRow row) throws Exception
	{
		// Loads one row on a connection the database manager chooses.
		loadRowFromDB(row,null);
	}
	/**
	 * loadFromDB
	 */
	public void loadRowFromDB(TRow row,Connection con) throws Exception
	{
		// getAllFieldParameters returns a new list, so appending the row's PK fields does not
		// change shared parameter lists.
		List allFieldParameters = getAllFieldParameters();
		allFieldParameters.addAll(row.getPkFields());

		String language = "";

		String whereClause = "";
		int i = 0;
		// Column conditions are built for FK fields first, then PK fields, each as "<name> = ?".
		for (i = 0; i < row.getFkFields().size(); i++)
		{
			whereClause += " AND " + row.getFkFields().get(i).getName() + " = ?";
		}
		for (i = 0; i < row.getPkFields().size(); i++)
		{
			whereClause += " AND " + row.getPkFields().get(i).getName() + " = ?";
		}

		HttpServletRequest request = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");
		IGenericUserSession session = SessionManager.getInstance().getSession(request);
		if (session != null)
			language = session.getLanguage();

		WebFormDBManager dbm = new WebFormDBManager(getConnect_id(),language, getID(),session);
		// fillRow refreshes the given row in place using the built clause and parameters.
		dbm.fillRow(row, this, whereClause, allFieldParameters,con);
	}
	
	//--------------------------------------------------o 
	// 
	// Chargement de la table depuis la base de donnees. 
	// 
	//
	//-------------------------------------------------->
	/**
	 * fillTable
	 */
	public boolean fillTable() throws Exception
	{
		// Default fill: resort on, connection chosen by the database manager.
		return fillTable(true,null);
	}
	
	/**
	 * Synchronized on the list object. Data loads when the list is in neither cache, or when
	 * cached data has not been loaded yet; otherwise nothing changes and false is returned. A list
	 * with no table skips the query but still gets the reset below.
	 */
	public synchronized boolean fillTable(boolean resort,Connection con) throws Exception
	{
		HttpServletRequest  request = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");
		IGenericUserSession mySession = SessionManager.getInstance().getSession(request);
		
		
		
		if (!this.inCache && !this.inUserCache || ( !inCacheDataLoaded ))
		{
			//si la liste n'est pas table-based !
			if (vTableName.size() == 0)
			{
				log.debug("<<< StandardList.fillTable - list not based table");
			}
			else
			{
				String language = mySession == null ? "" : mySession.getLanguage();
				WebFormDBManager dbm = new WebFormDBManager(connect_id, language, ID, mySession);

				List allFieldParameters = getAllFieldParameters();
				
				dbm.fillTable(this, getOtherWhereClause(), allFieldParameters,con);
			}

			// Any reload drops the selection, since old indexes and rows no longer match the new
			// data.
			this.selectedIndex = -1;
			this.rowSelected = null;

			//sort on last sort
			if (resort)
			{
				String svgSortExpression = sortExpression;
				// The last sort is reapplied without flipping direction; with a database sort this
				// runs a second query through fillTable(false), which does not resort again.
				if (svgSortExpression != null)
					sort(svgSortExpression, true,null);
			}

			//set paging to first page
			currentPageIndex = 0;

			//set sum
			Field[] baseFields = tTable.getBaseRow().getFields();
			for (int i = 0; i < baseFields.length; i++)
			{
				if (baseFields[i].getKind().equals(FieldKind.BAR))
				{
					// Each BAR column's total is stored by field ID; values "10", "abc" and "2.5"
					// give 12.5, since non-numeric text counts as 0.
					this.hsSumByField.put(baseFields[i].getID(), new Double(getSumByField(baseFields[i].getID())));
				}
			}

			// Marks cached data as loaded, so later calls on a cached list skip the query.
			this.inCacheDataLoaded = true;
			return true;
		} 
		else
		{
			if (this.inUserCache)
				log.debug("<<<<<<<<< StandardList.fillTable[" + this.ID + "][" + this.cacheContext + "][" + mySession.getID_User() + "]... DATA FROM USER CACHE " +this);
			else if (this.inCache)
				log.debug("<<<<<<<<< StandardList.fillTable[" + this.ID + "][" + this.cacheContext + "]... DATA FROM CACHE "+this);
		}
		
		return false;
	}
	/**
	 * Ajoute une sous-clause where
	 */
	public String getOtherWhereClause()
	{
		// Hook for subclasses to add a where sub-clause to fillTable; the base list adds none.
		return "";
	}
	/**
	 * Get All fields to fill table
	 */
	public List<Field> getAllFieldParameters() throws Exception
	{
		// Refreshes the field parameters, then returns a new list of field, supplementary and
		// search parameters, in that order.
		List allFieldParameters = new ArrayList();

		initFieldParam();
		allFieldParameters.addAll(vFieldParam);
		allFieldParameters.addAll(vSupplFieldParam);
		allFieldParameters.addAll(vSearchFieldParam);
		return allFieldParameters;
	}
	
	//--------------------------------------------------o 
	// 
	// MISE A JOUR de l'etat de la table apres un paging. 
	// 
	//
	//-------------------------------------------------->

	public void paging(String indexPage, HttpServletRequest request, HttpServletResponse response)
	{
		//Nr page
		if (indexPage != null)
			setCurrentPageIndex(Integer.parseInt(indexPage));

		//Selected index
		setSelectedIndex(-1);
	}
	/**
	 * Mise a jour de l'etat de la table apres un paging.
	 */
	public void changePageSize(int pageSize, HttpServletRequest request, HttpServletResponse response)
	{
		// A new size returns to the first page and clears the selection; the table itself is not
		// reloaded here.
		this.setPageSize(pageSize);
		//Nr page
		this.setCurrentPageIndex(0);
		//Selected index
		this.setSelectedIndex(-1);

		//set cookie
		try
		{
			String cookieNameRef = ApplicationProperties.getProperty("CODE_PROJET")+"."+ID+".STATE.PAGE_RESIZER";
			Cookie c = new  Cookie(cookieNameRef,Integer.toString(pageSize));
			// The cookie lasts 365 days (31,536,000 seconds) when both properties allow it;
			// otherwise the max age is 0, which tells the browser to delete the cookie.
			int nbDaysMax = 0;
			if (StringUtilities.stringToBoolean(ApplicationProperties.getProperty(StandardList.KEEP_STATE_PAGE_RESIZER),false))
				if (StringUtilities.stringToBoolean(ApplicationProperties.getProperty(ID+"."+StandardList.KEEP_STATE_PAGE_RESIZER),true))
					nbDaysMax = (60*60*24*365);
			c.setMaxAge(nbDaysMax);
			
			response.addCookie(c);
		}catch(java.lang.Throwable t)
		{
			log.error("<<<<<<<<< StandardList.changePageSize... ERROR : "+t.getMessage());
		}
	}
	//--------------------------------------------------o 
	// 
	// MISE A JOUR de la rupture. 
	// 
	//
	//-------------------------------------------------->
	/**
	 * Mise a jour de la rupture
	 */
	
	public void changeGroupByClause(HttpServletRequest request) throws Exception
	{
		// Lists without group fields keep their current clause.
		if (vGroupField.size() == 0)
		{
			log.debug("<<<<<<<<< StandardList.changeGroupByClause... no vGroupField => return");
			return;
		}
		log.debug("<<<<<<<<< StandardList.changeGroupByClause...");
		try
		{
			RequestManager rManager = new RequestManager(request);
			for (int i = 0; i < vGroupField.size(); i++)
			{
				GroupField f = (GroupField) vGroupField.get(i);

				// A posted "cbGroupBy<list ID>.<group ID>" checkbox opens that group; missing
				// checkboxes do not close groups that are already open.
				if (rManager.getParameter("cbGroupBy" + ID + "." + f.getID()) != null)
					f.setOpen(true);
			}
			changeGroupByClause(buildGroupByClause());
		}
		catch (MessageUserException muex)
		{
			String message = muex.getUserMesssage(request);
			log.error(" StandardList.changeGroupByClause - MESSAGE USER EXCEPTION : '" + message + "'");
			errorMessage = message;
		}
		catch (Exception ex)
		{
			log.error(" StandardList.changeGroupByClause - EXCEPTION : '" + ex.getMessage() + "'", ex);
			errorMessage = ex.getMessage();
		}
	}
	/**
	 * buildGroupByClause
	 */
	public String buildGroupByClause() throws Exception
	{
		// Without group fields the current clause is returned unchanged.
		if (vGroupField.size() == 0)
		{
			log.debug("<<<<<<<<< StandardList.buildGroupByClause... no vGroupField => return");
			return this.groupByClause; 
		}
		log.debug("<<<<<<<<< StandardList.buildGroupByClause...");
		StringBuffer newGroupByClause = new StringBuffer("");
		try
		{
			// Joins the column names of open groups that are not in Java mode, for example "DEPT,
			// YEAR". If no such group is open, the result is "" and clears the clause. A missing
			// base field stops the loop, sets errorMessage, and returns what was built before it.
			for (int i = 0; i < vGroupField.size(); i++)
			{
				GroupField f = (GroupField) vGroupField.get(i);

				if (f.isOpen() && !f.isJavaMode())
				{
					FieldDB baseField = null;
					baseField = (FieldDB) getBaseRow().getField(f.getID());
					if (baseField == null)
						throw new Exception("Group field '" + f.getID() + "' is missing");

					if (!newGroupByClause.toString().equals(""))
						newGroupByClause.append(", ");
					newGroupByClause.append(baseField.getName());
				}
			}
		}
		catch (Exception ex)
		{
			log.error(" StandardList.buildGroupByClause - EXCEPTION : '" + ex.getMessage() + "'", ex);
			errorMessage = ex.getMessage();
		}

		log.debug("<<<<<<<<< StandardList.buildGroupByClause : " + newGroupByClause.toString());

		return newGroupByClause.toString();

		
		
	}

	public void changeGroupByClause(String newGroupByClause) throws Exception
	{

		log.debug("<<<<<<<<< StandardList.changeGroupByClause(" + newGroupByClause + ")...");

		//GroupByClause

		this.groupByClause = newGroupByClause;

	}
	//--------------------------------------------------o 
	// 
	//  
	// 
	//
	//-------------------------------------------------->
	/**
	 * Retourne un objet StandardList.
	 */

	public static StandardList getStandardList(XmlObject xo, boolean editable, HttpServletRequest request, String xmlDirectory) throws Exception
	{
		// Same factory with no options.
		return getStandardList(xo, editable, request, xmlDirectory, null);
	}	
	public static StandardList getStandardList(XmlObject xo, boolean editable, HttpServletRequest request, String xmlDirectory, WebFormOptions opts) throws Exception
	{
		// A null description gives null. Otherwise a LIST_OBJECT names a class resource from
		// DataObjectFactory ("data_object"); else CHART builds a StandardChart, editable builds an
		// EditList, and anything else a plain StandardList.
		if (xo == null)
		{
			log.debug("<<< StandardList.getStandardList - object NOT found !");
			return null;
		}

		String listObject = StringUtilities.getNString(xo.getAttributeValue("LIST_OBJECT"));
		log.debug("<<< StandardList.getStandardList - LIST_OBJECT = '" + listObject + "'");
		if (!listObject.equals(""))
		{
			DataObjectFactory factory = new DataObjectFactory("data_object");
			StandardList list = (StandardList) factory.getResource(listObject);
			// The factory instance gets the directory and options before initList, as the
			// constructors do.
			list.setXmlDirectory(xmlDirectory);
			list.setOptions(opts);
			
			list.initList(xo, request);
			return list;
		}
		else if (StringUtilities.stringToBoolean(xo.getAttributeValue("CHART")))
		{
			return new StandardChart(xo, request, xmlDirectory,opts);
		}
		else if (editable)
		{
			return new EditList(xo, request, xmlDirectory,opts);
		}
		else
		{
			return new StandardList(xo, request, xmlDirectory,opts);
		}
	}

	
	/**
	 * Process
	 */

	public void process(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		// Loads when START_LOADING is set, when search parameters or a supplementary where clause
		// exist, or after a search. The page is kept only while it still exists: 25 rows with size
		// 10 give 2.5 pages, so page 2 stays and page 3 resets to 0.
		if (startLoading ||
				ListUtil.getNList(vSearchFieldParam).size() > 0 ||
				!StringUtilities.getNString(supplWhereClause).equals("") || (!startLoading && this.hasSearchDone()))
		{
			int svgCurrentPageIndex = currentPageIndex;
			fillTable();
			if (hasPaging() && svgCurrentPageIndex < ( ((double)tTable.getVRow().size() / (double)pageSize)))
				currentPageIndex = svgCurrentPageIndex;
		}

		//Fill LOV
		for (int i = 0; i < getBaseRow().getFields().length; i++)
		{
			FieldDB fieldDB = (FieldDB) getBaseRow().getFields()[i];
			if (fieldDB.getKind().equals(FieldKind.SELECT))
			{
					if (options != null && !options.isLoadSearchFieldValues())
						log.debug("<<<<< StandardList("+ID+").process - Do not load LOV for base Field ["+getBaseRow().getFields()[i].getID()+"]");
					else
						getBaseRow().getFields()[i].setVValue(fieldDB.loadValues());
			}
		}
	}
	/**
	 * Traitement de fin de liste (redimensionnement de la fenetre parente pour un detail).
	 */
	
	public void postTreatment(boolean reset, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		
		//Preparation des details
		java.util.Enumeration en = hsDetails.elements();
		// Each detail runs its pre-treatment before any auto-selection.
		while (en.hasMoreElements())
		{
				Detail innerDInList = (Detail) en.nextElement();
				innerDInList.preDetailTreatment(request,response);
		}
		
		
		// With YN_SELECT_FIRST_MASTER, a master list with rows selects row 0, which loads the
		// current tab's detail.
		if (ynSelectFirstMaster && isMasterList() && tTable.getVRow().size() > 0)
		{
			log.debug("<<<<<<<<< StandardList.postTreatment - auto select first record");
			selectMasterItem(0, request, response);
		}
	}
	// ------------------------------------------------------------------------
	/**
	 * Ajout d'un enregistrement selectionne depuis une liste appelee par un editlist.
	 */
	public void addSelected(HttpServletRequest request, HttpServletResponse response) throws Throwable
	{
		// Inserts every row flagged in the SEL column into the opening EditList's table within one
		// transaction, copying PKs through the opener's FOREIGN_ADD field. Hooks can veto the
		// whole batch or single rows. Any failure rolls back and is rethrown wrapped in an
		// Exception.
		log.debug("<<<< addSelected - BEGIN >>>>");
		GenericUserSession session = SessionManager.getInstance().getSession(request);
		// A list already in error only shows its own page again; nothing is inserted.
		if (!errorMessage.equals(""))
		{
			String newPage = getJspPage();
			DefaultAction.dispatchPage(newPage, request, response);
			return;
		}
		else
		{
			WebForm webFormOpener = getWebFormOpener();
			EditList list = (EditList) webFormOpener;
			TRow tRowForSave;
			log.debug("<<< addSelected - caller LIST = '" + list.getID() + "'");
			log.debug("<<< addSelected - getIdField_forForeign_add = '" + list.getIdField_forForeign_add() + "'");
			FieldDB listVal = (FieldDB) list.getTTable().getBaseRow().getField(list.getIdField_forForeign_add());

			// The opener must define the field named by its FOREIGN_ADD_ID_FIELD, otherwise an
			// exception is thrown before any connection is opened.
			if (listVal == null)
				throw new Exception("Le champ '" + list.getIdField_forForeign_add() + "' n'est pas defini dans la liste appelante.");

			WebFormDBManager dbm = new WebFormDBManager(getConnect_id(), session.getLanguage(), getID(), session);
			Connection commandConnection = null;
			try
			{
				commandConnection = dbm.getConnection();
				//Specific pre-treatment
				if (!this.preAddSelected(commandConnection,request,response))
				{
					dbm.rollback(commandConnection);
					dbm.closeConnection(commandConnection);
					return;
				}

				// Records whether the opener had no add row; if so, the add row is reset to null
				// after each insert, so each selected row starts from a fresh one.
				boolean containsNullRowForAdd = false;
				if (list.rowForAdd == null)
					containsNullRowForAdd = true;

				for (int i = 0; i < getTTable().getVRow().size(); i++)
				{
					TRow tRow = getTTable().getVRow().get(i);
					// Only rows whose SEL value reads as true are added.
					boolean selectRow = StringUtilities.stringToBoolean(tRow.getField("SEL").getValue());
					if (!selectRow)
						continue;

					//Assign PKs
					for (int j = 0; j < listVal.getVForeignField().size(); j++)
					{
						ForeignField ff = listVal.getVForeignField().get(j);
						String sNewValue = tRow.getField(ff.getList_PkField()).getValue();
						list.getRowForAdd().getField(ff.getID()).setValue(sNewValue);
					}
					
					//Specific pre-treatment
					tRowForSave = list.getRowForAdd();
					// Either this list's hook or the opener's can skip a row; skipped rows are not
					// inserted and get no post-treatment.
					if (!this.preAddSelectedRow(list, tRowForSave, commandConnection,request,response))
						continue;

					//specific pre-treatment list
					tRowForSave = list.getRowForAdd();
					if (!list.preAddSelectedRow(list, tRowForSave, commandConnection,request,response)) 
						continue;
					
					dbm.insertRow(list, list.getRowForAdd(), commandConnection);

					//Specific post-treatment
					tRowForSave = list.getRowForAdd();
					this.postAddSelectedRow(list, tRowForSave, commandConnection,request,response);
					
					// specific post treatment for the list
					tRowForSave = list.getRowForAdd();
					list.postAddSelectedRow(tRow, tRowForSave, commandConnection,request,response);
					
					if (containsNullRowForAdd)
					{
						//Cheat the controls
						list.rowForAdd = null;
					}
				}

				
				// Post-treatment runs before commit, the commit hook after the connection is
				// closed, and only then is the next page dispatched.
				this.postAddSelected(commandConnection,request,response);
				dbm.commit(commandConnection);
				dbm.closeConnection(commandConnection);
				this.postAddSelectedCommit(request,response);

				String nextPage = "";
				// A popup lookup closes and refreshes its parent with ADD=OK and the opener's ID;
				// otherwise the page from the session's pop is shown.
				if (listVal.isForeignListPopup())
				{
					nextPage = "closePopupAndRefreshParent.jsp?ADD=OK&WEBFORM_ID=" + list.getID();
					DefaultAction.dispatchPage(nextPage, request, response);
				}
				else
				{
					nextPage = session.pop(request, response);
					log.debug("<<<< addSelected - END - dispatch : '" + nextPage + "'");
					DefaultAction.dispatchPage(nextPage, request, response);
				}
			}
			catch (Throwable ex)
			{
				dbm.rollback(commandConnection);
				dbm.closeConnection(commandConnection);
				log.error("<<<< addSelected - ERROR ",ex);
				throw new Exception(ex);
			}
		}
	}
	/**
	 * Traitement specifique avant la sauvegarde de la liste
	 */
	public boolean preLoad(Connection con){
		// Hook that lets subclasses refuse a load; the base list always agrees.
		return true;
	}
	/**
	 * Traitement specifique d'une ligne sélectionnée avant son ajout à la liste mere
	 */
	public boolean preAddSelectedRow(EditList list, TRow addedRow, Connection connection,HttpServletRequest request, HttpServletResponse response) throws Throwable{
		// Per-row veto hook called before each insert in addSelected; returning false skips that
		// row.
		return true;
	}
	/**
	 * Traitement specifique d'une ligne sélectionnée après son ajout à la liste mere
	 */
	public void postAddSelectedRow( TRow sourceRow,TRow addedRow, Connection connection,HttpServletRequest request, HttpServletResponse response) throws Throwable{
		
	}
	/*
	 * Traitement specifique d'une ligne sélectionnée après son ajout à la liste mere
	 */
	public void postAddSelectedRow(EditList list, TRow addedRow, Connection connection,HttpServletRequest request, HttpServletResponse response) throws Throwable{
		
	}
	/**
	 * Traitement specifique apres la sauvegarde de la liste
	 */
	public void postAddSelected(Connection connection,HttpServletRequest request, HttpServletResponse response) throws Throwable{}
	/**
	 * Traitement specifique apres le commit de la sauvegarde de la liste
	 */
	public void postAddSelectedCommit(HttpServletRequest request, HttpServletResponse response) throws Throwable{}
	/**
	 * Traitement d'ouverture d'un detail.
	 * Ce traitement fournit la possibilité d'empécher l'ouverture du detail
	 */
	public boolean openFormPreTreatment(Form cForm, boolean isNew,HttpServletRequest request, HttpServletResponse response) throws Throwable{
		// Hook that can stop a form from opening; the base list always allows it.
		return true;
	}
	/**
	 * Pré-traitement spécifique avant la sauvegarde de la liste
	 */
	public boolean preAddSelected(Connection connection,HttpServletRequest request, HttpServletResponse response) throws Throwable {
		// Batch veto hook called before any insert in addSelected; returning false rolls back and
		// ends the add.
		return true;
	}
	public void preTreatment(boolean reset, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
	}
	//--------------------------------------------------o 
	// 
	//  
	// 
	//
	//-------------------------------------------------->
	/**
	 * Return the current state of TRow List.
	 */
	public String getState()
	{
		// "MODIFIED" wins as soon as any row or included detail is modified; otherwise "NEW" when
		// new rows were counted, else "UNCHANGED".
		String state = "UNCHANGED";
		int nbRowInsert = 0;
		TTable tt = getTTable();
		if (tt != null && tt.getVRow() != null)
		{
			for (int i = 0; i < getTTable().getVRow().size(); i++)
			{
				TRow tr = getTTable().getVRow().get(i);

				String rowState = tr.getRowState();
				if (rowState.equals("NEW"))
				{
					// Setting OUTER_JOIN_STATE_NEW to false stops NEW rows from counting, so such
					// a list reports UNCHANGED.
					if (StringUtilities.stringToBoolean((String)getCustomObjectParams("OUTER_JOIN_STATE_NEW"),true))
						nbRowInsert += 1;
				}
				else if (rowState.equals("MODIFIED"))
					return "MODIFIED";
			}
		}
		
		for (int i = 0; i < vDetailsID.size(); i++)
		{
			Detail currentDetail = hsDetails.get(vDetailsID.get(i));
			if (currentDetail.isIncluded() && currentDetail.getState().equals("MODIFIED"))
				return "MODIFIED";
		}
		
		if (nbRowInsert > 0)
			state = "NEW";
		return state;
	}
	//--------------------------------------------------o 
	// 
	//  
	// 
	//
	//-------------------------------------------------->
	/**
	 * Indique si un champ de la liste a une somme sans libelle.
	 */
	public boolean hasSum()
	{
		// True only when some base field has a sum with an empty sum label; a missing table or
		// field array gives false.
		if (tTable == null)
			return false;
		Field[] baseFields = tTable.getBaseRow().getFields();
		if (baseFields == null)
			return false;

		for (int i = 0; i < baseFields.length; i++)
		{
			if (baseFields[i].hasSum())
			{
				String displayLabel = baseFields[i].getSumLabel();
				if (displayLabel.equals(""))
					return true;
			}
		}

		return false;
	}
	//--------------------------------------------------o 
	// 
	//  
	// 
	//
	//-------------------------------------------------->
	/**
	 * Retrieve des champs de la row d'une ligne de la liste d'en haut
	 */

	public void retrieveFields(TRow sourceRow) throws Exception
	{
		// Plain retrieve IDs copy the same-named field from the source row, and source-field
		// mappings copy from their own source column; both are handled the same way below.
		List vLocalRetrieveFieldsId = new ArrayList();

		int i = 0;
		for (i = 0; i < vRetrieveFieldsId.size(); i++)
		{
			String id = vRetrieveFieldsId.get(i);
			vLocalRetrieveFieldsId.add(new RetrieveField(id, id));
		}

		vLocalRetrieveFieldsId.addAll(vRetrieveFieldsForSourceField);

		if (vLocalRetrieveFieldsId.size() > 0)
		{
			for (i = 0; i < vLocalRetrieveFieldsId.size(); i++)
			{
				RetrieveField rf = (RetrieveField) vLocalRetrieveFieldsId.get(i);
				String id_retrieveField = rf.getID();
				// A source field missing from the row is skipped; a present one sets the target's
				// value, initial value and default value.
				Field baseField_source = sourceRow.getField(rf.getSource_id_field());
				if (baseField_source != null)
				{
					getTTable().getBaseRow().getField(id_retrieveField).setFieldValue(baseField_source.getValue());
					getTTable().getBaseRow().getField(id_retrieveField).setInitialValue(baseField_source.getValue());
					getTTable().getBaseRow().getField(id_retrieveField).setDefaultValue(baseField_source.getValue());
				}
			}
			// LOV parameters are rebuilt only when there was at least one retrieve field, so
			// dependent lists follow the new values.
			initParametersOfLOVField(getTTable().getBaseRow().getFields(),null, getRowSearchField().getFields());
		}
	}

	//--------------------------------------------------o 
	// 
	//  
	// 
	//
	//-------------------------------------------------->
	/**
	 * Recupere les criteres de la recherches sous forme d'une chaine.
	 */
	public String filterToString(IGenericUserSession mySession)
	{
		// Lists the active criteria as text, for example "Name = 'Dupont', Active = " followed by
		// the translation of LBL_YES. NULL criteria read "= null" and NOT NULL criteria "<> null".
		String filter = "";
		for (int i = 0; i < rowSearchField.getFields().length; i++)
		{
			SearchField cField = (SearchField) rowSearchField.getFields()[i];
			if (!cField.getValue().equals("") || cField.isNull() || cField.isNotNull())
			{
				if (!filter.equals(""))
					filter += ", ";

				if (cField.getKind().equals(FieldKind.CHECKBOX))
				{
					if (cField.getValue().equals("Y"))
						filter += cField.getLabel() + " = " + mySession.getTranslation("LBL_YES");
					else if (cField.getValue().equals("N"))
						filter += cField.getLabel() + " = " + mySession.getTranslation("LBL_NO");
				}
				else if (cField.isNull())
					filter += cField.getLabel() + " = null ";
				else if (cField.isNotNull())
					filter += cField.getLabel() + " <> null ";
				else
					filter += cField.getLabel() + " = '" + cField.getValue() + "'";
			}
		}

		return filter;
	}
	//--------------------------------------------------o 
	// 
	//  
	// 
	//
	//-------------------------------------------------->
	/**
	 * Recuperationde la liste des champs impriables et des donnees.
	 */
	public Field[] processReportData(String property, List<Field[]> datas) throws Exception
	{
		// Columns to print: hyperlinks and buttons only when they are print-visible, images and
		// delete columns never, and fields from the chooser only when print-visible; all other
		// columns are printed.
		Field[] baseFields = getTTable().getBaseRow().getFields();
		List listToPrint = new ArrayList();
		for (int i = 0; i < baseFields.length; i++)
		{
			// Si le fild est  de type HYPERLINK et que VISIBLE_PRINT est a Y il est affiche
			// sinon ce type de champ n'est JAMAIS imprime.
			if (baseFields[i].getKind().equals(FieldKind.HYPERLINK) && !baseFields[i].isVisible_print())
				continue;
			if (baseFields[i].getKind().equals(FieldKind.BUTTON) && !baseFields[i].isVisible_print())
				continue;
			if (baseFields[i].getKind().equals(FieldKind.IMAGE)|| baseFields[i].getKind().equals(FieldKind.DELETE))
				continue;
			Field c = Field.getFieldById(baseFields[i].getID(), vChooseVisibleFields);

			if (c == null || c.isVisible_print())
				listToPrint.add(baseFields[i]);
		}
		int nbColumns = listToPrint.size();

		Field[] columns = new Field[nbColumns];
		for (int i = 0; i < listToPrint.size(); i++)
		{
			columns[i] = (Field) listToPrint.get(i);
		}

		//Export all
		List svgVRow = null;
		int svgCurrentPageIndex = currentPageIndex;
		int svgSelectedIndex = selectedIndex;
		TRow svgRowSelected = rowSelected;
		Hashtable svgHsSumByField = hsSumByField;
		try
		{
		// When the row limit was hit and EXPORT_ALL is true, the loaded rows, page, selection and
		// sums are set aside, every row is fetched, and everything is restored in finally even if
		// the export fails.
		if (isMaxRowToRetrieveReached() && StringUtilities.stringToBoolean((String)hsCustomObjectParams.get("EXPORT_ALL"),false))
		{
			if (!isRetrieveAll())
			{
				log.debug("<<<<<<<<<<< StandardList.processReportData - EXPORT ALL...");
				svgVRow = tTable.getVRow();
				log.debug("<<<<<<<<<<< StandardList.processReportData - EXPORT ALL - svgVRow.count = " + svgVRow.size());
				tTable.setVRow(null);
				setRetrieveAll(true);
				hsSumByField = new Hashtable();

				//CALL fillTable
				this.fillTable();

				log.debug("<<<<<<<<<<< StandardList.processReportData - EXPORT ALL - all records count = " + getTTable().getVRow().size());
			}
		}

		//Add datas
		for (int i = 0; i < getTTable().getVRow().size(); i++)
		{
			TRow row = getTTable().getVRow().get(i);

			// Each data row holds the row's field objects in column order.
			Field[] data = new Field[nbColumns];

			//Add row
			for (int j = 0; j < nbColumns; j++)
			{
				data[j] = row.getField(columns[j].getID());
			}
			datas.add(data);
		}

		}
		finally
		{
		//Restore configuration after export all
		if (svgVRow != null)
		{
			// The full result is emptied before the saved page of rows is put back.
			if (tTable.getVRow() != null)
				tTable.getVRow().clear();
			tTable.setVRow(null);
			tTable.setVRow(svgVRow);
			currentPageIndex = svgCurrentPageIndex;
			selectedIndex = svgSelectedIndex;
			rowSelected = svgRowSelected;
			hsSumByField = svgHsSumByField;
			log.debug("<<<<<<<<<<< StandardList.processReportData - EXPORT ALL - " + tTable.getVRow().size() + " records restored in session");
			setRetrieveAll(false);
		}
		}
		return columns;
	}
	//--------------------------------------------------o 
	// 
	//  
	// 
	//
	//-------------------------------------------------->
	/**
	 * Creation de l'objet report.
	 */
	public Report createReportObject(String title, Field[] columns, List datas, String xslSheet, Footer footer, String propertyName, IGenericUserSession mySession, String reportOption) throws Exception
	{
		GenericListReport rapport = null;

		// The report title comes from the application's TITLE property, with a fixed placeholder
		// when it is missing.
		rapport = getListReportObject(StringUtilities.getNString(ApplicationProperties.getProperty("TITLE"), "[Titre de l'application]"), xslSheet, columns, datas, propertyName, mySession, reportOption);
		rapport.setSubTitle(getLabel());
		rapport.setSubTitle2(StringUtilities.getNString(getSubLabel()));
		rapport.setFilter(filterToString(mySession));
		rapport.setFooter(footer);

		//SUM
		List vSumRows = new ArrayList();
		// Each SUM definition becomes a label in the session's language paired with the SUM's ID.
		for (int i = 0; i < vXoSUM.size(); i++)
		{
			XmlObject xoSUM = (XmlObject) vXoSUM.get(i);
			vSumRows.add(new LabelValueBean(xoSUM.getSuffixedAttributeValue("LABEL", mySession.getLanguage()), xoSUM.getID()));
		}
		rapport.setVSumRows(vSumRows);

		return rapport;
	}

	public GenericListReport getListReportObject(String title, String xslSheet, Field[] columns, List datas, String propertyName, IGenericUserSession mySession, String reportOption)
	{
		// Hook for subclasses to return their own report class.
		return new GenericListReport(title, xslSheet, columns, datas, propertyName, reportOption);
	}
	//--------------------------------------------------o 
	// 
	//  
	// 
	//
	//-------------------------------------------------->
	/**
	 * Recuperation du TRow selectionne.
	 */
	public TRow getSelectedTRow()
	{
		// Bounds-checked lookup; an out-of-range or negative index gives null.
		if (selectedIndex >= 0 && selectedIndex < tTable.getVRow().size())
		{
			return tTable.getVRow().get(selectedIndex);
		}
		return null;
	}

	/**
	 * Exporte la row en XML.
	 */
	protected TRow subExportXml(GenXml xml, int i) throws Exception
	{
		// Row numbers in XML are 1-based; a table with one row marks that row as both first and
		// last.
		xml.addContentTag("__NR_ROW", "" + (i + 1));
		if (i == 0)
			xml.addContentTag("__FIRST_ROW", "1");

		if (i == getTTable().getVRow().size() - 1)
			xml.addContentTag("__LAST_ROW", "1");

		TRow row = getTTable().getVRow().get(i);

		row.exportToXml(xml, "", getTTable().getBaseRow().getFields());
		return row;
	}

	public void exportToXml(GenXml xml) throws Exception
	{
		// The block name is CUSTOM_ID when that custom parameter is set, else the list ID.
		exportToXml(xml, StringUtilities.getEString((String)getCustomObjectParams("CUSTOM_ID"), this.ID));
	}

	/**
	 * Exporte la liste en XML.
	 */
	public void exportToXml(GenXml xml, String Name) throws Exception
	{
		xml.addOpenBlock(Name);
		for (int i = 0; i < getTTable().getVRow().size(); i++)
		{
			xml.addOpenBlockElm();
			subExportXml(xml, i);
			xml.addClosedBlockElm();
		}
		xml.addClosedBlock(Name);

		//Force garbage collector to clean memory and take space
		System.gc();
	}
	/**
	 * Exporte la liste en XML et ses details en XML.
	 */
	public void exportToXmlWithDetail(GenXml xml) throws Exception
	{
		// Uses the list ID as the root block name.
		exportToXmlWithDetail(xml,ID);
	}
	
	public void exportToXmlWithDetail(GenXml xml,String rootName) throws Exception
	{
		xml.addOpenBlock(rootName);
		for (int i = 0; i < getTTable().getVRow().size(); i++)
		{
			xml.addOpenBlockElm();
			TRow row = subExportXml(xml, i);
			//			EXPORT DETAILS

			for (int j = 0; j < this.getVDetailsID().size(); j++)
			{
				String idDetail = this.getVDetailsID().get(j);
				Detail detail = this.getHsDetails().get(idDetail);
					// Each detail is reloaded for every row, so this runs one detail load per row
					// per detail.
					detail.loadFromDB(row);
					detail.exportToXmlWithDetail(xml,StringUtilities.getEString((String)detail.getCustomObjectParams("CUSTOM_ID"),detail.getID()));
			}

			xml.addClosedBlockElm();
		}
		xml.addClosedBlock(rootName);

		//Force garbage collector to clean memory and take space
		System.gc();
	}
	//--------------------------------------------------o 
	// 
	// Copie de la liste. 
	//
	// 
	//
	//-------------------------------------------------->
	/**
	 * 	Retourne un objet StandardList deja typé 
	 */
	public StandardList getListObject()
	{
		// Factory for parent and copy instances; subclasses override it to return their own type.
		return new StandardList();
	}
	/**
	 * makeCopy 
	 */
	public StandardList makeCopy() throws Exception
	{
		// Copies into a fresh instance from getListObject.
		return makeCopy(getListObject());
	}

	public StandardList makeCopy(StandardList copy) throws Exception
	{
		copy.setID(getID());
		// The copy gets a clone of the base row and an empty set of rows, with empty parameter
		// lists, so it carries the configuration without the data.
		copy.setTTable(new TTable("",null,TRow.clone(getTTable().getBaseRow())));
		copy.setVTableName(getVTableName());
		copy.setVTableAlias(getVTableAlias());
		copy.setVTableToSave(getVTableToSave());
		copy.setVColumn(getVColumn());
		copy.setVJoinClause(getVJoinClause());
		copy.setOrderByClause(getOrderByClause());
		copy.setVFieldParam(new ArrayList());
		copy.setVSupplFieldParam(new ArrayList());
		copy.setVSearchFieldParam(new ArrayList());
		copy.setConnect_id(getConnect_id());
		copy.setHasPaging(hasPaging());
		copy.setPageSize(getPageSize());
		copy.setHasPageResizer(hasPageResizer());
		// Page-size choices are copied element by element into a new array.
		copy.setNrPageResizer(new String[nrPageResizer.length]);
		for (int i = 0; i < nrPageResizer.length; i++)
		{
			copy.nrPageResizer[i] = nrPageResizer[i];
		}
		
		copy.setHasNumberRecords(hasNumberRecords());
		copy.setHasRowNumber(hasRowNumber());
		copy.setHasSumOut(hasSumOut());
		copy.setDBSort(isDBSort());
		copy.setIdForm(getIdForm());
		copy.setIdCForm(getIdCForm());
		copy.setIdCard(getIdCard());
		copy.setJspPage(getJspPage());
		copy.setJspCustomButtons(getJspCustomButtons());
		copy.setJspCustomContext(getJspCustomContext());
		copy.setJspCustomHiddenVariables(getJspCustomHiddenVariables());
		copy.setHasAddFooter(hasAddFooter());
		copy.setHasAddFooterInTable(hasAddFooterInTable());
		copy.setAddFooterFieldSet(hasAddFooterFieldSet());
		copy.setHasAddFooterOut(hasAddFooterOut());
		copy.setHasAddLabels(hasAddLabels());
		copy.setHasAddPopup(hasAddPopup());
		copy.setHasCard(hasCard());
		copy.setHasAddPopup(hasAddPopup());
		copy.setHasCardPopup(hasCardPopup());
		copy.setHasDelete(hasDelete());
		copy.setHasEdit(hasEdit());
		copy.setHasEditPopup(hasEditPopup());
		copy.setHasHeaderOut(hasHeaderOut());
		copy.setHasNew(hasNew());
		copy.setHasNewPopup(hasNewPopup());
		copy.setHasSave(hasSave());
		copy.setHasSearch(hasSearch());
		copy.setHeader(hasHeader());
		copy.setReloadAfterSave(bReloadAfterSave);
		copy.setIncluded(bIncluded);
		copy.setPopup_width(popup_width);
		copy.setPopup_height(popup_height);
		copy.setRetrieveAll(bRetrieveAll);
		copy.setSelectFirstMaster(ynSelectFirstMaster);

		// Custom object parameters go into a new Hashtable, so adding keys to the copy does not
		// change this list.
		Hashtable hsCopy = new Hashtable();
		hsCopy.putAll(hsCustomObjectParams);
		copy.hsCustomObjectParams = hsCopy;
		
		return copy;
	}

	//Utils 
	/**
	 * Retourne la somme d'un champ de la liste.
	 */
	public double getSumByField(String idField) throws Exception
	{
		return getSumByField(idField,null);
	}
	/**
	 * Retourne la somme d'un champ de la liste.
	 */
	public double getSumByField(String idField,Method m) throws Exception
	{
		// A missing table, row list or base row gives 0; an unknown field ID throws. Values that
		// do not parse count as 0.
		if (tTable == null || tTable.getVRow() == null || tTable.getBaseRow() == null)
			return 0;

		if (tTable.getBaseRow().getField(idField) == null)
			throw new Exception("StandardList.getSumByField - Field ["+idField+"] does not exist !");
		
		double totalSum = 0;

		for (int i = 0; i < tTable.getVRow().size(); i++)
		{
			
			double value = 0;
			
			try
			{
				value = Double.parseDouble(tTable.getVRow().get(i).getField(idField).getValue());
			}catch(Exception t)
			{
				// valeur non numerique : ignoree
			}
			boolean b = true;
			// An optional static filter method is called as m(list, rowIndex) and must return a
			// Boolean; rows it rejects are left out of the total.
			if (m != null)
				b = ((Boolean)m.invoke(null,new Object[] {this,new Integer(i)})).booleanValue();
		
			if (b)
					totalSum += value;
		}

		return totalSum;
	}
	/**
	 * getClassNameForRow
	 */
	public String getClassNameForRow(TRow row)
	{
		String className = "";

		int nrRow = row.getNrRow();
		// The selected row is highlighted only in item-selection or master lists; other rows
		// alternate by row number, with even numbers getting table_Item.
		if (getSelectedIndex() == nrRow && (hasItemSelection() || isMasterList()))
		{
			className = "table_ItemSel";
		}
		else if (nrRow % 2 == 0)
		{
			className = "table_Item";
		}
		else
		{
			className = "table_AlternateItem";
		}
		return className;
	}
	
	public TRow getBaseRow()
	{
		return getTTable().getBaseRow();
	}
	/**
	 *  Load a cached version of the WebForm if required by the configuration.
	 */
	public CompleteForm getCompleteForm(String idCForm, HttpServletRequest request) throws Exception
	{

		// Returns the complete form from WebFormManager, which may give a cached version.
		return WebFormManager.getCompleteForm(idCForm, request);
	}
	
	/*
	 * On récupère les données à transmettre concernant l'objet
	 */
	public String toJSON(){
		// Builds {"id": ..., "baseRow": ..., "rows": [...]}; a row whose number is 0 is given its
		// index first, which also changes the row itself.
		String json = "{ " +
				"  \"id\": \""+ID+"\", ";
		json += "  \"baseRow\": "+ getTTable().getBaseRow().toJSON()+", ";
		json += "  \"rows\": [";
		
		for (int i = 0; i < getTTable().getVRow().size(); i++) {
			TRow row = getTTable().getVRow().get(i);
			if(row.getNrRow()==0)
				row.setNrRow(i);
			if (i > 0)
				json += ", ";
			json+=row.toJSON();
		}
		json += "  ] ";
		
		json += "}";
		return json;
	}
	public Log getLog() 
	{
		return log;
	}
	public void setLog(Log log) 
	{
		// Static field: replaces the logger for every list instance.
		StandardList.log = log;
	}
	public TTable getTTable() 
	{
		return tTable;
	}
	public void setTTable(TTable table) 
	{
		tTable = table;
	}
	public boolean hasPaging() 
	{
		return hasPaging;
	}
	public void setHasPaging(boolean hasPaging) 
	{
		this.hasPaging = hasPaging;
	}
	public boolean hasPageResizer()
	{
		return hasPageResizer;
	}
	public void setHasPageResizer(boolean hasPageResizer)
	{
		this.hasPageResizer = hasPageResizer;
	}
	public int getPageSize() 
	{
		return pageSize;
	}
	public void setPageSize(int pageSize) 
	{
		// Changes only the size; callers reset the page index themselves, as changePageSize does.
		this.pageSize = pageSize;
	}
	public int getCurrentPageIndex()
	{
		return currentPageIndex;
	}
	public void setCurrentPageIndex(int currentPageIndex)
	{
		this.currentPageIndex = currentPageIndex;
	}
	public String getSortExpression()
	{
		return sortExpression;
	}
	public void setSortExpression(String sortExpression)
	{
		this.sortExpression = sortExpression;
	}
	public boolean hasAddLabels() 
	{
		return bAddLabels;
	}
	public void setHasAddLabels(boolean hasAddLabels) 
	{
		bAddLabels = hasAddLabels;
	}
	public boolean hasAddMemory() 
	{
		return bAddMemory;
	}
	public void setHasAddMemory(boolean hasAddMemory)
	{
		bAddMemory = hasAddMemory;
	}
	public boolean hasAddFooter() 
	{
		return bAddFooter;
	}
	public void setHasAddFooter(boolean hasAddFooter) 
	{
		bAddFooter = hasAddFooter;
	}
	public boolean hasCard() 
	{
		return bCard;
	}
	public void setHasCard(boolean b) 
	{
		bCard = b;
	}
	public boolean hasCardPopup() 
	{
		return bCardPopup;
	}
	public void setHasCardPopup(boolean b) 
	{
		bCardPopup = b;
	}
	public boolean hasNewPopup() 
	{
		return bNewPopup;
	}
	public void setHasNewPopup(boolean b) 
	{
		bNewPopup = b;
	}
	public boolean hasAddPopup() 
	{
		return bAddPopup;
	}
	public void setHasAddPopup(boolean b) 
	{
		bAddPopup = b;
	}
	public boolean hasEditPopup() 
	{
		return bEditPopup;
	}
	public void setHasEditPopup(boolean b) 
	{
		bEditPopup = b;
	}
	public boolean hasSearch()
	{
		return bSearch;
	}
	public void setHasSearch(boolean b) 
	{
		bSearch = b;
	}
	public boolean isSortAscending() 
	{
		return ascending;
	}
	public String getIdForm() 
	{
		return idForm;
	}
	public void setIdForm(String idForm) 
	{
		this.idForm = idForm;
	}
	public String getIdCForm()
	{
		return idCForm;
	}
	public void setIdCForm(String idCForm) 
	{
		this.idCForm = idCForm;
	}
	public String getIdCard() 
	{
		return idCard;
	}
	public void setIdCard(String idCard) 
	{
		this.idCard = idCard;
	}
	public boolean hasRowNumber() 
	{
		return hasRowNumber;
	}
	public void setHasRowNumber(boolean hasRowNumber) 
	{
		this.hasRowNumber = hasRowNumber;
	}
	public boolean hasAddFooterOut() 
	{
		return bAddFooterOut;
	}
	public void setHasAddFooterOut(boolean hasAddFooterOut) 
	{
		this.bAddFooterOut = hasAddFooterOut;
	}
	public boolean hasAddFooterInTable() 
	{
		return bAddFooterInTable;
	}
	public void setHasAddFooterInTable(boolean hasAddFooterInTable) 
	{
		this.bAddFooterInTable = hasAddFooterInTable;
	}
	public boolean hasHeaderOut() 
	{
		return bHeaderOut;
	}
	public void setHasHeaderOut(boolean hasHeaderOut)
	{
		this.bHeaderOut = hasHeaderOut;
	}
	public List getVXoSUM() 
	{
		return vXoSUM;
	}
	public void setVXoSUM(List xoSUM) 
	{
		vXoSUM = xoSUM;
	}
	public String getJspAddFooter() 
	{
		return jspAddFooter;
	}
	public void setJspAddFooter(String jspAddFooter)
	{
		this.jspAddFooter = jspAddFooter;
	}
	public String getJspAddPopup() 
	{
		return jspAddPopup;
	}
	public void setJspAddPopup(String jspAddPopup) 
	{
		this.jspAddPopup = jspAddPopup;
	}
	public boolean isSortable() 
	{
		return bSortable;
	}
	public void setSortable(boolean sortable) 
	{
		bSortable = sortable;
	}
	public boolean isDBSort() 
	{
		return bDBSort;
	}
	public void setDBSort(boolean bDBSort) 
	{
		this.bDBSort = bDBSort;
	}
	public boolean isStartLoading() 
	{
		return startLoading;
	}
	public void setStartLoading(boolean startLoading)
	{
		this.startLoading = startLoading;
	}
	public boolean hasSumOut() 
	{
		return bSumOut;
	}
	public void setHasSumOut(boolean bSUMOut) 
	{
		this.bSumOut = bSUMOut;
	}
	public boolean hasItemSelection() 
	{
		return bItemSelection;
	}
	public void setItemSelection(boolean bItemSelection)
	{
		this.bItemSelection = bItemSelection;
	}
	public boolean hasAddFooterFieldSet() 
	{
		return bAddFooterFieldSet;
	}
	public void setAddFooterFieldSet(boolean bAddFooterFieldSet)
	{
		this.bAddFooterFieldSet = bAddFooterFieldSet;
	}
	public boolean hasHeader() 
	{
		return bHasHeader;
	}
	public void setHeader(boolean bHasHeader)
	{
		this.bHasHeader = bHasHeader;
	}
	public void setMainTitle(boolean bHeader) 
	{
		this.bDisplayTitle = bHeader;
	}
	public boolean isMasterList() 
	{
		return bMasterList;
	}
	public void setIsMasterList(boolean bMasterList) 
	{
		this.bMasterList = bMasterList;
	}
	public int getSelectedIndex() 
	{
		return selectedIndex;
	}
	public void setSelectedIndex(int selectedIndex) 
	{
		// No bounds check here; getSelectedTRow checks the index when reading.
		this.selectedIndex = selectedIndex;
	}
	public String getAddFooterLegend() 
	{
		return addFooterLegend;
	}
	public void setAddFooterLegend(String addFooterLegend) 
	{
		this.addFooterLegend = addFooterLegend;
	}
	public String getIdField_forMessage() 
	{
		return idField_forMessage;
	}
	public void setIdField_forMessage(String idField_forMessage)
	{
		this.idField_forMessage = idField_forMessage;
	}
	public int getNbLineAddLabels() 
	{
		return nbLineAddLabels;
	}
	public void setNbLineAddLabels(int nbLineAddLabels)
	{
		this.nbLineAddLabels = nbLineAddLabels;
	}
	public Hashtable getHsSumByField()
	{
		return hsSumByField;
	}
	public void setHsSumByField(Hashtable hsSumByField) 
	{
		this.hsSumByField = hsSumByField;
	}
	public String getPopup_width()
	{
		return popup_width;
	}
	public void setPopup_width(String popup_width)
	{
		this.popup_width = popup_width;
	}
	public String getPopup_height() 
	{
		return popup_height;
	}
	public void setPopup_height(String popup_height) 
	{
		this.popup_height = popup_height;
	}
	public boolean hasChooseVisibleFields() 
	{
		return hasChooseVisibleFields;
	}
	public void setHasChooseVisibleFields(boolean hasChooseVisibleFields)
	{
		this.hasChooseVisibleFields = hasChooseVisibleFields;
	}
	public List getVChooseVisibleFields() 
	{
		return vChooseVisibleFields;
	}
	public void setVChooseVisibleFields(List vChooseVisibleFields) 
	{
		this.vChooseVisibleFields = vChooseVisibleFields;
	}
	public int getNbColChooseVisibleFields() 
	{
		return nbColChooseVisibleFields;
	}
	public void setNbColChooseVisibleFields(int nbColChooseVisibleFields)
	{
		this.nbColChooseVisibleFields = nbColChooseVisibleFields;
	}
	public boolean isRetrieveAll() 
	{
		return bRetrieveAll;
	}
	public void setRetrieveAll(boolean bRetrieveAll) 
	{
		this.bRetrieveAll = bRetrieveAll;
	}
	public String getIdField_forForeign_add() 
	{
		return idField_forForeign_add;
	}
	public void setIdField_forForeign_add(String idField_forForeign_add)
	{
		this.idField_forForeign_add = idField_forForeign_add;
	}
	public boolean isSelectFirstMaster() 
	{
		return ynSelectFirstMaster;
	}
	public void setSelectFirstMaster(boolean ynSelectFirstMaster) 
	{
		this.ynSelectFirstMaster = ynSelectFirstMaster;
	}
	public boolean hasSearchDone() 
	{
		return bhasSearchDone;
	}
	public void setHasSearchDone(boolean bhasSearchDone) 
	{
		this.bhasSearchDone = bhasSearchDone;
	}
	public String[] getNrPageResizer() 
	{
		return nrPageResizer;
	}
	public void setNrPageResizer(String[] nrPageResizer) 
	{
		this.nrPageResizer = nrPageResizer;
	}
	public TRow getRowWhichHasJustBeenSaved() {
		return rowWhichHasJustBeenSaved;
	}
	public void setRowWhichHasJustBeenSaved(TRow rowWhichHasJustBeenSaved) {
		this.rowWhichHasJustBeenSaved = rowWhichHasJustBeenSaved;
	}
	public TRow getRowSelected() {
		return rowSelected;
	}
	public void setRowSelected(TRow rowSelected) {
		this.rowSelected = rowSelected;
	}
	public int getRowSelectedIndex() {
		return rowSelectedIndex;
	}
	public void setRowSelectedIndex(int rowSelectedIndex) {
		this.rowSelectedIndex = rowSelectedIndex;
	}		
	public String getMasterFieldId()
	{
		return masterFieldId;
	}
	public void setMasterFieldId(String masterField)
	{
		this.masterFieldId = masterField;
	}

	public List getVGroupField() {
		return vGroupField;
	}
	public void setVGroupByField(List vGroupByField) {
		this.vGroupField = vGroupByField;
	}
	public Hashtable getHsDefaultGroupField() {
		return hsDefaultGroupField;
	}
	public void setHsDefaultGroupField(Hashtable hsDefaultGroupField) {
		this.hsDefaultGroupField = hsDefaultGroupField;
	}
	/**
	 * Returns the isWhereClauseForUpdate.
	 * @return boolean
	 */
	public boolean isWhereClauseForUpdate() {
		return isWhereClauseForUpdate;
	}

	/**
	 * Sets the isWhereClauseForUpdate.
	 * @param isWhereClauseForUpdate The isWhereClauseForUpdate to set
	 */
	public void setWhereClauseForUpdate(boolean isWhereClauseForUpdate) {
		this.isWhereClauseForUpdate = isWhereClauseForUpdate;
	}

	
}
