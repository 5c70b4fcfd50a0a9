/*
 * Stand-in for androidx.appcompat.widget.AppCompatSpinner, written for this project because
 * androidx is not served by the reachable registries (only Google's repository serves it). The
 * platform android.widget.Spinner does the work; only the constructors are used.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class AppCompatSpinner extends Spinner
{
	public AppCompatSpinner(Context context)
	{
		super(context);
	}

	public AppCompatSpinner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AppCompatSpinner(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
}
