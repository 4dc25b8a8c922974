package com.dorrerio.monitoring.java.gc;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//=====================================================================================================================
// Parser of the rows of one GC cycle of an IBM JDK 1.3.1 verbose GC log (-verbosegc), for example
//   <AF[5]: Allocation Failure. need 32 bytes, 5136 ms since last AF>
//   <GC(5): GC cycle started Wed Oct 20 11:53:14 2004
//   <GC(5): freed 1869976 bytes, 50% free (2079616/4192904), in 5 ms>
//   <GC(5): mark stack overflow>
//   <GC(5): mark: 4 ms, sweep: 1 ms, compact: 0 ms>
// GCProcessor makes one instance per cycle; each is* method takes one row and keeps its values.

public class IBM131GcParser implements GCParser
{
    private static Pattern allocFailurePattern = Pattern.compile("<AF\\[\\d+\\]: Allocation Failure\\. need (\\d+) bytes");
    private static Pattern timestampPattern = Pattern.compile("<GC\\((\\d+)\\): GC cycle started (\\w{3} \\w{3} +\\d+ \\d\\d:\\d\\d:\\d\\d \\d{4})");
    private static Pattern freedPattern = Pattern.compile("<GC\\((\\d+)\\): freed (\\d+) bytes, (\\d+)% free \\((\\d+)/(\\d+)\\), in (\\d+) ms>");
    private static Pattern markStackOverflowPattern = Pattern.compile("<GC\\((\\d+)\\): mark stack overflow");
    private static Pattern markSweepCompactPattern = Pattern.compile("<GC\\((\\d+)\\): mark: (\\d+) ms, sweep: (\\d+) ms, compact: (\\d+) ms>");

    private GregorianCalendar timestamp = null;
    private int numOrd = 0;
    private int percentFree = 0;
    private long free = 0;
    private long total = 0;
    private long freed = 0;
    private int gcTimems = 0;
    private int mark = 0;
    private int sweep = 0;
    private int compact = 0;
    private long allocFailure = 0;

    //=================================================================================================================
    public boolean isAllocFailureRow(String inputLine)
    {
        Matcher m = allocFailurePattern.matcher(inputLine);
        if (!m.find())
            return false;
        allocFailure = Long.parseLong(m.group(1));
        return true;
    }

    //=================================================================================================================
    // The start time is in the JVM's own English form, e.g. "Wed Oct 20 11:53:14 2004"
    public boolean isGcStartTimestampRow(String inputLine)
    {
        Matcher m = timestampPattern.matcher(inputLine);
        if (!m.find())
            return false;
        try
        {
            SimpleDateFormat fmt = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy", Locale.ENGLISH);
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(fmt.parse(m.group(2).replaceAll(" +", " ")));
            timestamp = cal;
            numOrd = Integer.parseInt(m.group(1));
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    //=================================================================================================================
    public boolean isGcFreedRow(String inputLine)
    {
        Matcher m = freedPattern.matcher(inputLine);
        if (!m.find())
            return false;
        numOrd = Integer.parseInt(m.group(1));
        freed = Long.parseLong(m.group(2));
        percentFree = Integer.parseInt(m.group(3));
        free = Long.parseLong(m.group(4));
        total = Long.parseLong(m.group(5));
        gcTimems = Integer.parseInt(m.group(6));
        return true;
    }

    //=================================================================================================================
    public boolean isMarkStackOverflow(String inputLine)
    {
        return markStackOverflowPattern.matcher(inputLine).find();
    }

    //=================================================================================================================
    public boolean isGcMarkSweepCompactRow(String inputLine)
    {
        Matcher m = markSweepCompactPattern.matcher(inputLine);
        if (!m.find())
            return false;
        numOrd = Integer.parseInt(m.group(1));
        mark = Integer.parseInt(m.group(2));
        sweep = Integer.parseInt(m.group(3));
        compact = Integer.parseInt(m.group(4));
        return true;
    }

    //=================================================================================================================
    public GregorianCalendar getTimestamp()
    {
        return timestamp;
    }

    public int getNumOrd()
    {
        return numOrd;
    }

    public int getPercentFree()
    {
        return percentFree;
    }

    public long getFree()
    {
        return free;
    }

    public long getTotal()
    {
        return total;
    }

    public long getFreed()
    {
        return freed;
    }

    public int getGcTimems()
    {
        return gcTimems;
    }

    public int getMark()
    {
        return mark;
    }

    public int getSweep()
    {
        return sweep;
    }

    public int getCompact()
    {
        return compact;
    }

    public long getAllocFailure()
    {
        return allocFailure;
    }
}
