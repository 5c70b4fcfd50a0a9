package org.project.trunks.webform;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Savepoint;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jxl.Cell;
import jxl.DateCell;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.connection.WebFormDBManager;
import org.project.trunks.crypto.CryptoManager;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldDB;
import org.project.trunks.data.FieldKind;
import org.project.trunks.data.FieldType;
import org.project.trunks.data.WebFieldHelper;
import org.project.trunks.exceptions.FormatException;
import org.project.trunks.user.GenericUserSession;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.LabelValueBean;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.xml.XmlObject;

/**
 * Liste editable (grille) : saisie dans les lignes, footer ou popup d'ajout, ajout en memoire,
 * suppression physique ou logique, import Excel.
 * <br>
 * Les valeurs d'une ligne arrivent dans les parametres <code>ID_LISTE.ID_CHAMP@@nrRow</code>
 * (nrRow = index de la ligne dans la table, -1 pour la ligne d'ajout) ; le parametre
 * <code>ID_LISTE.UUID@@nrRow</code>, s'il est present, doit porter l'UUID de la ligne.
 */
public class EditList extends StandardList
{
	private static Log log = LogFactory.getLog(EditList.class);

	/** Formats essayes a l'import Excel pour une date donnee en texte (apres celui du champ) */
	private static final String[] IMPORT_DATE_FORMATS = {"dd/MM/yy HH:mm:ss", "dd/MM/yy HH:mm", "dd/MM/yy", "dd-MM-yy", "dd.MM.yy", "yy-MM-dd HH:mm:ss", "yy-MM-dd"};

	/**
	 * Ligne du footer (ou de la popup) d'ajout, creee a la demande par getRowForAdd et remise a
	 * null apres un ajout reussi.
	 */
	protected TRow rowForAdd;

	public EditList()
	{
		super();
	}
	public EditList(XmlObject xo, HttpServletRequest request)
	{
		super(xo, request);
	}
	public EditList(XmlObject xo, HttpServletRequest request, String directory)
	{
		super(xo, request, directory);
	}
	public EditList(XmlObject xo, HttpServletRequest request, String directory, WebFormOptions opts)
	{
		super(xo, request, directory, opts);
	}

	public void finalize() throws java.lang.Throwable
	{
		rowForAdd = null;
		super.finalize();
	}

	/**
	 * Remise a zero avant une nouvelle ouverture (detail) : messages, tri, selection, page et
	 * ligne d'ajout.
	 */
	public void reInit()
	{
		errorMessage = "";
		infoMessage = null;
		sortExpression = null;
		ascending = true;
		selectedIndex = -1;
		currentPageIndex = 0;
		rowForAdd = null;
	}

	//--------------------------------------------------o
	//
	// Lecture de la requete.
	//
	//-------------------------------------------------->
	/**
	 * Met a jour les lignes de la page courante (toutes sans paging) avec les valeurs de la
	 * requete, puis les details inclus en RW. Une ligne dont l'UUID envoye ne correspond plus est
	 * ignoree (message MSG_SESSION_MISMATCH).
	 *
	 * @return true si un champ gerant le changement de page (GEST_PAGE_CHANGED) a change
	 */
	public boolean setAllFieldsValue(HttpServletRequest request) throws Exception
	{
		log.debug("<<<<< EditList(" + ID + ").setAllFieldsValue...");
		GenericUserSession session = SessionManager.getInstance().getSession(request);
		RequestManager rm = new RequestManager(request);
		errorMessage = "";
		boolean bSomethingHasChanged = false;

		List<TRow> vRow = getTTable().getVRow();
		int first = 0;
		int last = vRow.size();
		if (hasPaging && pageSize > 0)
		{
			first = currentPageIndex * pageSize;
			last = Math.min(first + pageSize, last);
		}
		for (int i = first; i < last; i++)
		{
			TRow row = vRow.get(i);
			if (!isSameRow(row, i, rm, session))
				continue;
			if (session != null && !session.hasWebFormAccessRW(request, this, row))
				continue;
			if (setRowFieldsValue(row, i, rm, session, request))
				bSomethingHasChanged = true;
		}

		for (int i = 0; i < vDetailsID.size(); i++)
		{
			Detail detail = hsDetails.get(vDetailsID.get(i));
			if (detail != null && detail.isIncluded() && detail.isDetailRW() && (session == null || session.hasWebFormAccessRW(request, detail)))
				detail.setAllFieldsValue(request);
		}
		return bSomethingHasChanged;
	}

