/*
 * Reads connection pool statistics for every data source at once, using a wildcard JMX query on
 * the datasources subsystem, and stores one JBossJdbcPoolModel per data source in a map the caller
 * supplies. Unlike the session and thread pool readers it takes no list of names, so which pools
 * are reported depends only on what the server registers. Each matched MBean's advertised
 * attributes are copied into a new model. Timing values pass through getLongValueFromObject and
 * counts through getIntValueFromObject. The model is keyed by the data source name plus the
 * optional prefix.
 */
package com.dorrerio.monitoring.jboss.eap;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class JBossJdbcPoolDataReader implements MBeanDataReader
{
    private static final String className = "JBossJdbcPoolDataReader";
    private CmonLog cmonLog = null;
    private MBeanServerConnection mbServerConnection = null;
    private String vecPrefix;
    private String strVectorSeparator;
    /**
     * Shared with the caller, who reads the collected models from it after getAndSetModelData
     * returns.
     */
    private HashMap<String, Model> resultMap = null;
    
    public JBossJdbcPoolDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection, HashMap<String, Model> resultMap, String vecPrefix, String strVectorSeparator)
    {
        this.cmonLog = cmonLog;
        this.mbServerConnection = mbServerConnection;
        this.resultMap = resultMap;
        this.vecPrefix = vecPrefix;
        this.strVectorSeparator = strVectorSeparator;
    }
 
    @Override
    public void getAndSetModelData() throws Exception
    {
       if (cmonLog.debugLevel > CmonLog.TRACE) 
       {
         cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");
       }

       // The data-source=* wildcard makes this a pattern query, so one call returns the pool
       // statistics MBean of every data source, limited by statistics=pool.
       String contextQueryString = "jboss.as:subsystem=datasources,data-source=*,statistics=pool";
       Set<ObjectName> mbeans = mbServerConnection.queryNames(new ObjectName(contextQueryString), null);
       
       // When the server has no matching data source, this throws before the loop, leaving the map
       // untouched.
       if (mbeans.size() == 0) {
           throw new Exception("No ObjectName found for query: " + contextQueryString);
       }

       for (ObjectName name : mbeans) 
       {
            // The name comes from the matched ObjectName, since the query text holds only a
            // wildcard.
            String property = name.getKeyProperty("data-source");
            
            if (cmonLog.debugLevel > CmonLog.TRACE) 
               cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object Name:" + name + "Property: " + property);

           // replaceAll takes a regex, but "/" and " " have no special meaning there, so each is
           // replaced literally; "java:/MyDS" becomes "java:_MyDS".
           property = property.replaceAll("/", "_").replaceAll(" ", "_");

           // A null or empty prefix leaves the key as the bare data source name.
           if (vecPrefix != null && !vecPrefix.equals(""))
            property = vecPrefix + strVectorSeparator + property;
           
            JBossJdbcPoolModel model = new JBossJdbcPoolModel();
            // One getMBeanInfo call per data source plus one getAttribute call per recognised
            // attribute, so round trips grow with the number of pools.
            MBeanAttributeInfo[] attrInfo = mbServerConnection.getMBeanInfo(name).getAttributes();

            for (int j = 0; j < attrInfo.length; j++) 
            {
                 String attr = attrInfo[j].getName();
                 if (cmonLog.debugLevel > CmonLog.TRACE) 
                    cmonLog.debugLog(className, "getAndSetModelData", "", "", "attribute Name: " + attr);

                 // Attribute names here start with a capital letter, unlike in the other readers;
                 // a name matching no branch is only logged, and model fields with no matching
                 // attribute are never set.
                 if ("AverageBlockingTime".equals(attr)) 
                      model.setAverageBlockingTime(Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, "AverageBlockingTime")));
                 else if ("MaxWaitTime".equals(attr)) 
                      model.setMaxWaitTime(Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, "MaxWaitTime")));
                 else if ("ActiveCount".equals(attr))
                      model.setActiveCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "ActiveCount")));
                 else if ("CreatedCount".equals(attr))
                      model.setCreatedCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "CreatedCount")));
                 else if ("MaxCreationTime".equals(attr))
                      model.setMaxCreationTime(Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, "MaxCreationTime")));
                 else if ("MaxWaitCount".equals(attr))
                      model.setMaxWaitCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "MaxWaitCount")));
                 else if ("TotalCreationTime".equals(attr)) 
                      model.setTotalCreationTime(Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, "TotalCreationTime")));
                 else if ("AvailableCount".equals(attr))
                      model.setAvailableCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "AvailableCount")));
                 else if ("MaxUsedCount".equals(attr))
                      model.setMaxUsedCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "MaxUsedCount")));
                 else if ("TimedOut".equals(attr))
                      model.setTimedOut(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "TimedOut")));
                 else if ("TotalBlockingTime".equals(attr)) 
                      model.setTotalBlockingTime(Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, "TotalBlockingTime")));
                 else if ("AverageCreationTime".equals(attr))
                      model.setAverageCreationTime(Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, "AverageCreationTime")));
                 else if ("InUseCount".equals(attr))
                      model.setInUseCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "InUseCount")));
                 else if ("DestroyedCount".equals(attr))
                      model.setDestroyedCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "DestroyedCount")));
                 else 
                 {
                   if (cmonLog.debugLevel > CmonLog.TRACE) 
                      cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid Attribute Found:" + attr);
                 }
            }

            // The entry is stored only after every attribute of this data source has been copied.
            resultMap.put(property, model);
       }
    }
}
