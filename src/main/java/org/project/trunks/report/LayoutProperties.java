/*
 * Resolves styling for named layout areas such as header, items, sums and forms. Each getter looks
 * up "<area>.<ATTRIBUTE>" through Properties.getProperty with the "layout" name and the shared
 * layoutTable. When that lookup returns null, the getter falls back to a built-in default chosen
 * by area name. The constants name the areas callers pass in.
 */
package org.project.trunks.report;

import java.util.Hashtable;

import org.project.trunks.utilities.Properties;

public class LayoutProperties extends Properties {


	public final static String form = "form";
	public final static String formLabel = "formLabel";
	public final static String formValue = "formValue";
	public final static String headerTable = "headerTable";
	public final static String sum = "sum";
	public final static String table_AlternateItem = "table_AlternateItem";
	public final static String table_Item = "table_Item";
	
	
	/**
	 * A single static table passed to every lookup, shared by all callers.
	 */
	private static final Hashtable<String, String>	layoutTable			= new Hashtable<String, String>();
	
	public static String getProperty(String key) {
		return Properties.getProperty(layoutTable, "layout", key);
	}

	public static String getCOLOR(String adomName) {
		String property = getProperty(adomName+".COLOR");
		if (property!=null)
			return property;
		// For example, getCOLOR("sum") with no "sum.COLOR" property returns "#2B547D". Any
		// unlisted area, including "form", gets "black".
		if (adomName.equals(headerTable))
			return	"#FFFFFF";
		else if (adomName.equals(table_Item))
			return	"black";
		else if (adomName.equals(table_AlternateItem))
			return	"black";
		else if (adomName.equals(sum))
			return	"#2B547D";
		else if (adomName.equals(formLabel))
			return	"#FFFFFF";
		else
			return	"black";
	}

	/**
	 * The fallback is "0.1" for every area.
	 */
	public static String getCELL_BORDER_WIDTH(String adomName) {
		String property = getProperty(adomName+".CELL_BORDER_WIDTH");
		if (property!=null)
			return property;
		else
			return "0.1";
	}
	
	public static String getBACKGROUND_COLOR(String adomName) {
		// The key uses the hyphenated suffix ".BACKGROUND-COLOR", unlike the ".COLOR" key used by
		// getCOLOR.
		String property = getProperty(adomName+".BACKGROUND-COLOR");
		if (property!=null)
			return property;
		if (adomName.equals(headerTable))
			return	"#87A8C2";
		else if (adomName.equals(table_Item))
			return	"#EFEFEF";
		else if (adomName.equals(table_AlternateItem))
			return	"#C4D3E1";
		else if (adomName.equals(sum))
			return	"#FFFFFF";
		else if (adomName.equals(form))
			return	"#EFEFEF";
		else if (adomName.equals(formLabel))
			return	"#87A8C2";
		else if (adomName.equals(formValue))
			return	"#C4D3E1";
		else
			return	"#EFEFEF";
	}

	/**
	 * Areas other than header, form label and form value default to an empty string, meaning no
	 * image.
	 */
	public static String getBACKGROUND_IMAGE(String adomName) {		
		String property = getProperty(adomName+".BACKGROUND-IMAGE");
		if (property!=null)
			return property;
		else if (adomName.equals(headerTable))
			return	"bgHeaderTable.png";
		else if (adomName.equals(formLabel))
			return	"bgFormLabel.png";
		else if (adomName.equals(formValue))
			return	"bgFormValue.png";
		else
			return	"";
	}
	
	/**
	 * Every listed area defaults to "10pt". Any other area, including "form", falls through to
	 * "8pt".
	 */
	public static String getFONT_SIZE(String adomName) {
		String property = getProperty(adomName+".FONT-SIZE");
		if (property!=null)
			return property;
		else if (adomName.equals(headerTable))
			return	"10pt";
		else if (adomName.equals(table_Item))
			return	"10pt";
		else if (adomName.equals(table_AlternateItem))
			return	"10pt";
		else if (adomName.equals(sum))
			return	"10pt";
		else if (adomName.equals(formLabel))
			return	"10pt";
		else if (adomName.equals(formValue))
			return	"10pt";
		else
			return	"8pt";
	}
}
