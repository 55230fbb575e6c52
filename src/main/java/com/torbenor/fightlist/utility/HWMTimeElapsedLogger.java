/*
 * Measures elapsed time per tag: start records System.nanoTime under the tag, and end logs the
 * milliseconds since that start at debug level. end with an unknown tag logs nothing. Entries are
 * never removed, so repeated end calls all measure from the same start.
 */
package com.torbenor.fightlist.utility;

import android.util.Log;

import java.util.HashMap;

public class HWMTimeElapsedLogger {

    /**
     * Created lazily without synchronization; getInstance only makes a single shared instance when
     * it is called from one thread.
     */
    private static HWMTimeElapsedLogger instance;
    private HashMap<String, Long> times;

    public static HWMTimeElapsedLogger getInstance() {
        if (instance == null) {
            instance = new HWMTimeElapsedLogger();
        }
        return instance;
    }

    public HWMTimeElapsedLogger() {

        times = new HashMap<>();
    }

    public void start(String tag) {

        times.put(tag, System.nanoTime());
    }

    public void end(String tag) {

        if (times.containsKey(tag)) {
            // Nanoseconds are divided by 10^6 and truncated; for example, 12,345,678 ns logs as 12
            // ms.
            Log.d("HWMTimeElapsedLogger", tag + " : " + String.valueOf((int)(Math.abs(System.nanoTime() - times.get(tag)) / Math.pow(10, 6))) + " ms");
        }
    }
}
