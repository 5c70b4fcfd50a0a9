/*
 * Loads an XML-described database screen and drives its data work: init reads the form's XmlObject
 * into flags, templates, custom parameters, stored procedures and where-clause cases before
 * calling XmlSelect.init, while initFields and initOtherProperties build the column list, key
 * flags, generated and explicit search fields, details and link details. Save code pairs SQL text
 * with bind lists: buildInsert, buildUpdate and buildLogicalDelete emit '?' markers in the same
 * field order in which getRowFieldsParameter and getAllFieldParameters return values. Search
 * criteria build up in two where-clause strings and two parameter lists, one pair for ordinary
 * search fields and one for custom ones. Other methods stream BLOBs, PDF/RTF/Excel reports and
 * autocomplete JSON to the servlet response; getBaseRow, getRowData, processReportData and
 * createReportObject throw here, so subclasses that use them must override them.
 */
package org.project.trunks.webform;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.SocketException;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.connection.WebFormDBManager;
import org.project.trunks.data.Dictionnary;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldAttribute;
import org.project.trunks.data.FieldDB;
import org.project.trunks.data.FieldHelper;
import org.project.trunks.data.FieldKind;
import org.project.trunks.data.FieldType;
import org.project.trunks.data.RetrieveField;
import org.project.trunks.data.SearchField;
import org.project.trunks.data.WebFieldHelper;
import org.project.trunks.exceptions.MessageUserException;
import org.apache.commons.fileupload.FileItem;
import org.project.trunks.filter.ThreadLocalHashtable;
import org.project.trunks.generation.Footer;
import org.project.trunks.generation.GenXml;
import org.project.trunks.generation.GenXmlNSDC;
import org.project.trunks.generation.GenXsl;
import org.project.trunks.generation.Generation;
import org.project.trunks.generation.Report;
import org.project.trunks.generation.excel.GenExcel;
import org.project.trunks.generation.pdf.GenPdf;
import org.project.trunks.generation.rtf.GenRtf;
import org.project.trunks.manager.WebappManager;
import org.project.trunks.navigation.IPage;
import org.project.trunks.user.GenericUserSession;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.FileUtilities;
import org.project.trunks.utilities.ListUtil;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.utilities.XmlSelect;
import org.project.trunks.webform.action.DetailServlet;
import org.project.trunks.xml.XmlObject;

/**
 * The concrete types Form, StandardList, Detail, TreeView and CompleteForm are told apart with
 * instanceof checks in several methods below, so a new subtype needs those branches checked.
 */
public abstract class WebForm extends XmlSelect implements IPage, IWebForm {

	private static final Log log = LogFactory.getLog(WebForm.class);
	/**
	 * Defaults to the form itself; setManager can hand the IWebForm role to another object, and
	 * getManager returns whichever object is current.
	 */
	protected IWebForm manager = this;

	protected String label;
	protected String subLabel;
	protected String id_master;
	protected String jspPage;
	protected String infoMessage; 
	protected String errorMessage; 
	protected String warningMessage; 
	protected String errorCode;
	protected boolean bSearch = false;
	protected int nbColumnCriteria = 2;
	protected int fixedSizeCriteria = -1;

	/**
	 * Row of search criteria; initFields replaces its field array with the merged generated and
	 * SEARCH_FIELD definitions, clearSearchCriteria blanks their values, and
	 * reloadAttributesToTranslate swaps the whole row for the reloaded form's row.
	 */
	protected TRowSearch rowSearchField = new TRowSearch();
	/**
	 * Bind values for searchFieldWhereClause, in the order in which their '?' markers were
	 * appended; addSearchFieldParam creates it on first use and clearSearchCriteria resets it.
	 */
	protected List vSearchFieldParam;

	/**
	 * Bind values for innerSearchFieldWhereClause, which receives the criteria of custom search
	 * fields; the list is kept separate so each clause is bound with its own values.
	 */
	protected List vInnerSearchFieldParam;


	protected String jspCustomButtons;
	protected String jspCustomButtonsOnCenter;
	protected String jspCustomButtonsOnRight;

	protected String jspCustomHiddenVariables;
	protected String jspCustomContext;

	protected String jspCustomContentLeft;
	protected String jspCustomContentRight;

	protected boolean bSave = true;
	protected String preSaveFunction = "";

	protected boolean bNew = false;
	protected boolean bNewCForm = false;
	protected boolean bEdit = false;
	protected boolean bDelete = false;
	protected boolean bUndelete = false;
	protected boolean bLogicalDelete = false;

	/**
	 * Semicolon-separated lists of report and export types; supportReport and supportExport split
	 * them on ';' and look for the requested type, so "PDF;EXCEL" supports both of those entries.
	 */
	protected String reports = "";
	protected String exports = "";
	protected boolean hasImportXLS;
	protected boolean hasNumberRecords;

	protected String pdf_template;
	protected String rtf_template;
	protected String rtf2_template;

	protected String customProperties = "";
	/**
	 * Form-level custom parameters keyed by name; init fills it from CUSTOM_OBJECT_PARAMS, and
	 * keys such as MULTI_SAVE, MULTI_SAVE.TABLE_ALIAS.LIST, YN_IGNORE_METADATA and
	 * REPORT_NAME.<type> steer saving, metadata lookup and report naming.
	 */
	protected Hashtable hsCustomObjectParams = new Hashtable();

	protected boolean bDisplayTitle;
	protected String cacheContext;
	protected boolean inCache;
	protected boolean inUserCache;
	protected boolean inCacheDataLoaded;
	protected String currentTimestamp = "";

	protected boolean bIncluded;
	protected boolean bReloadAfterSave;
	protected String profile;
	protected boolean valid = true;
	protected String height;
	protected String width;
	protected boolean bOnDeleteCascade = false;

	protected String caller_field_id;
	protected String caller_nr_row;


	protected boolean bInPopup;
	protected boolean bFirstInPopup;

	protected String encType;

	/**
	 * Hold a JavaScript function name or call; init stores "-" when the attribute is missing, and
	 * the ForHtmlPage getters turn both "-" and an empty value into no script.
	 */
	protected String onLoadEvent;
	protected String oneShotOnLoadEvent;
	protected List vResultValidation = new ArrayList();
	protected WebForm webFormOpener;
	/**
	 * When true, buildUpdate appends the form's whereClause to each UPDATE and
	 * getRowFieldsParameter appends the updateable vFieldParam entries as its bind values, so both
	 * sides see the same setting.
	 */
	protected boolean isWhereClauseForUpdate = false;

	protected String view_object;
	protected XmlObject xmlObject;
	protected String xmlDirectory;
	protected int currentHistoryPos = -1;

	protected String currentTabID;
	/**
	 * vDetailsID fixes the order in which details are tried as default tab, saved and reset;
	 * hsDetails and hsLinkDetails map those IDs to the loaded objects.
	 */
	protected List<String> vLinkDetailsID = new ArrayList<String>();
	protected List<String> vDetailsID = new ArrayList<String>();
	protected Hashtable<String, Detail> hsDetails = new Hashtable<String, Detail>();
	protected Hashtable<String, LinkDetail> hsLinkDetails = new Hashtable<String, LinkDetail>();

	/**
	 * Stays null unless the XML declares at least one STORED_PROC_BEFORE_LOAD node; each entry
	 * keeps a procedure name with its parameter fields.
	 */
	List<TStoredProcedure> storedProceduresBeforeLoad;


	/**
	 * Clears the references the form holds (messages, lists, details, templates, opener, XML node,
	 * stored procedures) before delegating to the superclass finalizer.
	 */
	@Override
	public void finalize() throws Throwable {
		this.vResultValidation = null;
		this.manager = null;

		this.id_master = null;
		this.label = null;
		this.subLabel = null;

		this.rowSearchField = null;
		this.vSearchFieldParam = null;

		this.vInnerSearchFieldParam = null;

		this.jspPage = null;

		this.jspCustomButtons = null;
		this.jspCustomButtonsOnCenter = null;
		this.jspCustomButtonsOnRight = null;
		this.jspCustomHiddenVariables = null;
		this.jspCustomContext = null;
		this.jspCustomContentLeft = null;
		this.jspCustomContentRight = null;

		this.infoMessage = null;
		this.errorMessage = null;

		this.preSaveFunction = null;

		this.reports = null;
		this.exports = null;
		this.customProperties = null;

		this.hsCustomObjectParams = null;

		this.caller_field_id = null;
		this.caller_nr_row = null;

		this.webFormOpener = null;
		this.rowOpener = null;

		this.onLoadEvent = null;
		this.oneShotOnLoadEvent = null;
		this.vLinkDetailsID = null;
		this.vDetailsID = null;
		this.hsDetails = null;
		this.hsLinkDetails = null;
		this.currentTabID = null;
		this.profile = null;

		this.width = null;
		this.height = null;

		this.encType = null;

		this.pdf_template = null;
		this.rtf_template = null;
		this.rtf2_template = null;

		this.currentTimestamp = null;

		this.xmlObject = null;
		this.view_object = null;

		this.storedProceduresBeforeLoad = null;

		super.finalize();
	}





	/**
	 * Reads the form-level configuration from the XML node; the label and report templates are
	 * looked up with the session language as suffix, and the method ends by calling XmlSelect.init
	 * with the same node and helper.
	 */
	@Override
	public void init(XmlObject xmlObject, FieldHelper fieldHelper) throws Exception {
		this.xmlObject = xmlObject;

		String languageCode = "";
		IGenericUserSession userSession = null;
		// userSession stays null when the helper carries no request or the lookup fails, which
		// later skips the value replacement of stored-procedure parameters.
		try {
			if (fieldHelper.getRequest() != null) {
				userSession = SessionManager.getInstance().getSession(fieldHelper.getRequest());
				languageCode = userSession.getLanguage();
				this.label = StringUtilities.getNString(xmlObject.getSuffixedAttributeValue("LABEL", languageCode));
			}
		} catch (Exception e) {
			//sans session : langue vide et label non suffixé
		}

		// Falls back to the plain LABEL attribute when the language-suffixed one is missing or
		// empty, or when no session language was available.
		if (StringUtilities.getNString(this.label).equals("")) {
			this.label = StringUtilities.getNString(xmlObject.getAttributeValue("LABEL"));
		}

		// CUSTOM_OBJECT_PARAMS is a ';'-separated list of key=value pairs split at the first '=';
		// for "MODE=A;EXPR=x=1;BAD" the map gets MODE->"A" and EXPR->"x=1", while BAD, having no
		// '=', is dropped.
		String temp = StringUtilities.getNString(xmlObject.getAttributeValue("CUSTOM_OBJECT_PARAMS"));
		if (!temp.equals("")) {
			String[] tabParams = temp.split(";");
			for (int i = 0; i < tabParams.length; i++) {
				int pos = tabParams[i].indexOf("=");
				if (pos != -1) {
					putCustomObjectParams(tabParams[i].substring(0, pos), tabParams[i].substring(pos+1));
				}
			}
		}

		//Mettre à jour les options...
		if ( this.options != null && this.options.isConsiderOnlySendRowsOnFilter() && StringUtilities.stringToBoolean((String) this.hsCustomObjectParams.get(ONLY_SEND_ROWS_ON_FILTER), true) ) {
			// Reached when the options honour the flag and ONLY_SEND_ROWS_ON_FILTER is not set to
			// a false value in the custom parameters (a missing entry counts as true); it has to
			// follow the parameter parsing above, and with both loads off createSearchField later
			// forces LOADVALUES=N and initParametersOfLOVField skips loadValues.
			this.options.setLoadSearchFieldValues(false);
			this.options.setLoadFieldValues(false);
			log.debug("<<< WebForm[" + ID + "].init - ONLY_SEND_ROWS_ON_FILTER is set to TRUE => do not load search fields and fields list of values");
		}

		// CACHE and USER_CACHE fall back to false; processLOAD_VALUES_STARTING_WITH reads these
		// flags on the autocomplete list to choose between a database search and in-memory
		// filtering.
		this.inCache = StringUtilities.stringToBoolean(xmlObject.getAttributeValue("CACHE"), false);
		this.inUserCache = StringUtilities.stringToBoolean(xmlObject.getAttributeValue("USER_CACHE"), false);
		this.cacheContext = StringUtilities.getNString(xmlObject.getAttributeValue("CACHE_CONTEXT"));
		// RECORDS_NUMBER falls back to true, so the record count stays enabled unless the XML
		// turns it off.
		this.hasNumberRecords = StringUtilities.stringToBoolean(xmlObject.getAttributeValue("RECORDS_NUMBER"), true);
		this.jspPage = StringUtilities.getNString(xmlObject.getChildValue("JSP_PAGE"));

		// The left-hand buttons page comes from JSP_CUSTOM_BUTTONS_L, and the JSP_CUSTOM_BUTTONS
		// child is read only when that one is empty.
		this.jspCustomButtons = StringUtilities.getNString(xmlObject.getChildValue("JSP_CUSTOM_BUTTONS_L"));
		if (StringUtilities.getNString(this.jspCustomButtons).equals("")) {
			this.jspCustomButtons = StringUtilities.getNString(xmlObject.getChildValue("JSP_CUSTOM_BUTTONS"));
		}
		this.jspCustomButtonsOnCenter = StringUtilities.getNString(xmlObject.getChildValue("JSP_CUSTOM_BUTTONS_C"));
		this.jspCustomButtonsOnRight = StringUtilities.getNString(xmlObject.getChildValue("JSP_CUSTOM_BUTTONS_R"));
		this.jspCustomHiddenVariables = StringUtilities.getNString(xmlObject.getChildValue("JSP_CUSTOM_HIDDEN_VARIABLES"));
		this.jspCustomContext = StringUtilities.getNString(xmlObject.getChildValue("JSP_CUSTOM_CONTEXT"));
		this.jspCustomContentLeft = StringUtilities.getNString(xmlObject.getChildValue("JSP_CUSTOM_CONTENT_LEFT"));
		this.jspCustomContentRight = StringUtilities.getNString(xmlObject.getChildValue("JSP_CUSTOM_CONTENT_RIGHT"));

		this.bDisplayTitle = StringUtilities.stringToBoolean(xmlObject.getAttributeValue("DISPLAY_TITLE"), true);

		// Permission values when the attribute is missing: NEW, SAVE, DELETE and UNDELETE are on;
		// NEW_CFORM, EDIT and LOGICAL_DELETE are off.
		this.bNew = StringUtilities.stringToBoolean(xmlObject.getAttributeValue("NEW"), true);
		this.bNewCForm = StringUtilities.stringToBoolean(xmlObject.getAttributeValue("NEW_CFORM"), false);
		this.bSave = StringUtilities.stringToBoolean(xmlObject.getAttributeValue("SAVE"), true);
		this.preSaveFunction = StringUtilities.getNString(xmlObject.getAttributeValue("PRE_SAVE_FUNCTION"));

		this.bEdit = StringUtilities.stringToBoolean(xmlObject.getAttributeValue("EDIT"), false);
		this.bDelete = StringUtilities.stringToBoolean(xmlObject.getAttributeValue("DELETE"), true);
		this.bUndelete = StringUtilities.stringToBoolean(xmlObject.getAttributeValue("UNDELETE"), true);
		this.bLogicalDelete = StringUtilities.stringToBoolean(xmlObject.getAttributeValue("LOGICAL_DELETE"), false);

		// "-" is stored when ON_LOAD or ONE_SHOT_ON_LOAD is absent; getOnLoadEventForHtmlPage and
		// getOneShotOnLoadEventForHtmlPage treat it like an empty value.
		this.onLoadEvent = StringUtilities.getEString(xmlObject.getAttributeValue("ON_LOAD"), "-");
		this.oneShotOnLoadEvent = StringUtilities.getEString(xmlObject.getAttributeValue("ONE_SHOT_ON_LOAD"), "-");

		// RELOAD_AFTER_UPDATE, when present, overrides RELOAD_AFTER_SAVE, because the second read
		// uses the first result as its fallback; with neither attribute the flag is false.
		this.bReloadAfterSave = StringUtilities.stringToBoolean( xmlObject.getAttributeValue("RELOAD_AFTER_SAVE"), false);
		this.bReloadAfterSave = StringUtilities.stringToBoolean( xmlObject.getAttributeValue("RELOAD_AFTER_UPDATE"), this.bReloadAfterSave);

		this.bIncluded = StringUtilities.stringToBoolean(xmlObject.getAttributeValue("INCLUDED"), false);
		this.customProperties = StringUtilities.getNString(xmlObject.getAttributeValue("CUSTOM_PROPERTIES"));

		this.profile = StringUtilities.getNString(xmlObject.getAttributeValue("PROFILE"));
		this.width = StringUtilities.getNString(xmlObject.getAttributeValue("WIDTH"));
		this.height = StringUtilities.getNString(xmlObject.getAttributeValue("HEIGHT"));
		this.bOnDeleteCascade = StringUtilities.stringToBoolean(xmlObject.getAttributeValue("ON_DELETE_CASCADE"), false);

		this.encType = StringUtilities.getNString(xmlObject.getAttributeValue("ENC_TYPE"));

		this.exports = StringUtilities.getNString(xmlObject.getAttributeValue("EXPORT"));
		this.hasImportXLS = StringUtilities.stringToBoolean(xmlObject.getAttributeValue("IMPORT_XLS"), false);

		// Report templates use the same language suffix as the label, so each language can name
		// its own XSL file; initFromExtendingWebForm, by contrast, reads these attributes without
		// a suffix.
		this.pdf_template = StringUtilities.getNString(xmlObject.getSuffixedAttributeValue("PDF_TEMPLATE", languageCode)); //XSL pour les PDF
		this.rtf_template = StringUtilities.getNString(xmlObject.getSuffixedAttributeValue("RTF_TEMPLATE", languageCode)); //XSL pour les RTF
		this.rtf2_template = StringUtilities.getNString(xmlObject.getSuffixedAttributeValue("RTF2_TEMPLATE", languageCode));

		this.view_object = StringUtilities.getNString(xmlObject.getAttributeValue("VIEW_OBJECT"));


		// The list is created only when nodes exist, leaving it null otherwise; for each
		// procedure, every PARAM child becomes a simple field whose value, when a session was
		// found, is passed through WebFieldHelper.replaceValue with that value as both source and
		// current value.
		List<XmlObject> vSpNodes = xmlObject.getChildren("STORED_PROC_BEFORE_LOAD");
		if (vSpNodes.size() > 0) {
			this.storedProceduresBeforeLoad = new ArrayList<TStoredProcedure>();
		}
		for (int i=0; i < vSpNodes.size(); i++) {
			XmlObject spNode = vSpNodes.get(i);
			String spName = spNode.getAttributeValue("NAME");

			List<Field> fieldsWithParams = new ArrayList<Field>();
			List<XmlObject> vXoParams = spNode.getChildren("PARAM");
			for (int j=0; j < vXoParams.size(); j++) {
				Field fieldWithParams = fieldHelper.initSimpleField(vXoParams.get(j));
				if (userSession != null) {
					WebFieldHelper wfh = new WebFieldHelper(userSession);
					fieldWithParams.setValue(wfh.replaceValue(fieldWithParams.getValue(), fieldWithParams.getValue(), "VALUE", fieldWithParams));
				}
				fieldsWithParams.add(fieldWithParams);
			}
			TStoredProcedure tsp = new TStoredProcedure(spName, fieldsWithParams);
			this.storedProceduresBeforeLoad.add(tsp);
		}

		// Each WHERE_CLAUSE_CASE yields a WhereClauseCase whose clause list keeps the WHEN
		// children in document order as (EXPRESSION, text) pairs, followed by a non-empty ELSE
		// stored with a null expression; listWhereClauseCase is left as it was when no case is
		// declared.
		List<XmlObject> vWhenClauseCase = xmlObject.getChildren("WHERE_CLAUSE_CASE");
		if (vWhenClauseCase.size() > 0) {
			this.listWhereClauseCase = new ArrayList<WhereClauseCase>();
		}
		for (int i=0; i < vWhenClauseCase.size(); i++) {
			WhereClauseCase wcc = new WhereClauseCase();
			XmlObject xmlCase = vWhenClauseCase.get(i);
			List<XmlObject> vWhen = xmlCase.getChildren("WHEN");
			for (int j=0; j < vWhen.size(); j++) {
				XmlObject xmlWhen = vWhen.get(j);
				wcc.getListClause().add(new WhereClauseWhen(xmlWhen.getAttributeValue("EXPRESSION"), xmlWhen.getValue()));
			}
			String elseClause = xmlCase.getChildValue("ELSE");
			if (!StringUtilities.getNString(elseClause).equals("")) {
				wcc.getListClause().add(new WhereClauseWhen(null, elseClause));
			}
			this.listWhereClauseCase.add(wcc);
		}


		// The superclass init runs last, so the label, options adjustments, custom parameters and
		// flags read above are already set when it runs.
		super.init(xmlObject, fieldHelper);
	}








