/*
 * Supplies the shared screen behaviour for the app's activities on top of GenericActivityManager.
 * It refuses to build a protected screen once the session login is gone, and themes backgrounds
 * and logos by the session's competition code. It also sets up the action bar, the orientation and
 * the slide-out drawer. setContentView leads to activate, which calls gestActionBarTitle and, when
 * the layout has a drawer, gestSlideMenu. State is shared through the UserSession singleton, which
 * records the current activity and this manager and supplies the login, language and competition
 * values that every step reads.
 */
package be.telmemex.predict.manager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import be.telmemex.predict.activity.LoginActivity;
import be.telmemex.predict.activity.SplashScreenActivity;
import be.telmemex.predict.activity.main.BadgeActivity;
import be.telmemex.predict.activity.main.ClassementActivity;
import be.telmemex.predict.activity.main.GroupsActivity;
import be.telmemex.predict.activity.main.LeagueMenuActivity;
import be.telmemex.predict.activity.main.MenuActivity;
import be.telmemex.predict.activity.main.RegistrationActivity;
import be.telmemex.predict.activity.main.ResultatsActivity;
import be.telmemex.predict.activity.main.SquadCreatingActivity;
import be.telmemex.predict.activity.main.SquadJoinActivity;
import be.telmemex.predict.activity.main.SupportActivity;
import be.telmemex.predict.activity.main.SyncActivity;
import be.telmemex.predict.activity.main.ToolsActivity;
import be.telmemex.predict.activity.main.UpdateInfoActivity;
import be.telmemex.predict.connection.ProjectDBManager;
import be.telmemex.predict.data.ItemPays;
import be.telmemex.predict.ui.ItemWithFlagAdapter;
import be.telmemex.predict.user.UserSession;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.mobile.R;
import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.application.DefaultApplication;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.manager.GenericActivityManager;
import org.project.trunks.mobile.ui.ToastManager;
import org.project.trunks.mobile.util.ArrayUtilities;
import org.project.trunks.mobile.widget.ActionBar;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.dto.TOptionValueDTO;

public class ProjectActivityManager extends GenericActivityManager {

	/**
	 * One logger shared by every manager instance, since the field is static.
	 */
	static TLogger logger = new TLogger(ProjectActivityManager.class);

	// Menu
	protected ActionBar actionBar = null;
	/**
	 * Filled in activate from R.id.menu_layout and left null when the layout has no drawer, so
	 * closeSlidePanel and gestActionSlideMenu check it before closing.
	 */
	protected DrawerLayout menuLayout = null;
	boolean actionExit = false;

	/**
	 * The managed activity is reached afterwards through the inherited activityToManage field that
	 * every method here uses.
	 */
	public ProjectActivityManager(GenericActivity activity) {
	  super(activity);
  }

	/**
	 * Before onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Gest TimeOUT
		if (!(activityToManage instanceof LoginActivity) && !(activityToManage instanceof RegistrationActivity) && !(activityToManage instanceof UpdateInfoActivity)
		        && !(activityToManage instanceof ToolsActivity) && !(activityToManage instanceof SplashScreenActivity)) {
			// getNString turns a null login into an empty one, so both count as a lost session,
			// which the log treats as an application timeout. The five screens excluded above can
			// open without a login.
			if (StringUtilities.getNString(UserSession.getInstance().getLogin()).equals("")) {
				logger.d("<<<< ProjectActivityManager(" + activityToManage.getClass().getName()
				        + ").onCreate - Session reinitialized : Timeout application is reached ==> Relaunch Login");
				// The application is exited, the timeout toast shown and the splash screen
				// started, so the user comes back through the normal start path.
				activityToManage.exitApplication();
				// Exit Popup Message and relaunch from the splash screen
				new ToastManager().showErrorToast(activityToManage, R.string.msg_timeout_multitask);
				Intent myIntent = new Intent(activityToManage, SplashScreenActivity.class);
				activityToManage.startActivity(myIntent);
				// Throwing stops the calling activity's creation so it never builds without a
				// session. The TimeoutException is wrapped because onCreate cannot declare a
				// checked exception.
				throw new RuntimeException(new TimeoutException());
			}
		}
	}

	/**
	 * After Screen OnCreate
	 */
	@Override
	public void setContentView(View view) {
		// The passed view is ignored and the int overload runs with 0, so both overloads go
		// through the same theming and activate steps.
		this.setContentView(0);
	}

