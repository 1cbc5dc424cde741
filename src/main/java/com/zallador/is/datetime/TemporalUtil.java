/*
 * Applies field replacements and unit additions to any Temporal while keeping its concrete type,
 * which is how DateTimeUtil rebuilds and shifts parsed values. A null argument leaves that part
 * unchanged.
 */
package com.zallador.is.datetime;

import java.time.Duration;
import java.time.Period;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.time.temporal.Temporal;
import java.time.temporal.TemporalField;
import java.time.temporal.TemporalUnit;

public class TemporalUtil {
	public TemporalUtil() {
	}

	@SuppressWarnings("unchecked")
	public <T extends Temporal> T increment(T from, Duration duration) {
		return (T) from.plus(duration);
	}

	@SuppressWarnings("unchecked")
	public <T extends Temporal> T increment(T from, Period period) {
		return (T) from.plus(period);
	}

	@SuppressWarnings("unchecked")
	public <T extends Temporal> T increment(T from, Period period, Duration duration) {
		// The period is added before the duration, so month arithmetic clamps the day first; on a
		// ZonedDateTime the period follows the local clock and the duration the instant.
		return (T) from.plus(period).plus(duration);
	}

	/**
	 * Update temporal time fields
	 */
	public <T extends Temporal> T withFields(T t, Integer year, Integer month, Integer dayOfMonth, Integer hour,
			Integer minute, Integer second, Integer millis) {
		// Fields are set from year down to milli; setting month 2 while the day is 31 clamps the
		// day first, and a day the month lacks makes with throw. Setting millis replaces the whole
		// nano-of-second.
		T u = t;
		u = withField(u, ChronoField.YEAR, year);
		u = withField(u, ChronoField.MONTH_OF_YEAR, month);
		u = withField(u, ChronoField.DAY_OF_MONTH, dayOfMonth);
		u = withField(u, ChronoField.HOUR_OF_DAY, hour);
		u = withField(u, ChronoField.MINUTE_OF_HOUR, minute);
		u = withField(u, ChronoField.SECOND_OF_MINUTE, second);
		u = withField(u, ChronoField.MILLI_OF_SECOND, millis);
		return u;
	}

	/**
	 * Increment temporal object by time fields
	 */
	public <T extends Temporal> T increment(T t, Integer years, Integer months, Integer days, Integer hours, Integer minutes,
			Integer seconds, Integer millis) {
		T u = t;
		u = addUnit(u, ChronoUnit.YEARS, years);
		u = addUnit(u, ChronoUnit.MONTHS, months);
		u = addUnit(u, ChronoUnit.DAYS, days);
		u = addUnit(u, ChronoUnit.HOURS, hours);
		u = addUnit(u, ChronoUnit.MINUTES, minutes);
		u = addUnit(u, ChronoUnit.SECONDS, seconds);
		u = addUnit(u, ChronoUnit.MILLIS, millis);
		return u;
	}

	/**
	 * Add value to specific unit if value is defined
	 */
	private <T extends Temporal> T addUnit(T t, TemporalUnit unit, Integer value) {
		// A non-null value, even zero, for a unit the type lacks, such as hours on a LocalDate,
		// throws, unlike a zero Duration, which adds nothing.
		return (value == null) ? t : unit.addTo(t, value.longValue());
	}

	@SuppressWarnings("unchecked")
	private <T extends Temporal> T withField(T t, TemporalField field, Integer value) {
		return (value == null) ? t : (T) t.with(field, value.longValue());
	}
}
