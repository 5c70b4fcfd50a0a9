package org.project.trunks.connection;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldDB;
import org.project.trunks.data.FieldType;
import org.project.trunks.filter.ThreadLocalHashtable;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.utilities.ListUtil;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.Form;
import org.project.trunks.webform.IGeneralDataList;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.WebForm;

public class WebFormDBManager extends ApplicDBManager {
	private static final Log log = LogFactory.getLog(WebFormDBManager.class);
	protected IGenericUserSession userSession;

    /**
     * Sauvegarde le contenu d'un WebRow tel que défini dans la classe WebForm. <br>
     * 
     * @param bForceSave
     *            : vaut true si une nouvelle ligne doit être insérée même si elle n'a pas été modifiée
     * @return false si la sauvegarde a été refusée ou ignorée
     * @throws Exception
     */
	public boolean saveRow(TRow oWebRow, IGenericUserSession userSession,
			IGeneralDataList oWebForm, String sMainQueryUpdate,
			List<Field> vMainParametersUpdate, boolean bStayInModifiedState,
			boolean bForceSave, Connection oConnection) throws Exception {
		boolean bContainsBlob = false;
		int iRowCount = 0;
		int iRet = 0;
		PreparedStatement prStmt = null;
		// existeNewConnection is false only when this method opened the connection itself; only
		// then does it commit, roll back and close it.
		Connection conn = oConnection;
		boolean existeNewConnection = true;
		int nbField = 0;
		try {
			if (oConnection == null) {
				conn = getConnection();
				existeNewConnection = false;
			} else {
				existeNewConnection = true;
			}
			nbField = oWebRow.getFields().length;
			for (int i = 0; i < nbField; i++) {
				if (oWebRow.getField(i).getType().equals(FieldType.BLOB)) {
					bContainsBlob = true;
					break;
				}
			}
			// Rows in any other state, or NEW rows of a non-WebForm list, fall through with iRet
			// 0: nothing is written, yet true is returned.
			if (oWebRow.getRowState().equals("MODIFIED")) {
				// Two access checks run in turn, request-based then connection-based; a denial
				// restores the row, marks the form unsuccessful and returns false without
				// throwing.
				if (userSession != null && !userSession.hasWebFormAccessRW((HttpServletRequest) ThreadLocalHashtable
								.getInstance().get("request"),
								(WebForm) oWebForm, oWebRow)) {
					oWebRow.restore();
					log.warn("<<<< " + "WebFormDBManager.saveRow("
							+ oWebForm.getID()
							+ ") - hasWebFormAccessRW(row:"
							+ oWebRow.toString() + ") = false");
					((WebForm) oWebForm).setSaveSuccess(false);
					return false;
				} else if (userSession != null)
					if (!userSession.hasWebFormAccessRW((WebForm) oWebForm,
							oWebRow, conn)) {
						oWebRow.restore();
						log.warn("<<<< " + "WebFormDBManager.saveRow("
								+ oWebForm.getID()
								+ ") - hasWebFormAccessRW(row:"
								+ oWebRow.toString() + ") = false");
						((WebForm) oWebForm).setSaveSuccess(false);
						return false;
					}
				// With DELETE_UNCHECKED_ROW on, the main update never runs: an unchecked row is
				// deleted, a checked row or one without a SEL field is left alone, and MULTI_SAVE
				// still applies.
				if (StringUtilities.stringToBoolean((String) oWebForm
						.getCustomObjectParams("DELETE_UNCHECKED_ROW"), false)) {
					Field oFieldSEL = oWebRow.getField("SEL");
					if (oFieldSEL != null) {
						if (!StringUtilities.stringToBoolean(oFieldSEL
								.getValue())) {
							log.warn("<<<< "
									+ "WebFormDBManager.saveRow("
									+ oWebForm.getID()
									+ ") - row["
									+ oWebRow.toString()
									+ "] is unchecked -> delete this");
							deleteRow((WebForm) oWebForm, oWebRow, conn);
						}
					}
				} else if (!sMainQueryUpdate.equals("")) {
					// ---- Execution de la requete de modification principale
					prStmt = conn.prepareStatement(sMainQueryUpdate);
					Iterator itr = oWebForm.getRowFieldsParameter(oWebRow, true)
							.iterator();
					// JDBC indexes start at 1; row fields bind first, then vMainParametersUpdate,
					// so the query's placeholders must follow that order.
					int iMainIndexField = 1;
					while (itr.hasNext())
						setPreparedStatementValue(prStmt, iMainIndexField++,
								(Field) itr.next());
					if (vMainParametersUpdate != null) {
						for (Iterator iterator = vMainParametersUpdate.iterator(); iterator
								.hasNext();) {
							Field oParam = (Field) iterator.next();
							setPreparedStatementValue(prStmt, iMainIndexField++,
									oParam);
						}

					}
					iRowCount = prStmt.executeUpdate();
					log.debug("<<<< " + "WebFormDBManager.saveRow ("
							+ getUserLogInfo(userSession)
							+ ") - sMainQueryUpdate for main table OK : "
							+ iRowCount);
					closeQueryObjects(null, prStmt);
					prStmt = null;
				} else {
					log.debug("<<<< "
							+ "WebFormDBManager.saveRow - no MainQueryUpdate");
				}
				// Mise à jour des autres tables listées pour la sauvegarde multiple
				if (StringUtilities.stringToBoolean((String) oWebForm
						.getCustomObjectParams("MULTI_SAVE"), false)) {
					String sTableAlias = null;
					try {
						// Comma-separated aliases, each updated with its own statement; empty
						// entries are skipped, so "A,,B" updates A then B.
						String[] arrTableAlias = StringUtilities.getNString((String) oWebForm
								.getCustomObjectParams("MULTI_SAVE.TABLE_ALIAS.LIST")).split(",");
						for (int i = 0; i < arrTableAlias.length; i++) {
							sTableAlias = arrTableAlias[i];
							if (sTableAlias.equals(""))
								continue;
							String sQueryUpdate = oWebForm.buildUpdate(sTableAlias,
									oWebForm.getBaseRow().getFields(), null);
							log.debug("<<<< " + "WebFormDBManager.saveRow ("
									+ getUserLogInfo(userSession)
									+ ") - sQueryUpdate for [" + sTableAlias
									+ "] : '" + sQueryUpdate + "'");
							prStmt = conn.prepareStatement(sQueryUpdate);
							Iterator itrAlias = oWebForm.getRowFieldsParameter(
									sTableAlias, oWebRow, true).iterator();
							int iIndexField = 1;
							while (itrAlias.hasNext())
								setPreparedStatementValue(prStmt, iIndexField++,
										(Field) itrAlias.next());
							int iAliasRowCount = prStmt.executeUpdate();
							prStmt.close();
							prStmt = null;
							log.debug("<<<< " + "WebFormDBManager.saveRow ("
									+ getUserLogInfo(userSession) + ") - OK for ["
									+ sTableAlias + "] : " + iAliasRowCount);
						}
					} catch (Throwable e) {
						log.error("<<<< " + "WebFormDBManager.saveRow ("
								+ getUserLogInfo(userSession) + ") - ERROR ["
								+ sTableAlias + "] : " + e, e);
						throw new Exception(e);
					}
				}
				// With a caller-supplied connection the row stays MODIFIED unless
				// bStayInModifiedState is true; it is marked UNCHANGED when this method opened and
				// commits the connection itself.
				if (!existeNewConnection || bStayInModifiedState)
					oWebRow.setRowState("UNCHANGED");
				// After a successful save each key field's initial value equals its current value.
				for (int i = 0; i < oWebRow.getPkFields().size(); i++) {
					FieldDB currentPKField = (FieldDB) oWebRow
							.getPkFields().get(i);
					currentPKField.setInitialValue(currentPKField.getValue());
				}
				iRet = 1;
			} else if (oWebRow.getRowState().equals("NEW")
					&& oWebForm instanceof WebForm) {
				// An untouched NEW row is skipped unless bForceSave is set.
				if (!bForceSave && !oWebRow.hasChanged()) {
					return false;
				}
				if (StringUtilities.stringToBoolean((String) oWebForm
						.getCustomObjectParams("SAVE_CHECKED_ROW"), false)) {
					// With SAVE_CHECKED_ROW on, a NEW row is inserted only if SEL is true; a row
					// without a SEL field is still inserted.
					Field oFieldSEL = oWebRow.getField("SEL");
					if (oFieldSEL != null) {
						if (!StringUtilities.stringToBoolean(oFieldSEL
								.getValue())) {
							log.warn("<<<< "
									+ "WebFormDBManager.saveRow("
									+ oWebForm.getID()
									+ ") - NEW ROW but not selected => ignore it");
							return false;
						}
					}
				}
				if (userSession != null && !userSession.hasWebFormAccessRW((HttpServletRequest) ThreadLocalHashtable
								.getInstance().get("request"),
								(WebForm) oWebForm, oWebRow)) {
					oWebRow.restore();
					log.warn("<<<< " + "WebFormDBManager.saveRow("
							+ oWebForm.getID()
							+ ") - hasWebFormAccessRW(row:"
							+ oWebRow.toString() + ") = false");
					((WebForm) oWebForm).setSaveSuccess(false);
					return false;
				}
				if (userSession != null && !userSession.hasWebFormAccessRW(
						(WebForm) oWebForm, oWebRow, conn)) {
					oWebRow.restore();
					log.warn("<<<< " + "WebFormDBManager.saveRow("
							+ oWebForm.getID()
							+ ") - hasWebFormAccessRW(row:"
							+ oWebRow.toString() + ") = false");
					((WebForm) oWebForm).setSaveSuccess(false);
					// -> no exception
					return false;
				}
				insertRow((WebForm) oWebForm, oWebRow, conn);
				if (!existeNewConnection || bStayInModifiedState)
					oWebRow.setRowState("UNCHANGED");
				iRet = 1;
			}
			// BLOB columns are written after the update or insert, matched on one " AND col = ? "
			// per key field; keys ID and CODE give " AND ID = ?  AND CODE = ? ".
			if (iRet == 1 && bContainsBlob) {
				String sQueryPart = "";
				for (int i = 0; i < oWebRow.getPkFields().size(); i++) {
					FieldDB currentPKField = (FieldDB) oWebRow
							.getPkFields().get(i);
					sQueryPart += " AND " + currentPKField.getName()
							+ " = ? ";
				}
				gestTRowBlob((WebForm) oWebForm, oWebRow, conn,
						sQueryPart);
			}
			if (!existeNewConnection) {
				// commit the transaction
				conn.commit();
			}
			return true;
		} catch (Throwable e) {
			log.error("<<<< " + "WebFormDBManager.saveRow("
					+ oWebForm.getID() + ") (" + getUserLogInfo(userSession)
					+ ") - ERROR :" + e.getMessage());
			if (!existeNewConnection)
				rollback(conn, e);
			manageException(e, "saveRow");
		} finally {
			// Nested finally closes an owned connection even if closing the statement throws.
			try {
				closeQueryObjects(null, prStmt);
			} finally {
				if (!existeNewConnection)
					closeConnection(conn);
			}
		}
		return false;
	}

	
	/**
	 * Returns -1 without touching the database when there is no base table or any listed column
	 * cannot be updated; otherwise the count of updated rows, or 0 if manageException returns.
	 */
	public int updateRow(TRow oWebRow, WebForm oWebForm,
			String[] sBaseTableColumns, Connection oConnection)
			throws Exception {
		PreparedStatement prStmt = null;
		int iRet = 0;
		Connection conn = oConnection;
		boolean existeNewConnection = true;
		try {
			if (oWebForm.getVTableName() == null
					|| oWebForm.getVTableName().size() == 0) {
				log.debug("<<<< "
						+ "WebFormDBManager.updateRow - no update - no base table");
				return -1;
			}
			if (oConnection == null) {
				conn = getConnection();
				existeNewConnection = false;
			} else
				existeNewConnection = true;
			String sBaseTableAliasName = oWebForm.getBaseTableAlias();
			// S'assure que les colonnes existent et sont modifiables
			for (String sCurrentColumn : sBaseTableColumns) {
				FieldDB oBaseTableField = (FieldDB) oWebForm.getBaseRow().getField(
						sCurrentColumn);
				if (oBaseTableField == null) {
					log.debug("<<<< "
							+ "WebFormDBManager.updateRow - no update - '"
							+ sCurrentColumn + "' not found !");
					return -1;
				}
				if (oBaseTableField.getName().equals("")) {
					log.debug("<<<< "
							+ "WebFormDBManager.updateRow - no update - '"
							+ sCurrentColumn + "' name is empty");
					return -1;
				}
				if (!oBaseTableField.isUpdateable()) {
					log.debug("<<<< "
							+ "WebFormDBManager.updateRow - no update - '"
							+ sCurrentColumn + "' is not updateable field");
					return -1;
				}
				int iPosition = -1;
				String[] sFieldNameSplit = oBaseTableField.getName().split(
						"\\.");
				if (sFieldNameSplit.length == 2) {
					sBaseTableAliasName = oBaseTableField.getName().split(
							"\\.")[0];
					iPosition = ListUtil.findPosition(oWebForm
							.getVTableAlias(), sBaseTableAliasName, false);
				}
				if (iPosition == -1) {
					log.debug("<<<< "
							+ "WebFormDBManager.updateRow - no update - '"
							+ sCurrentColumn
							+ "' is not updateable expression");
					return -1;
				}
			}

			// The alias taken from the last listed column decides which table is updated.
			String sQueryUpdateMain = oWebForm.buildUpdate(sBaseTableAliasName,
					oWebForm.getBaseRow().getFields(), null, sBaseTableColumns);
			log.debug("<<<< " + "WebFormDBManager.updateRow ("
					+ getUserLogInfo(userSession) + ") - Query : '"
					+ sQueryUpdateMain + "'");
			prStmt = conn.prepareStatement(sQueryUpdateMain);
			int iMainIndexField = 1;
			List vParams = oWebForm.getRowFieldsParameter(oWebRow, true,
					sBaseTableColumns);
			for (Iterator iterator = vParams.iterator(); iterator.hasNext();) {
				Field oParam = (Field) iterator.next();
				setPreparedStatementValue(prStmt, iMainIndexField++, oParam);
			}
			iRet = prStmt.executeUpdate();
			log.debug("<<<< " + "WebFormDBManager.updateRow ("
					+ getUserLogInfo(userSession) + ") => " + iRet);
			if (!existeNewConnection)
				conn.commit();
			return iRet;
		} catch (Throwable e) {
			log.error("<<<< " + "WebFormDBManager.updateRow ("
					+ getUserLogInfo(userSession) + ") - ERROR :"
					+ e.getMessage());
			if (!existeNewConnection)
				rollback(conn, e);
			manageException(e, "updateRow");
		} finally {
			try {
				closeQueryObjects(null, prStmt);
			} finally {
				if (!existeNewConnection)
					closeConnection(conn);
			}
		}
		return 0;
	}

