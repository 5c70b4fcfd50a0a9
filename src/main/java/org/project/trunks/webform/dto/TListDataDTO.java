package org.project.trunks.webform.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;

import org.project.trunks.webform.StandardList;
import org.project.trunks.webform.TRow;

/**
 * Holds the list id and one TRowDTO per row of the list's table, in table order.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TListDataDTO extends TWebFormDTO {
	
	ArrayList<TRowDTO> rows;
	
	public TListDataDTO() {
		super();
	}
	
	public TListDataDTO(StandardList slist) {
		super();
		this.id = slist.getID();
		
		this.rows = new ArrayList<TRowDTO>();
		
		for (int i = 0; i < slist.getTTable().getVRow().size(); i++) {
			TRow rRow = slist.getTTable().getVRow().get(i);
			// Mutates the source row. Unnumbered rows take their index, so the third such row gets
			// 2 and the first keeps 0.
			if (rRow.getNrRow() == 0)
				rRow.setNrRow(i);
			
			// EN : Mobile Table, we take only mobile FIELD
			// FR : Mobile Table, on prend uniquement les FIELD qui sont de type Mobile
			if (this instanceof TListMobileDTO){
				// This must run before the TRowDTO below is built, because that constructor reads
				// isForMobile to drop fields.
				rRow.setForMobile(true);
			}
			
			this.rows.add(new TRowDTO(rRow));
		}
	}

	public ArrayList<TRowDTO> getRows() {
		return rows;
	}

	public void setRows(ArrayList<TRowDTO> rows) {
		this.rows = rows;
	}
}
