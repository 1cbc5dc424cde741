/*
 * Formats, parses, shifts and zone-converts java.time values given as text, patterns and nullable
 * counts. build and both increment methods share one path: getFormatter makes the formatter, parse
 * picks the most specific type the text fills, PeriodUtil and DurationUtil turn the counts into a
 * Period and a Duration, and TemporalUtil applies them before the result is formatted back to
 * text. The second increment also moves the parsed value into a zone through getZone and
 * convertToZoned before adding.
 */
package com.zallador.is.datetime;

import com.zallador.g11n.util.iContext;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.Temporal;
import java.time.temporal.TemporalAccessor;
import java.util.Locale;

public class DateTimeUtil {
	public DateTimeUtil() {
	}

	/**
	 * Build a Temporal from the current time with the given fields replaced and format it
	 */
	public String build(String pattern, Integer year, Integer month, Integer dayOfMonth, Integer hour, Integer minute,
			Integer second, Integer millis, String timeZone, Boolean useSystemTimeZone, Locale locale) {
		// An explicit timeZone wins over useSystemTimeZone; with neither, t stays a LocalDateTime
		// and the formatter has no zone, so a pattern asking for a zone or offset fails at format.
		DateTimeFormatter fmt = getFormatter(pattern, timeZone, locale);
		ZoneId zone = null;
		if (timeZone != null) {
			zone = ZoneId.of(timeZone);
		} else if (Boolean.TRUE.equals(useSystemTimeZone)) {
			zone = ZoneId.systemDefault();
		}
		Temporal t = (zone == null) ? LocalDateTime.now() : ZonedDateTime.now(zone);
		TemporalUtil util = new TemporalUtil();
		// Only non-null fields replace parts of the current time; hour 0 with all else null keeps
		// today's date and the current minutes.
		t = util.withFields(t, year, month, dayOfMonth, hour, minute, second, millis);
		return fmt.format(t);
	}

	public String increment(String text, String fromFormat, String toFormat, String timeZone, Locale locale, Integer years,
			Integer months, Integer days, Integer hours, Integer minutes, Integer seconds, Integer millis)
		throws Exception {
		DateTimeFormatter fromFmt = getFormatter(fromFormat, timeZone, locale);
		DateTimeFormatter toFmt = (toFormat == null) ? fromFmt : getFormatter(toFormat, timeZone, locale);
		// With a zone on fromFmt, text holding a date and time but no zone parses as a
		// ZonedDateTime in that zone. Only units the parsed type holds may be non-zero: date-only
		// text with non-zero hours, or time-only text with non-zero years, months or days, fails
		// in tu.increment.
		TemporalAccessor from = parse(fromFmt, text);
		PeriodUtil pu = new PeriodUtil();
		Period period = pu.createPeriod(years, months, days);
		DurationUtil du = new DurationUtil();
		Duration duration = du.createDuration(hours, minutes, seconds, millis);
		TemporalUtil tu = new TemporalUtil();
		Temporal ft = (Temporal)from;
		Temporal to = tu.increment(ft, period, duration);
		return toFmt.format(to);
	}

	public String increment(String text, String fromPattern, String toPattern, String timeZone, Locale locale, Integer years,
			Integer months, Integer days, Integer hours, Integer minutes, Integer seconds, Integer millis,
			Boolean useSystemTimeZone, Boolean useSameInstant)
			throws Exception {
		// The source formatter has no zone or locale, so the parsed type depends on the text
		// alone.
		DateTimeFormatter fromFmt = getFormatter(fromPattern, null, null);
		// An empty timeZone counts as absent, as in getZone; when toPattern is null the source
		// formatter is reused, so timeZone and locale then don't shape the output.
		DateTimeFormatter toFmt = (toPattern == null) ? fromFmt
				: getFormatter(toPattern, ((timeZone != null) && timeZone.isEmpty()) ? null : timeZone, locale);
		TemporalAccessor from = parse(fromFmt, text);
		Temporal ft = (Temporal)from;
		// Conversion comes before adding, so the period and duration apply in the target zone; for
		// a parsed 10:00+02:00 and zone UTC, useSameInstant true gives 08:00 UTC, otherwise 10:00
		// UTC.
		ZoneId toZone = getZone(timeZone, useSystemTimeZone);
		if (toZone != null) {
			ft = convertToZoned(ft, toZone, useSameInstant);
		}
		PeriodUtil pu = new PeriodUtil();
		Period period = pu.createPeriod(years, months, days);
		DurationUtil du = new DurationUtil();
		Duration duration = du.createDuration(hours, minutes, seconds, millis);
		TemporalUtil tu = new TemporalUtil();
		Temporal to = tu.increment(ft, period, duration);
		return toFmt.format(to);
	}

