/*
 * Parses the lexical forms of the XML Schema and OData date and time types into year, month, day,
 * hour, minute, second and timezone fields, then turns them back into text and compares them.
 * setCanonicalValue picks a pattern by type and passes the captured groups to setDate, setTime and
 * parseTimezone, which check ranges and throw through invalid(). A time of 24:00:00 is then moved
 * to 00:00:00 on the next day. instant() reduces the fields to seconds since the epoch in UTC, and
 * both compareValue and hashCode work from that number.
 */
package com.wm.lang.schema.datatypev2.cv.gc;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.Year;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A value of a date or time type: dateTime, time, date, gYearMonth, gYear, gMonthDay, gDay, gMonth
 * and the OData DateTime and DateTimeOffset types. It keeps the fields its type has and an
 * optional timezone. Values of the same type are ordered on the time line; a value without a
 * timezone is only ordered against one with a timezone when they are more than 14 hours apart.
 */
public class CalendarValue extends CanonicalValue
{
	/**
	 * A year is an optional minus sign followed by either exactly four digits or five or more
	 * digits with no leading zero, so "0005" and "12345" match but "01234" does not.
	 */
	private static final String YEAR = "(-?(?:[1-9]\\d{4,}|\\d{4}))";
	/**
	 * The offset is captured as one optional group, and parseTimezone reads its hours and minutes
	 * at fixed character positions.
	 */
	private static final String TZ = "(Z|[+-]\\d{2}:\\d{2})?";
	private static final String TIME = "(\\d{2}):(\\d{2}):(\\d{2}(?:\\.\\d+)?)";

	private static final Pattern DATETIME = Pattern.compile(YEAR + "-(\\d{2})-(\\d{2})T" + TIME + TZ);
	/**
	 * Seconds are optional in the OData form; when their group is null, "00" is passed in their
	 * place.
	 */
	private static final Pattern EDM_DATETIME = Pattern.compile(YEAR + "-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2})(?::(\\d{2}(?:\\.\\d+)?))?" + TZ);
	private static final Pattern TIME_ONLY = Pattern.compile(TIME + TZ);
	private static final Pattern DATE = Pattern.compile(YEAR + "-(\\d{2})-(\\d{2})" + TZ);
	private static final Pattern GYEARMONTH = Pattern.compile(YEAR + "-(\\d{2})" + TZ);
	private static final Pattern GYEAR = Pattern.compile(YEAR + TZ);
	private static final Pattern GMONTHDAY = Pattern.compile("--(\\d{2})-(\\d{2})" + TZ);
	private static final Pattern GDAY = Pattern.compile("---(\\d{2})" + TZ);
	/**
	 * The optional "--" lets both "--05" and "--05--" parse as the same month.
	 */
	private static final Pattern GMONTH = Pattern.compile("--(\\d{2})(?:--)?" + TZ);

	/**
	 * The year used where a type has none: a leap year, so that --02-29 is valid.
	 */
	private static final int DEFAULT_YEAR = 1972;

	long _year = DEFAULT_YEAR;
	int _month = 1;
	int _day = 1;
	int _hour;
	int _minute;
	BigDecimal _second = BigDecimal.ZERO;
	/**
	 * The offset in minutes, negative west of UTC (for example "-05:30" is -330), or null when the
	 * text had none.
	 */
	Integer _tz;

