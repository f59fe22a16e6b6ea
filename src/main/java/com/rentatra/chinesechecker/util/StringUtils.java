/*
 * Passes straight to String.format, which uses the default locale for numbers.
 */
package com.rentatra.chinesechecker.util;

public class StringUtils {

    public static String format(String format, Object... args) {
        return String.format(format, args);
    }
}
