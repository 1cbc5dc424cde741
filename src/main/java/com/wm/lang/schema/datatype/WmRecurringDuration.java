/*
 * Holds the facets of a recurring-duration schema datatype and checks string values against them.
 * Each bound is kept twice: as the raw string, which is what gets serialised, and as a
 * GregorianCalendar from convertToGClender, which is what gets compared. setFacets validates a
 * whole facet set into locals and commits it only if no error was collected. setValues and
 * setIData load state without that cross-checking. validate then tests a value against the
 * committed enumeration, or else against the bounds and patterns.
 */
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

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/** Associates a name with a Schema RecurringDuration simple datatype.
 */

public class WmRecurringDuration extends Datatype
{

	/**
	 * Raw facet strings. They are stored as given and returned unchanged by getFacets, getValues
	 * and getIData.
	 */
	String _duration;
	String _period;
	String[] _enum;
	String _minInclusive;
	String _minExclusive;
	String _maxInclusive;
	String _maxExclusive;
	/**
	 * Parsed counterparts of the four bound strings, used by validate for before/after/equals
	 * comparisons. A calendar field is only meaningful while its string field is non-null.
	 */
	GregorianCalendar _lmaxInclusive;
	GregorianCalendar _lmaxExclusive;
	GregorianCalendar _lminInclusive;
	GregorianCalendar _lminExclusive;

	// Get and Set methods

	public String getDuration()			{return _duration;}
	public String getPeriod()			{return _period;}
	public String[] getEnumeration()	{return _enum;}
	public String getMaxInclusive()		{return _maxInclusive;}
	public String getMaxExclusive()		{return _maxExclusive;}
	public String getMinInclusive()		{return _minInclusive;}
	public String getMinExclusive()		{return _minExclusive;}
	public GregorianCalendar getlMaxInclusive()		{return _lmaxInclusive;}
	public GregorianCalendar getlMaxExclusive()		{return _lmaxExclusive;}
	public GregorianCalendar getlMinInclusive()		{return _lminInclusive;}
	public GregorianCalendar getlMinExclusive()		{return _lminExclusive;}

	public void setDuration(String duration) {_duration = duration;}
	public void setPeriod(String period) {_period = period;}
	public void setEnumeration(String[] sa) {_enum = sa;}
	public void setMaxInclusive(String maxInclusive) {_maxInclusive = maxInclusive;}
	public void setMaxExclusive(String maxExclusive) {_maxExclusive = maxExclusive;}
	public void setMinInclusive(String minInclusive) {_minInclusive = minInclusive;}
	public void setMinExclusive(String minExclusive) {_minExclusive = minExclusive;}

	public void setlMaxInclusive(GregorianCalendar lmaxInclusive) {_lmaxInclusive = lmaxInclusive;}
	public void setlMaxExclusive(GregorianCalendar lmaxExclusive) {_lmaxExclusive = lmaxExclusive;}
	public void setlMinInclusive(GregorianCalendar lminInclusive) {_lminInclusive = lminInclusive;}
	public void setlMinExclusive(GregorianCalendar lminExclusive) {_lminExclusive = lminExclusive;}


	// We cache the NSRecord object
	private static NSRecord _nsRecord = null;

	/**
	 * Describes the facets this type accepts: six scalar strings and two string lists, enumeration
	 * and pattern. The record is built on first call and then held in a static field, so every
	 * instance of this class shares one record.
	 */
	@Override
	public NSRecord getFacetsMetadata() {
		// generate it once
		if (_nsRecord == null) {
			_nsRecord = new NSRecord(null);

			// field type 1 (string), dimension 0 (scalar) or 1 (list)
			NSField nsf;
			nsf = new NSField(null, "duration", 1, 0);
			_nsRecord.addField(nsf);

			nsf = new NSField(null, "period", 1, 0);
			_nsRecord.addField(nsf);

			nsf = new NSField(null, "enumeration", 1, 1);
			_nsRecord.addField(nsf);

			nsf = new NSField(null, "minInclusive", 1, 0);
			_nsRecord.addField(nsf);

			nsf = new NSField(null, "minExclusive", 1, 0);
			_nsRecord.addField(nsf);

			nsf = new NSField(null, "maxInclusive", 1, 0);
			_nsRecord.addField(nsf);

			nsf = new NSField(null, "maxExclusive", 1, 0);
			_nsRecord.addField(nsf);

			nsf = new NSField(null, "pattern", 1, 1);
			_nsRecord.addField(nsf);
		}
		return _nsRecord;
	}

