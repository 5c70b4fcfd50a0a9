/*
 * Builds SQL SELECT statements from a query definition loaded out of XML SELECT elements. init
 * reads the columns, tables, join, where, group-by and order-by clauses and PARAM fields into the
 * shared lists and strings of this object. buildSelect then assembles them in a fixed order:
 * select list, FROM list, join and where conditions, GROUP BY, ORDER BY, an optional outer wrapper
 * for the search-field filter, then any LIMIT. Callers can change clauses through the setters
 * between init and buildSelect. vSelected and vRecord hold per-row state that the SQL building
 * itself never reads.
 */
package org.project.trunks.utilities;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.project.trunks.data.DataObject;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldDB;
import org.project.trunks.data.FieldHelper;
import org.project.trunks.data.RetrieveField;
import org.project.trunks.filter.ThreadLocalHashtable;
import org.project.trunks.user.GenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.webform.WebForm;
import org.project.trunks.webform.WhereClauseCase;
import org.project.trunks.webform.WhereClauseWhen;
import org.project.trunks.xml.IXmlBasedObject;
import org.project.trunks.xml.ParseXmlFile;
import org.project.trunks.xml.XmlObject;

public class XmlSelect extends DataObject implements IXmlBasedObject {

    final protected static Log log = new Log();

    protected List vColumn = new ArrayList(); // of FieldDB
    protected List vTableName = new ArrayList();// String
    protected List vTableAlias = new ArrayList(); // String
    protected List vTableToSave = new ArrayList(); // boolean
    protected List vJoinClause = new ArrayList();// String
    protected String whereClause = "";
    protected String orderByClause = "";
    protected String groupByClause = "";
    protected String searchFieldWhereClause = "";
    protected String innerSearchFieldWhereClause = "";
    protected List vFieldParam = new ArrayList(); // of FieldDB
    /**
     * Rows read for this select, one FieldDB array per row; set from outside through setVRecord,
     * never filled here.
     */
    protected List vRecord = new ArrayList(); // of FieldDB[]
    protected String supplWhereClause = "";
    protected List vSupplFieldParam = new ArrayList(); // of FieldDB
    protected String customTable = "";
    /**
     * One flag per row; getListSelected and getNbSelected read it and return empty results while
     * it is null.
     */
    protected boolean[] vSelected; /*
								 * associated to the Select > necessary to
								 * serialize the information
								 */
    protected List vPkFieldsId = new ArrayList(); // of String
    protected List vFkFieldsId = new ArrayList(); // of String
    /**
     * Read from the CONNECT_ID child element in init.
     */
    protected String connect_id = null;
    protected boolean bMaxRowToRetrieveReached;
    protected int maxRowToRetrieve;
    protected int limitMaxRowToRetrieve;
	protected boolean bTimeoutQueryReached;
	/**
	 * IDs of columns that columnsToString emits as quoted literal values when they have no
	 * database name.
	 */
	protected List<String> vRetrieveFieldsId = new ArrayList<>();
	/**
	 * Conditional where clauses; buildSelect evaluates them only when this object is a WebForm.
	 */
	protected List<WhereClauseCase> listWhereClauseCase;
	protected List<RetrieveField> vRetrieveFieldsForSourceField = new ArrayList<>();	
	/**
	 * When this equals "MSSQL" and a search-field filter is set, buildSelect puts ORDER BY after
	 * the outer wrapper instead of inside it.
	 */
	protected String connectionType;
	public boolean isSerializable;

    /**
     * Drops every collection and clause reference before delegating to the superclass finalizer.
     */
    public void finalize() throws Throwable {
        ID = null;
        connect_id = null;
        vColumn = null;
        vTableName = null;
        vTableAlias = null;
        vTableToSave = null;
        vJoinClause = null;
        whereClause = null;
        orderByClause = null;
        groupByClause = null;
        vFieldParam = null;
        vRecord = null;
        supplWhereClause = null;
        vSupplFieldParam = null;
        customTable = null;
        vPkFieldsId = null;
        vFkFieldsId = null;
        vRetrieveFieldsId = null;
		vRetrieveFieldsForSourceField = null;	
		listWhereClauseCase = null;
        super.finalize();
    }

