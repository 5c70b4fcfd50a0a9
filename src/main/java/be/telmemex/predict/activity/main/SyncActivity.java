/*
 * Runs a three-step synchronisation with the server on a worker thread (connection check, upload,
 * download) and shows one status icon per step. Each step posts code -1 with its icon when it
 * starts, then 0, -3 or -2 when it ends; after an error icon it throws, so the later steps are
 * skipped. All view work happens in mHandler on the main thread. The only state shared with the
 * worker is GLOBAL_RC_SYNC, which either data step can set to W so the final toast becomes a
 * warning. When every step passes, the ClassName extra decides whether the screen opens
 * MenuActivity silently or closes with a result toast; any failure toasts the error and opens
 * MenuActivity.
 */
package be.telmemex.predict.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import be.telmemex.predict.activity.LoginActivity;
import be.telmemex.predict.activity.R;
import be.telmemex.predict.activity.SplashScreenActivity;
import be.telmemex.predict.connection.ProjectDBManager;
import be.telmemex.predict.manager.DataManager;
import be.telmemex.predict.user.UserSession;

import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.ToastManager;
import org.project.trunks.utilities.StringUtilities;

public class SyncActivity extends GenericActivity 
{
	static TLogger logger = new TLogger(SyncActivity.class);

	private UserSession userSession = null;
	private ImageView conn_check;
	private ImageView send_check;
	private ImageView receive_check = null;
	/**
	 * Database manager created for this screen; getData closes it once the download ends, whatever
	 * the outcome.
	 */
	ProjectDBManager dbm;

