/*
 * Holds the rows of a link table tied to a parent form row, built from a DETAIL element of an XML
 * configuration file and persisted through WebFormDBManager. The static loaders parse the file
 * with the session user's criteria and construct one instance per matching DETAIL.
 * setAllFieldsValue turns a request into rows: it rebuilds the row list from a multi-valued
 * request parameter and marks the state MODIFIED when the submitted IDs differ from the stored
 * ones. loadFromDB and saveToDB first copy the parent row's foreign-key values into the base row,
 * then either read the rows matching those keys, or delete them and insert the current ones.
 */
package org.project.trunks.webform;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.connection.WebFormDBManager;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldDB;
import org.project.trunks.data.FieldKind;
import org.project.trunks.exceptions.GeneralException;
import org.project.trunks.filter.ThreadLocalHashtable;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.FileUtilities;
import org.project.trunks.utilities.ListUtil;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.xml.ParseXmlFile;
import org.project.trunks.xml.XmlObject;
import org.xml.sax.InputSource;

public class LinkDetail extends EditList implements IGeneralDataList {

	/**
	 * Relation types accepted in the TYPE attribute; all three read RELATION_FIELD and are handled
	 * the same way by saveOneFieldRelation.
	 */
	public static final String ONE_FIELD_RELATION_TO_ONE 			= "ONE_FIELD_RELATION_TO_ONE";
	public static final String ONE_FIELD_RELATION_TO_N 			= "ONE_FIELD_RELATION_TO_N";
	public static final String ONE_FIELD_RELATION_MULTISELECT 	= "ONE_FIELD_RELATION_MULTISELECT";
	
	private static final Log log = LogFactory.getLog(LinkDetail.class);

	/**
	 * Current state (UNCHANGED / MODIFIED)
	 */
	protected String 							 	state = "UNCHANGED";
	/**
	 * Links from the LINK children, keyed by their 1-based position as a string, so the first LINK
	 * is stored under "1".
	 */
	protected Hashtable<String, Link> 		hsLinks		= new Hashtable<String, Link>();	
	protected boolean 							 	bIncluded = false;
	protected String									relationType;
	/**
	 * ID of the base-row field that holds each linked ID; stays null when TYPE matches none of the
	 * three constants.
	 */
	protected String									relationFieldId;

	public LinkDetail() {
		super();
	}

	public void finalize() throws Throwable {
		state = null;
		relationType = null;
		relationFieldId = null;
		hsLinks = null;
		super.finalize();
	}
	
	/**
	 * Any exception is logged and stored in errorMessage instead of being thrown, including the
	 * NullPointerException the string switch raises when TYPE is missing, so the object can come
	 * back with initList and the links never run.
	 */
	public LinkDetail( XmlObject xmlObject, HttpServletRequest request) {
		
		super();
		try {

			String sIncluded = xmlObject.getAttributeValue("INCLUDED");
			bIncluded = StringUtilities.stringToBoolean(sIncluded, false);

			relationType = xmlObject.getAttributeValue("TYPE");
			switch (relationType) {
				case ONE_FIELD_RELATION_TO_ONE : 
					relationFieldId = xmlObject.getChildValue("RELATION_FIELD");
					break;
				case ONE_FIELD_RELATION_TO_N : 
					relationFieldId = xmlObject.getChildValue("RELATION_FIELD");
					break;
				case ONE_FIELD_RELATION_MULTISELECT : 
					relationFieldId = xmlObject.getChildValue("RELATION_FIELD");
					break;				
			}
			
			initList(xmlObject, request);
			
			List<XmlObject> vLinks = xmlObject.getChildren("LINK");
			if ( vLinks != null ) {
				for (int ii = 0; ii < vLinks.size(); ii++) {
					XmlObject link = vLinks.get(ii);
					hsLinks.put(""+(ii+1), new Link(	
							link.getID(),
							link.getAttributeValue("LABEL"),
							link.getAttributeValue("TYPE")
					));
				}
			}
		}
		catch (Exception e) {
			log.error(" LinkDetail - EXCEPTION : '" + e.getMessage() +"'");	
			errorMessage = e.getMessage();
		}
	}
	
