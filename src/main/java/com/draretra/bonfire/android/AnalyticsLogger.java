package com.draretra.bonfire.android;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

/**
 * Thin wrapper around Flurry Analytics event logging.
 */
public class AnalyticsLogger
{
	/**
	 * Prefix of the logged premium status event.
	 */
	public static String statusPrefix = "Status = ";

	/**
	 * @return Map that can hold parameters to be logged
	 */
	public static HashMap<String, String> createParamMap() {

		return new HashMap<String, String>();
	}

	/**
	 * @param eventName 	The short event name for the logEvent API
	 * @param params		Up to 10 parameters to report
	 */
	@SuppressWarnings("unchecked")
	public static void logEventWithParams(String eventName, String...params) {

		// Raw map type because the map is handed straight to FlurryAgent.logEvent; the unchecked
		// warning is suppressed for this reason.
		HashMap paramMap = createParamMap();
		// Any parameters beyond the tenth are dropped. Keys run Param0 to Param9 in argument
		// order, so three arguments give Param0..Param2.
		int min = Math.min(params.length, 10);
		for (int i = 0; i < min; i++) {
			paramMap.put("Param" + i, params[i]);
		}
		FlurryAgent.logEvent(eventName, paramMap);
	}
}
