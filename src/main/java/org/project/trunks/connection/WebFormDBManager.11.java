package org.project.trunks.connection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.data.Field;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.StandardList;
import org.project.trunks.webform.TRow;

/**
 * Each method takes an optional connection. When it is null, the method obtains its own
 * connection, commits or rolls back on it, and closes it. A connection passed in is only used,
 * never committed, rolled back or closed here.
 */
public class WebFormDBManager extends ApplicDBManager {
	private static final Log log=LogFactory.getLog(WebFormDBManager.class);
	protected IGenericUserSession userSession;

	/**
     * Select a single row from the database. 
     */
    public HashMap<String,String> selectSingleData(String sql, String[] params, Connection connection) throws Exception {
        log.debug("WebFormDBManager.selectSingleData ("+getUserLogInfo(userSession)+") - Begin "); 
    	Connection c = null;
    	PreparedStatement prepStatement = null;
        ResultSet cResultSet = null;
        HashMap<String, String> oRow=new LinkedHashMap<String, String>();
    	// true only once a connection has been obtained here, so this method owns it
    	boolean usePooledConnection=false;
        int i,j;
        String cColumnName;
        try {            
	    	if (connection == null) { c=getConnection(); usePooledConnection=true; } else c=connection;
	        
            log.debug("WebFormDBManager.selectSingleData ("+getUserLogInfo(userSession)+") - query = '"+sql+"'");
            prepStatement=c.prepareStatement(sql);
            
            if (params != null) {
            	// JDBC parameters are 1-based, so j stays one ahead of i: params[0] binds to the
            	// first ?. Every value is bound as a string.
            	for(i = 0,j=1; i<params.length;i++,j++) {
            		prepStatement.setString(j, params[i]);
            		log.debug("WebFormDBManager.selectSingleData ("+getUserLogInfo(userSession)+") - param["+j+"] = '"+params[i]+"'");
            	}
			}
        	
        	cResultSet = prepStatement.executeQuery();
        	// Only the first row is read and any further rows are ignored. With no row the map
        	// stays empty, while the catch block sets it to null if manageException returns.
        	if (cResultSet.next()) {
        		for(i=1;i<=cResultSet.getMetaData().getColumnCount();i++) {
                    cColumnName=cResultSet.getMetaData().getColumnName(i);
                    oRow.put(cColumnName, decodeValue(StringUtilities.getNString(cResultSet.getString(cColumnName))));
        		}
        	}
            log.debug("<<<< WebFormDBManager.selectSingleData ("+getUserLogInfo(userSession)+") - count : "+oRow.size());
        }catch(Exception Ex){
        	// A failure while logging or rolling back is rethrown as a new Exception, which skips
        	// manageException. The finally block still closes everything.
        	try {
        		log.error("<<<< WebFormDBManager.selectSingleData ("+getUserLogInfo(userSession)+", "+sql+", "+Arrays.toString(params)+") - Error :"+Ex.getMessage());
        		if (usePooledConnection) rollback(c);
        	} catch (Exception Ex2) {
        		throw new Exception("WebFormDBManager * selectData Exception : "+Ex2.getMessage());
        	}
        	manageException(Ex,"selectSingleData");
        	oRow=null;
        }finally{
            log.debug("WebFormDBManager.selectSingleData - End");
            try {
            	// The nested finally closes the owned connection even if closing the statement
            	// throws.
            	closeQueryObjects(cResultSet, prepStatement);
            } finally {
            	if (usePooledConnection) closeConnection(c);
            }
        }
        return oRow;
    }
    
