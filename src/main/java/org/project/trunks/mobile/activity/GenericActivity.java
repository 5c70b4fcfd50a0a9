package org.project.trunks.mobile.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Constructor;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.mobile.R;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.manager.ApplicationManager;
import org.project.trunks.mobile.manager.GenericActivityManager;
import org.project.trunks.mobile.manager.IGenericActivityManager;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.ui.TDateEditText;
import org.project.trunks.mobile.ui.ToastManager;
import org.project.trunks.mobile.ui.datepicker.DateTimeDialog;
import org.project.trunks.mobile.user.MobileUserSession;
import org.project.trunks.mobile.user.MobileUserSessionManager;
import org.project.trunks.mobile.util.ActivityUtilities;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.Properties;
import org.project.trunks.utilities.StringUtilities;

public class GenericActivity extends FragmentActivity
{
	static TLogger logger = new TLogger(GenericActivity.class);

	protected IGenericActivityManager activityManager = null;
	/**
	 * Last date field targeted by openCalendar, the interval buttons or getCalendarFromObject;
	 * dateSetListener writes into it.
	 */
	protected TextView dateField = null;

	protected ProgressDialog mProgressDialog = null;
	protected String progressDialogTitle = null;
	protected String progressDialogMessage = null;
	protected boolean hasActionBar = true;
	protected boolean isOpenPopupInProgress = false;

	/**
	 * Set only when a child's result asked to exit or close.
	 */
	protected boolean exitOrClose = false;

	/**
	 * Picks the activity manager from the "manager" property ACTIVITY_MANAGER by reflection. The
	 * class needs a public constructor taking a GenericActivity. If the value is missing, the
	 * class is unknown, the constructor is wrong or it throws, GenericActivityManager is used
	 * instead, so activityManager is never null after construction. This runs before onCreate,
	 * when the activity has no base context yet.
	 */
	public GenericActivity()
	{
		super();

		// INITIALISATION of ACTIVITY MANAGER
		try
		{
			final String managerClass = Properties.getProperty("manager", "ACTIVITY_MANAGER");
			logger.d(">>>>> GenericActivity(" + managerClass + ")...");

			if(managerClass != null)
			{
				final Class[] types = new Class[]{GenericActivity.class};
				final Object[] parameters = new Object[]{this};
				final Class classe = Class.forName(managerClass);
				final Constructor contr = classe.getConstructor(types);
				activityManager = (IGenericActivityManager) contr.newInstance(parameters);
				logger.d(">>>>> GenericActivity(" + managerClass + ") - activityManager = " + activityManager);
			}
		}
		catch(Throwable t)
		{
			try
			{
				logger.e(">>>>> GenericActivity() - ERROR : ", t);
			}
			finally
			{
				if(activityManager == null)
					activityManager = new GenericActivityManager(this);
			}
		}

		if(activityManager == null)
			activityManager = new GenericActivityManager(this);
	}

	/**
	 * OVERRIDE!!!!!!!!
	 */
	public void manageViewOnClick(View view)
	{
		// MUST BE OVERRIDEN IN ACTIVITY CLASS
	}

	public View genericFindViewById(int id)
	{
		return findViewById(id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activityManager.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
		activityManager.setContentView(layoutResID);
	}

	@Override
	public void setContentView(View v)
	{
		super.setContentView(v);
		activityManager.setContentView(v);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// All key handling goes to the manager, which reaches the default FragmentActivity
		// behaviour, back included, only by calling superOnKeyDown.
		return activityManager.onKeyDown(keyCode, event);
	}

	public boolean superOnKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		logger.d("GenericActivity(" + this + ").onPause()...");
		// The keyboard is hidden before super.onPause, while the window still has its token.
		hideVirtualKeyboard();
		super.onPause();
	}

	public void onResumeManually()
	{
		this.onResume();
	}

	protected void resetBackPressed()
	{
		MobileUserSessionManager.getUserSession().setBackPressed(false);
	}

