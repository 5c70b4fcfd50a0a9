/*
 * Holds the state of one form or database field and turns its stored value into display, JSON and
 * CSS output. getFieldValue maps a raw value to a list label, the value of an AUTR field, a
 * translation or a formatted number, then cuts it to a visible length. Boolean values come from
 * application properties, dates go through the field's format, and numbers through a DecimalFormat
 * built from format and precision. Static helpers find, list, clone and link fields held in arrays
 * or lists, and delete uploaded files only inside a base folder. The date methods write the
 * default pattern into format, and every getNumberFormatter call rewrites the two static
 * separators shared by all instances.
 */
package org.project.trunks.data;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.exceptions.FormatException;
import org.apache.commons.fileupload.FileItem;
import org.project.trunks.filter.ThreadLocalHashtable;
import org.project.trunks.user.GenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.HtmlUtil;
import org.project.trunks.utilities.LabelValueBean;
import org.project.trunks.utilities.ListUtil;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.WebForm;
import org.project.trunks.xml.XmlObject;

/**
 * A Field provides all the common attributes to a database field.</p>
 *
 */
public class Field extends BaseField {

	/**
	 * Sentinel used by getClassName, either as a rule key or as a compared value, that matches any
	 * non-empty field value.
	 */
	public static final String VALUE_NOT_NULL = "#NOT_NULL#";

	/**
	 * Sentinel used by getClassName, either as a rule key or as a compared value, that matches an
	 * empty field value.
	 */
	public static final String VALUE_NULL = "#NULL#";

	/**
	 * Shared by every Field and rewritten from SEPARATOR.DECIMAL on each getNumberFormatter call.
	 * If that read throws, the previous value stays, which is the char default of 0 before the
	 * first successful read.
	 */
	static char decimalSeparator;

	/**
	 * Shared by every Field and rewritten from SEPARATOR.GROUPING on each getNumberFormatter call,
	 * with the same keep-on-failure rule as decimalSeparator.
	 */
	static char groupingSeparator;

	private static final Log log = LogFactory.getLog(Field.class);

	protected FileItem fileItem;

	protected FileItem[] fileItems;

	/**
	 * Set by initProperties or setXmlObject and returned as given.
	 */
	protected XmlObject xmlObject;

	/**
	 * Sets text attributes to empty strings instead of leaving them unset, so the equals checks in
	 * other methods start from known values. clone and cloneList create copies through this public
	 * no-argument constructor, found by reflection.
	 */
	public Field() {
		super();
		ID = "";
		label = "";
		type = new FieldType(FieldType.UNKNOWN);
		visible = true;
		visibleIf = "";
		mandatory = false;
		mandatoryIf = "";
		vValue = null;
		value = "";
		initialValue = "";
		previousValue = "";
		startValue = "";
		defaultSearchValue = "";
		defaultSearchOperator = "";
		kind = new FieldKind(FieldKind.TEXTFIELD);
		maxLength = -1;
		minLength = -1;
		tooltip = "";
		tooltip_fieldID = "";
		hiddenWhen = null;
		annotation = "";
		multiple = null;
		format = null;

		labelBlankLOV = " ";
		valueBlankLOV = "";
		bDisplayLOVBlankItem = true;

		file_webappContextPath = "";
		htmlSupplAttributes = "";
		betweenValInf = "";
		betweenValSup = "";
	}

	/**
	 * Constructor for an ID only. The name and the label take the ID, all other values keep their defaults.
	 *
	 * @param id the field ID
	 */
	public Field(final String id) {
		this();
		this.ID = id;
		name = id;
		label = id;
	}

	/**
	 * Puts the same value into value, initialValue, startValue and previousValue, so the new field
	 * starts with nothing changed.
	 */
	public Field(final String id, final String value) {
		this();
		this.ID = id;
		name = id;
		label = id;
		this.value = value;
		initialValue = value;
		startValue = value;
		previousValue = value;
	}

	/**
	 * Constructor
	 *
	 * @param id        the field ID
	 * @param type      the field type
	 * @param visible   is the field visible ?
	 * @param mandatory is mandatory ?
	 */
	public Field(String id, FieldType type, boolean visible, boolean mandatory) {
		// This constructor does not call Field(), so visibleIf, tooltip, labelBlankLOV and the
		// other attributes that Field() sets to empty strings keep whatever BaseField gives them.
		ID = id;
		name = id;
		label = id;
		this.type = type;
		this.visible = visible;
		this.mandatory = mandatory;
		vValue = null;
		value = "";
		initialValue = value;
		previousValue = value;
		startValue = value;
		kind = new FieldKind(FieldKind.TEXTFIELD);
		maxLength = -1;
		minLength = -1;

	} // Field Constructor

	/**
	 * The name goes to the four-argument constructor as its id, so name and label take it before
	 * ID is replaced. Field("F1", "T.COL", ...) gives ID F1 and name and label T.COL.
	 */
	public Field(String ID, String name, FieldType type, boolean visible, boolean mandatory) {
		this(name, type, visible, mandatory);
		this.ID = ID;
	}

	/**
	 * Like the four-argument constructor, this one skips Field(), so only the attributes assigned
	 * here are set.
	 */
	public Field(final String id, final FieldType type, final String value) {

		ID = id;
		name = id;
		label = id;
		this.type = type;
		visible = true;
		mandatory = false;
		vValue = null;
		this.value = value;
		initialValue = value;
		previousValue = value;
		startValue = value;
		kind = new FieldKind(FieldKind.TEXTFIELD);
		maxLength = -1;
		minLength = -1;

	} // Field Constructor


	/**
	 * Clears every reference field before handing over to the superclass finalizer.
	 */
	@Override
	public void finalize() throws Throwable {
		ID = null;
		label = null;
		type = null;
		vValue = null;
		value = null;
		initialValue = null;
		previousValue = null;
		startValue = null;
		defaultSearchValue = null;
		defaultSearchOperator = null;
		kind = null;
		tooltip = null;
		tooltip_fieldID = null;
		hiddenWhen = null;
		annotation = null;
		multiple = null;
		format = null;

		labelBlankLOV = null;
		valueBlankLOV = null;

		file_webappContextPath = null;
		htmlSupplAttributes = null;
		betweenValInf = null;
		betweenValSup = null;
		hsClassName = null;

		hsCustomObjectParams = null;

		vButtonAction = null;

		super.finalize();
	}

