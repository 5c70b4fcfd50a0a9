package org.project.trunks.connection;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldAttribute;
import org.project.trunks.data.FieldDB;
import org.project.trunks.data.FieldKind;
import org.project.trunks.data.FieldType;
import org.project.trunks.user.GenericUserSession;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.utilities.FileUtilities;
import org.project.trunks.utilities.Properties;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.EditList;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.TRowTreated;
import org.project.trunks.webform.WebForm;

public class WebFormDBManager extends ApplicDBManager{

	private static final Log log = LogFactory.getLog(WebFormDBManager.class);
	protected IGenericUserSession userSession;
	
	/****
	 * request for values starting with a given string
	 * @param startWithString	: initial search values
	 * @param jsonArr	: values to be output
	 * @param form		: form concerned by the search 
	 * @param field		: field on which the search is done
	 * @throws Exception
	 */
	public void loadValuesStartingWith(String startWithString, JSONArray jsonArr, WebForm form, FieldDB field) throws Exception{
		log.debug("<<<<<< WebFormDBManager.loadValuesStartingWith >>>>>> BEGIN");
		Connection sqlconn = null;
		PreparedStatement stmt = null; 
		ResultSet rset = null;
		String stmtSelect = null ;
		try {
			sqlconn = getConnection(field.getConnect_id());
			FieldAttribute[] sAttributes = field.getOptionAttributes(); 
			if (sAttributes == null) sAttributes = new FieldAttribute[0];
			List<Field> vFieldparam = field.getVFieldParam();
			if (vFieldparam == null) vFieldparam = new ArrayList<Field>();
			String [] where = null;
			// With the leading wildcard the search text may match anywhere in the label, otherwise
			// only at its start. For "ab" the pattern is '%'+text+'%' in the first case and
			// text+'%' in the second.
			if ( field.hasSearchWildCard_begin () ) where = new String[] {" '%' ", form.getUpperExpression("?", this), " '%' "};
			else where = new String[] {form.getUpperExpression("?", this), " '%' "};
			String supplWhere =(form.getUpperExpression(field.getOptionLabel(),this) + " like " + concat(where));
			// The filter is set on the shared field only while the LOV query is built and cleared
			// right after, so later queries on this field don't inherit it.
			field.setSupplWhereClause(supplWhere);
			stmtSelect = field.buildQueryLOV();
			field.setSupplWhereClause("");
			log.debug("<<<< WebFormDBManager.loadValuesStartingWith[" + field.getID() + "] - sSelect : '" + stmtSelect + "'");
			stmt = sqlconn.prepareStatement(stmtSelect);
			// The field's own parameters take positions 1..n and the search text takes n+1. The
			// filter placeholder must therefore come after every placeholder of buildQueryLOV;
			// with two field parameters the text binds at 3.
			for (int i = 1; i < vFieldparam.size() + 1; i ++){
				setPreparedStatementValue (stmt, i, vFieldparam.get(i -1));
			}
			Field whereField = new Field("" , FieldType.VARCHAR, startWithString);
			setPreparedStatementValue (stmt, vFieldparam.size() + 1, whereField);
			rset = stmt.executeQuery();
			while (rset.next())
			{
				// we retrieve the two values defining the field option
				String sLabel = decodeValue (rset.getString(1));
				String sVal= decodeValue (rset.getString(2));
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("value", sVal);
				jsonObj.put("sLabel", sLabel);
				jsonObj.put("label", sLabel);
				
				// additionnal returned attributes
				for (int att=0; att < sAttributes.length; att++){
					// Extra attribute columns start at column 3, after label (1) and value (2), so
					// the order of getOptionAttributes must match the select list.
					Object obj =  rset.getObject(3 + att);
					String value ="" ;
					// wasNull is checked right after getObject, so a SQL null becomes "" and
					// toString is never called on null.
					if (!rset.wasNull()) value = ""+decodeValue (obj.toString()) ;
					jsonObj.put(sAttributes[att].getID(), value);
				}
				jsonArr.put(jsonObj);
			}
			log.debug("<<<< WebFormDBManager.loadValuesStartingWith[" + field.getID() + "] - nbValues : " + jsonArr.length());
			// The query only reads, so the transaction is rolled back to end it before the
			// connection is closed.
			rollback(sqlconn);
		}
		catch (Throwable ex){
			rollback(sqlconn);
			log.error(">>>>>> WebFormDBManager.loadValuesStartingWith - EXCEPTION '" + ex.getMessage() + "' - select : " + stmtSelect);
			manageException(ex,"loadValuesStartingWith");
		}
		finally{
			log.debug("<<<<<< WebFormDBManager.loadValuesStartingWith >>>>>> END" );
			// The nested finally closes the connection even if closing the result set or statement
			// throws.
			try {
				// Close all resources (result set, statement and connection)
				closeQueryObjects (rset, stmt);
            } finally {
            	closeConnection (sqlconn);
            }
		}
	}