    /**
     * Switch the values of a field between two rows.
     * 
     * @param list List whose base table is updated
     * @param row1 Row 1
     * @param row2 Row 2
     * @param field Field of the two rows to switch the value
     * @param connection Connection to use
     * @return Number of updated records
     */
    public int switchRow(StandardList list, TRow row1, TRow row2, Field field, Connection connection) throws Exception {
    	log.debug("WebFormDBManager.switchRow ("+getUserLogInfo(userSession)+") - Begin ");
    	Connection c = null;
    	String cQuery=null;
    	PreparedStatement prepStatementUpdate = null;
    	int Records=0;
    	// true only once a connection has been obtained here, so this method owns it
    	boolean usePooledConnection=false;
    	try {
    		if (connection == null) { c=getConnection(); usePooledConnection=true; } else c=connection;

    		List<Field> oFields=list.getBaseRow().getPkFields();
    		// With primary key fields ID and LANG this builds "UPDATE T a SET F = ? WHERE ID = ?
    		// AND LANG = ? ". The new value is parameter 1 and the keys start at 2, in list order.
    		cQuery="UPDATE "+list.getBaseTable()+" "+list.getBaseTableAlias()+" SET "+field.getName()+" = ? WHERE ";
    		for(int i=0;i<oFields.size();i++){
    			Field oField = oFields.get(i);
    			if (i != 0) cQuery = cQuery+" AND ";
    			cQuery = cQuery + oField.getName() + " = ? ";
    		}
    		log.debug("WebFormDBManager.switchRow - query : '"+cQuery+"'");

    		//REGISTRO 1
    		prepStatementUpdate= c.prepareStatement(cQuery);
    		// Both values come from the in-memory rows, so row1 can be overwritten first without a
    		// temporary value. Both updates form one transaction only on an owned connection.
    		setPreparedStatementValue(prepStatementUpdate,1,row2.getField(field.getID()),true);
    		int j=2;
    		//WHERE ROW1
    		for (Field oField : oFields) {
    			setPreparedStatementValue(prepStatementUpdate,j++,row1.getField(oField.getID()), true); 
    		}
    		Records=prepStatementUpdate.executeUpdate();
    		log.debug("WebFormDBManager.switchRow - row 1 - move OK "+Records);
    		prepStatementUpdate.close();

    		//REGISTRO 2
    		prepStatementUpdate= c.prepareStatement(cQuery);
    		setPreparedStatementValue(prepStatementUpdate,1,row1.getField(field.getID()), true);
    		//WHERE ROW2
    		j=2;
    		for (Field oField : oFields) {
    			setPreparedStatementValue(prepStatementUpdate, j++, row2.getField(oField.getID()), true);
    		}
    		Records+=prepStatementUpdate.executeUpdate();
    		log.debug("WebFormDBManager.switchRow - row 2 - move OK "+Records);
    		prepStatementUpdate.close();
    		// Cleared so the finally block does not close this statement again.
    		prepStatementUpdate = null;
    		
    		if (usePooledConnection) c.commit();
        }catch(Exception Ex){
        	log.error("<<<< WebFormDBManager.switchRow ("+getUserLogInfo(userSession)+") - Error :"+Ex.getMessage());
            if (usePooledConnection) rollback(c,Ex);
            if (cQuery != null) log.error("<<<< WebFormDBManager.switchRow ("+getUserLogInfo(userSession)+") - Query :"+cQuery);
        	manageException(Ex,"switchRow");
        	Records=0;
        } finally {
        	log.debug("WebFormDBManager.switchRow - End");
        	try {
        		closeQueryObjects(null, prepStatementUpdate);
        	} finally {
        		if (usePooledConnection) closeConnection(c);
        	}
        }
        return Records;
    }
    
    /**
     * Advances the cursor by one row and maps only that row, or returns an empty map if there is
     * none. The caller keeps and closes the result set.
     */
    protected HashMap<String, String> rsToHm(ResultSet rsSource) throws Exception {
        HashMap<String, String> hmTemp=new LinkedHashMap<String, String>();
        int i;
        String cColumnName;
        if (rsSource.next()) {
        	for(i=1;i<=rsSource.getMetaData().getColumnCount();i++) {
                cColumnName=rsSource.getMetaData().getColumnName(i);
                hmTemp.put(cColumnName, decodeValue(StringUtilities.getNString(rsSource.getString(cColumnName))));
        	}
        }
        return hmTemp;
    }

}
