/*
 * Two bit-flag levels: normal is 1 and verbose is 2.
 */
package com.zendania.log;

public class BasicLogLevels {
    public static int
    levelNormal = 1<<0,
    levelVerbose = 1<<1;
}