	/**
	 * Linear search that compares IDs without regard to case and returns the first match, or null.
	 * ID must be non-null because equalsIgnoreCase is called on it, and every element must be a
	 * Field.
	 */
	public static Field getField(final String ID, final List list) {
		for (int i = 0; i < list.size(); i++) {
			if (ID.equalsIgnoreCase(((Field) list.get(i)).getID()))
				return ((Field) list.get(i));
		}
		return null;
	}

	/**
	 * Copie toutes les propriétés du champ passé en paramètre dans le champ courant
	 *
	 * @param origin
	 */
	public void copyProperties(Field origin) {
		// Copies attribute by attribute, so type, kind and other objects are shared with origin,
		// not duplicated. vValue, values, hsClassName, classNameManagerFieldID and the file items
		// are not in this list, so a clone keeps the values its no-argument constructor gave them.
		this.ID = origin.getID();
		nr = origin.getNr();
		this.label = origin.getLabel();
		this.name = origin.getName();
		this.type = origin.getType();
		this.visible = origin.isVisible();
		this.visibleIf = origin.getVisibleIf();
		this.visible_add = origin.isVisible_add();
		this.visible_print = origin.isVisible_print();
		this.forceLabelIf = origin.getForceLabelIf();
		this.mandatory = origin.isMandatory();
		this.mandatoryIf = origin.getMandatoryIf();
		this.primaryKey = origin.isPrimaryKey();
		this.foreignKey = origin.isForeignKey();
		this.kind = origin.getKind();
		this.maxLength = origin.getMaxLength();
		this.precision = origin.getPrecision();
		this.custom_precision = origin.getCustom_precision();
		this.format = origin.getFormat();
		this.tooltip = origin.getTooltip();

		this.bTooltip_icon = origin.isTooltip_icon();
		this.tooltip_fieldID = origin.getTooltip_fieldID();

		this.urlHelp = origin.getUrlHelp();
		this.hiddenWhen = origin.getHiddenWhen();
		this.annotation = origin.getAnnotation();
		this.bAnnotationStar = origin.isAnnotationStar();
		this.width = origin.getWidth();
		this.height = origin.getHeight();
		this.expression = origin.getExpression();
		this.insertable = origin.isInsertable();
		this.updateable = origin.isUpdateable();

		this.bSum = origin.hasSum();
		this.sumLabel = origin.getSumLabel();

		this.value = origin.getValue();
		this.idFieldAUTR = origin.getIdFieldAUTR();
		this.idFieldGestBy = origin.getIdFieldGestBy();
		this.minVal = origin.getMinVal();
		this.maxVal = origin.getMaxVal();
		this.data_prefix = origin.getData_prefix();
		this.data_suffix = origin.getData_suffix();
		this.owner = origin.getOwner();
		this.size = origin.getSize();
		this.defaultValue = origin.getDefaultValue();
		this.forcedValue = origin.getForcedValue();

		this.jspPage = origin.getJspPage();

		this.bDisabled = origin.isDisabled();
		this.bReadOnly = origin.isReadOnly();
		this.bFilterable = origin.isFilterable();
		this.filtered_by = origin.getFiltered_by(); // Identifiant des champs qui gèrent le champ courant
		this.bForceFiltering = origin.isForceFiltering();
		this.autoComplete = origin.isAutoComplete();
		this.forceMatch = origin.isForceMatch();
		this.onChangeEvent = origin.getOnChangeEvent();

		this.colspan = origin.getColspan();
		this.rowspan = origin.getRowspan();
		this.hasSearch = origin.hasSearch();
		this.hasSearchWildCard_begin = origin.hasSearchWildCard_begin();
		this.hasSearchWildCard_end = origin.hasSearchWildCard_end();
		this.hasSearchNULL = origin.hasSearchNULL();

		this.imageUrl = origin.getImageUrl();
		this.className = origin.getClassName();
		this.nowrap = origin.isNowrap();
		this.labelBlankLOV = origin.getLabelBlankLOV();
		this.valueBlankLOV = origin.getValueBlankLOV();
		this.bDisplayLOVValue = origin.isDisplayLOVValue();
		this.bDisplayLOVBlankItem = origin.isDisplayLOVBlankItem();
		this.onKeyPressEvent = origin.getOnKeyPressEvent();
		this.initialValue = origin.getInitialValue();
		this.previousValue = origin.getPreviousValue();
		this.startValue = origin.getStartValue();
		this.fctValidate = origin.getFctValidate();
		this.bKeepCompletePath_file = origin.isKeepCompletePath_file();
		this.file_webappContextPath = origin.getFile_webappContextPath();
		this.bAvailableAsLink = origin.isAvailableAsLink();
		this.defaultSearchValue = origin.getDefaultSearchValue();
		this.defaultSearchOperator = origin.getDefaultSearchOperator();
		this.htmlSupplAttributes = origin.getHtmlSupplAttributes();
		this.isReset = origin.isReset();
		this.minLength = origin.getMinLength();
		this.headerImageUrl = origin.getHeaderImageUrl();
		this.ajax_action = origin.getAjax_action();
		this.popup_height = origin.getPopup_height();
		this.popup_width = origin.getPopup_width();
		this.regexp = origin.getRegexp();
		this.key_msg_regexp = origin.getKey_msg_regexp();
		this.bExportXml = origin.isExportXml();
		this.onKeyDownEvent = origin.getOnKeyDownEvent();
		this.onKeyUpEvent = origin.getOnKeyUpEvent();
		// Hashtable.clone makes a shallow copy, so adding or removing params on the copy leaves
		// origin's map alone, but the param objects stay shared. origin must have a non-null map
		// here.
		this.hsCustomObjectParams = (Hashtable) origin.getHsCustomObjectParams().clone();
		this.betweenValInf = origin.getBetweenValInf();
		this.betweenValSup = origin.getBetweenValSup();
		this.displayType = origin.getDisplayType();
		this.printLabel = origin.getPrintLabel();
	}

