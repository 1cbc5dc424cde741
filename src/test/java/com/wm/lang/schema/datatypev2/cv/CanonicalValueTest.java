/*
 * Builds canonical values from lexical strings for several datatypes and checks their canonical
 * text, digit and length counts, and partial ordering. The cases cover decimals, durations,
 * date-times, doubles, binary data, lists and prefix-resolved QNames. Implementing Datatype2Keys
 * lets the TYPE_ constants be used unqualified.
 */
package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.Datatype2Keys;
import com.wm.lang.schema.datatypev2.cv.gc.CalendarValue;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CanonicalValueTest implements Datatype2Keys
{
	static CanonicalValue v(int type, String lexical) throws NSException
	{
		return CanonicalValue.createCanonicalValue(type, lexical);
	}

	@Test
	void decimalsCountDigitsAndPrintCanonically() throws Exception
	{
		// The sign and the leading and trailing zeros are dropped, so "+0012.3400" becomes 12.34,
		// with 4 total digits and 2 fraction digits.
		CanonicalValue d = v(TYPE_DECIMAL, "+0012.3400");
		assertEquals("12.34", d.toString());
		assertEquals(4, d.totalDigits());
		assertEquals(2, d.fractionDigits());
		// For 0.05 the count is 2, the two fraction digits.
		assertEquals(2, v(TYPE_DECIMAL, "0.05").totalDigits());
		assertTrue(v(TYPE_DECIMAL, "1.0").equals(v(TYPE_DECIMAL, "1")));
		// Exponent notation is rejected for decimal, and 256 is out of range for the EDM byte
		// type.
		assertThrows(NSException.class, () -> v(TYPE_DECIMAL, "1e3"));
		assertThrows(NSException.class, () -> v(TYPE_EDMBYTE, "256"));
	}

	@Test
	void partialOrdersLeaveSomeValuesUnordered() throws Exception
	{
		// A month is at most 31 days, so P1M is less than P32D. Months of 28 to 31 days make P1M
		// and P30D unordered, so none of less, greater or equal holds.
		assertTrue(v(TYPE_DURATION, "P1M").lessThan(v(TYPE_DURATION, "P32D")));
		CanonicalValue month = v(TYPE_DURATION, "P1M");
		CanonicalValue days = v(TYPE_DURATION, "P30D");
		assertFalse(month.lessThan(days) || month.greaterThan(days) || month.equals(days));
		// 26 hours normalise to 1 day and 2 hours, and the sign is kept.
		assertEquals("-P1DT2H", v(TYPE_DURATION, "-PT26H").toString());
		assertThrows(NSException.class, () -> v(TYPE_DURATION_YEARMONTH, "P1D"));

		CanonicalValue utc = v(TYPE_DATETIME, "2020-01-01T12:00:00Z");
		// 13:00 at +01:00 is the same instant as 12:00Z, so the two are equal.
		assertTrue(utc.equals(v(TYPE_DATETIME, "2020-01-01T13:00:00+01:00")));
		CanonicalValue local = v(TYPE_DATETIME, "2020-01-01T12:00:00");
		// A time with no zone could lie 14 hours either way. 03:00 next day is 15 hours after
		// 12:00Z, so that pair is ordered.
		assertFalse(utc.lessThan(local) || utc.greaterThan(local), "within 14 hours of a local time");
		assertTrue(utc.lessThan(v(TYPE_DATETIME, "2020-01-02T03:00:00")));
		assertTrue(((CalendarValue) utc).isExplicitTZ());
		// 24:00:00 becomes midnight of the following day.
		assertEquals("2000-01-02T00:00:00", v(TYPE_DATETIME, "2000-01-01T24:00:00").toString());
		// gMonthDay has no year, so 29 February is allowed. The date 2021-02-29 is rejected
		// because 2021 is not a leap year.
		assertEquals("--02-29", v(TYPE_GMONTHDAY, "--02-29").toString());
		assertThrows(NSException.class, () -> v(TYPE_DATE, "2021-02-29"));

		// NaN equals NaN here, yet it is unordered against INF.
		CanonicalValue nan = v(TYPE_DOUBLE, "NaN");
		assertTrue(nan.equals(v(TYPE_DOUBLE, "NaN")));
		assertFalse(nan.lessThan(v(TYPE_DOUBLE, "INF")));
	}

	@Test
	void lengthsAndQNames() throws Exception
	{
		// "0aFF" is two bytes, and the four base64 characters "AQID" decode to three bytes. An
		// odd-length hex string is rejected.
		assertEquals(2, v(TYPE_HEXBINARY, "0aFF").size());
		assertEquals(3, v(TYPE_BASE64BINARY, "AQID").size());
		assertThrows(NSException.class, () -> v(TYPE_HEXBINARY, "abc"));
		VList list = new VList();
		// Whitespace around and between the items is collapsed, leaving three decimal items.
		list.setCanonicalValue(" 1  2 3 ", TYPE_DECIMAL);
		assertEquals(3, list.size());
		assertEquals("1 2 3", list.toString());

		// Prefix p is declared on the element, so "p:x" resolves to urn:p. The undeclared prefix q
		// throws.
		ElementNode node = (ElementNode) new Document("<a xmlns:p='urn:p'/>", null, null, true, true).getFirstElement();
		assertEquals(QName.create("urn:p", "x"), CanonicalValue.createCanonicalValue(TYPE_QNAME, "p:x", node).getQName());
		assertThrows(NSException.class, () -> CanonicalValue.createCanonicalValue(TYPE_QNAME, "q:x", node));
	}
}
