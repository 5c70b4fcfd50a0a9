/*
 * Extends the database field with search options. These record whether a second value bounds a
 * range, whether custom operators, custom expressions, null tests or not-null tests are allowed,
 * which operators are offered, which operator is chosen, and a repeat count.
 */
package org.project.trunks.data;

public class SearchField extends FieldDB {

    protected boolean bBetween; // is there 2 values
    protected boolean bCustom; // allows custom operator & value
    protected boolean bCustom_expression;
    /**
     * The null and not-null flags are independent; nothing here stops both from being true.
     */
    protected boolean bNotNull;
    protected boolean bNull;
    /**
     * Null until setOperators is called. The setter keeps the caller's array, so later changes to
     * that array show up here.
     */
    protected String[] operators; // list of available operators
    /**
     * Zero unless set; no range check is made on it.
     */
    protected int repeat = 0;
    /**
     * Starts as an empty string rather than null, so callers can compare it without a null check.
     */
    protected String operator = "";

    public SearchField() {
    }

    public boolean isNull() {
        return bNull;
    }

    public void setIsNull(boolean value) {
        bNull = value;
    }

    public boolean isNotNull() {
        return bNotNull;
    }

    public void setIsNotNull(boolean value) {
        bNotNull = value;
    }

    public boolean isCustom() {
        return bCustom;
    }
    public void setIsCustom(boolean value) {
        bCustom = value;
    }

    public String[] getOperators() {
        return operators;
    }
    public void setOperators(String[] _operators) {
        operators = _operators;
    }

    public String getOperator() {
        return operator;
    }
    public void setOperator(String _operator) {
        operator = _operator;
    }

    public boolean isBetween() {
        return bBetween;
    }

    public void setBetween(boolean _isBetween) {
        bBetween = _isBetween;
    }

    public boolean isCustom_expression() {
        return bCustom_expression;
    }

    public void setCustom_expression(boolean custom_expression) {
        bCustom_expression = custom_expression;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }
}
