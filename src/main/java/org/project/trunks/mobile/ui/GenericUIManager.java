/*
 * Applies an optional custom font to a TextView. The font is named by the CUSTOM_FONT application
 * property and loaded from the fonts folder in assets.
 */
package org.project.trunks.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.utilities.StringUtilities;

public class GenericUIManager {

  public static void setTypeface(Activity activity, TextView txt) {
    setTypeface(activity.getBaseContext(),txt);
  }

  public static void setTypeface(Context context, TextView txt) {
    // A null view is ignored.
    if (txt == null) return;
    try {
      String customFont = ApplicationProperties.getProperty("CUSTOM_FONT");
      // With no font configured (null or blank after getNString), the view keeps its current
      // typeface.
      if (!StringUtilities.getNString(customFont).equals("")) {
        String path = "fonts/" + customFont;
        // For example, CUSTOM_FONT=x.ttf loads asset fonts/x.ttf. The typeface is loaded again on
        // each call. A missing asset or any other error is swallowed, so the view is left
        // unchanged.
        Typeface tf =  Typeface.createFromAsset(context.getAssets(), path);
        txt.setTypeface(tf);
      }
    } catch (Throwable e) { }
  }

}
