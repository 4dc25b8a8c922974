/*
 * Turns the lines of an XML-like garbage-collection log into summary figures stored on a GCModel.
 * printInfo is the entry point. createProcessVector first keeps only the lines of blocks that have
 * both a timestamp and an interval attribute, and records the file offset of the last block that
 * closed. parseData then runs a small state machine over those lines. It appends raw string values
 * (bytes or milliseconds) to parallel lists of before/after memory and pause times, and counts
 * young and tenured cycles. The getters turn those lists into kilobytes and seconds, and printInfo
 * copies them into the model. All lists and counters are instance fields that are never cleared,
 * so a second printInfo call on the same object adds to the first call's data.
 */
package com.fenrerix.perf.gcviewer.imp;

import com.fenrerix.perf.gcviewer.model.GCModel;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.Vector;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

/**
 * DataReaderIBMJ95 is used to analyze gc detail for IBM JVM
 */
public class DataReaderIBMJ95
{
    /**
     * Passed as the source tag in every log call so log lines from this reader can be told apart.
     */
    private static String className= "DataReaderIBMJ95";

    /**
     * Static but assigned by the constructor, so constructing a new reader replaces the logger
     * used by every existing instance as well.
     */
    private static CmonLog cmonLog = null;

    private CmonConfig cmonConfig = null;

    /** offSet of complete data block stored in log file, use this offSet to set the model object */
    private long lastCompleteBlockOffset = -1;

	/**
	 * Receives every computed figure and both file offsets; printInfo returns this same object.
	 */
	private GCModel model = null;

    /** ArrayLists to store memory stats before GC block */
    private ArrayList arrListTotalYGCMemBefore = new ArrayList();
    /**
     * Free bytes of the nursery as read before a collection. Values are added in the same step as
     * arrListTotalYGCMemBefore, so index i in both lists comes from the same log line.
     */
    private ArrayList arrListYGCFreeMemBefore = new ArrayList();
    /**
     * Tenured totals and free bytes before a collection; these two lists are also appended
     * together, so their indexes line up.
     */
    private ArrayList arrListTenuredTotalMemBefore = new ArrayList();
    private ArrayList arrListTenuredFreeMemBefore = new ArrayList();

    /** ArrayLists to store memory stats after GC block */
    private ArrayList arrListTotalYGCMemAfter = new ArrayList();
    /**
     * After-collection nursery values, appended in the same step as the total list, so
     * getYGCFreeMemAfter may index this list with the total list's size.
     */
    private ArrayList arrListYGCFreeMemAfter = new ArrayList();
    private ArrayList arrListTenuredTotalMemAfter = new ArrayList();
    private ArrayList arrListTenuredFreeMemAfter = new ArrayList();

    /** ArrayList to store Time Taken by Young Generation */
    private ArrayList arrListYGCTime = new ArrayList();
    /** ArrayList to store Time Taken by Tenured Generation */
    private ArrayList arrListTGCTime = new ArrayList();
    /** ArrayList to store Overall GC Pause Time */
    private ArrayList arrListOGCTime = new ArrayList();

    /** initialize number of young generation cycle to zero */
    private int numberOfYoungGCPrd = 0;

    /** initialize number of tenured generation cycle to zero */
    private int numberOfTenuredGCPrd = 0;

    /** initialize total number of cycle to zero */
    private int totalNumCycle = 0;

	/** constructor */
	public DataReaderIBMJ95(GCModel gcModel,CmonLog cmonLoggerIn,CmonConfig cmonConfigIn)
	{
		this.model = gcModel;
        // Assigns the shared static logger (see the field), not a per-instance one.
        cmonLog = cmonLoggerIn;
        cmonConfig = cmonConfigIn;
	}

