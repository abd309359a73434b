package org.welbetia.cc.support;

/**
 * Generic string utilities for the app.
 */
public class StringUtils {
    
    /**
     * Formats a numerical time as HH:MM format. Used for schedule items.
     * @param time
     * @return string in HH:MM format
     */
    public static String formatTime(int time) {
        String buffer;
        try {
            // Pads to four digits, e.g. 930 gives "0930" and then "09:30".
            buffer = String.format("%04d", time);
            buffer = buffer.substring(0, 2) + ":" + buffer.substring(2, 4);
        } catch (Exception ex) {
            // Falls back to the plain number when formatting fails.
            buffer = String.valueOf(time);
        }
        return buffer;
    }

    /**
     * Formats arguments with spaces between them
     * @param args
     */
    public static String formatArgs(Object...args) {
        String buffer = "";
        for (int i = 0; i < args.length; i++) {
            // One placeholder per argument, so the result ends with a space, e.g. (1, 2) gives "1
            // 2 "; no arguments give "".
            buffer += "%s ";
        }
        return String.format(buffer, args);
    }
    
    /**
     * Returns TRUE if the input is null or empty
     * @param input
     * @return boolean
     */
    public static boolean isEmpty(String input) {
        // True for null or a zero-length string; whitespace counts as content.
        return !(null != input && input.length() > 0);
    }
    
}
