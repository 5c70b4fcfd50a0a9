/*
 * Models one form row as an array of Field objects plus a state string drawn from TRowState, a
 * change flag, a row number, a UUID and a list of TListDataDTO entries. Every constructor starts
 * the row at UNCHANGED, and setModifiedState is the only shown step that moves it on. The field
 * array feeds the conversions: label and value arrays, a primary-key string, XML content tags and
 * a JSON object.
 */
package org.project.trunks.webform;

import java.util.ArrayList;

import org.project.trunks.data.Field;
import org.project.trunks.generation.GenXml;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.dto.TListDataDTO;

public class TRow extends TBaseRow {

	/**
	 * Holds one of the TRowState strings; setModifiedState calls equals on it, so it must be
	 * non-null when that method runs.
	 */
	protected String rowState; /* see TRowState */
	protected boolean hasChanged;

	/**
	 * Written by toJSON as the row's "id" value.
	 */
	protected int nrRow;

	protected String UUID;

	protected ArrayList<TListDataDTO> arrayListDataDTO;

    /**
     * Constructeur d'une ligne vide.
     */
	public TRow() {
		super();
		// A zero-length array rather than null, so the loops see no fields, and setFieldAt with
		// any index throws ArrayIndexOutOfBoundsException.
		this.fields = new Field[0];
		this.rowState = TRowState.UNCHANGED;
	}

    public TRow(String ID) {
        this.ID = ID;
		this.fields = new Field[0];
		this.rowState = TRowState.UNCHANGED;
    }

	public TRow(Field[] fields) {
		super();
		this.fields = fields;
		this.rowState = TRowState.UNCHANGED;
	}

	public TRow(Field field) {
		super();
		this.fields = new Field[1];
		this.fields[0] = field;
		this.rowState = TRowState.UNCHANGED;
	}

	public TRow(String ID, Field[] fields) {
		super();
        this.ID = ID;
		this.fields = fields;
		this.rowState = TRowState.UNCHANGED;
	}

	public void finalize() throws Throwable {
		this.fields = null;
		this.rowState = null;
		this.arrayListDataDTO = null;
		super.finalize();
	}

	/**
	 * Replaces a slot in place without growing the array, so i must lie between 0 and the current
	 * field count minus one.
	 */
	public void setFieldAt(int i, Field field) {
		this.fields[i] = field;
	}

	public String[] getListFieldLabel(boolean bIsEntoured) {
		return getStrings(bIsEntoured, this.fields);
	}

	/**
	 * Null fields give an empty array. With bIsEntoured true, labels "Name" and "Age" come back as
	 * "\"Name\"" and "\"Age\"". Each array element must be non-null, since getLabel is called on
	 * it.
	 */
	public static String[] getStrings(boolean bIsEntoured, Field[] fields) {
		if (fields == null)
			return new String[0];

		String sListTemp[] = new String[fields.length];
		String _sIsEntoured = "";
		if (bIsEntoured)
			_sIsEntoured = "\"";
		for (int i = 0; i < fields.length; i++)
			sListTemp[i] = _sIsEntoured + StringUtilities.getNString(fields[i].getLabel()) + _sIsEntoured;
		return sListTemp;
	}

	/**
	 * Same pattern as getStrings, but reads each field's value instead of its label.
	 */
	public String[] getListFieldValue(boolean bIsEntoured) {
		if (fields == null)
			return new String[0];

		String sListTemp[] = new String[fields.length];
		String _sIsEntoured = "";
		if (bIsEntoured)
			_sIsEntoured = "\"";
		for (int i = 0; i < fields.length; i++) {
			sListTemp[i] = _sIsEntoured + StringUtilities.getNString(fields[i].getValue()) + _sIsEntoured;
		}
		return sListTemp;
	}

	/**
	 * A NEW or DELETED row keeps its state. Any other state, NEW_AFTER_ADD_MASTER included,
	 * becomes MODIFIED.
	 */
	public void setModifiedState() {
		if (!getRowState().equals(TRowState.NEW) && !getRowState().equals(TRowState.DELETED))
			setRowState(TRowState.MODIFIED);
	}

	/**
	 * Empties the value, the values list and the initial value, so a later restore() also yields
	 * empty values.
	 */
	public void clear() {
		if (getFields() != null) {
			for (int iField = 0; iField < getFields().length; iField++) {
				getField(iField).setValue("");
				getField(iField).setValues(new ArrayList());
				getField(iField).setInitialValue("");
			}
		}
	}

	/**
	 * Copies each field's initial value back into its value. The values list set by clear() is
	 * left as it is.
	 */
	public void restore() {
		if (getFields() != null)
			for (int iField = 0; iField < getFields().length; iField++)
				getField(iField).setValue(getField(iField).getInitialValue()); // 1st initial value
	}

