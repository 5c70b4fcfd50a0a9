/*
 * Copies the app's SQLite database file to the configured LOG_FOLDER on a worker thread and
 * reports progress through one status icon. onCreate inflates the layout, hides the icon and calls
 * doSynchronize. Its thread runs copyDb and then posts code 10, so the handler shows a success
 * toast and closes the screen. Neither copyDb nor the thread touches views: both post messages to
 * mHandler, which was created on the main thread and updates the icon and toasts there. A failure
 * reaches the handler as code -1 with a text; the text is toasted and the screen stays open.
 */
package be.telmemex.predict.activity.main;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import be.telmemex.predict.user.UserSession;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.mobile.R;
import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.utilities.FileUtilities;
import org.project.trunks.utilities.StringUtilities;

public class SupportActivity extends GenericActivity 
{
	static TLogger logger = new TLogger(SupportActivity.class);

	private UserSession userSession = null;
	
	/**
	 * Single status icon for the copy step. It starts hidden and is then shown plain, with a
	 * check, with a warning or with an error, depending on the message code the handler receives.
	 */
	private ImageView copy_check = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(be.telmemex.predict.activity.R.layout.synchronisation_support_activity);

		userSession = UserSession.getInstance();
		
		copy_check = (ImageView) findViewById(be.telmemex.predict.activity.R.id.sync_lbl_copy_check);
		copy_check.setVisibility(View.INVISIBLE);
		
		// On tablets the icon gets half the layout weight in its LinearLayout row; these params
		// replace whatever the layout file set.
		if (userSession.isTablet())
		{
    		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		lp.weight = (float) 0.5;
    		copy_check.setLayoutParams(lp);
		}

		try {
			doSynchronize();
		}
		catch (Exception ex) {
			logger.e("<<<< SupportActivity.onCreate ERROR.... ",ex);			
		}
	}
	
	
	private void doSynchronize() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try { 
					copyDb();
					// Leaves the final icon on screen for two seconds before code 10 closes the
					// activity.
					Thread.sleep(2000);
					Message msg = mHandler.obtainMessage(10, "FINISH");
					mHandler.sendMessage(msg);	
				} catch (Throwable e) {
					logger.e("<<<< SupportActivity.doSynchronise error... ",e);
					Message msg = mHandler.obtainMessage(-1, "A general error occured : " + e.getMessage());
					mHandler.sendMessage(msg);	
				}
			}

		});
		thread.start();
	}

	/**
	 * The no-argument Handler constructor binds to the looper of the thread constructing the
	 * activity, which is the main thread, so every case below may touch views. The icon cases
	 * expect msg.obj to be an ImageView.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{
				// no log folder configured: warning icon
				case -2:
					ImageView p1 = (ImageView) msg.obj;
					p1.setVisibility(View.VISIBLE);
					p1.setImageResource(be.telmemex.predict.activity.R.drawable.check_warning);
					break;
				// error: icon, or a text message from the worker thread
				case -1:
					if (msg.obj instanceof String)
					{
						Toast.makeText(SupportActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
						break;
					}
					ImageView p2 = (ImageView) msg.obj;
					p2.setVisibility(View.VISIBLE);
					p2.setImageResource(be.telmemex.predict.activity.R.drawable.check_error);
					break;
				// task started
				case 0:
					ImageView p4 = (ImageView) msg.obj;
					p4.setVisibility(View.VISIBLE);
					break;
				// task ended successfully
				case 1:
					ImageView p3 = (ImageView) msg.obj;
					p3.setVisibility(View.VISIBLE);
					p3.setImageResource(be.telmemex.predict.activity.R.drawable.check);
					break;
				// whole copy finished
				case 10:
					Toast.makeText(SupportActivity.this, getString(R.string.sync_msg_support_ok), Toast.LENGTH_LONG).show();
					finish();
					break;
			}
		}
	};
	
	public void copyDb() throws Exception
	{
		logger.d("<<<< SupportActivity.copyDb... ");
		Message msg = mHandler.obtainMessage(0, copy_check);
		mHandler.sendMessage(msg);
		// Keeps the plain 'started' icon for two seconds before the copy result replaces it.
		Thread.sleep(2000);

		// An empty LOG_FOLDER value takes the warning branch: no copy is made, no error is raised,
		// and the thread still posts code 10 afterwards.
		String address = org.project.trunks.utilities.StringUtilities.getNString(ApplicationProperties.getProperty("LOG_FOLDER"));
		if (address.equals(""))
		{
			Message msg3 = mHandler.obtainMessage(-2, copy_check);
			mHandler.sendMessage(msg3);
		}
		else
		{
			ContextWrapper cw = new ContextWrapper(getApplicationContext());
			// the parent of an app_ directory is the application's data directory
			File directory = cw.getDir("", Context.MODE_PRIVATE);
			directory = directory.getParentFile();
			logger.d("<<<< SupportActivity.copyDb - directory = '" + directory.getAbsolutePath() + "'");

			// The source file is databases/db_predict.db under the data directory found above.
			File file = new File(directory.getAbsolutePath() + File.separator + "databases" + File.separator + "db_predict.db");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmm");
			String sSystemDate = sdf.format(new Date());
			// Inserts the timestamp before the extension, so db_predict.db becomes db_predict_
			// plus the yyyyMMdd_HHmm stamp plus .db. Copies made within the same minute therefore
			// get the same name.
			String fileName = "db_predict.db".replaceAll("\\.db", "_" + sSystemDate + ".db");
			
			// If the source file is missing or the copy fails, the exception skips the success
			// message and reaches the thread's catch, which sends a -1 text message.
			FileUtilities.copyFile(new FileInputStream(file), address + File.separator + fileName);
			Message msg2 = mHandler.obtainMessage(1, copy_check);
			mHandler.sendMessage(msg2);
		}
	}

}
