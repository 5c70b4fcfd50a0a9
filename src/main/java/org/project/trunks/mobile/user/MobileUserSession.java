/*
 * Holds per-user session state for the mobile app: credentials, profile, connection flags, current
 * activities and row data kept per service. It also offers UI helpers that post a waiting dialog
 * and error alerts to an activity's UI thread. Subclasses implement resetInstance, and an instance
 * is stored through MobileUserSessionManager. The waiting dialog is a single field shared by the
 * show and kill methods, so only one is tracked at a time. The static alert method, with its
 * Holder box, lets a non-UI thread wait until the user dismisses a message, and check() throws
 * when called on the main thread.
 */
package org.project.trunks.mobile.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;

import org.project.trunks.mobile.R;
import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.activity.GenericTabActivity;
import org.project.trunks.mobile.application.DefaultApplication;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.webform.dto.TRowDTO;

/**
 * Abstract: a concrete subclass must implement resetInstance, and every other member has a working
 * body here.
 */
public abstract class MobileUserSession {

	static TLogger logger = new TLogger(MobileUserSession.class);
	
	/**
	 * Reads versionName from the package manager and strips a trailing ".0.0", so "3.0.0" becomes
	 * "3" while "3.1.0" and "3.0.1" are returned unchanged; any failure, including a null name,
	 * yields "-".
	 */
	public static String getApplicationVersionName() {
		try {
			String version = DefaultApplication.getContext().getPackageManager().getPackageInfo(DefaultApplication.getContext().getPackageName(), 0).versionName;
			if(version.endsWith(".0.0")) {
				String code = version.substring(0, version.length() - ".0.0".length());
				return code;
			} else
			return version;
		} catch(Throwable e) { 
			return "-"; 
		}
	}
	
	/**
	 * Returns the package's versionCode, or -1 if the lookup throws anything.
	 */
	public static int getApplicationVersionCode() {
		try {
			int version = DefaultApplication.getContext().getPackageManager().getPackageInfo(DefaultApplication.getContext().getPackageName(), 0).versionCode;
			return version;
		} catch(Throwable e) { }
		
		return -1;
	}
	
	/**
	 * Defined by subclasses; nothing in this class calls it.
	 */
	public abstract void resetInstance();
	public static final String MODULE_GEST_DATA = "GEST_DATA";
	/**
	 * Static flags shared by every session instance; nothing in this class reads them.
	 */
	public static boolean manageSession = false;
	public static boolean showSessionTimeout = true;
	protected String pwd;
	protected String login;
	protected String id_user;
	protected String profile;
	protected String firstname;
	protected String lastname;
	protected boolean isTablet = false;
	/**
	 * These session and connection flags start false and, within this class, change only through
	 * their setters.
	 */
	protected boolean sessionActive = false;
	protected boolean connected = false;
	protected boolean connectedToServer = false;
	protected boolean backPressed = false;
	/**
	 * The one waiting dialog tracked by the show and kill methods; it is replaced, not stacked,
	 * when a new title is shown.
	 */
	protected ProgressDialog progressDialogWaiting;
	/**
	 * Starts at -1 until setNr_row is called.
	 */
	protected int nr_row = -1;
	protected String currentTabId;
	/**
	 * Field maps keyed by service name; created lazily on the first setHsFieldCurrentRow, so it
	 * stays null until then.
	 */
	protected HashMap<String, HashMap<String, String>> hsFieldCurrentRow=null;
	protected HashMap<String, String> itemToTreat = null;
	protected Activity currentActivity;
	protected GenericTabActivity mainActivity;
	protected boolean resettingStackActivity;
	protected String msgGlobalError = null;
	protected String toastGlobalError = null;
	protected String codlan;
	protected String customWEB_APP_URL = null;
	
	/**
	 * Does nothing in this class; it is public and non-final, so subclasses can add entries to the
	 * TRowDTO.
	 */
	public void addCustomParams(TRowDTO params) {
		
	}
	
	/**
	 * Uses the msg_progress_msg_data string as the title.
	 */
	public void showProgressDialogWaiting(final GenericActivity activity) {
		showProgressDialogWaiting(activity, activity.getActivityContext().getString(R.string.msg_progress_msg_data));
	}
	
	public void showProgressDialogWaiting(final GenericActivity activity, int title) {
		showProgressDialogWaiting(activity, activity.getActivityContext().getString(title));
	}
	
