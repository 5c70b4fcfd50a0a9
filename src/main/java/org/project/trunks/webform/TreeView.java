/*
 * Extends EditList for a grouped tree listing whose SQL ORDER BY always puts the group fields
 * first, then any other column marked as currently sorted. sort() marks a column, may flip its
 * direction, rebuilds the clause into orderByClause and refills the table. buildOrderByClause also
 * changes the sort flags on the base row's fields, so the two must run in that order.
 * setAllFieldsValue clears the open-group table before the parent reads the request. Excel export
 * passes the group IDs, in vGroupField order, to the listing generator.
 */
package org.project.trunks.webform;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.data.Field;
import org.project.trunks.data.GroupField;
import org.project.trunks.exceptions.GeneralException;
import org.project.trunks.generation.excel.GenExcel;
import org.project.trunks.utilities.FileUtilities;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.xml.XmlObject;

public class TreeView extends EditList {
    private static final Log log = LogFactory.getLog(TreeView.class);

    /**
     * Open-group table; fillHsOpenRupture clears it at the start of every setAllFieldsValue call.
     */
    protected Hashtable hsOpenRupture;

    public TreeView(XmlObject xmlObject, HttpServletRequest theServletRequest) {
        super(xmlObject, theServletRequest);
        hsOpenRupture = new Hashtable();
    }

	public void finalize () throws Throwable{
		hsOpenRupture = null;
		super.finalize();
	}

	/**
	 * Resets only the error message and the sort expression; field sort flags and orderByClause
	 * stay as they are.
	 */
	public void reInit() {
		this.errorMessage = "";
		this.sortExpression = null;
	}

	/**
	 * Returns null when xmlObject is null. Any exception is logged and rethrown as a new Exception
	 * carrying only the prefixed message, without the original as its cause.
	 */
	public static TreeView getTreeView(XmlObject xmlObject, HttpServletRequest theServletRequest) throws Exception {
		try {
			log.debug("<<< TreeView.getTreeView - optimisation retrieve only the needed object");
			if (xmlObject != null) {
				return new TreeView(xmlObject, theServletRequest);
			} else {
				log.debug("<<< TreeView.getTreeView - object NOT found !");
				return null;
			}
		} catch (Exception ex) {
			log.error("<<< TreeView.getTreeView - Exception : " + ex.getMessage());
			throw new Exception("TreeView.getTreeView : " + ex.getMessage());
		}
	}

    /**
     * Set form fieldsvalue and get the sort expression if a sort on column is
     * request.
     */
	public boolean setAllFieldsValue(HttpServletRequest theServletRequest) throws Exception {
		log.debug("<<< TreeView.setAllFieldsValue");
		// The table is cleared first, so the parent call starts with no open groups.
		fillHsOpenRupture(theServletRequest);
		return super.setAllFieldsValue(theServletRequest);
	}

	/**
	 * Sort SqlStatement
	 * 
	 * @param baseFieldSort
	 *            ID of the base field to sort on
	 */
	public void sort(String baseFieldSort, boolean allChange, Connection conn) throws Exception {
		// A null baseFieldSort only clears sortExpression and leaves the order and table
		// untouched. An ID not found in the base row throws GeneralException.
		log.debug("<<< TreeView.sort by '" + baseFieldSort + "'");
		this.sortExpression = null;
        if (baseFieldSort != null) {
            // mark field changed
            Field field = tTable.getBaseRow().getField(baseFieldSort);
            if (field != null) {
                field.setCurrentlySorted(true);
                // When allChange is false each call toggles the direction, ascending to descending
                // and back. When it is true the stored direction is reused.
                if (!allChange)
                    field.setSortAscending(!field.isSortAscending());
            } else {
				throw new GeneralException("Sort list", " baseField[" + baseFieldSort + "] not found ( see treeView.xml )");
            }
            String sSort = buildOrderByClause(baseFieldSort);
            log.debug("<<< TreeView.sort - expression : '" + sSort + "'");
			this.orderByClause = sSort;

			// Reloads the table with the new orderByClause through the parent's fillTable, using
			// the caller's connection.
			fillTable(false, conn);
		}
    }

