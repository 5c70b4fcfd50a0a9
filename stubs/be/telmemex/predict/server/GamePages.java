/*
 * Part of the stand-in for the prediction game's server (see PredictServer), written for this
 * project: the game's server is not part of this code.
 */
package be.telmemex.predict.server;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.project.trunks.crypto.CryptoManager;
import org.project.trunks.utilities.StringUtilities;

/**
 * The plain HTML pages the app opens in a browser or a WebView, built from the stand-in's
 * database: ForgottenPwd, _rules.jsp, __match_detail.jsp and __top4_detail.jsp.
 */
public class GamePages
{
	private static final String PWD_CHARS = "abcdefghijkmnpqrstuvwxyz23456789";

	/**
	 * ForgottenPwd?LANGUAGE=[&amp;LOGIN=]: a form asking the login or e-mail; on an account it
	 * names, a new password is set (in the DES form the app sends) and shown, since this stand-in
	 * sends no e-mail.
	 */
	static String forgottenPwd(Map<String, String> query) throws Exception
	{
		String form = "<form method=\"get\" action=\"ForgottenPwd\"><input type=\"hidden\" name=\"LANGUAGE\" value=\"" + escape(query.get("LANGUAGE")) + "\">"
				+ "<p>Login or e-mail: <input name=\"LOGIN\"> <input type=\"submit\" value=\"New password\"></p></form>";
		String loginOrEmail = StringUtilities.getNString(query.get("LOGIN")).trim();
		if (loginOrEmail.equals(""))
			return page("Forgotten password", form);
		try (Connection conn = PredictDatabase.getConnection())
		{
			List<String[]> users = select(conn, "SELECT ID_USER, LOGIN FROM PARTICIPANT WHERE LOGIN = ? OR EMAIL = ?", loginOrEmail, loginOrEmail);
			if (users.isEmpty())
				return page("Forgotten password", "<p>No account with the login or e-mail '" + escape(loginOrEmail) + "'.</p>" + form);
			SecureRandom random = new SecureRandom();
			StringBuilder pwd = new StringBuilder();
			for (int i = 0; i < 8; i++)
				pwd.append(PWD_CHARS.charAt(random.nextInt(PWD_CHARS.length())));
			try (PreparedStatement stmt = conn.prepareStatement("UPDATE PARTICIPANT SET PWD = ? WHERE ID_USER = ?"))
			{
				stmt.setString(1, CryptoManager.encryptDES(pwd.toString()));
				stmt.setString(2, users.get(0)[0]);
				stmt.executeUpdate();
			}
			conn.commit();
			return page("Forgotten password", "<p>The new password of <b>" + escape(users.get(0)[1]) + "</b> is <b>" + pwd + "</b>.</p>");
		}
	}

	/**
	 * _rules.jsp?all=&amp;lang=&amp;code_comp=: the points and game weeks of the competition (of all
	 * competitions when all is not "n" or no competition is given).
	 */
	static String rules(Map<String, String> query) throws Exception
	{
		String codeComp = StringUtilities.getNString(query.get("code_comp"));
		boolean all = !StringUtilities.getNString(query.get("all")).equalsIgnoreCase("n") || codeComp.equals("");
		StringBuilder body = new StringBuilder();
		try (Connection conn = PredictDatabase.getConnection())
		{
			List<String[]> comps = all ? select(conn, "SELECT CODE_COMP, NAME, PTS_GOOD_MATCH, PTS_GOOD_SCORE, NB_TOP_TEAMS, PTS_TOP_TEAM FROM COMPETITION ORDER BY NAME")
					: select(conn, "SELECT CODE_COMP, NAME, PTS_GOOD_MATCH, PTS_GOOD_SCORE, NB_TOP_TEAMS, PTS_TOP_TEAM FROM COMPETITION WHERE CODE_COMP = ?", codeComp);
			if (comps.isEmpty())
				body.append("<p>No rules for the competition '").append(escape(codeComp)).append("' yet.</p>");
			for (String[] c : comps)
			{
				body.append("<h2>").append(escape(c[1])).append("</h2><ul>")
					.append("<li>Right outcome of a match (win, draw or loss): <b>").append(c[2]).append("</b> points.</li>")
					.append("<li>Exact score: <b>").append(c[3]).append("</b> more points.</li>")
					.append("<li>Each of the ").append(c[4]).append(" first teams of the final ranking found at its place: <b>").append(c[5]).append("</b> points.</li></ul>")
					.append("<table><tr><th>Game week</th><th>From</th><th></th></tr>");
				for (String[] w : select(conn, "SELECT ID_GAME_WEEK, DATECH, YN_ACTIVE FROM ACCESS_PRONO WHERE FK_CODE_COMP = ? ORDER BY ID_GAME_WEEK", c[0]))
					body.append("<tr><td>").append(w[0]).append("</td><td>").append(escape(w[1])).append("</td><td>").append("N".equals(w[2]) ? "played" : "open").append("</td></tr>");
				body.append("</table>");
			}
		}
		return page("Rules of the game", body.toString());
	}