    /**
     * Walks the lines with a status value: 0 means outside a block, 1 means inside an af/sys/con
     * block before its gc element, 2 means inside a gc element, and 3 means after the gc element
     * has ended. Memory lines seen at status 1 (or mem lines at status 2) go to the before lists,
     * and those seen at status 3 go to the after lists. Time lines are routed to the young,
     * tenured or overall lists depending on the current gc type. Any exception not caught inside
     * the loop is logged and ends parsing, keeping whatever was appended so far.
     */
    private void parseData(Vector vecData)
    {
        cmonLog.debugLog(className, "parseData", "", "","Method called");
        String line = "";
        String tag = "";
        //status indicate the parsing state
        int status = 0;
        // Running sum of the tenured phase times within the current block. It is only flushed to
        // the lists by an af-end, sys-end or concurrent-collection-end line.
        double tenuredTime = 0;
        // Set to 1 by a gc line of the matching type and reset on every gc start. Time lines use
        // these flags to decide which list receives the value.
        int youngGCBlock = 0;
        int tenuredGCBlock = 0;

        try
        {
           // Each element is read through toString, so the vector may hold any objects whose
           // string form is a log line.
           for(int l=0;l<vecData.size();l++)
            {
                line = vecData.get(l).toString();
                // The tag is taken from the trimmed line, so indentation does not affect tag
                // matching; the </con> test further down uses the untrimmed line.
                tag = tagName(line.trim());

                cmonLog.debugLog(className, "parseData", "", "","Process Line = "+line+", status = "+status+", tag = "+tag);

                //check sys tag
                if(tag.equals("sys") || tag.equals("sys-start") )
                {
                    // Opening a block moves to status 1 even if a previous block never closed, so
                    // an unterminated block is abandoned silently.
                    status=1;
                    String timestamp = getArg(line, "timestamp");
                    cmonLog.debugLog(className, "parseData", "", "","sys block found set status to = "+status+", timestamp = "+timestamp);
                    // A block start without a timestamp is not treated as a block; status falls
                    // back to 0, so the memory and gc lines that follow are not collected.
                    if(timestamp == null)
                    {
                        status = 0;
                        cmonLog.errorLog(className, "parseData", "", "","Timestamp not found, set status to 0");
                    }
                }
                //check for af tag
                else if(tag.equals("af") || tag.equals("af-start") )
                {
                    status=1;
                    String timestamp = getArg(line, "timestamp");
                    cmonLog.debugLog(className, "parseData", "", "","af block found set status to = "+status+", timestamp = "+timestamp);
                    if(timestamp == null)
                    {
                        status = 0;
                        cmonLog.errorLog(className, "parseData", "", "", "Timestamp not found, set status to 0");
                    }
                }
                //check for con tag
                else if(tag.equals("con") || tag.equals("concurrent-collection-start") )
                {
                    // A con line without a timestamp is treated as nested inside another block and
                    // leaves status unchanged. A timestamped one opens a block just like af or
                    // sys.
                    String timestamp = getArg(line, "timestamp");

                    if(timestamp == null)
                    {
                        //this is a reject block
                        cmonLog.debugLog(className, "parseData", "", "","con block found inside another block, ignore it.");
                    }
                    else
                    {
                        status=1;

                        cmonLog.debugLog(className, "parseData", "", "","con block found set status to = "+status+", timestamp = "+timestamp);
                    }

                }
                else if( (status != 0 && "tenured".equals(tag)) || "nursery".equals(tag) || "mem".equals(tag))
                {
                    // Entered for nursery and mem lines at any status, but for tenured lines only
                    // inside a block. At status 0 neither inner branch matches, so nothing is
                    // recorded.
                    String totalAfterMem = "";
                    String freeAfterMem = "";
                    String subtag = "";

                    cmonLog.debugLog(className, "parseData", "", "","Getting memory stats, status = "+status+", tag = "+tag);

                    // Before-values are taken at status 1, and also from mem lines at status 2
                    // (inside the gc element). Nursery or tenured lines at status 2 are ignored.
                    if((status == 1) || ((status == 2) && "mem".equals(tag)) )
                    {
                        // mem lines carry free, total and a type subtag; nursery and tenured lines
                        // carry freebytes and totalbytes. A missing attribute yields null, which
                        // is stored in the list as is.
                        if("mem".equals(tag))
                        {
                            freeAfterMem = getArg(line, "free");
                            totalAfterMem = getArg(line, "total");
                            subtag = getArg(line, "type");
                        }
                        else
                        {
                            freeAfterMem = getArg(line, "freebytes");
                            totalAfterMem = getArg(line, "totalbytes");
                        }

                        // Example: <mem type="nursery" free="100" total="200"/> at status 1
                        // appends "200" to the total list and "100" to the free list.
                        if("nursery".equals(tag) ||  ("mem".equals(tag) && "nursery".equals(subtag)))
                        {
                            arrListTotalYGCMemBefore.add(totalAfterMem);
                            arrListYGCFreeMemBefore.add(freeAfterMem);
                            cmonLog.debugLog(className, "parseData", "", "","YGC memory stats (before GC block) added to list, free memory = "+freeAfterMem+", total memory = "+totalAfterMem);
                        }
                        // The mem subtag is matched as "tenure", while the standalone tag is
                        // "tenured".
                        if("tenured".equals(tag) ||  ("mem".equals(tag) && "tenure".equals(subtag)))
                        {
                            arrListTenuredTotalMemBefore.add(totalAfterMem);
                            arrListTenuredFreeMemBefore.add(freeAfterMem);
                            cmonLog.debugLog(className, "parseData", "", "","TGC memory stats (before GC block) added to list, free memory = "+freeAfterMem+", total memory = "+totalAfterMem);
                        }
                    }
                    else if(status == 3)
                    {
                        // Status 3 is reached only after /gc or gc-end, so these values describe
                        // the heap after the collection.
                        if("mem".equals(tag))
                        {
                            freeAfterMem = getArg(line, "free");
                            totalAfterMem = getArg(line, "total");
                            subtag = getArg(line, "type");
                        }
                        else
                        {
                            freeAfterMem = getArg(line, "freebytes");
                            totalAfterMem = getArg(line, "totalbytes");
                        }

                        if("nursery".equals(tag) ||  ("mem".equals(tag) && "nursery".equals(subtag)))
                        {
                            arrListYGCFreeMemAfter.add(freeAfterMem);
                            arrListTotalYGCMemAfter.add(totalAfterMem);
                            cmonLog.debugLog(className, "parseData", "", "","YGC memory stats (after GC block) added to list, free memory = "+freeAfterMem+", total memory = "+totalAfterMem);
                        }
                        if("tenured".equals(tag) ||  ("mem".equals(tag) && "tenure".equals(subtag)))
                        {
                            arrListTenuredFreeMemAfter.add(freeAfterMem);
                            arrListTenuredTotalMemAfter.add(totalAfterMem);
                            cmonLog.debugLog(className, "parseData", "", "","TGC memory stats (after GC block) added to list, free memory = "+freeAfterMem+", total memory = "+totalAfterMem);
                        }
                    }
                }
                //check gc tag
                else if( (status == 1 && "gc".equals(tag) ) || "gc-start".equals(tag) )
                {
                    //check the type is tenured or young gc period
                    String type;
                    // Both flags are cleared first, so a gc line of an unrecognised type leaves
                    // neither set. The time lines of such a block are then dropped.
                    youngGCBlock = 0;
                    tenuredGCBlock = 0;

                    // Status 2 is set before the type check, so even an unrecognised type moves
                    // the parser into the gc element.
                    status = 2;
                    type = getArg(line, "type");

                    // global counts as one tenured cycle; scavenger or scavenge counts as one
                    // young cycle.
                    if(type.equals("global"))
                    {
                        numberOfTenuredGCPrd++;
                        tenuredGCBlock = 1;

                        cmonLog.debugLog(className, "parseData", "", "","GC block type global(Tenured cycle).");
                    }
                    else if("scavenger".equals(type) || "scavenge".equals(type))
                    {
                        numberOfYoungGCPrd++;
                        youngGCBlock = 1;

                        cmonLog.debugLog(className, "parseData", "", "","GC block type scavenger(Young generation cycle).");
                    }
                    else
                    {
                         cmonLog.errorLog(className, "parseData", "", "", "Invalid GC block found. found = " + type + ", expecting scavenger/global");
                    }
                }
                //check timesms tag
                else if(status == 2 && ("timesms".equals(tag) || "time".equals(tag) ||  "gc-op".equals(tag) ) )
                {
                    // The three time tags read the same figure from differently named attributes:
                    // total for timesms, totalms for time, and timems for gc-op.
                    double time = 0.0;
                    String timestr = "";

                    if(tag.equals("timesms"))
                    {
                        timestr = getArg(line, "total");

                        try
                        {
                            // A null or malformed attribute makes parseDouble throw; the catch
                            // records 0.0 instead of skipping the entry.
                            time = Double.parseDouble(timestr);
                        }
                        catch(Exception e)
                        {
                            time = 0.0;

                            cmonLog.errorLog(className, "parseData", "", "","Exception occure to parsing data = "+timestr);
                        }

                        // The young flag wins; each gc start resets both flags and at most one is
                        // set, so only one list receives the value.
                        if(youngGCBlock != 0)
                        {
                            arrListYGCTime.add(""+time);
                            cmonLog.debugLog(className, "parseData", "", "","Time taken by YGC added in list(in millis) = "+time);
                        }
                        else if(tenuredGCBlock != 0 )
                        {
                            arrListTGCTime.add(""+time);
                            cmonLog.debugLog(className, "parseData", "", "","Time taken by TGC added in list(in millis) = "+time);
                        }
                    }
                    else if(tag.equals("time"))
                    {
                        timestr = getArg(line, "totalms");

                        try
                        {
                            time = Double.parseDouble(timestr);
                        }
                        catch(Exception e)
                        {
                            time = 0.0;
                            cmonLog.errorLog(className, "parseData", "", "","Exception occure to parsing data = "+timestr);
                        }

                        if(youngGCBlock != 0)
                        {
                            arrListYGCTime.add(""+time);
                            cmonLog.debugLog(className, "parseData", "", "","Time taken by YGC added in list(in millis) = "+time);
                        }
                        else if(tenuredGCBlock != 0 )
                        {
                            arrListTGCTime.add(""+time);
                            cmonLog.debugLog(className, "parseData", "", "","Time taken by TGC added in list(in millis) = "+time);
                        }
                    }
                    else if( tag.equals("gc-op") )
                    {
                        timestr = getArg(line, "timems");

                        try
                        {
                            time = Double.parseDouble(timestr);
                        }
                        catch(Exception e)
                        {
                            time = 0.0;
                            cmonLog.errorLog(className, "parseData", "", "","Exception occure to parsing data = "+timestr);
                        }

                        // A young gc-op time goes to both the young list and the overall pause
                        // list, because no separate overall time is added for these blocks here.
                        if(youngGCBlock != 0)
                        {
                            arrListYGCTime.add(""+time);
                            arrListOGCTime.add(""+time);
                            cmonLog.debugLog(className, "parseData", "", "", "Time taken by YGC added in list(in millis) = "+time);
                        }
                        else if(tenuredGCBlock != 0 )
                        {
                            // Tenured gc-op phases are not stored individually. Times of the six
                            // listed phase types are added to tenuredTime, and any other type is
                            // ignored.
                            String type = getArg(line, "type");

                            // tenured phases are summed up and stored at the end of the block
                            if("mark".equals(type))
                            {
                                // Example: mark 12.0 plus sweep 3.5 plus compact 20.0 gives
                                // tenuredTime 35.5, stored once at the block's end tag.
                                tenuredTime = tenuredTime + time;
                            }
                            else if("classunload".equals(type))
                            {
                                tenuredTime = tenuredTime + time;
                            }
                            else if("sweep".equals(type))
                            {
                                tenuredTime = tenuredTime + time;
                            }
                            else if( "compact".equals(type))
                            {
                                tenuredTime = tenuredTime + time;
                            }
                            else if( "rs-scan".equals(type))
                            {
                                tenuredTime = tenuredTime + time;
                            }
                            else if( "card-cleaning".equals(type))
                            {
                                tenuredTime = tenuredTime + time;
                            }
                            // Logs the running sum, not the value just parsed.
                            cmonLog.debugLog(className, "parseData", "", "","Time taken by TGC added in list(in millis) = "+tenuredTime);
                        }
                    }
                }
                else if (status == 3 && tag.equals("time"))
                {
                    // A time line after the gc element holds the whole pause, which goes only to
                    // the overall list.
                    double time = 0.0;
                    String timestr = "";

                    timestr = getArg(line, "totalms");
                    try
                    {
                        time = Double.parseDouble(timestr);
                    }
                    catch(Exception e)
                    {
                        time = 0.0;
                        cmonLog.errorLog(className, "parseData", "", "","Exception occure to parsing data = "+timestr);
                    }
                    arrListOGCTime.add(""+time);
                    cmonLog.debugLog(className, "parseData", "", "","Time taken by overall GC added in list(in millis) = "+time);
                }
                //check /gc tag
                else if(tag.equals("/gc") || tag.equals("gc-end"))
                {
                    // gc-end and /gc switch to the after-collection state; memory lines that
                    // follow fill the after lists.
                    status = 3;

                    cmonLog.debugLog(className, "parseData", "", "","End gc tag found.");
                }
                //check /af tag
                else if(tag.equals("/af") || tag.equals("af-end") || tag.equals("/sys") || tag.equals("sys-end") || vecData.get(l).toString().startsWith("</con>") || tag.equals("concurrent-collection-end"))
                {
                    // Status returns to 0 for every end tag; only the three new-style end tags
                    // below also flush tenuredTime.
                    status = 0;

                    // tenuredGCBlock still holds the last gc type of the block here, since it is
                    // reset only by the next gc start. A tenured block closed by /af, /sys or
                    // </con> leaves tenuredTime to be added into the next flush.
                    if((tag.equals("af-end") || tag.equals("sys-end") || tag.equals("concurrent-collection-end")) && (tenuredGCBlock != 0))
                    {
                        arrListTGCTime.add(""+tenuredTime);
                        arrListOGCTime.add(""+tenuredTime);
                        tenuredTime = 0.0;
                    }

                    cmonLog.debugLog(className, "parseData", "", "","End of gc block found.");
                }
            }

            // lastCompleteBlockOffset is filled by createProcessVector, so that method must run
            // before this one. The offset stays at -1 when no block has closed yet, and the model
            // offset is then left untouched.
            if(lastCompleteBlockOffset > 0)
            {
                cmonLog.debugLog(className, "parseData", "", "","Process complete bolcks, set the offSet in model object to "+lastCompleteBlockOffset);
                model.setOffset(lastCompleteBlockOffset);
            }
        }
        catch(Exception e)
        {
            cmonLog.stackTraceLog(className, "parseData",  "", "", "Exception", e);
        }
    }