	/**
	 * Loads link details and details named by the LINK_DETAIL and DETAIL child values; link
	 * details come from link_detail.xml under the xml directory, then each LINK_DETAIL node's
	 * POPUP attribute is applied to the loaded entry with the same ID.
	 */
	protected void initOtherProperties(XmlObject xmlObject, HttpServletRequest request) throws Exception {

		//-- Lire les LINK_DETAILS --//
		this.vLinkDetailsID = xmlObject.getChildValues("LINK_DETAIL");
		if (this.vLinkDetailsID.size() > 0) {
			this.hsLinkDetails = LinkDetail.loadLinkDetails(File.separator + "xml" + File.separator + "link_detail.xml", this.vLinkDetailsID, request);
		} else {
			log.debug("<<< WebForm[" + ID + "].initOtherProperties - no link_detail");
		}

		List<XmlObject> nodes_linkDetail = xmlObject.getChildren("LINK_DETAIL");
		for (int i=0; i < nodes_linkDetail.size(); i++) {
			XmlObject node = nodes_linkDetail.get(i);

			boolean bPopup = StringUtilities.stringToBoolean(node.getAttributeValue("POPUP"));
			LinkDetail linkDetail = this.hsLinkDetails.get(node.getValue());
			linkDetail.setInPopup(bPopup);
		}

		//-- Lire les DETAILS --//
		this.vDetailsID = xmlObject.getChildValues("DETAIL");
		if (this.vDetailsID.size() > 0) {
			this.hsDetails = Detail.loadDetails(this.vDetailsID, request, this.xmlDirectory);
			this.currentTabID = getDefaultCurrentTabId();
		} else {
			log.debug("<<< WebForm[" + ID + "].initOtherProperties - no detail");
		}

	}


	/**
	 * Builds the column list and search row from PK_FIELD, FK_FIELD, RETRIEVE_FIELD,
	 * SOURCE_RETRIEVE_FIELD, FIELD and SEARCH_FIELD children, using database metadata for fields
	 * of known tables; owner is recorded on every FIELD column. Exceptions are logged and
	 * rethrown, and the metadata connection is rolled back and closed on both paths.
	 */
	protected void initFields(XmlObject xmlObject, HttpServletRequest request, String owner) throws Exception {
		log.debug("<<<<< WebForm.initFields - BEGIN");

		// The Dictionnary connection is opened lazily on the first metadata lookup and reused
		// afterwards; conn stays null when no field needs metadata.
		Dictionnary dico = new Dictionnary(this.connect_id);
		Connection conn = null;

		try {
			//PKs
			vPkFieldsId.addAll(xmlObject.getChildValues("PK_FIELD"));
			//FKs
			vFkFieldsId.addAll(xmlObject.getChildValues("FK_FIELD"));

			//Champs retrieve
			vRetrieveFieldsId.addAll(xmlObject.getChildValues("RETRIEVE_FIELD"));
			//Source des champs retrieve
			List<XmlObject> vSourceFieldsNodes = xmlObject.getChildren("SOURCE_RETRIEVE_FIELD");
			// Each SOURCE_RETRIEVE_FIELD node pairs a retrieve field ID with the ID of the field
			// it is sourced from.
			for (int i=0; i < vSourceFieldsNodes.size(); i++) {
				XmlObject node = vSourceFieldsNodes.get(i);
				vRetrieveFieldsForSourceField.add(new RetrieveField(node.getAttributeValue("ID_FIELD"), node.getAttributeValue("SOURCE_ID_FIELD")));
			}


			// Search fields are seeded with those already in the search row, so a field redefined
			// below replaces its earlier entry at the same position instead of being appended.
			List<Field> vSearchField = new ArrayList<Field>();
			vSearchField.addAll(Field.arrayToList(this.rowSearchField.getFields()));
			// Comma-separated aliases of secondary tables that are saved too; fields of secondary
			// tables not listed here lose their mandatory flag further down.
			String[] aliasList = StringUtilities.getNString((String) getCustomObjectParams("MULTI_SAVE.TABLE_ALIAS.LIST")).split(",") ;

			List<XmlObject> vNodeList = xmlObject.getChildren("FIELD");
			WebFieldHelper wfh = new WebFieldHelper(this, request);

			String tableName = "";
			String tableAlias = "";

			for (int i=0; i < vNodeList.size(); i++) {

				XmlObject node = vNodeList.get(i);
				FieldDB attr = wfh.initField(node);
				attr.setOwner(owner);

				if (vFkFieldsId != null && ListUtil.findIn(vFkFieldsId, attr.getID()) ) {
					attr.setForeignKey(true);
				}
				// Primary keys are not updateable unless the node explicitly sets UPDATEABLE to
				// true.
				if (vPkFieldsId != null && ListUtil.findIn(vPkFieldsId, attr.getID()) ) {
					attr.setPrimaryKey(true);
					attr.setUpdateable(StringUtilities.stringToBoolean( node.getAttributeValue("UPDATEABLE"), false));
				}
				
				// Metadata is fetched only for named fields when the form declares tables and
				// YN_IGNORE_METADATA is false both as a custom parameter and as an attribute.
				if (!StringUtilities.getNString(attr.getName()).equals("") && vTableName.size() != 0 && !StringUtilities.stringToBoolean((String) getCustomObjectParams("YN_IGNORE_METADATA"), false) && !StringUtilities.stringToBoolean(xmlObject.getAttributeValue("YN_IGNORE_METADATA"), false)) {
					tableName = "";
					tableAlias = "";
					// pos starts at 0, so a name without exactly one dot ("CODE" or "A.B.C") is
					// looked up in the first table; "T2.CODE" uses the index of alias T2 in
					// vTableAlias and skips the lookup when the alias is unknown (-1).
					int pos = 0;
					if (attr.getName().split("\\.").length == 2) {
						tableAlias = (attr.getName().split("\\."))[0];
						pos = ListUtil.findPosition(vTableAlias, tableAlias, false);
					}
					if (pos != -1) {
						tableName = (String) vTableName.get(pos);
						attr.setFieldTable(tableName);
						if (conn == null) {
							conn = dico.getConnection();
						}
						dico.setFieldProperties(conn, tableName, attr); //collecter les caractéristiques du champ

						// For a secondary table (pos other than 0) whose alias is absent from
						// MULTI_SAVE.TABLE_ALIAS.LIST, mandatory is cleared unless MANDATORY is
						// set on the node: with the list "T2", a field T3.NAME that metadata
						// marked mandatory ends up optional, while T2.NAME keeps the flag.
						if (pos != 0 && !StringUtilities.findIn(aliasList, tableAlias)) {
							//table secondaire non enregistrée => mandatory à faux sauf si explicitement demandé
							if (!StringUtilities.stringToBoolean( node.getAttributeValue("MANDATORY"), false)) {
								attr.setMandatory(false);
							}
						}
						
					}
				}
				


				Field field = attr;
				// A column whose ID is already in vColumn takes over that slot and its index as
				// Nr; otherwise it is appended with Nr equal to the old size, so the third new
				// column gets Nr 2 and Nr keeps matching the list index.
				int pos = ListUtil.findPosition(vColumn, attr.getID());
				if (pos != -1) {
					vColumn.remove(pos);
					field.setNr(pos);
					vColumn.add(pos, field);
				} else {
					field.setNr(vColumn.size());
					vColumn.add( field) ;
				}


				// Local flag shadowing the bSearch field; search generation is off only when
				// options exist and disable search-field management.
				boolean bSearch = true;
				if (this.options != null && !this.options.isManageSearchField()) {
					bSearch = false;
				}

				if (bSearch) {

					//Générer automatiquement un champ de recherche à partir du champ
					if ((attr.isVisible() && !attr.getKind().equals(FieldKind.HIDDEN) && !StringUtilities.getNString(attr.getName()).equals("") 
							&& attr.hasSearch()
							) ||	StringUtilities.stringToBoolean( (String) attr.getCustomObjectParams("FORCE_SEARCH"), false)) {

						// A search field is generated for a named, visible, non-HIDDEN column with
						// search enabled, or for any column whose FORCE_SEARCH custom parameter is
						// true; it copies identity, type, format, LOV settings, default operator,
						// between bounds, wildcard flags and owner from the column.
						SearchField searchField = new SearchField();
						searchField.setID(attr.getID());
						searchField.setLabel(attr.getLabel());
						searchField.setName(attr.getName());
						searchField.setType(attr.getType());
						searchField.setKind(attr.getKind());
						searchField.setFormat(attr.getFormat());
						searchField.setIdFieldAUTR(attr.getIdFieldAUTR());
						searchField.setLoadValues(attr.isLoadValues());
						searchField.setForceReloadValues(attr.isForceReloadValues());
						searchField.setDefaultSearchValue(attr.getDefaultSearchValue());
						searchField.setDefaultSearchOperator(attr.getDefaultSearchOperator());
						searchField.setOperator(attr.getDefaultSearchOperator());
						searchField.setBetweenValInf(attr.getBetweenValInf());
						searchField.setBetweenValSup(attr.getBetweenValSup());
						searchField.setMaxLength(attr.getMaxLength());
						searchField.setSize(attr.getSize());
						searchField.setHasSearchNULL(attr.hasSearchNULL());
						searchField.setHasSearchWildCard_begin(attr.hasSearchWildCard_begin());
						searchField.setHasSearchWildCard_end(attr.hasSearchWildCard_end());
						searchField.setOwner(attr.getOwner());

						searchField.setHsCustomObjectParams(attr.getHsCustomObjectParams());

						// Replacement keeps the original position, so the criteria layout order
						// does not change when a field is redefined.
						pos = ListUtil.findPosition(vSearchField, searchField.getID());
						if (pos != -1) {
							vSearchField.remove(pos);
							vSearchField.add(pos, searchField);
						} else {
							vSearchField.add(searchField);
						}
					} else {
						// A column with search turned off also removes any earlier search field
						// with its ID, for example one carried over from the search row.
						if (!attr.hasSearch()) {
							pos = ListUtil.findPosition(vSearchField, attr.getID());
							if (pos != -1) {
								vSearchField.remove(pos);
							}
						}
					}
				}
			}


			//Mise à jour des PKs et FKs
			for (int i = 0; i < vColumn.size(); i++) {
				// Second pass over vColumn flags keys again, covering columns that were already in
				// the list before the FIELD loop.
				FieldDB attr = (FieldDB) vColumn.get(i);
				if (vFkFieldsId != null && ListUtil.findIn(vFkFieldsId, attr.getID()) ) {
					attr.setForeignKey(true);
				}
				if (vPkFieldsId != null && ListUtil.findIn(vPkFieldsId, attr.getID()) ) {
					attr.setPrimaryKey(true);
				}
			}

			// Every declared PK_FIELD must match a column ID; a missing one aborts initialisation
			// with an exception naming it.
			if (vPkFieldsId != null) {
				for (int i = 0; i < vPkFieldsId.size(); i++) {
					String id = (String) vPkFieldsId.get(i);
					FieldDB field = (FieldDB) ListUtil.findObjectIn(vColumn, id);
					if (field == null) {
						throw new Exception("PK Field '" + id + "' can not be retrieved !");
					}
					if (!field.isPrimaryKey()) {
						field.setPrimaryKey(true);
					}
				}
			}


			// gestFieldDependencies runs on the complete column list, after key flags are settled.
			Field.gestFieldDependencies(vColumn);

			if (this.options == null || this.options.isManageSearchField()) {
				//Ajouter les éventuels SEARCH_FIELD
				vNodeList = xmlObject.getChildren("SEARCH_FIELD");
				// Explicit SEARCH_FIELD nodes are processed after the generated ones, so an
				// explicit definition with the same ID replaces the generated search field in
				// place.
				for (int i=0; i < vNodeList.size(); i++) {
					SearchField searchField = createSearchField(vNodeList.get(i), wfh, this);

					int pos = ListUtil.findPosition(vSearchField, searchField.getID());
					if (pos != -1) {
						vSearchField.remove(pos);
						vSearchField.add(pos, searchField);
					} else {
						vSearchField.add(searchField);
					}

					// With PUT_SESSION true the default search value, or the field value when that
					// is empty, is stored in the session's custom parameters under "#ID#", e.g.
					// "#YEAR#" for a field YEAR.
					if (StringUtilities.stringToBoolean( (String) searchField.getCustomObjectParams("PUT_SESSION"))) {
						IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
						if (userSession != null) {
							userSession.getHsCustomParams().put("#" + searchField.getID() + "#", StringUtilities.getEString(searchField.getDefaultSearchValue(), searchField.getValue()) );
						}
					}
				}
				if (vSearchField.size() > 0) {
					Field.gestFieldDependencies(vSearchField);
				}
				// The merged list becomes the search row's field array; the node list is cleared
				// afterwards.
				this.rowSearchField.setFields(Field.listToArray(vSearchField));
				if (vNodeList != null) {
					vNodeList.clear();
				}
			}

		} catch (Exception e) {
			log.error("WebForm.initFields - EXCEPTION : '" + e.getMessage() + "'");
			throw e;

		} finally {
			// Runs on success and failure; rollback and close receive conn even when it was never
			// opened and is still null.
			dico.rollback(conn);
			dico.closeConnection(conn);
			log.debug("<<<<< WebForm.initFields - END");
		}
	}




	/**
	 * Builds a custom SearchField from a SEARCH_FIELD node: the node is parsed as a regular field,
	 * its properties, parameters, values and custom parameters are copied over, then search-only
	 * settings (operators, between, custom expression, repeat count) are read from the node.
	 * Marking it custom sends its criteria to the inner where clause and parameter list.
	 */
	public static SearchField createSearchField(XmlObject xmlSearchField, WebFieldHelper wfh, WebForm caller) {
		// When the caller's options disable search LOV loading, LOADVALUES=N is written into the
		// node's own attribute map before parsing, so the node itself is altered.
		if (caller != null && caller.getOptions() != null && !caller.getOptions().isLoadSearchFieldValues()) {
			xmlSearchField.getHsAttributes().put("LOADVALUES", "N");
		}

		FieldDB attrSearchField = wfh.initField(xmlSearchField);
		if (caller != null) {
			attrSearchField.setOwner(caller.getID());
		}

		SearchField searchField = new SearchField();
		searchField.copyProperties (attrSearchField);
		searchField.assignProperties (attrSearchField);
		searchField.setVFieldParam(attrSearchField.getVFieldParam());
		searchField.setVValue(attrSearchField.getVValue());
		searchField.setIsCustom(true);

		searchField.setHasSearchNULL (StringUtilities.stringToBoolean(xmlSearchField.getAttributeValue("SEARCH_NULL"), false));

		//Pour SearchField seulement
		searchField.setGestPageChanged (false);
		// Option attributes are cloned with FieldAttribute.clone rather than taken over from the
		// parsed field.
		searchField.setOptionAttributes( FieldAttribute.clone(attrSearchField.getOptionAttributes()));

		// Allowed operators come from the OPERATOR child values; the current operator starts as
		// the default search operator.
		String[] tabOperators = StringUtilities.toStringArray(xmlSearchField.getChildValues("OPERATOR"));
		searchField.setOperators(tabOperators);
		searchField.setOperator(searchField.getDefaultSearchOperator());
		searchField.setBetween(StringUtilities.stringToBoolean(xmlSearchField.getAttributeValue("BETWEEN"), false));
		searchField.setCustom_expression(StringUtilities.stringToBoolean(xmlSearchField.getAttributeValue("CUSTOM_EXPRESSION"), false));
		// A missing or non-numeric REPEAT attribute makes parseInt throw, which yields a repeat
		// count of 0.
		try {
			searchField.setRepeat(Integer.parseInt(xmlSearchField.getAttributeValue("REPEAT")));
		} catch (Throwable t) {
			searchField.setRepeat(0);
		}
		searchField.setHsCustomObjectParams(attrSearchField.getHsCustomObjectParams());

		return searchField;
	}











	/**
	 * Merges the parent form wf into this one: list-valued definitions (columns, tables, joins,
	 * parameters, keys, retrieve fields, details) are inserted at index 0 so the parent's entries
	 * come first, and each scalar setting takes this form's XML value or, when that is absent, the
	 * parent's value.
	 */
	protected void initFromExtendingWebForm(XmlObject xmlWebForm, WebForm wf, IGenericUserSession userSession) throws Exception {

		//TOUS les champs systemes
		this.connect_id = wf.connect_id;
		this.vColumn.addAll(0, wf.vColumn);
		this.vTableAlias.addAll(0, wf.vTableAlias);
		this.vTableName.addAll(0, wf.vTableName);
		this.vTableToSave.addAll(0, wf.vTableToSave);

		this.customTable = StringUtilities.getEString(this.customTable, wf.customTable);
		this.vJoinClause.addAll(0, wf.vJoinClause);
		// The parent's where clause comes first, followed by this form's clause as returned by
		// getKeyword_AND_clause.
		this.whereClause = wf.whereClause + getKeyword_AND_clause(this.whereClause);

		// The parent's ORDER BY and GROUP BY come first and this form's clause is appended behind
		// a comma prefix; leading commas are trimmed so an empty parent clause does not leave one
		// at the start.
		this.orderByClause = StringUtilities.ltrim(wf.orderByClause.trim() + StringUtilities.addPrefix(this.orderByClause.trim(), ","), ',');
		this.groupByClause = StringUtilities.ltrim(wf.groupByClause.trim() + StringUtilities.addPrefix(this.groupByClause.trim(), ","), ',');

		this.vFieldParam.addAll(0, wf.vFieldParam);
		this.vPkFieldsId.addAll(0, wf.vPkFieldsId);
		this.vFkFieldsId.addAll(0, wf.vFkFieldsId);
		this.vRetrieveFieldsId.addAll(0, wf.vRetrieveFieldsId);
		this.vRetrieveFieldsForSourceField.addAll(0, wf.vRetrieveFieldsForSourceField);

		this.bDisplayTitle = StringUtilities.stringToBoolean(xmlWebForm.getAttributeValue("DISPLAY_TITLE"), wf.isDisplayTitle());
		// The label uses the session language, or "FR" when there is no session, and falls back to
		// the parent's label.
		this.label = StringUtilities.getEString(xmlWebForm.getSuffixedAttributeValue("LABEL", (userSession != null) ? userSession.getLanguage() : "FR"), wf.getLabel());
		this.hasNumberRecords = StringUtilities.stringToBoolean(xmlWebForm.getAttributeValue("RECORDS_NUMBER"), wf.hasNumberRecords());
		this.reports = StringUtilities.getEString(xmlWebForm.getAttributeValue("REPORT"), wf.getReports());
		this.exports = StringUtilities.getEString(xmlWebForm.getAttributeValue("EXPORT"), wf.getExports());
		this.hasImportXLS = StringUtilities.stringToBoolean(xmlWebForm.getAttributeValue("IMPORT_XLS"), wf.hasImportXLS());

		this.jspPage = StringUtilities.getNString(xmlWebForm.getChildValue("JSP_PAGE"), wf.getJspPage());
		this.jspCustomButtons = StringUtilities.getNString(xmlWebForm.getChildValue("JSP_CUSTOM_BUTTONS_L"), wf.getJspCustomButtons());
		if (StringUtilities.getNString(this.jspCustomButtons).equals("")) {
			this.jspCustomButtons = StringUtilities.getNString(xmlWebForm.getChildValue("JSP_CUSTOM_BUTTONS"), wf.getJspCustomButtons());
		}

		this.jspCustomButtonsOnCenter = StringUtilities.getNString(xmlWebForm.getChildValue("JSP_CUSTOM_BUTTONS_C"), wf.getJspCustomButtonsOnCenter());
		this.jspCustomButtonsOnRight = StringUtilities.getNString(xmlWebForm.getChildValue("JSP_CUSTOM_BUTTONS_R"), wf.getJspCustomButtonsOnRight());

		this.jspCustomHiddenVariables = StringUtilities.getNString(xmlWebForm.getChildValue("JSP_CUSTOM_HIDDEN_VARIABLES"), wf.getJspCustomHiddenVariables());
		this.jspCustomContext = StringUtilities.getNString(xmlWebForm.getChildValue("JSP_CUSTOM_CONTEXT"), wf.getJspCustomContext());
		this.jspCustomContentLeft = StringUtilities.getNString(xmlWebForm.getChildValue("JSP_CUSTOM_CONTENT_LEFT"), wf.getJspCustomContentLeft());
		this.jspCustomContentRight = StringUtilities.getNString(xmlWebForm.getChildValue("JSP_CUSTOM_CONTENT_RIGHT"), wf.getJspCustomContentRight());

		this.customProperties = StringUtilities.getNString(xmlWebForm.getAttributeValue("CUSTOM_PROPERTIES"), wf.getCustomProperties());

		// Custom parameters are merged parent first and this form's second, so on a duplicate key
		// this form's value wins.
		Hashtable hsNew = new Hashtable();
		hsNew.putAll(wf.hsCustomObjectParams);
		hsNew.putAll(this.hsCustomObjectParams);
		this.hsCustomObjectParams = hsNew;

		this.preSaveFunction = StringUtilities.getNString(xmlWebForm.getAttributeValue("PRE_SAVE_FUNCTION"), wf.getPreSaveFunction());


		this.bReloadAfterSave = StringUtilities.stringToBoolean( xmlWebForm.getAttributeValue("RELOAD_AFTER_SAVE"), wf.isReloadAfterSave());
		this.bReloadAfterSave = StringUtilities.stringToBoolean( xmlWebForm.getAttributeValue("RELOAD_AFTER_UPDATE"), this.bReloadAfterSave);

		this.bIncluded = StringUtilities.stringToBoolean(xmlWebForm.getAttributeValue("INCLUDED"), wf.isIncluded());

		this.profile = StringUtilities.getNString(xmlWebForm.getAttributeValue("PROFILE"), wf.getProfile());
		this.width = StringUtilities.getNString(xmlWebForm.getAttributeValue("WIDTH"), wf.getWidth());
		this.height = StringUtilities.getNString(xmlWebForm.getAttributeValue("HEIGHT"), wf.getHeight());

		this.bOnDeleteCascade = StringUtilities.stringToBoolean(xmlWebForm.getAttributeValue("ON_DELETE_CASCADE"), wf.isOnDeleteCascade());

		this.bSave = StringUtilities.stringToBoolean(xmlWebForm.getAttributeValue("SAVE"), wf.hasSave());
		this.bEdit = StringUtilities.stringToBoolean(xmlWebForm.getAttributeValue("EDIT"), wf.hasEdit());
		this.bNew = StringUtilities.stringToBoolean(xmlWebForm.getAttributeValue("NEW"), wf.hasNew());
		this.bNewCForm = StringUtilities.stringToBoolean(xmlWebForm.getAttributeValue("NEW_CFORM"), wf.hasNewCForm());
		this.bDelete = StringUtilities.stringToBoolean(xmlWebForm.getAttributeValue("DELETE"), wf.hasDelete());
		this.bUndelete = StringUtilities.stringToBoolean(xmlWebForm.getAttributeValue("UNDELETE"), wf.hasUndelete());
		this.bLogicalDelete = StringUtilities.stringToBoolean(xmlWebForm.getAttributeValue("LOGICAL_DELETE"), wf.isLogicalDelete());

		this.encType = StringUtilities.getNString(xmlWebForm.getAttributeValue("ENC_TYPE"), wf.getEncType());

		// Unlike init, these template attributes are read without a language suffix.
		this.pdf_template = StringUtilities.getNString(xmlWebForm.getAttributeValue("PDF_TEMPLATE"), wf.getPdf_template());
		this.rtf_template = StringUtilities.getNString(xmlWebForm.getAttributeValue("RTF_TEMPLATE"), wf.getRtf_template());
		this.rtf2_template = StringUtilities.getNString(xmlWebForm.getAttributeValue("RTF2_TEMPLATE"), wf.getRtf2_template());


		//Listes
		this.vLinkDetailsID.addAll(0, wf.vLinkDetailsID);
		this.vDetailsID.addAll(0, wf.vDetailsID);
		this.hsLinkDetails.putAll(wf.hsLinkDetails);
		this.hsDetails.putAll(wf.hsDetails);

		// The default tab is recomputed over the merged list.
		if (this.vDetailsID.size() > 0) {
			this.currentTabID = getDefaultCurrentTabId();
		}
	}






