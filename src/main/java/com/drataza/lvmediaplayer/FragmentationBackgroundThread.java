/*
 * Performs one of two network tasks on a worker thread, chosen by the action code given to the
 * constructor. SEND_FRAGMENTATION_REPORT runs the long benchmarks, formats the system info as
 * newline-separated key=value lines and PUTs it to the report server with a payload-hash header
 * from LVFragmentationManager.buildPayloadHash. RUN_FAAS_GET_CODEC_MODE asks
 * LVFragmentationManager.fetchCodecException for a codec exception and, if one comes back, stores
 * it in the "quickplayerBenchmarkPrefs" preferences, where getCodecTypeException reads it. When
 * run returns, whatever the action, the optional semaphore is released so a waiting caller can go
 * on.
 */
package com.drataza.lvmediaplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.drataza.LVSystemInfo;
import com.drataza.LVSystemInfoRetriever;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.Semaphore;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * Runs fragmentation-related calls in a background thread, without blocking the calling thread.
 */
final class FragmentationBackgroundThread extends Thread {
    /**
     * Action codes compared with action in run(); any other value does no work beyond releasing
     * the semaphore.
     */
    public static final int SEND_FRAGMENTATION_REPORT   = 0;
    public static final int RUN_FAAS_GET_CODEC_MODE     = 1;
    
    private int action = -1;
    private Context context = null;
    private String sdkVersion = null;
    /**
     * May be null: sendFragmentationReport passes null, while getCodecTypeException passes a
     * zero-permit semaphore and waits on it for up to 5 seconds.
     */
    private Semaphore semaphore = null;
    
    /**
     * 
     * @param context an instance of Context
     * @param sdkVersionStr current SDK version
     * @param actionId to switch between a fragmentation report to the server and FaaS request for codec exception
     * @param parentSemaphore to warn parent when thread is over (optional)
     */
    public FragmentationBackgroundThread(Context context, String sdkVersionStr, int actionId, Semaphore parentSemaphore) {
        // The constructor only stores its arguments; the work starts when start() runs run() on
        // the new thread.
        this.context = context;
        this.sdkVersion = sdkVersionStr;
        this.action = actionId;
        this.semaphore = parentSemaphore;
        
        if (BuildConfig.DEBUG) {Log.v(LVFragmentationManager.TAG, "new FragmentationManagerBackgroundThread for action: " + action);}
    }

