/*
 * Turns a finished playback session report into an analytics event post. sendSessionReport checks
 * the property and client id first. buildSessionReport then maps the report's stats and values
 * onto numbered form fields, with helpers that round bitrates, zero-pad numbers and bucket
 * durations so that reported values fall into a small set of labels. ActivationReporter also uses
 * the user agent built here.
 */
package com.drataza.lvmediaplayer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

class SessionReportTracker {

	//-----------------------------------------------------------------------------------------
	// SessionReportTracker
	//-----------------------------------------------------------------------------------------		
	private static final String logTag = SessionReportTracker.class.getSimpleName();
	// ------------------------------------------
	// End of Constants
	// ------------------------------------------
	
	private static int roundBitrate(int fBitrate)
	{
		// Rounds to the nearest step, with the step growing with the value: 100 below 1000, 200
		// below 3000, 500 below 10000, otherwise 10000. Halves round up; for example, 949 gives
		// 900, 950 gives 1000, 2950 gives 3000, 14999 gives 10000 and 15000 gives 20000.
		int bitrate;
		if (fBitrate < 1000) {
			bitrate = (fBitrate + 50)/100 * 100;
		}
		else if (fBitrate < 3000) {
			bitrate = (fBitrate + 100)/200 * 200;
		}
		else if (fBitrate < 10000) {
			bitrate = (fBitrate + 250)/500 * 500;
		}
		else
		{
			bitrate = (fBitrate + 5000)/10000 * 10000;
		}
		return bitrate;
	}
	
	static String getUserAgent() {
		String userAgent = null;
		String systemUserAgent = System.getProperty("http.agent");
		// Keeps everything from the first space of the system "http.agent" property onward and
		// puts "QuickPlayer/5.5 " in front, so the platform details remain but the first token is
		// replaced.
		int firstSpace = systemUserAgent.indexOf(" ");
		userAgent = new String("QuickPlayer/5.5 " + systemUserAgent.substring(firstSpace));
		return userAgent;
	}
	
	/**
	 * Left-pads the decimal form with zeros up to the given width; for example, 900 with width 5
	 * gives "00900", and a value already that wide or wider is returned unchanged.
	 */
	private static String padWithZeros(int value, int padding)
	{
		String valueStr = "";
		String result = Integer.toString(value);
		for (int i = 0; i < padding-result.length(); i++)
		{
			valueStr += "0";
		}
		valueStr += result;
		return valueStr;
	}
	
