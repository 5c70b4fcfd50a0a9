/*
 * Builds configured field objects from XML field definitions, choosing the field class from the
 * KIND and FIELD_OBJECT attributes and copying the definition's attributes and child elements onto
 * it with defaults. The setters run in a fixed order because later defaults read earlier results:
 * visibility, the kind-specific list-of-values settings and LOADVALUES all come before the list of
 * values is loaded. Parameter fields and where-clause fields are built by calling initField again
 * on child elements. Values loaded for unparameterized lists are cached in hmLovQueries, keyed by
 * their statement, so later fields with the same statement reuse them within this helper instance.
 * The optional dataObject switches on list-only search settings when it is a StandardList and form
 * options when it is a WebForm.
 */
package org.project.trunks.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.factory.DataObjectFactory;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.LabelValueBean;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.StandardList;
import org.project.trunks.webform.WebForm;
import org.project.trunks.xml.XmlObject;

/**
 *
 * Class responsible for building a field from an object defined in a xml file
 *
 */
public class FieldHelper {
	/**
	 * Shared by every instance; used only for debug traces of list-of-values loading.
	 */
	private static final Log log = LogFactory.getLog(FieldHelper.class);

	/**
	 * DataObject reference
	 */
	protected DataObject dataObject;

	/**
	 * http request in a Web Mode
	 */
	HttpServletRequest request = null;

	/**
	 * Cache of fields whose list of values has been loaded, keyed by their LOV statement
	 */
	final HashMap<String, FieldDB> hmLovQueries = new HashMap<String, FieldDB>();	