	public void setCanonicalValue(String lexical, int pType) throws NSException
	{
		String s = lexical.trim();
		Matcher m;
		String tz;
		switch (pType) {
		case TYPE_DATETIME:
		case TYPE_DATETIMESTAMP:
			m = match(DATETIME, s);
			setDate(m.group(1), m.group(2), m.group(3));
			setTime(m.group(4), m.group(5), m.group(6));
			tz = m.group(7);
			// dateTimeStamp and DateTimeOffset differ from their partner types only in requiring a
			// timezone.
			if (pType == TYPE_DATETIMESTAMP && tz == null)
				throw invalid();
			break;
		case TYPE_EDMDATETIME:
		case TYPE_EDMDATETIMEOFFSET:
			m = match(EDM_DATETIME, s);
			setDate(m.group(1), m.group(2), m.group(3));
			setTime(m.group(4), m.group(5), m.group(6) != null ? m.group(6) : "00");
			tz = m.group(7);
			if (pType == TYPE_EDMDATETIMEOFFSET && tz == null)
				throw invalid();
			break;
		case TYPE_TIME:
			m = match(TIME_ONLY, s);
			setTime(m.group(1), m.group(2), m.group(3));
			tz = m.group(4);
			break;
		case TYPE_DATE:
			m = match(DATE, s);
			setDate(m.group(1), m.group(2), m.group(3));
			tz = m.group(4);
			break;
		case TYPE_GYEARMONTH:
			m = match(GYEARMONTH, s);
			setDate(m.group(1), m.group(2), null);
			tz = m.group(3);
			break;
		case TYPE_GYEAR:
			m = match(GYEAR, s);
			setDate(m.group(1), null, null);
			tz = m.group(2);
			break;
		case TYPE_GMONTHDAY:
			m = match(GMONTHDAY, s);
			setDate(null, m.group(1), m.group(2));
			tz = m.group(3);
			break;
		case TYPE_GDAY:
			m = match(GDAY, s);
			setDate(null, null, m.group(1));
			tz = m.group(2);
			break;
		case TYPE_GMONTH:
			m = match(GMONTH, s);
			setDate(null, m.group(1), null);
			tz = m.group(2);
			break;
		default:
			throw invalid();
		}
		// The roll-over comes last because it needs a date that setDate has already checked. For
		// example, 1999-12-31T24:00:00 becomes 2000-01-01T00:00:00.
		_tz = parseTimezone(tz);
		_type = pType;
		if (_hour == 24) {
			// 24:00:00 is midnight at the end of the day
			_hour = 0;
			// The int cast cannot lose digits, because setDate has already limited the year to the
			// range of java.time.Year.
			LocalDate next = LocalDate.of((int) _year, _month, _day).plusDays(1);
			_year = next.getYear();
			_month = next.getMonthValue();
			_day = next.getDayOfMonth();
		}
	}

	private static Matcher match(Pattern pattern, String s) throws NSException
	{
		Matcher m = pattern.matcher(s);
		if (!m.matches())
			throw invalid();
		return m;
	}

	private void setDate(String year, String month, String day) throws NSException
	{
		try {
			// A year too long for a long throws NumberFormatException here and is reported as
			// invalid; a year within a long but outside Year's range fails the check below.
			_year = year != null ? Long.parseLong(year) : DEFAULT_YEAR;
			_month = month != null ? Integer.parseInt(month) : 1;
			_day = day != null ? Integer.parseInt(day) : 1;
		}
		catch (NumberFormatException e) {
			throw invalid();
		}
		if (_year < Year.MIN_VALUE || _year > Year.MAX_VALUE || _month < 1 || _month > 12 || _day < 1)
			throw invalid();
		// With no month, as in gDay, the day may be up to 31; otherwise the real month length is
		// used, so 1900-02-29 fails and --02-29 passes in the leap default year.
		int length = month == null ? 31 : LocalDate.of((int) _year, _month, 1).lengthOfMonth();
		if (_day > length)
			throw invalid();
	}

	private void setTime(String hour, String minute, String second) throws NSException
	{
		_hour = Integer.parseInt(hour);
		_minute = Integer.parseInt(minute);
		_second = new BigDecimal(second);
		// The regex guarantees digits, so the parsing above cannot fail. Seconds of 60 or more are
		// rejected, and hour 24 is allowed only as exactly 24:00:00.
		if (_minute > 59 || _second.compareTo(BigDecimal.valueOf(60)) >= 0)
			throw invalid();
		if (_hour > 24 || (_hour == 24 && (_minute != 0 || _second.signum() != 0)))
			throw invalid();
	}

	private static Integer parseTimezone(String tz) throws NSException
	{
		if (tz == null)
			return null;
		if (tz.equals("Z"))
			return Integer.valueOf(0);
		// The text is "+hh:mm" or "-hh:mm", and offsets are limited to ±14:00. For example,
		// "+05:30" gives 330.
		int hours = Integer.parseInt(tz.substring(1, 3));
		int minutes = Integer.parseInt(tz.substring(4, 6));
		if (minutes > 59 || hours > 14 || (hours == 14 && minutes != 0))
			throw invalid();
		int offset = hours * 60 + minutes;
		return Integer.valueOf(tz.charAt(0) == '-' ? -offset : offset);
	}

	/**
	 * True when the value carries a timezone.
	 */
	public boolean isExplicitTZ()
	{
		return _tz != null;
	}

	/**
	 * The value as seconds on the time line, its timezone applied (none taken as UTC).
	 */
	private BigDecimal instant()
	{
		long days = LocalDate.of((int) _year, _month, _day).toEpochDay();
		// The offset is subtracted to reach UTC. For example, 1970-01-02T00:00:00+01:00 gives
		// 1*86400 - 60*60 = 82800 seconds.
		long seconds = days * 86400L + _hour * 3600L + _minute * 60L - (_tz != null ? _tz.intValue() * 60L : 0L);
		return BigDecimal.valueOf(seconds).add(_second);
	}

