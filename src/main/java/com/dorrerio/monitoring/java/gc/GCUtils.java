package com.dorrerio.monitoring.java.gc;

import java.text.DecimalFormat;

//=====================================================================================================================
// Formatting helpers for the GC cycle values shown in texts and tables

public class GCUtils
{
    //=================================================================================================================
    // Formats an int with a DecimalFormat pattern, e.g. 1234 with "#,##0" gives "1,234"
    public static String fmtInt(int value, String pattern)
    {
        return new DecimalFormat(pattern).format(value);
    }

    //=================================================================================================================
    // Formats a long with a DecimalFormat pattern, e.g. 7 with "0000000" gives "0000007"
    public static String fmtLong(long value, String pattern)
    {
        return new DecimalFormat(pattern).format(value);
    }

    //=================================================================================================================
    // Describes a number of seconds in days, hours, minutes and seconds, e.g. 3725 gives "1 h 2 m 5 s"
    public static String describeSecs(int secs)
    {
        int days = secs / 86400;
        int hours = (secs % 86400) / 3600;
        int mins = (secs % 3600) / 60;
        int rest = secs % 60;

        StringBuffer sb = new StringBuffer();
        if (days > 0)
            sb.append(days + " d ");
        if (days > 0 || hours > 0)
            sb.append(hours + " h ");
        if (days > 0 || hours > 0 || mins > 0)
            sb.append(mins + " m ");
        sb.append(rest + " s");
        return sb.toString();
    }
}
