package org.project.trunks.utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.project.trunks.data.DataObject;
import org.project.trunks.data.Field;

/**
 * This class provides lists utilities.
 *
 */
public class ListUtil
{
	/**
	 * Indicates whether the list contains an element equal to the given value.
	 */
	public static boolean findIn(List list, Object value) 
	{
		// value must not be null once a non-empty list is scanned, because equals is called on it.
		if (list == null) 
			return false;

		for (Object element : list) 
		{
			if (value.equals(element)) 
				return true;
		}
		return false;
	}

	public static boolean findIn(List list, String value) { return findIn(list, value, true);}
	
	/**
	 * Indicates whether the value is found in the list, comparing with equals or equalsIgnoreCase
	 * depending on caseSensitive.
	 */
	public static boolean findIn(List list, String value, boolean caseSensitive) 
	{
		return findPosition(list, value, caseSensitive) != -1;
	}	

	public static int findPosition(List list, String value) { return findPosition(list, value, true); }

	/**
	 * Elements that are neither DataObject nor LabelValueBean are compared directly; in
	 * case-insensitive mode they are cast to String, so they must be Strings. Returns the index of
	 * the first match, or -1.
	 */
	public static int findPosition(List<Object> list, String value, boolean caseSensitive) 
	{
		if (list != null)
			for (int i = 0; i < list.size(); i++)
			{ 
				if (list.get(i) instanceof DataObject)
				{
					String idDo = ((DataObject)list.get(i)).getID();
					if (caseSensitive && idDo.equals(value) || !caseSensitive && idDo.equalsIgnoreCase(value))
						return i;
				}
				else if (list.get(i) instanceof LabelValueBean)
				{
					String idDo = ((LabelValueBean)list.get(i)).getValue();
					if (caseSensitive && idDo.equals(value) || !caseSensitive && idDo.equalsIgnoreCase(value)) 
						return i;
				}
				else
				{
					// A case-sensitive match never casts, so any element type can be compared with
					// equals here.
					if (caseSensitive && list.get(i).equals(value) || !caseSensitive && ((String)list.get(i)).equalsIgnoreCase(value)) 
						return i;
				}
			}
		return -1;
	}
	
	/**
	 * Returns the first element whose ID, value or text starts with value; any other element type
	 * must be a String.
	 */
	public static Object findFirstWhichBeginWith(List<Object> list, String value) 
	{
		if (list != null)
			for (Object element : list) 
			{ 
				if( element instanceof DataObject)
				{
					String idDo = ((DataObject)element).getID();
					if (idDo.indexOf(value) == 0)
						return element;
				}
				else if( element instanceof LabelValueBean)
				{
					String idDo = ((LabelValueBean)element).getValue();
					if (idDo.indexOf(value) == 0)
						return element;
				}
				else
					if (((String)element).indexOf(value) == 0) return element;
			}
		return null;
	}
	
	/**
	 * Only DataObject IDs and LabelValueBean values are compared, and only case-sensitively.
	 */
	public static Object findObjectIn(List list, String value) 
	{
		if (list == null) 
			return null;
		
		for (Object element : list) 
		{ 
			if (element instanceof DataObject) 
			{
				if (((DataObject)element).getID().equals(value)) 
					return element;	
			}
			else if (element instanceof LabelValueBean)
			{
				if (((LabelValueBean)element).getValue().equals(value)) 
					return element;	
			}
			else
				return null;
		}
		return null;
	}
	
	/**
	 * These two lists are equals if they have the same values and in the same order.
	 * @return boolean
	 */
	@SuppressWarnings("unchecked")
	public static boolean equals(List list1, List list2)
	{
		if (list1 == null && list2 == null)
			return true;
		if (list1 == null || list2 == null)
			return false;
		
		if (list1.size() != list2.size()) return false;
		for (int i=0; i<list1.size(); i++)
		{
			// Elements are compared by getElementValue, so a null element and an empty string
			// count as equal, and DataObjects match by ID alone.
			String value1 = getElementValue(list1.get(i));
			String value2 = getElementValue(list2.get(i));
			
			if (!value1.equals(value2))
				return false;
		}
		
		return true;
	}
	protected static String getElementValue(Object obj)
	{
		if (obj == null) return "";
		if (obj instanceof DataObject)
			return ((DataObject)obj).getID();
		return obj.toString();
	}
	
