package org.project.trunks.connection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldDB;
import org.project.trunks.filter.ThreadLocalHashtable;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.IGeneralDataList;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.TTable;
import org.project.trunks.webform.WebForm;

/**
 * Reads and writes web form rows. Each method takes an optional connection. With null it opens
 * one, ends the transaction and closes it itself; with a caller's connection it leaves all of that
 * to the caller.
 */
public class WebFormDBManager extends ApplicDBManager {
	private static final Log log = LogFactory.getLog(WebFormDBManager.class);

	/**
	 * Used for log information and for the access checks of logical delete and undelete. When
	 * null, those checks are skipped.
	 */
	protected IGenericUserSession userSession;
	
	/**
	 * Charge une ligne d'une TRow avec les valeurs
	 * identifiees par la liste de champs fournie
	 * @param cTRow La ligne a charger
	 * @param gdl Le form contenant cTRow
	 * @param sWhereSQL Le Where a appliquer pour remplir la ligne	
	 * @param vField La liste de champs desquels on doit recuperer la valeur
	 * @param oConnection La connexion a utiliser, ou null pour en ouvrir une
	 * @throws Exception
	 */
	public void fillRow(TRow cTRow, IGeneralDataList gdl, String sWhereSQL, List<Field> vField, Connection oConnection) throws Exception {
		log.debug("<<<< WebFormDBManager.fillRow ("+getUserLogInfo(userSession)+") - Begin ");
		String sQuery = null;
		// True means the connection belongs to the caller, so no commit, rollback or close is done
		// here. It becomes false only when this method opens the connection itself.
		boolean bInTransaction = true;
		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;
		try {
			if (oConnection == null){
				oConnection = getConnection();
				bInTransaction = false;
			}
			TTable ttable = gdl.getTTable();
			Field[] tabFields = ttable.getBaseRow().getFields();
			int ti = 0;
			int tabLength = tabFields.length;
			// Construire la requete en fonction de la liste des champs / champs cles
			sQuery = gdl.buildSelect(sWhereSQL);
			log.debug("<<<< WebFormDBManager.fillRow - query : '" + sQuery+"'");
			oPreparedStatement = oConnection.prepareStatement(sQuery);
			// Parameters are bound in vField order, starting at position 1. They must match the
			// placeholders in sWhereSQL.
			for(int i=0; i< vField.size(); i++){
				Field fieldini = vField.get(i);
				setPreparedStatementValue(oPreparedStatement, i+1, fieldini);
			}
			oResultSet = oPreparedStatement.executeQuery();
			// Only the first row of the result is used. An empty result raises the exception
			// below, which is handled like any other failure.
			if (oResultSet.next()){
				// Recopier les valeurs/libelles dans les champs de la ligne
				Field aField = null;
				Field[] tabReqParaFields = new Field[tabLength];							
				while (ti<tabLength) {
					aField = Field.clone(tabFields[ti]);
					tabReqParaFields[ti] = aField;
					// ti is incremented before the read, so the result set column index is
					// 1-based: the field at array index 0 reads column 1 and index 2 reads column
					// 3. The select built by buildSelect must list its columns in base row field
					// order.
					ti++;
					setFieldValueFromResultSet(oResultSet, ti, aField);
				}
				cTRow.setFields(tabReqParaFields);
				// Nothing was written, so this rollback only ends the read transaction on the
				// connection opened here.
				if (! bInTransaction) 
					oConnection.rollback();
			} else {
				throw new Exception("Row to load cannot be retrieved ["+vField.toString()+"]");
			}
			log.debug("<<<< WebFormDBManager.fillRow - End ");
		} catch(Throwable e){
			log.error("<<<< WebFormDBManager.fillRow - Error :"+e.getMessage());
			if (! bInTransaction)
				rollback(oConnection, e);
			String sLogExtraInfos = ""; 
			if (sQuery != null)
				sLogExtraInfos = " - Requete : '"+sQuery+"'";
			log.error("<<<< WebFormDBManager.fillRow ("+getUserLogInfo(userSession)+") - "+sLogExtraInfos);
			manageException(e,"fillRow");
		} finally{
			// The nested finally closes an owned connection even when closing the statement
			// throws.
			try {
				closeQueryObjects(oResultSet, oPreparedStatement);
			} finally {
				if (! bInTransaction) closeConnection(oConnection);
			}
		}
	}
	
