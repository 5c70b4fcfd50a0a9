/*
 * Builds the list DTO sent to the client from a StandardList: the parent constructor converts the
 * rows, then this constructor adds the base and search row descriptors, a copy of the custom
 * parameters, the criteria column count, the row-retrieval limits, the page size and a default
 * sort read from custom parameters. Fields left null, such as searchRow when the list has no
 * search, are dropped from JSON by the NON_NULL rule. The no-argument constructor and the setters
 * let a deserializer rebuild the object.
 */
package org.project.trunks.webform.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Iterator;

import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.StandardList;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class TListDTO extends TListDataDTO {
	
	TBaseRowDTO baseRow;
	TBaseRowDTO searchRow;

	int nbColCriteria;

	boolean isMaxRowToRetrieveReached;
	int maxRowToRetrieve;
	int limitMaxRowToRetrieve;

	int pageSize;
	boolean isDBSort;
	String sortingFieldId;
	/**
	 * 1 means ascending and -1 descending; it stays 0 when the list has no custom parameter map.
	 */
	int sortingOrder;
	
	boolean hasAddFooter;
	
	public TListDTO() {
		super();
	}

	public TListDTO(StandardList list) {
		super(list);

		// A missing parameter map keeps the base row; with a map, YN_BASE_ROW is read with true
		// passed as the fallback, so only a value read as false drops it.
		if (list.getHsCustomObjectParams() != null) {
			// EN : We ignore the <BaseRow> when the custom parameter YN_BASE_ROW is set to false
			// FR : On ne prend pas en compte la <BaseRow> quand le paramètre custom YN_BASE_ROW est à false
			if (!StringUtilities.stringToBoolean((String) list.getHsCustomObjectParams().get("YN_BASE_ROW"), true)) {
				this.baseRow = null;
			}else {
				this.baseRow = new TBaseRowDTO(list.getBaseRow());
			}
		}else {
			this.baseRow = new TBaseRowDTO(list.getBaseRow());
		}
		
		if (list.hasSearch())
			this.searchRow = new TBaseRowDTO(list.getRowSearchField());
		else
			this.searchRow = null;

		// The copy is made only for a non-empty map, so an empty map leaves customObjectParams as
		// the parent set it; every key and value is cast to String.
		if (list.getHsCustomObjectParams() != null && list.getHsCustomObjectParams().size() != 0) {
			this.customObjectParams = new HashMap<String, String>();

			for (Iterator iterator = list.getHsCustomObjectParams().keySet().iterator(); iterator.hasNext();) {
				String paramName = (String) iterator.next();
				String paramValue = (String) list.getHsCustomObjectParams().get(paramName);

				this.customObjectParams.put(paramName, paramValue);
			}
		}

		this.nbColCriteria = list.getNbColumnCriteria();
		// A zero or negative count, e.g. 0 or -3, falls back to 4 criteria columns.
		if (this.nbColCriteria < 1) {
			this.nbColCriteria = 4;
		}
		
		this.isMaxRowToRetrieveReached = list.isMaxRowToRetrieveReached();
		this.maxRowToRetrieve = list.getMaxRowToRetrieve();
		this.limitMaxRowToRetrieve = list.getLimitMaxRowToRetrieve();

		this.pageSize = list.getPageSize();
		this.isDBSort = list.isDBSort();
		
		// Without a parameter map, sortingFieldId stays null and sortingOrder stays 0. With one,
		// "desc" in any case or "-1" gives -1, and anything else, including a missing order, gives
		// 1.
		if (list.getHsCustomObjectParams() != null) {
			this.sortingFieldId = (String) list.getHsCustomObjectParams().get("DEFAULT_SORTING_FIELD");
			this.sortingOrder = 1;
			if (StringUtilities.getNString((String) list.getHsCustomObjectParams().get("DEFAULT_SORTING_ORDER")).equalsIgnoreCase("DESC")) {
				this.sortingOrder = -1;
			}else if (StringUtilities.getNString((String) list.getHsCustomObjectParams().get("DEFAULT_SORTING_ORDER")).equals("-1")) {
				this.sortingOrder = -1;
			}
		}
		
		this.hasAddFooter = list.hasAddFooter();
	}

	public TBaseRowDTO getBaseRow() {
		return baseRow;
	}

	public void setBaseRow(TBaseRowDTO baseRow) {
		this.baseRow = baseRow;
	}

	public TBaseRowDTO getSearchRow() {
		return searchRow;
	}

	public void setSearchRow(TBaseRowDTO searchRow) {
		this.searchRow = searchRow;
	}

	public int getMaxRowToRetrieve() {
		return maxRowToRetrieve;
	}

	public void setMaxRowToRetrieve(int maxRowToRetrieve) {
		this.maxRowToRetrieve = maxRowToRetrieve;
	}

	public int getLimitMaxRowToRetrieve() {
		return limitMaxRowToRetrieve;
	}

	public void setLimitMaxRowToRetrieve(int limitMaxRowToRetrieve) {
		this.limitMaxRowToRetrieve = limitMaxRowToRetrieve;
	}

	/**
	 * Accessors named getIsX make bean tools see a property called isX, matching the field name.
	 */
	public boolean getIsMaxRowToRetrieveReached() {
		return isMaxRowToRetrieveReached;
	}

	public void setIsMaxRowToRetrieveReached(boolean isMaxRowToRetrieveReached) {
		this.isMaxRowToRetrieveReached = isMaxRowToRetrieveReached;
	}

	public int getNbColCriteria() {
		return nbColCriteria;
	}

	public void setNbColCriteria(int nbColCriteria) {
		this.nbColCriteria = nbColCriteria;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public boolean getIsDBSort() {
		return isDBSort;
	}

	public void setIsDBSort(boolean isDBSort) {
		this.isDBSort = isDBSort;
	}

	public String getSortingFieldId() {
		return sortingFieldId;
	}

	public void setSortingFieldId(String sortingFieldId) {
		this.sortingFieldId = sortingFieldId;
	}

	public int getSortingOrder() {
		return sortingOrder;
	}

	public void setSortingOrder(int sortingOrder) {
		this.sortingOrder = sortingOrder;
	}

	public boolean getHasAddFooter() {
		return hasAddFooter;
	}

	public void setHasAddFooter(boolean hasAddFooter) {
		this.hasAddFooter = hasAddFooter;
	}
}
