/*
 * Holds the configuration and current state of one data field as mutable properties. Most members
 * are getter and setter pairs over protected fields, plus a string-keyed table of extra objects.
 * toJSON reads a fixed subset of these properties: the inherited ID, value, label, kind,
 * displayType, type, the primary-key flag, the option list, visibility, two search flags, the
 * default value and the disabled flag. It builds one JSON object from them, and escapeJSON is
 * applied only to value and label. The extra-object table starts out empty and may be replaced or
 * set to null through its setter. putCustomObjectParams rebuilds it when it is null, while
 * getCustomObjectParams throws in that state.
 */
package org.project.trunks.data;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;

import org.project.trunks.utilities.LabelValueBean;
import org.project.trunks.webform.IJSONSerializable;

/**
 * Extends DataObject, which this code relies on only for the ID member that toJSON and
 * getCustomObjectParams read. Implements IJSONSerializable through toJSON.
 */
public class BaseField extends DataObject implements IJSONSerializable{

	/**
	 * Stores one extra object under a key and replaces any earlier value for that key. If
	 * setHsCustomObjectParams(null) has cleared the table, a new empty Hashtable is created first,
	 * so this call never fails on a missing table. Hashtable rejects a null key or a null value
	 * with a NullPointerException.
	 */
	public void putCustomObjectParams (String key, Object value) {
		if (null == hsCustomObjectParams) {
			hsCustomObjectParams = new Hashtable<String, Object>();
		}
		hsCustomObjectParams.put(key, value);
	}
	
	/**
	 * Unlike the put method, this does not rebuild a null table: it throws a checked Exception
	 * whose message includes the ID. An absent key returns null. That means a null result cannot
	 * tell a missing key from an empty table, and a null key throws a NullPointerException from
	 * Hashtable.
	 */
	public Object getCustomObjectParams (String key) throws Exception {
		if (null == hsCustomObjectParams) {
			throw new Exception("CustomObjectParams hashtable of " + ID + " is null");
		}
		return hsCustomObjectParams.get(key);
	}
	
	/**
	 * Builds the JSON text by concatenation, member by member, in a fixed order. Each member but
	 * the last one before the closing brace is followed by a comma and a space.
	 */
	@Override
	public String toJSON() {
		String ret = "{";
		ret += "  \"id\": \"" + ID + "\", ";
		// When value is null, escapeJSON returns null and the string concatenation writes the four
		// letters null between quotes, so readers get a string rather than a JSON null.
		ret += "  \"value\": \"" + escapeJSON(this.value) + "\", ";
		ret += "  \"label\": \"" + escapeJSON(this.label) + "\", ";
		// kind, displayType and type are dereferenced without a null check, so all three must be
		// set before toJSON is called, or a NullPointerException is thrown. Their descriptions are
		// inserted as returned, without passing through escapeJSON.
		ret += "  \"kind\": \"" + this.kind.getDescription() + "\", ";
		ret += "  \"displayType\": \"" + this.displayType.getDescription() + "\", ";
		ret += "  \"type\": \"" + this.type.getDescription() + "\", ";
		// Booleans are concatenated without quotes, giving JSON true or false literals.
		ret += "  \"isPrimaryKey\": " + this.isPrimaryKey() + ", ";
		ret += "  \"optionValues\": [";
		// A null option list skips the loop, and the member becomes an empty array written as "[
		// ]".
		if (null != this.getVValue()) {
			for (int i=0; i < this.getVValue().size(); i++) {
				// Each option but the first is preceded by ", ". Two options give "[ a, b ]". The
				// getter is called again on each pass, so it must return the same list
				// throughout the loop.
				ret += (i > 0 ? ", " : "") + "    " + this.getVValue().get(i).toJSON();
			}
		}
		ret += "  ], ";
		ret += "  \"isVisible\": " + this.isVisible() + ", ";
		// Reads the fields directly instead of the getters, so a subclass that overrides
		// hasSearch() or hasSearchWildCard_begin() does not change this output. Only the begin
		// wildcard flag is emitted, under the key hasStartWildcard.
		ret += "  \"hasSearch\": " + this.hasSearch + ", ";
		ret += "  \"hasStartWildcard\": " + this.hasSearchWildCard_begin + ", ";
		// The default value is not escaped. A null default is written as the quoted text null, and
		// a quote inside the value ends the JSON string early.
		ret += "  \"defaultValue\": \"" + this.getDefaultValue() + "\", ";
		// This flag is wrapped in quotes, unlike the other booleans, so readers receive the string
		// "true" or "false". It is the last member and so has no trailing comma.
		ret += "  \"idDisabled\": \"" + this.isDisabled() + "\"";
		ret += "}";
		return ret;
	}

