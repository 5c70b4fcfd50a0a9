package org.project.trunks.utilities;

import java.io.File;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.LogFactory;
import org.project.trunks.connection.ApplicationProperties;

/*
 * Utilities offers different method to treat String, very useful to algebrise method usage.
*/      

public class StringUtilities
{

	//***************************************************************************
	//*** Parameters declaration
	//***************************************************************************
	private static final org.apache.commons.logging.Log 	log = LogFactory.getLog(StringUtilities.class);

	/**
	 * These fields are public and non-final. The static block below may replace them at class load
	 * from the application properties.
	 */
	public static String 		DEFAULT_ENCODING = "UTF-8";
	public static String 		XML_DEFAULT_ENCODING = "iso-8859-1";
	public static String 		XSL_DEFAULT_ENCODING = "iso-8859-1";
	public static String 		OUT_DEFAULT_ENCODING = "iso-8859-1";
	/**
	 * Holds code points 0 to 8 and 16 to 31. Code points 9 to 15, which include tab, line feed and
	 * carriage return, are not listed.
	 */
	private final static String[] charExcluded = 	{ 	(char)0  +"", (char)1  +"", (char)2  +"", (char)3  +"", (char)4  +"", 
														(char)5  +"", (char)6  +"", (char)7  +"", (char)8	+"", (char)16 +"", 
														(char)17 +"", (char)18 +"", (char)19 +"", (char)20 +"", (char)21 +"", 
														(char)22 +"", (char)23 +"", (char)24 +"", (char)25 +"", (char)16 +"", 
														(char)26 +"", (char)27 +"", (char)28 +"", (char)29 +"", (char)30 +"", 
														(char)31 +""};
	public static char decimalSeparator = '-';
	public static char groupingSeparator = '-';
	public static char decimalFormatType = '-';

	/**
	 * Each property is read in its own try so that one failing lookup keeps the others. A missing
	 * separator property falls back to "," or " ", and "0" for the format type. The initial '-' is
	 * kept only when the lookup throws or returns an empty string, since charAt(0) then fails.
	 * Encodings change only for a non-empty property value.
	 */
	static
	{
		try
		{
			decimalSeparator = (StringUtilities.getNString(ApplicationProperties.getProperty("SEPARATOR.DECIMAL"),",")).charAt(0);
		} catch( Throwable th ) { System.out.println("StringUtilities - decimalSeparator - EXCEPTION : '"+th.getMessage()+"'"); }
		try
		{
			groupingSeparator = (StringUtilities.getNString(ApplicationProperties.getProperty("SEPARATOR.GROUPING")," ")).charAt(0);
		} catch( Throwable th ) { System.out.println("StringUtilities - groupingSeparator - EXCEPTION : '"+th.getMessage()+"'"); }
		try
		{
			decimalFormatType = (StringUtilities.getNString(ApplicationProperties.getProperty("FORMAT_TYPE.DECIMAL"),"0")).charAt(0);
		} catch( Throwable th ) { }
		try
		{
			String defaultEncoding = StringUtilities.getNString(ApplicationProperties.getProperty("DEFAULT_ENCODING"));
			if( !StringUtilities.getNString(defaultEncoding).equals("") )
				StringUtilities.DEFAULT_ENCODING = defaultEncoding;
		} catch( Throwable th ) { }
		try
		{
			String defaultEncoding = StringUtilities.getNString(ApplicationProperties.getProperty("XML_DEFAULT_ENCODING"));
			if( !StringUtilities.getNString(defaultEncoding).equals("") )
				StringUtilities.XML_DEFAULT_ENCODING = defaultEncoding;
		} catch( Throwable th ) { }
		try
		{
			String defaultEncoding = StringUtilities.getNString(ApplicationProperties.getProperty("XSL_DEFAULT_ENCODING"));
			if( !StringUtilities.getNString(defaultEncoding).equals("") )
				StringUtilities.XSL_DEFAULT_ENCODING = defaultEncoding;
		} catch( Throwable th ) { }
		try
		{
			String defaultEncoding = StringUtilities.getNString(ApplicationProperties.getProperty("OUT_DEFAULT_ENCODING"));
			if( !StringUtilities.getNString(defaultEncoding).equals("") )
				StringUtilities.OUT_DEFAULT_ENCODING = defaultEncoding;
		} catch( Throwable th ) { }
	}

	public static boolean greaterThan(String val1, String val2)
	{
		try
		{
			if (val1.compareTo(val2) > 0)
				return true;
		}
		catch ( Exception e)
		{}
		return false;
	}