	/**
	 * Prepare formatter for temporal parsing/formatting
	 */
	public DateTimeFormatter getFormatter(String pattern, String zoneName, Locale locale) {
		// ofPattern uses the default locale until withLocale replaces it; an unknown zoneName
		// makes ZoneId.of throw.
		DateTimeFormatter fmt = DateTimeFormatter.ofPattern(pattern);
		if (zoneName != null) {
			ZoneId zone = ZoneId.of(zoneName);
			fmt = fmt.withZone(zone);
		}
		if (locale != null) {
			fmt = fmt.withLocale(locale);
		}
		return fmt;
	}

	/**
	 * Parse text to Temporal using formatter
	 */
	public TemporalAccessor parse(DateTimeFormatter fmt, String text) {
		// Candidates are tried most specific first, so date-only text yields a LocalDate rather
		// than failing; if none fits, parseBest throws.
		return fmt.parseBest(text, ZonedDateTime::from, LocalDateTime::from, LocalDate::from, LocalTime::from);
	}

	/**
	 * Converts a Temporal to ZonedDateTime using zone. A missing date is taken as today
	 * and a missing time as start of day
	 */
	public ZonedDateTime convertToZoned(TemporalAccessor temporal, ZoneId zone, Boolean useSameInstant) {
		if (temporal instanceof ZonedDateTime) {
			ZonedDateTime ztd = (ZonedDateTime)temporal;
			if (Boolean.TRUE.equals(useSameInstant)) {
				return ztd.withZoneSameInstant(zone);
			} else {
				return ztd.withZoneSameLocal(zone);
			}
		} else if (temporal instanceof LocalDateTime) {
			LocalDateTime ltd = (LocalDateTime)temporal;
			return ltd.atZone(zone);
		} else if (temporal instanceof LocalDate) {
			LocalDate ld = (LocalDate)temporal;
			return ld.atStartOfDay(zone);
		} else if (temporal instanceof LocalTime) {
			LocalTime lt = (LocalTime)temporal;
			// LocalDate.now() reads the system default zone's clock, which may differ from zone.
			LocalDateTime ltd = lt.atDate(LocalDate.now());
			return ltd.atZone(zone);
		}
		// Any type other than the four handled returns null rather than throwing.
		return null;
	}

	/**
	 * Converts a Temporal to LocalDateTime and loosing any possible zone information
	 */
	public LocalDateTime convertToLocal(TemporalAccessor temporal) {
		// A date becomes midnight, a time gets today's date from the system clock, and any other
		// type yields null.
		if (temporal instanceof LocalDateTime) {
			return (LocalDateTime)temporal;
		} else if (temporal instanceof ZonedDateTime) {
			ZonedDateTime zdt = (ZonedDateTime)temporal;
			return zdt.toLocalDateTime();
		} else if (temporal instanceof LocalDate) {
			LocalDate ld = (LocalDate)temporal;
			return ld.atStartOfDay();
		} else if (temporal instanceof LocalTime) {
			LocalTime lt = (LocalTime)temporal;
			return lt.atDate(LocalDate.now());
		}
		return null;
	}

	/**
	 * Convert Temporal to text using formatter
	 */
	public String format(DateTimeFormatter fmt, TemporalAccessor temporal) throws Exception {
		return fmt.format(temporal);
	}

	/**
	 * Convert Temporal to text using pattern
	 */
	public String format(TemporalAccessor temporal, String pattern, ZoneId zone) throws Exception {
		// The zone argument, when given, is applied to the formatter.
		DateTimeFormatter fmt = DateTimeFormatter.ofPattern(pattern);
		if (zone != null) {
			fmt = fmt.withZone(zone);
		}
		return fmt.format(temporal);
	}

	/**
	 * Get ZoneId using timezone name or, if requested, the system zone
	 */
	public ZoneId getZone(String timeZone, Boolean useSystemTimeZone) {
		// A non-empty name wins over the flag; null or empty with the flag unset gives null, which
		// the second increment reads as no conversion.
		if ((timeZone != null) && !(timeZone.isEmpty())) {
			return ZoneId.of(timeZone);
		} else if (Boolean.TRUE.equals(useSystemTimeZone)) {
			return ZoneId.systemDefault();
		}
		return null;
	}

	public Integer toInteger(String text) {
		// Null passes through so the count stays unset; non-numeric text makes Integer.valueOf
		// throw NumberFormatException.
		return (text == null) ? null : Integer.valueOf(text);
	}

	public Boolean toBoolean(String text) {
		// Any text other than true, in any case, gives false; only null stays null.
		return (text == null) ? null : Boolean.valueOf(text);
	}

	public Locale toLocale(String text) {
		if ((text != null) && !(text.trim().isEmpty())) {
			iContext ic = new iContext(text);
			return ic.getJavaLocale(true);
		} 
		return null;
	}
}
