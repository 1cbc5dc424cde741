/*
 * Holds the criteria used to fetch or count alerts. The nested Builder collects the values, and
 * build() hands it to the private constructor. The constructor copies every field, runs
 * validateFields, which throws ServiceException on the first bad value and trims user and keyword
 * in place. It then fills a null sortOrder with DESC and a null sortBy with timestamp. The two
 * isEmpty checks let callers tell whether any criterion was given, for fetching or for counting.
 */
package com.zallador.is.alert;

import com.wm.app.b2b.server.ServiceException;
import com.wm.resources.B2BCoreMsgBundle;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.ValidationsUtil;
import com.wm.util.resources.ValidationExceptionBundle;

import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Represents a filter when fetching alerts by various parameters like user,
 * keyword, time, severity, channel, sortOrder and sortBy<br>
 * This filter uses the builder pattern to build a filter instance
 *
 */
public final class AlertFilter {
	private static final ResourceBundle _bundle = new B2BCoreMsgBundle();
	/**
	 * Readable list of the characters rejected in a keyword, passed to ValidationsUtil as the text
	 * for its error message. LIST_SPECIAL_CHAR_AND_SPACE adds blank space for the user filter
	 * because the user pattern also contains a space.
	 */
	private final String LIST_SPECIAL_CHAR = "? ~ ` ! @ # $ % ^ & * ( ) - + = { } | [ ] \\ : \" ; ' < > , /";
	private final String LIST_SPECIAL_CHAR_AND_SPACE = "(blank space) " + LIST_SPECIAL_CHAR;

	// user supported filters
	public static final String FILTER_USER = "user";
	public static final String FILTER_KEYWORD = "keyword";

	private Long startTime;
	private Long endTime;
	/**
	 * Exact severity levels to match. This differs from severity below, which withSeverityLessThan
	 * sets as an upper bound.
	 */
	private Set<Integer> severities;
	private Long severity;
	private Set<Integer> channelIds;
	private String user;
	private String keyword;

	private String sortOrder;
	private String sortBy;

	/**
	 * Builder can be used to build an instance of the AlertFilter in a step by
	 * step approach
	 */
	public static class Builder {
		/**
		 * Mirrors the filter's fields. Nothing is checked until build(), so setters accept any
		 * value, including null.
		 */
		private Long startTime;
		private Long endTime;
		private Set<Integer> severities;
		private Long severity;
		private Set<Integer> channelIds;
		private String user;
		private String keyword;

		private String sortOrder;
		private String sortBy;

		public Builder withStartTime(Long startTime) {
			this.startTime = startTime;
			return this;
		}

		public Builder withEndTime(Long endTime) {
			this.endTime = endTime;
			return this;
		}

		public Builder withSeverities(Set<Integer> severities) {
			this.severities = severities;
			return this;
		}

		/**
		 * Fetch alerts with severities <= given severity
		 */
		public Builder withSeverityLessThan(Long severity) {
			this.severity = severity;
			return this;
		}

		public Builder withChannelIds(Set<Integer> channelIds) {
			this.channelIds = channelIds;
			return this;
		}

		public Builder withUser(String user) {
			this.user = user;
			return this;
		}

		public Builder withKeyword(String keyword) {
			this.keyword = keyword;
			return this;
		}

		public Builder withSortOrder(String sortOrder) {
			this.sortOrder = sortOrder;
			return this;
		}

		public Builder withSortBy(String sortBy) {
			this.sortBy = sortBy;
			return this;
		}

		/**
		 * The filter stores the sets as given, without copying them, so later changes to a set
		 * passed in also show through the filter.
		 */
		public AlertFilter build() throws ServiceException {
			AlertFilter filter = new AlertFilter(this);
			return filter;
		}
	}

	private AlertFilter(Builder builder) throws ServiceException {
		this.sortOrder = builder.sortOrder;
		this.sortBy = builder.sortBy;
		this.startTime = builder.startTime;
		this.endTime = builder.endTime;
		this.severities = builder.severities;
		this.severity = builder.severity;
		this.channelIds = builder.channelIds;
		this.user = builder.user;
		this.keyword = builder.keyword;
		// Validation runs before the defaults are filled in, so it checks only the values the
		// caller supplied.
		validateFields();
		injectDefaultValues();
	}

