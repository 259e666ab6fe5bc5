/*
 * Refreshes the service status in the background for a ServiceStatusManager. doInBackground checks
 * again whether an update is due, loads the endpoint list and then fetches from the degraded or on
 * endpoint, depending on the current status. onPostExecute runs on the main thread, parses the
 * reply into the owner's fields, falls back to "unknown" with no property on errors, and persists
 * status, property and timestamp to the default preferences. A null result changes nothing,
 * including the timestamp.
 */
package com.drataza.lvmediaplayer;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

class StatusUpdateTask extends AsyncTask<Object, Object, Object> {

	//-----------------------------------------------------------------------------------------
	// StatusUpdateTask
	//-----------------------------------------------------------------------------------------	
	private final String logTag = StatusUpdateTask.class.getSimpleName();
	// ------------------------------------------
	// End of Constants
	// ------------------------------------------	
	final ServiceStatusManager owner;

    StatusUpdateTask(ServiceStatusManager caller)
	{
		   super();
		   owner = caller;
	}
	@Override
	protected Object doInBackground(Object... params) {
		String statusFromServer = null;
		Logger.log(logTag, "doInBackground" );
		
		if(owner.isStatusUpdateNeeded())
		{
			Logger.log(logTag, "doInBackground - update necessary");

			boolean endPointsOK = owner.loadServiceEndPoints("https://config-server.example/services/endpoints");
			Logger.log(logTag, "doInBackground - endPointsOK = " + endPointsOK );
			if(endPointsOK)
			{
				// Statuses "degraded" and "off" select the degraded endpoint; "on", "unknown" and
				// any other status use the on endpoint.
				boolean serviceDegraded = (owner.currentStatus.equals("degraded") || owner.currentStatus.equals("off")) ? true : false;
				Logger.log(logTag, "doInBackground - service degraded = " + serviceDegraded );
				statusFromServer = owner.fetchStatus(serviceDegraded);
				Logger.log(logTag, "doInBackground - statusFromServer " + statusFromServer);
			}
			else
			{
				// A marker string that onPostExecute recognises, kept distinct from a null result,
				// which means nothing to store.
				statusFromServer = new String("err_endpoint");
			}
		}
		else
		{
			Logger.log(logTag, "doInBackground - no need to update");
		}
	
		return statusFromServer;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		Logger.log(logTag, "onPostExecute - result = " + result);
		if(result != null)
		{
			String resultStr = (String)result;
			if(resultStr.equalsIgnoreCase("err_endpoint"))
			{
				Logger.log(logTag, "onPostExecute Error when getting end points => status unknown");
				owner.currentStatus = "unknown";
				owner.gaProperty = null;
			}
			else
			{
				boolean parsingOk = owner.parseServiceStatus(resultStr);
				if(!parsingOk)
				{
					owner.currentStatus = "unknown";
					owner.gaProperty = null;
				}
			}

			// The timestamp is stored even after errors, so a failed update ends as "unknown" and
			// is tried again only after the unknown period in isStatusUpdateNeeded has passed.
			owner.lastUpdateTime = System.currentTimeMillis();
			Logger.log(owner.logTag, "storeCurrentStatus - current status = " + owner.currentStatus + ", last update = " + owner.lastUpdateTime);
			final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(owner.context);
			final SharedPreferences.Editor editor = sharedPref.edit();
			editor.putLong(ServiceStatusManager.ATTR_LAST_STATUS_UPDATE, owner.lastUpdateTime);
			editor.putString(ServiceStatusManager.ATTR_STATUS, owner.currentStatus);
			editor.putString(ServiceStatusManager.ATTR_GA_PROPERTY, owner.gaProperty);
			editor.commit();
		}
	}
}