	/**
	 * Returns the ID of the first detail, in vDetailsID order, that is not included; if none
	 * qualifies, a master Form or master StandardList gets an exception and any other form gets
	 * null.
	 */
	public String getDefaultCurrentTabId() throws Exception {
		for (int i = 0; i < this.vDetailsID.size(); i++) {
			Detail detail = this.hsDetails.get(this.vDetailsID.get(i));
			if (!detail.isIncluded()) {
				return detail.getID();
			}
		}
		boolean bException = false;
		if ( this instanceof Form && ((Form) this).isMasterForm()) {
			bException = true;
		} else if ( this instanceof StandardList && ((StandardList) this).isMasterList()) {
			bException = true;
		}

		if (bException) {
			throw new Exception("WebForm.getDefaultCurrentTabId - Parmi les " + this.vDetailsID.size() + ", impossible de trouver un detail, peut-etre sont-ils tous 'included'");
		} else {
			return null;
		}
	}


	/**
	 * Wires each loaded detail to this form as master; included details are also pushed to
	 * DetailServlet when both a request and a session exist, and receive the current time in
	 * milliseconds as timestamp unless they are cached and already carry a non-empty one.
	 */
	public void postInitWebForm(HttpServletRequest request) throws Exception {
		GenericUserSession userSession = SessionManager.getInstance().getSession(request);

		Enumeration itDetail = this.hsDetails.elements();
		while (itDetail.hasMoreElements()) {
			Detail detail = (Detail) itDetail.nextElement();
			detail.setWebFormMaster(this); //pour DetailServlet

			if (detail.isIncluded()) {
				if (request != null && userSession != null) {
					DetailServlet.pushDetail(detail, detail.getID(), request, userSession);
				}
				if (!detail.isInCache() || (detail.isInCache() && detail.getCurrentTimestamp().equals(""))) {
					detail.setCurrentTimestamp("" + new Date().getTime());
				}
			}
		}
	}




	/**
	 * Copies key values from listPK: for each primary key of the base row found by ID in listPK,
	 * the value becomes value, initial value and previous value both in the base row and in the
	 * row-data field with the same ID; keys absent from listPK keep their values.
	 */
	public void setPkValues(List listPK) throws Exception {

		for (int i = 0; i < getBaseRow().getPkFields().size(); i++) {
			Field fieldPK = getBaseRow().getPkFields().get(i);
			String id = fieldPK.getID();
			Field field = (Field) ListUtil.findObjectIn(listPK, id);
			if (field != null) {
				fieldPK.setValue(field.getValue());
				fieldPK.setInitialValue(field.getValue());
				fieldPK.setPreviousValue(field.getValue());

				Field fkField = getRowData().getField(id);
				fkField.setValue(field.getValue());
				fkField.setInitialValue(field.getValue());
				fkField.setPreviousValue(field.getValue());
			}
		}
	}







	/**
	 * Builds " AND NAME = ? " for each base-row key without a true CUSTOM_WHERE_CLAUSE parameter,
	 * so keys T.A and T.B give " AND T.A = ?  AND T.B = ? "; getAllFieldParameters skips the same
	 * keys so the markers line up with its values. Errors are logged and the text built so far is
	 * returned.
	 */
	public String getWhereClauseForPK() {
		String whereClause = "";
		try {
			if (getBaseRow() != null) {
				for (int i = 0; i < getBaseRow().getPkFields().size(); i++) {
					Field fieldPK = getBaseRow().getPkFields().get(i);
					if (!StringUtilities.stringToBoolean((String) fieldPK.getHsCustomObjectParams().get("CUSTOM_WHERE_CLAUSE"), false)) {
						whereClause += " AND " + fieldPK.getName() + " = ? ";
					}
				}
			}
		} catch (Throwable t) {
			log.error("<<<<<< WebForm.getWhereClauseForPK - ERROR", t);
		}
		return whereClause;
	}







	/**
	 * Uses the base table and its alias in upper case, which matches the upper-cased field names
	 * compared in the three-argument version.
	 */
	public String buildInsert(Field[] fields) throws Exception {

		return buildInsert(getBaseTable(), getBaseTableAlias().toUpperCase(), fields);
	}

	/**
	 * Resolves the table for an alias through its position in vTableAlias; an unknown alias
	 * throws.
	 */
	public String buildInsert(String tableAlias, Field[] fields) throws Exception {
		int pos = ListUtil.findPosition(vTableAlias, tableAlias, false);
		if (pos == -1) {
			throw new Exception("Form.buildInsert - Impossible to retrieve table for alias [" + tableAlias + "]");
		} else {
			String tableName = (String) this.vTableName.get(pos);
			return buildInsert(tableName, tableAlias, fields);
		}
	}


	/**
	 * Builds the INSERT for one alias. A field is included only if it is insertable and its
	 * upper-cased name starts with tableAlias plus '.', so the alias must be passed in upper case.
	 * A BLOB gets empty_blob() when mandatory and null otherwise; other fields get '?' or their
	 * insert custom expression, so T.ID plus a mandatory BLOB T.DOC give VALUES (?, empty_blob()).
	 * getRowFieldsParameter with bUpdate false skips BLOBs too, keeping the '?' count aligned.
	 */
	public String buildInsert(String tableName, String tableAlias, Field[] fields) throws Exception {

		String strQuery = "INSERT INTO " + tableName + "(";
		String strFields = "";
		String strValues = "";

		for (int i = 0; i < fields.length; i++) {
			if (!((FieldDB) fields[i]).isInsertable() || !fields[i].getName().toUpperCase().startsWith(tableAlias + ".")) {
				continue; //ne pas inclure cette colonne
			}

			String nameOnly = StringUtilities.getStringExtracted(fields[i].getName());
			if (!strFields.equals("")) {
				strFields += ", ";
			}
			strFields += nameOnly;
			if (!strValues.equals("")) {
				strValues += ", ";
			}

			if (fields[i].getType().equals(FieldType.BLOB)) {
				if (fields[i].isMandatory()) {
					strValues += "empty_blob()";
				} else {
					strValues += "null";
				}
			} else if (StringUtilities.getNString(((FieldDB) fields[i]).getInsert_custom_expression()).equals(""))
			{
				strValues += "?";
			} else {
				strValues += ((FieldDB) fields[i]).getInsert_custom_expression();
			}
		}
		strQuery += strFields;
		strQuery += ") VALUES (";
		strQuery += strValues;
		strQuery += ")";

		return strQuery;
	}




	/**
	 * Shorthand overloads for the base table or a given alias; a null strWhereAdditional or
	 * tableToManageList means none.
	 */
	public String buildUpdate(Field[] fields) throws Exception {
		return buildUpdate(fields, null, null);
	}

	public String buildUpdate(Field[] fields, String[] tableToManageList) throws Exception {
		return buildUpdate(fields, null, tableToManageList);
	}


	public String buildUpdate(Field[] fields, String strWhereAdditional) throws Exception {
		return buildUpdate(fields, strWhereAdditional, null);
	}


	public String buildUpdate(Field[] fields, String strWhereAdditional, String[] tableToManageList) throws Exception {
		return buildUpdate(getBaseTable(), getBaseTableAlias().toUpperCase(), fields, strWhereAdditional, tableToManageList);
	}



	public String buildUpdate(String tableAlias, Field[] fields, String strWhereAdditional) throws Exception {
		return buildUpdate(tableAlias, fields, strWhereAdditional, null);
	}


	/**
	 * Alias-to-table lookup as in buildInsert; an unknown alias throws.
	 */
	public String buildUpdate(String tableAlias, Field[] fields, String strWhereAdditional, String[] tableToManageList) throws Exception {

		int pos = ListUtil.findPosition(vTableAlias, tableAlias, false);
		if (pos == -1) {
			throw new Exception("Form.buildUpdate - Impossible to retrieve table for alias [" + tableAlias + "]");
		} else {
			String tableName = (String) this.vTableName.get(pos);
			return buildUpdate(tableName, tableAlias, fields, strWhereAdditional, tableToManageList);
		}
	}


	public String buildUpdate(String tableName, String tableAlias, Field[] fields, String strWhereAdditional) throws Exception {
		return buildUpdate(tableName, tableAlias, fields, strWhereAdditional, null);
	}


	/**
	 * Builds the UPDATE for one alias. SET takes fields under the alias that are updateable, not
	 * BLOB and accepted by mustBeTreated; WHERE takes primary keys and fields listed for the
	 * alias, whatever mustBeTreated says. A non-updateable key T.ID and an updateable T.NAME give
	 * "UPDATE TAB SET NAME = ? WHERE ID = ? " (names as returned by getStringExtracted).
	 * getRowFieldsParameter with bUpdate true returns bind values in the same order: SET, keys,
	 * then form parameters.
	 */
	public String buildUpdate(String tableName, String tableAlias, Field[] fields, String strWhereAdditional, String[] tableToManageList) throws Exception {

		// Comma-separated field IDs that act as extra keys for this alias in multi-table saves.
		String[] aliasList = StringUtilities.getNString((String) getCustomObjectParams("MULTI_SAVE.PK_FIELD.LIST." + tableAlias)).split(",") ;

		String strQuery = "UPDATE " + tableName + " SET ";
		String strWhere = "";

		int nField = 0;
		int nbWhereField = 0;

		for (int i = 0; i < fields.length; i++) {
			if (!fields[i].getName().toUpperCase().startsWith(tableAlias + ".")) {
				continue; //ne pas inclure cette colonne
			}

			String nameOnly = StringUtilities.getStringExtracted(fields[i].getName());
			boolean bInAliasList = StringUtilities.findIn(aliasList, fields[i].getID());
			if (	(((!fields[i].isPrimaryKey() || !bInAliasList || fields[i].isForeignKey() || fields[i].isInputField()) && ((FieldDB) fields[i]).isUpdateable())
					||	((FieldDB) fields[i]).isUpdateable()
					) && !fields[i].getType().equals(FieldType.BLOB)) {
				if (mustBeTreated(fields[i].getID(), tableToManageList)) {
					if (nField != 0) {
						strQuery += ", ";
					}

					if (StringUtilities.getNString(((FieldDB) fields[i]).getUpdate_custom_expression()).equals("")) {
						strQuery += nameOnly + " = ? ";
					} else {
						strQuery += nameOnly + " = " + ((FieldDB) fields[i]).getUpdate_custom_expression();
					}
					nField++;
				}
			}

			if (fields[i].isPrimaryKey() || bInAliasList ) {	//Attention, mettre l'ID pas le nom du champ...
				if (nbWhereField != 0) {
					strWhere += " AND ";
				}
				strWhere += nameOnly + " = ? ";
				nbWhereField++;
			}
		}
		// Without any key column the statement is still accepted when the caller supplies
		// strWhereAdditional; with neither, it throws instead of producing an UPDATE without
		// conditions.
		if (!StringUtilities.getNString(strWhere).trim().equals("") ) {
			strQuery += "WHERE " + strWhere ;
		} else {
			if (StringUtilities.getNString(strWhereAdditional).equals("")) {
				throw new Exception("No PK defined for this statement [" + strQuery + "]");
			}
		}
		// strWhereAdditional is appended verbatim, so it carries its own leading AND when a key
		// WHERE precedes it.
		if (!StringUtilities.getNString(strWhereAdditional).equals("")) {
			strQuery += strWhereAdditional;
		}

		// The form's whereClause is appended when isWhereClauseForUpdate is set, adding " AND "
		// unless it already starts with "AND "; e.g. "STATUS = 'A'" turns the end into "WHERE ID =
		// ?  AND STATUS = 'A'".
		if (isWhereClauseForUpdate
				&& !whereClause.equals("")
				) {
			if (!whereClause.trim().startsWith("AND ")) {
				strQuery += " AND ";
			}
			strQuery += whereClause.trim();
		}

		// An empty string tells the caller there is nothing to update, even though WHERE text was
		// built.
		if (nField == 0) {
			return "";
		}

		return strQuery;
	}


	/**
	 * Same construction as buildUpdate, but SET lists the deleteable, non-BLOB fields accepted by
	 * mustBeTreated and the form's whereClause is never appended; the key WHERE rules, the
	 * exception when neither keys nor an extra clause exist, and the empty result when SET is
	 * empty are the same.
	 */
	public String buildLogicalDelete(String tableName, String tableAlias, Field[] fields, String strWhereAdditional, String[] tableToManageList) throws Exception {
                
		String[] aliasList = StringUtilities.getNString((String) getCustomObjectParams("MULTI_SAVE.PK_FIELD.LIST." + tableAlias)).split(",") ;

		String strQuery = "UPDATE " + tableName + " SET ";
		String strWhere = "";
		int nField = 0;
		int nbWhereField = 0;

		for (int i = 0; i < fields.length; i++) {
			if (!fields[i].getName().toUpperCase().startsWith(tableAlias + ".")) {
				continue; //ne pas inclure cette colonne
			}

			String nameOnly = StringUtilities.getStringExtracted(fields[i].getName());
			if ( (fields[i]).isDeleteable() && !fields[i].getType().equals(FieldType.BLOB)) 
			{

				if (mustBeTreated(fields[i].getID(), tableToManageList)) 
                                {
					if (nField != 0) 
                                        {
						strQuery += ", ";
					}

					if (StringUtilities.getNString(((FieldDB) fields[i]).getUpdate_custom_expression()).equals("")) 
                                        {
						strQuery += nameOnly + " = ? ";
					} 
                                        else 
                                        {
						strQuery += nameOnly + " = " + ((FieldDB) fields[i]).getUpdate_custom_expression();
					}
					nField++;
				}
			}

                    
			if( fields[i].isPrimaryKey() || StringUtilities.findIn(aliasList, fields[i].getID()) ) 
                        {	
                            //Attention, mettre l'ID pas le nom du champ...
                            
                            if(nbWhereField != 0) 
                            {
				strWhere += " AND ";
                            }
                            strWhere += nameOnly + " = ? ";
                            nbWhereField++;
                        }
                        
		}
                
		if(!StringUtilities.getNString(strWhere).trim().equals("") )
                {
                    strQuery += "WHERE " + strWhere ;
		} 
                else 
                {
                    if(StringUtilities.getNString(strWhereAdditional).equals("")) 
                    {
                             throw new Exception("No PK defined for this statement [" + strQuery + "]");
                    }
		}
                
		if(!StringUtilities.getNString(strWhereAdditional).equals("")) 
                {
                    strQuery += strWhereAdditional;
		}
                		
		if(nField == 0) 
                {
                    return "";
		}

                      
		return strQuery;
                
	}



	/**
	 * tableToManageList holds field IDs; null or empty accepts every field, otherwise only an
	 * exact, case-sensitive ID match passes.
	 */
	public boolean mustBeTreated(String idField, String[] tableToManageList) {
		if (tableToManageList == null || tableToManageList.length == 0) {
			return true;
		}
		for (int i = 0; i < tableToManageList.length; i++) {
			if (tableToManageList[i].equals(idField)) {
				return true;
			}
		}
		return false;
	}




	/*
	 * champs à positionner pour UPDATE (SET + WHERE) ou INSERT
	 */
	public List<Field> getRowFieldsParameter(TRow row, boolean bUpdate) throws Exception {
		return getRowFieldsParameter(row, bUpdate, null);
	}

	public List<Field> getRowFieldsParameter(TRow row, boolean bUpdate, String[] tableToManageList) throws Exception {
		return getRowFieldsParameter(getBaseTable(), getBaseTableAlias().toUpperCase(), row, bUpdate, tableToManageList);
	}


	public List<Field> getRowFieldsParameter(String tableAlias, TRow row, boolean bUpdate) throws Exception {
		return getRowFieldsParameter(tableAlias, row, bUpdate, null);
	}

	/**
	 * Alias-to-table lookup as in buildInsert; an unknown alias throws.
	 */
	public List<Field> getRowFieldsParameter(String tableAlias, TRow row, boolean bUpdate, String[] tableToManageList) throws Exception {

		int pos = ListUtil.findPosition(vTableAlias, tableAlias, false);
		if (pos == -1) {
			throw new Exception("Form.getRowFieldsParameter - Impossible to retrieve table for alias [" + tableAlias + "]");
		} else {
			String tableName = (String) this.vTableName.get(pos);
			return getRowFieldsParameter(tableName, tableAlias, row, bUpdate, tableToManageList);
		}
	}



	public List<Field> getRowFieldsParameter(String tableName, String tableAlias, TRow row, boolean bUpdate) throws Exception {
		return getRowFieldsParameter(tableName, tableAlias, row, bUpdate, null);
	}