	/**
	 * Returns true without any lookup when visibleIf is empty. Otherwise it reads the current
	 * request from the thread-local table under the key "request", so the calling thread must have
	 * stored one there, and it evaluates visibleIf against the form, the row and that user
	 * session.
	 */
	public boolean isVisible(WebForm webform, TRow currentTrow) {
		if (!StringUtilities.getNString(visibleIf).equals("")) {
			HttpServletRequest request = (HttpServletRequest)ThreadLocalHashtable.getInstance().get("request");
			GenericUserSession gus = SessionManager.getInstance().getSession(request);

			if (!GenericUserSession.isMatchingCriteria(visibleIf, webform, currentTrow, gus))
				return false;
		}
		return true;
	}

	/**
	 * Clones vValue, which must be an ArrayList, so that prepending the blank entry never changes
	 * the field's own list. The blank entry is added when blank items are shown and the field is
	 * optional, or is mandatory with an empty value, or is mandatory with a non-empty
	 * valueBlankLOV. A mandatory field whose value is "3" and whose valueBlankLOV is empty gets no
	 * blank entry.
	 */
	public List<LabelValueBean> getListOfValues() {

		List list = new ArrayList();
		if (this.vValue != null) {
			list = (List) ((ArrayList) vValue).clone();
		}

		if (isDisplayLOVBlankItem())
			if (!this.isMandatory() || (this.isMandatory() && StringUtilities.getNString(value).equals(""))
					|| (this.isMandatory() && !StringUtilities.getNString(this.valueBlankLOV).equals(""))) {

				LabelValueBean blankVal = getDummyLabelValueBean();
				list.add(0, blankVal);
			}
		return list;
	}

	/**
	 * Runs the same clone-and-prepend steps as getListOfValues() and returns the same list.
	 */
	public List getListOfValues(String fieldToLink_value) {

		List list = new ArrayList();
		if (this.vValue != null) {
			list = (List) ((ArrayList) vValue).clone();
		}

		if (this.isDisplayLOVBlankItem())
			if (!this.isMandatory() || (this.isMandatory() && StringUtilities.getNString(value).equals(""))
					|| (this.isMandatory() && !StringUtilities.getNString(this.valueBlankLOV).equals(""))) {

				LabelValueBean blankVal = getDummyLabelValueBean();
				list.add(0, blankVal);
			}

		return list;

	}

	/**
	 * The blank entry always has label " " and value "", whatever labelBlankLOV and valueBlankLOV
	 * hold. Both getListOfValues methods call this method, so a subclass that overrides it changes
	 * their blank entry.
	 */
	public LabelValueBean getDummyLabelValueBean() {
		return new LabelValueBean(" ", "");
	}

	public String getFieldValue(Field[] tBaseFields, Field[] tFieldDBs) {
		return getFieldValue(tBaseFields, tFieldDBs, false);
	}

	/**
	 * Builds display text from the raw value. The ID_AUTR property has "-5" as its fallback. The
	 * definition of this field is looked up in tBaseFields by ID. When it is missing, a
	 * SearchField uses itself as the definition, and any other field logs an error and returns its
	 * raw value unchanged.
	 */
	public String getFieldValue(Field[] tBaseFields, Field[] tFieldDBs, boolean fieldValue_asFormattedValue) {
		String ID_AUTR = StringUtilities.getEString(ApplicationProperties.getProperty("ID_AUTR"), "-5");
		String value = StringUtilities.getNString(getValue());

		Field baseField = getFieldById(getID(), tBaseFields);
		if (baseField == null) {
			if (!(this instanceof SearchField)) {
				log.error("Field.getFieldValue - baseField[" + getID() + "] not found !");
				return value;
			}
			log.debug("Field.getFieldValue - baseField[" + getID() + "] not found but this field is a SearchField");
			baseField = this;
		}

		// For PICK_UP, a value equal to ID_AUTR is replaced by the value of the base field's AUTR
		// field, found in tFieldDBs and cast to FieldDB. Any other non-empty value is replaced by
		// its label in the base field's list of values.
		if (this.kind.equals(FieldKind.PICK_UP)) {
			if (value.equals(ID_AUTR) && !baseField.getIdFieldAUTR().equals("")) {
				FieldDB fieldAUTR = (FieldDB) getFieldById(baseField.getIdFieldAUTR(), tFieldDBs);
				if (fieldAUTR != null)
					value = fieldAUTR.getValue();
				else
					log.error("Field.getFieldValue - fieldAUTR[" + baseField.getIdFieldAUTR() + "] not found !");
			} else if (!value.equals(""))
				value = StringUtilities.getNString(ListUtil.findLabelForValue(baseField.getVValue(), value));
		} else {
			// Kinds that choose from a list show the label that matches the value. LABEL does so
			// only when the base field has a non-empty list. Every other kind is formatted only
			// when the caller asks for it.
			if (this.kind.equals(FieldKind.SELECT) || this.kind.equals(FieldKind.LIST_VAL)
					|| this.kind.equals(FieldKind.RADIOBUTTON)
					|| (this.kind.equals(FieldKind.LABEL) && (baseField.getVValue() != null && baseField.getVValue().size() > 0))) {

				value = StringUtilities.getNString(ListUtil.findLabelForValue(baseField.getVValue(), value));

			} else if (fieldValue_asFormattedValue) {
				value = getFormattedValue();
			}
		}

		// With a TRANSLATION_LABEL param on the base field, the key is that param joined to the
		// value, for example "STATUS." plus "OPEN" gives "STATUS.OPEN". If the lookup throws for
		// any reason, the value from the earlier steps is kept.
		try {
			// On va essayer de récupérer le paramètre TRANSLATION_LABEL s'il est défini
			String translationKey = (String) baseField.getCustomObjectParams("TRANSLATION_LABEL");
			if (!StringUtilities.getNString(translationKey).equals("")) {
				HttpServletRequest request = (HttpServletRequest)ThreadLocalHashtable.getInstance().get("request");
				GenericUserSession gus = SessionManager.getInstance().getSession(request);
				value = gus.getTranslation(translationKey + value);
			}
		} catch (Throwable e) {
			// la valeur non traduite est conservée
		}

		String formatted_value = StringUtilities.getNString(value);
		// Cuts the text when the base field sets a positive visible length. With a limit of 5,
		// "Brussels" becomes "Bruss...".
		if (baseField.getNbVisibleChar() > 0) {
			if (formatted_value.length() > baseField.getNbVisibleChar())
				formatted_value = formatted_value.substring(0, baseField.getNbVisibleChar()) + "...";
		}

		return StringUtilities.getNString(formatted_value);
	}

