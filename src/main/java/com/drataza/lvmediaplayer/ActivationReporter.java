/*
 * Reports a one-time activation event for the hosting app to the Google Analytics collect endpoint
 * and records success in private shared preferences. The constructor derives an anonymous client
 * id from the plugin id and the package name. sendActivationIfRequired checks the stored state on
 * the caller's thread and, if the app is not activated, starts an ActivationReportThread that
 * calls the synchronized sendActivation. That method checks again, posts the form and writes the
 * preference keys only on HTTP 200. The stored OS release and SDK version act as a signature, so
 * an OS or SDK upgrade causes a new report.
 */
package com.drataza.lvmediaplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.drataza.LVSystemInfo;
import com.drataza.LVSystemInfoRetriever;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

final class ActivationReporter {

    private String                  userId = null;
    private String                  appPackage = null;
    private String                  sdkVersion = null;
    private Context                 context = null;

    ActivationReporter(Context context, String pluginId, String sdkVersion)
    {
        // If MD5 is unavailable, the empty catch below leaves this raw concatenation of plugin id
        // and package name as the client id.
        this.userId = new String(pluginId + context.getPackageName());
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(this.userId.getBytes());
            byte[] messageDigest = digest.digest();
            // Build a name-based UUID from the MD5 hash
            UUID md5UUID = UUID.nameUUIDFromBytes(messageDigest);
            // The same plugin id and package always give the same UUID string, so every report
            // from one app uses one client id.
            this.userId = md5UUID.toString();
        }
        catch (NoSuchAlgorithmException exception) {
        }

        this.sdkVersion = sdkVersion;
        this.context = context;
        this.appPackage = context.getApplicationInfo().packageName;
    }

    private boolean isActivated()
    {
        SharedPreferences prefs = context.getSharedPreferences("quickplayerActivationPrefs", Context.MODE_PRIVATE);
        // Missing keys read as the empty default, and any mismatch with the running release,
        // ignoring case, marks the signature as changed.
        boolean versionHasChanged = prefs.getString("lastOSSignature", "").equalsIgnoreCase(android.os.Build.VERSION.RELEASE) ? false : true;
        versionHasChanged |= prefs.getString("lastSdkVersion", "").equalsIgnoreCase(sdkVersion) ? false : true;
        // If os version or SDK version has changed, consider that the device has not been activated
        return versionHasChanged ? false : prefs.contains("sdk_activated");
    }

    /**
     * Synchronized so that two report threads started back to back run one after the other; the
     * second checks isActivated again and sends nothing if the first already stored success.
     */
    final synchronized void sendActivation()
    {
        if (!isActivated())
        {
            // Build HTTP activation request
            String activationEndpoint = "https://ssl.google-analytics.com/collect";
            HttpPost postRequest = new HttpPost(activationEndpoint);

            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>(0);
            parameters.add(new BasicNameValuePair("v", "1"));
            parameters.add(new BasicNameValuePair("tid", "UA-XXXXXXXX-X"));
            parameters.add(new BasicNameValuePair("cid", userId));
            // It's an event report
            parameters.add(new BasicNameValuePair("t", "event"));
            // The OS release becomes part of the event category; for example, release 11 gives
            // "qp_sdk_activation_Android_11".
            parameters.add(new BasicNameValuePair("ec", "qp_sdk_activation_Android_" + android.os.Build.VERSION.RELEASE));
            // Set package name as event action
            parameters.add(new BasicNameValuePair("ea", appPackage));
            parameters.add(new BasicNameValuePair("el", sdkVersion));
            LVSystemInfo systemInfo = LVSystemInfoRetriever.getSystemInfo(context);
            // Compute screen resolution with width > height
            final int width = Math.max(systemInfo.screenWidth, systemInfo.screenHeight);
            final int height = Math.min(systemInfo.screenWidth, systemInfo.screenHeight);
            // For example, a portrait 1080x1920 screen is reported as "1920x1080", so both
            // orientations give the same value.
            String res = new String(width + "x" + height);
            parameters.add(new BasicNameValuePair("sr", res));
            postRequest.setHeader("User-Agent", SessionReportTracker.getUserAgent());

            try {
                postRequest.setEntity(new UrlEncodedFormEntity(parameters));
            } catch (UnsupportedEncodingException e) {
                // If the form cannot be encoded, nothing is sent and nothing is stored, so the
                // next check still reports the app as not activated.
                return;
            }

            // Send the activation request
            DefaultHttpClient client = HttpClientHelper.createClient();
            HttpResponse response;
            try {
                // Execute HTTP post Request
                response = client.execute(postRequest);
                final int responseCode = response.getStatusLine().getStatusCode();

                // Only status 200 records activation; any other code, or a protocol or I/O error
                // caught below, leaves the preferences unchanged so that a later call tries again.
                if (HttpURLConnection.HTTP_OK == responseCode) {
                    // Activation has succeeded, store locally that the app has been activated
                    SharedPreferences prefs = context.getSharedPreferences("quickplayerActivationPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("sdk_activated", true);
                    // The release and SDK version saved here are the values isActivated compares
                    // against on the next check.
                    editor.putString("lastOSSignature", android.os.Build.VERSION.RELEASE);
                    editor.putString("lastSdkVersion", sdkVersion);
                    editor.commit();
                }
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            } finally {
                // A new client is created for each request and is shut down on every path,
                // including after errors.
                client.getConnectionManager().shutdown();
            }
        }
    }
    /**
     * Returns true when a background report was started, not when it succeeded; returns false when
     * the stored signature still matches and the flag is present.
     */
    public boolean sendActivationIfRequired() {
        boolean requestSend = false;
        if (isActivated())
        {
        }
        else
        {
            new ActivationReportThread(this).start();
            requestSend = true;
        }
        return requestSend;
    }
}