    /**
	 * Returns the number of columns.
	 */
    public int getFieldCount() {
        return vColumn.size();
    }

    /**
     * Joins the indexes of selected rows with commas, e.g. {true, false, true} gives "0,2"; gives
     * "" when nothing is selected.
     */
    public String getListSelected() {
        if (vSelected == null)
            return ""; // shouldn't occur
        String list = "";
        for (int i = 0; i < vSelected.length; i++) {
            if (vSelected[i]) {
                if (!list.equals(""))
                    list += ",";
                list += i;
            }
        }
        return list;
    }

    public int getNbSelected() {
        if (vSelected == null)
            return 0; // shouldn't occur
        int ret = 0;
        for (int i = 0; i < vSelected.length; i++) {
            if (vSelected[i]) {
                ret++;
            }
        }
        return ret;
    }

    /**
     * Linear search by ID over the select columns; returns the first match or null.
     */
    public Field getField(String id) {
        for (int i = 0; i < vColumn.size(); i++) {
            if (((Field) vColumn.get(i)).getID().equals(id)) {
                return ((Field) vColumn.get(i));
            }
        }
        return null;
    }

    /**
     * Compares each ID after passing it through getNString, unlike the String overload, which
     * calls equals on getID() directly.
     */
    public Field getField(Field[] vField, String id) {
        for (int i = 0; i < vField.length; i++) {
            if (StringUtilities.getNString(vField[i].getID()).equals(id)) {
                return vField[i];
            }
        }
        return null;
    }
    
    /**
	 * Returns the ith column.
	 * 
	 * @param i
	 *            integer index
	 */
    public Field getField(int i) {
        // Out-of-range indexes, negative ones included, give null instead of throwing.
        if (i < 0 || i > (vColumn.size() - 1)) {
            return null;
        }
        return ((Field) vColumn.get(i));
    }

    /**
     * Build SQL string Select 
     */
    public String buildSelect() throws Exception {
		return buildSelect(null);
    }
    
    /**
     * Build SQL string Select with inner whereClause
     * @param paramInnerWhereClause additional where clause
     */
    public String buildSelect(String paramInnerWhereClause) throws Exception {
		return buildSelect(columnsToString(), paramInnerWhereClause);
    }
    
