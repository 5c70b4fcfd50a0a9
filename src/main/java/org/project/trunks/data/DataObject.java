/*
 * Abstract base that holds a string identifier plus three related identifier strings, each read
 * and written through plain accessors by subclasses. A static helper joins the identifiers of a
 * list of such objects into one delimited string, with a comma as the default separator.
 * Finalization nulls all four identifier fields before delegating to the superclass.
 */
package org.project.trunks.data;

import java.util.List;

/**
 * Represent an object manipulated by the application It is an abstract class to
 * store basic object properties
 *
 */
public abstract class DataObject {
    protected String ID;
    protected String ID_start;
    protected String ID_extended;
    protected String ID_child;

    /**
     * ID starts as an empty string, while ID_start, ID_extended and ID_child stay null until set.
     */
    public DataObject() {
        ID = "";
    }

    public DataObject(String ID) {
        this.ID = ID;
    }

    @Override
    public void finalize() throws Throwable {

        ID = null;
        ID_start = null;
        ID_extended = null;
        ID_child = null;

        super.finalize();
    }

    public static String getListOfID(List obj_list) {
        return getListOfID(obj_list, ",");
    }

    /*
     * Returns the field ID of each element of the list separated by
     * "list_separator"
     */
    public static String getListOfID(List<DataObject> obj_list,
                                     String list_separator) {
        String res = "";
        for (DataObject obj : obj_list) {
            // The separator is added only once res is non-empty. IDs "A" and "B" give "A,B", and
            // an empty list gives "". Leading empty IDs leave res empty, so they add no separator.
            if (!res.equals("")) {
                res += list_separator;
            }
            res += obj.getID();
        }
        return res;
    }

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getID_child() {
        return ID_child;
    }

    public void setID_child(String iD_child) {
        ID_child = iD_child;
    }

    public String getID_extended() {
        return ID_extended;
    }

    public void setID_extended(String iD_extended) {
        ID_extended = iD_extended;
    }

    public String getID_start() {
        return ID_start;
    }

    public void setID_start(String iD_start) {
        ID_start = iD_start;
    }

}