	/******
	 * Selects the first value of the first row returned by the sql query passed  
	 * @param sql the sql query
	 * @return the value found, empty string in case of error
	 * @throws Exception 
	 */
	public String selectSingleValue (String sql) throws Exception{
		// The cast picks the Connection overload, since a bare null would match both the List and
		// the Connection signatures.
		return selectSingleValue (sql, (Connection)null);
	}

	/******
	 * Selects the first value of the first row returned by the sql query passed  
	 * with the parameters values listed if any 
	 * @param sql the sql query
	 * @param listParam the List containing the parameters values
	 * @return the value found, empty string in case of error
	 * @throws Exception 
	 */
	public String selectSingleValue (String sql, List <String> listParam) throws Exception{
		return selectSingleValue (sql, listParam, null);
	}

	/******
	 * Selects the first value of the first row returned by the sql query passed  
	 * @param sql the sql query
	 * @return the value found, empty string in case of error
	 * @throws Exception 
	 */
	public String selectSingleValue (String sql, Connection connection) throws Exception{
		log.debug("<<<< WebFormDBManager.selectSingleValue (" + getUserLogInfo(userSession) + ") - BEGIN ");
		PreparedStatement stmt = null; 
		ResultSet rset = null;
		// Only a connection opened here is rolled back and closed. A connection passed in by the
		// caller is left open, with its transaction untouched.
		boolean ownTheConnection=false;
		String result = null; 
		try {
			log.debug("<<<< WebFormDBManager.selectSingleValue : '" + sql + "'");
			if (connection == null) {
				connection = this.getConnection();
				ownTheConnection=true;
			}
			stmt = connection.prepareStatement(sql);
			rset = stmt.executeQuery();
			
			// Only column 1 of the first row is read. With no row the result is null, while an
			// error leads to "" if manageException returns.
			if (rset.next()) {
				result = rset.getString(1);
			}
			
			log.debug("<<<< WebFormDBManager.selectSingleValue - END => '" + result + "'");
			if (ownTheConnection) connection.rollback();
			return result;
		}catch (Throwable ex) {
			log.error("<<<< WebFormDBManager.selectSingleValue(" + sql +	") " + "Exception : " 	+ ex.getMessage());
			if (ownTheConnection) rollback(connection, ex);
			
			manageException(ex, "selectSingleValue");
			return "";
		}finally{
            try {
           		closeQueryObjects (rset, stmt);
            }
		   finally{
            	if (ownTheConnection) {
	   				closeConnection (connection);
            	}
           }
        }
	}