	/**
	 * Empty constructor
	 */
	public FieldHelper() {
	}
	/**
	 * Default constructor with http request
	 * @param request http request in a Web Mode
	 */
	public FieldHelper(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * Create a FieldDB instance from a XmlObject
	 * Build object and set class attributes
	 * @param item : field attributes
	 * @return javabean FieldDB
	 */
	public FieldDB initSimpleField(XmlObject item) {
		// Reads only ID, NAME and the unsuffixed VALUE, with no kind, defaults or list handling;
		// the start value copies the value so both begin equal.
		FieldDB fieldDB = new FieldDB();
		fieldDB.setID(StringUtilities.getNString(item.getAttributeValue("ID")));
		fieldDB.setName(StringUtilities.getNString(item.getAttributeValue("NAME")));		
		fieldDB.setValue(StringUtilities.getNString(item.getAttributeValue("VALUE")));
		fieldDB.setStartValue(fieldDB.getValue());	

		return fieldDB;
	}

	/**
	 * Create a FieldDB instance from a XmlObject
	 * Build object and set class attributes
	 * @param item : field attributes
	 * @return javabean FieldDB
	 * @throws Exception
	 */
	public FieldDB initField(XmlObject item) throws Exception {
		// Delegates with an empty suffix. The recursive builds of F_PARAM and
		// FOREIGN_LIST_WHERE_CLAUSE_PARAM children also go through this overload.
		return initField(item, "");
	}
	/**
	 * Create a FieldDB instance from a XmlObject
	 * Build object and set class attributes
	 * @param item : field attributes
	 * @param suffix : suffix all labels tags by this value (ex : current language). 
	 * @return javabean FieldDB
	 * @throws Exception
	 */
	public FieldDB initField(XmlObject item, String suffix) throws Exception {
		FieldDB a_field = null;
		// The kind is resolved once here and drives the class chosen below and many later defaults
		// (editability, read-only, blank item, list loading).
		FieldKind kind = FieldKind.getFieldKind(item.getAttributeValue("KIND"));

		// Create field object from the custom class declared : FIELD_OBJECT="<ClassField>"
		String field_object = StringUtilities.getNString(item.getAttributeValue("FIELD_OBJECT")); 
		
		// A FIELD_OBJECT class takes precedence over the kind-based choice, so a custom TEXTAREA
		// class may not be a FieldTextArea. Otherwise only TEXTAREA gets a FieldTextArea.
		if (!field_object.equals("")) {
			try {
				DataObjectFactory factory = new DataObjectFactory("field_object");
				a_field = (FieldDB)factory.getResource(field_object);
			} catch(Exception e) {
				// Any factory failure, including a resource that is not a FieldDB, is rethrown as
				// a new Exception naming the requested class and carrying the original message.
				throw new Exception("Field.initField - EXCEPTION while using Factory for [" + field_object + "] : '" + e.getMessage() + "'");
			}
		} else {
			if (kind.equals(FieldKind.TEXTAREA)){
				a_field = new FieldTextArea();
			} else { 				
				a_field = new FieldDB();
			}
		}

		a_field.setID(StringUtilities.getNString(item.getAttributeValue("ID")));
		a_field.setName(StringUtilities.getNString(item.getAttributeValue("NAME")));
		
		// The field ID is passed as the fallback, so a field without a LABEL (for this suffix) is
		// labelled with its ID.
		String label = StringUtilities.getEString(item.getSuffixedAttributeValue("LABEL", suffix), a_field.getID());
		a_field.setLabel(label);
		
		// PRINT_LABEL falls back to the label just computed, which in turn may be the ID.
		a_field.setPrintLabel(StringUtilities.getEString(item.getSuffixedAttributeValue("PRINT_LABEL", suffix), label));

		String custom_object_params = StringUtilities.getNString(item.getAttributeValue("CUSTOM_OBJECT_PARAMS"));
		if (!custom_object_params.equals("")) {
			// Pairs are split on ';' and then '=' and only the first two pieces are kept:
			// "A=1;B;C=x=y" stores A→1 and C→x, and skips B because it has no '='.
			String[] custom_object_params_values = custom_object_params.split(";");
			for (String custom_object_param : custom_object_params_values) {
				String[] custom_object_param_values = custom_object_param.split("=");
				if (custom_object_param_values.length > 1)
					a_field.putCustomObjectParams(custom_object_param_values[0], custom_object_param_values[1]);
			}
		}

		a_field.setFormat(item.getAttributeValue("FORMAT"));
		a_field.setRegexp(item.getAttributeValue("REGEXP"));
		a_field.setKey_msg_regexp(StringUtilities.getNString(item.getAttributeValue("KEY_MSG_REGEXP")));	
		a_field.setKind(kind);
		a_field.setDisplayType(FieldDisplay.getFieldDisplay(item.getAttributeValue("DISPLAY_TYPE")));
		a_field.setVisible(StringUtilities.stringToBoolean(item.getAttributeValue("VISIBLE"), true));
		// Visible in the add popup (defaults to VISIBLE)
		a_field.setVisible_add(StringUtilities.stringToBoolean(item.getAttributeValue("VISIBLE_ADD"), a_field.isVisible()));
		// Like VISIBLE_ADD, this default reads isVisible(), so it must stay after setVisible.
		a_field.setVisible_print(StringUtilities.stringToBoolean(item.getAttributeValue("VISIBLE_PRINT"), a_field.isVisible()));
		a_field.setVisibleIf(StringUtilities.getNString(item.getAttributeValue("VISIBLE_IF")));
		a_field.setForceLabelIf(StringUtilities.getNString(item.getAttributeValue("FORCE_LABEL_IF")));
		a_field.setMaxLength(StringUtilities.stringToInt(item.getAttributeValue("MAXLENGTH"), 0));
		a_field.setMinLength(StringUtilities.stringToInt(item.getAttributeValue("MINLENGTH"), 0));
		a_field.setMinVal(StringUtilities.getNString(item.getAttributeValue("MIN_VAL")));
		// The date tokens are replaced once, when the field is built, so the bound stays fixed at
		// that moment rather than moving with the clock.
		if (a_field.getMinVal().equals("#SYSDATE#")) a_field.setMinVal(DateUtil.getSysdate());
		if (a_field.getMinVal().equals("#UTC_SYSDATE#")) a_field.setMinVal(DateUtil.getUTCSysdate());
		a_field.setMaxVal(StringUtilities.getNString(item.getAttributeValue("MAX_VAL")));
		if (a_field.getMaxVal().equals("#SYSDATE#")) a_field.setMaxVal(DateUtil.getSysdate());
		if (a_field.getMaxVal().equals("#UTC_SYSDATE#")) a_field.setMaxVal(DateUtil.getUTCSysdate());
		a_field.setData_prefix(StringUtilities.getNString(item.getSuffixedAttributeValue("DATA_PREFIX", suffix)));
		a_field.setData_suffix(StringUtilities.getNString(item.getSuffixedAttributeValue("DATA_SUFFIX", suffix)));		
		a_field.setType(FieldType.getFieldType(item.getAttributeValue("TYPE")));
		// The raw TYPE string is kept next to the parsed FieldType so that a type FieldType does
		// not map is still available.
		a_field.setCustom_type(StringUtilities.getNString(item.getAttributeValue("TYPE")));
		a_field.setAction(item.getAttributeValue("ACTION"));
		a_field.setPkField_linked(item.getAttributeValue("PK_FIELD_LINKED"));
		a_field.setLinked_field(item.getAttributeValue("LINKED_FIELD"));
		a_field.setLinked_attr(item.getAttributeValue("LINKED_ATTR"));
		
		// VALUE is suffixed (for example per language), and the start value copies it;
		// initFieldParams treats a parameter whose value still equals its start value as unset.
		a_field.setValue(StringUtilities.getNString(item.getSuffixedAttributeValue("VALUE", suffix)));
		a_field.setStartValue(a_field.getValue());
		a_field.setDefaultValue(StringUtilities.getNString(item.getAttributeValue("DEFAULT_VALUE")));
		a_field.setForcedValue(StringUtilities.getNString(item.getAttributeValue("FORCED_VALUE")));	
		
		a_field.setMandatory(StringUtilities.stringToBoolean(item.getAttributeValue("MANDATORY"), false));
		a_field.setMandatoryIf(StringUtilities.getNString(item.getAttributeValue("MANDATORY_IF")));
		
		// LABEL fields default to neither insertable nor updateable; any other kind defaults to
		// both, unless the XML says otherwise.
		boolean is_editable = !kind.equals(FieldKind.LABEL);
		a_field.setInsertable(StringUtilities.stringToBoolean(item.getAttributeValue("INSERTABLE"), is_editable));
		a_field.setUpdateable(StringUtilities.stringToBoolean(item.getAttributeValue("UPDATEABLE"), is_editable));
		a_field.setDeleteable(StringUtilities.stringToBoolean(item.getAttributeValue("DELETEABLE"), false));
		a_field.setInsert_custom_expression(StringUtilities.getNString(item.getAttributeValue("INSERT_CUSTOM_EXPRESSION")));
		a_field.setInsert_fields_params(StringUtilities.getNString(item.getAttributeValue("INSERT_FIELDS_PARAMS")));
		a_field.setUpdate_custom_expression(StringUtilities.getNString(item.getAttributeValue("UPDATE_CUSTOM_EXPRESSION")));
		a_field.setUpdate_fields_params(StringUtilities.getNString(item.getAttributeValue("UPDATE_FIELDS_PARAMS")));

		a_field.setDisabled(StringUtilities.stringToBoolean(item.getAttributeValue("DISABLED"), false));

		// PICK_UP fields default to read-only because their value is meant to be picked; every
		// other kind defaults to editable.
		if (a_field.getKind().equals(FieldKind.PICK_UP)) {
			a_field.setReadOnly(StringUtilities.stringToBoolean(item.getAttributeValue("READONLY"), true));
		} else {
			a_field.setReadOnly(StringUtilities.stringToBoolean(item.getAttributeValue("READONLY"), false));
		}

		// Search settings are read only when the owning data object is a StandardList. With a null
		// dataObject they keep the FieldDB defaults.
		if (dataObject != null && (dataObject instanceof StandardList)) {
			a_field.setSortField(item.getAttributeValue("SORT"));
			a_field.setDefaultSearchValue(StringUtilities.getNString(item.getAttributeValue("DEFAULT_SEARCH_VALUE")));
			a_field.setDefaultSearchOperator(StringUtilities.getNString(item.getAttributeValue("DEFAULT_SEARCH_OPERATOR")));
			a_field.setBetweenValInf(StringUtilities.getNString(item.getAttributeValue("DEFAULT_SEARCH_BETWEEN_VAL_INF")));
			a_field.setBetweenValSup(StringUtilities.getNString(item.getAttributeValue("DEFAULT_SEARCH_BETWEEN_VAL_SUP")));
			a_field.setHasSearch(StringUtilities.stringToBoolean(item.getAttributeValue("SEARCH"), true));		
			a_field.setHasSearchWildCard_begin(StringUtilities.stringToBoolean(item.getAttributeValue("SEARCH_WILDCARD_BEGIN"), false));
			a_field.setHasSearchWildCard_end(StringUtilities.stringToBoolean(item.getAttributeValue("SEARCH_WILDCARD_END"), true));
			a_field.setHasSearchNULL(StringUtilities.stringToBoolean(item.getAttributeValue("SEARCH_NULL"), true));			
		}

		a_field.setImageUrl(StringUtilities.getNString(item.getAttributeValue("IMAGE_URL")));		
		a_field.setHeaderImageUrl(StringUtilities.getNString(item.getAttributeValue("HEADER_IMAGE_URL")));		
		a_field.setClassName(StringUtilities.getNString(item.getAttributeValue("CLASS_NAME")));	
		a_field.setClassNameManagerFieldID(StringUtilities.getNString(item.getAttributeValue("CLASS_NAME_MANAGER_FIELD")));		
		// A fresh LinkedHashMap keeps the CLASS_NAME children in document order, keyed by each
		// child's text; a repeated text overwrites the earlier entry.
		a_field.setHsClassName(new LinkedHashMap<>());
		for (XmlObject xmo_className : item.getChildren("CLASS_NAME")) {
			// NAME is passed as both the value to parse and the returned value, so the default
			// replaceValue stores the NAME attribute unchanged. Subclasses may substitute it.
			a_field.getHsClassName().put(xmo_className.getValue(), replaceValue(xmo_className.getAttributeValue("NAME"), xmo_className.getAttributeValue("NAME"), "")); 
		}
		

		try {
			// The raw PRECISION string is stored before parsing, so it survives a failed parse:
			// "2" gives precision 2, while an absent or non-numeric value gives 0 with the raw
			// text kept.
			a_field.setCustom_precision(StringUtilities.getNString(item.getAttributeValue("PRECISION")));
			a_field.setPrecision(Integer.parseInt(item.getAttributeValue("PRECISION")));
		} catch (Exception e) {
			a_field.setPrecision(0);
		}
		try {
			// An absent or non-numeric VISIBLE_CHAR leaves the FieldDB default untouched.
			a_field.setNbVisibleChar(Integer.parseInt(item.getAttributeValue("VISIBLE_CHAR")));
		} catch (Exception e) {
		}

		// Each TEXTAREA setting sits in its own try, so a missing ROWS does not stop COLS or POPUP
		// from being applied, and a failed cast or parse leaves the defaults.
		if (a_field.getKind().equals(FieldKind.TEXTAREA)){
			try {
				((FieldTextArea) a_field).setRows(Integer.parseInt(item.getAttributeValue("ROWS")));
			} catch (Exception e) {
			}
			try {
				((FieldTextArea) a_field).setCols(Integer.parseInt(item.getAttributeValue("COLS")));
			} catch (Exception e) {
			}		
			try {
				((FieldTextArea) a_field).setIsPopup(StringUtilities.stringToBoolean(item.getAttributeValue("POPUP"), false));
			} catch (Exception e) {
			}
		}
		
		a_field.setTableName(item.getChildValue("F_TABLE"));

		// Table-backed option settings are read only when F_TABLE is non-empty.
		if (!StringUtilities.getNString(a_field.getTableName()).equals("")) {
			a_field.setConnect_id(item.getChildValue("F_CONNECT_ID"));
			// The label column for the current suffix (F_LABEL_<suffix>) wins, and F_LABEL is the
			// fallback.
			a_field.setOptionLabel(StringUtilities.getNString(item.getChildValue("F_LABEL_" + suffix), item.getChildValue("F_LABEL")));			
			a_field.setOptionValue(item.getChildValue("F_VALUE"));

			List<XmlObject> vlistXML = item.getChildren("F_ATTRIBUTE");
			// The array is sized to the F_ATTRIBUTE children and filled in document order, one
			// FieldAttribute per child.
			FieldAttribute [] vAttributes = new FieldAttribute [vlistXML.size()];
			for (int i=0; i < vlistXML.size(); i++) {
				XmlObject xmo = vlistXML.get(i);
				vAttributes[i] = new FieldAttribute(xmo.getID(), xmo.getAttributeValue("NAME"), xmo.getAttributeValue("LINKED_FIELD"),  xmo.getAttributeValue("LINKED_ATTR"));	
			}
			a_field.setOptionAttributes(vAttributes);						    

			a_field.setWhereClause(item.getChildValue("F_WHERE_CLAUSE"));
			a_field.setOrderByClause(item.getChildValue("F_ORDER_BY_CLAUSE"));
		}

		// Kinds backed by a list of values get blank-item and loading settings here. They must be
		// set before initFieldParams, which reads isLoadValues.
		if (a_field.getKind().equals(FieldKind.SELECT) 
				|| a_field.getKind().equals(FieldKind.PICK_UP)
				|| a_field.getKind().equals(FieldKind.MS_PICK_UP)
				|| a_field.getKind().equals(FieldKind.CUSTOM)
				|| a_field.getKind().equals(FieldKind.RADIOBUTTON)) {

			a_field.setValueBlankLOV(StringUtilities.getNString(item.getAttributeValue("VALUE_BLANK_LOV"), ""));
			// The blank item label defaults to a single space rather than an empty string.
			a_field.setLabelBlankLOV(StringUtilities.getNString(item.getSuffixedAttributeValue("LABEL_BLANK_LOV", suffix), " "));
			if (!a_field.getKind().equals(FieldKind.RADIOBUTTON)) {
				// SELECT-like kinds show a blank item by default; radio buttons do not.
				a_field.setDisplayLOVBlankItem(StringUtilities.stringToBoolean(item.getAttributeValue("DISPLAY_BLANK_ITEM"), true));
			} else {
				a_field.setDisplayLOVBlankItem(StringUtilities.stringToBoolean(item.getAttributeValue("DISPLAY_BLANK_ITEM"), false));
			}
			


			// Form options can switch loading off by writing LOADVALUES=N into the item's
			// attribute map just before it is read. This overrides the XML value and also stays on
			// the item for any later read of it.
			if ( (dataObject != null) && (dataObject instanceof WebForm)) {
				WebForm form = (WebForm)dataObject;
				// Do not load values for combo box (only populate blank item)
				if ( (item.getName().equals("FIELD")) && (form.getOptions() != null) && (!form.getOptions().isLoadFieldValues())) {
					item.getHsAttributes().put("LOADVALUES", "N");
				}
				if ( (item.getName().equals("SEARCH_FIELD")) && (form.getOptions() != null) && (!form.getOptions().isLoadSearchFieldValues())) {
					// Do not load values for combo box search (only populate blank item)
					item.getHsAttributes().put("LOADVALUES", "N");
				}
			}
			a_field.setLoadValues(StringUtilities.stringToBoolean(item.getAttributeValue("LOADVALUES"), true));
			a_field.setForceReloadValues(StringUtilities.stringToBoolean(item.getAttributeValue("FORCE_RELOADVALUES"), false));
		}

		// Set custom field parameters declared in .xml file, when list of values is a shared list (not depending of a context value)
		initFieldParams(item, a_field);

		// This block runs after initFieldParams. It overrides the blank-item settings for CUSTOM
		// and RADIOBUTTON with a suffixed VALUE_BLANK_LOV, and fills LIST_VAL-style values from
		// the XML.
		if (a_field.getKind().equals(FieldKind.LIST_VAL) 
				|| a_field.getKind().equals(FieldKind.CUSTOM)
				|| a_field.getKind().equals(FieldKind.RADIOBUTTON)) {

			a_field.setValueBlankLOV(StringUtilities.getNString(item.getSuffixedAttributeValue("VALUE_BLANK_LOV", suffix), ""));
			a_field.setLabelBlankLOV(StringUtilities.getNString(item.getSuffixedAttributeValue("LABEL_BLANK_LOV", suffix), " "));
			if (!a_field.getKind().equals(FieldKind.RADIOBUTTON)) {
				a_field.setDisplayLOVBlankItem(StringUtilities.stringToBoolean(item.getAttributeValue("DISPLAY_BLANK_ITEM"), true));
			} else {
				a_field.setDisplayLOVBlankItem(StringUtilities.stringToBoolean(item.getAttributeValue("DISPLAY_BLANK_ITEM"), false));
			}
			

			// Static VAL children are used only when initFieldParams left the list empty, meaning
			// nothing was loaded or the statement returned no rows.
			if (a_field.getVValue() == null || a_field.getVValue().size() == 0) {
				List<LabelValueBean> vValue = new ArrayList<LabelValueBean>();
				List<XmlObject> listVal = item.getChildren("VAL");
				
				log.debug("<<< FieldHelper.initField[" + a_field.getID() + "] - loadListVal - count - : " + listVal.size());
				
				for (XmlObject xmo : listVal) {
					// Each VAL gives a label (suffixed), a value, an optional option group and its
					// V_ATTRIBUTE name/value pairs in document order.
					LabelValueBean lvb = new LabelValueBean(xmo.getSuffixedAttributeValue("LABEL", suffix), xmo.getAttributeValue("VALUE"));
					lvb.setOptionGroup(xmo.getAttributeValue("GROUP"));
					
					List<XmlObject> vlistXML = xmo.getChildren("V_ATTRIBUTE");
					LabelValueBean [] vAttributes = new LabelValueBean[vlistXML.size()];
					for (int i=0; i < vlistXML.size(); i++) {
						XmlObject xmo_attr = vlistXML.get(i);
						vAttributes[i] = new LabelValueBean(xmo_attr.getAttributeValue("NAME"), xmo_attr.getAttributeValue("VALUE"));
					}
					lvb.setAttributes(vAttributes);
					
					vValue.add(lvb);
				}		
				a_field.setVValue(vValue);
			}
		}

		// SIMPLE is resolved in two levels: the form's custom parameter gives the default and the
		// field's CUSTOM_OBJECT_PARAMS overrides it. A form with SIMPLE set and a field without it
		// is simple.
		boolean defaultSimple = false;
		if ( (dataObject != null) && (dataObject instanceof WebForm)) {
			defaultSimple = StringUtilities.stringToBoolean((String)((WebForm)dataObject).getHsCustomObjectParams().get("SIMPLE"));
		}
		boolean isSimple = StringUtilities.stringToBoolean((String)a_field.getHsCustomObjectParams().get("SIMPLE"), defaultSimple);

		// Simple fields skip this whole block of presentation, event, foreign-list and export
		// settings, so they keep the FieldDB defaults for all of them.
		if (!isSimple) {
			a_field.setExpression(item.getAttributeValue("EXPR"));

			if (kind.equals(FieldKind.SELECT) 
					|| kind.equals(FieldKind.LIST_VAL)) {
				// MULTIPLE is read only for SELECT and LIST_VAL, and is lower-cased so later
				// comparisons are case-insensitive.
				String multiple = item.getAttributeValue("MULTIPLE");
				if (multiple != null) {
					a_field.setMultiple(multiple.toLowerCase());
				}
			}

			try {
				// An absent or non-numeric SIZE gives 0. COLSPAN and ROWSPAN below fall back to 1
				// so that layout always spans at least one cell.
				a_field.setSize(Integer.parseInt(item.getAttributeValue("SIZE")));
			} catch (Exception e) {
				a_field.setSize(0);
			}

			try {
				a_field.setColspan(Integer.parseInt(item.getAttributeValue("COLSPAN")));
			} catch (Exception e) {
				a_field.setColspan(1);
			}
			try {
				a_field.setRowspan(Integer.parseInt(item.getAttributeValue("ROWSPAN")));
			} catch (Exception e) {
				a_field.setRowspan(1);
			}
			
			a_field.setAutoComplete(StringUtilities.stringToBoolean(item.getAttributeValue("AUTOCOMPLETE"), false));
			a_field.setForceMatch(StringUtilities.stringToBoolean(item.getAttributeValue("FORCE_MATCH"), true));
			a_field.setSeqName(item.getAttributeValue("SEQ_NAME"));
			a_field.setSum(StringUtilities.stringToBoolean(item.getAttributeValue("SUM"), false));
			a_field.setSumLabel(StringUtilities.getNString(item.getAttributeValue("SUM_LABEL")));
			a_field.setSumGlobal(StringUtilities.stringToBoolean(item.getAttributeValue("SUM_GLOBAL"), false));
			a_field.setItemChoice(item.getAttributeValue("ITEM_CHOICE"));
			a_field.setSeq(StringUtilities.stringToBoolean(item.getAttributeValue("SEQ"), false));
			// -1 marks an unspecified width or height, so it stays distinct from an explicit 0.
			a_field.setWidth(StringUtilities.stringToInt(item.getAttributeValue("WIDTH"), -1));
			a_field.setHeight(StringUtilities.stringToInt(item.getAttributeValue("HEIGHT"), -1));
			a_field.setIdFieldAUTR(StringUtilities.getNString(item.getAttributeValue("ID_FIELD_AUTR")));
			a_field.setNowrap(StringUtilities.stringToBoolean(item.getAttributeValue("NOWRAP"), false));
			a_field.setIsFilterable(StringUtilities.stringToBoolean(item.getAttributeValue("FILTERABLE"), false));
			a_field.setIsForceFiltering(StringUtilities.stringToBoolean(item.getAttributeValue("FORCE_FILTERING"), true));			
			a_field.setAjax_action(StringUtilities.getNString(item.getAttributeValue("AJAX_ACTION")));
			// The method name is prefixed by process if ON_CHANGE not found in xml file
			a_field.setOnChangeEvent(StringUtilities.getNString(item.getAttributeValue("ON_CHANGE"), StringUtilities.addPrefix(a_field.getAjax_action(), "process")));

			a_field.setOnKeyPressEvent(StringUtilities.getNString(item.getAttributeValue("ON_KEY_PRESS")));
			a_field.setOnKeyDownEvent(StringUtilities.getNString(item.getAttributeValue("ON_KEY_DOWN")));
			a_field.setOnKeyUpEvent(StringUtilities.getNString(item.getAttributeValue("ON_KEY_UP")));
			a_field.setOnClickEvent(StringUtilities.getNString(item.getAttributeValue("ON_CLICK")));
			a_field.setOnFocusEvent(StringUtilities.getNString(item.getAttributeValue("ON_FOCUS")));
			a_field.setOnBlurEvent(StringUtilities.getNString(item.getAttributeValue("ON_BLUR")));

			a_field.setTooltip(StringUtilities.getNString(item.getSuffixedAttributeValue("TOOLTIP", suffix)));
			a_field.setTooltip_icon(StringUtilities.stringToBoolean(item.getAttributeValue("TOOLTIP_ICON"), false));
			a_field.setTooltip_fieldID(StringUtilities.getNString(item.getAttributeValue("TOOLTIP_FIELD")));
			// Help is attached only when a URL_HELP child exists. Its type defaults to ICON and
			// its URL, message and tooltip default to empty.
			XmlObject xmo = item.getChild("URL_HELP");
			if (xmo != null) {
				UrlHelp urlHelp = new UrlHelp();
				urlHelp.setType(StringUtilities.getEString(xmo.getAttributeValue("TYPE"), "ICON"));
				urlHelp.setUrl(StringUtilities.getNString(xmo.getChildValue("URL")));
				urlHelp.setMessage(StringUtilities.getNString(xmo.getChildValue("MESSAGE")));
				urlHelp.setTooltip(StringUtilities.getNString(xmo.getChildValue("TOOLTIP")));

				a_field.setUrlHelp(urlHelp);
			}

			a_field.setDisplayLOVValue(StringUtilities.stringToBoolean(item.getAttributeValue("DISPLAY_LOV_VALUE"), false));
			a_field.setGestPageChanged(StringUtilities.stringToBoolean(item.getAttributeValue("GEST_PAGE_CHANGED"), true));
			a_field.setAnnotationStar(StringUtilities.stringToBoolean(item.getAttributeValue("ANNOTATION_STAR"), true));
	
			a_field.setFctValidate(StringUtilities.getNString(item.getAttributeValue("FCT_VALIDATE")));
			// The suffixed HTML_SUPPL_ATTRIBUTES_<suffix> child wins, and the unsuffixed child is
			// the fallback.
			a_field.setHtmlSupplAttributes(StringUtilities.getEString(item.getChildValue("HTML_SUPPL_ATTRIBUTES_" + suffix), StringUtilities.getNString(item.getChildValue("HTML_SUPPL_ATTRIBUTES"))));
			a_field.setReset(StringUtilities.stringToBoolean(item.getChildValue("RESET"), true));
					
			// One ButtonAction per BUTTON_ACTION child, in document order, with only the label
			// suffixed. With no children the field gets an empty list.
			List<ButtonAction> vButtonAction = new ArrayList<ButtonAction>();
			List<XmlObject> list = item.getChildren("BUTTON_ACTION");
			for (XmlObject xmo_buttonAction : list) {
				ButtonAction buttonAction = new ButtonAction(StringUtilities.getNString(xmo_buttonAction.getAttributeValue("ID")), 
						StringUtilities.getNString(xmo_buttonAction.getAttributeValue("ACTION")),
						StringUtilities.getNString(xmo_buttonAction.getSuffixedAttributeValue("LABEL", suffix)),
						StringUtilities.getNString(xmo_buttonAction.getAttributeValue("IMAGE_URL")));
				vButtonAction.add(buttonAction);
			}
			a_field.setVButtonAction(vButtonAction);
			a_field.setJspPage(StringUtilities.getNString(item.getAttributeValue("JSP_PAGE")));
			a_field.setExportXml(StringUtilities.stringToBoolean(item.getAttributeValue("EXPORT_XML"), true));
					
			// FOREIGN_SOURCE_RETRIEVE_FIELD, RETRIEVE_FIELD and FOREIGN_FIELD children each map an
			// ID_FIELD to a LIST_ID_FIELD. They are collected into three separate lists.
			List<RetrieveField> vForeignSourceRetrieveField = new ArrayList<RetrieveField>();
			list = item.getChildren("FOREIGN_SOURCE_RETRIEVE_FIELD");
			for (XmlObject xmo_foreignSourceField : list) {
				RetrieveField foreignSourceField = new RetrieveField(xmo_foreignSourceField.getAttributeValue("ID_FIELD"), xmo_foreignSourceField.getAttributeValue("LIST_ID_FIELD"));
				vForeignSourceRetrieveField.add(foreignSourceField);
			}
			a_field.setVForeignSourceRetrieveField(vForeignSourceRetrieveField);
			
			List<RetrieveField> vRetrieveField = new ArrayList<RetrieveField>();
			list = item.getChildren("RETRIEVE_FIELD");
			for (XmlObject xmo_retrieveField : list) {
				RetrieveField retrieveField = new RetrieveField(xmo_retrieveField.getAttributeValue("ID_FIELD"), xmo_retrieveField.getAttributeValue("LIST_ID_FIELD"));
				vRetrieveField.add(retrieveField);
			}
			a_field.setVRetrieveField(vRetrieveField);

			List<ForeignField> vForeignField = new ArrayList<ForeignField>();
			list = item.getChildren("FOREIGN_FIELD");
			for (XmlObject xmo_foreignField : list) {
				ForeignField foreignField = new ForeignField(xmo_foreignField.getAttributeValue("ID_FIELD"), xmo_foreignField.getAttributeValue("LIST_ID_FIELD"));
				vForeignField.add(foreignField);
			}
			a_field.setVForeignField(vForeignField);

			a_field.setForeignButtonLabel(StringUtilities.getNString(item.getChildValue("FOREIGN_BUTTON_LABEL")));
			a_field.setForeignIdList(StringUtilities.getNString(item.getChildValue("FOREIGN_ID_LIST")));
			a_field.setForeignList_whereClause(StringUtilities.getNString(item.getChildValue("FOREIGN_LIST_WHERE_CLAUSE")));
			list = item.getChildren("FOREIGN_LIST_WHERE_CLAUSE_PARAM");
			List<Field> vForeignList_whereClauseFields = new ArrayList<Field>();
			for (XmlObject xmo_whereClause : list) {		
				// Where-clause parameters are full fields built recursively with no suffix, so
				// each also runs initFieldParams and may load or reuse a list of values.
				Field whereClauseField = initField(xmo_whereClause);
				vForeignList_whereClauseFields.add(whereClauseField);
			}
			a_field.setVForeignList_whereClauseFields(vForeignList_whereClauseFields);
			
			a_field.setForeignList_labelField(StringUtilities.getNString(item.getChildValue("FOREIGN_LIST_LABEL_FIELD")));
			a_field.setForeignReset(StringUtilities.stringToBoolean(item.getChildValue("FOREIGN_RESET"), false));
			a_field.setForeignListPopup(StringUtilities.stringToBoolean(item.getChildValue("FOREIGN_LIST_POPUP"), false));
			a_field.setForeignDirectAdd(StringUtilities.stringToBoolean(item.getChildValue("FOREIGN_DIRECT_ADD"), false));

			// Popup foreign lists get default open and callback function names. Inline foreign
			// lists instead get a reload flag that defaults to true.
			if (a_field.isForeignListPopup()) {
				a_field.setFctOpenForeignList(StringUtilities.getEString(item.getChildValue("FCT_OPEN_FOREIGN_LIST"), "openForeignList_LIST_POPUP"));
				a_field.setFctCallbackSelectForeignList(StringUtilities.getEString(item.getChildValue("FCT_CALLBACK_SELECT_FOREIGN_LIST"), "selectItemFromForeignList_LIST_POPUP"));
			} else {
				a_field.setReloadRetrieveFields(StringUtilities.stringToBoolean(item.getChildValue("FOREIGN_RELOAD_RETRIEVE_FIELDS"), true));
			}
			
			a_field.setKeepCompletePath_file(StringUtilities.stringToBoolean(item.getAttributeValue("KEEP_COMPLETE_PATH"), false));
			a_field.setFile_webappContextPath(StringUtilities.getNString(item.getAttributeValue("WEBAPP_CONTEXT_PATH")));	
			a_field.setAvailableAsLink(StringUtilities.stringToBoolean(item.getAttributeValue("AVAILABLE_AS_LINK"), false));
			
			a_field.setPopup_height(StringUtilities.getNString(item.getAttributeValue("POPUP_HEIGHT")));
			a_field.setPopup_width(StringUtilities.getNString(item.getAttributeValue("POPUP_WIDTH")));
			
			a_field.setGroupByChecked(StringUtilities.stringToBoolean(item.getAttributeValue("GROUP_BY_CHECKED"), false));
		}
		
		// Runs last, after every setter above, with the same item and suffix, so it sees the fully
		// built field.
		a_field.initProperties(item, suffix);

		return a_field;
	}

	/**
	 * Set custom field paramaters declared in .xml file  (when list of values is a shared list and don't depend of the line context)
	 * @param item xmlObject used to load this field 
	 * @param fieldDB field which the parameters fields have to be loaded
	 * @throws Exception
	 */
	protected void initFieldParams(XmlObject item, FieldDB fieldDB) throws Exception {	
		// F_PARAM children define the values the list-of-values statement depends on. With none,
		// the list counts as shared and can be cached.
		List<XmlObject> listFieldParam = item.getChildren("F_PARAM");
		List<Field> vFieldParam = new ArrayList<Field>();
		if (listFieldParam.size() != 0) {
			log.debug("<<< FieldHelper.initFieldParams - fieldDB[" + fieldDB.getID()  +"] is a parameterized LOV");
		}
		// Starts true, so a field with no parameters counts as fully valued and its list can be
		// loaded at once.
		boolean all_fields_param_have_a_value = true;
		for (XmlObject xmo_param_field : listFieldParam) {		
			Field field_param = initField(xmo_param_field);
			vFieldParam.add(field_param);
			// A parameter counts as unset when its value is empty or still equals its start value.
			// Because initField copies the value into the start value, only a later change (for
			// example in initProperties) marks it as set.
			if ( (field_param.getValue().equals("")) || (field_param.getStartValue().equals(field_param.getValue()))) {
				all_fields_param_have_a_value = false;
			}
		}
		fieldDB.setVFieldParam(vFieldParam);
		if ( (fieldDB.isLoadValues()) && (all_fields_param_have_a_value)) {
			// The LOV statement is used as key to share loaded values between fields
			String query = fieldDB.buildQueryLOV();
			log.debug("<<< FieldHelper.initFieldParams - fieldDB[" + fieldDB.getID() + "] this call of buildQueryLOV is made for using the statement as key in hmLovQueries");
			FieldDB similarField =  hmLovQueries.get(query);
			if (similarField != null) { 
				log.debug("<<< FieldHelper.initFieldParams - fieldDB[" + fieldDB.getID() + "] has same data than '" + similarField.getID() + "' => copy his list of values");
				// On a cache hit the cached field's list of values is assigned instead of running
				// the statement again.
				fieldDB.setVValue(similarField.getVValue());
			} else {
				log.debug("<<< FieldHelper.initFieldParams - fieldDB[" + fieldDB.getID() + "] load list of values...");
				fieldDB.setVValue(fieldDB.loadValues());
				// Only unparameterized fields are cached. A statement built from parameter values
				// stays out of hmLovQueries even when every parameter has a value.
				if (fieldDB.getVFieldParam().size() == 0) {
					hmLovQueries.put(query, fieldDB);
				}
			}
		} else {
			// An empty list rather than null, so the size check below and the VAL fallback in
			// initField can always call size().
			fieldDB.setVValue(new ArrayList<LabelValueBean>());
		}
		// With SELECT_FIRST_VALUE set and a non-empty list, the first entry's value becomes the
		// default: the search default for SEARCH_FIELD items, or the field default for any other
		// item.
		if (StringUtilities.stringToBoolean((String)fieldDB.getHsCustomObjectParams().get("SELECT_FIRST_VALUE")) && fieldDB.getVValue().size() > 0) {
			LabelValueBean fieldLabelValueBean = fieldDB.getVValue().get(0);
			if (item.getName().equals("SEARCH_FIELD")) {
				log.debug("<<< FieldHelper.initFieldParams - fieldDB[" + fieldDB.getID() + "] - select first value '" + fieldLabelValueBean.getValue() + "' as search default value");
				fieldDB.setDefaultSearchValue(fieldLabelValueBean.getValue());
			} else {			
				log.debug("<<< FieldHelper.initFieldParams - fieldDB[" + fieldDB.getID() + "] - select first value '" + fieldLabelValueBean.getValue() + "' as default value");				
				fieldDB.setDefaultValue(fieldLabelValueBean.getValue());
			}
		}
		if (!all_fields_param_have_a_value) {
			log.debug("<<< FieldHelper.initField - fieldDB[" + fieldDB.getID() + "] is a parameterized LOV - All params have not a value assigned => loading will be done after setting value");
		}
	}

	/**
	 * @return the request
	 */
	public HttpServletRequest getRequest() {
		return request;
	}
	/**
	 * @param request the request to set
	 */
	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}
	/**
	 * Hook to replace values put in .xml file; this implementation returns the second value unchanged
	 * @param value_toParse : value put in the .xml file
	 * @param value_toparse2 : value returned by this implementation
	 * @param defaultValue : default value
	 * @return value replaced, if needed
	 */
	public String replaceValue(String value_toParse, String value_toparse2, String defaultValue) {
		// initField calls this with the CLASS_NAME NAME attribute as both arguments, so without an
		// override the map value is that attribute. The first argument and the default are ignored
		// here.
		return value_toparse2;
	}
}