	@Override
	protected void onResume()
	{
		if(MobileUserSessionManager.getUserSession() != null)
		{
			logger.d("GenericActivity(" + this + ").onResume (backPressed ? " + MobileUserSessionManager.getUserSession().isBackPressed() + ")...");
			// Clears the back flag set by gestBack or onBackPressed, so it only describes the
			// return into this screen.
			resetBackPressed();
			logger.d("<<< GenericActivity(" + this + ").onResume - login : '" + MobileUserSessionManager.getUserSession().getLogin() + "'");
			logger.d("<<< GenericActivity(" + this + ").onResume - session active ? " + MobileUserSessionManager.getUserSession().isSessionActive());

			String classname = "";
			boolean isLaunchActivity	= false;
			// getLaunchIntentForPackage may return null. The resulting exception is swallowed, and
			// the activity then counts as not being the launch one.
			try
			{
				Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
				classname = launch.getComponent().getClassName();
				isLaunchActivity = getClass().getName().equals(classname);
			}
			catch(Throwable e)
			{
				// NOTHING
			}
			// When session handling is on, any screen other than the launch activity closes itself
			// on resume once the session is inactive. The timeout toast shows once because its
			// flag is cleared. Execution goes on after finish(), so super.onResume and the manager
			// still run.
			if(MobileUserSession.manageSession && ! isLaunchActivity && ! MobileUserSessionManager.getUserSession().isSessionActive())
			{
				logger.d("<<< GenericActivity(" + this + ").onResume - finish it !");
				if(MobileUserSession.showSessionTimeout)
				{
					MobileUserSession.showSessionTimeout = false;
					new ToastManager().showSuccessToast(this, "Session expired.");
				}

				// Exit activity
				finish();
			}
		}
		else
			logger.d("<<< GenericActivity(" + this + ").onResume - session is null");

		super.onResume();

		if(activityManager != null)
			activityManager.activate();

		// UPDATE SCREEN ACCORDING TO LOCALE'S SAVED CHOICE
		updateAfterChangeLocale();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		logger.d("GenericActivity(" + this + ").onPostCreate()...");
		super.onPostCreate(savedInstanceState);
		// Once creation is complete, closes any waiting dialog the session holds for this
		// activity.
		if(MobileUserSessionManager.getUserSession() != null)
			MobileUserSessionManager.getUserSession().killProgressDialogWaiting(this);
	}

	/**
	 * Ferme le clavier virtuel
	 */
	public void hideVirtualKeyboard()
	{
		// Hides the keyboard now through the decor view's token, and sets the hidden soft input
		// state so it does not come back when the window regains focus.
		if(getWindow().getDecorView() != null)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}

		// ----------------------
		// getWindow() . setSoftInputMode()
		//
		// SOFT_INPUT_STATE_UNSPECIFIED: The state of the soft keyboard is not specified.
		// SOFT_	INPUT_STATE_UNCHANGED: The soft keyboard is not changed, regardless of whether the user navigates forward to the window or backward to it (the last time it was displayed in that window's UI or the state as specified by the window's theme).
		// SOFT_	INPUT_STATE_HIDDEN: The soft keyboard should always be hidden when the user brings the focus to this window's UI.
		// SOFT_	INPUT_STATE_ALWAYS_HIDDEN: When the window gains focus, the soft keyboard should always be hidden.
		// SOFT_	INPUT_STATE_VISIBLE: The soft keyboard should always be visible when the user brings the focus to this window's UI.
		// SOFT_	INPUT_STATE_ALWAYS_VISIBLE: When the window gains focus, the soft keyboard should always be visible.
		// SOFT_INPUT_ADJUST_RESIZE: Always resize the window, never hide the keyboard, so that the part visible on the screen is always usable.
		// SOFT_INPUT_ADJUST_PAN: Do not resize the window's main layout, instead move its content, to keep the input focus visible on the screen.
		// SOFT_INPUT_ADJUST_UNSPECIFIED: The window's main layout is resized as available, without any guarantee that the part visible on the screen is usable.
		// SOFT_INPUT_MASK_STATE: Bits in the soft input mode that are used to describe the overall visibility state.
		// SOFT_INPUT_MASK_ADJUST: Bits in the soft input mode that are used to describe how the window handles transitions.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Finds the TextView a date button drives. The identifier is the view's tag, or its resource
	 * entry name when the tag is null or empty. The first match of prefix is removed, so
	 * "BTN_DATE_START" with "BTN_DATE_" gives "START"; prefix is read as a regular expression.
	 * Returns null when nothing is found or the view is not a TextView. A view without a resource
	 * id makes getResourceEntryName throw.
	 */
	public Object getDateField(View v, String prefix)
	{
		logger.d("GenericActivity(" + this + ").getDateField - refContext = '" + prefix + "' ...");
		String fieldIdentifier = null;

		// GET THE FIELD IDENTIFIER
		if(v != null)
		{
			if(v.getTag() != null)
				fieldIdentifier = StringUtilities.getNString(v.getTag().toString());

			if(StringUtilities.getNString(fieldIdentifier).equals(""))
			{
				fieldIdentifier = getResources().getResourceEntryName(v.getId());
			}
		}

		// GET THE ASSOCIATED DATE FIELD (any TextView)
		Object dateField = null;
		if( ! StringUtilities.getNString(fieldIdentifier).equals(""))
		{
			dateField = ActivityUtilities.getViewForField(this, fieldIdentifier.replaceFirst(prefix, ""));
			if(dateField == null || ( ! (dateField instanceof TextView)))
				dateField = null;
		}

		return dateField;
	}

