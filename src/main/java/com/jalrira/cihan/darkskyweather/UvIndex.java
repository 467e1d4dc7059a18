/*
 * Only constants: four pager positions and the UV scale's top, read through getMax.
 */
package com.jalrira.cihan.darkskyweather;

/**
 * The top of the UV index scale that the widgets' bands use, and the page numbers of MainActivity's
 * pager, in setupPager's order.
 */
public class UvIndex {

    /**
     * Positions start at 0 with no gaps, so each can be used directly as a pager index.
     */
    public static final int CURRENT_PAGE = 0;
    public static final int DAILY_PAGE = 1;
    public static final int HOURLY_PAGE = 2;
    public static final int RADAR_PAGE = 3;

    /**
     * 11 is the "11+" top of the WHO scale. The widgets show values above it as no text.
     */
    private static final int max = 11;

    public static int getMax() {
        return max;
    }
}
