/*
 * Checks, under Robolectric, the AppLogger helpers and PrefsHelper's int preferences. It covers
 * tag prefixing and cutting, the buffer of recent records that dumpRecent prints oldest first, and
 * how logMessage joins arguments and an exception's trace as ShadowLog captures them. It also
 * checks that a default comes back until a value is stored.
 */
package com.pelrevex.audio_play.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.PrintWriter;
import java.io.StringWriter;

@RunWith(RobolectricTestRunner.class)
public class LoggerAndPrefsTest {
    @Test
    public void tagsArePrefixedAndCutAt23Characters() {
        assertEquals("AppCo_Short", AppLogger.prefixedTag("Short"));
        // "AppCo_" takes 6 of the 23 characters, so the 20-character name keeps only its first 17:
        // "MediaPlaybackServ".
        assertEquals("AppCo_MediaPlaybackServ", AppLogger.prefixedTag("MediaPlaybackService"));
    }

    @Test
    public void dumpRecentPrintsTheLast100RecordsOldestFirst() {
        // 130 records overflow the 100 that are kept, so events 0 to 29 are dropped and the dump
        // runs from event 30 to event 129.
        for (int i = 0; i < 130; i++)
            AppLogger.record("event " + i);
        StringWriter out = new StringWriter();
        AppLogger.dumpRecent(new PrintWriter(out, true));
        // trim removes the final newline first, so split gives exactly one element per printed
        // record.
        String[] lines = out.toString().trim().split("\n");
        assertEquals(100, lines.length);
        assertTrue(lines[0].endsWith(" event 30"));
        assertTrue(lines[99].endsWith(" event 129"));
    }

    @Test
    public void logMessageJoinsArgumentsAndStackTraces() {
        // With no throwable the arguments are joined with no separator, so "a", 1 and "b" give
        // "a1b".
        AppLogger.logMessage("T", Log.WARN, null, "a", 1, "b");
        AppLogger.logMessage("T", Log.WARN, new IllegalStateException("broken"), "c");
        assertEquals("a1b", ShadowLog.getLogsForTag("T").get(0).msg);
        String withTrace = ShadowLog.getLogsForTag("T").get(1).msg;
        // With a throwable, the message is followed by a newline and the stack trace, whose first
        // line is the exception's class and message.
        assertTrue(withTrace.startsWith("c\njava.lang.IllegalStateException: broken"));
    }

    @Test
    public void prefsStoreAndReadInts() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric starts each test with empty preferences, so the default 2 is returned until
        // putPrefInt stores 5.
        assertEquals(2, PrefsHelper.getPrefInt(context, "numweeks", 2));
        PrefsHelper.putPrefInt(context, "numweeks", 5);
        assertEquals(5, PrefsHelper.getPrefInt(context, "numweeks", 2));
    }
}
