/*
 * Stores one static MobileUserSession: createUserSession replaces it, and getUserSession returns
 * it (null before then).
 */
package org.project.trunks.mobile.user;

public class MobileUserSessionManager {
	
	protected static MobileUserSession userSession;
	
	public static void createUserSession(MobileUserSession uSession) {
		userSession = uSession;
	}
	
	public static MobileUserSession getUserSession() {
		return userSession;
	}
}