	/**
	 * __match_detail.jsp?CODE_COMP=&amp;ID_USER=&amp;CODE_MATCH=&amp;...&amp;ts=&amp;tsc=: the match, its
	 * official score, the user's prediction and what all participants predicted.
	 */
	static String matchDetail(Map<String, String> query) throws Exception
	{
		if (!isSigned(query))
			return page("Match", "<p>Access refused.</p>");
		String codeMatch = StringUtilities.getNString(query.get("CODE_MATCH"));
		String idUser = StringUtilities.getNString(query.get("ID_USER"));
		StringBuilder body = new StringBuilder();
		try (Connection conn = PredictDatabase.getConnection())
		{
			List<String[]> matches = select(conn, "SELECT CASE WHEN T1.YN_ACTI = 'Y' THEN T1.NAME ELSE T1.CTX END, CASE WHEN T2.YN_ACTI = 'Y' THEN T2.NAME ELSE T2.CTX END,"
					+ " M.JOUR, M.HEURE, M.STADIUM, T1.CODE_GROUPE, O.SCORE1, O.SCORE2"
					+ " FROM FOOT_MATCH M JOIN TEAM T1 ON T1.CODE = M.FK_TEAM1 JOIN TEAM T2 ON T2.CODE = M.FK_TEAM2"
					+ " LEFT JOIN MATCH_SCORE O ON O.CODE_MATCH = M.CODE_MATCH AND O.FK_USER = -5 WHERE M.CODE_MATCH = ?", codeMatch);
			if (matches.isEmpty())
				return page("Match", "<p>No match '" + escape(codeMatch) + "'.</p>");
			String[] m = matches.get(0);
			body.append("<h2>").append(escape(m[0])).append(" - ").append(escape(m[1])).append("</h2><p>")
				.append(escape(m[2])).append(" ").append(escape(m[3])).append(m[4] == null ? "" : ", " + escape(m[4]))
				.append(m[5] == null ? "" : ", group " + escape(m[5])).append("</p>")
				.append("<p>Official score: <b>").append(m[6] == null ? "not played yet" : m[6] + " - " + m[7]).append("</b></p>");
			List<String[]> mine = select(conn, "SELECT SCORE1, SCORE2 FROM MATCH_SCORE WHERE CODE_MATCH = ? AND FK_USER = ?", codeMatch, idUser);
			body.append("<p>Your prediction: <b>").append(mine.isEmpty() || mine.get(0)[0] == null ? "none" : mine.get(0)[0] + " - " + mine.get(0)[1]).append("</b></p>");
			String[] outcome = select(conn, "SELECT count(1), coalesce(sum(SCORE1 > SCORE2), 0), coalesce(sum(SCORE1 = SCORE2), 0), coalesce(sum(SCORE1 < SCORE2), 0)"
					+ " FROM MATCH_SCORE WHERE CODE_MATCH = ? AND FK_USER <> -5 AND SCORE1 IS NOT NULL AND SCORE2 IS NOT NULL", codeMatch).get(0);
			body.append("<p>").append(outcome[0]).append(" prediction(s): ").append(escape(m[0])).append(" wins ").append(outcome[1])
				.append(", draw ").append(outcome[2]).append(", ").append(escape(m[1])).append(" wins ").append(outcome[3]).append(".</p>")
				.append("<table><tr><th>Score</th><th>Participants</th></tr>");
			for (String[] s : select(conn, "SELECT SCORE1 || ' - ' || SCORE2, count(1) FROM MATCH_SCORE WHERE CODE_MATCH = ? AND FK_USER <> -5 AND SCORE1 IS NOT NULL AND SCORE2 IS NOT NULL"
					+ " GROUP BY SCORE1, SCORE2 ORDER BY count(1) DESC, SCORE1, SCORE2", codeMatch))
				body.append("<tr><td>").append(s[0]).append("</td><td>").append(s[1]).append("</td></tr>");
			body.append("</table>");
		}
		return page("Match", body.toString());
	}

