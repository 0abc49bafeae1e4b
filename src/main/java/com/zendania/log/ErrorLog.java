/*
 * Forwards to Logger.error, so entries follow its error-level logcat and file rules.
 */
package com.zendania.log;

public class ErrorLog {

    public static void log(String tag, String msg, Throwable t) {
        Logger.error(tag, msg, t);
    }
}
