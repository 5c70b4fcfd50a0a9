package be.telmemex.predict;

import static be.telmemex.predict.ForecastJobsTest.CMU2026;
import static be.telmemex.predict.ForecastJobsTest.EURO2024;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import be.telmemex.predict.ConsoleStart.Phone;
import be.telmemex.predict.activity.R;
import be.telmemex.predict.activity.main.*;
import be.telmemex.predict.connection.ProjectDBManager;
import be.telmemex.predict.server.PredictServer;
import be.telmemex.predict.user.UserSession;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.crypto.CryptoManager;
import org.project.trunks.webform.dto.TOptionValueDTO;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ranking, the squads (groups), the match and final-four detail pages and the change of
 * language, each from the launcher through the screens as the app joins them (the console start's
 * phone, commands as typed there), against the game server stand-in (seed: marie, paul and sofia;
 * squads International, Office league with key office, Partner club with code CLUB2024); then the
 * rule of the squad key.
 */
@RunWith(RobolectricTestRunner.class)
public class RankingGroupsTest
{
	@ClassRule
	public static final GameServerRule server = new GameServerRule();

	@Rule
	public final Phone phone = new Phone();

	@Test
	public void rankingOfASquadRefreshedFromTheServer() throws Throwable
	{
		phone.logInAndSync("marie", "marie2024", EURO2024);
		phone.play("tap menu_btn_classement");
		phone.assertScreen(ClassementActivity.class);
		assertEquals(View.GONE, phone.top().findViewById(R.id.ll_GAME_WEEK).getVisibility()); // no game weeks in the Euro
		assertEquals(List.of("International", "Office league"), squads());
		assertEquals(List.of("1 sofia 16 5 33 0 58", "2 marie 16 3 38 0 54", "3 paul 13 3 35 0 45"), rows());
		assertEquals("(3)", phone.text("NB_PARTICIPANTS"));

		phone.play("tap lbl_squad", "select select_dialog_listview 1");
		assertEquals("Office league", phone.text("lbl_squad"));
		assertEquals(List.of("1 marie 16 3 38 0 54", "2 paul 13 3 35 0 45"), rows());
		phone.play("tap imageSquadRecomp");
		assertEquals("A dinner for the winner", phone.alertMessage());

		// the refresh downloads the ranking again (getListData of USER_SQUAD_CLASSEMENT_WEB_EURO)
		ProjectDBManager db = new ProjectDBManager(RuntimeEnvironment.getApplication());
		db.delete("USER_SQUAD_CLASSEMENT", null);
		Activity before = phone.top();
		phone.play("back", "tap btn_sync_data");
		assertEquals("5", db.selectSingleValue("SELECT count(1) FROM USER_SQUAD_CLASSEMENT")); // the rows of her two squads
		assertNotSame(before, phone.top()); // the screen made again on them
		assertEquals(List.of("1 marie 16 3 38 0 54", "2 paul 13 3 35 0 45"), rows());
	}

	@Test
	public void squadsLeftCreatedAndJoined() throws Throwable
	{
		phone.logInAndSync("paul", "paul2024", EURO2024);
		phone.play("tap menu_btn_classement", "tap lbl_squad", "select select_dialog_listview 1", "tap imageSquadLeave", "tap button1");
		assertEquals(List.of("International"), squads());

		// the Groups screen's three entries
		phone.play("back", "tap menu_btn_groups", "tap groups_lbl_new");
		phone.assertScreen(SquadCreatingActivity.class);
		phone.play("type et_squad_name Family cup", "type et_squad_key fam42", "type et_squad_recomp A cake", "tap btn_squad_create");
		phone.assertScreen(GroupsActivity.class);
		phone.play("back", "tap menu_btn_classement");
		assertEquals(List.of("International", "Family cup"), squads()); // synced: the server has the squad left

		phone.play("back", "tap menu_btn_groups", "tap groups_lbl_join");
		phone.assertScreen(SquadJoinActivity.class);
		phone.play("type et_squad_name Office league", "type et_squad_key office", "tap btn_squad_join", "tap groups_lbl_join_st");
		phone.assertScreen(SquadJoinWithCodeActivity.class);
		phone.play("type et_squad_code CLUB2024", "tap btn_squad_join");
		phone.assertScreen(GroupsActivity.class);
		phone.play("back", "tap menu_btn_classement");
		assertEquals(List.of("International", "Family cup", "Office league", "Partner club"), squads());
		phone.play("tap lbl_squad", "select select_dialog_listview 1", "tap imageSquadRecomp");
		assertEquals(List.of("1 paul 13 3 35 0 45"), rows());
		assertEquals("A cake", phone.alertMessage());
	}

