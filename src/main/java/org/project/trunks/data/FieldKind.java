/*
 * Defines a fixed set of twenty field kinds, each pairing a unique numeric code from 1 to 20 with
 * an upper-case name equal to its constant name. Callers get instances through the constants, or
 * by parsing a name with getFieldKind, which falls back to TEXTFIELD for anything it does not
 * know. Kinds are told apart by their numeric code, so a copy made with the copy constructor
 * matches its constant through equals and isBooleanKind even though it is a different object.
 */
package org.project.trunks.data;

// FieldBox type
public class FieldKind {
    // list of known Field kinds
    public static final FieldKind LABEL        = new FieldKind( 1, "LABEL");
    public static final FieldKind TEXTFIELD    = new FieldKind( 2, "TEXTFIELD");
    public static final FieldKind CHECKBOX     = new FieldKind( 3, "CHECKBOX");
    public static final FieldKind LIST_VAL     = new FieldKind( 4, "LIST_VAL");
    public static final FieldKind SELECT       = new FieldKind( 5, "SELECT");
    public static final FieldKind PICK_UP      = new FieldKind( 6, "PICK_UP");
    public static final FieldKind HYPERLINK    = new FieldKind( 7, "HYPERLINK");
    public static final FieldKind TEXTAREA     = new FieldKind( 8, "TEXTAREA");
    public static final FieldKind PASSWORD     = new FieldKind( 9, "PASSWORD");
    public static final FieldKind HIDDEN       = new FieldKind(10, "HIDDEN");
    public static final FieldKind CUSTOM       = new FieldKind(11, "CUSTOM");
    public static final FieldKind RADIOBUTTON  = new FieldKind(12, "RADIOBUTTON");
    public static final FieldKind BUTTON       = new FieldKind(13, "BUTTON");
    public static final FieldKind IMAGE        = new FieldKind(14, "IMAGE");
    public static final FieldKind DELETE       = new FieldKind(15, "DELETE");
    public static final FieldKind FILE         = new FieldKind(16, "FILE");
    public static final FieldKind MS_PICK_UP   = new FieldKind(17, "MS_PICK_UP");
    public static final FieldKind BAR          = new FieldKind(18, "BAR");
    public static final FieldKind UNDELETE     = new FieldKind(19, "UNDELETE");
    /**
     * A new kind needs a fresh code after 20 and a matching branch in getFieldKind; without the
     * branch its name parses to TEXTFIELD.
     */
    public static final FieldKind TOGGLE       = new FieldKind(20, "TOGGLE");

    /**
     * The numeric code that identifies the kind. equals compares only this, so every constant
     * needs a distinct code; two constants sharing a code would count as the same kind.
     */
    private final int       value;

    /**
     * Display name, identical to the constant's name for every predefined kind and matched
     * case-insensitively by getFieldKind. It is not final, and finalize sets it to null.
     */
    private String          description;

    // copy constructor
    public FieldKind(FieldKind oFieldKind) {
        // Copies the code and the name, so the new object equals the source by code while being a
        // separate instance. A null argument throws NullPointerException.
        value = oFieldKind.getValue();
        description = oFieldKind.getDescription();
    }

    /**
     * Protected, so code outside this package and its subclasses cannot create new codes and must
     * use the constants or copy one.
     */
    protected FieldKind(int _value, String _description) {
        value = _value;
        description = _description;
    }

    @Override
public void finalize() throws Throwable {
        description = null;
        super.finalize();
    }

    public boolean isBooleanKind() {
        // True only for CHECKBOX (code 3) and TOGGLE (code 20). The test compares codes, so a copy
        // of either also counts as a boolean kind.
        return this.equals(CHECKBOX) || this.equals(TOGGLE);
    }

    public static FieldKind getFieldKind(String _stringValue) {
        // A null name skips every test and yields TEXTFIELD.
        if (_stringValue != null) {
            // The names are tested one after another with equalsIgnoreCase, so "checkbox" and
            // "CheckBox" both return CHECKBOX. Apart from case the name must match exactly;
            // surrounding spaces are not trimmed.
            if (_stringValue.equalsIgnoreCase("LABEL")) {
                return LABEL;
            } else {
                if (_stringValue.equalsIgnoreCase("TEXTFIELD")) {
                    return TEXTFIELD;
                } else {
                    if (_stringValue.equalsIgnoreCase("CHECKBOX")) {
                        return CHECKBOX;
                    } else {
                        if (_stringValue.equalsIgnoreCase("LIST_VAL")) {
                            return LIST_VAL;
                        } else {
                            if (_stringValue.equalsIgnoreCase("SELECT")) {
                                return SELECT;
                            } else {
                                if (_stringValue.equalsIgnoreCase("PICK_UP")) {
                                    return PICK_UP;
                                } else {
                                    if (_stringValue.equalsIgnoreCase("HYPERLINK")) {
                                        return HYPERLINK;
                                    } else {
                                        if (_stringValue.equalsIgnoreCase("TEXTAREA")) {
                                            return TEXTAREA;
                                        } else {
                                            if (_stringValue.equalsIgnoreCase("PASSWORD")) {
                                                return PASSWORD;
                                            } else {
                                                if (_stringValue.equalsIgnoreCase("HIDDEN")) {
                                                    return HIDDEN;
                                                } else {
                                                    if (_stringValue.equalsIgnoreCase("CUSTOM")) {
                                                        return CUSTOM;
                                                    } else {
                                                        if (_stringValue.equalsIgnoreCase("RADIOBUTTON")) {
                                                            return RADIOBUTTON;
                                                        } else {
                                                            if (_stringValue.equalsIgnoreCase("BUTTON")) {
                                                                return BUTTON;
                                                            } else {
                                                                if (_stringValue.equalsIgnoreCase("IMAGE")) {
                                                                    return IMAGE;
                                                                } else {
                                                                    if (_stringValue.equalsIgnoreCase("DELETE")) {
                                                                        return DELETE;
                                                                    } else {
                                                                        if (_stringValue.equalsIgnoreCase("UNDELETE")) {
                                                                            return UNDELETE;
                                                                        }
else {
                                                                            if (_stringValue.equalsIgnoreCase("FILE")) {
                                                                                return FILE;
                                                                            } else {
                                                                                if (_stringValue.equalsIgnoreCase("MS_PICK_UP")) {
                                                                                    return MS_PICK_UP;
                                                                                } else {
                                                                                    if (_stringValue.equalsIgnoreCase("BAR")) {
                                                                                        return BAR;
                                                                                    } 
else {
                                                                                        if (_stringValue.equalsIgnoreCase("TOGGLE")) {
                                                                                            return TOGGLE;
                                                                                        } 
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Fallback for null or unrecognized names. For example, "COMBO" and " LABEL" with a
        // leading space both give TEXTFIELD, so a misspelled name in configuration quietly becomes
        // a text field.
        return TEXTFIELD;
    }

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

    public boolean equals(FieldKind otherFieldKind) {
        // Overloads Object.equals rather than overriding it, so equals(Object) and hash-based
        // collections still compare by identity. A null argument throws NullPointerException.
        return this.getValue() == otherFieldKind.getValue();
    }
}