	/**
	 * Returns the first DETAIL whose ID equals detailName, or null when none does; the path is
	 * resolved against the web application's real root. Any failure, a missing session included,
	 * is rethrown as a plain Exception carrying only the message.
	 */
	public static LinkDetail loadDetail(	String sFileName, 
													String detailName,
													HttpServletRequest request 
													) throws Exception {
		
		List<XmlObject> vConfig =  new ArrayList<XmlObject>();
		ParseXmlFile pParseFile = new ParseXmlFile();
		try {
			String sAppPath = request.getSession().getServletContext().getRealPath("");
			log.debug("<<<<< LinkDetail.loadDetail file = '" + sAppPath +				
					File.separator + sFileName + "'");		

			IGenericUserSession gUser = SessionManager.getInstance().getSession(request);
			
			log.debug("<<<<< LinkDetail.loadDetail detailName = '" + detailName +"'");		
			
			pParseFile.setCriteres(gUser.getCriteria());
			pParseFile.parse(sAppPath + File.separator + sFileName, "DETAIL", vConfig);
			log.debug("<<<<< LinkDetail.loadDetail - count = " + vConfig.size());
			for (XmlObject detail : vConfig) {
				if ( detail.getID().equals(detailName) ) {
					return new LinkDetail(detail, request);
				}
			}				
		}
		catch (Exception e) {
			log.error( "<<<<< LinkDetail.loadDetail - Exception : " + e.getMessage());	
			throw new Exception("LinkDetail.loadDetail : " + e.getMessage() );
		}
		return null;
	}

	/**
	 * Builds one LinkDetail for every DETAIL whose ID appears in vDetailsName, keyed by that ID.
	 * Requested names with no DETAIL are simply absent, and a repeated ID keeps the last one
	 * parsed.
	 */
	public static Hashtable<String, LinkDetail> loadLinkDetails(	String sFileName, 
																			 	List<String> vDetailsName,
																			 	HttpServletRequest request 
																			 	) throws Exception {
		
		List<XmlObject> vConfig =  new ArrayList<XmlObject>();
		try {
			String sAppPath = request.getSession().getServletContext().getRealPath("");
			Hashtable<String, LinkDetail> hLinkDetail = new Hashtable<String, LinkDetail>();
			String sFile = sAppPath +				
					File.separator + sFileName;
			log.debug("<<<<< LinkDetail.loadLinkDetails file = '" + sFile +"'");		


			IGenericUserSession gUser = SessionManager.getInstance().getSession(request);
			
			log.debug("<<<<< LinkDetail.loadLinkDetails vDetailsName = '" + vDetailsName +"'");		
			
			// Unlike loadDetail, the file is parsed from an InputSource built by FileUtilities
			// rather than from the path string.
			InputSource is = FileUtilities.getInputSourceForFile(new File(sFile));
			
			ParseXmlFile pParseFile = new ParseXmlFile();
			pParseFile.setCriteres(gUser.getCriteria());
			pParseFile.parse(is, "DETAIL", vConfig);
			log.debug("<<<<< LinkDetail.loadLinkDetails - count = " + vConfig.size());

			for (XmlObject detail : vConfig) {
				if ( ListUtil.findIn(vDetailsName, detail.getID() )) {
					hLinkDetail.put(detail.getID(), new LinkDetail(detail, request));
				}
			}	
			return hLinkDetail;			
			
		}
		catch (Exception e) {
			log.error( "<<<<< LinkDetail.loadLinkDetails - Exception : " + e.getMessage());	
			throw new Exception("LinkDetail.loadLinkDetails : " + e.getMessage() ); 
		}
	}

	/**
	 * Builds a parameterised insert over every base-row field for the first table name, with the
	 * placeholders in field order; for example fields A and B on table T give " INSERT INTO T(A,
	 * B) VALUES (?, ?)".
	 */
	public String buildInsert()throws Exception {

		Field fields[] = tTable.getBaseRow().getFields();
		
		String sFieldNames = "(";
		String sFieldValues = "(";
		for (int ii = 0; ii < fields.length; ii++) {
			if ( ii != 0 ) {
				sFieldNames += ", ";
				sFieldValues += ", ";
			}
			sFieldNames += fields[ii].getName();
			sFieldValues += "?";
		}
		sFieldNames += ")";
		sFieldValues += ")";

		String sqlRequest = 
						" INSERT INTO " + (String)vTableName.get(0) + sFieldNames + 
		   			   " VALUES " + sFieldValues
		   				;
		return sqlRequest;
	}

	/**
	 * Always throws, as getRowFieldsParameter below does too.
	 */
	public String buildUpdate() throws Exception {
		throw new Exception("LinkDetail has no implementation of 'buildUpdate' method");
	}



