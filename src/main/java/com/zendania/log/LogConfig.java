/*
 * Global defaults: every log flag on, and minimum level normal.
 */
package com.zendania.log;

public class LogConfig {
    public static int defaultLogLevel = LogLevelFlags.FLAG_ALL;

    public static int minLogLevel = BasicLogLevels.levelNormal;
}
