package org.project.trunks.mobile.activity;

/**
 * A GenericActivity shown as a popup over the current screen, opened by
 * GenericActivityManager.launchActivityPopup. It is not activable: the screen underneath stays
 * the session's current activity, so the popup acts on that screen.
 */
public class GenericActivityPopup extends GenericActivity
{
	@Override
	public boolean isActivable()
	{
		return false;
	}
}
