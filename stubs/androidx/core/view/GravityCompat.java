/*
 * Stand-in for androidx.core.view.GravityCompat, written for this project because androidx is not
 * served by the reachable registries (only Google's repository serves it). The platform
 * android.view.Gravity has the value.
 */
package androidx.core.view;

import android.view.Gravity;

public final class GravityCompat
{
	/** Leading edge: left in a left-to-right layout, right in a right-to-left one. */
	public static final int START = Gravity.START;

	private GravityCompat()
	{
	}
}
