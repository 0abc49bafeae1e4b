/*
 * Contract for sinks that receive error, trace and info messages.
 */
package com.zendania.log;

public interface LogWriter {

    void logError(String error);
    void logTrace(String error);
    void logInfo(String error);

}
