/*
 * Part of the stand-in for the prediction game's server (see PredictServer), written for this
 * project: the game's server is not part of this code.
 */
package be.telmemex.predict.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.connection.ApplicDBManager;
import org.project.trunks.crypto.CryptoManager;

/**
 * The stand-in's SQLite database (file given by the system property predict.server.db, which
 * db.properties of this folder puts in the framework's CONNECT_STRING). Connections come from the
 * framework (DBManager: managerFactory.properties, then db.properties), with auto-commit off.
 */
public class PredictDatabase
{
	private static final Log log = LogFactory.getLog(PredictDatabase.class);

	public static Connection getConnection() throws Exception
	{
		return new ApplicDBManager().getConnection();
	}

	/**
	 * Creates the database from schema.sql and seed.sql when its file does not exist; the clear
	 * passwords and squad keys of the seed then take the DES form the app sends.
	 */
	static void init() throws Exception
	{
		File file = new File(System.getProperty(PredictServer.DB_PROPERTY));
		if (file.exists())
			return;
		log.info("<<<< PredictDatabase - creating " + file);
		try (Connection conn = getConnection())
		{
			try
			{
				execute(conn, "schema.sql");
				execute(conn, "seed.sql");
				encrypt(conn, "SELECT ID_USER, PWD FROM PARTICIPANT", "UPDATE PARTICIPANT SET PWD = ? WHERE ID_USER = ?");
				encrypt(conn, "SELECT ID_SQUAD, SQUAD_KEY FROM SQUAD WHERE SQUAD_KEY IS NOT NULL", "UPDATE SQUAD SET SQUAD_KEY = ? WHERE ID_SQUAD = ?");
				conn.commit();
			}
			catch (Exception e)
			{
				conn.rollback();
				conn.close();
				file.delete();
				throw e;
			}
		}
	}

	/**
	 * Runs the statements of a file of this folder: comment lines are left out, a statement ends
	 * with ';' at the end of a line.
	 */
	private static void execute(Connection conn, String fileName) throws Exception
	{
		StringBuilder sql = new StringBuilder();
		for (String line : Files.readAllLines(Paths.get(fileName), StandardCharsets.UTF_8))
		{
			if (line.trim().startsWith("--"))
				continue;
			sql.append(line).append('\n');
			if (line.trim().endsWith(";"))
			{
				try (Statement stmt = conn.createStatement())
				{
					stmt.executeUpdate(sql.toString());
				}
				sql.setLength(0);
			}
		}
	}

	private static void encrypt(Connection conn, String select, String update) throws Exception
	{
		try (PreparedStatement read = conn.prepareStatement(select); ResultSet rs = read.executeQuery();
				PreparedStatement write = conn.prepareStatement(update))
		{
			while (rs.next())
			{
				write.setString(1, CryptoManager.encryptDES(rs.getString(2)));
				write.setLong(2, rs.getLong(1));
				write.executeUpdate();
			}
		}
	}
}