	/**
	 * Lecture des valeurs d'une ligne (nrRow = -1 pour la ligne d'ajout). Seuls les champs de
	 * saisie visibles, actifs et accessibles en ecriture sont lus ; un champ MULTIPLE garde toutes
	 * ses valeurs (Field.getValues). MULTIPLE, SEQ et GEST_PAGE_CHANGED sont lus sur la ligne de
	 * base : Field.copyProperties ne les copie pas.
	 */
	protected boolean setRowFieldsValue(TRow row, int nrRow, RequestManager rm, IGenericUserSession session, HttpServletRequest request)
	{
		boolean bChanged = false;
		String paramName = "???";
		for (int i = 0; i < row.getFields().length; i++)
		{
			Field field = row.getField(i);
			Field baseField = getBaseRow().getField(i);
			try
			{
				if (!field.isVisible() || field.isDisabled() || !field.isVisible(this, row))
					continue;
				if (nrRow == -1 && !field.isVisible_add())
					continue;
				if (!field.isInputField() && !field.getKind().equals(FieldKind.FILE))
					continue;
				if (session != null && !session.hasWebFormAccessRW(request, this, row, field))
					continue;

				paramName = ID + "." + field.getID() + "@@" + nrRow;
				field.setPreviousValue(field.getValue());
				String value;
				if (isMultiple(baseField))
				{
					String[] values = rm.getParameterValues(paramName);
					field.setValues(values);
					if (values == null || values.length == 0)
						value = "";
					else if (baseField.getMultiple().equals("custom"))
						value = StringUtilities.stringArrayToString(values);
					else
						value = values[0];
				}
				else if (field.getKind().equals(FieldKind.SELECT) && field.isAutoComplete() && !field.isForceMatch())
					value = rm.getParameter("entry_" + paramName);
				else if (field.getKind().equals(FieldKind.FILE))
				{
					// Fichier (ou BLOB) : nom du fichier envoye, sinon la valeur cachee hFile_, sinon inchange
					FileItem fileItem = rm.getFileItem(paramName);
					value = field.getValue();
					if (fileItem != null)
					{
						value = field.isKeepCompletePath_file() ? fileItem.getName() : getFilenameForFileField(fileItem, paramName);
						if (StringUtilities.getNString(value).equals(""))
							value = StringUtilities.getNString(rm.getParameter("hFile_" + paramName));
						else
							field.setFileItem(fileItem);
					}
				}
				else
					value = rm.getParameter(paramName);

				String saveEncryptMode = StringUtilities.getNString((String) field.getCustomObjectParams("SAVE_ENCRYPT_MODE"));
				if (field.getKind().equals(FieldKind.PASSWORD) && value != null && !saveEncryptMode.equals("") && !value.equals(field.getValue()))
					value = CryptoManager.encrypt(saveEncryptMode, value);

				if (field.setFieldValue(value) && baseField.isGestPageChanged())
				{
					row.setModifiedState();
					row.setHasChanged(true);
					bChanged = true;
				}
			}
			catch (FormatException e)
			{
				log.error("EditList.setRowFieldsValue [" + paramName + "] - FORMAT_EXCEPTION : '" + e.getMessage() + "'");
				String message = session == null ? e.getMessage()
						: StringUtilities.replaceParametersInExpression(session.getTranslation("MSG_FORM_INVALID_FORMAT"), new String[] {field.getLabel(), e.getFormat(), e.getValue()});
				addErrorMessage("'" + message + "'");
			}
			catch (Exception e)
			{
				log.error("EditList.setRowFieldsValue [" + paramName + "] - EXCEPTION : '" + e.getMessage() + "'", e);
				addErrorMessage("'" + e.getMessage() + "'");
			}
			paramName = "???";
		}
		return bChanged;
	}

	/**
	 * Le champ accepte plusieurs valeurs : MULTIPLE='TRUE' (une ligne ajoutee par valeur) ou
	 * MULTIPLE='CUSTOM' (une seule ligne, valeurs dans Field.getValues).
	 */
	private static boolean isMultiple(Field field)
	{
		String multiple = StringUtilities.getNString(field.getMultiple());
		return multiple.equals("custom") || StringUtilities.stringToBoolean(multiple);
	}

	/**
	 * Controle de l'UUID envoye pour la ligne : la page doit montrer la meme ligne que la table.
	 */
	private boolean isSameRow(TRow row, int nrRow, RequestManager rm, IGenericUserSession session)
	{
		String uuid = rm.getParameter(ID + ".UUID@@" + nrRow);
		if (uuid == null || uuid.equals(StringUtilities.getNString(row.getUUID())))
			return true;
		log.warn("<<<<< EditList(" + ID + ") - row[" + nrRow + "] UUID '" + uuid + "' <> '" + row.getUUID() + "'");
		errorMessage = session == null ? "MSG_SESSION_MISMATCH" : session.getTranslation("MSG_SESSION_MISMATCH");
		return false;
	}