	/**
	 * Inserer les valeurs presentes dans la TTable 
	 * du IGeneralDataList fourni dans la base de donnees
	 * @param oIWebFormDataSelect Le IGeneralDataList contenant
	 * les valeurs a inserer dans la base
	 * @throws Exception
	 */
	public void insertValuesOfTable(IGeneralDataList oIWebFormDataSelect) throws Exception{
		insertValuesOfTable(oIWebFormDataSelect, null) ;
	}
	
	public void insertValuesOfTable(IGeneralDataList oIWebFormDataSelect, Connection oConnection) throws Exception{
		log.debug("<<<< WebFormDBManager.insertValuesOfTable ("+getUserLogInfo(userSession)+") - Begin ");
		Field[] tabFields = null;
		Field field;
		int ti, nInitVal, nRowNumber;
		String sQuery = null;
		boolean bInTransaction = true;
		TTable ttable = null;
		PreparedStatement oPreparedStatement = null;
		try {
			ttable = oIWebFormDataSelect.getTTable();
			sQuery = oIWebFormDataSelect.buildInsert(ttable.getBaseRow().getFields());
			log.debug("<<<< WebFormDBManager.insertValuesOfTable - query : '" + sQuery+"'");
			// Soit on execute ca sur oConnection entrant (ca reste une operation isolee) 
			// Soit on ouvre la transaction sur laquelle coller.
			int nnRows = ttable.getVRow().size();
			// This return happens before any connection is opened. bInTransaction is still true,
			// so the finally block does not close the null connection.
			if (nnRows == 0) {
				log.debug("<<<< WebFormDBManager.insertValuesOfTable - no row to insert");
				return;
			}
			else {
				if (oConnection == null){
					oConnection = getConnection();
					bInTransaction = false;
				}

				for (int tli=0; tli<ttable.getVRow().size();) {
					// Each row gets its own statement, which the inner finally closes. The outer
					// finally closes the last one again, and JDBC treats closing an already closed
					// statement as a no-op.
					oPreparedStatement = null;
					try {
						oPreparedStatement = oConnection.prepareStatement(sQuery);
						TRow row = (TRow)ttable.getVRow().get(tli);
						tabFields = row.getFields();
						nInitVal = 0;
						nRowNumber = tabFields.length;
						// Only insertable fields take a placeholder, so nInitVal counts positions
						// separately from the array index. With fields A (insertable), B (not) and
						// C (insertable), A binds at 1 and C at 2. Each row's fields must follow
						// the base row order used by buildInsert.
						for (ti=0; ti<nRowNumber;ti++) {
							field = (Field)tabFields[ti];
							if(field.isInsertable()){
								nInitVal++;
								setPreparedStatementValue(oPreparedStatement, nInitVal, field, true);
							}
						}
						oPreparedStatement.execute();
					} finally {
						closeQueryObjects(null, oPreparedStatement);
					}
					tli++;
				}
			}
			// The commit covers every row, so with an owned connection a failure on any row rolls
			// back all of them. With a caller's connection, commit and rollback are left to the
			// caller.
			if (! bInTransaction)
				oConnection.commit();
			log.debug("<<<< WebFormDBManager.insertValuesOfTable - End ");
		} catch(Exception e){
			log.error("<<<< WebFormDBManager.insertValuesOfTable - Error :"+e.getMessage());
			if (! bInTransaction)
				rollback(oConnection, e);
			String sLogExtraInfos = "";
			if (sQuery != null)
				sLogExtraInfos = " - Requete : '"+sQuery+"'";
			log.error("<<<< WebFormDBManager.insertValuesOfTable ("+getUserLogInfo(userSession)+") - "+sLogExtraInfos);
			manageException(e,"insertValuesOfTable");
		} finally{
			log.debug("<<<<<< ApplicDBManager.executeDelete >>>>>> End");
			try{
				closeQueryObjects(null, oPreparedStatement);
			} finally {
				if (! bInTransaction) closeConnection(oConnection);
			}
		}
	}

	/**
	 * Supprimer une ligne de la base de donnees
	 * @param oIWebFormDataSelect Le data composant contenant les informations sur la ligne a supprimer
	 * @param cTRow La ligne a supprimer
	 * @throws Exception
	 */
	public void deleteRow(WebForm oIWebFormDataSelect, TRow cTRow) throws Exception {
		deleteRow(oIWebFormDataSelect, cTRow, null);
	}
	
