package org.project.trunks.connection;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldDB;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.Detail;
import org.project.trunks.webform.Form;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.WebForm;

/**
* 
*	Gère le système de lecture en BD
*/
@SuppressWarnings({ "rawtypes", "rawtypes", "unchecked" })
public class WebFormDBManager extends ApplicDBManager {

	private static final Log log = LogFactory.getLog(WebFormDBManager.class);

	/**
	 * Session utilisateur
	 */
	protected IGenericUserSession userSession;

	/**
	 * Applique les modifications en base
	 * @param pform
	 * @param pWCond
	 * @param pParms
	 * @param con (si null une nouvelle connexion est créée sinon on se sert de la connexion en paramètre)
	 * @return les modifications
	 * @exception Exception
	 */
	public int saveForm(Form pform, String pWCond, List<Field> pParms, Connection con) throws Exception {
	
		log.debug("<<<< WebFormDBManager.saveForm [" + pform.getID() + "] (" + getUserLogInfo(userSession) + ") - Begin ");
		PreparedStatement stmt = null;
		String sQuery = null;
		int nCodRet = 0;
		
		Connection intcon = null;
		boolean transaction = true;
		try 
		{
			// -1 means no table is defined for the form. 0 means nothing was saved or an error
			// occurred.
			if (pform.getVTableName().size()==0)
			{
				log.debug("<<<< WebFormDBManager.saveForm - Aucune table definie pour ce form -> pas d'insert/update ");
				return -1;
			}
			
			// When con is null the method opens, commits and closes its own connection. When a
			// connection is given, the caller owns the commit, rollback and close.
			if (con == null) {
				intcon = getConnection();
				transaction = false;
			}
			else {
				transaction = true;
				intcon = con;
			}
			
			TRow oTrow = pform.getTRow();
			
			if (oTrow.getRowState().equals("MODIFIED")) 
			{
				sQuery = pform.buildUpdate(pform.getBaseRow().getFields(), pWCond);
				
				log.debug("<<<< WebFormDBManager.saveForm - sQueryUpdate : '" + sQuery + "'");
				
				// An empty update query means there is nothing to save, so no statement runs and
				// the blob step is skipped. MULTI_SAVE updates below still run.
				if ("".equals(sQuery))
				{//Cas où il n'y a rien a sauvegarder
					nCodRet = 0;
				} 
				else 
				{
					stmt = intcon.prepareStatement(sQuery);
					
					// Parameters are bound in a fixed order: row fields first, then the extra
					// pParms. This order must match the placeholders in the built query.
					int nPrepStmt = 1;
					Iterator iter = pform.getRowFieldsParameter(oTrow, true).iterator();
					
					while (iter.hasNext()) 
					{
						Field field = (Field) iter.next();
						setPreparedStatementValue(stmt, nPrepStmt, field);
						nPrepStmt++;
					}
					// ajout des paramètres supplémentaires s'ils existent
					if (pParms != null) 
					{
						for (Iterator it = pParms.iterator(); it.hasNext();) {
							Field field = (Field) it.next();
							setPreparedStatementValue(stmt, nPrepStmt, field);
							nPrepStmt++;
						}
					}

					nCodRet = stmt.executeUpdate();

					log.debug("<<<< WebFormDBManager.saveForm - OK for [" + pform.getVTableName().get(0) + "] : " + nCodRet);
					stmt.close();
					
					// calcul du where avec les champs de la pk
					String sWClause = "";
					// One " AND name = ? " is added per primary-key field. For keys ID and LANG
					// this gives " AND ID = ?  AND LANG = ? ".
					for (int i = 0; i < oTrow.getPkFields().size(); i++) {
						sWClause = sWClause + " AND " + ((FieldDB) oTrow.getPkFields().get(i)).getName() + " = ? ";
					}
					
					//Traitement des blob (image/fichiers/etc.)
					gestTRowBlob(pform, oTrow, intcon, sWClause);
				}
				
				//Traitements à faire en mode MULTI_SAVE
				if (StringUtilities.stringToBoolean((String) pform.getCustomObjectParams("MULTI_SAVE"), false)) 
				{
					// Empty entries in the comma-separated alias list are skipped, including the
					// single empty entry that splitting an empty string yields.
					String[] sTabsAlias = StringUtilities.getNString((String) pform.getCustomObjectParams("MULTI_SAVE.TABLE_ALIAS.LIST")).split(",");
					
					for (String sTableAlias : sTabsAlias) 
					{
						if (sTableAlias.equals(""))
							continue;
						
						sQuery = pform.buildUpdate(sTableAlias, pform.getBaseRow().getFields(), pWCond);
						log.debug("<<<< WebFormDBManager.saveForm - sQueryUpdate for [" + sTableAlias + "] : '" + sQuery + "'");
						stmt = intcon.prepareStatement(sQuery);
						
						int nPrepStmt = 1;
						Iterator iter = pform.getRowFieldsParameter(sTableAlias, oTrow, true).iterator();
						while (iter.hasNext()) 
						{
							Field field = (Field) iter.next();
							setPreparedStatementValue(stmt, nPrepStmt, field);
							nPrepStmt++;
						}
						
						// Each alias update overwrites nCodRet, so the value returned is the count
						// from the last update executed.
						nCodRet = stmt.executeUpdate();
						stmt.close();
						
						log.debug("<<<< WebFormDBManager.saveForm - OK for [" + sTableAlias + "] : " + nCodRet);
					}
				}
				
				// The row is marked UNCHANGED only after every update succeeded. On an error it
				// stays MODIFIED.
				oTrow.setRowState("UNCHANGED");
			}
			
			if (!transaction)
				intcon.commit();
			else
				log.debug("<<<< WebFormDBManager.saveForm - no commit because a transaction has been given");
		}
		catch (Throwable t) {
			// Any error resets the count to 0 before the exception is handled.
			nCodRet = 0;
			log.error("<<<< WebFormDBManager.saveForm (" + getUserLogInfo(userSession) + ") - Error :" + t.getMessage());
			
			if (!transaction)
				rollback(intcon, t);
			// sQuery holds the last query built, so this logs the statement that was being run.
			if (sQuery != null)
				log.error("<<<< WebFormDBManager.saveForm - Query = " + sQuery);
			manageException(t, "saveForm");

		} finally {
			log.debug("<<<< WebFormDBManager.saveForm - End");
			// The nested finally still closes an owned connection when closing the statement
			// fails.
			try {
				closeQueryObjects(null, stmt);
			}
			finally {
				if (!transaction)
					closeConnection(intcon);
			}
		}

		return nCodRet;
	}