	/**
	 * Ligne designee par le parametre NR_ROW (et son UUID), null si elle n'existe pas.
	 */
	private TRow getRequestedRow(HttpServletRequest request, IGenericUserSession session) throws Exception
	{
		RequestManager rm = new RequestManager(request);
		int nrRow = StringUtilities.stringToInt(rm.getParameter("NR_ROW"), -1);
		if (nrRow < 0 || nrRow >= getTTable().getVRow().size())
		{
			errorMessage = "Row [" + rm.getParameter("NR_ROW") + "] not found";
			return null;
		}
		TRow row = getTTable().getVRow().get(nrRow);
		return isSameRow(row, nrRow, rm, session) ? row : null;
	}

	private void addErrorMessage(String message)
	{
		if (!StringUtilities.getNString(errorMessage).equals(""))
			errorMessage += "\n";
		errorMessage = StringUtilities.getNString(errorMessage) + message;
	}

	private static String translate(IGenericUserSession session, String message)
	{
		return session == null ? message : session.getTranslation(message);
	}

	//--------------------------------------------------o
	//
	// Nouvelles lignes.
	//
	//-------------------------------------------------->
	/**
	 * Nouvelle ligne (etat NEW) : copie de la ligne de base avec les valeurs par defaut
	 * (#DBP# evalue).
	 */
	protected TRow createNewRow() throws Exception
	{
		TRow row = getTTable().duplicateBaseRow();
		for (int i = 0; i < row.getFields().length; i++)
		{
			Field field = row.getField(i);
			String defaultValue = StringUtilities.getNString(field.getDefaultValue());
			if (defaultValue.startsWith("#DBP#"))
				field.setValue(getDatabaseExpressionValue(defaultValue, row));
			else if (StringUtilities.getNString(field.getValue()).equals("") && !defaultValue.startsWith("#DB#"))
				field.setValue(defaultValue);
			field.setInitialValue(field.getValue());
			field.setPreviousValue(field.getValue());
		}
		row.setRowState(TRowState.NEW);
		row.setUUID(DateUtil.getInstance().getUniqueTime());
		return row;
	}

	/**
	 * Ligne d'ajout (footer ou popup), creee si besoin.
	 */
	public TRow getRowForAdd() throws Exception
	{
		if (rowForAdd == null)
			rowForAdd = createNewRow();
		return rowForAdd;
	}

	/**
	 * Ajout direct en memoire (ADD_MEMORY) d'une nouvelle ligne en fin de table ; elle sera
	 * inseree a la sauvegarde. La page courante passe sur la nouvelle ligne.
	 */
	public void addMemory(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		TRow row = createNewRow();
		getTTable().getVRow().add(row);
		if (allRowsBeforeFilter != null)
			allRowsBeforeFilter.add(row);
		int index = getTTable().getVRow().size() - 1;
		row.setNrRow(index);
		setPageIndexForRowIndex(index);
		log.debug("<<<<< EditList(" + ID + ").addMemory - row[" + index + "] added");
	}

	/**
	 * Ajout de la ligne d'ajout lue dans la requete : une ligne par valeur d'un champ
	 * MULTIPLE='TRUE', les champs SEQ='TRUE' etant vides dans chaque ligne (la sequence ou la base
	 * les remplit).
	 *
	 * @return la liste des cles primaires (List de Field) des lignes ajoutees, vide en cas
	 *         d'erreur (errorMessage)
	 */
	public List add(HttpServletRequest request) throws Exception
	{
		errorMessage = "";
		IGenericUserSession session = SessionManager.getInstance().getSession(request);
		TRow addRow = getRowForAdd();
		setRowFieldsValue(addRow, -1, new RequestManager(request), session, request);
		if (!StringUtilities.getNString(errorMessage).equals(""))
			return new ArrayList();

		List<TRow> vRowToAdd = new ArrayList<TRow>();
		Field[] baseFields = getBaseRow().getFields();
		Field multipleField = null;
		for (int i = 0; i < baseFields.length; i++)
		{
			Field field = addRow.getField(i);
			if (isMultiple(baseFields[i]) && !baseFields[i].getMultiple().equals("custom") && field.getValues() != null && field.getValues().size() > 1)
				multipleField = field;
		}
		if (multipleField == null)
			vRowToAdd.add(addRow);
		else
		{
			for (String value : multipleField.getValues())
			{
				TRow row = TRow.clone(addRow);
				row.setRowState(TRowState.NEW);
				row.getField(multipleField.getID()).setValue(value);
				for (int i = 0; i < baseFields.length; i++)
				{
					if (baseFields[i].isSeq())
					{
						row.getField(i).setValue("");
						row.getField(i).setInitialValue("");
					}
				}
				vRowToAdd.add(row);
			}
		}
		return insertRows(vRowToAdd, request, session);
	}

