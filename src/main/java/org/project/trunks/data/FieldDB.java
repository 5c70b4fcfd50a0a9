package org.project.trunks.data;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.connection.ApplicDBManager;
import org.project.trunks.utilities.LabelValueBean;
import org.project.trunks.utilities.ListUtil;
import org.project.trunks.utilities.StringUtilities;

/**
 * A Field whose list of values is read from a database table: connect_id picks the connection,
 * tableName, optionValue and optionLabel give the source and columns, and the clause fields shape
 * the query. It also holds the foreign-list and retrieve-field settings of the field.
 */
public class FieldDB extends org.project.trunks.data.Field {

	private static final Log log = LogFactory.getLog(FieldDB.class);

	//		<FIELD ID="GENRE" LABEL="Genre" TYPE="STRING" KIND="SELECT" EXPRESSION="" NB_CHAR="20" HELP="" READONLY="FALSE" LABEL_LOV="Genre ...">
	//		<LISTOFVALUES CONNECT_ID="tuto" VALUE="LIBELLE" LABEL="LIBELLE" TABLE="THEME" JOINSTATEMENT="" WHERE="" ORDER_BY=""/>

	protected String connect_id;  	// Connection ID for DB selection within poolBD
	/*  => ARG_LAB.connect_id ou FIELD.connect_id */
	protected String itemChoice;			// ouput type Ni_no
	protected String optionValue;			// name of KEY field into db table
	protected String optionLabel;			// name of LIBELLE field into db table
	protected String tableName;             // database table name
	protected String f_join;             	// database table join
	protected String whereClause;			// SQL WHERE statement (without "WHERE" literal word)
	protected String supplWhereClause;		// Supplementary SQL WHERE statement (without "WHERE" literal word)
	protected String orderByClause;			// SQL ORDER BY statement (without "ORDER BY" literal word)
	protected boolean unique;				// if unicity of dbTable value must be checked while data check
	protected String fieldTable;			// name of table where field info are stored in db
	protected String seqName;  // in case of Oracle DB, name of sequence used for new created items PrimaryKey

	protected String insert_custom_expression; //SQL statement for insert query
	protected String update_custom_expression; //SQL statement for update query
	protected String insert_fields_params; //Needed fields for insert query
	protected String update_fields_params; //Needed fields for update query


	/**
	 * Extra columns selected with each list row, one per attribute, aliased by attribute ID. Both
	 * initializing constructors set this to an empty array. getListOptionAttributes iterates it
	 * without a null check, so it must be non-null before a query is built.
	 */
	protected FieldAttribute[] optionAttributes;

	// if interlinked fields (linked by ID) whose values loaded from tbl field, set field as 'dynamicListOfValues'
	protected boolean bLoadValues;		// this field's  DB table values loaded, if TRUE

	protected boolean bForceReloadValues;
	/**
	 * Written into LINKED_FIELDS with "this" as the attribute ID. When this field acts as the
	 * filtering field of another, linked_attr selects which row attribute getFilteredValues
	 * matches on.
	 */
	protected String linked_field;
	protected String linked_attr;



	protected Hashtable<String,String> hsJoinValues;

	protected List<Field> vFieldParam;

	// vecteur de FieldApplic qui contiendra les defs de Field devant correspondre aux parametres
	// de la condition supplementaire (COND = |TABLE.FIELD:fieldID^...|)
	protected List<Field> vSupplFieldParam;


	//**********************************************************************
	//************  Properties for "foreign list of values" linking : START
	//**********************************************************************
	/**
	 * LES PROPRIETES SUIVANTES SONT RELATIVES A LA LISTE DE VALEURS DE FOREIGN VALUES
	 * Active uniquement si le champ est associe au nom d'un noeud
	 * Donc il n'y a pas besoin de definir de LISTEOFVALUES
	 * par rapport au comportement "FIELD DE TYPE SELECT contenant la liste des valeurs du noeud"
	 */
	/**
	 * LIST OF FOREIGN FIELDS LINKED TO CURRENT INFO NODE :
	 * List of all fields linked to current node which can be linked
	 */
	protected List<ForeignField> vForeignField;	// List of foreign field defs linked to current object
	/**
	 * LIST OF REF INFO NODE FIELDS WHICH CAN BE RETRIEVED :
	 * Attribute which contains the list of info node fields which are not linked to the FIELD_FOREIGN_TABLE
	 * It also contains the list of (convertible) info fields of the FIELD_FOREIGN_TABLE
	 * Those info fields are not linked to the current node,
	 * but they can be retrieved in case of auto-creation
	 * from the panel (to do this, user simply need to check 'create new one'checkbox
	 * before to validate the foreign item creation).
	 * When back to info node, auto-created attr values can be retrieved if necessary.
	 */
	protected List<RetrieveField> vForeignSourceRetrieveField;
	/**
	 * Attribute which contains the list of fields linked to current info node
	 * It also contains the list of fields and info fields of the FIELD_FOREIGN_TABLE
	 * which can be retrieved AND which are linked to the current node.
	 */
	protected List<RetrieveField> vRetrieveField;