    /**
     * Returns the element name of a line, or an empty string for lines that do not start with '<'
     * or are shorter than two characters.
     */
    private String tagName(String name)
    {
        String tag = "";
        String tmpStr = "";

        if (! name.startsWith("<"))
            return tag;

        if (name.length() < 2)
            return tag;

        tmpStr = name.substring(1,name.length());
        // Splitting on space and '>' keeps a leading slash, so "</gc>" gives "/gc" and "<gc-start
        // id=..." gives "gc-start".
        tag = new StringTokenizer (tmpStr, " >").nextToken();

        return tag;
    }

    /**
     * Returns the quoted value of the first name= occurrence in the line, or null if the key is
     * absent or no value follows.
     */
    private String getArg(String line, String name)
    {
        int keyPos = -1;
        String paramStr = null;
        String tmpStr = null;
        String argStr = null;
        StringTokenizer st = null;

        try
        {
            // The search is a plain substring match for name followed by '='. Example: with name
            // "total", "totalbytes=" does not match, but "total=" does.
            keyPos = line.indexOf (name + "=");
            if (keyPos > -1)
            {
                tmpStr = line.substring(keyPos, line.length ());
                // Example: for name "type" in <gc type="scavenger" id="3">, the remainder starts
                // with type="scavenger"... and splitting on quotes gives the tokens type= and
                // scavenger.
                st = new StringTokenizer (tmpStr, "\"");
                paramStr = st.nextToken ();
                // The second token is the value; nextToken throws when there is none, which the
                // catch turns into null.
                argStr = st.nextToken ();
            }
        }
        catch(Exception e)
        {
            return null;
        }

        return argStr;
    }