    /**
     * Build SQL string Select with given columns and inner whereClause
     * @param columns select list
     * @param paramInnerWhereClause additional where clause
     */
    public String buildSelect(String columns, String paramInnerWhereClause) throws Exception {
    	// Every condition below is appended as " AND ..." after the constant "WHERE 1=1", so no
    	// condition needs to know whether it is the first; the regex pass at the end removes the
    	// placeholder.
    	StringBuffer buf = new StringBuffer("SELECT ").append(columns);
    	buf.append(" FROM ").append(tablesToString());
    	buf.append(" WHERE 1=1 ");
    	/*
    	 * join clause
    	 */
    	for (int i=0; i<vJoinClause.size(); i++) {
    		String joinClause = (String)vJoinClause.get(i);
    		buf.append(" AND ").append(joinClause);
    	}
   	
    	if (whereClause != null && !whereClause.trim().equals("")) {
    	   	// TODO cas ou il y a des variables dans la clause AVEC les $...$ : à traiter
			buf.append(getKeyword_AND_clause(whereClause));
    	}
    	// prise en compte des clause case/when
    	if(listWhereClauseCase != null && this instanceof WebForm) {
    		// The user session is looked up from the request stored in the thread-local table, so
    		// this branch needs to run on a thread that has stored a "request" entry.
    		HttpServletRequest req = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");
    		GenericUserSession userSession = SessionManager.getInstance().getSession(req);
    		for (WhereClauseCase whereClauseCase : listWhereClauseCase) {
    			for(int k=0; k<whereClauseCase.getListClause().size(); k++) {
        			WhereClauseWhen whereClauseCaseWhen = whereClauseCase.getListClause().get(k);
        			// A when with an empty expression is added unconditionally and the loop
        			// continues; a when whose expression matches is added and ends the scan for
        			// that case, so later whens of the same case are skipped.
        			if(StringUtilities.getNString(whereClauseCaseWhen.getExpression()).equals("")) {
        				buf.append(getKeyword_AND_clause(whereClauseCaseWhen.getClause()));
        			} else {
        				// evaluation du critère
        				if(GenericUserSession.isMatchingCriteria(whereClauseCaseWhen.getExpression(), (WebForm)this, ((WebForm)this).getBaseRow(), userSession)) {
        					// ajout de la clause where supplémentaire
        					buf.append(getKeyword_AND_clause(whereClauseCaseWhen.getClause()));
        					break;
        				}
        			}
    			}
			}
    	}
   		// The local variable shadows the field, so a subclass override of getSupplWhereClause
   		// decides what is appended.
   		String supplWhereClause = getSupplWhereClause();
   		if (supplWhereClause != null && !supplWhereClause.trim().equals("")) {
	    	buf.append(getKeyword_AND_clause(supplWhereClause));
	   	}    	
    	if (paramInnerWhereClause != null && !paramInnerWhereClause.trim().equals("")) {
			buf.append(getKeyword_AND_clause(paramInnerWhereClause));
    	}
    	if (!StringUtilities.getNString(innerSearchFieldWhereClause).trim().equals("")) {
    		buf.append(getKeyword_AND_clause(innerSearchFieldWhereClause));
    	}
    	
        // GROUP BY follows every condition; the search-field filter is applied outside it by the
        // wrapper built below.
        if (groupByClause != null && !groupByClause.trim().equals("")) {
        	buf.append(" GROUP BY ").append(groupByClause);	
        }
        
        // ordre à garder la classe s'occupe d'insérer le ORDER BY si besoin
		String limit = "";
		String orderBy = orderByClause;
		if (orderBy != null && !orderBy.trim().equals("")) {
			// A LIMIT suffix is split off the order-by text so it can be appended last, after a
			// possible wrapper, e.g. "name LIMIT 10" gives orderBy "name" and limit " LIMIT 10".
			int posLimit = orderBy.indexOf(" LIMIT ");
			if (posLimit != -1) {
				limit = orderBy.substring(posLimit);
				orderBy = orderBy.substring(0, posLimit);
			}
		}		
		
		// ORDER BY traitement case si connectionType = MSSQL
		if (!StringUtilities.getNString(searchFieldWhereClause).trim().equals("")
				&& "MSSQL".equals(connectionType)
				&& !"".equals(orderBy)) {
			;
		} else {
			if (!"".equals(orderBy)) {
				buf.append(" ORDER BY ").append(orderBy);
			}
		}
			
    	if (!StringUtilities.getNString(searchFieldWhereClause).trim().equals("")) {
    		// Wraps the whole query as a derived table named after the base table alias and
    		// filters it with the search clause after stripping its leading AND, e.g. "select *
    		// from (SELECT ...) t WHERE x=1".
    		buf = new StringBuffer("select * from (").append(buf).append(") ").append(getBaseTableAlias()).append(StringUtilities.addPrefix(getKeyword_NOT_AND_clause(searchFieldWhereClause)," WHERE "));
    	}

		// ORDER BY traitement case si connectionType = MSSQL
		if (!StringUtilities.getNString(searchFieldWhereClause).trim().equals("")
				&& "MSSQL".equals(connectionType)
				&& !"".equals(orderBy)) {
			buf.append(" ORDER BY ").append(orderBy);
		}

		// The LIMIT goes on last, whether or not the query was wrapped.
		buf.append(limit);
    	// The semicolon anchors the "WHERE 1=1 ;" pattern below and is trimmed off again
    	// afterwards.
    	buf.append(";");
    	
    	// First collapses "1=1" followed by any spaces and AND, then deletes "1=1 AND", so "WHERE
    	// 1=1  AND a=1" becomes "WHERE  a=1"; "WHERE 1=1 )" closing an inner query with no
    	// conditions becomes ")" and a bare "WHERE 1=1 ;" is removed.
    	String sql = buf.toString().replaceAll("1=1( )*AND","1=1 AND").replaceAll("1=1 AND", "").replaceAll("WHERE 1=1 \\)", ")").replaceAll("WHERE 1=1 ;", "");
		sql = StringUtilities.rtrim(sql, ';');
		return sql;
    }

