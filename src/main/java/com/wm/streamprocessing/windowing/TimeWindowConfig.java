package com.wm.streamprocessing.windowing;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.concurrent.TimeUnit;

public class TimeWindowConfig implements WindowConfig
{
	/**
	 * The window size and grace period are kept as an amount plus a unit. The unit fields are only
	 * null when the setters are bypassed, since both the setters and setFromData always assign a
	 * unit.
	 */
	private long windowSize;
	private TimeUnit windowSizeUnit;
	private long gracePeriod;
	private TimeUnit gracePeriodUnit;

	/**
	 * Creates a time-based window with the given parameters.
	 * A null unit defaults to milliseconds.
	 * 
	 * @param windowSize the length of time in a window
	 * @param windowSizeUnit the unit of time that represents a window
	 * @param gracePeriod the amount of time to add to the end of the window
	 * @param gracePeriodUnit the unit of time that represents the grace period
	 */
	public TimeWindowConfig(long windowSize, TimeUnit windowSizeUnit, long gracePeriod, TimeUnit gracePeriodUnit) {
            setWindowSize(windowSize, windowSizeUnit);
            setGracePeriod(gracePeriod, gracePeriodUnit);
	}
	
	/**
	 * Creates a time-based window from an IData object.
	 * 
	 * @param data the IData object which contains the time configuration
	 */
	public TimeWindowConfig(IData data) {
            if (data == null)
                throw new IllegalArgumentException("Cannot create TimeWindowConfig because of missing required input: data");

	    setFromData(data);
	}
	
	/**
	 * Unlike CountWindowConfig, every field here is required, and a missing or invalid value
	 * throws instead of falling back to a default.
	 */
	private void setFromData(IData data) {
	        IDataCursor ic = data.getCursor();

                // window size configuration is required
                String windowSizeStr = IDataUtil.getString(ic, "windowSize");
                String windowSizeUnitStr = IDataUtil.getString(ic, "windowSizeUnit");
                // A missing amount or unit rejects the whole configuration; a null unit is only
                // defaulted through the setters, never when reading IData.
                if (windowSizeStr == null || windowSizeUnitStr == null)
                    throw new IllegalArgumentException("Cannot set TimeWindowConfig because of missing windowSize/timeUnit");
                // parseLong and valueOf both throw IllegalArgumentException subclasses, which are
                // rethrown with the field named. Unit text must be an exact enum constant name
                // such as "MINUTES".
                try {
                    this.windowSize = Long.parseLong(windowSizeStr);
                    this.windowSizeUnit = TimeUnit.valueOf(windowSizeUnitStr);
                } catch (IllegalArgumentException e) {
                    throw new IllegalArgumentException("Cannot set TimeWindowConfig because of invalid windowSize/timeUnit: " + e);
                }

                // grace period configuration is required
                String gracePeriodStr = IDataUtil.getString(ic, "gracePeriod");
                String gracePeriodUnitStr = IDataUtil.getString(ic, "gracePeriodUnit");
                if (gracePeriodStr == null || gracePeriodUnitStr == null)
                    throw new IllegalArgumentException("Cannot set TimeWindowConfig because of missing gracePeriod/timeUnit");
                try {
                    this.gracePeriod = Long.parseLong(gracePeriodStr);
                    this.gracePeriodUnit = TimeUnit.valueOf(gracePeriodUnitStr);
                } catch (IllegalArgumentException e) {
                    throw new IllegalArgumentException("Cannot set TimeWindowConfig because of invalid gracePeriod/timeUnit: " + e);
                }
	}
	
	@Override
	public IData getTypeData() {
		IData[] nameValue = new IData[4];
		
                nameValue[0] = IDataFactory.create();
		IDataCursor ic = nameValue[0].getCursor();
		// append windowSize configuration
		IDataUtil.put(ic, "name", "windowSize");
		IDataUtil.put(ic, "value", String.valueOf(windowSize));
                
                nameValue[1] = IDataFactory.create();
                ic = nameValue[1].getCursor();
		// append windowSizeUnit configuration
                IDataUtil.put(ic, "name", "windowSizeUnit");
                // name() is written so that TimeUnit.valueOf can parse the value on the way back
                // in.
                IDataUtil.put(ic, "value", windowSizeUnit.name());

		nameValue[2] = IDataFactory.create();
		ic = nameValue[2].getCursor();
                // append gracePeriod configuration
                IDataUtil.put(ic, "name", "gracePeriod");
                IDataUtil.put(ic, "value", String.valueOf(gracePeriod));

		nameValue[3] = IDataFactory.create();
		ic = nameValue[3].getCursor();
                // append gracePeriodUnit configuration
                IDataUtil.put(ic, "name", "gracePeriodUnit");
                IDataUtil.put(ic, "value", gracePeriodUnit.name());

                IData data = IDataFactory.create();
		ic = data.getCursor();
                IDataUtil.put(ic, "nameValue", nameValue);
		
                ic.destroy();
                return data;
	}
	
	@Override
	public WindowType getType() {
		return WindowType.TIME_BASED;
	}

        /**
         * @return the length of time in the window, in milliseconds
         */
        public long getWindowSizeMillis() {
            // For example, 5 MINUTES gives 300000. Very large values saturate at Long.MAX_VALUE
            // instead of overflowing.
            return windowSizeUnit.toMillis(windowSize);
        }

        /**
         * @return the length of time in the window, in the given units
         */
        public long getWindowSize() {
            return windowSize;
        }

        /**
         * @return the units of time to use in the window
         */
        public TimeUnit getWindowSizeUnit() {
            return windowSizeUnit;
        }

        /**
         * Sets the length of a window, in the given units.
         * A null unit defaults to milliseconds.
         * 
         * @param windowSize the length of time in a window
         * @param windowSizeUnit the unit of time that represents a window
         */
        public void setWindowSize(long windowSize, TimeUnit windowSizeUnit) {
            if (windowSizeUnit == null) {
                windowSizeUnit = TimeUnit.MILLISECONDS;
            }

            this.windowSize = windowSize;
            this.windowSizeUnit = windowSizeUnit;
        }

        /**
         * @return the duration of the grace period, in milliseconds
         */
        public long getGracePeriodMillis() {
            // For example, 30 SECONDS gives 30000; saturates like getWindowSizeMillis.
            return gracePeriodUnit.toMillis(gracePeriod);
        }

        /**
         * @return the duration of the grace period, in the given units
         */
        public long getGracePeriod() {
            return gracePeriod;
        }

        /**
         * @return the units of time to use in the grace period
         */
        public TimeUnit getGracePeriodUnit() {
            return gracePeriodUnit;
        }

        /**
         * Set the duration of the grace period, in the given units.
         * A null unit defaults to milliseconds.
         * 
         * @param gracePeriod the amount of time to add to the end of the window
         * @param gracePeriodUnit the unit of time that represents the grace period
         */
        public void setGracePeriod(long gracePeriod, TimeUnit gracePeriodUnit) {
            if (gracePeriodUnit == null) {
                gracePeriodUnit = TimeUnit.MILLISECONDS;
            }

            this.gracePeriod = gracePeriod;
            this.gracePeriodUnit = gracePeriodUnit;
        }
		
	@Override
	public void validate() {
	}
}
