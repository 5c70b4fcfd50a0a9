package org.project.trunks.webform;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.data.DataObject;
import org.project.trunks.data.Field;

/**
 * baseRow describes the columns and vRow holds the data rows. init() sets the labels, 5 visible
 * lines and no scroll bar.
 */
public class TTable extends DataObject {
	private static final Log log = LogFactory.getLog( DataObject.class);

	/**
	 * Unlike the other constructors, this one leaves the webform id of the given baseRow as it is.
	 */
	public TTable(String id, Field pkField, TRow baseRow) {
		super();
		init();
		this.ID = id;
		this.pkField = pkField;
		this.baseRow = baseRow;
		this.vRow = new ArrayList<TRow>();
	}

	public TTable(String id, Field pkField, Field[] fields) {
		super();
		init();
		this.ID = id;
		this.pkField = pkField;
		this.baseRow = new TRow(fields);
		this.baseRow.setIdWebForm(id);
		this.vRow = new ArrayList<TRow>();
	}

	/**
	 * Table without a primary key field, so getPkField() returns null.
	 */
	public TTable(String id, Field[] fields) {
		super();
		init();
		this.ID = id;
		this.pkField = null;
		this.baseRow = new TRow(fields);
		this.baseRow.setIdWebForm(id);
		this.vRow = new ArrayList<TRow>();
	}
	public void finalize () throws Throwable{
		this.pkField = null;
		this.baseRow = null;
		if (this.vRow != null) {
			this.vRow.clear();
			this.vRow = null;
		}

		this.label_subTotal = null;
		this.label_total = null;
		super.finalize();
	}
	private void init() {
		label_subTotal = "Sous-Total";
		label_total = "Total";
		nbVisibleLines = 5;
		hasScrollBar = false;
	}

	public Field getPkField() {
		return pkField;
	}
	public TRow getBaseRow() {
		return baseRow;
	}
	public void setBaseRow(TRow baseRow) {
		this.baseRow = baseRow;
	}
	
	public List<TRow> getVRow() {
		return vRow;
	}
	public void setVRow(List<TRow> row) {
		vRow = row;
	}
	
	public boolean getHasSubTotal() {
		return hasSubTotal;
	}
	public void setHasSubTotal(boolean hasSubTotal) {
		this.hasSubTotal = hasSubTotal;
	}
	public String getLabel_subTotal() {
		return label_subTotal;
	}
	public void setLabel_subTotal(String label_subTotal) {
		this.label_subTotal = label_subTotal;
	}
	public String getLabel_total() {
		return label_total;
	}
	public void setLabel_total(String label_total) {
		this.label_total = label_total;
	}
	public int getNbVisibleLines() {
		return nbVisibleLines;
	}
	public void setNbVisibleLines(int nbVisibleLines) {
		this.nbVisibleLines = nbVisibleLines;
	}

	public boolean getHasScrollBar() {
		return hasScrollBar;
	}
	public void setHasScrollBar(boolean hasScrollBar) {
		this.hasScrollBar = hasScrollBar;
	}
	public void addRow(TRow row) {
		vRow.add(row);
	}
	public void addRow(Field[] fields) {
		vRow.add(new TRow(fields));
	}
	public void addRow(String ID,Field[] fields) {
		vRow.add(new TRow(ID,fields));
	}

	/** Retourne toutes les valeurs d'un champ dans la liste vRow
	 * 
	 * @param fieldID
	 * @return
	 */
	public List<String> getFieldValues(String fieldID) {
		// Every row must contain fieldID. There is one value per row, in row order.
		List<String> lstValues = new ArrayList<String>();
		for (TRow row : vRow) 
			lstValues.add(row.getField(fieldID).getValue());
		return lstValues;
	}

	/** Retourne une ligne avec les libellés et les valeurs des champs de la TBaseRow
	 * 
	 * @return
	 * @throws Exception
	 */
	public TRow duplicateBaseRow() throws Exception {
		// Each base field is cloned and its properties copied. The result is a separate row in the
		// UNCHANGED state.
		Field[] baseFields = baseRow.getFields();
		Field[] fields = new Field[baseFields.length];
		for (int iField = 0; iField < baseFields.length; iField++) {
			fields[iField] = Field.clone(baseFields[iField]);
			fields[iField].copyProperties(baseFields[iField]);
		}
		TRow trow = new TRow(fields);
		trow.setIdWebForm(baseRow.getIdWebForm());
		return trow;
	}

	/**
	 * Retourne La 1ère ligne par champ de l'objet TRow présent dans la colletion  TTable
	 * 
	 * @param trowRef
	 * @return
	 */
	public TRow find(TRow trowRef) {
		return find(Field.arrayToList(trowRef.getFields()));
	}
	/**
	 * Retourne la 1ère ligne correspondant aux valeurs des champs transmis
	 * 
	 * @param listFieldRef
	 * @return
	 */
	public TRow find(List<Field> listFieldRef) {
		// A row matches when every reference field has the same value as the field with that ID in
		// the row. An empty reference list matches the first row, and an empty table gives null.
		for (TRow trow : vRow) {
			boolean isEqual = true;
			for (Field refField : listFieldRef) {
				Field tableField = trow.getField(refField.getID());
				if (tableField == null) {
					log.debug("TTable.find - Field["+refField.getID()+"] is not present in the row of teh table");
					isEqual = false; // Field not found => the row does not match
					break;
				}
				if (!tableField.getValue().equals(refField.getValue())) {
					isEqual = false;
					break;
				}
			}
			if (isEqual)
				return trow;
		}

		return null;
	}

	/**
	 * Remplace les lignes de la TTable par une ligne d'un seul champ par valeur
	 *  
	 * @param fieldID
	 * @param listValues
	 */
	public void setRowsFieldValue(String fieldID, List<String> listValues) {
		// Drops all existing rows. Each new row holds only the one field.
		vRow.clear();
		for (String value : listValues)
			vRow.add( new TRow( new Field(fieldID, value)));
	}

	/**
	 * Modifie la valeur d'un champ de tous les TRow de la TTable
	 * 
	 * @param fieldID
	 * @param sValue
	 */
	public void setRowsFieldValue(String fieldID, String sValue) {
		// Every row must contain fieldID.
		for (TRow trow : vRow)
			trow.getField(fieldID).setValue( sValue);
	}


	private boolean hasSubTotal;
	private String label_subTotal;
	private String label_total;
	private int nbVisibleLines;
	private boolean hasScrollBar;


	private Field pkField;
	private TRow baseRow;
	private List<TRow> vRow;
}
