package org.project.trunks.mobile.application;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

/**
 * 
 * Define an entry point to the set of activities.
 *
 */
public class DefaultApplication extends Application {

	private static Context context;
	private Uri picUri;
	
	/**
	 * static method to get the application context
	 * @return Context
	 */
	public static Context getContext() {
		return context;
	}

	
	/**
	 * Standard method to get an Android context
	 */
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	
	/**
	 * Method to get the picUri
	 * @return Uri
	 */
	public Uri getPicUri() {
		return picUri;
	}

	
	/**
	 * Set the pictUri
	 * @param picUri
	 */
	public void setPictUri(Uri picUri){
		this.picUri = picUri;
	}
}
