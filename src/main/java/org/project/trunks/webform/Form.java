/*
 * Implements a single-record web form that is configured from an XmlObject and keeps two aligned
 * rows: baseRow holds each field's template and default values, and tRow holds independent clones
 * that carry the values being edited. getForm or loadForm picks the concrete class and calls
 * initForm, which may first build a parent form when the XML extends another one. After that,
 * process or loadFromDB fills the row through WebFormDBManager, and loadForNewRow resets it for
 * entry. setAllFieldsValue copies request parameters in, and save or add persist the row and its
 * details inside a transaction, either their own or one the caller passes in. Most operations
 * report failure through errorMessage rather than throwing, and many read the request and response
 * from ThreadLocalHashtable, so they must run on a thread where those entries were stored.
 */
package org.project.trunks.webform;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.connection.WebFormDBManager;
import org.project.trunks.crypto.CryptoManager;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldDB;
import org.project.trunks.data.FieldKind;
import org.project.trunks.data.FieldSet;
import org.project.trunks.data.ForeignField;
import org.project.trunks.data.RetrieveField;
import org.project.trunks.data.WebFieldHelper;
import org.project.trunks.exceptions.FormatException;
import org.project.trunks.factory.DataObjectFactory;
import org.apache.commons.fileupload.FileItem;
import org.project.trunks.filter.ThreadLocalHashtable;
import org.project.trunks.generation.Footer;
import org.project.trunks.generation.GenXml;
import org.project.trunks.generation.Report;
import org.project.trunks.manager.ISpringResourceManager;
import org.project.trunks.navigation.NavigationItem;
import org.project.trunks.report.GenericFormListReport;
import org.project.trunks.report.GenericFormReport;
import org.project.trunks.user.GenericUserSession;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.LabelValueBean;
import org.project.trunks.utilities.ListUtil;
import org.project.trunks.utilities.Properties;
import org.project.trunks.utilities.ServletToolKit;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.action.DetailServlet;
import org.project.trunks.webform.action.ListServlet;
import org.project.trunks.webform.dto.TListDataDTO;
import org.project.trunks.xml.XmlObject;
import org.xml.sax.InputSource;

/**
 * Form adds single-row editing on top of WebForm; many loops index baseRow and tRow with the same
 * i, so both rows must keep the same field order and length.
 */
public class Form extends WebForm  {

	private static final Log log = LogFactory.getLog(Form.class);
	
	/**
	 * Separator between primary-key values in one string: getValueForPkField joins with it, and
	 * select and processReportData split on it. For example, keys 12 and A give "12@A".
	 */
	public static final String sepPK_VAL = "@";

	/**
	 * When true, successful add, save (of a modified row) and delete refresh vListForm through
	 * loadListFromDB.
	 */
	boolean bFormList;
	/**
	 * Read by postInitForm: for a new row on a master form, the current tab's detail is loaded and
	 * prepared right after the insert.
	 */
	boolean bMasterForm;

	/**
	 * Label/value pairs from loadListFromDB; each value is the PK columns joined by sepPK_VAL and
	 * each label is the title columns joined by a space.
	 */
	protected List<LabelValueBean> vListForm = new ArrayList();

	/**
	 * Template row built from vColumn; it holds default, initial and retrieved values and is the
	 * source that clearFields copies into tRow.
	 */
	protected TRow baseRow;	

	/**
	 * Row carrying the values currently being edited; initForm replaces its fields with clones of
	 * baseRow's fields.
	 */
	protected TRow tRow = new TRow();			
	/**
	 * IDs of the fields whose columns and values make up the record title shown in vListForm and
	 * by getValueForTitleField.
	 */
	protected List<String> vTitleField = new ArrayList();
	protected String labelTitleField;
	
	/**
	 * Only used for table-less forms in loadFromDB: when true the row starts in state NEW so it
	 * can be saved.
	 */
	protected boolean bFormRW = true;
	/**
	 * Field groups read from FIELDSET elements; an extending form lists its own groups before
	 * those of its parent.
	 */
	protected List<FieldSet> vFieldSet = new ArrayList();
	/**
	 * Defaults to true; initialization may override it from the ACTIVE_SAVE_FOR_NEW_ROW attribute
	 * or the application default.
	 */
	private boolean bAutoActiveSaveForNewRow = true;
	
	public String getType(){
		return "FORM";
	}

	
	public Form(){}

	/**
	 * Drops references to the row and list structures before delegating to the superclass
	 * finalizer; after this getState falls back to "UNCHANGED".
	 */
	@Override
	public void finalize() throws Throwable {
		vListForm = null;
		tRow = null;
		baseRow = null;
		vTitleField = null;
		vFieldSet = null;
		labelTitleField = null;
		super.finalize();
	}
	/**
	 * Any initialization error is caught inside initForm and left in errorMessage, so constructing
	 * never throws for configuration problems.
	 */
	public Form(XmlObject xmlObj, final String hostAndContextUrl, final boolean bFormList, HttpServletRequest request){
		this();
		initForm(xmlObj, hostAndContextUrl, bFormList, request);
	}

	/**
	 * xmlDirectory is assigned before initForm so that it is already set during initialization.
	 */
	public Form(XmlObject xmlObj, final String hostAndContextUrl, final boolean bFormList, HttpServletRequest request, final String xmlDirectory){
		this();
		this.xmlDirectory = xmlDirectory;
		initForm(xmlObj, hostAndContextUrl, bFormList, request);
	}

	/**
	 * Initializes the form from its XML: it resets errorMessage, runs the WebForm init, then reads
	 * either its own properties or a parent chain, builds baseRow and tRow, and calls
	 * postInitWebForm. Failures are logged and stored in errorMessage instead of being thrown, so
	 * callers must check that field.
	 */
	public void initForm(XmlObject xmlObj, final String hostAndContextUrl, final boolean bFormList, HttpServletRequest request){
		try {
			errorMessage = "";
	
			this.bFormList = bFormList; 
	
			this.init(xmlObj, new WebFieldHelper(this, request));
	
			// An empty EXTENDS attribute means a standalone form; otherwise the named form's
			// definition is used as the base and this XML overrides it.
			String hierarchicID_extended = StringUtilities.getNString(xmlObj.getAttributeValue("EXTENDS"));
			
			if (hierarchicID_extended.equals("")){
				this.initFormPropertiesAndFields(xmlObj, hostAndContextUrl, bFormList, request);
			}else{
				this.initExtendedForm(xmlObj, hierarchicID_extended, hostAndContextUrl, bFormList, request);
			}
	
			// Built only after the branch above, from vColumn as that branch left it.
			baseRow = new TRow(Field.listToArray(vColumn));  
	
			// Each field is cloned so that editing tRow values does not change the baseRow
			// template; the same order keeps index i pointing at the same field in both rows.
			int len = baseRow.getFields().length;
			Field[] cols = new Field[len];
			for (int i = 0; i < len; i++) {
				cols[i] = Field.clone(baseRow.getFields()[i]);
			}
			tRow.setFields(cols);
			
			// Runs last, because it needs both rows to exist.
			postInitWebForm(request);
		}catch (Exception e){
			log.error(" Form - EXCEPTION : '" + e.getMessage() + "'", e);
			errorMessage = e.getMessage();
		}
	}

	
	/**
	 * Reads a standalone form's properties in a fixed order: title label and fields, field
	 * definitions, boolean flags, report IDs, field sets, then the remaining properties.
	 */
	public void initFormPropertiesAndFields(XmlObject xmlObj, final String hostAndContextUrl, final boolean bFormList, HttpServletRequest request) throws Exception{
		final IGenericUserSession session = SessionManager.getInstance().getSession(request);
		// Language code of the session, or empty without a session; it selects language-suffixed
		// attributes such as LABEL and LEGEND.
		final String UPPER = session==null?"": session.getLanguage();

		// The child text is the default label, and the LABEL attribute for the session language
		// replaces it when that attribute has a value.
		labelTitleField = xmlObj.getChildValue("LABEL_TITLE_FIELD");
		XmlObject xmlChild = xmlObj.getChild("LABEL_TITLE_FIELD");
		if (xmlChild != null){
			labelTitleField = StringUtilities.getEString(xmlChild.getSuffixedAttributeValue("LABEL", UPPER), labelTitleField);
		}

		vTitleField = xmlObj.getChildValues("TITLE_FIELD");
		// A form without TITLE_FIELD gets an empty list, so the title builders and extending forms
		// can still iterate it.
		if(vTitleField == null) vTitleField = new ArrayList(); 

		// Fields are initialized under ID_start when an extension chain set it, otherwise under
		// this form's own ID.
		this.initFields(xmlObj, request, StringUtilities.getEString(ID_start, ID));


		bMasterForm = StringUtilities.stringToBoolean(xmlObj.getAttributeValue("MASTER_FORM"), false); 
		bFormRW = StringUtilities.stringToBoolean(xmlObj.getAttributeValue("FORM_RW"), true);
		bReloadAfterSave = StringUtilities.stringToBoolean(xmlObj.getAttributeValue("RELOAD_AFTER_SAVE"));
		// Resolution order for this flag: the form attribute, then the
		// DEFAULT.ACTIVE_SAVE_FOR_NEW_ROW application property, then true.
		bAutoActiveSaveForNewRow = StringUtilities.stringToBoolean(xmlObj.getAttributeValue("ACTIVE_SAVE_FOR_NEW_ROW"), StringUtilities.stringToBoolean(ApplicationProperties.getProperty("DEFAULT." + "ACTIVE_SAVE_FOR_NEW_ROW"), true));

		
		// The REPORT attribute wins; otherwise the FORM_REPORT application property, otherwise an
		// empty string.
		String reportIDsFormPropertiesFile = StringUtilities.getEString(ApplicationProperties.getProperty("FORM_REPORT"), "");  
		reports =  StringUtilities.getEString(xmlObj.getAttributeValue("REPORT"), reportIDsFormPropertiesFile); 

		initFieldSet(xmlObj, UPPER);
		
		initOtherProperties(xmlObj, request);
		
	}	

	
	/**
	 * Builds the parent form first (its initForm may itself recurse up a longer chain), then lets
	 * this XML override the inherited values. Each flag and label falls back to the parent's value
	 * when the child attribute is absent, and the parent's title fields and field sets are
	 * appended after the child's.
	 */
	public void initExtendedForm(XmlObject xmlObj, final String hierarchicID_extended, final String hostAndContextUrl, final boolean bFormList, HttpServletRequest request) throws Exception{
		// Rejects a form that names itself in EXTENDS.
		if(ID.equals(hierarchicID_extended)){
			throw new Exception("L'objet ne peut pas heriter de lui-meme (" + ID + " extends [" + hierarchicID_extended + "] )");
		}
		
		final IGenericUserSession session = SessionManager.getInstance().getSession(request);
		final String evLanguage = session==null?"": session.getLanguage();
		
		final XmlObject xmlObj_Parent = WebFormManager.getFormXmlObject(hierarchicID_extended, request);

		// The parent ID must resolve to a form definition; otherwise initialization fails with an
		// exception that initForm catches into errorMessage.
		if(xmlObj_Parent == null) throw new Exception("L'objet ['" + hierarchicID_extended + "'] n'est pas defini dans form.xml (" + ID + " extends [" + hierarchicID_extended + "] )");
		
		Form formExtended = new Form();
		
		// ID_start records the first form of the chain, and it is passed upward so every level
		// initializes fields under that starting ID.
		if (ID_start == null) ID_start = ID;
	
		formExtended.setID_start(ID_start);
		formExtended.setID_child(ID);

		this.setID_extended(hierarchicID_extended);

		// Recursive step: the parent goes through the full initForm, including its own EXTENDS
		// handling.
		formExtended.initForm(xmlObj_Parent, hostAndContextUrl, bFormList, request);

		this.initOtherProperties(xmlObj, request);

		initFromExtendingWebForm(xmlObj, formExtended, session);

		// The child's LABEL_TITLE_FIELD text wins when present, else the parent's label; a
		// language-suffixed LABEL attribute then overrides either one.
		labelTitleField = StringUtilities.getNString(xmlObj.getChildValue("LABEL_TITLE_FIELD"), formExtended.labelTitleField);
		XmlObject xmlChild = xmlObj.getChild("LABEL_TITLE_FIELD");
		if (xmlChild != null){
			labelTitleField = StringUtilities.getEString(xmlChild.getSuffixedAttributeValue("LABEL", evLanguage), labelTitleField);
		}
		// The parent's title fields are added after whatever this form already holds.
		vTitleField.addAll(formExtended.vTitleField);

		// Each flag below comes from the child attribute when present, otherwise from the already
		// initialized parent.
		bMasterForm = StringUtilities.stringToBoolean(xmlObj.getAttributeValue("MASTER_FORM"), formExtended.isMasterForm());

		bFormRW = StringUtilities.stringToBoolean(xmlObj.getAttributeValue("FORM_RW"), formExtended.isFormRW());
		bReloadAfterSave = StringUtilities.stringToBoolean(xmlObj.getAttributeValue("RELOAD_AFTER_SAVE"), formExtended.isReloadAfterSave());

		bAutoActiveSaveForNewRow = StringUtilities.stringToBoolean(xmlObj.getAttributeValue("ACTIVE_SAVE_FOR_NEW_ROW"), formExtended.isAutoActiveSaveForNewRow());
		
		// Child field sets are added first, then the parent's, which gives their display order.
		initFieldSet(xmlObj, evLanguage);
		vFieldSet.addAll(formExtended.vFieldSet);

		// Field definitions are read last, under the starting ID of the chain.
		initFields(xmlObj, request, ID_start);
	}
	
