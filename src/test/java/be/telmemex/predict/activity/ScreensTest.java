package be.telmemex.predict.activity;

import be.telmemex.predict.GameServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.telmemex.predict.activity.main.*;
import be.telmemex.predict.manager.ProjectActivityManager;
import be.telmemex.predict.user.UserSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.ClassRule;
import org.junit.runner.RunWith;
import org.project.trunks.mobile.activity.DataToSyncActivity;
import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.activity.support.RestoreActivity;
import org.project.trunks.mobile.manager.GenericActivityManager;
import org.project.trunks.mobile.sqlite.SQLiteManager;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each screen, opened from a running screen through the framework's activity manager, runs under the
 * app's ProjectActivityManager (manager.properties) and shows its layout: every id of the layout is on
 * the screen. The competition chooses between the league, Euro and World Cup layouts.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest
{
	/** the sync screen syncs: against the stand-in, not whatever answers on the default port */
	@ClassRule
	public static final GameServerRule server = new GameServerRule();

	@Parameters(name = "{0}")
	public static Collection<Object[]> screens()
	{
		String league = "BELGIUM_FOOTBALL_LEAGUE", euro = "EURO2024", wc = "QATAR2022";
		return Arrays.asList(new Object[][] {
			{ LoginActivity.class, R.layout.login_activity, euro },
			{ RegistrationActivity.class, R.layout.registration_activity, euro },
			{ LeagueMenuActivity.class, R.layout.league_menu_activity, euro },
			{ SyncActivity.class, R.layout.synchronisation_activity, euro },
			{ MenuActivity.class, R.layout.menu_activity, euro },
			{ PronosActivity.class, R.layout.resultats_activity, league },
			{ PronosEuroActivity.class, R.layout.resultats_euro, euro },
			{ PronosWCActivity.class, R.layout.resultats_wc, wc },
			{ PronosParticipantActivity.class, R.layout.resultats_activity, league },
			{ PronosParticipantEuroActivity.class, R.layout.resultats_euro, euro },
			{ PronosParticipantWCActivity.class, R.layout.resultats_wc, wc },
			{ ResultatsActivity.class, R.layout.resultats_activity, league },
			{ ResultatsEuroActivity.class, R.layout.resultats_euro, euro },
			{ ResultatsWCActivity.class, R.layout.resultats_wc, wc },
			{ ClassementActivity.class, R.layout.classement_activity, euro },
			{ GroupsActivity.class, R.layout.groups_activity, euro },
			{ SquadCreatingActivity.class, R.layout.squad_creating_activity, euro },
			{ SquadJoinActivity.class, R.layout.squad_join_activity, euro },
			{ SquadJoinWithCodeActivity.class, R.layout.squad_join_with_code_activity, euro },
			{ BadgeActivity.class, R.layout.badge_activity, euro },
			{ MatchDetailActivity.class, R.layout.web_view_match_detail, euro },
			{ Top4DetailActivity.class, R.layout.web_view_top4_detail, euro },
			{ UpdateInfoActivity.class, R.layout.update_info_activity, euro },
			{ ToolsActivity.class, R.layout.tools_activity, euro },
			{ SupportActivity.class, R.layout.synchronisation_support_activity, euro },
			{ DataToSyncActivity.class, org.project.trunks.mobile.R.layout.data_to_sync_activity, euro },
			{ RestoreActivity.class, org.project.trunks.mobile.R.layout.restore_activity, euro } });
	}

	final Class<? extends GenericActivity> screen;
	final int layout;
	final String competition;

	public ScreensTest(Class<? extends GenericActivity> screen, int layout, String competition)
	{
		this.screen = screen;
		this.layout = layout;
		this.competition = competition;
	}

	@Before
	public void logIn()
	{
		UserSession session = UserSession.getInstance();
		session.setId_user("1");
		session.setLogin("marie");
		session.setProfile("USER");
		session.setPARTICIPANT_ID("1");
		session.setConnected(true);
		session.setCODE_COMP(competition);
		// the views are built at the first open of a process, and each test has a new database
		ReflectionHelpers.setStaticField(SQLiteManager.class, "firstTime", true);
	}

	/**
	 * A screen's own threads (the restore screen's sleeps 17 s, then downloads) are ended here, and what
	 * they post is shown here, not as a toast in whatever test runs later in this process.
	 */
	@After
	public void endScreenThreads() throws InterruptedException
	{
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread != Thread.currentThread() && Arrays.stream(thread.getStackTrace()).anyMatch(f -> f.getClassName().startsWith("be.telmemex.") || f.getClassName().startsWith("org.project.trunks.")))
			{
				thread.interrupt();
				thread.join(10000);
			}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensWithItsLayout()
	{
		GenericActivity from = Robolectric.buildActivity(MenuActivity.class).setup().get();
		Bundle extras = new Bundle(); // DataToSyncActivity shows the list it is given
		extras.putSerializable("listDataToSync", new ArrayList<>(List.of(new HashMap<>(Map.of("LABEL", "Scores", "STATUS", "A", "COUNT", "3")))));
		GenericActivityManager.launchActivityPopup(from, screen, extras);
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());

		GenericActivity activity = Robolectric.buildActivity(screen, started.intent).setup().get();
		assertTrue(activity.getActivityManager() instanceof ProjectActivityManager);
		assertIdsShown(LayoutInflater.from(activity).inflate(layout, null), activity);
		// errors a screen shows from its empty database are fine; a missing resource is not
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		if (alert != null)
			assertFalse(String.valueOf(shadowOf(alert).getMessage()).toLowerCase().contains("resource"));
	}

	static void assertIdsShown(View expected, GenericActivity activity)
	{
		if (expected.getId() != View.NO_ID)
			assertNotNull(activity.getResources().getResourceEntryName(expected.getId()), activity.findViewById(expected.getId()));
		if (expected instanceof ViewGroup g)
			for (int i = 0; i < g.getChildCount(); i++)
				assertIdsShown(g.getChildAt(i), activity);
	}
}
