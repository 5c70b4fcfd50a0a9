/*
 * Models one XML element as a mutable tree node: a name, an ID, a text value, a level, an ordered
 * list of child nodes and a table of attributes. Callers build the tree through the setters and
 * the live child list and attribute table. They then query it by child name, read attribute
 * values, prune children with an attribute filter, or render it as text. Attribute entries are
 * usually strings, but putChildValue stores lists under a key, so getValues and toString2 accept
 * both shapes.
 */
package org.project.trunks.xml;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.project.trunks.utilities.LabelValueBean;
import org.project.trunks.utilities.StringUtilities;

/**
 * Handle Xml Balise
 */
public class XmlObject
{
    /**
     * Level
     */
    protected int level;

    /**
     * Name
     */
    protected String name;

    /**
     * ID
     */
    protected String ID;

    /**
     * Value
     */
    protected String value;

    /**
     * All children
     */
    protected List<XmlObject> vChildren;

    /**
     * All attributes and values
     */
    protected Hashtable hsAttributes;

    /**
     * Starts name, ID and value as empty strings and creates empty collections, so the lookup and
     * render methods can iterate without null checks; level stays 0 until setLevel is called.
     */
    public XmlObject()
    {
        this.name = "";
        this.ID = "";
        this.value = "";
        this.vChildren = new ArrayList<XmlObject>();
        this.hsAttributes = new Hashtable();
    }

    /**
     * Same defaults as the no-argument constructor, except that the element name is stored as
     * passed.
     */
    public XmlObject(String name)
    {
        this.name = name;
        this.ID = "";
        this.value = "";
        this.vChildren = new ArrayList<XmlObject>();
        this.hsAttributes = new Hashtable();
    }

    /**
     * Drops the references held by the fields before delegating to Object.finalize.
     */
    @Override
    public void finalize() throws Throwable
    {
        this.ID = null;
        this.name = null;
        this.value = null;
        this.vChildren = null;
        this.hsAttributes = null;

        super.finalize(); //call finalize method of parent
    }

    public String getID()
    {
        return ID;
    }

