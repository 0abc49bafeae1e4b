/*
 * Sends every log call through print, which writes what it receives to Android logcat and, when
 * the call's flag bit is set in LogConfig.defaultLogLevel, also appends a timestamped line through
 * FileLogger. Error calls go to both the error and the trace file, the rest only to the trace
 * file. The many public methods are aliases that pick a flag and a logcat priority; verbose is
 * also gated by LogConfig.minLogLevel.
 */
package com.zendania.log;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * synchronized serializes file writes and use of the shared SimpleDateFormat, which is not
     * thread-safe. Catching Throwable keeps a logging failure from reaching the caller.
     */
    private static synchronized void print(int flag, int priority, String tag, String msg, Throwable t) {
        try {
            String text = msg + (t == null ? "" : "\n" + Log.getStackTraceString(t));
            Log.println(priority, String.valueOf(tag), text);
            // Logcat output above happens before this mask check, so levels disabled for the file
            // still reach logcat.
            if ((LogConfig.defaultLogLevel & flag) == 0) {
                return;
            }
            // The letter comes from the logcat priority: Log.WARN (5) minus Log.VERBOSE (2) is 3,
            // which picks W.
            String line = dateFormat.format(new Date()) + " " + "VDIWE".charAt(priority - Log.VERBOSE) + "/" + tag + ": " + text;
            FileLogger writer = FileLogger.getInstance();
            // Errors are written twice: logError here, then logTrace below.
            if (flag == LogLevelFlags.FLAG_ERROR) {
                writer.logError(line);
            }
            writer.logTrace(line);
        } catch (Throwable e) {
        }
    }

    public static void debug(String tag, String msg) {
        print(LogLevelFlags.FLAG_DEBUG, Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        print(LogLevelFlags.FLAG_INFO, Log.INFO, tag, msg, null);
    }

    public static void log(String tag, String msg) {
        info(tag, msg);
    }

    public static void trace(String tag, String msg) {
        // Trace logs at logcat DEBUG priority but is filtered for the file by its own flag.
        print(LogLevelFlags.FLAG_TRACE, Log.DEBUG, tag, msg, null);
    }

    public static void write(String tag, String msg) {
        trace(tag, msg);
    }

    public static void warn(String tag, String msg) {
        // Warnings share the trace flag for file output.
        print(LogLevelFlags.FLAG_TRACE, Log.WARN, tag, msg, null);
    }

    public static void verbose(String tag, String msg) {
        // Verbose needs this second gate, LogConfig.minLogLevel, before print is reached at all.
        if ((LogConfig.minLogLevel & BasicLogLevels.levelVerbose) != 0) {
            print(LogLevelFlags.FLAG_TRACE, Log.VERBOSE, tag, msg, null);
        }
    }

    public static void error(String tag, String msg) {
        error(tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        print(LogLevelFlags.FLAG_ERROR, Log.ERROR, tag, msg, t);
    }

    public static void errorMessage(String tag, String msg) {
        error(tag, msg, null);
    }

    public static void exception(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void logError(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void log(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }
}
