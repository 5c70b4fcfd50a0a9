package org.project.trunks.data;

import java.util.Comparator;
import java.util.Date;

import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.StringUtilities;

/**
 * Compares two fields by their value according to the field type : numbers as numbers, dates with
 * the format of the field, anything else as text (case-insensitive).
 * Empty values come first. A value that cannot be read as a number or a date is compared as text.
 * <p>
 * When the base fields and the fields of both rows are given, the compared values are the ones
 * displayed (Field.getFieldValue : label of a SELECT, PICK_UP, etc.) instead of the stored ones.
 */
public class FieldComparator implements Comparator<Field> {

	private final FieldType type;
	private final boolean ascending;
	private final Field[] baseFields;
	private final Field[] fields1;
	private final Field[] fields2;

	public FieldComparator(FieldType type) {
		this(type, true, null, null, null);
	}

	/**
	 * @param type comparison type
	 * @param ascending false to reverse the order
	 * @param baseFields base fields of the list (may be null)
	 * @param fields1 fields of the row holding the first field
	 * @param fields2 fields of the row holding the second field
	 */
	public FieldComparator(FieldType type, boolean ascending, Field[] baseFields, Field[] fields1, Field[] fields2) {
		this.type = type;
		this.ascending = ascending;
		this.baseFields = baseFields;
		this.fields1 = fields1;
		this.fields2 = fields2;
	}

	@Override
	public int compare(Field f1, Field f2) {
		int res = compareValues(getComparedValue(f1, fields1), getComparedValue(f2, fields2), f1 != null ? f1 : f2);
		return ascending ? res : -res;
	}

	private String getComparedValue(Field f, Field[] rowFields) {
		if (f == null)
			return "";
		if (baseFields != null && rowFields != null)
			return StringUtilities.getNString(f.getFieldValue(baseFields, rowFields));
		return StringUtilities.getNString(f.getValue());
	}

	private int compareValues(String v1, String v2, Field field) {
		if (v1.equals("") || v2.equals(""))
			return v1.equals("") ? (v2.equals("") ? 0 : -1) : 1;

		try {
			if (type != null && (type.equals(FieldType.INTEGER) || type.equals(FieldType.NUMBER)))
				return Double.compare(Double.parseDouble(v1.trim()), Double.parseDouble(v2.trim()));

			if (type != null && type.equals(FieldType.DATE)) {
				String format = field.getFormatDate();
				Date d1 = DateUtil.stringToDate(v1, format);
				Date d2 = DateUtil.stringToDate(v2, format);
				return d1.compareTo(d2);
			}
		} catch (Exception e) {
			// valeur non convertible : comparaison texte
		}
		return v1.compareToIgnoreCase(v2);
	}
}