    /**
     * Builds the select list as "expr AS \"ID\"" per column, joined by ", ". A column with a
     * database name uses that name; one without uses its value as a quoted literal with single
     * quotes doubled, e.g. O'Brien gives 'O''Brien'; anything still empty becomes ''.
     */
    public String columnsToString() {
        String sColumn = "";
        for (int i = 0; i < vColumn.size(); i++) {
            String val = StringUtilities.getNString(getField(i).getName());
            if (val.equals("")) // current field is not present in the database
            {
				if (!StringUtilities.getNString(getField(i).getValue()).equals("")) { // convert value to keep into SELECT clause
					val = "'" + ((getField(i).getValue()).replaceAll("'", "''")) + "'";
				}
            }
           // Columns listed in vRetrieveFieldsId whose expression is still empty get their value
           // quoted in the same way.
           if ((val.equals("")) && ListUtil.findIn(vRetrieveFieldsId,(getField(i).getID())))
		   {		   			   
				val = "'" + ((getField(i).getValue()).replaceAll("'", "''")) + "'";		   		   
		   }		
		   String forSelect="''";
		   if (!StringUtilities.getNString(val).equals("")) { forSelect=val; }			
		   sColumn += (((i == 0)) ? "" : ", ") + forSelect + " AS \"" + getField(i).getID() + "\"";
        }
        return sColumn;
    }

    /**
     * A non-empty customTable replaces the whole FROM list; otherwise each name is paired with the
     * alias at the same index, so both lists need the same length.
     */
    public String tablesToString() {
        if (!StringUtilities.getNString(customTable).equals(""))
            return customTable;
        String str = "";
        for (int i = 0; i < vTableName.size(); i++) {
			str += (((i == 0)) ? "" : ", ") + (String) vTableName.get(i)
					+ " " + (String) vTableAlias.get(i);
        }
        return str;
    }
    
	/**
	 * concatenation sql Where clause
	 * @param clause clause to append
	 * @return the clause prefixed with AND when needed
	 */
	protected String getKeyword_AND_clause(String clause) {
		// Empty or null input gives "", so callers can append the result without checking.
		if (StringUtilities.getNString(clause).equals("")) {
			return "";
		}
		String ret = null;
		String trimmed = StringUtilities.ltrim(clause.trim());
		// A clause that already starts with AND, in any letter case, is kept as is after a space;
		// any other is prefixed, e.g. "x=1" gives " AND x=1" and "and y=2" gives " and y=2".
		if (trimmed.toUpperCase().startsWith("AND ")) {
			ret = " " + clause;
		}
		else {
			ret = " AND " + clause;
		}
		return ret;
	}
	
	/**
	 * Removes the first "AND ", "and " and "And " found anywhere in the trimmed clause, one
	 * replacement per spelling, so the text can follow WHERE; e.g. "AND x=1" gives "x=1".
	 */
	protected String getKeyword_NOT_AND_clause(String clause) {
		String ret = StringUtilities.getNString(clause.trim());
		return ret.replaceFirst("AND ", "").replaceFirst("and ", "").replaceFirst("And ", "");
	}

