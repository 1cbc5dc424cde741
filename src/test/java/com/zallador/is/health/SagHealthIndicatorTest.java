/*
 * Tests a health indicator subclass defined inline, whose check reads a "threshold" property and
 * reports UP or DOWN with a message detail. It also checks that the indicator's settings survive a
 * round trip through IData into a fresh instance. A second test checks how messages are looked up
 * by code.
 */
package com.zallador.is.health;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;

import org.junit.jupiter.api.Test;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.Status;

/** Job K8: health indicators, their settings and messages. */
class SagHealthIndicatorTest
{
    /** A check as a server defines one: DOWN when the free share falls below its threshold. */
    static class FreeShareIndicator extends SagHealthIndicator
    {
        /**
         * The value the check compares with the threshold; the test sets it directly to switch the
         * result between UP and DOWN.
         */
        int free = 50;

        FreeShareIndicator()
        {
        }

        FreeShareIndicator(String name)
        {
            super(name);
        }

        /**
         * Only the "threshold" key is checked, and its value must be all digits; any other key is
         * accepted.
         */
        public boolean validateProperty(String key, String value)
        {
            return !"threshold".equals(key) || value.matches("\\d+");
        }

        public void doHealthCheck(Health.Builder builder)
        {
            // The threshold is read again on every check, so a changed setting takes effect at the
            // next health() call.
            int threshold = Integer.parseInt(getProperty("threshold"));
            // With threshold 20, free 50 gives UP; free 10 gives DOWN with the detail "low: 10",
            // as the test asserts.
            if (free < threshold)
                builder.down().withDetail(STATUS_KEY, SagHealthIndicatorHelper.getMessage(9999, new Object[] {"low: " + free}));
            else
                builder.up();
        }
    }

    @Test
    void k8IndicatorReportsAndRoundTripsItsSettings()
    {
        FreeShareIndicator ind = new FreeShareIndicator("FreeShare");
        ind.setProperty("threshold", "20", "Threshold");
        assertEquals(Status.UP, ind.health().getStatus());
        ind.free = 10;
        Health h = ind.health();
        assertEquals(Status.DOWN, h.getStatus());
        assertEquals("low: 10", h.getDetails().get(SagHealthIndicator.STATUS_KEY));

        IData data = ind.getAsIData();
        FreeShareIndicator copy = new FreeShareIndicator();
        // A nameless instance starts disabled. Loading the other instance's IData enables it, and
        // it must then equal that instance and keep the same value and display name.
        assertFalse(copy.isEnabled());
        copy.setFromIData(data);
        assertTrue(copy.isEnabled());
        assertEquals(ind, copy);
        assertEquals("20", copy.getProperty("threshold"));
        assertEquals("Threshold", copy.getProperties().get("threshold").getDisplayName());
    }

    @Test
    void messagesAreLookedUpByCodeAndMissingOnesKeepTheirArguments()
    {
        assertEquals("Health Indicator class a.B not found, gone.",
            SagHealthIndicatorHelper.getMessage(1, new Object[] {"a.B", "gone"}));
        // Code 123456 has no message, so the expected result is "67.123456" followed by the
        // argument.
        assertEquals("67.123456 x", SagHealthIndicatorHelper.getMessage(123456, new Object[] {"x"}));
    }
}