	/**
	 * Callback method to be invoked when the date has been set by user.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day)
		{
			// month arrives counted from 0, so 2 becomes "03". Day and month are zero-padded to
			// two digits, giving dd/MM/yyyy. The text goes to dateField, the field last chosen in
			// openCalendar, and valueChanged gets the old and new text.
			String textMonth = Integer.toString(month + 1);
			if(textMonth.length() < 2)
				textMonth = "0" + textMonth;

			String textDay = day + "";
			if(textDay.length() < 2)
				textDay = "0" + textDay;

			if(dateField != null)
			{
				String previousValue = dateField.getText().toString();
				String newValue = textDay + "/" + textMonth + "/" + year;
				dateField.setText(newValue);
				valueChanged(dateField, previousValue, newValue);
			}
		}
	};

	public void openCalendar(View v)
	{
		try
		{
			logger.d("GenericActivity(" + this + ").openCalendar...");
			Object dateObject = getDateField(v, "BTN_DATE_");
			if(dateObject != null && dateObject instanceof TextView)
			{
				dateField = (TextView) dateObject;
				final String dateValue = dateField.getText().toString();

				// CHECK DATE FORMAT
				String format = "";
				if(dateField instanceof TDateEditText)
					format = StringUtilities.getEString(((TDateEditText) dateField).getFormat(), "dd/MM/yyyy");

				int annee = 0;
				int mois = 0;
				int jour = 0;

				String dateToDisplay = dateValue;
				// Kept as is: empty text, a valid 10-character date, or text that parses with the
				// complete pattern when the field uses it. Anything else is replaced by the
				// current date and time.
				if(dateValue.equals("")
						|| (dateValue.length() == 10 && DateUtil.isValidDate(dateValue))
						|| (format.equals(DateUtil.completeFormatter.toPattern()) && DateUtil.stringToCompleteDate(dateValue) != null)
						)
				{
					// VALID DATE -> NOTHING
				}
				else
				{
					// INVALID ?
					dateToDisplay = ""; // FORCE CALENDAR INITIALIZATION WITH TODAY
				}

				if(dateToDisplay.equals(""))
				{
					dateToDisplay = DateUtil.completeDateToString(new Date());
				}

				// Fixed positions assume text beginning dd/MM/yyyy, as "05/03/" then the year, so
				// both accepted formats and completeDateToString must keep that layout. The month
				// goes down by one because DatePickerDialog months count from 0.
				jour = Integer.parseInt(dateToDisplay.substring(0, 2));
				mois = Integer.parseInt(dateToDisplay.substring(3, 5)) - 1;
				annee = Integer.parseInt(dateToDisplay.substring(6, 10));

				DatePickerDialog dpd = null;
				// Launch Date Picker Dialog
				if(format.equals("") || (format.length() == 10))
				{
					dpd = new DatePickerDialog(getActivityContext(), dateSetListener, annee, mois, jour);
					dpd.setCanceledOnTouchOutside(false);
					dpd.show();
				}
				else if(format.equals(DateUtil.completeFormatter.toPattern()))
				{
					final DateTimeDialog dtd = new DateTimeDialog(getActivityManager(), getActivityContext());
					dtd.setCanceledOnTouchOutside(false);
					dtd.display(dateField);
				}
				else
				{
					AlertManager.show(getActivityContext(), "Error", "Date format [" + format
							+ "] is not unknown.");
				}
			}
		}
		catch(Throwable t)
		{
			logger.e("GenericActivity(" + this + ").openCalendar - ERROR : ", t);
			AlertManager.show(getActivityContext(), "Error", "Error : " + t.getMessage());
		}
	}

	/**
	 * Method called when the button is used to decrease a date field.
	 * The date field is found from the button's tag or id without its prefix.
	 */
	public void dateDecreaseInterval(View v)
	{
		logger.d("GenericActivity(" + this + ").dateDecreaseInterval...");
		try
		{
			// GET THE DATE FIELD FROM THE VIEW
			setDateNewInterval(getDateField(v, "BTN_DATE_DI_"), -1);
		}
		catch(Throwable t)
		{
			logger.e("GenericActivity(" + this + ").dateDecreaseInterval - ERROR : ", t);
			AlertManager.show(getActivityContext(), "Error", "Error : " + t.getMessage());
		}
	}

