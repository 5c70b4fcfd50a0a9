/*
 * Checked exception that carries only a message, with no cause attached.
 */
package org.project.trunks.mobile.widget.shortcutbadger;

@Deprecated
public class ShortcutBadgeException extends Exception {
    public ShortcutBadgeException(String message){
        super(message);
    }
}