	private static HttpPost buildSessionReport(String gaProperty, String userID, LVPlaybackSessionReport sessionReport)
	{
		HttpPost request = new HttpPost("https://ssl.google-analytics.com/collect");
			
		List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>(0);
		parameters.add(new BasicNameValuePair("v", "1"));
		parameters.add(new BasicNameValuePair("tid", gaProperty));
		parameters.add(new BasicNameValuePair("cid", userID));
		parameters.add(new BasicNameValuePair("t", "event"));
		// It's a session report, so mark the session as ended
		parameters.add(new BasicNameValuePair("sc", "end"));
		
		parameters.add(new BasicNameValuePair("ec", "qp_analytics_v2"));
		Map<String, String> stats = sessionReport.getStats();
		String terminatedCode = stats.get("terminated_code"); 
		// A session counts as failed when the stats' terminated code is non-empty; an empty code
		// reports "session_report_ok".
		String eventAction = terminatedCode.length() > 0 ? "session_report_errs" : "session_report_ok";
		parameters.add(new BasicNameValuePair("ea", eventAction));
		parameters.add(new BasicNameValuePair("cd6", stats.get("decoder_type")));
		parameters.add(new BasicNameValuePair("sr", stats.get("screen_size")));
		
		Map<String, Object> values = sessionReport.getValues();
		parameters.add(new BasicNameValuePair("el", LVMediaPlayer.getSdkVersion()));
		parameters.add(new BasicNameValuePair("cd4", (String) values.get("session_type")));
		// Durations are sent as bucket labels from durationBucket, not as raw numbers.
		parameters.add(new BasicNameValuePair("cd12", durationBucket((Integer)values.get("session_duration"))));
		
		parameters.add(new BasicNameValuePair("cd1", ((String) values.get("network_type"))));
		
		// Bitrate and bandwidth are rounded before being reported
		int cd3 = roundBitrate((Integer)values.get("average_bitrate"));
		// For example, an average bitrate of 949 rounds to 900 and is sent as "00900"; bandwidth
		// below is handled the same way.
		parameters.add(new BasicNameValuePair("cd3",padWithZeros(cd3, 5)));
		int cd2 = roundBitrate((Integer)values.get("average_bandwidth"));
		parameters.add(new BasicNameValuePair("cd2",padWithZeros(cd2, 5)));
		
		parameters.add(new BasicNameValuePair("cd5", "" + durationBucket((Integer)values.get("content_duration"))));
		parameters.add(new BasicNameValuePair("cd7", "" + ((Integer)values.get("nb_alternate_switch_up"))));
		parameters.add(new BasicNameValuePair("cd8", "" + ((Integer)values.get("nb_alternate_switch_dn"))));

		parameters.add(new BasicNameValuePair("cd9", "" + ((Integer)values.get("rebuffering_count"))));
		// Average rebuffering time is only padded to three digits, without rounding; for example,
		// 7 is sent as "007".
		parameters.add(new BasicNameValuePair("cd10", padWithZeros((Integer)values.get("average_time_in_rebuffering"), 3)));

		final String error_code = (String)values.get("terminated_code");
		parameters.add(new BasicNameValuePair("cd11", error_code));
		
		try {
			request.setEntity(new UrlEncodedFormEntity(parameters));
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, the request is null and no user agent header is set.
			request = null;
		}
		if (request != null)
		{
			request.setHeader("User-Agent", getUserAgent());
		}
		return request;
	}
	static void sendSessionReport(final LVPlaybackSessionReport sessionReport, final String gaProperty, final String gaID)
	{
		// A null property or client id, or an empty property, drops the report before any request
		// is built.
		if((gaProperty == null) || (gaID == null) || (gaProperty.length() <= 0))
		{
			return;
		}
		HttpPost request = buildSessionReport(gaProperty, gaID, sessionReport);
		HttpClientHelper.post(request);
	}
	/**
	 * Maps a duration to a fixed label by range. Values 0 to 90 give two-digit labels, such as
	 * "01" for 0–2 and "30" for 25–37, and values of 91 and above give labels from "m002" to
	 * "m240". A negative value is returned as its own number, for example "-1". For example, 100
	 * falls in 91–210 and gives "m002".
	 */
	private static String durationBucket(int duration)
	{
		String result = "-";

		if(duration < 0)
		{
			result = "" + duration;
		}
		else if((duration >= 0 && duration <=2))
		{
			result = "01";
		}
		else if((duration >= 3 && duration <=4))
		{
			result = "03";
		}
		else if((duration >= 5 && duration <=8))
		{
			result = "06";
		}
		else if((duration >= 9 && duration <=15))
		{
			result = "10";
		}
		else if((duration >= 16 && duration <=24))
		{
			result = "18";
		}
		else if((duration >= 25 && duration <=37))
		{
			result = "30";
		}
		else if((duration >= 38 && duration <=55))
		{
			result = "45";
		}
		else if((duration >= 56 && duration <=90))
		{
			result = "59";
		}
		else if((duration >= 91 && duration <=210))
		{
			result = "m002";
		}
		else if((duration >= 211 && duration <=450))
		{
			result = "m005";
		}
		else if((duration >= 451 && duration <=765))
		{
			result = "m010";
		}
		else if((duration >= 766 && duration <=1440))
		{
			result = "m018";
		}
		else if((duration >= 1441 && duration <=2250))
		{
			result = "m030";
		}
		else if((duration >= 2251 && duration <=3150))
		{
			result = "m045";
		}
		else if((duration >= 3151 && duration <=4500))
		{
			result = "m060";
		}
		else if((duration >= 4501 && duration <=6300))
		{
			result = "m090";
		}
		else if((duration >= 6301 && duration <=9000))
		{
			result = "m120";
		}
		else if((duration >= 9001 && duration <=11700))
		{
			result = "m180";
		}
		else if((duration >= 11701 && duration <=14400))
		{
			result = "m210";
		}
		else if (duration > 14400)
		{
			result = "m240";
		}

		return result;
	}

}