	/**
	 * Method called when the button is used to increase a date field.
	 * The date field is found from the button's tag or id without its prefix.
	 */
	public void dateIncreaseInterval(View v)
	{
		logger.d("GenericActivity(" + this + ").dateIncreaseInterval...");
		try
		{
			// GET THE DATE FIELD FROM THE VIEW
			setDateNewInterval(getDateField(v, "BTN_DATE_II_"), 1);
		}
		catch(Throwable t)
		{
			logger.e("GenericActivity(" + this + ").dateIncreaseInterval - ERROR : ", t);
			AlertManager.show(getActivityContext(), "Error", "Error : " + t.getMessage());
		}
	}

	/**
	 * Moves the field by DATE_TIME_INTERVAL minutes, or 15 when unset. Here nouvelleDateMem ends
	 * up holding the value as typed and nouvelleDate the copy floored to the quarter hour. With
	 * 15, 10:07 goes up to 10:15 and down to 10:00, and 10:15 goes up to 10:30 and down to 10:00.
	 * The floor is always to quarters, so with 10 a rise from 10:07 gives 10:10. A non-numeric
	 * property throws, and the caller shows it as an alert.
	 */
	protected void setDateNewInterval(Object dateObject, int direction) throws Throwable
	{
		// Retrieve the date holder
		dateField = (TextView) dateObject;
		final Calendar nouvelleDateMem = new GregorianCalendar();
		final Calendar nouvelleDate = getCalendarFromObject(dateObject, nouvelleDateMem);
		if(nouvelleDate == null)
			return;

		// RETRIEVE APPLICATION PROPERTY DATE_TIME_INTERVAL (defaulted to 15)
		int timeInterval = Integer.parseInt(StringUtilities.getEString(ApplicationProperties.getProperty(
				"DATE_TIME_INTERVAL"), "15"));

		// COMPUTE THE NEW DATE (a decrease only moves further if the date was already on a quarter)
		if(direction > 0 || (direction < 0 &&
				nouvelleDateMem.get(Calendar.MINUTE) == nouvelleDate.get(Calendar.MINUTE)))
			nouvelleDate.add(Calendar.MINUTE, timeInterval * direction);
		dateField.setText(DateUtil.completeFormatter.format(nouvelleDate.getTime()));
	}

