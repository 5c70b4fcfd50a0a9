/*
 * Defines ten data-type categories with unique codes 1 to 10 and maps database column type names
 * onto them through getFieldType. Several names share one category: DATETIME reads as DATE, INT
 * and COUNTER read as INTEGER, and DECIMAL, FLOAT and DOUBLE read as NUMBER. As with the field
 * kinds, instances are compared by numeric code, so copies equal their constant.
 */
package org.project.trunks.data;

// FieldBox type
public class FieldType {
    // list of known Field types
    public static final FieldType   INTEGER             = new FieldType( 1, "INTEGER");
    public static final FieldType   DATE                = new FieldType( 2, "DATE");
    public static final FieldType   VARCHAR             = new FieldType( 3, "VARCHAR");
    public static final FieldType   BOOLEAN             = new FieldType( 4, "BOOLEAN");
    public static final FieldType   NUMBER              = new FieldType( 5, "NUMBER");
    public static final FieldType   UNKNOWN             = new FieldType( 6, "UNKNOWN");
    public static final FieldType   CLOB                = new FieldType( 7, "CLOB");
    public static final FieldType   BLOB                = new FieldType( 8, "BLOB");
    public static final FieldType   JSON                = new FieldType( 9, "JSON");
    public static final FieldType   TIME                = new FieldType(10, "TIME");

    /**
     * The code compared by equals; it must stay unique across the constants.
     */
    private final int       value;
    private String          description;

    // copy constructor
    public FieldType(FieldType oFieldType) {
        value = oFieldType.getValue();
        description = oFieldType.getDescription();
    }

    protected FieldType(int _value, String _description) {
        value = _value;
        description = _description;
    }

    @Override
public void finalize() throws Throwable {
        description = null;
        super.finalize();
    }

    public static FieldType getFieldType(String _stringValue) {
        // Matching is case-insensitive but otherwise exact. A null name goes straight to the
        // VARCHAR fallback.
        if (_stringValue != null) {
            if (_stringValue.equalsIgnoreCase("TIME")) {
                return TIME;
            }
            else if (_stringValue.equalsIgnoreCase("JSON")) {
                return JSON;
            }
            else if (_stringValue.equalsIgnoreCase("CLOB")) {
                return CLOB;
            }
            else if (_stringValue.equalsIgnoreCase("BLOB")) {
                return BLOB;
            }
            else if (_stringValue.equalsIgnoreCase("BOOLEAN")) {
                return BOOLEAN;
            }
            else if (_stringValue.equalsIgnoreCase("DATE")) {
                return DATE;
            }
            else if (_stringValue.equalsIgnoreCase("DATETIME")) {
                return DATE;
            }
            else if (_stringValue.equalsIgnoreCase("INT")) {
                return INTEGER;
            }
            else if (_stringValue.equalsIgnoreCase("INTEGER")) {
                return INTEGER;
            }
            else if (_stringValue.equalsIgnoreCase("COUNTER")) {
                return INTEGER;
            }
            else if (_stringValue.equalsIgnoreCase("NUMBER")) {
                return NUMBER;
            }
            else if (_stringValue.equalsIgnoreCase("DECIMAL")) {
                return NUMBER;
            }
            else if (_stringValue.equalsIgnoreCase("FLOAT")) {
                return NUMBER;
            }
            else if (_stringValue.equalsIgnoreCase("DOUBLE")) {
                return NUMBER;
            } else {
                // VARCHAR2, NVARCHAR, TEXT and LONGTEXT all collapse to VARCHAR, which is the same
                // result the fallback below gives.
                if (_stringValue.equalsIgnoreCase("VARCHAR")) {
                    return VARCHAR;
                } else if (_stringValue.equalsIgnoreCase("VARCHAR2")) {
                    return VARCHAR;
                } else if (_stringValue.equalsIgnoreCase("NVARCHAR")) {
                    return VARCHAR;
                } else if (_stringValue.equalsIgnoreCase("TEXT")) {
                    return VARCHAR;
                } else if (_stringValue.equalsIgnoreCase("LONGTEXT")) {
                    return VARCHAR;
                }

            }
        }
        // Fallback for null and for any name not listed above. For example, "BIGINT", "CHAR" and
        // even "UNKNOWN" all give VARCHAR, so this parser never produces UNKNOWN.
        return VARCHAR;
    }

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

    public boolean equals(FieldType otherFieldType) {
        // Compares codes only, and overloads Object.equals instead of overriding it. A null
        // argument throws NullPointerException.
        return this.getValue() == otherFieldType.getValue();
    }
}
