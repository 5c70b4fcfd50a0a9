package org.project.trunks.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The bar at the top of a screen. ProjectActivityManager only declares a field of this type; the
 * bar itself comes from the layouts.
 */
public class ActionBar extends LinearLayout {

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
