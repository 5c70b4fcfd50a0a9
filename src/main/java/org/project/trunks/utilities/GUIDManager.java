package org.project.trunks.utilities;

import java.util.UUID;

/**
 * Generates the values of the fields whose default value is #GUID#.
 */
public class GUIDManager {

	/**
	 * A new random (version 4) UUID.
	 */
	public static UUID randomUUID() {
		return UUID.randomUUID();
	}
}
