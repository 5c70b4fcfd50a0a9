/*
 * Shows a squad's ranking, read from local SQLite tables, and lets the user switch squads or game
 * weeks, sync the ranking, open a participant's predictions, or leave a squad. onCreate binds the
 * views, then gestComponents fills both spinners. The squad spinner's listener stores the squad in
 * UserSession and USER_INFO, sets the squad icons and calls fillClassement, which inflates one
 * table row per ranking entry. Clicks are handled in onClick, which either dispatches to another
 * screen or runs InnerAsyncTask with an action code. That task does network and database work off
 * the UI thread, then reports errors or updates the UI in onPostExecute. State shared across these
 * steps lives in the UserSession singleton and in the fields currentGAME_WEEK, lDataClassement,
 * selectedSquad and recomp.
 */
package be.telmemex.predict.activity.main;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import be.telmemex.predict.activity.R;
import be.telmemex.predict.connection.DBAccessManager;
import be.telmemex.predict.connection.ProjectDBManager;
import be.telmemex.predict.connection.ProjectSQLiteManager;
import be.telmemex.predict.manager.DataManager;
import be.telmemex.predict.ui.UIManager;
import be.telmemex.predict.user.UserSession;
import be.telmemex.predict.webservices.client.ApiService;

import java.util.ArrayList;
import java.util.HashMap;

import org.project.trunks.exceptions.GeneralException;
import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.ui.LOVItemAdapter;
import org.project.trunks.mobile.ui.LOVItemAdapterUpper;
import org.project.trunks.mobile.user.MobileUserSessionManager;
import org.project.trunks.mobile.util.ActivityUtilities;
import org.project.trunks.mobile.util.ArrayUtilities;
import org.project.trunks.mobile.util.WsUtilities;
import org.project.trunks.mobile.webservices.api.v1.data.ResponseDTO;
import org.project.trunks.mobile.webservices.client.ApiClient;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.dto.TListMobileDTO;
import org.project.trunks.webform.dto.TOptionValueDTO;
import org.project.trunks.webform.dto.TRowDTO;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A single onClick serves every view registered in referenceComponents, telling them apart by view
 * id.
 */
public class ClassementActivity extends GenericActivity implements View.OnClickListener
{	
	/**
	 * Action codes for InnerAsyncTask, read by the switch in doInBackground and again in
	 * onPostExecute.
	 */
	public final static int	SYNC_CLASSEMENT 			= 1;
	public final static int	OPEN_PRONOSTICS 			= 2;
	public final static int	LEAVE_SQUAD 				= 3;
	
	static TLogger 			logger 						= new TLogger(ClassementActivity.class);
	
	/*** Business Components***/
	String 					currentGAME_WEEK 			= ""; 
	
	/**
	 * Components
	 */
	protected TextView 		lbl_last_sync_date, lbl_squad, lbl_game_week, txt_valid_prono;
	protected ImageView 	image_select, image_squad_recomp, image_squad_leave, image_select_game_week;
	protected LinearLayout 	ll_classement, ll_valid_prono;
	protected Button 		btn_new, btn_join, btn_sync_data;
	Spinner 				spinnerSQUAD = null;	
	Spinner 				spinnerGAME_WEEK = null;
	/**
	 * Squad captured when a leave is confirmed; the background call and the later local deletion
	 * both read it, so both act on the same squad.
	 */
	TOptionValueDTO   		selectedSquad= null;
	
