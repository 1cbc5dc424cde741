/*
 * Tests the second-generation datatypes, which take their restrictions as an array of Constraint
 * objects, each a numeric facet code with one or more string values. Violations are reported as
 * codes in a ValidationWorkspace; check() validates one string and returns the codes in order, so
 * the tests assert both which facets fire and in what sequence. The tests cover decimal bounds and
 * digit limits, derivation that may only narrow the base, and refused or conflicting facets. They
 * also cover string patterns and enumerations, date, duration and boolean list values, saving
 * through IData, and cloning.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.data.IData;
import com.wm.lang.ns.NSException;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.datatypev2.facet.FEnumeration;
import com.wm.util.Values;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DatatypeV2Test
{
	/**
	 * Collects the error codes from the workspace in order; a null from getErrors becomes an empty
	 * list.
	 */
	static List<String> codes(ValidationWorkspace ws)
	{
		List<String> codes = new ArrayList<String>();
		Values[] errors = ws.getErrors();
		if (errors != null)
			for (Values e : errors)
				codes.add(e.getString(ValidationWorkspace.KEY_ERROR_CODE));
		return codes;
	}

	static List<String> check(SimpleType type, String value)
	{
		ValidationWorkspace ws = new ValidationWorkspace();
		type.validate(value, ws);
		return codes(ws);
	}

	/**
	 * Shorthand for a constraint with the given facet code and values; this helper always passes
	 * false as the last argument.
	 */
	static Constraint c(int facet, String... values)
	{
		return Constraint.create(facet, values, false);
	}

	/** S5: a decimal restricted by bounds and digit counts, then a type derived from it. */
	@Test
	void decimalFacetsAndDerivation() throws Exception
	{
		Datatype dec = Datatype.create("decimal");
		dec.setConstraints(new Constraint[] { c(5, "1.5"), c(8, "100"), c(9, "4"), c(10, "2") });
		// Surrounding spaces are trimmed before parsing, so 12.25 passes.
		assertEquals(List.of(), check(dec, " 12.25 "));
		// A comma is not a decimal separator, so the value fails to parse.
		assertEquals(List.of("DT-001"), check(dec, "12,5"));
		assertEquals(List.of("DT-008"), check(dec, "1.4"));
		assertEquals(List.of("DT-011"), check(dec, "100"));
		// 12.345 has five digits, three after the point, so both digit limits fire, in that order.
		assertEquals(List.of("DT-006", "DT-007"), check(dec, "12.345"));

		// The derived type keeps the base's constraints and adds its own bound.
		SimpleType derived = Datatype.deriveFrom(dec);
		derived.setConstraints(new Constraint[] { c(7, "50") });
		assertEquals(List.of(), check(derived, "50"));
		// 60 exceeds the derived bound of 50, and 1 still fails the base's lower bound of 1.5.
		assertEquals(List.of("DT-010"), check(derived, "60"));
		assertEquals(List.of("DT-008"), check(derived, "1"));
		// A derived bound of 200 would go past the base's 100 and is refused, with the facet named
		// in the message.
		NSException e = assertThrows(NSException.class, () -> derived.setConstraints(new Constraint[] { c(7, "200") }));
		assertTrue(e.getMessage().contains("maxInclusive"), e.getMessage());
	}

	@Test
	void conflictingOrForbiddenFacetsAreRefused() throws Exception
	{
		Datatype dec = Datatype.create("decimal");
		assertThrows(NSException.class, () -> dec.setConstraints(new Constraint[] { c(0, "3") }));
		SimpleType derived = Datatype.deriveFrom(dec);
		assertThrows(NSException.class, () -> derived.setConstraints(new Constraint[] { c(5, "10"), c(7, "5") }));
		// The two digit-count constraints conflict when the second value, 3, exceeds the first, 2.
		assertThrows(NSException.class, () -> dec.setConstraints(new Constraint[] { c(9, "2"), c(10, "3") }));
		Datatype str = Datatype.create("string");
		assertThrows(NSException.class, () -> str.setConstraints(new Constraint[] { c(0, "3"), c(1, "1") }));
		// [a- is not a valid regular expression, so the pattern is refused when set.
		assertThrows(NSException.class, () -> str.setConstraints(new Constraint[] { c(3, "[a-") }));
		// After the refused calls the string still has no constraints, so a refused array is not
		// partly applied.
		assertEquals(0, str.getConstraints().length);
	}

	@Test
	void stringPatternEnumerationAndLengths() throws Exception
	{
		Datatype str = Datatype.create("string");
		// Two patterns, and a value matching either passes: \i\c*, which is XML Schema's
		// name-start character followed by name characters, and the literal x^y.
		str.setConstraints(new Constraint[] { c(3, "\\i\\c*", "x^y"), c(1, "2"), c(2, "4") });
		assertEquals(List.of(), check(str, "ab-1"));
		// In XML Schema regular expressions ^ is an ordinary character, so x^y matches itself.
		assertEquals(List.of(), check(str, "x^y"));
		// 1ab fails the pattern because a digit cannot start a name; abcde matches it but breaks a
		// length limit.
		assertEquals(List.of("DT-012"), check(str, "1ab"));
		assertEquals(List.of("DT-005"), check(str, "abcde"));

		Datatype code = Datatype.create("string");
		// [a-z-[aeiou]] is XML Schema character class subtraction, lowercase letters without
		// vowels; green is allowed by the alternative.
		code.setConstraints(new Constraint[] { c(4, "rhythm", "green"), c(3, "[a-z-[aeiou]]+|green") });
		assertEquals(List.of(), check(code, "green"));
		assertEquals(List.of("DT-002"), check(code, "brr"));
		// brr fits the pattern but is not in the enumeration, while blue fails both checks,
		// pattern first.
		assertEquals(List.of("DT-012", "DT-002"), check(code, "blue"));
		// Without the green alternative, rat contains a vowel, so an enumeration entry the pattern
		// rejects is refused when set.
		assertThrows(NSException.class, () -> code.setConstraints(new Constraint[] { c(4, "xyz", "rat"), c(3, "[a-z-[aeiou]]+") }));
	}

	@Test
	void dateTimeDurationAndListValues() throws Exception
	{
		Datatype date = Datatype.create("dateTime");
		date.setConstraints(new Constraint[] { c(7, "2020-01-01T00:00:00Z"), c(13, "required") });
		// 01:00 at +02:00 is 23:00 UTC on the previous day, below the midnight UTC bound, so it
		// passes.
		assertEquals(List.of(), check(date, "2020-01-01T01:00:00+02:00"));
		assertEquals(List.of("DT-010"), check(date, "2020-01-01T01:00:00Z"));
		// A value without a zone is refused even though its date is earlier than the bound.
		assertEquals(List.of("DT-011"), check(date, "2019-06-01T00:00:00"));
		// 2019 is not a leap year, so 29 February fails to parse.
		assertEquals(List.of("DT-001"), check(date, "2019-02-29T00:00:00Z"));

		Datatype duration = Datatype.create("duration");
		duration.setConstraints(new Constraint[] { c(7, "P1M") });
		// P27D is below P1M whatever the month's length, and P32D is above it whatever the length.
		assertEquals(List.of(), check(duration, "P27D"));
		assertEquals(List.of("DT-010"), check(duration, "P32D"));
		// P30D is below some month lengths and above others, so it cannot be ordered against P1M
		// and fails the bound.
		assertEquals(List.of("DT-010"), check(duration, "P30D"), "P30D is not ordered against P1M");

		// A list whose items are booleans, separated by whitespace.
		WmList list = new WmList(Datatype.create("boolean"));
		list.setConstraints(new Constraint[] { c(1, "2"), c(2, "2") });
		// true and 0 are both boolean literals; three items break the list length.
		assertEquals(List.of(), check(list, "true 0"));
		assertEquals(List.of("DT-List003"), check(list, "1 0 1"));
		// yes is not a boolean literal, so the item's parse error is reported.
		assertEquals(List.of("DT-001"), check(list, "true yes"));
	}

	@Test
	void derivedListKeepsItsLengthFacets() throws Exception
	{
		WmList list = new WmList(Datatype.create("boolean"));
		list.setConstraints(new Constraint[] { c(1, "1") });
		SimpleType derived = Datatype.deriveFrom(list);
		// The derived list replaces the base's length value of 1 with 3, so two items now fail and
		// three pass.
		derived.setConstraints(new Constraint[] { c(1, "3") });
		assertEquals(List.of("DT-List002"), check(derived, "true false"));
		assertEquals(List.of(), check(derived, "true false true"));
	}

	/** S7: a restricted datatype saved as IData and read back keeps its facets. */
	@Test
	void constraintsSurviveIDataRoundTrip() throws Exception
	{
		Datatype dec = Datatype.create("decimal");
		dec.setName("price");
		// One of the three constraints is an enumeration of 1.50 and 2; 1.5 passes because it
		// equals 1.50 as a decimal.
		dec.setConstraints(new Constraint[] { c(6, "0"), c(10, "2"), c(4, "1.50", "2") });
		IData saved = dec.getIData();
		Datatype copy = Datatype.create(saved);
		assertEquals("price", copy.getName());
		assertEquals(List.of(), check(copy, "1.5"));
		// 3 is not in the enumeration.
		assertEquals(List.of("DT-002"), check(copy, "3"));
		// deepClone keeps the same number of constraints, and the clone still reports 0 as outside
		// the enumeration.
		Datatype clone = (Datatype) copy.deepClone();
		assertEquals(copy.getConstraints().length, clone.getConstraints().length);
		assertEquals(List.of("DT-002"), check(clone, "0"));
	}

	@Test
	void mainCreatesAndClonesADatatype()
	{
		// main runs with no arguments and must not throw.
		assertDoesNotThrow(() -> Datatype.main(new String[0]));
	}

	@Test
	void listEnumerationItemThatFailsToParseIsReported()
	{
		FEnumeration fe = new FEnumeration();
		// The last argument marks the facet as a list enumeration; x fails to parse as a decimal,
		// yet the list flag is already recorded in the facet's values.
		assertThrows(NSException.class, () -> fe.setFacetValue("1 x", Datatype2Keys.TYPE_DECIMAL, null, null, true));
		assertEquals("true", fe.getValues().getString(FEnumeration.IS_lIST_TYPE));
	}
}
