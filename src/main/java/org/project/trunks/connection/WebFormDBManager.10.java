package org.project.trunks.connection;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.crypto.CryptoManager;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldDB;
import org.project.trunks.filter.ThreadLocalHashtable;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.IWebFormSerializable;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.WebForm;

public class WebFormDBManager extends ApplicDBManager {
    private static final Log log = LogFactory.getLog(WebFormDBManager.class);
    protected IGenericUserSession userSession;   //Used if not in Session 

    
    /*
     * Serialize a webForm into its serialized data field
     * NEW : Insert in the DataBase
     * MODIFIED : Update in the DataBase
     * 
     * @params webForm IWebFormSerializable : webForm to serialize
     * @params serialized data
     * @return row_count : row count affected
     *         -1  : hasWebFormAccessRW=false
     *         -5  : error
     *         >=0 : number of rows (insert, update), 0 if there is no query to execute
     *         
     * @throws Exception (If the query failed)
     */
    public int serialize(IWebFormSerializable webForm, String data, IGenericUserSession usrSession, Connection conn) throws Exception {
        log.debug("<<<<<< WebFormDBManager.serialize(" + webForm.getID() + ") (" + getUserLogInfo(usrSession) + ") >>>>>> BEGIN");
        // This flag is true when the caller supplied the connection, and false once this method
        // opens its own. Commit, rollback and close happen only in the false case, so a caller's
        // transaction is never ended here.
        boolean isMyConnection = true;
        PreparedStatement pstmt = null;
        String sQuery = null;
        List <Field> everyFields = new ArrayList<Field>();
        int row_count = 0;
        int returnValue = -5;
        try {
            if (conn == null) {
                conn = this.getConnection();
                isMyConnection = false;
            }
            // The access check uses the request stored for the current thread. The cast means
            // every serializable form passed in must also be a WebForm.
            if (usrSession.hasWebFormAccessRW(
                    (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request"), 
                    (WebForm) webForm))
            {
                /* Get the serialized field */
                TRow row = webForm.getRowToSerialize();
                Field serialized_data = null;
                serialized_data = row.getField("#SERIALIZED_DATA#");
                
                if (serialized_data != null) {
                    //Encryption parameters
                    String sEncrypted_data = "";
                    // ENCRYPTION_KEY names an application property rather than holding the key
                    // itself. The data is stored unencrypted when either the parameter or that
                    // property is empty.
                    String encryptionKey = StringUtilities.getNString((String) serialized_data.getCustomObjectParams("ENCRYPTION_KEY"));
                    if (!encryptionKey.equals("")) { //To encrypt string
                        String key = StringUtilities.getNString(ApplicationProperties.getProperty(encryptionKey));
                        if (!key.equals(""))
                            sEncrypted_data = CryptoManager.encryptAES(data, key);
                        else
                            sEncrypted_data = data;
                    } else
                        sEncrypted_data = data;
                    serialized_data.setFieldValue(sEncrypted_data);
                } else {
                    throw new Exception ("This webForm doesn't have a field with ID : '#SERIALIZED_DATA#'");
                }
                //Checking the modification
                if (webForm.getState().equals("UNCHANGED"))
                    row.setRowState("MODIFIED");
                //Insert
                if (webForm.getState().equals("NEW")) {
                    // An insert binds the row's fields without the update flag, and an update
                    // binds them with it. In both cases the list order must match the placeholders
                    // that the build method produced.
                    sQuery = webForm.buildInsert(webForm.getBaseRow().getFields());
                    everyFields = webForm.getRowFieldsParameter(row, false);
                }
                //Update
                else if (webForm.getState().equals("MODIFIED")) {
                   sQuery = webForm.buildUpdate(webForm.getBaseRow().getFields());
                   everyFields = webForm.getRowFieldsParameter (row, true);
                } else {
                   // In any other form state no statement runs, and the method returns 0.
                   sQuery = null;
                }
                
                if (sQuery!=null && !sQuery.equals("")) {
                    /**** Execute the core SQL query *******************************************************************/
                    log.debug ("<<<< WebFormDBManager.serialize(" + webForm.getID() + ") - sQuery : '" + sQuery + "'");
                    pstmt = conn.prepareStatement(sQuery);
                    // JDBC parameter indexes start at 1, so the first field is bound to index 1.
                    int paramIndex = 0;
                    for(int i = 0; i < everyFields.size(); i++) {
                        paramIndex++;
                        setPreparedStatementValue(pstmt, 
                            paramIndex, 
                            everyFields.get(i), 
                            true);
                    }
                    /***************************************************************************************************/

                    row_count = pstmt.executeUpdate();
                    //Saving PK in case of some sequence are used
                    for (int i = 0; i < row.getPkFields().size(); i++) {
                        FieldDB fPK = (FieldDB) row.getPkFields().get(i);
                        if (StringUtilities.getNString(fPK.getValue()).equals("")) {
                            String tTable = StringUtilities.getEString(fPK.getFieldTable(), webForm.getBaseTable());
                            String fPK_Name = StringUtilities.getStringExtracted(fPK.getName());
                            String max = this.executeSelect (tTable, "max(" + fPK_Name + ")", null, conn);
                            fPK.setValue(max);
                            fPK.setInitialValue(max);
                        }
                    }
                    webForm.setSaveSuccess(true);
                    // The row is reset to UNCHANGED, so a later call with no edits only updates
                    // again through the check above.
                    row.setRowState("UNCHANGED");
                    returnValue = row_count;
                } else {
                    /*********************************************************************/
                    /*********************************************************************/
                    /*********************** Do nothing **********************************/
                    /*********************************************************************/
                    /*********************************************************************/
                    log.warn ("<<<< WebFormDBManager.serialize(" + webForm.getID() + ") - no query to execute - no change");
                    returnValue = row_count;
                }
            } else {
                log.warn("<<<< WebFormDBManager.serialize(" + webForm.getID() + ") - hasWebFormAccessRW = false");
                webForm.setSaveSuccess(false);
                // This returns before any commit. The finally block still closes a connection
                // opened here.
                return (-1);
            }
            //Committing
            if (!isMyConnection) {
               conn.commit();
            }
        } catch (Exception e) {
            // If manageException returns normally, the caller receives -5.
            returnValue = -5;
            log.error("<<<< WebFormDBManager.serialize(" + webForm.getID() + ") - Error :" + e.getMessage());
            if(!isMyConnection)
               this.rollback(conn, e);
            if (sQuery !=null)
               log.error("<<<< WebFormDBManager.serialize(" + webForm.getID() + ") - Query = " + sQuery); 
            this.manageException(e, "serialize");
        } finally {
            log.debug("<<<<<< DBProjectManager.serialize(" + webForm.getID() + ") >>>>>> END");
            // The nested finally closes the connection even when closing the statement throws.
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
            } finally {
                if(!isMyConnection) {
                   if (conn != null)
                      this.closeConnection(conn);
                }
            }
        }   
        return (returnValue);
    }
    
    
    public ArrayList <HashMap <String, String>> selectData (String query, String [] params, Connection conn) throws Exception {
        log.debug("WebFormDBManager.selectData (" + getUserLogInfo(userSession) + ") - Begin ");
        //Initialization
        ArrayList <HashMap <String, String>> HMList = new ArrayList<HashMap<String, String>>();
        PreparedStatement pStatement = null;
        ResultSet rs = null;
        // As in serialize, the connection is committed, rolled back or closed only when this
        // method opened it.
        boolean isMyConnection = true;
    
        try {
            /*---------------------------------------*/
            /*  Getting the connection if not exists */
            /*---------------------------------------*/
            if (conn == null) {
                conn = this.getConnection();
                isMyConnection = false;
            }
            
            /*---------------------------------------*/
            /*  Getting PreparedStatement            */
            /*---------------------------------------*/
            log.debug ("WebFormDBManager.selectData (" + getUserLogInfo(userSession) + ") - query = '" + query + "'");
            pStatement=conn.prepareStatement(query);
            if (params != null)
                for (int i=0; i<params.length; i++) {
                    // Every parameter is bound as a string, in array order, starting at index 1.
                    pStatement.setString(i+1, params[i]);
                    log.debug ("WebFormDBManager.selectData (" + getUserLogInfo(userSession) + ") - param[" + (i+1) + "] = '" + params[i] + "'");
                }
            rs = pStatement.executeQuery();
            /*---------------------------------------*/
            /*   Key => column name                  */
            /*   Value => column value               */
            /*---------------------------------------*/
            
            while (rs.next()) {
                // LinkedHashMap keeps the column order of the query. Two columns with the same
                // name share one key, and reading by name returns the first of them.
                HashMap <String, String> HM = new LinkedHashMap<String, String>();
                for (int i=1;i<=rs.getMetaData().getColumnCount(); i++) {
                    String key= rs.getMetaData().getColumnName(i);
                    HM.put(key, decodeValue(StringUtilities.getNString(rs.getString(key))));
                }
                HMList.add(HM);
            }
            log.debug("<<<< WebFormDBManager.selectData (" + getUserLogInfo(userSession) + ") - count : " + HMList.size());
        } catch (Exception e) {
            log.error("<<<< WebFormDBManager.selectData (" + getUserLogInfo(userSession) + ") - Error :" + e.getMessage());
            if(!isMyConnection)
               this.rollback(conn, e);
            // A failed query yields null rather than an empty list if manageException does not
            // throw.
            HMList = null;
            manageException(e, "selectData");
        } finally {
            log.debug("WebFormDBManager.selectData - End");
            try {
               closeQueryObjects(rs, pStatement);
            } finally {
                if(!isMyConnection) 
                   this.closeConnection(conn);
            }
        }
        return HMList; 
    }
}