	public List<Field> getRowFieldsParameter( TRow row, boolean bIncludeKey ) throws Exception {
		throw new Exception("LinkDetail has no implementation of 'getRowFieldsParameter' method");
	}
	
	/**
	 * Clear current values
	 */
	public void clear() {
		// Blanks both the value and the initial value of each foreign-key field and drops every
		// row; the state field is left as it is.
		errorMessage ="";
		
		for (int ii = 0; ii < tTable.getBaseRow().getFkFields().size(); ii++) {
			Field fieldSource = tTable.getBaseRow().getFkFields().get(ii);
			fieldSource.setValue("");
			fieldSource.setInitialValue("");
		}
		this.getTTable().getVRow().clear();
	}
	
	/**
	 * Copies each source value into the base-row field whose ID is extracted from the source
	 * field's name, also as its initial value. It returns an AND-prefixed clause meant to be
	 * appended to a WHERE: two sources give "AND n1 = ? AND n2 = ? ", using the destination names.
	 * An empty list gives an empty string.
	 */
	protected String setForeignKeyValue(List<Field> vTableFieldSource) throws Exception { 
		String selectWhereClause = "";
		for (Field fieldSource : vTableFieldSource) {
			String fieldId = StringUtilities.getStringExtracted(fieldSource.getName());
			Field fieldDest = tTable.getBaseRow().getField(fieldId);
			fieldDest.setValue(fieldSource.getValue());
			fieldDest.setInitialValue(fieldSource.getValue());
			selectWhereClause += "AND " + fieldDest.getName() + " = ? ";
		}
		return selectWhereClause;
	}
	
	/**
	 * Copies the parent row's values into every foreign-key field of the base row and into the
	 * same field of each existing row, matching by field ID. The clause lists the keys in
	 * getFkFields order, the same list loadFromDB passes as the parameter source, so the two
	 * orders line up.
	 */
	protected String setForeignKeyValue(TRow webFormRow) { 
		String selectWhereClause = "";
		List<Field> fDestFields = tTable.getBaseRow().getFkFields();
		for ( Field field : fDestFields ) {
			Field fieldSource = webFormRow.getField(field.getID());
			field.setValue(fieldSource.getValue());
			tTable.setRowsFieldValue(field.getID(), fieldSource.getValue());
			selectWhereClause += "AND " + field.getName() + " = ? ";
		}
		return selectWhereClause;
	}
	
	public void loadFromDB(TRow pageFormTRow) throws Exception {

		log.debug("<<<<< Detail.loadFromDB - ID = '" + ID + "'");		
		try {

			String vwhereClauseQuery = setForeignKeyValue(pageFormTRow);

			// The request is taken from the thread-local table, so this must run on a thread where
			// that entry was stored; with no user session the language falls back to an empty
			// string.
			HttpServletRequest request = (HttpServletRequest)(ThreadLocalHashtable.getInstance().get("request"));
			
			IGenericUserSession gUser = SessionManager.getInstance().getSession(request);

			String language = gUser == null ? "" : gUser.getLanguage();
			
			WebFormDBManager wfm = new WebFormDBManager(connect_id, language, ID, gUser);
			wfm.fillTable(this, vwhereClauseQuery, tTable.getBaseRow().getFkFields());
		}
		catch (Exception e) {
			log.error("<<<<< LinkDetail.loadFromDB - EXCEPTION : '" + e.getMessage() +"'");	
			errorMessage = e.getMessage();
			// Failures are recorded in errorMessage and rethrown as GeneralException tagged with
			// this detail's ID.
			throw new GeneralException("LinkDetail.loadFromDB [" + ID + "]", e.getMessage());
		}
	}
	
	public void saveToDB( TRow pageFormTRow ) throws Exception {
		// Delegates with a null connection, so the state is reset to UNCHANGED after a save.
		saveToDB(pageFormTRow, null);
	}

