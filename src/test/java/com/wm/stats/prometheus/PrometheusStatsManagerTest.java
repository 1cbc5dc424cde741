/*
 * Defines a provider that returns one fixed gauge, registers it with the PrometheusStatsManager
 * singleton, and checks that a second provider with the same product name is refused, that the
 * metrics render as Prometheus text with a host label, and that unregistering removes them. The
 * second test checks the IData form of a collection, keyed by metric name.
 */
package com.wm.stats.prometheus;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Job K9: metrics of registered providers in Prometheus text format. */
class PrometheusStatsManagerTest
{
    /**
     * Each instance reports the product name it was made with and always the same single stat.
     */
    static class Provider extends PrometheusStatsProvider
    {
        final String name;

        Provider(String name)
        {
            this.name = name;
        }

        public String getProductName()
        {
            return name;
        }

        public List<PrometheusStats> getPrometheusStats()
        {
            // The arguments map to the rendered text as name, value, timestamp, help text and
            // type.
            return Arrays.asList(new PrometheusStats("sessions_active", "3", "1700000000000", "Active sessions", "gauge"));
        }
    }

    @Test
    void k9ProvidersAreRegisteredOnceAndTheirStatsCarryTheHost()
    {
        Provider p = new Provider("K9TEST");
        // The first registration of a product name returns true.
        assertTrue(p.registerProvider());
        try
        {
            // A second provider with the same product name is refused with a RuntimeException.
            assertThrows(RuntimeException.class, () -> new Provider("K9TEST").registerProvider());
            List<PrometheusStats> stats = PrometheusStatsManager.getInstance().getPrometheusMetrics("K9TEST");
            String text = stats.get(0).toString();
            // The host label value is not checked, since it depends on the machine.
            assertTrue(text.startsWith("# HELP sessions_active Active sessions\n# TYPE sessions_active gauge\nsessions_active{host=\""), text);
            // The text ends with the value, the timestamp and then a blank line.
            assertTrue(text.endsWith("\"} 3 1700000000000\n\n"), text);
        }
        finally
        {
            // Unregistering in finally keeps K9TEST from staying in the singleton after a failed
            // assertion, which would make later registrations of that name fail in the same JVM.
            assertTrue(p.unregisterProvider());
        }
        // Once unregistered, asking for the product's metrics throws.
        assertThrows(RuntimeException.class, () -> PrometheusStatsManager.getInstance().getPrometheusMetrics("K9TEST"));
    }

    @Test
    void aCollectionAsDataHoldsEveryStat()
    {
        PrometheusStatsCollection c = new PrometheusStatsCollection("K9", Arrays.asList(
                new PrometheusStats("a_total", "1", "1700000000000", "A", "counter"),
                new PrometheusStats("b_total", "2", "1700000000000", "B", "counter")));
        com.wm.data.IDataCursor cursor = c.getIData().getCursor();
        // Each stat is stored under its name as a nested IData holding its value.
        assertEquals("1", com.wm.data.IDataUtil.getString(com.wm.data.IDataUtil.getIData(cursor, "a_total").getCursor(), "value"));
        assertEquals("2", com.wm.data.IDataUtil.getString(com.wm.data.IDataUtil.getIData(cursor, "b_total").getCursor(), "value"));
    }
}