	/**
	 * Ajout de la seule ligne d'ajout (getRowForAdd).
	 *
	 * @param bRefreshFromRequest lire d'abord la ligne d'ajout dans la requete
	 * @return les champs de la cle primaire de la ligne ajoutee, vide en cas d'erreur
	 *         (errorMessage)
	 */
	public List add(HttpServletRequest request, boolean bRefreshFromRequest) throws Exception
	{
		errorMessage = "";
		IGenericUserSession session = SessionManager.getInstance().getSession(request);
		TRow addRow = getRowForAdd();
		if (bRefreshFromRequest)
			setRowFieldsValue(addRow, -1, new RequestManager(request), session, request);
		if (!StringUtilities.getNString(errorMessage).equals(""))
			return new ArrayList();
		List vPks = insertRows(Collections.singletonList(addRow), request, session);
		return vPks.size() == 0 ? vPks : (List) vPks.get(0);
	}

	/**
	 * Insertion des lignes dans une transaction propre (en memoire pour une liste sans table) ;
	 * la ligne d'ajout est remise a null si une ligne a ete ajoutee.
	 *
	 * @return la liste des cles primaires des lignes ajoutees, vide en cas d'erreur
	 */
	private List insertRows(List<TRow> vRowToAdd, HttpServletRequest request, IGenericUserSession session) throws Exception
	{
		log.debug("<<<<< EditList(" + ID + ").insertRows - " + vRowToAdd.size() + " row(s)");
		List vPks = new ArrayList();
		WebFormDBManager dbm = new WebFormDBManager(connect_id, session == null ? "" : session.getLanguage(), ID, session);
		Connection connection = null;
		try
		{
			connection = dbm.getConnection();
			for (TRow row : vRowToAdd)
			{
				row.setHasChanged(true);
				if (!preSave(true, row, request, connection))
					continue;
				if (getVTableName().size() == 0)
				{
					getTTable().getVRow().add(row);
					if (allRowsBeforeFilter != null)
						allRowsBeforeFilter.add(row);
				}
				else
					dbm.insertRow(this, row, connection);
				postSave(true, row, request, connection);
				vPks.add(row.getPkFields());
				rowWhichHasJustBeenSaved = row;
			}
			dbm.commit(connection);
			if (vPks.size() > 0)
				rowForAdd = null;
		}
		catch (Exception e)
		{
			log.error("EditList(" + ID + ").insertRows - EXCEPTION : '" + e.getMessage() + "'", e);
			dbm.rollback(connection, e);
			errorMessage = translate(session, StringUtilities.getEString(e.getMessage(), "."));
			vPks.clear();
		}
		finally
		{
			dbm.closeConnection(connection);
		}
		return vPks;
	}

	//--------------------------------------------------o
	//
	// Sauvegarde en base.
	//
	//-------------------------------------------------->
	public boolean save(HttpServletRequest request) throws Exception
	{
		return save(request, true, null);
	}

	/**
	 * Sauvegarde des lignes modifiees et nouvelles (et des details inclus de la ligne
	 * selectionnee). Sans connexion fournie, la transaction est geree ici : apres le commit les
	 * lignes repassent a UNCHANGED (ou la liste est rechargee si RELOAD_AFTER_SAVE).
	 *
	 * @return false en cas d'erreur (errorMessage)
	 */
	public boolean save(HttpServletRequest request, boolean bRefreshFromRequest, Connection connection) throws Exception
	{
		log.debug("<<<<< EditList(" + ID + ").save...");
		IGenericUserSession session = SessionManager.getInstance().getSession(request);
		WebFormDBManager dbm = new WebFormDBManager(connect_id, session == null ? "" : session.getLanguage(), ID, session);
		boolean bIsTransaction = false;
		errorMessage = "";
		try
		{
			if (bRefreshFromRequest)
				setAllFieldsValue(request);
			if (!StringUtilities.getNString(errorMessage).equals(""))
				return false;

			if (connection == null)
			{
				connection = dbm.getConnection();
				bIsTransaction = true;
			}
			saveToDB(request, connection);

			if (bIsTransaction)
			{
				dbm.commit(connection);
				boolean bSaveNewRowNotChanged = StringUtilities.stringToBoolean((String) getCustomObjectParams("SAVE_NEW_ROW_NOT_CHANGED"), true);
				for (TRow row : getTTable().getVRow())
				{
					if (!row.getRowState().equals(TRowState.NEW) || row.hasChanged() || bSaveNewRowNotChanged)
						row.setRowState(TRowState.UNCHANGED);
				}
				postSaveDetailsToDB(connection);
				if (bReloadAfterSave)
					loadFromDB(true);
			}
			return true;
		}
		catch (Exception e)
		{
			log.error("EditList(" + ID + ").save - EXCEPTION : '" + e.getMessage() + "'", e);
			if (bIsTransaction)
				dbm.rollback(connection, e);
			errorMessage = translate(session, StringUtilities.getEString(e.getMessage(), "."));
			return false;
		}
		finally
		{
			if (bIsTransaction)
				dbm.closeConnection(connection);
		}
	}

