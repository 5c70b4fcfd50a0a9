package org.project.trunks.connection;

import java.sql.Connection;

import org.project.trunks.webform.TRow;
import org.project.trunks.webform.WebForm;

/**
 * Database-specific writing of the BLOB fields of a row, loaded by WebFormDBManager from the
 * managerFactory key <connect_id>.EXTENDED_WEBFORM_MANAGER (public no-argument constructor).
 */
public interface IExtendedWebFormManager
{
	/**
	 * Writes the uploaded files of the row's BLOB fields, within the caller's transaction.
	 */
	void gestRowBlob(WebForm webForm, TRow row, Connection conn)
		throws Exception;
}