	/**
	 * Shared blank check for the comparators. Blank means null or whitespace only. Returns 0 when
	 * both are blank, -1 when only val1 is blank, 1 when only val2 is blank, and 2 when both are
	 * set and the caller must compare them.
	 */
	protected static int verifyValues( String val1, String val2)
	{
		if( ( val1 == null || val1.trim().equals("")) 
				&&
			( val2 == null || val2.trim().equals("")) 
		)
			return 0;
		else if( val1 == null || val1.trim().equals(""))
			return -1; // val2 value set, val1 null 
		else if( val2 == null || val2.trim().equals(""))
			return 1; // val1 value set, val2 null

		return 2; // Continue the traitment
	}

	/**
	 * This method compares two val on int value
	 *  -1 : val1 plus petite
	 *   0 : egalite
	 *   1 : val1 plus grande
	 * @param val1
	 * @param val2
	 */

	public static int compareIntFromString( String val1, String val2)
	{
		try
		{
			int v1, v2;
			int isVerifyOK = verifyValues(val1,val2);
			if( isVerifyOK != 2 )
				return isVerifyOK; //  one of values is not set
			else
			{
				// Integer.parseInt does not trim, so " 5" passes the blank check but fails here.
				// Any parse failure makes the method report 0, as if the values were equal.
				v1 = Integer.parseInt(val1);
				v2 = Integer.parseInt(val2);
				if (v1 > v2)
					return 1;
				else if (v1 < v2)
					return -1;
			}
		}
		catch ( Exception e)
		{ }
		return 0;
	}

	public static int compareNumberFromString( String val1, String val2)
	{
		try
		{
			double v1, v2;
			int isVerifyOK = verifyValues(val1,val2);
			if( isVerifyOK != 2 )
				return isVerifyOK; //  one of values is not set
			else
			{
				// Double.parseDouble accepts surrounding whitespace. Unparseable input and NaN
				// both end in 0.
				v1 = Double.parseDouble(val1);
				v2 = Double.parseDouble(val2);
				if (v1 > v2)
					return 1;
				else if (v1 < v2)
					return -1;
			}
		}
		catch ( Exception e)
		{ }
		return 0;
	}

	/**
	 * Descending order with blanks last: "9" sorts before "3", and any set value before a blank
	 * one. Parse failures give 0.
	 */
	public static int compareIntFromStringBeginWithHigherNullLast( String val1, String val2)
	{
		try
		{
			int v1, v2;
			// Inverse of compareIntFromString
			if ( (val1 == null || val1.trim().equals(""))
					&&
					( val2 == null || val2.trim().equals(""))
			)
				return 0;
			else if ( val1 == null || val1.trim().equals("")) // Null last 
				return 1;
			else if ( val2 == null || val2.trim().equals(""))
				return -1;
			else
			{
				v1 = Integer.parseInt(val1);
				v2 = Integer.parseInt(val2);
				if (v1 > v2)
					return -1;
				else if (v1 < v2)
					return 1;
			}
		}
		catch ( Exception e)
		{}
		return 0;
	}
	public static int compareBooleanFromString( String val1, String val2)
	{
		try
		{
			// null and any string not accepted by stringToBoolean count as false, so false sorts
			// before true.
			int v1, v2;

			v1 = stringToBoolean( val1) ? 1 : 0;
			v2 = stringToBoolean( val2) ? 1 : 0;
			if (v1 > v2)
				return 1;
			else if (v1 < v2)
				return -1;
		}
		catch ( Exception e)
		{}
		return 0;
	}


	/**
	 * This method compare two date ( dd/MM/yyyy )
	 *  -1 : date1 is before date2, or only date2 is set
	 *   0 : equal, or none is set
	 *   1 : date1 is after date2, or only date1 is set
	 */
	public static int compareDate( String date1, String date2)
	{
		return compareDate( date1, date2, "dd/MM/yyyy");
	}

	public static int compareDate( String date1, String date2, String pattern)
	{
		if( ( date1 == null || date1.trim().equals("")) 
				&&
			( date2 == null || date2.trim().equals("")) 
		)
			return 0;
		else if( date1 == null || date1.trim().equals(""))
			return -1; // date2 value set, date1 null 
		else if( date2 == null || date2.trim().equals(""))
			return 1; // date1 value set, date2 null

		// Only a null or exactly empty pattern falls back to dd/MM/yyyy.
		String patternDate = getEString( pattern, "dd/MM/yyyy");

		SimpleDateFormat formatter = new SimpleDateFormat( patternDate);
		// Strict parsing rejects a day 31 in February instead of rolling it into March.
		formatter.setLenient(false);

		Date dd1=null;
		Date dd2=null;

		try { dd1 = formatter.parse(date1); } 		    
		catch (Exception e) { }
		try { dd2 = formatter.parse(date2); } 		    
		catch (Exception e) { }

		// A set but unparseable date counts as time 0, the epoch. It therefore equals another
		// unparseable date and sorts after any date before 1970.
		long l1 = dd1 != null ? dd1.getTime() : 0;
		long l2 = dd2 != null ? dd2.getTime() : 0;
		if (l1 > l2)
			return 1;
		else if (l1 < l2)
			return -1;

		return 0;
	}