	/*
	 * Initialize vTableName, vTableAlias and vTableToSave from the TABLE elements
	 */
    protected void initTables(XmlObject xmlSelect) {
		// SERIALIZABLE defaults to false when the attribute is absent.
		this.isSerializable = StringUtilities.stringToBoolean(xmlSelect.getAttributeValue("SERIALIZABLE"),
				false);    	
        List vXmlTable = new ArrayList();
        vXmlTable = xmlSelect.getChildren("TABLE");
        // When TABLE elements exist, the name and alias lists are replaced with new ones, so a
        // MAIN_TABLE entry added earlier by init is dropped; vTableToSave is not replaced and
        // keeps whatever it held.
        if (vXmlTable.size() > 0) {
            vTableName = new ArrayList();
            vTableAlias = new ArrayList();
        }
        for (int i = 0; i < vXmlTable.size(); i++) {
            XmlObject xmlOneTable = (XmlObject) vXmlTable.get(i);
            String name = xmlOneTable.getAttributeValue("NAME");
            String alias = xmlOneTable.getAttributeValue("ALIAS");
            // SAVE defaults to false; the flag is stored as a Boolean at the same index as its
            // table.
            boolean bSave = StringUtilities.stringToBoolean(xmlOneTable.getAttributeValue("SAVE"),false);
            vTableName.add(name);
            vTableAlias.add(alias);
            vTableToSave.add(new Boolean(bSave));
        }        
    }
    
    public void init(XmlObject xmlSelect) throws Exception {
    	// Delegates with a new FieldHelper, which is used only for the PARAM elements.
    	init(xmlSelect, new FieldHelper());
    }

    public void init(XmlObject xmlSelect, FieldHelper fieldHelper)
			throws Exception {

        // Fields are appended to the current lists, so calling init twice on the same object
        // duplicates columns, tables and params.
        ID = xmlSelect.getID();
        connect_id = xmlSelect.getChildValue("CONNECT_ID");

        List vXmlColumn = new ArrayList();
		vXmlColumn = xmlSelect.getChildren("COLUMN");
        for (int i = 0; i < vXmlColumn.size(); i++) {
            XmlObject xmlOneColumn = (XmlObject) vXmlColumn.get(i);
            // Each column gets its own new FieldHelper rather than the one passed in.
            FieldHelper fHelper = new FieldHelper();
            FieldDB fDB = fHelper.initField(xmlOneColumn);
            fDB.setLabel(xmlOneColumn.getAttributeValue("ALIAS"));
            // The ALIAS attribute becomes the label; without it the label falls back to the field
            // ID.
            if (StringUtilities.getNString(fDB.getLabel()).equals(""))
                fDB.setLabel(fDB.getID());
            vColumn.add(fDB);
        }

        XmlObject xmOneMainTable = xmlSelect.getChild("MAIN_TABLE");
        // MAIN_TABLE must carry a NAME, otherwise init fails; its alias may be empty.
        if (xmOneMainTable != null) {
            String name = StringUtilities.getNString(xmOneMainTable
                    .getAttributeValue("NAME"));
            if (name.equals(""))
                throw new Exception(
                        "NAME is not defined for MAIN_TABLE element");
            String alias = StringUtilities.getNString(xmOneMainTable
                    .getAttributeValue("ALIAS"));
            vTableName.add(name);
            vTableAlias.add(alias);
        }
        initTables(xmlSelect);
        customTable = StringUtilities.getNString(xmlSelect.getChildValue("CUSTOM_TABLE"));
        // Join clauses are taken as a list of strings and each one is ANDed into the query by
        // buildSelect.
        vJoinClause = xmlSelect.getChildValues("JOIN_CLAUSE");
        whereClause = StringUtilities.getNString(xmlSelect.getChildValue("WHERE_CLAUSE"));
        orderByClause = StringUtilities.getNString(xmlSelect.getChildValue("ORDER_BY_CLAUSE"));
        groupByClause = StringUtilities.getNString(xmlSelect.getChildValue("GROUP_BY_CLAUSE"));

        /*
		 * Parsing of PARAM markups
		 */
        List vXmlFieldParam = new ArrayList();
		vXmlFieldParam = xmlSelect.getChildren("PARAM");
        for (int i = 0; i < vXmlFieldParam.size(); i++) {
			XmlObject xmlOneFieldParam = (XmlObject) vXmlFieldParam.get(i);
			FieldDB fDB = fieldHelper.initField(xmlOneFieldParam);
			vFieldParam.add(fDB);
		}
    }