	/**
	 * Supprimer une ligne de la base de donnees
	 * @param oIWebFormDataSelect Le data composant contenant les informations sur la ligne a supprimer
	 * @param cTRow La ligne a supprimer
	 * @return le nombre de lignes supprimees, 0 si rien n'a ete supprime
	 * @throws Exception
	 */
	public int deleteRow(WebForm oIWebFormDataSelect, TRow cTRow, Connection oConnection) throws Exception{
		log.debug("<<<< WebFormDBManager.deleteRow ("+getUserLogInfo(userSession)+") - Begin ");
		String sQuery = null;
		Collection vPkFields = null;
		Field field = null;
		boolean bInTransaction = true;
		PreparedStatement oPreparedStatement = null;
		try {
			// Sans table definie pour ce form, il n'y a rien a supprimer
			if (oIWebFormDataSelect.getVTableName().size() == 0){
				log.debug("<<<< WebFormDBManager.deleteRow - Aucune table definie pour ce form -> pas de delete ");
			} else {
				// Soit on execute ca sur oConnection entrant (ca reste une operation isolee) 
				// Soit on ouvre la transaction sur laquelle coller.

				if (oConnection == null){
					oConnection = getConnection();
					bInTransaction = false;
				} else {
					bInTransaction = true;
				}

				// Recuperer les champs clef primaire dans la row fournie
				vPkFields = oIWebFormDataSelect.getBaseRow().getPkFields(); 
				// One condition is built per primary key field, e.g. keys A and B give "DELETE
				// FROM T WHERE A = ? AND B = ?". The base row is expected to have at least one key
				// field.
				sQuery = "DELETE FROM " + oIWebFormDataSelect.getBaseTable() + " WHERE";
				Iterator it = vPkFields.iterator();
				int i=0;
				while (it.hasNext()){
					field = (Field)it.next();
					if (i!=0)
						sQuery +=  " AND ";
					sQuery += " " + StringUtilities.getStringExtracted(field.getName());
					sQuery +=  " = ?";
					i++;
				}
				log.debug("<<<< WebFormDBManager.deleteRow - query : '" + sQuery+"'");
				oPreparedStatement = oConnection.prepareStatement(sQuery);
				// Values are bound in the same key order as the WHERE clause, but they are taken
				// from cTRow by field ID.
				it = vPkFields.iterator();
				i=0;
				while (it.hasNext()){
					field = (Field)it.next();										
					setPreparedStatementValue(oPreparedStatement, i+1, cTRow.getField(field.getID()), true);
					i++;		  	  
				}
				int ni = oPreparedStatement.executeUpdate();
				if (! bInTransaction) 
					oConnection.commit();
				return ni;
			}
		} catch(Exception e){
			log.error("<<<< WebFormDBManager.deleteRow ("+getUserLogInfo(userSession)+") - Error :"+e.getMessage());
			if (! bInTransaction)
				rollback(oConnection, e);
			if (sQuery != null)
				log.error("<<<< WebFormDBManager.deleteRow ("+getUserLogInfo(userSession)+") - Query : "+sQuery);
			manageException(e,"deleteRow");
		}  finally {
			log.debug("<<<< WebFormDBManager.deleteRow - End");
			try { 
				closeQueryObjects(null, oPreparedStatement);
			} finally {
				if (! bInTransaction) closeConnection(oConnection);
			}
		}
		// Reached when no table is defined or when manageException returns without throwing.
		return 0;
	}

