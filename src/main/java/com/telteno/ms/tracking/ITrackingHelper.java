package com.telteno.ms.tracking;

/**
 * Event ids and the args each one expects are defined by the implementation's trackEvent switch.
 */
public interface ITrackingHelper {
	// tracking methods
	public void trackEvent(int eventId, Object... args);

	// enables or disables analytics reporting
	public void setAnalyticsEnabled(boolean enabled);

}