	/**
	 * Creates one FieldSet per FIELDSET child, with the legend in the given language (empty when
	 * missing) and the listed FIELD IDs.
	 */
	private void initFieldSet(XmlObject xmlObj, String UPPER){
		for (XmlObject xmlFieldSet: xmlObj.getChildren("FIELDSET")) {
			FieldSet fieldSet = new FieldSet();
			fieldSet.setLegend(StringUtilities.getNString(xmlFieldSet.getSuffixedAttributeValue("LEGEND", UPPER)));
			fieldSet.setVFieldID(xmlFieldSet.getChildValues("FIELD"));
			vFieldSet.add(fieldSet);
		}
	}

	/**
	 * Parses a FORM definition from the input source and builds it with getForm; any failure is
	 * logged and rethrown as a new Exception that carries only the message.
	 */
	public static Form loadForm(GenericUserSession user, InputSource is, final String xmlDirectory, final boolean bFormList, HttpServletRequest request) throws Exception{
		try {
			XmlObject xmlObj = WebFormManager.loadXmlObject(user, is, "FORM", xmlDirectory); 
			return getForm(xmlObj, request, bFormList, null); 
		} catch(Exception e){
			log.error("<<< Form.loadForm - Exception : " + e.getMessage(), e);
			throw new Exception("Form.loadForm : " + e.getMessage());
		}
	}

	/**
	 * Chooses the concrete form: a FORM_OBJECT attribute names a resource of the "data_object"
	 * DataObjectFactory, a SPRING_OBJECT attribute names a bean from the configured Spring
	 * resource manager, and otherwise a plain Form is built. Factory-made instances get
	 * xmlDirectory and then initForm. A null XmlObject returns null.
	 */
	public static Form getForm(final XmlObject xmlObj, HttpServletRequest request, boolean bFormList, final String xmlDirectory) throws Exception{
		try{
			if (xmlObj == null){
				log.debug("<<< Form.getForm - object NOT found !");
				return null;
			}

			String formObjectID = StringUtilities.getNString(xmlObj.getAttributeValue("FORM_OBJECT")); 
			
			log.debug("<<< Form.getForm - FORM_OBJECT = '" + formObjectID + "'");
			
			Form form = null;
			String hostAndContextURL = null;
			// Without a request the host and context URL stays null.
			if(request != null) hostAndContextURL = ServletToolKit.getHostAndContextURL(request);

			if (! formObjectID.equals("")){
				DataObjectFactory objFactory = new DataObjectFactory("data_object");
				form = (Form) objFactory.getResource(formObjectID);
				form.setXmlDirectory(xmlDirectory);
				form.initForm(xmlObj, hostAndContextURL, bFormList, request);
			}else{
				String springFormObjectID = StringUtilities.getNString(xmlObj.getAttributeValue("SPRING_OBJECT"));
				log.debug("<<< Form.getForm - SPRING_OBJECT = '" + springFormObjectID + "'");
				if (! springFormObjectID.equals("")){
					// The managerFactory property SPRING_RESOURCE_MANAGER must name a class that
					// implements ISpringResourceManager and has a public no-argument constructor.
					String managerFactoryClassName = Properties.getProperty("managerFactory", "SPRING_RESOURCE_MANAGER");
					if(StringUtilities.getNString(managerFactoryClassName).equals("")) throw new Exception("Form.getForm - Spring resource manager is not defined");
					
					ISpringResourceManager springManager = (ISpringResourceManager) Class.forName(managerFactoryClassName).getConstructor().newInstance();
					
					form = (Form) springManager.getResource(springFormObjectID);
					form.setXmlDirectory(xmlDirectory);
					form.initForm(xmlObj, hostAndContextURL, bFormList, request);
				}else{
					form = new Form(xmlObj, hostAndContextURL, bFormList, request, xmlDirectory);
				}
			}		
	
			return form;
		} catch(Exception e){
			log.error("<<< Form.loadForm - Exception : " + e.getMessage(), e);
			throw new Exception("Form.loadForm : " + e.getMessage());
		}
	}
	
	/**
	 * Runs after a save and before its commit. For a master form with a new row, the current tab's
	 * detail is loaded against the just-saved row, post-treated, pushed to DetailServlet when it
	 * has no JSP page, and timestamped. Then, for any state other than NEW, an empty PK value
	 * switches the row back to NEW.
	 */
	public void postInitForm(boolean bNewRow, HttpServletRequest request) throws Exception{
		
		if(isMasterForm() && bNewRow){
			
			if(getHsDetails().size() > 0){
			
				GenericUserSession session = SessionManager.getInstance().getSession(request);

				// Only the detail of the current tab is prepared here; the other details are not
				// loaded.
				Detail detail = getHsDetails().get(getCurrentTabID());

				detail.loadFromDB(getTRow());
			
				
				// The response comes from ThreadLocalHashtable, since this method only receives
				// the request.
				detail.postTreatment(true, request, (HttpServletResponse)ThreadLocalHashtable.getInstance().get("response"));
				
				if (StringUtilities.getNString(detail.getJspPage()).equals(""))
					DetailServlet.pushDetail(detail, detail.getID(), request, session);
			
				// A new timestamp is set when the detail is not cached, or is cached but has no
				// timestamp yet; a cached detail with a timestamp keeps it.
				if(!detail.isInCache() || (detail.isInCache() && detail.getCurrentTimestamp().equals(""))){
					detail.setCurrentTimestamp("" +  new Date().getTime());
				}
				
			}
		}
		
		if (!getState().equals("NEW")){
			
			// Example: after an update where the PK field ID is still "", the row becomes NEW, so
			// the next save goes through add.
			for(int i=0; i<tRow.getPkFields().size(); i++){
				Field f = tRow.getPkFields().get(i);
				
				if(f.getValue().equals("")){
					log.debug("<<< Form.postInitForm - [" + f.getID() + "] is null => form state = NEW");
					tRow.setRowState("NEW");
					break;
				}
				
			}			
			
		}
	}
	
	/**
	 * Hook run after the commit; this version only flags the load as successful.
	 */
	public void postCommit(boolean bNewRow, HttpServletRequest request) throws Exception{	
		setLoadSuccess(true);
	}
	
	/**
	 * Returns an empty string when the list is null or empty, else the value (joined PK) of the
	 * first entry.
	 */
	public String getValueOfFirstOfList(){
		if (vListForm == null) return "";
		if (vListForm.size() == 0) return "";
		return vListForm.get(0).getValue();
	}
	/**
	 * Fills vListForm for the record selector with an LOV query built on a FieldDB: the form's
	 * tables, PK columns as the option value, and title columns as the label. The form's where
	 * clause and parameters apply, and the order is orderByClause or else the title columns.
	 * Errors go to errorMessage.
	 */
	public void loadListFromDB(){
		try{
			log.debug(" Form.loadListFromDB ");
			HttpServletRequest request = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");
			final IGenericUserSession session = SessionManager.getInstance().getSession(request);
			final String UPPER = session==null?"":session.getLanguage();

			 WebFormDBManager manager = new WebFormDBManager(connect_id, UPPER, ID, session); 
			 // The manager's separator is the SQL concatenation operator placed between the column
			 // names by getColumnForPkField and getColumnForTitleField.
			 String f_strSeparator = manager.getStringSeparator();
			 
			FieldDB field = new FieldDB();
			field.setConnect_id(connect_id);
			field.setTableName(tablesToString());
			field.setOptionValue(getColumnForPkField(f_strSeparator));
			field.setOptionLabel(getColumnForTitleField(f_strSeparator));

			field.setWhereClause(getWhereClause());
			field.setVFieldParam(getVFieldParam());
	
			String orderByClause = StringUtilities.getEString(this.orderByClause, getColumnForTitleField(f_strSeparator));
			field.setOrderByClause(orderByClause);

			vListForm = manager.loadValuesForLOV(field);
		
		}catch (Exception e){
			log.error(" Form.loadListFromDB - EXCEPTION : '" + e.getMessage() + "'", e);
			errorMessage = e.getMessage();
		}
	}

	
	/**
	 * Sets value, initial value and previous value alike in both rows, so the keys look unchanged.
	 * The array must have exactly one entry per PK field, in order; for example two PK fields and
	 * ["5"] only log a warning and leave every key as it was.
	 */
	public void setPkValues(final String[] f_astrPkValues){
		log.debug("<<< Form.setPkValues - pkValues : '" + StringUtilities.stringArrayToString(f_astrPkValues) + "'" );
		if (f_astrPkValues.length == baseRow.getPkFields().size()){
			for (int i=0; i< baseRow.getPkFields().size(); i++) {
	            Field f = baseRow.getPkFields().get(i);
	            f.setValue(f_astrPkValues[i]);
	            f.setInitialValue(f_astrPkValues[i]);
	            f.setPreviousValue(f_astrPkValues[i]);

	            Field tf = tRow.getPkFields().get(i);
	            tf.setValue(f_astrPkValues[i]);
	            tf.setInitialValue(f_astrPkValues[i]);
	            tf.setPreviousValue(f_astrPkValues[i]);
        	}
		}else{
			log.warn("<<< Form.setPkValues - pkValues.length (" + f_astrPkValues.length + ") <> baseRow.pkFields.length (" + baseRow.getPkFields().size() + ")");
		}
	}

