/*
 * Drives the app's account screens under Robolectric through the Phone rule, which gives each test
 * a freshly booted app and runs console commands such as "type", "tap", "select", "back" and
 * "restart". Each test then checks the screen on top, the dialog message, the latest toast, rows
 * of the app's local database through sql, or the game server's log. The class rule's server is
 * shared by every test of the class. Tests that point the app at a port with no server are undone
 * by the @After method.
 */
package be.telmemex.predict;

import static be.telmemex.predict.ForecastJobsTest.EURO2024;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import be.telmemex.predict.ConsoleStart.Phone;
import be.telmemex.predict.activity.LoginActivity;
import be.telmemex.predict.activity.R;
import be.telmemex.predict.activity.main.*;
import be.telmemex.predict.connection.ProjectDBManager;
import be.telmemex.predict.user.UserSession;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.project.trunks.connection.ApplicationProperties;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account and sync jobs of the app, each from the launcher through the screens as the app
 * joins them (the console start's phone, commands as typed there), against the game server
 * stand-in; then the error paths the screens check.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest
{
	/**
	 * Started once for the whole class, so its log holds the requests of earlier tests as well.
	 */
	@ClassRule
	public static final GameServerRule server = new GameServerRule();

	/**
	 * Used to look up the expected message strings and to open the app's local database.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Before each test it resets UserSession and SQLiteManager's firstTime, boots the app from the
	 * launcher and lets it settle without printing screens; after each test it shuts down the
	 * AsyncTask thread pool.
	 */
	@Rule
	public final Phone phone = new Phone();

	@Before
	public void startsOnTheLoginScreen()
	{
		// Every test's commands assume they start on the login screen once the launcher has
		// settled.
		phone.assertScreen(LoginActivity.class);
	}

	@After
	public void pointBackAtTheServer() throws Throwable
	{
		GameServerRule.pointAppAt(server.url());
	}

	@Test
	public void registerNewParticipant() throws Throwable
	{
		// "select spn_nation 19" calls setSelection(19) on the spinner, so 19 is an adapter
		// position, not a country code.
		phone.play("tap lbl_register_part2", "type et_user lucas", "type et_firstname Lucas", "type et_lastname Martin",
				"type et_mail lucas@example.com", "type et_mdp1 lucas2024", "type et_mdp2 lucas2024", "select spn_nation 19", "tap btn_valider");
		phone.assertScreen(LoginActivity.class);
		assertEquals(app.getString(R.string.msg_registr_ok), phone.latestToast());
		// The login screen comes back with the new login already filled in, so only the password
		// is typed next.
		assertEquals("lucas", phone.text("txt_username"));
		phone.play("type txt_password lucas2024", "tap btn_connect");
		phone.assertScreen(LeagueMenuActivity.class);
		assertEquals("Lucas", sql("SELECT FIRSTNAME FROM USER_INFO WHERE LOGIN = 'lucas'"));
	}

	@Test
	public void logInWithWrongThenRightPassword() throws Throwable
	{
		phone.logIn("marie", "marie2023");
		assertEquals(app.getString(R.string.msg_error_login), phone.alertMessage());
		// While a dialog is shown, "back" calls the dialog's onBackPressed and closes it rather
		// than leaving the screen.
		phone.play("back", "type txt_password marie2024", "tap btn_connect");
		phone.assertScreen(LeagueMenuActivity.class);
		assertEquals("marie", phone.text("LBL_LOGIN"));
		// the competition grid's cell, recycled for another competition, shows that competition
		GridView grid = phone.top().findViewById(R.id.gridView);
		// Builds the view for position 0, then passes it as the convertView for position 1, so a
		// stale text left over from the first competition would fail the check below.
		View cell = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
		assertEquals("Euro 2024", ((TextView) cell.findViewById(R.id.grid_text)).getText().toString());
		assertEquals("LOGIN", sql("SELECT STATUS FROM USER_INFO WHERE LOGIN = 'marie'"));
	}

	@Test
	public void offlineLoginWithTheStoredUser() throws Throwable
	{
		phone.logInAndSync("marie", "marie2024", EURO2024);
		// button1 is the dialog's positive button. "restart" destroys every screen and opens the
		// launcher again, but the app's database is kept.
		phone.play("tap menu_imageTools", "tap slide_menu_link_logout", "tap button1", "restart");
		phone.assertScreen(LoginActivity.class);
		assertEquals("marie", phone.text("txt_username"));
		// The URL points at a local port that the test expects to have no server, so only the
		// stored user can be used.
		GameServerRule.pointAppAt("http://127.0.0.1:" + GameServerRule.freePort() + "/"); // no server
		// The logo is tapped here, not btn_connect; the test expects this to open MenuActivity
		// with the stored competition while the session is not connected.
		phone.play("type txt_password marie2024", "tap imageViewLogo");
		phone.assertScreen(MenuActivity.class);
		assertFalse(UserSession.getInstance().isConnected());
		assertEquals("EURO2024", UserSession.getInstance().getCODE_COMP());
	}

	@Test
	public void chooseCompetitionRunsTheSync() throws Throwable
	{
		phone.logInAndSync("marie", "marie2024", EURO2024);
		assertTrue(phone.find("menu_btn_pronos") != null);
		assertEquals("EURO2024", sql("SELECT CODE_COMP FROM USER_INFO"));
		assertEquals("51", sql("SELECT count(1) FROM FOOT_MATCH WHERE FK_CODE_COMP = 'EURO2024'"));
		assertEquals("54", sql("SELECT count(1) FROM TEAM")); // the 24 teams and the knockout places
		assertTrue(server.log().contains("GET /api/v1/predict/checkConnection"));
	}

	@Test
	public void syncAgainFromTheMenuSkipsUnchangedLists() throws Throwable
	{
		phone.logInAndSync("marie", "marie2024", EURO2024);
		phone.play("tap menu_btn_sync");
		phone.awaitScreen(MenuActivity.class);
		assertEquals(app.getString(R.string.sync_msg_ok), phone.latestToast());
		// the server sends again only the lists whose hash differs from the app's (and the four always asked)
		Matcher sent = Pattern.compile("loadRef\\(marie\\) - (\\d+) list").matcher(server.log());
		int first = 0, again = 0;
		// When the loop ends, "again" holds the last count and "first" the one before it. For
		// counts 9 then 2, this gives first 9 and again 2. With only one match, first stays 0.
		while (sent.find())
		{
			first = again;
			again = Integer.parseInt(sent.group(1));
		}
		assertEquals(9, first);
		assertEquals(2, again);
	}

	@Test
	public void updateAccountInfo() throws Throwable
	{
		phone.logInAndSync("paul", "paul2024", EURO2024);
		phone.play("tap menu_imageTools", "tap slide_menu_link_account");
		phone.assertScreen(UpdateInfoActivity.class);
		phone.play("type et_lastname Durand", "type et_mdp1 paul2025", "type et_mdp2 paul2025", "tap btn_valider");
		phone.assertScreen(MenuActivity.class);
		assertEquals("Durand", sql("SELECT LASTNAME FROM USER_INFO"));
		// the next sync logs in with the new password
		phone.play("tap menu_btn_sync");
		phone.awaitScreen(MenuActivity.class);
		assertEquals(app.getString(R.string.sync_msg_ok), phone.latestToast());
	}

	@Test
	public void toolsPopupAndDisconnect() throws Throwable
	{
		phone.logInAndSync("marie", "marie2024", EURO2024);
		phone.play("tap menu_btn_pronos", "tap lbl_panCol_content_phase1", "tap IMG_MATCH_DETAIL");
		phone.assertScreen(MatchDetailActivity.class); // a screen without the slide menu: its tools open the popup
		phone.play("tap menu_imageTools");
		phone.assertScreen(ToolsActivity.class);
		phone.play("tap menu_btn_disconnect");
		assertEquals(app.getString(R.string.msg_confirm_exit), phone.alertMessage());
		phone.play("tap button1");
		phone.assertScreen(LoginActivity.class);
		assertEquals("LOGOUT", sql("SELECT STATUS FROM USER_INFO"));
	}

	@Test
	public void backLeavesAStackedScreen() throws Throwable
	{
		phone.logIn("marie", "marie2024");
		// "start" finds DummyActivity by its manifest name suffix and starts it from the top
		// screen. The test expects back and then button1 to leave the league menu on top with no
		// dialog open.
		phone.play("start DummyActivity", "back", "tap button1");
		phone.assertScreen(LeagueMenuActivity.class);
		assertNull(phone.alertMessage());
	}

	@Test
	public void supportScreenExportsTheDatabase() throws Throwable
	{
		// Rounded down to whole seconds: 1,718,000,345 ms becomes 1,718,000,000, so a copy written
		// in the same second still passes the lastModified check.
		long start = System.currentTimeMillis() / 1000 * 1000; // written during this test (whole seconds: file times)
		phone.logIn("support", "support");
		phone.assertScreen(SupportActivity.class);
		// Polls with settle(100) up to 300 times, about 30 s, while the support screen does its
		// work on its own thread.
		phone.awaitScreen(LoginActivity.class);
		assertEquals(app.getString(org.project.trunks.mobile.R.string.sync_msg_support_ok), phone.latestToast());
		// Counts only copies whose name fits db_predict_ followed by 8 digits, an underscore and 4
		// digits, and that were written since start. Copies left by earlier runs are ignored.
		File[] copies = new File(ApplicationProperties.getProperty("LOG_FOLDER")).listFiles(
				f -> f.getName().matches("db_predict_\\d{8}_\\d{4}\\.db") && f.lastModified() >= start);
		assertEquals(1, copies.length);
		// the login screen takes the next login
		phone.logIn("marie", "marie2024");
		phone.assertScreen(LeagueMenuActivity.class);
	}

	@Test
	public void emptyFieldsAndDifferentPasswords() throws Throwable
	{
		phone.play("type txt_password marie2024", "tap btn_connect");
		assertEquals(app.getString(R.string.login_msg_error_no_login), phone.alertMessage());
		// "type txt_password" with no text clears the field, because the command sets "" when no
		// third word is given.
		phone.play("back", "type txt_username marie", "type txt_password", "tap btn_connect");
		assertEquals(app.getString(R.string.login_msg_error_no_pwd), phone.alertMessage());
		phone.play("back", "tap lbl_register_part2", "type et_user nina", "type et_firstname Nina", "type et_lastname Peeters",
				"type et_mail nina@example.com", "type et_mdp1 nina2024", "type et_mdp2 nina2042", "tap btn_valider");
		assertEquals(app.getString(R.string.login_msg_error_no_same_pwd), phone.alertMessage());
		phone.assertScreen(RegistrationActivity.class);
	}

	@Test
	public void registerWithAMalformedMail() throws Throwable
	{
		phone.play("tap lbl_register_part2", "type et_user tom", "type et_firstname Tom", "type et_lastname Claes",
				"type et_mail tom.example.com", "type et_mdp1 tom2024", "type et_mdp2 tom2024", "select spn_nation 19", "tap btn_valider");
		assertEquals(app.getString(R.string.login_msg_error_no_mail), phone.alertMessage());
		phone.assertScreen(RegistrationActivity.class);
		// Closing the dialog keeps the other fields as typed, so only the mail changes. The
		// mixed-case address is expected to pass.
		phone.play("back", "type et_mail Tom@Example.com", "tap btn_valider");
		phone.assertScreen(LoginActivity.class);
		assertEquals(app.getString(R.string.msg_registr_ok), phone.latestToast());
	}

	@Test
	public void serverUnreachable() throws Throwable
	{
		int port = GameServerRule.freePort();
		GameServerRule.pointAppAt("http://127.0.0.1:" + port + "/");
		phone.logIn("marie", "marie2024");
		phone.assertScreen(LoginActivity.class);
		// the app shows msg_no_connection only for Android's "ECONNREFUSED" text; the JVM's OkHttp
		// says otherwise, and the app shows that text as information
		assertEquals("Failed to connect to /127.0.0.1:" + port, phone.alertMessage());
		assertNotEquals(app.getString(org.project.trunks.mobile.R.string.msg_no_connection), phone.alertMessage());
	}

	/**
	 * Reads the first value of a query from the app's own local database, not from the server's
	 * database.
	 */
	String sql(String query) throws Throwable
	{
		return new ProjectDBManager(app).selectSingleValue(query);
	}
}
