/*
 * Tracks a remotely controlled service status and analytics property, cached in the default shared
 * preferences. The constructor loads the cached status, property and last update time.
 * updateStatus compares the time elapsed since the last update with a period that depends on the
 * status, and when an update is due it starts a StatusUpdateTask. That task calls
 * loadServiceEndPoints, fetchStatus and parseServiceStatus, and it writes the package-private
 * fields directly, so those fields are state shared between this class and the task.
 */
package com.drataza.lvmediaplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ServiceStatusManager {
	
	//-----------------------------------------------------------------------------------------
	// ServiceStatusManager
	//-----------------------------------------------------------------------------------------		
	static final String     logTag = ServiceStatusManager.class.getSimpleName();

	/**
	 * Preference keys for the cached status, analytics property and last update time;
	 * StatusUpdateTask persists under these same keys.
	 */
	final static String ATTR_STATUS = "qpsds";
	final static String ATTR_GA_PROPERTY = "qpgatp";
	final static String ATTR_LAST_STATUS_UPDATE = "qplsu";
	/**
	 * Endpoint URLs are filled only by loadServiceEndPoints, and buildStatusRequest reads them, so
	 * the endpoints must be loaded before any status is fetched.
	 */
	protected String		onEndPoint = null;
	protected String		degradedEndPoint = null;
	String					currentStatus = "unknown";
	String					gaProperty = null;
	/**
	 * A value of -1 means the status was never updated, so isStatusUpdateNeeded treats any current
	 * time as overdue.
	 */
	long                    lastUpdateTime = -1L;
	Context			        context = null;
	// ------------------------------------------
	// End of Constants
	// ------------------------------------------
	
	ServiceStatusManager(Context callerContext)
	{
		context = callerContext;
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		currentStatus = sharedPref.getString(ATTR_STATUS, "unknown");
		lastUpdateTime = sharedPref.getLong(ATTR_LAST_STATUS_UPDATE, -1L);
		gaProperty = sharedPref.getString(ATTR_GA_PROPERTY, null);
        Logger.log(logTag, "retrieveCurrentStatusFromStorage - current status = " + currentStatus + ", last update = " + lastUpdateTime);
	}
	/**
	 * Posts the SDK version, OS value and application id as a URL-encoded form to the degraded or
	 * on endpoint; returns null if the form cannot be encoded.
	 */
	private HttpPost buildStatusRequest(boolean isStatusDegraded, String sdkVersion, String osVersion, String applicationId)
	{
		List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>(0);
		parameters.add(new BasicNameValuePair("qpsdk", sdkVersion));
		parameters.add(new BasicNameValuePair("os", osVersion));
		parameters.add(new BasicNameValuePair("appId", applicationId));

		HttpPost request;
		if(isStatusDegraded)
		{
			request = new HttpPost(degradedEndPoint);
		}
		else
		{
			request = new HttpPost(onEndPoint);
		}
		try {
			request.setEntity(new UrlEncodedFormEntity(parameters));
		} catch (UnsupportedEncodingException e) {
			request = null;
		}
		return request;
	}
	/**
	 * Requires a "status" key; malformed JSON returns false and changes no field. A missing
	 * "ga-property" throws after currentStatus has already been replaced, so the method returns
	 * false with the new status set, and StatusUpdateTask then resets it to "unknown".
	 */
	final boolean parseServiceStatus(String jsonData)
	{
		boolean parsingOk = true;
		try {
        	JSONObject dataAsJson = new JSONObject(jsonData);
        	if(dataAsJson.has("status"))
        	{
	        	currentStatus = dataAsJson.getString("status");
				gaProperty = dataAsJson.getString("ga-property");
        	}
        	else
        	{
        		parsingOk = false;
        	}
        } catch (JSONException e) {
        	parsingOk = false;
        }
		
		return parsingOk;
	}

	/**
	 * The comparison is strictly greater. For example, status "on" last updated at time T needs an
	 * update only once the clock passes T + 2,592,000,000 ms, while "degraded", "off" or any other
	 * unlisted status rechecks after 86,400,000 ms.
	 */
	final boolean isStatusUpdateNeeded()
	{
		final long UPDATE_PERIOD_ON = 30L * 24L * 60L * 60L * 1000L; // 30 days;
		final long UPDATE_PERIOD_UNKNOWN = 30L * 24L * 60L * 60L * 1000L; // 30 days;
		final long UPDATE_PERIOD_DEGRADED = 1L * 24L * 60L * 60L * 1000L; // 1 day;

		final String STATUS_ON = "on";
		final String STATUS_OTHER = "unknown";
		boolean updateNeeded = false;
		final long currentTime = System.currentTimeMillis();
        Logger.log(logTag, "isStatusUpdateNeeded - current status = " + currentStatus + ", last update = " + lastUpdateTime + " currentTime = " + currentTime);
		if(currentStatus.equals(STATUS_ON))
		{
            Logger.log(logTag, "isStatusUpdateNeeded - status ON");
        	if(currentTime > (lastUpdateTime + UPDATE_PERIOD_ON))
        	{
        		updateNeeded = true;
        	}
		}
		else if(currentStatus.equals(STATUS_OTHER))
		{
            Logger.log(logTag, "isStatusUpdateNeeded - status UNKNWON");
            if(currentTime > (lastUpdateTime + UPDATE_PERIOD_UNKNOWN))
            {
            	updateNeeded = true;
            }
		}
		else
		{
			// Any other status is handled as DEGRADED or OFF
            Logger.log(logTag, "isStatusUpdateNeeded - status DEGRADED or OFF");
			if(currentTime > (lastUpdateTime + UPDATE_PERIOD_DEGRADED))
			{
				updateNeeded = true;
			}
		}
		
		return updateNeeded;
	}
	final String getStatus()
	{
		return currentStatus;
	}
	protected final String fetchStatus(boolean isStatusDegraded)
	{
		final String applicationId = context.getApplicationInfo().packageName;
		// The OS value sent is the API level as a decimal string, not the release name used by
		// activation reports.
		HttpPost request = buildStatusRequest(isStatusDegraded, LVMediaPlayer.getSdkVersion(), new String("" + Build.VERSION.SDK_INT), applicationId);
		String statusFromServer = null;
		// When no request could be built, no fetch happens, and the null return makes
		// StatusUpdateTask store nothing.
		if(request != null)
		{
			statusFromServer = HttpClientHelper.fetchString(request);
		}
		
		return statusFromServer;
	}

	protected final boolean loadServiceEndPoints(String dynamicConfigServiceUrl)
	{
		boolean endPointsLoaded = false;
		// Both endpoints are cleared first so that URLs from an earlier call never count toward
		// this load.
		degradedEndPoint = null;
		onEndPoint = null;
		
		HttpGet getRequest = new HttpGet(dynamicConfigServiceUrl);
		String responseStr = HttpClientHelper.fetchString(getRequest);
		
		if (responseStr != null)
		{
            Logger.log(logTag, "loadServiceEndPoints - " + responseStr);
			
    		try {
				JSONObject endPoints = new JSONObject(responseStr);
	        	JSONArray endPointsArray = endPoints.getJSONArray("end-points");
	            
	        	Logger.log(logTag, "loadServiceEndPoints - nb endpoints: " + endPointsArray.length());
	        	
	        	for(int i = 0; i < endPointsArray.length(); i++)
	        	{
	        		JSONObject entry = (JSONObject)endPointsArray.get(i);
	        		String endPointName = entry.getString("name");
	        		String endPointUrl = entry.getString("url");
	        		// Entries with other names are ignored, and when a name repeats, the last URL
	        		// wins.
	        		if(endPointName.equals("sd-degraded"))
	        		{
	        			degradedEndPoint = endPointUrl;
	        		}
	        		else if(endPointName.equals("sd-on"))
	        		{
	        			onEndPoint = endPointUrl;
	        		}
	        	}	

				// Succeeds only when both endpoints were found; one alone, or a parse error caught
				// below, leaves the result false.
				endPointsLoaded = (degradedEndPoint != null) && (onEndPoint != null);
	            
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		return endPointsLoaded;
	}
	final String getGaProperty()
	{
		return gaProperty;
	}

    /**
     * This check runs on the caller's thread; the task repeats it in the background before doing
     * any network work.
     */
    final void updateStatus() {
        if (isStatusUpdateNeeded()) {
            Logger.log(logTag, "updateStatus - update necessary");
            StatusUpdateTask updateTask = new StatusUpdateTask(this);
            updateTask.execute();
        }
        else {
            Logger.log(logTag, "updateStatus - no update necessary");
        }
    }
}