	/**
	 * Sets the keys and loads with the given connection; any exception becomes false plus
	 * errorMessage.
	 */
	public boolean loadFromDB(final String[] f_astrPkValues, Connection externalCon) {
		log.debug("<<< Form.loadFromDB - ID : '" + ID + "'");
		
		try{
			setPkValues(f_astrPkValues);
			return loadFromDB(externalCon);
		}  catch (Exception e) {
			log.error(" Form.loadFromDB - EXCEPTION : '" + e.getMessage() + "'", e);
			errorMessage = e.getMessage();
			return false;
		}
	}

	
	public boolean loadFromDB(final String[] f_astrPkValues) {
		return loadFromDB(f_astrPkValues, null);
	}

	public boolean loadFromDB(final List<Field> pkFields){
		return loadFromDB(pkFields, null);
	}
	
	
  	/**
  	 * Same as the array overload, but takes the keys from a list of fields through the inherited
  	 * setPkValues(List).
  	 */
  	public boolean loadFromDB(final List<Field> pkFields, Connection externalCon){
		log.debug("<<< Form.loadFromDB - ID : '" + ID + "'");
		
		try{
	        setPkValues(pkFields);
			return loadFromDB(externalCon);
		} catch (Exception e) {
			log.error(" Form.loadFromDB - EXCEPTION : '" + e.getMessage() + "'", e);
			errorMessage = e.getMessage();
			return false;
		}
	}

	@Override
	public void retrieveFields(TRow f_row) throws Exception {
		log.debug("<<<<<<<<< Form.retrieveFields(" + ID + ") - " + f_row);

		List<RetrieveField> retrieveFieldsList = new ArrayList();
		for (String f_retrieve: vRetrieveFieldsId){
			 retrieveFieldsList.add(new RetrieveField(f_retrieve, f_retrieve));
		}
		retrieveFieldsList.addAll(vRetrieveFieldsForSourceField);

		if (retrieveFieldsList.size() > 0){
			for (RetrieveField retrieveField: retrieveFieldsList){				
				String destField = retrieveField.getID();
				String sourceField = retrieveField.getSource_id_field();
				
				Field callerField = f_row.getField(sourceField);
				if(callerField != null){
					baseRow.getField(destField).setFieldValue(callerField.getValue());
					baseRow.getField(destField).setInitialValue(callerField.getValue());
					baseRow.getField(destField).setPreviousValue(callerField.getValue());
					baseRow.getField(destField).setDefaultValue(callerField.getValue());
		
					tRow.getField(destField).setFieldValue(callerField.getValue());
				}
			}
		}
	}	

	/**
	 * Copies each foreign-key value of baseRow from the field with the same ID in f_row into both
	 * rows (value, initial and previous). Keys missing from f_row are only logged.
	 */
	public void setFkValues(TRow f_row) throws Exception{		
		for(Field bField: baseRow.getFkFields()){
			Field nField = f_row.getField(bField.getID());
			
			if (nField == null){
				log.debug("<<<< Form.setFkValues - FK field(" + bField.getID() + ") is not present in tRowForm !");	
			}else{							
				bField.setValue(nField.getValue());
				bField.setInitialValue(nField.getValue());
				bField.setPreviousValue(nField.getValue());
	
				tRow.getField(bField.getID()).setValue(nField.getValue());
				tRow.getField(bField.getID()).setInitialValue(nField.getValue());
				tRow.getField(bField.getID()).setPreviousValue(nField.getValue());
			}
		}
	}	
	
	
	@Override
	public String buildSelect() throws Exception{
		String whereClause = getWhereClauseForPK();
		return buildSelect(whereClause);
	}
	
	@Override
	public boolean loadFromDB() throws Exception{
		HttpServletRequest request = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");
		final IGenericUserSession session = SessionManager.getInstance().getSession(request);
		final String UPPER = session==null?"": session.getLanguage();	
		
		WebFormDBManager manager = new WebFormDBManager(connect_id, UPPER,  ID, session); 
		Connection threadCon = null;
		boolean bLoaded = false;
		
		try {
			
			threadCon = manager.getConnection();

			bLoaded = loadFromDB(threadCon);
			if (bLoaded)
				manager.commit(threadCon);
			else
				manager.rollback(threadCon);
			
		} catch (Exception e) {
			manager.rollback(threadCon, e);
			
			throw e;

		}finally{
			manager.closeConnection(threadCon);
		}
		
		return bLoaded;
	}
	
	@Override
	public boolean loadFromDB(Connection threadCon) throws Exception{
		log.debug("<<< Form.loadFromDB - ID : " + ID);
	
		try{
			HttpServletRequest request = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");
			HttpServletResponse response = (HttpServletResponse) ThreadLocalHashtable.getInstance().get("response");
			
			errorMessage = "";

	        // The state is set to UNCHANGED before loading, so a successful fill leaves the row
	        // clean.
	        tRow.setRowState("UNCHANGED");
	        
	        if (vTableName.size() == 0){
	            log.debug("<<< Form.loadFromDB - form not based table");
	            if (isFormRW())
		            tRow.setRowState("NEW");

		        bLoadSuccess = true;
	        }else{
	        
		        // The database is queried unless the form is cached (inCache or inUserCache) and
		        // its data was already loaded once; a non-cached form is queried on every call.
		        if ( (!inCache && !inUserCache) || !inCacheDataLoaded){
					final IGenericUserSession session = SessionManager.getInstance().getSession(request);
					final String UPPER = session==null?"":session.getLanguage();
		
					WebFormDBManager manager = new WebFormDBManager(connect_id, UPPER, ID, session); 
					manager.fillForm(this, threadCon);
					inCacheDataLoaded = true;
				}else{
		        	log.debug("<<<<<<<<< Form.loadFromDB[" + ID + "]... DATA FROM CACHE");
		        }
	        }
			
	        // Link details are refreshed from the freshly loaded tRow, so they follow the current
	        // record.
	        for (Enumeration e = hsLinkDetails.elements() ; e.hasMoreElements() ;) {
                 ((LinkDetail)e.nextElement()).loadFromDB(getTRow()); 
            }	        

	        
	        boolean bAllDetailLoadSuccess = loadDetailsIncluded(request, response, threadCon);

	        
	        // LOV field parameters are set from the loaded values so dependent lists can filter on
	        // them.
	        initParametersOfLOVField(getBaseRow().getFields(), getTRow().getFields());
	        
		  	// A base value starting with #DBP# is evaluated through getDatabaseExpressionValue
		  	// against tRow, and the result goes into the tRow field at the same index.
		  	for(int i=0; i<baseRow.getFields().length; i++) {
		  		if (baseRow.getField(i).getValue().startsWith("#DBP#")){
		  			String dbValue = getDatabaseExpressionValue(baseRow.getField(i).getValue(), tRow);
		  			tRow.getField(i).setValue(dbValue);
		  		}
		  	}		  	
			
			return bAllDetailLoadSuccess;
		}  catch (Exception e) {
			log.error(" Form.loadFromDB - EXCEPTION : '" + e.getMessage() + "'", e);
			errorMessage = e.getMessage();
			return false;
		}
		
	}	
	

	/**
	 * The request argument is not used; the no-argument version reads the request from
	 * ThreadLocalHashtable.
	 */
	public String loadForNewRow(HttpServletRequest request) {
		return loadForNewRow();		
	}
	
		
	/**
	 * Prepares the form for entering a new record: the row is marked NEW, fields are reset to
	 * defaults by clearFields, link details are cleared, included details are loaded and LOV
	 * parameters are set. Any Throwable goes to errorMessage; the returned string stays empty.
	 */
	public String loadForNewRow() {
		String errMsg = "";
		
		try {
			log.debug("<<< Form.loadForNewRow - ID : " + ID);
			HttpServletRequest request = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");
			HttpServletResponse response = (HttpServletResponse) ThreadLocalHashtable.getInstance().get("response");
			
			errorMessage = "";

			tRow.setRowState("NEW");
			
			clearFields();
			
			Enumeration e = hsLinkDetails.elements() ;
			while(e.hasMoreElements()) {
				((LinkDetail)e.nextElement()).clear();
			}
			
	        loadDetailsIncluded(request, response); 
			
	        initParametersOfLOVField(getBaseRow().getFields(), getTRow().getFields());
			
	
		} catch (Throwable te) {
			log.error(" Form.loadForNewRow - EXCEPTION : '" + te.getMessage() + "'", te);
			errorMessage = te.getMessage();
		}
		
		return errMsg;

	}	
	