	@Override
	public void setContentView(int layoutId) {
		logger.v("<<<< ProjectActivityManager(" + activityToManage.getClass() + ").setContentView...");
		try {
			// Only these screens get the competition background and logo; every screen still
			// reaches activate below.
			if (activityToManage instanceof MenuActivity || activityToManage instanceof SyncActivity || activityToManage instanceof SyncActivity || activityToManage instanceof ClassementActivity
			        || activityToManage instanceof GroupsActivity || activityToManage instanceof ResultatsActivity || activityToManage instanceof SquadCreatingActivity
			        || activityToManage instanceof SquadJoinActivity || activityToManage instanceof BadgeActivity) {
				// An empty competition code keeps the layout's own background and logo.
				if (!UserSession.getInstance().getCODE_COMP().equals("")) {
					View mainViewActivity = null;

					try {
						// Layouts use one of two root ids, so mainViewActivity is tried first and
						// mainLinearLayout is the fallback.
						mainViewActivity = activityToManage.findViewById(be.telmemex.predict.activity.R.id.mainViewActivity);
						if (mainViewActivity == null) {
							mainViewActivity = activityToManage.findViewById(be.telmemex.predict.activity.R.id.mainLinearLayout);
						}

						if (mainViewActivity != null) {
							// The drawable name comes from the lower-cased code, so code "WC"
							// looks up "background_wc". getIdentifier returns 0 when no such
							// drawable exists, and setBackgroundResource(0) then leaves the view
							// without a background.
							int imageId = activityToManage.getResources().getIdentifier("background_" + UserSession.getInstance().getCODE_COMP().toLowerCase(), "drawable", activityToManage.getPackageName());
							mainViewActivity.setBackgroundResource(imageId);
						}

						// BackGround Logo
						logger.w("<<<< ProjectActivityManager.setContentView - set viewLogo 'logo_predict_" + UserSession.getInstance().getCODE_COMP().toLowerCase() + "' ");
						ImageView myImg = (ImageView) activityToManage.findViewById(be.telmemex.predict.activity.R.id.logoPredict);
						if (myImg != null) {
							// The same naming rule gives "logo_predict_wc" for code "WC".
							final int imageId = activityToManage.getResources().getIdentifier("logo_predict_" + UserSession.getInstance().getCODE_COMP().toLowerCase(), "drawable", activityToManage.getPackageName());
							myImg.setImageDrawable(activityToManage.getResources().getDrawable(imageId));
						}
					}
					catch (Throwable e) {
						// Theming errors are logged and swallowed, so a missing drawable does not
						// stop activate from running.
						logger.e("setContentView - ERROR " + e.getMessage());
					}
				}
			}
			// Initialisation
			this.activate();
		}
		catch (Throwable t) {
			// Any failure, including one inside activate, is only logged, so the screen still
			// opens.
			logger.e("<<<< ProjectActivityManager.setContentView - ERROR ", t);
		}
	}

