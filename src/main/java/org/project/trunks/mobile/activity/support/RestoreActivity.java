package org.project.trunks.mobile.activity.support;

import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;

import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.mobile.R;
import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.user.MobileUserSession;
import org.project.trunks.mobile.user.MobileUserSessionManager;
import org.project.trunks.mobile.util.MobileUtilities;

public class RestoreActivity extends GenericActivity {
	static TLogger logger = new TLogger(RestoreActivity.class);
	
	// The user session
	private MobileUserSession userSession = null;
	
	// ImageView for checks progression display
	private ImageView copy_check = null;
	private ProgressBar progressBarSynchro = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Screen layout
		setContentView(R.layout.restore_activity);

		userSession = MobileUserSessionManager.getUserSession();
		
		// Progression bar
		progressBarSynchro = (ProgressBar) findViewById(R.id.progressBarSynchro);
		
		// Set check copy invisible for progression
		copy_check = (ImageView) findViewById(R.id.sync_lbl_copy_check);
		copy_check.setVisibility(View.INVISIBLE);
		if (userSession.isTablet()) {
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			param.weight = 0.5f;
			copy_check.setLayoutParams(param);
		}
		
		// Let's go
		try {
			doSynchronize();
		} catch (Exception e) {
			logger.e("<<<< SyncActivity2.onCreate ERROR.... ", e);
		}
	}


	private void doSynchronize() {
		// Launch the restore within a thread
		new Thread(new Runnable() {
			public void run() {
				try {
					// Download and install the apk
					boolean saved = restoreApk();
					
					// Restored ok !
					if (saved) {
						//hack pour avoir le check affiché sur le produit d'être affiché
						Thread.sleep(2000L);
						// 10 : restore finished
						Message msg = mHandler.obtainMessage(10, "FINISH");
						mHandler.sendMessage(msg);
					}
				} catch (Throwable t) {
					// Catch the error
					try {
						logger.e("<<<< RestoreActivity.doSynchronize error... ", t);
						// -100 : technical error message
						Message msgTech = mHandler.obtainMessage(-100,
								"A general error occured : " + t.getMessage());
						mHandler.sendMessage(msgTech);
					} finally {
						// Stop the progress bar
						Message msgfin = mHandler.obtainMessage(100, "");
						mHandler.sendMessage(msgfin);
					}
					return;
				}
				// Stop the progress bar
				Message msgfin = mHandler.obtainMessage(100, "");
				mHandler.sendMessage(msgfin);
			}
		}).start();
	}
	
	
	/**
	 * Handler to gest different messages sent by thread for progressbar update/stop, or ending restore
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10) {
				// restore finished
				Toast.makeText(RestoreActivity.this, getString(R.string.sync_msg_support_ok), Toast.LENGTH_LONG).show();
				//reset de la session car nouvelle apk ...
				MobileUserSessionManager.getUserSession().resetInstance();
				RestoreActivity.this.finish();
			} else if (msg.what == -100) {
				// technical error message
				Toast.makeText(RestoreActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
			} else if (msg.what == 100) {
				// hide the progress bar
				if (progressBarSynchro != null) {
					progressBarSynchro.setVisibility(View.GONE);
				}
			} else if (msg.what == 1) {
				// step done
				ImageView img = (ImageView) msg.obj;
				img.setVisibility(View.VISIBLE);
				img.setImageResource(R.drawable.check);
			} else if (msg.what == 0) {
				// step in progress
				ImageView img = (ImageView) msg.obj;
				img.setVisibility(View.VISIBLE);
			} else if (msg.what == -1) {
				// step in error
				ImageView img = (ImageView) msg.obj;
				img.setVisibility(View.VISIBLE);
				img.setImageResource(R.drawable.check_error);
			} else if (msg.what == -2) {
				// step in warning
				ImageView img = (ImageView) msg.obj;
				img.setVisibility(View.VISIBLE);
				img.setImageResource(R.drawable.check_warning);
			}
		}
	};
	
	
	/**
	 * Method to restore the last version of apk form webapp
	 * @return boolean
	 * @throws Exception
	 */
	public boolean restoreApk() throws Exception {
		logger.d("<<<< RestoreActivity.restoreApk... ");
		
		Message msgEncours = mHandler.obtainMessage(0, copy_check);
		mHandler.sendMessage(msgEncours);
		//hack pour avoir le check affiché sur le produit d'être affiché
		Thread.sleep(2000L);
		
		try {
			//hack
			Thread.sleep(15000L);
			
			//Récuperation de l'application en réponse WEB
			String restore_webappUrl = ApplicationProperties.getProperty("RESTORE_WEB_APP_URL");
			logger.d("<<<< RestoreActivity.restoreApk - restore_webappUrl = '" + restore_webappUrl + "'");

			String key_prefix =  ApplicationProperties.getProperty ( "START_RESTORE_LOGIN" );
			logger.d("<<<< RestoreActivity.restoreApk - key_prefix = '" + key_prefix + "'");
			String environnement = userSession.getLogin().replaceFirst(key_prefix, "").toUpperCase();
			logger.i("<<<< RestoreActivity.restoreApk - environnement = '" + environnement + "'");
			
			ContextWrapper cw = new ContextWrapper(getApplicationContext());
			File directory = cw.getDir(ApplicationProperties.getProperty("APK_FOLDER"), MODE_PRIVATE);
					
			String apkName = ApplicationProperties.getProperty("APK_FILE_NAME");
			logger.d("<<<< RestoreActivity.restoreApk - apkName = " + apkName);
			
			String apkUrl = restore_webappUrl + "restore/" + environnement + "/" + apkName;
			
			// Adresse de création du file hors SDCard
			File outputFile = new File(directory, apkName);
			
			//Récuperation du byte[] correspondant au File
			try {
				MobileUtilities.getApk(apkUrl, outputFile);
			} catch (Throwable e) {
				Message msgfin = mHandler.obtainMessage(-1, copy_check);
				mHandler.sendMessage(msgfin);
				Message msgfin2 = mHandler.obtainMessage(-100,
						getString(R.string.restore_msg_error_retrieve_apk));
				mHandler.sendMessage(msgfin2);
				return false;
			}

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(outputFile), "application/vnd.android.package-archive");
			startActivity(intent);

			Message msgfin = mHandler.obtainMessage(1, copy_check);
			mHandler.sendMessage(msgfin);

			return true;

		} catch (Throwable t) {
			logger.e("<<<< RestoreActivity.restoreApk - ERROR", t);
			Message msgfin = mHandler.obtainMessage(-2, copy_check);
			mHandler.sendMessage(msgfin);
			Message msgTech = mHandler.obtainMessage(-100,
					"A general error occured : " + t.getMessage());
			mHandler.sendMessage(msgTech);
		}

		return false;
	}
	
}