	/**
	 * Is the value passed (trimmed) equal to 1/O/OUI/Y/YES/TRUE (case-insensitive) : if so it returns true, else false.
	 * @param String value
	 * @return True : if the value is in the list, else false.
	 */

	public static boolean stringToBoolean(String value)
	{
		return (value != null 
				&& (value.trim().equals("1")
						|| value.trim().equalsIgnoreCase("O")
						|| value.trim().equalsIgnoreCase("OUI")  
						|| value.trim().equalsIgnoreCase("Y")
						|| value.trim().equalsIgnoreCase("YES")  
						|| value.trim().equalsIgnoreCase("TRUE")  ) );
	}

	/**
	 * Only null takes the default. "" or any other text goes through stringToBoolean and is false
	 * unless it is listed there.
	 */
	public static boolean stringToBoolean(String value, boolean defaultValue)
	{
		if( value == null )
			return defaultValue;
		return stringToBoolean( value);
	}


	/**
	 * Parse the String as an int.
	 * @param String value, int default
	 * @return If the string passed is null or not a valid int, return the default param, ELSE return the parsed value
	 *
	 */
	public static int stringToInt(String value, int defaultValue)
	{
		// No trimming is done, so " 5" is not a valid int and returns the default.
		if( value != null )
		{
			try
			{
				return Integer.parseInt( value);
			} catch( Exception e ) { /* nothing to do */ }
		}   	        
		return defaultValue;
	}

	/**
	 * Reads VALUE.TRUE or VALUE.FALSE on every call, defaulting to "1" and "0".
	 */
	public static String booleanToString( boolean value)
	{
		if( value)
			return StringUtilities.getEString( ApplicationProperties.getProperty("VALUE.TRUE"), "1"); 
		return StringUtilities.getEString( ApplicationProperties.getProperty("VALUE.FALSE"), "0");
	}


	/**
	 * Get the String, IF : if it is null or empty(trim()), the method return "&nbsp;".
	 * @param String
	 * @return If the string passed is empty, return "&nbsp;", ELSE return the string passed
	 *
	 */
	public static String getFString(String value)
	{ return ( ( value == null || value.trim().equals("")) ? "&nbsp;" : value ); }

	public static String getNString(String value)
	{ return ( value == null ? "" : value ); }

	public static String getEString(String value, String defaultValue)
	{
		// Only null or exactly "" falls back; a whitespace-only value is returned as is.
		if( StringUtilities.getNString(value).equals("") )
			return defaultValue ;
		else
			return value;
	}
	/**
	 * Decode the value (null is handled as empty) against ref, given as couples (key, result).
	 * @param String
	 * @return The result of the first couple whose key equals the value, else other
	 *
	 */
	public static String ndecode(String value, String[] ref,String other) throws Exception
	{ return decode(StringUtilities.getNString(value), ref , other ); }

	/**
	 * ref holds pairs {key0, result0, key1, result1, ...}, and an odd length throws. The first key
	 * equal to value wins, and a null key matches only a null value. Example: decode("B",
	 * {"A","1","B","2"}, "x") gives "2". With no match, other is returned.
	 */
	public static String decode(String value, String[] ref,String other) throws Exception
	{
		if (ref == null)
			ref = new String[0];
		if (ref.length % 2 != 0)
			throw new Exception("StringUtilities.decode - Couple values hasn't an even number of values : ["+StringUtilities.arrayToString(ref)+"]");

		for (int i = 0; i < ref.length;)
		{
			if( value != null || ref[i] != null)
			{
				if (value == null)
				{
					i += 2;
					continue;
				}
				if( ref[i] == null || !value.equals( ref[i] ) )
				{
					i += 2;
					continue;
				}
			}
			// Reached only when the key matched; the increment moves to the paired result.
			i++;
			return ref[i];
		}
		return other;
	}

	public static String addPrefix(String value)
	{ return addPrefix( value, " "); }

	public static String addPrefix(String value, String prefix)
	{
		String result = StringUtilities.getNString( value);
		// Empty or null input stays "", and a value already starting with the prefix is not
		// prefixed again.
		if( !result.equals("") && !result.startsWith( prefix ) )
			return prefix + result;
		return result;
	}

	public static String addSuffix(String value)
	{ return addSuffix( value, " "); }

	public static String addSuffix(String value, String suffix)
	{
		String result = StringUtilities.getNString( value);
		if( !result.equals("") && !result.endsWith( suffix ) )
			return result + suffix;
		return result;
	}

	public static String repeat(String value, int nb)
	{ return StringUtilities.repeat( value, nb, "");}