	/**
	 * If TRUE, current foreign item must be reseted before eventual next selection.
	 * This happen when a value is ereased by user, before modifying his initial choice or creating a new one.
	 */
	protected boolean isForeignReset;
	/**
	 * If TRUE, current foreign item must be added to FIELD_FOREIGN_TABLE at validating panel,
	 * without asking :
	 *   - if <TRUE> then  the AUTO_CREATE modal question of previous situation
	 * "Add this new item into foreign table (check NO if updating only)?" will NOT be displayed
	 * and automatically "TRUE" will be set, THUS supposing creation is mandatory.
	 * It has a meaning only if a supplementary columns update is expected and
	 *   - if <FALSE> then nothing, or if checkbox checked, item is created. Attention must be paid
	 * to field_foreign.auto_create_on_save property value, which is not active in this case, and
	 * must be set to FALSE or absent; otherwise, item will be created in any cases.
	 */
	protected boolean isForeignDirectAdd;
	/**
	 * The list of foreign node items requested for chosen item selection.
	 * This contains EITHER 'Code;Libelle' if no foreignList_labelField (select fields) has been set,
	 *   OR '|(Code|foreignList_labelField value<~>...);Libelle|' (array field)
	 */
	protected String foreignIdList;
	/**
	 * The 'Label' part of 'Code;Libelle' stored values.
	 */
	protected String foreignList_labelField;
	protected boolean isForeignListPopup;
	protected String fctOpenForeignList;
	protected String fctCallbackSelectForeignList;
	protected String foreignButtonLabel;
	protected String foreignList_whereClause;
	/**
	 * The list of foreign fields needed to compute whereClause.
	 */
	protected List<Field> vForeignList_whereClauseFields;

	protected String pkField_linked; // Primary Key field linked to the recipient
	//**********************************************************************
	//******************* Properties for foreign "list of values" : END
	//**********************************************************************

	protected boolean bReloadRetrieveFields; // if true, must reload root child path from recipient

	protected boolean isGroupByChecked;	// whether stored value must be converted, to include several db values associated to one LOV option

	/**
	 * Starts every list empty except vForeignSourceRetrieveField, which stays null, so readers of
	 * that list must check for null.
	 */
	public FieldDB() {
		super();
		optionAttributes = new FieldAttribute[0];
		hsJoinValues = new Hashtable<String, String>();
		vFieldParam = new ArrayList<Field>();
		vSupplFieldParam = new ArrayList<Field>();
		vForeignField = new ArrayList<ForeignField>();
		vForeignSourceRetrieveField = null;
		vRetrieveField = new ArrayList<RetrieveField>();
		vForeignList_whereClauseFields = new ArrayList<Field>();
	}

	/**
	 * Initializes none of the lists or optionAttributes itself.
	 */
	public FieldDB(String id, FieldType fieldType, String txt) {
		super(id, fieldType, txt);
	}

	/**
	 * Instanciation a partir de la definition d'un champs
	 * Attention, cela instancie des tableaux 'optionAttributes' et 'hsJoinValues' VIDES
	 */
	public FieldDB (String id, String label, String textr) {
		this.ID = id;
		this.label = id;
		this.name = label;
		this.value = StringUtilities.getNString(textr);
		// Only these four members are initialized here; vForeignField, vRetrieveField and
		// vForeignList_whereClauseFields keep their default null.
		this.optionAttributes = new FieldAttribute[0];
		this.hsJoinValues = new Hashtable<String, String>();
		this.vFieldParam = new ArrayList<Field>();
		this.vSupplFieldParam = new ArrayList<Field>();
	}