	/******
	 * Selects the first value of the first row returned by the sql query passed  
	 * with the parameters values listed if any 
	 * @param sql the sql query
	 * @param listParam the List containing the parameters values
	 * @return the value found, empty string in case of error
	 * @throws Exception 
	 */
	public String selectSingleValue (String sql, List <String> listParam,Connection connection) throws Exception{
		log.debug("<<<< WebFormDBManager.selectSingleValue (" + getUserLogInfo(userSession) + ") - BEGIN ");
		PreparedStatement stmt = null; 
		ResultSet rset = null;
		String result = null; 
		boolean ownTheConnection=false;
		try {
			log.debug("<<<< WebFormDBManager.selectSingleValue : '" + sql + "'");
			if (connection == null) {
				connection = this.getConnection();
				ownTheConnection=true;
			}
			stmt = connection.prepareStatement(sql);
			if (listParam != null ){
				for (int p = 0; p < listParam.size(); p ++){
					String sParam = listParam.get(p);
					log.debug("<<<< WebFormDBManager.selectSingleValue - param(" + p + ") : '" + sParam + "'");
					// Every parameter is bound as a string, in list order, starting at position 1.
					stmt.setString( p+1, sParam);
				}
			}
		rset = stmt.executeQuery();
			
		if (rset.next()) {
				result = rset.getString(1);
			}
			
			log.debug("<<<< WebFormDBManager.selectSingleValue - END => '" + result + "'");
			if (ownTheConnection) connection.rollback();
			return result;
		}catch (Throwable ex) {
			log.error("<<<< WebFormDBManager.selectSingleValue(" + sql +	", " + listParam + ") " + "Exception : " 	+ ex.getMessage());
			if (ownTheConnection) rollback(connection, ex);
			
			manageException(ex, "selectSingleValue");
			return "";
		}finally{
            try {
           		closeQueryObjects (rset, stmt);
            }
		   finally{
            	if (ownTheConnection) {
	   				closeConnection (connection);
            	}
           }
        }
	}

	/*******
	 * Executes the Query given as a parameter, and returns a list of Field arrays (one array for each row)
	 * @param sql the Query to be executed
	 * @return the list of Field array rows
	 * @throws Exception 
	 */
	public List<Field[]> executeQuery(String sql) throws Exception
	{
		log.debug("<<<< WebFormDBManager.executeQuery (" + getUserLogInfo(userSession) + ") - BEGIN ");
		List<Field[]> rows = new ArrayList<Field[]>();
		ResultSet rset = null; 
		Connection sqlconn = null;
		PreparedStatement stmt = null;

		try {
			Field[] f;
			log.debug("<<<< WebFormDBManager.executeQuery : '" + sql + "'");
			sqlconn = getConnection ();
			stmt = null;
			stmt = sqlconn.prepareStatement (sql);
			rset = stmt.executeQuery();
			// The column count is read once. Each row gets its own new Field array, so the rows
			// don't share fields.
			int nbColumns = rset.getMetaData().getColumnCount();
			while (rset.next()){// Get next row
				f = new Field[nbColumns];
				for (int i = 0; i < f.length; i ++) { // create the field associated with each column
					f[i] = new Field(rset.getMetaData().getColumnName(i + 1));
					f[i].setLabel(rset.getMetaData().getColumnLabel(i +1));
					f[i].setType(FieldType.getFieldType(rset.getMetaData().getColumnTypeName(i + 1)));
					setFieldValueFromResultSet (rset, i + 1, f[i]);
				}
				rows.add(f); // add the fields to the rows list
			}
			log.debug("<<<< WebFormDBManager.executeQuery - count = " + rows.size());
			log.debug("<<<< WebFormDBManager.executeQuery - END ");
			sqlconn.rollback();
		}catch (Throwable ex) {
			log.error("<<<< WebFormDBManager.executeQuery(" + sql +	") " + "Exception : " 	+ ex.getMessage());
			rollback(sqlconn, ex);

			// The Throwable is wrapped in an Exception. If manageException returns, the rows read
			// so far are still returned.
			manageException(new Exception(ex),"executeQuery");
		}
		finally{
            try {
           		closeQueryObjects (rset, stmt);
            }
 		   finally{
	   			closeConnection (sqlconn);
           }
        }
		return rows;
	}

	
	/****
	 * executes stored procedures
	 * @param procName : procedure name without parameters
	 * @param params : parameters of the procedure
	 * @throws Exception
	 */
	public void executeStoredProc(String procName, List<Field> params) throws Exception {
		this.executeStoredProc (procName, params,null);
	}
	
