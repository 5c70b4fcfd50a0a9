/*
 * Holds a fieldset's legend text and a raw list of field IDs; both are null until set through the
 * constructor or the setters.
 */
package org.project.trunks.data;

import java.util.List;

public class FieldSet extends DataObject {
    protected String legend;

    protected List vFieldID;

    public FieldSet() {
    }

    @Override
public void finalize() throws Throwable {
        legend = null;
        vFieldID = null;
        super.finalize();
    }

    public FieldSet(String _legend) {
        legend = _legend;
    }

    public String getLegend() {
        return legend;
    }

    public void setLegend(String _legend) {
        legend = _legend;
    }

    public List getVFieldID() {
        // Returns the stored list itself, so changes a caller makes to it show up in this
        // fieldset.
        return vFieldID;
    }

    public void setVFieldID(List _vFieldID) {
        vFieldID = _vFieldID;
    }
}