	/**
	 * Copies the parsed text into the given calendar and returns a new calendar with minutes
	 * floored to 0, 15, 30 or 45; hours and seconds are kept. Returns null and leaves the given
	 * calendar unchanged when the object is not a TextView or the text length differs from the
	 * complete pattern. A parse failure throws. Also sets dateField.
	 */
	protected Calendar getCalendarFromObject(Object dateObject, final Calendar nouvelleDate)
			throws Throwable
	{
		Calendar nouvelleDateMem = null;
		if(dateObject != null && dateObject instanceof TextView)
		{
			// Retrieve the date holder
			dateField = (TextView) dateObject;

			// Retrieve the date stored in the text view associated to the button
			String dateDefautValue = dateField.getText().toString();

			if( ! dateDefautValue.equals("") && dateDefautValue.length() == DateUtil.completeFormatter.toPattern().length())
			{
				Date nouvelleDate1 = DateUtil.completeFormatter.parse(dateDefautValue);

				// Keep the initial date in the given calendar
				nouvelleDate.setTime(nouvelleDate1);

				// Reset minutes down to the quarter hour
				// - [0,15[ -> 0
				// - [15,30[ -> 15
				// - [30,45[ -> 30
				// - [45,60[ -> 45
				final int minutes = nouvelleDate.get(Calendar.MINUTE);
				int reverseMinutes = 0;
				if(minutes < 15)
					reverseMinutes = 0;
				else if(minutes < 30)
					reverseMinutes = 15;
				else if(minutes < 45)
					reverseMinutes = 30;
				else
					reverseMinutes = 45;

				nouvelleDateMem = new GregorianCalendar();
				nouvelleDateMem.setTime(nouvelleDate1);
				nouvelleDateMem.set(Calendar.MINUTE, reverseMinutes);
				return nouvelleDateMem;
			}
		}
		return null;
	}