    /**
     * Parses text of the form "month day hour:min:sec year", with spaces and colons both used as
     * separators. Returns null if any field is missing or not an integer.
     */
    private GregorianCalendar dateStringToTimestamp(String dateString)
    {
        GregorianCalendar dateCal = null;
        StringTokenizer st = null;
        String tmpStr = null;

        int month = 0;
        int day;
        int hour;
        int min;
        int sec;
        int year;

        try
        {
            st = new StringTokenizer (dateString, " :");

            tmpStr = st.nextToken ();

            // Both Italian and English three-letter month abbreviations are accepted,
            // case-insensitively. An unrecognised name leaves month at 0, which is January in
            // GregorianCalendar.
            if (tmpStr.equalsIgnoreCase("gen") || tmpStr.equalsIgnoreCase("jan"))
                month = 0;
            else if(tmpStr.equalsIgnoreCase("feb") || tmpStr.equalsIgnoreCase("feb"))
                month = 1;
            else if(tmpStr.equalsIgnoreCase("mar") || tmpStr.equalsIgnoreCase("mar"))
                month = 2;
            else if(tmpStr.equalsIgnoreCase("apr") || tmpStr.equalsIgnoreCase("apr"))
                month = 3;
            else if(tmpStr.equalsIgnoreCase("mag") || tmpStr.equalsIgnoreCase("may"))
                month = 4;
            else if(tmpStr.equalsIgnoreCase("giu") || tmpStr.equalsIgnoreCase("jun"))
                month = 5;
            else if(tmpStr.equalsIgnoreCase("lug") || tmpStr.equalsIgnoreCase("jul"))
                month = 6;
            else if(tmpStr.equalsIgnoreCase("ago") || tmpStr.equalsIgnoreCase("aug"))
                month = 7;
            else if(tmpStr.equalsIgnoreCase("set") || tmpStr.equalsIgnoreCase("sep"))
                month = 8;
            else if(tmpStr.equalsIgnoreCase("ott") || tmpStr.equalsIgnoreCase("oct"))
                month = 9;
            else if(tmpStr.equalsIgnoreCase("nov") || tmpStr.equalsIgnoreCase("nov"))
                month = 10;
            else if(tmpStr.equalsIgnoreCase("dic") || tmpStr.equalsIgnoreCase("dec"))
                month = 11;

            tmpStr = st.nextToken ();
            day = new Integer (tmpStr).intValue ();
            tmpStr = st.nextToken ();
            hour = new Integer (tmpStr).intValue ();
            tmpStr = st.nextToken ();
            min = new Integer (tmpStr).intValue ();
            tmpStr = st.nextToken ();
            sec = new Integer (tmpStr).intValue ();
            tmpStr = st.nextToken ();
            year =  new Integer (tmpStr).intValue();
            // Example: "Mar 05 14:22:10 2010" gives month 2, day 5, hour 14, minute 22, second 10,
            // year 2010.
            dateCal = new GregorianCalendar(year , month, day, hour, min, sec);
        }
        catch(Exception e)
        {
            return null;
        }

        return dateCal;
    }