	public static String escapeJSON(String s) {
		if (null == s) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// Works on UTF-16 chars, so each half of a surrogate pair is copied on its own, and
		// together they still form the same code point.
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == '<') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	public String getLabel() {
		return label;
	}

	public FieldType getType() {
		return type;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setType(FieldType type) {
		this.type = type;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	/**
	 * toJSON reads this flag through the getter, so an override here changes the isVisible member.
	 * visible_add and visible_print are not serialized.
	 */
	public boolean isVisible() {
		return visible;
	}
	
	/**
	 * Returns the stored list itself. toJSON calls this getter on every pass of its option loop,
	 * so an override must keep returning the same list.
	 */
	public List<LabelValueBean> getVValue() {
		return vValue;
	}

	public String getValue() {
		return value;
	}
	
	/**
	 * values is a plain list of strings and is separate from vValue. toJSON serializes only
	 * vValue, as optionValues.
	 */
	public List<String> getValues() {
		return values;
	}

	public void setValues(List<String> values) {
		this.values = values;
	}

	public String getInitialValue() {
		return initialValue;
	}
	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}
	

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	/**
	 * Keeps the caller's list reference without copying it, so later changes the caller makes to
	 * that list show up in toJSON output.
	 */
	public void setVValue(List<LabelValueBean> value) {
		vValue = value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setInitialValue(String initialValue) {
		this.initialValue = initialValue;
	}

	public FieldKind getKind() {
		return kind;
	}

	public void setKind(FieldKind kind) {
		this.kind = kind;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getSortField() {
		return sortField;
	}

	public void setSortField(String sortField) {
		this.sortField = sortField;
	}

	/**
	 * toJSON reads the primary-key flag through this getter, so an override changes the
	 * isPrimaryKey member.
	 */
	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	public boolean isForeignKey() {
		return foreignKey;
	}

	public void setForeignKey(boolean foreignKey) {
		this.foreignKey = foreignKey;
	}
	
	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
	
	public boolean isAutoComplete() {
		return autoComplete;
	}

	public void setAutoComplete(boolean autoComplete) {
		this.autoComplete = autoComplete;
	}
	
	public boolean isVisible_add() {
		return visible_add;
	}
	
	public void setVisible_add(boolean visible_add) {
		this.visible_add = visible_add;
	}
	
	public boolean isVisible_print() {
		return visible_print;
	}
	
	public void setVisible_print(boolean visible_print) {
		this.visible_print = visible_print;
	}

	
	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}
	
	public boolean isTooltip_icon() {
		return bTooltip_icon;
	}

	public void setTooltip_icon(boolean bTooltip_icon) {
		this.bTooltip_icon = bTooltip_icon;
	}
	
	public String getTooltip_fieldID() {
		return tooltip_fieldID;
	}

	public void setTooltip_fieldID(String tooltip_fieldID) {
		this.tooltip_fieldID = tooltip_fieldID;
	}
	
	public String getHiddenWhen() {
		return hiddenWhen;
	}

	public void setHiddenWhen(String hiddenWhen) {
		this.hiddenWhen = hiddenWhen;
	}

	public String getAnnotation() {
		return annotation;
	}

	public void setAnnotation(String annotation) {
		this.annotation = annotation;
	}
	
	public boolean isAnnotationStar() {
		return bAnnotationStar;
	}

	public void setAnnotationStar(boolean bAnnotationStar) {
		this.bAnnotationStar = bAnnotationStar;
	}
	
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
	
	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
	
	public String getMultiple() {
		return multiple;
	}

	public void setMultiple(String multiple) {
		this.multiple = multiple;
	}
	
	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}
	
	public boolean isForceMatch() {
		return forceMatch;
	}

	public void setForceMatch(boolean forceMatch) {
		this.forceMatch = forceMatch;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public boolean isSeq() {
		return bSeq;
	}

	public void setSeq(boolean bSeq) {
		this.bSeq = bSeq;
	}

	public boolean hasSum() {
		return bSum;
	}

	public void setSum(boolean bSum) {
		this.bSum = bSum;
	}
	
	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}
	
	public String getCustom_precision() {
		return custom_precision;
	}

	public void setCustom_precision(String custom_precision) {
		this.custom_precision = custom_precision;
	}

	public boolean isUpdateable() {
		return updateable;
	}

	public void setUpdateable(boolean updateable) {
		this.updateable = updateable;
	}

	public boolean isInsertable() {
		return insertable;
	}

	public void setInsertable(boolean insertable) {
		this.insertable = insertable;
	}
	
	public String getIdFieldAUTR() {
		return idFieldAUTR;
	}

	public void setIdFieldAUTR(String idFieldAUTR) {
		this.idFieldAUTR = idFieldAUTR;
	}

	public String getMinVal() {
		return minVal;
	}

	public void setMinVal(String minVal) {
		this.minVal = minVal;
	}

	public String getMaxVal() {
		return maxVal;
	}

	public void setMaxVal(String maxVal) {
		this.maxVal = maxVal;
	}

	public String getData_suffix() {
		return data_suffix;
	}

	public void setData_suffix(String data_suffix) {
		this.data_suffix = data_suffix;
	}

	public String getData_prefix() {
		return data_prefix;
	}

	public void setData_prefix(String data_prefix) {
		this.data_prefix = data_prefix;
	}
	
	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getSumLabel() {
		return sumLabel;
	}

	public void setSumLabel(String sumLabel) {
		this.sumLabel = sumLabel;
	}

	/**
	 * toJSON writes this result as is, without escaping, as the defaultValue member.
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
		
	public String getForcedValue() {
		return forcedValue;
	}

	public void setForcedValue(String forcedValue) {
		this.forcedValue = forcedValue;
	}
	
	public String getJspPage() {
		return jspPage;
	}

	public void setJspPage(String jspPage) {
		this.jspPage = jspPage;
	}

	/**
	 * toJSON writes this result, quoted, as the idDisabled member.
	 */
	public boolean isDisabled() {
		return bDisabled;
	}

	public void setDisabled(boolean bDisabled) {
		this.bDisabled = bDisabled;
	}
	
	public boolean isReadOnly() {
		return bReadOnly;
	}

	public void setReadOnly(boolean bReadOnly) {
		this.bReadOnly = bReadOnly;
	}
	
	public boolean isFilterable() {
		return bFilterable;
	}

	public void setIsFilterable(boolean bFilterable) {
		this.bFilterable = bFilterable;
	}

	public String getFiltered_by() {
		return filtered_by;
	}

	public void setFiltered_by(String filtered_by) {
		this.filtered_by = filtered_by;
	}
	
	public String getOnChangeEvent() {
		return onChangeEvent;
	}

	public void setOnChangeEvent(String onChangeEvent) {
		this.onChangeEvent = onChangeEvent;
	}

	/**
	 * The method and the field share one name. toJSON reads the field, not this method.
	 */
	public boolean hasSearch() {
		return hasSearch;
	}

	public void setHasSearch(boolean hasSearch) {
		this.hasSearch = hasSearch;
	}
	
	public boolean hasSearchNULL() {
		return hasSearchNULL;
	}

	public void setHasSearchNULL(boolean hasSearchNULL) {
		this.hasSearchNULL = hasSearchNULL;
	}

	public int getColspan() {
		return colspan;
	}

	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

	public int getRowspan() {
		return rowspan;
	}

	public void setRowspan(int rowspan) {
		this.rowspan = rowspan;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public boolean hasSearchWildCard_end() {
		return hasSearchWildCard_end;
	}

	public void setHasSearchWildCard_end(boolean hasSearchWildCard_end) {
		this.hasSearchWildCard_end = hasSearchWildCard_end;
	}

	/**
	 * This flag, unlike the end variant, appears in toJSON, under the key hasStartWildcard.
	 */
	public boolean hasSearchWildCard_begin() {
		return hasSearchWildCard_begin;
	}

	public void setHasSearchWildCard_begin(boolean hasSearchWildCard_begin) {
		this.hasSearchWildCard_begin = hasSearchWildCard_begin;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
	
	public boolean isForceFiltering() {
		return bForceFiltering;
	}

	public void setIsForceFiltering(boolean bForceFiltering) {
		this.bForceFiltering = bForceFiltering;
	}
	
	public boolean isDisplayLOVValue() {
		return bDisplayLOVValue;
	}

	public void setDisplayLOVValue(boolean bDisplayLOVValue) {
		this.bDisplayLOVValue = bDisplayLOVValue;
	}
	
	public boolean isDisplayLOVBlankItem() {
		return bDisplayLOVBlankItem;
	}

	public void setDisplayLOVBlankItem(boolean bDisplayLOVBlankItem) {
		this.bDisplayLOVBlankItem = bDisplayLOVBlankItem;
	}	

	public String getClassNameManagerFieldID() {
		return classNameManagerFieldID;
	}

	public void setClassNameManagerFieldID(String classNameManagerFieldID) {
		this.classNameManagerFieldID = classNameManagerFieldID;
	}
	
	/**
	 * A LinkedHashMap keeps its entries in insertion order, so callers iterating it see entries in
	 * the order they were added.
	 */
	public LinkedHashMap<String,String> getHsClassName() {
		return hsClassName;
	}

	public void setHsClassName(LinkedHashMap<String,String> hsClassName) {
		this.hsClassName = hsClassName;
	}

	public String getOnClickEvent() {
		return onClickEvent;
	}

	public void setOnClickEvent(String onClickEvent) {
		this.onClickEvent = onClickEvent;
	}
	
	public boolean isNowrap() {
		return nowrap;
	}

	public void setNowrap(boolean nowrap) {
		this.nowrap = nowrap;
	}

	public UrlHelp getUrlHelp() {
		return urlHelp;
	}

	public void setUrlHelp(UrlHelp urlHelp) {
		this.urlHelp = urlHelp;
	}
	
	public boolean isGestPageChanged() {
		return bGestPageChanged;
	}

	public void setGestPageChanged(boolean bGestPageChanged) {
		this.bGestPageChanged = bGestPageChanged;
	}
	public String getLabelBlankLOV() {
		return labelBlankLOV;
	}

	public void setLabelBlankLOV(String labelBlankLOV) {
		this.labelBlankLOV = labelBlankLOV;
	}
	
	public String getValueBlankLOV() {
		return valueBlankLOV;
	}

	public void setValueBlankLOV(String valueBlankLOV) {
		this.valueBlankLOV = valueBlankLOV;
	}

	public String getOnKeyPressEvent() {
		return onKeyPressEvent;
	}

	public void setOnKeyPressEvent(String onKeyPressEvent) {
		this.onKeyPressEvent = onKeyPressEvent;
	}
	
	public String getStartValue() {
		return startValue;
	}

	public void setStartValue(String startValue) {
		this.startValue = startValue;
	}

	public String getFctValidate() {
		return fctValidate;
	}

	public void setFctValidate(String fctValidate) {
		this.fctValidate = fctValidate;
	}

	public String getCustom_type() {
		return custom_type;
	}

	public void setCustom_type(String custom_type) {
		this.custom_type = custom_type;
	}
	
	public boolean isKeepCompletePath_file() {
		return bKeepCompletePath_file;
	}

	public void setKeepCompletePath_file(boolean bKeepCompletePath_file) {
		this.bKeepCompletePath_file = bKeepCompletePath_file;
	}
	
	public String getFile_webappContextPath() {
		return file_webappContextPath;
	}

	public void setFile_webappContextPath(String file_webappContextPath) {
		this.file_webappContextPath = file_webappContextPath;
	}
	
	public boolean isAvailableAsLink() {
		return bAvailableAsLink;
	}

	public void setAvailableAsLink(boolean bAvailableAsLink) {
		this.bAvailableAsLink = bAvailableAsLink;
	}

	public String getDefaultSearchValue() {
		return defaultSearchValue;
	}

	public void setDefaultSearchValue(String defaultSearchValue) {
		this.defaultSearchValue = defaultSearchValue;
	}

	public String getHtmlSupplAttributes() {
		return htmlSupplAttributes;
	}

	public void setHtmlSupplAttributes(String htmlSupplAttributes) {
		this.htmlSupplAttributes = htmlSupplAttributes;
	}

	public boolean isReset() {
		return isReset;
	}

	public void setReset(boolean isReset) {
		this.isReset = isReset;
	}

	public boolean isSortAscending() {
		return sortAscending;
	}

	public void setSortAscending(boolean sortAscending) {
		this.sortAscending = sortAscending;
	}

	public boolean isCurrentlySorted() {
		return currentlySorted;
	}

	public void setCurrentlySorted(boolean currentlySorted) {
		this.currentlySorted = currentlySorted;
	}

	public int getMinLength() {
		return minLength;
	}

	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}
	
	public String getHeaderImageUrl() {
		return headerImageUrl;
	}

	public void setHeaderImageUrl(String headerImageUrl) {
		this.headerImageUrl = headerImageUrl;
	}
	
	public String getAjax_action() {
		return ajax_action;
	}

	public void setAjax_action(String ajax_action) {
		this.ajax_action = ajax_action;
	}

	public String getKey_msg_regexp() {
		return key_msg_regexp;
	}

	public void setKey_msg_regexp(String key_msg_regexp) {
		this.key_msg_regexp = key_msg_regexp;
	}

	public String getPopup_height() {
		return popup_height;
	}

	public void setPopup_height(String popup_height) {
		this.popup_height = popup_height;
	}

	public String getPopup_width() {
		return popup_width;
	}

	public void setPopup_width(String popup_width) {
		this.popup_width = popup_width;
	}

	public String getRegexp() {
		return regexp;
	}

	public void setRegexp(String regexp) {
		this.regexp = regexp;
	}

	public boolean isExportXml() {
		return bExportXml;
	}

	public void setExportXml(boolean bExportXml) {
		this.bExportXml = bExportXml;
	}

	public int getNbVisibleChar() {
		return nbVisibleChar;
	}

	public void setNbVisibleChar(int nbVisibleChar) {
		this.nbVisibleChar = nbVisibleChar;
	}

	public List<ButtonAction> getVButtonAction() {
		return vButtonAction;
	}

	public void setVButtonAction(List<ButtonAction> vButtonAction) {
		this.vButtonAction = vButtonAction;
	}

	public String getOnFocusEvent() {
		return onFocusEvent;
	}

	public void setOnFocusEvent(String onFocusEvent) {
		this.onFocusEvent = onFocusEvent;
	}

	public String getOnBlurEvent() {
		return onBlurEvent;
	}

	public void setOnBlurEvent(String onBlurEvent) {
		this.onBlurEvent = onBlurEvent;
	}

	public String getOnKeyDownEvent() {
		return onKeyDownEvent;
	}

	public void setOnKeyDownEvent(String onKeyDownEvent) {
		this.onKeyDownEvent = onKeyDownEvent;
	}

	public String getOnKeyUpEvent() {
		return onKeyUpEvent;
	}

	public void setOnKeyUpEvent(String onKeyUpEvent) {
		this.onKeyUpEvent = onKeyUpEvent;
	}

	public String getIdFieldGestBy() {
		return idFieldGestBy;
	}

	public void setIdFieldGestBy(String idFieldGestBy) {
		this.idFieldGestBy = idFieldGestBy;
	}

	/**
	 * Returns the live table, so entries added through it are visible to getCustomObjectParams,
	 * and the reverse is also true.
	 */
	public Hashtable<String, Object> getHsCustomObjectParams() {
		return hsCustomObjectParams;
	}

	/**
	 * Accepts null. After that, getCustomObjectParams throws until putCustomObjectParams creates a
	 * fresh table.
	 */
	public void setHsCustomObjectParams(Hashtable<String, Object> hsCustomObjectParams) {
		this.hsCustomObjectParams = hsCustomObjectParams;
	}

	public String getBetweenValInf() {
		return betweenValInf;
	}

	public void setBetweenValInf(String betweenValInf) {
		this.betweenValInf = betweenValInf;
	}

	public String getBetweenValSup() {
		return betweenValSup;
	}

	public void setBetweenValSup(String betweenValSup) {
		this.betweenValSup = betweenValSup;
	}

	public int getNr() {
		return nr;
	}

	public void setNr(int nr) {
		this.nr = nr;
	}
	
	public boolean hasSumGlobal() {
		return bSumGlobal;
	}

	public void setSumGlobal(boolean bSumGlobal) {
		this.bSumGlobal = bSumGlobal;
	}
	
	public String getValueSumGlobal() {
		return valueSumGlobal;
	}

	public void setValueSumGlobal(String valueSumGlobal) {
		this.valueSumGlobal = valueSumGlobal;
	}
	
	public String getPreviousValue() {
		return previousValue;
	}

	public void setPreviousValue(String previousValue) {
		this.previousValue = previousValue;
	}

	/**
	 * toJSON dereferences this value for its description, so it must not be null when serializing.
	 */
	public FieldDisplay getDisplayType() {
		return displayType;
	}

	public void setDisplayType(FieldDisplay displayType) {
		this.displayType = displayType;
	}
	
	public boolean isDeleteable() {
		return deleteable;
	}

	public void setDeleteable(boolean deleteable) {
		this.deleteable = deleteable;
	}
	
	public String getMandatoryIf() {
		return mandatoryIf;
	}

	public void setMandatoryIf(String mandatoryIf) {
		this.mandatoryIf = mandatoryIf;
	}
	
	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
	
	public String getDefaultSearchOperator() {
		return defaultSearchOperator;
	}

	public void setDefaultSearchOperator(String defaultSearchOperator) {
		this.defaultSearchOperator = defaultSearchOperator;
	}
	
	public String getVisibleIf() {
		return visibleIf;
	}

	public void setVisibleIf(String visibleIf) {
		this.visibleIf = visibleIf;
	}
	
	public String getForceLabelIf() {
		return forceLabelIf;
	}

	public void setForceLabelIf(String forceLabelIf) {
		this.forceLabelIf = forceLabelIf;
	}
	
	public String getPrintLabel() {
		return printLabel;
	}

	public void setPrintLabel(String printLabel) {
		this.printLabel = printLabel;
	}
	/**
	 * One of only two properties, along with value, that toJSON passes through escapeJSON.
	 */
	protected String label;
	protected FieldType type;
	protected FieldKind kind;
	protected FieldDisplay displayType;
	/**
	 * Like every int field here except colspan and rowspan, this starts at 0 until a setter runs.
	 */
	protected int nr;
	protected boolean mandatory;
	protected boolean visible;
	/**
	 * Serialized as the value member after escaping; a null value is written as the quoted text
	 * null.
	 */
	protected String value;
	protected String previousValue;
	protected boolean hasChanged;
	protected String valueSumGlobal;
	protected List<String> values;
	protected String initialValue;
	protected int maxLength;
	protected int minLength;
	protected String name;
	protected String sortField;
	protected boolean primaryKey;
	protected boolean foreignKey;
	/**
	 * The option list that toJSON writes as the optionValues array, calling each element's own
	 * toJSON in list order.
	 */
	protected List<LabelValueBean> vValue;
	protected String action;
	protected boolean autoComplete;
	protected boolean visible_add;
	protected boolean visible_print;
	protected String tooltip;
	protected boolean bTooltip_icon;
	protected String tooltip_fieldID;
	protected String forceLabelIf;
	protected String hiddenWhen;
	protected String annotation;
	protected boolean bAnnotationStar;
	protected String regexp;
	protected int width;
	protected int height;
	protected String multiple;
	protected String format;
	protected boolean forceMatch;
	protected String fctValidate;
	protected String expression;
	protected boolean bSeq;
	protected boolean bSum;
	protected int precision;
	protected String custom_precision;
	protected boolean updateable;
	protected boolean insertable;
	protected String idFieldAUTR;
	protected String idFieldGestBy;
	protected String minVal;
	protected String maxVal;
	protected String data_suffix;
	protected String data_prefix;
	protected String owner;
	protected int size;
	protected String sumLabel;
	protected String defaultValue;
	protected String forcedValue;
	protected String jspPage;
	protected boolean bDisabled;
	protected boolean bReadOnly;
	protected boolean bFilterable;
	
	protected String filtered_by;
	
	protected String onChangeEvent;
	protected boolean hasSearch;
	protected boolean hasSearchNULL;
	/**
	 * colspan and rowspan start at 1, not at the int default of 0, so a span is 1 until a setter
	 * changes it.
	 */
	protected int colspan = 1;
	protected int rowspan = 1;
	protected String imageUrl;
	
	/**
	 * Package-private, unlike the protected fields around it. Subclasses in other packages must
	 * use getNbVisibleChar and setNbVisibleChar.
	 */
	int nbVisibleChar;
	
	protected boolean hasSearchWildCard_end;
	protected boolean hasSearchWildCard_begin;
	protected String className;
	protected boolean bForceFiltering;
	protected boolean bDisplayLOVValue;
	protected boolean bDisplayLOVBlankItem;
	
	protected String classNameManagerFieldID;
	/**
	 * Insertion-ordered map of string pairs; it may stay null until setHsClassName is called.
	 */
	protected LinkedHashMap<String,String> hsClassName;

	protected String onClickEvent;
	protected boolean nowrap;
	protected UrlHelp urlHelp;
	protected boolean bGestPageChanged;
	
	protected String labelBlankLOV;
	protected String valueBlankLOV;
	
	protected String onKeyPressEvent;
	protected String startValue;
	
	protected String custom_type;
	
	protected boolean bKeepCompletePath_file;
	protected String file_webappContextPath;
	
	protected boolean bAvailableAsLink;
	
	protected String defaultSearchValue;
	protected String htmlSupplAttributes;
	protected boolean isReset;
	protected boolean sortAscending;
	protected boolean currentlySorted;
	
	protected String headerImageUrl;

	protected String ajax_action;
	protected String key_msg_regexp;
	/**
	 * Both popup sizes are declared together and held as strings, not ints.
	 */
	protected String popup_height, popup_width;
	
	protected boolean bExportXml;
	
	protected List<ButtonAction> vButtonAction;

	protected String onFocusEvent;
	protected String onBlurEvent;
	protected String onKeyDownEvent;
	protected String onKeyUpEvent;
	
	/**
	 * Starts as an empty Hashtable, so the null check in getCustomObjectParams only fires after
	 * the setter has stored null. Hashtable methods are synchronized.
	 */
	protected Hashtable<String, Object> hsCustomObjectParams = new Hashtable<String, Object>();
	
	protected String betweenValInf;
	protected String betweenValSup;
	
	protected boolean bSumGlobal;

	protected boolean deleteable;
	
	protected String mandatoryIf;
	/**
	 * Starts as true, while every other boolean field in the class starts as false.
	 */
	protected boolean valid = true;
	
	protected String defaultSearchOperator;
	
	protected String visibleIf;
	protected String printLabel;
}