	/**
	 * Sauvegarde sur la connexion donnee, sans commit (details inclus d'un Form, CompleteForm) :
	 * lignes NEW et MODIFIED, details inclus de la ligne selectionnee, puis postSaveToDB. Les
	 * lignes gardent leur etat. Une erreur est levee.
	 */
	public void saveToDB(HttpServletRequest request, Connection connection) throws Exception
	{
		log.debug("<<<<< EditList(" + ID + ").saveToDB...");
		setSaveSuccess(true);
		saveRows(getTTable().getVRow(), request, connection);
		TRow selectedRow = getSelectedTRow();
		if (selectedRow != null)
			saveDetailsToDB(selectedRow, connection);
		postSaveToDB(request, connection);
	}

	/**
	 * Sauvegarde (WebFormDBManager.saveRow) des lignes NEW ou MODIFIED. Une ligne NEW non modifiee
	 * n'est inseree que si SAVE_NEW_ROW_NOT_CHANGED (Y par defaut) ; preSave peut ecarter une
	 * ligne.
	 */
	protected void saveRows(List<TRow> vRow, HttpServletRequest request, Connection connection) throws Exception
	{
		IGenericUserSession session = SessionManager.getInstance().getSession(request);
		WebFormDBManager dbm = new WebFormDBManager(connect_id, session == null ? "" : session.getLanguage(), ID, session);
		boolean bSaveNewRowNotChanged = StringUtilities.stringToBoolean((String) getCustomObjectParams("SAVE_NEW_ROW_NOT_CHANGED"), true);
		String queryUpdate = null;
		for (TRow row : vRow)
		{
			boolean bNewRow = row.getRowState().equals(TRowState.NEW);
			if (!bNewRow && !row.getRowState().equals(TRowState.MODIFIED))
				continue;
			if (bNewRow && !row.hasChanged() && !bSaveNewRowNotChanged)
				continue;
			if (!preSave(bNewRow, row, request, connection))
				continue;
			// La requete de mise a jour n'est construite qu'a la premiere ligne modifiee
			if (!bNewRow && queryUpdate == null)
				queryUpdate = buildUpdate(getBaseRow().getFields(), "");
			if (!dbm.saveRow(row, session, this, bNewRow ? "" : queryUpdate, null, false, bSaveNewRowNotChanged, connection))
				continue;
			if (!bNewRow)
			{
				for (Field field : row.getFields())
					dbm.saveFieldFileAs(field, row, this, connection);
			}
			postSave(bNewRow, row, request, connection);
			rowWhichHasJustBeenSaved = row;
		}
	}

	/**
	 * Traitement specifique avant la sauvegarde d'une ligne (aussi appele par
	 * WebFormDBManager.mergeData).
	 *
	 * @return false pour ne pas sauver la ligne
	 */
	public boolean preSave(boolean bNewRow, TRow row, HttpServletRequest request, Connection connection) throws Exception
	{
		return true;
	}

	/**
	 * Traitement specifique apres la sauvegarde d'une ligne (aussi appele par
	 * WebFormDBManager.mergeData).
	 */
	public void postSave(boolean bNewRow, TRow row, HttpServletRequest request, Connection connection) throws Exception
	{
	}

