package com.wm.lang.schema.datatype;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.datatype.resources.DatatypeMessageBundle;
import com.wm.util.LocalizedMessage;
import com.wm.util.Values;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class WmDecimal extends Datatype {

	BigDecimal[] _enum;

	int _precision;

	int _scale;

	BigDecimal _maxInclusive, _maxExclusive, _minInclusive, _minExclusive;

	boolean _foundMinI = false, _foundMinE = false;

	boolean _foundMaxI = false, _foundMaxE = false;

	private static final int DFLT_SCALE = -1;

	private static final int DFLT_PRECISION = -1;

	private static NSRecord _nsRecord = null;

	public WmDecimal() {
		_precision = DFLT_PRECISION;
		_scale = DFLT_SCALE;
	}

	/**
	 * Returns an array of any discrete values which may be used as a choice for
	 * this datatype.
	 * 
	 */
	public BigDecimal[] getEnumeration() {
		return _enum;
	}

	/**
	 * Returns the precision of the value.
	 */
	public int getPrecision() {
		return _precision;
	}

	/**
	 * Returns the scale of the value.
	 */
	public int getScale() {
		return _scale;
	}

	/**
	 * @return the maximum value which is allowed as a choice for this datatype.
	 *         This value is included in the valid range.
	 * @see #getMinInclusive
	 */
	public BigDecimal getMaxInclusive() {
		return _maxInclusive;
	}

	/**
	 * @return the maximum value which is allowed as a choice for this datatype.
	 *         This value is excluded from the valid range.
	 * @see #getMinExclusive
	 */
	public BigDecimal getMaxExclusive() {
		return _maxExclusive;
	}

	/**
	 * @return the minimum value which is allowed as a choice for this datatype.
	 *         This value is included in the valid range.
	 * @see #getMaxInclusive
	 */
	public BigDecimal getMinInclusive() {
		return _minInclusive;
	}

	/**
	 * @return the minimum value which is allowed as a choice for this datatype.
	 *         This value is excluded from the valid range.
	 * @see #getMaxExclusive
	 */
	public BigDecimal getMinExclusive() {
		return _minExclusive;
	}

	/**
	 * Sets an array of any discrete values which may be used as a choice for
	 * this datatype.
	 * 
	 * @param enumeration
	 *            array to set as values
	 */
	public void setEnumeration(BigDecimal[] enumeration) {
		_enum = enumeration;
	}

	/**
	 * Sets the precision of the value.
	 * 
	 * @param precision
	 *            The precision to set
	 */
	public void setPrecision(int precision) {
		_precision = precision;
	}

	/**
	 * Sets the scale of the value.
	 * 
	 * @param scale
	 *            The scale to set
	 */
	public void setScale(int scale) {
		_scale = scale;
	}

	/**
	 * Sets the maximum value which is allowed as a choice for this datatype.
	 * This value is included in the valid range.
	 * 
	 * @param maxInclusive
	 *            maximum value to set
	 * @see WmDecimal#setMinInclusive
	 */
	public void setMaxInclusive(BigDecimal maxInclusive) {
		_maxInclusive = maxInclusive;
	}

	/**
	 * Sets the maximum value which is allowed as a choice for this datatype.
	 * This value is excluded as a valid value.
	 * 
	 * @param maxExclusive
	 *            The maxExclusive to set
	 * @see WmDecimal#setMinExclusive
	 */
	public void setMaxExclusive(BigDecimal maxExclusive) {
		_maxExclusive = maxExclusive;
	}

	/**
	 * Sets the minimum value which is allowed as a choice for this datatype.
	 * This value is included in the valid range.
	 * 
	 * @param minInclusive
	 *            minimum value to set
	 * @see WmDecimal#setMaxInclusive
	 */
	public void setMinInclusive(BigDecimal minInclusive) {
		_minInclusive = minInclusive;
	}

	/**
	 * Sets the minimum value which is allowed as a choice for this datatype.
	 * This value is excluded in the valid range.
	 * 
	 * @param minExclusive
	 *            minimum value to set
	 * @see WmDecimal#setMaxExclusive
	 */
	public void setMinExclusive(BigDecimal minExclusive) {
		_minExclusive = minExclusive;
	}

	@Override
	public NSRecord getFacetsMetadata() {
		// The metadata record is shared by all instances and built lazily on first use. Access is
		// not synchronized.
		if (_nsRecord == null) {
			_nsRecord = new NSRecord(null);
			// The last NSField argument appears to mark a list-valued facet: it is 1 only for
			// enumeration and pattern, which are arrays.
			NSField nsf = new NSField(null, "enumeration", 1, 1);
			_nsRecord.addField(nsf);
			nsf = new NSField(null, "minInclusive", 1, 0);
			_nsRecord.addField(nsf);
			nsf = new NSField(null, "minExclusive", 1, 0);
			_nsRecord.addField(nsf);
			nsf = new NSField(null, "maxInclusive", 1, 0);
			_nsRecord.addField(nsf);
			nsf = new NSField(null, "maxExclusive", 1, 0);
			_nsRecord.addField(nsf);
			nsf = new NSField(null, "precision", 1, 0);
			_nsRecord.addField(nsf);
			nsf = new NSField(null, "scale", 1, 0);
			_nsRecord.addField(nsf);
			nsf = new NSField(null, "pattern", 1, 1);
			_nsRecord.addField(nsf);
		}
		return _nsRecord;
	}

	@Override
	public IData getFacets() {
		IData val = super.getFacets();

		IDataCursor ic = val.getCursor();
		// enumeration is always inserted, even when it is null. The bounds, precision and scale
		// are inserted only when they are set.
		ic.insertAfter("enumeration", convertToStringArray(_enum));
		if (_minInclusive != null) {
			ic.insertAfter("minInclusive", _minInclusive.toString());
		}
		if (_minExclusive != null) {
			ic.insertAfter("minExclusive", _minExclusive.toString());
		}
		if (_maxInclusive != null) {
			ic.insertAfter("maxInclusive", _maxInclusive.toString());
		}
		if (_maxExclusive != null) {
			ic.insertAfter("maxExclusive", _maxExclusive.toString());
		}
		// Values of -1 mean unset and are left out of the facets.
		if (_precision > -1) {
			ic.insertAfter("precision", Integer.toString(_precision));
		}
		if (_scale > -1) {
			ic.insertAfter("scale", Integer.toString(_scale));
		}
		ic.destroy();
		return val;
	}

	@Override
	public void setFacets(IData facets, Locale locale) throws NSException {
		int i;

		BigDecimal minInclusive;
		BigDecimal minExclusive;
		BigDecimal maxInclusive;
		BigDecimal maxExclusive;
		minInclusive = null;
		minExclusive = null;
		maxInclusive = null;
		maxExclusive = null;
		List<LocalizedMessage> errors = new ArrayList<LocalizedMessage>();
		super.setFacets(facets, locale);

		IDataCursor ic = facets.getCursor();

		int precision = IDataUtil.getInt(ic, "precision", DFLT_PRECISION);
		int scale = IDataUtil.getInt(ic, "scale", DFLT_SCALE);
		String minI = IDataUtil.getString(ic, "minInclusive");
		String minE = IDataUtil.getString(ic, "minExclusive");
		String maxI = IDataUtil.getString(ic, "maxInclusive");
		String maxE = IDataUtil.getString(ic, "maxExclusive");

		if (minI != null) {
			// The _found flags are set before parsing, so they stay true even if the value is
			// malformed. They are never cleared by a later call.
			_foundMinI = true;
			try {
				minInclusive = new BigDecimal(minI);
			} catch (NumberFormatException e) {
				addError(errors, DatatypeMessageBundle.INVALID_MIN_I);
			}
			// Giving both minInclusive and minExclusive is an error. The exclusive value is then
			// not parsed at all.
			if (minE != null) {
				addError(errors, DatatypeMessageBundle.NOT_BOTH_MINI_AND_MINE);
			}
		} else {
			try {
				if (minE != null) {
					_foundMinE = true;
					minExclusive = new BigDecimal(minE);
				}
			} catch (NumberFormatException e) {
				addError(errors, DatatypeMessageBundle.INVALID_MIN_E);
			}
		}
		if (maxI != null) {
			_foundMaxI = true;
			try {
				maxInclusive = new BigDecimal(maxI);
			} catch (NumberFormatException e) {
				addError(errors, DatatypeMessageBundle.INVALID_MAX_I);
			}
			if (maxE != null) {
				addError(errors, DatatypeMessageBundle.NOT_BOTH_MAXI_AND_MAXE);
			}
		} else {
			try {
				if (maxE != null) {
					_foundMaxE = true;
					maxExclusive = new BigDecimal(maxE);
				}
			} catch (NumberFormatException e) {
				addError(errors, DatatypeMessageBundle.INVALID_MAX_E);
			}
		}

		// Make sure the max facets are greater than or equal the min facets.
		if (maxInclusive != null) {
			// Only a max below a min is rejected. Equal bounds pass, even though an exclusive pair
			// such as minExclusive = maxExclusive = 5 admits no value.
			if ((minInclusive != null) && (maxInclusive.compareTo(minInclusive) < 0)) {
				addError(errors, DatatypeMessageBundle.MAXI_LESS_THAN_MINI);
			}
			if ((minExclusive != null) && (maxInclusive.compareTo(minExclusive) < 0)) {
				addError(errors, DatatypeMessageBundle.MAXI_LESS_THAN_MINE);
			}
		}
		if (maxExclusive != null) {
			if ((minInclusive != null) && (maxExclusive.compareTo(minInclusive) < 0)) {
				addError(errors, DatatypeMessageBundle.MAXE_LESS_THAN_MINI);
			}
			if ((minExclusive != null) && (maxExclusive.compareTo(minExclusive) < 0)) {
				addError(errors, DatatypeMessageBundle.MAXE_LESS_THAN_MINE);
			}
		}

		/*
		 * Check that the min and max values fit the scale; the enumerations
		 * are checked further below.
		 */
		if (scale > DFLT_SCALE) {
			if ((minInclusive != null) && (minInclusive.scale() > scale)) {
				addError(errors, DatatypeMessageBundle.EXCEEDS_SCALE_MIN_I);
			}
			if ((minExclusive != null) && (minExclusive.scale() > scale)) {
				addError(errors, DatatypeMessageBundle.EXCEEDS_SCALE_MIN_E);
			}
			if ((maxInclusive != null) && (maxInclusive.scale() > scale)) {
				addError(errors, DatatypeMessageBundle.EXCEEDS_SCALE_MAX_I);
			}
			if ((maxExclusive != null) && (maxExclusive.scale() > scale)) {
				addError(errors, DatatypeMessageBundle.EXCEEDS_SCALE_MAX_E);
			}
			// The rescaled values are not kept; this only detects an unusable scale.
			try {
				if (minInclusive != null) {
					minInclusive.setScale(scale);
				}
				if (minExclusive != null) {
					minExclusive.setScale(scale);
				}
				if (maxInclusive != null) {
					maxInclusive.setScale(scale);
				}
				if (maxExclusive != null) {
					maxExclusive.setScale(scale);
				}
			} catch (ArithmeticException ae) {
				addError(errors, DatatypeMessageBundle.INVALID_SCALE);
			} catch (IllegalArgumentException iae) {
				addError(errors, DatatypeMessageBundle.INVALID_SCALE);
			}
		}

		/*
		 * Check that the min and max values fit the precision; the
		 * enumerations are checked further below.
		 */
		if (precision > DFLT_PRECISION) {
			if ((maxInclusive != null) && (getDigitCount(maxInclusive) > precision)) {
				addError(errors, DatatypeMessageBundle.EXCEEDS_PRECISION_MAX_I);
			}
			if ((minInclusive != null) && (getDigitCount(minInclusive) > precision)) {
				addError(errors, DatatypeMessageBundle.EXCEEDS_PRECISION_MIN_I);
			}
			if ((maxExclusive != null) && (getDigitCount(maxExclusive) > precision)) {
				addError(errors, DatatypeMessageBundle.EXCEEDS_PRECISION_MAX_E);
			}
			if ((minExclusive != null) && (getDigitCount(minExclusive) > precision)) {
				addError(errors, DatatypeMessageBundle.EXCEEDS_PRECISION_MIN_E);
			}
		}

		String[] strPatterns = (String[]) IDataUtil.get(ic, "pattern");
		Pattern[] patterns = null;

		if (strPatterns != null) {
			patterns = new Pattern[strPatterns.length];
			for (int k = 0; k < strPatterns.length; k++) {
				// Empty pattern strings are skipped and leave a null slot in the array at that
				// index.
				if (strPatterns[k].length() > 0) {
					try {
						patterns[k] = Pattern.compile(strPatterns[k]);
					} catch (PatternSyntaxException pse) {
						addError(errors, DatatypeMessageBundle.INVALID_REGEX, strPatterns[k]);
					}
				}
			}
		}

		// Validate enums
		String[] ss = (String[]) IDataUtil.get(ic, "enumeration");
		if (ss != null) {
			int len = ss.length;
			for (i = 0; i < len; i++) {
				String s = ss[i];
				try {
					BigDecimal bd = new BigDecimal(s);
					// The enumeration is checked against the facets being set in this call, not
					// the stored ones. The exclusive bounds reject equality, and the inclusive
					// bounds allow it.
					if (((minInclusive != null) && (bd.compareTo(minInclusive) < 0))
							|| ((minExclusive != null) && (bd.compareTo(minExclusive) <= 0))
							|| ((maxInclusive != null) && (bd.compareTo(maxInclusive) > 0))
							|| ((maxExclusive != null) && (bd.compareTo(maxExclusive) >= 0))
							|| ((scale > DFLT_SCALE) && (bd.scale() > scale))
							|| ((precision > DFLT_PRECISION) && (getDigitCount(bd) > precision))
							|| (checkEnumPattern(s, patterns) == false)) {
						addError(errors, DatatypeMessageBundle.INVALID_ENUM, s);
					}
				} catch (NumberFormatException nfe) {
					addError(errors, DatatypeMessageBundle.INVALID_ENUM, s);
				}
			}
		}
		ic.destroy();
		// Nothing is stored unless every facet is valid, so a failing call leaves the earlier
		// state in place. Errors are collected first and reported together.
		if (errors.isEmpty()) {
			_enum = convertToBdArray(ss);
			_minInclusive = minInclusive;
			_maxInclusive = maxInclusive;
			_minExclusive = minExclusive;
			_maxExclusive = maxExclusive;
			_precision = precision;
			_scale = scale;
			_strPatterns = strPatterns;
			_patterns = patterns;
		} else {
			throwNSException(errors, locale);
		}
	}

	/**
	 * Validates the data value based on the set of constraints placed on the
	 * object.
	 * 
	 * @param s
	 *            The value to validate
	 * @param context
	 *            The validation workspace that collects the errors
	 * @return true if the value is valid; false otherwise
	 */
	@Override
	public boolean validate(String s, Object context) {
		// Whitespace is handled before any check, so the comparisons below see the processed
		// string, not the raw input.
		s = handleWhiteSpace(s, 3);
		boolean valid = super.validate(s, context);
		if (valid == false) {
			return false;
		}

		boolean ret = super.validate(s, context);
		if (ret == false) {
			return false;
		}

		ValidationWorkspace workspace = (ValidationWorkspace) context;

		// A null workspace makes every value invalid, since there is nowhere to record errors.
		if (workspace == null) {
			return false;
		}

		if (_enum != null) {
			int len = _enum.length;
			int i;
			for (i = 0; i < len; i++) {
				String enumDecimal = _enum[i].toString();
				// Enumeration matching compares strings, not numbers: "1.0" does not match an
				// enumeration entry of 1, and "+1" does not match 1. Range, precision, scale and
				// pattern checks are skipped when an enumeration is set.
				if (s.equals(enumDecimal)) {
					return ret;
				}
			}
			// After the loop, i always equals len, because a match returns early; an empty
			// enumeration rejects every value.
			if (i == len) {
				workspace.addError("DT-Decimal001", new LocalizedMessage(DatatypeMessageBundle.class,
						DatatypeMessageBundle.NO_MATCH_CHOICE, ""));
				ret = false;
			}
		} else {
			BigDecimal bd;
			try {
				bd = new BigDecimal(s);
			} catch (Exception e) {
				workspace.addError("DT-Decimal002", new LocalizedMessage(DatatypeMessageBundle.class,
						DatatypeMessageBundle.INVALID_VALUE, ""));
				ret = false;
				return ret;

			}

			if ((_minInclusive != null) && (bd.compareTo(_minInclusive) < 0)) {
				workspace.addError("DT-Decimal003", new LocalizedMessage(DatatypeMessageBundle.class,
						DatatypeMessageBundle.LESS_THAN_MIN, ""));
				ret = false;
			} else if ((_minExclusive != null) && (bd.compareTo(_minExclusive) <= 0)) {
				workspace.addError("DT-Decimal003", new LocalizedMessage(DatatypeMessageBundle.class,
						DatatypeMessageBundle.LESS_THAN_MIN, ""));
				ret = false;
			} else if ((_maxInclusive != null) && (bd.compareTo(_maxInclusive) > 0)) {
				workspace.addError("DT-Decimal004", new LocalizedMessage(DatatypeMessageBundle.class,
						DatatypeMessageBundle.GREATER_THAN_MAX, ""));
				ret = false;
			} else if ((_maxExclusive != null) && (bd.compareTo(_maxExclusive) >= 0)) {
				workspace.addError("DT-Decimal004", new LocalizedMessage(DatatypeMessageBundle.class,
						DatatypeMessageBundle.GREATER_THAN_MAX, ""));
				ret = false;
			} else if ((_precision > -1) && (getDigitCount(bd) > _precision)) {
				workspace.addError("Value exceeds precision ", new LocalizedMessage(DatatypeMessageBundle.class,
						DatatypeMessageBundle.VALUE_EXCEED_PRECISION, ""));
				ret = false;
			} else if ((_scale > -1) && (bd.scale() > _scale)) {
				workspace.addError("DT-Decimal006", new LocalizedMessage(DatatypeMessageBundle.class,
						DatatypeMessageBundle.VALUE_EXCEED_SCALE, ""));
				ret = false;
			} else if (checkPattern(s, workspace) == false) {
				ret = false;
			}
		}

		return ret;
	}

	@Override
	public void setValues(Values values) {
		// Older entries named enum, maximum and minimum are copied into enumeration, maxInclusive
		// and minInclusive before the superclass reads the values. The old keys are not removed.
		if ((values.get("enum") != null) || (values.get("maximum") != null) || (values.get("minimum") != null)) {
			migrate(values);
		}

		super.setValues(values);

		String[] enumStrings = (String[]) values.get("enumeration");

		// An absent key keeps the current enumeration and bounds, while precision and scale are
		// always reset to -1 when absent.
		if (enumStrings != null) {
			_enum = convertToBdArray(enumStrings);
		}

		String s = values.getString("minInclusive");
		if (s != null) {
			// Unlike setFacets, this path does no checking. A malformed string throws
			// NumberFormatException after the earlier fields have already been assigned.
			_minInclusive = new BigDecimal(s);
		}

		s = values.getString("minExclusive");
		if (s != null) {
			_minExclusive = new BigDecimal(s);
		}

		s = values.getString("maxInclusive");
		if (s != null) {
			_maxInclusive = new BigDecimal(s);
		}

		s = values.getString("maxExclusive");
		if (s != null) {
			_maxExclusive = new BigDecimal(s);
		}

		_precision = values.getInt("precision", DFLT_PRECISION);
		_scale = values.getInt("scale", DFLT_SCALE);
	}

	@Override
	public Values getValues() {
		Object o[][] = new Object[][] { { "enumeration", convertToStringArray(_enum) },
				{ "minInclusive", (_minInclusive != null) ? _minInclusive.toString() : null },
				{ "minExclusive", (_minExclusive != null) ? _minExclusive.toString() : null },
				{ "maxInclusive", (_maxInclusive != null) ? _maxInclusive.toString() : null },
				{ "maxExclusive", (_maxExclusive != null) ? _maxExclusive.toString() : null },
				{ "precision", (_precision > -1) ? Integer.toString(_precision) : null },
				{ "scale", (_scale > -1) ? Integer.toString(_scale) : null } };
		return super.getValues().copyFrom(new Values(o));
	}

	@Override
	public void setIData(IData data) {
		IDataCursor idc = data.getCursor();
		if ((IDataUtil.get(idc, "enum") != null) || (IDataUtil.get(idc, "maximum") != null)
				|| (IDataUtil.get(idc, "minimum") != null)) {
			migrate(data);
		}

		super.setIData(data);

		// Same rules as setValues: keys that are present overwrite the fields, and missing
		// precision or scale reset them to -1.
		if (idc.first("enumeration")) {
			_enum = convertToBdArray(IDataUtil.getStringArray(idc));
		}

		if (idc.first("minInclusive") && idc.getValue() != null) {
			_minInclusive = new BigDecimal(IDataUtil.getString(idc));
		}

		if (idc.first("minExclusive") && idc.getValue() != null) {
			_minExclusive = new BigDecimal(IDataUtil.getString(idc));
		}

		if (idc.first("maxInclusive") && idc.getValue() != null) {
			_maxInclusive = new BigDecimal(IDataUtil.getString(idc));
		}

		if (idc.first("maxExclusive") && idc.getValue() != null) {
			_maxExclusive = new BigDecimal(IDataUtil.getString(idc));
		}

		_precision = IDataUtil.getInt(idc, "precision", DFLT_PRECISION);
		_scale = IDataUtil.getInt(idc, "scale", DFLT_SCALE);

		idc.destroy();
	}

	/**
	 * Builds the same key and value table as getValues, getIData and getView.
	 */
	private Object[][] getAsObjectArray() {
		Object o[][] = new Object[][] { { "enumeration", convertToStringArray(_enum) },
				{ "minInclusive", (_minInclusive != null) ? _minInclusive.toString() : null },
				{ "minExclusive", (_minExclusive != null) ? _minExclusive.toString() : null },
				{ "maxInclusive", (_maxInclusive != null) ? _maxInclusive.toString() : null },
				{ "maxExclusive", (_maxExclusive != null) ? _maxExclusive.toString() : null },
				{ "precision", (_precision > -1) ? Integer.toString(_precision) : null },
				{ "scale", (_scale > -1) ? Integer.toString(_scale) : null } };

		return o;
	}

	@Override
	public IData getIData() {
		Object o[][] = new Object[][] {
				{ "enumeration", convertToStringArray(_enum) },
				{ "minInclusive", (_minInclusive != null) ? _minInclusive.toString() : null },
				{ "minExclusive", (_minExclusive != null) ? _minExclusive.toString() : null },
				{ "maxInclusive", (_maxInclusive != null) ? _maxInclusive.toString() : null },
				{ "maxExclusive", (_maxExclusive != null) ? _maxExclusive.toString() : null },
				{ "precision", (_precision > -1) ? Integer.toString(_precision) : null },
				{ "scale", (_scale > -1) ? Integer.toString(_scale) : null } };
		IData data = super.getIData();

		// The facet entries are merged into the superclass's IData. Null entries are included in
		// the merge.
		IDataUtil.merge(IDataFactory.create(o), data);
		return data;
	}

	@Override
	public Values getView() {
		Object o[][] = new Object[][] { { "enumeration", convertToStringArray(_enum) },
				{ "minInclusive", (_minInclusive != null) ? _minInclusive.toString() : null },
				{ "minExclusive", (_minExclusive != null) ? _minExclusive.toString() : null },
				{ "maxInclusive", (_maxInclusive != null) ? _maxInclusive.toString() : null },
				{ "maxExclusive", (_maxExclusive != null) ? _maxExclusive.toString() : null },
				{ "precision", (_precision > -1) ? Integer.toString(_precision) : null },
				{ "scale", (_scale > -1) ? Integer.toString(_scale) : null } };
		return super.getView().copyFrom(new Values(o));
	}

	private static final void migrate(Values val) {
		String[] oldDataArray = val.getStringArray("enum");
		// When the old key is missing, null is written under the new key. This can overwrite an
		// existing newer value with null.
		val.put("enumeration", oldDataArray);

		String oldData = val.getString("maximum");
		val.put("maxInclusive", oldData);

		oldData = val.getString("minimum");
		val.put("minInclusive", oldData);
	}

	private static final void migrate(IData val) {
		IDataCursor idc = val.getCursor();

		String[] oldDataArray = (String[]) IDataUtil.get(idc, "enum");
		IDataUtil.put(idc, "enumeration", oldDataArray);

		String oldData = IDataUtil.getString(idc, "maximum");
		IDataUtil.put(idc, "maxInclusive", oldData);

		oldData = IDataUtil.getString(idc, "minimum");
		IDataUtil.put(idc, "minInclusive", oldData);

		idc.destroy();
	}

	/**
	 * Returns the number of explicit digits within the BigDecimal value.
	 * 
	 * @param bd
	 *            The BigDecimal to count the number of digits for
	 * @return int The number of digits
	 */
	private int getDigitCount(BigDecimal bd) {
		// Counts the digits in toString() and drops zeros that trail the decimal point. For
		// 12.3400 this gives 6 - 2 = 4, and for 120 it gives 3. Leading zeros are still counted:
		// 0.05 gives 3. Exponent digits are counted too: 1E+10 gives 3.
		String s = bd.toString();
		boolean afterPoint = false;
		int digits = 0;
		int iz = 0;
		int size = s.length();

		for (int i = 0; i < size; i++) {
			char c = s.charAt(i);
			if (Character.isDigit(c)) {
				digits++;
				if (afterPoint) {
					// iz holds the length of the current run of zeros after the point. A nonzero
					// digit resets it, so only the final run is subtracted.
					if (c == '0') {
						iz++;
					} else {
						iz = 0;
					}
				}
			} else if (c == '.') {
				afterPoint = true;
			}
		}

		return digits - iz;
	}

	/**
	 * Converts an array of BigDecimal objects to an equivalent array of
	 * strings.
	 * 
	 * @param bdArray
	 *            The array of BigDecimal to convert.
	 * @return An identical String array, null if bdArray is null
	 * @see #convertToBdArray
	 */
	private String[] convertToStringArray(BigDecimal[] bdArray) {
		if (bdArray == null) {
			return null;
		}

		String[] stringArray = new String[bdArray.length];

		for (int index = 0; index < stringArray.length; index++) {
			stringArray[index] = bdArray[index].toString();
		}

		return stringArray;
	}

	/**
	 * Converts an array of strings to an equivalent array of BigDecimal objects
	 * 
	 * @param stringArray
	 *            The Array to convert
	 * @return An array of BigDecimal objects equivalent to stringArray, null if
	 *         stringArray is null; entries that cannot be parsed stay null
	 * @see #convertToStringArray
	 */
	private BigDecimal[] convertToBdArray(String[] stringArray) {
		if (stringArray == null) {
			return null;
		}

		// Unparsable entries stay null. convertToStringArray would later throw on such an entry.
		BigDecimal[] bdArray = new BigDecimal[stringArray.length];

		for (int index = 0; index < stringArray.length; index++) {
			try {
				bdArray[index] = new BigDecimal(stringArray[index]);
			} catch (NumberFormatException nfe) {
				// ignore
			}
		}

		return bdArray;
	}

	@Override
	public boolean equals(String s1, String s2) {
		if ((s1 == null) || (s2 == null)) {
			return false;
		}
		// Values are compared numerically, so 1.0 and 1.00 are equal. A non-numeric string throws
		// NumberFormatException, and a null string gives false.
		BigDecimal b1 = new BigDecimal(s1);
		BigDecimal b2 = new BigDecimal(s2);
		int res = b1.compareTo(b2);
		return (res == 0) ? true : false;
	}
}