	public static String repeat(String value, int nb, String separator)
	{
		if( value == null) return "";
		StringBuffer result = new StringBuffer("");
		for( int i = 0; i < nb; i++ )
		{
			// The separator goes between copies only. When value is empty, result stays empty, so
			// no separators are written. An nb of 0 or less gives "".
			if( !result.toString().equals(""))
				result.append(separator);
			result.append(value);
		}

		return result.toString();
	}

	/**
	 * Truncate the String to the given size.
	 * @param String
	 * @return If the string passed is null or "null", return an empty string, ELSE the end after size characters (isLeft) or the first size characters
	 *
	 */
	public static String getTString(String value, int size, boolean isLeft)
	{
		// The literal text "null", after trimming, is treated like null and gives "". With isLeft
		// the first size characters are dropped, so "abcdef", 2 gives "cdef"; otherwise it keeps
		// "ab". A value no longer than size is returned whole.
		if ( value != null && !value.trim().equals("null"))
		{
			if ( value.length() > size)
				if( isLeft )
					value = value.substring(size); // on recupere toute la fin
				else
					value = value.substring(0, size); // On recupere le debut
		}
		else
			value = "";

		return value;
	}

	/**
	 * Extract last value when tag field is separate by [.]
	 * 	ex : email.actif come the last is actif -> for html get 'actif' value
	 */
	public static String getStringExtracted(String value, String defaultValue) throws Exception
	{
		try
		{
			if( value == null || value.trim().equals("null")) return "";

			// split drops trailing empty parts, so "email.actif." still gives "actif". A value
			// made only of dots splits to an empty array, and the resulting index exception is
			// logged and rethrown.
			String[] splitted = value.split("\\.");

			return splitted [ splitted.length-1 ];
		}
		catch( Exception x )
		{
			log.debug("<<< getStringExtracted - Exception : "+x.getMessage());
			throw x;
		}
	}
	public static String getStringExtracted(String value) throws Exception 
	{
		try
		{
			if( value == null || value.trim().equals("null")) return "";
			String[] splitted = value.split("\\.");
			return splitted [ splitted.length-1 ];
		}
		catch( Exception x )
		{
			log.debug("<<< getStringExtracted - Exception : "+x.getMessage());
			throw x;
		}
	}
	
	public static String replaceAccent(String value)
	{
		if( StringUtilities.getNString(value).equals("") ) return "";
		String changing = value;
		changing = changing.replaceAll("à", "a").replaceAll("á", "a").replaceAll("â","a").replaceAll("ã","a").replaceAll("ä","a").replaceAll("å","a");
		changing = changing.replaceAll("é", "e").replaceAll("è", "e").replaceAll("ê","e").replaceAll("ë","e").replaceAll("ẽ","e");
		changing = changing.replaceAll("î", "i").replaceAll("ï", "i");
		changing = changing.replaceAll("ô", "o").replaceAll("ö", "o").replaceAll("ò", "o").replaceAll("ó", "o").replaceAll("o\u030A", "o").replaceAll("ō", "o").replaceAll("õ","o");
		changing = changing.replaceAll("û", "u").replaceAll("ù", "u").replaceAll("ú", "u").replaceAll("ů", "u").replaceAll("ũ", "u");
		changing = changing.replaceAll("ç", "c");
		return changing;
	}
	
	public static String normalize(String value)
	{
		String changing = value;
		// æ and œ have no NFD decomposition, so they are spelled out first, or the filter below
		// would delete them. "n°" becomes "nr" before the ° is removed.
		changing = changing.replaceAll("n°", "nr").replaceAll("æ", "ae").replaceAll("Æ", "Ae").replaceAll("œ", "oe").replaceAll("Œ", "Oe");
		String temp = Normalizer.normalize(changing, Normalizer.Form.NFD); 
		// NFD splits accented letters into a base letter plus a combining mark. This filter
		// removes the marks along with every other character outside the list, so "é" becomes "e".
		changing = temp.replaceAll("[^a-zA-Z0-9 \\-_,./()']", "");
		return changing;
	}
	
	/**
	 * Each separator is applied in turn: §, then $, then #. Indexes are 1-based, so params[0]
	 * fills #1#, and a null entry becomes "". Example: "a #1# b" with {"x"} gives "a x b".
	 */
	public static String replaceParametersInExpression( String expression,String [] params)
	{
		expression = replaceParametersInExpression( expression,params, '§');
		expression = replaceParametersInExpression( expression,params, '$');
		expression = replaceParametersInExpression( expression,params, '#');
		return expression;
	}
	public static String replaceParametersInExpression( String expression,String [] params, char separator)
	{
		// A null params leaves the expression unchanged, unlike the HashMap overload.
		if( params != null )
			for( int i = 1; i < (params.length+1);i++)
				expression = expression.replaceAll(Pattern.quote(""+separator+ i+ separator), Matcher.quoteReplacement(StringUtilities.getNString( params[i-1])));
		return expression;
	}
	public static String replaceParametersInExpression( String expression,HashMap<String,String> params)
	{
		return replaceParametersInExpression( expression, params, '#');
	}
	