	/**
	 * Collects bind values for one alias in statement order. Non-BLOB fields under the alias pass
	 * when they are insertable for inserts or updateable for updates and mustBeTreated accepts
	 * them; their value comes from the field itself or, with a custom expression, from the row
	 * fields listed in the base field's insert or update params. For updates the key values
	 * follow, then the updateable form parameters when isWhereClauseForUpdate is set.
	 */
	public List<Field> getRowFieldsParameter(String tableName, String tableAlias, TRow row, boolean bUpdate, String[] tableToManageList) throws Exception {

		List<Field> vAction = new ArrayList<Field>();
		List<Field> vPKField = new ArrayList<Field>();
		List<Field> vFieldParam = new ArrayList<Field>();

		String[] aliasList = StringUtilities.getNString((String) getCustomObjectParams("MULTI_SAVE.PK_FIELD.LIST." + tableAlias)).split(",") ;

		Field[] baseFields = row.getFields();
		for (int i = 0; i < baseFields.length; i++) {
			if (baseFields[i].getType().equals(FieldType.BLOB)) {
				continue;
			}

			if (baseFields[i].getName().toUpperCase().startsWith(tableAlias + ".")) {
				
                                // Key values are copies carrying the initial value (the current
                                // value when the initial one is empty), so an UPDATE that changes
                                // a key still matches the row as it was loaded.
                                if (bUpdate && (baseFields[i].isPrimaryKey() || StringUtilities.findIn(aliasList, baseFields[i].getID())) ) {
                                        Field field = new Field();
                                        field.copyProperties(baseFields[i]);
                                        field.setValue(StringUtilities.getEString(baseFields[i].getInitialValue(), baseFields[i].getValue()));
                                        vPKField.add(field);

                                }

                                if ((bUpdate || (!bUpdate && ((FieldDB) baseFields[i]).isInsertable()))
                                    && ((bUpdate && ((FieldDB) baseFields[i]).isUpdateable()) || !bUpdate)
                                    && mustBeTreated(baseFields[i].getID(), tableToManageList)) {

                                        // The base-row definition, not the row's own field,
                                        // supplies the custom-expression parameter list.
                                        FieldDB fieldDB = (FieldDB) getBaseRow().getField(baseFields[i].getID());

                                        if (bUpdate) 
                                        {
                                                // update_fields_params "A;B" adds row fields A and
                                                // B, in that order, in place of this field; empty
                                                // entries are skipped and an unknown ID is logged
                                                // and skipped.
                                                if (!StringUtilities.getNString(fieldDB.getUpdate_fields_params()).equals("")) {
                                                        String[] vFieldParams;
                                                        vFieldParams = fieldDB.getUpdate_fields_params().split(";");
                                                        for (int fieldParamPos = 0; fieldParamPos < vFieldParams.length; fieldParamPos++) {
                                                                if (!vFieldParams[fieldParamPos].equals("")) {
                                                                        Field rowField = row.getField(vFieldParams[fieldParamPos]);
                                                                        if (rowField != null) {
                                                                                vFieldParam.add(rowField);
                                                                        } else {
                                                                                log.warn("<<<< " + this.getClass().getName() + ".getRowFieldsParameter - Field param '" + vFieldParams[fieldParamPos] + "' couldn't be retrieved for custom expression (" + fieldDB.getUpdate_custom_expression() + ") of the field [" + baseFields[i].getID() + "]");
                                                                        }
                                                                }
                                                        }
                                                } 
                                                else if ((!baseFields[i].isPrimaryKey() || baseFields[i].isForeignKey() || baseFields[i].isInputField()) && ((FieldDB) baseFields[i]).isUpdateable()
                                                    || ((FieldDB) baseFields[i]).isUpdateable()) 
                                                {
                                                        vFieldParam.add( baseFields[i]);
                                                }


                                        } 
                                        else 
                                        {	
                                                // The insert side mirrors the update branch, using
                                                // insert_fields_params for fields with an insert
                                                // custom expression.
                                                if (!StringUtilities.getNString(fieldDB.getInsert_fields_params()).equals("")) {
                                                        String[] vFieldParams;
                                                        vFieldParams = fieldDB.getInsert_fields_params().split(";");
                                                        for (int fieldParamPos = 0; fieldParamPos < vFieldParams.length; fieldParamPos++) {
                                                                if (!vFieldParams[fieldParamPos].equals("")) {
                                                                        Field rowField = row.getField(vFieldParams[fieldParamPos]);
                                                                        if (rowField != null) {
                                                                                vFieldParam.add(rowField);
                                                                        } else {
                                                                                log.warn("<<<< " + this.getClass().getName() + ".getRowFieldsParameter - Field param '" + vFieldParams[fieldParamPos] + "' couldn't be retrieved for custom expression (" + fieldDB.getInsert_custom_expression() + ") of the field [" + baseFields[i].getID() + "]");
                                                                        }
                                                                }
                                                        }
                                                } 
                                                else if (baseFields[i].isInsertable()) 
                                                {
                                                        vFieldParam.add(baseFields[i]);
                                                }
                                        }                                                
                                }
			}
		}

		// Order is SET or VALUES parameters, then key values, then form parameters, matching the
		// '?' order of buildInsert and buildUpdate.
		vAction.addAll(vFieldParam);

		if (bUpdate) {
			vAction.addAll(vPKField);
			if (isWhereClauseForUpdate) {
				//paramètres de la where clause du WebForm
				for (int i = 0; i < this.vFieldParam.size(); i++) {
					Field field = (Field) this.vFieldParam.get(i);
					if (field.isUpdateable()) {
						vAction.add(field);
					}
				}
			}
		}

		return vAction;
	}



	/**
	 * Takes the connection, a cloned column list and the where, custom-table and order-by settings
	 * from wf, and appends wf's table, alias, save, join and parameter lists to this form's
	 * existing ones.
	 */
	public void copyProperties(WebForm wf) throws Exception {
		this.connect_id = wf.getConnect_id();
		this.vColumn = Field.cloneList(wf.getVColumn());
		this.vTableName.addAll(wf.getVTableName());
		this.vTableAlias.addAll(wf.getVTableAlias());
		this.vTableToSave.addAll(wf.getVTableToSave());
		this.vJoinClause.addAll(wf.getVJoinClause());
		this.whereClause = wf.getWhereClause();
		this.customTable = wf.getCustomTable();
		this.orderByClause = wf.getOrderByClause();
		this.vFieldParam.addAll(wf.getVFieldParam());
	}



	public abstract void retrieveFields(TRow row) throws Exception;



	/**
	 * Empty hook; subclasses can override it to handle a file field after the main save.
	 */
	public void saveFieldFileAsPostTreatment(String id_fileField, Field buffered_fkfield, TRow row) throws Exception {
	}


	/**
	 * Deletes child rows within the caller's connection without committing. Each link detail with
	 * rows deletes by the foreign keys of its first row; each detail that is included, read-write,
	 * accessible to the user and allows delete does the same, and otherwise bOnDeleteCascade
	 * triggers deleteOnCascade with the parent's old field values.
	 */
	protected void deleteDetails(HttpServletRequest request, Connection connection, Field[] oldFieldsFromDB) throws Exception {

		log.debug("<<< WebForm.deleteDetails - BEGIN ");
		IGenericUserSession userSession = SessionManager.getInstance().getSession(request);

		String language = "";
		if (userSession != null) {
			language = userSession.getLanguage();
		}
		// One manager built with this form's connection ID, language and ID serves all link-detail
		// and detail deletes.
		WebFormDBManager dbmForLinkDetail = new WebFormDBManager(this.connect_id, language, ID, userSession);

		for (Enumeration e = this.hsLinkDetails.elements(); e.hasMoreElements(); ) {
			LinkDetail linkDetail = (LinkDetail) e.nextElement();

			if (linkDetail.getTTable().getVRow().size() > 0) {
				dbmForLinkDetail.executeDelete(linkDetail.getBaseTable(), linkDetail.getTTable().getVRow().get(0).getFkFields(), connection);
			}
		}

		for (int i = 0; i < this.vDetailsID.size(); i++) {

			Detail detail = this.hsDetails.get(this.vDetailsID.get(i));

			//	Supprimer le detail inclus si accès RW et delete autorisé, sinon suppression en cascade si demandée
			if (detail.isIncluded() && detail.isDetailRW() && userSession.hasWebFormAccessRW(request, detail) && detail.hasDelete()) {
				if (detail.getTTable().getVRow().size() > 0) {
					dbmForLinkDetail.executeDelete(detail.getBaseTable(), detail.getTTable().getVRow().get(0).getFkFields(), connection);
				}
			} else if (this.bOnDeleteCascade) {
				dbmForLinkDetail.deleteOnCascade(detail, connection, oldFieldsFromDB);
			}
		}
		log.debug("<<< WebForm.deleteDetails - END ");
	}



	/**
	 * Logs the client-supplied full name and returns the name part from
	 * StringUtilities.extractName.
	 */
	public String getFilenameForFileField(FileItem fileItem, String id_fileField) throws Exception {
		String fullName = fileItem.getName();
		log.debug("<<< WebForm.getFilenameForFileField - FileItem[" + id_fileField + "] path + filename : '" + fullName + "'");
		String filename = StringUtilities.extractName(fileItem.getName());
		log.debug("<<< WebForm.getFilenameForFileField - FileItem[" + id_fileField + "] filename : '" + filename + "'");
		return StringUtilities.getNString(filename);
	}



	/**
	 * The session argument is not consulted; the full detail ID list is returned.
	 */
	public List getVDetailsID(IGenericUserSession userSession) {
		return vDetailsID;
	}



	/**
	 * Returns the text before the last '.', e.g. "LIST_A" for "LIST_A.CODE", and "" when the ID
	 * has no dot.
	 */
	public static String getWebFormId(String fieldId) {
		int pos = fieldId.lastIndexOf(".");
		if (pos != -1) {
			return fieldId.substring(0, pos);
		} else {
			return "";
		}
	}


	/**
	 * Same prefix with its trailing dot, "LIST_A." for "LIST_A.CODE", or "".
	 */
	public static String getCntxtForm(String fieldId) {
		String wf = getWebFormId(fieldId);
		if (!wf.equals("")) {
			return wf + ".";
		} else {
			return "";
		}
	}


	/**
	 * Reads ID_AUTR from the application properties, using "-5" when it is not set.
	 */
	public static String getID_AUTR() {
		return StringUtilities.getEString(ApplicationProperties.getProperty("ID_AUTR"), "-5");
	}




	public static String getCntxtField(String fieldId) {
		int pos = fieldId.lastIndexOf("@@");
		if (pos != -1) {
			return fieldId.substring(pos);
		} else {
			return "";
		}
	}



	/**
	 * True when the ID carries an "@@" row suffix.
	 */
	public static boolean isListField(String fieldId) {
		return (fieldId.lastIndexOf("@@") != -1);
	}

	public static String getFieldID(String fieldId) {
		String ctxForm = getCntxtForm(fieldId);
		String ctxField = getCntxtField(fieldId);
		return fieldId.substring(ctxForm.length(), fieldId.length() - ctxField.length());
	}




	/**
	 * Saves the children of row in the caller's connection: every link detail saves, then each
	 * detail in vDetailsID order that is included, read-write and accessible gets the row's
	 * foreign-key values before saveToDB. The request and session come from the thread-local
	 * table, so the calling thread needs them stored there.
	 */
	public void saveDetailsToDB(TRow row, Connection conn) throws Exception {

		HttpServletRequest request = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");
		IGenericUserSession userSession = SessionManager.getInstance().getSession(request);


		for (Enumeration e = this.hsLinkDetails.elements(); e.hasMoreElements(); ) {
			LinkDetail linkDetail = (LinkDetail) e.nextElement();
			linkDetail.saveToDB(row, conn);
		}

		for (int i = 0; i < this.vDetailsID.size(); i++) {
			String idTab = this.vDetailsID.get(i);
			log.debug("<<<< WebForm.saveDetailsToDB - Detail[" + idTab + "]...");

			Detail detail = this.hsDetails.get(idTab);
			if (detail == null) {
				log.error("<<<< WebForm.saveDetailsToDB - detail[" + i + "][" + idTab + "] is null ");
			} else if (detail.isIncluded() && detail.isDetailRW() && userSession.hasWebFormAccessRW(request, detail)) {
				detail.setForeignKeyValue(row);

				detail.saveToDB(request, conn);
			} else {
				log.debug("<<<< WebForm.saveDetailsToDB - detail[" + i + "][" + idTab + "] no calling to saveToDB.");
			}
		}
	}



	/**
	 * Resets states after a save: link details become UNCHANGED, and rows of included, read-write,
	 * accessible details become UNCHANGED too; an unchanged NEW row stays NEW only when the
	 * detail's SAVE_NEW_ROW_NOT_CHANGED is false, which it is not by default.
	 */
	public void postSaveDetailsToDB(Connection conn) throws Exception {
		HttpServletRequest request = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");
		IGenericUserSession userSession = SessionManager.getInstance().getSession(request);


		//Réinitialiser tous les états...
		for (Enumeration e = this.hsLinkDetails.elements(); e.hasMoreElements(); ) {
			LinkDetail linkDetail = (LinkDetail) e.nextElement();
			linkDetail.setState("UNCHANGED");
		}
		for (int i = 0; i < this.vDetailsID.size(); i++) {
			Detail detail = this.hsDetails.get(this.vDetailsID.get(i));

			if (detail.isIncluded() && detail.isDetailRW() && userSession.hasWebFormAccessRW(request, detail)) {

				boolean bSaveNewRowNotChanged = StringUtilities.stringToBoolean((String) detail.getCustomObjectParams("SAVE_NEW_ROW_NOT_CHANGED"), true);

				for (int j = 0; j < detail.getTTable().getVRow().size(); j++) {
					TRow row = detail.getTTable().getVRow().get(j);
					if (!row.getRowState().equals("NEW") || row.hasChanged() || bSaveNewRowNotChanged) {
						row.setRowState("UNCHANGED");
					}
				}
			}
		}
	}








