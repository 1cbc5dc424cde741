package com.zallador.is.alert;

/**
 * An interface to call operations of the alert framework
 */

public interface AlertFrameworkDelegate {
	/**
	 * Sends one alert to a channel and returns a long result defined by the implementation.
	 */
	public long emit(int channelId, AlertConstants.Severity severity, String source, AlertConstants.ContentType contentType, String contentData);

	public long markAllAsRead(int[] channelIds);

	/**
	 * Overload that scopes the read marking to one user.
	 */
	public long markAllAsRead(String userId, int[] channelIds);
}
