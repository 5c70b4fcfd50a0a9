/*
 * Pairs a field ID, kept in the inherited ID, with a list_PkField string; the only constructor
 * sets both.
 */
package org.project.trunks.data;

public class ForeignField extends DataObject {

    public String list_PkField;

    public ForeignField(String _ID, String _list_PkField) {
        ID = _ID;
        list_PkField = _list_PkField;
    }

    public String getList_PkField() {
        return list_PkField;
    }

    public void setList_PkField(String _list_PkField) {
        list_PkField = _list_PkField;
    }
}
