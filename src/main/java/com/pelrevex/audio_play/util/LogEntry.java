/*
 * One logged event; dump writes the recording time as hours:minutes:seconds, followed by the
 * message's string form.
 */
package com.pelrevex.audio_play.util;

import java.io.PrintWriter;

/**
 * One event kept by AppLogger.record: the time it was recorded and its message.
 */
class LogEntry {
    private final long time = System.currentTimeMillis();
    private final Object message;

    LogEntry(Object message) {
        this.message = message;
    }

    void dump(PrintWriter printer) {
        printer.println(String.format("%tT %s", time, message));
    }
}
