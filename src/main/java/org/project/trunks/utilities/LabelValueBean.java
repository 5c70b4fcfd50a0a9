package org.project.trunks.utilities;

import org.project.trunks.data.BaseField;
import org.project.trunks.webform.IJSONSerializable;

/**
 * <p>
 * JavaBean representing a pair of label and value Strings, with optional
 * attributes and option group.
 * </p>
 */
public class LabelValueBean implements IJSONSerializable
{

	/* [ Instance Variables ] =================================================== */

    protected String optionGroup = null;

    /**
     * Label of the label-value pair.
     */
    protected String label;

    /**
     * Value of the label-value pair.
     */
    protected String value;

    /**
     * Attributes of the label-value pair.
     */
    protected LabelValueBean[] attributes;

    /* [ Constructors ] ========================================================= */

	/**
     * Constructs new instance given the label and value.
     * 
     * @param label the label value
     * @param value the value value
     */
    public LabelValueBean(String label, String value)
    {
        this.label = label;
        this.value = value;
        // An empty array instead of null lets attributesToString, getAttributeValue and clone loop
        // over attributes without a null check.
        this.attributes = new LabelValueBean[0];
    }

    /**
     * Constructs new instance given the label, value and attributes.
     * 
     * @param label the label value
     * @param value the value value
     * @param attributes the attributes array
     */
    public LabelValueBean(String label, String value, LabelValueBean[] attributes)
    {
    	this(label, value);
        // The given array replaces the empty default and is kept as passed. It must not be null
        // because the methods above iterate it directly.
        this.attributes = attributes;
    }
    
    /* [ Class methods ] ========================================================= */
    
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	@Override
	public void finalize() throws Throwable
	{
		attributes = null;
		value = null;
		label = null;
		super.finalize();
	}

    /**
     * Returns the String concatenation of the attributes' labels and values
     * joined with "=\"" and "\"" between a given label-value pair.
     * 
     * @return the attributes of an element
     */
    public String attributesToString()
    {
        // The result starts and ends with a space so it can follow an element name directly, and
        // every '#' is stripped from labels. An attribute ("#id", "x") gives " id=\"x\" ", and no
        // attributes give " ".
        String attributesString = " ";
        for (LabelValueBean attribute : attributes)
        	attributesString += attribute.getLabel().replaceAll("#", "") + "=\"" + attribute.getValue() + "\" ";
        return attributesString;
    }

    /**
     * Get the value of a specified attribute.
     * 
     * @return The value of the attribute is exists, <code>null</code> otherwise.
     */
    public String getAttributeValue(String attributeLabel)
    {
        // Labels must match exactly and case-sensitively, as stored with any '#'. With duplicate
        // labels the first one wins.
        for (LabelValueBean attribute : attributes)
        	if (attribute.getLabel().equals(attributeLabel))
        		return attribute.getValue();
        return null;
    }

    /**
     * Create and return a copy of this object.
     * 
     * @return a LabelValueBean clone of this instance
     */
    @Override
    public Object clone()
    {
        LabelValueBean bean = new LabelValueBean(getLabel(), getValue());
        bean.setOptionGroup(getOptionGroup());
        
        // Each attribute is cloned in turn, so the copy never shares attribute beans or the array
        // with this instance. Only the immutable label and value strings are shared.
        LabelValueBean[] attributes = new LabelValueBean[getAttributes().length];
        for(int i = 0; i < getAttributes().length; i++)
        	attributes[i] = (LabelValueBean) getAttributes()[i].clone();
        bean.setAttributes(attributes);
        
        return (bean);
    }

    /**
     * Render a String representation of this object.
     * 
     * @return a string representation
     */
    @Override
    public String toString()
    {
        return "LabelValueBean[" + this.label + ", " + this.value + "]";
    }

    /**
     * Return the label-value pair as {"label": "...", "value": "..."}.
     * 
     * @return the JSON description of the label-value pair
     */
    @Override
    public String toJSON()
    {
        String json_str = "{";
        json_str += "  \"label\": \"" + BaseField.escapeJSON(this.label) + "\", ";
        json_str += "  \"value\": \"" + BaseField.escapeJSON(this.value) + "\"";
        json_str += "}";
        return json_str;
    }

    /* [ Getters' methods ] ========================================================= */

    /**
     * Return the attributes of the element.
     * 
     * @return the attributes array
     */
    public LabelValueBean[] getAttributes()
    {
        return this.attributes;
    }

    /**
     * Assign the attributes of the element.
     * 
     * @param attributes the attributes array to set
     */
    public void setAttributes(LabelValueBean[] attributes)
    {
        this.attributes = attributes;
    }

    /**
     * Return the property this bean represents a label for.
     * 
     * @return the label
     */
    public String getLabel()
    {
        return (this.label);
    }

    /**
     * Return the value of this bean.
     * 
     * @return the value
     */
    public String getValue()
    {
        return (this.value);
    }

    /**
     * Set the property this bean represents a label for.
     * 
     * @param label The new label
     */
    public void setLabel(String label)
    {
        this.label = label;
    }

    /**
     * Set the value of this bean.
     * 
     * @param value The new value
     */
    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * Set the option group this bean is associated to.
     * 
     * @param group The name of this bean's option group
     */
    public void setOptionGroup(String group)
    {
        this.optionGroup = group;
    }

    /**
     * Get the option group this bean is associated to.
     * 
     * @return The name of this bean's option group
     */
    public String getOptionGroup()
    {
        return (this.optionGroup);
    }
}