    @Override
    public final void run() {
        
        if (BuildConfig.DEBUG) {Log.v(LVFragmentationManager.TAG, "FragmentationManagerBackgroundThread - doInBackground, action: " + action);}
        
        if (SEND_FRAGMENTATION_REPORT == action) {

            // Execute long benchmarks 
            if (LVSystemInfoRetriever.executeLongBenchmarks(false)) {
                // Retrieve system info with the benchmarks
                LVSystemInfo systemInfo = LVSystemInfoRetriever.getSystemInfo(context);
                // Spaces in the model become underscores so the value fits in one URL path
                // segment, e.g. "AB 12" becomes "AB_12".
                String androidVersionStr = Build.MODEL.replace(" ", "_");
                
                // The same requestUri goes into both the URL and the payload hash, so the two must
                // stay identical; e.g. SDK "2_1", model "AB_12" and API 30 give "/2_1/AB_12/30/".
                String requestUri =  "/" + sdkVersion + "/" + androidVersionStr+"/" + android.os.Build.VERSION.SDK_INT + "/";
                String requestUrl = "http://cdc.fragmentation.example/v1/market_info" + requestUri;
                
                StringEntity entity = null;
                String reportData = null;
                // Build data object to submit to server
                StringBuffer strBuffer = new StringBuffer();
                // The color format is written in hex after a 0x prefix, e.g. 21 becomes
                // "ColorFormat=0x15".
                strBuffer.append("ColorFormat=0x");
                    strBuffer.append(Integer.toHexString(systemInfo.codecColorFormat)).append("\n");
                strBuffer.append("CodecName=").append(systemInfo.codecName).append("\n");
                strBuffer.append("ScreenWidth=").append(systemInfo.screenWidth).append("\n");
                strBuffer.append("ScreenHeight=").append(systemInfo.screenHeight).append("\n");

                strBuffer.append("CPUCount=").append(systemInfo.cpuCount).append("\n");
                strBuffer.append("CPUFrequency=").append(systemInfo.cpuMaxFrequency).append("\n");
                strBuffer.append("CPUArch=").append(systemInfo.osArch).append("\n");
                strBuffer.append("DeviceBrand=").append(android.os.Build.BRAND).append("\n");
                
                strBuffer.append("GPUBenchmark=").append(systemInfo.gpuTextureUpScore).append("\n");
                strBuffer.append("CPUBenchmark=").append(systemInfo.cpuBenchmarkScore).append("\n");
                strBuffer.append("MemcopyBenchmark=").append(systemInfo.copyBenchmarkScore).append("\n");
                
                // Every line ends in "\n", so the trim that follows removes the final newline and
                // any whitespace at the two ends of the text.
                reportData = strBuffer.toString();
                // Remove trailing newline
                reportData = reportData.trim();
                
                try {
                    // If this throws UnsupportedEncodingException, entity stays null and the
                    // request is skipped with a warning.
                    entity = new StringEntity(reportData);
                } catch (UnsupportedEncodingException e) {
                    Log.w(LVFragmentationManager.TAG, "sendFragmentationReportInternal - unsupported encoding for entity");
                    entity = null;
                }
                
                if (null != entity) {
                
                    if (BuildConfig.DEBUG) {Log.v(LVFragmentationManager.TAG, "sendFragmentationReportInternal resquestUri="+requestUrl);}
                    HttpPut httpPut = new HttpPut(requestUrl);
                    httpPut.setEntity(entity);
                    if (BuildConfig.DEBUG) {Log.v(LVFragmentationManager.TAG, "sendFragmentationReportInternal reportData="+reportData);}
                    // The hash covers "/v1/market_info", requestUri, their combined length, the
                    // salt, and then the body and its length, so any change to the URL or the body
                    // must also go into this call or the header will not match.
                    String sha256 = LVFragmentationManager.buildPayloadHash("/v1/market_info", requestUri, reportData);
                    Header sha256Header = new BasicHeader("payload-hash", sha256);
                    // Add the signature
                    httpPut.addHeader(sha256Header);
    
                    // Instantiate and send HTTP client request to submit
                    HttpClient httpClient = HttpClientHelper.createHttpClient();
                    try {
                        // A null response, a status outside 200–299 and an IOException each only
                        // log a warning; the report is not retried.
                        HttpResponse response = httpClient.execute(httpPut);
                        if (null != response) {
                            // Get HTTP status from the server
                            StatusLine statusLine = response.getStatusLine();
                            int status = statusLine.getStatusCode();
                            if (BuildConfig.DEBUG) {Log.v(LVFragmentationManager.TAG, "sendFragmentationReportInternal - status " + status);}
            
                            // Check HTTP request result
                            if ((status >= 200) && (status < 300)) {
                                if (BuildConfig.DEBUG) {Log.v(LVFragmentationManager.TAG, "sendFragmentationReportInternal - request success");}
                            } else {
                                Log.w(LVFragmentationManager.TAG, "sendFragmentationReportInternal - request  failed");
                            }
                        } else {
                            Log.w(LVFragmentationManager.TAG, "sendFragmentationReportInternal - request failed (null)");
                        }
                    } catch (IOException e) {
                        Log.w(LVFragmentationManager.TAG, "sendFragmentationReportInternal - request failed (IOException)");
                    } finally {
                        // Release the connections and sockets held by this client
                        httpClient.getConnectionManager().shutdown();
                    }
                } else {
                    Log.w(LVFragmentationManager.TAG, "sendFragmentationReportInternal - Impossible to build request's body");
                }
            } else {
                Log.w(LVFragmentationManager.TAG, "FragmentationManagerBackgroundThread run() - long benchmarks error");
            }
        } else if (RUN_FAAS_GET_CODEC_MODE == action) {
            if (BuildConfig.DEBUG) {Log.v(LVFragmentationManager.TAG, "getCodecTypeException " + context + " " + sdkVersion);}
        
            // fetchCodecException returns -1 on any failure, including a hash mismatch or a status
            // outside 200–299; then nothing is written and the stored preferences stay as they
            // were.
            int codecModeException = LVFragmentationManager.fetchCodecException(LVSystemInfoRetriever.getSystemInfo(context), sdkVersion);
            if(-1!=codecModeException) {
                if (BuildConfig.DEBUG) {Log.v(LVFragmentationManager.TAG, "getCodecTypeException " + context + " " + codecModeException);}
            
                // The file and key names must match those read by getCodecTypeException, which
                // compares the stored OS release, SDK version and request time to decide whether a
                // new request is due after 24 hours.
                SharedPreferences sharedPrefs = context.getSharedPreferences("quickplayerBenchmarkPrefs", Context.MODE_PRIVATE);
    
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("lastFAAS_OSSignature", android.os.Build.VERSION.RELEASE);
                // This stores the full LVMediaPlayer.getSdkVersion() string rather than the
                // shortened sdkVersion field, because getCodecTypeException compares against the
                // full string.
                editor.putString("lastFAAS_SdkVersion", LVMediaPlayer.getSdkVersion());
                editor.putLong("lastFAAS_RequestTime", System.currentTimeMillis());
                editor.putInt("lastCodecExceptionType", codecModeException);
                // commit() writes synchronously, so the value is in place before the semaphore is
                // released and the waiting getCodecTypeException reads it.
                editor.commit();
            }
        }
        
        // This release is what ends the caller's tryAcquire early; if run returns before the
        // 5-second timeout, the caller reads the preferences straight away.
        if (null != semaphore) {
            semaphore.release();
        }
    }
}
