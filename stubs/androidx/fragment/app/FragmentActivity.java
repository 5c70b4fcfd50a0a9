/*
 * Stand-in for androidx.fragment.app.FragmentActivity, written for this project because androidx
 * is not served by the reachable registries (only Google's repository serves it). The code calls
 * no fragment API, so this is the plain android.app.Activity that does the work.
 */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity
{
}
