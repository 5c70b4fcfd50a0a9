package be.telmemex.predict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ImageView;

import be.telmemex.predict.ConsoleStart.Phone;
import be.telmemex.predict.activity.R;
import be.telmemex.predict.activity.main.*;
import be.telmemex.predict.connection.ProjectDBManager;
import be.telmemex.predict.user.UserSession;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The forecast jobs of the app, each from the launcher through the screens as the app joins them
 * (the console start's phone, commands as typed there), against the game server stand-in: Euro and
 * World Cup forecasts saved and kept, the route of a competition's forecasts, the official results
 * and group standings, another participant's forecasts, the badges; then the rules of the score
 * fields and of the badges.
 */
@RunWith(RobolectricTestRunner.class)
public class ForecastJobsTest
{
	@ClassRule
	public static final GameServerRule server = new GameServerRule();

	static final int CMU2026 = 0, EURO2024 = 1; // places in the league menu

	final Application app = RuntimeEnvironment.getApplication();

	@Rule
	public final Phone phone = new Phone();

	@Test
	public void euroForecastSavedAndKept() throws Throwable
	{
		phone.logInAndSync("sofia", "sofia2024", EURO2024);
		phone.play("tap menu_btn_pronos", "tap lbl_panCol_content_phase1");
		phone.assertScreen(PronosEuroActivity.class);
		assertEquals("CHE", phone.text("EQUIPE1#24")); // the first match of game week 3
		phone.play("type SCORE_EQUIPE1#24 1", "type SCORE_EQUIPE2#24 2", "tap ll_action_save");
		assertEquals(app.getString(org.project.trunks.mobile.R.string.msg_form_ok_update), phone.latestToast());
		assertEquals("1 2 null null", serverSql("SELECT SCORE1, SCORE2, TAB1, TAB2 FROM MATCH_SCORE WHERE CODE_MATCH = 'E24-M25' AND FK_USER = 3"));
		phone.play("back", "tap menu_btn_pronos", "tap lbl_panCol_content_phase1");
		assertEquals("1", phone.text("SCORE_EQUIPE1#24"));
		assertEquals("2", phone.text("SCORE_EQUIPE2#24"));
	}

	@Test
	public void worldCupForecastAndFinalFourSavedAndKept() throws Throwable
	{
		phone.logInAndSync("marie", "marie2024", CMU2026);
		phone.play("tap menu_btn_pronos", "tap lbl_panCol_content_phase1", "type SCORE_EQUIPE1 3", "type SCORE_EQUIPE2 1", "tap lbl_panCol_content_top6");
		phone.assertScreen(PronosWCActivity.class);
		int[] picks = { 2, 1, 6, 8 }; // BRA, BEL, MAR, SCO of the team list (0 is none)
		for (int i = 0; i < picks.length; i++)
			phone.play("tap imageSelectTOP6_" + (i + 1), "select select_dialog_listview " + picks[i]);
		phone.play("tap ll_action_save");
		assertEquals(app.getString(org.project.trunks.mobile.R.string.msg_form_ok_update), phone.latestToast());
		assertEquals("3 1", serverSql("SELECT SCORE1, SCORE2 FROM MATCH_SCORE WHERE CODE_MATCH = 'W26-M01' AND FK_USER = 1"));
		assertEquals("BRA BEL MAR SCO", serverSql("SELECT FK_TEAM1, FK_TEAM2, FK_TEAM3, FK_TEAM4 FROM TOP6 WHERE CODE_COMP = 'CMU2026' AND ID_USER = 1"));
		// the app started again: the league menu, the sync, the forecasts
		phone.play("back", "restart", "select gridView " + CMU2026);
		phone.awaitScreen(MenuActivity.class);
		phone.play("tap menu_btn_pronos", "tap lbl_panCol_content_phase1");
		assertEquals("3", phone.text("SCORE_EQUIPE1"));
		phone.play("tap lbl_panCol_content_top6");
		assertEquals("BRA", phone.text("RES_CFP_LBL_EQUIPE1"));
		assertEquals("SCO", phone.text("RES_CFP_LBL_EQUIPE4"));
	}

	@Test
	public void competitionRoutesTheForecasts() throws Throwable
	{
		phone.logInAndSync("marie", "marie2024", EURO2024);
		UserSession.getInstance().setCODE_COMP("CMU2026");
		phone.play("tap menu_btn_pronos");
		phone.assertScreen(PronosWCActivity.class);
		phone.play("back", "tap menu_btn_classement");
		phone.play("tap ACTION" + row("marie"));
		phone.assertScreen(PronosWCActivity.class);
	}

	@Test
	public void officialResultsAndGroupStandings() throws Throwable
	{
		phone.logInAndSync("marie", "marie2024", EURO2024);
		phone.play("tap menu_btn_pronos", "tap lbl_panCol_scroll_content_groupes");
		assertEquals("Group A", phone.text("CLAS_GROUPE_NAME"));
		assertEquals("Germany 2 6", phone.text("EQUIPE") + " " + phone.text("VALUE_M") + " " + phone.text("VALUE_PTS"));
		assertEquals("Hungary 1 5 0", phone.text("EQUIPE#3") + " " + phone.text("VALUE_BM#3") + " " + phone.text("VALUE_BE#3") + " " + phone.text("VALUE_PTS#3"));
		phone.play("tap lbl_panCol_content_phase1");
		assertEquals("GER 5-1 SCO", phone.text("EQUIPE1") + " " + phone.text("SCORE_REEL_EQUIPE1") + "-" + phone.text("SCORE_REEL_EQUIPE2") + " " + phone.text("EQUIPE2"));
		assertFalse(phone.find("SCORE_EQUIPE1").isEnabled()); // played: the forecast is closed
		assertEquals("", phone.text("SCORE_REEL_EQUIPE1#24"));
		assertTrue(phone.find("SCORE_EQUIPE1#24").isEnabled());
		phone.play("back", "start ResultatsEuroActivity", "tap lbl_panCol_content_phase1");
		assertEquals("5", phone.text("SCORE_EQUIPE1"));
	}

	@Test
	public void kickOffTimesOfSummerMatches() throws Throwable
	{
		phone.logInAndSync("marie", "marie2024", EURO2024);
		phone.play("tap menu_btn_pronos", "tap lbl_panCol_content_phase1");
		assertEquals(parisTimeHere("14/06/2024 21:00"), phone.text("HEURE")); // GER-SCO
		phone.play("back", "restart", "select gridView " + CMU2026);
		phone.awaitScreen(MenuActivity.class);
		phone.play("tap menu_btn_pronos", "tap lbl_panCol_content_phase1");
		assertEquals(parisTimeHere("13/06/2026 18:00"), phone.text("HEURE")); // BRA-MAR
	}

	@Test
	public void anotherParticipantsForecastsOfPlayedMatches() throws Throwable
	{
		phone.logInAndSync("marie", "marie2024", EURO2024);
		phone.play("tap menu_btn_classement");
		phone.play("tap ACTION" + row("paul"));
		phone.assertScreen(PronosParticipantEuroActivity.class);
		assertEquals("paul", phone.text("participantName"));
		phone.play("tap lbl_panCol_content_phase1");
		assertEquals("TUR 0-2 PRT", phone.text("EQUIPE1#22") + " " + phone.text("SCORE_EQUIPE1#22") + "-" + phone.text("SCORE_EQUIPE2#22") + " " + phone.text("EQUIPE2#22"));
		assertEquals("?", phone.text("SCORE_EQUIPE1#24")); // not played yet: hidden
		assertFalse(phone.find("SCORE_EQUIPE1#24").isEnabled());
		assertEquals("", phone.text("SCORE_EQUIPE1#26")); // no forecast
		phone.play("tap lbl_panCol_content_top6");
		assertEquals("NLD", phone.text("RES_CFP_LBL_EQUIPE1"));
	}

	@Test
	public void badgesOfTheForecastsAndResults() throws Throwable
	{
		phone.logInAndSync("marie", "marie2024", EURO2024);
		// the menu of an international competition shows no badge button; the ranking opens the
		// participant's forecasts (here her own), then the badges of that participant
		phone.play("tap menu_btn_classement");
		phone.play("tap ACTION" + row("marie"), "back", "back", "start BadgeActivity");
		phone.assertScreen(BadgeActivity.class);
		// 16 right results (10 of 12 in week 1), 3 exact scores
		assertBadges("B1M B1S B10M B5WM");
	}

	@Test
	public void scoreFieldRules() throws Throwable
	{
		phone.logInAndSync("marie", "marie2024", EURO2024);
		phone.play("tap menu_btn_pronos", "tap lbl_panCol_content_phase1");
		String invalid = app.getString(R.string.resultats_msg_invalid_score);
		for (String wrong : new String[] { "-1", "x" })
		{
			phone.play("type SCORE_EQUIPE1#30 " + wrong);
			assertEquals(invalid, phone.alertMessage());
			phone.play("back");
			assertEquals("", phone.text("SCORE_EQUIPE1#30")); // cleared, stored empty
			assertEquals("null null MODIFIED", localSql("E24-M31"));
		}
		phone.play("type SCORE_EQUIPE1#30 4", "type SCORE_EQUIPE2#30 0");
		assertEquals("4 0 null null MODIFIED", localSql("E24-M31", true)); // no shoot-out in a group match
		assertEquals(app.getString(R.string.resultats_lbl_action_save), phone.text("resultats_lbl_action_save"));
		try
		{
			phone.play("type SCORE_EQUIPE1 1"); // played
			throw new AssertionError("a played match takes no forecast");
		}
		catch (IllegalStateException e)
		{
			assertTrue(e.getMessage().contains("disabled"));
		}
	}

	@Test
	public void badgeRules() throws Throwable
	{
		phone.logIn("marie", "marie2024");
		phone.assertScreen(LeagueMenuActivity.class);
		// weeks 1 and 2 played, week 3 open (the count stops there), week 4 played
		ProjectDBManager db = new ProjectDBManager(app);
		String[] weeks = { "N", "N", "Y", "N" };
		for (int w = 1; w <= 4; w++)
			db.executeSQL("INSERT INTO ACCESS_PRONO (ID_GAME_WEEK, FK_CODE_COMP, DATECH, YN_ACTIVE) VALUES (" + w + ", 'X', '', '" + weeks[w - 1] + "')");
		// week 1: 5 exact scores of 5 (a perfect week); week 2: 5 right results of 6, none exact;
		// week 4: 5 exact scores, not counted
		int[][] forecasts = { { 1, 2, 1, 2, 1 }, { 1, 0, 2, 1, 0 }, {}, { 3, 3, 3, 3, 3 } };
		for (int w = 1; w <= 4; w++)
			for (int m = 0; m < forecasts[w - 1].length + (w == 2 ? 1 : 0); m++)
			{
				String code = "'M" + w + m + "'";
				db.executeSQL("INSERT INTO FOOT_MATCH (CODE_MATCH, FK_CODE_COMP, ID_GAME_WEEK, MATCH_DAY, JOUR, HEURE, FK_TEAM1, FK_TEAM2) VALUES ("
						+ code + ", 'X', " + w + ", '', '', '', 'A', 'B')");
				int goals = m < forecasts[w - 1].length ? forecasts[w - 1][m] : 0;
				db.executeSQL("INSERT INTO MATCH_SCORE (CODE_MATCH, FK_USER, SCORE1, SCORE2) VALUES (" + code + ", '-5', " + goals + ", 0)");
				if (m < forecasts[w - 1].length)
					db.executeSQL("INSERT INTO MATCH_SCORE (CODE_MATCH, FK_USER, SCORE1, SCORE2) VALUES (" + code + ", '1', "
							+ (w == 2 ? goals + 1 : goals) + ", " + (w == 2 && goals == 0 ? 1 : 0) + ")");
			}
		UserSession.getInstance().setPARTICIPANT_ID("1");
		phone.play("start BadgeActivity");
		assertBadges("B1M B1S B10M B5WM B5WS BAM BAS");
	}

	/** The badges shown as won (the others show badge_no). */
	void assertBadges(String won)
	{
		StringBuilder shown = new StringBuilder();
		for (String id : new String[] { "B1M", "B1S", "B10M", "B10S", "B50M", "B50S", "B5WM", "B5WS", "BAM", "BAS" })
			if (shadowOf(((ImageView) phone.find(id)).getDrawable()).getCreatedFromResId() != R.drawable.badge_no)
				shown.append(shown.length() > 0 ? " " : "").append(id);
		assertEquals(won, shown.toString());
	}

	/** The time of the phone's zone at a Paris time (matches are stored in Paris time). */
	String parisTimeHere(String parisTime) throws Exception
	{
		SimpleDateFormat paris = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		paris.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
		return new SimpleDateFormat("HH:mm").format(paris.parse(parisTime));
	}

	/** The index suffix of the ranking row of a participant ("" for the first, "#1"...). */
	String row(String login)
	{
		for (int k = 0; ; k++)
			if (phone.text("PARTICIPANT_LOGIN" + (k == 0 ? "" : "#" + k)).equals(login))
				return k == 0 ? "" : "#" + k;
	}

	/** SCORE1, SCORE2 and SYNC_STATUS (with TAB1, TAB2 when asked) of the user's local forecast of a match. */
	String localSql(String match, boolean... tabs) throws Throwable
	{
		return new ProjectDBManager(app).selectSingleValue("SELECT coalesce(SCORE1, 'null') || ' ' || coalesce(SCORE2, 'null') || ' '"
				+ (tabs.length > 0 ? " || coalesce(TAB1, 'null') || ' ' || coalesce(TAB2, 'null') || ' '" : "")
				+ " || SYNC_STATUS FROM MATCH_SCORE WHERE FK_USER = '1' AND CODE_MATCH = '" + match + "'");
	}

	/** The values of the first row the query finds in the stand-in's database, joined by spaces. */
	String serverSql(String query) throws Throwable
	{
		try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + new File(GameServerRule.DIR, server.port + ".db"));
				ResultSet rs = conn.createStatement().executeQuery(query))
		{
			StringBuilder values = new StringBuilder();
			for (int i = 1; i == 1 ? rs.next() : i <= rs.getMetaData().getColumnCount(); i++)
				values.append(i > 1 ? " " : "").append(rs.getString(i));
			return values.toString();
		}
	}
}
