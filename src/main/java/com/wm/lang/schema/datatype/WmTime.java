/*
 * Defines a schema datatype for clock times written as hh:mm:ss with an optional +hh:mm or -hh:mm
 * offset. A value can be checked against enumeration, inclusive and exclusive bound, and pattern
 * facets. Every bound is held twice: as the string given and as a seconds count from
 * convertTimeToSeconds. setFacets checks and commits both forms together, while setValues and
 * setIData load them without reporting errors. Bound checks in validate, and the equals
 * comparison, use the seconds count. The duration and period facets are fixed and are only echoed
 * back by the getters.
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
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class WmTime extends Datatype {
    /**
     * Allowed values as raw strings. When non-null, validate accepts only an exact string match
     * and skips the bound and pattern checks.
     */
    String[] _enum;

    /**
     * Fixed facet value. setFacets rejects any other duration, and the getters always report this
     * one.
     */
    String _duration = "P0Y";

    /**
     * Fixed facet value. setFacets rejects any period other than this one.
     */
    String _period = "PT24H";
    /**
     * String forms of the four bounds. A null string means that bound is not set, and validate
     * tests the string before it uses the numeric copy.
     */
    String _minInclusive;
    String _minExclusive;
    String _maxInclusive;
    String _maxExclusive;
    /**
     * Seconds counts of the bounds as computed by convertTimeToSeconds. They only take effect
     * while the matching string field is non-null.
     */
    double _lmaxInclusive;
    double _lmaxExclusive;
    double _lminInclusive;
    double _lminExclusive;

    /**
     * Facet metadata shared by every instance, built on the first call to getFacetsMetadata.
     */
    private static NSRecord _nsRecord = null;

    /**
     * Reassigns the same fixed values the field initializers already give.
     */
    public WmTime() {
        _duration = "P0Y";
        _period = "PT24H";

    }

    public String[] getEnumeration() {
        return _enum;
    }

    public String getMaxInclusive() {
        return _maxInclusive;
    }

    public String getMaxExclusive() {
        return _maxExclusive;
    }

    public String getMinInclusive() {
        return _minInclusive;
    }

    public String getMinExclusive() {
        return _minExclusive;
    }

    /**
     * Seconds form of a bound. Changing it through the matching setter leaves the string form
     * alone, and validate only applies a bound whose string form is non-null.
     */
    public double getlMaxInclusive() {
        return _lmaxInclusive;
    }

    public double getlMaxExclusive() {
        return _lmaxExclusive;
    }

    public double getlMinInclusive() {
        return _lminInclusive;
    }

    public double getlMinExclusive() {
        return _lminExclusive;
    }

    /**
     * Stores the array as given, with none of the parsing or range checks setFacets applies to
     * enumeration items.
     */
    public void setEnumeration(String[] enumeration) {
        _enum = enumeration;
    }

    public void setMaxInclusive(String maxInclusive) {
        _maxInclusive = maxInclusive;
    }

    public void setMaxExclusive(String maxExclusive) {
        _maxExclusive = maxExclusive;
    }

    public void setMinInclusive(String minInclusive) {
        _minInclusive = minInclusive;
    }

    public void setMinExclusive(String minExclusive) {
        _minExclusive = minExclusive;
    }

    public void setlMaxInclusive(double lmaxInclusive) {
        _lmaxInclusive = lmaxInclusive;
    }

    public void setlMaxExclusive(double lmaxExclusive) {
        _lmaxExclusive = lmaxExclusive;
    }

    public void setlMinInclusive(double lminInclusive) {
        _lminInclusive = lminInclusive;
    }

    public void setlMinExclusive(double lminExclusive) {
        _lminExclusive = lminExclusive;
    }

    @Override
    public NSRecord getFacetsMetadata() {
        // Created once, so later calls return the same record whichever instance asks.
        if (_nsRecord == null) {
            _nsRecord = new NSRecord(null);
            NSField nsf;

            // The enumeration and pattern fields get 1 as the last argument and the others get 0.
            // setFacets reads those two as String arrays and the rest as single strings.
            nsf = new NSField(null, "enumeration", 1, 1);
            _nsRecord.addField(nsf);

            nsf = new NSField(null, "duration", 1, 0);
            _nsRecord.addField(nsf);

            nsf = new NSField(null, "period", 1, 0);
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

    @Override
    public IData getFacets() {
        // Current facet values. Duration and period are always the fixed values, and unset bounds
        // are passed as null.
        Object[][] facetValues = {{"enumeration", this._enum},
                                          {"duration", this._duration},
                                          {"period", this._period},
                                          {"minInclusive", this._minInclusive},
                                          {"minExclusive", this._minExclusive},
                                          {"maxInclusive", this._maxInclusive},
                                          {"maxExclusive", this._maxExclusive}};

        // Superclass facets are fetched first and the values above are merged into that record,
        // which is then returned.
        IData result = super.getFacets();
        IDataUtil.merge(IDataFactory.create(facetValues), result);

        return result;
    }

    @Override
    public void setFacets(IData facets, Locale locale) throws NSException {
        // Working values used when a bound is absent. They only reach the fields through the
        // commit at the end of this method.
        double maxInclusive = Double.MAX_VALUE;
        double maxExclusive = Double.MAX_VALUE;
        double minInclusive = Double.MIN_VALUE;
        double minExclusive = Double.MIN_VALUE;
        double value = Double.MIN_VALUE;
        // Errors accumulate so that every problem is reported together. Nothing is stored unless
        // this list ends up empty.
        List errors = new ArrayList();

        // The superclass handles its facets first; if it throws, none of the checks below run and
        // no field here changes.
        super.setFacets(facets, locale);

        IDataCursor ic = facets.getCursor();
        String duration = IDataUtil.getString(ic, "duration");
        // An absent duration is accepted. Any other value is recorded as an error, and checking
        // continues.
        if (duration != null && !duration.equals("P0Y")) {
            errors.add("duration value is fixed, you can't modify it ");
        }

        String period = IDataUtil.getString(ic, "period");
        if (period != null && !period.equals("PT24H")) {
            errors.add("period value is fixed, you can't modify it ");
        }

        String minI = IDataUtil.getString(ic, "minInclusive");
        String minE = IDataUtil.getString(ic, "minExclusive");
        String maxI = IDataUtil.getString(ic, "maxInclusive");
        String maxE = IDataUtil.getString(ic, "maxExclusive");

        boolean foundMinI = false;
        boolean foundMinE = false;
        // When both minInclusive and minExclusive are given, only the inclusive one is converted
        // and foundMinE stays false. The exclusive one therefore takes no part in the range checks
        // below, though an error is still recorded.
        if (minI != null) {
            foundMinI = true;
            try {
                minInclusive = convertTimeToSeconds(minI);
            } catch (NSException e) {
                errors.add(e);
            }
            if (minE != null) {
                addError(errors, DatatypeMessageBundle.NOT_BOTH_MINI_AND_MINE);
            }
        } else {
            // minExclusive is considered only when minInclusive is absent.
            try {
                if (minE != null) {
                    foundMinE = true;
                    minExclusive = convertTimeToSeconds(minE);
                }
            } catch (NSException e) {
                errors.add(e);
            }
        }

        boolean foundMaxI = false;
        boolean foundMaxE = false;
        // Upper bounds follow the same rules: maxExclusive counts only when maxInclusive is
        // absent, and giving both is an error.
        if (maxI != null) {
            foundMaxI = true;
            try {
                maxInclusive = convertTimeToSeconds(maxI);
            } catch (NSException e) {
                errors.add(e);
            }
            if (maxE != null) {
                addError(errors, DatatypeMessageBundle.NOT_BOTH_MAXI_AND_MAXE);
            }
        } else {
            try {
                if (maxE != null) {
                    foundMaxE = true;
                    maxExclusive = convertTimeToSeconds(maxE);
                }
            } catch (NSException e) {
                errors.add(e);
            }
        }

        // Rejects an empty range. For example, minInclusive 10:00:00 (36000) with maxInclusive
        // 09:59:59 (35999) fails. With an exclusive bound, equal values also fail because no time
        // could lie between them.
        if (foundMaxI) {
            if ((foundMinI) && (maxInclusive < minInclusive)) {
                addError(errors, DatatypeMessageBundle.MAXI_LESS_THAN_MINI);
            }
            if ((foundMinE) && (maxInclusive <= minExclusive)) {
                addError(errors, DatatypeMessageBundle.MAXI_LESS_THAN_MINE);
            }
        }

        if (foundMaxE) {
            if ((foundMinI) && (maxExclusive < minInclusive)) {
                addError(errors, DatatypeMessageBundle.MAXE_LESS_THAN_MINI);
            }
            if ((foundMinE) && (maxExclusive <= minExclusive)) {
                addError(errors, DatatypeMessageBundle.MAXE_LESS_THAN_MINE);
            }
        }

        // Both keys are read as String arrays and stay null when absent.
        String[] strPatterns = (String[]) IDataUtil.get(ic, "pattern");
        String[] enumValues = (String[]) IDataUtil.get(ic, "enumeration");

        Pattern[] patterns = null;

        // Each pattern is compiled into the slot of the same index. Empty strings are skipped and
        // leave a null slot, and a bad regex is reported along with its text.
        if (strPatterns != null) {
            patterns = new Pattern[strPatterns.length];
            for (int i = 0; i < strPatterns.length; ++i) {
                if (strPatterns[i].length() <= 0) {
                    continue;
                }
                try {
                    patterns[i] = Pattern.compile(strPatterns[i]);
                } catch (PatternSyntaxException pse) {
                    addError(errors, DatatypeMessageBundle.INVALID_REGEX, strPatterns[i]);
                }
            }
        }

        // Each enumeration item is converted to seconds, checked against the bounds, and then
        // checked against the patterns. Every failure adds its own error.
        if (enumValues != null) {
            for (int i = 0; i < enumValues.length; i++) {
                String enumerationItem = enumValues[i];
                try {
                    value = convertTimeToSeconds(enumerationItem);
                } catch (NSException e) {
                    addError(errors, DatatypeMessageBundle.INVALID_ENUM, enumerationItem);
                }

                // The range check runs only when both an upper and a lower bound were found, each
                // branch using strict or non-strict comparison per bound. With minInclusive
                // 08:00:00 (28800) and maxExclusive 17:00:00 (61200), 08:00:00 passes and 17:00:00
                // (61200 >= 61200) is reported out of range.
                if (foundMaxI) {
                    if (foundMinI) {
                        if ((value < minInclusive) || (value > maxInclusive)) {
                            addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, enumerationItem);
                        }
                    } else {
                        if (foundMinE) {
                            if ((value <= minExclusive) || (value > maxInclusive)) {
                                addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, enumerationItem);
                            }
                        }
                    }
                } else if (foundMaxE) {
                    if (foundMinI) {
                        if ((value < minInclusive) || (value >= maxExclusive)) {
                            addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, enumerationItem);
                        }
                    } else {
                        if (foundMinE) {
                            if ((value <= minExclusive) || (value >= maxExclusive)) {
                                addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, enumerationItem);
                            }
                        }
                    }
                }

                // Each item must also pass checkEnumPattern against the patterns compiled above.
                if (!(checkEnumPattern(enumerationItem, patterns))) {
                    addError(errors, DatatypeMessageBundle.INVALID_ENUM_NOT_MATCH_PATTERN, enumerationItem);
                }
                enumValues[i] = enumerationItem;
            }

        }

        // The cursor is released before the commit or the throw.
        ic.destroy();
        // Every field, including the inherited pattern fields, is assigned only on success, so a
        // rejected facet set leaves the earlier state whole. Otherwise all collected errors go to
        // throwNSException with the locale.
        if (errors.isEmpty()) {
            this._minInclusive = minI;
            this._minExclusive = minE;
            this._maxInclusive = maxI;
            this._maxExclusive = maxE;
            this._lmaxInclusive = maxInclusive;
            this._lmaxExclusive = maxExclusive;
            this._lminInclusive = minInclusive;
            this._lminExclusive = minExclusive;
            this._enum = enumValues;
            this._strPatterns = strPatterns;
            this._patterns = patterns;
        } else {
            throwNSException(errors, locale);
        }
    }

    @Override
    public boolean validate(String s, Object context) {
        // Whitespace is handled first, in mode 3, so every later check, including the exact
        // enumeration comparison, sees the processed string.
        s = handleWhiteSpace(s, 3);
        boolean valid = true;
        // Superclass validation runs first, and its failure returns false at once. The context
        // must be a ValidationWorkspace; a null context gives false with no error recorded.
        valid = super.validate(s, context);
        if (!valid) return false;
        ValidationWorkspace workspace = (ValidationWorkspace) context;
        if (workspace == null) return false;

        // Matching is by exact string, not by seconds. "10:30:15" does not match an item
        // "10:30:15+00:00". When an enumeration is set, its result decides validity without bound
        // or pattern checks.
        if (this._enum != null) {
            for (int i = 0; i < this._enum.length; ++i) {
                if (s.equals(this._enum[i])) {
                    return valid;
                }
            }
            valid = false;
            workspace.addError("DT-Time001", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NO_MATCH_CHOICE, ""));
            return valid;
        }

        // A value that cannot be converted records DT-Time004 and stops validation.
        double value;
        try {
            value = convertTimeToSeconds(s);
        } catch (Exception e) {
            valid = false;
            workspace.addError("DT-Time004", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
            return valid;
        }
        // Each bound applies only when its string form is set. After each check, isCompleted lets
        // the workspace end validation early, returning the result so far.
        if (_minInclusive != null && value < this._lminInclusive) {
            workspace.addError("DT-Time002", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN, ""));
            valid = false;
        }
        if (workspace.isCompleted()) return valid;

        if (_minExclusive != null && value <= this._lminExclusive) {
            workspace.addError("DT-Time002", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN, ""));
            valid = false;
        }
        if (workspace.isCompleted()) return valid;

        if (_maxInclusive != null && value > this._lmaxInclusive) {
            workspace.addError("DT-Time003", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX, ""));
            valid = false;
        }
        if (workspace.isCompleted()) return valid;

        if (_maxExclusive != null && value >= this._lmaxExclusive) {
            workspace.addError("DT-Time003", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX, ""));
            valid = false;
        }
        if (workspace.isCompleted()) return valid;

        // Patterns are checked last, and only if the workspace has not completed.
        if (!(checkPattern(s, workspace))) valid = false;

        return valid;
    }

    @Override
    public void setValues(Values values) {
        // Superclass values are loaded first.
        super.setValues(values);

        // The enumeration is replaced only when present, so an absent key keeps the previous list.
        // The four bound strings are always overwritten and become null when absent.
        String[] enumeration = (String[]) values.get("enumeration");
        if (enumeration != null) {
            this._enum = enumeration;
        }
        this._minInclusive = values.getString("minInclusive");
        this._minExclusive = values.getString("minExclusive");

        this._maxInclusive = values.getString("maxInclusive");
        this._maxExclusive = values.getString("maxExclusive");

        // Numeric forms are recomputed only for bounds that are present. An absent bound keeps its
        // old number, but its null string disables it in validate. A bound that fails to parse
        // takes Double.MIN_VALUE as a lower bound or Double.MAX_VALUE as an upper bound, and no
        // error is reported.
        if (this._minInclusive != null) {
            try {
                this._lminInclusive = convertTimeToSeconds(this._minInclusive);
            } catch (Exception e) {
                this._lminInclusive = Double.MIN_VALUE;
            }
        }
        if (this._minExclusive != null) {
            try {
                this._lminExclusive = convertTimeToSeconds(this._minExclusive);
            } catch (Exception e) {
                this._lminExclusive = Double.MIN_VALUE;
            }

        }
        if (this._maxInclusive != null) {
            try {
                this._lmaxInclusive = convertTimeToSeconds(this._maxInclusive);
            } catch (Exception e) {
                this._lmaxInclusive = Double.MAX_VALUE;
            }
        }
        if (this._maxExclusive != null) {
            try {
                this._lmaxExclusive = convertTimeToSeconds(this._maxExclusive);
            } catch (Exception e) {
                this._lmaxExclusive = Double.MAX_VALUE;
            }
        }
    }

    @Override
    public Values getValues() {
        // Same values as getFacets, copied over the superclass values.
        Object[][] facetValues = {{"enumeration", this._enum},
                                          {"duration", this._duration},
                                          {"period", this._period},
                                          {"minInclusive", this._minInclusive},
                                          {"minExclusive", this._minExclusive},
                                          {"maxInclusive", this._maxInclusive},
                                          {"maxExclusive", this._maxExclusive}};
        return super.getValues().copyFrom(new Values(facetValues));
    }

    @Override
    public void setIData(IData data) {
        // Uses the same loading rules as setValues, reading through an IData cursor. The cursor is
        // destroyed before conversion because all strings have already been read.
        super.setIData(data);
        IDataCursor ic = data.getCursor();

        String[] enumeration = (String[]) IDataUtil.get(ic, "enumeration");
        if (enumeration != null) {
            this._enum = enumeration;
        }
        this._minInclusive = IDataUtil.getString(ic, "minInclusive");
        this._minExclusive = IDataUtil.getString(ic, "minExclusive");
        this._maxInclusive = IDataUtil.getString(ic, "maxInclusive");
        this._maxExclusive = IDataUtil.getString(ic, "maxExclusive");
        ic.destroy();
        if (this._minInclusive != null) {
            try {
                this._lminInclusive = convertTimeToSeconds(this._minInclusive);
            } catch (Exception e) {
                this._lminInclusive = Double.MIN_VALUE;
            }
        }
        if (this._minExclusive != null) {
            try {
                this._lminExclusive = convertTimeToSeconds(this._minExclusive);
            } catch (Exception e) {
                this._lminExclusive = Double.MIN_VALUE;
            }
        }
        if (this._maxInclusive != null) {
            try {
                this._lmaxInclusive = convertTimeToSeconds(this._maxInclusive);
            } catch (Exception e) {
                this._lmaxInclusive = Double.MAX_VALUE;
            }
        }
        if (this._maxExclusive != null) {
            try {
                this._lmaxExclusive = convertTimeToSeconds(this._maxExclusive);
            } catch (Exception e) {
                this._lmaxExclusive = Double.MAX_VALUE;
            }
        }
    }

    @Override
    public IData getIData() {
        // Same values as getFacets, merged into the superclass IData.
        Object[][] facetValues = {{"enumeration", this._enum},
                                          {"duration", this._duration},
                                          {"period", this._period},
                                          {"minInclusive", this._minInclusive},
                                          {"minExclusive", this._minExclusive},
                                          {"maxInclusive", this._maxInclusive},
                                          {"maxExclusive", this._maxExclusive}};
        IData result = super.getIData();
        IDataUtil.merge(IDataFactory.create(facetValues), result);

        return result;
    }

    /**
     * Returns seconds since midnight, shifted by any offset, and throws NSException for any input
     * it cannot read. "10:30:15" gives 37815. The result is not limited to one day:
     * "00:30:00+05:00" gives 1800 - 18000 = -16200.
     */
    static final double convertTimeToSeconds(String s) throws NSException {
        // Only digits, ':', '+' and '-' are allowed, so "10:30:15.5" or a trailing 'Z' is rejected
        // as INVALID_CHAR before any parsing.
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            if (((c < '0') || (c > '9')) && (c != '-') && (c != '+') && (c != ':')) {
                throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_CHAR, "");
            }
        }

        // 58 is the character code of ':'. The first colon must sit at index 2 and the second at
        // index 5, so hours and minutes are always two characters and "9:30:00" fails.
        int firstCol = s.indexOf(58);
        int secondCol = -1;
        if (firstCol == 2) {
            secondCol = s.indexOf(58, firstCol + 1);
            if (secondCol != firstCol + 3) throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_FORMAT, "");
        } else {
            throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_FORMAT, "");
        }
        int hour = -1;
        try {
            hour = Integer.parseInt(s.substring(0, firstCol));
        } catch (NumberFormatException e) {
            throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, "");
        }

        // Hours from 0 to 24 and minutes from 0 to 60, both inclusive, pass these checks.
        if ((hour < 0) || (hour > 24)) throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_FORMAT, "");

        int min = -1;
        try {
            min = Integer.parseInt(s.substring(firstCol + 1, secondCol));
        } catch (NumberFormatException e) {
            throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, "");
        }
        if ((min < 0) || (min > 60)) throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_FORMAT, "");

        double seconds;
        try {
            // Exactly the two characters after the second colon are read as seconds, and anything
            // after them is left for the offset handling below. A string that ends before index 7
            // is reported as an invalid value.
            Double second = new Double(s.substring(secondCol + 1, secondCol + 3));
            seconds = second.doubleValue();
            // This NSException is not caught by the catch below. An out-of-range seconds value
            // therefore reports INVALID_FORMAT, while unparsable or missing characters report
            // INVALID_VALUE.
            if ((seconds < 0) || (seconds > 60)) throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_FORMAT, "");
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, "");
        }
        // For "10:30:15" this is 10*3600 + 30*60 + 15 = 37815.
        seconds = (hour * 3600 + min * 60 + seconds);
        // 45 and 43 are the character codes of '-' and '+'. The offset hours are the two
        // characters after the sign, and the minutes are everything from four past the sign to the
        // end, so "+01:00" reads hours "01" and minutes "00".
        int indexMinus = s.indexOf(45);
        int indexPlus = s.indexOf(43);
        int addmin = -1;
        int addhour = -1;
        // A '-' offset is added and a '+' offset is subtracted, which brings the time to UTC. So
        // "10:30:15+01:00" gives 37815 - 3600 = 34215, and "10:30:15-01:00" gives 41415.
        if (indexMinus != -1) {
            try {
                addhour = Integer.parseInt(s.substring(indexMinus + 1, indexMinus + 3));
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, "");
            }
            try {
                addmin = Integer.parseInt(s.substring(indexMinus + 4));
                seconds += (addhour * 3600 + addmin * 60);
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, "");
            }
        }
        // This block is checked independently of the '-' block, so a string holding both signs
        // gets both adjustments.
        if (indexPlus != -1) {
            try {
                addhour = Integer.parseInt(s.substring(indexPlus + 1, indexPlus + 3));
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, "");
            }
            try {
                addmin = Integer.parseInt(s.substring(indexPlus + 4));
                seconds -= (addhour * 3600 + addmin * 60);
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, "");
            }
        }
        return seconds;
    }

    @Override
    public boolean equals(String s1, String s2) {
        // A null on either side gives false, as does either string failing to convert.
        if ((s1 == null) || (s2 == null)) return false;
        double b1;
        double b2;
        // Times are equal when their seconds counts match, so "10:00:00+01:00" and "09:00:00" are
        // equal, both giving 32400.
        try {
            b1 = convertTimeToSeconds(s1);
            b2 = convertTimeToSeconds(s2);
            if (b1 != b2) return false;
            return true;
        } catch (NSException e) {
        }
        return false;
    }
}