    /**
     * Reset hsOpenRupture
     */
    protected void fillHsOpenRupture(HttpServletRequest theServletRequest) {
        try {
            // A failure is logged and its message appended into errorMessage instead of being
            // thrown, so setAllFieldsValue still goes on.
            hsOpenRupture.clear();
        } catch (Throwable ex) {
			log.error("<<< TreeView.fillHsOpenRupture - EXCEPTION : '" + ex.getMessage() + "'", ex);
			errorMessage = ex.getMessage() + " ";
        }
    }

    /**
     * Build the order by clause
     * 
     * @param strField
     * @return String expression
     */
	public String buildOrderByClause(String strField) {
        // Example: group field G ascending, base fields G, A and B, A currently sorted descending,
        // strField "A". The group loop gives "G ASC". B is reset to unsorted and descending. The
        // last loop appends A, giving "G ASC, A DESC".
        String expression = "";
		String _strField = StringUtilities.getNString(strField);

        Hashtable colNameHT = new Hashtable();
        for (Object oGroupField : vGroupField) {
            String _iField = ((GroupField) oGroupField).getID();
            // Each group ID must name a base-row field, because baseField is used without a null
            // check.
            Field baseField = tTable.getBaseRow().getField(_iField);
            colNameHT.put(_iField, "1");
            if (!expression.equals(""))
                expression = expression + ", ";
            expression += baseField.getID() + (baseField.isSortAscending() ? " ASC" : " DESC" );
        }

        // When strField is itself a group field nothing is reset, so columns sorted earlier are
        // still appended after the groups.
        if (!colNameHT.containsKey(_strField)) {
            // reset the sort state of the other fields
            for (int iField = 0; iField < tTable.getBaseRow().getFields().length; iField++) {
                Field baseField = tTable.getBaseRow().getFields()[iField];
                if (!colNameHT.containsKey(baseField.getID()) && !baseField.getID().equals(_strField)) {
                    baseField.setCurrentlySorted(false);
                    baseField.setSortAscending(false);
                }
            }
        }
        // draw the ORDER BY
        for (int iField = 0; iField < tTable.getBaseRow().getFields().length; iField++) {
            Field baseField = tTable.getBaseRow().getFields()[iField];
            // Group fields are skipped here because the first loop has already placed them.
            if (!colNameHT.containsKey(baseField.getID()) && baseField.isCurrentlySorted()) {
				if (!expression.equals(""))
                    expression = expression + ", ";
				expression += baseField.getID() + (baseField.isSortAscending() ? " ASC" : " DESC" );
            }
        }
        return expression;
    }






	/**
	 * Collects the group IDs in vGroupField order, writes the listing to sPath through GenExcel,
	 * then sends that file in the response.
	 */
	protected void processGenExcel(String sPath, Field[] sessionFields, ArrayList vDataExported, HttpServletRequest theServletRequest, HttpServletResponse theServletResponse) throws Throwable {
		String[] sListGroupID = new String[vGroupField.size()];
		for (int iGroupField = 0; iGroupField < vGroupField.size(); iGroupField++) {
			GroupField groupField = (GroupField) vGroupField.get(iGroupField);
			sListGroupID[iGroupField] = groupField.getID();
		}
		GenExcel genExcel = new GenExcel(sPath);
		genExcel.createListingFile(sessionFields, vDataExported, sListGroupID);
		FileUtilities.displayEXCEL(theServletResponse, sPath);
	}

	/** Getter des ouvertures de rupture
	 * @return the hsOpenRupture
	 */
	public Hashtable getHsOpenRupture() {
		return hsOpenRupture;
	}

	/** Setter des ouvertures de rupture
	 * @param hsOpenRupture the hsOpenRupture to set
	 */
	public void setHsOpenRupture(Hashtable hsOpenRupture) {
		this.hsOpenRupture = hsOpenRupture;
	}

}