	public void fillForm(WebForm oWebForm) throws Exception {
		fillForm(oWebForm, null);
	}

	/**
	 * Rempli un form
	 * 
	 * @throws Exception
	 */
	public void fillForm(WebForm oWebForm, Connection connection)
			throws Exception {
		log.debug("<<<< " + "WebFormDBManager.fillForm ("
				+ getUserLogInfo(userSession) + ") - Begin ");
		ResultSet rs = null;
		PreparedStatement prstmt = null;
		String sQueryExecuted = null;
		boolean existeNewConnection = true;
		try {
			if (connection == null) {
				connection = getConnection();
				existeNewConnection = false;
			} else
				existeNewConnection = true;
			sQueryExecuted = oWebForm.buildSelect();
			log.debug("<<<< " + "WebFormDBManager.fillForm - query : '"
					+ sQueryExecuted + "'");
			prstmt = connection.prepareStatement(sQueryExecuted);
			int iCptIndex = 0;
			List vObjet = oWebForm.getAllFieldParameters(oWebForm.getRowData());
			for (Iterator iterator = vObjet.iterator(); iterator.hasNext();) {
				Field oField = (Field) iterator.next();
				// Pre-increment binds the first parameter at index 1.
				setPreparedStatementValue(prstmt, ++iCptIndex, oField);
			}
			rs = prstmt.executeQuery();
			if (rs.next()) {
				iCptIndex = 0;
				Field arrF[] = oWebForm.getRowData().getFields();
				// Result columns map to row fields by position, so the select list must follow the
				// field order.
				for (int i = 0; i < arrF.length; i++) {
					iCptIndex++;
					setFieldValueFromResultSet(rs, iCptIndex, arrF[i]);
				}
				oWebForm.setLoadSuccess(true);
			} else {
				oWebForm.setLoadSuccess(false);
			}
			log.debug("<<<< " + "WebFormDBManager.fillForm - OK ("
					+ oWebForm.isLoadSuccess() + ")");
			// The query only reads, so an owned connection is rolled back rather than committed to
			// end its transaction.
			if (!existeNewConnection)
				connection.rollback();
			log.debug("<<<< " + "WebFormDBManager.fillForm - End ");
		} catch (Throwable e) {
			log.error("<<<< " + "WebFormDBManager.fillForm ("
					+ getUserLogInfo(userSession) + ") - Error :"
					+ e.getMessage());
			if (!existeNewConnection)
				rollback(connection, e);
			if (sQueryExecuted != null)
				log.error("<<<< " + "WebFormDBManager.fillForm ("
						+ getUserLogInfo(userSession) + ") - "
						+ sQueryExecuted);
			manageException(e, "fillForm");
		} finally {
			try {
				closeQueryObjects(rs, prstmt);
			} finally {
				if (!existeNewConnection)
					closeConnection(connection);
			}
		}
	}

	public int saveForm(Form oForm) throws Exception {
		return saveForm(oForm, (Connection) null);
	}

	public int saveForm(Form oForm, Connection connection) throws Exception {
		return saveForm(oForm, null, null, connection);
	}

}
