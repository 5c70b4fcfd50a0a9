package org.project.trunks.mobile.util;

public class TimeUtilities {

    /**
     * Converts a number of hours to milliseconds.
     */
    public static long getHoursInMillis(int hours) {
        return hours * 60L * 60 * 1000;
    }

    public static long getMinutesInMillis(int minutes) {
        return minutes * 60L * 1000;
    }
}