	/**
	 * Supprimer logiquement une ligne de la base de donnees
	 * @param oIWebFormDataSelect Le data composant contenant les informations sur la ligne a supprimer
	 * @param cTRow La ligne a supprimer
	 * @return le nombre de lignes mises a jour, 0 sinon
	 * @throws Exception
	 */
	public int logicalDeleteRow(WebForm oIWebFormDataSelect, TRow cTRow, Connection oConnection) throws Exception{
		log.debug("<<<< WebFormDBManager.logicalDeleteRow ("+getUserLogInfo(this.userSession)+") - Begin ");
		String sMainQueryUpdate = null;
		Field field = null;
		PreparedStatement st = null;
		boolean bInTransaction = true;
		try {
			if (oConnection == null){
				oConnection = getConnection();
				bInTransaction = false;
			} 
			HttpServletRequest request = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");

			// Check Access
			if (userSession != null && !userSession.hasWebFormAccessRW(request, oIWebFormDataSelect, cTRow)){
				cTRow.restore();
				log.warn("<<<< WebFormDBManager.logicalDeleteRow("+
						oIWebFormDataSelect.getID()+") - hasWebFormAccessRW(row:"+cTRow.toString()+") = false");
				return 0;
			}
			if (userSession != null && !userSession.hasWebFormAccessRW(oIWebFormDataSelect, cTRow, oConnection)){
				cTRow.restore();
				log.warn("<<<< WebFormDBManager.logicalDeleteRow("+
						oIWebFormDataSelect.getID()+") - hasWebFormAccessRW(row:"+cTRow.toString()+") = false");
				return 0;
			}
			
			/// Build Query for Main Table
			sMainQueryUpdate = oIWebFormDataSelect.buildLogicalDelete(oIWebFormDataSelect.getBaseTable(), oIWebFormDataSelect.getBaseTableAlias(),
					oIWebFormDataSelect.getBaseRow().getFields(), null, null);
			log.debug("<<<< WebFormDBManager.logicalDeleteRow - sMainQueryUpdate : '" + sMainQueryUpdate+"'");
			int ni = 0;
			// An empty query updates nothing. The owned connection is still committed and 0 is
			// returned.
			if (! sMainQueryUpdate.equals("")){
				st = oConnection.prepareStatement(sMainQueryUpdate);		
			
				// Placeholders are bound with the deleteable fields first, in base row order, with
				// values taken from cTRow by ID. The primary key fields of cTRow follow. With two
				// deleteable fields and one key, the key binds at position 3.
				int nPSPos = 1;
				for(int eli=0; eli<oIWebFormDataSelect.getBaseRow().getVFields().size();eli++){
					field = (Field)oIWebFormDataSelect.getBaseRow().getVFields().get(eli);
					if(field.isDeleteable()){
						setPreparedStatementValue(st, nPSPos, cTRow.getField(field.getID()));
						nPSPos++;
					}
				}			
				for(int eli=0; eli<cTRow.getPkFields().size(); eli++) {
					setPreparedStatementValue(st, nPSPos, cTRow.getPkFields().get(eli), false);
					nPSPos++;
				}
		  		ni = st.executeUpdate();

				log.debug("<<<< WebFormDBManager.logicalDeleteRow ("+getUserLogInfo(this.userSession)+") - sMainQueryUpdate for main table OK : "+ni);		  		
				closeQueryObjects(null, st);		  					  		
			}
			else{
				log.debug("<<<< WebFormDBManager.logicalDeleteRow - no MainQueryUpdate");
			}

			if (! bInTransaction) 
				oConnection.commit();

			return ni;
		} catch(Throwable e){
			log.error("<<<< WebFormDBManager.logicalDeleteRow ("+getUserLogInfo(this.userSession)+") - Error :"+e.getMessage(), e);
			if (! bInTransaction)
				rollback(oConnection, e);
			if (sMainQueryUpdate != null) 
				log.error("<<<< WebFormDBManager.logicalDeleteRow - Query = "+sMainQueryUpdate);
			manageException(e,"logicalDeleteRow");
		} finally{
			log.debug("<<<< WebFormDBManager.logicalDeleteRow - End ");
			if (! bInTransaction) 
				closeConnection(oConnection);
		}
		return 0;
	}


