/*
 * Base manager that a GenericActivity delegates to. It keeps the activity it serves, sends key
 * presses back to the activity's own default handling, opens other activities as popups that
 * return a result, and builds the about dialog from the app version, database version, server host
 * and user identity. Subclasses override getExtraInfo and the many hook methods, which do nothing
 * by default.
 */
package org.project.trunks.mobile.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.mobile.R;
import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.sqlite.SQLiteConnectionManager;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.user.MobileUserSession;
import org.project.trunks.mobile.user.MobileUserSessionManager;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.dto.TFormDTO;
import org.project.trunks.webform.dto.TRowDTO;

/**
 * Default IGenericActivityManager: most of its callbacks do nothing.
 *
 */
public class GenericActivityManager implements IGenericActivityManager {

	static TLogger logger = new TLogger(GenericActivityManager.class);
	
	protected GenericActivity activityToManage;

	/**
	 * Default constructor with activity to manage
	 * @param activityToManage
	 */
	public GenericActivityManager(GenericActivity activityToManage) {
		this.activityToManage = activityToManage;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Calls back into the activity's inherited key handling, so the default behaviour applies
		// unless a subclass overrides this method.
		return this.activityToManage.superOnKeyDown(keyCode, event);
	}

	/**
	 * Method definition to launch a new activity as a popup
	 * @param currentActivity
	 * @param nextActivityClass
	 */
	public static void launchActivityPopup(GenericActivity currentActivity, Class nextActivityClass) {
		launchActivityPopup(currentActivity, nextActivityClass, null);
	}

	/**
	 * Method to launch a popup from a current activity with parameter option
	 * @param currentActivity
	 * @param nextActivityClass
	 * @param params
	 */
	public static void launchActivityPopup(GenericActivity currentActivity, Class nextActivityClass, Bundle params) {
		logger.d("<<<< ProjectActivityManager.launchActivityPopup(" + nextActivityClass.getName() + ")...");
		// The popup flag is raised before the intent is started; the result returns to the current
		// activity with request code 1.
		currentActivity.setOpenPopupInProgress(true);


		Intent intent = new Intent(
				currentActivity.getActivityContext(), nextActivityClass);
		if (params != null) {
			// Extras are attached only when a bundle is given; the two-argument overload passes
			// null.
			intent.putExtras(params);
		}
		currentActivity.getActivityContext().startActivityForResult(intent, 1);
	}
	

	/**
	 * Method to set the onclick listener to show the about dialog
	 * @param applicationLogo
	 */
	public void createAboutDialogOnApplicationLogo(View applicationLogo) {
		if (applicationLogo != null) {
			applicationLogo.setClickable(true);
			applicationLogo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showAboutDialog(activityToManage);
				}
			});
		}
	}

	/**
	 * Method called to show the about dialog
	 * @param activity
	 */
	public void showAboutDialog(GenericActivity activity) {
		try {
			String message = "";

			message = activity.getString(R.string.about_dialog_lbl_application_version);
			MobileUserSessionManager.getUserSession();
			message += " " + MobileUserSession.getApplicationVersionName();

			// The database line is added only when the version is above zero.
			if (SQLiteConnectionManager.getManager(activity).getDatabaseVersion() > 0) {
				message += "\n" + activity.getString(R.string.about_dialog_lbl_database_version);
				message += " " + SQLiteConnectionManager.getManager(activity).getDatabaseVersion();
			}
			
			// Any failure while reading or parsing the web app URL is swallowed, so the connection
			// line is simply left out; only the host part is shown, without scheme, port or path.
			try {
				String host = ApplicationProperties.getProperty ( "WEB_APP_URL" );
				if (! host.equals("")) {
					message += "\n" + activity.getString(R.string.about_dialog_lbl_connection_info);
					message += " " + new URL(ApplicationProperties.getProperty ( "WEB_APP_URL" )).getHost();
				}
			} catch (Throwable t) {
				//Ignore
			}
			
			if (MobileUserSessionManager.getUserSession() != null) {
				// The user line prefers the first name followed by the last name; when the first
				// name is empty it falls back to the login, and when both are empty nothing is
				// added.
				if (!StringUtilities.getNString(MobileUserSessionManager.getUserSession().getFirstname()).equals("")) {
					message  += "\n" + activity.getString(R.string.about_dialog_lbl_user_info);
					message += " " + MobileUserSessionManager.getUserSession().getFirstname();
					message += " " + MobileUserSessionManager.getUserSession().getLastname();
				} else if (!StringUtilities.getNString(MobileUserSessionManager.getUserSession().getLogin()).equals("")) {
					message  += "\n" + activity.getString(R.string.about_dialog_lbl_user_info);
					message += " " + MobileUserSessionManager.getUserSession().getLogin();
				}
			}
			
			// Each earlier line starts with a line break and the message has none at its end, so
			// text returned here joins the last line unless it begins with one.
			message += getExtraInfo();
			AlertManager.show(activity.getActivityContext(),
					activity.getString(R.string.about_dialog_title), message);
		} catch (Throwable t) {
			logger.e("<<<< GenericActivityManager.showAboutDialog - ERROR ", t);
			// Any error while building or showing the dialog ends in a generic error alert that
			// carries the exception message.
			AlertManager.show(activity.getActivityContext(), activity.getString(R.string.lbl_msg_error), "General error..." + t.getMessage());
		}
	}
	
	protected String getExtraInfo() {
		return "";
	}

	
	/**
	 * Get the current date
	 * @return Calendar
	 */
	public Calendar getDateNow() {
		// Each call returns a new calendar set to the current time in the default time zone and
		// locale.
		return new GregorianCalendar(); 
	}

	/**
	 * Return the activity to manage
	 * @return activity
	 */
	public GenericActivity getActivityToManage() {
		return activityToManage;
	}

	/**
	 * These lifecycle and UI callbacks have empty bodies and act as no-op defaults for subclasses
	 * to override.
	 */
	public void activate() {};

	public void closeSlidePanel(View view) {};

	public void gestActionMenuBar(View view) {};
	
	public void gestActionSlideMenu(View view) {};

	public void gestBack(View view){};

	public void gestConnect(View view) {};

	public void gestDisconnect(View view) {};

	public void gestPreferences(View view) {};
	
	public void gestShare(View view) {};
	
	public void gestTools(View view) {};
	
	public void onCreate(Bundle savedInstanceState) {};

	public void postDeleteItem(TRowDTO row){};

	public void postSaveItem(TFormDTO form){};

	public void setContentView(int layoutResID) {};

	public void setContentView(View view) {};

	public void updateAfterChangeLocale() {};


}