	@Override
	public void finalize() throws Throwable {
		ID = null;
		fieldTable = null;
		tableName = null;
		connect_id = null;
		itemChoice = null;
		optionValue = null;
		optionLabel = null;
		optionAttributes = null;
		f_join = null;
		hsJoinValues = null;
		whereClause = null;
		supplWhereClause = null;
		orderByClause = null;
		vFieldParam = null;
		vSupplFieldParam = null;
		seqName = null;

		vForeignField = null;
		vForeignSourceRetrieveField = null;
		vRetrieveField = null;
		foreignIdList = null;
		foreignList_labelField = null;
		fctOpenForeignList = null;
		fctCallbackSelectForeignList = null;
		foreignButtonLabel = null;
		foreignList_whereClause = null;
		vForeignList_whereClauseFields = null;

		pkField_linked = null;

		super.finalize();
	}


	/**
	 * Copies the database settings from the argument into this field, and only when the argument
	 * is a FieldDB. super.copyProperties runs in every case. supplWhereClause, unique,
	 * isGroupByChecked, the parameter lists and the foreign-list settings are not taken here.
	 */
	@Override
	public void copyProperties(Field dstField) {
		if (dstField instanceof FieldDB) {
			FieldDB dstFieldDB = (FieldDB) dstField;
			this.connect_id = dstFieldDB.getConnect_id();
			this.tableName = dstFieldDB.getTableName();
			this.optionValue = dstFieldDB.getOptionValue();
			this.optionLabel = dstFieldDB.getOptionLabel();
			this.f_join = dstFieldDB.getF_join();

			// optionAttributes is cloned, hsJoinValues is not copied
			optionAttributes = FieldAttribute.clone(dstFieldDB.getOptionAttributes());
			whereClause = dstFieldDB.getWhereClause();
			orderByClause = dstFieldDB.getOrderByClause();
			itemChoice = dstFieldDB.getItemChoice();
			fieldTable = dstFieldDB.getFieldTable();
			seqName = dstFieldDB.getSeqName();
			bLoadValues = dstFieldDB.isLoadValues();
			bForceReloadValues = dstFieldDB.isForceReloadValues();
			pkField_linked = dstFieldDB.getPkField_linked();

			linked_field = dstFieldDB.getLinked_field();
			linked_attr = dstFieldDB.getLinked_attr();

			insert_custom_expression = dstFieldDB.getInsert_custom_expression();
			insert_fields_params = dstFieldDB.getInsert_fields_params();
			update_custom_expression = dstFieldDB.getUpdate_custom_expression();
			update_fields_params = dstFieldDB.getUpdate_fields_params();
		}
		super.copyProperties(dstField);
	}

	/**
	 * Assigns the foreign-list settings by reference. The lists become shared with srcField, so
	 * adding to or clearing one list changes both fields.
	 */
	public void assignProperties(FieldDB srcField) {
		isForeignReset = srcField.isForeignReset;

		vForeignField = srcField.vForeignField;
		vForeignSourceRetrieveField = srcField.vForeignSourceRetrieveField;
		vRetrieveField = srcField.vRetrieveField;
		foreignIdList = srcField.foreignIdList;
		foreignList_labelField = srcField.foreignList_labelField;
		isForeignDirectAdd = srcField.isForeignDirectAdd;
		bReloadRetrieveFields = srcField.bReloadRetrieveFields;
		isForeignListPopup = srcField.isForeignListPopup;
		fctOpenForeignList = srcField.fctOpenForeignList;
		fctCallbackSelectForeignList = srcField.fctCallbackSelectForeignList;
		foreignButtonLabel = srcField.foreignButtonLabel;
		foreignList_whereClause = srcField.foreignList_whereClause;
		vForeignList_whereClauseFields = srcField.vForeignList_whereClauseFields;
	}

	/**
	 * <P>  Cette fonction retourne un Objet 'LabelValueBean' non relie a une base de donnees.
	 *      Utilise si la balise <LOV ...> n'est pas valuee.
	 */
	@Override
	public LabelValueBean getDummyLabelValueBean() {
		FieldAttribute[] tabFAttr = getOptionAttributes() ;
		int i ;
		if (tabFAttr == null) tabFAttr = new FieldAttribute[0] ;
		LabelValueBean[] atbTabValueBean = new LabelValueBean[tabFAttr.length] ;
		for (i = 0 ; i < tabFAttr.length ; i++)
			atbTabValueBean[i] = new LabelValueBean(tabFAttr[i].getID(), "") ;

		return (new LabelValueBean(getLabelBlankLOV(), StringUtilities.getNString(getValueBlankLOV()), atbTabValueBean)) ;
	}