	/**
	 * Rebuilds every field for a new row. A value is blanked only for PK fields that are neither
	 * foreign keys nor retrieve fields, or for every field when FORCE_CLEAR_FIELDS is true. A
	 * #DBP# default is evaluated into baseRow, and empty values take their default unless the
	 * default starts with #DB# or #DBP# or force-clear is on. Both rows then get matching initial,
	 * previous and current values, and file uploads are dropped.
	 */
	public void clearFields() throws Throwable{		
		for (int i = 0; i < baseRow.getFields().length; i++) {
			
			boolean resetValue = baseRow.getField(i).isPrimaryKey();

			if (baseRow.getField(i).isForeignKey()) resetValue = false;

			if (ListUtil.findIn(vRetrieveFieldsId, baseRow.getField(i).getID())) resetValue = false;
			
			// Example: PK field ID with value "7" and default "" becomes ""; non-key field CITY
			// keeps its baseRow value, so retrieved values survive.
			if (resetValue || StringUtilities.stringToBoolean((String) getCustomObjectParams("FORCE_CLEAR_FIELDS"), false))
				baseRow.getField(i).setValue("");
			
			if (baseRow.getField(i).getDefaultValue().startsWith("#DBP#")){
				String dbValue = getDatabaseExpressionValue(baseRow.getField(i).getDefaultValue(), tRow);
				baseRow.getField(i).setValue(dbValue);
			}
			
			if (baseRow.getField(i).getValue().equals("") &&
					!(StringUtilities.stringToBoolean((String) getCustomObjectParams("FORCE_CLEAR_FIELDS"), false))
					) {
			
					if (!baseRow.getField(i).getDefaultValue().startsWith("#DB#") && 
						!baseRow.getField(i).getDefaultValue().startsWith("#DBP#")){
						baseRow.getField(i).setValue(StringUtilities.getNString(baseRow.getField(i).getDefaultValue()));						
					}
			}
						
			// Initial and previous values equal the new value, so the fresh row does not count as
			// modified.
			baseRow.getField(i).setInitialValue(baseRow.getField(i).getValue());
			baseRow.getField(i).setPreviousValue(baseRow.getField(i).getValue());
			
			tRow.getField(i).setInitialValue(baseRow.getField(i).getValue()); 
			tRow.getField(i).setPreviousValue(baseRow.getField(i).getValue()); 
			
			// tRow receives the evaluated result when the base value still carries the #DBP#
			// marker, otherwise the plain base value.
			if (baseRow.getField(i).getValue().startsWith("#DBP#")){
				String dbValue = getDatabaseExpressionValue(baseRow.getField(i).getValue(), tRow);
				tRow.getField(i).setValue(dbValue);
			}else{
				tRow.getField(i).setValue(baseRow.getField(i).getValue());
			}
			
			tRow.getField(i).setFileItem(null);
			tRow.getField(i).setFileItems(null);
		}
	}

	@Override
	public boolean setAllFieldsValue(HttpServletRequest request) throws Exception{
		log.debug("<<<<< Form.setAllFieldsValue...");

		final IGenericUserSession session = SessionManager.getInstance().getSession(request);

		RequestManager rm = new RequestManager(request);

		errorMessage = "";

		String PARAM_NAME = "???";
		String PARAM_VALUE;
		boolean bSomethingHasChanged = false;
		Field baseField;
		Field tField;
		String label = "";

		
		// Parameter names are the form ID, a dot and the field ID; for example form ORDER and
		// field QTY read "ORDER.QTY".
		String prefixField = ID + ".";
		// fields already filled from a file field's FILENAME_FIELD
		Hashtable hsFileItemSetFromMultipleFile = new Hashtable();
		
		for (int i=0; i<tRow.getFields().length; i++) {
			
			try{
				baseField = baseRow.getField(i);
				tField = tRow.getField(i);

				label = baseField.getLabel();
				boolean isVisible = tField.isVisible();
			
				// A hidden field is still read for a NEW row, unless it is hidden for adding;
				// fields failing the conditional isVisible check are always skipped.
				if (isVisible || getTRow().getRowState().equals("NEW")){
					if (!tField.isVisible_add() && getTRow().getRowState().equals("NEW"))
						continue;
					if (!tField.isVisible(this, tRow))
						continue;
					// A field already filled as some file field's FILENAME_FIELD is skipped so its
					// own parameter does not overwrite the uploaded name; this only works when
					// that field comes later in the row.
					if(hsFileItemSetFromMultipleFile.get(tField.getID()) != null)
						continue;

					if (tField.getKind().equals(FieldKind.IMAGE))
						continue;
					if (tField.getKind().equals(FieldKind.BUTTON))
						continue;

					PARAM_NAME = prefixField + tField.getID();
					
					// previousValue holds the value before this request, which the password branch
					// compares against.
					tField.setPreviousValue(tField.getValue());
					
					PARAM_VALUE = StringUtilities.getNString(rm.getParameter(PARAM_NAME)); 
					
					// Auto-complete selects without forced match take the typed text from the
					// "entry_" parameter, and radio buttons take the raw parameter.
					if (tField.getKind().equals(FieldKind.SELECT) && (tField.isAutoComplete() && !tField.isForceMatch())){
						PARAM_VALUE = rm.getParameter("entry_" + PARAM_NAME);
						
					}else if (tField.getKind().equals(FieldKind.RADIOBUTTON)){
						PARAM_VALUE = rm.getParameter(PARAM_NAME);
						
					}else if (tField.getKind().equals(FieldKind.FILE)){
						String pattern_file = StringUtilities.getNString((String) baseField.getCustomObjectParams("SAVE_AS_PATTERN"));
						
						// Multiple mode collects the uploads under "file<name>[]", for example
						// "fileORDER.DOC[]", attaches them to the field, and passes the #NONE#
						// marker as the value.
						if (StringUtilities.stringToBoolean((String) baseField.getCustomObjectParams("MULTIPLE"), false)){
				        	List<FileItem> listFileItem = rm.getFileItems("file" + PARAM_NAME + "[]");
				        	FileItem[] fileItems = new FileItem[listFileItem.size()];
				        	for(int f=0; f<listFileItem.size(); f++){
				        		fileItems[f] = listFileItem.get(f);
				        	}
				        	tField.setFileItems(fileItems);
				        	PARAM_VALUE = "#NONE#";
				        }else{
		
				        	// Without a save pattern, the upload sits under the parameter name
				        	// itself. Its value is either the full client path or the extracted
				        	// name; an empty name falls back to the hidden "hFile_" parameter, and
				        	// no upload keeps the current value.
				        	if (pattern_file.equals("")){
				   
					        	FileItem fileItem = rm.getFileItem(PARAM_NAME);
						        if (fileItem != null){							        	
	
						        	if (baseField.isKeepCompletePath_file()){
						        		PARAM_VALUE = fileItem.getName();
						        	}else{
						        		String fileName = getFilenameForFileField(fileItem, PARAM_NAME);
						        		PARAM_VALUE =  fileName; 
						        	}
						        	
						        	if (PARAM_VALUE.equals("")){
						        		PARAM_VALUE =  StringUtilities.getNString(rm.getParameter("hFile_" + PARAM_NAME)); 
	
						        	}else{
						            	tField.setFileItem(fileItem);
						            	
						            	// When FILENAME_FIELD names another field, that field
						            	// takes the file name and is recorded in the hashtable so
						            	// the loop does not read it again.
						            	String filenameField = (String) baseField.getCustomObjectParams("FILENAME_FIELD");
						            	if (!StringUtilities.getNString(filenameField).equals("")){
						            		Field filenameFieldField = tRow.getField(filenameField);
						            		filenameFieldField.setValue(PARAM_VALUE);
						            		hsFileItemSetFromMultipleFile.put(filenameField, "1");
										}
						        	}
	
						        }else{
						        	PARAM_VALUE = tField.getValue(); 
						        }
	
				        	}else{

					        	// With a save pattern, the upload sits under "file" plus the
					        	// parameter name. A new file gets a name built by
					        	// applyPatternForFilename, and the previously stored file is
					        	// deleted. Without a new file, the text parameter is used, and an
					        	// emptied value deletes the old stored file.
					        	FileItem fileItem = rm.getFileItem("file" + PARAM_NAME);
					        	if(fileItem != null){
							        	
						        	String oldFilename = getFilenameForFileField(fileItem, PARAM_NAME);
									if (!oldFilename.equals("")){
						        		tField.setFileItem(fileItem);

										String newFileName = WebForm.applyPatternForFilename(pattern_file, oldFilename, tRow, tField, true);
									
										Field.deleteFilename(request, tField.getValue(), tField);
				
										PARAM_VALUE = newFileName;
									}else{
										PARAM_VALUE = StringUtilities.getNString(rm.getParameter(PARAM_NAME));

										if(PARAM_VALUE.equals("") && !tField.getValue().equals("")){
											Field.deleteFilename(request, tField.getValue(), tField);
										}
									}
				        		}else{
				        			PARAM_VALUE = tField.getValue();
				        		}
				        	}
				        }
						
					}

					// With SAVE_ENCRYPT_MODE set, a submitted value that differs from
					// previousValue (the stored, encrypted one) is encrypted, and previousValue is
					// set to the ciphertext; resubmitting the stored ciphertext leaves it as is.
					// Logs show only asterisks of the same length as the value.
					if (tField.getKind().equals(FieldKind.PASSWORD)){
						String save_encrypt_mode = StringUtilities.getNString((String) baseField.getCustomObjectParams("SAVE_ENCRYPT_MODE"));
						if (!save_encrypt_mode.equals("")){
							if (!tField.getPreviousValue().equals(PARAM_VALUE)){
								String encryptedValue = CryptoManager.encrypt(save_encrypt_mode, PARAM_VALUE);
								
								log.debug("<<< Form.setAllFieldsValue - " + PARAM_NAME + " = '{" + StringUtilities.repeat("*", PARAM_VALUE.length()) + "}' => [" + save_encrypt_mode + "] => " + encryptedValue );
								
								tField.setPreviousValue(encryptedValue);
								
								PARAM_VALUE = encryptedValue;
							}else{
								log.debug("<<< Form.setAllFieldsValue - " + PARAM_NAME + " : value not changed => " + PARAM_VALUE);
							}
						}else{
							log.debug("<<< Form.setAllFieldsValue - " + PARAM_NAME + " = '{" + StringUtilities.repeat("*", PARAM_VALUE.length()) + "}'");							
						}

					}else{
						
						log.debug("<<< Form.setAllFieldsValue - " + PARAM_NAME + " = '" + PARAM_VALUE + "'");
					}
					
	
					// setFieldValue reports whether the value changed; one changed field is enough
					// to mark the row modified below.
					if (tField.setFieldValue(PARAM_VALUE)){
						bSomethingHasChanged = true;
					}
				}
				
				
			} catch (FormatException e){
				// Format errors use the translated MSG_FORM_INVALID_FORMAT message, filled with
				// the field label, the expected format and the rejected value.
				log.error("Form.setAllFieldsValue [" + PARAM_NAME + "] - FORMAT_EXCEPTION : '" + e.getMessage() + "'", e);
				if (!StringUtilities.getNString(errorMessage).equals("")) errorMessage += "\n";
				errorMessage += "'" + StringUtilities.replaceParametersInExpression(session.getTranslation("MSG_FORM_INVALID_FORMAT"), new String[]{label, e.getFormat(), e.getValue()}) + "'";
			
			}catch (Exception e) {
				log.error("Form.setAllFieldsValue [" + PARAM_NAME + "] - EXCEPTION : '" + e.getMessage() + "'", e);
				if (!StringUtilities.getNString(errorMessage).equals("")) errorMessage += "\n";
				errorMessage += "'" + e.getMessage() + "'";
			} 
			// Reset so that an error raised before the next field's name is assigned is not logged
			// under this field's name.
			PARAM_NAME = "???";
		}

		if (bSomethingHasChanged){
			setModifiedState();
			
		}

		
		String detailID = "";
		Detail detail = null;
		// Details are visited in vDetailsID order; only included ones that are read-write and
		// accessible read-write to the session user read the request.
		for (int i=0; i<vDetailsID.size(); i++){
			detailID = vDetailsID.get(i);
			detail = hsDetails.get(detailID);

			if (detail == null){
				log.error("<<<< Form.setAllFieldsValue - detail[" + i + "][" + detailID + "] is null ");

			}else{
				if (detail.isIncluded() && detail.isDetailRW() && session.hasWebFormAccessRW(request, detail)){
					detail.setAllFieldsValue(request);
				}else{
					log.debug("<<<< Form.setAllFieldsValue - detail[" + i + "][" + detailID + "] no calling to setAllFieldsValue.");
				}
			}
		}	
		
		return bSomethingHasChanged;
	}

