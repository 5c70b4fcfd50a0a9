/*
 * Holds an ordered list of WhereClauseWhen entries, each pairing an expression with a clause,
 * starting as an empty mutable ArrayList.
 */
package org.project.trunks.webform;

import java.util.ArrayList;
import java.util.List;

public class WhereClauseCase {
	List<WhereClauseWhen> listClause = new ArrayList<>();

	public WhereClauseCase() {
		super();
	}

	public List<WhereClauseWhen> getListClause() {
		return listClause;
	}

	public void setListClause(List<WhereClauseWhen> listClause) {
		this.listClause = listClause;
	}

}