	public void executeStoredProc(String procName, List<Field> params, Connection connection) throws Exception {

		log.debug("<<<<<< WebFormDBManager.executeStoredProc(" + procName + ") (" + getUserLogInfo(userSession) + ") >>>>>> BEGIN" );
		boolean ownTheConnection=false;
		CallableStatement stmt = null;
		try{
			if (connection == null) {
				connection = this.getConnection();
				ownTheConnection=true;
			}
			// For three parameters the call text is "{ call name(?,?,?) }". params must not be
			// null, since its size is read directly.
			stmt = connection.prepareCall("{ call " + procName + "(" + StringUtilities.repeat("?", params.size(), ",")+ ")" + " }"); 
			for (int i = 0; i < params.size(); i++){
				setPreparedStatementValue (stmt, i + 1, params.get(i));					
			}
			stmt.execute();
			// The commit only happens when the connection was opened here. Committing a caller's
			// connection is left to the caller.
			if (ownTheConnection) connection.commit();
		}catch (Exception ex){
			log.error(">>>>>> WebFormDBManager.executeStoredProc - EXCEPTION '" + ex.getMessage() + "'");
			if (ownTheConnection) rollback(connection,ex);
			// The new exception carries only the formatted message; the original exception is not
			// attached as its cause.
			throw new Exception(formatMessage(ex.getMessage()));
		}
		finally{
			log.debug("<<<<<< WebFormDBManager.executeStoredProc >>>>>> END");
			try {
				if (stmt != null) stmt.close();
          	}
			finally{
				if (ownTheConnection) {
					closeConnection (connection);
				}
          	}
		}
	}

	/****
	 * executes stored function
	 * @param funcName : function name without parameters
	 * @param params : parameters of the function
	 * @return the result of the function
	 * @throws Exception
	 */
	public String executeStoredFunction(String funcName, List<Field> params) throws Exception {
		return this.executeStoredFunction (funcName, params, null) ;
	}

	public String executeStoredFunction(String funcName, List<Field> params, Connection connection) throws Exception {

		log.debug("<<<<<< WebFormDBManager.executeStoredFunction(" + funcName + ") (" + getUserLogInfo(userSession) + ") >>>>>> BEGIN" );
		boolean ownTheConnection=false;
		CallableStatement stmt = null;
		String result = "";
		try{
			if (connection == null) {
				connection = this.getConnection();
				ownTheConnection=true;
			}
			// Position 1 is the VARCHAR return value, so the arguments bind from position 2. Two
			// arguments give "{ ? = call f(?,?) }" with binds at 2 and 3.
			stmt = connection.prepareCall("{ ? = " + "call " + funcName + "(" + StringUtilities.repeat("?", params.size(), ",")+ ") }"); 
			stmt.registerOutParameter(1, Types.VARCHAR);
			for (int i = 0; i < params.size(); i++){				
				setPreparedStatementValue (stmt, i + 2, params.get(i) );					
			}
			stmt.execute();
			result = stmt.getString(1);
			log.debug("<<<<<< WebFormDBManager.executeStoredFunction(" + funcName + ") => " + result);
			if (ownTheConnection) connection.commit();
		}catch (Exception ex){
			log.error(">>>>>> WebFormDBManager.executeStoredFunction - EXCEPTION '" + ex.getMessage() + "'");
			if (ownTheConnection) rollback(connection,ex);
			throw new Exception(formatMessage(ex.getMessage()));
		}
		finally{
			log.debug("<<<<<< WebFormDBManager.executeStoredFunction >>>>>> END");
			try {
				if (stmt != null) stmt.close();
         	} 
			finally{
				if (ownTheConnection) {
					closeConnection (connection);
				}
          	}
		}
		return result;
	}
	
	/******
	 * Returns the translation for the key passed, the form underlying the thread being taken in account
	 * @param key the key to translate
	 * @return the translation asked, the default contextual message if not found
	 */
	@Override
	public String getContextualMessage (String key){
		// The form-specific key (key plus the form id suffix) is tried first. getTranslation
		// returning the key unchanged means no translation, and the generic lookup is used
		// instead.
		String oldKey = StringUtilities.addPrefix(id_webForm,"_");
		if (userSession != null){
			String trans = userSession.getTranslation(key + oldKey);
			if (!trans.equals(key + oldKey)) { return trans;}
		}
		return super.getContextualMessage(key) ;
	}
	
