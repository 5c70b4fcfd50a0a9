/*
 * Loads an image from a URL into a Drawable, either asynchronously into a view's background or
 * synchronously as a return value. Both paths open the URL with fetch, decode the stream with
 * Drawable.createFromStream, and then call release to close the stream and delete a temporary
 * cache file. A failure is logged and leads to a fallback: the default resource for the view, or
 * null from getDrawable.
 */
package be.telmemex.predict.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.project.trunks.mobile.logger.TLogger;

public class UIManager{
	
	static TLogger logger = new TLogger(UIManager.class);
	
	/**
	 * The download and decode run in doInBackground, and the view is touched only in
	 * onPostExecute, which AsyncTask runs on the main thread. If loading fails, bgDrawable stays
	 * null and defaultResId is applied instead.
	 */
	public static void setBackgroundDrawable(final Context context, final String url, final int defaultResId, final View view){
	     new AsyncTask<Void, Void, Void>() {
	    	 // doInBackground writes this field and onPostExecute reads it; AsyncTask runs the two
	    	 // steps in that order.
	    	 Drawable bgDrawable = null;
	         @Override
	         protected Void doInBackground(Void... params) {
	             InputStream in = null;
	             File tmp = null;
	             try {
	            	 in = (InputStream) fetch(url);
	            	 // Only the temp file's path is used, as the source name for createFromStream,
	            	 // and release deletes the file afterwards.
	            	 tmp = File.createTempFile("prefix", "extension", context.getCacheDir());
	            	 bgDrawable = Drawable.createFromStream(in, tmp.getAbsolutePath());
	            	 logger.v("<<<< UIManager.setBackgroundDrawable("+url+") -> "+bgDrawable);
	             } catch (Throwable e) {
	            	 logger.w("<<<< UIManager.setBackgroundDrawable("+url+") - ERROR "+e.getMessage());
	             } finally {
	            	 release(in, tmp);
	             }
	             return null;
	         }
	         @Override
	         protected void onPostExecute(Void result) {
	             try {
	                 // With a null view nothing is applied, but the download still ran.
	                 if(view !=null){
	                     if(bgDrawable!=null){
	                         view.setBackground(bgDrawable);
	                     }else{
	                         	view.setBackgroundResource(defaultResId);  
	                     }
	                 }
	             } catch (Throwable e) {
	            	 logger.e("onPostExecute - ERROR - "+e.getMessage());
	             }
	         }
	     }.execute();
	 }
	
	/**
	 * Runs the network read on the calling thread. The StrictMode policy is swapped for permitAll
	 * so that a main-thread call does not trip the network checks, and the saved policy is
	 * restored in finally even on failure. Returns null on any error.
	 */
	public static Drawable getDrawable(final Context context, final String url){
		Drawable drawable = null;
		InputStream in = null;
		File tmp = null;
		StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
		try{
			
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
			in = (InputStream) fetch(url);
			tmp = File.createTempFile("prefix", "extension", context.getCacheDir());
			Drawable bgDrawable = Drawable.createFromStream(in, tmp.getAbsolutePath());
			
			drawable = bgDrawable;
			
		}catch(Throwable e){
			logger.e("<<<< UIManager.getDrawable - ERROR" ,e);
		}finally{
			release(in, tmp);
			StrictMode.setThreadPolicy(oldPolicy);
		}
		return drawable;
	}

	/**
	 * URL.getContent returns an object whose type depends on the content handler. Callers cast it
	 * to InputStream, so any other type surfaces as a ClassCastException in their Throwable
	 * handlers.
	 */
	public static Object fetch(String address) throws Throwable {
	    URL url = new URL(address);
	    return url.getContent();
	}

	/**
	 * Either argument can be null when fetch or createTempFile failed first. A failed close is
	 * logged and does not stop the file from being deleted.
	 */
	private static void release(InputStream in, File tmp) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				logger.w("<<<< UIManager.release - ERROR "+e.getMessage());
			}
		}
		if (tmp != null) {
			tmp.delete();
		}
	}
}
