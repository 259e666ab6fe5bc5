/*
 * Keeps two timers on elapsedRealtime, where 0 marks a timer that is not running, so a repeated
 * start or buffering event is ignored until the matching stop. Counters and averages live as boxed
 * ints in one map, read back through getInt; getValues exposes that map and getStats narrows it to
 * the end code, decoder type and screen size.
 */
package com.drataza.lvmediaplayer;

import android.content.Context;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Statistics of one playback session, fed with the player's events through newValue: time
 * played, rebuffering periods, alternate bitrate switches and the averages of alternate bitrate
 * and bandwidth (kbit/s; -1 until a first value). Any other key is stored as given.
 */
public class LVPlaybackSessionReport {
    private final Map<String, Object> values = new HashMap<String, Object>();
    private final String screenSize;
    private long runningSince = 0;
    private long playedMillis = 0;
    private long bufferingSince = 0;
    private long bufferingMillis = 0;
    private int bitrateCount = 0;
    private int bandwidthCount = 0;
    /**
     * The last alternate bitrate in kbit/s; -1 so that the first sample counts as no switch.
     */
    private int lastBitrate = -1;

    public LVPlaybackSessionReport(Context context) {
        values.put("terminated_code", "");
        values.put("average_bitrate", -1);
        values.put("average_bandwidth", -1);
        for (String key : new String[] {"average_time_in_rebuffering", "nb_alternate_switch_dn", "nb_alternate_switch_up",
                "session_duration", "rebuffering_count", "content_duration"}) {
            values.put(key, 0);
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Long side first, so a 1080x1920 portrait screen and its landscape turn both give
        // 1920x1080.
        screenSize = Math.max(metrics.widthPixels, metrics.heightPixels) + "x" + Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public void startSession() {
        if (runningSince == 0) {
            runningSince = SystemClock.elapsedRealtime();
        }
    }

    public void pauseSession() {
        if (runningSince != 0) {
            playedMillis += SystemClock.elapsedRealtime() - runningSince;
            runningSince = 0;
            // Whole seconds of the finished play periods; a period still running is not counted
            // until the next pause.
            values.put("session_duration", (int) (playedMillis / 1000));
        }
    }

    public void displayCurrentData() {
        Log.i("LVPlaybackSessionReport", values.toString());
    }

    public void newValue(String key, Object value) {
        if (key.equals("new_buffering")) {
            if (bufferingSince == 0) {
                bufferingSince = SystemClock.elapsedRealtime();
                values.put("rebuffering_count", getInt("rebuffering_count") + 1);
            }
        } else if (key.equals("end_buffering")) {
            if (bufferingSince != 0) {
                bufferingMillis += SystemClock.elapsedRealtime() - bufferingSince;
                bufferingSince = 0;
                // Mean over all periods, truncated: periods of 3000 and 2500 ms give 5500/1000 =
                // 5, then 5/2 = 2.
                values.put("average_time_in_rebuffering", (int) (bufferingMillis / 1000 / getInt("rebuffering_count")));
            }
        } else if (key.equals("new_alt_bitrate")) {
            // The value is an Integer in bit/s, kept in kbit/s: 2500000 becomes 2500; any other
            // type throws ClassCastException.
            int bitrate = (Integer) value / 1000;
            if (lastBitrate >= 0 && bitrate != lastBitrate) {
                String switchKey = bitrate > lastBitrate ? "nb_alternate_switch_up" : "nb_alternate_switch_dn";
                values.put(switchKey, getInt(switchKey) + 1);
            }
            lastBitrate = bitrate;
            bitrateCount++;
            values.put("average_bitrate", average("average_bitrate", bitrate, bitrateCount));
        } else if (key.equals("bandwidth")) {
            bandwidthCount++;
            values.put("average_bandwidth", average("average_bandwidth", (Integer) value / 1000, bandwidthCount));
        } else {
            // Any other key, even a computed one such as average_bitrate, is overwritten as given,
            // and later averages build on that value.
            values.put(key, value);
        }
    }

    private int getInt(String key) {
        return (Integer) values.get(key);
    }

    private int average(String key, int sample, int count) {
        // Running mean from the stored average: a stored 800 over two samples and a new 1100 give
        // (800*2+1100)/3 = 900; the long product cannot overflow int.
        return count == 1 ? sample : (int) (((long) getInt(key) * (count - 1) + sample) / count);
    }

    public Map getValues() {
        // The live map, so a caller's changes show up in later reports.
        return values;
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    public Map<String, String> getStats() {
        Map<String, String> stats = new HashMap<String, String>();
        stats.put("terminated_code", (String) values.get("terminated_code"));
        // Null until some newValue call has stored decoder_type.
        stats.put("decoder_type", (String) values.get("decoder_type"));
        stats.put("screen_size", screenSize);
        return stats;
    }
}
