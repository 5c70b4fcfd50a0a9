package org.project.trunks.webform.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.ArrayList;

import org.project.trunks.data.Field;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.TRow;

/**
 * Snapshot of one TRow: its id, the fields that pass the flags below, and its nested lists.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TRowDTO implements Serializable {
	
	String id;
	ArrayList<TFieldDTO> fields;
	
	ArrayList<TListDataDTO> lists;
	
	public TRowDTO() {
		super();
	}
	
	public TRowDTO(TRow trow) {
		super();
		
		this.id = trow.getID();
		this.fields = new ArrayList<TFieldDTO>();
		
		// A field is kept unless SERIALIZABLE is false, or MOBILE is false on a mobile row. Both
		// flags are read with true as the fallback.
		for (int i = 0; i < trow.getFields().length; i++) {
			Field tfield = trow.getFields()[i];
			
			// EN : Mobile version, fields with MOBILE set to false are removed
			// FR : Mobile version, les champs avec MOBILE à false sont retirés
			if (trow.isForMobile() && !StringUtilities.stringToBoolean((String) tfield.getHsCustomObjectParams().get("MOBILE"), true)) {
				continue;
			}

			// EN : Fields with SERIALIZABLE set to false are skipped
			// FR : Les FIELD avec SERIALIZABLE à false sont ignorés
			if (!StringUtilities.stringToBoolean((String) tfield.getHsCustomObjectParams().get("SERIALIZABLE"), true)) {
				continue;
			}
			
			this.fields.add(new TFieldDTO(tfield));
		}
		
		// EN : Add lists to row
		// FR : On ajoute les listes dans la ligne
		this.lists = trow.getArrayListDataDTO();
		
	}
	
	/**
	 * Example output: "[ code('A') ], [ qty('3') ], " including the trailing separator. A row
	 * without fields gives "".
	 */
	@Override
	public String toString() {
		String fieldsValue = "";
		
		if (this.fields != null) {
			for (int j = 0; j < this.fields.size(); j++) {
				fieldsValue = fieldsValue + "[ " + this.fields.get(j).getId() + "('" + this.fields.get(j).getValue() + "') ], " ;
			}
		}
		
		return fieldsValue;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ArrayList<TFieldDTO> getFields() {
		return fields;
	}
	public void setFields(ArrayList<TFieldDTO> fields) {
		this.fields = fields;
	}

	public ArrayList<TListDataDTO> getLists() {
		return lists;
	}

	public void setLists(ArrayList<TListDataDTO> lists) {
		this.lists = lists;
	}
	
}