	TableLayout 			tl_classement = null;
	/**
	 * Rows from the last fillClassement call, ordered by POS; openPronostics uses each row's tag
	 * as an index into this list, so the table rows and the list positions must match.
	 */
	ArrayList<HashMap<String, String>> lDataClassement = null;
	/**
	 * RECOMP text of the selected squad, loaded by the squad listener and shown when the recomp
	 * icon is clicked.
	 */
	protected String recomp = "";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.classement_activity);
			
			logger.i("<<<< ClassementActivity.onCreate...");
					
			// Must run before gestComponents, which uses the spinner and label fields assigned
			// here.
			referenceComponents();
			
			gestComponents();
		}
		catch(Throwable e)
		{
			logger.e("<<<< ClassementActivity.onCreate - ERROR", e);
			// Any failure during setup is logged and shown in an alert, and the activity stays
			// open.
			AlertManager.show(this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), e.getMessage());
		}
	}

	
	/**
	 * Builds the squad and game week adapters and listeners; it runs from both onCreate and
	 * onResume, so both spinners are rebuilt each time. The listeners do the actual loading, and
	 * the selection set at the end points the squad spinner at the session's current squad.
	 */
	protected void gestComponents() throws Throwable
	{
		ArrayList<TOptionValueDTO> lSquads = new DBAccessManager(this).selectAllSquadsForUser(UserSession.getInstance(), this);
		LOVItemAdapter listAdapter = new LOVItemAdapterUpper(this, android.R.layout.simple_spinner_item, lSquads);
		listAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spinnerSQUAD.setAdapter(listAdapter);
		spinnerSQUAD.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1, int selectedItemPosition, long arg3) 
			{
				TOptionValueDTO item = (TOptionValueDTO) parent.getAdapter().getItem(selectedItemPosition);
				logger.d("<<<< ClassementActivity.onItemSelected(squad) - "+ item.getValue()+" / "+item.getLabel());
				
				// The session squad is updated first because fillClassement filters its rows by
				// UserSession's ID_SQUAD.
				UserSession.getInstance().setID_SQUAD(item.getValue());
				lbl_squad.setText(item.getLabel());
				
				try 
				{
					// Falls back to mainLinearLayout when the layout has no mainViewActivity view;
					// if neither exists the background step is skipped.
					View mainView	= findViewById(R.id.mainViewActivity);
					if(mainView == null)
						mainView = findViewById(R.id.mainLinearLayout);
					
					// The URL is built from the squad id, e.g. squad 12 gives WEB_APP_URL +
					// "images/sponsors/background_12.png".
					String bgUrl	= WsUtilities.getWEB_APP_URL()+"images/sponsors/background_"+item.getValue()+".png";
					
					if(mainView != null)
					{
						try 
						{
							// The drawable id comes from the lower-cased competition code;
							// getIdentifier returns 0 when no such drawable exists. The catch only
							// logs, so a background failure does not stop the rest of the
							// listener.
							UIManager.setBackgroundDrawable(ClassementActivity.this, bgUrl, getResources().getIdentifier("background_"+UserSession.getInstance().getCODE_COMP().toLowerCase(), "drawable", getPackageName()), mainView);
						} 
						catch (Throwable e) 
						{
							logger.e("setBackgroundResource - ERROR "+e.getMessage());
						}
					}
				} 
				catch (Throwable e) 
				{
					logger.e("<<<< ClassementActivity.setBackgroundResource - ERROR ", e);
				}
				
				// The connection opened below is closed in the finally block, even if the update
				// or the query throws.
				ProjectDBManager dbM = new ProjectDBManager(ClassementActivity.this);
				
				try 
				{
					dbM.open();
					
					ContentValues contents = new ContentValues();
					// Stores the chosen squad in USER_INFO so the choice is also kept in the local
					// database.
					contents.put("ID_SQUAD", item.getValue());
					dbM.update("USER_INFO", contents, null);
					

					// An empty RECOMP, after getNString, hides the recomp icon; any other value
					// shows it and is kept in recomp for the dialog.
					recomp = dbM.selectSingleValue("SELECT s.RECOMP from SQUAD s WHERE s.ID_SQUAD = " + item.getValue());
					
					if(StringUtilities.getNString(recomp).equals(""))
					{
						image_squad_recomp.setVisibility(View.GONE);
					}
					else
					{
						image_squad_recomp.setVisibility(View.VISIBLE);
					}
					
					// The squad with value "1" never shows the leave icon, so it cannot be left
					// from this screen.
					if (item.getValue().equals("1"))
					{
						image_squad_leave.setVisibility(View.GONE);
					}
					else
					{
						image_squad_leave.setVisibility(View.VISIBLE);
					}
				} 
				catch (Throwable e) 
				{
					logger.e("<<<< ClassementActivity.gestComponents.updateIS_SQUAD - ERROR", e);
				}
				finally
				{
					if(dbM != null)
						dbM.close();
				}
				
				try
				{
					// Hides the prediction message with GONE so the ranking takes its place, then
					// reloads the table.
					ll_valid_prono.setVisibility(View.GONE);
					ll_classement.setVisibility(View.VISIBLE);
					lbl_last_sync_date.setVisibility(View.VISIBLE);

					fillClassement();
					
				} 
				catch (Throwable e) 
				{
					logger.e("<<<< ClassementActivity.onItemSelected(squad) - ERROR", e);
					AlertManager.show(ClassementActivity.this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), e.getMessage());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{
			}
		});
		
		// Finds the position of the session's squad in the list loaded above and selects it.
		int index = ArrayUtilities.getIndex(lSquads, UserSession.getInstance().getID_SQUAD());
		spinnerSQUAD.setSelection(index);
		
		// Pas de game week pour les compétitions internationales
		if(UserSession.getInstance().isInternationalCompetition())
			findViewById(R.id.ll_GAME_WEEK).setVisibility(View.GONE);
		else
		{
			// Game weeks are loaded only for non-international competitions; in the other case
			// currentGAME_WEEK stays as it is and the overall ranking table is used.
			ArrayList<TOptionValueDTO> lGAME_WEEK = new DBAccessManager(this).selectGameWeeks(UserSession.getInstance(), this);
			LOVItemAdapter listAdapterGAME_WEEK   = new LOVItemAdapterUpper(this, android.R.layout.simple_spinner_item, lGAME_WEEK);
			listAdapterGAME_WEEK.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			spinnerGAME_WEEK.setAdapter(listAdapterGAME_WEEK);
			spinnerGAME_WEEK.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View arg1, int selectedItemPosition, long arg3) 
				{
					try 
					{
						TOptionValueDTO itemSel = (TOptionValueDTO) parent.getAdapter().getItem(selectedItemPosition);
						logger.d("<<<< ClassementActivity.onItemSelected(game_week) - "+itemSel.getValue()+" / "+itemSel.getLabel());

						lbl_game_week.setText(itemSel.getLabel());
						
						// Stored before fillClassement because that method picks both the table
						// and the week filter from this value.
						currentGAME_WEEK = itemSel.getValue();
						
						fillClassement();
						
					} 
					catch (Throwable e) 
					{
						logger.e("<<<< ClassementActivity.onItemSelected(game_week) - ERROR", e);
						AlertManager.show(ClassementActivity.this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), e.getMessage());
					}
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> arg0) 
				{
				}
			});
		}
	}
	
	/**
	 * Rebuilds the ranking table from SQLite. An empty currentGAME_WEEK reads
	 * USER_SQUAD_CLASSEMENT. Otherwise it reads USER_SQUAD_CLASSEMENT_WEEK, e.g. squad 7 and week
	 * 3 give the condition "FK_SQUAD = '7' AND ID_GAME_WEEK = 3", with rows ordered by POS. Any
	 * exception goes up to the caller, whose catch logs it and shows an alert.
	 */
	private void fillClassement() throws Throwable
	{
		// Clears the previous rows first, because this runs again on every squad or week
		// selection.
		tl_classement.removeAllViews();
		
		ProjectDBManager dbM 	= new ProjectDBManager(this);
		
		String nomTable 	= ( currentGAME_WEEK.equals("") ) ? "USER_SQUAD_CLASSEMENT" : "USER_SQUAD_CLASSEMENT_WEEK";
		String sqlGW 		= ""; 
		if(!currentGAME_WEEK.equals("")) 
			sqlGW = " AND ID_GAME_WEEK = "+currentGAME_WEEK;
		
		lDataClassement = dbM.selectData(nomTable, null, "FK_SQUAD = '"+UserSession.getInstance().getID_SQUAD()+"'"+sqlGW, "POS");

		int n			= lDataClassement.size();
		// Stays "0" when no rows come back, so the participant label then reads "(0)".
		String nbParts	= "0";
		
		for(int i=0; i < n; i++)
		{
			HashMap<String, String> row = lDataClassement.get(i);

	        TableRow tableRow = null;
					
			// Each ranking row gets its own freshly inflated template.
			tableRow = (TableRow) getLayoutInflater().inflate(R.layout.template_classement_line, null);

			TextView POS              	= (TextView) ActivityUtilities.findViewById(tableRow, R.id.POS);
			ImageView CODPAY            = (ImageView) ActivityUtilities.findViewById(tableRow, R.id.CODPAY);
			TextView PARTICIPANT_LOGIN  = (TextView) ActivityUtilities.findViewById(tableRow, R.id.PARTICIPANT_LOGIN);		
			TextView NB_GOOD_MATCH  	= (TextView) ActivityUtilities.findViewById(tableRow, R.id.NB_GOOD_MATCH);
			TextView NB_GOOD_SCORE  	= (TextView) ActivityUtilities.findViewById(tableRow, R.id.NB_GOOD_SCORE);
			TextView TOT_DIFF_BUTS  	= (TextView) ActivityUtilities.findViewById(tableRow, R.id.TOT_DIFF_BUTS);
			TextView BONUS  			= (TextView) ActivityUtilities.findViewById(tableRow, R.id.BONUS);
			TextView POINTS  			= (TextView) ActivityUtilities.findViewById(tableRow, R.id.POINTS);
			String participant			= row.get("PARTICIPANT_LOGIN");
					
			ImageView action 			= (ImageView) ActivityUtilities.findViewById(tableRow, R.id.ACTION);

			POS.setText(row.get("POS"));
			
			// An empty CODPAY uses the f_def flag. Otherwise the drawable is named after the
			// lower-cased code, e.g. "BE" looks up drawable "be".
			if(row.get("CODPAY").equals("")) 
				CODPAY.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("f_def", "drawable", getPackageName())));
			else
				CODPAY.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(row.get("CODPAY").toLowerCase(), "drawable", getPackageName())));
			
			PARTICIPANT_LOGIN.setText(participant);
			
			NB_GOOD_MATCH.setText(row.get("NB_GOOD_MATCH"));
			NB_GOOD_SCORE.setText(row.get("NB_GOOD_SCORE"));
			TOT_DIFF_BUTS.setText(row.get("TOT_DIFF_BUTS"));
			BONUS.setText(row.get("BONUS"));
			POINTS.setText(row.get("POINTS"));

			// The row index is stored as the tag; openPronostics reads it back to find this row in
			// lDataClassement.
			action.setTag(i);
			
			// The participant count is read from the first row only.
			if(i == 0)
				nbParts = row.get("NB_PARTICIPANTS");

			// The login is compared case-insensitively. The matching row gets the highlight colour
			// and a different action icon.
			if (participant.equalsIgnoreCase(UserSession.getInstance().getLogin())) 
			{
				int myColor = getResources().getColor(R.color.classement_text_color_for_current_user);
				POS.setTextColor(myColor);
				PARTICIPANT_LOGIN.setTextColor(myColor);
				NB_GOOD_MATCH.setTextColor(myColor);
				NB_GOOD_SCORE.setTextColor(myColor);
				TOT_DIFF_BUTS.setTextColor(myColor);			
				BONUS.setTextColor(myColor);			
				POINTS.setTextColor(myColor);	
				
				action.setImageDrawable(getResources().getDrawable(R.drawable.button_open_prono_cu));
			}

			tl_classement.addView(tableRow);			
		}

		((TextView) findViewById(R.id.NB_PARTICIPANTS)).setText("("+nbParts+")");
	}
	
	/**
	 * Runs gestComponents again, so on a first start the spinners are filled in onCreate and once
	 * more here.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		try
		{
			gestComponents();
			
			// INVISIBLE keeps the message's space in the layout, unlike the GONE set in the squad
			// listener.
			ll_valid_prono.setVisibility(View.INVISIBLE);
			ll_classement.setVisibility(View.VISIBLE);
			lbl_last_sync_date.setVisibility(View.VISIBLE);
		} 
		catch (Throwable e) 
		{
			logger.e("<<<< ClassementActivity.onResume - ERROR", e);
			AlertManager.show(ClassementActivity.this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), e.getMessage());
		}
	}
	
	/**
	 * The clicked view's tag must be the row index set by fillClassement. The participant's id and
	 * login go into UserSession, where InnerAsyncTask and the next screen read them.
	 */
	public void openPronostics(View src)
	{
		Integer nrRow = (Integer) src.getTag();
		logger.d("<<<< ClassementActivity.openPronostics - nrRow = "+nrRow);
		
		HashMap<String, String> row = lDataClassement.get(nrRow);
		
		UserSession.getInstance().setPARTICIPANT_ID(row.get("PARTICIPANT_ID"));
		UserSession.getInstance().setPARTICIPANT_LOGIN(row.get("PARTICIPANT_LOGIN"));
		
		logger.v("<<<< ClassementActivity.onClick[SYNC DATA]");

		// A waiting dialog is shown here, and onPostExecute calls killProgressDialog once the task
		// ends.
		UserSession.getInstance().showProgressDialogWaiting(this);
		
		new InnerAsyncTask(OPEN_PRONOSTICS).execute();
	}
	
	/**
	 * Routes each click by view id. Any Throwable from a branch is logged and shown in an alert.
	 */
	@Override
	public void onClick(View v) 
	{
		try
		{
			if(v.getId() == R.id.txt_todo_prono)
			{
				logger.v("<<<< ClassementActivity.onClick[TODO_PRONO] - ID_SQUAD = "+UserSession.getInstance().getID_SQUAD());

				// Affichage de la fenetre patientez
				UserSession.getInstance().showProgressDialogWaiting(this);
				
				// The waiting dialog is shown before DispatchActivityAsyncTask starts with the
				// target screen class.
				DispatchActivityAsyncTask t = new DispatchActivityAsyncTask(PronosActivity.class);
				t.execute();
			}
			else if(v.getId() == R.id.btn_new)
			{
				logger.v("<<<< ClassementActivity.onClick[CREATE SQUAD]");

				// Affichage de la fenetre patientez
				UserSession.getInstance().showProgressDialogWaiting(this);
				
				DispatchActivityAsyncTask t = new DispatchActivityAsyncTask(SquadCreatingActivity.class);
				t.execute();
			}
			else if(v.getId() == R.id.btn_join)
			{
				logger.v("<<<< ClassementActivity.onClick[JOIN SQUAD]");

				// Affichage de la fenetre patientez
				UserSession.getInstance().showProgressDialogWaiting(this);
				
				DispatchActivityAsyncTask t = new DispatchActivityAsyncTask(SquadJoinActivity.class);
				t.execute();
			}
			else if(v.getId() == R.id.lbl_squad || v.getId() == R.id.imageSelect)
			{
				logger.v("<<<< ClassementActivity.onClick[SELECT SQUAD]");

				// Clicking the squad label or its arrow opens the hidden squad spinner's dropdown.
				Spinner sp = (Spinner) findViewById(R.id.sp_groupe);
				sp.performClick();
			}
			else if(v.getId() == R.id.lbl_game_week || v.getId() == R.id.imageSelectGameWeek)
			{
				logger.v("<<<< ClassementActivity.onClick[SELECT GAME WEEK]");

				Spinner sp = (Spinner) findViewById(R.id.sp_game_week);
				sp.performClick();
			}
			else if(v.getId() == R.id.imageSquadRecomp)
			{
				// Shows the recomp text that the squad listener loaded for the selected squad.
				AlertManager.show(ClassementActivity.this, getString(R.string.classement_msg_recomp),recomp);				
			}
			else if(v.getId() == R.id.imageSquadLeave)
			{				
				// Only the positive button starts the leave task; the negative button just closes
				// the dialog.
				new AlertDialog.Builder(getActivityContext())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getString(org.project.trunks.mobile.R.string.msg_confirm_title))
				.setMessage(getString(R.string.classement_msg_confirm_squad_leave))
				.setPositiveButton(getString(org.project.trunks.mobile.R.string.msg_confirm_oui), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// The squad is captured at confirmation, and the task reads it later from
						// the field.
						selectedSquad = (TOptionValueDTO)spinnerSQUAD.getSelectedItem();
						
						new InnerAsyncTask(LEAVE_SQUAD).execute();
					}
				})
				.setNegativeButton(getString(org.project.trunks.mobile.R.string.msg_confirm_non), null)
				.show();
			}
			else if(v.getId() == R.id.btn_sync_data)
			{
				logger.v("<<<< ClassementActivity.onClick[SYNC DATA]");

				UserSession.getInstance().showProgressDialogWaiting(this);
				
				// On success, onPostExecute recreates the activity so the new ranking is read from
				// the database.
				new InnerAsyncTask(SYNC_CLASSEMENT).execute();
			}
		}
		catch(Throwable e)
		{
			logger.e("<<<< ClassementActivity.onClick - ERROR", e);
			AlertManager.show(this, getString(org.project.trunks.mobile.R.string.msg_error_occurred), e.getMessage());
		}
	}

	
	/**
	 * Référencement des composants graphiques
	 */
	protected void referenceComponents()
	{
		// SPINNERS
		spinnerSQUAD = ((Spinner) findViewById(R.id.sp_groupe));
		// Both spinners are assigned here; gestComponents uses them without null checks.
		spinnerGAME_WEEK = ((Spinner) findViewById(R.id.sp_game_week));
		
		// LABELS
		lbl_squad = ((TextView) findViewById(R.id.lbl_squad));
		lbl_squad.setOnClickListener(this);
		lbl_game_week = ((TextView) findViewById(R.id.lbl_game_week));
		lbl_game_week.setOnClickListener(this);
		image_select_game_week = ((ImageView) findViewById(R.id.imageSelectGameWeek));
		image_select_game_week.setOnClickListener(this);
		
		image_select = ((ImageView) findViewById(R.id.imageSelect));
		image_select.setOnClickListener(this);
		
		image_squad_recomp = ((ImageView) findViewById(R.id.imageSquadRecomp));
		image_squad_recomp.setOnClickListener(this);
		image_squad_leave = ((ImageView) findViewById(R.id.imageSquadLeave));
		image_squad_leave.setOnClickListener(this);
		
		txt_valid_prono	= (TextView)   findViewById(R.id.txt_todo_prono);
		txt_valid_prono.setOnClickListener(this);

		ll_classement 	= (LinearLayout) findViewById(R.id.ll_classement);
		ll_valid_prono 	= (LinearLayout) findViewById(R.id.ll_message_prono);
		
		// BUTTONS
		btn_new = (Button) findViewById(R.id.btn_new);
		btn_new.setOnClickListener(this);
		btn_join = (Button) findViewById(R.id.btn_join);
		btn_join.setOnClickListener(this);
		
		btn_sync_data = ((Button) findViewById(R.id.btn_sync_data));
		btn_sync_data.setOnClickListener(this);
		
		this.tl_classement = (TableLayout) findViewById(R.id.classement_table);
		
		lbl_last_sync_date = (TextView) findViewById(R.id.CLASSEMENT_LBL_LAST_SYNC_DATE);	
		// The sync time is read once, at creation; after SYNC_CLASSEMENT the activity is
		// recreated, so this runs again with the new time.
		lbl_last_sync_date.setText(getString(R.string.classement_last_sync_date)+" "+UserSession.getInstance().getLastDataUpdateTime());
	}

	/**
	 * Text set from code is rebuilt with the strings of the new locale.
	 */
	@Override
	public void updateAfterChangeLocale() 
	{
		super.updateAfterChangeLocale();
		
		((TextView) findViewById(R.id.CLASSEMENT_LBL_LAST_SYNC_DATE)).setText(getString(R.string.classement_last_sync_date)+" "+UserSession.getInstance().getLastDataUpdateTime());
		
		// Checked for null because the view may be absent from the current layout.
		if(findViewById(R.id.txt_todo_prono) != null)
			((TextView) findViewById(R.id.txt_todo_prono)).setText(getString(R.string.classement_todo_prono));
	}
	
	
	/**
	 * One task class covers all three action codes. doInBackground never throws; it keeps any
	 * error in throwable so that onPostExecute, on the UI thread, can either report the error or
	 * finish the action.
	 */
	private class InnerAsyncTask extends AsyncTask<Void, Void, Void> 
	{
		/**
		 * Set only by the LEAVE_SQUAD call, and used only for logging.
		 */
		String resultData;
		Throwable 			throwable 					= null;
		int 				action_code 				= 0;
		
		public InnerAsyncTask(int pAction_code) 
		{
			action_code = pAction_code;
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			logger.i("<<<< InnerAsyncTask.doInBackground...");
			
			try
			{	
				switch(action_code)
				{
				case SYNC_CLASSEMENT:
					// A local variable that hides the activity field of the same name; the field
					// is not changed here.
					TListMobileDTO lDataClassement = null;
					
					if(UserSession.getInstance().isInternationalCompetition())
						lDataClassement = WsUtilities.getListData("USER_SQUAD_CLASSEMENT_WEB_EURO");
					else
						lDataClassement = WsUtilities.getListData("USER_SQUAD_CLASSEMENT");

					// Writes the downloaded list into the local database, then records the sync
					// time.
					new ProjectDBManager(ClassementActivity.this).synchroList(lDataClassement);
					
					// Tache de synchronisation terminée (le timestamp positionné historise la date de synchro)
					DataManager.getInstance().setLastSyncDate(ClassementActivity.this);
					break;
					
				case OPEN_PRONOSTICS:
					// Runs only when the chosen participant is someone other than the current
					// user.
					if(!UserSession.getInstance().getId_user().equals(UserSession.getInstance().getPARTICIPANT_ID()))
					{
						TListMobileDTO lpr = null;
						
						if(UserSession.getInstance().isInternationalCompetition())
						{
							lpr = WsUtilities.getListData("MATCH_SCORE_EURO_FOR_USER");
						}
						else
						{
							lpr = WsUtilities.getListData("MATCH_SCORE_FOR_USER");
						}
						
						// The condition passed to synchroList leaves out the official results user
						// and the current user.
						new ProjectDBManager(ClassementActivity.this).synchroList("MATCH_SCORE", lpr, "FK_USER not in('"+ProjectSQLiteManager.RESULTATS_OFFICIELS+"', '"+UserSession.getInstance().getId_user()+"')");
						
						TListMobileDTO lptop = WsUtilities.getListData("TOP6_FOR_USER");
						// TOP6 is synced the same way, with a condition that leaves out the
						// current user's id.
						new ProjectDBManager(ClassementActivity.this).synchroList("TOP6", lptop, "ID_USER <> "+UserSession.getInstance().getId_user());
					}
					break;
					
				case LEAVE_SQUAD:
					// The server call runs on its own thread and doInBackground waits for it.
					// Errors from it are logged and assigned to throwable.
					Thread leaveThread = new Thread(() -> {
                        try
                        {
                        	// selectedSquad was set by the confirmation dialog before this task
                        	// started.
                        	String ID_SQUAD = selectedSquad.getValue();
                                
                        	TRowDTO criteria = new TRowDTO();
                        	// The session's custom parameters are added to the criteria sent with
                        	// the call.
                        	MobileUserSessionManager.getUserSession().addCustomParams(criteria);
                                
                        	Call<ResponseDTO<String>> wsCall = ApiClient.getClient().create(ApiService.class).leaveSquad(MobileUserSessionManager.getUserSession().getLogin(), MobileUserSessionManager.getUserSession().getId_user(), ID_SQUAD, criteria);
                                
                        	try
                        	{
                        		// Appel synchrone
                        		Response<ResponseDTO<String>> oResponse = wsCall.execute();
                        		// Success needs an HTTP success, a body, and a status equal to
                        		// "success" in any case. Even then, a message that is not null and
                        		// not "OK" becomes an error, e.g. status "success" with message
                        		// "DENIED" throws "DENIED".
                        		if (oResponse.isSuccessful() && oResponse.body() != null && "success".equalsIgnoreCase(oResponse.body().getStatus())) {
									if (!(oResponse.body().getMessage() == null) && !oResponse.body().getMessage().toString().equals("OK"))
										throw new Exception(oResponse.body().getMessage().toString());

									try {
										// The returned data is kept only so onPostExecute can log
										// it.
										resultData = oResponse.body().getData();
										logger.d("<<<< MainActivity.leaveSquad - rc = " + resultData);
									}
									catch (Exception e) {
										logger.e("<<<< MainActivity.leaveSquad - RESPONSE ERROR", e);
										throw new Exception("<"+oResponse.message()+">");
									}
								}
								else
								{
									logger.e("<<<< MainActivity.leaveSquad - NOT SUCCESSFUL = "+oResponse.message());
									throw new Exception(oResponse.message());
								}
                        	}
                            catch (Throwable e)
                            {
                            	// Rethrown so the outer catch logs it and records it in throwable.
                            	throw e;
                            }
                        }
                        catch (Throwable e) 
                        {
                        	logger.e("<<<< MainActivity.leaveSquad - ERROR", e);
                        	throwable = e;
                        }
					});
					leaveThread.start();
					// join blocks this background thread until the call ends, so throwable and
					// resultData are set before onPostExecute runs; an interrupt goes to the catch
					// below.
					leaveThread.join();
					
					
					break;
				}
			} 
			catch (GeneralException e) 
			{
				logger.w("<<<< InnerAsyncTask.doInBackground - WARN");
				throwable = e;
			} 
			catch (Throwable e) 
			{
				logger.e("<<<< InnerAsyncTask.doInBackground - ERROR", e);
				throwable = e;
			}
			
			return null;
		}

		@Override
        protected void onPostExecute(Void result)
		{
			killProgressDialog();

			logger.d("<<<< InnerAsyncTask.onPostExecute - throwable = "+throwable);
			logger.d("<<<< InnerAsyncTask.onPostExecute - action_code = "+action_code);
			logger.d("<<<< InnerAsyncTask.onPostExecute - rc = "+resultData);
			
			try 
			{
				// Any background error is reported and stops the action, so nothing below runs.
				if(throwable != null)
				{
					showGeneralErrorAlert(throwable);
					
					return;
				}
				
				switch(action_code)
				{
				// Removes the squad and its membership rows locally and clears the stored hash of
				// both tables. Item 0 is then selected and the squad listener run, which
				// refreshes the table.
				case LEAVE_SQUAD:
					logger.d("<<<<< ClassementActivity[leaveSquad]... LEAVE_SQUAD... ");
					
					ProjectDBManager dbProjectManager = null;
					
					try
					{
						dbProjectManager = new ProjectDBManager(ClassementActivity.this);

						dbProjectManager.open();

						dbProjectManager.delete("SQUAD", "ID_SQUAD = '"+selectedSquad.getValue()+"'");
						dbProjectManager.setHashDataInformation("SQUAD", null);
						
						dbProjectManager.delete("USER_SQUAD", "ID_SQUAD = '"+selectedSquad.getValue()+"'");
						dbProjectManager.setHashDataInformation("USER_SQUAD", null);
						
						// If the removed squad was at position 0, setSelection(0) does not change
						// the position and the spinner does not report a selection. The listener
						// is then called by hand so the new first squad gets loaded.
						int previousPosition = spinnerSQUAD.getSelectedItemPosition();
						((LOVItemAdapter) spinnerSQUAD.getAdapter()).remove(selectedSquad);
						
						spinnerSQUAD.setSelection(0);
						if(previousPosition == 0)
							spinnerSQUAD.getOnItemSelectedListener().onItemSelected(spinnerSQUAD, spinnerSQUAD.getSelectedView(), 0, spinnerSQUAD.getItemIdAtPosition(0));
					}
					catch(Throwable e)
					{
						AlertManager.show(ClassementActivity.this, getString(org.project.trunks.mobile.R.string.msg_error_occurred), e.getMessage());
					}
					finally
					{
						if(dbProjectManager != null)
							dbProjectManager.close();
					}
					
					break;
					
				case SYNC_CLASSEMENT:
					// Recreating runs onCreate again, which reloads the ranking and the sync-date
					// label from the updated database.
					recreate();
					break;
					
				case OPEN_PRONOSTICS:
					Intent lIntent = null;
					// The user's own row opens the editable prediction screen and any other row
					// opens a participant screen. In both cases a CODE_COMP starting with "EURO"
					// is checked first, then a World Cup competition, and any other code gets the
					// default screen.
					if(UserSession.getInstance().getId_user().equals(UserSession.getInstance().getPARTICIPANT_ID()) )
					{
						if(UserSession.getInstance().getCODE_COMP().startsWith("EURO"))
							lIntent = new Intent(ClassementActivity.this, PronosEuroActivity.class);
						else
							if(UserSession.getInstance().isWorldCupCompetition())
								lIntent = new Intent(ClassementActivity.this, PronosWCActivity.class);
							else
								lIntent = new Intent(ClassementActivity.this, PronosActivity.class);
					}
					else
					{
						if(UserSession.getInstance().getCODE_COMP().startsWith("EURO"))
							lIntent = new Intent(ClassementActivity.this, PronosParticipantEuroActivity.class);
						else
							if(UserSession.getInstance().isWorldCupCompetition())
								lIntent = new Intent(ClassementActivity.this, PronosParticipantWCActivity.class);
							else
								lIntent = new Intent(ClassementActivity.this, PronosParticipantActivity.class);
					}

					startActivity(lIntent);
					break;
				}
			} 
			catch (Exception e) 
			{
				logger.e("<<<< InnerAsyncTask.onPostExecute - ERROR", e);
				
				AlertManager.show(ClassementActivity.this, getString(org.project.trunks.mobile.R.string.lbl_msg_information), e.getMessage());
			}
        }
	}
}
