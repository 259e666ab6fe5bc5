package com.lormeno.twintv.data2.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data2.handlers.IViewHandler;

/**
 * Detects network changes and shows reminder notifications.
 */
public class TwinTVBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Set only by the reminder branch of onReceive and reset to null by clearContextTask once the
	 * reminder's end time has passed.
	 */
	public static Context appContext = null;
	public static Runnable clearContextTask = new Runnable() {
		@Override
		public void run() {
			appContext = null;
		}
	};
	/**
	 * Bound to the main looper, so clearContextTask always runs on the main thread, whatever
	 * thread posted it.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The -1 and null values mean nothing has been seen yet; the first connected network seeds
	 * these fields, so that first broadcast is never reported as a change.
	 */
	private static int lastNetworkSubtype = -1;
	private static int lastNetworkType = -1;
	private static String lastSsid = null;
	private static String lastOperator = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentDetails = "TwinTVBroadcastReceiver.onReceive " + intent + "; action=" + intent.getAction();

		if (AndroidUtilities.isActive() && intent.getAction() != null) {
			// WiFi

			if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				intentDetails = "TwinTVBroadcastReceiver.onReceive: new state="
						+ intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1) + "/"
						+ intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, -1);
			}

			// WiFi connect and disconnect
			if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				intentDetails = "TwinTVBroadcastReceiver.onReceive: new state="
						+ (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			}

			// Detect change type
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

				intentDetails = "TwinTVBroadcastReceiver.detectNetworkChange: new state=" + networkInfo;
				boolean networkChanged = false;

				// Only a non-null, non-disconnected network updates the stored values; while
				// disconnected they keep the last network seen, so reconnecting to that same
				// network is not reported as a change.
				if (networkInfo != null && networkInfo.getDetailedState() != NetworkInfo.DetailedState.DISCONNECTED) {

					if (lastNetworkType == -1) {
						lastNetworkType = networkInfo.getType();
					}

					if (lastNetworkType != networkInfo.getType()) {
						networkChanged = true;
					}

					if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

						// CDMA phones are counted as changed on every mobile broadcast. For other
						// phones, an empty or null operator code skips the check. Example: a first
						// call with operator A seeds lastOperator to A with no change; a later
						// call with B flags a change and stores B.
						if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
							// CDMA phones always report a change
							networkChanged = true;
						} else if (telephonyManager.getNetworkOperator() != null && telephonyManager.getNetworkOperator().length() > 0) {
							// lastOperator and lastSsid are updated after each comparison, so
							// later values are compared with the previous ones seen.
							if (lastOperator == null) {
								lastOperator = telephonyManager.getNetworkOperator();
							}
							// For GSM phones compare the operator to find a change
							if (!lastOperator.equals(telephonyManager.getNetworkOperator())) {
								networkChanged = true;
							}
							lastOperator = telephonyManager.getNetworkOperator();
						}
					}

					if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

						if (lastSsid == null) {
							lastSsid = wifiManager.getConnectionInfo().getSSID();
						}

						if (wifiManager.getConnectionInfo().getSSID() != null && !lastSsid.equals(wifiManager.getConnectionInfo().getSSID())) {
							networkChanged = true;
						}
						lastSsid = wifiManager.getConnectionInfo().getSSID();
					}

					// Stored after all comparisons, so the next broadcast is compared with this
					// one and not with the first network ever seen.
					lastNetworkType = networkInfo.getType();
				}

				// A change is reported both by a direct call and by a broadcast that other
				// receivers in the app can listen for.
				if (networkChanged) {
					IViewHandler.getInstance().refreshCurrentLocationCommunities();
					Intent networkOn = new Intent("com.lormeno.twintv.NETWORK_CHANGE_DETECTED");
					context.sendBroadcast(networkOn);
				}
			}

		} else if (!AndroidUtilities.isActive() && intent.getData() != null && intent.getData().toString().startsWith("reminder://")) {
			// this is a reminder, show a notification

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.icon).setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.drawable.icon)).getBitmap())
					.setContentTitle(intent.getStringExtra("title")).setContentText(intent.getStringExtra("body")).setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL)
					.setWhen(intent.getLongExtra("eventStart", System.currentTimeMillis()));
			// MAIN plus LAUNCHER makes the tap start Splash the same way the home-screen icon
			// does.
			Intent toLaunch = new Intent(context, Splash.class);
			toLaunch.setAction(Intent.ACTION_MAIN);
			toLaunch.addCategory(Intent.CATEGORY_LAUNCHER);
			PendingIntent intentBack = PendingIntent.getActivity(context, 0, toLaunch, 0);
			builder.setContentIntent(intentBack);
			builder.setOnlyAlertOnce(true);
			// The notification is posted with the fixed id 123, so each new reminder replaces the
			// one already shown.
			Notification notif = builder.getNotification();

			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(123, notif);

			appContext = context;
			handler.removeCallbacks(clearContextTask);
			// The delay is reminderEnd minus now. Without a reminderEnd extra the default is the
			// current time, so the delay is about zero and the context is cleared at once.
			// Removing the pending task first leaves only the latest reminder's timer active.
			handler.postDelayed(clearContextTask, intent.getLongExtra("reminderEnd", System.currentTimeMillis()) - System.currentTimeMillis());

		}

	}

}