	/**
	 * Exécute les deletes "cascade" sur les Detail liés à un Detail
	 * @param pdetail Detail à traiter
	 * @param con Connection
	 * @param pRefDetailFields Fields : champs du Detail lié au Detail en cours
	 * @throws Exception
	 */
	public void deleteOnCascade(Detail pdetail, Connection con, Field[] pRefDetailFields) throws Exception {
		
		String sQuery = null;
		
		int nPrepStmt = 1;
		
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// Runs entirely on the caller's connection and never commits, rolls back or closes it.
		log.debug("<<<< WebFormDBManager.deleteOnCascade(" + pdetail.getID() + ") (" + getUserLogInfo(userSession) + ") - BEGIN ");

		try 
		{
			try
			{
				//1- Recherche des clés primaires de la table principale du Detail 
				//(Dans la requête on ne filtre les lignes que si elles répondent aux critères de filtration)
				
				// Préparation du select
				TRow trowDet = pdetail.getTTable().getBaseRow();
				String sFields = "";
				List<Field> lstFields = new ArrayList<Field>();
				
				//(clés primaires)
				for (int i = 0; i < trowDet.getPkFields().size(); i++) {
					if (!sFields.equals(""))
						sFields += ", ";
					
					Field field = (Field) trowDet.getPkFields().get(i);
					sFields += field.getName();
					// Clones are used so that result values do not overwrite the key fields of the
					// detail's base row.
					lstFields.add(Field.clone(field));
				}
				
				String sWCondExt = "";
				//(clés étrangères - on ne filtre du résultat après que si la clé étrangère est renseignée par le form maitre)
				for (int i = 0; i < trowDet.getFkFields().size(); i++) {
					Field field = (Field) trowDet.getFkFields().get(i);
					
					//On regarde si cette fk a été renseignée, si oui il faudra la rajouter comme filtre dans la requête
					Field fieldFilter = Field.getFieldById(field.getID(),pRefDetailFields);
					
					// Only foreign keys that have a referent field in pRefDetailFields become
					// filters. With none, every row of the base table is selected.
					if (fieldFilter != null)
						sWCondExt += " AND " + field.getName() + " = ? ";
				}
				
				// "WHERE 1=1" lets each foreign-key filter be appended with a leading " AND ".
				sQuery = " SELECT " + sFields + "   FROM " + pdetail.getBaseTable() + " " + pdetail.getBaseTableAlias() + "  WHERE 1=1 " + sWCondExt;
				
				//2- execution du select et lecture du résultat
				log.debug("<<<< WebFormDBManager.deleteOnCascade(" + pdetail.getID() + ") - query : '" + sQuery + "'");
				
				stmt = con.prepareStatement(sQuery);
				
				// This loop must use the same foreign-key order and the same null test as the
				// filter-building loop above, or placeholders get the wrong values.
				nPrepStmt = 1;
				//on ajoute les where normaux en plus de la condition générale
				for (int i = 0; i < trowDet.getFkFields().size(); i++) {
					Field field = (Field) trowDet.getFkFields().get(i);
					
					//On récupère la valeur du field référent pour compléter la requtête
					Field fieldFilter = Field.getFieldById(field.getID(),pRefDetailFields);
					if (fieldFilter != null){
						setPreparedStatementValue(stmt, nPrepStmt, fieldFilter);
						nPrepStmt++;
					}
				}
				
				rs = stmt.executeQuery();

				// Parcours du résultat
				while (rs.next()) {
					
					Field[] pkTRowFields = Field.listToArray(lstFields);
					
					// enregistrement du résultat pour chaque field
					int i = 0;
					for (Field field : pkTRowFields) {
						i++;
						// Result column i fills the i-th primary-key field, in the column order of
						// sFields.
						field.setValue(rs.getString(i));
					}

					// Réapplication sur les détails concernés par cette table
					// Réapplication des deletes en cascade des sous-Detail
					for (int j = 0; j < pdetail.getVDetailsID().size(); j++) {
						String key = (String) pdetail.getVDetailsID().get(j);
						Detail details = (Detail) pdetail.getHsDetails().get(key);
											
						//Gestion du delete en cascade
						if (pdetail.isOnDeleteCascade())
							deleteOnCascade(details, con, pkTRowFields);
					}
					
					//Si par exemple un form A possède un form B "1->1" sur la même table : Ne pas intégrer ces éléments dans la recursivité sinon, quand on a fait le sous-delete sur B, on se retrouve avec une suppression pourtant exécutée sur la table additionnelle sus-nommée, une deuxième fois.
					if (pdetail.getWebFormMaster().getBaseTable().equals(pdetail.getBaseTable())
							&& pdetail.getTTable().getBaseRow().getPkFields().equals(pdetail.getTTable().getBaseRow().getFkFields()))
					{
						log.debug("<<<< WebFormDBManager.deleteOnCascade(" + pdetail.getID() + ") - Ne pas s'occuper de ce delete, il s'agit d'une relation 1-1 sur la table '" + pdetail.getBaseTable() + "'");
					}
					else
					//- Delete sur la table des détails
					// (avec une plus grande proba de succès grâce à une nouvelle condition sur les clés primaires relevées avant)
					{
						executeDelete(pdetail.getBaseTable(), lstFields, con);
					}
				}
			}
			finally
			{
				closeQueryObjects(rs, stmt);
			}

		} catch (Throwable t) {
			log.error("<<<< WebFormDBManager.deleteOnCascade(" + pdetail.getID() + ") - EXCEPTION : '" + t.getMessage() +"'", t);
			// Any Throwable is rethrown wrapped in an Exception. Ending the transaction is left to
			// the caller.
			throw new Exception(t);
		} finally {
			log.debug("<<<< WebFormDBManager.deleteOnCascade(" + pdetail.getID() + ") - END ");
		}
	}	