	public String getVALUE_TRUE() {
		// The key prefix is owner and ID joined by a dot. Owner "T" and ID "FLAG" lead
		// getVALUE_FOR_BOOLEAN to look up "T.FLAG.VALUE.TRUE".
		return getVALUE_TRUE(owner + "." + ID);
	}

	public String getVALUE_FALSE() {
		return getVALUE_FALSE(owner + "." + ID);
	}

	public static String getVALUE_TRUE(String database_table_field) {
		return getVALUE_FOR_BOOLEAN(database_table_field, "TRUE", "1");
	}

	public static String getVALUE_FALSE(String database_table_field) {
		return getVALUE_FOR_BOOLEAN(database_table_field, "FALSE", "0");
	}

	/**
	 * Looks up "<field>.VALUE.TRUE" or "<field>.VALUE.FALSE" first, then the global "VALUE.TRUE"
	 * or "VALUE.FALSE", then the default given ("1" or "0" from the callers), with getEString
	 * choosing between each candidate and its fallback. An empty field name leaves only the global
	 * key.
	 */
	public static String getVALUE_FOR_BOOLEAN(String database_table_field, String TRUE_or_FALSE, String default_value) {
		return StringUtilities.getEString(
				ApplicationProperties.getProperty(
						(!StringUtilities.getNString(database_table_field).equals("") ? database_table_field + "." : database_table_field) + "VALUE."
								+ TRUE_or_FALSE),
				StringUtilities.getEString(ApplicationProperties.getProperty("VALUE." + TRUE_or_FALSE),
						default_value));
	}

	/**
	 * Pour les champs Boolean on affecte la valeur du champ en fonction de la
	 * valeur retournée par la requête (un booléen étant géré par défaut avec 0
	 * pour false et 1 pour true)
	 * <p/>
	 * <br/>
	 * <br/>
	 * Pour les autres champs, si une nouvelle valeur existe, on met à jour la
	 * valeur.
	 * <br/>
	 * Si la nouvelle valeur est nulle et que la variale est une instance de
	 * SearchField, on considère que c'est un recherche => on supprime la
	 * valeur de la recherche précédente (setValue(""))
	 *
	 * @param newValue
	 * @return True if value has changed
	 * @throws Exception
	 */
	public boolean setFieldValue(String newValue) throws Exception {
		// Boolean kinds do nothing when newValue equals the current value. A true newValue stores
		// VALUE_TRUE only if the current value is not already true. An empty newValue clears the
		// value of a SearchField that has no custom expression, so that no stale search criterion
		// remains. Any other newValue turns a true current value into VALUE_FALSE.
		if (getKind().isBooleanKind()) {
			boolean hasChanged = false;

			String VALUE_TRUE = getVALUE_TRUE();
			String VALUE_FALSE = getVALUE_FALSE();

			if (newValue == null || !newValue.equals(getValue())) {

				if (newValue != null && !newValue.equals("") && StringUtilities.stringToBoolean(newValue)) {
					if (!StringUtilities.stringToBoolean(getValue())) {
						if (StringUtilities.stringToBoolean(newValue))
							setValue(VALUE_TRUE);
						else
							setValue(VALUE_FALSE);
						hasChanged = true;
					}
				}
				else if (StringUtilities.getNString(newValue).equals("") && (this instanceof SearchField) && !((SearchField) this).isCustom_expression()) {
					setValue("");
					hasChanged = true;
				}
				else {
					if (StringUtilities.stringToBoolean(getValue())) {
						setValue(VALUE_FALSE);
						hasChanged = true;
					}
					else if (StringUtilities.getNString(getValue()).equals("")) {
						//si la valeur est mise à null et que le champ n'est pas un champ de type SearchField,
						//on lui affecte le flag FALSE
						setValue(VALUE_FALSE);
					}
				}
			}
			return hasChanged;
		}
		else if (newValue != null) {
			boolean hasChanged = true; // La valeur a bien changé
			if (!newValue.equals(getValue()))
				setValue(newValue);
			else
				hasChanged = false;

			// The value is already stored when this parse runs, so a bad date still replaces the
			// old value before FormatException reaches the caller.
			if (!StringUtilities.getNString(newValue).equals("") && getType().equals(FieldType.DATE)) {
				// On va juste vérifier que c'est convertible en date
				getTimestampValue(newValue);
			}
			return hasChanged;
		}
		return false;
	}

	/**
	 * Finds the entry of f's list that matches this field's value and returns the named attribute
	 * of that entry. Returns null when f has no list or no entry matches.
	 */
	public String getAttributeValue(String id_attr, Field f) {
		if (f.getVValue() != null) {
			LabelValueBean lvb = (LabelValueBean) ListUtil.findObjectIn(f.getVValue(), value);

			if (lvb != null)
				return lvb.getAttributeValue(id_attr);
		}
		return null;
	}

	public String getFormatDate() {
		// Has a side effect: an empty format is replaced in the field itself by "dd/MM/yyyy", so
		// after any date call format is no longer empty.
		format = StringUtilities.getEString(format, "dd/MM/yyyy");
		return format;
	}

	public void setTimestampValue(Timestamp ts) throws Exception {
		format = getFormatDate();
		value = DateUtil.timestampToString(ts, format);
	}

	/**
	 * Throws FormatException, with the text and the pattern in its message, when the conversion
	 * returns null instead of a Timestamp.
	 */
	public Timestamp getTimestampValue(String dateString) throws Exception {
		format = getFormatDate();
		Timestamp ts = DateUtil.stringToSqlTimestamp(dateString, format);
		if (ts == null)
			throw new FormatException("[" + dateString + "] n'est pas une date valide - Format '" + format + "'", "DATE", dateString, format);
		return ts;
	}

