package org.project.trunks.connection;

import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldAttribute;
import org.project.trunks.data.FieldDB;
import org.project.trunks.data.FieldType;
import org.project.trunks.exceptions.GeneralException;
import org.project.trunks.filter.ThreadLocalHashtable;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.LabelValueBean;
import org.project.trunks.utilities.StringUtilities;

/**
 * JDBC primitives shared by the application managers: binding a Field into a statement and
 * reading it back from a result set according to its FieldType, lists of values, single-value
 * selects, deletes by key fields, and the turning of database errors into user messages.
 *
 *	Couche d'acces JDBC commune aux managers applicatifs
 */
public class ApplicDBManager extends DBManager
{
	private static final Log log = LogFactory.getLog(ApplicDBManager.class);

	/** MSSQL: "Violation of UNIQUE KEY constraint 'UQ_T'. ..." or "Violation of PRIMARY KEY constraint 'PK_T'. ..." */
	private static final Pattern MSSQL_CONSTRAINT = Pattern.compile("Violation of (?:UNIQUE KEY|PRIMARY KEY) constraint '([^']*)'");

	/** ISO layout used to store dates as text in SQLite (understood by strftime) */
	private static final DateTimeFormatter SQLITE_DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	public ApplicDBManager()
	{
		super();
	}
	public ApplicDBManager(String connect_id)
	{
		super(connect_id);
	}

	/**
	 * Binds the field for a read or a where clause: a FORCED_VALUE is not applied.
	 */
	public void setPreparedStatementValue(PreparedStatement ps, int index, Field field)
		throws Exception
	{
		setPreparedStatementValue(ps, index, field, false);
	}
	/**
	 * Binds the value of the field at index, typed by its FieldType. An empty value binds SQL
	 * NULL. Texts go through encodeValue (DBValueConverter). Dates are parsed with the field's
	 * date format and bound as LocalDate, or LocalDateTime when the format holds a time; SQLite
	 * gets them as ISO text. BOOLEAN binds a boolean, INTEGER and NUMBER a BigDecimal.
	 *
	 * @param bSaveValue true when the value is saved into the database: a non-empty FORCED_VALUE
	 * of the field then replaces its value (#SYSDATE# and #UTC_SYSDATE# give the current time)
	 */
	public void setPreparedStatementValue(PreparedStatement ps, int index, Field field, boolean bSaveValue)
		throws Exception
	{
		FieldType type = field.getType();
		String value = StringUtilities.getNString(field.getValue());

		String forcedValue = StringUtilities.getNString(field.getForcedValue());
		if (bSaveValue && !forcedValue.equals(""))
		{
			if (forcedValue.equals("#SYSDATE#"))
			{
				value = DateUtil.currentTimeToString(new SimpleDateFormat(field.getFormatDate()));
			}
			else if (forcedValue.equals("#UTC_SYSDATE#"))
			{
				value = DateTimeFormatter.ofPattern(field.getFormatDate()).format(OffsetDateTime.now(ZoneOffset.UTC));
			}
			else
			{
				value = forcedValue;
			}
		}

		if (value.equals(""))
		{
			int sqlType = Types.VARCHAR;
			if (type.equals(FieldType.DATE))
			{
				sqlType = Types.DATE;
			}
			else if (type.equals(FieldType.INTEGER))
			{
				sqlType = Types.INTEGER;
			}
			else if (type.equals(FieldType.NUMBER))
			{
				sqlType = Types.NUMERIC;
			}
			else if (type.equals(FieldType.BOOLEAN))
			{
				sqlType = Types.BOOLEAN;
			}
			// MySQL would turn an empty date text into 0000-00-00: a null is bound instead
			ps.setNull(index, sqlType);
		}
		else if (type.equals(FieldType.DATE))
		{
			String format = field.getFormatDate();
			LocalDateTime ldt = field.getTimestampValue(value).toLocalDateTime();
			boolean hasTime = format.matches(".*[HhkKms].*");
			if (getConnectionType(ps.getConnection()).equals(SQLITE))
			{
				ps.setString(index, hasTime ? ldt.format(SQLITE_DATE_TIME) : ldt.toLocalDate().toString());
			}
			else if (hasTime)
			{
				ps.setObject(index, ldt);
			}
			else
			{
				ps.setObject(index, ldt.toLocalDate());
			}
		}
		else if (type.equals(FieldType.INTEGER) || type.equals(FieldType.NUMBER))
		{
			ps.setBigDecimal(index, new BigDecimal(value.trim().replace(',', '.')));
		}
		else if (type.equals(FieldType.BOOLEAN))
		{
			ps.setBoolean(index, StringUtilities.stringToBoolean(value));
		}
		else if (type.equals(FieldType.CLOB))
		{
			String encoded = encodeValue(value);
			ps.setCharacterStream(index, new StringReader(encoded), encoded.length());
		}
		else
		{
			ps.setString(index, encodeValue(value));
		}
	}

