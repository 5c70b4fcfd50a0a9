/*
 * Launches the app the way the launcher does and checks where the splash screen sends the user,
 * depending on whether the local USER_INFO table holds a logged-in user. The splashRoute helper
 * advances the main looper past the splash delay and reads the activity that the splash started.
 * Separately, the framework's date-time dialog and error toast are checked on a bare login screen.
 */
package be.telmemex.predict.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import be.telmemex.predict.activity.main.LeagueMenuActivity;
import be.telmemex.predict.connection.ProjectDBManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.project.trunks.mobile.R;
import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.ui.ToastManager;
import org.project.trunks.mobile.ui.datepicker.DateTimeDialog;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start from the manifest's launcher, and the framework's date-time dialog and toast. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
	final Application app = RuntimeEnvironment.getApplication();

	/** Launches the app and returns the screen the splash screen goes to after its delay. */
	String splashRoute() throws Exception
	{
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the manifest's launcher intent, not a hard-coded name, so a change
		// of launcher activity shows up here.
		Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		assertTrue(splash instanceof SplashScreenActivity);
		// Nothing may be started before the delay runs, so the route is decided on the timer and
		// not in onCreate.
		assertNull(shadowOf(splash).getNextStartedActivity());
		// The clock advances 1.5 s, so the splash delay must not exceed that, or
		// getNextStartedActivity below returns null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void freshInstallGoesToLogin() throws Exception
	{
		// Robolectric gives each test an empty database, so USER_INFO has no row here.
		assertEquals(LoginActivity.class.getName(), splashRoute());
	}

	@Test
	public void loggedInUserGoesToLeagueMenu() throws Throwable
	{
		ContentValues user = new ContentValues();
		user.put("ID_USER", "1");
		user.put("LOGIN", "marie");
		user.put("PWD", "x");
		user.put("CODE_COMP", "EURO2024");
		user.put("STATUS", "LOGIN");
		// The row must be written before splashRoute launches the splash, because the splash reads
		// USER_INFO when it decides the route.
		new ProjectDBManager(app).insert("USER_INFO", user);
		assertEquals(LeagueMenuActivity.class.getName(), splashRoute());
	}

	@Test
	public void dateTimeDialogAndToast()
	{
		GenericActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TextView field = new TextView(activity);
		field.setText("15/06/2024 20:30");
		new DateTimeDialog(activity.getActivityManager(), activity).display(field);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing() && dialog.findViewById(R.id.DateTimePicker) != null);
		// Pressing Set without moving the picker must write back the same text, so "15/06/2024
		// 20:30" must survive the dialog's parse and reformat unchanged.
		dialog.findViewById(R.id.SetDateTime).performClick();
		assertEquals("15/06/2024 20:30", field.getText().toString());

		new ToastManager().showErrorToast(activity, "No connection");
		TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
		assertEquals("No connection", text.getText().toString());
	}
}