	@Test
	public void matchAndFinalFourDetailPages() throws Throwable
	{
		// the World Cup's final-four detail shows once its first match has an official score
		try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + System.getProperty(PredictServer.DB_PROPERTY)))
		{
			conn.createStatement().executeUpdate("INSERT INTO MATCH_SCORE (CODE_MATCH, FK_USER, SCORE1, SCORE2) VALUES ('W26-M01', -5, 1, 1)");
		}
		phone.logInAndSync("paul", "paul2024", CMU2026);
		phone.play("tap menu_btn_pronos", "tap lbl_panCol_content_phase1", "tap IMG_MATCH_DETAIL");
		String page = page(MatchDetailActivity.class, "__match_detail.jsp?CODE_COMP=CMU2026&ID_USER=2&CODE_MATCH=W26-M01&");
		assertTrue(page, page.contains("Br&eacute;sil - Maroc") && page.contains("Official score: <b>1 - 1</b>")
				&& page.contains("Your prediction: <b>2 - 1</b>"));

		phone.play("back", "tap lbl_panCol_content_top6", "tap IMG_TOP4_DETAIL");
		page = page(Top4DetailActivity.class, "__top4_detail.jsp?CODE_COMP=CMU2026&ID_USER=2&");
		assertTrue(page, page.contains("<h2>World Cup 2026</h2>") && page.contains("<td>1</td><td>?</td><td>BRA</td><td>BRA (1) </td>"));
	}

	@Test
	public void languageSwitchedFromTheDrawerAndTheTools() throws Throwable
	{
		phone.logInAndSync("paul", "paul2024", EURO2024);
		assertEquals("MY FORECASTS", phone.text("menu_btn_pronos"));
		phone.play("tap menu_imageTools", "select SPINNER_CODLAN 3"); // Français
		assertEquals("MES PRONOSTICS", phone.text("menu_btn_pronos"));
		assertEquals("Se déconnecter", phone.text("slide_menu_link_logout"));
		phone.play("tap menu_btn_classement");
		assertEquals("Nouveau groupe", phone.text("btn_new"));
		phone.play("tap menu_imageTools", "select SPINNER_CODLAN 4"); // Nederlands
		assertTrue(phone.text("CLASSEMENT_LBL_LAST_SYNC_DATE").startsWith("Laatste update:"));

		// a screen without the drawer opens the tools as a popup
		phone.play("back", "tap menu_btn_pronos", "tap lbl_panCol_content_phase1", "tap IMG_MATCH_DETAIL", "tap menu_imageTools");
		phone.assertScreen(ToolsActivity.class);
		phone.play("select SPINNER_CODLAN 0"); // Deutsch
		assertEquals("Abmelden", phone.text("menu_btn_disconnect"));
		assertEquals("DE", UserSession.getInstance().getCodlan());
	}

	/** The rule: a squad is joined only with its right key. */
	@Test
	public void wrongSquadKeyRefused() throws Throwable
	{
		phone.logInAndSync("sofia", "sofia2024", EURO2024);
		phone.play("tap menu_btn_groups", "tap groups_lbl_join", "type et_squad_name Office league", "tap btn_squad_join");
		assertEquals(phone.top().getString(R.string.squad_msg_error_no_key), phone.alertMessage());
		phone.play("back", "type et_squad_key offce", "tap btn_squad_join");
		assertEquals("Wrong group name or key.", phone.alertMessage());
		phone.play("back", "back", "back", "tap menu_btn_classement");
		assertEquals(List.of("International", "Partner club"), squads());
	}

	@Test
	public void squadLeftWithoutServerStays() throws Throwable
	{
		phone.logInAndSync("marie", "marie2024", 1);
		GameServerRule.pointAppAt("http://127.0.0.1:" + GameServerRule.freePort() + "/"); // no server
		phone.play("tap menu_btn_classement", "tap lbl_squad", "select select_dialog_listview 1", "tap imageSquadLeave", "tap button1");
		GameServerRule.pointAppAt(server.url());
		assertEquals(List.of("International", "Office league"), squads());
		assertTrue(phone.alertMessage().startsWith("Failed to connect to /127.0.0.1:"));
	}

	/** The squads of the ranking's list. */
	List<String> squads()
	{
		Spinner spinner = phone.top().findViewById(R.id.sp_groupe);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < spinner.getCount(); i++)
			names.add(((TOptionValueDTO) spinner.getItemAtPosition(i)).getLabel());
		return names;
	}

	/** The ranking's rows: position, login, right results, exact scores, goal gap, bonus, points. */
	List<String> rows()
	{
		TableLayout table = phone.top().findViewById(R.id.classement_table);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < table.getChildCount(); i++)
		{
			StringBuilder row = new StringBuilder();
			for (int id : new int[] { R.id.POS, R.id.PARTICIPANT_LOGIN, R.id.NB_GOOD_MATCH, R.id.NB_GOOD_SCORE, R.id.TOT_DIFF_BUTS, R.id.BONUS, R.id.POINTS })
				row.append(row.length() > 0 ? " " : "").append(((TextView) table.getChildAt(i).findViewById(id)).getText());
			rows.add(row.toString());
		}
		return rows;
	}

	/** The URL the screen's WebView loads (signed: tsc is the DES form of ts) and the page the stand-in answers. */
	String page(Class<? extends Activity> expected, String start) throws Exception
	{
		phone.assertScreen(expected);
		String url = shadowOf((WebView) phone.top().findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(ApplicationProperties.getProperty("WEB_APP_URL") + start));
		String ts = url.replaceAll(".*[?&]ts=([^&]*).*", "$1"), tsc = url.replaceAll(".*[?&]tsc=([^&]*).*", "$1");
		assertEquals(CryptoManager.encryptDES(ts), tsc);
		try (InputStream in = new URL(url).openStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
