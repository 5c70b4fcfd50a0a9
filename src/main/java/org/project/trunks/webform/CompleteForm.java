package org.project.trunks.webform;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.connection.WebFormDBManager;
import org.project.trunks.crypto.CryptoManager;
import org.project.trunks.data.Field;
import org.project.trunks.data.RetrieveField;
import org.project.trunks.data.WebFieldHelper;
import org.project.trunks.factory.DataObjectFactory;
import org.project.trunks.filter.ThreadLocalHashtable;
import org.project.trunks.generation.GenXml;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.dto.TComplexFormDataDTO;
import org.project.trunks.webform.dto.TFieldDTO;
import org.project.trunks.webform.dto.TFormDataDTO;
import org.project.trunks.webform.dto.THelperDTO;
import org.project.trunks.webform.dto.TListDataDTO;
import org.project.trunks.webform.dto.TRowDTO;
import org.project.trunks.xml.XmlObject;

import com.google.gson.Gson;

/**
 * Formulaire complet : plusieurs webforms (FORM, LIST, EDIT_LIST, DETAIL) presentes ensemble dans
 * une page, ou l'un apres l'autre quand TYPE="SEQUENTIAL" (assistant).
 * <br>Definition (completeForm.xml, element CFORM) :
 * <pre>
 * &lt;CFORM ID="..." LABEL="..." TYPE="SEQUENTIAL" SERIALIZABLE="Y" CFORM_OBJECT="..."&gt;
 *   &lt;JSP_PAGE&gt;...&lt;/JSP_PAGE&gt;
 *   &lt;CONNECT_ID&gt;...&lt;/CONNECT_ID&gt;  &lt;TABLE NAME="..." ALIAS="..."/&gt;  &lt;PK_FIELD&gt;...&lt;/PK_FIELD&gt;
 *   &lt;FIELD ID="..." .../&gt;  &lt;FIELD ID="#SERIALIZED_DATA#" NAME="..." CUSTOM_OBJECT_PARAMS="ENCRYPTION_KEY=..."/&gt;
 *   &lt;WEBFORM ID="..." TYPE="FORM|LIST|EDIT_LIST|DETAIL" MASTER="..." VISIBLE="Y" VISIBLE_ADD="Y"
 *            DIV="N" DIV_OPEN="Y" COLLAPSIBLE="N" HEIGHT="0" WIDTH="0"/&gt;
 * &lt;/CFORM&gt;
 * </pre>
 * The FIELDs of the CFORM make its own row (getTRow): the values shared by its webforms (keys
 * passed from one webform to the next) and, when SERIALIZABLE, the row of the table where the data
 * of every webform is stored as JSON in the field #SERIALIZED_DATA#. Each WEBFORM names a
 * definition of form.xml, list.xml or detail.xml; a webform with a MASTER takes its keys from the
 * row of that master form.
 */
public class CompleteForm extends WebForm implements IWebFormSerializable {

	private static final Log log = LogFactory.getLog(CompleteForm.class);

	private static final String SEQUENTIAL = "SEQUENTIAL";

	protected String cFormType = "";

	/** Webforms, in the declared order */
	protected List<WebForm> vWebForm = new ArrayList<WebForm>();

	/** Display properties by webform id */
	protected Hashtable<String, WebFormProperties> hsWebFormProperties = new Hashtable<String, WebFormProperties>();

	/** Master webform id by webform id ("" when none) */
	protected Hashtable<String, String> hsMasterId = new Hashtable<String, String>();

	protected TRow baseRow = new TRow();
	protected TRow tRow = new TRow();

	public CompleteForm() {
	}

	public CompleteForm(XmlObject xmlObject, HttpServletRequest request, String xmlDirectory) {
		this();
		this.xmlDirectory = xmlDirectory;
		init(xmlObject, request);
	}

	@Override
	public void finalize() throws Throwable {
		vWebForm = null;
		hsWebFormProperties = null;
		hsMasterId = null;
		baseRow = null;
		tRow = null;
		super.finalize();
	}

