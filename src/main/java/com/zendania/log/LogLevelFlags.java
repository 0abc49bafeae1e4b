/*
 * Bit flags for log categories, valued 1, 2, 4 and 8, with FLAG_ALL equal to 15. Each isX test
 * checks its own bit, so a value of 5 reports both error and debug.
 */
package com.zendania.log;

public class LogLevelFlags {

    public static int
            FLAG_ERROR = 1,
            FLAG_TRACE = 2,
            FLAG_DEBUG = 4,
            FLAG_INFO = 8,
            FLAG_ALL = FLAG_ERROR | FLAG_TRACE | FLAG_DEBUG | FLAG_INFO;

    public static boolean isError(int flag){
        return (flag & FLAG_ERROR) > 0;
    }

    public static boolean isDebug(int flag){
        return (flag & FLAG_DEBUG) > 0;
    }

    public static boolean isInfo(int flag){
        return (flag & FLAG_INFO) > 0;
    }

    public static boolean isTrace(int flag){
        return (flag & FLAG_TRACE) > 0;
    }



    
}
