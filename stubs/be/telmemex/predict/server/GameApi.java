/*
 * Part of the stand-in for the prediction game's server (see PredictServer), written for this
 * project: the game's server is not part of this code.
 */
package be.telmemex.predict.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.mobile.webservices.api.v1.data.ResponseDTO;
import org.project.trunks.utilities.StringUtilities;

import be.telmemex.predict.webservices.api.v1.data.ParticipantDto;
import be.telmemex.predict.webservices.login.LoginDto;
import be.telmemex.predict.webservices.login.UserSessionDto;

import com.sun.net.httpserver.HttpExchange;

/**
 * The game's own calls of ApiService: connection check, accounts and squads, in plain SQL on the
 * stand-in's database. Passwords and squad keys are compared in the DES form the app sends.
 */
public class GameApi
{
	private static final Log log = LogFactory.getLog(GameApi.class);

	/** The squad every participant belongs to; it cannot be left. */
	static final String SQUAD_ALL = "1";

	/**
	 * GET api/v1/predict/checkConnection: "OK" once the database answers.
	 */
	static ResponseDTO<String> checkConnection() throws Exception
	{
		try (Connection conn = PredictDatabase.getConnection())
		{
			selectValue(conn, "SELECT count(1) FROM COMPETITION");
			return PredictServer.success("OK");
		}
	}

	/**
	 * POST login {username, password}: the participant whose login and password match, otherwise
	 * a UserSessionDto with an empty idUser (the app then shows msg_error_login).
	 */
	static ResponseDTO<UserSessionDto> login(HttpExchange exchange) throws Exception
	{
		LoginDto loginDto = PredictServer.readBody(exchange, LoginDto.class);
		UserSessionDto user = new UserSessionDto();
		user.setIdUser("");
		try (Connection conn = PredictDatabase.getConnection();
				PreparedStatement stmt = conn.prepareStatement("SELECT ID_USER, FIRSTNAME, LASTNAME, EMAIL, PROFILE, CODPAY FROM PARTICIPANT WHERE LOGIN = ? AND PWD = ?"))
		{
			stmt.setString(1, StringUtilities.getNString(loginDto.getUsername()));
			stmt.setString(2, StringUtilities.getNString(loginDto.getPassword()));
			try (ResultSet rs = stmt.executeQuery())
			{
				if (rs.next())
				{
					user.setIdUser(rs.getString(1));
					user.setFirstName(rs.getString(2));
					user.setLastName(rs.getString(3));
					user.setEmail(rs.getString(4));
					user.setProfile(rs.getString(5));
					user.setCODPAY(rs.getString(6));
				}
			}
		}
		log.info("<<<< GameApi.login(" + loginDto.getUsername() + ") - ID_USER = '" + user.getIdUser() + "'");
		return PredictServer.success(user);
	}

	/**
	 * POST api/v1/predict/addParticipant: registers the participant and returns its new ID_USER;
	 * a login or e-mail already used is refused with the app's MSG_REGISTER_UK_LOGIN /
	 * MSG_REGISTER_UK_EMAIL.
	 */
	static ResponseDTO<String> addParticipant(HttpExchange exchange) throws Exception
	{
		ParticipantDto p = PredictServer.readBody(exchange, ParticipantDto.class);
		try (Connection conn = PredictDatabase.getConnection())
		{
			if (selectValue(conn, "SELECT ID_USER FROM PARTICIPANT WHERE LOGIN = ?", p.getLogin()) != null)
				return PredictServer.error("MSG_REGISTER_UK_LOGIN");
			if (!StringUtilities.getNString(p.getEmail()).equals("") && selectValue(conn, "SELECT ID_USER FROM PARTICIPANT WHERE EMAIL = ?", p.getEmail()) != null)
				return PredictServer.error("MSG_REGISTER_UK_EMAIL");
			String idUser = insert(conn, "INSERT INTO PARTICIPANT (LOGIN, PWD, FIRSTNAME, LASTNAME, EMAIL, CODLAN, CODPAY) VALUES (?, ?, ?, ?, ?, ?, ?)",
					p.getLogin(), p.getPwd(), p.getFirstname(), p.getLastname(), StringUtilities.getNString(p.getEmail()).equals("") ? null : p.getEmail(), p.getCodlan(), p.getCodpay());
			conn.commit();
			log.info("<<<< GameApi.addParticipant(" + p.getLogin() + ") - ID_USER = " + idUser);
			return PredictServer.success(idUser);
		}
	}

	/**
	 * POST api/v1/predict/updateUserInfo_p: new names, password and country of the participant
	 * (idUser and login must match).
	 */
	static ResponseDTO<String> updateUserInfo(HttpExchange exchange) throws Exception
	{
		ParticipantDto p = PredictServer.readBody(exchange, ParticipantDto.class);
		try (Connection conn = PredictDatabase.getConnection())
		{
			if (!isUser(conn, p.getLogin(), p.getIdUser()))
				return PredictServer.error("msg_error_no_existing_user");
			update(conn, "UPDATE PARTICIPANT SET FIRSTNAME = ?, LASTNAME = ?, PWD = ?, CODPAY = ?, CODLAN = ? WHERE ID_USER = ?",
					p.getFirstname(), p.getLastname(), p.getPwd(), p.getCodpay(), p.getCodlan(), p.getIdUser());
			conn.commit();
			return PredictServer.success(p.getIdUser());
		}
	}

