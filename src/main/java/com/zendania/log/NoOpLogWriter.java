/*
 * Implements LogWriter with empty methods, so every message it receives is discarded.
 */
package com.zendania.log;

public class NoOpLogWriter implements LogWriter {

    @Override
    public void logError(String error) {
    }


    @Override
    public void logTrace(String error) {
    }


    @Override
    public void logInfo(String error) {
    }
}