	/**
	 * Pairs each facet name with its current field value and merges them into the base class's
	 * IData. Fields that are null are still listed here.
	 */
	@Override
	public IData getFacets() {
		Object[][] o = {
						{"enumeration", _enum},
						{"duration", _duration},
						{"period", _period},
						{"minInclusive", _minInclusive},
						{"minExclusive", _minExclusive},
						{"maxInclusive", _maxInclusive},
						{"maxExclusive", _maxExclusive}
					   };
		IData val = super.getFacets();
		IDataUtil.merge(IDataFactory.create(o), val);
		return val;
	}

	/**
	 * Either commits the whole facet set or leaves every field as it was. All work goes into
	 * locals first. A bound or enumeration item that cannot be parsed throws at once. Rule breaks
	 * are only collected in errors and are reported together by throwNSException at the end.
	 */
	@Override
	public void setFacets(IData facets, Locale locale) throws NSException
	{
		GregorianCalendar maxInclusive = null;
		GregorianCalendar maxExclusive = null;
		GregorianCalendar minInclusive = null;
		GregorianCalendar minExclusive = null;
		Pattern[] patterns = null;

		List<LocalizedMessage> errors = new ArrayList<LocalizedMessage>();

		// Base facets are applied before anything here is checked. A failure later in this method
		// therefore does not undo them.
		super.setFacets(facets,locale);

		IDataCursor ic = facets.getCursor();
		String duration = IDataUtil.getString(ic, "duration");
		String period = IDataUtil.getString(ic, "period");
		String minI = IDataUtil.getString(ic, "minInclusive");
		String minE = IDataUtil.getString(ic, "minExclusive");
		String maxI = IDataUtil.getString(ic, "maxInclusive");
		String maxE = IDataUtil.getString(ic, "maxExclusive");

		boolean foundMinI = false;
		boolean foundMinE = false;

		// validate minInclusive
		if (minI != null) {
			foundMinI = true;
			try {
				minInclusive = convertToGClender(minI);
			} catch (NSException e) {
				// Rethrown with a bound-specific message; the parser's own error text is passed
				// along as the substitution.
				throw new NSException(
					com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,
					com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.INVALID_MIN_I_WITH_SUB,
						 "", e.toString());
			}
			if (minE != null) {
				addError(errors, com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.NOT_BOTH_MINI_AND_MINE);  // minInclusive and minExclusive both exist
			}

		} else {
			// validate minExclusive
			try {
				if ((minE != null)) {
					foundMinE = true;
					minExclusive = convertToGClender(minE);
				}
			} catch (NSException e) {
				throw new NSException(
					com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,
					com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.INVALID_MIN_E_WITH_SUB,
						 "", e.toString());
			}
		}

		boolean foundMaxI = false;
		boolean foundMaxE = false;
		// validate maxInclusive
		if (maxI != null) {
			foundMaxI = true;
			try {
				maxInclusive = convertToGClender(maxI);
			} catch (NSException e) {
				throw new NSException(
					com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,
					com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.INVALID_MAX_I_WITH_SUB,
						 "", e.toString());
			}
			if (maxE != null) {
				addError(errors, com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.NOT_BOTH_MAXI_AND_MAXE);  // maxInclusive and maxExclusive both exist
			}

		} else {
			// validate maxExclusive
			try {
				if ((maxE != null)) {
					foundMaxE = true;
					maxExclusive = convertToGClender(maxE);
				}
			} catch (NSException e) {
				throw new NSException(
					com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,
					com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.INVALID_MAX_E_WITH_SUB,
						 "", e.toString());
			}
		}


		// check value range (if it exists) for min and max
		if (foundMaxI) {
			if (foundMinI) {	// maxI and minI are specified
				if ((maxInclusive != null) && (minInclusive != null)) {
					if (maxInclusive.before(minInclusive))
						addError(errors, com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.MAXI_LESS_THAN_MINI);  // maxInclusive < minInclusive
				}
			}
			if (foundMinE) {	// maxI and minE are specified
				if ((maxInclusive != null) && (minExclusive != null)) {
					if (maxInclusive.before(minExclusive))
						addError(errors, com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.MAXI_LESS_THAN_MINE);  // maxInclusive < minExclusive
				}
			}
		}
		if (foundMaxE) {
			if (foundMinI) {	// maxE and minI are specified
				if ((maxExclusive != null) && (minInclusive != null)) {
					if (maxExclusive.before(minInclusive))
						addError(errors, com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.MAXE_LESS_THAN_MINI);  // maxExclusive < minInclusive
				}
			}
			if (foundMinE) {	// maxE and minE are specified
				if ((maxExclusive != null) && (minExclusive != null)) {
					if (maxExclusive.before(minExclusive))
						addError(errors, com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.MAXE_LESS_THAN_MINE);  // maxExclusive < minExclusive
				}
			}
		}

		// An empty pattern string leaves a null slot in the array, and so does one that fails to
		// compile. The compile failure also records an INVALID_REGEX error. Checking continues
		// with the remaining patterns either way.
		String[] strPatterns = (String[]) IDataUtil.get(ic, "pattern") ;
		if( strPatterns != null ) {
			patterns = new Pattern[ strPatterns.length ];
			for( int i = 0 ; i < strPatterns.length ; i++ ) {
				if( strPatterns[i].length() > 0 ) {
					try {
						patterns[i] = Pattern.compile( strPatterns[i] );
					} catch( PatternSyntaxException pse ) {
						addError(errors, com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.INVALID_REGEX,strPatterns[i]);
					}
				}
			}
		}

		// check each enumeration for validity (range and pattern)
		GregorianCalendar value = null;
		// Each enumeration item must parse, fall inside the bounds and satisfy the patterns. An
		// unparseable item throws at once, while range and pattern failures are collected. The
		// range test runs only when some maximum and some minimum were both found. Exclusive ends
		// reject equality: an item equal to maxExclusive is out of range, while one equal to
		// maxInclusive is accepted.
		String[] enumvar = (String[]) IDataUtil.get(ic, "enumeration");
		if (enumvar != null) {
			for (int i = 0; i < enumvar.length; i++) {
				String enumerationItem = enumvar[i];

				try {
					value = convertToGClender(enumerationItem);
				} catch (NSException e) {
					throw new NSException(
						com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,
						com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.DURATION_INVALID_ENUM,
						 "", e.toString());
				}

				if (foundMaxI) {
					if (foundMinI) {		// maxI and minI are specified
						if (value.before(minInclusive) || value.after(maxInclusive)) {
							addError(errors, com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,enumerationItem);
						}
					} else if (foundMinE) {	// maxI and minE are specified
						// before() or equals() is used as "not after" for the exclusive end.
						// Calendar.equals also compares calendar settings such as the time zone,
						// so two equal instants with different settings do not count as equal
						// here.
						if (value.before(minExclusive) || value.equals(minExclusive) || value.after(maxInclusive)) {
							addError(errors, com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,enumerationItem);
						}
					}
				} else if (foundMaxE) {
					if (foundMinI) {		// maxE and minI are specified
						if (value.before(minInclusive) || value.after(maxExclusive) || value.equals(maxExclusive)) {
							addError(errors, com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,enumerationItem);
						}
					} else if (foundMinE) {	// maxE and minE are specified
						if (value.before(minExclusive) || value.equals(minExclusive) ||
							value.after(maxExclusive) || value.equals(maxExclusive)) {
							addError(errors, com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,enumerationItem);
						}
					}
				}

				if (! checkEnumPattern(enumerationItem, patterns))
					addError(errors, com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.INVALID_ENUM_NOT_MATCH_PATTERN,enumerationItem);

				enumvar[i] = enumerationItem;
			}
		}

		// The cursor is released before fields are touched, on both the commit path and the error
		// path.
		ic.destroy();

		// if there are no errors, set the instance variables. otherwise throw
		if (errors.isEmpty()) {
			// Every field is replaced together, including with nulls for facets that are absent. A
			// later facet set therefore does not inherit bounds from an earlier one.
			_duration = duration;
			_period = period;
			_minInclusive = minI;
			_minExclusive = minE;
			_maxInclusive = maxI;
			_maxExclusive = maxE;
			_lmaxInclusive = maxInclusive;
			_lmaxExclusive = maxExclusive;
			_lminInclusive = minInclusive;
			_lminExclusive = minExclusive;
			_enum = enumvar;
			_strPatterns = strPatterns;
			_patterns = patterns;
		} else throwNSException(errors, locale);
	}

