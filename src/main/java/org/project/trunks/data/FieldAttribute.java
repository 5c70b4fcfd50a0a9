/*
 * Named attribute attached to a field through that field's identifier, optionally tied to another
 * attribute by linkedAttr, with constants for a status option and its marker values. Single
 * instances and whole arrays are copied through clone, and finalization nulls the attribute's
 * fields before the base class does the same.
 */
package org.project.trunks.data;

/**
 * Represent an attribute of a field Attributes can be used to add a display
 * option, color...
 *
 */
public class FieldAttribute extends DataObject {

    public static final String OPTION_STATUS = "OPTION_STATUS";
    public static final String OPTION_STATUS_OK = "#OK#";
    public static final String OPTION_STATUS_ERROR = "#ERROR#";
    public static final String OPTION_STATUS_WARNING = "#WARNING#";
    protected String name;
    protected String linkedField; // Field concerned by this attribute
    protected String linkedAttr; // Linked attribute

    /**
     * linkedAttr starts as an empty string rather than null, so the three-argument form never
     * leaves it null.
     */
    public FieldAttribute(String ID, String name, String linkedField) {

        this.ID = ID;
        this.name = name;
        this.linkedField = linkedField;
        this.linkedAttr = "";
    }

    public FieldAttribute(String ID, String name, String linkedField, String linkedAttr) {

        this(ID, name, linkedField);
        this.linkedAttr = linkedAttr;
    }

    @Override
    public void finalize() throws Throwable {

        ID = null;
        name = null;
        linkedField = null;
        linkedAttr = null;

        super.finalize();
    }

    @Override
    public Object clone() {
        // The copy gets ID, name, linkedField and linkedAttr. Its ID_start, ID_extended and
        // ID_child stay null even when the source has them set.
        return new FieldAttribute(ID, name, linkedField, linkedAttr);
    }

    public static FieldAttribute[] clone(FieldAttribute[] fa) {

        // Builds a new array of the same length and clones each element, so the copy holds no
        // element of the source. An empty array gives an empty array.
        FieldAttribute[] new_fa = new FieldAttribute[fa.length];

        for (int i = 0; i < fa.length; i++) {
            new_fa[i] = (FieldAttribute) fa[i].clone();
        }

        return new_fa;
    }

    public String getLinkedField() {
        return linkedField;
    }

    public void setLinkedField(String linkedField) {
        this.linkedField = linkedField;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLinkedAttr() {
        return linkedAttr;
    }

    public void setLinkedAttr(String linkedAttr) {
        this.linkedAttr = linkedAttr;
    }
}
