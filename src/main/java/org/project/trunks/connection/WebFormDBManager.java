package org.project.trunks.connection;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.data.Field;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.IGeneralDataList;

/**
 * Holds generic functionalities for managing web form data lists in DB
 */

public class WebFormDBManager extends ApplicDBManager {

	private static final Log log = LogFactory.getLog(WebFormDBManager.class);
	
	
	public static final String FIELD_GUID = "#GUID#";
	public static final String FIELD_SERIALIZED_DATA = "#SERIALIZED_DATA#";

	public static final String MOBILE_FIELD_SYNC_STATUS = "SYNC_STATUS";
	public static final String SYNC_STATUS_DELETED = "DELETED";
	public static final String SYNC_STATUS_MODIFIED = "MODIFIED";
	public static final String SYNC_STATUS_NEW = "NEW";

	public static final String MERGE_STATUS_INSERTED = "INSERTED";
	public static final String MERGE_STATUS_UPDATED = "UPDATED";
	/**
	 * This has the same text as SYNC_STATUS_DELETED, so a plain string comparison cannot tell a
	 * merge status from a sync status.
	 */
	public static final String MERGE_STATUS_DELETED = "DELETED";
	public static final String MERGE_STATUS_ERROR = "ERROR";

	protected IGenericUserSession userSession = null;


	/**
	 * Default Constructor
	 */

	public WebFormDBManager() {
		super();
	}
	
	public WebFormDBManager(final String sJndi) {
		super( sJndi );
	}

	public WebFormDBManager(final String sJndi, final String code_lang, final String id_webForm, final IGenericUserSession userSession) {
		super( sJndi );

		// code_lang and id_webForm are not declared in this class, so these set the inherited
		// fields.
		this.code_lang = code_lang;
		this.id_webForm = id_webForm;
		this.userSession = userSession;
	}
	
	public WebFormDBManager(final String sJndi, final IGenericUserSession userSession) {
		super( sJndi );
		this.userSession = userSession;
	}

	public WebFormDBManager(final IGenericUserSession userSession) {
		super();
		this.userSession = userSession;
	}
	
	
	@Override
	public void finalize() throws Throwable {
	
		super.finalize();

		// Runs after super.finalize(), so the parent's cleanup still sees these fields set.
		code_lang = null;
		id_webForm = null;
		userSession = null;
	}
	
			
	public String getUserLogInfo(IGenericUserSession userSession) {
		String info = "";
		
		// The argument takes precedence over this manager's own session, which is used only when
		// the argument is null. With neither session set, the result is an empty string.
		if (userSession != null) {
			info = "user : " + StringUtilities.getEString(userSession.getLogin(), userSession.getID_User());
		}
		else if (this.userSession != null) {
			info = "user : " + StringUtilities.getEString(this.userSession.getLogin(), this.userSession.getID_User());
		}
		
		return info;
	}
	
	
	/**
	 * Overloaded for convenience; delegates to the full fillTable with no condition.
	 *
	 */
	public void fillTable(final IGeneralDataList rowsObject) throws Exception {
		// An empty list is passed rather than null, so the full overload always receives a
		// non-null field list here.
		fillTable(rowsObject, null, new ArrayList<Field>());
	}
	
	/**
	 * Overloaded for convenience; delegates to the full fillTable with no condition.
	 *
	 */
	public void fillTable(final IGeneralDataList rowsObject, final List<Field> fieldList) throws Exception {
		fillTable(rowsObject, null, fieldList);
	}
	

	/**
	 * Overloaded for convenience; delegates to the full fillTable without a manual connection.
	 *
	 */
	public void fillTable(final IGeneralDataList rowsObject, final String condition, final List<Field> fieldList) throws Exception {
		fillTable(rowsObject, condition, fieldList, null);
	}
}