	/**
	 * Kinds such as LABEL are not in this list and count as display only.
	 */
	public boolean isInputField() {
		return (this.getKind().equals(FieldKind.CHECKBOX)
				|| this.getKind().equals(FieldKind.TOGGLE)
				|| this.getKind().equals(FieldKind.LIST_VAL)
				|| this.getKind().equals(FieldKind.PICK_UP) || this.getKind().equals(FieldKind.SELECT)
				|| this.getKind().equals(FieldKind.TEXTFIELD) || this.getKind().equals(FieldKind.TEXTAREA)
				|| this.getKind().equals(FieldKind.PASSWORD) || this.getKind().equals(FieldKind.HIDDEN)
				|| this.getKind().equals(FieldKind.RADIOBUTTON) || this.getKind().equals(FieldKind.MS_PICK_UP));
	}

	/**
	 * Same search as getField(String, List), and ID must also be non-null here.
	 */
	public static Field getFieldById(final String ID, final List list) {
		for (int i = 0; i < list.size(); i++) {
			if (ID.equalsIgnoreCase(((Field) list.get(i)).getID()))
				return ((Field) list.get(i));
		}
		return null;
	}

	/**
	 * Returns null for a null ID or a null array, not an exception.
	 */
	public static Field getFieldById(final String ID, final Field[] tFields) {
		if (ID != null && tFields != null)
			for (int i = 0; i < tFields.length; i++) {
				if (ID.equalsIgnoreCase(tFields[i].getID()))
					return tFields[i];
			}
		return null;
	}

	/**
	 * A null list gives null, not an empty array. Each element is cast to Field, so any other
	 * object causes a ClassCastException.
	 */
	public static Field[] listToArray(List list) {
		if (list == null)
			return null;

		Field[] f = new Field[list.size()];
		for (int i = 0; i < list.size(); i++) {
			f[i] = (Field) list.get(i);
		}
		return f;
	}

	/**
	 * A null array gives null. Otherwise the list holds the same Field objects, in the same order.
	 */
	public static List<Field> arrayToList (Field[] tField) {
		if (tField==null)
			return null;

		List<Field> list = new ArrayList<>(tField.length);
		for (int i=0; i<tField.length; i++) {
			list.add(tField[i]);
		}
		return list;
	}

	/**
	 * Turns the list into an array first, so a null list reaches TRow.getStrings as a null array.
	 */
	public static String[] getListFieldLabel(List list, boolean highCommas) {
		return Field.getListFieldLabel(listToArray(list), highCommas);
	}

	public static String[] getListFieldLabel(Field[] tFields, boolean highCommas) {
		return TRow.getStrings(highCommas, tFields);
	}

	public static String[] getListFieldID_html(List list, boolean highCommas) {
		return Field.getListFieldID_html(listToArray(list), highCommas);
	}

	public static String[] getListFieldID_html(Field[] tFields, boolean highCommas) {
		return Field.getListField_XXX_html("ID", tFields, highCommas);
	}

	public static String[] getListFieldLabel_html(List list, boolean highCommas) {
		return Field.getListFieldLabel_html(listToArray(list), highCommas);
	}

	public static String[] getListFieldLabel_html(Field[] tFields, boolean highCommas) {
		return Field.getListField_XXX_html("LABEL", tFields, highCommas);
	}

	/**
	 * XXX chooses between "ID" and "LABEL". The first pass counts visible fields to size the
	 * array, and the second fills it in order. With fields A, B and C, B hidden, XXX "ID" and
	 * highCommas true, the result is "A" and "C", each wrapped in double quotes.
	 */
	public static String[] getListField_XXX_html(String XXX, Field[] tFields, boolean highCommas) {
		if (tFields == null)
			return new String[0];

		String highComma = "";
		if (highCommas)
			highComma = "\"";

		int i;

		int nb_Field_visible = 0;
		for (i = 0; i < tFields.length; i++) {
			if (tFields[i].isVisible())
				nb_Field_visible++;
		}

		String[] strings = new String[nb_Field_visible];

		nb_Field_visible = 0;
		for (i = 0; i < tFields.length; i++) {
			if (tFields[i].isVisible()) {
				strings[nb_Field_visible] = highComma
						+ (XXX.equals("ID") ? tFields[i].getID() : XXX.equals("LABEL") ? StringUtilities.getNString(tFields[i].getLabel()) : null)
						+ highComma;

				nb_Field_visible++;
			}
		}
		return strings;
	}

	public static String[] getListFieldValue(List list, boolean highCommas) {
		return Field.getListFieldValue(listToArray(list), highCommas);
	}

	/**
	 * Hidden fields are included, so index i of the result always matches tFields[i], unlike the
	 * _html variants.
	 */
	public static String[] getListFieldValue(Field[] tFields, boolean highCommas) {
		if (tFields == null)
			return new String[0];

		String highComma = "";
		if (highCommas)
			highComma = "\"";

		int i;

		// On tient compte de TOUS les champs, visibles ou non
		String[] strings = new String[tFields.length];

		for (i = 0; i < tFields.length; i++) {
			strings[i] = highComma + StringUtilities.getNString(tFields[i].getValue()) + highComma;
		}
		return strings;
	}

	public static String[] getListFieldValue_html(List list, boolean highCommas) {
		return Field.getListFieldValue_html(listToArray(list), highCommas);
	}

	/**
	 * Returns one cell text per visible field, in order.
	 */
	public static String[] getListFieldValue_html(Field[] tFields, boolean highCommas) {
		if (tFields == null)
			return new String[0];

		String highComma = "";
		if (highCommas)
			highComma = "\"";

		int i;

		int nb_Field_visible = 0;
		for (i = 0; i < tFields.length; i++) {
			if (tFields[i].isVisible())
				nb_Field_visible++;
		}
		String[] strings = new String[nb_Field_visible];

		nb_Field_visible = 0;
		for (i = 0; i < tFields.length; i++) {
			if (tFields[i].isVisible()) {
				// Escapes HTML first and then turns double quotes into single quotes, so the text
				// can sit inside a double-quoted string.
				String value_nc = HtmlUtil.escapeHtml(StringUtilities.getNString(tFields[i].getValue())).replaceAll("\"", "'");
				// In the tooltip title, double quotes become single quotes and then every single
				// quote is doubled. The wrapping happens before the empty check, so an empty value
				// with a tooltip keeps its FONT tag instead of becoming &nbsp;.
				if (tFields[i].getTooltip() != null && !"".equals(tFields[i].getTooltip())) {
					value_nc = "<FONT  class='fieldWithTooltip' title='" + tFields[i].getTooltip().replaceAll("\"", "'").replaceAll("'", "''") + "'>" + value_nc + "</FONT>";
				}

				// A cell with no content becomes a non-breaking space, so the cell still holds
				// content.
				if (value_nc.equals(""))
					value_nc = "&nbsp;";
				strings[nb_Field_visible] = highComma + value_nc + highComma;

				nb_Field_visible++;
			}
		}
		return strings;
	}

