/*
 * Pairs a field ID, kept in the inherited ID, with a source_id_field string. The only constructor
 * sets both, and the string is public as well as settable.
 */
package org.project.trunks.data;

public class RetrieveField extends DataObject {

    public String source_id_field;

    public RetrieveField(String _ID, String _source_id_field) {
        ID = _ID;
        source_id_field = _source_id_field;
    }

    public String getSource_id_field() {
        return source_id_field;
    }

    public void setSource_id_field(String _source_id_field) {
        source_id_field = _source_id_field;
    }
}