	// Validation Methods
	@Override
	public boolean validate(String s, Object context) {
		// whitespace mode 3 (collapse)
		s = handleWhiteSpace(s, 3);
		boolean valid = true;

		valid = super.validate(s,context);
		if (!valid) return false;

		ValidationWorkspace workspace = (ValidationWorkspace)context;
		if (workspace == null) return false;

		// if enumerations exist, then the provided value must match one of them
		if (_enum != null) {
			for (int i = 0; i < _enum.length; i++) {
				if (s.equals(_enum[i]))
					return valid;
			}
			valid = false;
			workspace.addError("DT-RecurringDuration001",
				new LocalizedMessage(
					com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,
					com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.NO_MATCH_CHOICE,
					""));
			return valid;
		}

		// Any exception from parsing counts as an invalid value, not only NSException.
		GregorianCalendar value;
		try {
			value = convertToGClender(s);
		} catch (Exception e) {
			valid = false;
			workspace.addError("DT-RecurringDuration004",
				new LocalizedMessage(
					com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,
					com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.INVALID_VALUE,
					""));
			return valid;
		}

		// Bound checks use the parsed calendars stored by setFacets, setValues or setIData. Each
		// check runs only when the matching string bound is set.
		if (_minInclusive != null) {
			if (value.before(_lminInclusive)) {
				workspace.addError("DT-RecurringDuration002",
					new LocalizedMessage(
						com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,
						com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.LESS_THAN_MIN,
						""));
				valid = false;
			}
		}
		// Once the workspace reports it is completed, validation stops and returns the result so
		// far. Otherwise every failing bound adds its own error.
		if (workspace.isCompleted()) return valid;
		if (_minExclusive != null) {
			if (value.before(_lminExclusive) || value.equals(_lminExclusive)) {
				workspace.addError("DT-RecurringDuration002",
					new LocalizedMessage(
						com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,
						com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.LESS_THAN_MIN,
						""));
				valid = false;
			}
		}
		if (workspace.isCompleted()) return valid;
		if (_maxInclusive != null) {
			if (value.after(_lmaxInclusive)) {
				workspace.addError("DT-RecurringDuration003",
					new LocalizedMessage(
						com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,
						com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.GREATER_THAN_MAX,
						""));
				valid = false;
			}
		}
		if (workspace.isCompleted()) return valid;
		if (_maxExclusive != null) {
			if (value.after(_lmaxExclusive) || value.equals(_lmaxExclusive)) {
				workspace.addError("DT-RecurringDuration003",
					new LocalizedMessage(
						com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,
						com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.GREATER_THAN_MAX,
						""));
				valid = false;
			}
		}

		if (workspace.isCompleted()) return valid;
		if (! checkPattern(s, workspace))
			valid = false;

		return valid;
	}

