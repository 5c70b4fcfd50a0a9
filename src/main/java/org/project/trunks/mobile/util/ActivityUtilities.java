/*
 * Static helpers for Android views and resources on GenericActivity screens. They validate e-mail
 * text, set drawables by id or resource name, and find views by id, name or tag by walking the
 * view tree recursively. They also capture a view to an image file and resolve string resources by
 * name with a fallback. Name-based lookups resolve identifiers against the app's own package
 * through Resources.getIdentifier. Only exportRootViewCapture needs an instance, and it is built
 * on the static content-view and capture helpers.
 */
package org.project.trunks.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.utilities.StringUtilities;

public class ActivityUtilities {

	static TLogger logger = new TLogger(ActivityUtilities.class);
	
	public static boolean isValidEmail(String value) {
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9_+&*-]+(?:\\." +
				"[a-zA-Z0-9_+&*-]+)*@" +
				"(?:[a-zA-Z0-9-]+\\.)+[a-z" +
				"A-Z]{2,7}$");

		if(value == null){
			return false;
		}else{
			return pattern.matcher(value).matches();
		}
	}	
	
	/**
	 * Looks up the drawable by name in the app's package and loads it with the activity's theme.
	 */
	public static void setImageDrawable(GenericActivity activity, ImageView imgView, String sIdImage) {
		imgView.setImageDrawable(activity.getResources().getDrawable(activity.getResources().getIdentifier(sIdImage, "drawable", activity.getPackageName()), activity.getActivityContext().getTheme()));
	}
	
	public static void setImageDrawable(GenericActivity activity, ImageView imgView, int idImage) {
		imgView.setImageDrawable(activity.getResources().getDrawable(idImage, activity.getActivityContext().getTheme()));
	}

	public static String getViewId(GenericActivity activity, View view) {
		return getViewId(activity.getActivityContext(), view);
	}

	/**
	 * Views without an id (NO_ID or 0) give an empty string; otherwise the resource entry name is
	 * returned, such as "btn_ok" for R.id.btn_ok.
	 */
	public static String getViewId(Context context, View view) {
		int id = view.getId();
		if(id == View.NO_ID || id == 0) {
			return "";
		}
		Resources r = context.getResources();
		String name = r.getResourceEntryName(id);
		return name;
	}
	
	/**
	 * Tries a tag match across the whole decor view first, and only then a view whose resource id
	 * name equals fieldId.
	 */
	public static View getViewForField(GenericActivity activity, String fieldId) {
		View view = activity.getWindow().getDecorView().findViewWithTag(fieldId);
		if (view == null) {
			Context context = activity.getActivityContext();
			int viewId = context.getResources().getIdentifier(fieldId, "id", context.getPackageName());
			view = activity.findViewById(viewId);
		}
		return view;
	}

	/**
	 * Depth-first: each child is tested before its subtree, the first hit wins, and the starting
	 * view itself is tested last; null input returns null.
	 */
	public static View findViewById(View view, int value) {
		View retView = null;
		if (view instanceof ViewGroup) {
			ViewGroup parentView = (ViewGroup) view;
			for (int i = 0; i < parentView.getChildCount(); i++) {
				View childView = parentView.getChildAt(i);
				if (childView.getId() == value) {
					return childView;
				}
				retView = findViewById(childView, value);
				if (retView != null)
					return retView;
			}
		}
		if (view != null && view.getId() == value)
			return view;
		return null;
	}
	
	/**
	 * Converts the name to an id in the view context's package and searches like the int version.
	 * The recursion calls this String version again, so the name is resolved at every level.
	 * Returns null if the view, its resources or its context is null.
	 */
	public static View findViewById(View view, String value) {
		if(view!=null && view.getResources()!=null && view.getContext()!=null) {
			View retView = null;
			
			int id = view.getResources().getIdentifier(value, "id", view.getContext().getPackageName());
			
			if (view instanceof ViewGroup) {
				ViewGroup parentView = (ViewGroup) view;
				for (int i = 0; i < parentView.getChildCount(); i++) {
					View childView = parentView.getChildAt(i);
					if (childView.getId() == id) {
						return childView;
					}
					retView = findViewById(childView, value);
					if (retView != null)
						return retView;
				}
			}
			if (view != null && view.getId() == id)
				return view;
		}
		
		return null;
	}
	
	/**
	 * Compares each tag's toString with the given text, so a non-String tag can match by its
	 * string form.
	 */
	public static View findViewByTag(View view, String tag) {
		if(view!=null && view.getResources()!=null && view.getContext()!=null) {
			View retView = null;
			
			if (view instanceof ViewGroup) {
				ViewGroup parentView = (ViewGroup) view;
				for (int i = 0; i < parentView.getChildCount(); i++) {
					View childView = parentView.getChildAt(i);
					if (childView.getTag()!=null && childView.getTag().toString().equals(tag)) {
						return childView;
					}
					retView = findViewByTag(childView, tag);
					if (retView != null)
						return retView;
				}
			}
			if (view != null && view.getTag()!=null && view.getTag().toString().equals(tag))
				return view;
		}
		
		return null;
	}
	
	/**
	 * Unlike findViewByTag, this collects every match and uses equals on the tag object itself. It
	 * never checks the starting view, and it lists a nested group's matches before the group.
	 */
	public static ArrayList<View> findViewsByTag(ViewGroup view, String tag) {
		ArrayList<View> viewsList = new ArrayList<View>();
		final int childCount = view.getChildCount();

		for (int i = 0; i < childCount; i++) {
			
			final View child = view.getChildAt(i);

			if (child instanceof ViewGroup) {
				viewsList.addAll(findViewsByTag((ViewGroup) child, tag));
			}

			final Object tagObj = child.getTag();
			if (tagObj != null && tagObj.equals(tag)) {
				viewsList.add(child);
			}

		}
		return viewsList;
	}	
	
	/**
	 * Returns the root of the hierarchy that contains android.R.id.content, not the content frame
	 * itself.
	 */
	public static View getContentView(GenericActivity activity) {
		// Content View
		return activity.getActivityContext().findViewById(android.R.id.content).getRootView();		
	}

	public void exportRootViewCapture(GenericActivity activity, String path) throws Exception {
		View vw = getContentView(activity);
		
		exportViewCapture(vw, path, Bitmap.CompressFormat.JPEG);
	}
	
	/**
	 * Copies the drawing cache into a new bitmap before disabling the cache, then writes it to
	 * path in the given format at quality 90. Errors while writing are rethrown as Exception with
	 * the cause kept.
	 */
	public static void exportViewCapture(View vw, String path, Bitmap.CompressFormat format) throws Exception  {
		vw.setDrawingCacheEnabled(true);
		
		Bitmap captureView = Bitmap.createBitmap(vw.getDrawingCache());
		
		vw.setDrawingCacheEnabled(false);
		
		File imgFile = new File(path);
		
		try (FileOutputStream fileOutputStream = new FileOutputStream(imgFile)) {
			captureView.compress(format, 90, fileOutputStream);
			fileOutputStream.flush();
		} catch (Throwable ex) {
			throw new Exception("Error occurred in exportViewCapture " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * Falls back to defaultRes, passed through StringUtilities.getNString, when the lookup gives
	 * null or echoes the name back, which is what the two-argument version does when no resource
	 * exists. Example: a missing "lbl_title" returns getNString(defaultRes).
	 */
	public static String getString(Activity activity, String resName, String defaultRes) {
		String res = getString(activity, resName);
		if (res==null || res.equals(resName))
			return StringUtilities.getNString(defaultRes);
		
		return res;
	}
	
	/**
	 * Returns resName itself when the lookup fails, because getString on an unknown id throws and
	 * the catch keeps the initial value.
	 */
	public static String getString(Activity activity, String resName) {
		String ret = resName;
		
		try {
			String packageName = activity.getPackageName();
			int resId = activity.getResources().getIdentifier(resName, "string", packageName);
			ret = activity.getString(resId);
		} catch(Throwable ex) {}
		
		return ret;
	}
}