	/**
	 * Transform a list of String to a String
	 * @return String Es: list is (abc, dce) -> result is abc,dce
	 */
	public static String toString(List<String> list) {return toString(list, ",");}
	
	/**
	 * Transform a list of String to a String
	 * @return String Es: list is (abc, dce) -> result is abc, sep and dce
	 */
	public static String toString(List<String> list, String sep) {return toString(list, sep, "");}
	
	/**
	 * Transform a list of String to a String
	 * @return String Es: list is (abc, dce) -> result is quote abc quote, sep, quote dce quote
	 */
	public static String toString(List<String> list, String sep, String quote)
	{
		// A null list gives "", and a null element is written as "null". Example: (a, b) with sep
		// ";" and quote "'" gives 'a';'b'.
		if (list == null) return "";
		StringBuilder sb = new StringBuilder(4096);
		for (int i=0; i<list.size(); i++)
		{
			if (i!=0) sb.append(sep);
			sb.append(quote).append(list.get(i)).append(quote);
		}
		return sb.toString();
	}
		
	/**
	 * Transform a list of field to a String
	 * @return String Es: list is (field key with value abc, field code with value dce) and sep is , -> result is key='abc',code='dce'
	 */
	public static String listFieldToString(List<Field> list, String sep)
	{
		if (list == null) return "";
		StringBuilder sb = new StringBuilder(4096);
		for (int i=0; i < list.size(); i++)
		{
			if (i!=0) sb.append(sep);
 			sb.append(list.get(i).getID()).append("='").append(list.get(i).getValue()).append("'");
		}
		return sb.toString();
	}
	
	public static List<String> parseString(String value) {return parseString(value, ",");}
	
	/**
	 * @param sep delimiter ( ,;#$ ...)
	 * @return List<String> Example: with "," as sep and "abc,dce" in entry : return a list (abc, dce)
	 */
	public static List<String> parseString(String value, String sep)
	{
		List<String> list = new ArrayList<String>();
		// sep is a regular expression for String.split, so characters such as "|" or "." must be
		// escaped. Trailing empty pieces are dropped: "a,,b," gives (a, "", b).
		if (!StringUtilities.getNString(value).equals(""))
			Collections.addAll(list, value.split(sep));
		return list;
	}
	
	/**
	 * Find the label of a value in a LabelValueBean list
	 * @return String
	 */
	public static String findLabelForValue(List<LabelValueBean> list, String value)
	{
		if (list == null) return null;
		
		for (LabelValueBean lvBean : list) 
		{ 
			if (lvBean.getValue().equals(value)) 
				return lvBean.getLabel();
		}
		return null;
	}
	
	/**
	 * Because if list is null, some operation like "foreach" "contains" crash, we can use this to return an empty list instead of null
	 * @return List
	 */
	@SuppressWarnings("unchecked")
	public static List getNList(List list) 
	{
		// A new list is returned on each null call, so elements added to it are not kept anywhere
		// else.
		if (list == null) return new ArrayList();
		return list;
	}
	
	/**
	 * Returns an element (String) in the List if the element is set 
	 * Otherwise returns null
	 */
	public static String getString(List<String> list, int index) 
	{
		// index must not be negative; an index past the end gives null.
		if (list != null && index < list.size()) 
			return list.get(index);
		return null;
	}
	
	/**
	 * Returns an element (String) in the List. 
	 * If the element is not set, returns an empty string
	 */
	public static String getNString(List<String> list, int index) {return StringUtilities.getNString(getString(list, index));}
}