	//--------------------------------------------------o
	//
	// Suppression.
	//
	//-------------------------------------------------->
	/**
	 * Suppression de la ligne NR_ROW dans une transaction propre. Une ligne NEW est seulement
	 * retiree de la table. En suppression logique (LOGICAL_DELETE), les cles etrangeres sont
	 * d'abord controlees par une suppression physique annulee aussitot, puis les champs DELETEABLE
	 * sont mis a jour ; sinon les details sont supprimes (WebForm.deleteDetails) avant la ligne.
	 *
	 * @return le nombre de lignes supprimees (0 en cas d'erreur : errorMessage)
	 */
	public int delete(HttpServletRequest request) throws Exception
	{
		errorMessage = "";
		GenericUserSession session = SessionManager.getInstance().getSession(request);
		TRow row = getRequestedRow(request, session);
		if (row == null)
			return 0;
		log.debug("<<<<< EditList(" + ID + ").delete - row : " + row.pkFieldsToString());

		if (row.getRowState().equals(TRowState.NEW))
		{
			removeRow(row);
			return 1;
		}

		WebFormDBManager dbm = new WebFormDBManager(connect_id, session == null ? "" : session.getLanguage(), ID, session);
		Connection connection = null;
		int nbDeleted = 0;
		try
		{
			connection = dbm.getConnection();
			preDelete(row, request, connection);
			if (isLogicalDelete())
			{
				Savepoint savepoint = connection.setSavepoint();
				try
				{
					dbm.deleteRow(this, row, connection);
				}
				finally
				{
					connection.rollback(savepoint);
				}
				setLogicalDeleteValues(row, session);
				nbDeleted = dbm.logicalDeleteRow(this, row, connection);
			}
			else
			{
				// deleteDetails prend les cles etrangeres dans les lignes chargees des details inclus
				for (int i = 0; i < vDetailsID.size(); i++)
				{
					Detail detail = hsDetails.get(vDetailsID.get(i));
					if (detail != null && detail.isIncluded())
						detail.loadFromDB(row, connection);
				}
				deleteDetails(request, connection, Field.listToArray(row.getPkFields()));
				nbDeleted = dbm.deleteRow(this, row, connection);
			}
			postDelete(row, request, connection);
			dbm.commit(connection);
		}
		catch (Exception e)
		{
			log.error("EditList(" + ID + ").delete - EXCEPTION : '" + e.getMessage() + "'", e);
			dbm.rollback(connection, e);
			for (Field field : row.getFields())
			{
				if (isDeleteable(field))
					field.setValue(field.getInitialValue());
			}
			errorMessage = translate(session, StringUtilities.getEString(e.getMessage(), "."));
			return 0;
		}
		finally
		{
			dbm.closeConnection(connection);
		}

		if (isLogicalDelete())
		{
			for (Field field : row.getFields())
			{
				if (isDeleteable(field))
					field.setInitialValue(field.getValue());
			}
		}
		else if (nbDeleted > 0)
			removeRow(row);
		return nbDeleted;
	}

	private void removeRow(TRow row)
	{
		getTTable().getVRow().remove(row);
		if (allRowsBeforeFilter != null)
			allRowsBeforeFilter.remove(row);
	}

	/**
	 * Valeurs d'une suppression logique : un champ DELETEABLE ni insertable ni modifiable (marque
	 * de suppression) prend sa FORCED_VALUE (#SYSDATE#, #ID_USER#... remplaces), a defaut la
	 * valeur vraie ; un autre champ DELETEABLE booleen prend la valeur fausse.
	 * WebFormDBManager.logicalUndeleteRow fait l'inverse.
	 */
	private void setLogicalDeleteValues(TRow row, IGenericUserSession session)
	{
		WebFieldHelper helper = new WebFieldHelper(session);
		for (Field field : row.getFields())
		{
			if (!isDeleteable(field))
				continue;
			if (!field.isInsertable() && !field.isUpdateable())
			{
				String forcedValue = StringUtilities.getNString(field.getForcedValue());
				field.setValue(forcedValue.equals("") ? field.getVALUE_TRUE() : helper.replaceValue(forcedValue, forcedValue, "VALUE", field));
			}
			else if (isBoolean(field))
				field.setValue(field.getVALUE_FALSE());
		}
	}

	/**
	 * DELETEABLE est lu sur la ligne de base, comme WebFormDBManager.logicalDeleteRow : les champs
	 * des lignes sont des copies sans ce flag (Field.copyProperties).
	 */
	private boolean isDeleteable(Field field)
	{
		Field baseField = getBaseRow().getField(field.getID());
		return baseField != null && baseField.isDeleteable();
	}

	private static boolean isBoolean(Field field)
	{
		return field.getKind().isBooleanKind() || field.getType().equals(FieldType.BOOLEAN);
	}

	/**
	 * Une ligne supprimee logiquement peut etre restauree : un champ DELETEABLE ni insertable ni
	 * modifiable (marque de suppression) est renseigne (vrai pour un booleen). Les champs
	 * DELETEABLE insertables ou modifiables sont ignores.
	 */
	public boolean rowCanBeUndeleted(TRow row)
	{
		for (Field field : row.getFields())
		{
			if (!isDeleteable(field) || field.isInsertable() || field.isUpdateable())
				continue;
			if (isBoolean(field) ? StringUtilities.stringToBoolean(field.getValue()) : !StringUtilities.getNString(field.getValue()).equals(""))
				return true;
		}
		return false;
	}

