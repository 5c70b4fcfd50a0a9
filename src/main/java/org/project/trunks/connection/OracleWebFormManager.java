/*
 * Writes uploaded files into the BLOB columns of an existing row for a web form. For each field of
 * kind FILE and type BLOB that has an uploaded file item, it selects that column from the base
 * table with FOR UPDATE, matching the row on its primary key fields. It then streams the upload
 * into the returned BLOB. The connection must be in an open transaction, since the row lock and
 * the written data last only until the caller commits or rolls back.
 */
package org.project.trunks.connection;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import oracle.sql.BLOB;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.data.FieldDB;
import org.project.trunks.data.FieldKind;
import org.project.trunks.data.FieldType;
import org.project.trunks.utilities.FileUtilities;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.WebForm;

public class OracleWebFormManager
	extends WebFormDBManager
	implements IExtendedWebFormManager
{
	private static final Log log = LogFactory.getLog(OracleWebFormManager.class);

	@Override
	public void gestRowBlob(WebForm webForm, TRow row, Connection conn)
		throws Exception
	{
		log.debug("<<<< OracleWebFormDBManager.gestRowBlob...");
		
		String baseTable = webForm.getBaseTable();
		String baseTableAlias = webForm.getBaseTableAlias().toUpperCase();
		
		String wPk = "";
		// Example with key fields ID and LANG: wPk becomes AND ID = ? AND LANG = ?, and the
		// placeholders are bound in the same order below.
		for (int ipCol=0;ipCol<row.getPkFields().size();ipCol++)
		{
			wPk += " AND " + ((FieldDB)row.getPkFields().get(ipCol)).getName() + " = ? ";
		}
		
		PreparedStatement statement = null;
		ResultSet rs = null;
		for (int iCol=0;iCol<row.getFields().length;iCol++)
		{
			FieldDB field = (FieldDB)row.getFields()[iCol];
			if (field.getKind().equals(FieldKind.FILE) && field.getType().equals(FieldType.BLOB))
			{
				if (field.getFileItem() != null)
				{
					try
					{
						String query =
							" SELECT " + field.getName()
							+ " FROM " + baseTable + " " + baseTableAlias
							+ "  WHERE 1 = 1 " + wPk
							+ " FOR UPDATE "; // TODO check si "FOR UPDATE" est prévu dans la requete
						statement = conn.prepareStatement(query);
						log.debug
						(
							"<<<< OracleWebFormDBManager.gestRowBlob - Query : '" + query + "'"
						);
						for (int x=0;x<row.getPkFields().size();x++)
						{
							// les arguments commencent à 1 et non à 0
							setPreparedStatementValue(statement, x+1, (FieldDB)row.getPkFields().get(x));
						}
						rs = statement.executeQuery();
						// When no row matches, nothing is written and no error is raised.
						if (rs.next())
						{
							InputStream is = field.getFileItem().getInputStream();
							BLOB blob = (BLOB)rs.getObject(1);
							blob.open(BLOB.MODE_READWRITE);
							OutputStream os = blob.setBinaryStream(0);								
							FileUtilities.autoPipeStream(is, os);
							os.flush();
							os.close();
							blob.close();
						}
					}
					catch (Throwable t)
					{
						log.error
						(
							"<<<< OracleWebFormDBManager.gestRowBlob - Error : " + t.getMessage()
						);
						// The original throwable is kept as the cause, not only its message.
						throw new Exception(t);
					}
					finally
					{
						closeQueryObjects(rs, statement);
					}
					// Clearing both means that if preparing the next field's query fails, the
					// finally block does not close these again.
					statement = null;
					rs = null;
				}
			}
		}
	}
}
