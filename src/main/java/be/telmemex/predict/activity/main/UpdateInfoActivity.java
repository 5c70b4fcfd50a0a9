/*
 * Screen where a signed-in user edits first name, last name, password and country, prefilled from
 * UserSession and from a country list read from the local database. onClick validates the form,
 * copies the values into activity fields, shows a progress dialog and starts ServiceTask, which
 * reads those fields off the UI thread. ServiceTask encrypts the password, sends a ParticipantDto
 * to the REST update call and records the outcome in errorMessage, throwable or rc. onPostExecute
 * closes the dialog, then either shows an alert or writes the new values into UserSession and the
 * USER_INFO table and closes the screen.
 */
package be.telmemex.predict.activity.main;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import be.telmemex.predict.activity.R;
import be.telmemex.predict.connection.ProjectDBManager;
import be.telmemex.predict.data.ItemPays;
import be.telmemex.predict.ui.PaysAdapter;
import be.telmemex.predict.user.UserSession;
import be.telmemex.predict.webservices.api.v1.data.ParticipantDto;
import be.telmemex.predict.webservices.client.ApiService;

import java.util.ArrayList;
import java.util.Date;

import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.util.ActivityUtilities;
import org.project.trunks.mobile.util.ArrayUtilities;
import org.project.trunks.mobile.webservices.api.v1.data.ResponseDTO;
import org.project.trunks.mobile.webservices.client.ApiClient;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.dto.TOptionValueDTO;
import org.project.trunks.webform.dto.TRowDTO;

import retrofit2.Response;