	/****
	 * updates the Blob field for a given table row
	 * @param form
	 * @param trow
	 * @param sqlconn
	 * @param sWhere
	 * @throws Exception 
	 */
	private void gestTRowBlob(WebForm form, TRow trow, Connection sqlconn, String sWhere) throws Exception {

		// If a class is configured for this connection, it handles all blob writing and the
		// default path below is skipped. That class needs a public no-argument constructor.
		String extendedManager = Properties.getProperty("managerFactory", StringUtilities.addSuffix(connect_id, ".")+ "EXTENDED_WEBFORM_MANAGER");
		if (!StringUtilities.getNString(extendedManager).equals("")){
			IExtendedWebFormManager extendedInstance = (IExtendedWebFormManager)Class.forName(extendedManager).getConstructor().newInstance();
			extendedInstance.gestRowBlob(form, trow, sqlconn);
		}
		else{
			log.debug("<<<< WebFormDBManager.gestTRowBlob (update blob)...");
			String baseTable = form.getBaseTable();
			String baseTableAlias = form.getBaseTableAlias().toUpperCase();
			for (int i = 0; i < trow.getFields().length; i++){
				FieldDB field = (FieldDB) trow.getFields()[i];
				// Only FILE fields of BLOB type with an uploaded file are written. A field with no
				// file keeps its stored content.
				if (!field.getKind().equals(FieldKind.FILE)) continue;
				if (!field.getType().equals(FieldType.BLOB)) continue;
				if (field.getFileItem() == null) continue; // case where no file has been selected
				PreparedStatement stmt = null; 
				ResultSet rset = null;
				try{
					// The blob is first reset to an empty one, then re-selected FOR UPDATE to lock
					// the row and get a writable blob to stream into. sWhere follows "1=1", so it
					// must start with a connective such as "and". Its placeholders are bound from
					// the primary-key fields in order, the same way for both statements.
					String sql = "update " + baseTable + " " + baseTableAlias + " set " 
						+ field.getName() + " = empty_blob()" +
								" where 1=1 " + sWhere;
					log.debug("<<<< WebFormDBManager.gestTRowBlob (update blob) - Query : '" + sql + "'");
					stmt = sqlconn.prepareStatement(sql);
					for (int j = 0; j < trow.getPkFields().size(); j++){
						FieldDB pkField = (FieldDB) trow.getPkFields().get(j);
						setPreparedStatementValue (stmt, j + 1, pkField);
					}
					stmt.execute();
					// The update statement is closed before the variable is reused for the select,
					// so it isn't leaked.
					stmt.close();
					stmt = null;
					sql = " SELECT " + field.getName()  +
						" FROM " + baseTable + " " + baseTableAlias + 
						"  WHERE 1 = 1 " + sWhere + 
						 " FOR UPDATE ";
					stmt = sqlconn.prepareStatement(sql);
					log.debug("<<<< WebFormDBManager.gestTRowBlob (update blob) - Query : '" + sql + "'");
					for (int j = 0; j < trow.getPkFields().size(); j++){
						FieldDB pkField = (FieldDB) trow.getPkFields().get(j);
						setPreparedStatementValue (stmt, j + 1, pkField);
					}	 
					rset = stmt.executeQuery();
					// If no row matches sWhere, nothing is written and no error is raised.
					if (rset.next()){
						InputStream inStream = field.getFileItem().getInputStream();
						Blob blob = (Blob) rset.getObject(1);
						OutputStream outStream = blob.setBinaryStream(0L);
						FileUtilities.autoPipeStream(inStream, outStream);
						outStream.flush();
						outStream.close();
					}
				}
				catch (Throwable ex){
					log.error("<<<< WebFormDBManager.gestTRowBlob (update blob) - Error : " + ex.getMessage());
					// The first failing field stops the loop, and the error is rethrown wrapped.
					throw new Exception(ex);				
				}
				finally{
					closeQueryObjects(rset, stmt) ;
				}
			}
		}
	}


	public ArrayList<TRowTreated> mergeData(EditList editList, GenericUserSession form_userSession,
			Connection sqlconn) throws Exception {
		// Delegates to the four-argument overload, always passing true as the last argument.
		return this.mergeData(editList, form_userSession, sqlconn, true);
	}
	
}