    public void setID( String pID )
    {
        this.ID = pID;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue( String pValue )
    {
        this.value = pValue;
    }

    /**
     * Returns the live list, not a copy, so adding or removing through it changes this node's
     * children directly.
     */
    public List<XmlObject> getVChildren()
    {
        return vChildren;
    }

    public Hashtable getHsAttributes()
    {
        return hsAttributes;
    }

    /**
     * Accumulates several values under one key: the first call stores a new ArrayList in the
     * attribute table and later calls append to it, so putting "x" then "y" under "P" leaves ["x",
     * "y"].
     */
    public void putChildValue(String parameter, String value)
    {
        List lltmpValue = (ArrayList )getHsAttributes().get(parameter);
        if(lltmpValue == null)
        {
            lltmpValue = new ArrayList();
            getHsAttributes().put(parameter, lltmpValue);
        }

        lltmpValue.add(value);
    }

    /**
     * Returns the attribute cast to String, or null when the key is absent.
     */
    public String getAttributeValue(String attributeName)
    {
        if( hsAttributes != null )
        {
            return (String )hsAttributes.get(attributeName);
        }

        return null;
    }


    /**
     * Reads both the base attribute and the variant keyed attributeName + "_" + suffix, for
     * example "LABEL" and "LABEL_fr", and lets StringUtilities.getEString choose between the
     * variant and the base value.
     */
    public String getSuffixedAttributeValue(String attributeName, String extension) {
        String result = null;
        if( hsAttributes != null ) {
            result = (String)hsAttributes.get(attributeName);
            String suffix = StringUtilities.getNString(extension);
            String tempResult = (String)hsAttributes.get(attributeName + "_" + suffix);
            result = StringUtilities.getEString(tempResult, result);
        }
        return result;
    }

    /**
     * Normalizes an attribute to a list: a stored list is returned as is, a single string is
     * wrapped in a new one-element list, and an absent key gives a new empty list.
     */
    public List getValues(String attributeName)
    {
        if( hsAttributes != null )
        {
            if(getHsAttributes().get(attributeName) instanceof List) {
                return (List )getHsAttributes().get(attributeName);
            }
            else if(getHsAttributes().get(attributeName) instanceof String) {
                List values= new ArrayList();
                values.add((String )getHsAttributes().get(attributeName));
                return values;
            }
            return  new ArrayList();
        }

        return null;
    }

    /**
     * Linear scan in list order that returns the first child whose name equals childName, or null
     * when none does.
     */
    public XmlObject getChild( String childName )
    {
        if( vChildren != null )
        {
            for( int i=0; i<vChildren.size(); i++ )
            {
                XmlObject xmlObj = vChildren.get(i);
                if( xmlObj.getName().equals(childName) )
                {
                    return xmlObj;
                }
            }
        }

        return null;
    }

    /**
     * Collects every matching child in order; the result is a new list and is empty, never null,
     * when nothing matches.
     */
    public List<XmlObject> getChildren(String childName)
    {
        List<XmlObject> res = new ArrayList<XmlObject>();

        if( vChildren != null )
        {
            for( int i=0; i<vChildren.size(); i++ )
            {
                XmlObject xmlObj = vChildren.get(i);
                if( xmlObj.getName().equals(childName) )
                {
                    res.add(xmlObj);
                }
            }
        }

        return res;
    }


    /**
     * Like getChildren but keeps only each match's value, so two ITEM children yield both values
     * in list order.
     */
    public List<String> getChildValues(String childName)
    {
        List<String> res = new ArrayList<String>();

        if( vChildren != null )
        {
            for( int i=0; i<vChildren.size(); i++ )
            {
                XmlObject xmlObj = vChildren.get(i);
                if( xmlObj.getName().equals(childName) )
                {
                    res.add(xmlObj.getValue());
                }
            }
        }

        return res;
    }

    /**
     * Returns the value of the first matching child only; null means there is no such child, which
     * differs from a child whose value is empty.
     */
    public String getChildValue( String childName )
    {
        if( vChildren != null )
        {
            for( int i=0; i<vChildren.size(); i++ )
            {
                XmlObject xmlObj = vChildren.get(i);
                if( xmlObj.getName().equals(childName) )
                {
                    return xmlObj.getValue();
                }
            }
        }

        return null;
    }


    /**
     * Recursive dump of the whole subtree: each node prints its name and ID, then its attributes,
     * then each child's own toString1 inside a CHILD block, and ends with a closing line, so depth
     * shows as nested blocks.
     */
    public String toString1()
    {
        String tresult = "";

        tresult +="\nNAME = <"+name+">"+" -- ID = ["+ID+"]";

        if(hsAttributes.size()>0)
        {
            Enumeration eAttributes = hsAttributes.keys();

            tresult += "\n - Attr : { ";
            while(eAttributes.hasMoreElements())
            {
                String sCurrentAttr = (String)eAttributes.nextElement();

                tresult +=" ("+sCurrentAttr+"="+(String)hsAttributes.get(sCurrentAttr)+")";
            }
            tresult += " }";
        }

        if( vChildren != null && vChildren.size()>0 )
        {
            tresult += "\n - CHILD : { ";

            for( int i=0; i<vChildren.size(); i++ )
            {
                tresult +=  vChildren.get(i).toString1();
            }
            tresult += "\n }";
        }
        tresult += "\nNAME = <"+name+"> Fin du TAG ";
        return tresult;
    }

    /**
     * One-level summary: prints the attribute table through Hashtable.toString and, for direct
     * children only, their name, value and attribute count, without descending further.
     */
    @Override
    public String toString()
    {
        String tresult = "";

        tresult +="NAME = <"+name+">"+" -- ID = ["+ID+"]"+" -- "+this.hsAttributes;

        if( vChildren != null )
        {
            tresult += " -- CHILD : { ";
            for( int i=0; i<vChildren.size(); i++ )
            {
                XmlObject xmlObj = vChildren.get(i);
                tresult += " - "+xmlObj.getName()+"="+xmlObj.getValue()+
                    " (Attr="+xmlObj.getHsAttributes().size() + ")";
            }

            tresult += " }";
        }

        return tresult;
    }

    /**
     * Renders each attribute, joining list values inside parentheses with commas, so the list
     * ["a", "b"] prints as "(a, b)" while a plain string prints unchanged.
     */
    public String toString2()
    {
        String tresult = "";

        tresult +="NAME = <"+name+">"+" -- ID = ["+ID+"]"+" -- ";

        Enumeration eAttributes = hsAttributes.keys();
        while(eAttributes.hasMoreElements())
        {
            String sCurrentAttr = (String)eAttributes.nextElement();
            String sValue;

            if(getHsAttributes().get(sCurrentAttr) instanceof List) {
                List values = (List )getHsAttributes().get(sCurrentAttr);
                if(values != null) {
                    sValue = "(";
                    for(int i=0;i<values.size();i++) {
                        if(i==0) {
                            sValue = sValue+(String )values.get(i);
                        }
                        else {
                            sValue = sValue+", "+(String )values.get(i);
                        }
                    }
                    sValue = sValue+")";
                }
                else {
                    sValue = "";
                }
            }
            else {
                sValue = (String )hsAttributes.get(sCurrentAttr);
            }
            tresult +=" - "+sCurrentAttr+"="+sValue;
        }

        return tresult;
    }


    /**
     * Shortest form: the name followed by each attribute key and value, in the table's enumeration
     * order.
     */
    public String toString3()
    {
        String tresult = "";

        tresult +=this.getName()+" -- ";

        Enumeration eAttributes = hsAttributes.keys();
        while(eAttributes.hasMoreElements())
        {
            String sCurrentAttr = (String)eAttributes.nextElement();
            String sValue = (String )hsAttributes.get(sCurrentAttr);

            tresult +=" - "+sCurrentAttr+"="+sValue;
        }

        return tresult;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Pruning by profile is the attribute filter applied to the PROFILE attribute.
     */
    public void updatetXmlObjectForProfile(String profils) {
        updatetXmlObjectForAttribute("PROFILE", profils);
    }

    /**
     * Remove children whose attribute does not match the criteria
     * @param attributeName : Name of the criteria
     * @param attributeValues : Value for criteria
     */
    public void updatetXmlObjectForAttribute(String attributeName,
        String attributeValues)
    {
        // No filtering happens when there is no value to match or the attribute name is empty.
        if(attributeValues == null || attributeName == this.name || attributeName.equals(""))
            return;

        // A child whose attribute is empty or "*" is kept for every filter value; otherwise it
        // survives only if its attribute text contains attributeValues as a substring. For
        // example, PROFILE="ADMIN;USER" keeps the child for "USER", while PROFILE="ADMIN" removes
        // it together with its whole subtree.
        for(int i = 0; i < this.vChildren.size(); i++) {
            XmlObject currentXmlObject = this.vChildren.get(i);
            String attributeValue = StringUtilities.getNString(currentXmlObject.getAttributeValue(attributeName));
            if(!(attributeValue.equals("") || attributeValue.equals("*"))) {
                if(attributeValue.indexOf(attributeValues) < 0) {
                    // Removing shifts the next child into slot i, so the index steps back to
                    // examine that child on the next pass instead of skipping it.
                    vChildren.remove(i);
                    i--;
                    continue;
                }
            }
            // Surviving children are filtered recursively, so the rule applies at every depth;
            // removed children are never visited.
            currentXmlObject.updatetXmlObjectForAttribute(attributeName, attributeValues);
        }
    }

    /**
     * Returns true only if every criterion passes; no criteria means no restriction.
     */
    public boolean respectCriteria(LabelValueBean[] criteria) {
        boolean valide = false;
        if(criteria == null || criteria.length == 0)
        {
            return true;
        }
        for(int i = 0; i < criteria.length; ++i) {
            // Each criterion's label names an attribute of this node; both that attribute and the
            // criterion value are read as semicolon-separated lists.
            String acceptedValue = (String) this.getHsAttributes().get(criteria[i].getLabel());
            String[] accepted = StringUtilities.getNString(acceptedValue).split(";");
            String[] testedValue = StringUtilities.getNString(criteria[i].getValue()).split(";");
            valide = true;
            // An attribute that is empty or whose first entry is "*" accepts anything, so that
            // criterion passes.
            if (accepted.length == 0 || accepted[0].equals("") || accepted[0].equals("*")) {
                continue;
            }
            // the criteria is respected as soon as one accepted value is among the tested values
            int j;
            for(j = 0; j < accepted.length; ++j) {
                int h;
                // Scans the tested values for accepted[j]; h stops short of testedValue.length
                // only on a match. E.g. attribute "A;B" against value "C;B": "A" finds nothing,
                // then "B" matches at h=1, so the criterion passes.
                for ( h=0; (h < testedValue.length) && (!accepted[j].equals(testedValue[h])); h++);
                if ( h!=testedValue.length ) {
                    break;
                }
            }
            // j reaching the end means no accepted value appeared among the tested ones, which
            // fails the whole check at once.
            if ( j==accepted.length ) {
                return false;
            }
        }
        return valide;
    }
}