	/**
	 * Streams one BLOB to the response. The where clause lists the row's keys, preceded by its
	 * foreign keys for non-Form forms, each as " AND NAME = ?"; selectBlob fills an in-memory
	 * buffer from the caller field's BLOB_DB_EXPR. Without MIME_FIELD the content goes out as an
	 * attachment named from FILENAME_FIELD or "Document"; with it, the content type comes from
	 * that row field.
	 */
	public void openBlob(TRow row, List vBlobFields, HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			log.debug("<<<< WebForm.openBlob - Begin");

			RequestManager requestManager = new RequestManager(request);
			String caller_field_id = requestManager.getParameter("CALLER_ID_FIELD");

			log.debug("<<<< WebForm.openBlob - CALLER_ID_FIELD = '" + caller_field_id + "'");
			FieldDB field = (FieldDB) getBaseRow().getField(caller_field_id);
			String attribute_blob_id = (String) field.getCustomObjectParams("BLOB_DB_EXPR");

			//Créer une where clause avec les éventuels foreignKey et PK des champs
			String whereClause = "";
			if (!(this instanceof Form)) {
				for (int i = 0; i < row.getFkFields().size(); i++) {
					whereClause += " AND " + row.getFkFields().get(i).getName() + " = ?";
				}
			}
			for (int i = 0; i < row.getPkFields().size(); i++) {
				whereClause += " AND " + row.getPkFields().get(i).getName() + " = ?";
			}

			IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
			String language = "";
			if (userSession != null) {
				language = userSession.getLanguage();
			}

			ByteArrayOutputStream bos = new ByteArrayOutputStream(2048);

			WebFormDBManager dbmanager = new WebFormDBManager(this.getConnect_id(), language, this.getID(), userSession);
			dbmanager.selectBlob(this, attribute_blob_id, whereClause, vBlobFields, bos);

			String type_field = (String) field.getCustomObjectParams("MIME_FIELD");

			if (type_field == null) {
				String filename_field = (String) field.getCustomObjectParams("FILENAME_FIELD");
				String filename_value = "";
				if (filename_field != null) {
					filename_value = row.getField(filename_field).getValue();
				}
				response.setHeader("Content-Disposition", "attachment; filename=\"" + (filename_value.equals("") ? "Document" : filename_value) + "\"");
			} else {
				response.setContentType(row.getField(type_field).getValue());
			}

			ServletOutputStream sos = response.getOutputStream();
			sos.write(bos.toByteArray());
			sos.flush();
			sos.close();

			log.debug("<<<< WebForm.openBlob - End");
		} catch (SocketException e) {
			log.debug("<<<< WebForm.openBlob - (Annulation de l'ouverture du document ?) - EXCEPTION : " + e.getMessage());
		}
	}



	/**
	 * Sets the caller field's BLOB_DB_EXPR column, and its FILENAME_FIELD column when configured,
	 * to null, runs postSaveToDB and commits, all in one connection. Errors are not rethrown: they
	 * are logged, copied into errorMessage (cleared at the start) and rolled back, so callers
	 * check errorMessage.
	 */
	public void deleteBlob(TRow row, HttpServletRequest request, HttpServletResponse response) throws Exception {

		log.debug("<<<< WebForm.deleteBlob - Begin");
		this.errorMessage = "";
		Connection connection = null;

		RequestManager requestManager = new RequestManager(request);
		String caller_field_id = requestManager.getParameter("CALLER_ID_FIELD");
		log.debug("<<<< WebForm.deleteBlob - CALLER_ID_FIELD = '" + caller_field_id + "'");
		FieldDB field = (FieldDB) getBaseRow().getField(caller_field_id);
		String attribute_blob_id = (String) field.getCustomObjectParams("BLOB_DB_EXPR");

		String attribute_filename_id = (String) field.getCustomObjectParams("FILENAME_FIELD");

		IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
		String language = "";
		if (userSession != null) {
			language = userSession.getLanguage();
		}

		WebFormDBManager dbmanager = new WebFormDBManager(this.getConnect_id(), language, this.getID(), userSession);

		try {
			connection = dbmanager.getConnection();
			dbmanager.setDB_expr_to_null(this, attribute_blob_id, row, connection);
			
			if (!StringUtilities.getNString(attribute_filename_id).equals("")) {
				dbmanager.setDB_expr_to_null(this, getBaseRow().getField(attribute_filename_id).getName(), row, connection);
			}
			
			postSaveToDB(request, connection);
			dbmanager.commit(connection);

		} catch (Exception e) {
			log.error("WebForm.deleteBlob - EXCEPTION : '" + e.getMessage() + "'", e);
			this.errorMessage = " " + e.getMessage() + " ";
			dbmanager.rollback(connection);

		} finally {
			log.debug("<<<< WebForm.deleteBlob - End");
			dbmanager.closeConnection(connection);
		}
	}




	/**
	 * Default hook that reports success without doing anything.
	 */
	public boolean prePop(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return true;
	}



	@Override
	public void preDelete(TRow row, HttpServletRequest request, Connection connection) throws Exception {
	}

	@Override
	public void postDelete(TRow row, HttpServletRequest request, Connection connection) throws Exception {
	}



	/**
	 * Empty hook that deleteBlob calls before its commit, so an override runs inside the same
	 * transaction.
	 */
	public void postSaveToDB(HttpServletRequest request, Connection connection) throws Exception {
	}


	/**
	 * Default loads do nothing and report success; updateForTranslation calls loadFromDB() to
	 * refresh data.
	 */
	public boolean loadFromDB(Connection connection) throws Exception {
		return true;
	}

	public boolean loadFromDB() throws Exception {
		return true;
	}




	/**
	 * Turns onLoadEvent into a script statement: "" or "-" give "", a bare "initForm" becomes
	 * "initForm(document.forms[0]);", and "initForm(1)" becomes "initForm(1);"; both parentheses
	 * must be present for the text to be used as written.
	 */
	public String getOnLoadEventForHtmlPage() {

		if (StringUtilities.getNString(this.onLoadEvent).equals("") || StringUtilities.getNString(this.onLoadEvent).equals("-")) {
			return "";

		} else if (StringUtilities.getNString(this.onLoadEvent).indexOf("(") == -1 || StringUtilities.getNString(this.onLoadEvent).indexOf(")") == -1) {
			return this.onLoadEvent + "(document.forms[0]);"; //sans parenthèses : appel avec le formulaire
		} else {
			return this.onLoadEvent + ";";
		}
	}



	/**
	 * Same formatting as getOnLoadEventForHtmlPage, but the field is set to null first, so the
	 * event is returned once and later calls give "" until it is set again.
	 */
	public String getOneShotOnLoadEventForHtmlPage() {

		String onLoadEvent = this.oneShotOnLoadEvent;
		this.oneShotOnLoadEvent = null;
		if (StringUtilities.getNString(onLoadEvent).equals("") || StringUtilities.getNString(onLoadEvent).equals("-")) {
			return "";

		} else if (StringUtilities.getNString(onLoadEvent).indexOf("(") == -1 || StringUtilities.getNString(onLoadEvent).indexOf(")") == -1) {
			return onLoadEvent + "(document.forms[0]);"; //sans parenthèses : appel avec le formulaire
		} else {
			return onLoadEvent + ";";
		}
	}



	/**
	 * Blanks the search field values, both where clauses and both parameter lists, replacing the
	 * lists with new empty ones; an exception is only logged.
	 */
	public void clearSearchCriteria() {
		try {

			for (int i = 0; i < this.rowSearchField.getFields().length; i++) {
				this.rowSearchField.getFields()[i].setFieldValue("");
			}
			this.searchFieldWhereClause = "";
			this.innerSearchFieldWhereClause = "";
			this.vSearchFieldParam.clear();
			this.vInnerSearchFieldParam.clear();
			this.vSearchFieldParam = new ArrayList();
			this.vInnerSearchFieldParam = new ArrayList();
		} catch (Exception e) {
			log.error("WebForm.clearSearchCriteria - EXCEPTION : '" + e.getMessage() + "'");
		}
	}




	public void initFieldParam() throws Exception {
		initFieldParam(this.vFieldParam);
	}

	/**
	 * For each parameter with an ID but an empty value, the list entry is replaced by the base-row
	 * field with that ID so the parameter follows that field, and a missing field throws; a
	 * parameter with a start value then takes the session custom parameter keyed by that start
	 * value, when one exists.
	 */
	public void initFieldParam(List vBuffer) throws Exception {

		for (int i=0; i < vBuffer.size(); i++) {
			Field fieldParam = (Field) vBuffer.get(i);

			if (!fieldParam.getID().equals("") && "".equals(fieldParam.getValue())) {
				log.debug("<<<<< WebForm(" + ID + ").initFieldParam - set Param Field -> Param (" + fieldParam.getID() + ") value " );

				Field baseFieldForParam = this.getBaseRow().getField(fieldParam.getID());
				if (baseFieldForParam == null) {
					throw new Exception("(" + ID + ")[initFieldParam] baseFieldForParam(" + fieldParam.getID() + ") could not be retrieved");
				}

				vBuffer.set(i, baseFieldForParam);
			}

			if (!fieldParam.getStartValue().equals("")) {
				HttpServletRequest request = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");
				IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
				if (userSession != null) {
					String sessionValue = (String) userSession.getHsCustomParams().get(fieldParam.getStartValue());
					if (sessionValue != null) {
						fieldParam.setValue(sessionValue);
					}
				}
			}
		}
	}





	public void initParametersOfLOVField(Field[] fields, Field[] rowFields) throws Exception {
		initParametersOfLOVField(fields, rowFields, null, null);
	}

	public void initParametersOfLOVField(Field[] fields, Field[] rowFields, Field[] searchFields) throws Exception {
		initParametersOfLOVField(fields, rowFields, searchFields, null);
	}


	/**
	 * Resolves LOV parameters and reloads value lists when they change. Parameters without an ID
	 * take session values keyed by their start value; parameters with an ID are replaced by the
	 * matching field of rowFields, or of fields when rowFields is null or its value is empty, and
	 * a missing match throws. SELECT, PICK_UP, CUSTOM and MS_PICK_UP fields reload when the
	 * parameter string changed or the list is empty, unless options switch loading off.
	 */
	public void initParametersOfLOVField(Field[] fields, Field[] rowFields, Field[] searchFields, GenericUserSession userSession) throws Exception {

		log.debug("<<<<< WebForm(" + ID + ").initParametersOfLOVField...");
		for (int i=0; i < fields.length; i++) {

			List<Field> vFieldParam = ((FieldDB) fields[i]).getVFieldParam();
			// String form of the parameters before resolution, compared afterwards to detect a
			// change.
			String oldFieldParam = ListUtil.listFieldToString(vFieldParam, ",");

			for (int j=0; j < vFieldParam.size(); j++) {
				Field fieldParam = vFieldParam.get(j);

				if (fieldParam.getID().equals("")) {
					log.debug("<<<<< WebForm(" + ID + ").initParametersOfLOVField - set LOV Field [" + fields[i].getID() + "] Param system value : '" + fieldParam.getValue() + "'");

					if (userSession != null) {
						String sessionValue = userSession.getHsCustomParams().get(fieldParam.getStartValue());
						if (sessionValue != null) {
							fieldParam.setValue(sessionValue);
							log.debug("<<<<< WebForm(" + ID + ").initParametersOfLOVField - set LOV Field [" + fields[i].getID() + "] UPDATE param with SESSION value : '" + fieldParam.getValue() + "'");
						}
					}

				} else {
					String tmpFieldParamValue = "";

					if (rowFields != null) {
						Field rowFieldForParam = Field.getFieldById(fieldParam.getID(), rowFields);
						if (rowFieldForParam == null) {
							throw new Exception("(" + ID + ")[initParametersOfLOVField] rowFieldForParam(" + fieldParam.getID() + ") could not be retrieved");
						}
						tmpFieldParamValue = rowFieldForParam.getValue();
						vFieldParam.set(j, rowFieldForParam);
					}

					if ("".equals(tmpFieldParamValue)) {
						Field baseFieldForParam = Field.getFieldById(fieldParam.getID(), fields);
						if (baseFieldForParam == null) {
							throw new Exception("(" + ID + ")[initParametersOfLOVField] baseFieldForParam(" + fieldParam.getID() + ") could not be retrieved");
						}
						tmpFieldParamValue = baseFieldForParam.getValue();
						vFieldParam.set(j, baseFieldForParam);
					}
					log.debug("<<<<< WebForm(" + ID + ").initParametersOfLOVField - set LOV Field [" + fields[i].getID() + "] Param (" + fieldParam.getID() + ") value : '" + tmpFieldParamValue + "'");
				}
			}

			if (  fields[i].getKind().equals(FieldKind.SELECT)
					||	fields[i].getKind().equals(FieldKind.PICK_UP)
					||	fields[i].getKind().equals(FieldKind.CUSTOM)
					||	fields[i].getKind().equals(FieldKind.MS_PICK_UP)
					) {
				if (vFieldParam.size() > 0) {
					String newFieldParam = ListUtil.listFieldToString(vFieldParam, ",");
					if (!oldFieldParam.equals(newFieldParam)) {
						if (this.options != null && !this.options.isLoadFieldValues()) {
							log.debug("<<<<< WebForm(" + ID + ").initParametersOfLOVField - Do not load LOV for base Field [" + fields[i].getID() + "]");
						} else {
							fields[i].setVValue( ((FieldDB) fields[i]).loadValues());
						}
					} else if (fields[i].getVValue().size() == 0) {
						// A field whose parameter string is unchanged but whose list is empty is
						// loaded as well, covering a list that was never filled.
						log.debug("<<<<< WebForm(" + ID + ").initParametersOfLOVField - Parameters ['" + newFieldParam + "'] of LOV base Field [" + fields[i].getID() + "] have not changed BUT list is empty and has not been loaded => load values with these parameters");
						if (this.options != null && !this.options.isLoadFieldValues()) {
							log.debug("<<<<< WebForm(" + ID + ").initParametersOfLOVField - Do not load LOV for base Field [" + fields[i].getID() + "]");
						} else {
							fields[i].setVValue( ((FieldDB) fields[i]).loadValues());
						}
					} else {
						log.debug("<<<<< WebForm(" + ID + ").initParametersOfLOVField - Parameters ['" + newFieldParam + "'] of LOV base Field [" + fields[i].getID() + "] have not changed => no need to reload values ");
					}
				}
			}
		}


		//Spécifique pour SearchField
		if (searchFields != null) {
			// Search fields of the same kinds resolve ID parameters against fields only, not
			// rowFields, and follow the options' search-field loading flag.
			for (int i=0; i < searchFields.length; i++) {

				List vFieldParam = ((FieldDB) searchFields[i]).getVFieldParam();
				if (  searchFields[i].getKind().equals(FieldKind.SELECT)
						||	searchFields[i].getKind().equals(FieldKind.PICK_UP)
						||	searchFields[i].getKind().equals(FieldKind.CUSTOM)
						||	searchFields[i].getKind().equals(FieldKind.MS_PICK_UP)
						) {

					if (vFieldParam.size() > 0) {
						String oldFieldParam = ListUtil.listFieldToString(vFieldParam, ",");
						for (int j=0; j < vFieldParam.size(); j++) {
							Field fieldParam = (Field) vFieldParam.get(j);

							if (fieldParam.getID().equals("")) {
								log.debug("<<<<< WebForm(" + ID + ").initParametersOfLOVField - set LOV search Field [" + searchFields[i].getID() + "] Param system value : '" + fieldParam.getValue() + "'");

								if (userSession != null) {
									String sessionValue = userSession.getHsCustomParams().get(fieldParam.getStartValue());
									if (sessionValue != null) {
										fieldParam.setValue(sessionValue);
										log.debug("<<<<< WebForm(" + ID + ").initParametersOfLOVField - set LOV search Field [" + searchFields[i].getID() + "] UPDATE param with SESSION value : '" + fieldParam.getValue() + "'");
									}
								}

							} else {
								log.debug("<<<<< WebForm(" + ID + ").initParametersOfLOVField - set LOV search Field [" + searchFields[i].getID() + "] Param (" + fieldParam.getID() + ") value ");

								Field fieldForParam = Field.getFieldById(fieldParam.getID(), fields);
								if (fieldForParam == null) {
									throw new Exception("(" + ID + ")[initParametersOfLOVField] searchFieldForParam(" + fieldParam.getID() + ") could not be retrieved");
								}
								vFieldParam.set(j, fieldForParam);
							}
						}

						String newFieldParam = ListUtil.listFieldToString(vFieldParam, ",");
						if (!oldFieldParam.equals(newFieldParam)) {
							if (this.options != null && !this.options.isLoadSearchFieldValues()) {
								log.debug("<<<<< WebForm(" + ID + ").initParametersOfLOVField - Do not load LOV for search Field [" + searchFields[i].getID() + "]");
							} else {
								searchFields[i].setVValue( ((FieldDB) searchFields[i]).loadValues());
							}
						} else if (searchFields[i].getVValue().size() == 0) {
							log.debug("<<<<< WebForm(" + ID + ").initParametersOfLOVField - Parameters ['" + newFieldParam + "'] of LOV search Field [" + searchFields[i].getID() + "] have not changed BUT list is empty and has not been loaded => load values with these parameters");
							if (this.options != null && !this.options.isLoadSearchFieldValues()) {
								log.debug("<<<<< WebForm(" + ID + ").initParametersOfLOVField - Do not load LOV for search Field [" + searchFields[i].getID() + "]");
							} else {
								searchFields[i].setVValue( ((FieldDB) searchFields[i]).loadValues());
							}
						} else {
							log.debug("<<<<< WebForm(" + ID + ").initParametersOfLOVField - Parameters ['" + newFieldParam + "'] of LOV search Field [" + searchFields[i].getID() + "] have not changed => no need to reload values ");
						}
					}
				}
			}


			//mise à jour des champs liés aux attributs d'option
			for (int i = 0; i < searchFields.length; i++) {
				// Display-only linked search fields (LABEL, HIDDEN, disabled booleans, disabled or
				// read-only text fields) receive the option attribute's value for the currently
				// selected value, so text next to a search LOV shows the matching entry.
				FieldDB searchField = (FieldDB) searchFields[i];
				for (int j = 0; j < searchField.getOptionAttributes().length; j++) {
					FieldAttribute att = searchField.getOptionAttributes()[j];
					Field linkedField = Field.getFieldById(att.getLinkedField(), searchFields);
					if (linkedField != null) {
						if (	linkedField.getKind().equals(FieldKind.LABEL) || linkedField.getKind().equals(FieldKind.HIDDEN)
								|| (linkedField.getKind().isBooleanKind() && linkedField.isDisabled())
								|| (linkedField.getKind().equals(FieldKind.TEXTFIELD) && (linkedField.isDisabled() || linkedField.isReadOnly()))
								) {
							String labelValue_ValueSelected =
								searchField.getAttributeValueForGivenValue(att.getID(), searchField.getValue());
							linkedField.setValue(labelValue_ValueSelected);

							log.debug("<<<<< WebForm(" + ID + ").initParametersOfLOVField - update '" + linkedField.getID() + "' new value : '" + labelValue_ValueSelected + "', linked with " + searchField.getID());
						}
					}
				}
			}

		}
	}



	/**
	 * Evaluates a "#DBP#" expression: the text after the first "#DBP#" marker (up to any second
	 * one) is the SQL, optionally followed by ";DBPARAMS=" and ';'-separated row field IDs;
	 * "#DBP#select NAME from T where ID = ?;DBPARAMS=ID" runs the select with the row's ID value
	 * as its only parameter. Unknown fields are logged and skipped, and any failure is wrapped in
	 * an Exception.
	 */
	public String getDatabaseExpressionValue(String expression, TRow row) throws Exception {
		try {
			String sql = expression.split("#DBP#") [1];
			List vParams = new ArrayList();
			if (sql.contains(";DBPARAMS=")) {
				String[] splittedSql = sql.split(";DBPARAMS=");
				sql = splittedSql[0];
				String[] vField = splittedSql[1].split(";");
				for (int i = 0; i < vField.length; i++) {
					if (!vField[i].equals("")) {
						Field field = row.getField(vField[i]);
						if (field != null) {
							vParams.add(field.getValue());
						} else {
							log.warn("<<<<<<<<< WebForm.getDatabaseExpressionValue - treat #DBP# - fielParam[" + vField[i] + "] is null");
						}
					}
				}
			}

			// A default-constructed manager runs the query, not one built from this form's
			// connect_id.
			WebFormDBManager dbm = new WebFormDBManager();
			return StringUtilities.getNString(dbm.selectSingleValue(sql, vParams));

		} catch (Throwable t) {
			log.error("<<<<<<<<< WebForm.getDatabaseExpressionValue - treat #DBP# - ERROR", t);
			throw new Exception(t);
		}
	}




	/**
	 * initFieldParam runs first so form parameters are resolved, then keys without
	 * CUSTOM_WHERE_CLAUSE follow, the order of the '?' markers in the form's where clause followed
	 * by getWhereClauseForPK.
	 */
	public List<Field> getAllFieldParameters(TRow row) throws Exception {
		List vFieldParam = new ArrayList();

		this.initFieldParam();
		vFieldParam.addAll(this.vFieldParam);

		for (int i = 0; i < row.getPkFields().size(); i++) {
			Field pkField = row.getPkFields().get(i);
			if (StringUtilities.stringToBoolean((String) pkField.getHsCustomObjectParams().get("CUSTOM_WHERE_CLAUSE"), false)) {
				continue;
			}
			vFieldParam.add(pkField);
		}
		return vFieldParam;
	}




	/*
	 * SEARCH
	 */

	public void addSearchFieldWhereClauseForCheckBox(SearchField searchField, WebFormDBManager dbManager) {
		// Adds a checkbox criterion; generated search fields use the ID as column and custom ones
		// their name. For ACCESS the value is written into the SQL and no parameter is added;
		// elsewhere a value equal to the owner's FALSE value ("N" when unset) also matches null,
		// so "N" on CODE gives " AND (CODE is null or CODE = ?) " with one bound value.
		String value = searchField.getValue();
		String name = searchField.getID();
		if (searchField.isCustom()) {
			name = searchField.getName();
		}

		String quote = "";
		if (searchField.getType().equals(FieldType.VARCHAR)) {
			quote = "'";
		}

		// For ACCESS, quotes surround the false value only for VARCHAR fields with a FALSE value
		// configured; the TRUE value becomes a not-null and not-false test, anything else an
		// equality with false.
		if (dbManager != null && dbManager.getConnectionType().equals("ACCESS")) {
			String FALSE_ACCESS = SearchField.getVALUE_FOR_BOOLEAN(searchField.getOwner(), "FALSE", "#FALSE#");
			String vFalse = (!FALSE_ACCESS.equals("#FALSE#") ? quote : "");

			String VALUE_TRUE = searchField.getVALUE_TRUE();
			String VALUE_FALSE = searchField.getVALUE_FALSE();

			if (value.equalsIgnoreCase(VALUE_TRUE)) {
				addSearchFieldWhereClause(searchField, " AND ( " + name + " is not null and " + name + " <> " + vFalse + VALUE_FALSE + vFalse + " ) ");
			} else {
				addSearchFieldWhereClause(searchField, " AND " + name + " = " + vFalse + VALUE_FALSE + vFalse + " ");
			}

			return;
		}

		if (value.equals(SearchField.getVALUE_FOR_BOOLEAN(searchField.getOwner(), "FALSE", "N"))) {
			addSearchFieldWhereClause(searchField, " AND (" + name + " is null or " + name + " = ?) ");
		} else {
			addSearchFieldWhereClause(searchField, " AND " + name + " = ? ");
		}
		addSearchFieldParam(searchField, value);
	}




	/**
	 * The clause built first contains one '?', which pairs with the field's current value added
	 * right after.
	 */
	public void addSearchFieldWhereClauseAndParam(SearchField searchField, WebFormDBManager dbManager)  throws Throwable {
		buildSearchFieldWhereClause(searchField, null, dbManager);
		addSearchFieldParam(searchField);
	}



	/**
	 * Custom SearchField criteria go to innerSearchFieldWhereClause; everything else, including
	 * plain Field instances, goes to searchFieldWhereClause.
	 */
	public void addSearchFieldWhereClause(Field searchField, String where) {

		//les SearchFields custom vont dans la where clause interne
		if (searchField instanceof SearchField) {
			if (((SearchField) searchField).isCustom()) {
				addInnerSearchFieldWhereClause(where);
				return;
			}
		}

		this.searchFieldWhereClause += where;
	}


	public void addInnerSearchFieldWhereClause(String where) {
		this.innerSearchFieldWhereClause += where;
	}





	public void addSearchFieldParam(SearchField searchField) {
		addSearchFieldParam(searchField, searchField.getValue());
	}


	/**
	 * The value is wrapped in a new VARCHAR Field whatever the search field's type, so search
	 * parameters are bound as strings.
	 */
	public void addSearchFieldParam(SearchField searchField, String value) {

		//les SearchFields custom vont dans les paramètres internes
		if (searchField instanceof SearchField) {
			if (searchField.isCustom()) {
				addInnerSearchFieldParam(searchField, value);
				return;
			}
		}

		Field searchField2 = new Field();
		searchField2.setType(FieldType.VARCHAR);
		searchField2.setValue(value);

		if (vSearchFieldParam == null) {
			vSearchFieldParam = new ArrayList();
		}
		vSearchFieldParam.add(searchField2);
	}

	public void addInnerSearchFieldParam(SearchField searchField, String value) {
		Field searchField2 = new Field();
		searchField2.setType(FieldType.VARCHAR);
		searchField2.setValue(value);

		if (vInnerSearchFieldParam == null) {
			vInnerSearchFieldParam = new ArrayList();
		}
		vInnerSearchFieldParam.add(searchField2);
	}






	/**
	 * Adapts a Java date pattern to the connection: ORACLE turns "dd/MM/yyyy HH:mm" into
	 * "dd/MM/yyyy hh24:mi" (HH is replaced before mm, and MM stays because matching is
	 * case-sensitive); MYSQL turns "dd/MM/yyyy HH:mm:ss" into "%d/%m/%Y %H:%i:%S"; MSSQL maps the
	 * two DateUtil JSON patterns and everything else to conversion style codes. Other types are
	 * returned unchanged.
	 */
	public String convertDateFormat(String sDateFormat, WebFormDBManager dbManager) {

		String connectionType = dbManager.getConnectionType();
		if (connectionType.equals("ORACLE")) {
			sDateFormat = sDateFormat.replaceAll("HH", "hh24").replaceAll("mm", "mi");
		} else if (connectionType.equals("MYSQL")) {
			sDateFormat = sDateFormat.replaceAll("dd", "%d").replaceAll("MM", "%m").replaceAll("yyyy", "%Y").replaceAll("HH", "%H").replaceAll("mm", "%i").replaceAll("ss", "%S");
		} else if (connectionType.equals("MSSQL")) {
			//styles de conversion MSSQL
			if ( StringUtilities.getNString(sDateFormat).equals(DateUtil.jsonFormatter.toPattern()) ) {
				sDateFormat = "103";
			} else if ( StringUtilities.getNString(sDateFormat).equals(DateUtil.jsonCompleteFormatter.toPattern()) ) {
				sDateFormat = "120";
			} else {
				sDateFormat = "3";
			}
		}
		return sDateFormat;
	}




	/**
	 * Wraps the '?' of a DATE search in the connection's parse call using the field's date format
	 * (plain '?' on ACCESS and SQLITE); non-date fields get the upper-case parameter expression.
	 */
	public String buildSearchFieldParamValueExpression(SearchField searchField, WebFormDBManager dbManager) {
		if (searchField.getType().equals(FieldType.DATE) ) {

			String connectionType = dbManager.getConnectionType();
			if (connectionType.equals("ACCESS")) {
				return "?";
			} else if (connectionType.equals("MYSQL")) {
				return " str_to_date(?, '" + convertDateFormat(searchField.getFormatDate(), dbManager) + "')";
			} else if (connectionType.equals("MSSQL")) {
				return " convert(datetime, ?, " + convertDateFormat(searchField.getFormatDate(), dbManager) + ")";
			} else if (connectionType.equals("SQLITE")) {
				return "?";
			} else {
				return " to_date(?, '" + convertDateFormat(searchField.getFormatDate(), dbManager) + "')";
			}

		} else {
			return getSearchFieldParamExpression(searchField, dbManager);
		}
	}






	public void buildSearchFieldWhereClause(SearchField searchField, String operator, WebFormDBManager dbManager) throws Exception {
		buildSearchFieldWhereClause(searchField, operator, searchField.getValue(), dbManager);
	}


	/**
	 * Appends one criterion with exactly one '?' to the where clause chosen by
	 * addSearchFieldWhereClause; the bound value is added separately by the caller.
	 */
	public void buildSearchFieldWhereClause(SearchField searchField, String operator, String searchvalue, WebFormDBManager dbManager) throws Exception {

		String name = searchField.getID();
		if (searchField.isCustom()) {
			name = searchField.getName();
		}

		boolean isSearchValueTypeNumber = false;
		// SELECT, LIST_VAL, INTEGER and NUMBER fields compare the raw column with '=' or the
		// operator when the value holds no '%': "12" on ID gives " AND ID= ?", while "1%" takes
		// the LIKE form instead.
		if ( (searchField.getKind().equals(FieldKind.SELECT) || searchField.getKind().equals(FieldKind.LIST_VAL) || searchField.getType().equals(FieldType.INTEGER) || searchField.getType().equals(FieldType.NUMBER) ) ) {

			int countWildCard = 0;
			for (int i=0; i < searchvalue.length(); i++) {
				if (searchvalue.charAt(i) == '%') {
					countWildCard++;
				}
			}
			if (countWildCard == 0) {
				isSearchValueTypeNumber = true;
			}
		}


		if (searchField.getType().equals(FieldType.DATE) ) {
			// A DATE value shorter than 8 characters becomes a prefix pattern, "05/2024" ->
			// "05/2024%"; this only chooses the SQL form here, the bound value is not changed.
			if (searchvalue.length() < 8) {
				searchvalue = searchvalue + "%";
			}

			// A value without '%' must parse with the field's date format, otherwise a user-facing
			// MSG_SEARCH_INVALID_DATE error names the field's label.
			if (searchvalue.indexOf('%') == -1 && !DateUtil.isValidDate(searchvalue, searchField.getFormatDate()) ) {
				throw new MessageUserException(
						"-", "MSG_SEARCH_INVALID_DATE"
						, "La valeur du critere de recherche [#1#] est incorrecte - Champ 'Date'."
						, new String[] { searchField.getLabel()});
			}



			String strFieldSearchValueExpression = "";


			String connectionType = dbManager.getConnectionType();

			// Without an operator, ACCESS, MYSQL, MSSQL and SQLITE compare exactly when no '%' is
			// present and otherwise match the formatted column with like; other connection types
			// format the column with to_char and use like in both cases.
			if (StringUtilities.getNString(operator).equals("")) {
				if (connectionType.equals("ACCESS")) {
					if (searchvalue.indexOf('%') == -1) {
						addSearchFieldWhereClause(searchField, " AND " + name + " = " + buildSearchFieldParamValueExpression(searchField, dbManager));
					} else {
						addSearchFieldWhereClause(searchField, " AND " + name + " like ? ");
					}

				} else if (connectionType.equals("MYSQL")) {
					if (searchvalue.indexOf('%') == -1) {
						addSearchFieldWhereClause(searchField, " AND " + name + " = " + buildSearchFieldParamValueExpression(searchField, dbManager));
					} else {
						addSearchFieldWhereClause(searchField, " AND date_format(" + name + ", '" + dbManager.getSqlDateFormat() + "') like ? ");
					}

				} else if (connectionType.equals("MSSQL")) {
					if (searchvalue.indexOf('%') == -1) {
						addSearchFieldWhereClause(searchField, " AND " + name + " = " + buildSearchFieldParamValueExpression(searchField, dbManager));
					} else {
						addSearchFieldWhereClause(searchField, " AND format(" + name + ", '" + dbManager.getSqlDateFormat() + "') like ? ");
					}

				} else if (connectionType.equals("SQLITE")) {
					if (searchvalue.indexOf('%') == -1) {
						addSearchFieldWhereClause(searchField, " AND strftime('" + dbManager.getSqlDateFormat() + "', " + name + ") = " + buildSearchFieldParamValueExpression(searchField, dbManager));
					} else {
						addSearchFieldWhereClause(searchField, " AND strftime('" + dbManager.getSqlDateFormat() + "', " + name + ") like ? ");
					}

				} else {
					addSearchFieldWhereClause(searchField, " AND to_char(" + name + ", '" + dbManager.getSqlDateFormat() + "') like ? ");
				}

			} else {
				// With an operator, ACCESS compares the column directly against the parameter
				// expression.
				if (connectionType.equals("ACCESS")) {
					addSearchFieldWhereClause(searchField, " AND " + name + " " + operator + buildSearchFieldParamValueExpression(searchField, dbManager));
				} else {
					// LIKE and NOT LIKE compare the column formatted with the field's own date
					// format, converted for the database (SQLITE uses the connection date format).
					// Other operators compare dates through the conversion expression.
					if (operator.equalsIgnoreCase("LIKE") || operator.equalsIgnoreCase("NOT LIKE")) {
						if (connectionType.equals("MYSQL")) {
							strFieldSearchValueExpression = " AND date_format(" + name + ", '" + convertDateFormat(searchField.getFormatDate(), dbManager) + "') " + operator + " ? ";
						} else if (connectionType.equals("MSSQL")) {
							strFieldSearchValueExpression = " AND format(" + name + ", '" + searchField.getFormatDate() + "') " + operator + " ? ";
						} else if (connectionType.equals("SQLITE")) {
							strFieldSearchValueExpression = " AND strftime('" + dbManager.getSqlDateFormat() + "', " + name + ") " + operator + " ? ";
						} else {
							strFieldSearchValueExpression = " AND to_char(" + name + ", '" + convertDateFormat(searchField.getFormatDate(), dbManager) + "') " + operator + " ? ";
						}
					} else {
						strFieldSearchValueExpression = " AND " + name + " " + operator + buildSearchFieldParamValueExpression(searchField, dbManager);
					}
					addSearchFieldWhereClause(searchField, strFieldSearchValueExpression);
				}
			}


		} else {
			// Non-date criteria: text fields compare the upper-cased column and numeric ones the
			// raw name, followed by '= ?' or the operator with its wildcard handling.
			String strFieldSearchValueExpression = " AND ";
			if ( !isSearchValueTypeNumber ) {
				strFieldSearchValueExpression += getSearchFieldExpression(searchField, dbManager);
			} else {
				strFieldSearchValueExpression += name;
			}


			if (StringUtilities.getNString(operator).equals("")) {
				if ( !isSearchValueTypeNumber ) {
					strFieldSearchValueExpression += gestSearchFieldParamWildCard(searchField, dbManager, "like");
				} else {
					strFieldSearchValueExpression += "= ?";
				}
			} else {
				if ( !isSearchValueTypeNumber ) {
					strFieldSearchValueExpression += gestSearchFieldParamWildCard(searchField, dbManager, operator);
				} else {
					strFieldSearchValueExpression += " " + operator + " ? ";
				}
			}
			addSearchFieldWhereClause(searchField, strFieldSearchValueExpression);
		}
	}




	/**
	 * For LIKE and NOT LIKE, dbManager.concat joins an optional leading '%', the parameter
	 * expression and an optional trailing '%', so a field with only the end wildcard matches
	 * values starting with the input; other operators get " op ?". The '%' literals are
	 * upper-cased through a default WebFormDBManager, not dbManager.
	 */
	public String gestSearchFieldParamWildCard(Field searchField, WebFormDBManager dbManager, String operator) {
		if (operator.equalsIgnoreCase("LIKE") || operator.equalsIgnoreCase("NOT LIKE")) {

			String strFieldSearchValueExpression = " " + operator + " ";

			ArrayList vWildCardExpression = new ArrayList();

			if (searchField.hasSearchWildCard_begin()) {
				vWildCardExpression.add(" " + getUpperExpression("'%'") + " ");
			}


			vWildCardExpression.add(getSearchFieldParamExpression(searchField, dbManager));

			if (searchField.hasSearchWildCard_end()) {
				vWildCardExpression.add(" " + getUpperExpression("'%'") + " ");
			}

			strFieldSearchValueExpression += dbManager.concat(StringUtilities.toStringArray(vWildCardExpression));
			vWildCardExpression.clear();
			return strFieldSearchValueExpression;
		} else {
			return " " + operator + " " + getSearchFieldParamExpression(searchField, dbManager);
		}
	}



	/**
	 * VARCHAR and UNKNOWN columns are upper-cased so text search ignores case; custom search
	 * fields use their name instead of their ID as column.
	 */
	public String getSearchFieldExpression(Field searchField, WebFormDBManager dbManager) {

		String fieldID = searchField.getID();
		if (searchField instanceof SearchField && ((SearchField) searchField).isCustom()) {
			fieldID = searchField.getName();
		}

		if (searchField.getType().equals(FieldType.VARCHAR) || searchField.getType().equals(FieldType.UNKNOWN)) {
			return getUpperExpression(fieldID, dbManager);
		} else {
			return fieldID;
		}
	}

	public String getSearchFieldParamExpression(Field searchField) {
		return getSearchFieldParamExpression(searchField, new WebFormDBManager());
	}

	/**
	 * Mirrors getSearchFieldExpression on the parameter side so both operands are upper-cased the
	 * same way.
	 */
	public String getSearchFieldParamExpression(Field searchField, WebFormDBManager dbManager) {
		if (searchField.getType().equals(FieldType.VARCHAR) || searchField.getType().equals(FieldType.UNKNOWN)) {
			return getUpperExpression("?", dbManager);
		} else {
			return "?";
		}
	}



	public String getUpperExpression(String objectExpression) {
		return getUpperExpression(objectExpression, new WebFormDBManager());
	}

	/**
	 * ACCESS and MYSQL use UCASE, SQLITE UPPER, MSSQL UPPER with a collation from
	 * trunks.collate.mssql, e.g. "UPPER(NAME collate Latin1_General_CI_AI)" by default. Other
	 * types use DB.CONVERT.FUNCTION: when it is CONVERT or unset, UPPER(CONVERT(x, dest, src))
	 * with charsets from DB.CONVERT.CHARSET_DEST and DB.CONVERT.CHARSET_SRC, otherwise
	 * UPPER(fn(x)).
	 */
	public String getUpperExpression(String objectExpression, WebFormDBManager dbManager) {

		String connectionType = dbManager.getConnectionType();
		if (connectionType.equals("ACCESS")) {
			return "UCASE(" + objectExpression + ")";
		} else if (connectionType.equals("MYSQL")) {
			return "UCASE(" + objectExpression + ")";
		} else if (connectionType.equals("MSSQL")) {
			String collate = StringUtilities.getEString(ApplicationProperties.getProperty("trunks.collate.mssql"), "Latin1_General_CI_AI");
			return "UPPER(" + objectExpression + " collate " + collate + ")";
		} else if (connectionType.equals("SQLITE")) {
			return "UPPER(" + objectExpression + ")";
		} else if ("CONVERT".equalsIgnoreCase(StringUtilities.getNString(ApplicationProperties.getProperty("DB.CONVERT.FUNCTION"), "CONVERT"))) {
			return "UPPER(CONVERT(" + objectExpression + ", '" + StringUtilities.getNString(ApplicationProperties.getProperty("DB.CONVERT.CHARSET_DEST"), "US7ASCII") + "', '" + StringUtilities.getNString(ApplicationProperties.getProperty("DB.CONVERT.CHARSET_SRC"), "WE8ISO8859P1") + "' ))";
		} else {
			return "UPPER(" + ApplicationProperties.getProperty("DB.CONVERT.FUNCTION") + "(" + objectExpression + "))";
		}
	}




	/*
	 * EXPORT METHOD
	 */
	public void processReport(String reportFormat, HttpServletRequest request, HttpServletResponse response) throws Throwable {
		// REPORT_TYPE is taken from RequestManager first and from the raw request parameter when
		// that is empty.
		log.debug("<<< WebForm.processReport - BEGIN >>>");

		RequestManager requestManager = new RequestManager(request);
		String reportType = StringUtilities.getEString(requestManager.getParameter("REPORT_TYPE"), request.getParameter("REPORT_TYPE"));
		processReport(reportFormat, reportType, request, response);
	}


	/**
	 * Base download name: the label made filename-safe; REPORT_NAME custom parameters can still
	 * override it in processReport.
	 */
	public String getProcessReportFileName(String reportFormat, String reportType) {
		return FileUtilities.getValidFileName(this.getLabel());
	}


	public void processReport(String reportFormat, String reportType, HttpServletRequest request, HttpServletResponse response) throws Throwable {
		processReport(reportFormat, reportType, request, response, null);
	}



	/**
	 * Generates a report of reportType and sends it to the response, or for template-based PDF and
	 * RTF writes it to file_for_RTF_HTML when that path is given. Template reports go through an
	 * XML export and XSL; the other cases collect rows with processReportData and build an Excel
	 * file or a Report object. A temporary directory created along the way is deleted in the
	 * finally block.
	 */
	public void processReport(String reportFormat, String reportType, HttpServletRequest request, HttpServletResponse response, String file_for_RTF_HTML) throws Throwable {
		log.debug("<<< WebForm.processReport - BEGIN >>>");
		File tempDir = null;

		try {
			IGenericUserSession userSession = SessionManager.getInstance().getSession(request);

			//répertoire de base de l'application (templates) et répertoire de génération
			String pathGen_for_RTF = request.getSession().getServletContext().getRealPath("");
			String pathGen = null;

			if (pathGen_for_RTF != null) {
				pathGen_for_RTF = StringUtilities.addSuffix(pathGen_for_RTF.replaceAll("/", File.separator), File.separator);
				pathGen = pathGen_for_RTF + "output" + File.separator;
			}

			// For PDF, project.template.directory replaces the template base, with #ROOT_PATH#
			// substituted by the web-application root and a trailing separator added.
			if (reportType.equals("PDF")) {
				String project_customized_template_dir = StringUtilities.getNString(ApplicationProperties.getProperty("project.template.directory"));
				if (!project_customized_template_dir.equals("")) {
					log.debug("<<< WebForm.processReport - use custom template directory : " + project_customized_template_dir);
					if (project_customized_template_dir.contains("#ROOT_PATH#")) {
						pathGen_for_RTF = project_customized_template_dir.replace("#ROOT_PATH#", WebappManager.getRootPath());
					} else {
						pathGen_for_RTF = project_customized_template_dir;
					}
					if (!pathGen_for_RTF.endsWith(File.separator)) {
						pathGen_for_RTF += File.separator;
					}
				}
			}
			String project_output_dir = StringUtilities.getNString(ApplicationProperties.getProperty("project.output.directory"));

			// Output directory priority: a temporary directory when
			// project.use-output-temp-directory is true, else project.output.directory (created
			// when missing), else the output folder under the web application, else a temporary
			// directory.
			if (StringUtilities.stringToBoolean(ApplicationProperties.getProperty("project.use-output-temp-directory"))) {
				tempDir = FileUtilities.createTempDir(); //supprimé dans le finally
				pathGen = tempDir.getAbsolutePath() + File.separator;
			} else {

				if (!"".equals(project_output_dir)) {
					File outputDir = new File(project_output_dir);
					if (!outputDir.exists() || !outputDir.isDirectory()) {
						boolean bMkdirs = outputDir.mkdirs();
						log.debug("<<< WebForm.processReport - custom output directory = '" + outputDir.getAbsolutePath() + "' created => " + bMkdirs);
					}
					pathGen = outputDir.getAbsolutePath() + File.separator;
				}
			}

			if (pathGen == null) {
				tempDir = FileUtilities.createTempDir(); //supprimé dans le finally
				pathGen = tempDir.getAbsolutePath() + File.separator;
			}

			// Download name: REPORT_NAME.<type>.<language>, then REPORT_NAME.<type>, then the
			// filename-safe label, e.g. REPORT_NAME.PDF.FR for a French PDF.
			String report_label = getProcessReportFileName(reportFormat, reportType);
			String pdf_name_ref = StringUtilities.getEString((String) this.getCustomObjectParams("REPORT_NAME." + reportType + "." + userSession.getLanguage())
					, StringUtilities.getEString((String) this.getCustomObjectParams("REPORT_NAME." + reportType), report_label));

			log.debug("<<< WebForm.processReport - pathGen = '" + pathGen + "'");
			log.debug("<<< WebForm.processReport - REPORT_TYPE = '" + reportType + "'");
			log.debug("<<< WebForm.processReport - validName = '" + pdf_name_ref + "'");

			// When DELETE_OUTPUT_FILES is true, the generated XML and XLS files are removed in the
			// inner finally blocks even when generation fails.
			boolean bDeleteOutputFiles = StringUtilities.stringToBoolean(ApplicationProperties.getProperty("DELETE_OUTPUT_FILES"), false);


			// Template PDF: the XSL comes from the template base, or when that is unknown from the
			// root path's xsl folder if the file exists there, or else it is extracted from
			// resources into tempDir; the data is exported with GenXmlNSDC into an XML file in the
			// output directory.
			if (reportType.equals("PDF")
					&& !StringUtilities.getNString(pdf_template).equals("")
					) {

				String xslPath = null;

				if (pathGen_for_RTF == null) {
					//chercher le XSL dans le répertoire racine, sinon l'extraire des ressources
					try {
						String rootPath = WebappManager.getRootPath();
						if (rootPath != null) {
							if (!rootPath.endsWith(File.separator)) {
								rootPath += File.separator;
							}
							if (new File(rootPath + "xsl" + File.separator + pdf_template).exists()) {
								pathGen_for_RTF = rootPath;
								log.warn("<<< WebForm.processReport - XSL was found in the root path : " + rootPath);
								xslPath = rootPath + "xsl" + File.separator + pdf_template;
							}
						}
					} catch (Throwable t) {
						log.warn("<<< WebForm.processReport - try to find XSL in the root path - ERROR : " + t.getMessage());
					}

					if (pathGen_for_RTF == null) {
						xslPath = GenXsl.createTemporaryXslFromResource(request, File.separator + "xsl" + File.separator, pdf_template, tempDir);
					}
				} else {
					xslPath = pathGen_for_RTF + "xsl" + File.separator + pdf_template;
				}

				// File.createTempFile adds a unique part to the prefix built from ID and a unique
				// time, so parallel reports do not overwrite each other's XML.
				String output_xml_name = File.createTempFile(ID + "_" + new DateUtil().getUniqueTime(), ".xml", new File(pathGen)).getPath();

				try {
					GenXmlNSDC gxml = new GenXmlNSDC();
					exportToXml(gxml);
					gxml.writeXml(output_xml_name);

					if (StringUtilities.getNString(file_for_RTF_HTML).equals("")) {
						response.setContentType("application/pdf");
						response.setHeader("Content-disposition", "attachment; filename=\"" + StringUtilities.addSuffix(pdf_name_ref, ".pdf") + "\"" );

						GenPdf.writePDF(output_xml_name, xslPath, response.getOutputStream());
					} else {
						GenPdf.writePDF(output_xml_name, xslPath, file_for_RTF_HTML);
					}

				} finally {
					if (bDeleteOutputFiles) {
						Generation.deleteOutputFiles(output_xml_name, null);
					}
				}



			} else {


				// Template RTF follows the same XSL lookup, exporting with GenXml instead and
				// sending the result as application/msword.
				if (reportType.equals("RTF") && !StringUtilities.getNString(rtf_template).equals("")
						) {

					String xslPath = null;

					if (pathGen_for_RTF == null) {
						//chercher le XSL dans le répertoire racine, sinon l'extraire des ressources
						try {
							String rootPath = WebappManager.getRootPath();
							if (rootPath != null) {
								if (!rootPath.endsWith(File.separator)) {
									rootPath += File.separator;
								}
								if (new File(rootPath + "xsl" + File.separator + rtf_template).exists()) {
									pathGen_for_RTF = rootPath;
									log.warn("<<< WebForm.processReport - XSL was found in the root path : " + rootPath);
									xslPath = rootPath + "xsl" + File.separator + rtf_template;
								}
							}
						} catch (Throwable t) {
							log.warn("<<< WebForm.processReport - try to find XSL in the root path - ERROR : " + t.getMessage());
						}

						if (pathGen_for_RTF == null) {
							xslPath = GenXsl.createTemporaryXslFromResource(request, File.separator + "xsl" + File.separator, rtf_template, tempDir);
						}
					} else {
						xslPath = pathGen_for_RTF + "xsl" + File.separator + rtf_template;
					}


					String output_xml_name = File.createTempFile(ID + "_" + new DateUtil().getUniqueTime(), ".xml", new File(pathGen)).getPath();

					try {
						GenXml gxml = new GenXml();
						exportToXml(gxml);
						gxml.writeXml(output_xml_name);

						if (StringUtilities.getNString(file_for_RTF_HTML).equals("")) {
							response.setHeader("Pragma", "no-cache");
							response.setContentType("application/msword");
							response.setHeader("Content-disposition", "attachment; filename=\"" + StringUtilities.addSuffix(pdf_name_ref, ".rtf") + "\"" );

							GenRtf.writeRTF(output_xml_name, xslPath, response.getOutputStream());
						} else {
							GenRtf.writeRTF(output_xml_name, xslPath, file_for_RTF_HTML);
						}


					} finally {
						if (bDeleteOutputFiles) {
							Generation.deleteOutputFiles(output_xml_name, null);
						}
					}


				} else {

					// The footer's left text joins an optional sub-label and the label, so
					// sub-label "North" and label "Orders" give "North - Orders"; the other text
					// is the translated creation label with the current date.
					String prefix = StringUtilities.getNString(this.getSubLabel()).equals("") ? "" : (StringUtilities.getNString(this.getSubLabel()) + " - ");

					String creation_date = StringUtilities.getEString(userSession.getTranslation("LBL_DATE_CREATION"), "Date de creation") + " : " + DateUtil.getSysdate();
					String left = prefix + this.getLabel();

					Footer footer = new Footer(creation_date, left);
					// vData is filled by processReportData, which throws in this class, so generic
					// reports need an overriding subclass.
					ArrayList<Field[]> vData = new ArrayList<Field[]>();

					//Collecter les données
					Field[] fields = processReportData(reportFormat, vData);

					// EXCEL, in any letter case, writes a uniquely named .xls file and sends it
					// through processGenExcel.
					if (reportType.equalsIgnoreCase("EXCEL")) {
						String output_name_excel = File.createTempFile(pdf_name_ref + "_" + new DateUtil().getUniqueTime(), ".xls", new File(pathGen)).getPath();

						try {
							processGenExcel(output_name_excel, fields, vData, request, response);
						} finally {
							if (bDeleteOutputFiles) {
								Generation.deleteOutputFiles(output_name_excel, null);
							}
						}

					} else {

						// Besides EXCEL only RTF, RTF2 and PDF are built here; any other type
						// throws the translated MSG_REPORT_UNKNOWN_TYPE text with the type in
						// place of #1#.
						if (!reportType.equals("RTF") && !reportType.equals("RTF2") && !reportType.equals("PDF")) {
							String msg_translated = userSession.getTranslation("MSG_REPORT_UNKNOWN_TYPE");
							String s = StringUtilities.getEString(msg_translated, "Le type de rapport #1# n'est pas gere.");
							String[] param = new String[] {reportType};
							s = StringUtilities.replaceParametersInExpression(s, param);
							throw new Exception(s);
						}

						response.setHeader("Cache-Control", "public");

						report_label = StringUtilities.getEString((String) this.getCustomObjectParams("REPORT_NAME." + reportType + "." + userSession.getLanguage()),
								StringUtilities.getEString((String) this.getCustomObjectParams("REPORT_NAME." + reportType), pdf_name_ref));

						// createReportObject receives the template base ("" when unknown) and the
						// output directory; RTF is written with Generation.createRTF, while RTF2
						// and PDF go through a Generation instance's createPDF as application/pdf.
						Report rep = createReportObject(reportFormat, fields, vData, StringUtilities.getNString(pathGen_for_RTF), footer
								, reportType, userSession, pathGen);

						try {
							if (reportType.equals("RTF")) {
								response.setContentType("application/msword");
								response.setHeader("Content-disposition", "attachment; filename=\"" + StringUtilities.addSuffix(report_label, ".rtf") + "\"" );

								Generation.createRTF(rep, response.getOutputStream());
							} else {
								response.setContentType("application/pdf");
								response.setHeader("Content-disposition", "attachment; filename=\"" + StringUtilities.addSuffix(report_label, ".pdf") + "\"" );

								Generation gen = new Generation();
								gen.createPDF(rep, response.getOutputStream());
							}
						} finally {
							if (rep != null && bDeleteOutputFiles) {
								Generation.deleteOutputFiles(rep.getXmlName(), rep.getXslName());
							}
						}
					}

				}
			}
		} finally {
			log.debug("<<< WebForm.processReport - END >>>");
			// Failures while removing tempDir are only logged so they do not replace an exception
			// raised by the report itself.
			if (tempDir != null) {
				try {
					log.debug("<<< WebForm.processReport - '" + tempDir.getAbsolutePath() + "' deleted => " + FileUtilities.deleteDirectory(tempDir));
				} catch (Throwable t1) {
					log.warn("<<< WebForm.processReport - ERROR when deleteDirectory '" + tempDir.getAbsolutePath() + "' ");
				}
			}
		}
	}



	/**
	 * Writes the rows to an .xls file and then sends that file; the download name follows
	 * REPORT_NAME.EXCEL.<language>, REPORT_NAME.EXCEL, then getProcessReportFileName("LIST",
	 * "EXCEL") or the label.
	 */
	protected void processGenExcel(String output_name_excel, Field[] fields, ArrayList vData, HttpServletRequest request, HttpServletResponse response) throws Throwable {
		IGenericUserSession userSession = SessionManager.getInstance().getSession(request);

		GenExcel genExcel = new GenExcel(output_name_excel);
		genExcel.createListingFile(fields, vData);

		response.setHeader("Cache-Control", "public");
		response.setContentType("application/vnd.ms-excel");

		String report_label = StringUtilities.getEString(this.getProcessReportFileName("LIST", "EXCEL"), FileUtilities.getValidFileName(this.getLabel()));
		String pdf_name_ref = StringUtilities.getEString((String) this.getCustomObjectParams("REPORT_NAME.EXCEL." + userSession.getLanguage()),
				StringUtilities.getEString((String) this.getCustomObjectParams("REPORT_NAME.EXCEL"), report_label));

		response.setHeader("Content-disposition", "attachement; filename=\"" + StringUtilities.addSuffix(pdf_name_ref, ".xls") + "\"");

		FileUtilities.displayFile(response, output_name_excel);
	}



	/**
	 * Overrides fill vData with one Field[] per row and return the column fields; this version
	 * throws.
	 */
	public Field[] processReportData(String reportFormat, List<Field[]> vData) throws Exception {
		throw new Exception("WebForm.processReportData - method not implemented");
	}





	/**
	 * Overrides build the Report used for generic RTF, RTF2 and PDF output; this version throws.
	 */
	public Report createReportObject(String reportFormat, Field[] fields, List<Field[]> vData, String pathGen_template, Footer footer
			, String reportType, IGenericUserSession userSession, String pathGen) throws Exception {
		throw new Exception("WebForm.createReportObject - method not implemented");
	}








	/**
	 * Splits reports on ';' and looks for reportType among the parts; with "PDF;RTF" a PDF request
	 * is supported and an EXCEL one is not.
	 */
	public boolean supportReport(String reportType) {
		if (StringUtilities.findIn(StringUtilities.getNString(this.reports).split(";"), reportType)) {
			return true;
		} else {
			return false;
		}
	}


	public boolean supportExport(String exportType) {
		if (StringUtilities.findIn(StringUtilities.getNString(this.exports).split(";"), exportType)) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Recomputes each parameter from its start value through WebFieldHelper.replaceValue, passing
	 * the current value as well.
	 */
	public void updateFieldValue(List vFieldParam, IGenericUserSession userSession) {
		for (int i=0; i < vFieldParam.size(); i++) {
			Field fieldParam = (Field) vFieldParam.get(i);
			WebFieldHelper wfh = new WebFieldHelper(userSession);
			fieldParam.setValue(wfh.replaceValue(fieldParam.getStartValue(), fieldParam.getValue(), "VALUE", fieldParam));
		}
	}





	/**
	 * Refreshes the form after a language change. A master list remembers the selected row's keys;
	 * attributes are reloaded and parameters recomputed; data is reloaded when bAllFields is set,
	 * the state is not NEW, and the form is not a list or the list has started loading or
	 * searched, after which a master list reselects the same row and its page. Details, except on
	 * a CompleteForm, refresh without data reload, the current tab's detail reloads from the
	 * selected row, and postTreatment ends the process.
	 */
	public void updateForTranslation(boolean bAllFields, IGenericUserSession userSession, HttpServletRequest request, HttpServletResponse response) throws Throwable {
		List selectedPK = new ArrayList();
		boolean bIsList = (this instanceof StandardList);
		if (bIsList) {
			StandardList list = (StandardList) this;
			if (list.isMasterList() && list.getSelectedIndex() != -1) {
				selectedPK = list.getSelectedTRow().getPkFields();
			}
		}

		reloadAttributesToTranslate();
		updateFieldValue(this.getVFieldParam(), userSession);

		if ( !bIsList || ((StandardList) this).isStartLoading() || ((StandardList) this).hasSearchDone() ) {
			if (!this.getState().equals("NEW") && bAllFields) {
				loadFromDB();

				if (bIsList) {
					StandardList list = (StandardList) this;
					if (list.isMasterList()) {
						list.setSelectedIndex(list.findRowForPk(selectedPK));
						list.setPageIndexForRowIndex(list.getSelectedIndex());
					}
				}
			}
		}



		if (!(this instanceof CompleteForm)) {
			for (Enumeration e = this.getHsDetails().elements(); e.hasMoreElements(); ) {
				Detail detail = (Detail) e.nextElement();
				detail.updateForTranslation(false, userSession, request, response);

				if (StringUtilities.getNString(this.getCurrentTabID()).equals(detail.getID())) {
					if (bIsList) {
						StandardList list = (StandardList) this;
						if (list.getSelectedTRow() != null) {
							detail.loadFromDB(list.getSelectedTRow());
						}
					} else if (this instanceof Form) {
						detail.loadFromDB( ((Form) this).getTRow() );
					}
				}
			}
		}

		this.postTreatment(true, request, response);
	}




	/**
	 * Rebuilds this form's definition through WebFormManager for the current request and copies
	 * the language-dependent parts back. The first matching instanceof branch picks the getter, so
	 * the order of the checks decides the outcome for types that match several; a CompleteForm
	 * recurses into its sub-forms and takes only its own label.
	 */
	public void reloadAttributesToTranslate() throws Throwable {
		HttpServletRequest request = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");
		IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
		if (userSession == null) {
			throw new Exception("<<< WebForm.reloadAttributesToTranslate - userSession = null");
		}

		String language = userSession.getLanguage();
		log.debug("WebForm.reloadAttributesToTranslate - userSession.getLanguage() [" + language + "]");

		WebForm wf = null;
		if (this instanceof Form) {
			wf = WebFormManager.getForm(this.getID(), request, this.xmlDirectory);
		} else if (this instanceof TreeView) {
			wf = WebFormManager.getTreeView(this.getID(), request, this.xmlDirectory);
		} else if (this instanceof Detail) {
			// The reloaded detail receives the current base row so both work on the same row.
			TRow row = ((Detail) this).getBaseRow();
			wf = WebFormManager.getDetail(this.getID(), request, this.xmlDirectory);
			((Detail) wf).getTTable().setBaseRow(row);
		} else if (this instanceof StandardList) {
			wf = WebFormManager.getList(this.getID(), false, request, this.xmlDirectory);
		} else if (this instanceof CompleteForm) {
			wf = (CompleteForm) this;

			log.debug("WebForm.reloadAttributesToTranslate - Recharger les webform du CompleteForm...");
			for (int i = 0; i < ((CompleteForm) wf).getVWebForm().size(); i++) {
				WebForm subWf = ((CompleteForm) wf).getVWebForm().get(i);
				subWf.reloadAttributesToTranslate();
			}
		}

		if (wf == null) {
			throw new Exception("<<< WebForm.reloadAttributesToTranslate - wfReloaded = null - WebForm.getID()[" + this.getID() + "]");
		}
		this.label = wf.getLabel();

		// Fields are matched by ID against the reloaded form, while Form row fields are matched by
		// position i, which requires the TRow fields to be in base-row order.
		if (!(this instanceof CompleteForm)) {
			Field[] fields = getBaseRow().getFields();
			Field[] rowFields = null;

			if (this instanceof Form) {
				rowFields = ((Form) this).getTRow().getFields();
				((Form) this).labelTitleField = ((Form) wf).labelTitleField;
			}

			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];

				Field field2 = wf.getField(field.getID());
				Field fieldDB2 = wf.getBaseRow().getField(field.getID());

				Field rowField2 = null;
				if (rowFields != null && rowFields.length > i) {
					rowField2 = rowFields[i];
				}

				if (field2 != null) {
					field.setLabel(field2.getLabel());

					field.setData_prefix(field2.getData_prefix());
					field.setData_suffix(field2.getData_suffix());

					// Ordinary fields take the reloaded value as value and initial value; keys and
					// retrieve fields take both from the reloaded form's base row instead.
					if (!fieldDB2.isPrimaryKey() && !fieldDB2.isForeignKey() && !ListUtil.findIn(this.vRetrieveFieldsId, fieldDB2.getID())) {
						field.setValue(field2.getValue());
						field.setInitialValue(field.getValue());
					} else {
						//si PK, FK ou champ retrieve : garder la valeur de la baseRow
						field.setValue(fieldDB2.getValue());
						field.setInitialValue(fieldDB2.getInitialValue());
					}
					field.setTooltip(field2.getTooltip());
					field.setVValue(field2.getVValue());
					field.setLabelBlankLOV(field2.getLabelBlankLOV());
					field.setValueBlankLOV(field2.getValueBlankLOV());

					if (rowField2 != null) {
						rowField2.setLabel(field2.getLabel());
						rowField2.setData_prefix(field2.getData_prefix());
						rowField2.setData_suffix(field2.getData_suffix());
						rowField2.setTooltip(field2.getTooltip());
						rowField2.setVValue(field2.getVValue());
						rowField2.setLabelBlankLOV(field2.getLabelBlankLOV());
						rowField2.setValueBlankLOV(field2.getValueBlankLOV());
					}
				}
			}
			// The search row is replaced as a whole by the reloaded form's row.
			this.setRowSearchField(wf.getRowSearchField());
		}
	}




	@Override
	public void setDetailAllFieldsValue(HttpServletRequest request) throws Exception {

	}

	/**
	 * Throws unless a subclass overrides it; setPkValues, getWhereClauseForPK, openBlob,
	 * initFieldParam and the translation code call it.
	 */
	public TRow getBaseRow() throws Exception {
		throw new Exception("WebForm.getBaseRow is not implemented");
	}

	public TRow getRowData() throws Exception {
		throw new Exception("WebForm.getRowData is not implemented");
	}




	/**
	 * Grants write access to every field by default.
	 */
	public boolean hasFieldAccessRW(Field field, TRow row) {
		return true;
	}


	/**
	 * Answers an autocomplete request for the field CALLER_ID_FIELD with JSON {"total": n,
	 * "values": [...]}, each value holding every row field by ID plus sLabel. The field's
	 * parameters are first filled from the current row, the Form's TRow or row NR_ROW of a list,
	 * and failures there are only logged. Returns null after writing the response.
	 */
	public String processLOAD_VALUES_STARTING_WITH(HttpServletRequest request, HttpServletResponse response) throws Exception {

		IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
		RequestManager requestManager = new RequestManager(request);
		String caller_field_id = requestManager.getParameter("CALLER_ID_FIELD");
		String nr_row = requestManager.getParameter("NR_ROW");

		log.debug("<<<< ListServlet.processLOAD_VALUES_STARTING_WITH - CALLER_ID_FIELD = '" + caller_field_id + "'");
		log.debug("<<<< ListServlet.processLOAD_VALUES_STARTING_WITH - NR_ROW = '" + nr_row + "'");
		FieldDB baseField = (FieldDB) getBaseRow().getField(caller_field_id);

		String startText = request.getParameter("startText");

		log.debug("<<<<< WebForm.processLOAD_VALUES_STARTING_WITH - startText = '" + startText + "'");


		TRow rowForFilter = null;
		try {
			if (this instanceof Form) {
				rowForFilter = ((Form) this).getTRow();
			} else {
				// NR_ROW "" or "-1" means no current row, so the parameters keep their values.
				if (!nr_row.equals("") && !nr_row.equals("-1")) {
					rowForFilter = ((StandardList) this).getTTable().getVRow().get(Integer.parseInt(nr_row));
				}
			}
		} catch (Throwable t) {
			log.warn("<<<< ListServlet.processLOAD_VALUES_STARTING_WITH - retrieve current row - ERROR : " + t.getMessage());
		}

		//paramètres du champ alimentés depuis la ligne courante
		if (rowForFilter != null) {
			for (int i = 0; i < baseField.getVFieldParam().size(); i++) {
				Field fieldParam = baseField.getVFieldParam().get(i);

				if (!fieldParam.getID().equals("")) {
					Field rowField = rowForFilter.getField(fieldParam.getID());
					if (rowField != null) {
						String value = rowField.getValue();
						fieldParam.setValue(value);
						log.info("<<<< ListServlet.processLOAD_VALUES_STARTING_WITH - setFieldParam(" + fieldParam.getID() + ", " + value + ")");
					} else {
						log.info("<<<< ListServlet.processLOAD_VALUES_STARTING_WITH - setFieldParam - couldn't find row field '" + fieldParam.getID() + "'");
					}
				}
			}
		}

		JSONArray data = new JSONArray();

		String autocomplete_list = StringUtilities.getNString((String) baseField.getCustomObjectParams("AUTOCOMPLETE_LIST"));
		log.debug("<<<<< WebForm.processLOAD_VALUES_STARTING_WITH - AUTOCOMPLETE_LIST = '" + autocomplete_list + "'");
		// With AUTOCOMPLETE_LIST set, that list supplies the suggestions; otherwise
		// WebFormDBManager.loadValuesStartingWith queries for the field directly.
		if (!autocomplete_list.equals("")) {

			StandardList light_list = WebFormManager.getList(autocomplete_list, false, request);

			// Uncached lists search the database: startText becomes the value of the list's
			// "label" search field, whose where clause and parameter are added to the list before
			// loading.
			if ( !light_list.isInCache() && !light_list.inUserCache) {

				log.debug("<<<<< WebForm.processLOAD_VALUES_STARTING_WITH - AUTOCOMPLETE_LIST => from DB");
				WebFormDBManager dbManager = new WebFormDBManager(this.connect_id, userSession.getLanguage(), this.ID, userSession);

				SearchField searchField = (SearchField) light_list.getRowSearchField().getField("label");
				searchField.setValue(startText);
				light_list.buildSearchFieldWhereClause(searchField, null, dbManager);
				light_list.addSearchFieldParam(searchField);

				light_list.loadFromDB();
				for (int i = 0; i < light_list.getTTable().getVRow().size(); i++) {
					TRow row = light_list.getTTable().getVRow().get(i);

					JSONObject jo = new JSONObject();
					for (int j = 0; j < row.getFields().length; j++) {
						Field field = row.getFields() [j];
						jo.put(field.getID(), field.getValue());
					}

					// sLabel falls back to the label field when the list has no sLabel column.
					if (row.getField("sLabel") == null) {
						jo.put("sLabel", row.getField("label").getValue());
					}
					data.put(jo);
				}
			} else {

				// Cached lists are filtered in memory without regard to case: contains when the
				// field has a leading wildcard, starts-with otherwise. For "ab" over labels Aa,
				// Abc, Abd, Ba, Abe, starts-with yields Abc and Abd and stops at Ba, so Abe is not
				// returned.
				light_list.loadFromDB();
				log.debug("<<<<< WebForm.processLOAD_VALUES_STARTING_WITH - AUTOCOMPLETE_LIST => from cache - size = " + light_list.getTTable().getVRow().size());

				//les lignes correspondantes sont contiguës : arrêter après la dernière trouvée
				boolean bEndFind = false;
				for (int i = 0; i < light_list.getTTable().getVRow().size(); i++) {
					TRow row = light_list.getTTable().getVRow().get(i);
					String label = row.getField("label").getValue();
					if (baseField.hasSearchWildCard_begin()) {
						if (label.toLowerCase().indexOf(startText.toLowerCase()) == -1) {
							if (bEndFind) {
								break;
							} else {
								continue;
							}
						}
					} else {
						if (!label.toLowerCase().startsWith(startText.toLowerCase())) {
							if (bEndFind) {
								break;
							} else {
								continue;
							}
						}
					}
					JSONObject jo = new JSONObject();
					for (int j = 0; j < row.getFields().length; j++) {
						Field field = row.getFields() [j];
						jo.put(field.getID(), field.getValue());
					}
					if (row.getField("sLabel") == null) {
						jo.put("sLabel", label);
					}
					data.put(jo);
					bEndFind = true;
				}
			}
		} else {
			WebFormDBManager dbManager = new WebFormDBManager(userSession);
			dbManager.loadValuesStartingWith(startText, data, this, baseField);
		}

		JSONObject root = new JSONObject();
		root.put("total", data.length());
		root.put("values", data);

		// The charset is declared before getWriter is called, so the writer encodes the JSON as
		// UTF-8.
		response.setContentType("application/json;charset=UTF-8");
		String content = root.toString();
		log.debug("<<<<< WebForm.processLOAD_VALUES_STARTING_WITH => '" + content + "'");
		response.getWriter().write(content);
		return null;
	}





	/**
	 * Sets value, initial value and previous value alike, so all three agree on the new sequence
	 * value.
	 */
	public void setSequenceFieldValue(Field fieldSeq, String maxSeq) {

		log.debug("<<<< WebForm.setSequenceFieldValue - seq value = '" + maxSeq + "'");
		fieldSeq.setValue(maxSeq);

		fieldSeq.setInitialValue(maxSeq);

		fieldSeq.setPreviousValue(maxSeq);
	}



	public IWebForm getManager() {
		return this.manager;
	}

	public void setManager(IWebForm manager) {
		this.manager = manager;
	}

	@Override
	public String getLabel() {
		return this.label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getSubLabel() {
		return this.subLabel;
	}

	public void setSubLabel(String subLabel) {
		this.subLabel = subLabel;
	}

	public String getId_master() {
		return id_master;
	}

	public void setId_master(String id_master) {
		this.id_master = id_master;
	}

	@Override
	public String getJspPage() {
		return this.jspPage;
	}

	public void setJspPage(String jspPage) {
		this.jspPage = jspPage;
	}

	@Override
	public String getErrorMessage() {
		return this.errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorCode() {
		return this.errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getInfoMessage() {
		return this.infoMessage;
	}

	public void setInfoMessage(String infoMessage) {
		this.infoMessage = infoMessage;
	}

	public TRowSearch getRowSearchField() {
		return this.rowSearchField;
	}

	public void setRowSearchField(TRowSearch rowSearchField) {
		this.rowSearchField = rowSearchField;
	}

	public int getNbColumnCriteria() {
		return this.nbColumnCriteria;
	}

	public void setNbColumnCriteria(int nbColumnCriteria) {
		this.nbColumnCriteria = nbColumnCriteria;
	}

	public String getJspCustomButtons() {
		return this.jspCustomButtons;
	}

	public void setJspCustomButtons(String jspCustomButtons) {
		this.jspCustomButtons = jspCustomButtons;
	}

	public String getJspCustomButtonsOnCenter() {
		return this.jspCustomButtonsOnCenter;
	}

	public void setJspCustomButtonsOnCenter(String jspCustomButtonsOnCenter) {
		this.jspCustomButtonsOnCenter = jspCustomButtonsOnCenter;
	}

	public String getJspCustomButtonsOnRight() {
		return this.jspCustomButtonsOnRight;
	}

	public void setJspCustomButtonsOnRight(String jspCustomButtonsOnRight) {
		this.jspCustomButtonsOnRight = jspCustomButtonsOnRight;
	}

	public String getJspCustomHiddenVariables() {
		return this.jspCustomHiddenVariables;
	}

	public void setJspCustomHiddenVariables(String jspCustomHiddenVariables) {
		this.jspCustomHiddenVariables = jspCustomHiddenVariables;
	}

	public String getJspCustomContext() {
		return this.jspCustomContext;
	}

	public void setJspCustomContext(String jspCustomContext) {
		this.jspCustomContext = jspCustomContext;
	}

	public List getVSearchFieldParam() {
		return this.vSearchFieldParam;
	}


	public void setVSearchFieldParam(List vSearchFieldParam) {
		this.vSearchFieldParam = vSearchFieldParam;
	}

	public String getReports() {
		return this.reports;
	}

	public void setReports(String reports) {
		this.reports = reports;
	}


	public boolean hasSave() {
		return this.bSave;
	}

	public void setHasSave(boolean bSave) {
		this.bSave = bSave;
	}

	public boolean hasNew() {
		return this.bNew;
	}

	public void setHasNew(boolean _bNew) {
		this.bNew = _bNew;
	}

	public boolean hasNewCForm() {
		return this.bNewCForm;
	}

	public void setHasNewCForm(boolean bNewCForm) {
		this.bNewCForm = bNewCForm;
	}

	public boolean hasEdit() {
		return this.bEdit;
	}

	public void setHasEdit(boolean _bEdit) {
		this.bEdit = _bEdit;
	}

	public boolean hasDelete() {
		return this.bDelete;
	}

	public void setHasDelete(boolean _bDelete) {
		this.bDelete = _bDelete;
	}

	public boolean hasUndelete() {
		return bUndelete;
	}

	public void setHasUndelete(boolean bUndelete) {
		this.bUndelete = bUndelete;
	}

	public boolean isLogicalDelete() {
		return bLogicalDelete;
	}

	public void setLogicalDelete(boolean bLogicalDelete) {
		this.bLogicalDelete = bLogicalDelete;
	}

	public int getFixedSizeCriteria() {
		return this.fixedSizeCriteria;
	}

	public void setFixedSizeCriteria(int fixedSizeCriteria) {
		this.fixedSizeCriteria = fixedSizeCriteria;
	}

	public String getCaller_field_id() {
		return caller_field_id;
	}

	public void setCaller_field_id(String caller_field_id) {
		this.caller_field_id = caller_field_id;
	}

	public String getCaller_nr_row() {
		return caller_nr_row;
	}

	public void setCaller_nr_row(String caller_nr_row) {
		this.caller_nr_row = caller_nr_row;
	}

	public boolean isInPopup() {
		return bInPopup;
	}

	public void setInPopup(boolean inPopup) {
		this.bInPopup = inPopup;
	}


	public boolean isFirstInPopup() {
		return bFirstInPopup;
	}

	public void setFirstInPopup(boolean bFirstInPopup) {
		this.bFirstInPopup = bFirstInPopup;
	}

	public WebForm getWebFormOpener() {
		return webFormOpener;
	}

	public void setWebFormOpener(WebForm webFormOpener) {
		this.webFormOpener = webFormOpener;
	}


	public String getOnLoadEvent() {
		return onLoadEvent;
	}

	public void setOnLoadEvent(String onLoadEvent) {
		this.onLoadEvent = onLoadEvent;
	}

	public String getCustomProperties() {
		return customProperties;
	}

	public void setCustomProperties(String customProperties) {
		this.customProperties = customProperties;
	}

	@Override
	public boolean isIncluded() {
		return bIncluded;
	}

	public void setIncluded(boolean _bIncluded) {
		this.bIncluded = _bIncluded;
	}


	public String getCurrentTabID() {
		return currentTabID;
	}

	public void setCurrentTabID(String currentTabID) {
		this.currentTabID = currentTabID;
	}

	public List<String> getVDetailsID() {
		return vDetailsID;
	}

	public void setVDetailsID(List<String> vDetailsID) {
		this.vDetailsID = vDetailsID;
	}

	public List<String> getVLinkDetailsID() {
		return vLinkDetailsID;
	}

	public void setVLinkDetailsID(List<String> vLinkDetailsID) {
		this.vLinkDetailsID = vLinkDetailsID;
	}

	public Hashtable<String, Detail> getHsDetails() {
		return this.hsDetails;
	}

	public void setHsDetails(Hashtable hsDetails) {
		this.hsDetails = hsDetails;
	}

	public Hashtable getHsLinkDetails() {
		return this.hsLinkDetails;
	}

	public void setHsLinkDetails(Hashtable hsLinkDetails) {
		this.hsLinkDetails = hsLinkDetails;
	}

	public String getPreSaveFunction() {
		return preSaveFunction;
	}

	public void setPreSaveFunction(String preSaveFunction) {
		this.preSaveFunction = preSaveFunction;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public List getVResultValidation() {
		return vResultValidation;
	}

	public void setVResultValidation(List vResultValidation) {
		this.vResultValidation = vResultValidation;
	}

	public boolean isReloadAfterSave() {
		return bReloadAfterSave;
	}

	public void setReloadAfterSave(boolean reloadAfterSave) {
		bReloadAfterSave = reloadAfterSave;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}


	public boolean isOnDeleteCascade() {
		return this.bOnDeleteCascade;
	}

	public void setOnDeleteCascade(boolean _bOnDeleteCascade) {
		this.bOnDeleteCascade = _bOnDeleteCascade;
	}

	public String getEncType() {
		return encType;
	}

	public void setEncType(String encType) {
		this.encType = encType;
	}

	public String getPdf_template() {
		return pdf_template;
	}

	public void setPdf_template(String pdf_template) {
		this.pdf_template = pdf_template;
	}


	public String getRtf_template() {
		return rtf_template;
	}

	public void setRtf_template(String rtf_template) {
		this.rtf_template = rtf_template;
	}

	public String getRtf2_template() {
		return rtf2_template;
	}

	public void setRtf2_template(String rtf2_template) {
		this.rtf2_template = rtf2_template;
	}







	/**
	 * Creates the map when it is null before storing the entry.
	 */
	public void putCustomObjectParams(String key, Object value) {
		if (this.hsCustomObjectParams == null) {
			this.hsCustomObjectParams = new Hashtable();
		}
		this.hsCustomObjectParams.put(key, value);
	}

	/**
	 * Returns "" when the map is null but null for a missing key, so callers pass the result
	 * through getNString or stringToBoolean with a fallback.
	 */
	public Object getCustomObjectParams(String key) {
		if (this.hsCustomObjectParams == null) {
			return "";
		} else {
			return this.hsCustomObjectParams.get(key);
		}
	}









	/**
	 * Builds a file name from pattern; without #EXTENSION# in the pattern the value's extension is
	 * split off, lower-cased and re-appended after the pattern is applied. Pattern "#ID#_#THIS#",
	 * value "Report.PDF" and a row with ID 42 give "42_Report.pdf"; an empty value returns "".
	 */
	public static String applyPatternForFilename(String pattern, String value, TRow row, Field field, boolean bPrefix) throws Exception {

		String extension = "";
		String filename = "";

		if (StringUtilities.getNString(value).equals("")) {
			return "";
		}


		if (pattern.indexOf("#EXTENSION#") == -1) {
			extension = FileUtilities.getFileExtension(value).toLowerCase();
			filename = FileUtilities.stripExtension(value);
		} else {
			filename = value;
		}

		String path_return = applyPatternForValue(pattern, filename, row, field, bPrefix);
		if (pattern.indexOf("#EXTENSION#") == -1) {
			path_return += "." + extension;
		}
		log.debug("<<< WebForm.applyPatternForFilename('" + pattern + "', '" + value + "') => '" + path_return + "'");
		return path_return;
	}



	/**
	 * Replaces #THIS#, #NAME#, #EXTENSION#, #TIMESTAMP# and #YYYYMMDD#, then each other #X# token
	 * by the value of row field X, leaving tokens without such a field as they are. With bPrefix
	 * the directory from the property named by SAVE_AS_RESOURCE_URL is prefixed with '/'
	 * separators, or else the one named by SAVE_AS_RESOURCE_PATH with the platform separator.
	 */
	public static String applyPatternForValue(String pattern, String value, TRow row, Field field, boolean bPrefix) throws Exception {

		String path_return = pattern.replace("#THIS#", value);
		path_return = path_return.replace("#NAME#", FileUtilities.getFileName(value));
		path_return = path_return.replace("#EXTENSION#", FileUtilities.getFileExtension(value).toLowerCase());
		path_return = path_return.replaceAll("#TIMESTAMP#", "" + new DateUtil().getLUniqueTime());
		path_return = path_return.replaceAll("#YYYYMMDD#", new SimpleDateFormat("yyyyMMdd").format(new java.util.Date()));


		//remplacer les #ID_CHAMP# par la valeur du champ de la ligne
		Pattern pattern_to_replace = Pattern.compile("#([^#]+)#");
		// Tokens are searched in the original pattern, not in the partly replaced text, so values
		// inserted above are not scanned again.
		Matcher matcher = pattern_to_replace.matcher(pattern);
		while (matcher.find()) {
			String group = matcher.group(0);
			Matcher matcher2 = pattern_to_replace.matcher(group);
			String test = matcher2.replaceFirst("$1");
			path_return = path_return.replace(group, (row.getField(test) != null) ? row.getField(test).getValue() : group);
		}



		if (bPrefix) {

			String resource_directory = ApplicationProperties.getProperty(StringUtilities.getNString((String) field.getCustomObjectParams("SAVE_AS_RESOURCE_URL")));
			if (!StringUtilities.getNString(resource_directory).equals("")) {
				if (!resource_directory.endsWith("/")) {
					resource_directory += "/";
				}
				log.debug("<<<<<<<<<<< WebForm.applyPatternForValue(" + field.getID() + ") resourceUrl = '" + resource_directory + "'");
				path_return = (resource_directory + path_return).replaceAll(Matcher.quoteReplacement(File.separator), "/");
			} else {

				resource_directory = ApplicationProperties.getProperty(StringUtilities.getNString((String) field.getCustomObjectParams("SAVE_AS_RESOURCE_PATH")));
				if (!StringUtilities.getNString(resource_directory).equals("")) {

					if (!resource_directory.endsWith(File.separator)) {
						resource_directory += File.separator;
					}
					log.debug("<<<<<<<<<<< WebForm.applyPatternForValue(" + field.getID() + ") resourcePath = '" + resource_directory + "'");
					path_return = (resource_directory + path_return).replaceAll("/", Matcher.quoteReplacement(File.separator));
				}
			}
		}

		log.debug("<<< WebForm.applyPatternForValue('" + pattern + "', '" + value + "') => '" + path_return + "'");
		return path_return;
	}








	/**
	 * True only when the MULTI_SAVE custom parameter reads as true; a missing entry counts as
	 * false.
	 */
	public boolean isMultiSave() {
		if (StringUtilities.stringToBoolean((String) this.getCustomObjectParams("MULTI_SAVE"), false)) {
			return true;
		} else {
			return false;
		}
	}




	/**
	 * Row of the opening form, tried by getContext before the opener's own selection.
	 */
	protected TRow rowOpener;

	/**
	 * Returns context text for a form opened from wf_opener: the sub-label if set; otherwise, for
	 * a list opener with getIdField_forMessage set, the values of those fields in the chosen row.
	 * "CODE;NAME" gives the two values joined by a space, such as "A12 Widget"; other cases return
	 * null.
	 */
	public String getContext(WebForm wf_opener) {

		if (!StringUtilities.getNString(this.getSubLabel()).equals("")) {
			return this.getSubLabel();
		} else if (wf_opener != null) {

			TRow row = this.getRowOpener();

			// Row choice: rowOpener first, then for a list its row selected, selected TRow and
			// base row, and for a form its TRow and then its base row.
			if (row == null && (wf_opener instanceof StandardList)) {
				StandardList list_opener = (StandardList) wf_opener;
				row = list_opener.getRowSelected();
				if (row == null) {
					row = list_opener.getSelectedTRow();
				}
				if (row == null) {
					row = list_opener.getBaseRow();
				}
			}
			if (row == null && (wf_opener instanceof Form)) {
				Form form = (Form) wf_opener;
				row = form.getTRow();
				if (row == null) {
					row = form.getBaseRow();
				}
			}

			if (row != null && (wf_opener instanceof StandardList)) {
				String properties = ((StandardList) wf_opener).getIdField_forMessage();
				if (!properties.equals("")) {
					if (properties.indexOf(";") == -1) {
						return row.getField(properties).getValue();
					} else {
						String[] vProperties = properties.split(";");
						String context = "";
						for (String property : vProperties) {
							if (!context.equals("")) {
								context += " ";
							}
							context += row.getField(property).getValue();
						}
						return context;
					}
				}
			}
		}

		return null;
	}








	public String getOneShotOnLoadEvent() {
		return oneShotOnLoadEvent;
	}

	public void setOneShotOnLoadEvent(String oneShotOnLoadEvent) {
		this.oneShotOnLoadEvent = oneShotOnLoadEvent;
	}



	@Override
	public int getCurrentHistoryPos() {
		return currentHistoryPos;
	}

	@Override
	public void setCurrentHistoryPos(int currentHistoryPos) {
		this.currentHistoryPos = currentHistoryPos;
	}



	protected boolean bLoadSuccess;

	public boolean isLoadSuccess() {
		return bLoadSuccess;
	}

	public void setLoadSuccess(boolean loadSuccess) {
		this.bLoadSuccess = loadSuccess;
	}



	protected boolean bSaveSuccess;

	public boolean isSaveSuccess() {
		return bSaveSuccess;
	}

	public void setSaveSuccess(boolean saveSuccess) {
		this.bSaveSuccess = saveSuccess;
	}



	public boolean isDisplayTitle() {
		return bDisplayTitle;
	}




	public String getExports() {
		return exports;
	}

	public void setExports(String exports) {
		this.exports = exports;
	}

	public boolean hasImportXLS() {
		return hasImportXLS;
	}

	public void setImportXLS(boolean hasImportXLS) {
		this.hasImportXLS = hasImportXLS;
	}


	public String getJspCustomContentLeft() {
		return jspCustomContentLeft;
	}

	public void setJspCustomContentLeft(String jspCustomContentLeft) {
		this.jspCustomContentLeft = jspCustomContentLeft;
	}

	public String getJspCustomContentRight() {
		return jspCustomContentRight;
	}

	public void setJspCustomContentRight(String jspCustomContentRight) {
		this.jspCustomContentRight = jspCustomContentRight;
	}


	public TRow getRowOpener() {
		return rowOpener;
	}

	public void setRowOpener(TRow rowOpener) {
		this.rowOpener = rowOpener;
	}


	public String getView_object() {
		return view_object;
	}

	public void setView_object(String view_object) {
		this.view_object = view_object;
	}

	public XmlObject getXmlObject() {
		return xmlObject;
	}

	public void setXmlObject(XmlObject xmlObject) {
		this.xmlObject = xmlObject;
	}



	public boolean hasNumberRecords() {
		return hasNumberRecords;
	}

	public void setHasNumberRecords(boolean hasNumberRecords) {
		this.hasNumberRecords = hasNumberRecords;
	}


	public String getCurrentTimestamp() {
		return this.currentTimestamp;
	}

	public void setCurrentTimestamp(String currentTimestamp) {
		this.currentTimestamp = currentTimestamp;
	}



	public boolean isInCache() {
		return inCache;
	}

	public void setInCache(boolean inCache) {
		this.inCache = inCache;
	}

	public boolean isInUserCache() {
		return inUserCache;
	}

	public void setInUserCache(boolean inUserCache) {
		this.inUserCache = inUserCache;
	}

	public boolean isInCacheDataLoaded() {
		return inCacheDataLoaded;
	}

	public void setInCacheDataLoaded(boolean inCacheDataLoaded) {
		this.inCacheDataLoaded = inCacheDataLoaded;
	}


	public String getCacheContext() {
		return cacheContext;
	}

	public void setCacheContext(String cacheContext) {
		this.cacheContext = cacheContext;
	}


	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public Hashtable getHsCustomObjectParams() {
		return hsCustomObjectParams;
	}



	public String getWarningMessage() {
		return warningMessage;
	}

	public void setWarningMessage(String warningMessage) {
		this.warningMessage = warningMessage;
	}

	public String getXmlDirectory() {
		return xmlDirectory;
	}

	public void setXmlDirectory(String xmlDirectory) {
		this.xmlDirectory = xmlDirectory;
	}
	
	//
	// Options
	//
	protected WebFormOptions options;
	
	public static final String ID_SUFFIX_SEPARATOR = "§§";
	/**
	 * Custom parameter key checked in init; when the options honour it, it turns off LOV loading
	 * for fields and search fields.
	 */
	public static final String ONLY_SEND_ROWS_ON_FILTER = "ONLY_SEND_ROWS_ON_FILTER";

	public WebFormOptions getOptions() {
		return options;
	}

	public void setOptions(WebFormOptions options) {
		this.options = options;
	}
	
}
