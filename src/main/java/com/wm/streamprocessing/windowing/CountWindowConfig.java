package com.wm.streamprocessing.windowing;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.concurrent.TimeUnit;

public class CountWindowConfig implements WindowConfig
{
	private long count;
	private long timeout;
	private TimeUnit timeoutUnit;
	
	/**
	 * Creates a count-based window with the given attributes.
	 * 
	 * @param count the number of events for the window
	 * @param timeout the amount of time to wait for the window to be completed
	 * @param timeoutUnit the units of time for timeout
	 */
	public CountWindowConfig(long count, long timeout, TimeUnit timeoutUnit) {
                this.count = count;
                setTimeout(timeout, timeoutUnit);
	}
	
	/**
	 * Creates a count-based window from an IData object.
	 * 
	 * @param data the IData object from which to get the window attributes
	 * @throws IllegalArgumentException if data is null or missing any required attributes
	 */
	public CountWindowConfig(IData data) {
                if (data == null)
                    throw new IllegalArgumentException("Missing required input: data");

	        setFromData(data);
	}
	
	/**
	 * Only count is required; a missing or unparseable timeout never fails construction. A count
	 * that is not a valid long throws NumberFormatException, which is an IllegalArgumentException.
	 */
	private void setFromData(IData data) {
	        IDataCursor ic = data.getCursor();

                String countStr = IDataUtil.getString(ic, "count");
                if (countStr == null)
                    throw new IllegalArgumentException("Missing required input: count");
                this.count = Long.parseLong(countStr);

                String timeoutStr = IDataUtil.getString(ic, "timeout");
                String timeoutUnitStr = IDataUtil.getString(ic, "timeoutUnit");
                // Both timeout and timeoutUnit must be present; either one alone is ignored and
                // the pair falls back to zero milliseconds.
                if (timeoutStr == null || timeoutUnitStr == null) {
                    // timeout is optional, so fall back to defaults if it is missing
                    this.timeout = 0;
                    this.timeoutUnit = TimeUnit.MILLISECONDS;
                }
                else {
                    // NumberFormatException from parseLong and the exception from valueOf on an
                    // unknown unit name are both IllegalArgumentException, so one catch covers
                    // both. Unit names must match the enum constant exactly, such as "SECONDS".
                    try {
                        this.timeout = Long.parseLong(timeoutStr);
                        this.timeoutUnit = TimeUnit.valueOf(timeoutUnitStr);
                    } catch (IllegalArgumentException e) {
                        // invalid timeout, so fall back to defaults
                        this.timeout = 0;
                        this.timeoutUnit = TimeUnit.MILLISECONDS;
                    }
                }
	}
	
	@Override
	public IData getTypeData() {
		IData data = IDataFactory.create();
		IData[] nameValue = new IData[3];
		
                nameValue[0] = IDataFactory.create();
		IDataCursor ic = nameValue[0].getCursor();
		IDataUtil.put(ic, "name", "count");
		IDataUtil.put(ic, "value", String.valueOf(count));

                nameValue[1] = IDataFactory.create();
		ic = nameValue[1].getCursor();
                IDataUtil.put(ic, "name", "timeout");
                IDataUtil.put(ic, "value", String.valueOf(timeout));

                nameValue[2] = IDataFactory.create();
                ic = nameValue[2].getCursor();
                IDataUtil.put(ic, "name", "timeoutUnit");
                // name() rather than toString() keeps the text valid for TimeUnit.valueOf when
                // read back.
                IDataUtil.put(ic, "value", timeoutUnit.name());

                ic = data.getCursor();
                IDataUtil.put(ic, "nameValue", nameValue);
                ic.destroy();
				
                return data;
	}

        public long getCount() {
            return count;
        }

        public void setCount(long count) {
            this.count = count;
        }

        /**
         * For example, a timeout of 2 SECONDS gives 2000. TimeUnit.toMillis saturates at
         * Long.MAX_VALUE or Long.MIN_VALUE instead of overflowing.
         */
        public long getTimeoutMillis() {
            return timeoutUnit.toMillis(timeout);
        }

        public long getTimeout() {
            return timeout;
        }

        public TimeUnit getTimeoutUnit() {
            return timeoutUnit;
        }

        public void setTimeout(long timeout, TimeUnit timeoutUnit) {
            if (timeoutUnit == null) {
                timeoutUnit = TimeUnit.MILLISECONDS;
            }

            this.timeout = timeout;
            this.timeoutUnit = timeoutUnit;         
        }
	
	@Override
	public void validate() {
	}

	@Override
	public WindowType getType() {
		return WindowType.COUNT_BASED;
	}
}