		 @Override
		 public void select(HttpServletRequest request) throws Exception{
			    RequestManager rm = new RequestManager(request);
			    
				String PARAM_VALUE = rm.getParameter("ID");
				
				log.debug("<<<< Form.select - ID = '" + PARAM_VALUE + "'");
			
				loadListFromDB();
							
				loadFromDB(StringUtilities.parseString(PARAM_VALUE, sepPK_VAL));
				
			}
		 
		public String getValueForFileField(final String PARAM_NAME) throws Exception{
			return getFieldValue(PARAM_NAME);
		}

	  	
		/**
		 * Returns the row ID from the manager; add gives -1 special handling for an opener list.
		 */
		public int insertTRow(final WebFormDBManager manager, Connection threadCon) throws Exception {
			return manager.insertRow(this, tRow, threadCon);
		}
		
	  	public boolean add(HttpServletRequest request) throws Exception {
	  		return add(request, true);
	  	}			  

	  	
		public boolean add(HttpServletRequest request, final boolean bRefreshFromRequest) throws Exception {
			return add(request, bRefreshFromRequest, null);
		}	
		
		/**
		 * Inserts the NEW row. When threadCon is null this method opens its own connection and
		 * commits, rolls back and closes it. A passed connection is left for the caller to commit
		 * or roll back, except that preSave returning false never commits either way. Request
		 * errors stop the method before any connection is taken. Any Throwable ends in false with
		 * a translated errorMessage.
		 */
		public boolean add(final HttpServletRequest request, final boolean bRefreshFromRequest, Connection threadCon) throws Exception {
			errorMessage = "";
			final IGenericUserSession session = SessionManager.getInstance().getSession(request);
			final String UPPER = session==null?"":session.getLanguage();
			HttpServletResponse response = (HttpServletResponse) ThreadLocalHashtable.getInstance().get("response");
	
			WebFormDBManager manager = new WebFormDBManager(connect_id, UPPER, ID, session);
			boolean bIsTransaction = false;
			
			try {
				if (bRefreshFromRequest){
					setAllFieldsValue(request);
				}
	
				// Errors collected by setAllFieldsValue abort the insert before anything touches
				// the database.
				if (!StringUtilities.getNString(errorMessage).equals("")){
					return false;
				}
								
				// own connection => own transaction
				if (threadCon == null){
					threadCon = manager.getConnection(); 
					bIsTransaction = true;
				}

		
				// preSave returning false cancels the insert; an own connection is closed without
				// commit or rollback.
				if (preSave(true, request, threadCon)){
				
					int rowID = insertTRow(manager, threadCon);

					
					// With row ID -1 and a StandardList opener (this form's or its manager's), a
					// copy of the list's base row is filled by matching field IDs and appended, so
					// the list shows the new record. It also becomes the opener row on the manager
					// when there is one, else on this form.
					if (rowID == -1) {	
		    			WebForm wfOpener = getWebFormOpener();
		    			if (wfOpener == null && getManager() != null){
		    				wfOpener = ((WebForm)getManager()).getWebFormOpener();					    			
		    			}
		    			
		    			if ((wfOpener != null) && (wfOpener instanceof StandardList)){
		    				
		    				log.debug("<<<< Form.add - add a new row with form data into list opener");
		    				StandardList listOpener = (StandardList) wfOpener;
		    				TRow newRow = listOpener.getTTable().duplicateBaseRow();
		    				
		    				for(int i=0; i<newRow.fields.length; i++){
		    					String listFieldID = newRow.getField(i).getID();
		    					Field f = getTRow().getField(listFieldID);
		    					if (f != null){
		    						newRow.getField(i).setValue(f.getValue());
		    					}
		    				}
		    				listOpener.getTTable().getVRow().add(newRow);
		    				if(getManager() != null){
		    					((WebForm)getManager()).setRowOpener(newRow);
		    				}else{
		    					rowOpener = newRow;
		    				}
	
		    			}
					
					}
					
					// Details are saved after the insert, then postSave and postInitForm run, all
					// before the commit, so they share the transaction.
					saveDetailsToDB(threadCon);
		
					postSave(true, request, threadCon);
					
					postInitForm(true, request); 
	
					if (bIsTransaction)
						manager.commit(threadCon);
					
					postCommit(true, request); 
					
					if (isFormList())
						loadListFromDB();
					
	
					// The reload reuses threadCon, which stays open after the commit of an own
					// transaction.
					if (bReloadAfterSave){
						loadFromDB(threadCon);
						
						postTreatment(false, request, response);
					}
					
				}else{
					if (bIsTransaction)
						manager.closeConnection(threadCon);
					return false;
				}
	
				// Included details are reloaded on every successful insert, even without
				// bReloadAfterSave.
				loadDetailsIncluded(request, response, threadCon);
	
				if (bIsTransaction)
					manager.closeConnection(threadCon);
				return true;
	
			}  catch (Throwable e) {
				try{
					if (bIsTransaction)
						manager.rollback(threadCon);
					
					String strErrorMsg = StringUtilities.getEString(e.getMessage(), ".");
					
					log.error("Form.add - EXCEPTION : '" + strErrorMsg + "'", e);
					if (session != null)
						errorMessage = session.getTranslation(strErrorMsg);
					else
						errorMessage = strErrorMsg;
								
					
				}finally{
					if (bIsTransaction)
						manager.closeConnection(threadCon);
				}
				return false;
			}
		}
	
	
		@Override
		public boolean save(HttpServletRequest request) throws Exception {
			return save(request, true, null);
	
		}

		@Override
		public boolean save(final HttpServletRequest request, final boolean bRefreshFromRequest, Connection threadCon) throws Exception {
			
			try{
		
		        boolean bAddNew = tRow.getRowState().equals("NEW");
				if (bAddNew){
		        	return add(request, bRefreshFromRequest, threadCon);
		        }
				 
				errorMessage = "";
				final IGenericUserSession session = SessionManager.getInstance().getSession(request);
				final String UPPER = session==null?"":session.getLanguage();
		
				WebFormDBManager manager = new WebFormDBManager(connect_id, UPPER, ID, session);
				boolean bIsTransaction = false;
				try {
					if (bRefreshFromRequest){
						setAllFieldsValue(request);
					}
					
					if (!StringUtilities.getNString(errorMessage).equals("")) {
						return false;
					}
					
					// own connection => own transaction
					if (threadCon == null){
						threadCon = manager.getConnection(); 
						bIsTransaction = true;
					}
				
					// Unlike add, details are saved before preSave and before the main row.
					saveDetailsToDB(threadCon);
		
					if (preSave(false, request, threadCon)){ 
						boolean rowModified = tRow.getRowState().equals("MODIFIED");
						
						if (rowModified){
		
							int rsCount = update(request, threadCon);
							// Zero or negative update counts count as not modified, so the method
							// returns false after committing even though the details were saved.
							if (rsCount <= 0) rowModified = false;
							
			    			// A count of -1 copies form values into the opener list row by
			    			// matching field IDs. The opener and the row come from this form or,
			    			// when the form has no opener, from its manager.
			    			if (rsCount == -1){
								TRow rowOpener = getRowOpener();
								WebForm wfOpener = getWebFormOpener();					    			
			    				if (wfOpener == null){
			    					if (getManager() != null){
			    						wfOpener = ((WebForm)getManager()).getWebFormOpener();
			    						if (rowOpener == null)
			    							rowOpener = ((WebForm)getManager()).getRowOpener();
			    					}
			    				}
		
			    				if ((wfOpener != null) && (wfOpener instanceof StandardList) && (rowOpener != null)){
			    					log.debug("<<<< Form.save - save form data into row opener");
			    					for(int i=0; i<rowOpener.fields.length; i++){
			    						String listFieldID = rowOpener.getField(i).getID();
			    						Field f = getTRow().getField(listFieldID);
			    						if (f != null){
				    						rowOpener.getField(i).setValue(f.getValue());
			    						}
			    					}
			    				}		
							}
						}
						
			            postSave(false, request, threadCon);
						
					    postInitForm(false, request); 
						
						if (bIsTransaction)
							manager.commit(threadCon);
						
						postCommit(false, request);
		
						if (rowModified){
							if (isFormList())
								loadListFromDB();	
			            
							if (bReloadAfterSave){
								// This reload opens a connection of its own through the
								// no-argument loadFromDB, unlike add, which reuses threadCon.
								loadFromDB(); 
								
								postTreatment(false, request, (HttpServletResponse)ThreadLocalHashtable.getInstance().get("response"));
							}
							
						}else{
							// no row was updated
							if (bIsTransaction)
								manager.closeConnection(threadCon);
							return false;
						}
						
					}else{
						// An own connection is rolled back directly on the JDBC connection before
						// it is closed.
						if (bIsTransaction){
							threadCon.rollback();
							manager.closeConnection(threadCon);
						}
						return false;
					}
					
					if (bIsTransaction)
						manager.closeConnection(threadCon);
					return true;
		
				}  catch (Throwable e) {
					try{
						if (bIsTransaction)
							manager.rollback(threadCon, e);
						
						String strErrMsg = e.getMessage();
						log.error("Form.save - EXCEPTION : '" + strErrMsg + "'", e);
						
						if (session != null)
							errorMessage = session.getTranslation(strErrMsg);
						else
							errorMessage = strErrMsg;
					}finally{
						if (bIsTransaction)
							manager.closeConnection(threadCon);
					}
					
					
					return false;
				}
			}finally{
				if (!StringUtilities.stringToBoolean((String)getCustomObjectParams("SAVE.VALIDATE_MANDATORY_FIELDS"), true)){
					if (StringUtilities.stringToBoolean((String) getCustomObjectParams("DISPLAY_FIELD_ERROR")))
						valid = (checkMandatoryFields() == 0);
				}
			}
		}
	  	
