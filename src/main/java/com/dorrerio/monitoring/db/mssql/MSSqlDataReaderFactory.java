/*
 * Maps a stats type name, compared without regard to case, to a new concrete MSSqlDataReader.
 * Several names, including their _v2 variants, share one reader class, and any name not matched
 * falls back to MSSqlMultiStatsDataReader.
 */
package com.dorrerio.monitoring.db.mssql;

public class MSSqlDataReaderFactory
{
    public MSSqlDataReaderFactory() {
        
    }
    
    /**
     * Each call creates a fresh reader, so readers never share connection or sample-map state, and
     * each must have initialize called before use. A null name throws NullPointerException at the
     * first comparison. "serverStats" and "server_stats" differ only by case and an underscore,
     * yet they map to different classes, because the match ignores case but not the underscore.
     */
    public MSSqlDataReader getDataReader(String dataReaderName) {
        MSSqlDataReader reader = null;
        if (dataReaderName.equalsIgnoreCase("report") || dataReaderName.equalsIgnoreCase("report_v2"))
            reader = new MSSqlReportStatsDataReader();
        else if (dataReaderName.equalsIgnoreCase("log_space_stats"))
            reader = new MSSqlLogSpaceStatsDataReader();
        else if (dataReaderName.equalsIgnoreCase("table_space_stats"))
            reader = new MSSqlTableSpaceDataReader();
        else if (dataReaderName.equalsIgnoreCase("agent_job_history_stats") || dataReaderName.equalsIgnoreCase("agent_job_history_stats_v2"))
            reader = new MSSqlJobHistoryDataReader();   
        else if (dataReaderName.equalsIgnoreCase("deadlock_stats") || dataReaderName.equalsIgnoreCase("deadlock_stats_v2"))
            reader = new MSSqlJobHistoryDataReader();  
        else if (dataReaderName.equalsIgnoreCase("actual_plan") || dataReaderName.equalsIgnoreCase("actual_plan_v2"))
            reader = new MSSqlJobHistoryDataReader();  
        else if(dataReaderName.equalsIgnoreCase("wait_stats") || dataReaderName.equalsIgnoreCase("wait_stats_v2"))
            reader = new MSSqlWaitStatsDataReader();
        else if(dataReaderName.equalsIgnoreCase("servername"))
            reader = new MSSqlServerNameDataReader(); 
        else if(dataReaderName.equalsIgnoreCase("io_by_file") || dataReaderName.equalsIgnoreCase("io_by_file_v2"))
            reader = new MSSqlIOByFileStatsDataReader();
        else if(dataReaderName.equalsIgnoreCase("serverStats"))
            reader = new MSSqlServerStatsUserGraphDataReader();
        else if(dataReaderName.equalsIgnoreCase("server_stats"))
            reader = new MSSqlServerStatsDataReader();
        else if (dataReaderName.equalsIgnoreCase("io_stats"))
            reader = new MSSqlIOStatsDataReader();
        else if (dataReaderName.equalsIgnoreCase("perf_stats"))
            reader = new MSSqlPerfStatsDataReader();
        else if (dataReaderName.equalsIgnoreCase("query"))
           reader = new MSSqlRuntimeQuery();
        else if (dataReaderName.equalsIgnoreCase("session_stats") || dataReaderName.equalsIgnoreCase("session_stats_v2"))
           reader = new MSSqlSessionStatsDataReader();
        else
            reader = new MSSqlMultiStatsDataReader();
        // Never null, since the final else branch assigns a reader for every name not matched
        // above.
        return reader;
    }
}