    /**
     * Returns the part before the first '.' or ',', so "12.5" gives "12" and "3,7" gives "3". A
     * value without either separator is returned unchanged, and null stays null.
     */
    private String noComma(String time)
    {
        String tmpStr = "";
        StringTokenizer st = null;

        try
        {
            if (time == null)
                return (null);

            tmpStr = time;

            if ((tmpStr.indexOf (".") > -1) || ((tmpStr.indexOf (",") > -1)))
            {
                st = new StringTokenizer (tmpStr, ".,");
                tmpStr = st.nextToken ();
            }
        }
        catch(Exception e)
        {
            return null;
        }

        return tmpStr;
    }

    /**
     * Sums the young pause times, which are stored as millisecond strings, and converts the total
     * to seconds. Example: "12.5" and "7.5" give 20 ms, so 0.02 is returned.
     */
    public double getYGCTimePrd()
    {
        double totalGcTimeSecond = 0.0;
        double gcTimeSecond = 0.0;

        if(arrListYGCTime.size() == 0)
            return totalGcTimeSecond;

        for(int i=0; i < arrListYGCTime.size(); i++)
        {
            // Values are formatted with ""+double in parseData, so parseDouble reads them back
            // without loss.
            gcTimeSecond = Double.parseDouble(arrListYGCTime.get(i).toString());
            totalGcTimeSecond = totalGcTimeSecond + gcTimeSecond;
        }
        totalGcTimeSecond = totalGcTimeSecond/1000;
        return totalGcTimeSecond;
    }

    /**
     * Same sum as getYGCTimePrd, applied to the tenured block totals flushed at block end.
     */
    public double getTGCTimePrd()
    {
        double totalGcTimeSecond = 0.0;
        double gcTimeSecond = 0.0;

        if(arrListTGCTime.size() == 0)
            return totalGcTimeSecond;

        for(int i=0;i<arrListTGCTime.size();i++)
        {
            gcTimeSecond = Double.parseDouble(arrListTGCTime.get(i).toString());
            totalGcTimeSecond = totalGcTimeSecond + gcTimeSecond;
        }
        totalGcTimeSecond = totalGcTimeSecond/1000;
        return totalGcTimeSecond;
    }

    /**
     * Same sum over the overall pause list, which combines young gc-op times, whole-pause times
     * from time lines after a gc element, and flushed tenured totals.
     */
    public double getOGCTimePrd()
    {
        double totalGcTimeSecond = 0;
        double gcTimeSecond = 0.0;

        if(arrListOGCTime.size() == 0)
            return totalGcTimeSecond;

        for(int i=0;i<arrListOGCTime.size();i++)
        {
            gcTimeSecond = Double.parseDouble(arrListOGCTime.get(i).toString());
            totalGcTimeSecond = totalGcTimeSecond + gcTimeSecond;
        }
        totalGcTimeSecond = totalGcTimeSecond/1000;
        return totalGcTimeSecond;
    }

    /**
     * Latest nursery total after a collection, in KB; returns 0.0 when nothing was recorded after
     * a gc element.
     */
    public double getTotalYGCMemAfter()
    {
        double ygcAllocatedMem = 0.0;

        if(arrListTotalYGCMemAfter.size() > 0)
            ygcAllocatedMem = getMemInKB(arrListTotalYGCMemAfter.get(arrListTotalYGCMemAfter.size()-1).toString());

        return ygcAllocatedMem;
	}

    public double getYGCFreeMemAfter()
    {
        double ygcFreeMem = 0.0;

        // Indexed by the total list's size, which matches the free list because both are appended
        // in the same branch.
        if(arrListTotalYGCMemAfter.size() > 0)
            ygcFreeMem = getMemInKB(arrListYGCFreeMemAfter.get(arrListTotalYGCMemAfter.size()-1).toString());

        return ygcFreeMem;
	}

    /**
     * Used memory is total minus free, both taken from the latest after-collection nursery entry
     * and given in KB.
     */
    public double getYGCUsedMemAfter()
    {
        double ygcUsedMem = 0.0;
        double ygcTotalMem = 0.0;

        if(arrListTotalYGCMemAfter.size() > 0)
        {
            ygcTotalMem = getTotalYGCMemAfter();
            ygcUsedMem = ygcTotalMem - getYGCFreeMemAfter();
        }

        return ygcUsedMem;
	}

    public double getYGCUsedMemPctAfter()
    {
        double pct = 0.0;

        // With no after-collection entries, both operands are 0.0 and the double division yields
        // NaN rather than throwing.
        pct = (getYGCUsedMemAfter()/getTotalYGCMemAfter())*100;

        return pct;
	}

    /**
     * Returns a constant 0.0; parseData collects no eden figure. The same holds for the survivor
     * and perm getters below.
     */
    public double getEdenTotalMemAfter()
    {
        double allocMem = 0.0;

        return allocMem;
	}

    public double getEdenUsedMemPctAfter()
    {
        double pct = 0.0;

        return pct;
	}

    public double getSur1TotalMemAfter()
    {
        double allocMem = 0.0;

        return allocMem;
	}

    public double getSur1UsedMemPctAfter()
    {
        double pct = 0.0;

        return pct;
	}

