package com.drataza.lvmediaplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.drataza.LVSystemInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LVFragmentationManager {
    static final String TAG = LVFragmentationManager.class.getSimpleName();

    /** Get the default codec mode for this Android API level */
    private static final native int _getDefaultCodecMode(int androidAPI);

    /************************************************************************************************/
    // BEGIN FaaS API
    // We contact a RESTful HTTP server which returns the codec exception to use based on the
    // device information given.
    /*************************************************************************************************/
    /** Protocol to interrogate the FaaS server */
    private static final String FAAS_SERVER_URL = "http://faas.fragmentation.example/";
    private static final String FAAS_URL_VERSION = "v1.1/";
    private static final String FAAS_HEADER_SHA256_KEY = "Payload-Hash";
    private static final String SHA_SALT = "<PAYLOAD_HASH_SALT>";


    /**
     * Check the hash of the FaaS response and read its codecException field.
     * @param requestUrl: the request sent to the server to receive this response
     * @param response: the response containing the result
     * @return the codecException to be used if valid, -1 otherwise
     */
    private static final int getCodecExceptionFromResponse(String requestUrl, HttpResponse response) {
        if (BuildConfig.DEBUG) {Log.v(TAG, "getCodecExceptionFromResponse requestUrl:" + requestUrl + ", response:" + response);}
        int retCodecException = -1;
        HttpEntity responseEntity = response.getEntity();
        String entityStr = null;

        // Request result
        if (responseEntity != null) {
            try
            {
                entityStr = EntityUtils.toString(responseEntity);
            }
            catch (ParseException pe)
            {
                entityStr = null;
            }
            catch (IOException ioe)
            {
                entityStr = null;
            }
            if (BuildConfig.DEBUG) {Log.v(TAG, "getCodecExceptionFromServer - request response: [" + entityStr + "]");}
            if (null != entityStr) {
                Header sha256ResponseHeader = response.getFirstHeader(FAAS_HEADER_SHA256_KEY);
                String sha256Computed = null;

                String sha256FromServer = null;

                if (null != sha256ResponseHeader) {
                    sha256FromServer = sha256ResponseHeader.getValue();
                }
                if (BuildConfig.DEBUG) {Log.v(TAG, "getCodecExceptionFromResponse " + requestUrl + " " + entityStr + " " + sha256FromServer);}
                // SHA-256 of "request URL + response body + both lengths" with salt
                sha256Computed = toHexString(sha256(requestUrl + entityStr + (requestUrl.length() + entityStr.length()) + SHA_SALT));
                // Compare the SHA-256 computed from data to the SHA-256 received from server
                if (!sha256Computed.equals(sha256FromServer)) {
                    Log.w(TAG, "getCodecExceptionFromServer - invalid FAAS response");
                } else {
                    try {
                        JSONObject jsonBody = new JSONObject(entityStr);
                        retCodecException = jsonBody.getInt("codecException");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return retCodecException;
    }

    static String buildPayloadHash(String currentUrl, String uri, String entityContent) {
        String data = currentUrl + uri + (currentUrl.length() + uri.length()) + SHA_SALT;
        if(entityContent!=null) {
            data += entityContent + entityContent.length();
        }
        if (BuildConfig.DEBUG) {Log.v(TAG, "createHeader: " + currentUrl + uri);}

        byte[] hashArray  = LVFragmentationManager.sha256(data);
        return LVFragmentationManager.toHexString(hashArray);
    }

    private static String toHexString(byte bytes[])
    {
        StringBuffer retString = new StringBuffer(String.format("%0"+2*bytes.length+"x", new BigInteger(1, bytes)));
        return retString.toString();
    }

    /**
     * Query the FaaS server for the codec exception of this device
     * @param systemInfo object containing system info about current platform
     * @param sdkVersionStr current SDK version
     * @return the codec exception returned by the server, or -1 if none
     */
    static int fetchCodecException(LVSystemInfo systemInfo, String sdkVersionStr) {

        if (BuildConfig.DEBUG) {Log.v(TAG, "getCodecExceptionFromServer " + systemInfo + " " + sdkVersionStr);}
        int codecModeException = -1;

        // Clean model and brand names if they contain spaces
        String tmpModel = systemInfo.deviceModel.replace(" ", "_");
        String tmpBrand = systemInfo.deviceBrand.replace(" ", "_");
        int androidAPIint = Build.VERSION.SDK_INT;
        String requestUri = sdkVersionStr +"/" + androidAPIint + "/" + tmpModel + "/" + tmpBrand +
                "/" + systemInfo.codecName +
                "/" + systemInfo.codecColorFormat + "/" + systemInfo.osArch + "/" + _getDefaultCodecMode(Build.VERSION.SDK_INT);
        String resquestUri = LVFragmentationManager.FAAS_SERVER_URL + LVFragmentationManager.FAAS_URL_VERSION + requestUri;

        if (BuildConfig.DEBUG) {Log.v(TAG, "getCodecExceptionFromServer resquestUri="+resquestUri);}
        HttpGet httpGet = new HttpGet(resquestUri);
        // Compute header for signature
        String sha256 = buildPayloadHash(LVFragmentationManager.FAAS_URL_VERSION, requestUri, null);
        if (BuildConfig.DEBUG) {Log.v(TAG, "getCodecExceptionFromServer payloadHash = " + sha256);}

        Header sha256Header = new BasicHeader(FAAS_HEADER_SHA256_KEY, sha256);
        // Add the signature
        httpGet.addHeader(sha256Header);

        // Instantiate and send HTTP client request to get informations from the server
        HttpClient httpClient = HttpClientHelper.createHttpClient();
        try {
            HttpResponse response = httpClient.execute(httpGet);
            if (null != response) {
                // Get HTTP status from FaaS server
                StatusLine statusLine = response.getStatusLine();
                int status = statusLine.getStatusCode();
                if (BuildConfig.DEBUG) {Log.v(TAG, "getCodecExceptionFromServer - status " + status);}

                // Valid FaaS response in success
                if ((status >= 200) && (status < 300)) {
                    codecModeException = getCodecExceptionFromResponse(FAAS_URL_VERSION + requestUri, response);
                } else {
                    Log.w(TAG, "getCodecExceptionFromServer - request  failed");
                }
            } else {
                Log.w(TAG, "getCodecExceptionFromServer - request failed (null)");
            }
        } catch (IOException e) {
            Log.w(TAG, "getCodecExceptionFromServer - request failed (IOException)");
        } finally {
            // Release the connections and sockets held by this client
            httpClient.getConnectionManager().shutdown();
        }

        // Return the codecException
        return codecModeException;
    }
    /*************************************************************************************************/
    // END FaaS API
    /*************************************************************************************************/


    /************************************************************************************************/
    // SHA256 related methods
    /************************************************************************************************/
    private static byte[] sha256(String baseString) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
        }
        digest.reset();

        byte[] bassBin = null;
        try {
            bassBin = digest.digest(baseString.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }

        return bassBin;
    }

    /*************************************************************************************************/
    // Return the codec exception type from the preferences; with longBenchmarks, ask the FaaS
    // server first when the stored value is missing or out of date.
    public static int getCodecTypeException(Context context, boolean longBenchmarks) {
        boolean needFAASRequest = false;
        int retCodecException = -1;

        if (BuildConfig.DEBUG) {Log.v(TAG, "getCodecTypeException " + context + " " + longBenchmarks);}

        if (!longBenchmarks) {
            // Load the codec exception stored in the shared preferences
            if (BuildConfig.DEBUG) {Log.v(TAG, "getCodecTypeException, check shared prefs");}

            SharedPreferences sharedPrefs = context.getSharedPreferences("quickplayerBenchmarkPrefs", Context.MODE_PRIVATE);
            if (sharedPrefs.contains("lastCodecExceptionType")) {
                retCodecException = sharedPrefs.getInt("lastCodecExceptionType", -1);
                if (BuildConfig.DEBUG) {Log.v(TAG, "getCodecTypeException - pref found: " + retCodecException);}
            }
        }


        if (longBenchmarks) {
            if (BuildConfig.DEBUG) {Log.v(TAG, "getCodecTypeException, longBenchmarks=" + longBenchmarks);}

            long lastRequestTime = 0;
            long now = 0;
            String lastOsVersion = null;
            String lastSdkVersion = null;

            // load values from preferences to check if the FaaS request is required
            SharedPreferences sharedPrefs = context.getSharedPreferences("quickplayerBenchmarkPrefs", Context.MODE_PRIVATE);

            // requestFAAS if the codec exception is not in the preferences
            if (!sharedPrefs.contains("lastCodecExceptionType")) {
                if (BuildConfig.DEBUG) {Log.v(TAG, "getCodecTypeException - no codec exception found in preferences, request FAAS");}
                needFAASRequest = true;
            } else {
                lastRequestTime = sharedPrefs.getLong("lastFAAS_RequestTime", 0);
                if (lastRequestTime > 0) {
                    // 24h = 86400 seconds since last FAAS update
                    long requestUpdateIntervalSecs = 24 * 60 * 60;
                    lastSdkVersion = sharedPrefs.getString("lastFAAS_SdkVersion", null);
                    lastOsVersion = sharedPrefs.getString("lastFAAS_OSSignature", null);
                    if (BuildConfig.DEBUG) {Log.v(TAG, "isFAASRequestRequired, lastSDK="+lastSdkVersion+", lastOS="+lastOsVersion);}

                    if (Build.VERSION.RELEASE.equals(lastOsVersion) &&
                            LVMediaPlayer.getSdkVersion().equals(lastSdkVersion)) {
                        now = System.currentTimeMillis();
                        long delta = (now - lastRequestTime) / 1000;
                        if (BuildConfig.DEBUG) {Log.v(TAG, "isFAASRequestRequired - delta=" + delta);}

                        // check if the request has to be done
                        if (delta > requestUpdateIntervalSecs) {
                            needFAASRequest = true;
                        }
                    } else {
                        needFAASRequest = true;
                    }
                } else {
                    needFAASRequest = true;
                }
            }

            if (needFAASRequest) {
                if (BuildConfig.DEBUG) { Log.v(TAG, "getCodecTypeException - FAAS Request is needed");}

                String sdkVersion = LVMediaPlayer.getSdkVersion();
                if (sdkVersion.contains("QuickPlayer-")) {
                    String[] splittedSdk = sdkVersion.split("QuickPlayer-");
                    String versionSdk = splittedSdk[1];
                    if (null != versionSdk) {
                        splittedSdk = versionSdk.split("_");
                        sdkVersion =  splittedSdk[0];
                    }
                }
                // replace "." by "_" for URI building
                sdkVersion = sdkVersion.replace(".", "_");
                // Send request and wait for result ("codecException")
                Semaphore semaphore = new Semaphore(0);
                (new FragmentationBackgroundThread(context, sdkVersion, FragmentationBackgroundThread.RUN_FAAS_GET_CODEC_MODE, semaphore)).start();

                // Try to acquire to get semaphore only after background request thread released it (before a timeout of 5sec expires)
                boolean permitGranted = true;
                try {
                    permitGranted = semaphore.tryAcquire(5000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    permitGranted = false;
                    Log.w(TAG, "getCodecTypeException - Semaphore wait interrupted");
                }
                if (!permitGranted) {
                    Log.w(TAG, "getCodecTypeException - Semaphore wait expired");
                }

                // fetch pref saved by the background thread
                SharedPreferences sharedPrefsEdit = context.getSharedPreferences("quickplayerBenchmarkPrefs", Context.MODE_PRIVATE);
                sharedPrefsEdit = context.getSharedPreferences("quickplayerBenchmarkPrefs", Context.MODE_PRIVATE);
                retCodecException = sharedPrefsEdit.getInt("lastCodecExceptionType", -1);
                if (BuildConfig.DEBUG) {Log.v(TAG, "getCodecTypeException - returning mode " + retCodecException);}
            } else {
                sharedPrefs = context.getSharedPreferences("quickplayerBenchmarkPrefs", Context.MODE_PRIVATE);
                if (sharedPrefs.contains("lastCodecExceptionType")) {
                    retCodecException = sharedPrefs.getInt("lastCodecExceptionType", -1);
                } else {
                    retCodecException = -1;
                }
            }
        }
        return retCodecException;
    }
    /*************************************************************************************************/
    // BEGIN Benchmarks results submission
    /*************************************************************************************************/

    /**
     * Send benchmarks results to the report server in a background thread
     * @param context an instance of Context
     * @param sdkVersionStr current SDK version
     */
    public static void sendFragmentationReport(Context context, String sdkVersionStr) {
        if (BuildConfig.DEBUG) {Log.v(TAG, "sendFragmentationReport " + context + " " + sdkVersionStr);}
        new FragmentationBackgroundThread(context, sdkVersionStr, FragmentationBackgroundThread.SEND_FRAGMENTATION_REPORT, null).start();
    }

    /*************************************************************************************************/
    // END Benchmarks results submission
    /*************************************************************************************************/

}