	/**
	 * Returns null when xmlObject is null. A non-empty CFORM_OBJECT names a resource built by
	 * DataObjectFactory, which must be a CompleteForm (its processXXX methods serve the custom
	 * actions of CompleteFormServlet).
	 */
	public static CompleteForm getCompleteForm(XmlObject xmlObject, HttpServletRequest request, String xmlDirectory) throws Exception {
		if (xmlObject == null) {
			log.debug("<<< CompleteForm.getCompleteForm - object NOT found !");
			return null;
		}
		String cFormObject = StringUtilities.getNString(xmlObject.getAttributeValue("CFORM_OBJECT"));
		log.debug("<<< CompleteForm.getCompleteForm - CFORM_OBJECT = '" + cFormObject + "'");
		if (cFormObject.equals("")) {
			return new CompleteForm(xmlObject, request, xmlDirectory);
		}
		CompleteForm cform = (CompleteForm) new DataObjectFactory("data_object").getResource(cFormObject);
		cform.setXmlDirectory(xmlDirectory);
		cform.init(xmlObject, request);
		return cform;
	}

	/**
	 * Failures are not thrown; they end up in errorMessage.
	 */
	public void init(XmlObject xmlObject, HttpServletRequest request) {
		try {
			errorMessage = "";
			// WebForm.init : label, JSP_PAGE, JSP_CUSTOM_BUTTONS..., tables, connect_id
			this.init(xmlObject, new WebFieldHelper(this, request));
			cFormType = StringUtilities.getNString(xmlObject.getAttributeValue("TYPE"));

			initFields(xmlObject, request, ID);
			baseRow = new TRow(Field.listToArray(vColumn));
			tRow = new TRow(Field.clone(baseRow.getFields()));

			for (XmlObject xo : xmlObject.getChildren("WEBFORM")) {
				String id = xo.getID();
				String type = StringUtilities.getEString(xo.getAttributeValue("TYPE"), "FORM").toUpperCase();
				WebForm wf;
				if (type.equals("LIST") || type.equals("EDIT_LIST")) {
					wf = WebFormManager.getList(id, type.equals("EDIT_LIST"), request, xmlDirectory);
				} else if (type.equals("DETAIL")) {
					wf = WebFormManager.getDetail(id, request, xmlDirectory);
				} else {
					wf = WebFormManager.getForm(id, request, xmlDirectory);
				}
				if (wf == null) {
					log.warn("<<< CompleteForm[" + ID + "].init - " + type + " '" + id + "' is not defined or not accessible");
					continue;
				}
				wf.setManager(this);
				vWebForm.add(wf);

				WebFormProperties properties = new WebFormProperties();
				properties.setVisible(StringUtilities.stringToBoolean(xo.getAttributeValue("VISIBLE"), true));
				properties.setVisibleAdd(StringUtilities.stringToBoolean(xo.getAttributeValue("VISIBLE_ADD"), true));
				properties.setDiv(StringUtilities.stringToBoolean(xo.getAttributeValue("DIV"), false));
				properties.setDivOpen(StringUtilities.stringToBoolean(xo.getAttributeValue("DIV_OPEN"), true));
				properties.setCollapsible(StringUtilities.stringToBoolean(xo.getAttributeValue("COLLAPSIBLE"), false));
				properties.setHeight(Integer.parseInt(StringUtilities.getEString(xo.getAttributeValue("HEIGHT"), "0")));
				properties.setWidth(Integer.parseInt(StringUtilities.getEString(xo.getAttributeValue("WIDTH"), "0")));
				hsWebFormProperties.put(id, properties);
				hsMasterId.put(id, StringUtilities.getNString(xo.getAttributeValue("MASTER")));
			}
			initCurrentTabID();
		} catch (Exception e) {
			log.error(" CompleteForm - EXCEPTION : '" + e.getMessage() + "'", e);
			errorMessage = e.getMessage();
		}
	}

	/**
	 * Loads the complete form for the row of its opener (list row, form row or an empty row): its
	 * own row (and its serialized data), then every webform with the keys of this row.
	 */
	public boolean loadFromDB(TRow row, HttpServletRequest request) throws Exception {
		return loadFromDB(row, request, true);
	}