	/**
	 * <P>  Cette fonction construit la liste des valeurs possibles pour le champ
	 *      en question. LOV pour 'List of Values'.
	 *      Les valeurs sont chargees depuis la table du champ; en cas d'erreur,
	 *      une liste vide est retournee.
	 */
	public List<LabelValueBean> loadValues() {
		try {
			List<LabelValueBean> dbLov = new ArrayList<>();
			if ((kind.equals(FieldKind.SELECT))||(kind.equals(FieldKind.PICK_UP))||(kind.equals(FieldKind.MS_PICK_UP))
					|| kind.equals(FieldKind.RADIOBUTTON) || (kind.equals(FieldKind.CUSTOM))) {
				String dbTable = tableName ;
				if ((dbTable != null) && (dbTable.trim().equals("") == false)) {
					ApplicDBManager dbTool = new ApplicDBManager(connect_id);
					dbLov = dbTool.loadValuesForLOV(this) ;
				}
			}
			return dbLov ;
		}
		catch (Exception exc) {
			log.debug("<<< FieldDB.loadValues - EXCEPTION - : " + exc.getMessage()) ;
			return (new ArrayList<>());
		}
	}

    public String buildQueryLOV() {
    	return buildQueryLOV(false);
    }

    /**
     * Columns come in the order label, value, f_join columns, option attributes; with
     * flagLabelOnly only the label is selected. For example, optionLabel LIBELLE, optionValue ID,
     * table THEME, no attributes and no clauses give "SELECT LIBELLE, ID   FROM THEME".
     */
    public String buildQueryLOV(boolean flagLabelOnly) {
        // collect objects to build query
        String tbName = getTableName() ;
        String optValue = getOptionValue() ;
        String optLabel = getOptionLabel() ;
        String fJoin = getF_join() ;
        String whereCls = getWhereClause() ;

        String supplwhereCls = getSupplWhereClause() ;
        String ordByCls = getOrderByClause() ;

        // f_join yields at most one entry. Each entry is prefixed with ", " and appended to the
        // SELECT column list, not to the FROM part.
        List<String> vFjoin = new ArrayList<String>();
        if (fJoin != null)
        	vFjoin.add(fJoin);
        Iterator<String> iter = vFjoin.iterator();
        String strFjoin = "";
        String ifield;
        while (iter.hasNext()) {
        	ifield = iter.next();
        	strFjoin =  strFjoin + ", " + ifield;
        }

        String query = "";
        if (flagLabelOnly)
        	query = "SELECT " + optLabel;
        else
        	query = "SELECT " + optLabel + ", " + optValue + strFjoin + getListOptionAttributes();
        query += "  FROM " + tbName ;

        // supplWhereClause opens the WHERE when whereClause is blank and is joined with AND
        // otherwise. For example, "A=1" and "B=2" give " WHERE A=1 AND B=2". When both are blank,
        // no WHERE is written.
        boolean bFlagWhere = false;
        if ((whereCls != null) && !whereCls.trim().equals("")){
            query += " WHERE " + whereCls ;
            bFlagWhere = true;
        }
        if ((supplwhereCls != null) && !supplwhereCls.trim().equals("")){
        	if (!bFlagWhere)
                query += " WHERE " + supplwhereCls ;
        	else
                query += " AND " + supplwhereCls ;
        }
        if ((ordByCls != null) && !ordByCls.trim().equals(""))
            query += " ORDER BY " + ordByCls ;

        log.debug("FieldDB.buildQueryLOV - query : '" + query + "'");
        return query;
    }

    /**
     * Always starts with a single space, even with no attributes, so the caller can append it
     * straight after the value column. An attribute named COLOR with ID col yields " , COLOR AS
     * 'col'".
     */
    public String getListOptionAttributes() {
    	String optionAttribute = " ";
    	for (FieldAttribute attr : optionAttributes) {
    		optionAttribute += ", " + attr.getName() + " AS '" + attr.getID() + "'";
    	}
    	return optionAttribute;
    }

