/*
 * Checks that ValidatorOptions read maximum errors, ignore-content and validation-enabled from
 * system properties, and that options round-trip through their name string and IData. Invalid
 * property values fall back to defaults, and unknown option names map to NO_VALIDATION.
 */
package com.wm.lang.schema;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ValidatorOptionsTest
{
	@AfterEach
	void clearProperties()
	{
		// System properties are shared by the whole JVM, so they are cleared after each test to
		// keep values from leaking into other tests.
		System.clearProperty(ValidatorOptions.SYS_PROP_MAX_ERRORS);
		System.clearProperty(ValidatorOptions.SYS_PROP_IGNORE_CONTENT);
		System.clearProperty(ValidatorOptions.SYS_PROP_VALIDATION_ENABLED);
	}

	/** S8: the default options come from the watt.core.validation properties. */
	@Test
	void defaultOptionsReadTheSystemProperties()
	{
		System.setProperty(ValidatorOptions.SYS_PROP_MAX_ERRORS, "5");
		System.setProperty(ValidatorOptions.SYS_PROP_IGNORE_CONTENT, "TRUE");
		ValidatorOptions options = Validator.getDefaultOptions();
		assertEquals(ValidatorOptions.DEFAULT_VALIDATION, options.getUserOption());
		assertEquals(5, options.getMaximumErrors());
		// The property value "TRUE" in upper case is still read as true.
		assertTrue(options.getIgnoreContent());
		assertTrue(options.isValidationEnabled());

		// A non-numeric limit falls back to 1, and "no" turns validation off.
		System.setProperty(ValidatorOptions.SYS_PROP_MAX_ERRORS, "many");
		System.setProperty(ValidatorOptions.SYS_PROP_VALIDATION_ENABLED, "no");
		options = new ValidatorOptions(ValidatorOptions.DEFAULT_VALIDATION);
		assertEquals(1, options.getMaximumErrors());
		assertFalse(options.isValidationEnabled());
	}

	@Test
	void optionsAreStoredByName()
	{
		ValidatorOptions options = ValidatorOptions.createFromString("default");
		assertEquals("default", options.encodeToString());
		assertEquals(ValidatorOptions.DEFAULT_VALIDATION, new ValidatorOptions(options.getIData()).getUserOption());
		// "dynamic" and unknown names both resolve to NO_VALIDATION rather than failing.
		assertEquals(ValidatorOptions.NO_VALIDATION, ValidatorOptions.createFromString("dynamic").getUserOption());
		assertEquals(ValidatorOptions.NO_VALIDATION, ValidatorOptions.createFromString("bogus").getUserOption());
		assertFalse(new ValidatorOptions().isValidationEnabled());
		// The first field of the metadata offers exactly two string choices.
		assertEquals(2, options.getMetaData().getField(0).getStringOptions().length);
	}
}