	public static String replaceParametersInExpression( String expression,HashMap<String,String> params, char separator)
	{
		// A null expression or null map gives "", not null.
		if( expression == null || params == null ) return "";
		
		String replacement;
		for( String key: params.keySet() )
		{
			replacement = params.get(key);
			expression = expression.replaceAll(separator+ key+ separator, Matcher.quoteReplacement(StringUtilities.getNString(replacement)));
		}
		return expression;
	}

	public static String replaceSimpleQuote(String expression)
	{
		// Doubles each single quote, as SQL string literals require: it's becomes it''s.
		expression = expression.replaceAll("'", "''");
		return expression;
	}

	public static String stringArrayToString( String[] array)
	{ return stringArrayToString( array, ",", ""); }

	public static String stringArrayToString( String[] array, String separator)
	{ return stringArrayToString( array, separator, ""); }

	/**
	 * delimitor wraps each element: {"a","b"}, ",", "'" gives 'a','b'. A null array gives "", and
	 * a null element prints as null.
	 */
	public static String stringArrayToString( String[] array, String separator, String delimitor)
	{
		delimitor = StringUtilities.getNString( delimitor);
		if( array == null ) return "";
		StringBuffer liste = new StringBuffer("");
		for(int i =0; i< array.length; i++)
		{
			if( i != 0 ) liste.append(separator);
			liste.append( delimitor ).append( array[i] ).append( delimitor );
		}

		return liste.toString();
	}

	/**
	 * Get the liste of value and return comma separate text :
	 * 	"value1, value2, value3"
	 * @param String[] liste
	 */
	public static String getStringFromList( String[] liste)
	{ return getStringFromList( liste, ","); }

	/**
	 * The separator is always followed by a space: {"a","b"} gives "a, b".
	 */
	public static String getStringFromList( String[] liste, String separator)
	{
		StringBuffer listContent = new StringBuffer("");
		if( liste != null )
		{
			for( int i = 0; i < liste.length; i++)
				listContent.append(i==0 ? "" : separator + " ").append(  liste[i] );
		}
		return listContent.toString();
	}

	public static String ltrim(String value)
	{ return StringUtilities.ltrim( value, ' '); }

	/**
	 * This method suppress the leading padding characters.
	 * @param	String value
	 * @return	The String without left padding (r) "   text" => "text"
	 */
	public static String ltrim(String value, char padding)
	{
		if( StringUtilities.getNString( value).equals("") ) return "";
		// Removes only the given character, not other whitespace. null or "" gives "".
		while (value.length() > 0 && value.charAt(0) == padding)
			value = value.substring(1);
		return value;
	}

	public static String rtrim(String value)
	{ return StringUtilities.rtrim( value, ' '); }

	/**
	 * This method suppress the trailing padding characters.
	 * @param	String value
	 * @return	The String without right padding (r) "text   " => "text"
	 */
	public static String rtrim(String value, char padding)
	{
		if( StringUtilities.getNString(value).equals("")) return "";

		while (value.length() > 0 && value.charAt(value.length() - 1) == padding)
			value = value.substring(0, value.length() - 1);

		return value;
	}

	/**
	 * This method left pad the given string a the desire string length
	 * @param String : The string to pad
	 * @param Integer : The desire string length
	 * @return The String with the path added to the left. ex. : "abc" , 5 => i.e :"  abc"
	 * @throws Exception
	 */
	public static String lpad( String str, int stringLength) throws Exception
	{ return StringUtilities.lpad( str, stringLength, " "); }

	/**
	 * This method left pad the given string a the desire string length
	 * @param String : The string to pad
	 * @param Integer : The desire string length
	 * @param repl : the string pattern for pad. Cannot be null nor empty
	 * @return The String with the path given in the second param added to the left. ex. : "abc" , 5, "1234" => i.e :"12abc"
	 * @throws Exception
	 */
	public static String lpad( String str, int stringLength, String pattern) throws Exception
	{
		String strPad = StringUtilities.padComplete( str, stringLength, pattern);
		return strPad + str;
	}

	/**
	 * This method right pad the given string a the desire string length
	 * @param String : The string to pad
	 * @param Integer : The desire string length
	 * @return The String with the path added to the right. ex. : "abc" , 5 => i.e :"abc  "
	 * @throws Exception
	 */
	public static String rpad( String str, int stringLength) throws Exception
	{ return StringUtilities.rpad( str, stringLength, " "); }