	/**
	 * Sélection de type BLOB
	 */
	public void selectBlob(WebForm pform, String sBlobTableName, String baseTableWCond, List<Field> pParms, OutputStream output) throws Exception {
		selectBlob(pform, sBlobTableName, baseTableWCond, pParms, output, null);
	}
	
	/**
	 * Sélection de type BLOB
	 * 
	 * @param pform
	 * @param sBlobTableName
	 * @param baseTableWCond
	 * @param pParms
	 * @param output
	 * @param con
	 * @throws Exception
	 */
	public void selectBlob(WebForm pform, String sBlobTableName, String baseTableWCond, List<Field> pParms, OutputStream output, Connection con) throws Exception {
		
		log.debug("<<<< WebFormDBManager.selectBlob - Begin ");

		Connection intcon = null;
		boolean transaction = true;
		PreparedStatement stmt = null;
		String sQuery = null;
		ResultSet rs = null;

		try {
			if (con == null) {
				intcon = getConnection();
				transaction = false;
			}
			else {
				transaction = true;
				intcon = con;
			}
			// The ORDER BY clause is cleared only while the select is built, and the finally block
			// restores it even if building fails.
			String sOrderBy = pform.getOrderByClause();
			pform.setOrderByClause(null);
			try 
			{
				// The blob column comes first so that getObject(1) reads it.
				sQuery = pform.buildSelect(sBlobTableName + ", " + pform.columnsToString(), baseTableWCond);
			} 
			finally 
			{
				pform.setOrderByClause(sOrderBy);
			}
			
			log.debug("<<<< WebFormDBManager.selectBlob - query : '" + sQuery + "'");
			stmt = intcon.prepareStatement(sQuery);
			
			// pParms must not be null here. Parameters are bound from index 1 in list order.
			for (int i = 0; i < pParms.size(); i++) {
				Field field = (Field) pParms.get(i);
				setPreparedStatementValue(stmt, i + 1, field);
			}
			
			rs = stmt.executeQuery();
			// Only the first row is read. With no row or a null blob, nothing is written and
			// output is not closed.
			if (rs.next()) {
				Blob blb = (Blob) rs.getObject(1);
				if (blb != null) {
					output.write(blb.getBytes(1, (int) blb.length()));
					output.flush();
					output.close();
				}
			}
			// This is a read-only operation, so an owned connection ends its transaction with a
			// rollback.
			if (!transaction)
				intcon.rollback();
			log.debug("<<<< WebFormDBManager.selectBlob - End ");
		} catch (Throwable t) {
			log.error("<<<< WebFormDBManager.selectBlob - Error :" + t.getMessage());
			if (!transaction)
				rollback(intcon, t);
			if (sQuery != null)
				log.error("<<<< WebFormDBManager.selectBlob - Query = " + sQuery);
			manageException(t, "selectBlob");

		} finally 
		{
			try 
			{
				closeQueryObjects(rs, stmt);
			}
			finally 
			{
				if (!transaction)
					closeConnection(intcon);
			}
		}
	}