	private static int sameTypeGroup(int type)
	{
		// dateTimeStamp and the OData types share dateTime's group, so they compare against it and
		// print in its form.
		switch (type) {
		case TYPE_DATETIMESTAMP:
		case TYPE_EDMDATETIME:
		case TYPE_EDMDATETIMEOFFSET:
			return TYPE_DATETIME;
		default:
			return type;
		}
	}

	protected int compareValue(CanonicalValue other)
	{
		if (!(other instanceof CalendarValue) || sameTypeGroup(_type) != sameTypeGroup(other.getType()))
			return INDETERMINATE;
		CalendarValue o = (CalendarValue) other;
		BigDecimal p = instant();
		BigDecimal q = o.instant();
		// When both or neither value has a timezone, the instants compare directly; two values
		// without a timezone therefore compare as local times.
		if (isExplicitTZ() == o.isExplicitTZ())
			return sign(p.compareTo(q));
		// Example: 12:00Z against an unzoned 27:00 (03:00 next day) gives a range starting at
		// 13:00, which is after 12:00, so the result is LESS; against an unzoned 23:00 the result
		// is INDETERMINATE.
		BigDecimal fourteenHours = BigDecimal.valueOf(14 * 3600);
		if (isExplicitTZ()) {
			// the other value lies somewhere between q - 14h and q + 14h
			if (p.compareTo(q.subtract(fourteenHours)) < 0)
				return LESS;
			if (p.compareTo(q.add(fourteenHours)) > 0)
				return GREATER;
		}
		else {
			if (p.add(fourteenHours).compareTo(q) < 0)
				return LESS;
			if (p.subtract(fourteenHours).compareTo(q) > 0)
				return GREATER;
		}
		return INDETERMINATE;
	}

	private static int sign(int c)
	{
		return c < 0 ? LESS : c > 0 ? GREATER : EQUAL;
	}

	public int hashCode()
	{
		// Stripping trailing zeros makes 10.5 and 10.50 seconds hash alike, matching
		// compareValue's EQUAL for them.
		return instant().stripTrailingZeros().hashCode();
	}

	/**
	 * Returns the value in the lexical form of its type, with "Z" for a zero offset.
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		switch (sameTypeGroup(_type)) {
		case TYPE_DATETIME:
			appendYear(sb).append('-').append(two(_month)).append('-').append(two(_day)).append('T');
			appendTime(sb);
			break;
		case TYPE_TIME:
			appendTime(sb);
			break;
		case TYPE_DATE:
			appendYear(sb).append('-').append(two(_month)).append('-').append(two(_day));
			break;
		case TYPE_GYEARMONTH:
			appendYear(sb).append('-').append(two(_month));
			break;
		case TYPE_GYEAR:
			appendYear(sb);
			break;
		case TYPE_GMONTHDAY:
			sb.append("--").append(two(_month)).append('-').append(two(_day));
			break;
		case TYPE_GDAY:
			sb.append("---").append(two(_day));
			break;
		case TYPE_GMONTH:
			sb.append("--").append(two(_month));
			break;
		default:
			break;
		}
		if (_tz != null) {
			int tz = _tz.intValue();
			if (tz == 0)
				sb.append('Z');
			else
				sb.append(tz < 0 ? '-' : '+').append(two(Math.abs(tz) / 60)).append(':').append(two(Math.abs(tz) % 60));
		}
		return sb.toString();
	}

	private StringBuilder appendYear(StringBuilder sb)
	{
		if (_year < 0)
			sb.append('-');
		String year = Long.toString(Math.abs(_year));
		// Years are padded to at least four digits: 5 prints as "0005" and -45 prints as "-0045".
		for (int i = year.length(); i < 4; i++)
			sb.append('0');
		return sb.append(year);
	}

	private void appendTime(StringBuilder sb)
	{
		sb.append(two(_hour)).append(':').append(two(_minute)).append(':');
		// Zero prints as "0", because a zero with a scale can strip to a form that is not plain
		// "0". A single-digit integer part gets a leading zero, so 5.500 becomes "05.5" and 0
		// becomes "00".
		String seconds = _second.signum() == 0 ? "0" : _second.stripTrailingZeros().toPlainString();
		if (seconds.indexOf('.') == 1 || seconds.length() == 1)
			sb.append('0');
		sb.append(seconds);
	}

	private static String two(int n)
	{
		return n < 10 ? "0" + n : Integer.toString(n);
	}
}