    /**
     * Builds LINKED_FIELDS="linkedField=attributeID=linkedAttr;..." from the attributes that
     * declare a linked field, then adds the field-level link with "this" as the ID. For example,
     * CITY/ZIP/CODE plus COUNTRY/ISO gives LINKED_FIELDS="CITY=ZIP=CODE;COUNTRY=this=ISO".
     * linked_attr is concatenated as is, so a null one prints as "null".
     */
    public String linkedFieldsToString() {
    	String linkedFields = "";
    	for (FieldAttribute attr : optionAttributes) {
    		if (!StringUtilities.getNString(attr.getLinkedField()).equals("")){
    			if (!linkedFields.equals(""))
    				linkedFields += ";";
    			linkedFields += attr.getLinkedField() + "=" + attr.getID() + "=" + StringUtilities.getNString(attr.getLinkedAttr());
    		}
    	}

    	if (!StringUtilities.getNString(linked_field).equals("")){
			if (!linkedFields.equals(""))
				linkedFields += ";";
			linkedFields += linked_field + "=this=" + linked_attr;
    	}

    	linkedFields = "LINKED_FIELDS=\"" + linkedFields + "\"";

    	return linkedFields;
    }

    /**
     * Look for the correct fieldProperties attribute for the specified linked field.
     * @param linkedField The linked field id we are looking for.
     * @return The FieldAttribute object declared for linking the linkedField.
     */
    public FieldAttribute getLinkedFieldAttribute(String linkedField){

    	if (optionAttributes != null) {
    		for (int ifld=0; ifld<getOptionAttributes().length; ifld++) {
    			FieldAttribute fieldProperties = getOptionAttributes()[ifld];
    			String linkedFLD = fieldProperties.getLinkedField();
    			if ( (linkedFLD != null) && (linkedFLD.equals(linkedField)) ) {
    				return fieldProperties;
    			}
    		}
    	}
    	return null;
    }

    /**
     * Returns null when no list entry is found for attrValue.
     */
    public String getAttributeValueForGivenValue(String attrName, String attrValue){
    	LabelValueBean lovValue = (LabelValueBean) ListUtil.findObjectIn(getListOfValues(), attrValue);
    	if (lovValue != null)
    		return lovValue.getAttributeValue(attrName);
    	return null;
    }

    /**
     * Builds the list of values of this field, filtered by the current value
     * of the field referenced by filtered_by.
     */
    public List<LabelValueBean> getFilteredValues(Field[] appvFields, Field[] appvParentFields) throws Exception {

		// Retrieve filtering field instanciation
    	FieldDB bfField = (FieldDB) Field.getFieldById(filtered_by, appvParentFields);
    	if (bfField == null) {
			// Filtering field could not be found
			// this may happen if there is a problem in configuration files
			throw new Exception  ("FieldDB.getFilteredValues - filtering_field[" + filtered_by + "] not found.");
		}

		// Retrieve filtering base_field instanciation
    	FieldDB bfField2 = (FieldDB) Field.getFieldById(filtered_by, appvFields);
    	if (bfField2 == null) {
			// Filtering base field could not be found
			// this may happen if there is a problem in configuration files
			throw new Exception  ("FieldDB.getFilteredValues - filtering_basefield[" + filtered_by + "] not found.");
		}

    	List<LabelValueBean> lov = new ArrayList<LabelValueBean>();

    	// The blank entry goes first when the field is optional, or mandatory with an empty value,
    	// or mandatory with a configured blank value.
    	if (!isMandatory() || (isMandatory() && StringUtilities.getNString(value).equals("")) || (isMandatory() && !StringUtilities.getNString(valueBlankLOV).equals(""))) {
    		// On ajoute manuellement une entree vide dans la liste des valeurs
    		LabelValueBean lovValue = getDummyLabelValueBean();
    		lov.add(0, lovValue);
		}

		// An empty filtering value whose list maps "" to an empty label selects nothing, so only
		// the possible blank entry is returned.
		if (bfField.getValue().equals("")
				&& StringUtilities.getNString(ListUtil.findLabelForValue(bfField2.getListOfValues(), "")).equals("")) {
			// Case of empty string associated with blank lov entry
			return lov;
    	}
		else if (!StringUtilities.getNString(bfField.linked_attr).equals(""))
		{
			getFilteredValues(lov, appvFields, bfField.linked_attr, bfField.getValue());
			return lov;
		} else
		{
			// Otherwise the filtering field's list must declare an attribute linked to this
			// field's ID. The filtering value is turned into that attribute's value on the
			// selected row, then matched against this field's rows on linkedAttr.
			FieldAttribute fifldPr = bfField2.getLinkedFieldAttribute(ID);

			// Case when no linked field has been found for filtered field
			if (fifldPr == null)
				throw new Exception("FieldDB.getFilteredValues - Linked Field Attribute[" + ID + "] not found.");

			String linkedAttrValue = bfField2.getAttributeValueForGivenValue(fifldPr.getID(), bfField.getValue());
			getFilteredValues(lov, appvFields, fifldPr.getLinkedAttr(), linkedAttrValue);
			return lov;
		}
    }