	/**
	 * Loads stored values without the cross-checks done in setFacets. Enumeration, duration and
	 * period keep their old values when the key is absent. The four bound strings are always
	 * overwritten, possibly with null.
	 */
	@Override
	public void setValues(Values values) {
		super.setValues(values);

		String[] sa = (String[]) values.get("enumeration");
		if (sa != null) {
			_enum = sa;
		}
		String s = values.getString("duration");
		if (s != null) {
			_duration = s;
		}
		s = values.getString("period");
		if (s != null)
			_period = s;
		_minInclusive = values.getString("minInclusive");
		_minExclusive = values.getString("minExclusive");
		_maxInclusive = values.getString("maxInclusive");
		_maxExclusive = values.getString("maxExclusive");

		// A bound string that does not parse leaves its calendar null rather than failing the
		// load. A null bound string leaves the calendar field as it was.
		if (_minInclusive != null)
			_lminInclusive = toCalendarOrNull(_minInclusive);
		if (_minExclusive != null)
			_lminExclusive = toCalendarOrNull(_minExclusive);
		if (_maxInclusive != null)
			_lmaxInclusive = toCalendarOrNull(_maxInclusive);
		if (_maxExclusive != null)
			_lmaxExclusive = toCalendarOrNull(_maxExclusive);
	}

