package com.zallador.is.alert;

/**
 * The fixed values of the alert framework: alert severities, content types of alert data, and the
 * orders and fields an alert query can sort by.
 */
public final class AlertConstants
{
    private AlertConstants()
    {
    }

    /** Severity of an alert, most severe first. */
    public enum Severity
    {
        /**
         * Declaration order is the order compareTo and ordinal() follow, so reordering changes how
         * severities sort.
         */
        CRITICAL, ERROR, WARNING, INFORMATION
    }

    /** Kind of content an alert carries. */
    public enum ContentType
    {
        TEXT, JSON
    }

    /** Order of query results. */
    public enum SortOrder
    {
        ASC, DESC
    }

    /** Field query results can be sorted by. */
    public enum SortBy
    {
        /**
         * These names are lower-case, and valueOf is case-sensitive, so the text must match
         * exactly, for example "timestamp".
         */
        timestamp, channel, severity, subject
    }
}