	/**
	 * Restauration de la ligne NR_ROW supprimee logiquement (WebFormDBManager.logicalUndeleteRow).
	 *
	 * @return le nombre de lignes restaurees (0 en cas d'erreur : errorMessage)
	 */
	public int undelete(HttpServletRequest request) throws Exception
	{
		errorMessage = "";
		GenericUserSession session = SessionManager.getInstance().getSession(request);
		TRow row = getRequestedRow(request, session);
		if (row == null || !rowCanBeUndeleted(row))
			return 0;
		log.debug("<<<<< EditList(" + ID + ").undelete - row : " + row.pkFieldsToString());

		WebFormDBManager dbm = new WebFormDBManager(connect_id, session == null ? "" : session.getLanguage(), ID, session);
		Connection connection = null;
		try
		{
			connection = dbm.getConnection();
			int nbUndeleted = dbm.logicalUndeleteRow(this, row, connection);
			dbm.commit(connection);
			return nbUndeleted;
		}
		catch (Exception e)
		{
			log.error("EditList(" + ID + ").undelete - EXCEPTION : '" + e.getMessage() + "'", e);
			dbm.rollback(connection, e);
			errorMessage = translate(session, StringUtilities.getEString(e.getMessage(), "."));
			return 0;
		}
		finally
		{
			dbm.closeConnection(connection);
		}
	}

	//--------------------------------------------------o
	//
	// Listes de valeurs.
	//
	//-------------------------------------------------->
	/**
	 * Recharge les listes de valeurs des champs SELECT de la ligne de base.
	 */
	public void reloadListOfValuesForSELECTField() throws Exception
	{
		for (Field field : getBaseRow().getFields())
		{
			if (field.getKind().equals(FieldKind.SELECT))
				field.setVValue(((FieldDB) field).loadValues());
		}
	}

	//--------------------------------------------------o
	//
	// Import Excel.
	//
	//-------------------------------------------------->
	/**
	 * Import du fichier Excel envoye dans le parametre ID.IMPORT_XLS. La premiere ligne de la
	 * premiere feuille nomme les colonnes (libelle d'impression, libelle ou ID du champ, comme
	 * l'export Excel) ; chaque ligne suivante est un enregistrement : une ligne dont la cle
	 * primaire est dans la liste la met a jour, les autres sont inserees. Dates en plusieurs
	 * formats, nombres controles, "X" pour vrai, libelles des listes de valeurs. En cas d'erreur
	 * rien n'est importe (errorMessage).
	 *
	 * @return true si des lignes ont ete importees
	 */
	public boolean importXLS(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		log.debug("<<<<< EditList(" + ID + ").importXLS...");
		errorMessage = "";
		GenericUserSession session = SessionManager.getInstance().getSession(request);
		FileItem fileItem = new RequestManager(request).getFileItem(ID + ".IMPORT_XLS");
		if (fileItem == null || fileItem.getSize() == 0)
		{
			errorMessage = session == null ? "No file to import" : session.getTranslation("MSG_IMPORT_XLS_NO_FILE", "No file to import");
			return false;
		}

		Field[] baseFields = getBaseRow().getFields();
		List<TRow> vRowToSave = new ArrayList<TRow>();
		Workbook workbook = null;
		InputStream inputStream = null;
		try
		{
			inputStream = fileItem.getInputStream();
			workbook = Workbook.getWorkbook(inputStream);
			Sheet sheet = workbook.getSheet(0);

			int[] columnField = new int[sheet.getColumns()];
			for (int c = 0; c < columnField.length; c++)
			{
				String header = sheet.getCell(c, 0).getContents().trim();
				columnField[c] = -1;
				for (int i = 0; i < baseFields.length && columnField[c] == -1 && !header.equals(""); i++)
				{
					if (header.equalsIgnoreCase(StringUtilities.getNString(baseFields[i].getPrintLabel()).trim())
							|| header.equalsIgnoreCase(StringUtilities.getNString(baseFields[i].getLabel()).trim())
							|| header.equalsIgnoreCase(baseFields[i].getID()))
						columnField[c] = i;
				}
			}

			for (int r = 1; r < sheet.getRows(); r++)
			{
				String[] values = new String[baseFields.length];
				boolean bEmptyLine = true;
				for (int c = 0; c < columnField.length; c++)
				{
					if (columnField[c] == -1)
						continue;
					Field baseField = baseFields[columnField[c]];
					try
					{
						values[columnField[c]] = getImportValue(sheet.getCell(c, r), baseField);
						if (!values[columnField[c]].equals(""))
							bEmptyLine = false;
					}
					catch (FormatException e)
					{
						String message = session == null ? e.getMessage()
								: StringUtilities.replaceParametersInExpression(session.getTranslation("MSG_FORM_INVALID_FORMAT"), new String[] {baseField.getLabel(), e.getFormat(), e.getValue()});
						addErrorMessage("[" + (r + 1) + "] '" + message + "'");
					}
				}
				if (bEmptyLine)
					continue;

				TRow row = createNewRow();
				setImportValues(row, values, false);
				TRow existingRow = row.getPkFields().size() > 0 && row.hasAllPkFieldValues() ? getTTable().find(row.getPkFields()) : null;
				if (existingRow != null)
				{
					row = TRow.clone(existingRow);
					setImportValues(row, values, true);
					row.setRowState(TRowState.MODIFIED);
				}
				row.setHasChanged(true);
				vRowToSave.add(row);
			}
		}
		catch (Exception e)
		{
			log.error("EditList(" + ID + ").importXLS - read EXCEPTION : '" + e.getMessage() + "'", e);
			addErrorMessage(translate(session, StringUtilities.getEString(e.getMessage(), ".")));
		}
		finally
		{
			if (workbook != null)
				workbook.close();
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (Exception e)
				{
					log.warn("EditList(" + ID + ").importXLS - close EXCEPTION : '" + e.getMessage() + "'");
				}
			}
		}