	/**
	 * POST api/v1/predict/createSquad: a new squad (name not yet used) with the creator as its first
	 * member; returns its ID_SQUAD.
	 */
	static ResponseDTO<String> createSquad(Map<String, String> query) throws Exception
	{
		String name = StringUtilities.getNString(query.get("squad_name")).trim();
		try (Connection conn = PredictDatabase.getConnection())
		{
			if (!isUser(conn, query.get("login"), query.get("id_user")))
				return PredictServer.refused("Unknown user.");
			if (name.equals("") || StringUtilities.getNString(query.get("squad_key")).equals(""))
				return PredictServer.refused("The group needs a name and a key.");
			if (selectValue(conn, "SELECT ID_SQUAD FROM SQUAD WHERE NOM_SQUAD = ?", name) != null)
				return PredictServer.refused("A group with this name already exists.");
			String idSquad = insert(conn, "INSERT INTO SQUAD (NOM_SQUAD, SQUAD_KEY, RECOMP, USRCRE) VALUES (?, ?, ?, ?)",
					name, query.get("squad_key"), StringUtilities.getNString(query.get("squad_recomp")).equals("") ? null : query.get("squad_recomp"), query.get("id_user"));
			update(conn, "INSERT INTO USER_SQUAD (ID_USER, ID_SQUAD) VALUES (?, ?)", query.get("id_user"), idSquad);
			conn.commit();
			return PredictServer.success(idSquad);
		}
	}

	/**
	 * POST api/v1/predict/joinSquad: joins the squad of this name and key; returns its ID_SQUAD.
	 */
	static ResponseDTO<String> joinSquad(Map<String, String> query) throws Exception
	{
		try (Connection conn = PredictDatabase.getConnection())
		{
			String idSquad = selectValue(conn, "SELECT ID_SQUAD FROM SQUAD WHERE NOM_SQUAD = ? AND SQUAD_KEY = ?",
					StringUtilities.getNString(query.get("squad_name")).trim(), StringUtilities.getNString(query.get("squad_key")));
			return join(conn, query, idSquad, "Wrong group name or key.");
		}
	}

	/**
	 * POST api/v1/predict/joinSquadWithCode: joins the partner squad of this code; returns its
	 * ID_SQUAD.
	 */
	static ResponseDTO<String> joinSquadWithCode(Map<String, String> query) throws Exception
	{
		try (Connection conn = PredictDatabase.getConnection())
		{
			String idSquad = selectValue(conn, "SELECT ID_SQUAD FROM SQUAD WHERE PARTNER_CODE = ?", StringUtilities.getNString(query.get("squad_code")).trim());
			return join(conn, query, idSquad, "Unknown group code.");
		}
	}

	private static ResponseDTO<String> join(Connection conn, Map<String, String> query, String idSquad, String unknownMessage) throws Exception
	{
		if (!isUser(conn, query.get("login"), query.get("id_user")))
			return PredictServer.refused("Unknown user.");
		if (idSquad == null)
			return PredictServer.refused(unknownMessage);
		update(conn, "INSERT OR IGNORE INTO USER_SQUAD (ID_USER, ID_SQUAD) VALUES (?, ?)", query.get("id_user"), idSquad);
		conn.commit();
		return PredictServer.success(idSquad);
	}

	/**
	 * POST api/v1/predict/leaveSquad: the participant leaves the squad (not squad 1).
	 */
	static ResponseDTO<String> leaveSquad(Map<String, String> query) throws Exception
	{
		try (Connection conn = PredictDatabase.getConnection())
		{
			if (!isUser(conn, query.get("login"), query.get("id_user")))
				return PredictServer.refused("Unknown user.");
			if (SQUAD_ALL.equals(query.get("id_squad")))
				return PredictServer.refused("This group cannot be left.");
			update(conn, "DELETE FROM USER_SQUAD WHERE ID_USER = ? AND ID_SQUAD = ?", query.get("id_user"), query.get("id_squad"));
			conn.commit();
			return PredictServer.success("OK");
		}
	}

	/**
	 * The login and the ID_USER name the same participant.
	 */
	static boolean isUser(Connection conn, String login, String idUser) throws Exception
	{
		return StringUtilities.getNString(idUser).equals(selectValue(conn, "SELECT ID_USER FROM PARTICIPANT WHERE LOGIN = ?", StringUtilities.getNString(login)));
	}

	/**
	 * First column of the first row, null when there is no row.
	 */
	static String selectValue(Connection conn, String sql, String... values) throws Exception
	{
		try (PreparedStatement stmt = prepare(conn, sql, values); ResultSet rs = stmt.executeQuery())
		{
			return rs.next() ? rs.getString(1) : null;
		}
	}

	private static void update(Connection conn, String sql, String... values) throws Exception
	{
		try (PreparedStatement stmt = prepare(conn, sql, values))
		{
			stmt.executeUpdate();
		}
	}

	/**
	 * Runs the insert and returns the key the database gave the new row.
	 */
	private static String insert(Connection conn, String sql, String... values) throws Exception
	{
		try (PreparedStatement stmt = prepare(conn, sql, values))
		{
			stmt.executeUpdate();
		}
		return selectValue(conn, "SELECT last_insert_rowid()");
	}

	private static PreparedStatement prepare(Connection conn, String sql, String... values) throws Exception
	{
		PreparedStatement stmt = conn.prepareStatement(sql);
		for (int i = 0; i < values.length; i++)
			stmt.setString(i + 1, values[i]);
		return stmt;
	}
}
