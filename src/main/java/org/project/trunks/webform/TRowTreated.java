package org.project.trunks.webform;

/**
 * Result of WebFormDBManager.mergeData for one row : the row, the action done on it
 * (UNCHANGED, UPDATED, INSERTED, DELETED or ERROR) and the error message, if any.
 */
public class TRowTreated {

	protected TRow tRow;
	protected String status;
	protected String message;

	public TRowTreated(TRow tRow, String status, String message) {
		this.tRow = tRow;
		this.status = status;
		this.message = message;
	}

	public TRow getTRow() {
		return tRow;
	}

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