			/**
			 * Marks each visible field valid or invalid and returns the invalid count. A non-empty
			 * value is always valid, and an empty mandatory field is invalid. An empty optional
			 * field with MANDATORY_IF "MASTER=VALUE" is invalid when the master field equals
			 * VALUE; "#NOT_NULL#" means the master is non-empty and "#NULL#" means it is empty.
			 * Example: "TYPE=B" with TYPE "B" and this field empty adds 1.
			 */
			public int checkMandatoryFields(){
				log.debug("<<<< Form.checkMandatoryFields ...");
				int errCount = 0;
				for (int i=0; i<baseRow.getFields().length; i++) {
					Field tField = tRow.getField(i);
					
					if(tField.isVisible() && tField.isVisible(this, tRow)){
		
						boolean isValid = true;
							
						if (tField.getValue().equals("")){ 
							if(!tField.isMandatory()){
								if (!tField.getMandatoryIf().equals("")){
									String[] values = tField.getMandatoryIf().split("=");
									String masterFieldID = values[0];
									Field tField_master = tRow.getField(masterFieldID);
									String tField_masterValue = values[1];
									log.debug("<<<< Form.checkMandatoryFields (" + tField.getID() + ") is mandatory if " + tField.getMandatoryIf());
									
									// An unknown master field leaves the field valid.
									if ((tField_master != null)){

										String fieldValue = tField_master.getValue();
									
										log.debug("<<<< Form.checkMandatoryFields (" + tField.getID() + ") fieldToCheck(" + tField_master.getID() + ").value = '" + fieldValue + "'");

										if (tField_masterValue.equals("#NOT_NULL#")){ 
											if (!fieldValue.equals("")) isValid = false;
	
										}else if (tField_masterValue.equals("#NULL#")){ 
											if (fieldValue.equals("")) isValid = false;
	
										}else{
											if (tField_masterValue.equals(fieldValue)) isValid = false;
										}

									}
									
								}
								
							}else{
								isValid = false;
							}
						}
	
						tField.setValid(isValid);
						
						if (!isValid)
							errCount++;
					}
				}
				return errCount;
			}
		
		/**
		 * Delegates the UPDATE to WebFormDBManager.saveForm and returns its row count, which save
		 * reads (-1 and counts of zero or less are handled specially).
		 */
		public int update(HttpServletRequest request, Connection threadCon) throws Exception {
		
			log.debug("<<<< Form.update ...");
			
			final IGenericUserSession session = SessionManager.getInstance().getSession(request);
			final String UPPER = session==null?"":session.getLanguage();
		
			WebFormDBManager manager = new WebFormDBManager(connect_id, UPPER, ID, session); 
		
			int modifiedRows = manager.saveForm(this, threadCon);
			
			log.debug("<<<< Form.update - rc = " + modifiedRows);
		
			return modifiedRows;
		}


	
	public boolean preSave(HttpServletRequest request, Connection threadCon) throws Exception{
		return preSave(false, request, threadCon);
	}
	public void postSave(HttpServletRequest request, Connection threadCon) throws Throwable {
		postSave(false, request, threadCon);
	}
		
  	
	/**
	 * For an existing row, every tRow field is passed to saveFieldFileAs, so each must be a
	 * FieldDB or the cast fails. A new row skips this step. The row then returns to UNCHANGED and
	 * details get their post-save step on the same connection.
	 */
	public void postSave(boolean bNewRow, HttpServletRequest request, Connection threadCon) throws Throwable{
			log.debug("<<< Form("+ID+").postSave("+bNewRow+")... ");
			
			if (!bNewRow){
				final IGenericUserSession session = SessionManager.getInstance().getSession(request);
				final String UPPER = session==null?"":session.getLanguage();
		
				WebFormDBManager manager = new WebFormDBManager(connect_id, UPPER, ID, session);
								
				for (int i=0; i<tRow.getFields().length; i++) {
					FieldDB tField = (FieldDB)tRow.getFields()[i];				
					manager.saveFieldFileAs(tField, tRow, this, threadCon);
				}
			}
			
			tRow.setRowState("UNCHANGED");
			
			postSaveDetailsToDB(threadCon);
			
			
		}

	
	
		public void saveDetailsToDB() throws Exception {
	    
			saveDetailsToDB(null);
		
		}
		
		public void saveDetailsToDB(Connection threadCon) throws Exception {
	    	saveDetailsToDB(getTRow(), threadCon);
		}
		
		/**
		 * Deletes the current record in a connection of its own: preDelete, deletion of details by
		 * the row's PK values, the row delete, postDelete, then commit. Afterwards the form is
		 * reset for a new row and, for list forms, the selector is reloaded. Any failure rolls
		 * back, sets a translated errorMessage and returns false.
		 */
		public boolean delete(HttpServletRequest request) throws Exception{
	
			errorMessage = "";
			final IGenericUserSession session = SessionManager.getInstance().getSession(request);
			final String UPPER = (session!=null)?session.getLanguage(): "";
			
			WebFormDBManager manager = new WebFormDBManager(connect_id, UPPER, ID, session);
			Connection threadCon = null;

			try{
			    threadCon = manager.getConnection();	
				preDelete(getTRow(), request, threadCon);
				
				deleteDetails(request, threadCon, Field.listToArray(tRow.getPkFields()));
	
				executeDelete(manager, tRow, threadCon);
				
				postDelete(getTRow(), request, threadCon);
				
				manager.commit(threadCon);		
				
				loadForNewRow();
				
				if (isFormList())
					loadListFromDB();
				
			}  catch (Throwable e) {	
				try{
			        manager.rollback(threadCon, e);
	
			        log.error("Form.delete - EXCEPTION : '" + e.getMessage() + "'", e);
				
					if (session != null)
						errorMessage = session.getTranslation(e.getMessage());
					else
						errorMessage = e.getMessage();
					
				}finally{
					manager.closeConnection(threadCon);
				}
	             return false;
			}
			manager.closeConnection(threadCon);
			return true;

		}	
		
		 /**
		  * Deletes from the base table only, filtered by the given row's PK fields.
		  */
		 public void executeDelete(WebFormDBManager mgr, TRow f_row, Connection threadCon) throws Throwable{
		    
	
			mgr.executeDelete(getBaseTable(), f_row.getPkFields(), null, null, threadCon);

		 }

	
	
	@Override
	public void process(HttpServletRequest request, HttpServletResponse response) throws Exception {
		RequestManager rm = new RequestManager(request);
			
		log.debug("<<< Form.process - ID : '" + ID + "' - BEGIN ");

		NavigationItem fromItem = null;
		fromItem = (NavigationItem) request.getAttribute("NAVIGATION.FROM_ITEM");
		if (fromItem != null)
			log.debug("<<< Form.process - fromItem : '" + fromItem + "' ");
		
		if ((fromItem != null && (fromItem.getIPage() instanceof LinkDetail || fromItem.getIPage() instanceof SubPage)) || 
			getState().equals("NEW") || 
			getState().equals("MODIFIED")){
			log.debug("<<< Form.process - ne pas recharger les donnees.");
			
		}else{
			loadFromDB();
		}

		for (int i=0; i<baseRow.getFields().length; i++){
			FieldDB baseField = (FieldDB) baseRow.getFields()[i];

			if (baseField.getKind().equals(FieldKind.SELECT)){	
				if (options == null || (options != null && options.isLoadSearchFieldValues())){ 
					baseRow.getFields()[i].setVValue(baseField.loadValues());
				}else{
					log.debug("<<<<< Form(" + ID + ").process - Do not load LOV for base Field [" + baseRow.getFields()[i].getID() + "]");
				}
			}
			
			// The ACTION parameter is the same for each field; it only gates the foreign-field
			// reload below.
			String callAction = StringUtilities.getNString(rm.getParameter("ACTION"));
			if (!callAction.equals("SELECT") && StringUtilities.getNString(caller_field_id).equals(baseField.getID())){			
				if (baseField.getVForeignField().size() > 0){
					if (baseField.isReloadRetrieveFields()){
				        if (fromItem != null) {
				        	StandardList foreignList = (StandardList) fromItem.getIPage();
				        	reloadForeignFieldFromDB(baseField.getID(), foreignList);
				        }else{
				        	log.debug("<<<<< Form(" + ID + ").process - fromItem is null");
				        }	
					}
				}
			}			
			
			// #DBP# base values are evaluated again after the reload into the matching tRow field.
			if (baseRow.getField(i).getValue().startsWith("#DBP#")){
				String dbValue = getDatabaseExpressionValue(baseRow.getField(i).getValue(), tRow);
				tRow.getField(i).setValue(dbValue);
			}			
						
		}

		log.debug("<<< Form.process - ID : '" + ID + "' - END ");
	}
	