    /**
     * Scans the full vValue list and appends to the given lov every row whose attrName attribute
     * equals attrValue. Rows without that attribute are skipped, and a null attrValue matches no
     * row. The same lov instance is returned.
     */
    public List<LabelValueBean> getFilteredValues(List<LabelValueBean> lov, Field[] appvFields, String attrName, String attrValue){
    	for (LabelValueBean lovValue : vValue) {
    		String linkedFieldValue = lovValue.getAttributeValue(attrName);
    		if (linkedFieldValue != null){
    			if (linkedFieldValue.equals(attrValue)){
    				lov.add(lovValue);
    			}
    		}
    	}
    	return lov;
    }

	public String getConnect_id() {
		return connect_id;
	}
	public void setConnect_id(String connect_id) {
		this.connect_id = connect_id;
	}
	public String getOptionLabel() {
		return optionLabel;
	}
	public void setOptionLabel(String optionLabel) {
		this.optionLabel = optionLabel;
	}
	public String getOptionValue() {
		return optionValue;
	}
	public void setOptionValue(String optionValue) {
		this.optionValue = optionValue;
	}
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getF_join() {
		return f_join;
	}
	public void setF_join(String f_join) {
		this.f_join = f_join;
	}
	public Hashtable<String,String> getHsJoinValues() {
		return hsJoinValues;
	}
	public void setHsJoinValues(
			Hashtable<String,String> hsJoinValues) {
		this.hsJoinValues = hsJoinValues;
	}
	public String getWhereClause() {
		return whereClause;
	}
	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}
	public String getOrderByClause() {
		return orderByClause;
	}
	public void setOrderByClause(String orderByClause) {
		this.orderByClause = orderByClause;
	}
	public String getItemChoice() {
		return itemChoice;
	}
	public void setItemChoice(String itemChoice) {
		this.itemChoice = itemChoice;
	}
	public boolean isUnique() {
		return unique;
	}
	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	public String getFieldTable() {
		return fieldTable;
	}
	public void setFieldTable(String fieldTable) {
		this.fieldTable = fieldTable;
	}

	public List<Field> getVFieldParam() {
		return vFieldParam;
	}

	public void setVFieldParam(List<Field> fieldParam) {
		vFieldParam = fieldParam;
	}

	public String getSupplWhereClause() {
		return supplWhereClause;
	}

	public void setSupplWhereClause(String supplWhereClause) {
		this.supplWhereClause = supplWhereClause;
	}

	public List<Field> getVSupplFieldParam() {
		return vSupplFieldParam;
	}

	public void setVSupplFieldParam(List<Field> supplFieldParam) {
		vSupplFieldParam = supplFieldParam;
	}

	public boolean isLoadValues() {
		return bLoadValues;
	}

	public void setLoadValues(boolean loadValues) {
		bLoadValues = loadValues;
	}

	public boolean isForceReloadValues() {
		return bForceReloadValues;
	}

	public void setForceReloadValues(boolean forceReloadValues) {
		bForceReloadValues = forceReloadValues;
	}

	public FieldAttribute[] getOptionAttributes() {
		return optionAttributes;
	}

	public void setOptionAttributes(FieldAttribute[] optionAttributes) {
		this.optionAttributes = optionAttributes;
	}

	public String getSeqName() {
		return seqName;
	}

	public void setSeqName(String seqName) {
		this.seqName = seqName;
	}

	public boolean isForeignReset() {
		return isForeignReset;
	}

	public void setForeignReset(boolean isForeignReset) {
		this.isForeignReset = isForeignReset;
	}

	public boolean isForeignDirectAdd() {
		return isForeignDirectAdd;
	}

	public void setForeignDirectAdd(boolean isForeignDirectAdd) {
		this.isForeignDirectAdd = isForeignDirectAdd;
	}

	public String getForeignList_labelField() {
		return foreignList_labelField;
	}

	public void setForeignList_labelField(String foreignList_labelField) {
		this.foreignList_labelField = foreignList_labelField;
	}

	public String getForeignIdList() {
		return foreignIdList;
	}

	public void setForeignIdList(String foreignIdList) {
		this.foreignIdList = foreignIdList;
	}

	public List<ForeignField> getVForeignField() {
		return vForeignField;
	}

	public void setVForeignField(List<ForeignField> vForeignField) {
		this.vForeignField = vForeignField;
	}

	public String getPkField_linked() {
		return pkField_linked;
	}

	public void setPkField_linked(String pkFieldLinked) {
		pkField_linked = pkFieldLinked;
	}

	public List<RetrieveField> getVRetrieveField() {
		return vRetrieveField;
	}

	public void setVRetrieveField(List<RetrieveField> retrieveField) {
		vRetrieveField = retrieveField;
	}

	public boolean isReloadRetrieveFields() {
		return bReloadRetrieveFields;
	}

	public void setReloadRetrieveFields(boolean reloadRetrieveFields) {
		bReloadRetrieveFields = reloadRetrieveFields;
	}

	public String getFctOpenForeignList() {
		return fctOpenForeignList;
	}

	public void setFctOpenForeignList(String fctOpenForeignList) {
		this.fctOpenForeignList = fctOpenForeignList;
	}

	public String getFctCallbackSelectForeignList() {
		return fctCallbackSelectForeignList;
	}

	public void setFctCallbackSelectForeignList(String fctCallbackSelectForeignList) {
		this.fctCallbackSelectForeignList = fctCallbackSelectForeignList;
	}

	public boolean isForeignListPopup() {
		return isForeignListPopup;
	}

	public void setForeignListPopup(boolean isForeignListPopup) {
		this.isForeignListPopup = isForeignListPopup;
	}

	public String getForeignButtonLabel() {
		return foreignButtonLabel;
	}

	public void setForeignButtonLabel(String foreignButtonLabel) {
		this.foreignButtonLabel = foreignButtonLabel;
	}

	public String getForeignList_whereClause() {
		return foreignList_whereClause;
	}

	public void setForeignList_whereClause(String foreignList_whereClause) {
		this.foreignList_whereClause = foreignList_whereClause;
	}

	public List<Field> getVForeignList_whereClauseFields() {
		return vForeignList_whereClauseFields;
	}

	public void setVForeignList_whereClauseFields(
			List<Field> foreignList_whereClauseFields) {
		vForeignList_whereClauseFields = foreignList_whereClauseFields;
	}

	public boolean isGroupByChecked() {
		return isGroupByChecked;
	}

	public void setGroupByChecked(boolean isGroupByChecked) {
		this.isGroupByChecked = isGroupByChecked;
	}

	public String getLinked_field() {
		return linked_field;
	}

	public void setLinked_field(String linked_field) {
		this.linked_field = linked_field;
	}

	public String getLinked_attr() {
		return linked_attr;
	}

	public void setLinked_attr(String linked_attr) {
		this.linked_attr = linked_attr;
	}

	public String getInsert_custom_expression() {
		return insert_custom_expression;
	}

	public void setInsert_custom_expression(String insert_custom_expression) {
		this.insert_custom_expression = insert_custom_expression;
	}

	public String getUpdate_custom_expression() {
		return update_custom_expression;
	}

	public void setUpdate_custom_expression(String update_custom_expression) {
		this.update_custom_expression = update_custom_expression;
	}

	public String getInsert_fields_params() {
		return insert_fields_params;
	}

	public void setInsert_fields_params(String insert_fields_params) {
		this.insert_fields_params = insert_fields_params;
	}

	public String getUpdate_fields_params() {
		return update_fields_params;
	}

	public void setUpdate_fields_params(String update_fields_params) {
		this.update_fields_params = update_fields_params;
	}

	public List<RetrieveField> getVForeignSourceRetrieveField() {
		return vForeignSourceRetrieveField;
	}

	public void setVForeignSourceRetrieveField(
			List<RetrieveField> foreignSourceRetrieveField) {
		vForeignSourceRetrieveField = foreignSourceRetrieveField;
	}
}
