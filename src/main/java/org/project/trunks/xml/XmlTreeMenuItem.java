/*
 * Menu tree node built from a parsed XmlObject, adding opened, selected and current-menu flags for
 * display state; fillVAllObjects flattens an XmlObject tree into a list of these items.
 */
package org.project.trunks.xml;

import java.util.List;

/**
 * Represents an entry in the menu tree.
 */

public class XmlTreeMenuItem extends XmlObject {

    boolean bOpened, bSelected;

    boolean bCurrentMenu;

    /**
     * Shares the source node's child list and attribute table by reference instead of copying
     * them. Selected is true only when the SELECTED attribute equals "TRUE" ignoring case, and
     * opened starts false.
     */
    public XmlTreeMenuItem(XmlObject xmlObject) {
        name = xmlObject.name;
        ID = xmlObject.ID;
        vChildren = xmlObject.vChildren;
        hsAttributes = xmlObject.hsAttributes;
        value = xmlObject.value;
        level = xmlObject.level;
        bOpened = false;
        if(xmlObject.getAttributeValue("SELECTED")!= null) {
            bSelected=xmlObject.getAttributeValue("SELECTED").equalsIgnoreCase("TRUE");
        }
    }


    /**
     * Depth-first pre-order walk over the descendants, excluding xmlObject itself: for a root with
     * children A (holding A1) and B, the list receives A, A1, B. Each item keeps the original
     * XmlObject children, not wrapped items.
     */
    public static void fillVAllObjects(XmlObject xmlObject, List<XmlTreeMenuItem> vAllObjects) {
        for (int i = 0; i < xmlObject.getVChildren().size(); i++) {
            XmlObject child = xmlObject.getVChildren().get(i);
            vAllObjects.add(new XmlTreeMenuItem(child));
            if (child.getVChildren().size() != 0) {
                fillVAllObjects(child, vAllObjects);
            }
        }
    }

    public boolean isCurrentMenu() {
        return bCurrentMenu;
    }

    public void setCurrentMenu(boolean bCurrentMenu) {
        this.bCurrentMenu = bCurrentMenu;
    }

    public boolean isSelected() {
        return bSelected;
    }

    public void setSelected(boolean bSelected) {
        this.bSelected = bSelected;
    }

    public boolean isOpened() {
        return bOpened;
    }

    public void setOpened(boolean bOpened) {
        this.bOpened = bOpened;
    }
}
