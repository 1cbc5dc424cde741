/*
 * Checks that DataConverter turns strings and numbers into Integer, Long, BigDecimal and Boolean,
 * returning the given default when a value does not convert. It also checks that ISMap chains
 * putIfAbsent, converts nested documents and document lists deeply, and sorts keys in its plain
 * map.
 */
package com.zallador.is.util;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Job K17: IData value conversions and maps. */
class DataConverterTest
{
    @Test
    void k17ValuesConvertOrFallBackToTheDefault()
    {
        assertEquals(Integer.valueOf(12), DataConverter.getAsInteger("12", 0));
        // "12.0" is not an integer string, so the default -1 comes back instead of 12.
        assertEquals(Integer.valueOf(-1), DataConverter.getAsInteger("12.0", -1));
        assertEquals(Long.valueOf(7), DataConverter.getAsLong(7L, 0L));
        // Surrounding spaces are trimmed and the scale is kept; BigDecimal.equals would reject
        // "3.5" here.
        assertEquals(new BigDecimal("3.50"), DataConverter.getAsBigDecimal(" 3.50 ", BigDecimal.ZERO));
        // A blank string counts as no value, so the default is returned.
        assertEquals(BigDecimal.ONE, DataConverter.getAsBigDecimal("  ", BigDecimal.ONE));
        assertEquals(Boolean.TRUE, DataConverter.getAsBoolean("TRUE", false));
        assertEquals(Boolean.FALSE, DataConverter.getAsBoolean(5, false));
        assertNull(DataConverter.getAsInteger(null));
    }

    @Test
    void isMapConvertsNestedDocumentListsAndSortsKeys()
    {
        IData inner = IDataFactory.create(new Object[][] {{"z", "1"}});
        ISMap map = new ISMap(new Object[][] {{"b", inner}, {"a", new IData[] {inner}}});
        // putIfAbsent returns the map so calls can chain; "a" keeps its array and only "c" is
        // added.
        map.putIfAbsent("a", "ignored").putIfAbsent("c", "3");
        ISMap deep = map.toDeepMap();
        assertEquals("1", new ISMap((IData) deep.get("b")).get("z"));
        assertEquals("1", ((ISMap[]) deep.get("a"))[0].get("z"));
        Map<String, Object> plain = map.toMap();
        // The keys were inserted as b, a, c but come out sorted.
        assertEquals("[a, b, c]", plain.keySet().toString());
    }
}
