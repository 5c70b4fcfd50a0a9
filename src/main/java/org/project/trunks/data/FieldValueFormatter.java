/*
 * Passes values through unchanged: both overloads ignore the field ID and the form name and return
 * the given value.
 */
package org.project.trunks.data;

public class FieldValueFormatter {

    public String getFormattedValue(String fieldID, String value) throws Exception {
        return value;
    }

    public String getFormattedValue(String fieldID, String value, String formName) throws Exception {
        return value;
    }
}