	/**
	 * Replace the stored links of the given row when modified
	 * 
	 * @param pageFormTRow
	 * @param connection
	 */
	public void saveToDB( TRow pageFormTRow, Connection connection ) throws Exception {

		log.debug("<<<<< LinkDetail.saveToDB - ID = '" + ID + ""
				+ "' - state = '" + state + "'");

		// Nothing is written while the state is UNCHANGED.
		if ( state.equals("MODIFIED") ) {
			setForeignKeyValue(pageFormTRow);

			String tableName = ((String)vTableName.get(0));

			HttpServletRequest request = (HttpServletRequest)(ThreadLocalHashtable.getInstance().get("request"));
			
			IGenericUserSession gUser = SessionManager.getInstance().getSession(request);

			String language = gUser == null ? "" : gUser.getLanguage();
			WebFormDBManager wfm = new WebFormDBManager(connect_id, language, ID, gUser);
			
			// Stored rows matching the foreign keys are deleted before the current rows are
			// inserted, so the table ends up holding exactly the rows now in memory. Swapping the
			// two calls would remove the rows just inserted, since they carry the same keys.
			wfm.executeDelete(tableName, tTable.getBaseRow().getFkFields(), connection);
			wfm.insertValuesOfTable(this, connection);
			// With a caller-supplied connection the state stays MODIFIED, so a later call writes
			// the rows again.
			if (connection == null) {
				state = "UNCHANGED";
			}
		}
	}

	public boolean setAllFieldsValue(HttpServletRequest request) throws Exception  {
		// All three known types share saveOneFieldRelation; any other type throws, and a null type
		// fails with a NullPointerException.
		if ( relationType.equals(ONE_FIELD_RELATION_TO_N) ) {
			return saveOneFieldRelation(request);
		}
		else if (relationType.equals(ONE_FIELD_RELATION_TO_ONE)) {
			return saveOneFieldRelation(request);
		}		
		else if (relationType.equals(ONE_FIELD_RELATION_MULTISELECT)) {
			return saveOneFieldRelation(request);

		}
		else {
			throw new GeneralException("LinkDetail.setAllFieldsValue", "Relation type [" + relationType + "] not managed");
		}						
	}
	
	public boolean saveOneFieldRelation(HttpServletRequest request) throws Exception  {
		boolean modification = false;

		// The submitted IDs come from the multi-valued parameter named "lov_" plus this detail's
		// ID, joined into one string and split back into a list.
		String lovName = "lov_" + getID();	
		RequestManager requestManager = new RequestManager(request);
		String sNewListId = StringUtilities.stringArrayToString(requestManager.getParameterValues(lovName));
		
		log.debug("<<<<< LinkDetail.saveOneFieldRelation - listID = '" + sNewListId +"'");	

		List<String> vNewIDs = ListUtil.parseString(sNewListId);
		// Compares the relation-field values of the current rows with the submitted IDs. For
		// example, rows holding 3 and 5 against a submission of 5 and 7 differ, so the rows are
		// replaced by two from duplicateBaseRow holding 5 and 7, the state becomes MODIFIED and
		// true is returned. When the lists match, rows and state stay untouched and false is
		// returned.
		boolean isSame = ListUtil.equals(tTable.getFieldValues(relationFieldId), vNewIDs );
		modification = ! (isSame);
		if ( ! (isSame) ) {			
			tTable.getVRow().clear();
			for (String id : vNewIDs) {
				TRow tRow = tTable.duplicateBaseRow();
				Field field = tRow.getField(relationFieldId);
				field.setValue(id);
				tTable.addRow(tRow);
			}	
			setModifiedState();
		}
		return modification;
	} 


	public void process(HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Loads the option values of each SELECT base field, skipping only when options exist and
		// disable loading search field values. Each such field is cast to FieldDB, so every SELECT
		// field here must be one.
		for ( Field field : tTable.getBaseRow().getFields() ) {
			if ( field.getKind().equals(FieldKind.SELECT)) {
				if ( options != null && ! options.isLoadSearchFieldValues() ) {
					log.debug("<<<<< LinkDetail("+ID+").process - Do not load LOV for base Field [" + field.getID() + "]");
				}
				else {
					field.setVValue(((FieldDB)field).loadValues());
				}
			}
		}
	}
	
	public void setModifiedState() {
		this.state = "MODIFIED";
	}

	public Field getRelationField() {
		return tTable.getBaseRow().getField(relationFieldId);
	}

	public String getRelationType() {
		return relationType;
	}
	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}
	public Hashtable<String, Link> getHsLinks() {
		return hsLinks;
	}
	public void setHsLinks(Hashtable<String, Link> hsLinks) {
		this.hsLinks = hsLinks;
	}
	
	public String getState() {
		return state;
	}
	
	public void setState(String state) {
		this.state = state;
	}
	
	public boolean isIncluded() {
		return bIncluded;
	}
	public void setIncluded(boolean bIncluded) {
		this.bIncluded = bIncluded;
	}



}