	/**
	 * Reads column index into the field's value, initial value and previous value (the stored
	 * value). Dates are read as LocalDateTime (not through getTimestamp) and written with the
	 * field's date format; a text date (SQLite) is read as ISO text, and a MySQL zero date
	 * (0000-00-00) gives "". BOOLEAN gives the field's VALUE.TRUE / VALUE.FALSE; a BLOB gives its
	 * length. Other types are read as text and go through decodeValue. SQL NULL gives "".
	 */
	public void setFieldValueFromResultSet(ResultSet rs, int index, Field field)
		throws Exception
	{
		FieldType type = field.getType();
		String value;
		if (type.equals(FieldType.DATE))
		{
			LocalDateTime ldt = null;
			try
			{
				ldt = rs.getObject(index, LocalDateTime.class);
			}
			catch (Exception e)
			{
				String text = StringUtilities.getNString(rs.getString(index)).trim();
				if (!text.equals("") && !text.startsWith("0000-00-00"))
				{
					ldt = (text.length() <= 10)
						? LocalDate.parse(text).atStartOfDay()
						: LocalDateTime.parse(text.replace(' ', 'T'));
				}
			}
			value = (ldt == null) ? "" : DateUtil.timestampToString(Timestamp.valueOf(ldt), field.getFormatDate());
		}
		else if (type.equals(FieldType.BOOLEAN))
		{
			boolean b = rs.getBoolean(index);
			value = rs.wasNull() ? "" : (b ? field.getVALUE_TRUE() : field.getVALUE_FALSE());
		}
		else if (type.equals(FieldType.BLOB))
		{
			Object o = rs.getObject(index);
			value = (o == null) ? "" : (o instanceof Blob ? String.valueOf(((Blob)o).length()) : o.toString());
		}
		else
		{
			value = StringUtilities.getNString(decodeValue(rs.getString(index)));
		}
		field.setValue(value);
		field.setInitialValue(value);
		field.setPreviousValue(value);
	}

	/**
	 * Loads the list of values of the field: the query from FieldDB.buildQueryLOV (label, value,
	 * the F_JOIN column if any, then one column per option attribute), bound with the field's
	 * parameters then its supplementary parameters, on the field's connection (this manager's
	 * one when the field has none).
	 */
	public List<LabelValueBean> loadValuesForLOV(FieldDB field)
		throws Exception
	{
		List<LabelValueBean> lov = new ArrayList<LabelValueBean>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String query = null;
		try
		{
			conn = getConnection(StringUtilities.getEString(field.getConnect_id(), connect_id));
			query = field.buildQueryLOV();
			stmt = conn.prepareStatement(query);
			int index = 0;
			if (field.getVFieldParam() != null)
			{
				for (Field param : field.getVFieldParam())
				{
					setPreparedStatementValue(stmt, ++index, param);
				}
			}
			if (field.getVSupplFieldParam() != null)
			{
				for (Field param : field.getVSupplFieldParam())
				{
					setPreparedStatementValue(stmt, ++index, param);
				}
			}
			FieldAttribute[] attributes = field.getOptionAttributes();
			if (attributes == null)
			{
				attributes = new FieldAttribute[0];
			}
			int firstAttributeColumn = (field.getF_join() != null) ? 4 : 3;
			rs = stmt.executeQuery();
			while (rs.next())
			{
				LabelValueBean[] attributeValues = new LabelValueBean[attributes.length];
				for (int att = 0; att < attributes.length; att++)
				{
					String attValue = StringUtilities.getNString(decodeValue(rs.getString(firstAttributeColumn + att)));
					attributeValues[att] = new LabelValueBean(attributes[att].getID(), attValue);
				}
				lov.add(new LabelValueBean(
					StringUtilities.getNString(decodeValue(rs.getString(1))),
					StringUtilities.getNString(decodeValue(rs.getString(2))),
					attributeValues));
			}
			log.debug("<<<< ApplicDBManager.loadValuesForLOV[" + field.getID() + "] - count : " + lov.size());
			// read only: the transaction is ended by a rollback
			conn.rollback();
		}
		catch (Throwable t)
		{
			log.error("<<<< ApplicDBManager.loadValuesForLOV[" + field.getID() + "] - query : '" + query + "'");
			rollback(conn, t);
			manageException(t, "loadValuesForLOV");
		}
		finally
		{
			try
			{
				closeQueryObjects(rs, stmt);
			}
			finally
			{
				closeConnection(conn);
			}
		}
		return lov;
	}

	/**
	 * Returns the first column of the first row of "SELECT selectExpression FROM tableName [WHERE
	 * whereClause]", "" when there is no row or a null. A null conn makes this open, end (rollback)
	 * and close its own connection.
	 */
	public String executeSelect(String tableName, String selectExpression, String whereClause, Connection conn)
		throws Exception
	{
		boolean ownConnection = (conn == null);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String query = "SELECT " + selectExpression + " FROM " + tableName;
		if (!StringUtilities.getNString(whereClause).trim().equals(""))
		{
			query += " WHERE " + whereClause;
		}
		String value = "";
		try
		{
			if (ownConnection)
			{
				conn = getConnection();
			}
			log.debug("<<<< ApplicDBManager.executeSelect - query : '" + query + "'");
			stmt = conn.prepareStatement(query);
			rs = stmt.executeQuery();
			if (rs.next())
			{
				value = StringUtilities.getNString(decodeValue(rs.getString(1)));
			}
			if (ownConnection)
			{
				conn.rollback();
			}
		}
		catch (Throwable t)
		{
			log.error("<<<< ApplicDBManager.executeSelect - query : '" + query + "'");
			if (ownConnection)
			{
				rollback(conn, t);
			}
			manageException(t, "executeSelect");
		}
		finally
		{
			try
			{
				closeQueryObjects(rs, stmt);
			}
			finally
			{
				if (ownConnection)
				{
					closeConnection(conn);
				}
			}
		}
		return value;
	}

