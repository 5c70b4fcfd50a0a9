/*
 * Reads column metadata (nullability, type, length, precision, scale) for a table from the
 * USER_TAB_COLUMNS catalog view and caches it per table name. setFieldProperties checks the cache
 * and loads on a miss through loadFieldsTableProperties. It then matches the field by the
 * extracted form of its name and copies the column rules onto it. The load uses the caller's
 * connection when one is given. Otherwise it opens its own through the inherited DBManager and
 * commits, rolls back and closes it itself.
 */
package org.project.trunks.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

import org.project.trunks.connection.DBManager;
import org.project.trunks.utilities.StringUtilities;

/**
 * Dictionnary objects will be used to load some information from data catalog
 * like table column properties
 *
 */
public class Dictionnary extends DBManager {

    // Variable to store columns properties of the concerned table
    HashMap<String, HashMap<String, FieldMetadata>> hmTableMetadata = new HashMap<String, HashMap<String, FieldMetadata>>();

    public Dictionnary(String strValueAdder) {
        super(strValueAdder);
    }

    public void setFieldProperties(String table_name, FieldDB field) throws Exception {
        setFieldProperties(null, table_name, field);
    }

    /**
     * Runs one catalog query per call and returns a map from column name to metadata, replacing
     * any cached map for the same table name.
     */
    public HashMap<String, FieldMetadata> loadFieldsTableProperties(Connection connection, String table_name) throws Exception {

        HashMap<String, FieldMetadata> hm = new HashMap<String, FieldMetadata>();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        // true while the connection is owned by the caller
        boolean procedure = true;
        try {
            // Only a connection opened here makes procedure false, so only that connection is
            // committed, rolled back or closed by this method. A caller's connection is left open
            // and uncommitted.
            if (connection == null) {
                connection = getConnection();
                procedure = false;
            }

            stmt = connection.prepareStatement("SELECT NULLABLE, DATA_TYPE "
                    + "     , DATA_LENGTH, DATA_PRECISION "
                    + "     , DATA_SCALE "
                    + "     , COLUMN_NAME "
                    + "  FROM USER_TAB_COLUMNS "
                    + " WHERE TABLE_NAME = ?");

            // The query matches the upper-cased name, but the cache key below keeps the caller's
            // casing. So "emp" and "EMP" are queried and cached separately.
            stmt.setString(1, table_name.toUpperCase());

            rs = stmt.executeQuery();

            while (rs.next()) {

                FieldMetadata fm = new FieldMetadata();

                fm.NULLABLE = StringUtilities.stringToBoolean(rs.getString(1));
                fm.DATA_TYPE = rs.getString(2);

                // Under JDBC, getInt returns 0 for SQL NULL, so a column without precision or
                // scale reads as 0. Integer.MAX_VALUE is used only when the value cannot be read
                // at all.
                try {
                    fm.DATA_LENGTH = rs.getInt(3);
                } catch (Throwable th) {
                    fm.DATA_LENGTH = Integer.MAX_VALUE;
                }
                try {
                    fm.DATA_PRECISION = rs.getInt(4);
                } catch (Throwable th) {
                    fm.DATA_PRECISION = Integer.MAX_VALUE;
                }
                try {
                    fm.DATA_SCALE = rs.getInt(5);
                } catch (Throwable th) {
                    fm.DATA_SCALE = Integer.MAX_VALUE;
                }
                // Keys are column names exactly as the catalog returns them. A field matches only
                // if its extracted name has the same spelling.
                hm.put(rs.getString(6), fm);
            }

            rs.close();
            stmt.close();

            if (!procedure) {
                connection.commit();
                closeConnection(connection);
            }
        } catch (Exception ex) {
            if (!procedure) {
                try {
                    if (connection != null) {
                        connection.rollback();
                    }
                    closeConnection(connection);
                } catch (Exception ex2) {
                    // A rollback or close failure is reported with the original exception kept
                    // as the cause.
                    throw new Exception("Dictionnary * setFieldProperties Exception : " + ex.getMessage()
                            + " / " + ex2.getMessage(), ex);
                }
            }
            // The original exception is rethrown after cleanup, so callers see the database error
            // rather than a wrapper.
            throw ex;
        } finally {
            // Releases the result set and statement even when the load fails.
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex3) {
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception ex3) {
                }
            }
        }

        // Only a completely loaded map is cached.
        hmTableMetadata.put(table_name, hm);
        return hm;
    }

    public void setFieldProperties(Connection connection, String table_name, FieldDB field) throws Exception {

        // An empty map, from a table with no columns, is still cached, so such a table is not
        // queried again.
        HashMap<String, FieldMetadata> hm = hmTableMetadata.get(table_name);

        if (hm == null) {
            hm = loadFieldsTableProperties(connection, table_name);
        }

        FieldMetadata fm = hm.get(StringUtilities.getStringExtracted(field.getName()));

        // A field with no matching column is left entirely unchanged.
        if (fm != null) {
            boolean NULLABLE = fm.NULLABLE;
            String DATA_TYPE = fm.DATA_TYPE;
            int DATA_LENGTH = fm.DATA_LENGTH;
            int DATA_PRECISION = fm.DATA_PRECISION;
            int DATA_SCALE = fm.DATA_SCALE;

            field.setFieldTable(table_name);
            // Mandatory can only be switched on here: a field already mandatory stays so, and
            // otherwise a NOT NULL column makes it mandatory.
            if (!field.isMandatory()) {
                field.setMandatory(!NULLABLE);
            }
            boolean unconstrainedNumber = false;
            // Length is derived only when the field has none set yet. For example, a VARCHAR2
            // column of length 50 gives a maximum length of 50.
            if (field.getMaxLength() < 1) {
                if (DATA_TYPE.indexOf("VARCHAR") == 0 || DATA_TYPE.indexOf("NVARCHAR") == 0
                        || DATA_TYPE.endsWith("TEXT")) {
                    field.setMaxLength(DATA_LENGTH);
                } else if (DATA_TYPE.equals(FieldType.NUMBER.getDescription())
                        && DATA_PRECISION == 0 && DATA_SCALE == 0) {
                    // A NUMBER column read with precision 0 and scale 0 gets 38 digits and 8
                    // decimals. The flag keeps the scale of 0 from overwriting those 8 decimals
                    // below.
                    field.setMaxLength(38);
                    field.setPrecision(8);
                    unconstrainedNumber = true;
                } else {
                    // Other types take the precision as length; NUMBER(10,2), for example, gives
                    // 10.
                    field.setMaxLength(DATA_PRECISION);
                }
            }
            // The column scale becomes the field precision unless a custom precision is set or the
            // 8 decimals above apply.
            if (StringUtilities.getNString(field.getCustom_precision()).equals("") && !unconstrainedNumber) {
                field.setPrecision(DATA_SCALE);
            }
            // A custom type keeps the field's own type, and the catalog type is ignored.
            if (StringUtilities.getNString(field.getCustom_type()).equals("")) {
                field.setType(FieldType.getFieldType(DATA_TYPE));
            }
            // Whole numbers of up to 8 digits become INTEGER. NUMBER(5,0) gives length 5 and
            // precision 0, so it becomes INTEGER, while NUMBER(10,0) stays NUMBER. A custom type
            // equal to NUMBER's description also keeps it NUMBER.
            if (field.getType().equals(FieldType.NUMBER) && field.getPrecision() == 0
                    && !StringUtilities.getNString(field.getCustom_type())
                    .equalsIgnoreCase(FieldType.NUMBER.getDescription())
                    && field.getMaxLength() <= 8) {
                field.setType(FieldType.INTEGER);
            }
        }
    }

    @Override
    public void finalize() throws Throwable {
        // The per-table cache is emptied and dropped only after the superclass finalizer has run.
        super.finalize();

        if (hmTableMetadata != null) {
            hmTableMetadata.clear();
            hmTableMetadata = null;
        }
    }

    // Inner class used to store the main property of a field in the Dictionnary
    static class FieldMetadata {
        boolean NULLABLE;
        String DATA_TYPE;
        /**
         * Integer.MAX_VALUE in DATA_LENGTH, DATA_PRECISION or DATA_SCALE marks a catalog value
         * that could not be read as an int.
         */
        int DATA_LENGTH;
        int DATA_PRECISION;
        int DATA_SCALE;
    }
}
