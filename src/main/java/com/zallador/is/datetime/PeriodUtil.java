/*
 * Builds a Period from nullable years, months and days, with Long and Integer overloads.
 */
package com.zallador.is.datetime;

import java.time.Period;

public class PeriodUtil {
	public PeriodUtil() {
	}

	public Period createPeriod(Long years, Long months, Long days) {
		// Fields are not normalized: months 14 stays P14M, not P1Y2M; a Long beyond int range
		// makes plusYears throw.
		Period period = Period.ZERO;
		period = (years == null) ? period : period.plusYears(years);
		period = (months == null) ? period : period.plusMonths(months);
		period = (days == null) ? period : period.plusDays(days);
		return period;
	}

	public Period createPeriod(Integer years, Integer months, Integer days) {
		Period period = Period.ZERO;
		period = (years == null) ? period : period.plusYears(years);
		period = (months == null) ? period : period.plusMonths(months);
		period = (days == null) ? period : period.plusDays(days);
		return period;
	}
}
