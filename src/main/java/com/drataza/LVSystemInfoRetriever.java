/*
 * Gathers device facts (codec, screen, build identifiers, CPU architecture, core count and
 * benchmark scores) into an LVSystemInfo and keeps one shared copy. getSystemInfo is the entry
 * point: the first call with a Context fills and caches the object, while a call with no Context
 * and no cache builds a partial, uncached one each time. The native queries receive that object,
 * and executeLongBenchmarks adds the slow CPU score to the cached copy only after that copy
 * exists.
 */
package com.drataza;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.drataza.deviceadaptation.LVDeviceAdaptation;
import com.drataza.lvmediaplayer.LVFragmentationManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LVSystemInfoRetriever {
	private static LVSystemInfo cachedSystemInfo = null;
	private static boolean benchmarksExecuted = false;
	private static native int 		_getCodecsType(Object obj);
	private static native boolean	_isAmlogicDecoderEnabled(Object obj);
	private static native boolean	_isMediaCodecTunnelingEnabled(Object obj);

	private static int countCpuCores() {
	    int size = 0;

	    try
	    {
	        // Counts the entries accepted by CpuCoreFilter. If listFiles returns null, the
	        // dereference throws and the count becomes 0, which populateSystemInfo replaces with
	        // availableProcessors.
	        size = (new File("/sys/devices/system/cpu/")).listFiles(new CpuCoreFilter()).length;
	    }
	    catch (Exception e) {
	    	Log.e("LVSystemInfoRetriever", "getNumberOfCores failed");
	    	e.printStackTrace();
	    	size = 0;
	    }
	    return size;
	}

    @SuppressWarnings({  "rawtypes", "unchecked" })
	private static void populateSystemInfo( Context context, LVSystemInfo sysInfo){
    	// Codec detection catches its own exceptions, so a failure there does not skip the screen
    	// or build fields.
    	detectCodecInfo(context, sysInfo);
		//get screen w / h (from DisplayMetrics)
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager)context.getSystemService (Context.WINDOW_SERVICE);
			// API 17 and later give the full display size through getRealMetrics, and older
			// releases reach getRawWidth and getRawHeight by reflection. With a null Context,
			// getSystemService throws and the screen fields keep their prior values.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				wm.getDefaultDisplay().getRealMetrics(metrics);
				sysInfo.screenWidth = metrics.widthPixels;
				sysInfo.screenHeight = metrics.heightPixels;
			}
			else {
				Class displayClass = Display.class;

				Method getRawHeightMethod = displayClass.getMethod("getRawHeight");
				Method getRawWidthMethod = displayClass.getMethod("getRawWidth");

				sysInfo.screenWidth = (Integer) getRawWidthMethod.invoke(wm.getDefaultDisplay());
				sysInfo.screenHeight = (Integer) getRawHeightMethod.invoke(wm.getDefaultDisplay());			}

			//ensure width is never smaller than height
			if (sysInfo.screenHeight > sysInfo.screenWidth){
				int h = sysInfo.screenHeight;
				sysInfo.screenHeight = sysInfo.screenWidth;
				sysInfo.screenWidth = h;
			}

		} catch (Exception e){
			Log.e("LVSystemInfoRetriever", "Exception when retrieving WindowManager info " + e.getMessage());
		}

		sysInfo.androidVersion = Build.VERSION.SDK_INT;
		sysInfo.deviceModel = Build.MODEL;
		sysInfo.deviceManufacturer = Build.MANUFACTURER;
		sysInfo.deviceProduct = Build.PRODUCT;
		sysInfo.deviceBrand = Build.BRAND;
		sysInfo.deviceName = Build.DEVICE;
		sysInfo.deviceBoard = Build.BOARD;
		detectOsArch(sysInfo);


		// An exception from any call here skips the assignments after it, leaving those fields at
		// their earlier values.
		try {
			sysInfo.cpuMaxFrequency = LVPlatformAnalyzer.getCpuMaxFrequency();
			sysInfo.cpuCount = countCpuCores();
			if (sysInfo.cpuCount == 0)
				sysInfo.cpuCount = Runtime.getRuntime().availableProcessors();
			sysInfo.gpuTextureUpScore = LVPlatformAnalyzer.doGPUBenchmark();
			sysInfo.copyBenchmarkScore = LVPlatformAnalyzer.doCopyBenchmark();
			sysInfo.libArch = LVPlatformAnalyzer.getLibraryArch();
		}
		catch(Exception e){
			Log.e("LVSystemInfoRetriever", "Exception when retrieving PlatformAnalyzer info: " + e.getMessage());
		}

		// This runs outside the try, so if it throws, the exception reaches getSystemInfo's
		// caller.
		sysInfo.cpuScore = LVDeviceAdaptation.computeDeviceScore();
    }
       
    private static void detectOsArch( LVSystemInfo sysInfo ){
    	sysInfo.osArch = null;
    	// Takes the rest of the first build.prop line whose trimmed text contains this key. If the
    	// file can't be read or has no such line, osArch stays null and the Build ABI fields
    	// decide.
    	Pattern p = Pattern.compile("ro.product.cpu.abi=(.*)");
    	 BufferedReader reader;
		try {
			reader = new BufferedReader(new FileReader("/system/build.prop"));
			String line = reader.readLine();
			while(line != null){
				Matcher m = p.matcher(line.trim());
				if (m.find()){		
					sysInfo.osArch = m.group(1);
					break;
				}
				line = reader.readLine();
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	if (sysInfo.osArch == null) {
    		boolean hasArmeabi1 = Build.CPU_ABI.contains("arm");
    		// An empty or "unknown" CPU_ABI2 counts as arm-compatible, so a single-ABI arm device keeps
    		// CPU_ABI. Every other mix reports "x86".
    		boolean hasArmeabi2 = Build.CPU_ABI2.isEmpty() || Build.CPU_ABI2.equalsIgnoreCase("unknown");
    		if (!hasArmeabi2)
    			hasArmeabi2 = Build.CPU_ABI2.contains("arm");
    		if (hasArmeabi1 && hasArmeabi2)
	    		sysInfo.osArch = Build.CPU_ABI;
	    	else
	    		sysInfo.osArch = new String ("x86");
    	}
    }

    public static boolean areLongBenchmarksAlreadyExecuted() {
        return benchmarksExecuted;
    }

	private static void detectCodecInfo( Context context, LVSystemInfo sysInfo )
	{
		try{
			sysInfo.codecColorFormat = 0;
			// Scans decoders in MediaCodecList order and stops at the first one listing video/avc
			// in any letter case, keeping its name and a color format.
			if (Build.VERSION.SDK_INT >= 16) {
				int numCodecs = MediaCodecList.getCodecCount();
				for (int i = 0; i < numCodecs; i++) {
				    MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
				    if (codecInfo.isEncoder())
				        continue;
				    String[] types = codecInfo.getSupportedTypes();
				    for (int j = 0; j < types.length; j++) {
				        if (types[j].equalsIgnoreCase("video/avc")) {
				    		MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType("video/avc");
							// YUV420Flexible in first place is passed over for the second listed
							// format when there is one. For example, formats [Flexible, X] give X,
							// while a lone [Flexible] gives Flexible.
							if ((MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible == capabilities.colorFormats[0]) && (1 < capabilities.colorFormats.length))
								sysInfo.codecColorFormat = capabilities.colorFormats[1];
							else
								sysInfo.codecColorFormat = capabilities.colorFormats[0];
				    		sysInfo.codecName = codecInfo.getName();
				    		return;
				        }
				    }
				}
			}
			// Reached only when no AVC decoder was found; the fallback needs a Context.
			if (sysInfo.codecName == null) {
				if (context != null) {
					sysInfo.codecName = LVPlatformAnalyzer.getCodecName(context);
					sysInfo.codecColorFormat = LVPlatformAnalyzer.getCodecColorFormat(context);
				}
			}
		}
		catch(Exception e){
			Log.e("LVSystemInfoRetriever", "Exception when retrieving Codec info: " + e.getMessage());
		}
	}

    /**
     * Returns true without running anything when no cached info exists, false when a run is due
     * but the caller is on the main looper thread, and true otherwise. The CPU benchmark runs at
     * most once unless force is set, and synchronized keeps two threads from running it together.
     */
    public static synchronized boolean executeLongBenchmarks(boolean force) {
        if (cachedSystemInfo == null) return true;
        if (force || !benchmarksExecuted) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return false;
            }
            cachedSystemInfo.cpuBenchmarkScore = LVPlatformAnalyzer.doCPUBenchmark();
            benchmarksExecuted = true;
        }
        return true;
    }

    /**
     * Each native query goes through getSystemInfo first, so on first use it may trigger the full
     * population, including the GPU and copy benchmarks.
     */
    public static int getCodecsType(Context context){
        return _getCodecsType(getSystemInfo(context));
    }

    public static boolean isAmlogicDecoderEnabled(Context context){
        return _isAmlogicDecoderEnabled(getSystemInfo(context));
    }

	public static boolean isMediaCodecTunnelingEnabled(Context context){
		return _isMediaCodecTunnelingEnabled(getSystemInfo(context));
	}

	public static LVSystemInfo getSystemInfo(Context context){
		LVSystemInfo ret = null;

		// On the cached path, each call with a Context rereads the codec type exception, and codec
		// detection is retried only while codecName is still null.
		if (cachedSystemInfo != null){
			if (context != null) {
				cachedSystemInfo.codecTypeException = LVFragmentationManager.getCodecTypeException(context, false);
				if (cachedSystemInfo.codecName == null){
					detectCodecInfo(context, cachedSystemInfo);
				}
			}
			ret = cachedSystemInfo;
		}
		else{
			// Without a Context nothing is cached, so the next call with a Context still performs
			// a full population.
			if (context == null){
				Log.w("LVSystemInfoRetriever", "getSystemInfo called with null Context => returned LVSystemInfo will not be complete !");
				ret = new LVSystemInfo();
				populateSystemInfo(null, ret);
			}
			else{
				cachedSystemInfo = new LVSystemInfo();
				populateSystemInfo(context, cachedSystemInfo);
				cachedSystemInfo.codecTypeException = LVFragmentationManager.getCodecTypeException(context, false);
				ret = cachedSystemInfo;
			}
		}

		return ret;
	}
}