    public double getSur2TotalMemAfter()
    {
        double allocMem = 0.0;

        return allocMem;
	}

    public double getSur2UsedMemPctAfter()
    {
        double pct = 0.0;

        return pct;
	}

    /**
     * Latest tenured total after a collection, in KB, or 0.0 when the list is empty.
     */
    public double getTenuredTotalMemAfter()
    {
        double tenuredTotalMem = 0.0;

        if(arrListTenuredTotalMemAfter.size() > 0)
            tenuredTotalMem = getMemInKB(arrListTenuredTotalMemAfter.get(arrListTenuredTotalMemAfter.size()-1).toString());

        return tenuredTotalMem;

	}

    /**
     * Reads the free list by its own size, which equals the total list's size since the two are
     * appended together.
     */
    public double getTenuredFreeMemAfter()
    {
        double tenuredFreeMem = 0.0;

        if(arrListTenuredFreeMemAfter.size() > 0)
            tenuredFreeMem = getMemInKB(arrListTenuredFreeMemAfter.get(arrListTenuredFreeMemAfter.size()-1).toString());

        return tenuredFreeMem;
	}

    /**
     * Total minus free of the latest tenured after-collection entry, in KB.
     */
    public double getTenuredUsedMemAfter()
    {
        double tenuredUsedMem = 0.0;

        if(arrListTenuredTotalMemAfter.size() > 0)
            tenuredUsedMem = getTenuredTotalMemAfter() - getTenuredFreeMemAfter();

        return tenuredUsedMem;
	}

    public double getTenuredUsedMemPctAfter()
    {
        double pct = 0.0;

        // Same percentage rule as the young one, giving NaN when no tenured after-collection value
        // was recorded.
        pct = getTenuredUsedMemAfter()/getTenuredTotalMemAfter()*100;

        return pct;
	}

    public double getPermTotalMemAfter()
    {
        double allocMem = 0.0;

        return allocMem;
	}

    public double getPermUsedMemAfter()
    {
        double usedMem = 0.0;

        return usedMem;
	}

    public double getPermUsedMemPctAfter()
    {
        double pct = 0.0;

        return pct;
	}

    /**
     * Converts a byte count string to KB. A null or unparsable value is logged and counted as 0.0,
     * so one bad entry does not stop a sum.
     */
    private double getMemInKB(String value)
    {
        try
        {
            double longVal = Double.parseDouble(value.trim());
            // Example: "1048576" bytes becomes 1024.0.
            longVal = longVal/1024;
            return longVal;
        }
        catch(Exception e)
        {
            cmonLog.stackTraceLog(className, "getMemInKB","", "", "Exception", e);
            return 0.0;
        }
    }

    //get the amount of memory free by YGC
    private double getFreedMemByYGC()
    {
        // Sums the free-before and free-after values over all young after-collection entries,
        // pairing them by index, and reports the growth of free space in KB. A before list shorter
        // than the after list throws out of range, and the catch then reports 0.0.
        double freedMem = 0.0;
        double beforeMem = 0.0;
        double afterMem = 0.0;

        try
        {
            for(int i=0; i< arrListYGCFreeMemAfter.size();i++)
            {
                beforeMem = beforeMem + getMemInKB(arrListYGCFreeMemBefore.get(i).toString());
                afterMem = afterMem + getMemInKB(arrListYGCFreeMemAfter.get(i).toString());
            }

            // A net drop in free space is reported as 0.0, not as a negative amount. Example: 100
            // KB before and 400 KB after gives 300.
            if(afterMem < beforeMem)
                return 0.0;

            freedMem = afterMem - beforeMem;

        }
        catch(Exception e)
        {
            cmonLog.stackTraceLog(className, "getFreedMemByYGC","", "", "Exception", e);
            freedMem = 0.0;
        }

        return freedMem;
	}

    //get the amount of memory free by TGC
    private double getFreedMemByTGC()
    {
        // Same pairing rule as getFreedMemByYGC, applied to the tenured free lists.
        double freedMem = 0.0;
        double beforeMem = 0.0;
        double afterMem = 0.0;

        try
        {
            for(int i=0; i< arrListTenuredFreeMemAfter.size();i++)
            {
                beforeMem = beforeMem + getMemInKB(arrListTenuredFreeMemBefore.get(i).toString());
                afterMem = afterMem + getMemInKB(arrListTenuredFreeMemAfter.get(i).toString());
            }

            if(afterMem < beforeMem)
                return 0.0;

            freedMem = afterMem - beforeMem;

        }
        catch(Exception e)
        {
            cmonLog.stackTraceLog(className, "getFreedMemByTGC","", "", "Exception", e);
            freedMem = 0.0;
        }

        return freedMem;
	}

    /**
     * Adds the young and tenured used bytes (total minus free) of the latest after-collection
     * entries. A generation with no entries contributes 0.
     */
    private double getUsedMemByGC()
    {
        double usedMem = 0.0;
        double ygcUsedMem = 0.0;
        double tenUsedMem = 0.0;

        String ygcTotalMem = "";
        String ygcFreeMem = "";
        String tenuredTotalMem = "";
        String tenuredFreeMem = "";

        try
        {
            if(arrListYGCFreeMemAfter.size()>0)
            {
                ygcFreeMem = arrListYGCFreeMemAfter.get(arrListYGCFreeMemAfter.size()-1).toString();
                ygcUsedMem = Double.parseDouble(arrListTotalYGCMemAfter.get(arrListYGCFreeMemAfter.size()-1).toString()) - Double.parseDouble(ygcFreeMem);
            }

            if(arrListTenuredFreeMemAfter.size()>0)
            {
                tenuredFreeMem = arrListTenuredFreeMemAfter.get(arrListTenuredFreeMemAfter.size()-1).toString();
                tenUsedMem = Double.parseDouble(arrListTenuredTotalMemAfter.get(arrListTenuredFreeMemAfter.size()-1).toString()) - Double.parseDouble(tenuredFreeMem);
            }
            usedMem = ygcUsedMem + tenUsedMem;
            // The division converts the combined bytes to KB only after the sum, unlike the
            // getters that convert each value separately.
            usedMem = usedMem/1024;
        }
        catch(Exception e)
        {
            cmonLog.stackTraceLog(className, "getUsedMemByGC","", "", "Exception", e);
            return 0.0;
        }

        return usedMem;
	}