	public Long getStartTime() {
		return startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public Set<Integer> getSeverities() {
		return severities;
	}

	public Long getSeverity() {
		return severity;
	}

	public Set<Integer> getChannelIds() {
		return channelIds;
	}

	public String getUser() {
		return user;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public String getSortBy() {
		return sortBy;
	}

	/*
	 * @return true, if this filter has all the fields empty for fetching alerts
	 */
	public boolean isEmptyForFetch() {
		// True only when no criterion is set, including sortOrder and sortBy. A null set and an
		// empty set both count as absent.
		if (Strings.isEmpty(sortOrder) && Strings.isEmpty(sortBy) && null == startTime && null == endTime && null == severity && (severities == null || severities.isEmpty()) && (channelIds == null || channelIds.isEmpty()) && Strings.isEmpty(user) && Strings.isEmpty(keyword)) {
			return true;
		}
		return false;
	}

	/*
	 * @return true, if this filter has no fields required to count # of alerts
	 */
	public boolean isEmptyForCount() {
		// Same test as isEmptyForFetch but without sortOrder and sortBy, which do not affect a
		// count.
		if (null == startTime && null == endTime && (severities == null || severities.isEmpty()) && null == severity && (channelIds == null || channelIds.isEmpty()) && Strings.isEmpty(user) && Strings.isEmpty(keyword)) {
			return true;
		}
		return false;
	}

	/*
	 * Initialize default values for sortOrder and sortBy if they are
	 * not provided in the request
	 */
	private void injectDefaultValues() {
		// Default sortOrder is 'DESC'
		if (null == sortOrder) {
			// The default is stored as the enum constant's name, the same form validateFields
			// compares against.
			sortOrder = AlertConstants.SortOrder.DESC.name();
		}
		// Default sortBy is 'timestamp'
		if (null == sortBy) {
			sortBy = AlertConstants.SortBy.timestamp.name();
		}
	}

	private String getMessage(int code, String message) {
		Object args[] = { message };
		return JournalLogger.getString(_bundle, 174, code, args);
	}

	/*
	 * Checks for various conditions whether each field is valid
	 */
	private void validateFields() throws ServiceException {
		// Validate sortOrder
		if (!Strings.isEmpty(sortOrder)) {
			// The match ignores case, so "desc" passes against DESC, but the field keeps the
			// caller's casing.
			if (!Arrays.stream(AlertConstants.SortOrder.values()).anyMatch(order -> order.name().equalsIgnoreCase(sortOrder))) {
				throw new ServiceException(ValidationExceptionBundle.class, ValidationExceptionBundle.ALERT_FETCH_SORTORDER_INVALID, "", new Object[] { sortOrder });
			}
		}

		// Validate sortBy
		if (!Strings.isEmpty(sortBy)) {
			// The match ignores case here too, so "TIMESTAMP" is accepted for timestamp and kept
			// as given.
			if (!Arrays.stream(AlertConstants.SortBy.values()).anyMatch(orderBy -> orderBy.name().equalsIgnoreCase(sortBy))) {
				throw new ServiceException(ValidationExceptionBundle.class, ValidationExceptionBundle.ALERT_FETCH_SORTBY_INVALID, "", new Object[] { sortBy });
			}
		}

		// Validate startTime
		if (startTime != null && startTime < 0) {
			// Only negative values are rejected, so a start time of 0 is valid.
			throw new ServiceException(ValidationExceptionBundle.class, ValidationExceptionBundle.ALERT_FETCH_STARTTIME_INVALID, "", new Object[] { startTime.toString() });
		}

		// Validate endTime
		if (endTime != null && endTime < 0) {
			throw new ServiceException(ValidationExceptionBundle.class, ValidationExceptionBundle.ALERT_FETCH_ENDTIME_INVALID, "", new Object[] { endTime.toString() });
		}

		// Validate startTime and endTime
		if (startTime != null && endTime != null && startTime >= endTime) {
			// Applies only when both times are set, and equal times are rejected. With start=100
			// and end=100 this throws, while start=99 and end=100 passes.
			throw new ServiceException(ValidationExceptionBundle.class, ValidationExceptionBundle.ALERT_FETCH_STARTTIME_GREATER, "", new Object[] { startTime.toString(), endTime.toString() });
		}

		// Validate user and keyword filters
		try {
			if (!Strings.isEmpty(user)) {
				// Trimming before the checks means surrounding spaces are dropped, as in "  bob "
				// becoming "bob". A space inside the name is still rejected by the user pattern.
				user = user.trim();
				ValidationsUtil.validateForSpecialChars(FILTER_USER, user, "[- #&@^!%*:$./\\\\';,~+=)(|}{/\\]//\\[/><\"]", LIST_SPECIAL_CHAR_AND_SPACE);
				// The 255-character limit applies to the trimmed value.
				ValidationsUtil.validateForLength(FILTER_USER, user, 255);
			}

			if (!Strings.isEmpty(keyword)) {
				keyword = keyword.trim();
				// Unlike the user pattern, this one has no space, so a multi-word keyword such as
				// "disk full" is accepted.
				ValidationsUtil.validateForSpecialChars(FILTER_KEYWORD, keyword, "[-#&@^!%*:$./\\\\';,~+=)(|}{/\\]//\\[/><\"]", LIST_SPECIAL_CHAR);
				ValidationsUtil.validateForLength(FILTER_KEYWORD, keyword, 255);
			}
		} catch (Exception e) {
			// Any failure from ValidationsUtil becomes a plain ServiceException. Its text falls
			// back to the localized message when getMessage is empty.
			String msg = Strings.isEmpty(e.getMessage()) ? e.getLocalizedMessage() : e.getMessage();
			throw new ServiceException(msg);
		}
	}
}