	/**
	 * Mise à NULL d'un champ de la table de base du form
	 * @param pform
	 * @param sField
	 * @param row
	 * @throws Exception
	 */
	public void setDB_expr_to_null(WebForm pform, String sField, TRow row) throws Exception {
		setDB_expr_to_null(pform, sField, row, null);
	}
	
	/**
	 * Mise à NULL d'un champ de la table de base du form
	 * 
	 * @param pform
	 * @param sField
	 * @param row
	 * @param con
	 * @throws Exception
	 */
	public void setDB_expr_to_null(WebForm pform, String sField, TRow row, Connection con) throws Exception {
		log.debug("<<<< WebFormDBManager.setDB_expr_to_null(" + sField + ") - Begin ");

		Connection intcon = null;
		boolean transaction = true;
		PreparedStatement stmt = null;
		String sQuery = null;
		
		try {
			if (con == null) {
				intcon = getConnection();
				transaction = false;
			}
			else {
				transaction = true;
				intcon = con;
			}
			
			//Prise en charge du where clause
			String sWClause = "";
			for (int i = 0; i < row.getPkFields().size(); i++) {
				sWClause = sWClause + " AND " + ((FieldDB) row.getPkFields().get(i)).getName() + " = ? ";
			}
			
			// sField is placed as-is in the SET clause, and the alias is upper-cased.
			sQuery = "update " + pform.getBaseTable() + " " + pform.getBaseTableAlias().toUpperCase() + "   set " + sField + " = null where 1=1 " + sWClause;
			
			log.debug("<<<< WebFormDBManager.setDB_expr_to_null(" + sField + ") - Query : '" + sQuery + "'");
			
			stmt = intcon.prepareStatement(sQuery);
			// Key values are bound from index 1 in the same order as the " AND name = ? " terms.
			for (int i = 0; i < row.getPkFields().size(); i++) {
				FieldDB field = (FieldDB) row.getPkFields().get(i);
				setPreparedStatementValue(stmt, i + 1, field);
			}
			stmt.execute();
			stmt.close();
			
			if (!transaction)
				intcon.commit();
			
			log.debug("<<<< WebFormDBManager.setDB_expr_to_null(" + sField + ") - End ");
		} catch (Throwable t) {
			log.error("<<<< WebFormDBManager.setDB_expr_to_null(" + sField + ") - Error :" + t.getMessage());
			
			if (!transaction)
				rollback(intcon, t);
			if (sQuery != null)
				log.error("<<<< WebFormDBManager.setDB_expr_to_null(" + sField + ") - Query : " + sQuery);
			manageException(t, "setDB_expr_to_null");

		} finally 
		{
			try 
			{
				closeQueryObjects(null, stmt);
			}
			finally 
			{
				if (!transaction)
					closeConnection(intcon);
			}
		}
	}	
}