    /**
	 * Reading of the file and load of Select
	 * 
	 * @param xmlFileName
	 *            : XML file name
	 */
    public static List loadRequestSelect(String xmlFileName) throws Exception {
        List vXml = null;
        try {
            XmlSelect objSelect = new XmlSelect();
            // A blank XmlSelect is passed to the loader as the object type for SELECT elements of
            // the file.
            vXml = ParseXmlFile.loadObjects(xmlFileName, "SELECT", objSelect);
        } catch (Exception e) {
            Log.error("<<< XmlSelect.loadRequestSelect - Exception : "
                    + e.getMessage());
            // Only the message is carried into the new exception; the original exception is not
            // attached as its cause.
            throw new Exception("XmlSelect.loadRequestSelect : "
                    + e.getMessage());
        }
        return vXml;
    }

    /*
	 * Return base table name such as vTableName.get(0)
	 */
    public String getBaseTable() {
        // The base table is the first FROM entry: the MAIN_TABLE when no TABLE elements exist,
        // otherwise the first TABLE.
        if (vTableName == null || vTableName.size() == 0)
            return "";
        return (String) vTableName.get(0);
    }
    
    public String getBaseTableAlias() {
        // Expects at least one alias; with an empty list get(0) throws IndexOutOfBoundsException.
        // buildSelect calls this only when a search-field filter is set.
        return (String) vTableAlias.get(0);
    }    

    public String getOrderByClause() {
        return orderByClause;
    }

    public List getVColumn() {
        return vColumn;
    }
    
    /**
     * Returns a new list of labels in column order, i.e. ALIAS values or IDs as set by init.
     */
    public List getVColumnAlias() {
    	List vColAlias = new ArrayList();
    	for(int i=0; i<vColumn.size(); i++) {
    		vColAlias.add(getField(i).getLabel());
    	}
        return vColAlias;
    }    

    public List getVJoinClause() {
        return vJoinClause;
    }

    public List getVFieldParam() {
        return vFieldParam;
    }

    public List getVRecord() {
        return vRecord;
    }

    public List getVTableAlias() {
        return vTableAlias;
    }

    public String getWhereClause() {
        return whereClause;
    }

    public List getVTableName() {
		return vTableName;
    }

    /**
     * The text may end with " LIMIT n", which buildSelect moves to the end of the statement.
     */
    public void setOrderByClause(String orderByClause) {
        this.orderByClause = orderByClause;
    }

    public void setVJoinClause(List joinClause) {
        this.vJoinClause = joinClause;
    }

    public void setVFieldParam(List fieldParam) {
        this.vFieldParam = fieldParam;
    }

    public void setVRecord(List record) {
        this.vRecord = record;
    }

    public void setVTableAlias(List tableAlias) {
        this.vTableAlias = tableAlias;
    }

    public void setVTableName(List tableName) {
        this.vTableName = tableName;
    }

    public void setWhereClause(String whereClause) {
        this.whereClause = whereClause;
    }

    public String getConnect_id() {
        return connect_id;
    }

    public void setConnect_id(String connect_id) {
        this.connect_id = connect_id;
    }

    public String getSupplWhereClause() {
        return supplWhereClause;
    }

    public void setSupplWhereClause(String supplWhereClause) {
        this.supplWhereClause = supplWhereClause;
    }

    public List getVSupplFieldParam() {
        return vSupplFieldParam;
    }

    public void setVSupplFieldParam(List supplFieldParam) {
        this.vSupplFieldParam = supplFieldParam;
    }

    public boolean[] getVSelected() {
        return vSelected;
    }

    public void setVSelected(boolean[] selected) {
        this.vSelected = selected;
    }

    public String getCustomTable() {
        return customTable;
    }

    /**
     * A non-empty value makes tablesToString return it verbatim instead of the table and alias
     * lists.
     */
    public void setCustomTable(String customTable) {
        this.customTable = customTable;
    }

    public String getSearchFieldWhereClause() {
        return searchFieldWhereClause;
    }

    /**
     * A non-empty value makes buildSelect wrap the query in an outer select filtered by this
     * clause.
     */
    public void setSearchFieldWhereClause(String searchFieldWhereClause) {
        this.searchFieldWhereClause = searchFieldWhereClause;
    }

    /**
     * @return the bMaxRowToRetrieveReached
     */
    public boolean isMaxRowToRetrieveReached() {
        return bMaxRowToRetrieveReached;
    }

