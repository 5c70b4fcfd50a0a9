/*
 * Stand-in for androidx.appcompat.widget.AppCompatEditText, written for this project because
 * androidx is not served by the reachable registries (only Google's repository serves it). The
 * platform android.widget.EditText does the work; only the constructors are used.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class AppCompatEditText extends EditText
{
	public AppCompatEditText(Context context)
	{
		super(context);
	}

	public AppCompatEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AppCompatEditText(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
}
