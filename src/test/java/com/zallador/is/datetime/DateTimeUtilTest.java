/*
 * Checks the date and time helpers: incrementing a formatted date string and re-formatting it,
 * converting it to another time zone, reading locale tags, and building and applying durations,
 * periods and field changes.
 */
package com.zallador.is.datetime;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/** Job K16: date, time, duration and period helpers. */
class DateTimeUtilTest
{
    @Test
    void k16IncrementsAndReformatsDates() throws Exception
    {
        DateTimeUtil util = new DateTimeUtil();
        // The amounts 1, 2 and 30 act as one day, two hours and thirty minutes: 2024-02-28 23:00
        // plus a day is the leap day at 23:00, and 2:30 more gives 2024-03-01 01:30.
        assertEquals("2024-03-01 01:30", util.increment("2024-02-28 23:00", "yyyy-MM-dd HH:mm", null, null, Locale.US,
            0, 0, 1, 2, 30, null, null));
        // One month after 2024-01-29 is 2024-02-29, written in the output pattern dd.MM.yyyy.
        assertEquals("29.02.2024", util.increment("2024-01-29", "yyyy-MM-dd", "dd.MM.yyyy", null, Locale.US,
            null, 1, null, null, null, null, null));
        // 12:00 UTC on that June day is 14:00 in Europe/Berlin, so the output offset is +02:00.
        assertEquals("2024-06-01T14:00+02:00", util.increment("2024-06-01 12:00Z", "yyyy-MM-dd HH:mmX",
            "yyyy-MM-dd'T'HH:mmXXX", "Europe/Berlin", Locale.US, null, null, null, null, null, null, null, false, true));
        // A language tag gives the matching Locale, and a blank string gives null.
        assertEquals(Locale.GERMANY, util.toLocale("de-DE"));
        assertNull(util.toLocale(" "));
    }

    @Test
    void durationsPeriodsAndFieldsCombine()
    {
        // 1 hour and 30 minutes plus 5 milliseconds; the null argument adds nothing.
        assertEquals(Duration.ofMinutes(90).plusMillis(5), new DurationUtil().createDuration(1, 30, null, 5));
        assertEquals(Period.of(1, 2, 3), new PeriodUtil().createPeriod(1L, 2L, 3L));
        TemporalUtil tu = new TemporalUtil();
        // Period years and months are added together as 13 months, so 2024-02-29 becomes
        // 2025-03-29, and the 2 days then give 2025-03-31.
        assertEquals(LocalDate.of(2025, 3, 31), tu.increment(LocalDate.of(2024, 2, 29), Period.of(1, 1, 2)));
        // Only the second field, 5, is set, and it replaces the month: 2024-01-09 becomes
        // 2024-05-09.
        assertEquals(LocalDate.of(2024, 5, 9), tu.withFields(LocalDate.of(2024, 1, 9), null, 5, null, null, null, null, null));
    }
}