	/**
	 * __top4_detail.jsp?CODE_COMP=&amp;ID_USER=&amp;LANGUAGE=&amp;ts=&amp;tsc=: the official final
	 * ranking, the user's forecast and the teams the participants chose for each place.
	 */
	static String top4Detail(Map<String, String> query) throws Exception
	{
		if (!isSigned(query))
			return page("Final ranking", "<p>Access refused.</p>");
		String codeComp = StringUtilities.getNString(query.get("CODE_COMP"));
		StringBuilder body = new StringBuilder();
		try (Connection conn = PredictDatabase.getConnection())
		{
			List<String[]> comps = select(conn, "SELECT NAME, NB_TOP_TEAMS FROM COMPETITION WHERE CODE_COMP = ?", codeComp);
			if (comps.isEmpty())
				return page("Final ranking", "<p>No competition '" + escape(codeComp) + "'.</p>");
			int nbTop = Integer.parseInt(comps.get(0)[1]);
			body.append("<h2>").append(escape(comps.get(0)[0])).append("</h2><table><tr><th>Place</th><th>Official</th><th>Yours</th><th>Chosen by the participants</th></tr>");
			List<String[]> official = select(conn, "SELECT FK_TEAM1, FK_TEAM2, FK_TEAM3, FK_TEAM4, FK_TEAM5, FK_TEAM6 FROM TOP6 WHERE CODE_COMP = ? AND ID_USER = -5", codeComp);
			List<String[]> mine = select(conn, "SELECT FK_TEAM1, FK_TEAM2, FK_TEAM3, FK_TEAM4, FK_TEAM5, FK_TEAM6 FROM TOP6 WHERE CODE_COMP = ? AND ID_USER = ?",
					codeComp, StringUtilities.getNString(query.get("ID_USER")));
			for (int place = 1; place <= nbTop; place++)
			{
				body.append("<tr><td>").append(place).append("</td><td>").append(official.isEmpty() ? "?" : escape(StringUtilities.getNString(official.get(0)[place - 1])))
					.append("</td><td>").append(mine.isEmpty() ? "" : escape(StringUtilities.getNString(mine.get(0)[place - 1]))).append("</td><td>");
				// the place is a number of 1 to 6, the column name is built from it
				for (String[] t : select(conn, "SELECT FK_TEAM" + place + ", count(1) FROM TOP6 WHERE CODE_COMP = ? AND ID_USER <> -5 AND FK_TEAM" + place + " IS NOT NULL"
						+ " GROUP BY FK_TEAM" + place + " ORDER BY count(1) DESC, FK_TEAM" + place, codeComp))
					body.append(escape(t[0])).append(" (").append(t[1]).append(") ");
				body.append("</td></tr>");
			}
			body.append("</table>");
		}
		return page("Final ranking", body.toString());
	}

	/**
	 * The app signs these pages: tsc is the DES form of ts (CryptoManager.encryptDES). The app
	 * does not encode tsc in the URL, so a '+' of it arrives as a space.
	 */
	private static boolean isSigned(Map<String, String> query) throws Exception
	{
		String ts = StringUtilities.getNString(query.get("ts"));
		return !ts.equals("") && CryptoManager.encryptDES(ts).equals(StringUtilities.getNString(query.get("tsc")).replace(' ', '+'));
	}

	static String page(String title, String body)
	{
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
				+ "<title>" + escape(title) + "</title><style>body{font-family:sans-serif;margin:1em}table{border-collapse:collapse}"
				+ "td,th{border:1px solid #999;padding:.2em .6em}</style></head>\n<body><h1>" + escape(title) + "</h1>\n" + body + "\n</body></html>\n";
	}

	static String escape(String text)
	{
		return StringEscapeUtils.escapeHtml(StringUtilities.getNString(text));
	}

	/**
	 * The rows of the query, each as the String values of its columns.
	 */
	private static List<String[]> select(Connection conn, String sql, String... values) throws Exception
	{
		List<String[]> rows = new ArrayList<String[]>();
		try (PreparedStatement stmt = conn.prepareStatement(sql))
		{
			for (int i = 0; i < values.length; i++)
				stmt.setString(i + 1, values[i]);
			try (ResultSet rs = stmt.executeQuery())
			{
				int nbColumns = rs.getMetaData().getColumnCount();
				while (rs.next())
				{
					String[] row = new String[nbColumns];
					for (int i = 0; i < nbColumns; i++)
						row[i] = rs.getString(i + 1);
					rows.add(row);
				}
			}
		}
		return rows;
	}
}
