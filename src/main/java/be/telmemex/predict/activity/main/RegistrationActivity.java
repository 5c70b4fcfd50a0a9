/*
 * Lets a new user register an account. onCreate fills a country spinner from the local database
 * and preselects the session's country code. onClick checks the form fields in a fixed order and
 * stops at the first failure with an alert. If all checks pass, it copies the inputs into plain
 * fields, shows a progress dialog and starts RegistrationServiceTask. That task sends the
 * participant to the web service off the UI thread, then either shows an error or resets the
 * session with the new login and closes the screen.
 */
package be.telmemex.predict.activity.main;

import android.app.ProgressDialog;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.ui.ToastManager;
import org.project.trunks.mobile.util.ActivityUtilities;
import org.project.trunks.mobile.util.ArrayUtilities;
import org.project.trunks.mobile.webservices.api.v1.data.ResponseDTO;
import org.project.trunks.mobile.webservices.client.ApiClient;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.dto.TOptionValueDTO;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RegistrationActivity extends GenericActivity implements View.OnClickListener
{
	static TLogger logger = new TLogger(RegistrationActivity.class);
    
	private EditText txt_username				= null;
	private EditText txt_firstname				= null;
	private EditText txt_lastname				= null;
	private EditText txt_mail					= null;
	private EditText txt_password1				= null;
	private EditText txt_password2				= null;
	private Spinner sp_nation					= null;
	private Button btn_valid					= null;

	/**
	 * Snapshot of the form, written on the UI thread in onClick just before the task starts;
	 * doInBackground reads these instead of touching the views from its worker thread.
	 */
	String		login							= null;
	String		firstname						= null;
	String		lastname						= null;
	String		mail							= null;
	String		pwd1							= null;
	String		squadNation						= null;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Any setup failure, including the local database read, is shown in an alert instead of
		// crashing, so the screen can stay open half-initialised.
		try    
		{			
			super.onCreate(savedInstanceState);
			setContentView(R.layout.registration_activity);
			logger.v("<<<<< RegistrationActivity.onCreate.....");	
			progressDialogTitle = getString(org.project.trunks.mobile.R.string.msg_progress_dialog_title);
			progressDialogMessage = getString(R.string.msg_progress_msg_registration);

			referencesComponents();

			// Chargement de la combo des pays
			ProjectDBManager projectDBManager = new ProjectDBManager(this);		
			// Country options come from the local ALL_PAYS table; in the loop below each option's
			// value becomes the ItemPays code and its label the displayed name.
			ArrayList<TOptionValueDTO> list = projectDBManager.selectData("ALL_PAYS", "CODPAY", "NOMPAY", null, "NOMPAY", true);
			ArrayList<ItemPays> listItemPays = new ArrayList<ItemPays>();	
			for (TOptionValueDTO item : list)
			{
				listItemPays.add(new ItemPays(item.getValue(), item.getLabel()));
			}
			PaysAdapter adapter = new PaysAdapter(this,android.R.layout.simple_spinner_item,listItemPays);
			sp_nation = (Spinner) findViewById(R.id.spn_nation);
			sp_nation.setAdapter(adapter);
			
			// The index is looked up in list, not listItemPays; this still lands on the right
			// entry because both lists are built in the same order, so position i is the same
			// country in each.
			sp_nation.setSelection(ArrayUtilities.getIndex(list, UserSession.getInstance().getCODPAY()));

			txt_username.requestFocus();
		}    
	    catch (final Throwable throwable) 
		{
	    	logger.e("<<<< RegistrationActivity.onCreate - ERROR", throwable);
	    	AlertManager.show(this,getString(org.project.trunks.mobile.R.string.lbl_msg_error), throwable.getMessage());
		}
	}
	 
	/**
	 * Must run before onClick or updateAfterChangeLocale, which dereference these fields without
	 * null checks.
	 */
	protected void referencesComponents()
	{
		txt_username 	= (EditText) findViewById(R.id.et_user);
		txt_firstname 	= (EditText) findViewById(R.id.et_firstname);
		txt_lastname 	= (EditText) findViewById(R.id.et_lastname);
		txt_mail 		= (EditText) findViewById(R.id.et_mail);
		txt_password1 	= (EditText) findViewById(R.id.et_mdp1);
		txt_password2 	= (EditText) findViewById(R.id.et_mdp2);
		sp_nation 		= (Spinner) findViewById(R.id.spn_nation);

		btn_valid 		= (Button) findViewById(R.id.btn_valider);
		// The activity itself is the listener, so onClick serves only this button and ignores the
		// view argument.
		btn_valid.setOnClickListener(this);

	}

	/**
	 * Checks run top to bottom and only the first failure is reported; for example, an empty first
	 * name and an empty mail show only the first-name error.
	 */
	@Override
	public void onClick(View view) 
	{
		try
		{
			logger.d("<<<<< RegistrationActivity.onClick...");	

			if(txt_username.getText().toString().equals(""))
			{
				AlertManager.show(this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), getString(R.string.login_msg_error_no_login));
				return;
			}
			else
			if(txt_firstname.getText().toString().equals(""))
			{
				AlertManager.show(this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), getString(R.string.login_msg_error_no_firstname));
				return;
			}
			else
			if(txt_lastname.getText().toString().equals(""))
			{
				AlertManager.show(this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), getString(R.string.login_msg_error_no_lastname));
				return;
			}
			else
			if(txt_mail.getText().toString().equals("") || !this.checkMail(txt_mail.getText().toString()))
			{
				AlertManager.show(this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), getString(R.string.login_msg_error_no_mail));
				return;
			}
			else
			if(txt_password1.getText().toString().equals(""))
			{
				AlertManager.show(this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), getString(R.string.login_msg_error_no_pwd));
				return;
			}
			else
			if(txt_password2.getText().toString().equals(""))
			{
				AlertManager.show(this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), getString(R.string.login_msg_error_no_pwd));
				return;
			}
			else
			if(!txt_password1.getText().toString().equals(txt_password2.getText().toString()))
			{
				AlertManager.show(this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), getString(R.string.login_msg_error_no_same_pwd));
				return;
			}
			else
			{	
				// The cast assumes PaysAdapter holds ItemPays objects; an item whose code is empty
				// is rejected as "no nation chosen".
				ItemPays item = (ItemPays)sp_nation.getSelectedItem();
				logger.d("<<<<< RegistrationActivity.sp_nation.getSelectedItem() = (" + item.getCode() +")");
				
				if(item.getCode().equals(""))
				{
					AlertManager.show(this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), getString(R.string.login_msg_error_no_nation));
					return;					
				}
				else
				{
					// Shown before the task starts; onPostExecute closes it through
					// killProgressDialog on every outcome.
					mProgressDialog = ProgressDialog.show(this,
							progressDialogTitle,
							progressDialogMessage,
							true);
			
					login = txt_username.getText().toString();
					firstname = txt_firstname.getText().toString();
					lastname = txt_lastname.getText().toString();
					mail = txt_mail.getText().toString();
					pwd1 = txt_password1.getText().toString();
					squadNation = item.getCode();
			
					// The task takes no parameters; all its input is in the fields set just above.
					new RegistrationServiceTask().execute(new Void[0]);					
				}					
			}
		}
		catch (Throwable throwable)
		{
			// Unexpected errors here, such as no selected spinner item, end in an alert rather
			// than a crash.
			logger.e("<<<< RegistrationActivity.onClick - ERROR", throwable);
			AlertManager.show(this,getString(org.project.trunks.mobile.R.string.msg_error_occurred), throwable.getMessage());
		}
	}
	
	private boolean checkMail(String mail)
	{
		Pattern pattern = Pattern.compile("^[_a-z0-9+-]+(\\.[_a-z0-9+-]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)+$", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(mail);
		if (matcher.matches())
		{
			logger.e("<<<< RegistrationActivity.checkMail - TRUE - mail : " + mail);
			return true;
		}
		else
		{
			logger.e("<<<< RegistrationActivity.checkMail - FALSE - mail : " + mail);
			return false;
		}
	}

    /**
     * Re-applies the hints, label, button text and progress texts after a language change; note
     * the progress message becomes the generic save text, not the registration text set in
     * onCreate.
     */
    @Override
	public void updateAfterChangeLocale()
	{		
		super.updateAfterChangeLocale();
		
		txt_username.setHint(getString(R.string.registr_lbl_login));
		txt_password1.setHint(getString(R.string.registr_lbl_pwd));
		txt_password2.setHint(getString(R.string.registr_lbl_conf_pwd));
		txt_lastname.setHint(getString(R.string.registr_lbl_lastname));
		txt_firstname.setHint(getString(R.string.registr_lbl_firstname));
		txt_mail.setHint(getString(R.string.registr_lbl_mail));
		((TextView)findViewById(R.id.lbl_country)).setText(getString(R.string.registr_lbl_nation));
		btn_valid.setText(getString(R.string.registr_lbl_register));
		
		this.setProgressDialogTitle(getString(org.project.trunks.mobile.R.string.msg_progress_dialog_title));
		this.setProgressDialogMessage(getString(org.project.trunks.mobile.R.string.msg_progress_msg_save));
	}
	
	/**
	 * Results are passed from doInBackground to onPostExecute through these fields; AsyncTask runs
	 * onPostExecute on the UI thread after doInBackground returns, so no locking is used.
	 */
	private class RegistrationServiceTask extends AsyncTask <Void, Void, Void>
	{
		String		encryptedPwd	= null;	
		/**
		 * Set only on a success reply with no message; null tells onPostExecute that registration
		 * did not complete.
		 */
		String 		idUser			= null;	
		String 		errorMessage	= null;	
		Throwable 	throwable		= null;
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			logger.d("<<<<< RegistrationServiceTask.doInBackground... - call WS...");
			try 
			{
				// The password is encrypted before it goes into the DTO, so only encryptedPwd is
				// sent.
				encryptedPwd = UserSession.getEncryptedPwd(pwd1);
	            
        		final Retrofit retrofit = ApiClient.getClient();
        		final ApiService apiService = retrofit.create(ApiService.class);
        		ParticipantDto participant = new ParticipantDto();
        		participant.setLogin(login);
        		participant.setPwd(encryptedPwd);
        		participant.setFirstname(firstname);
        		participant.setLastname(lastname);
        		participant.setEmail(mail);
        		participant.setCodpay(squadNation);
        		String codlan = UserSession.getInstance().getCodlan();
				participant.setCodlan(codlan);
        		
        		final Call<ResponseDTO<String>> apiResponse = apiService.addParticipant(participant);

        		// Execute the request
        		final Response<ResponseDTO<String>> response = apiResponse.execute();
        		logger.d("<<<<< RegistrationServiceTask.doInBackground - response.isSuccessful()   = '" + response.isSuccessful() + "'");
        		// Success needs an HTTP success code, a body and a status equal to "success"
        		// ignoring case; a success reply that still carries a message is turned into a
        		// throwable and treated as a failure.
        		if(response.isSuccessful() && response.body()!=null && "success".equalsIgnoreCase(response.body().getStatus())) 
        		{
        			if(response.body().getMessage() != null) 
        			{
        				this.throwable = new Exception(response.body().getMessage().toString()); 
        			}
        			else 
        			{
        				this.idUser = response.body().getData(); 
                		logger.d("<<<< RegistrationServiceTask.doInBackground - response OK (idUser = " + this.idUser +")");           			
        			}
        		} 
        		else 
        		{
        			// On any other reply only a body message is kept; if there is none, all three
        			// result fields stay null and onPostExecute reports a communication error.
        			if(response != null && response.body() != null && response.body().getMessage() != null)
        			{
        				this.errorMessage = response.body().getMessage();        				
        				logger.e("<<<< RegistrationServiceTask.doInBackground - errorMessage = " + this.errorMessage);   
        			}
	            }
	        } 
	        catch (final Throwable throwable) 
	        {
	        	logger.e("<<<< RegistrationServiceTask.doInBackground - ERROR", throwable);
	        	this.throwable = throwable;
	        }
			// The result is unused; the outcome is carried in the fields.
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			// Closed first so the dialog goes away whatever branch follows, including the thrown
			// exception.
			killProgressDialog();	
			
			try
			{
				// Precedence when no id came back: server error message, then caught throwable,
				// then a generic "Communication Error." that the catch below shows as an alert.
				if (idUser == null) 
				{	
					if(!StringUtilities.getNString(errorMessage).equals(""))
					{
						AlertManager.show(RegistrationActivity.this,getString(R.string.title_inscription),ActivityUtilities.getString(RegistrationActivity.this, errorMessage));
					}
					else
					if(this.throwable != null)
					{
						AlertManager.show(RegistrationActivity.this,getString(org.project.trunks.mobile.R.string.msg_error_occurred),this.throwable.getMessage());
					}
					else
					{
						throw new Exception("Communication Error.");
					}
				}
				else
				if (this.idUser.equals("")) 
				{
					AlertManager.show(RegistrationActivity.this,getString(R.string.title_inscription), "Erreur d'inscription !");
				} 
				else
				{
					// Sauver l'idUser dans la session
					UserSession.getInstance().resetInstance();
					UserSession.getInstance().setLogin(txt_username.getText().toString());
					logger.d("<<<<< RegistrationServiceTask.onPostExecute... ID_USER   = '" + this.idUser + "'");	
					new ToastManager().showSuccessToast(RegistrationActivity.this, R.string.msg_registr_ok);		 
					finish();
				}
			}
			catch (Exception e)
			{
				logger.e("<<<< RegistrationServiceTask.onPostExecute - ERROR",e);
				AlertManager.show(RegistrationActivity.this,getString(org.project.trunks.mobile.R.string.lbl_msg_error), e.getMessage());
			}
		}
	}

}
