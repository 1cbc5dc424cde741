package com.wm.streamprocessing.windowing;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * A window configuration converts to IData through getAsData and is rebuilt from that IData
 * through newInstance.
 */
public interface WindowConfig
{
	public WindowType getType();

	/**
         * Returns an IData object which contains the window parameters.
         * Implementing classes implement this in order to use the default implementation
         * of {@link #getAsData()}.
         * 
         * @return an IData object which contains the window parameters
	 * @see #getAsData()
         */
        public IData getTypeData();
        
        /**
         * Validates the values associated with the window configuration.
         * If any of the values are invalid, the implementing class should throw
         * an IllegalArgumentException
         */
        public void validate();

	/**
	 * Returns an IData object which represents the window configuration.
	 * The IData object contains two fields:
	 * <tt>type</tt> is the type of window. <tt>parameters</tt> is an IData object
	 * which contains the parameters used in the window. 
	 * 
	 * @return an IData object which represents the window configuration
	 */
	public default IData getAsData() {
		// The type is written with toString, which newInstance matches against the enum constant
		// names.
		IData data = IDataFactory.create();
		IDataCursor ic = data.getCursor();
		IDataUtil.put(ic, "type", getType().toString());
		IDataUtil.put(ic, "parameters", getTypeData());
		ic.destroy();
		return data;
	}
	
        /**
         * Returns a new window configuration object of the specified type,
         * which is populated from the given IData object and <tt>type</tt> parameter.
         * If data, its <tt>type</tt> or its <tt>parameters</tt> is missing, or the type
         * is not supported, a single-event window configuration is returned.
         * 
         * @param data the IData object which contains the window configuration parameters.
         * @return a new WindowConfig object
         * 
         * @throws Exception if the window configuration cannot be created from the given parameters
         */
	public static WindowConfig newInstance(IData data) throws Exception
	{
            // Missing input of any kind never fails; it yields a single-event window.
            if (data == null) {
                return new SingleEventWindowConfig();
            }

            IDataCursor ic = data.getCursor();
            String type = IDataUtil.getString(ic, "type");
            IData typeData = IDataUtil.getIData(ic, "parameters");
            if (type == null || typeData == null) {
                return new SingleEventWindowConfig();
            }

            // copy the name/value pairs into the parameters as top-level fields
            ic = typeData.getCursor();
            IData[] nameValues = IDataUtil.getIDataArray(ic, "nameValue");

            if (nameValues != null) {
                for (IData nameValue : nameValues) {
                    if (nameValue != null) {
                        ic = nameValue.getCursor();
                        String name = IDataUtil.getString(ic, "name");
                        String value = IDataUtil.getString(ic, "value");
                        // Pairs with a null or empty name or value are skipped, so the constructor
                        // then reads the key as missing. Removing first keeps a single entry per
                        // name when the key already exists or a name repeats; the last pair wins.
                        if (name != null && name.length() > 0 && value != null && value.length() > 0) {
                            ic = typeData.getCursor();
                            IDataUtil.remove(ic, name);
                            IDataUtil.put(ic, name, value);
                        }
                    }
                }
            }

            // Type text is matched case-sensitively. An unknown type silently yields a
            // single-event window, while a known type with bad parameters throws from its
            // constructor.
            switch(type) {
                case "COUNT_BASED":
                    return new CountWindowConfig(typeData);
                case "TIME_BASED":
                    return new TimeWindowConfig(typeData);
                default:
                    return new SingleEventWindowConfig();
            }
	}

	public enum WindowType
	{
		COUNT_BASED,
		TIME_BASED,
		SINGLE_EVENT;
	}
}
