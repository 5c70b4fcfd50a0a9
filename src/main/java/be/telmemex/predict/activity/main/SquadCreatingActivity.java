/*
 * Creates a squad on the server and mirrors it in the local database. onClick requires a name and
 * a key, stores the inputs and starts SquadCreationServiceTask. That task encrypts the key with
 * DES, calls createSquad with the current user's identity and reads back the new squad id. Its
 * onPostExecute saves the id in the session and inserts SQUAD and USER_SQUAD rows locally, then
 * starts InnerAsyncTask. InnerAsyncTask reloads data through DataManager and closes the screen
 * only if that reload succeeds. The two tasks are chained, and the second runs only after the
 * local inserts succeed.
 */
package be.telmemex.predict.activity.main;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import be.telmemex.predict.activity.R;
import be.telmemex.predict.connection.ProjectDBManager;
import be.telmemex.predict.manager.DataManager;
import be.telmemex.predict.user.UserSession;
import be.telmemex.predict.webservices.client.ApiService;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.exceptions.GeneralException;
import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.user.MobileUserSessionManager;
import org.project.trunks.mobile.webservices.api.v1.data.ResponseDTO;
import org.project.trunks.mobile.webservices.client.ApiClient;
import org.project.trunks.webform.dto.TRowDTO;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SquadCreatingActivity extends GenericActivity implements View.OnClickListener
{
	static TLogger logger = new TLogger(SquadCreatingActivity.class);
    
	/**
	 * Form snapshot set in onClick on the UI thread and read by the background task.
	 */
	String			squadname			= null;
	String			squadKey			= null;
	String			squadNation			= "";
	String			squadRecomp			= "";
	private EditText txt_squadname		= null;
	private EditText txt_squadkey		= null;
	private EditText txt_squadrecomp	= null;

	private Button btn_squadcreating	= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Setup failures end in an alert instead of a crash.
		try    
		{			
			super.onCreate(savedInstanceState);
			setContentView(R.layout.squad_creating_activity);
			logger.v("<<<<< SquadCreatingActivity.onCreate..... login = " + UserSession.getInstance().getLogin());	
			progressDialogTitle = getString(org.project.trunks.mobile.R.string.msg_progress_dialog_title);
			progressDialogMessage = getString(R.string.msg_progress_msg_creating);

			referencesComponents();
		}    
	    catch (final Throwable throwable) 
		{
	    	logger.e("<<<< SquadCreatingActivity.onCreate - ERROR", throwable);
			AlertManager.show(this,"Erreur", throwable.getMessage());
		}
	}
	 
	protected void referencesComponents()
	{
		txt_squadname 	= (EditText) findViewById(R.id.et_squad_name);
		txt_squadkey 	= (EditText) findViewById(R.id.et_squad_key);
		txt_squadrecomp 	= (EditText) findViewById(R.id.et_squad_recomp);
		btn_squadcreating 		= (Button) findViewById(R.id.btn_squad_create);
		btn_squadcreating.setOnClickListener(this);
	}

	/**
	 * Name and key are required; the reward text is optional and may be sent empty.
	 */
	@Override
	public void onClick(View view) 
	{
		try
		{
			logger.d("<<<<< SquadCreatingActivity.onClick...");	
			
			if(txt_squadname.getText().toString().equals(""))
			{
				AlertManager.show(this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), getString(R.string.squad_msg_error_no_squad_name));
				return;
			}
			else
			if(txt_squadkey.getText().toString().equals(""))
			{
				AlertManager.show(this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), getString(R.string.squad_msg_error_no_key));
				return;
			}
			else
			{
				squadname = txt_squadname.getText().toString();
				squadKey = txt_squadkey.getText().toString();
				squadRecomp = txt_squadrecomp.getText().toString();
	
				// Closed by killProgressDialog in SquadCreationServiceTask.onPostExecute.
				mProgressDialog = ProgressDialog.show(this,
						progressDialogTitle,
						progressDialogMessage,
						true);
				
				
				new SquadCreationServiceTask().execute(new Void[0]);
				
			}
		}
	    catch (Throwable throwable)
		{
	    	logger.e("<<<< SquadCreatingActivity.onClick - ERROR", throwable);
			AlertManager.show(this,getString(org.project.trunks.mobile.R.string.msg_error_occurred), throwable.getMessage());
		}
	}

	/**
	 * Builds a DES key from the ENCRYPTION_KEY property's UTF-8 bytes and returns the Base64 text
	 * of the encrypted input; DESKeySpec uses the first 8 bytes and throws if fewer than 8 are
	 * given.
	 */
	protected String getEncryptedPwd(String sencryptedPwd) throws Throwable
	{
		DESKeySpec keySpec = new DESKeySpec((ApplicationProperties.getProperty("ENCRYPTION_KEY")).getBytes("UTF8"));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key = keyFactory.generateSecret(keySpec);

		byte[] cleartext = sencryptedPwd.getBytes("UTF8");

		// Cipher is not thread safe
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return new String(Base64.getEncoder().encode(cipher.doFinal(cleartext)));
	}

    /**
     * Re-applies the title, hints and button text after a language change.
     */
    @Override
	public void updateAfterChangeLocale()
	{		
		super.updateAfterChangeLocale();
		
		((TextView)findViewById(R.id.activityTitle)).setText(getString(R.string.squadcre_title));
		((TextView)findViewById(R.id.et_squad_name)).setHint(getString(R.string.squadcre_squad_name));
		((TextView)findViewById(R.id.et_squad_key)).setHint(getString(R.string.squadcre_squad_key));
		((TextView)findViewById(R.id.et_squad_recomp)).setHint(getString(R.string.squadcre_squad_recomp));
		((Button)findViewById(R.id.btn_squad_create)).setText(getString(R.string.squadcre_squad_create));
	}
	
	private class SquadCreationServiceTask extends AsyncTask <Void, Void, Void>
	{
		/**
		 * New squad id from the server; null means no usable reply, and an empty string means the
		 * server returned no id.
		 */
		String 		rc					= null;
		String		encryptedPwd		= null;	
		Throwable 	throwable			= null;
		/**
		 * Captured when the task is constructed on the UI thread; this supplies the email and the
		 * id used in the local rows.
		 */
		UserSession userSession			= UserSession.getInstance();
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			logger.i("<<<< SquatCreationServiceTask.doInBackground...");
			logger.d("<<<<< SquatCreationServiceTask.doInBackground... - call WS...");
			try 
			{
				encryptedPwd = SquadCreatingActivity.this.getEncryptedPwd(squadKey);

				// Filled by the session manager and sent with the request next to the explicit
				// identity arguments.
				TRowDTO customParams = new TRowDTO();
				MobileUserSessionManager.getUserSession().addCustomParams(customParams );

        		final Retrofit retrofit = ApiClient.getClient();
        		final ApiService apiService = retrofit.create(ApiService.class);
        		final Call<ResponseDTO<String>> apiResponse =  
        				apiService.createSquad(
        						MobileUserSessionManager.getUserSession().getLogin(),
        						MobileUserSessionManager.getUserSession().getId_user(),
        						userSession.getEmail(),
        	            		squadname,
        	            		encryptedPwd,
        	            		squadRecomp, 
        	            		customParams);

	            // Execute the request
	            final Response<ResponseDTO<String>> response = apiResponse.execute();
	            if (response.isSuccessful() && response.body() != null && "success".equalsIgnoreCase(response.body().getStatus())) 
	            {
	            	// A null message or exactly "OK" counts as success; any other message is
	            	// thrown and ends up in throwable via the outer catch.
	            	if(response.body().getMessage() != null && !response.body().getMessage().toString().equals("OK")) 
	        		{
	    				throw new Exception(response.body().getMessage().toString());
	        		}
	            	else
	            	{
	            		try
	            		{
	            			rc = response.body().getData();	
	                		logger.d("<<<< MainActivity.leaveSquad - rc = " + rc);  	 		   		 
	            		}
	            		catch (Exception e)
	            		{
	            			logger.e("<<<< MainActivity.leaveSquad - RESPONSE ERROR", e);
	            			throw new Exception("<" + response.message() + ">");
	            		}
	        	   	}
	            } 
	            else
	            {
	        		// A non-success reply is only logged; rc and throwable stay null, so
	        		// onPostExecute raises "Communication Error.".
	        		logger.e("<<<< MainActivity.leaveSquad - NOT SUCCESSFUL = "  + response.message());        		
	            }
	        } 
	        catch (final Throwable throwable) 
	        {
	        	logger.e("<<<< SquatCreationServiceTask.doInBackground - ERROR", throwable);
	        	this.throwable = throwable;
	        }

	    	return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			killProgressDialog();	
			
			try
			{
				// With no id, a caught error is shown if present; otherwise the generic exception
				// is caught below and shown as an alert.
				if (this.rc == null) 
				{	
					if(this.throwable != null)
					{
						AlertManager.show(SquadCreatingActivity.this,getString(org.project.trunks.mobile.R.string.msg_error_occurred),this.throwable.getMessage());
					}
					else
					{
						throw new Exception("Communication Error.");
					}
				}
				else
				if (this.rc.equals("")) 
				{
					AlertManager.show(SquadCreatingActivity.this,"Connexion...","Erreur création de groupe !");
				} 
				else
				{
					// Sauver le IdSquad dans la session
					UserSession.getInstance().setID_SQUAD(this.rc);
					
					ProjectDBManager projectDBManager = new ProjectDBManager(SquadCreatingActivity.this);	
					try
					{
						// The finally block closes the database on every path, including the early
						// return from the catch.
						projectDBManager.open();
						ContentValues cv = new ContentValues();
						cv.put("NOM_SQUAD", squadname);
						cv.put("ID_SQUAD",  this.rc);				
						cv.put("RECOMP",  squadRecomp);
						cv.put("USRCRE",  userSession.getId_user());
						projectDBManager.insert("SQUAD", cv);	
					
						// Enregistrement en base de données
						ContentValues cvOut = new ContentValues();
						cvOut.put("ID_USER",  userSession.getId_user());
						cvOut.put("ID_SQUAD",  this.rc);
						projectDBManager.insert("USER_SQUAD", cvOut);	
						 
						projectDBManager.setHashDataInformation("SQUAD", null);
						projectDBManager.setHashDataInformation("USER_SQUAD", null);
					}
				    catch (Throwable throwable2)
					{
				    	AlertManager.show(SquadCreatingActivity.this,"Base de données local...","Erreur création de groupe !");
				    	logger.e("<<<< SquatCreationServiceTask.onPostExecute - ERROR", throwable2);
				    	// On a local database error the reload is skipped and the screen stays
				    	// open, although the squad already exists on the server and its id is in
				    	// the session.
				    	return;
					}
					finally
					{
						projectDBManager.close();		
					}					
					UserSession.getInstance().setID_SQUAD(this.rc);	
					
					// Affichage de la boite d'attente
					UserSession.getInstance().showProgressDialogWaiting(SquadCreatingActivity.this);
					// Chargement des données
					new InnerAsyncTask().execute(new Void[0]);					
			   	}
			}
			catch (Exception e)
			{
				logger.e("<<<< SquatCreationServiceTask.onPostExecute - ERROR",e);
				AlertManager.show(SquadCreatingActivity.this,getString(org.project.trunks.mobile.R.string.lbl_msg_error), e.getMessage());
			}
		}
	}

	/**
	 * Second stage after creation: reloads data through DataManager on a background thread and
	 * closes the screen when that succeeds.
	 */
	private class InnerAsyncTask extends AsyncTask <Void, Void, Void>
	{
		Throwable throwable = null;
		public InnerAsyncTask()
		{
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			logger.i("<<<< InnerAsyncTask.doInBackground...");
			try 
			{	
				StringBuffer sb = new StringBuffer("");
				DataManager.getInstance().getData(SquadCreatingActivity.this, UserSession.getInstance(), sb);
		    } 
			catch (GeneralException e) 
			{
				// GeneralException is logged only as a warning, while other errors are logged with
				// their stack trace; both are kept and shown the same way in onPostExecute.
				logger.w("<<<< InnerAsyncTask.doInBackground - WARN");
				this.throwable = e;
			} 
			catch (Throwable e) 
			{
				logger.e("<<<< InnerAsyncTask.doInBackground - ERROR", e);
				this.throwable = e;
			} 
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			killProgressDialog();	
			
			try
			{
				// On error the screen stays open and shows the alert; finish runs only after a
				// clean reload.
				if (this.throwable != null) 
				{
					showGeneralErrorAlert(this.throwable);
					return;
				}
				finish();
			}
			catch (Throwable throwable)
			{
				logger.e("<<<< InnerAsyncTask.onPostExecute - ERROR",throwable);
				AlertManager.show(SquadCreatingActivity.this,getString(org.project.trunks.mobile.R.string.lbl_msg_information), throwable.getMessage());
			}
		}
	}
}
