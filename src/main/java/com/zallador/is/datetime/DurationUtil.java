/*
 * Builds a Duration by summing nullable hour, minute, second and millisecond counts, in Long and
 * Integer overloads that differ only in argument type.
 */
package com.zallador.is.datetime;

import java.time.Duration;
import java.time.temporal.ChronoUnit;

public class DurationUtil {
	public DurationUtil() {
	}

	public Duration createDuration(Long hours, Long minutes, Long seconds, Long milliseconds) {
		// Starting from zero and skipping nulls, hours 1 and minutes 90 with the rest null give
		// PT2H30M; negative counts subtract, and overflow makes Duration.plus throw
		// ArithmeticException.
		Duration duration = Duration.ZERO;
		duration = plus(duration, ChronoUnit.HOURS, hours);
		duration = plus(duration, ChronoUnit.MINUTES, minutes);
		duration = plus(duration, ChronoUnit.SECONDS, seconds);
		duration = plus(duration, ChronoUnit.MILLIS, milliseconds);
		return duration;
	}

	public Duration createDuration(Integer hours, Integer minutes, Integer seconds, Integer milliseconds) {
		Duration duration = Duration.ZERO;
		duration = plus(duration, ChronoUnit.HOURS, hours);
		duration = plus(duration, ChronoUnit.MINUTES, minutes);
		duration = plus(duration, ChronoUnit.SECONDS, seconds);
		duration = plus(duration, ChronoUnit.MILLIS, milliseconds);
		return duration;
	}

	private Duration plus(Duration d, ChronoUnit field, Long value) {
		return (value == null) ? d : d.plus(value, field);
	}

	private Duration plus(Duration d, ChronoUnit field, Integer value) {
		return (value == null) ? d : d.plus(value, field);
	}


}
