/*
 * Measures named wall-clock intervals in one shared static map: start records a begin time, end
 * stamps the finish and logs the elapsed milliseconds, and flush logs every recorded interval in
 * order, then empties the map. Every method synchronizes on the class, so calls from different
 * threads never interleave on the map.
 */
package com.nhn.pwe.android.common.stickermodule;

import android.util.Log;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Profiler {
    private static final String TAG = "Profiler";

    private static class Time {
        public String name;
        public long start;
        public long end;

        public long spent() {
            return end - start;
        }

        @Override
        public String toString() {
            return name + " " + spent() + " ms elapsed.";
        }
    }

    /**
     * LinkedHashMap keeps first-start order for flush; starting an existing name again replaces
     * its timing but keeps its original position.
     */
    private static LinkedHashMap<String, Time> timeMap = new LinkedHashMap<String, Time>();

    public synchronized static void start(String name) {
        Time time = new Time();
        time.name = name;
        time.start = System.currentTimeMillis();

        timeMap.put(name, time);
    }

    /**
     * Expects a prior start with the same name; for example start at 1000 ms and end at 1250 ms
     * logs "name 250 ms elapsed."
     */
    public synchronized static void end(String name) {
        Time time = timeMap.get(name);
        time.end = System.currentTimeMillis();
        Log.d(TAG, time.toString());
    }

    /**
     * Clearing afterwards means each interval is reported by at most one flush.
     */
    public synchronized static void flush() {
        Log.d(TAG, "flush......#################");
        Set<Map.Entry<String, Time>> mines = timeMap.entrySet();
        Iterator<Map.Entry<String, Time>> it = mines.iterator();
        while (it.hasNext()) {
            Map.Entry<String, Time> ent = it.next();
            Time t = ent.getValue();

            String elapsed = t.toString();

            Log.d(TAG, elapsed);
        }
        timeMap.clear();
    }

}
