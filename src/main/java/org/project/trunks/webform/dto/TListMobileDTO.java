package org.project.trunks.webform.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.StandardList;

/**
 * List payload for the mobile database. The constructor never sets errorMessage or hash, so they
 * stay null and out of the JSON until their setters run.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TListMobileDTO extends TListDataDTO {
	
	protected String errorMessage;
	protected String hash;
	protected String mobileTable;
	protected String mobileDeleteWhereClause;
	
	public TListMobileDTO() {
		super();
	}
	
	public TListMobileDTO(StandardList slist) {
		// The parent constructor runs first and already sees this subclass. The rows are therefore
		// built with the mobile field filtering.
		super(slist);
		
		// EN : Table name on mobile database
		// FR : Nom de la table sur la base de données mobile
		this.mobileTable = StringUtilities.getEString((String) slist.getCustomObjectParams("MOBILE_TABLE"), slist.getID());
		// EN : Special WHERE for sql DELETE instruction on mobile database
		// FR : WHERE particulier pour instruction DELETE en SQL sur base de données mobile
		this.mobileDeleteWhereClause = StringUtilities.getNString((String) slist.getCustomObjectParams("MOBILE_DELETE_WHERE_CLAUSE"));
	}	

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getMobileTable() {
		return mobileTable;
	}

	public void setMobileTable(String mobileTable) {
		this.mobileTable = mobileTable;
	}

	public String getMobileDeleteWhereClause() {
		return mobileDeleteWhereClause;
	}

	public void setMobileDeleteWhereClause(String mobileDeleteWhereClause) {
		this.mobileDeleteWhereClause = mobileDeleteWhereClause;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