	/**
	 * Overall result, OK or W. It is written by sendData and getData on the worker thread and read
	 * by handler case 2; both steps run before message 2 is sent.
	 */
	String GLOBAL_RC_SYNC = "OK";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.synchronisation_activity);
	
			userSession = UserSession.getInstance();
	
			dbm = new ProjectDBManager(this);
			conn_check = (ImageView) findViewById(R.id.sync_lbl_conn_check);
			conn_check.setVisibility(View.INVISIBLE);
			send_check = (ImageView) findViewById(R.id.sync_lbl_send_check);
			send_check.setVisibility(View.INVISIBLE);
			receive_check = (ImageView) findViewById(R.id.sync_lbl_receive_check);
			receive_check.setVisibility(View.INVISIBLE);
			
	
			// On tablets the three icons share one LayoutParams instance that gives each of them
			// half the layout weight.
			if (userSession.isTablet())
			{
	    		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    		lp.weight = (float) 0.5;
	    		conn_check.setLayoutParams(lp);
	    		send_check.setLayoutParams(lp);
	    		receive_check.setLayoutParams(lp);
			}
	
			doSynchronize();
		} catch (Exception e) {
			logger.e("<<<< SyncActivity.onCreate ERROR.... ",e);			
		}
	}
	
	
	private void doSynchronize() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try { 
					checkConnection();
					sendData();
					// The steps run in a fixed order and each throws on failure. A failed
					// connection check therefore means no upload, and a failed upload means no
					// download.
					String sRetour = getData();

					Bundle extrasClassName = getIntent().getExtras();
					String className =  "";
					// Without extras, className stays empty and the flow takes the toast-and-close
					// branch.
					if (extrasClassName != null)
					{
						className = org.project.trunks.utilities.StringUtilities.getNString(extrasClassName.getString("ClassName"));						
					}

					
					// Only an OK download records the sync date; a W result leaves the previous
					// date in place.
					if (sRetour.equals("OK"))
					{
						DataManager dm = DataManager.getInstance();
						dm.setLastSyncDate(SyncActivity.this);
					}
					
					
					// Callers from the login, league menu, registration, update-info and splash
					// screens are sent on to MenuActivity with code 1. Any other caller gets the
					// result toast with code 2, and this screen just closes.
					if (className.equals(LoginActivity.class.getName())
							|| className.equals(LeagueMenuActivity.class.getName())
							|| className.equals(RegistrationActivity.class.getName())
							|| className.equals(UpdateInfoActivity.class.getName())
							|| className.equals(SplashScreenActivity.class.getName()))
					{
						// go straight to the menu without an information message
						Message msg = mHandler.obtainMessage(1, "FINISH");
						mHandler.sendMessage(msg);						
					}
					else
					{
						Message msg = mHandler.obtainMessage(2, "FINISH");
						mHandler.sendMessage(msg);						
					}
				} catch (Throwable e) {
					logger.e("<<<< SyncActivity.doSynchronise error... ",e);
					// For example, a failed connection check arrives here as 'A general error
					// occured : Server communication error.'
					Message msg = mHandler.obtainMessage(-5, "A general error occured : " + e.getMessage());
					mHandler.sendMessage(msg);	
				}
			}

		});
		thread.start();
	}

	/**
	 * Created with the activity on the main thread, so its cases run there. The icon cases take
	 * the ImageView from msg.obj, while -5 and -6 expect a String.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{
				// warning icon, with an optional warning text
				case -3:
					ImageView p1 = (ImageView) msg.obj;
					p1.setVisibility(View.VISIBLE);
					p1.setImageResource(R.drawable.check_warning);
					// The toast appears only when the message carries a non-empty WARNING_MESSAGE
					// extra. sendData's warning message sets no data, so it changes only the icon.
					if (msg.getData() != null && !org.project.trunks.utilities.StringUtilities.getNString(msg.getData().getString("WARNING_MESSAGE")).equals(""))
					{
						Toast.makeText(SyncActivity.this, msg.getData().getString("WARNING_MESSAGE"), Toast.LENGTH_LONG).show();						
					}
					break;
				// finished: go to the menu
				case 1:
					Intent intent2 = new Intent(SyncActivity.this, MenuActivity.class);
					// MenuActivity is started before this screen finishes, so the user lands on
					// the menu rather than back on the caller.
					startActivityForResult(intent2, 0);
					finish();
					break;
				// task failed
				case -2:
					ImageView p2 = (ImageView) msg.obj;
					p2.setVisibility(View.VISIBLE);
					p2.setImageResource(R.drawable.check_error);
					break;
				// general error: show it and go to the menu
				case -5:
					String err_message = (String) msg.obj;
					Toast.makeText(SyncActivity.this, err_message, Toast.LENGTH_LONG).show();
					Intent intent = new Intent(SyncActivity.this, MenuActivity.class);
					startActivityForResult(intent, 0);
					finish();
					break;
				// success message
				case -6:
					new ToastManager().showSuccessToast(SyncActivity.this, (String) msg.obj);
					finish();
					break;
				// task started
				case -1:
					ImageView p4 = (ImageView) msg.obj;
					p4.setVisibility(View.VISIBLE);
					break;
				// task ended successfully
				case 0:
					ImageView p3 = (ImageView) msg.obj;
					p3.setVisibility(View.VISIBLE);
					p3.setImageResource(R.drawable.check);
					break;
				// finished: close with a result message
				case 2:
					if (GLOBAL_RC_SYNC.equals("W"))
					{
						Toast.makeText(SyncActivity.this, getString(R.string.sync_msg_w), Toast.LENGTH_SHORT).show();						
					}
					else
					{
						Toast.makeText(SyncActivity.this, getString(R.string.sync_msg_ok), Toast.LENGTH_SHORT).show();
					}
					finish();
					break;
			}
		}
	};
	
	public void checkConnection() throws Exception
	{
		logger.d("<<<< SyncActivity.checkConnection... ");
		Message msg = mHandler.obtainMessage(-1, conn_check);
		mHandler.sendMessage(msg);
		
		try {
			DataManager dm = DataManager.getInstance();
			dm.checkConnection();
		}
		catch (Throwable e) {
			Message msg2 = mHandler.obtainMessage(-2, conn_check);
			mHandler.sendMessage(msg2);
			throw new Exception("Server communication error.");
		}
		
		Message msg3 = mHandler.obtainMessage(0, conn_check);
		mHandler.sendMessage(msg3);
	}
	
	public String sendData() throws Exception
	{
		logger.d("<<<< SyncActivity.sendData... ");
		Message msg = mHandler.obtainMessage(-1, send_check);
		mHandler.sendMessage(msg);

		String sReturn = "OK";
		try {
			DataManager dm = DataManager.getInstance();
			// dm.sendData returns OK, W or another code, each handled below. An exception at this
			// point marks the icon as failed.
			sReturn = dm.sendData(this);
		}
		catch (Throwable e) {
			logger.e("<<<< SyncActivity.sendData - ERROR", e);
			Message msg2 = mHandler.obtainMessage(-2, send_check);
			mHandler.sendMessage(msg2);
			throw new Exception("Error while sending data.");
		}
		
		if (sReturn.equals("OK"))
		{
			Message msg3 = mHandler.obtainMessage(0, send_check);
			mHandler.sendMessage(msg3);						
		}
		else if (sReturn.equals("W"))
		{
			// W means the upload partly succeeded: the warning icon is shown, the overall result
			// becomes W, and the download still runs.
			GLOBAL_RC_SYNC = "W";
			Message msg3 = mHandler.obtainMessage(-3, send_check);
			mHandler.sendMessage(msg3);						
		}
		else
		{
			// Any other return code, for example an empty string, is treated as a failed upload.
			Message msg2 = mHandler.obtainMessage(-2, send_check);
			mHandler.sendMessage(msg2);			
			throw new Exception("Error while sending data.");
		}

		return sReturn;
	}
	
	public String getData() throws Throwable
	{
		logger.d("<<<< SyncActivity.getData... ");
		Message msg = mHandler.obtainMessage(-1, receive_check);
		mHandler.sendMessage(msg);

		DataManager dm = null;
		// Filled by dm.getData with the warning text that goes into the Bundle of the -3 message.
		StringBuffer sbMsg = new StringBuffer("");

		String sReturn = "OK";
		try {
			dm = DataManager.getInstance();
			sReturn = dm.getData(this, UserSession.getInstance(), sbMsg);

			// Any return other than W shows the success check; only an exception marks this step
			// as failed.
			if (sReturn.equals("W"))
			{
				GLOBAL_RC_SYNC = "W";
				Message msg3 = mHandler.obtainMessage(-3, receive_check);
				Bundle b = new Bundle();
				b.putString("WARNING_MESSAGE", sbMsg.toString());
				msg3.setData(b);
				mHandler.sendMessage(msg3);					
			}
			else
			{
				Message msg3 = mHandler.obtainMessage(0, receive_check);
				mHandler.sendMessage(msg3);				
			}
		}
		catch (Throwable e) {
			logger.e("<<<< SyncActivity.getData - ERROR", e);
			Message msg2 = mHandler.obtainMessage(-2, receive_check);
			mHandler.sendMessage(msg2);
			// Rethrows the original Throwable, which is why this method declares throws Throwable.
			// The finally block still closes dbm before the exception propagates.
			throw e;
		}
		finally
		{
			dbm.close();
		}

		return sReturn;
	}
}
