package org.project.trunks.webform;

/**
 * TRowSearch. Class used to manage search.
 * 
 */
public class TRowSearch extends TRow {
	/**
	 * Starts with no fields and in the UNCHANGED state.
	 */
	public TRowSearch() {
		super();
	}
}