	/**
	 * Replaces values with a new list on each call, so earlier values are dropped. A null array
	 * leaves an empty list.
	 */
	public void setValues(String[] tValues) {
		values = new ArrayList();
		if (tValues != null)
			for (int i = 0; i < tValues.length; i++) {
				values.add(tValues[i]);
			}
	}

	/**
	 * A non-empty expression gets the field's value passed in as its only parameter. Without an
	 * expression, the raw value is returned.
	 */
	public String getExpressionValue() {
		if (!StringUtilities.getNString(expression).equals(""))
			return StringUtilities.replaceParametersInExpression(expression, new String[]{StringUtilities.getNString(value)});

		return value;
	}

	/**
	 * Uses the public no-argument constructor of the runtime class, so a subclass is copied as
	 * that subclass. A class without such a constructor makes getConstructor throw
	 * NoSuchMethodException.
	 */
	public static Field clone(Field origin) throws Exception {
		Class clazz = origin.getClass();
		Constructor constructor = clazz.getConstructor(new Class[]{});
		Object[] args = new Object[]{};
		Field cloned = (Field) constructor.newInstance(args);
		cloned.copyProperties(origin);

		return cloned;

	}

	/**
	 * Applies the same reflective construction and copyProperties to each element, so every clone
	 * keeps its own runtime class.
	 */
	public static List cloneList(List list) throws Exception {
		List clones = new ArrayList();

		for (int i = 0; i < ListUtil.getNList(list).size(); i++) {
			Field field = (Field) list.get(i);

			Class clazz = field.getClass();
			Constructor constructor = clazz.getConstructor(new Class[]{});
			Object[] args = new Object[]{};
			Field cloned = (Field) constructor.newInstance(args);
			cloned.copyProperties(field);

			clones.add(cloned);
		}

		return clones;
	}

	/**
	 * tSource must not be null. Each element is copied through clone(Field).
	 */
	public static Field[] clone(Field[] tSource) throws Exception {
		Field[] tClone = new Field[tSource.length];
		for (int i = 0; i < tSource.length; i++) {
			tClone[i] = Field.clone(tSource[i]);
		}
		return tClone;
	}

	public void initProperties(XmlObject context, String name) {
		xmlObject = context;
	}

	/**
	 * Each element is cast to FieldDB, so the list must hold only FieldDB objects. Every fields
	 * named as a linked field, by an option attribute or by linked_field, and marked filterable,
	 * gets this field's ID as filtered_by. The AUTR field it names gets this ID as idFieldGestBy.
	 * When several fields point to the same target, the last one in the list wins. A target that
	 * cannot be found is logged and skipped.
	 */
	public static void gestFieldDependencies(List tGeneratePKField) {
		for (int i = 0; i < tGeneratePKField.size(); i++) {
			FieldDB fDB = (FieldDB) tGeneratePKField.get(i);

			String linked_field;

			if (fDB.getOptionAttributes() != null) {
				for (int o = 0; o < fDB.getOptionAttributes().length; o++) {
					linked_field = fDB.getOptionAttributes()[o].getLinkedField();

					if (!StringUtilities.getNString(linked_field).equals("")) {
						Field linkedField = getFieldById(linked_field, tGeneratePKField);
						if (linkedField == null) {
							log.error("Field.gestFieldDependencies - linked_field[" + linked_field + "] not found ! ");
							continue;
						}

						if (linkedField.isFilterable())
							linkedField.setFiltered_by(fDB.getID());
					}
				}
			}

			if (!StringUtilities.getNString(fDB.getLinked_field()).equals("")) {
				Field linkedField = getFieldById(fDB.getLinked_field(), tGeneratePKField);
				if (linkedField == null) {
					log.error("Field.gestFieldDependencies - linked_field-2[" + fDB.getLinked_field() + "] not found ! ");
				} else if (linkedField.isFilterable())
					linkedField.setFiltered_by(fDB.getID());
			}

			if (!StringUtilities.getNString(fDB.getIdFieldAUTR()).equals("")) {
				Field field_AUTR = getFieldById(fDB.getIdFieldAUTR(), tGeneratePKField);
				if (field_AUTR == null) {
					log.error("Field.gestFieldDependencies - autr_field[" + fDB.getIdFieldAUTR() + "] not found ! ");
					continue;
				}
				field_AUTR.setIdFieldGestBy(fDB.getID());
			}
		}
	}

	/**
	 * True when either a static className or at least one conditional rule in hsClassName is set.
	 */
	public boolean hasCustomClassName() {
		if (!StringUtilities.getNString(className).equals(""))
			return true;

		return (hsClassName != null && hsClassName.size() > 0);
	}

	public String getClassName(Field field_actif, Field[] tFields, String default_class_name) throws Exception {
		return getClassName(field_actif, tFields, default_class_name, null);
	}