    /**
     * @param bMaxRowToRetrieveReached the bMaxRowToRetrieveReached to set
     */
    public void setMaxRowToRetrieveReached(boolean bMaxRowToRetrieveReached) {
        this.bMaxRowToRetrieveReached = bMaxRowToRetrieveReached;
    }

	/**
	 * @return the maxRowToRetrieve
	 */
	public int getMaxRowToRetrieve() {
		return maxRowToRetrieve;
	}

	/**
	 * @param maxRowToRetrieve
	 *            the maxRowToRetrieve to set
	 */
	public void setMaxRowToRetrieve(int maxRowToRetrieve) {
		this.maxRowToRetrieve = maxRowToRetrieve;
	}

	/**
	 * Replacing the column list changes both the select list and the lookups done by the getField
	 * methods.
	 */
	public void setVColumn(List vColumn) {
		this.vColumn = vColumn;
	}

	public List getVRetrieveFields() {
		return vRetrieveFieldsId;
	}

	/**
	 * These IDs decide which unnamed columns columnsToString turns into quoted literal values.
	 */
	public void setVRetrieveFields(List vRetrieveFields) {
		this.vRetrieveFieldsId = vRetrieveFields;
	}

	/**
	 * @return the groupByClause
	 */
	public String getGroupByClause() {
		return groupByClause;
	}

	/**
	 * @param groupByClause the groupByClause to set
	 */
	public void setGroupByClause(String groupByClause) {
		this.groupByClause = groupByClause;
	}
	
	/**
	 * @return the vTableToSave
	 */
	public List getVTableToSave() {
		return vTableToSave;
	}

	/**
	 * @param vTableToSave the vTableToSave to set
	 */
	public void setVTableToSave(List vTableToSave) {
		this.vTableToSave = vTableToSave;
	}

	/**
	 * @return the innerSearchFieldWhereClause
	 */
	public String getInnerSearchFieldWhereClause() {
		return innerSearchFieldWhereClause;
	}

	/**
	 * @param innerSearchFieldWhereClause the innerSearchFieldWhereClause to set
	 */
	public void setInnerSearchFieldWhereClause(String innerSearchFieldWhereClause) {
		this.innerSearchFieldWhereClause = innerSearchFieldWhereClause;
	}

	public List<RetrieveField> getVRetrieveFieldsForSourceField() {
		return vRetrieveFieldsForSourceField;
	}

	public void setVRetrieveFieldsForSourceField(
			List<RetrieveField> vRetrieveFieldsForSourceField) {
		this.vRetrieveFieldsForSourceField = vRetrieveFieldsForSourceField;
	}

	/**
	 * @return the bTimeoutQueryReached
	 */
	public boolean isTimeoutQueryReached() {
		return bTimeoutQueryReached;
	}

	/**
	 * @param timeoutQueryReached
	 *            the bTimeoutQueryReached to set
	 */
	public void setTimeoutQueryReached(boolean timeoutQueryReached) {
		bTimeoutQueryReached = timeoutQueryReached;
	}

	/**
	 * @return the isSerializable
	 */
	public boolean isSerializable() {
		return isSerializable;
	}

	/**
	 * @param isSerializable the isSerializable to set
	 */
	public void setSerializable(boolean isSerializable) {
		this.isSerializable = isSerializable;
	}

	/**
	 * @return the limitMaxRowToRetrieve
	 */
	public int getLimitMaxRowToRetrieve() {
		return limitMaxRowToRetrieve;
	}

	/**
	 * @param limitMaxRowToRetrieve the limitMaxRowToRetrieve to set
	 */
	public void setLimitMaxRowToRetrieve(int limitMaxRowToRetrieve) {
		this.limitMaxRowToRetrieve = limitMaxRowToRetrieve;
	}

	/**
	 * @return the connectionType
	 */
	public String getConnectionType() {
		return connectionType;
	}

	/**
	 * @param connectionType the connectionType to set
	 */
	public void setConnectionType(String connectionType) {
		this.connectionType = connectionType;
	}
    
}
