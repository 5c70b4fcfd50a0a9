/*
 * Pairs an expression string with a clause string. Both are set by the constructor and can be
 * replaced through setters, with no validation of either.
 */
package org.project.trunks.webform;

public class WhereClauseWhen {
String expression;
String clause;

public WhereClauseWhen(String expression, String clause) {
	super();
	this.expression = expression;
	this.clause = clause;
}
public String getExpression() {
	return expression;
}
public void setExpression(String expression) {
	this.expression = expression;
}
public String getClause() {
	return clause;
}
public void setClause(String clause) {
	this.clause = clause;
}


}
