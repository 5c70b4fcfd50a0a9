package org.project.trunks.utilities;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DateUtil {

	public static final String _defaultFormat = "dd/MM/yyyy";
	/**
	 * These formatters are shared by every caller; stringToDate, stringToSqlDate and
	 * stringToCompleteDate call setLenient(false) on them, which changes them for all later users.
	 */
	public static final SimpleDateFormat formatter = new SimpleDateFormat(_defaultFormat);
	public static final SimpleDateFormat completeFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	public static final SimpleDateFormat completeFormatter_ss = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	public static final SimpleDateFormat completeFormatter_ssSS = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss,SSS");
	public static final SimpleDateFormat jsonFormatter = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat jsonCompleteFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
	public static final SimpleDateFormat utcCompleteFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

	public static final String frenchMonthes[] = new String[] { "Janvier", "Février", "Mars", "Avril", "Mai", "Juin", "Juillet", "Août", "Septembre",
			"Octobre", "Novembre", "Décembre" };
	public static final String frenchMonthesC[] = new String[] { "Jan", "Fév", "Mar", "Avr", "Mai", "Juin", "Juil", "Août", "Sept", "Oct", "Nov", "Déc" };

	protected static DateUtil _dateUtil = null;
	private static final Log log = LogFactory.getLog(DateUtil.class);

	private String codeLang = "FR";

	public final String[] englishMonthes = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October",
			"November", "December" };
	public final String[] englishMonthesC = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	public DateUtil() {
	}

	public DateUtil(String codeLang) {
		// A null language keeps the default "FR".
		this.codeLang = codeLang != null ? codeLang : this.codeLang;

	}

	/**
	 * Returns an instance of {@link DateUtil}
	 * 
	 * @return
	 */
	public static DateUtil getInstance() {
		// Lazily creates one shared instance with the default "FR" language.
		if (_dateUtil == null) {
			_dateUtil = new DateUtil();
		}
		return _dateUtil;
	}

	/**
	 * Indicates if the parameter value is a valid date in the default format
	 * 
	 * @param value
	 * @return true if the parameter is a representation of a date, else false
	 */
	public static boolean isValidDate(String value) {
		return isValidDate(value, _defaultFormat);
	}

	/**
	 * Indicates if the parameter value is a valid date in the given format
	 * 
	 * @param value
	 * @param format
	 * @return true if the parameter is a representation of a date, else false
	 */
	public static boolean isValidDate(String value, String format) {
		boolean ok = false;
		try {
			// The formatter is strict, so out-of-range fields such as day 32 are rejected. The
			// whole value must be consumed by the parse.
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			formatter.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			ok = formatter.parse(value, pos) != null && pos.getIndex() == value.length();
		} catch (Throwable t) {
			ok = false;
		}
		return ok;
	}

	/**
	 * Returns the current time as String
	 * 
	 * @return the current time as String
	 */
	public String getUniqueTime() {
		Long t1 = getLUniqueTime();
		return t1 + "";
	}

	/**
	 * Returns the current time as long
	 * 
	 * @return the current time as long
	 */
	public long getLUniqueTime() {
		// Busy-waits until the clock moves past the captured millisecond. Two calls on one thread
		// therefore never return the same value. An interrupt is logged and the wait continues.
		long l = System.currentTimeMillis();
		while (l == System.currentTimeMillis()) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				log.error("DateUtil.getLUniqueTime : " + e.getMessage());
			}
		}
		return l;
	}

	/**
	 * Converts the parameter value to a date in the default format
	 * 
	 * @param value
	 * @return a date if the parameter is a valid date, else null
	 */
	public static Date stringToDate(String value) {
		Date date = null;
		try {
			synchronized (formatter) {
				formatter.setLenient(false);
				// A null or malformed value ends in the caught exception and yields null.
				date = formatter.parse(value);
			}
		} catch (Exception e) {

		}
		return date;
	}

	/**
	 * Converts the String parameter value to a date
	 * 
	 * @param value
	 * @return a date
	 */
	public static Date stringToDate(String value, String format) throws ParseException {
		SimpleDateFormat _formatter = new SimpleDateFormat(format);
		_formatter.setLenient(false);
		return _formatter.parse(value);
	}

	public static java.sql.Date stringToSqlDate(String value) {
		java.sql.Date sDate = null;
		try {
			Date date;
			synchronized (formatter) {
				formatter.setLenient(false);
				date = formatter.parse(value);
			}
			sDate = new java.sql.Date(date.getTime());
		} catch (Exception e) {

		}
		return sDate;
	}

	public static java.sql.Date stringToSqlDate(String value, SimpleDateFormat formatter) {
		java.sql.Date sDate = null;
		try {
			// Rejects values whose length differs from the pattern's before parsing, e.g. an
			// 8-character value against the 10-character "dd/MM/yyyy".
			if (value.length() != formatter.toPattern().length()) {
				return null;
			}
			Date date;
			synchronized (formatter) {
				formatter.setLenient(false);
				date = formatter.parse(value);
			}
			sDate = new java.sql.Date(date.getTime());
		} catch (Exception e) {

		}
		return sDate;
	}

	public static java.sql.Timestamp stringToSqlTimestamp(String value, String format) {
		java.sql.Timestamp sDate = null;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			formatter.setLenient(false);
			Date date = formatter.parse(value);
			sDate = new java.sql.Timestamp(date.getTime());
		} catch (Exception e) {
			sDate = null;
		}
		return sDate;
	}

	public static String sqlDateToString(java.sql.Date date) {
		String sDate = null;
		try {
			sDate = dateToString(new Date(date.getTime()));
		} catch (Exception e) {

		}
		return sDate;
	}

	public static String sqlDateToString(Timestamp timestamp) {
		String sDate = null;
		try {
			Date d = new Date(timestamp.getTime());
			sDate = dateToString(d);
		} catch (Exception e) {

		}
		return sDate;
	}

	public static Date sqlDateToDate(java.sql.Date date) {
		if (date == null) {
			return null;
		}
		Date d = null;
		try {
			d = new Date(date.getTime());
		} catch (Exception e) {

		}
		return d;
	}

	/**
	 * Converts the parameter value to a date in the completeFormatter format
	 * 
	 * @param value
	 * @return a date if the parameter is a valid date, else null
	 */
	public static Date stringToCompleteDate(String value) {
		Date date = null;
		try {
			// Blank input returns null without touching the shared formatter.
			if (value == null || value.trim().equals("")) {
				return null;
			}
			synchronized (completeFormatter) {
				completeFormatter.setLenient(false);
				date = completeFormatter.parse(value);
			}
		} catch (Exception e) {

		}
		return date;
	}

	/**
	 * Returns the current time formatted with the given format
	 * 
	 * @return the current time as String
	 */
	public static String currentTimeToString(SimpleDateFormat format) {
		synchronized (format) {
			return format.format(new Date());
		}
	}

	/**
	 * Returns the parameter date as a {@link GregorianCalendar}
	 * 
	 * @param date
	 * @return the {@link Calendar} equivalent of the date parameter
	 */
	public static GregorianCalendar dateToCalendar(Date date) {
		GregorianCalendar gc;
		try {
			// setTime on a null date throws, and the catch then falls back to the current time.
			gc = new GregorianCalendar();
			gc.setTime(date);
		} catch (Exception e) {
			gc = new GregorianCalendar();
		}
		return gc;
	}

	public static GregorianCalendar dateToCalendar(java.sql.Date date) {
		GregorianCalendar gc;
		try {
			gc = new GregorianCalendar();
			gc.setTime(date);
		} catch (Exception e) {
			gc = new GregorianCalendar();
		}
		return gc;
	}

	/**
	 * Converts the parameter date to a {@link Calendar} equivalent
	 * 
	 * @param date
	 * @return a {@link Calendar}
	 */
	public static Calendar stringToCalendar(String date) {
		// Expects the dd/MM/yyyy layout by position: chars 0-1 are the day, 3-4 the month, 6
		// onward the year. Separators are not checked. Short or non-numeric input throws, and
		// out-of-range values roll over in the lenient calendar.
		int j = Integer.parseInt(date.substring(0, 2));
		int m = Integer.parseInt(date.substring(3, 5));
		int a = Integer.parseInt(date.substring(6));
		// Calendar months are 0-based, so month text "03" becomes index 2.
		return new GregorianCalendar(a, m - 1, j);
	}

	/**
	 * Returns the numeric value of the weekday for the parameter c
	 * 
	 * @param c
	 *            the {@link Calendar} value
	 * @return the weekday id
	 */
	public static int getWeekDay(Calendar c) {
		// Renumbers to Monday=1 ... Sunday=7; Calendar's Sunday (1) becomes 0 and then 7.
		int i = c.get(Calendar.DAY_OF_WEEK) - 1;
		i = i == 0 ? 7 : i;
		return i;
	}

	/**
	 * Converts the parameter value to a String date in the default format
	 * 
	 * @return a String date
	 */
	public static String dateToString(Date value) {
		String iDate;
		try {
			if (value == null) {
				return "";
			}
			synchronized (formatter) {
				iDate = formatter.format(value);
			}
		} catch (Exception e) {
			// On a formatting failure the pattern text itself is returned, not an empty string.
			iDate = _defaultFormat;
		}
		return iDate;
	}

	/**
	 * Converts the parameter value to a String date in the specified format
	 * 
	 * @return a String date
	 */
	public static String timestampToString(Timestamp value, String format) {
		String sDate = "";
		try {
			if (value == null) {
				return "";
			}
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			sDate = formatter.format(new Date(value.getTime()));
		} catch (Exception e) {

		}
		return sDate;
	}

	/**
	 * Converts the parameter value to a string in the completeFormatter format
	 * 
	 * @return a String in the completeFormatter format
	 */
	public static String completeDateToString(Date value) {
		String cDate;
		try {
			if (value == null) {
				return "";
			}
			synchronized (completeFormatter) {
				cDate = completeFormatter.format(value);
			}
		} catch (Exception e) {
			// On a formatting failure the pattern text itself is returned.
			cDate = completeFormatter.toPattern();
		}
		return cDate;
	}

	/**
	 * Verify that an hour value in string is in the good format
	 * 
	 * @param value
	 * @return true if well formed, else false
	 */
	public static boolean verifyHour(String value) {
		boolean res = false;
		try {
			StringTokenizer st = new StringTokenizer(value == null ? "" : value, ":");
			// Only the first two tokens are read, so "12:30:45" is accepted.
			int hours = new Integer(st.nextToken()).intValue();
			int minutes = new Integer(st.nextToken()).intValue();
			// Bounds are inclusive, so 24 hours and 60 minutes pass.
			if ((hours >= 0 && hours <= 24) && (minutes >= 0 && minutes <= 60)) {
				res = true;
			}
		} catch (Exception e) {
			res = false;
		}
		return res;
	}

	public static Date maxDate(Date d1, Date d2) {
		// A null date counts as epoch 0. On a tie, d2 is returned.
		long t1 = (d1 != null ? d1.getTime() : 0);
		long t2 = (d2 != null ? d2.getTime() : 0);
		if (t1 > t2) {
			return d1;
		} else {
			return d2;
		}
	}

	/**
	 * Compare two hour
	 * 
	 * @param value1
	 * @param value2
	 * @return 0 if value1 = value2, 1 if value1 < value2, -1 if value1 > value2,
	 *         -2 if error
	 */
	public static int compareHours(String value1, String value2) {
		// The sign is reversed from compareTo: 1 means value1 is earlier, e.g. "09:15" vs "10:00"
		// gives 1. A null value ranks after a non-null one.
		if (value1 == null && value2 == null) {
			return 0;
		} else if (value1 == null) {
			return 1;
		} else if (value2 == null) {
			return -1;
		}
		int res = 0;
		try {
			if (value1.equals(value2)) {
				return 0;
			}

			StringTokenizer st = new StringTokenizer(value1, ":");
			int hours1 = new Integer(st.nextToken()).intValue();
			int minutes1 = new Integer(st.nextToken()).intValue();

			st = new StringTokenizer(value2, ":");
			int hours2 = new Integer(st.nextToken()).intValue();
			int minutes2 = new Integer(st.nextToken()).intValue();

			if (hours1 > hours2) {
				res = -1;
			} else if (hours1 < hours2) {
				res = 1;
			} else if (hours1 == hours2) {
				// Arguments are swapped to keep the reversed convention when the hours are equal.
				res = Integer.compare(minutes2, minutes1);
			}
		} catch (Exception e) {
			res = -2;
		}
		return res;
	}

	/**
	 * Compares a date with the current date
	 * 
	 * @param date
	 * @return a negative value if the date is before now, 0 if equal, a
	 *         positive value if after
	 */
	public static int isOverdue(Date date) {
		// Throws on a null date.
		return date.compareTo(new Date());
	}

	/**
	 * Indicates if a day is fall within the parameter value - aValue
	 * 
	 * @param aDate
	 * @param aValue
	 * @return true if aDate is after the current date plus aValue days, else
	 *         false
	 */
	public static boolean isWithinTimeSpan(Calendar aDate, int aValue) {
		GregorianCalendar currentCal = new GregorianCalendar();
		currentCal.add(GregorianCalendar.DATE, aValue);
		// True only when aDate lies strictly after now plus aValue days.
		return isOverdue(currentCal, aDate) > 0 ? true : false;
	}

	/**
	 * Compares two calendars
	 * 
	 * @param calDate
	 * @param aDate
	 * @return -1 if calDate is after aDate, 1 if before, 0 if equal
	 */
	protected static int isOverdue(Calendar calDate, Calendar aDate) {
		// The sign is reversed from compareTo: -1 when calDate is later.
		if (calDate.after(aDate)) {
			return -1;
		}
		if (calDate.before(aDate)) {
			return 1;
		}
		return 0;
	}

	/**
	 * @return the today date
	 */
	public static String getSysdate() {
		GregorianCalendar c = new GregorianCalendar();
		return dateToString(c.getTime());
	}

	/**
	 * @return the today Universal Time Coordinated date
	 */
	public static String getUTCSysdate() {
		// Uses the UTC calendar day, which can differ from getSysdate near midnight in the default
		// zone.
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern(DateUtil.formatter.toPattern());
		String formattedDtm = formatter.format(OffsetDateTime.now(ZoneOffset.UTC));
		return formattedDtm;
	}

	/**
	 * Get the date in X days
	 * 
	 * @param valueDate
	 * @param IX
	 * @return the date in X days in the form of a string
	 */
	public static String getDateIn_X_Days(String valueDate, int IX) {
		GregorianCalendar dc = (GregorianCalendar) stringToCalendar(valueDate);
		dc.add(Calendar.DATE, IX);
		return dateToString(dc.getTime());
	}

	/**
	 * Compare two dates taking into account null values. If both are not null
	 * then return old.compareTo(new)
	 * 
	 * @param _old
	 * @param _new
	 * @return
	 */
	public static int compareDateNullLast(Date _old, Date _new) {
		if (_old == null && _new == null) {
			return 0;
		} else if (_old == null) {
			return 1;
		} else if (_new == null) {
			return -1;
		}
		// Ascending order with nulls last.
		return Long.compare(_old.getTime(), _new.getTime());
	}

	/**
	 * Compare two dates taking into account null values. If both are not null
	 * then return new.compareTo(old)
	 * 
	 * @param _old
	 * @param _new
	 * @return
	 */
	public static int compareDateNewBeforeNullLast(Date _old, Date _new) {
		if (_old == null && _new == null) {
			return 0;
		} else if (_old == null) {
			return 1;
		} else if (_new == null) {
			return -1;
		}
		// Descending order (newest first) with nulls still last.
		return Long.compare(_new.getTime(), _old.getTime());
	}

	/**
	 * Get the formatted date for display
	 * 
	 * @param date
	 * @param formatFrench
	 * @return
	 */
	public String getFormattedDate(String date, String formatFrench) {
		return getFormattedDate((GregorianCalendar) stringToCalendar(date));
	}

	/**
	 * Get the formatted date for display
	 * 
	 * @param date
	 * @return
	 */
	public String getFormattedDate(java.sql.Date date) {
		return getFormattedDate(dateToCalendar(date));
	}

	/**
	 * Get the formatted date for display
	 * 
	 * @param d
	 * @return
	 */
	public String getFormattedDate(Date d) {
		return getFormattedDate(dateToCalendar(d));
	}

	/**
	 * Get the formatted date for display
	 * 
	 * @param date
	 * @return
	 */
	public String getFormattedDate(GregorianCalendar date) {
		int month = date.get(GregorianCalendar.MONTH);
		int year = date.get(GregorianCalendar.YEAR);
		String sMonth = "";
		// Only "EN" selects English abbreviations; any other code gives French. February is "Feb-"
		// or "Fév-" plus the year.
		if (codeLang.equals("EN")) {
			sMonth = englishMonthesC[month];
		} else {
			sMonth = frenchMonthesC[month];
		}
		return sMonth + "-" + year;
	}

	/**
	 * Get the first day of week as date of the parameter {@link Calendar}
	 * (MONDAY)
	 * 
	 * @param cal
	 * @return
	 */
	public static String getFirstDayOfWeek(Calendar cal) {
		// Works on a clone so the caller's calendar is unchanged. The walk back takes at most six
		// steps.
		Calendar c = (Calendar) cal.clone();
		while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			c.add(Calendar.DATE, -1);
		}
		return dateToString(c.getTime());
	}

	/**
	 * Get the first day of week as date of the parameter {@link Calendar}
	 * (MONDAY)
	 * 
	 * @param cal
	 * @return
	 */
	public static String getFirstDayOfWeekInMonth(Calendar cal, int monthRef, int yearRef) {
		Calendar c = (Calendar) cal.clone();
		int monthDate = c.get(Calendar.MONTH);
		int yearDate = c.get(Calendar.YEAR);
		// monthRef is 1-based while Calendar.MONTH is 0-based, hence the -1.
		if (monthDate == monthRef - 1 && yearDate == yearRef) {
			while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
				// Stops at the first of the month, so a month not starting on Monday yields day 1
				// instead of the previous month's Monday.
				if (c.get(Calendar.DAY_OF_MONTH) != 1) {
					c.add(Calendar.DATE, -1);
				} else {
					break;
				}
			}
		} else {
			// When cal is outside the reference month, the result is the first day of the month
			// after cal's month.
			c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
			c.add(Calendar.DATE, 1);
		}
		return dateToString(c.getTime());
	}

	/**
	 * Converts GMT to Local date
	 * 
	 * @param date
	 * @return
	 */
	public static long convertGMT_to_localeDate(long date) {
		Date jDate = new Date(date);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date gmtDate = new Date(jDate.getTime());
		// Adds the default zone's offset at that instant to the millisecond value; a +1h zone adds
		// 3,600,000 ms.
		return new Date(gmtDate.getTime() + TimeZone.getDefault().getOffset(jDate.getTime())).getTime();
	}

	/**
	 * Converts GMT to Local date
	 * 
	 * @param date
	 * @return
	 */
	public static Date convertGMT_to_localeDate(Date date) {
		return new Date(DateUtil.convertGMT_to_localeDate(date.getTime()));
	}

	/**
	 * String to CET date
	 * 
	 * @param srcDateTime
	 * @return
	 */
	public static LocalDateTime getCETDateTime(String srcDateTime) throws Exception {
		// Null or empty input returns null.
		if (StringUtilities.getNString(srcDateTime).equals("")) {
			return null;
		}
		return getZonedDateTime(srcDateTime, ZoneId.of("Europe/Brussels"));
	}

	/**
	 * String to zone date
	 * 
	 * @param srcDateTime
	 * @param zoneID
	 * @return
	 */
	public static LocalDateTime getZonedDateTime(String srcDateTime, ZoneId zoneID) throws Exception {
		if (StringUtilities.getNString(srcDateTime).equals("")) {
			return null;
		}
		SimpleDateFormat sdf = null;
		// The pattern is picked by length: 10, 16 or 19 characters, and anything else is parsed
		// with milliseconds.
		if (srcDateTime.length() == "yyyy-MM-dd".length()) {
			sdf = new SimpleDateFormat("yyyy-MM-dd");
		} else if (srcDateTime.length() == "yyyy-MM-dd HH:mm".length()) {
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		} else if (srcDateTime.length() == "yyyy-MM-dd HH:mm:ss".length()) {
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		} else {
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		}
		// Parsed in the JVM default zone.
		Date date = sdf.parse(srcDateTime);
		// Reformatted in the default zone with a literal Z and read back as UTC, so the wall-clock
		// fields are taken as UTC; "10:00" comes out as 11:00 when zoneID is one hour ahead.
		Instant instant = Instant.parse(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(date));
		ZonedDateTime zonedDateTime = ZonedDateTime.ofInstant(instant, zoneID);
		return zonedDateTime.toLocalDateTime();
	}

	public static boolean hasTime(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Read in the default time zone. Milliseconds are not checked, and a null date throws.
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		return hour != 0 || minute != 0 || second != 0;
	}
}
