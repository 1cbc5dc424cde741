package com.wm.lang.schema.datatype;

/**
 * wM Datatype based on the <b>timePeriod</b> datatype of the 1999 schema drafts: a
 * recurringDuration that does not recur (its period is P0Y), that is one stretch of time starting
 * at a given instant, written CCYY-MM-DDThh:mm:ss.
 */
public class WmTimePeriod extends WmRecurringDuration
{
	/**
	 * The period of a time period: it does not recur.
	 */
	static final String NON_RECURRING = "P0Y";

	public WmTimePeriod()
	{
		super();
		// The period is set after the parent constructor has run, so "P0Y" replaces whatever
		// period that constructor sets.
		setPeriod(NON_RECURRING);
	}
}
