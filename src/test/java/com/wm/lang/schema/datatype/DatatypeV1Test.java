/*
 * Tests the first-generation datatypes. A type is created by its built-in name, restricted with
 * facets passed as IData name and value pairs, and checked by validate; check() collects the
 * resulting error codes into a list. The tests cover numeric range and overflow errors, and
 * derived types whose facets must stay inside the base's. They also cover saving and reloading
 * through IData and Values, comparison of durations, dates and zoned times, and facets refused
 * with NSException when they are set.
 */
package com.wm.lang.schema.datatype;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSException;
import com.wm.lang.schema.DatatypeFactory;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.util.Values;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DatatypeV1Test
{
	/**
	 * Validates into a fresh workspace and returns its error codes in order; getErrors may be
	 * null, which gives an empty list meaning the value passed.
	 */
	static List<String> check(SimpleType type, String value)
	{
		ValidationWorkspace ws = new ValidationWorkspace();
		type.validate(value, ws);
		List<String> codes = new ArrayList<String>();
		Values[] errors = ws.getErrors();
		if (errors != null)
			for (Values e : errors)
				codes.add(e.getString(ValidationWorkspace.KEY_ERROR_CODE));
		return codes;
	}

	static IData facets(Object... pairs)
	{
		// Alternating arguments become name and value pairs; integer division drops an odd
		// trailing argument.
		Object[][] o = new Object[pairs.length / 2][];
		for (int i = 0; i < o.length; i++)
			o[i] = new Object[] { pairs[2 * i], pairs[2 * i + 1] };
		return IDataFactory.create(o);
	}

	/** S6: v1 datatypes loaded by name validate against their facets. */
	@Test
	void typesLoadedByNameValidateValues() throws Exception
	{
		Datatype i = Datatype.create("int");
		i.setFacets(facets("minInclusive", "1", "maxExclusive", "10"));
		// 9 passes, while 10 hits the exclusive maximum.
		assertEquals(List.of(), check(i, "9"));
		assertEquals(List.of("DT-Int003"), check(i, "10"));
		// 2147483648 is one past Integer.MAX_VALUE and gets a different code from the range
		// failure.
		assertEquals(List.of("DT-Int004"), check(i, "2147483648"));

		Datatype l = Datatype.create("long");
		// Long.MAX_VALUE passes; one more fails.
		assertEquals(List.of(), check(l, "9223372036854775807"));
		assertEquals(List.of("DT-Long001"), check(l, "9223372036854775808"));

		Datatype f = Datatype.create("float");
		// 3.4E38 is just below Float.MAX_VALUE, about 3.40E38, while 3.5E38 is above it.
		assertEquals(List.of(), check(f, "3.4E38"));
		assertEquals(List.of("DT-Float001"), check(f, "3.5E38"));
	}

	@Test
	void derivedFacetsMustStayWithinTheBase() throws Exception
	{
		Datatype i = Datatype.create("int");
		i.setFacets(facets("minInclusive", "1", "maxInclusive", "100"));
		// The derived type starts from the base's range of 1 to 100 and narrows the maximum to 50.
		SimpleType derived = Datatype.deriveFrom(i);
		derived.setFacets(facets("maxInclusive", "50"));
		assertEquals(List.of(), check(derived, "50"));
		// 51 breaks the new maximum, and 0 still breaks the inherited minimum of 1.
		assertFalse(check(derived, "51").isEmpty());
		assertFalse(check(derived, "0").isEmpty());
		// Widening the maximum past the base's 100 is refused when the facet is set.
		assertThrows(NSException.class, () -> derived.setFacets(facets("maxInclusive", "500")));
		// A non-numeric bound is refused when it is set.
		assertThrows(NSException.class, () -> Datatype.create("int").setFacets(facets("minInclusive", "x")));
	}

	/** S7: a v1 datatype saved as IData comes back through the factory. */
	@Test
	void facetsSurviveIDataRoundTrip() throws Exception
	{
		Datatype s = Datatype.create("string");
		s.setName("code");
		// pattern takes a String array, maxLength a single string.
		s.setFacets(facets("pattern", new String[] { "[A-Z]+" }, "maxLength", "3"));
		// DatatypeFactory rebuilds from getIData and reports the v1 version.
		SimpleType copy = DatatypeFactory.create(s.getIData());
		assertEquals("dtVersion1", copy.getVersion());
		assertEquals("code", copy.getName());
		assertEquals(List.of(), check(copy, "ABC"));
		assertFalse(check(copy, "abc").isEmpty());
		assertFalse(check(copy, "ABCD").isEmpty(), "maxLength survives");
		// The Values form from getValues restores maxLength as well.
		assertFalse(check(Datatype.create(s.getValues()), "ABCD").isEmpty(), "also in the Values form");

		// Only maxInclusive is set, so after reloading 10 must pass and 11 fail, with no other
		// bound appearing.
		for (String type : new String[] { "decimal", "integer" }) {
			Datatype n = Datatype.create(type);
			n.setFacets(facets("maxInclusive", "10"));
			SimpleType back = DatatypeFactory.create(n.getIData());
			assertEquals(List.of(), check(back, "10"));
			assertFalse(check(back, "11").isEmpty(), type + " keeps maxInclusive, unset bounds stay unset");
		}
	}

	@Test
	void derivedMinLengthMayGrowButNotShrink() throws Exception
	{
		Datatype s = Datatype.create("string");
		s.setFacets(facets("minLength", "2"));
		SimpleType derived = Datatype.deriveFrom(s);
		// Raising minLength from 2 to 5 is allowed; lowering it below the base's 2 is refused.
		derived.setFacets(facets("minLength", "5"));
		assertFalse(check(derived, "abc").isEmpty());
		assertThrows(NSException.class, () -> derived.setFacets(facets("minLength", "1")));
	}

	@Test
	void durationAndDateBoundsCompareByValue() throws Exception
	{
		Datatype d = Datatype.create("timeDuration");
		// P1M1D is a day shorter than the bound and passes; P1M3D is a day longer and fails.
		d.setFacets(facets("maxInclusive", "P1M2D"));
		assertEquals(List.of(), check(d, "P1M1D"));
		assertEquals(List.of("DT-TimeDuration003"), check(d, "P1M3D"));

		Datatype r = Datatype.create("recurringDuration");
		// A value equal to the minimum passes; one a day earlier fails.
		r.setFacets(facets("minInclusive", "2020-02-01T00:00:00"));
		assertEquals(List.of(), check(r, "2020-02-01T00:00:00"));
		assertEquals(List.of("DT-RecurringDuration002"), check(r, "2020-01-31T00:00:00"));
	}

	@Test
	void doubleFacetsReplaceTheEarlierBounds() throws Exception
	{
		Datatype d = Datatype.create("double");
		// The second call replaces the first, so the minimum of 1 is gone and 0 passes.
		d.setFacets(facets("minInclusive", "1"));
		d.setFacets(facets("maxInclusive", "10"));
		assertEquals(List.of(), check(d, "0"));
		assertEquals(List.of("DT-Double003"), check(d, "11"));
		// Refused because the enumeration value 1 does not lie above the exclusive minimum of 1.
		assertThrows(NSException.class, () -> d.setFacets(facets("minExclusive", "1", "enumeration", new String[] { "5", "1" })));
	}

	@Test
	void enumerationMustFitASingleBound() throws Exception
	{
		// 50 lies above the maximum of 10, so the enumeration is refused.
		assertThrows(NSException.class, () -> Datatype.create("int")
			.setFacets(facets("maxInclusive", "10", "enumeration", new String[] { "5", "50" })));
	}

	@Test
	void zoneOffsetsCompareAsTheSameInstant() throws Exception
	{
		Datatype t = Datatype.create("time");
		// 10:00 at +01:00 and 08:00 at -01:00 are both 09:00 UTC, so they compare equal.
		assertTrue(t.equals("10:00:00+01:00", "08:00:00-01:00"));
		// The maximum is 09:00 UTC; 09:00:00 without a zone passes and 09:30:00 fails, so an
		// unzoned time is compared as if it were UTC.
		t.setFacets(facets("maxInclusive", "10:00:00+01:00"));
		assertEquals(List.of(), check(t, "09:00:00"));
		assertEquals(List.of("DT-Time003"), check(t, "09:30:00"));

		Datatype r = Datatype.create("recurringDuration");
		// The same instant written in two zones compares equal for recurringDuration too.
		assertTrue(r.equals("2020-01-01T10:00:00+01:00", "2020-01-01T08:00:00-01:00"));
	}

	@Test
	void shortTimeIsReportedAsInvalid() throws Exception
	{
		Datatype t = Datatype.create("time");
		// A one-digit seconds field is not a valid time, so equals answers false and the value is
		// refused as an enumeration entry.
		assertFalse(t.equals("10:00:5", "10:00:05"));
		assertThrows(NSException.class, () -> Datatype.create("time").setFacets(facets("enumeration", new String[] { "10:00:5" })));
	}
}