	/**
	 * Overlays this type's seven entries onto a copy-from of the base class's Values, mirroring
	 * getFacets.
	 */
	@Override
	public Values getValues() {
		Object[][] o = {
						{"enumeration", _enum},
						{"duration", _duration},
						{"period", _period},
						{"minInclusive", _minInclusive},
						{"minExclusive", _minExclusive},
						{"maxInclusive", _maxInclusive},
						{"maxExclusive", _maxExclusive}
					   };
		return super.getValues().copyFrom(new Values(o) );
	}

  /**
   * Sets the IData representation of this object. If enumeration, duration or
   * period is not present in the IData object, it is left unmodified.
   */
  @Override
  public void setIData(IData data) {
		// Base state is applied first; the same keys and null rules as setValues follow.
		super.setIData(data);
		IDataCursor ic = data.getCursor();
		String[] sa = (String[]) IDataUtil.get(ic, "enumeration");
		if (sa != null) {
			_enum = sa;
		}
		String s = IDataUtil.getString(ic, "duration");
		if (s != null) {
			_duration = s;
		}
		s = IDataUtil.getString(ic, "period");
		if (s != null)
			_period = s;
		_minInclusive = IDataUtil.getString(ic, "minInclusive");
		_minExclusive = IDataUtil.getString(ic, "minExclusive");
		_maxInclusive = IDataUtil.getString(ic, "maxInclusive");
		_maxExclusive = IDataUtil.getString(ic, "maxExclusive");
		if (_minInclusive != null)
			_lminInclusive = toCalendarOrNull(_minInclusive);
		if (_minExclusive != null)
			_lminExclusive = toCalendarOrNull(_minExclusive);
		if (_maxInclusive != null)
			_lmaxInclusive = toCalendarOrNull(_maxInclusive);
		if (_maxExclusive != null)
			_lmaxExclusive = toCalendarOrNull(_maxExclusive);
  }

  /**
   * Wraps convertToGClender so that any parse failure yields null instead of an exception.
   */
  private GregorianCalendar toCalendarOrNull(String str) {
	  try {
		  GregorianCalendar result = convertToGClender(str);
		  return result;
	  }
	  catch (Exception e) {
		  return null;
	  }
  }

  /**
   * Gets the IData representation of this object.
   */
  @Override
  public IData getIData() {
    // Same seven name/value pairs as getFacets, merged into the base class's IData, so setIData
    // can read them back.
    Object[][] o = {
		{"enumeration", _enum},
		{"duration", _duration},
		{"period", _period},
		{"minInclusive", _minInclusive},
		{"minExclusive", _minExclusive},
		{"maxInclusive", _maxInclusive},
		{"maxExclusive", _maxExclusive}
		};
	IData val =  super.getIData();
	IDataUtil.merge(IDataFactory.create(o), val);
	return val;
	}

	/**
	 * Compares two values by their parsed calendars rather than by text. A null argument makes the
	 * result false, even when both are null. So does a value that fails to parse.
	 */
	@Override
	public boolean equals(String s1, String s2) {
		if (s1 == null || s2 == null)
			return false;
		try {
			GregorianCalendar b1 = convertToGClender(s1);
			GregorianCalendar b2 = convertToGClender(s2);
			return b1.equals(b2);
		} catch (NSException e) {
			return false;
		}
	}

}