	/**
	 * If a dialog with the same title is already up, it is left alone; otherwise any showing
	 * dialog is dismissed and a new indeterminate one is created on the UI thread.
	 */
	public void showProgressDialogWaiting(final GenericActivity activity, final String title) {
		logger.w("<<<< MobileUserSession.showProgressDialogWaiting...");

		if (progressDialogWaiting!=null && progressDialogWaiting.isShowing()) {
			Resources resources = activity.getResources();
			// The title view is found through the platform's android:id/alertTitle identifier; if
			// that lookup gives null, the titles count as different and the dialog is rebuilt.
			final TextView alertTitle = (TextView) progressDialogWaiting.findViewById(resources.getIdentifier("alertTitle", "id", "android"));
			
			boolean compare = false;
			if (alertTitle!=null) {
				String tit = alertTitle.getText().toString();
				
				compare = tit.equals(title);
			}
			
			if (compare) return;
			
			// Dismissal goes through runOnUiThread just like the new dialog below, so the old one
			// is dismissed before the replacement is shown.
			killProgressDialogWaiting(activity);
		}
		
		activity.getActivityContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					logger.d("<<<< MobileUserSession.showProgressDialogWaiting.run...");
					// The caller's title fills the title slot and msg_progress_dialog_title
					// becomes the message; a failure is only logged, and the field keeps its
					// previous dialog.
					progressDialogWaiting = ProgressDialog.show(activity.getActivityContext(), title, activity.getActivityContext().getString(R.string.msg_progress_dialog_title), true);
					activity.getWindow().getDecorView().invalidate();
				} catch (Throwable ex) {logger.w("<<<< MobileUserSession.showProgressDialogWaiting.run - ERROR : "+ex.getMessage());}
			}
		});
	}
	
	/**
	 * Dismisses on the UI thread only if the dialog exists and is showing, so repeated calls are
	 * harmless; the field keeps the dismissed instance.
	 */
	public void killProgressDialogWaiting(final GenericActivity activity) {
		activity.getActivityContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialogWaiting!=null && progressDialogWaiting.isShowing())
					progressDialogWaiting.dismiss();
			}
		});
	}
	
	public void showAlertDialog(final GenericActivity activity, final String msg) {
		// The waiting dialog is dismissed first, so an error always ends the pending wait
		// indicator before the lbl_msg_error alert appears.
		killProgressDialogWaiting(activity);
		
		activity.getActivityContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertManager.show((Context) activity.getActivityContext(), activity.getActivityContext().getString(R.string.lbl_msg_error), msg);
			}
		});
	}	
	
	/**
	 * Returns null both when no map was ever stored and when the service name has no entry.
	 */
	public HashMap<String, String> getHsFieldCurrentRow(String wsServiceName) {
		if (this.hsFieldCurrentRow==null) return null;
		return hsFieldCurrentRow.get(wsServiceName);
	}

	/**
	 * Replaces any earlier map for the same service name; the map is stored by reference.
	 */
	public void setHsFieldCurrentRow(String wsServiceName, HashMap<String, String> hsFieldCurrentRow) {
		if (this.hsFieldCurrentRow==null) this.hsFieldCurrentRow = new HashMap<String, HashMap<String, String>>();
		this.hsFieldCurrentRow.put(wsServiceName, hsFieldCurrentRow);
	}
	
	/**
	 * Both time getters return the current device clock as a fresh Date; synchronized only
	 * serialises the calls.
	 */
	public synchronized Date getApplicationTime() {
		return new Date();
	}	
	
	public synchronized Date getApplicationDate() {
		return new Date();
	}

	/**
	 * True only when Build.DEVICE equals "generic", ignoring case.
	 */
	public boolean isEmulator() {
		boolean isEmu = false;
		String buildDevice = Build.DEVICE;
		if (buildDevice.equalsIgnoreCase("generic"))
			isEmu = true;

		return isEmu;
	}
	
	public GenericTabActivity getMainActivity() {
		return mainActivity;
	}
	
	public void setMainActivity(GenericTabActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	
	public String getPwd() {
		return pwd;
	}
	
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	
	public String getLogin() {
		return login;
	}
	
	public String getCodlan() {
		return codlan;
	}

	public void setCodlan(String codlan) {
		this.codlan = codlan;
	}

	public void setLogin(String login) {
		this.login = login;
	}
	
	public String getId_user() {
		return id_user;
	}
	
	public void setId_user(String id_user) {
		this.id_user = id_user;
	}
	
	public String getFirstname() {
		return firstname;
	}
	
	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}
	
	public String getLastname() {
		return lastname;
	}
	
	public void setLastname(String lastname) {
		this.lastname = lastname;
	}
	
	public boolean isTablet() {
		return isTablet;
	}
	
	public void setTablet(boolean tablet) {
		this.isTablet = tablet;
	}

	public int getNr_row() {
		return nr_row;
	}

	public void setNr_row(int nr_row) {
		this.nr_row = nr_row;
	}

	public String getCurrentTabId() {
		return currentTabId;
	}

	public void setCurrentTabId(String currentTabId) {
		this.currentTabId = currentTabId;
	}

	public HashMap<String, String> getItemToTreat() {
		return itemToTreat;
	}

	public void setItemToTreat(HashMap<String, String> itemToTreat) {
		this.itemToTreat = itemToTreat;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public boolean isResettingStackActivity() {
		return resettingStackActivity;
	}

	public void setResettingStackActivity(boolean resettingStackActivity) {
		this.resettingStackActivity = resettingStackActivity;
	}

	public String getMsgGlobalError() {
		return msgGlobalError;
	}

	public void setMsgGlobalError(String msgGlobalError) {
		this.msgGlobalError = msgGlobalError;
	}

	public String getToastGlobalError() {
		return toastGlobalError;
	}

	public void setToastGlobalError(String toastGlobalError) {
		this.toastGlobalError = toastGlobalError;
	}

	public String getCustomWEB_APP_URL() {
		return customWEB_APP_URL;
	}

	public void setCustomWEB_APP_URL(String customWEB_APP_URL) {
		this.customWEB_APP_URL = customWEB_APP_URL;
	}

	public boolean isConnectedToServer() {
		return connectedToServer;
	}

	public void setConnectedToServer(boolean connectedToServer) {
		this.connectedToServer = connectedToServer;
	}
	
	public boolean isSessionActive() {
		return sessionActive;
	}

	public void setSessionActive(boolean sessionActive) {
		this.sessionActive = sessionActive;
	}

	public boolean isBackPressed() {
		return backPressed;
	}

	public void setBackPressed(boolean backPressed) {
		this.backPressed = backPressed;
	}
	
	/**
	 * Throws a RuntimeException if the current thread's looper is the main looper; returns quietly
	 * on any other thread, including threads with no looper.
	 */
	static protected void check(){
	    if(Looper.myLooper()==Looper.getMainLooper()){
	        throw new RuntimeException("Error: This is UI thread");
	    }
	}

	// Shows a message on the UI thread and blocks the calling thread until the dialog is dismissed
	static protected boolean alert(final Activity activity, final String msg) throws InterruptedException{
	    // Starts false; only the dismiss listener sets it to true, so the returned value is true
	    // once the dialog has gone.
	    final Holder<Boolean> result = new Holder<Boolean>(Boolean.valueOf(false));
	    final Thread current = Thread.currentThread();
	      
	    activity.runOnUiThread(new Runnable(){
	        @Override
	        public void run() {
	              AlertDialog dialog = new AlertDialog.Builder(activity).create();
	              dialog.setMessage(msg);
	              // The OK handler does nothing itself; pressing the button closes the dialog,
	              // which fires the dismiss listener below.
	              dialog.setButton("OK", new DialogInterface.OnClickListener() {
	                  @Override
	                  public void onClick(DialogInterface dialog, int which) {}
	             });
	              dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	                @Override
	                public void onDismiss(DialogInterface dialog) {
	                    // Sets the result and wakes the waiting thread while holding the same
	                    // monitor the caller waits on.
	                    synchronized(result){
	                        result.setValue((Boolean.valueOf(true)));
	                          result.notify();
	                      }
	                }});
	              dialog.show();
	          }
	      });

	      // The calling thread sleeps on the result monitor until the dismiss listener notifies
	      // it; an interrupt ends the wait with InterruptedException, which propagates to the
	      // caller.
	      synchronized(result){
	        result.wait();
	      }
	      return result.getValue().booleanValue();
	  }
	
	/**
	 * Mutable box, so the anonymous listener can hand a value back through a final local variable.
	 */
	public static class Holder<T>{
	      private T v;
	      public Holder(T v) {
	          this.v = v;
	      }
	      public T getValue(){
	          return v;
	      }
	      public void setValue(T v){
	          this.v = v;
	      }
	}
}