		if (!StringUtilities.getNString(errorMessage).equals("") || vRowToSave.size() == 0)
			return false;

		WebFormDBManager dbm = new WebFormDBManager(connect_id, session == null ? "" : session.getLanguage(), ID, session);
		Connection connection = null;
		try
		{
			connection = dbm.getConnection();
			saveRows(vRowToSave, request, connection);
			dbm.commit(connection);
			log.debug("<<<<< EditList(" + ID + ").importXLS - " + vRowToSave.size() + " rows imported");
			return true;
		}
		catch (Exception e)
		{
			log.error("EditList(" + ID + ").importXLS - EXCEPTION : '" + e.getMessage() + "'", e);
			dbm.rollback(connection, e);
			errorMessage = translate(session, StringUtilities.getEString(e.getMessage(), "."));
			return false;
		}
		finally
		{
			dbm.closeConnection(connection);
		}
	}

	/**
	 * Valeurs importees (null : colonne absente) ; une cellule vide ne remplace la valeur que
	 * d'une ligne existante.
	 */
	private static void setImportValues(TRow row, String[] values, boolean bExistingRow)
	{
		for (int i = 0; i < values.length; i++)
		{
			if (values[i] != null && (bExistingRow || !values[i].equals("")))
				row.getField(i).setValue(values[i]);
		}
	}

	/**
	 * Valeur d'une cellule pour le champ, au format de la table.
	 */
	private String getImportValue(Cell cell, Field baseField) throws FormatException
	{
		FieldType type = baseField.getType();
		if (cell instanceof DateCell)
		{
			SimpleDateFormat formatter = new SimpleDateFormat(baseField.getFormatDate());
			formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
			return formatter.format(((DateCell) cell).getDate());
		}
		String value = cell.getContents().trim();
		if (cell instanceof NumberCell)
		{
			BigDecimal number = BigDecimal.valueOf(((NumberCell) cell).getValue());
			value = number.stripTrailingZeros().toPlainString();
		}
		if (value.equals(""))
			return "";

		if (isBoolean(baseField))
			return value.equalsIgnoreCase("X") || StringUtilities.stringToBoolean(value) ? baseField.getVALUE_TRUE() : baseField.getVALUE_FALSE();

		List<LabelValueBean> lov = baseField.getVValue();
		if (lov != null)
		{
			for (LabelValueBean lvb : lov)
			{
				if (value.equalsIgnoreCase(StringUtilities.getNString(lvb.getLabel()).trim()))
					return lvb.getValue();
			}
		}

		if (type.equals(FieldType.DATE))
		{
			String format = baseField.getFormatDate();
			String[] formats = new String[IMPORT_DATE_FORMATS.length + 1];
			formats[0] = format;
			System.arraycopy(IMPORT_DATE_FORMATS, 0, formats, 1, IMPORT_DATE_FORMATS.length);
			for (String f : formats)
			{
				try
				{
					return new SimpleDateFormat(format).format(DateUtil.stringToDate(value, f));
				}
				catch (Exception e)
				{
					// format suivant
				}
			}
			throw new FormatException("[" + value + "] is not a valid date", "DATE", value, format);
		}
		if (type.equals(FieldType.INTEGER) || type.equals(FieldType.NUMBER))
		{
			String number = value.replaceAll("[\\s\u00a0]", "").replace(',', '.');
			try
			{
				BigDecimal bd = new BigDecimal(number);
				if (type.equals(FieldType.INTEGER))
					return bd.toBigIntegerExact().toString();
				return bd.toPlainString();
			}
			catch (Exception e)
			{
				throw new FormatException("[" + value + "] is not a valid number", type.getDescription(), value, type.getDescription());
			}
		}
		return value;
	}
}