	/**
	 * Opens the foreign list of a field and prepares it to show the matching records. The list
	 * gets this form as opener and its retrieve fields, and list fields are seeded from form
	 * values where source mappings exist. Popup mode, the extra where clause and its parameters
	 * from current form values are applied. When the caller field has a value, the list is
	 * filtered to the record matching the form's foreign values; otherwise it loads only if
	 * startLoading is set.
	 */
	public StandardList openForeignList(String callerFieldId, HttpServletRequest request, HttpServletResponse response) throws Throwable {
	
		setCaller_field_id(callerFieldId);
		FieldDB callerField = (FieldDB) getBaseRow().getField(callerFieldId);
		FieldDB currentTField = (FieldDB) getTRow().getField(callerFieldId);
		
		String foreignIdList = callerField.getForeignIdList();		
		log.debug("<<<< Form.openForeignList - foreignIdList = '" + foreignIdList + "'");
		
		StandardList f_sl = ListServlet.loadList(foreignIdList, request, response, true, this);	
		
		f_sl.setWebFormOpener(this);
		f_sl.setCaller_field_id(callerFieldId);		
		
		f_sl.retrieveFields(getTRow());

		if (callerField.getVForeignSourceRetrieveField() != null){
			for (RetrieveField rf: callerField.getVForeignSourceRetrieveField()){
				
				String foreignField = rf.getID();
				String sourceField = rf.getSource_id_field();
				
				// A mapping whose form or list field is missing is logged and skipped, so one bad
				// mapping does not stop the list from opening.
				try{
					String foreignFieldValue = getTRow().getField(foreignField).getValue();
					Field list_field = f_sl.getBaseRow().getField(sourceField);
					list_field.setValue(foreignFieldValue);
					list_field.setInitialValue(foreignFieldValue);
					list_field.setDefaultValue(foreignFieldValue);
				}catch(Throwable t){
					log.debug("<<<< Form.openForeignList[" + foreignIdList + "] from [" + callerField.getID() + "] - error when set value of '" + sourceField + "' from '" + foreignField + "'");
					
				}
				
				
			}
		}
		
		if (callerField.isForeignListPopup()){
			f_sl.setFirstInPopup(true);
			f_sl.setInPopup(true);
		}else{
			f_sl.setInPopup(isInPopup());
		}
		
		String suppl_whereClause = StringUtilities.getNString(callerField.getForeignList_whereClause());
		String searchFieldWhereClause = "";

		if (!suppl_whereClause.equals("")){
			log.debug("<<<< Form.openForeignList - supplWhereClause_FL => '" + suppl_whereClause + "'");
			f_sl.setSupplWhereClause(suppl_whereClause);
		}	
		
		for (int i=0; i< callerField.getVForeignList_whereClauseFields().size(); i++){
			Field paramField = callerField.getVForeignList_whereClauseFields().get(i);

			// Each where-clause parameter takes the current form value, and the list's base field
			// of the same ID takes it too, when that field exists.
			if (!paramField.getID().equals("")){			
				String paramValue = getFieldValue(paramField.getID());
				log.debug("<<<< Form.openForeignList - supplWhereClause_FL-param[" + paramField.getID() + "] = '" + ID + "' - value = '" + paramValue + "'");

				paramField.setValue(paramValue);
				if (f_sl.getBaseRow().getField(paramField.getID()) != null) f_sl.getBaseRow().getField(paramField.getID()).setValue(paramValue);
				
			}								
		}
		f_sl.setVSupplFieldParam(callerField.getVForeignList_whereClauseFields());
		
		log.debug("<<<< Form.openForeignList - callerField.getValue() = '" + currentTField.getValue() + "'");

		if (!currentTField.getValue().equals("")){
			List<Field> vSearchFieldParam = new ArrayList();
			
			List<Field> pkFields = f_sl.getTTable().getBaseRow().getPkFields();
			if (pkFields.size() == 0){
				log.debug("<<< Form.openForeignList - no PK defined for list '" + f_sl.getID() + "' ");
			}else {
				
				// Every list PK adds " AND PK = ? " bound to the form field mapped to it. Example:
				// list PK CUST_ID mapped from form field CUSTOMER gives " AND CUST_ID = ? " with
				// CUSTOMER's value; when several mappings match, the last one wins.
				for (Field fpk: pkFields){
					
					Field matchingGoodField=null;
					for (int j=0; j<callerField.getVForeignField().size(); j++){
						ForeignField ff = callerField.getVForeignField().get(j);
						if (ff.getList_PkField().equals(fpk.getID())){
							matchingGoodField = getTRow().getField(ff.getID()); 
						}
					}
					
					if (matchingGoodField != null){
						log.debug("<<< Form.openForeignList(" + f_sl.getID() + ") - retrieve matching pk field '" + fpk.getID() + "'");
						Field newFpk = Field.clone(fpk);					
						newFpk.setValue(matchingGoodField.getValue());
						searchFieldWhereClause += " AND " + fpk.getID() + " = ? ";

						vSearchFieldParam.add(newFpk);	
					}else{
						log.error("<<< Form.openForeignList(" + f_sl.getID() + ") - cannot retrieve matching pk field '" + fpk.getID() + "' !");
					}
				}
			}
			
			f_sl.setSearchFieldWhereClause(searchFieldWhereClause);
			f_sl.setVSearchFieldParam(vSearchFieldParam);
			f_sl.loadFromDB();
			
			log.debug("<<<< Form.openForeignList : loadFromDB - End");

		}else{
			if (f_sl.isStartLoading())
				f_sl.loadFromDB();
		}
		
		f_sl.postTreatment(true, request, response);
		
		return f_sl;
	}

	/**
	 * Empty hook that subclasses can use to adjust a list before it opens.
	 */
	public void initForOpeningList(StandardList list, HttpServletRequest request) throws Exception{
	}
	
	/**
	 * Reselects the foreign record for a form field after returning from its list. Each list PK
	 * takes the value of the form field mapped to it, and a missing mapping stops the reload. The
	 * first filtered row then supplies the label field's value for f_fieldID and each foreign
	 * field's value. The list's base PK fields keep the values set here. Errors go to
	 * errorMessage.
	 */
	public void reloadForeignFieldFromDB(final String f_fieldID, StandardList f_sl){
		log.debug("<<< Form.reloadForeignFieldFromDB(" + ID + ") - BEGIN ");
		try {
			errorMessage = "";

			// The mappings come from the field named by caller_field_id, which may differ from
			// f_fieldID.
			FieldDB callerField = (FieldDB) getBaseRow().getField(getCaller_field_id());
	

			List<Field> pkFields = f_sl.getTTable().getBaseRow().getPkFields();
			
			if (pkFields.size() == 0){
				log.debug("<<< Form.reloadForeignFieldFromDB(" + ID + ") - no PK defined for list '" + f_sl.getID() + "' ");
				return;
			}else {
				
				for (Field extField: pkFields){

					Field matchingGoodField=null;
					for (int j=0; j<callerField.getVForeignField().size(); j++){
						ForeignField ff = callerField.getVForeignField().get(j);
						if (ff.getList_PkField().equals(extField.getID())){
							matchingGoodField = getTRow().getField(ff.getID()); 
						}
					}
					
					if (matchingGoodField != null){
						log.debug("<<< Form.reloadForeignFieldFromDB(" + ID + ") - retrieve matching pk field '" + extField.getID() + "'");
						extField.setValue(matchingGoodField.getValue());									
					}else{
						log.error("<<< Form.reloadForeignFieldFromDB(" + ID + ") - cannot retrieve matching pk field '" + extField.getID() + "' !");
						return;
					}
					
				}
			}
			
			f_sl.filterForFields(pkFields);

			// With no matching row only a warning is logged and the form values stay as they are.
			int nbRows = f_sl.getTTable().getVRow().size(); 
			if (nbRows == 0)
				log.warn("<<< Form.reloadForeignFieldFromDB(" + ID + ") - cannot reselect foreign record !");
			else{
				TRow foreignRow = f_sl.getTTable().getVRow().get(0);
				FieldDB baseField = (FieldDB) getBaseRow().getField(f_fieldID);
				FieldDB currentTField = (FieldDB) getTRow().getField(f_fieldID);


				if (!baseField.getForeignList_labelField().equals("")){ 
					Field foreignField = foreignRow.getField(baseField.getForeignList_labelField()); 
					currentTField.setValue(foreignField.getValue());
				}else{
					log.debug("<<< Form.reloadForeignFieldFromDB(" + ID + ") - no foreignList_labelField defined");
				}

				
				for (ForeignField ff: baseField.getVForeignField()){
					FieldDB foreignField = (FieldDB) getTRow().getField(ff.getID());
					
					log.debug("<<< Form.reloadForeignFieldFromDB(" + ID + ") - set foreign field '" + ff.getID() + "' value for field '" + ff.getList_PkField() + "' of foreign list");
					Field sourceField = foreignRow.getField(ff.getList_PkField()); 
					foreignField.setValue(sourceField.getValue());
				}
			}
						

		 } catch (Exception e) {
			log.error(" Form.loadFromDB - EXCEPTION : '" + e.getMessage() + "'", e);
			errorMessage = e.getMessage();
		 } finally{
			 log.debug("<<< Form.reloadForeignFieldFromDB(" + ID + ") - END ");
			}
					 
	}
	
	/**
	 * Answers an AJAX request by refreshing the form from the request, then reloading the LOV of
	 * every field named in the caller field's LINKED_FIELDS, filtered on current row values. The
	 * result is written as JSON: an array of objects with LINKED_FIELD and LOV, each LOV entry
	 * holding label and value. It always returns null; without a caller field or linked fields
	 * nothing is written.
	 */
	public String filterLinkedFields(HttpServletRequest request, HttpServletResponse response) throws Exception {
		log.debug("<<<<<<<<<<< Form.filterLinkedFields...");
		GenericUserSession session = SessionManager.getInstance().getSession(request);
		
		RequestManager rm = new RequestManager(request);
		this.setAllFieldsValue(request);
		
		String callerField_id = rm.getParameter("CALLER_ID_FIELD");
		
		Field callField = this.getBaseRow().getField(callerField_id);
		
		if(callField == null){
			log.error("<<<<< Form.filterLinkedFields - field(" + callerField_id + ") is null");
			return null;
		}
		
		String strLinkedFields = StringUtilities.getNString((String)callField.getHsCustomObjectParams().get("LINKED_FIELDS"));
		if ("".equals(strLinkedFields)){
			log.error("<<<<< Form.filterLinkedFields - field(" + callerField_id + ").linkedFields is not defined");
			return null;
		}
		
		JSONArray jsonArray = new JSONArray();
		
		// Example: LINKED_FIELDS "CITY,ZIP" writes an array of two objects, one per field, in that
		// order.
		String [] astrLinkedField = strLinkedFields.split(",");	
		for(String linkedField: astrLinkedField) {
			JSONObject fieldJson = new JSONObject();
			fieldJson.put("LINKED_FIELD", linkedField);

			List filterParams = new ArrayList();
			FieldDB linkedFieldDB = (FieldDB) this.getBaseRow().getField(linkedField);
			
			for (int i=0; i< linkedFieldDB.getVFieldParam().size(); i++){
				Field paramField = linkedFieldDB.getVFieldParam().get(i);

				if (!paramField.getID().equals("")){
					Field fv = tRow.getField(paramField.getID());
					// A parameter with no matching row field keeps its previous value.
					if (fv != null){
						String paramValue = fv.getValue();
						paramField.setValue(paramValue);
						
						log.info("<<<< Form.filterLinkedFields - setFieldParam(" + paramField.getID() + ", " + paramValue + ")");
					}else{
						log.info("<<<< Form.filterLinkedFields - setFieldParam - couldn't find row field '" + paramField.getID() + "'");
					}
				}								
			 }
			
			WebFormDBManager manager = new WebFormDBManager(session);
			linkedFieldDB.setVValue(manager.loadValuesForLOV(linkedFieldDB));
			
			JSONArray listJson = new JSONArray();
			for(int i=0; i<linkedFieldDB.getVValue().size(); i++){
				LabelValueBean labelValueBean = linkedFieldDB.getVValue().get(i);
				
				JSONObject lbJson = new JSONObject();
				lbJson.put("label", labelValueBean.getLabel());
				lbJson.put("value", labelValueBean.getValue());
				
				listJson.put(lbJson);
			}

			fieldJson.put("LOV", listJson);
			
			
			jsonArray.put(fieldJson);
		}
		
		
		
		String json = jsonArray.toString();
		
		response.setContentType("application/json;charset=UTF-8");
		
		log.debug("<<<<< Form.filterLinkedFields => '" + json + "'");
		
		response.getWriter().write(json);
		response.getWriter().flush();
		
		return null;
	}	
	
