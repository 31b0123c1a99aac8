/*
 * Logging helpers. Tags get a fixed prefix and are capped at 23 characters. Messages pass to
 * android.util.Log only when the tag's level is loggable. record keeps the latest 100 messages in
 * a ring buffer that dumpRecent writes out, and that buffer and its index are static and shared by
 * all callers.
 */
package com.pelrevex.audio_play.util;

import android.util.Log;

import java.io.PrintWriter;

public class AppLogger {
    private static final int maxTagLength = 23;
    private static final String prefix = "AppCo_";
    private static final int prefixLength = prefix.length();
    /**
     * Ring buffer slots. A slot is null until first written, and once the buffer is full each
     * record overwrites the oldest entry.
     */
    private static LogEntry[] entries = new LogEntry[100];
    /**
     * Next slot to write, which is also the oldest entry once the buffer has wrapped.
     */
    private static int nextIndex = 0;

    public static String tagFor(Class clas) {
        return prefixedTag(clas.getSimpleName());
    }

    public static String prefixedTag(String tag) {
        // The prefix takes 6 characters, leaving 17. A longer name keeps its first 17, giving a
        // 23-character tag.
        if (tag.length() > maxTagLength - prefixLength) {
            return prefix + tag.substring(0, maxTagLength - prefixLength);
        } else {
            return prefix + tag;
        }
    }

    // Writes the ring buffer from the oldest entry to the newest
    public static void dumpRecent(PrintWriter printer) {
        int ix;
        LogEntry e;
        for (int i = 0; i < entries.length; i++) {
            // Wraps around the end of the array: with nextIndex 98 and i 5, ix is 103 and becomes
            // 3.
            ix = nextIndex + i;
            if (ix >= entries.length) {
                ix -= entries.length;
            }
            e = entries[ix];
            if (e != null) {
                e.dump(printer);
            }
        }
    }

    public static void record(Object message) {
        entries[nextIndex] = new LogEntry(message);
        nextIndex++;
        if (nextIndex >= entries.length) {
            nextIndex = 0;
        }
    }

    public static void logMessage(String tag, int priority, Throwable tr, Object... args) {
        if (Log.isLoggable(tag, priority)) {
            String msg;
            // A lone argument with no throwable is logged as is. Otherwise all arguments are
            // joined with no separator, and the stack trace follows on a new line.
            if (tr == null && args != null && args.length == 1) {
                msg = String.valueOf(args[0]);
            } else {
                StringBuilder sb = new StringBuilder();
                if (args != null) {
                    for (Object arg : args) {
                        sb.append(arg);
                    }
                }
                if (tr != null) {
                    sb.append("\n").append(Log.getStackTraceString(tr));
                }
                msg = sb.toString();
            }
            Log.println(priority, tag, msg);
        }
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void warn(String tag, Object... args) {
        logMessage(tag, Log.WARN, null, args);
    }

    public static void debug(String tag, String message) {
    }

    public static void debugArgs(String tag, Object... args) {
    }
}
