package org.project.trunks.connection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Iterator;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.data.Field;
import org.project.trunks.filter.ThreadLocalHashtable;
import org.project.trunks.user.GenericUserSession;
import org.project.trunks.webform.EditList;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.TRowTreated;
import org.project.trunks.webform.TTable;

/**
 * <p>
 * Manage the physical access to the databases used by the different
 * <code>WebForm</code>.
 * 
 * @see WebForm
 */
public class WebFormDBManager extends ApplicDBManager {

	private static final Log log = LogFactory.getLog(WebFormDBManager.class);

	/**
	 * Executes the UPDATE/INSERT/DELETE for the rows of the table of
	 * <code>p_oEditList</code> and commits them when the connection is opened here.
	 * 
	 * @param p_oEditList             - <code>EditList</code> : Edit list holding the data table
	 * @param p_oGenericUserSession   - <code>GenericUserSession</code> : User's session
	 * @param p_oConnection           - the connection to the database, or null to open one
	 * @param p_bRethrowSQLException  - rethrow the error of a row instead of only logging it
	 * @return <code>ArrayList</code> : Result of each treated row, or null when no update query can be built
	 */
	public ArrayList<TRowTreated> mergeData(EditList p_oEditList, GenericUserSession p_oGenericUserSession, Connection p_oConnection, boolean p_bRethrowSQLException)
			throws Exception {
		log.debug("<<<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") ("+getUserLogInfo(p_oGenericUserSession)+") >>>>>> BEGIN");
		
		// True while the caller supplies the connection. The caller then owns commit, rollback and
		// closing, and this method does none of them.
		boolean bTransaction = true;
		// Faux dès qu'une ligne est laissée aux triggers ou interrompt le traitement : ni POST MERGE DATA ni commit
		boolean bCommit = true;
		
		ArrayList<TRowTreated> oResults = new ArrayList<TRowTreated>();
		PreparedStatement oStmtUpdate = null;
		String sMainQueryUpdate = null;
		int iNumberRowUpdated = 0;
		int iNumberRowInserted = 0;
		int iNumberRowDeleted = 0;

		try {
			if (p_oConnection == null) {
				p_oConnection = this.getConnection();
				bTransaction = false;
			}

			TTable oTTable      = p_oEditList.getTTable();

			// Starts true for each call. It is cleared only when a row is refused for access, and
			// that alone does not block the commit.
			p_oEditList.setSaveSuccess(true);
			
			int iAffectedRows = 0;
			String sAction="";

			int iRowUpdate = oTTable.getVRow().size();
			
			//=== ROW TYPE into DATABASE - START =====================================================================
			for (int i = 0; i < iRowUpdate; i++) {
				TRow oTRowUpdate = (TRow) oTTable.getVRow().get(i);
				try {
					// Gestion de la synchronisation
					String sRowStatus = "";
					// Reset for every row, so a row that is only skipped reports "UNCHANGED"
					// rather than the previous row's action.
					sAction = "UNCHANGED";
					HttpServletRequest oRequest = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");

					// ***** GESTION DES DROITS SECURITE POUR LES WEBFORM ROW TYPE
					if (!p_oGenericUserSession.hasWebFormAccessRW(oRequest,p_oEditList,oTRowUpdate)) {
						log.warn("<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") - hasWebFormAccessRW(row:"+oTRowUpdate.toString()+") = false");
						p_oEditList.setSaveSuccess(false);
						oResults.add(new TRowTreated(oTRowUpdate, "UNCHANGED",null));
						continue;
					}					

					// ***** GESTION DES DROITS SECURITE POUR LES WEBFORM INSTANCE ROW TYPE
					if (!p_oGenericUserSession.hasWebFormAccessRW(p_oEditList,oTRowUpdate,p_oConnection)) {
						log.warn("<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") - hasWebFormAccessRW(row:"+oTRowUpdate.toString()+") = false");
						p_oEditList.setSaveSuccess(false);
						oResults.add(new TRowTreated(oTRowUpdate, "UNCHANGED",null));
						continue;
					}					
					
					
					// Gestion de la synchronisation
					if (oTRowUpdate.getField("SYNC_STATUS")!=null) {
						sRowStatus = oTRowUpdate.getField("SYNC_STATUS").getValue();
						log.debug("<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") ******* ROW STATUS : " + sRowStatus);						
					}
					else {
						sRowStatus = "";
					}

					// Vérification de la clef primaire
					if (!oTRowUpdate.hasAllPkFieldValues()) sRowStatus = "NEW"; // S'il manque des valeurs de clef primaire, alors l'action devra être la création...
					else if (p_oEditList.rowCanBeUndeleted(oTRowUpdate)) sRowStatus = "DELETED";
						
					// An empty status means the update is attempted first. If that update touches
					// 0 rows, the check at the insert step turns it into an insert, so "" behaves
					// as an upsert.
					if (sRowStatus.equals("") || sRowStatus.equals("MODIFIED")) {
						// Traitement pour les triggers PRE UPDATE
						if (sRowStatus.equals("")) log.debug("<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") TRY to UPDATE... ");
						else log.debug("<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") UPDATE... ");

						// ***** DEBUT DU PRE UPDATE
						int intRC = p_oGenericUserSession.preActionMergeDataUpdateRow(p_oConnection, p_oEditList, oTRowUpdate);
						// Pre-update hook codes: 0 means triggers handle the row, so skip it. -1
						// means stop processing all remaining rows. Any other value proceeds to
						// preSave.
						if (intRC==0) {
							// Ne rien faire car l'UPDATE est géré par les triggers... 															
							oResults.add(new TRowTreated(oTRowUpdate, "UNCHANGED",null));
							bCommit = false;
							continue;
						} else if (intRC==-1) {
							// Arrête le traitement des lignes suivantes
							oResults.add(new TRowTreated(oTRowUpdate, "UNCHANGED",null));
							bCommit = false;
							break;
						} else if (!p_oEditList.preSave(false, oTRowUpdate, oRequest, p_oConnection)) {
							oResults.add(new TRowTreated(oTRowUpdate, "UNCHANGED",null));
							bCommit = false;
							break;
						}
						// ***** FIN DU PRE UPDATE
						
						if (sMainQueryUpdate==null) {
							sMainQueryUpdate = p_oEditList.buildUpdate(oTTable.getBaseRow().getFields(), (String) null);	
							log.debug("<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") - sMainQueryUpdate : '"+sMainQueryUpdate+"'");
							if (sMainQueryUpdate.equals("")) {
								log.debug("<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") - no MainQueryUpdate" );
								oResults.add(new TRowTreated(oTRowUpdate, "UNCHANGED",null));
								return null;
							}	
						}
						oStmtUpdate = p_oConnection.prepareStatement(sMainQueryUpdate);												
						
						// Gère les parametres uniquement dans le cas du PK
						Iterator<Field> oFieldsIT = p_oEditList.getRowFieldsParameter(oTRowUpdate, true).iterator();							
						// JDBC parameter indexes start at 1.
						int iEltNumber = 1;
						while (oFieldsIT.hasNext()) setPreparedStatementValue(oStmtUpdate,iEltNumber++, oFieldsIT.next());
						iAffectedRows = oStmtUpdate.executeUpdate();
						// ***** POST UPDATE ****
						if (!p_oGenericUserSession.postActionMergeDataUpdateRow(p_oConnection, p_oEditList, oTRowUpdate, iAffectedRows)) {
							oResults.add(new TRowTreated(oTRowUpdate, "UNCHANGED",null));
							bCommit = false;
							break;
						}
						p_oEditList.postSave(false, oTRowUpdate, oRequest, p_oConnection);	
						// ***** FIN POST UPDATE

						iNumberRowUpdated = iNumberRowUpdated + iAffectedRows;
						log.debug("<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") - sMainQueryUpdate for main table OK : " + iAffectedRows);
						// The statement is prepared per row and closed here. It is nulled so the
						// outer finally does not close it a second time.
						closeQueryObjects(null, oStmtUpdate);
						sAction="UPDATED";
						oStmtUpdate = null;		
					}

					if ((iAffectedRows == 0 && sRowStatus.equals("")) || sRowStatus.equals("NEW")) {
						// Le message suivant n'est pas une trace d'erreur !!!!!
						if (sRowStatus.equals("")) log.debug("<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") --------- NO UPDATE => INSERT... ");
						else log.debug("<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") INSERT... ");
							
						// Traitement pour les triggers PRE INSERT
						int intRC = p_oGenericUserSession.preActionMergeDataInsertRow(p_oConnection, p_oEditList, oTRowUpdate);
						if (intRC==0) {
							// L'INSERT est géré par les triggers... 															
							oResults.add(new TRowTreated(oTRowUpdate, sAction,null));
							bCommit = false;
							break;
						} else if (intRC==-1) {
							oResults.add(new TRowTreated(oTRowUpdate, sAction,null));
							bCommit = false;
							break;
						} else if (!p_oEditList.preSave(true, oTRowUpdate, oRequest, p_oConnection)) {	
							oResults.add(new TRowTreated(oTRowUpdate, sAction,null));
							bCommit = false;
							break;
						}
						
						iAffectedRows = this.insertRow(p_oEditList, oTRowUpdate, p_oConnection);
						
						// Traitement pour les triggers POST INSERT
						if (!p_oGenericUserSession.postActionMergeDataInsertRow(p_oConnection, p_oEditList, oTRowUpdate, iAffectedRows)) {
							oResults.add(new TRowTreated(oTRowUpdate, sAction,null));
							bCommit = false;
							break;
						}
						p_oEditList.postSave(true, oTRowUpdate, oRequest, p_oConnection);
						
						iNumberRowInserted=iNumberRowInserted+1; // En cas d'insertion réussie, on la compte
						sAction="INSERTED";
					}
					
					if (sRowStatus.equals("DELETED")) {
						log.debug("<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") DELETE... ");								
						//Traitement pour les triggers PRE DELETE
						int intRC = p_oGenericUserSession.preActionMergeDataDeleteRow(p_oConnection, p_oEditList, oTRowUpdate);
						
						if (intRC==0) {
							// Ne rien faire car le DELETE est déjà géré par les triggers... 
							oResults.add(new TRowTreated(oTRowUpdate,sAction,null));
							bCommit = false;
							continue;															
						} 
						else if (intRC==-1) {
							oResults.add(new TRowTreated(oTRowUpdate, sAction,null));
							bCommit = false;
							break;
						}
						else {
							// A logical delete goes through logicalDeleteRow instead of deleteRow.
							// Either result is passed on to the post-delete hook.
							if (p_oEditList.isLogicalDelete()) 
								iAffectedRows = this.logicalDeleteRow(p_oEditList, oTRowUpdate, p_oConnection);
							else 
								iAffectedRows = this.deleteRow(p_oEditList, oTRowUpdate, p_oConnection);
						}
						
						// Traitement pour les triggers POST DELETE
						if (!p_oGenericUserSession.postActionMergeDataDeleteRow(p_oConnection, p_oEditList, oTRowUpdate, iAffectedRows)) {
							oResults.add(new TRowTreated(oTRowUpdate,sAction,null));
							bCommit = false;
							break;
						}
						
						iNumberRowDeleted+=1;
						sAction="DELETED";
					}
					oResults.add(new TRowTreated(oTRowUpdate,sAction,null));
				} 
				catch (Throwable oTrowableW) {	
					sAction="ERROR";
					String sError=null;
					try {
						sError=oTrowableW.getMessage();
						// Rethrowing still passes through the finally below, so the "ERROR" result
						// is recorded before the outer catch rolls back an owned connection.
						if (p_bRethrowSQLException) throw oTrowableW;
						log.error("<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ")[" + oTRowUpdate.toString() + "] - Error : " + oTrowableW.getMessage());
					}
					finally {
						oResults.add(new TRowTreated(oTRowUpdate, sAction, sError));
					}
				}
			}
			//=== ROW TYPE into DATABASE - END =======================================================================

			if (bCommit) {
				// ***** POST MERGE DATA ****											
				bCommit = p_oGenericUserSession.postActionMergeData(p_oConnection, p_oEditList, iNumberRowInserted, iNumberRowUpdated, iNumberRowDeleted);
			}
			// The commit happens only on a connection opened by this method.
			if (!bTransaction && bCommit) {
				p_oConnection.commit();
			}
			log.debug("<<<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") - Number of record updated  : " + iNumberRowUpdated + "/" + iRowUpdate);	
			log.debug("<<<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") - Number of record inserted : " + iNumberRowInserted + "/" + iRowUpdate);
			log.debug("<<<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") - Number of record deleted : " + iNumberRowDeleted + "/" + iRowUpdate);			
		} catch (Throwable oTrowableG) {
			log.error("<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") - Error :" + oTrowableG.getMessage());
			// Rollback happens only on a connection opened here. A caller's transaction is left to
			// the caller.
			if (!bTransaction) {
				rollback(p_oConnection, oTrowableG);
			}
			if (sMainQueryUpdate!=null) log.error("<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") - Query = " + sMainQueryUpdate);
			manageException(oTrowableG, "mergeData");
		} finally {
			log.debug("<<<<<< DBProjectManager.mergeData(" + p_oEditList.getID() + ") >>>>>> END");
			// The nested finally closes an owned connection even when closing the statement
			// throws.
			try {
				if (oStmtUpdate != null) oStmtUpdate.close();
			} finally {
				if (!bTransaction && p_oConnection!=null) closeConnection(p_oConnection);
			}
		}
		return oResults;
	}

}
