/*
 * String values stored in TRow.rowState. TRow starts at UNCHANGED, and setModifiedState turns
 * every state except NEW and DELETED into MODIFIED.
 */
package org.project.trunks.webform;

public class TRowState {
	
	
    public static final String NEW           = "NEW";
    public static final String MODIFIED      = "MODIFIED";
    public static final String DELETED       = "DELETED";
    public static final String UNCHANGED     = "UNCHANGED";
    
    public static final String NEW_AFTER_ADD_MASTER = "NEW_AFTER_ADD_MASTER";
    
}
