/*
 * Carries display settings for a grouping field: icon URLs for the open and closed states, a
 * reference field ID, and flags for the open state, check box, node icon and folder icon. The
 * one-argument constructor leaves every flag false and every string null. The five-argument
 * constructor sets the four flags and turns javaMode on.
 */
package org.project.trunks.data;

public class GroupField extends DataObject {

    protected String iconUrlClosed; // relative url/filename of icon closed (javascript mode)
    protected String iconUrlOpen; // relative url/filename of icon open (javascript mode)
    /**
     * ID of the field this group refers to. Neither constructor sets it, so it stays null until
     * setRefFieldID is called.
     */
    protected String refFieldID;
    protected boolean open;
    protected boolean hasCheckBox;
    protected boolean hasNodeIcon;
    protected boolean hasFolderIcon;

    /**
     * True only after the five-argument constructor, unless it is changed later through
     * setJavaMode. The icon URLs above are described for the other, javascript mode.
     */
    protected boolean javaMode;

    public GroupField(String _ID) {
        ID = _ID;
    }

    public GroupField(String _ID, boolean open, boolean hasCheckBox, boolean hasNodeIcon, boolean hasFolderIcon) {
        // Chains to the ID constructor first, so the ID is set before the flags.
        this(_ID);
        this.open = open;
        this.hasCheckBox = hasCheckBox;
        this.hasNodeIcon = hasNodeIcon;
        this.hasFolderIcon = hasFolderIcon;
        this.javaMode = true;
    }

    public boolean hasCheckBox() {
        return hasCheckBox;
    }

    public void setHasCheckBox(boolean hasCheckBox) {
        this.hasCheckBox = hasCheckBox;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setHasFolderIcon(boolean hasFolderIcon) {
        this.hasFolderIcon = hasFolderIcon;
    }

    public void setHasNodeIcon(boolean hasNodeIcon) {
        this.hasNodeIcon = hasNodeIcon;
    }

    public boolean hasFolderIcon() {
        return hasFolderIcon;
    }

    public boolean hasNodeIcon() {
        return hasNodeIcon;
    }

    public String getRefFieldID() {
        return refFieldID;
    }

    public void setRefFieldID(String refFieldID) {
        this.refFieldID = refFieldID;
    }

    public String getIconUrlClosed() {
        return iconUrlClosed;
    }

    public void setIconUrlClosed(String iconUrlClosed) {
        this.iconUrlClosed = iconUrlClosed;
    }

    public String getIconUrlOpen() {
        return iconUrlOpen;
    }

    public void setIconUrlOpen(String iconUrlOpen) {
        this.iconUrlOpen = iconUrlOpen;
    }

    public boolean isJavaMode() {
        return javaMode;
    }

    public void setJavaMode(boolean javaMode) {
        this.javaMode = javaMode;
    }
}
