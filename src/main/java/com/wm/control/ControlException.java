package com.wm.control;

import com.wm.util.LocalizedException;

/**
 * Thrown when a controlled resource, such as a thread pool, cannot be resized or controlled as
 * asked.
 */
public class ControlException extends LocalizedException {

	private static final long serialVersionUID = 1L;

	/**
	 * msg goes to LocalizedException unchanged; no cause is kept.
	 */
	public ControlException(String msg) {
		super(msg);
	}
}