    private double getAvgFreedMemory()
    {
        double avgFreedMem = 0.0;

        // The zero check avoids dividing by zero. Example: 300 KB young plus 900 KB tenured over 4
        // cycles gives 300 KB.
        if((numberOfYoungGCPrd + numberOfTenuredGCPrd) != 0)
            avgFreedMem = (getFreedMemByYGC() + getFreedMemByTGC()) / (numberOfYoungGCPrd + numberOfTenuredGCPrd);

        return avgFreedMem;
	}

    //collect the complete gc blocks and remember the offset of the last complete block in the log file
    private Vector createProcessVector(Vector vecData, Vector offSetVec)
    {
        // Keeps only the lines from a qualifying block start up to its end tag. vecData and
        // offSetVec are read by the same index, so offSetVec must hold one offset per line.
        cmonLog.debugLog(className, "createProcessVector", "", "", "Method called.");

        try
        {
            Vector vecProcessData = new Vector();
            int status = 0;
            String line = "";
            String offSetStr = "";
            long offSet = -1;

            for(int i=0;i<vecData.size();i++)
            {
                line = vecData.get(i).toString();

                cmonLog.debugLog(className, "createProcessVector", "", "", "dataLine = " + line);

                // Lines outside a block are dropped. Since startsWith is applied to the raw line,
                // an indented start tag does not open a block.
                if(status == 0)
                {
                    // Find start complete process block
                        if( (line.startsWith("<af-start id=\"") || line.startsWith("<af type=\"") || line.startsWith("<sys id=\"")  ||
                                line.startsWith("<con event=\"")  || line.startsWith("<sys-start") || line.startsWith("<concurrent-collection-start id=\"") ) &&
                                (line.indexOf("timestamp=\"") > 0) && (line.indexOf("intervalms=\"") > 0) )
                        {
                            // A start line qualifies only if it also carries both timestamp and
                            // intervalms attributes; otherwise the whole block is skipped, end tag
                            // included.
                            status = 1;
                        }
                }

                if(status != 0)
                {
                    // The start and end lines are both kept. A trailing block with no end tag
                    // stays at status 1, so its lines are still added.
                    vecProcessData.add(line);
                    // Find end complete process block
                    if(line.startsWith("</af>") || line.startsWith("<af-end") || line.startsWith("</sys>") ||
                            line.startsWith("<sys-end") || line.startsWith("</con>") ||
                            line.startsWith("<concurrent-collection-end") )
                    {
                        status = 0;
                        // Remembers the offset paired with the end line of the most recent closed
                        // block; parseData later writes this into the model.
                        lastCompleteBlockOffset = Long.parseLong(offSetVec.get(i).toString());
                    }
                }
            }

            // The last entry of offSetVec is taken as the offset of the whole data read. An empty
            // vector throws here and the method returns null.
            offSetStr = offSetVec.get(offSetVec.size()-1).toString();
            offSet = Long.parseLong(offSetStr);

            model.setPrevCompleleOffset(offSet);

            cmonLog.debugLog(className, "createProcessVector", "", "", "Method called, Complete vector length =  " + vecData.size()
            				+ ", process block length = " + vecProcessData.size() + ", Last complete block offSet = "+lastCompleteBlockOffset
            				+ ", complete data file offSet = " + offSet );
            return vecProcessData;
        }
        catch(Exception e)
        {
            cmonLog.stackTraceLog(className, "createProcessVector","", "", "Exception", e);
            // null tells printInfo to parse the unfiltered lines instead. lastCompleteBlockOffset
            // may already have been updated before the failure.
            return null;
        }
	}

    /**
     * The first entry seeds the minimum so that values above 0 are not hidden by the 0.0 start
     * value; the result is converted from ms to seconds.
     */
    private double getMinTimeInYoungGC()
    {
        double minVal = 0.0;
        double seconds = 0.0;

        if(arrListYGCTime.size() == 0)
            return minVal;

        for (int i =0; i<arrListYGCTime.size(); i++)
        {
            seconds = Double.parseDouble(arrListYGCTime.get(i).toString());

            if(i == 0)
                minVal = seconds;

            if(minVal > seconds)
                minVal = seconds;
        }
        minVal = minVal/1000;

        return minVal;
    }

    /**
     * Largest young pause, seeded from the first entry and divided by 1000 to give seconds;
     * returns 0.0 for an empty list.
     */
    private double getMaxTimeInYoungGC()
    {
        double maxVal = 0.0;
        double seconds = 0.0;

        if(arrListYGCTime.size() == 0)
            return maxVal;

        for (int i =0; i<arrListYGCTime.size(); i++)
        {
            seconds = Double.parseDouble(arrListYGCTime.get(i).toString());

            if(i == 0)
                maxVal = seconds;

            if(maxVal < seconds)
                maxVal = seconds;
        }
        maxVal = maxVal/1000;
        return maxVal;
    }

    /**
     * Smallest tenured block total, in seconds, using the same first-entry seeding as the young
     * minimum.
     */
    private double getMinTimeInTenuredGC()
    {
        double minVal = 0;
        double seconds = 0;

        if(arrListTGCTime.size() == 0)
            return minVal;

        for (int i =0; i<arrListTGCTime.size(); i++)
        {
            seconds = Double.parseDouble(arrListTGCTime.get(i).toString());

            if(i == 0)
                minVal = seconds;

            if(minVal > seconds)
                minVal = seconds;
        }
        minVal = minVal/1000;
        return minVal;
    }

