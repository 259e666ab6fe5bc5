/*
 * Gathers device facts used to pick a playback path. CPU count and maximum frequency are read from
 * sysfs. The device model is checked against two fixed lists, and benchmarks and the library
 * architecture come from native calls. Codec name and color format are read by native code from
 * HWBenchmark.txt in the app's files directory and cached in static fields once a read succeeds.
 * Every native method depends on the library loaded in the static block.
 */
package com.drataza;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.StringTokenizer;

public class LVPlatformAnalyzer {
  
  
  /**
   * Compared with Build.MODEL as a whole string, ignoring case.
   */
  private static final String [] AMLOGIC_MODELS = {"2710E", "X315", "Z710E"};
  /**
   * Compared as a case-insensitive prefix, so "HTC Sensation XE" also matches.
   */
  private static final String [] HTC_MODELS = { "HTC Sensation" };
  /**
   * Cache for getCodecName. Null means not read yet or the read failed, so a failed read is tried
   * again on the next call.
   */
  private static String codecName = null;
  /**
   * Cache for getCodecColorFormat. Any negative value means unset, so a failed read is tried again
   * on the next call.
   */
  private static int codecColorFormat = -1;     
  
  static {
      // Runs once, when the class is first used. Every native method here depends on it; without
      // the library only those fail, the Java probes still work.
      try {
          System.loadLibrary("drataza_platformanalyzer");
      } catch (UnsatisfiedLinkError e) {
          Log.w("LVPlatformAnalyzer", "cannot load drataza_platformanalyzer: " + e.getMessage());
      }
  }
  
  // Get codec name
  protected static String getCodecName(Context context) {
      // Without a Context nothing is read, and the cached value, possibly null, is returned.
      if (codecName == null && context != null) {
          // Read it from the HW benchmark file
          File filesDir = context.getFilesDir();
          if (filesDir != null)
              codecName = getCodecNameFromNative(filesDir.getAbsolutePath() + "/HWBenchmark.txt");            
          // Also reached when getFilesDir gave null, so each failing call logs again.
          if (codecName == null) {
              Log.e("LVPlatformAnalyzer", "impossible to get codec name!");
          }
      }
      
      return codecName;
  }        
  
  public static native String getLibraryArch();

  /**
   * Returns false when the model equals an AMLOGIC_MODELS entry, ignoring case, or starts with an
   * HTC_MODELS entry. For example, "x315" and "HTC Sensation 4G" both give false, while "Pixel 3"
   * gives true.
   */
  public static boolean isNotHtcSensation() {
      String deviceModel = Build.MODEL;
      boolean isHTCDevice = false;
      {
          for (String amlogicModel: AMLOGIC_MODELS) {
              if (deviceModel.equalsIgnoreCase(amlogicModel)) {
                  isHTCDevice = true;
                  break;
              }
          }
          if (!isHTCDevice) {                	
              for (String htcModel: HTC_MODELS) {
                  // Locale.US keeps the lowercasing the same whatever the device language is.
                  if (deviceModel.toLowerCase(Locale.US).startsWith(htcModel.toLowerCase(Locale.US))) {
                      isHTCDevice = true;
                      break;
                  }
              }
          }                	
      }
      return !isHTCDevice;
  }
  
  public static native boolean isNeonCpu();
  
  public static native int doCPUBenchmark();

  public static native int doCopyBenchmark();

  public static native int doGPUBenchmark();
  
  /**
   * Counts the CPUs in the ranges on the first line of the file, so "0" gives 1 and "0-3,6-7"
   * gives 6. Returns -1 when the file is missing, empty or unreadable.
   */
  public static int getCpuCount() {
      File cpuPresentFile = new File("/sys/devices/system/cpu/present");
      int cpuCount = -1;
      BufferedReader bufferedReader = null;
      try {
          bufferedReader = new BufferedReader(new FileReader(cpuPresentFile));
          String cpuCountString = bufferedReader.readLine();
          if (cpuCountString != null) {
              StringTokenizer stringTokenizer = new StringTokenizer(cpuCountString.trim(), ",");
              // Moves from -1 to 0 only once a line has been read, so a file with no lines keeps
              // -1.
              cpuCount = 0;
              while (stringTokenizer.hasMoreTokens()) {
                  // A token without "-" splits into one element, so its first and last ends are
                  // the same and it counts 1. The token "4-7" counts 7 - 4 + 1 = 4.
                  String[] rangeEnds = stringTokenizer.nextToken().split("-");
                  cpuCount += Integer.parseInt(rangeEnds[rangeEnds.length - 1]) - Integer.parseInt(rangeEnds[0]) + 1;
              }
          }
          bufferedReader.close();
      }
      catch (FileNotFoundException e) {
          e.printStackTrace();
      } 
      catch (IOException e) {
          e.printStackTrace();
      }
      return cpuCount;
  }        

  /**
   * Parses the first line of cpu0's cpuinfo_max_freq as an integer, in the kernel's cpufreq units
   * (kHz). Returns -1 when the file is missing or empty.
   */
  public static int getCpuMaxFrequency() {
       File maxFreqCPUFile = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
       int maxFreqCPUCount = -1;
       BufferedReader bufferedReader = null;
       try {
           bufferedReader = new BufferedReader(new FileReader(maxFreqCPUFile));
           String maxFreqCpu = bufferedReader.readLine();
           if (maxFreqCpu != null) {
               maxFreqCPUCount = Integer.parseInt(maxFreqCpu.trim());
           }
           bufferedReader.close();
       }
       catch (FileNotFoundException e) {
           e.printStackTrace();
       } 
       catch (IOException e) {
           e.printStackTrace();
       }
       return maxFreqCPUCount;
   }                   
  
   
   /**
    * Takes the full path of the benchmark file. getCodecColorFormat treats any negative result as
    * failure.
    */
   private static native int getCodecColorFormatFromNative(String path);
   
  // Get codec color format
  protected static int getCodecColorFormat(Context context) {      
      // Same caching as getCodecName, with a negative value instead of null marking "not read".
      if (codecColorFormat < 0 && context != null) {
          // Read it from the HW benchmark file
          File filesDir = context.getFilesDir();
          if (filesDir != null)
              codecColorFormat = getCodecColorFormatFromNative(filesDir.getAbsolutePath() + "/HWBenchmark.txt");            
          if (codecColorFormat < 0) {
              Log.e("LVPlatformAnalyzer", "impossible to get codec color format!");
          }
      }
      
      return codecColorFormat;
  }        
  
   
   /**
    * Takes the full path of the benchmark file. A null result counts as failure and is tried again
    * on the next call.
    */
   private static native String getCodecNameFromNative(String path);
   

}
