/*
 * Parses a duration string into a signed month count and a signed second count, and checks that
 * the yearMonth and dayTime variants use only their own fields. Comparison, hashing and the
 * canonical string all work from those two numbers, so "P12M" and "P1Y" are the same value. The
 * other methods assume setCanonicalValue has set both fields.
 */
package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A duration (and yearMonthDuration, dayTimeDuration, OData Time): a number of months and a number
 * of seconds, both carrying the sign. Durations are equal when both numbers are. They are ordered
 * by adding them to four reference dates; when the results disagree (P1M against P30D) the
 * durations are unordered.
 */
public class VDuration extends CanonicalValue
{
	private static final Pattern LEXICAL = Pattern.compile(
			"(-)?P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+(?:\\.\\d+)?)S)?)?");

	private static final LocalDateTime[] REFERENCES = {
		LocalDateTime.of(1696, 9, 1, 0, 0),
		LocalDateTime.of(1697, 2, 1, 0, 0),
		LocalDateTime.of(1903, 3, 1, 0, 0),
		LocalDateTime.of(1903, 7, 1, 0, 0)
	};

	BigInteger _months;
	BigDecimal _seconds;

	public void setCanonicalValue(String lexical, int pType) throws NSException
	{
		String s = lexical.trim();
		Matcher m = LEXICAL.matcher(s);
		// Every part of the pattern is optional, so "P" and "P1YT" would match; the end checks
		// reject a bare P and a T with no time part after it.
		if (!m.matches() || s.endsWith("P") || s.endsWith("T"))
			throw invalid();
		boolean hasYearMonth = m.group(2) != null || m.group(3) != null;
		boolean hasDayTime = m.group(4) != null || m.group(5) != null || m.group(6) != null || m.group(7) != null;
		// For example "P1D" is rejected for yearMonthDuration and "P1Y" for dayTimeDuration.
		if ((pType == TYPE_DURATION_YEARMONTH && hasDayTime) || (pType == TYPE_DURATION_DAYTIME && hasYearMonth))
			throw invalid();

		// P1Y2M gives 14 months; P1DT2H gives 86400 + 7200 = 93600 seconds.
		BigInteger months = number(m.group(2)).multiply(BigInteger.valueOf(12)).add(number(m.group(3)));
		BigDecimal seconds = new BigDecimal(number(m.group(4)).multiply(BigInteger.valueOf(86400)))
				.add(new BigDecimal(number(m.group(5)).multiply(BigInteger.valueOf(3600))))
				.add(new BigDecimal(number(m.group(6)).multiply(BigInteger.valueOf(60))))
				.add(m.group(7) != null ? new BigDecimal(m.group(7)) : BigDecimal.ZERO);
		// The single leading sign applies to both numbers, so parsing never gives them different
		// signs.
		if (m.group(1) != null) {
			months = months.negate();
			seconds = seconds.negate();
		}
		_months = months;
		_seconds = seconds;
		_type = pType;
	}

	private static BigInteger number(String digits)
	{
		return digits == null ? BigInteger.ZERO : new BigInteger(digits);
	}

	protected int compareValue(CanonicalValue other)
	{
		if (!(other instanceof VDuration))
			return INDETERMINATE;
		VDuration o = (VDuration) other;
		// With equal months the seconds alone decide, and no reference date is needed.
		if (_months.equals(o._months)) {
			int c = _seconds.compareTo(o._seconds);
			return c < 0 ? LESS : c > 0 ? GREATER : EQUAL;
		}
		int result = 0;
		for (LocalDateTime reference : REFERENCES) {
			int c = endOf(reference).compareTo(o.endOf(reference));
			int sign = c < 0 ? LESS : c > 0 ? GREATER : EQUAL;
			// A tie at any reference makes the pair unordered, as does a change of sign between
			// references. P1M and P30D tie at the first reference, whose month has 30 days.
			if (sign == EQUAL)
				return INDETERMINATE;
			if (result == 0)
				result = sign;
			else if (result != sign)
				return INDETERMINATE;
		}
		return result;
	}

	/**
	 * The instant (in seconds) at which the duration ends when it starts at the reference.
	 */
	private BigDecimal endOf(LocalDateTime reference)
	{
		LocalDateTime shifted = reference.plusMonths(_months.longValue());
		// Epoch seconds at UTC keep zone shifts out of the result, and BigDecimal adds fractional
		// seconds exactly.
		return BigDecimal.valueOf(shifted.toEpochSecond(ZoneOffset.UTC)).add(_seconds);
	}

	public int hashCode()
	{
		// Trailing zeros are stripped so that 1.0S and 1S, which compare equal, hash alike.
		return 31 * _months.hashCode() + _seconds.stripTrailingZeros().hashCode();
	}

	/**
	 * Returns the duration in its canonical form, for example "P1Y2MT3H" or "-PT1.5S".
	 */
	public String toString()
	{
		boolean negative = _months.signum() < 0 || _seconds.signum() < 0;
		BigInteger months = _months.abs();
		BigDecimal seconds = _seconds.abs();
		StringBuilder sb = new StringBuilder(negative ? "-P" : "P");
		// The months split into years and months: 14 gives P1Y2M.
		BigInteger[] ym = months.divideAndRemainder(BigInteger.valueOf(12));
		if (ym[0].signum() != 0)
			sb.append(ym[0]).append('Y');
		if (ym[1].signum() != 0)
			sb.append(ym[1]).append('M');
		BigInteger whole = seconds.toBigInteger();
		BigDecimal fraction = seconds.subtract(new BigDecimal(whole));
		// 90061.5 seconds become 1 day, 1 hour, 1 minute and 1.5 seconds: P1DT1H1M1.5S.
		BigInteger[] dr = whole.divideAndRemainder(BigInteger.valueOf(86400));
		if (dr[0].signum() != 0)
			sb.append(dr[0]).append('D');
		BigInteger[] hr = dr[1].divideAndRemainder(BigInteger.valueOf(3600));
		BigInteger[] mr = hr[1].divideAndRemainder(BigInteger.valueOf(60));
		BigDecimal secs = new BigDecimal(mr[1]).add(fraction);
		if (hr[0].signum() != 0 || mr[0].signum() != 0 || secs.signum() != 0) {
			sb.append('T');
			if (hr[0].signum() != 0)
				sb.append(hr[0]).append('H');
			if (mr[0].signum() != 0)
				sb.append(mr[0]).append('M');
			if (secs.signum() != 0)
				sb.append(secs.stripTrailingZeros().toPlainString()).append('S');
		}
		// When nothing was written after the sign and P, the duration is zero; it is shown as P0M
		// for yearMonthDuration and PT0S otherwise.
		if (sb.length() == (negative ? 2 : 1))
			sb.append(_type == TYPE_DURATION_YEARMONTH ? "0M" : "T0S");
		return sb.toString();
	}
}
