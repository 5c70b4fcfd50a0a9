package org.project.trunks.webform;

import java.sql.Connection;
import java.util.List;

import org.project.trunks.data.Field;

/**
 * Contract for lists backed by a table. It covers loading, with a stored procedure that may run
 * before the load and a preLoad step on a connection. It keeps flags for a reached row limit, a
 * reached query timeout and retrieving all rows, plus an info message. It builds INSERT, UPDATE
 * and SELECT text from Field arrays, a key column or a key list, and an optional where clause. It
 * also gives the parameter fields of a base row, optionally with table aliases, and the connection
 * type.
 */
public interface IGeneralDataList
{

	/**
	 * Return the ID of the object
	 * @return
	 */
	public String getID();

	/**
	 *
	 * @param oConnection
	 * @return true if the procedure has been successfully executed
	 */
	public boolean executeStoredProcedureBeforeLoad(Connection oConnection) throws Exception;

	/**
	 * @return
	 */
	public TTable getTTable();

	/**
	 * @return
	 */
	public boolean preLoad(Connection oConnection);

	/**
	 * @return
	 */
	public boolean isMaxRowToRetrieveReached();

	/**
	 * @param bMaxRowToRetrieveReached
	 */
	public void setMaxRowToRetrieveReached(boolean bMaxRowToRetrieveReached);

	/**
	 * @return
	 */
	public boolean isRetrieveAll();

	/**
	 * @return
	 */
	public boolean isTimeoutQueryReached();

	/**
	 * @param bTimeoutQueryReached
	 */
	public void setTimeoutQueryReached(boolean bTimeoutQueryReached);

	/**
	 * @return
	 */
	public String getInfoMessage();

	/**
	 * @param infoMessage the infoMessage to set
	 */
	public void setInfoMessage(String infoMessage);

	/**
	 * @param tTable
	 */
	public void setTTable(TTable tTable);

	/**
	 * @param sName
	 * @return
	 * @throws Exception
	 */
	public Object getCustomObjectParams(String sName) throws Exception;

	/**
	 * @param columns
	 * @return
	 * @throws Exception
	 */
	public String buildInsert(Field[] columns) throws Exception;

	/**
	 * @param sTableName
	 * @param sKeyCol
	 * @param columns
	 * @param sIdent
	 * @return
	 * @throws Exception
	 */
	public String buildUpdate(String sTableName, String sKeyCol, Field[] columns, String sIdent) throws Exception;

	/**
	 * @param sTableName
	 * @param columns
	 * @param pkKeyList
	 * @return
	 * @throws Exception
	 */
	public String buildUpdate(String sTableName, Field[] columns, String pkKeyList) throws Exception;

	/**
	 * @param columns
	 * @return
	 * @throws Exception
	 */
	public String buildUpdate(Field[] columns) throws Exception;

	/**
	 * @param columnsSrc
	 * @param pkKeyList
	 * @return
	 * @throws Exception
	 */
	public String buildUpdate(Field[] columnsSrc, String pkKeyList) throws Exception;

	/**
	 * @return
	 * @throws Exception
	 */
	public String buildSelect() throws Exception;

	/**
	 * @param sWhereClause
	 * @return
	 * @throws Exception
	 */
	public String buildSelect(String sWhereClause) throws Exception;

	/**
	 * @return
	 * @throws Exception
	 */
	public TRow getBaseRow() throws Exception;

	/**
	 * @param oBaseRow
	 * @param bSearchRow
	 * @return
	 * @throws Exception
	 */
	public List<Field> getRowFieldsParameter(TRow oBaseRow, boolean bSearchRow) throws Exception;

	/**
	 * @param sTableAlias
	 * @param oBaseRow
	 * @param bSearchRow
	 * @return
	 * @throws Exception
	 */
	public List<Field> getRowFieldsParameter(String sTableAlias, TRow oBaseRow, boolean bSearchRow) throws Exception;

	/**
	 * @param sTableAlias
	 * @param sForeignTableAlias
	 * @param oBaseRow
	 * @param bSearchRow
	 * @return
	 * @throws Exception
	 */
	public List<Field> getRowFieldsParameter(String sTableAlias, String sForeignTableAlias, TRow oBaseRow, boolean bSearchRow) throws Exception;

	/**
	 * @return the connection type
	 */
	public String getConnectionType();

	/**
	 * @param connectionType the connection type to set
	 */
	public void setConnectionType(String connectionType);

}