	public void killProgressDialog()
	{
		try
		{
			// Only a showing dialog is dismissed. A null user session throws inside the try and is
			// only logged as a warning.
			if(mProgressDialog != null &&
					mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			MobileUserSessionManager.getUserSession().killProgressDialogWaiting(this);
		}
		catch(Throwable t)
		{
			logger.w("GenericActivity(" + this + ").killProgressDialog - ERROR - " + t.getMessage());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// super.onActivityResult runs first so fragments still receive their results.
		super.onActivityResult(requestCode, resultCode, data);

		logger.d("GenericActivity(" + this + ").onActivityResult(" + resultCode + ")");
		logger.d("GenericActivity(" + this + ").onActivityResult - data : " + data
				+ " EXIT ? " + (data == null ? "" : data.getBooleanExtra("EXIT", false))
				+ " CLOSE ? " + (data == null ? "" : data.getBooleanExtra("CLOSE", false))
		);
		// -5 and -6 are the codes set by exitApplication and closeActivities. A child's exit or
		// close makes this activity do the same and finish, which passes the request up the chain
		// of activities started for result. Any other result, a plain back included, is ignored.
		if(resultCode == -5 || (data != null && data.getBooleanExtra("EXIT", false)))
		{
			exitOrClose = true;
			exitApplication();
		}
		else if(resultCode == -6 || (data != null && data.getBooleanExtra("CLOSE", false)))
		{
			exitOrClose = true;
			closeActivities();
		}
		else // BACK
		{
			// NOTHING SPECIFIC
		}
	}

	/**
	 * Clears the user session, then finishes with result -5 and EXIT set, so each parent repeats
	 * this step. The result is set on getActivityContext(), so overriding that changes which
	 * activity carries it. If anything throws, the whole process stops through System.exit.
	 */
	public void exitApplication()
	{
		try
		{
			// FREE USER SESSION
			MobileUserSessionManager.getUserSession().resetInstance();

			logger.v("---------------------------------------------------------");
			logger.v(" EXIT APPLICATION(" + getClass().getName() + ")...");
			logger.v("---------------------------------------------------------");

			// FINISH ALL PARENTS ACTIVITIES
			final Intent returnIntent = new Intent();
			returnIntent.putExtra("EXIT", true);
			getActivityContext().setResult(-5, returnIntent);
			finish();

		}
		catch(Throwable t)
		{
			// ERROR : EXIT APPLICATION WIHTOUT PASSING POINT !
			logger.e(" EXIT APPLICATION - ERROR ", t);
			System.exit(0);
		}
	}

	/**
	 * Same cascade as exitApplication but with -6 and CLOSE, and the user session is kept.
	 */
	public void closeActivities()
	{
		try
		{
			logger.v("---------------------------------------------------------");
			logger.v(" CLOSE ACTIVITIES(" + getClass().getName() + ")...");
			logger.v("---------------------------------------------------------");

			// FINISH ALL PARENTS ACTIVITIES (ONLY)
			final Intent returnIntent = new Intent();
			returnIntent.putExtra("CLOSE", true);
			getActivityContext().setResult(-6, returnIntent);
			finish();

		}
		catch(Throwable t)
		{
			// ERROR : EXIT APPLICATION WIHTOUT PASSING POINT !
			logger.e("CLOSE ACTIVITIES - ERROR ", t);
			System.exit(0);
		}
	}

	public void gestPreferences(View v)
	{
		if(activityManager != null)
			activityManager.gestPreferences(v);
	}

	public void gestTools(View v)
	{
		if(activityManager != null)
			activityManager.gestTools(v);
	}

	public void gestShare(View v)
	{
		if(activityManager != null)
			activityManager.gestShare(v);
	}

	public void gestDisconnect(View v)
	{
		if(activityManager != null)
			activityManager.gestDisconnect(v);
	}

	public void gestConnect(View v)
	{
		if(activityManager != null)
			activityManager.gestConnect(v);
	}

	public void gestBack(View v)
	{
		logger.v("<<<<< " + this.getClass().getName() + ".gestBack...");

		// POSITION BACK STATE
		if(MobileUserSessionManager.getUserSession() != null)
			MobileUserSessionManager.getUserSession().setBackPressed(true);

		if(activityManager != null)
			activityManager.gestBack(v);
	}


	@Override
	public void onBackPressed()
	{
		logger.v("<<<<< " + this.getClass().getName() + ".onBackPressed...");

		// POSITION BACK STATE
		if(MobileUserSessionManager.getUserSession() != null)
			MobileUserSessionManager.getUserSession().setBackPressed(true);

		super.onBackPressed();
	}

	public void gestActionMenuBar(View v)
	{
		if(activityManager != null)
			activityManager.gestActionMenuBar(v);
	}

	public void gestActionSlideMenu(View v)
	{
		if(activityManager != null)
			activityManager.gestActionSlideMenu(v);
	}

	public void closeSlidePanel(View v)
	{
		if(activityManager != null)
			activityManager.closeSlidePanel(v);
	}

	/**
	 * Toggles a panel. From an ImageView, the tag names the panel id. From a TextView with id
	 * "lbl_X", the icon is "img_X" and the panel is "X". A panel that is INVISIBLE or GONE counts
	 * as closed and becomes VISIBLE; a visible one becomes GONE, and the icon follows the new
	 * state.
	 */
	public void gestCollapsiblePanel(View v)
	{
		// Get the relevant views
		ImageView img = null;
		String panelTag = null;
		if(v instanceof ImageView)
		{
			img = (ImageView) v;
			panelTag = img.getTag().toString();
		}
		else if(v instanceof TextView)
		{
			try
			{
				final String tag = ActivityUtilities.getViewId(this, v);
				if(tag == null)
					return;

				img = (ImageView) ActivityUtilities.getViewForField(this, tag.replaceFirst("lbl_",  "img_"));
				panelTag = tag.replaceFirst("lbl_",  "");
			}
			catch(Throwable t)
			{
				logger.e("<<<< ResultatsActivity.gestCollapsiblePanel(" + v.getTag()
						+ ") [Retrieve ImageView from TextView] ERROR : " + t.getMessage());
				return;
			}
		}

		final int identifiant = getResources().getIdentifier(panelTag, "id", getPackageName());

		View panel = findViewById(identifiant);
		if(panel != null)
		{
			if(panel.getVisibility() != View.VISIBLE) // CLOSE -> OPEN
			{
				panel.setVisibility(View.VISIBLE);
				if(img != null)
					img.setImageDrawable(getResources().getDrawable(R.drawable.panel_opened));
			}
			else // OPEN -> CLOSE
			{
				panel.setVisibility(View.GONE);
				if(img != null)
					img.setImageDrawable(getResources().getDrawable(R.drawable.panel_closed));
			}
		}
	}

	/**
	 * Display an alert message with an error message from an exception
	 * @param t
	 */
	public void showGeneralErrorAlert(Throwable t)
	{
		// Matching is on the upper-cased message, so case does not matter. Refused connections and
		// timeouts get their own messages; anything else shows the raw message.
		String error = StringUtilities.getNString(t.getMessage()).toUpperCase();
		if(error.indexOf("ECONNREFUSED") != -1)
			AlertManager.show(this, getString(R.string.msg_error_occurred), getString(R.string.msg_no_connection));
		else if(error.indexOf("TIMEOUTEXCEPTION") != -1)
			AlertManager.show(this, getString(R.string.msg_error_occurred), getString(R.string.msg_no_connection_timeout));
		else
			AlertManager.show(this, getString(R.string.lbl_msg_information), t.getMessage());
	}

	////////////////////////////////////////////////////////////////////////////////
	// DESTROY BITMAP
	////////////////////////////////////////////////////////////////////////////////
	private void unbindDrawables(View view)
	{
		// Detaches background callbacks across the whole view tree so the drawables no longer
		// refer to the views. Each call catches its own errors, so a failing child does not stop
		// its siblings.
		try
		{
			if(view.getBackground() != null)
			{
				view.getBackground().setCallback(null);
			}
			if(view instanceof ViewGroup)
			{
				for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				{
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
			}
		}
		catch(Throwable t)
		{
			// NOTHING (so do !)
		}
	}

	@Override
	protected void onDestroy()
	{
		// The activity leaves the history before super.onDestroy. The content view of an activity
		// hosted in a GenericTabActivity is left untouched. Every error is swallowed so
		// destruction never throws.
		try
		{
			logger.v("<<<<< GenericActivity(" + this.getClass().getName() + ").onDestroy...");
			// REMOVE ACTIVITY FOR ACTIVITY HISTORY
			boolean present = ApplicationManager.getInstance().getHistory().remove(this);

			logger.i("<<<< ProjectActivityManager(" + this.getClass().getName() + ").onDestroy[" + present + "] - history : " + ApplicationManager.getInstance().getHistory().toString());

			super.onDestroy();
			if(getParent() == null || ! (getParent() instanceof GenericTabActivity))
			{
				logger.v("<<<<< GenericActivity(" + this.getClass().getName() + ").onDestroy - View");
				unbindDrawables(ActivityUtilities.getContentView(this));
			}
			System.runFinalization();
			System.gc();
		}
		catch(Throwable t)
		{
			// NE DOIT PAS ENTRAVER LA PERENNITE !!!!!!!!!!!!!!!!!!!!!!!!!
		}
	}

	@Override
	public void onLowMemory()
	{
		try
		{
			logger.v("<<<<< GenericActivity(" + this.getClass().getName() + ").onLowMemory...");
			super.onLowMemory();
			unbindDrawables(ActivityUtilities.getContentView(this));
			System.runFinalization();
			System.gc();
		}
		catch(Throwable t)
		{
			// NE DOIT PAS ENTRAVER LA PERENNITE !!!!!!!!!!!!!!!!!!!!!!!!!
		}
	}


	/**
	 * Open a http or https URL on the default browser
	 * @param tv view containing the URL to open.
	 */
	public void openURL(View tv)
	{
		// A TextView supplies its text; any other view must carry the URL as a String tag.
		String urlStr = (tv instanceof TextView
				?
				((TextView)tv).getText().toString()
				:
				(String) tv.getTag());

		openURL(urlStr);
	}

	/**
	 * Open a http or https URL on the default browser
	 * @param urlStr URL to open.
	 */
	public void openURL(String urlStr)
	{
		logger.v("<<<< openURL(" + urlStr + ")...");

		// CHECK URL ...
		if( ! StringUtilities.getNString(urlStr).equals("") && ! urlStr.equals("-")
			)
		{
			// COMPLETE URL
			if( ! urlStr.startsWith("http://") && ! urlStr.startsWith("https://"))
				urlStr = "http://" + urlStr;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
			startActivity(intent);
		}
	}

	/** Method called to allow phone call
	 *
	 * @param v
	 */
	public void phoneCall(View v)
	{
		final String numero = ((TextView) v).getText().toString();
		if( ! numero.equals("-"))
		{
			try
			{
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numero)));
			}
			catch(ActivityNotFoundException ex)
			{
				Toast.makeText(this, "There are no phone card installed.", Toast.LENGTH_SHORT)
				.show();
			}
			catch(Throwable t)
			{
			    Toast.makeText(this, getString(R.string.msg_error_invalid_phone), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Method called to allow an email to be sent
	 * @param v
	 */
	public void sendEmail(View v)
	{
		final String email = ((TextView) v).getText().toString();
		if( ! email.equals("-"))
		{
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			// The rfc822 type limits the chooser to e-mail apps. The address goes in EXTRA_EMAIL
			// as a one-element array.
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email});
			try
			{
				startActivity(Intent.createChooser(emailIntent, "E-mail..."));
			}
			catch(ActivityNotFoundException ex)
			{
				Toast.makeText(this, "There are no email client installed.", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	public void updateAfterChangeLocale()
	{
		logger.v("<<<< updateAfterChangeLocale...");
		if(activityManager != null)
			activityManager.updateAfterChangeLocale();
	}

	public Drawable getImageDrawable(int ressource)
	{
		return getResources().getDrawable(ressource, this.getTheme());
	}

	public void showAboutDialog(View v)
	{
		getActivityManager().showAboutDialog(this);
	}

	public void fillConvertView(View v, int order, HashMap<String, String> dataFields)
	{
		// TO OVERRIDE if needed
	}

	/**
	 * Host for dialogs and the activity on which exitApplication and closeActivities set their
	 * result; an override changes both.
	 */
	public Activity getActivityContext()
	{
		// TO OVERRIDE
		return this;
	}

	public boolean isActivable()
	{
		return true;
	}

	// TO OVERRIDE if needed
	public void valueChanged(View view, String previousValue, String newValue)
	{
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// OVERRIDE TO LAUNCH ANOTHER ACTIVITY FROM A GENERIC ACTIVITY
	///////////////////////////////////////////////////////////////////////////////////////////////
	public void startActivityForResult(Intent intent, int requestCode, GenericActivity activity)
	{
		startActivityForResult(intent, requestCode);
	}

	@Override
	public String toString()
	{
		return this.getClass().getName();
	}

	public IGenericActivityManager getActivityManager()
	{
		return activityManager;
	}

	public boolean hasActionBar()
	{
		return hasActionBar;
	}

	public void setActionBar(boolean hasActionBar)
	{
		this.hasActionBar = hasActionBar;
	}

	public boolean isOpenPopupInProgress()
	{
		return isOpenPopupInProgress;
	}

	public void setOpenPopupInProgress(boolean isOpenPopupInProgress)
	{
		this.isOpenPopupInProgress = isOpenPopupInProgress;
	}

	public ProgressDialog getProgressDialog()
	{
		return mProgressDialog;
	}

	public void setProgressDialog(ProgressDialog mProgressDialog)
	{
		this.mProgressDialog = mProgressDialog;
	}

	public String getProgressDialogTitle()
	{
		return progressDialogTitle;
	}

	public void setProgressDialogTitle(String progressDialogTitle)
	{
		this.progressDialogTitle = progressDialogTitle;
	}

	public String getProgressDialogMessage()
	{
		return progressDialogMessage;
	}

	public void setProgressDialogMessage(String progressDialogMessage)
	{
		this.progressDialogMessage = progressDialogMessage;
	}

	public String getGenericCallingActivityClass()
	{
		return genericCallingActivityClass;
	}

	public void setGenericCallingActivityClass(String genericCallingActivityClass)
	{
		this.genericCallingActivityClass = genericCallingActivityClass;
	}


	protected String genericCallingActivityClass = null;

	public class DispatchActivityAsyncTask extends AsyncTask<Void, Void, Void>
	{
		private Class activityClass = null;

		public DispatchActivityAsyncTask(Class activityClass)
		{
			super();
			this.activityClass = activityClass;
		}

		/**
		 * Does no work off the main thread. The start is posted to the UI thread with request code
		 * 0, so the result, EXIT or CLOSE included, comes back to this activity's
		 * onActivityResult.
		 */
		@Override
		protected Void doInBackground(Void... params)
		{
			logger.w("<<<< DispatchActivityAsyncTask(" + activityClass + ")...");
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					final Intent nextActivity = new Intent(getActivityContext(), activityClass);
					startActivityForResult(nextActivity, 0);
				};
			});
			return null;
		}
	}

}