	public int executeDelete(String tableName, List<Field> lstFields, Connection conn)
		throws Exception
	{
		return executeDelete(tableName, lstFields, null, null, conn);
	}
	/**
	 * Deletes the rows of tableName matching every field of lstFields ("col = ?" on the column
	 * part of each field name, bound with the field's value) and, if given, the supplementary
	 * where clause bound with vSupplFieldParam. A null conn makes this open, commit and close its
	 * own connection.
	 *
	 * @return the number of deleted rows
	 */
	public int executeDelete(String tableName, List<Field> lstFields, String supplWhereClause, List<Field> vSupplFieldParam, Connection conn)
		throws Exception
	{
		log.debug("<<<<<< ApplicDBManager.executeDelete(" + tableName + ") >>>>>> Begin");
		boolean ownConnection = (conn == null);
		PreparedStatement stmt = null;
		String where = "";
		if (lstFields != null)
		{
			for (Field field : lstFields)
			{
				where += (where.equals("") ? "" : " AND ") + StringUtilities.getStringExtracted(field.getName()) + " = ?";
			}
		}
		if (!StringUtilities.getNString(supplWhereClause).trim().equals(""))
		{
			where += (where.equals("") ? "" : " AND ") + supplWhereClause;
		}
		String query = "DELETE FROM " + tableName + " WHERE " + where;
		int count = 0;
		try
		{
			if (ownConnection)
			{
				conn = getConnection();
			}
			log.debug("<<<< ApplicDBManager.executeDelete - query : '" + query + "'");
			stmt = conn.prepareStatement(query);
			int index = 0;
			if (lstFields != null)
			{
				for (Field field : lstFields)
				{
					setPreparedStatementValue(stmt, ++index, field);
				}
			}
			if (vSupplFieldParam != null)
			{
				for (Field field : vSupplFieldParam)
				{
					setPreparedStatementValue(stmt, ++index, field);
				}
			}
			count = stmt.executeUpdate();
			if (ownConnection)
			{
				conn.commit();
			}
		}
		catch (Throwable t)
		{
			log.error("<<<< ApplicDBManager.executeDelete - query : '" + query + "'");
			if (ownConnection)
			{
				rollback(conn, t);
			}
			manageException(t, "executeDelete");
		}
		finally
		{
			log.debug("<<<<<< ApplicDBManager.executeDelete >>>>>> End");
			try
			{
				closeQueryObjects(null, stmt);
			}
			finally
			{
				if (ownConnection)
				{
					closeConnection(conn);
				}
			}
		}
		return count;
	}

	/**
	 * Logs the error of sMethod and throws it as an Exception carrying the user message given by
	 * formatMessage (the original error as cause). A GeneralException (MessageUserException...)
	 * is thrown as it is, so its translation still happens.
	 */
	public void manageException(Throwable t, String sMethod)
		throws Exception
	{
		log.error("<<<< " + getClass().getSimpleName() + "." + sMethod + " - Error : " + t.getMessage());
		if (t instanceof GeneralException)
		{
			throw (GeneralException)t;
		}
		throw new Exception(formatMessage(t.getMessage()), t);
	}

	/**
	 * Turns a database error into a user message. For a unique or primary key violation (MSSQL
	 * "Violation of UNIQUE KEY / PRIMARY KEY constraint 'X'") the contextual message of the
	 * constraint name is used when one is defined. Any other message is returned unchanged.
	 */
	public String formatMessage(String message)
	{
		String msg = StringUtilities.getNString(message);

		Matcher mssql = MSSQL_CONSTRAINT.matcher(msg);
		if (mssql.find())
		{
			return getTranslationOr(mssql.group(1), msg);
		}
		return msg;
	}

	/**
	 * Message of key in the user's language, from the session of the current request (thread
	 * context); the key itself when there is none or no translation.
	 */
	public String getContextualMessage(String key)
	{
		HttpServletRequest request = (HttpServletRequest)ThreadLocalHashtable.getInstance().get("request");
		IGenericUserSession session = SessionManager.getInstance().getSession(request);
		if (session != null)
		{
			return session.getTranslation(key);
		}
		return key;
	}

	/**
	 * getContextualMessage(key), or defaultMessage when key has no message.
	 */
	private String getTranslationOr(String key, String defaultMessage)
	{
		String translation = getContextualMessage(key);
		if (translation == null || translation.equals(key))
		{
			return defaultMessage;
		}
		return translation;
	}
}