	/**
	 * When emulateKind differs from the active field's kind, every class name gets "_" plus the
	 * description of emulateKind as a suffix.
	 */
	public String getClassName(Field field_actif, Field[] tFields, String default_class_name, FieldKind emulateKind) throws Exception {
		String gd_suffix = "";
		if (emulateKind != null && !emulateKind.equals(field_actif.getKind()))
			gd_suffix = "_" + emulateKind.getDescription();

		// Rules come from field_actif.hsClassName and are checked against a manager field. That is
		// the field named by classNameManagerFieldID when it is set and differs from this ID, and
		// this field otherwise. Each rule that matches adds its class, so several classes can add
		// up.
		if (field_actif != null && field_actif.hsClassName != null && field_actif.hsClassName.size() > 0) {
			Field fCssManager;
			if (!StringUtilities.getNString(field_actif.classNameManagerFieldID).equals("") && !StringUtilities.getNString(field_actif.classNameManagerFieldID).equals(ID))
				fCssManager = getFieldById(field_actif.classNameManagerFieldID, tFields);
			else
				fCssManager = this;

			if (fCssManager == null)
				throw new Exception(
						"Field.getClassName - cssManagerField[" + field_actif.classNameManagerFieldID + "] cannot be retrieved");

			String css = "";
			for (Map.Entry<String, String> entry : field_actif.hsClassName.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();

				// Keys of the form "FIELD.<id>;<op>;<value>" compare the value of field <id> with
				// <value>. <op> defaults to "=" and <value> defaults to the manager's value.
				// "FIELD.STATUS;=;CLOSED" with class "grey" adds grey when STATUS holds "CLOSED".
				if (key.startsWith("FIELD.")) {
					String[] tparam = key.split(";");

					String cle = tparam[0];

					Field otherField = getFieldById(cle.substring("FIELD.".length()), tFields);
					if (otherField == null) {
						log.warn(
								"<<<<< Field.getClassName[" + field_actif.classNameManagerFieldID + "] - otherField '" + cle + "' cannot be retrieved");
						continue;
					}

					String comparator;
					if (tparam.length > 1)
						comparator = tparam[1];
					else
						comparator = "=";

					String fieldToCompare_value = fCssManager.getValue();
					if (tparam.length > 2) {
						// On récupère la valeur à comparer
						fieldToCompare_value = tparam[2];

						// la valeur à comparer peut aussi être exprimée comme la valeur d'un champ
						if (fieldToCompare_value.startsWith("FIELD.")) {
							String fieldToCompare_fieldID = fieldToCompare_value.substring("FIELD.".length());
							Field fieldToCompare = getFieldById(fieldToCompare_fieldID, tFields);

							if (fieldToCompare == null) {
								log.warn(
										"<<<<< Field.getClassName[" + field_actif.classNameManagerFieldID + "] - fieldToCompare '"
												+ fieldToCompare_fieldID + "' cannot be retrieved");
								continue;
							}

							fieldToCompare_value = fieldToCompare.getValue();
						}

					}

					String fieldValue = otherField.getValue(); // valeur du champ de référence

					// L'égalité c'est l'égalité value
					if (comparator.equals("=")) {
						// With "=", the sentinels test for emptiness, and any other value must
						// match exactly.
						if (fieldToCompare_value.equals(Field.VALUE_NULL) && fieldValue.equals(""))
							css += " " + value + gd_suffix;

						if (fieldValue.equals(fieldToCompare_value))
							css += " " + value + gd_suffix;

						if (fieldToCompare_value.equals(Field.VALUE_NOT_NULL) && !fieldValue.equals(""))
							css += " " + value + gd_suffix;
					} else {
						// "!=" and "<>" compare as strings. Every other operator parses both sides
						// as doubles, and a rule whose parse fails is logged and skipped.
						if (comparator.equals("!=") || comparator.equals("<>")) {
							if (!fieldValue.equals(fieldToCompare_value))
								css += " " + value + gd_suffix;
						} else {
							try {
								double fieldToCompare_double = Double.parseDouble(fieldValue);
								double fieldToLink_double = Double.parseDouble(fieldToCompare_value);
								if ((comparator.equals(">") && (fieldToCompare_double > fieldToLink_double))
										|| (comparator.equals(">=") && (fieldToCompare_double >= fieldToLink_double))
										|| (comparator.equals("<") && (fieldToCompare_double < fieldToLink_double))
										|| (comparator.equals("<=") && (fieldToCompare_double <= fieldToLink_double))) {
									css += " " + value + gd_suffix;
								}
							} catch (Throwable t) {
								log.warn("<<<<< Field.getClassName[" + field_actif.classNameManagerFieldID + "] ERROR", t);
								continue;
							}
						}
					}
				} else {
					// Plain keys are compared directly with the manager's value, and the sentinels
					// test for emptiness. Key "A" with class "red" applies when the manager holds
					// "A".
					if (key.equals(Field.VALUE_NULL) && fCssManager.getValue().equals(""))
						css += " " + value + gd_suffix;

					if (key.equals(fCssManager.getValue()))
						css += " " + value + gd_suffix;

					if (key.equals(Field.VALUE_NOT_NULL) && !fCssManager.getValue().equals(""))
						css += " " + value + gd_suffix;
				}
			}
			// When no rule matched, the static class name is used instead.
			if (!css.equals(""))
				return css.trim();
		}

		// This field's className comes first, then field_actif's. The suffix is added only to a
		// non-empty name. Empty className, "num" on field_actif and suffix "_X" give "num_X". With
		// no name at all, default_class_name is returned without the suffix.
		String cname = StringUtilities.getEString(className, StringUtilities.getNString(field_actif.className));

		if (!cname.equals(""))
			cname += gd_suffix;
		else
			cname = default_class_name;

		return cname;
	}

	/**
	 * Only DATE values are converted. A value that parses with the field's format is returned
	 * unchanged. Otherwise ten characters mean a date alone and any other length a date with time,
	 * and each is reformatted with the matching shared JSON formatter unless format already equals
	 * that formatter's pattern.
	 */
	public String getJSONValue() {
		if (type.equals(FieldType.DATE)) {
			if ("".equals(value))
				return "";

			SimpleDateFormat sdf = new SimpleDateFormat(getFormatDate());
			try {
				sdf.parse(value);
			} catch (Throwable e) {
				if (value.length() == 10) {
					if (DateUtil.jsonFormatter.toPattern().equals(format)) {
						return value;
					}
					else
						synchronized (DateUtil.jsonFormatter) {
							return DateUtil.jsonFormatter.format(DateUtil.stringToDate(value));
						}
				} else {
					if (DateUtil.jsonCompleteFormatter.toPattern().equals(format)) {
						return value;
					}
					else
						synchronized (DateUtil.jsonCompleteFormatter) {
							return DateUtil.jsonCompleteFormatter.format(DateUtil.stringToCompleteDate(value));
						}
				}
			}
		}

		return value;
	}

	/**
	 * Only INTEGER and NUMBER values are formatted. All other types return the raw value.
	 */
	public String getFormattedValue() {
		if (type.equals(FieldType.INTEGER) || type.equals(FieldType.NUMBER)) {
			return formatNumber();
		}
		return value;
	}