	/**
	 * This method right pad the given string a the desire string length
	 * @param String : The string to pad
	 * @param Integer : The desire string length
	 * @param repl : the string pattern for pad. Cannot be null nor empty
	 * @return The String with the path given in the second param added to the right. ex. : "abc" , 5, "1234" => i.e :"abc12"
	 * @throws Exception
	 */
	public static String rpad( String str, int stringLength, String pattern) throws Exception
	{ 
		String strPad = StringUtilities.padComplete( str, stringLength, pattern);
		return str + strPad;
	}


	/**
	 * This method pad the given string a the desire string length
	 * @param String : The string to pad
	 * @param Integer : The desire string length
	 * @param repl : the string pattern for pad
	 * @return The String with the path given in the second param added to the left or right. ex. : "abc" , 5, "1234" => i.e :"12abc"
	 * @throws Exception
	 */
	protected static String padComplete( String str, int stringLength, String pattern) throws Exception
	{ 
		// The pattern repeats cyclically until str plus the pad reach stringLength: "abc", 5,
		// "1234" gives "12". When str is already that long, the pad is "".
		String strPad=""; 
		if( pattern == null || pattern.length() == 0)
			throw new Exception ("Third parameter [repl] cannot be null nor empty");

		while(strPad.length() < stringLength-str.length())
		{ 
			for(int i=0 ;i<pattern.length() && strPad.length() < stringLength-str.length(); i++ )
				strPad=strPad+pattern.charAt(i);
		}  
		return strPad;
	}

	/**
	 * This method return the given array as a string. ex {A,B,C} ==> A, B, C
	 * @param String[] values
	 * @return String
	 */
	public static String arrayToString(String[] values)
	{
		StringBuffer properties = new StringBuffer("");
		for(int i =0; i< values.length ; i++)
			properties.append(i==0 ? "" : ", ").append("").append(values[i]).append("");
		return properties.toString();
	}


	/**
	 * This method cuts the value in sub-strings of the given size.
	 * ex value is  abcdef, size=2 => ab, cd, ef..
	 * @param value
	 * @param size
	 * @return String
	 */
	public static String[] stringToArray(String value, int size)
	{
		int nbRecord = Math.round( (value.length() - 1) / size );
		String[] tabResult = new String[ nbRecord +1 ];
		String tmpValue = value;
		int i =0;
		while( tmpValue.length() > size )
		{
			tabResult[i] = tmpValue.substring(0,size);
			tmpValue = tmpValue.substring(size,tmpValue.length());
			i++;
		}
		tabResult[nbRecord]=tmpValue;
		return tabResult;
	}

	/**
	 * Replace the block going from the last startBlock before posRef to the end of the next endBlock by newBlock
	 *
	 * @param content
	 * @param startBlock
	 * @param endBlock
	 * @param newBlock
	 * @param posRef
	 */
	public static BlockTreated replaceBlock( String content, String startBlock, String endBlock, String newBlock, int posRef  )
	{
		// start is the last startBlock before posRef, and end is just past the first endBlock at
		// or after posRef. Example: "x<a>y</a>z" with "<a>", "</a>" and posRef 5 gives start 1,
		// end 9 and content "x" + newBlock + "z". start and end refer to the content before
		// replacement.
		int start = content.substring( 0, posRef).lastIndexOf( startBlock );
		int end = content.indexOf( endBlock, posRef) + endBlock.length();
		content = StringUtilities.replaceBlock( content, newBlock, start, end);
		return new BlockTreated( content, start, end);
	}

	public static String replaceBlock( String content, String newBlock, int startRef, int endRef  )
	{ return content.substring( 0, startRef) + newBlock + content.substring( endRef); }
	
	public static double stringDoubleToValue( String value, int decimal)
	{
		// Any failure, including blank or non-numeric input, yields 0.
		try
		{ return Double.parseDouble(StringUtilities.numberToString( value, decimal)); }
		catch( Throwable p ){ return 0; } 
	}
	
	public static String stringDoubleToStringValue( String value, int decimal)
	{ return StringUtilities.numberToString( value, decimal); }
	
	public static String numberToString( String value, int decimal)
	{
		if( StringUtilities.getNString( value).equals("") ) return "";
		// BigDecimal rejects surrounding whitespace and non-numeric text with
		// NumberFormatException, which this overload passes to the caller.
		BigDecimal bd =  new BigDecimal(value);
		return StringUtilities.numberToString( bd, decimal);
	}
	
	public static String numberToString( double percentage, int decimal)
	{
		// new BigDecimal(double) keeps the exact binary value, so 2.675 is stored slightly below
		// 2.675 and rounds to "2.67" with two decimals, not "2.68".
		BigDecimal bd = new BigDecimal( percentage );
		String eligible = StringUtilities.numberToString( bd, decimal);
		if( eligible.indexOf(".") > 0 ) 
		{
			eligible = StringUtilities.rtrim( eligible, '0');
			eligible = StringUtilities.rtrim( eligible, '.');
		}
		return eligible;
	}
	
