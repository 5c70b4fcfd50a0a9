/*
 * Shows custom-layout toasts in three styles, success, warning and error, which differ only in the
 * background drawable set on the shared layout. Each int overload resolves the string resource,
 * and the string overloads use the long duration; only the success path takes a caller-chosen
 * duration. createToast builds every toast and places it with the success gravity and offset, and
 * the error path then applies its own gravity.
 */
package org.project.trunks.mobile.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.project.trunks.mobile.R;

public class ToastManager {
	/**
	 * Both gravities default to bottom centre, and the two-argument constructor sets them to the
	 * same value.
	 */
	protected int gravity_success = Gravity.BOTTOM | Gravity.CENTER;
	protected int gravity_error = Gravity.BOTTOM | Gravity.CENTER;
	/**
	 * Vertical offset passed to Toast.setGravity, in pixels, away from the gravity edge.
	 */
	protected int offsetY = 50;
	
	public ToastManager(){}	
	public ToastManager( int gravity , int offsetY){ 
		this.gravity_success	= gravity;
		this.gravity_error		= gravity;
		this.offsetY 			= offsetY;
	}
	
	
	public void showSuccessToast(Activity theActivity, int messageId){
		showSuccessToast(theActivity, theActivity.getString(messageId));
	}
	
	public void showSuccessToast(Activity theActivity, String message){
		showSuccessToast(theActivity, message, Toast.LENGTH_LONG);
	}

	public void showSuccessToast(Activity theActivity, String message, int duration){
		Toast toast = createToast(theActivity, message, duration);
		// No gravity is set here, so a success toast keeps the placement that createToast applied.
		toast.getView().setBackground(theActivity.getResources().getDrawable(R.drawable.toast_success, theActivity.getTheme()));
		toast.show();
	}
	
	public void showWarningToast(Activity theActivity, int messageId){
		showWarningToast(theActivity, theActivity.getString(messageId));
	}
	
	public void showWarningToast(Activity theActivity, String message){
		Toast toast = createToast(theActivity, message, Toast.LENGTH_LONG);
		// This repeats the gravity that createToast already applied, so warnings sit where success
		// toasts do.
		toast.setGravity(this.gravity_success, 0, offsetY);
		toast.getView().setBackground(theActivity.getResources().getDrawable(R.drawable.toast_warning, theActivity.getTheme()));
		toast.show();
	}
	
	public void showErrorToast(Activity theActivity, int messageId){
		showErrorToast(theActivity, theActivity.getString(messageId));
	}
	
	public void showErrorToast(Activity theActivity, String message){
		Toast toast = createToast(theActivity, message, Toast.LENGTH_LONG);
		toast.setGravity(this.gravity_error, 0, offsetY);
		toast.getView().setBackground(theActivity.getResources().getDrawable(R.drawable.toast_error, theActivity.getTheme()));
		toast.show();
	}
	
	protected Toast createToast(Activity theActivity, String message, int duration){
		LayoutInflater inflater = theActivity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast, (ViewGroup) theActivity.findViewById(R.id.toast_layout_root));
 
		TextView text = (TextView) layout.findViewById(R.id.text);
		// The message goes into the view with id text inside the inflated toast layout.
		text.setText(message);
 
		Toast toast = new Toast(theActivity.getApplicationContext());
		toast.setDuration(duration);
		toast.setGravity(this.gravity_success, 0, offsetY);
		toast.setView(layout);
		
		return toast;
	}
}
