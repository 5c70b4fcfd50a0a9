package org.project.trunks.webform;

/**
 * Options specifics d'un objet WebForm
 * 
 *
 */
public class WebFormOptions {
	
	/** true: On affiche que les champs demandés pour le rendue
	 * 		("WebForm/Action/SendRowsOnFilter/Field")
	 */
	boolean considerOnlySendRowsOnFilter = false;
	
	/** true: On consider les champs (Field) de recherche des TBAseRow
	 * 
	 */
	boolean manageSearchField = true;
	
	/** Charger les valeurs selectionnées des listes des champs de recherches
	 * 	false: les listes de recherches sont initialisées avec les valeurs possibles
	 */	
	boolean loadSearchFieldValues = true;
	
	/** true: Charger les valeurs selectionnées des listes des champs de base
	 * 	false: On supprime les valeurs des listes des champs de base, 
	 * 	lors de la lecture dans la base de données
	 */
	boolean loadFieldValues = true;

	/**
	 * Defaults to true, as do both load options. Only considerOnlySendRowsOnFilter defaults to
	 * false.
	 */
	public boolean isManageSearchField() {
		return manageSearchField;
	}
	
	/** true: On consider les champs (Field) de recherche des TBAseRow
	 * @param manageSearchField
	 */
	public void setManageSearchField(boolean manageSearchField) {
		this.manageSearchField = manageSearchField;
	}
	/**
	 * false fills the search lists with the possible values instead of the selected ones.
	 */
	public boolean isLoadSearchFieldValues() {
		return loadSearchFieldValues;
	}
	public void setLoadSearchFieldValues(boolean loadSearchFieldValues) {
		this.loadSearchFieldValues = loadSearchFieldValues;
	}
	/**
	 * false removes the base field list values when reading from the database.
	 */
	public boolean isLoadFieldValues() {
		return loadFieldValues;
	}
	public void setLoadFieldValues(boolean loadFieldValues) {
		this.loadFieldValues = loadFieldValues;
	}
	/**
	 * true renders only the fields listed under WebForm/Action/SendRowsOnFilter/Field.
	 */
	public boolean isConsiderOnlySendRowsOnFilter() {
		return considerOnlySendRowsOnFilter;
	}
	/** true: On affiche que les champs demandés pour le rendue
	 * 		("WebForm/Action/SendRowsOnFilter/Field")
	 * @param considerOnlySendRowsOnFilter
	 */
	public void setConsiderOnlySendRowsOnFilter(boolean considerOnlySendRowsOnFilter) {
		this.considerOnlySendRowsOnFilter = considerOnlySendRowsOnFilter;
	}
	
}