	public static String numberToString( BigDecimal percentage, int decimal)
	{
		BigDecimal bd = percentage;
		String eligible = bd.setScale(decimal,BigDecimal.ROUND_HALF_UP).toString();
		
		// Trailing zeros are stripped only when a '.' is present, so whole numbers keep theirs.
		// "100" stays "100", while "2.50" becomes "2.5" and "3.00" becomes "3".
		if( eligible.indexOf(".") > 0 ) 
		{
			eligible = StringUtilities.rtrim( eligible, '0');
			eligible = StringUtilities.rtrim( eligible, '.');
		}
		return eligible;
	}
	public static String numberToString( Double doubleToStrings)
	{
		if( doubleToStrings == null ) return "";
		return numberToString( doubleToStrings.doubleValue());
	}
	
	/**
	 * Uses Double's own text form, so 2.0 gives "2" and 1.50 gives "1.5".
	 */
	public static String numberToString( double percentage)
	{
		String eligible = ""+percentage;
		if( eligible.indexOf(".") > 0 && eligible.indexOf("E") < 0 ) 
		{
			eligible = StringUtilities.rtrim( eligible, '0');
			eligible = StringUtilities.rtrim( eligible, '.');
		}
		return eligible;
	}
	
	public static double round_To_X_Decimal(double number, int decimal)
	{
		double factor = Math.pow(10,decimal); 
		// Example: 3.14159 with 2 decimals gives round(314.159) / 100 = 3.14.
		return Math.round(number * factor) / factor; 
	}
	
	/**
	 * Get the text from the beginning
	 * @param value : the entiere text
	 * @param size : the number of car needed
	 * @param withTrailing : "..."
	 */
	public static String getFirstCharacters( String value, int size, boolean withTrailing )
	{
		String tofit = StringUtilities.getNString( value);
		if( tofit.equals("") ) return "";
		String trailing = withTrailing ? "..." : "";
		
		int numberCar = Math.max( size, 0);
		// Text exactly size long is still cut and gets the trailing "...": "abc", 3, true gives
		// "abc...". A negative size acts as 0, giving "" or "...".
		if (value.length() < numberCar ) return value;
		
		value = value.substring(0, numberCar);
		value = value+trailing;
		return value;
	}
	
	/** Separation de la liste en un tableau, la liste etant separee par un separateur simple*/
	public static String[] parseString(String list)
	{ return toStringArray( ListUtil.parseString(list)); }

	/**
	 * This method splits the list on the given separator into an array
	 * @param liste
	 * @param separator
	 */
	public static String[] parseString(String list,  String separator)
	{ return toStringArray(ListUtil.parseString(list, separator)); }

	public static String[] toStringArray(List list)
	{
		list = ListUtil.getNList( list );
		String[] result = new String[list.size()];
		// Every element must be a String; any other type throws ClassCastException.
		for(int i=0; i< list.size(); i++ ) result[i] = (String)list.get(i);
		return result;
	}

	/**
	 * Scans a fixed snapshot of the buffer, so replacement text is never searched again. offset
	 * converts snapshot positions into positions in the already edited buffer. Example: "aXbXc"
	 * with "X" replaced by "YY": the first hit at 1 gives "aYYbXc" and offset 1, so the second hit
	 * at snapshot index 3 is replaced at buffer index 4. Returns the number of replacements.
	 */
	public static int replace(StringBuffer sb, String toReplace, String replacement) 
	{
        int index = -1;
        int nbReplacement = 0;
        int offset = 0; // shift of positions in sb due to previous replacements
        int lastindex = 0;
        String tmpStr = sb.toString();
        while ((index = tmpStr.indexOf(toReplace, lastindex)) >= 0) 
        {
            sb.replace(index+offset, index + toReplace.length() +offset, replacement);
            offset = offset + (replacement.length() - toReplace.length());
            lastindex = index + toReplace.length();
            nbReplacement++;
        }
        return nbReplacement;
    }
	
	public static String urlEncode( String stringEncoded)
	{
		try
		{
			// Double quotes become single quotes before ISO-8859-1 encoding. A null input fails
			// inside the try and gives "[null]_not_url_encoded".
			stringEncoded= stringEncoded.replaceAll("\"", "'");
			return URLEncoder.encode( stringEncoded, "iso-8859-1" );
		} catch (Exception e)
		{
			return "["+ stringEncoded +"]_not_url_encoded"; } 
	}
	
	public static boolean hasInvalidChar(String validated)
	{
		int i = 0;
		boolean existed = false;
		// Stops at the first excluded character found.
		while( i < charExcluded.length && existed == false)
		{
			if( (validated.indexOf(charExcluded[i]) != -1 ))
				existed = true;
			else
				existed = false;
			i++;
		}
		return existed;
	}