	/**
	 * Restaurer une ligne supprimee logiquement dans la base de donnees
	 * @param oIWebFormDataSelect Le data composant contenant les informations sur la ligne a restaurer
	 * @param cTRow La ligne a restaurer
	 * @return le nombre de lignes mises a jour, 0 sinon
	 * @throws Exception
	 */
	public int logicalUndeleteRow(WebForm oIWebFormDataSelect, TRow cTRow, Connection oConnection) throws Exception{
		log.debug("<<<< WebFormDBManager.logicalUndeleteRow ("+getUserLogInfo(this.userSession)+") - Begin ");
		String sMainQueryUpdate = null;
		Field field = null;
		PreparedStatement st = null;
		boolean bInTransaction = true;
		try {
			if (oConnection == null){
				oConnection = getConnection();
				bInTransaction = false;
			} 
			HttpServletRequest request = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");

			// Check Access
			if (userSession != null && !userSession.hasWebFormAccessRW(request, oIWebFormDataSelect, cTRow)){
				cTRow.restore();
				log.warn("<<<< WebFormDBManager.logicalUndeleteRow("+
						oIWebFormDataSelect.getID()+") - hasWebFormAccessRW(row:"+cTRow.toString()+") = false");
				return 0;
			}
			if (userSession != null && !userSession.hasWebFormAccessRW(oIWebFormDataSelect, cTRow, oConnection)){
				cTRow.restore();
				log.warn("<<<< WebFormDBManager.logicalUndeleteRow("+
						oIWebFormDataSelect.getID()+") - hasWebFormAccessRW(row:"+cTRow.toString()+") = false");
				return 0;
			}
			
			/// Build Query for Main Table
			sMainQueryUpdate = oIWebFormDataSelect.buildLogicalDelete(oIWebFormDataSelect.getBaseTable(), oIWebFormDataSelect.getBaseTableAlias(),
					oIWebFormDataSelect.getBaseRow().getFields(), null, null);
			log.debug("<<<< WebFormDBManager.logicalUndeleteRow - sMainQueryUpdate : '" + sMainQueryUpdate+"'");
			int ni = 0;
			if (! sMainQueryUpdate.equals("")){
				st = oConnection.prepareStatement(sMainQueryUpdate);		
			
				// Same placeholder order as logicalDeleteRow: deleteable fields first, then the
				// primary key fields of cTRow.
				int nPSPos = 1;
				for(int eli=0; eli<oIWebFormDataSelect.getBaseRow().getVFields().size();eli++){
					field = (Field)oIWebFormDataSelect.getBaseRow().getVFields().get(eli);
					if(field.isDeleteable()){
						Field noDeletedField = cTRow.getField(field.getID());
						// A deleteable field that is not both insertable and updateable is reset
						// to empty. The others take their forced value when one is set. In both
						// cases the initial value is aligned with the new value, so the row in
						// memory matches what is written.
						if (!field.isInsertable() || !field.isUpdateable()) {
							noDeletedField.setValue("");
							noDeletedField.setInitialValue("");
						} else {
							if (!noDeletedField.getForcedValue().equals(""))
								noDeletedField.setValue(noDeletedField.getForcedValue());
							noDeletedField.setInitialValue(noDeletedField.getValue());
							
						}
						// Only ID, value, format, kind and type are copied into the bound field.
						field = new FieldDB();
						field.setID(noDeletedField.getID());
						field.setValue(noDeletedField.getValue());						
						field.setFormat(noDeletedField.getFormat());
						field.setKind(noDeletedField.getKind());
						field.setType(noDeletedField.getType());
						
						setPreparedStatementValue(st, nPSPos, field);
						nPSPos++;
					}
				}			
				for(int eli=0; eli<cTRow.getPkFields().size(); eli++) {
					setPreparedStatementValue(st, nPSPos, cTRow.getPkFields().get(eli), false);
					nPSPos++;
				}
		  		ni = st.executeUpdate();

				log.debug("<<<< WebFormDBManager.logicalUndeleteRow ("+getUserLogInfo(this.userSession)+") - sMainQueryUpdate for main table OK : "+ni);		  		
				closeQueryObjects(null, st);		  					  		
			}
			else{
				log.debug("<<<< WebFormDBManager.logicalUndeleteRow - no MainQueryUpdate");
			}

			if (! bInTransaction) 
				oConnection.commit();

			return ni;
		} catch(Throwable e){
			log.error("<<<< WebFormDBManager.logicalUndeleteRow ("+getUserLogInfo(this.userSession)+") - Error :"+e.getMessage(), e);
			if (! bInTransaction)
				rollback(oConnection, e);
			if (sMainQueryUpdate != null) 
				log.error("<<<< WebFormDBManager.logicalUndeleteRow - Query = "+sMainQueryUpdate);
			manageException(e,"logicalUndeleteRow");
		} finally{
			log.debug("<<<< WebFormDBManager.logicalUndeleteRow - End ");
			if (! bInTransaction) 
				closeConnection(oConnection);
		}
		return 0;
	}

}