    /**
     * Largest tenured block total, in seconds; returns 0 when no tenured block was flushed.
     */
    private double getMaxTimeInTenuredGC()
    {
        double maxVal = 0;
        double seconds = 0;

        if(arrListTGCTime.size() == 0)
            return maxVal;

        for (int i =0; i<arrListTGCTime.size(); i++)
        {
            seconds = Double.parseDouble(arrListTGCTime.get(i).toString());

            if(i == 0)
                maxVal = seconds;

            if(maxVal < seconds)
                maxVal = seconds;
        }
        maxVal = maxVal/1000;
        return maxVal;
    }

    /**
     * Smallest overall pause, in seconds, over the mixed overall list.
     */
    private double getMinTimeInTotalGC()
    {
        double minVal = 0.0;
        double seconds = 0.0;

        if(arrListOGCTime.size() == 0)
            return minVal;

        for (int i =0; i<arrListOGCTime.size(); i++)
        {
            seconds = Double.parseDouble(arrListOGCTime.get(i).toString());

            if(i == 0)
                minVal = seconds;

            if(minVal > seconds)
                minVal = seconds;
        }
        minVal = minVal/1000;
        return minVal;
    }

    /**
     * Largest overall pause, in seconds; returns 0.0 for an empty list.
     */
    private double getMaxTimeInTotalGC()
    {
        double maxVal = 0.0;
        double seconds = 0.0;

        if(arrListOGCTime.size() == 0)
            return maxVal;

        for (int i =0; i<arrListOGCTime.size(); i++)
        {
            seconds = Double.parseDouble(arrListOGCTime.get(i).toString());

            if(i == 0)
                maxVal = seconds;

            if(maxVal < seconds)
                maxVal = seconds;
        }
        maxVal = maxVal/1000;
        return maxVal;
    }

	/**
	 * createProcessVector must run before parseData, because it sets lastCompleteBlockOffset and
	 * records the whole-data offset on the model. The counters are then copied only if at least
	 * one gc cycle was seen.
	 */
	public GCModel printInfo(Vector vecData, Vector offSetVec)
	{
        Vector processVec = createProcessVector(vecData, offSetVec);
        // Falling back to the raw lines still lets parseData run, but the block filtering and the
        // offset bookkeeping are lost for this pass.
        if(processVec == null)
        		processVec = vecData;

        //parse the data to extract the required information
        parseData(processVec);

        // Cycles are counted only from gc lines typed global, scavenger or scavenge, so blocks
        // with other gc types leave the model unchanged.
        totalNumCycle = (numberOfYoungGCPrd + numberOfTenuredGCPrd );

        if(totalNumCycle > 0)
        {
            model.setAllocateMemYoung(getTotalYGCMemAfter());
            model.setUsedMemYoung(getYGCUsedMemAfter());
            model.setYoungGCUsedMemPct(getYGCUsedMemPctAfter());

            model.setEdanAllocatedMemory(getEdenTotalMemAfter());
            model.setEdanUsedMemoryPCT(getEdenUsedMemPctAfter());

            model.setSur1AllocatedMemory(getSur1TotalMemAfter());
            model.setSur1UsedMemoryPCT(getSur1UsedMemPctAfter());

            model.setSur2AllocatedMemory(getSur2TotalMemAfter());
            model.setSur2UsedMemoryPCT(getSur2UsedMemPctAfter());

            model.setAllocateMemTenured(getTenuredTotalMemAfter());
            model.setUsedMemTenured(getTenuredUsedMemAfter());
            model.setTenuredGCUsedMemPct(getTenuredUsedMemPctAfter());

            model.setAllocateMemPerm(getPermTotalMemAfter());
            model.setUsedMemPerm(getPermUsedMemAfter());
            model.setPermGCUsedMemPct(getPermUsedMemPctAfter());

            model.setTotalPrdTimeYoungGC(getYGCTimePrd());
            model.setTotalPrdTimeTenuredGC(getTGCTimePrd());
            model.setTotalGCPause(getOGCTimePrd());

            model.setFreedMemByYoungGC(getFreedMemByYGC());
            model.setTotalPrdTenuredFreedMemory(getFreedMemByTGC());
            // Recomputes both freed amounts by walking the lists again instead of reusing the
            // previous two results.
            model.setTotalPrdFreedMemory(getFreedMemByYGC() + getFreedMemByTGC());

            model.setPrdYongGC(numberOfYoungGCPrd);
            model.setPrdTenuredGC(numberOfTenuredGCPrd);

            model.setTotalPrdGC( (numberOfYoungGCPrd + numberOfTenuredGCPrd) );

            // Footprint is the latest young total plus the latest tenured total, in KB.
            model.setFootPrintGC(getTotalYGCMemAfter() + getTenuredTotalMemAfter());

            // Used memory is taken from the latest after-collection entries only, not averaged
            // over cycles.
            model.setUsedMemGC(getUsedMemByGC());
            model.setAverageFreedMemory(getAvgFreedMemory());
            model.setMinTimeInYoungGC(getMinTimeInYoungGC());
            model.setMaxTimeInYoungGC(getMaxTimeInYoungGC());
            model.setMinTimeInTenuredGC(getMinTimeInTenuredGC());
            model.setMaxTimeInTenuredGC(getMaxTimeInTenuredGC());

            model.setMinTimeInTotalGC(getMinTimeInTotalGC());
            model.setMaxTimeInTotalGC(getMaxTimeInTotalGC());
        }
        return model;
	}

}
