package com.wm.util;

/**
 * One entry of the trace's message dictionary: the message pattern and the severity it is
 * logged at.
 */
public class LogStringInfo
{
    public String gLogString;
    /**
     * Public fields set directly; nothing here checks the severity.
     */
    public int gSeverity;
}
