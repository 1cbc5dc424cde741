/*
 * Describes a window with no parameters: it reports the single-event type, an empty parameter set
 * and a count of zero.
 */
package com.wm.streamprocessing.windowing;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

public class SingleEventWindowConfig implements WindowConfig
{

	@Override
	public WindowType getType() {
		return WindowType.SINGLE_EVENT;
	}

	@Override
	public IData getTypeData() {
		// Empty, so getAsData stores a parameters entry that holds no nameValue array.
		return IDataFactory.create();
	}

	public long getCount() {
		return 0L;
	}

	@Override
	public void validate() {
	}
}
