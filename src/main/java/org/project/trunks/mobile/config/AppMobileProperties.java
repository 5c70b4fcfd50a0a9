package org.project.trunks.mobile.config;

/**
 * Constants of the mobile framework.
 */
public class AppMobileProperties {

	/** Tag of every logcat line TLogger writes. */
	public static String LOG_TAG = "TRUNKS";
}
