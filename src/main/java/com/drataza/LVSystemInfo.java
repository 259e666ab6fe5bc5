/*
 * Plain holder of device facts and benchmark scores, with public mutable fields and a toString
 * that prints one "name=value" per line. Nothing here fills the fields: numbers default to 0 and
 * strings to null, except codecTypeException, which starts at -1.
 */
package com.drataza;

public class LVSystemInfo {
    
    
    
    /**
     * Printed in hex with a 0x prefix, so 21 shows as "0x15".
     */
    public int codecColorFormat = 0;
    public int androidVersion = 0;
    public int screenWidth = 0;
    public int screenHeight = 0;
    public int cpuCount = 0;
    public int cpuMaxFrequency = 0;
    public int cpuScore = 0;
    public int gpuTextureUpScore = 0;
    public int cpuBenchmarkScore = 0;
    public int copyBenchmarkScore = 0;
    /**
     * Starts at -1, unlike the other numbers.
     */
    public int codecTypeException = -1;
    
    public String codecName = null;
    public String deviceModel = null;
    public String deviceManufacturer = null;
    public String deviceProduct = null;
    public String deviceBrand = null;
    public String deviceName = null;
    public String deviceBoard = null;
    public String osArch = null;
    
    public String libArch = null;
    
    @Override
    public String toString() {
        // Lines are joined with "\n" and there is no trailing newline. Null strings print as
        // "null".
        return new String(
                "codecColorFormat=0x" + Integer.toHexString(codecColorFormat) + "\n" +
                        "codecName=" + codecName + "\n" +
                        "codecTypeException=" + codecTypeException + "\n" +
                        "androidVersion=" + androidVersion + "\n" +
                        "screenWidth=" + screenWidth + "\n" +
                        "screenHeight=" + screenHeight + "\n" +
                        "cpuCount=" + cpuCount + "\n" +
                        "cpuMaxFrequency=" + cpuMaxFrequency + "\n" +
                        "cpuScore=" + cpuScore + "\n" +
                        "gpuTextureUpScore=" + gpuTextureUpScore + "\n" +
                        "cpuBenchmarkScore=" + cpuBenchmarkScore + "\n" +
                        "copyBenchmarkScore=" + copyBenchmarkScore + "\n" +
                        "deviceModel=" + deviceModel + "\n" +
                        "deviceManufacturer=" + deviceManufacturer + "\n" +
                        "deviceProduct=" + deviceProduct + "\n" +
                        "deviceBrand=" + deviceBrand + "\n" +
                        "deviceName=" + deviceName + "\n" +
                        "deviceBoard=" + deviceBoard + "\n" + 
                        "osArch=" + osArch + "\n" + 
                        "libArch=" + libArch);
    }        
    
}