public class UpdateInfoActivity extends GenericActivity implements
		View.OnClickListener {

	/**
	 * One logger shared by every instance, including the inner ServiceTask.
	 */
	static TLogger logger = new TLogger(UpdateInfoActivity.class);

	private TextView tv_username = null;
	private EditText txt_firstname = null;
	private EditText txt_lastname = null;
	private TextView tv_mail = null;
	private EditText txt_password1 = null;
	private EditText txt_password2 = null;
	private Spinner sp_nation = null;
	private Button btn_valid = null;

	// VARIABLES DU SERVICES
	String firstname;
	/**
	 * With firstname above, these are set in onClick just before ServiceTask starts, so the
	 * background thread reads values fixed at click time rather than touching the widgets.
	 */
	String lastname;
	String pwd1;
	String squadNation;

	@Override
	public void onCreate(Bundle aSavedInstanceState) {

		try {
			super.onCreate(aSavedInstanceState);

			setContentView(R.layout.update_info_activity);

			logger.v("<<<<< UpdateInfoActivity.onCreate.....");

			// These inherited fields feed ProgressDialog.show in onClick; updateAfterChangeLocale
			// later replaces them through the setters.
			progressDialogTitle = getString(org.project.trunks.mobile.R.string.msg_progress_dialog_title);
			progressDialogMessage = getString(R.string.msg_progress_msg_infos_jeu);

			// Must run before the setText calls below, since every widget field is null until it
			// is bound.
			referencesComponents();

			tv_mail.setText(UserSession.getInstance().getEmail());
			tv_username.setText(UserSession.getInstance().getLogin());
			txt_firstname.setText(UserSession.getInstance().getFirstname());
			txt_lastname.setText(UserSession.getInstance().getLastname());

			// spinner
			ProjectDBManager dbManager = new ProjectDBManager(this);

			// Each row comes back as a value/label pair; the value becomes the ItemPays code that
			// onClick later sends as the country.
			ArrayList<TOptionValueDTO> listPays = dbManager.selectData("ALL_PAYS", "CODPAY", "NOMPAY", null, "NOMPAY", true);

			ArrayList<ItemPays> itemsPays = new ArrayList<ItemPays>();
			for (TOptionValueDTO pays : listPays) {
				ItemPays itemPays = new ItemPays(pays.getValue(), pays.getLabel());
				itemsPays.add(itemPays);
			}

			PaysAdapter adapter = new PaysAdapter(this, android.R.layout.simple_spinner_item, itemsPays);
			sp_nation = (Spinner) findViewById(R.id.spn_nation);
			sp_nation.setAdapter(adapter);
			// The index is looked up in listPays but applied to the adapter's itemsPays; this
			// works because the loop above builds itemsPays one-to-one in the same order.
			int indexPays = ArrayUtilities.getIndex(listPays, UserSession.getInstance().getCODPAY());
			sp_nation.setSelection(indexPays);
			
		} catch (Throwable except) {
			logger.e("<<<< UpdateInfoActivity.onCreate - ERROR", except);
			AlertManager.show(this, "Error", except.getMessage());
		}
	}

	/**
	 * Binds the layout widgets and makes this activity the click listener of the validate button,
	 * the only view it is registered on, which is why onClick ignores its View argument.
	 */
	protected void referencesComponents() {
		tv_username = (TextView) findViewById(R.id.tv_user);
		txt_firstname = (EditText) findViewById(R.id.et_firstname);
		txt_lastname = (EditText) findViewById(R.id.et_lastname);
		tv_mail = (TextView) findViewById(R.id.tv_email);
		txt_password1 = (EditText) findViewById(R.id.et_mdp1);
		txt_password2 = (EditText) findViewById(R.id.et_mdp2);
		sp_nation = (Spinner) findViewById(R.id.spn_nation);

		btn_valid = (Button) findViewById(R.id.btn_valider);
		btn_valid.setOnClickListener(this);

	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	@Override
	public void onClick(View aV) {

		try {
			logger.d("<<<<< UpdateInfoActivity.onClick...");

			// Checks run in order and the first failure shows one alert and returns; only an
			// exactly empty string fails, so a field of spaces passes.
			if (txt_firstname.getText().toString().equals("")) {
				AlertManager.show(this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), getString(R.string.login_msg_error_no_firstname));
				return;
			}
			if (txt_lastname.getText().toString().equals("")) {
				AlertManager.show(this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), getString(R.string.login_msg_error_no_lastname));
				return;
			}
			if (txt_password1.getText().toString().equals("")) {
				AlertManager.show(this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), getString(R.string.login_msg_error_no_pwd));
				return;
			}
			if (txt_password2.getText().toString().equals("")) {
				AlertManager.show(this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), getString(R.string.login_msg_error_no_pwd));
				return;
			}
			// Both password fields are known non-empty here, so this only catches a confirmation
			// that differs.
			if (!txt_password1.getText().toString().equals(txt_password2.getText().toString())) {
				AlertManager.show(this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), getString(R.string.login_msg_error_no_same_pwd));
				return;
			}

			// The cast holds because the adapter set in onCreate holds ItemPays items; an entry
			// with an empty code is rejected as no country chosen.
			ItemPays p = (ItemPays) sp_nation.getSelectedItem();
			logger.d("<<<<< UpdateInfoActivity.sp_nation.getSelectedItem() = (" + p.getCode() + ")");
			if (p.getCode().equals("")) {
				AlertManager
						.show(this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), getString(R.string.login_msg_error_no_nation));
				return;
			}

			firstname = txt_firstname.getText().toString();
			lastname = txt_lastname.getText().toString();
			pwd1 = txt_password1.getText().toString();
			squadNation = p.getCode();

			// The dialog is indeterminate and stays up until ServiceTask.onPostExecute calls
			// killProgressDialog.
			mProgressDialog = ProgressDialog.show(this, progressDialogTitle, progressDialogMessage, true);
			// A new task is created on each valid click, since an AsyncTask instance can run only
			// once.
			new ServiceTask().execute();
		} catch (		
				Throwable except) {
			logger.e("<<<< UpdateInfoActivity.onClick - ERROR", except);
			AlertManager.show(this, getString(org.project.trunks.mobile.R.string.msg_error_occurred), except.getMessage());
		}
	}

	/**
	 * Request and result codes are ignored; the screen is closed and restarted with its original
	 * intent, which reruns onCreate and reloads the values from UserSession.
	 */
	@Override
	public void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		logger.d("<<<< UpdateInfoActivity.onActivityResult...");
		
		this.finish();
		this.startActivity(this.getIntent());
		
	}

	/**
	 * Rewrites hints and labels in the current language and switches the progress message to the
	 * save text for the next submit.
	 */
	@Override
	public void updateAfterChangeLocale() {
		super.updateAfterChangeLocale();

		txt_password1.setHint(getString(R.string.registr_lbl_pwd));
		txt_password2.setHint(getString(R.string.registr_lbl_conf_pwd));
		txt_lastname.setHint(getString(R.string.registr_lbl_lastname));
		txt_firstname.setHint(getString(R.string.registr_lbl_firstname));

		TextView tv_lbl_country = (TextView) findViewById(R.id.lbl_country);
		tv_lbl_country.setText(getString(R.string.registr_lbl_nation));

		btn_valid.setText(getString(R.string.registr_lbl_save));

		setProgressDialogTitle(getString(org.project.trunks.mobile.R.string.msg_progress_dialog_title));
		setProgressDialogMessage(getString(org.project.trunks.mobile.R.string.msg_progress_msg_save));

	}

	/**
	 * Each run sets at most one of rc, errorMessage or throwable, and onPostExecute picks its
	 * branch from them; encryptedPwd is kept so the success path can store it.
	 */
	private class ServiceTask extends AsyncTask<Void, Void, Void> {

		String rc = null;
		String encryptedPwd = null;
		String errorMessage = null;
		Throwable throwable = null;

		@Override
		protected Void doInBackground(Void... aV) {

			logger.i("<<<< ServiceTask.doInBackground...");
			
			try {
				// The password is encrypted before sending, and this same encrypted value is later
				// saved in the session and the database.
				encryptedPwd = UserSession.getEncryptedPwd(pwd1);
				
				logger.d("<<<<< ServiceTask.doInBackground... - call WS...");
				
				TRowDTO params = new TRowDTO();
				UserSession.getInstance().addCustomParams(params);
				ParticipantDto participant = new ParticipantDto();
				participant.setIdUser(UserSession.getInstance().getId_user());
				participant.setLogin(UserSession.getInstance().getLogin());
				participant.setPwd(encryptedPwd);
				participant.setFirstname(firstname);
				participant.setLastname(lastname);
				participant.setEmail(UserSession.getInstance().getEmail());
				participant.setCodpay(squadNation);
				participant.setCodlan(UserSession.getInstance().getCodlan());
				participant.setParams(params);
				
				// Service REST
				ApiService service = ApiClient.getClient().create(ApiService.class);
				Response<ResponseDTO<String>> response = service.updateUserInfo_p(participant).execute();

				logger.d("<<<<< ServiceTask.doInBackground - response.isSuccessful()   = '" + response.isSuccessful()+ "'");

				// A success status that still carries a message is treated as an error through
				// throwable; only success with no message reads data into rc.
				if (response.isSuccessful() && (response.body() != null) && 
					("success".equalsIgnoreCase(response.body().getStatus()))) {
					
					if (response.body().getMessage()!=null) {
						throwable = new Exception(response.body().getMessage().toString());
					}
						// Récupérer la réponse ...
						else { 
							rc = response.body().getData();
							logger.d("<<<< ServiceTask.doInBackground - response OK (rc = " + rc + ")");
					}
				}
				
				else if ((response.body()!=null) && (response.body().getMessage()!=null)){
						errorMessage = response.body().getMessage();
						logger.e("<<<< ServiceTask.doInBackground - errorMessage = " + errorMessage);
				}
				else {
						throwable = new Exception("Update failed (HTTP " + response.code() + ")");
						logger.e("<<<< ServiceTask.doInBackground - update failed, HTTP " + response.code());
				}
				
			} catch (Throwable except) {
				
				logger.e("<<<< ServiceTask.doInBackground - ERROR", except);
				// Network and parsing errors land here too, so the UI thread reports them through
				// throwable instead of the task crashing.
				throwable = except;
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(final Void alwaysNull) {
			// The dialog is closed first so that any alert below is not hidden behind it.
			killProgressDialog();

			try {
				// errorMessage is checked before throwable, so a server message takes precedence
				// when both could apply.
				if (!StringUtilities.getNString(errorMessage).equals("")) {
					AlertManager.show(UpdateInfoActivity.this, getString(R.string.title_inscription),
							ActivityUtilities.getString(UpdateInfoActivity.this, errorMessage));
					
				} else if (throwable != null) {
					AlertManager.show(UpdateInfoActivity.this, getString(org.project.trunks.mobile.R.string.msg_error_occurred),
							throwable.getMessage());
					
				} else {
					
					// Success branch: neither error field was set.
					logger.d("<<<<< GameInfoServiceTask.onPostExecute... OK");
					
					// Sauvegarder les valeurs saisies dans la BD
					
					UserSession userSession = UserSession.getInstance();
					userSession.setFirstname( firstname );
					userSession.setLastname (lastname );
					userSession.setCODPAY(squadNation);
					// The session keeps the encrypted password, never the plain one typed in the
					// form.
					userSession.setPwd(encryptedPwd);

					ProjectDBManager db = new ProjectDBManager(UpdateInfoActivity.this);

					try {
						db.open();
						
						new DateUtil();
						// The same timestamp string is kept in the session and written to
						// DATE_LAST_SYNC, so both agree.
						userSession.setLastDataUpdateTime(DateUtil.completeDateToString(new Date()));
						
						ContentValues values = new ContentValues();
						values.put("FIRSTNAME", userSession.getFirstname());
						values.put("LASTNAME", userSession.getLastname());
						values.put("CODPAY", userSession.getCODPAY());
						values.put("PWD", encryptedPwd);
						values.put("DATE_LAST_SYNC", userSession.getLastDataUpdateTime());
						// Only the row whose ID_USER matches the session user is updated; the id
						// is concatenated into the where clause.
						db.update("USER_INFO", values, "ID_USER = " + userSession.getId_user());
						
					} catch (Throwable except) {
						logger.e("<<<< LoginServiceTask.onPostExecute - ERROR", except);
						
					} finally {
						// Closed in finally so the database is released whether or not the update
						// succeeds.
						db.close();
						
					}
					
					// The screen closes only on success; after an error alert the user stays here
					// with the form intact and can submit again.
					UpdateInfoActivity.this.finish();
				}
			} catch (Exception except) {
				logger.e("<<<< ServiceTask.onPostExecute - ERROR", except);
				AlertManager.show(UpdateInfoActivity.this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), except.getMessage());
			}
		}
    }
}