	/**
	 * The share icon is hidden first and shown again only on screens outside the exclusion list
	 * below. The back icon is hidden on the login screen. The title shows the login only when the
	 * user is connected and the screen is not registration or account update.
	 */
	public void gestActionBarTitle() {
		try {
			TextView actionBar_Title = (TextView) activityToManage.findViewById(be.telmemex.predict.activity.R.id.LBL_LOGIN);

			// Back Link
			ImageView menu_imageBack = (ImageView) activityToManage.findViewById(be.telmemex.predict.activity.R.id.menu_imageBack);

			// Share Link
			ImageView menu_imageShare = (ImageView) activityToManage.findViewById(be.telmemex.predict.activity.R.id.menu_imageShare);
			if (menu_imageShare != null) {
				menu_imageShare.setVisibility(View.GONE);
			}

			if (activityToManage instanceof LoginActivity && menu_imageBack != null) {
				menu_imageBack.setVisibility(View.GONE);
			}

			// No sharing on these screens
			if (!(activityToManage instanceof LoginActivity) && !(activityToManage instanceof LeagueMenuActivity) && !(activityToManage instanceof SupportActivity)
			        && !(activityToManage instanceof SyncActivity) && !(activityToManage instanceof RegistrationActivity) && !(activityToManage instanceof MenuActivity)
			        && !(activityToManage instanceof UpdateInfoActivity)) {
				// Partage Link
				if (menu_imageShare != null) {
					menu_imageShare.setVisibility(View.VISIBLE);
				}
			}

			// The title starts hidden, so screens that fail the check below never show a stale
			// login.
			if (actionBar_Title != null) {
				// Default
				actionBar_Title.setVisibility(View.GONE);

				if (UserSession.getInstance().isConnected() && !(activityToManage instanceof RegistrationActivity) && !(activityToManage instanceof UpdateInfoActivity)) {
					actionBar_Title.setText(UserSession.getInstance().getLogin());
					actionBar_Title.setVisibility(View.VISIBLE);
				}
			}
		}
		catch (Throwable t) {
			logger.e("<<<< ProjectActivityManager.gestActionBarTitle - ERROR ", t);
		}
	}

	/**
	 * Initialisation
	 */
	@Override
	public void activate() {
		// This runs after each content view is set, so every step below is repeated whenever a
		// screen's layout is applied.
		logger.i("<<<< ProjectActivityManager(" + activityToManage.getClass().getName() + ").activate..." + activityToManage.isActivable());
		gestActionBarTitle();

		// Gest Exception
		if (!StringUtilities.getNString(UserSession.getInstance().getToastGlobalError()).equals("")) {
			// A pending global error is shown as a toast each time a screen activates. It is not
			// cleared here, so it reappears on later screens until it is cleared elsewhere.
			new ToastManager().showErrorToast(activityToManage, UserSession.getInstance().getToastGlobalError());
		}

		if (UserSession.getInstance().isEmulator()) {
			// Free orientation on the emulator
			activityToManage.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		else {
			// Real devices are locked to portrait; only the emulator may rotate.
			activityToManage.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Gest Activity
		if (activityToManage.isActivable()) {
			// Set the current activity
			UserSession.getInstance().setCurrentActivity(activityToManage);
			// Only activable activities are recorded, so the language change and the drawer's
			// logout link act on the screen the session last marked as current.
			UserSession.getInstance().setCurrentProjectActivityManager(this);
		}

		// Gest Slide Menu
		menuLayout = (DrawerLayout) activityToManage.findViewById(be.telmemex.predict.activity.R.id.menu_layout);
		// Screens without a drawer skip the drawer setup entirely.
		if (menuLayout != null) {
			// Gest Slide Menu
			gestSlideMenu();
		}
	}

	@Override
	public void gestTools(View v) {
		logger.d("<<<< ProjectActivityManager.gestTools...");
		// A drawer in the layout is opened from the start edge with its shadow. Screens without
		// one open ToolsActivity as a popup instead.
		DrawerLayout layout = (DrawerLayout) activityToManage.findViewById(be.telmemex.predict.activity.R.id.menu_layout);
		if (layout != null) {
			layout.setDrawerShadow(be.telmemex.predict.activity.R.drawable.drawer_shadow, GravityCompat.START);
			layout.openDrawer(GravityCompat.START);
		}
		else {
			launchActivityPopup(activityToManage, ToolsActivity.class);
		}
	}

	/**
	 * Disconnect
	 */
	@Override
	public void gestDisconnect(View v) {
		logger.d("<<<< ProjectActivityManager.gestDisconnect...");
		// Nothing happens until the user confirms; the negative button has no listener and only
		// closes the dialog.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activityToManage.getActivityContext());
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(activityToManage.getString(R.string.msg_confirm_title))
		        .setMessage(activityToManage.getString(be.telmemex.predict.activity.R.string.msg_confirm_exit)).setPositiveButton(activityToManage.getString(R.string.msg_confirm_oui), new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int id) {
				        // Reinitialise User_Session
				        UserSession.getInstance().resetInstance();
				        // The in-memory session is reset before the database is touched, so the
				        // user counts as logged out even if the status update below fails.
				        ProjectDBManager dpm = new ProjectDBManager(activityToManage);

				        // Set Status Disconnect
				        try {
					        dpm.open();
					        // The statement has no WHERE clause, so every USER_INFO row is marked
					        // LOGOUT.
					        dpm.executeSQL("UPDATE USER_INFO SET STATUS = 'LOGOUT'");
				        }
				        catch (Throwable t) {
					        logger.e("<<<< ProjectActivityManager.gestDisconnect - ERROR", t);
				        }
				        finally {
					        // Closing in finally releases the database even when open or
					        // executeSQL throws.
					        dpm.close();
				        }

				        // Show Login Screen
				        Intent myIntent = new Intent(DefaultApplication.getContext(), LoginActivity.class);
				        // The flags clear the whole back stack, so Back cannot return to logged-in
				        // screens. NEW_TASK is needed because the intent is started from the
				        // application context rather than from an activity.
				        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				        DefaultApplication.getContext().startActivity(myIntent);
			        }
		        }).setNegativeButton(activityToManage.getString(R.string.msg_confirm_non), null).show();
	}