	/**
	 * toString.
	 * 
	 * @return String
	 */
	public String toString() {
		// Each value is cut to its first 1024 characters. Every entry, the last one included, ends
		// with ", ". getValue must not return null.
		String sText = "";
		if (fields != null)
			for (Field field : fields)
				sText += "[ " + field.getID() + "('" + field.getValue().substring(0, Math.min(field.getValue().length(), 1024)) + "') ], ";
		return sText;
	}

	/**
	 * pkFieldsToString.
	 * 
	 * @return String
	 */
	public String pkFieldsToString() {
		return pkFieldsToString("&");
	}

	/**
	 * pkFieldsToString.
	 * 
	 * @return String
	 */
	public String pkFieldsToString(String sDelimitor) {
		return pkFieldsToString(sDelimitor, true);
	}

	/**
	 * Joins only primary-key fields, in array order. With pk fields id=5 and code=A and "&", the
	 * result is "id=5&code=A", or "5&A" when BwithNames is false. No rows or no pk fields give "".
	 * Unlike the array helpers, fields is not checked for null here.
	 */
	public String pkFieldsToString(String sDelimitor, boolean BwithNames) {
		String sText = "";
		for (Field field : fields) {
			if (field.isPrimaryKey()) {
				if (!sText.equals(""))
					sText += sDelimitor;
				if (BwithNames)
					sText += field.getID() + "=";
				sText += field.getValue();
			}
		}
		return sText;
	}

	/**
	 * Check if all primary key fields have a value not empty ( != "" )
	 * 
	 * @return boolean, true if all filled, else false
	 */
	public boolean hasAllPkFieldValues() {
		// Returns true when the row has no primary-key fields at all.
		for (Field field : fields) {
			if (field.isPrimaryKey() && field.getValue().equals(""))
				return false;
		}
		return true;
	}

	/**
	 * Deep-copies every field through Field.clone and keeps the web form id. The copy starts
	 * UNCHANGED, and ID, nrRow, UUID and the DTO list are not carried over.
	 */
	static public TRow clone(TBaseRow rowToClone) throws Exception {
		Field[] fieldsClone = new Field[rowToClone.fields.length];
		for (int iField = 0; iField < rowToClone.fields.length; iField++)
			fieldsClone[iField] = Field.clone(rowToClone.fields[iField]);

		TRow trow = new TRow(fieldsClone);
		trow.setIdWebForm(rowToClone.getIdWebForm());
		return trow;
	}

	/**
	 * Only fields flagged isExportXml are written. Each tag name is the button prefix passed
	 * through StringUtilities.addSuffix with "." followed by the field ID, and its content is the
	 * field value resolved against the session fields and this row's fields.
	 */
	public void exportToXml(GenXml genXml, String button, Field[] sessionFields) throws Exception {
		/** adding params */
		if (fields != null)
			for (Field field : fields) {
				if (field.isExportXml()) {
					genXml.addContentTag(StringUtilities.addSuffix(button, ".") + field.getID(), field.getFieldValue(sessionFields, fields, false));
				}
			}
	}

	/**
	 * generation d'un JSON stringify
	 * <pre>{@code
	 * 			{
	 *			  "id": "<nrRow>",
	 *			  "fields": [
	 *			    <field JSON>,
	 *		     ...
	 *			  ]
	 *			}
	 * }</pre>
	 * 
	 * @return the JSON string of the row
	 */
	public String toJSON() {
		String sPrefix = "";
		String sJSON = "";
		// For nrRow 3 and two fields this yields {  "id": "3",   "fields": [f1, f2  ] }, where the
		// id is always quoted as a string.
		sJSON += sPrefix + "{  \"id\": \"" +nrRow +"\", ";
		sJSON += sPrefix + "  \"fields\": [";
		for (int iField = 0; iField < fields.length; iField++)
			sJSON += (iField > 0 ? ", " : "") + fields[iField].toJSON();
		sJSON += sPrefix + "  ] ";
		sJSON += sPrefix + "}";
		return sJSON;
	}

    /**
     * @return Returns the nrRow.
     */
    public int getNrRow() {
        return nrRow;
    }

    /**
     * @param nrRow
     *            The nrRow to set.
     */
    public void setNrRow(int nrRow) {
        this.nrRow = nrRow;
    }

    /**
     * @return Returns the rowState.
     */
    public String getRowState() {
        return rowState;
    }

    /**
     * @param rowState
     *            The rowState to set.
     */
    public void setRowState(String rowState) {
        this.rowState = rowState;
    }

    /**
     * @return Returns the hasChanged.
     */
    public boolean hasChanged() {
        return hasChanged;
    }

    /**
     * @param hasChanged
     *            The hasChanged to set.
     */
    public void setHasChanged(boolean hasChanged) {
        this.hasChanged = hasChanged;
    }

	public String getUUID() {
		return UUID;
	}

	public void setUUID(String uUID) {
		UUID = uUID;
	}



	public ArrayList<TListDataDTO> getArrayListDataDTO() {
		return arrayListDataDTO;
	}

	public void setArrayListDataDTO(ArrayList<TListDataDTO> arrayListDataDTO) {
		this.arrayListDataDTO = arrayListDataDTO;
	}

}
