package org.project.trunks.connection;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.data.FieldDB;
import org.project.trunks.data.FieldKind;
import org.project.trunks.data.FieldType;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.WebForm;

/**
 * Writing of the BLOB fields of a row for the databases without Oracle's empty_blob() and
 * writable BLOB locators (SQLite, MySQL...): one UPDATE per uploaded file, the file as a binary
 * stream parameter. Named by the managerFactory key [connect_id.]EXTENDED_WEBFORM_MANAGER.
 */
public class JdbcWebFormManager
	extends WebFormDBManager
	implements IExtendedWebFormManager
{
	private static final Log log = LogFactory.getLog(JdbcWebFormManager.class);

	@Override
	public void gestRowBlob(WebForm webForm, TRow row, Connection conn)
		throws Exception
	{
		String wPk = "";
		for (int ipCol=0;ipCol<row.getPkFields().size();ipCol++)
		{
			wPk += " AND " + StringUtilities.getStringExtracted(((FieldDB)row.getPkFields().get(ipCol)).getName()) + " = ? ";
		}
		for (int iCol=0;iCol<row.getFields().length;iCol++)
		{
			FieldDB field = (FieldDB)row.getFields()[iCol];
			if (field.getKind().equals(FieldKind.FILE) && field.getType().equals(FieldType.BLOB) && field.getFileItem() != null)
			{
				String query = "UPDATE " + webForm.getBaseTable() + " SET " + StringUtilities.getStringExtracted(field.getName()) + " = ? WHERE 1 = 1 " + wPk;
				log.debug("<<<< JdbcWebFormManager.gestRowBlob - Query : '" + query + "'");
				try (PreparedStatement statement = conn.prepareStatement(query))
				{
					statement.setBytes(1, field.getFileItem().get());
					for (int x=0;x<row.getPkFields().size();x++)
					{
						setPreparedStatementValue(statement, x+2, (FieldDB)row.getPkFields().get(x));
					}
					statement.executeUpdate();
				}
			}
		}
	}
}