	public DecimalFormat getNumberFormatter() {
		try {
			// The separators are read again on every call, so a change in the properties shows up
			// in the next formatter built.
			decimalSeparator = StringUtilities.getNString(ApplicationProperties.getProperty("SEPARATOR.DECIMAL"), ".").charAt(0);
		}
		catch (Exception ignore) {
		}

		try {
			groupingSeparator = StringUtilities.getNString(ApplicationProperties.getProperty("SEPARATOR.GROUPING"), " ").charAt(0);
		}
		catch (Exception ignore) {
		}

		String format = StringUtilities.getNString(this.format);
		int precision = this.precision;

		// Si format égale à -, nombre non formatté
		if (format.equals("-"))
			return null;

		// Si format non défini, on en set un en fonction de la donnée précision
		if (format.equals(""))
			format = "#,##0" + (precision > 0 ? "." + StringUtilities.repeat("0", precision) : "");

		DecimalFormatSymbols sym = new DecimalFormatSymbols();
		sym.setDecimalSeparator(decimalSeparator);
		sym.setGroupingSeparator(groupingSeparator);

		DecimalFormat df = new DecimalFormat(format, sym);
		df.setGroupingSize(3);

		return df;
	}

	/**
	 * An empty value gives an empty string. A value that does not parse as a double is logged and
	 * returned as it is.
	 */
	public String formatNumber() {
		String value = getValue();
		try {
			if (type.equals(FieldType.INTEGER) || type.equals(FieldType.NUMBER)) {
				if (StringUtilities.getNString(value).equals(""))
					return "";
				else {
					return formatNumber(Double.parseDouble(value));
				}
			}
		} catch (Exception e) {
			String msg = "Field.formatNumber - EXCEPTION : [" + e.getCause() + "] caused by [" + e.getMessage() +
					"]";
			log.error(msg);
		}
		return value;
	}

	/**
	 * Rounds to precision before formatting. 1234.567 with precision 2 and separators "." and " "
	 * gives "1 234.57".
	 */
	public String formatNumber(double value) {
		if (precision > 0)
			value = StringUtilities.round_To_X_Decimal(value, precision);

		String number = value + "";

		DecimalFormat df = getNumberFormatter();
		if (df != null) {
			number = df.format(value);
		}
		return number;
	}

	/**
	 * Turns a stored file reference into a disk path and deletes the file. The
	 * SAVE_AS_RESOURCE_URL param names a property holding a URL prefix, which is stripped to get
	 * the file name. Because replaceFirst treats that prefix as a regex, dots and question marks
	 * in it match more widely. Any error is ignored.
	 */
	public static void deleteFilename(HttpServletRequest request, String fullname, Field field_to_bind) {
		try {
			String resource_url = null;
			String resource_path = null;
			String filename = null;
			String base_path;
			String resource_url_prop = ApplicationProperties.getProperty(StringUtilities.getNString((String) field_to_bind.getCustomObjectParams("SAVE_AS_RESOURCE_URL")));
			if (!StringUtilities.getNString(resource_url_prop).equals("")) {
				resource_url = resource_url_prop;
				log.debug("<<<<<<<<<<< WebForm.applyPatternForValue(" + field_to_bind.getID() + ") resourceUrl = '" + resource_url
						+ "'");
				// On récupère le nom du fichier à partir de l'url de base
				filename = fullname.replaceFirst(resource_url, "");
			}

			String resource_path_prop = ApplicationProperties.getProperty(StringUtilities.getNString((String) field_to_bind.getCustomObjectParams("SAVE_AS_RESOURCE_PATH")));
			// When the SAVE_AS_RESOURCE_PATH param names a property, the file lies under that
			// folder. Without a stripped URL, fullname stays as given and must already point
			// inside the folder.
			if (!StringUtilities.getNString(resource_path_prop).equals("")) {
				resource_path = resource_path_prop;
				// rajout du slash à la fin de la chaîne si besoin
				if (!resource_path.endsWith(File.separator))
					resource_path = resource_path + File.separator;
				log.debug("<<<<<<<<<<< WebForm.applyPatternForValue(" + field_to_bind.getID() + ") resourcePath = '" + resource_path
						+ "'");

				if (filename != null)
					fullname = (resource_path + filename).replaceAll("/", Matcher.quoteReplacement(File.separator));
				base_path = resource_path;
			} else {
				// Without a resource path, fullname is taken relative to the web application's
				// real path, and slashes become the platform separator.
				base_path = StringUtilities.getNString(
						request.getSession().getServletContext().getRealPath(""));
				fullname = base_path + fullname
						.replaceAll("/", Matcher.quoteReplacement(File.separator));
			}

			File f = new File(fullname);
			// Deletion happens only when the canonical path lies under the base folder. Otherwise
			// a warning is logged and nothing is deleted.
			if (!isInsideFolder(new File(base_path), f)) {
				log.warn("<<<<<<< Field.deleteFilename(" + fullname + ") is outside of '" + base_path + "'");
				return;
			}
			boolean deleted = f.delete();
			log.debug("<<<<<<< Field.deleteFilename(" + fullname + ") = " + deleted);
		} catch (Throwable e) {
			// la suppression du fichier est ignorée en cas d'erreur
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the check. The trailing separator
	 * keeps "/data/files2" from being accepted as inside "/data/files".
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base += File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * "T.COL" gives "T". "COL" or "A.B.C" gives an empty string, because only a name with exactly
	 * two parts has an alias.
	 */
	public String getTableAlias() {
		if (name != null && name.split("\\.").length == 2) {
			return name.split("\\.")[0];
		}
		return "";
	}

	@Override
	public String toJSON() {
		String json = "{"
				+ "  \"id\": \"" + ID + "\", ";
		json += "  \"value\": \"" + escapeJSON(value) + "\"";

		json += "}";

		return json;
	}

	public FileItem getFileItem() {
		return fileItem;
	}

	public void setFileItem(FileItem fileItem) {
		this.fileItem = fileItem;
	}

	public FileItem[] getFileItems() {
		return fileItems;
	}

	public void setFileItems(FileItem[] fileItems) {
		this.fileItems = fileItems;
	}

	public XmlObject getXmlObject() {
		return xmlObject;
	}

	public void setXmlObject(XmlObject xmlObject) {
		this.xmlObject = xmlObject;
	}
}