	@Override
	public Field[] processReportData(final String reportID, List<Field[]> vReport) throws Exception {
		
		if (reportID.equals("FORM_LIST") ){
			HttpServletRequest request = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");
			final IGenericUserSession session = SessionManager.getInstance().getSession(request);
			final String UPPER = session==null?"":session.getLanguage();	
			WebFormDBManager manager= new WebFormDBManager(connect_id, UPPER, ID, session); 
			
			for (LabelValueBean labelValue: vListForm) {
				
				Form f = new Form();
				f.copyProperties(this);
				
				f.setBaseRow(new TRow(Field.clone(baseRow.getFields())));
				f.setTRow(new TRow(Field.clone(baseRow.getFields())));
				f.setPkValues(StringUtilities.parseString(labelValue.getValue(), "@"));	
				manager.fillForm(f );
				
				vReport.add(f.getTRow().getFields());
		    }	
		}else {
			vReport.add(getTRow().getFields());
		}

		return baseRow.getFields();
	}

	@Override
	public Report createReportObject(String reportID, Field[] fields, List vTField, String rTitle, Footer rFooter, String subTitle, IGenericUserSession session, String dest) throws Exception {
		String title =  StringUtilities.getNString(ApplicationProperties.getProperty("TITLE"), "[Titre de l'application]");
		
		GenericFormReport glReport = null;
		if(reportID.equals("FORM_LIST")){
			glReport = new GenericFormListReport(title, rTitle ,  fields , vTField , subTitle, dest);
		}else{
			glReport = new GenericFormReport(title, rTitle ,  fields , (Field[])vTField.get(0) , subTitle, dest);
		}
		
		glReport.setSubTitle(getLabel());
		glReport.setSubTitle2(StringUtilities.getNString(getSubLabel()));
		glReport.setFooter(rFooter);
		
		return glReport;
	}
	
	
	  /**
	   * Returns null when the row has no field with this ID; any exception becomes a not-found
	   * exception.
	   */
	  public String getNFieldValue(final String field) throws Exception{
	  	try{
			Field tField = tRow.getField(field);
			return (tField != null)? tField.getValue() : null;

		}  catch (Exception e){
	  		throw new Exception("Form.getFieldValue - [" + field + "] not found.");
	  	}
	  }
	  
	  /**
	   * Unlike getNFieldValue, a missing field ends in an exception.
	   */
	  public String getFieldValue(String field) throws Exception {
		  try {
			return tRow.getField(field).getValue();
		} catch (Exception e) {
			throw new Exception("Form.getFieldValue - [" + field + "] not found.");
	  	}
	  }
	  
	/**
	 * Returns the changed flag from Field.setFieldValue; a missing field ends in an exception.
	 */
	public boolean setFieldValue(final String field, final String value) throws Exception{
		try{
			return tRow.getField(field).setFieldValue(value);

		}  catch (Exception e){
	  		throw new Exception("Form.setFieldValue - [" + field + "] not found.");
	  	}
	}
	

	@Override
	public TRow getRowData() throws Exception{
		return tRow;
	}
	
	/**
	 * Falls back to "UNCHANGED" when there is no row, for example after finalize.
	 */
	@Override
	public String getState(){
		if (tRow != null)
			return tRow.getRowState();
		else
			return "UNCHANGED";
	}
	
	public void setModifiedState() {
		tRow.setModifiedState();
	}
	
	
	/**
	 * Example: label "Client" gives "Client : "; an empty or null label gives "".
	 */
	public String getLabelForTitleField(){
		if (StringUtilities.getNString(labelTitleField).equals(""))
			return "";
		else
			return  labelTitleField + " : ";
	}
	  
	/**
	 * Builds an SQL expression joining the title columns with a literal space. Example: separator
	 * "||" and titles NAME and FIRST give "NAME||' '||FIRST". Exceptions are swallowed, so the
	 * string built so far is returned.
	 */
	public String getColumnForTitleField(final String sep){
		String strOptionLabel = "";
		int i=0;

		try{
			while(i<vTitleField.size()){

				String fieldID = vTitleField.get(i);
				if (i != 0)	strOptionLabel += sep+"' '"+sep;

				strOptionLabel += Field.getFieldById(fieldID, baseRow.getFields()).getName();
				i++;
			}
		}catch(Exception e){
		}

		return strOptionLabel;
	}

	
	public String getValueForTitleField(){
		String strOptionValeur = "";
		int i=0;

		try{
			while(i<vTitleField.size()){
				String fieldID = vTitleField.get(i);
				if (i != 0)	strOptionValeur += " ";

				strOptionValeur += tRow.getField(fieldID).getValue();
				i++;
			}
		}catch(Exception e){
		}

		return strOptionValeur;
	}


	
  /**
   * Builds an SQL expression joining the PK column names, each followed by a space, with a literal
   * "@", so list values split like sepPK_VAL. Example: "ID ||'@'||CODE ".
   */
  public String getColumnForPkField(final String sep){
      String strOptionLabel = "";
      int i=0;
      
      try{
      	while(i<baseRow.getPkFields().size()){
      		Field field = baseRow.getPkFields().get(i);
      		if (i != 0){
      				strOptionLabel += sep+"'@'"+sep;
      		}

      		strOptionLabel += field.getName() + " ";
      		i++;
      	}
      }catch(Exception e){
      }

      return strOptionLabel;
  }
  
	/**
	 * Joins the current PK values with sepPK_VAL, for example "12@A", the format that select and
	 * processReportData split.
	 */
	public String getValueForPkField(){
		String strOptionValeur = "";
		int i=0;

		try{
			while(i<tRow.getPkFields().size()){
				Field field = tRow.getPkFields().get(i);
				if (i != 0){
					strOptionValeur += sepPK_VAL;   
				}
				strOptionValeur += field.getValue();
				i++;
			}

		}catch(Exception e){
		}

		return strOptionValeur;
	}

	
	@Override
	public void exportToXml(GenXml xmlGen) throws Exception {
		xmlGen.addContentTag(getID() + ".__NR_ROW", "1");
		
		tRow.exportToXml(xmlGen, StringUtilities.getEString((String)getCustomObjectParams("CUSTOM_ID"), ID), baseRow.getFields());
		
		for (Enumeration e = hsLinkDetails.elements(); e.hasMoreElements();) {
			((LinkDetail) e.nextElement()).exportToXml(xmlGen);
		}
	}

	/**
	 * Each detail is reloaded against the current row before its export, so the XML reflects the
	 * database for this record.
	 */
	public void exportToXmlWithDetail(GenXml xmlGen) throws Exception {
		
		exportToXml(xmlGen);
		
		for (int i=0; i<getVDetailsID().size(); i++){
			String detailID = getVDetailsID().get(i);
			Detail detail = getHsDetails().get(detailID);
			detail.loadFromDB(tRow);
			detail.exportToXmlWithDetail(xmlGen);
		}
	}
	

	public TRow getTRow() {
		return tRow;
	}

	public void setTRow(TRow tRow) {
		this.tRow = tRow;
	}

	public boolean isFormList() {
		return bFormList;
	}
	public void setIsFormList(boolean isFormList) {
		this.bFormList = isFormList;
	}

	public boolean isMasterForm() {
		return bMasterForm;
	}
	public void setIsMasterForm(boolean isMasterForm) {
		this.bMasterForm = isMasterForm;
	}

	public List<LabelValueBean> getVListForm() {
		return vListForm;
	}

	public void setVListForm(List<LabelValueBean> vList) {
		this.vListForm = vList;
	}

	@Override
	public TRow getBaseRow() {
		return baseRow;
	}

	public void setBaseRow(TRow baseRow) {
		this.baseRow = baseRow;
	}

	public boolean isFormRW() {
		return bFormRW;
	}
	public void setFormRW(boolean isFormRW) {
		this.bFormRW = isFormRW;
	}
	
	public List<FieldSet> getVFieldSet() {
		return vFieldSet;
	}

	public void setVFieldSet(List<FieldSet> fieldSet) {
		this.vFieldSet = fieldSet;
	}
	

	public boolean loadDetailsIncluded(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return loadDetailsIncluded(request, response, null);
	}
	
	
	/**
	 * Visits every detail key and fetches a missing or unnamed detail from WebFormManager, storing
	 * it back in hsDetails. Each included detail is pre-treated, loaded against tRow on the given
	 * connection and post-treated, and a TListDataDTO for it is appended to the row's list.
	 * Returns false when any load returned false, after still loading the rest.
	 */
	public boolean loadDetailsIncluded(HttpServletRequest request, HttpServletResponse response, Connection threadCon) throws Exception {
		Enumeration e = hsDetails.keys();

		boolean bAllDetailLoadSuccess = true; 
		
		while (e.hasMoreElements()) {
			String detailID = (String) e.nextElement();

			Detail detail = hsDetails.get(detailID);	
			if (detail == null || detail.getID() == null){
				detail = WebFormManager.getDetail(detailID, request, xmlDirectory);
				hsDetails.put(detailID, detail); 
			}
			
			if (detail != null && detail.isIncluded()){
				detail.preDetailTreatment(request, response); 
				
				boolean bDetailLoad = detail.loadFromDB(getTRow(), threadCon);
				if (!bDetailLoad) bAllDetailLoadSuccess = false;
				
			    detail.postTreatment(true, request, response);
							
				if (getTRow().getArrayListDataDTO() == null) getTRow().setArrayListDataDTO(new ArrayList());
				TListDataDTO m = new TListDataDTO(detail);
				getTRow().getArrayListDataDTO().add(m);
			}
		}

		return bAllDetailLoadSuccess;
	}

	/**
	 * Empty hook; subclasses can override it to adjust the form after loading or saving.
	 */
	@Override
	public void postTreatment(boolean bInitFromForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
	}
	

	/**
	 * Default allows every save; a subclass returning false makes add and save return false
	 * without writing the main row.
	 */
	public boolean preSave(boolean bNewRow, HttpServletRequest request, Connection threadCon) throws Exception{
		return true;
	}

	public boolean isAutoActiveSaveForNewRow() {
		return bAutoActiveSaveForNewRow;
	}

	public void setAutoActiveSaveForNewRow(boolean autoActiveSaveForNewRow) {
		this.bAutoActiveSaveForNewRow = autoActiveSaveForNewRow;
	}

}