	/**
	 * Reloads with the opener row; used after a change of language.
	 */
	@Override
	public boolean loadFromDB() throws Exception {
		return loadFromDB(rowOpener != null ? rowOpener : new TRow(), (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request"));
	}

	protected boolean loadFromDB(TRow row, HttpServletRequest request, boolean bDeserialize) throws Exception {
		log.debug("<<< CompleteForm.loadFromDB - ID : '" + ID + "'");
		try {
			errorMessage = "";
			if (rowOpener == null)
				rowOpener = row;

			retrieveFields(row);
			tRow.setRowState("UNCHANGED");
			setLoadSuccess(true);

			IGenericUserSession session = SessionManager.getInstance().getSession(request);
			if (isSerializable() && vTableName.size() > 0) {
				if (tRow.hasAllPkFieldValues())
					new WebFormDBManager(connect_id, session == null ? "" : session.getLanguage(), ID, session).fillForm(this);
				else
					setLoadSuccess(false);
				if (!isLoadSuccess())
					tRow.setRowState("NEW");
			}

			loadWebForms(row, false, request);

			if (bDeserialize && isSerializable() && isLoadSuccess())
				deserialize(tRow.getField(WebFormDBManager.FIELD_SERIALIZED_DATA));

			pushWebForms(request);
			initCurrentTabID();
			return true;
		} catch (Exception e) {
			log.error(" CompleteForm.loadFromDB - EXCEPTION : '" + e.getMessage() + "'", e);
			errorMessage = e.getMessage();
			return false;
		}
	}

	/**
	 * Loads the complete form for a new record: its forms are presented as new rows.
	 */
	public boolean loadForNewRow(TRow row, HttpServletRequest request) throws Exception {
		log.debug("<<< CompleteForm.loadForNewRow - ID : '" + ID + "'");
		try {
			errorMessage = "";
			if (rowOpener == null)
				rowOpener = row;

			retrieveFields(row);
			tRow.setRowState("NEW");

			loadWebForms(row, true, request);

			pushWebForms(request);
			initCurrentTabID();
			return true;
		} catch (Exception e) {
			log.error(" CompleteForm.loadForNewRow - EXCEPTION : '" + e.getMessage() + "'", e);
			errorMessage = e.getMessage();
			return false;
		}
	}

	/**
	 * Each webform takes its keys from the row of its master form, otherwise from row. A form that
	 * is not found in the database is presented as a new row.
	 */
	protected void loadWebForms(TRow row, boolean bNewRow, HttpServletRequest request) throws Exception {
		for (WebForm wf : vWebForm) {
			TRow sourceRow = row;
			WebForm master = getWebFormForId(hsMasterId.get(wf.getID()));
			if (master instanceof Form)
				sourceRow = ((Form) master).getTRow();

			wf.retrieveFields(sourceRow);
			if (wf instanceof Form) {
				Form form = (Form) wf;
				if (!bNewRow)
					form.loadFromDB(sourceRow.getVFields());
				if (bNewRow || (!form.isLoadSuccess() && StringUtilities.getNString(form.getErrorMessage()).equals(""))) {
					form.setFkValues(sourceRow);
					form.loadForNewRow(request);
				}
			} else if (wf instanceof Detail) {
				((Detail) wf).loadFromDB(sourceRow);
			} else {
				wf.loadFromDB();
			}
		}
	}

	/**
	 * Copies into the own row the value of every field of row with the same ID, and of the
	 * SOURCE_RETRIEVE_FIELD mappings.
	 */
	@Override
	public void retrieveFields(TRow row) throws Exception {
		List<RetrieveField> retrieveFieldsList = new ArrayList<RetrieveField>();
		for (Field field : baseRow.getFields()) {
			retrieveFieldsList.add(new RetrieveField(field.getID(), field.getID()));
		}
		retrieveFieldsList.addAll(vRetrieveFieldsForSourceField);

		for (RetrieveField retrieveField : retrieveFieldsList) {
			Field sourceField = row.getField(retrieveField.getSource_id_field());
			Field baseField = baseRow.getField(retrieveField.getID());
			if (sourceField != null && baseField != null) {
				baseField.setValue(sourceField.getValue());
				baseField.setInitialValue(sourceField.getValue());
				baseField.setPreviousValue(sourceField.getValue());
				Field field = tRow.getField(retrieveField.getID());
				field.setValue(sourceField.getValue());
				field.setInitialValue(sourceField.getValue());
				field.setPreviousValue(sourceField.getValue());
			}
		}
	}

	/**
	 * Saves one webform (sequential mode). A webform without read-write access has nothing to save.
	 * After a form has been added, addPostTreatment passes its new keys on.
	 *
	 * @return true when the webform has been saved without error
	 */
	public boolean saveWebForm(WebForm wf, HttpServletRequest request) throws Exception {
		if (wf == null)
			return false;
		IGenericUserSession session = SessionManager.getInstance().getSession(request);
		if (session != null && !session.hasWebFormAccessRW(request, wf)) {
			log.debug("<<< CompleteForm.saveWebForm(" + wf.getID() + ") - no access in RW => nothing to save");
			return true;
		}
		boolean bNewRow = wf.getState().equals("NEW");
		wf.save(request);
		if (!StringUtilities.getNString(wf.getErrorMessage()).equals(""))
			return false;
		if (bNewRow)
			addPostTreatment(wf, request);
		return true;
	}

	@Override
	public boolean save(HttpServletRequest request) throws Exception {
		return save(request, true, null);
	}

	/**
	 * Saves the webforms of the page in one transaction (only the current one in sequential mode),
	 * then the serialized data. A webform linked to a master which is added is not saved: it is
	 * reloaded with the keys of the master afterwards.
	 */
	@Override
	public boolean save(HttpServletRequest request, boolean bRefreshFromRequest, Connection threadCon) throws Exception {
		errorMessage = "";
		IGenericUserSession session = SessionManager.getInstance().getSession(request);
		WebFormDBManager manager = new WebFormDBManager(connect_id, session == null ? "" : session.getLanguage(), ID, session);
		boolean bIsTransaction = false;
		List<String> vNewWebFormId = new ArrayList<String>();
		List<WebForm> vAddedForm = new ArrayList<WebForm>();
		try {
			for (WebForm wf : vWebForm) {
				if (wf.getState().equals("NEW"))
					vNewWebFormId.add(wf.getID());
			}
			if (threadCon == null) {
				threadCon = manager.getConnection();
				bIsTransaction = true;
			}
			for (String id : getListIdWebFormToSave()) {
				WebForm wf = getWebFormForId(id);
				if (session != null && !session.hasWebFormAccessRW(request, wf))
					continue;
				if (vNewWebFormId.contains(hsMasterId.get(id))) {
					log.debug("<<< CompleteForm.save - '" + id + "' is not saved, its master is added");
					continue;
				}
				if (bRefreshFromRequest)
					wf.setAllFieldsValue(request);
				if (StringUtilities.getNString(wf.getErrorMessage()).equals("")) {
					if (wf instanceof EditList)
						((EditList) wf).saveToDB(request, threadCon);
					else if (wf instanceof Form)
						wf.save(request, false, threadCon);
				}
				if (!StringUtilities.getNString(wf.getErrorMessage()).equals(""))
					throw new Exception(wf.getErrorMessage());
				if (wf instanceof Form && vNewWebFormId.contains(id))
					vAddedForm.add(wf);
			}

			serialize(request, threadCon);

			if (bIsTransaction)
				manager.commit(threadCon);
		} catch (Throwable e) {
			String strErrorMsg = StringUtilities.getEString(e.getMessage(), ".");
			log.error("CompleteForm.save - EXCEPTION : '" + strErrorMsg + "'", e);
			if (bIsTransaction)
				manager.rollback(threadCon);
			errorMessage = (session != null) ? session.getTranslation(strErrorMsg) : strErrorMsg;
			return false;
		} finally {
			if (bIsTransaction)
				manager.closeConnection(threadCon);
		}

		for (WebForm wf : vAddedForm) {
			addPostTreatment(wf, request);
		}
		return true;
	}

	/**
	 * After a form based on a table has been added: its values (new keys) are copied into the
	 * fields of the opener row and of the own row with the same ID, otherwise the retrieveFields of
	 * loadFromDB would overwrite the new keys; then the webforms are reloaded (without the
	 * serialized data, older than the values just saved).
	 */
	protected void addPostTreatment(WebForm wf, HttpServletRequest request) throws Exception {
		if (!(wf instanceof Form) || wf.getVTableName().size() == 0)
			return;
		TRow formRow = ((Form) wf).getTRow();
		for (TRow row : new TRow[] { rowOpener, tRow }) {
			if (row == null)
				continue;
			for (Field field : row.getFields()) {
				Field formField = formRow.getField(field.getID());
				if (formField != null) {
					field.setValue(formField.getValue());
					field.setInitialValue(formField.getValue());
				}
			}
		}
		loadFromDB(rowOpener != null ? rowOpener : tRow, request, false);
		postTreatment(true, request, (HttpServletResponse) ThreadLocalHashtable.getInstance().get("response"));
	}

	/**
	 * Writes the data of every webform, as JSON, into the field #SERIALIZED_DATA# of the own row
	 * (insert when the state is NEW, update otherwise). Nothing is done when the complete form is
	 * not SERIALIZABLE.
	 *
	 * @return the result of WebFormDBManager.serialize, 0 when not serializable
	 */
	public int serialize(HttpServletRequest request) throws Exception {
		return serialize(request, null);
	}

	public int serialize(HttpServletRequest request, Connection conn) throws Exception {
		if (!isSerializable()) {
			log.debug("<<< CompleteForm.serialize(" + ID + ") - not serializable");
			return 0;
		}
		IGenericUserSession session = SessionManager.getInstance().getSession(request);
		String data = new Gson().toJson(new TComplexFormDataDTO(this));
		WebFormDBManager manager = new WebFormDBManager(connect_id, session == null ? "" : session.getLanguage(), ID, session);
		return manager.serialize(this, data, session, conn);
	}

	/**
	 * Puts the serialized data back into the webforms: field values of the forms, rows of the
	 * lists. The data are decrypted first when the field has an ENCRYPTION_KEY (name of the
	 * application property holding the key), as WebFormDBManager.serialize encrypted them.
	 */
	protected void deserialize(Field serializedData) throws Exception {
		String data = (serializedData == null) ? "" : StringUtilities.getNString(serializedData.getValue());
		if (data.equals(""))
			return;
		String encryptionKey = StringUtilities.getNString((String) serializedData.getCustomObjectParams("ENCRYPTION_KEY"));
		if (!encryptionKey.equals("")) {
			String key = StringUtilities.getNString(ApplicationProperties.getProperty(encryptionKey));
			if (!key.equals(""))
				data = CryptoManager.decryptAES(data, key);
		}

		TComplexFormDataDTO complexFormDTO = new Gson().fromJson(data, TComplexFormDataDTO.class);
		for (WebForm wf : vWebForm) {
			if (wf instanceof Form) {
				TFormDataDTO formDTO = THelperDTO.getTFormDTO(complexFormDTO, wf.getID());
				if (formDTO != null)
					setRowValues(((Form) wf).getTRow(), formDTO.getRow());
			} else {
				TListDataDTO listDTO = THelperDTO.getTListDTO(complexFormDTO, wf.getID());
				if (listDTO == null || listDTO.getRows() == null)
					continue;
				TTable table = ((StandardList) wf).getTTable();
				table.setVRow(new ArrayList<TRow>());
				for (int i = 0; i < listDTO.getRows().size(); i++) {
					TRow row = table.duplicateBaseRow();
					row.setID(listDTO.getRows().get(i).getId());
					row.setNrRow(i);
					row.setUUID(DateUtil.getInstance().getUniqueTime() + i);
					setRowValues(row, listDTO.getRows().get(i));
					table.addRow(row);
				}
			}
		}
	}

	private void setRowValues(TRow row, TRowDTO rowDTO) {
		if (rowDTO == null || rowDTO.getFields() == null)
			return;
		for (TFieldDTO fieldDTO : rowDTO.getFields()) {
			Field field = row.getField(fieldDTO.getId());
			if (field != null) {
				field.setValue(fieldDTO.getValue());
				field.setInitialValue(fieldDTO.getValue());
			}
		}
	}

	/**
	 * Reads the display properties sent by the page: parameter "&lt;ID&gt;.&lt;webform id&gt;.DIV_OPEN".
	 */
	public void saveWebFormProperties(HttpServletRequest request) throws Exception {
		RequestManager rm = new RequestManager(request);
		for (WebForm wf : vWebForm) {
			String divOpen = rm.getParameter(ID + "." + wf.getID() + ".DIV_OPEN");
			if (divOpen != null)
				hsWebFormProperties.get(wf.getID()).setDivOpen(StringUtilities.stringToBoolean(divOpen));
		}
	}

	/**
	 * Sets the values sent by the page into its webforms (only the current one in sequential mode).
	 */
	@Override
	public boolean setAllFieldsValue(HttpServletRequest request) throws Exception {
		IGenericUserSession session = SessionManager.getInstance().getSession(request);
		boolean bSomethingHasChanged = false;
		for (String id : getListIdWebFormToSave()) {
			WebForm wf = getWebFormForId(id);
			if (session == null || session.hasWebFormAccessRW(request, wf)) {
				if (wf.setAllFieldsValue(request))
					bSomethingHasChanged = true;
			}
		}
		return bSomethingHasChanged;
	}

	/**
	 * Selection in the form of the request (ID_FORM).
	 */
	@Override
	public void select(HttpServletRequest request) throws Exception {
		WebForm wf = getWebFormForId(new RequestManager(request).getParameter("ID_FORM"));
		if (wf != null)
			wf.select(request);
	}

	@Override
	public void process(HttpServletRequest request, HttpServletResponse response) throws Exception {
		for (WebForm wf : vWebForm) {
			wf.process(request, response);
		}
		pushWebForms(request);
	}

	@Override
	public void postTreatment(boolean bReset, HttpServletRequest request, HttpServletResponse response) throws Exception {
		for (WebForm wf : vWebForm) {
			wf.postTreatment(bReset, request, response);
		}
	}

	@Override
	public void exportToXml(GenXml genXml) throws Exception {
		for (WebForm wf : vWebForm) {
			wf.exportToXml(genXml);
		}
	}

	/**
	 * Stores the webforms in the session, as ListServlet and FormServlet look for them
	 * ("LIST_"/"FORM_" + id), with the suffix "§§n" of the complete form's own key when it has one
	 * (HistoryManager removes them with it).
	 */
	protected void pushWebForms(HttpServletRequest request) {
		IGenericUserSession session = SessionManager.getInstance().getSession(request);
		if (request == null || session == null)
			return;
		String key = "CFORM_" + ID;
		String postFixKey = null;
		for (Enumeration<String> e = request.getSession().getAttributeNames(); e.hasMoreElements() && postFixKey == null;) {
			String name = e.nextElement();
			if (request.getSession().getAttribute(name) == this && (name.equals(key) || name.startsWith(key + "\u00a7\u00a7")))
				postFixKey = name.substring(key.length());
		}
		// not yet in the session: the suffix CompleteFormServlet.pushCompleteForm will give
		if (postFixKey == null)
			postFixKey = (request.getSession().getAttribute(key) != null) ? "\u00a7\u00a7" + (session.getHistory().size() - 1) : "";

		for (WebForm wf : vWebForm) {
			request.getSession().setAttribute(((wf instanceof StandardList) ? "LIST_" : "FORM_") + wf.getID() + postFixKey, wf);
			if (!wf.isInCache() || wf.getCurrentTimestamp().equals(""))
				wf.setCurrentTimestamp("" + new java.util.Date().getTime());
		}
	}

	/**
	 * The current webform must be one of those displayed; by default the first one.
	 */
	protected void initCurrentTabID() {
		ArrayList<String> listId = getListIdWebFormToDisplay();
		if (!listId.contains(currentTabID))
			currentTabID = listId.isEmpty() ? null : listId.get(0);
	}

	/**
	 * @return the ids of the webforms to display, in the declared order: visible, and visible on
	 *         add when the complete form is new
	 */
	public ArrayList<String> getListIdWebFormToDisplay() {
		ArrayList<String> listId = new ArrayList<String>();
		for (WebForm wf : vWebForm) {
			WebFormProperties properties = hsWebFormProperties.get(wf.getID());
			if (properties.isVisible() && (properties.isVisibleAdd() || !getState().equals("NEW")))
				listId.add(wf.getID());
		}
		return listId;
	}

	private List<String> getListIdWebFormToSave() {
		if (SEQUENTIAL.equals(cFormType)) {
			List<String> listId = new ArrayList<String>();
			if (getWebFormForId(currentTabID) != null)
				listId.add(currentTabID);
			return listId;
		}
		return getListIdWebFormToDisplay();
	}

	/**
	 * @return the webform with this id, null when none
	 */
	public WebForm getWebFormForId(String id) {
		for (WebForm wf : vWebForm) {
			if (wf.getID().equals(id))
				return wf;
		}
		return null;
	}

	@Override
	public String buildSelect() throws Exception {
		return buildSelect(getWhereClauseForPK());
	}

	@Override
	public String getState() {
		return (tRow != null) ? tRow.getRowState() : "UNCHANGED";
	}

	@Override
	public TRow getBaseRow() {
		return baseRow;
	}

	@Override
	public TRow getRowData() {
		return tRow;
	}

	@Override
	public TRow getRowToSerialize() {
		return tRow;
	}

	public TRow getTRow() {
		return tRow;
	}

	/**
	 * @return TYPE of the definition ("SEQUENTIAL" or "")
	 */
	public String getCFormType() {
		return cFormType;
	}

	public List<WebForm> getVWebForm() {
		return vWebForm;
	}
}
