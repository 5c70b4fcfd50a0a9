/*
 * Shows a message dialog with a title and one OK button that closes it.
 */
package org.project.trunks.mobile.ui;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertManager {

	/**
	 * getParent() returns an Activity, so this call resolves to the Context overload and shows the
	 * dialog on the parent without climbing further. With no parent, the group's current activity
	 * is used.
	 */
	public static void show(ActivityGroup ag , String title, String msg) {
	  if (ag.getParent()!=null)
	    AlertManager.show(ag.getParent(),title,msg);
	  else
	    AlertManager.show((Context)ag.getCurrentActivity(),title,msg);
	}

	/**
	 * Uses the single-button setButton form; clicking OK cancels the dialog.
	 */
	public static void show(Context mContext, String title, String msg) {
		AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		alertDialog.show();
	}
}