	protected void gestSlideMenu() {
		// Everything runs in one try, so a missing view stops the rest of the drawer setup and is
		// only logged.
		try {
			// Gestion Language
			ProjectDBManager dpm = new ProjectDBManager(activityToManage);
			ArrayList<TOptionValueDTO> listValues = null;
			// Rows of the LANGUE table come back as value and label pairs, used as the language
			// code and its display name.
			listValues = dpm.selectData("LANGUE", "CODLAN", "LIBLAN", null, "LIBLAN", false);

			ArrayList<ItemPays> libelleDataList = new ArrayList<ItemPays>();
			// libelleDataList keeps the order of listValues, so a position found in listValues is
			// also a position in the adapter.
			for (TOptionValueDTO currentItem : listValues) {
				libelleDataList.add(new ItemPays(currentItem.getValue(), currentItem.getLabel()));
			}

			// Init Adapter
			ItemWithFlagAdapter customSpinnerAdapter = new ItemWithFlagAdapter(activityToManage, be.telmemex.predict.activity.R.layout.spinner_language, be.telmemex.predict.activity.R.layout.spinner_item_language, libelleDataList);

			Spinner spinner_codlan = (Spinner) activityToManage.findViewById(be.telmemex.predict.activity.R.id.SPINNER_CODLAN);
			spinner_codlan.setAdapter(customSpinnerAdapter);
			spinner_codlan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					ItemPays item = (ItemPays) parent.getAdapter().getItem(position);

					String currentCodlan = UserSession.getInstance().getCodlan();
					logger.d("<<<< ToolsActivity.onItemSelected[CODLAN] - " + item.getCode() + " - currentCODLAN = " + currentCodlan);
					// The spinner also calls this for the initial selection set below. Comparing
					// with the session language turns that call into no work when nothing changed.
					if (!currentCodlan.equals(item.getCode())) {
						UserSession.getInstance().setCodlan(item.getCode());
						// Change Locale
						Locale myLocale = new Locale(UserSession.getInstance().getCodlan().toLowerCase());
						Locale.setDefault(myLocale);
						Configuration config = new Configuration();
						config.locale = myLocale;
						// Updating the base context's resources makes later getString calls use
						// the new language. This activity and then the recorded current activity
						// refresh their labels, which can be the same activity twice.
						activityToManage.getBaseContext().getResources().updateConfiguration(config, activityToManage.getBaseContext().getResources().getDisplayMetrics());
						activityToManage.updateAfterChangeLocale();

						// Update Current Activity
						GenericActivity currentActivity = (GenericActivity) UserSession.getInstance().getCurrentActivity();
						if (currentActivity != null) {
							logger.w("<<<< ToolsActivity.onCreate - currentActivity = " + currentActivity.getLocalClassName());
							currentActivity.updateAfterChangeLocale();
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			if (!UserSession.getInstance().getCodlan().equals("")) {
				// The saved language is selected, or "EN" when none is saved. getIndex looks up
				// the code's position in listValues, which matches the adapter order.
				spinner_codlan.setSelection(ArrayUtilities.getIndex(listValues, UserSession.getInstance().getCodlan()));
			}
			else {
				spinner_codlan.setSelection(ArrayUtilities.getIndex(listValues, "EN"));
			}

			// Gest Current Activity
			GenericActivity currentActivity = (GenericActivity) UserSession.getInstance().getCurrentActivity();

			// Gestion Competition
			if (UserSession.getInstance().getCompetitionName().equals("")) {
				// Hide Zone
				activityToManage.findViewById(be.telmemex.predict.activity.R.id.ll_competition).setVisibility(View.GONE);
				activityToManage.findViewById(be.telmemex.predict.activity.R.id.ll_sep_competition).setVisibility(View.GONE);
			}
			else {
				((TextView) activityToManage.findViewById(be.telmemex.predict.activity.R.id.lbl_competition)).setText(UserSession.getInstance().getCompetitionName());

				// Logo Competition
				((ImageView) activityToManage.findViewById(be.telmemex.predict.activity.R.id.logo_competition)).setImageDrawable(activityToManage.getResources().getDrawable(UserSession.getInstance().getCompetitionLogoResource()));
			}

			// Selection du nom de l'utilisateur
			TextView slide_menu_link_user_name = (TextView) activityToManage.findViewById(be.telmemex.predict.activity.R.id.slide_menu_link_user_name);
			// Si Non Connecte ==> pas d'affichage du nom
			if (!UserSession.getInstance().isConnected()) {
				slide_menu_link_user_name.setVisibility(View.GONE);
			}
			else {
				// The full name is first name, a space, then last name.
				slide_menu_link_user_name.setText(UserSession.getInstance().getFirstname() + " " + UserSession.getInstance().getLastname());
			}

			// Bouton Update Account
			TextView slide_menu_link_account = (TextView) activityToManage.findViewById(be.telmemex.predict.activity.R.id.slide_menu_link_account);
			// Si Non Connecte ==> pas d'affichage du compte
			if (!UserSession.getInstance().isConnected() || (currentActivity != null && (currentActivity instanceof LoginActivity || currentActivity instanceof RegistrationActivity || currentActivity instanceof UpdateInfoActivity))) {
				slide_menu_link_account.setVisibility(View.GONE);
			}

			// Bouton LOGOUT
			TextView slide_menu_link_logout = (TextView) activityToManage.findViewById(be.telmemex.predict.activity.R.id.slide_menu_link_logout);
			// Si Non Connecte ==> pas de lien disconnect
			if (!UserSession.getInstance().isConnected() || (currentActivity != null && (currentActivity instanceof LoginActivity))) {
				slide_menu_link_logout.setVisibility(View.GONE);
			}

			// Boutons utilisation local DB
			TextView slide_menu_link_gest_data = (TextView) activityToManage.findViewById(be.telmemex.predict.activity.R.id.slide_menu_link_gest_data);
			// Only shown in debug mode
			if (!StringUtilities.stringToBoolean(StringUtilities.getNString(ApplicationProperties.getProperty("DEBUG_MODE")))) {
				slide_menu_link_gest_data.setVisibility(View.GONE);
			}

			// GESTION version
			TextView tv_version = (TextView) activityToManage.findViewById(be.telmemex.predict.activity.R.id.slide_menu_version);
			try {
				// The installed version name is shown with a "v" prefix.
				tv_version.setText("v" + activityToManage.getPackageManager().getPackageInfo(activityToManage.getPackageName(), 0).versionName);
			}
			catch (Exception e) {
				// If the package lookup fails, the version label is hidden rather than left blank.
				if (tv_version != null) {
					tv_version.setVisibility(View.GONE);
				}
			}
		}
		catch (Throwable t) {
			logger.e("<<<< ProjectActivityManager.gestSlideMenu - ERROR ", t);
		}
	}

	/**
	 * Gestion Close Slide PANEL
	 */
	@Override
	public void closeSlidePanel(View v) {
		// Fermeture Menu
		if (menuLayout != null) {
			// This does nothing when the current layout has no drawer.
			menuLayout.closeDrawer(GravityCompat.START);
		}
	}

	/**
	 * Gest Action Slide MENU
	 */
	@Override
	public void gestActionSlideMenu(View v) {
		if (v != null) {
			// The account link opens UpdateInfoActivity for a result with request code 1 and
			// closes the drawer.
			if (v.getId() == be.telmemex.predict.activity.R.id.slide_menu_link_account) {
				// Update COMPTE
				Intent intent = new Intent(activityToManage.getActivityContext(), UpdateInfoActivity.class);
				activityToManage.getActivityContext().startActivityForResult(intent, 1);

				// Fermeture Menu
				if (menuLayout != null) {
					menuLayout.closeDrawer(GravityCompat.START);
				}
			}
			else if (v.getId() == be.telmemex.predict.activity.R.id.slide_menu_link_logout) {
				((GenericActivity) UserSession.getInstance().getCurrentActivity()).gestDisconnect(v);
			}
		}
	}

	@Override
	public void gestShare(View v) {
		logger.d("<<<< ProjectActivityManager.gestShare...");
		// Plain text with a fixed subject and the localized share message goes through a chooser,
		// so the user picks the receiving app.
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Predict");
		shareIntent.putExtra(Intent.EXTRA_TEXT, activityToManage.getString(be.telmemex.predict.activity.R.string.msg_share_predict));
		activityToManage.startActivity(Intent.createChooser(shareIntent, "Share..."));
	}

	/**
	 * GEST BACK
	 */
	@Override
	public void gestBack(View v) {
		logger.d("<<<< ProjectActivityManager.gestBack...");
		// The back icon behaves exactly like the system Back button.
		activityToManage.onBackPressed();
	}

	@Override
	public void updateAfterChangeLocale() {
		// After a language change, only the account and logout link texts are read again in the
		// new language. Other texts keep the values they were given in the old language unless the
		// activity resets them itself.
		if (activityToManage != null) {
			// Update Label
			// Slide Menu Parameters
			// Bouton Account
			TextView slide_menu_link_account = (TextView) activityToManage.findViewById(be.telmemex.predict.activity.R.id.slide_menu_link_account);
			if (slide_menu_link_account != null) {
				slide_menu_link_account.setText(activityToManage.getString(be.telmemex.predict.activity.R.string.slide_menu_account));
			}

			// Bouton LOGOUT
			TextView slide_menu_link_logout = (TextView) activityToManage.findViewById(be.telmemex.predict.activity.R.id.slide_menu_link_logout);
			if (slide_menu_link_logout != null) {
				slide_menu_link_logout.setText(activityToManage.getString(be.telmemex.predict.activity.R.string.slide_menu_logout));
			}
		}
	}

	/**
	 * @see org.project.trunks.mobile.manager.GenericActivityManager#gestActionMenuBar(android.view.View)
	 */
	@Override
	public void gestActionMenuBar(View v) {
	}

	/**
	 * Get Extra Info
	 */
	@Override
	protected String getExtraInfo() {
		// Returns fixed credit text that begins with two line breaks.
		return "\n\nDeveloped and designed by\nNorthwind Apps : \nAlex Martin";
	}
}
