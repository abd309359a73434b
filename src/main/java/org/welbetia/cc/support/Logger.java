package org.welbetia.cc.support;

/**
 * Logging hooks for the app; all of them currently do nothing.
 */
public class Logger {
    
    /**
     * Warning hook; does nothing
     * @param tag
     * @param msg
     */
    public static void logWarning(String tag, String msg) {
    }
    
    /**
     * Info hook; does nothing
     * @param tag
     * @param msg
     */
    public static void logInfo(String tag, String msg) {
    }
    
    /**
     * Debug hook; does nothing
     * @param tag
     * @param msg
     */
    public static void logDebug(String tag, String msg) {
    }
    
  
}
