package com.dorrerio.monitoring.java.gc;

//=====================================================================================================================
// Common view of the GC log processors (GCProcessor for IBM 1.3.1 logs, GCJ9Processor for J9 logs)

public interface IGCProcessor
{
    //=================================================================================================================
    // One-based position, within the text last returned by getFileContent(int), of the row asked for
    public int getCurrDisplayRowNum();
}
