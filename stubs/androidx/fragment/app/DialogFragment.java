/*
 * Stand-in for androidx.fragment.app.DialogFragment, written for this project because androidx is
 * not served by the reachable registries (only Google's repository serves it). The platform
 * android.app.DialogFragment does the work (onCreateDialog, getActivity).
 */
package androidx.fragment.app;

public class DialogFragment extends android.app.DialogFragment
{
}