	public String replaceSpecialChar(String value)
	{
		if ( value == null)
			return null;
		
		return value.replaceAll("’","'").replaceAll("`","'").replaceAll("œ","oe").replaceAll("™","TM").replaceAll("Œ","Oe").replaceAll("–", "-").replaceAll("★", "*");
		
	}

	public static boolean findIn( String[] listToLoop, String search)
	{ return findIn( listToLoop, search, true); }

	public static boolean findIn( String[] listToLoop, String search, boolean isSensistive)
	{ return StringUtilities.findPosition(  listToLoop, search, isSensistive) != -1; }

	public static int findPosition( String[] listToLoop, String search)
	{ return StringUtilities.findPosition(  listToLoop, search, true); }

	public static int findPosition( String[] listToLoop, String search, boolean isSensitive)
	{
		if( listToLoop == null) return -1;
		for( int i = 0; i < listToLoop.length; i++)
		{
			// A null entry compares as "", so searching for "" matches it. A null search never
			// matches.
			if( (isSensitive && StringUtilities.getNString( listToLoop[i]).equals(search))
					|| (!isSensitive && StringUtilities.getNString( listToLoop[i]).equalsIgnoreCase(search)) )
				return i;
		}
		return -1;
	}

public static String formatNumber( String typeFormat /*energie..*/, String format /* NATUREL, COMMERCIAL...*/, String value, int decimals) 
{
	try
	{
		if( getNString(value).equals("") ) return "";
		// The pattern comes from property FORMAT.<typeFormat>.<format>, and "-" returns the value
		// untouched.
		String formatting = getNString(ApplicationProperties.getProperty("FORMAT."+typeFormat+"."+format));
		if( formatting.equals("-") ) return value;
		if( formatting.equals("") )
		{
			// Default example: decimals 2 and decimalFormatType '0' give "#,##0.00". With ',' as
			// decimal and ' ' as grouping separator, 1234.5 prints "1 234,50". The pattern always
			// uses ',' and '.'; the symbols only change the output.
			formatting = "#,##0";
			formatting += decimals > 0 ? "."+ repeat(decimalFormatType +"", decimals ) : "";
		}
		double number = Double.parseDouble(value);
		
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator( decimalSeparator );
		symbols.setGroupingSeparator( groupingSeparator );
		
		DecimalFormat myFormatter = new DecimalFormat( formatting, symbols); 
		// Forces groups of three even if a configured pattern sets another size.
		myFormatter.setGroupingSize(3);
		return myFormatter.format(number);
	}
	catch (Error e)
	{
		// Any failure, including a non-numeric value, returns the value as given.
		Log.error("StringUtilities.formatNumber("+value+") - ERROR : ["+e.getCause()+"] caused by ["+e.getMessage()+"]");
		return value;
	}
	catch (Exception e)
	{
		Log.error("StringUtilities.formatNumber("+value+") - EXCEPTION : ["+e.getCause()+"] caused by ["+e.getMessage()+"]");
		return value;
	}
	finally
	{}
	
}

	/**
	 * Capitalize the String : first character upper case, the rest lower case.
	 * @param String
	 * @return If the string passed is null or empty, return it unchanged
	 *
	 */
	public static String getFCUString(String value)
	{ return ( ( getNString(value).length() > 0 ) ? value.substring(0, 1).toUpperCase() + value.substring(1).toLowerCase() : value ); }

public static String extractName( String file)
{
	try
	{
		int index;
		
		// Strips the platform separator, then both '/' and '\', so paths written on either system
		// reduce to the name: "C:\dir\a.txt" gives "a.txt". A null file is logged and returned as
		// null.
		index = file.lastIndexOf(File.separator);
		if( index != -1 ) file = file.substring(index+1);
		
		index = file.lastIndexOf("/");
		if( index != -1 ) file = file.substring(index+1);
		
		index = file.lastIndexOf("\\");
		if( index != -1 ) file = file.substring(index+1);
		
		return file;
	} catch ( Exception e)
	{ Log.error("<<<<<< StringUtilities.extractName["+file+"] - EXCEPTION : '"+e.getMessage()+"'"); }
	return file;
}

	public static String keysToString( Map mapping)
	{ return keysToString( mapping, ";"); }

	public static String keysToString( Map mapping, String separator)
	{
		String keys = "";
		// Keys must be Strings, and their order follows the map's iteration order.
		for( Object keyO: mapping.keySet() )
		{
			String key = (String)keyO;
			if( !keys.equals("")) keys += separator;
			keys += key;
		}
		
		return keys;
	}

	public static String getNString(String value, String defaultR)
	{ return ( value == null ? defaultR : value ); }
}
