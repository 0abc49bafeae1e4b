/*
 * Handles uncaught exceptions for the whole process: it writes the thread name, the exception and
 * every stack frame to the Logger, then passes the exception to whichever default handler was
 * installed before it. A single instance is created eagerly and installed through register.
 */
package com.zendania.android.app;

import android.content.Context;

import com.zendania.log.Logger;

import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static CrashHandler getInstance() {
        return instance;
    }

    private static CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    /**
     * Keeps the previous default handler unless it is this instance, so registering twice never
     * makes the handler delegate to itself.
     */
    public void register(Context mContext) {

        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous != this) {
            mDefaultHandler = previous;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void uncaughtException(Thread t, Throwable e) {
        StackTraceElement[] stack = e.getStackTrace();
        Logger.debug("caughtException", "caughtException>>>>>>Application crash for " + e.toString() + ". Please view the exceptionlog file");

        StringBuilder sbuf = new StringBuilder();

        // Each frame becomes one numbered line starting at 0, in the form "0.Crash at: F=…". The
        // report is logged only when the trace has at least one frame.
        sbuf.append("Application crash for " + e.toString() + "T:" + t.getName());
        sbuf.append(String.format("Exception:%s .\r\n", e.getMessage()));


        if (stack != null && stack.length > 0) {

            for (int i = 0; i < stack.length; i++) {
                StackTraceElement ste = stack[i];
                String crashInfo = String.format(Locale.getDefault(), "%d.Crash at: F=%s;C=%s;M=%s;L=%s;Msg:%s\r\n", i, ste.getFileName(), ste.getClassName(), ste.getMethodName(), ste.getLineNumber(), ste.toString());
                sbuf.append(crashInfo);
            }

            Logger.info("CRASH", sbuf.toString());
        }

        // Delegating afterwards lets the previous handler continue its own crash handling; without
        // one, the thread simply ends after logging.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, e);
        }

    }
}
