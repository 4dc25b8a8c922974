/*
 * Collects JMS destination statistics over a JMX MBeanServerConnection and turns each destination
 * into one line of space-separated counters. getJmsRunTimeData walks each server MBean to its
 * JMSRuntime, then to its JMSServers, then to each server's Destinations. For each destination it
 * builds a name prefix from the server, JMS server, module and queue names. It maps that prefix to
 * a numeric index in indexResultMap, so setVectorIndexHashMap must be called first.
 * getDestinationqueueRunTimeData instead fills a fixed-size array straight from the Destinations
 * attribute of each given MBean, and one shared case-insensitive matcher serves both the server
 * exclude list and the queue include filter.
 */
package com.dorrerio.monitoring.weblogic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import monitor.common.CmonLog;

public class oracle_jmsDestinationqueue_stats {
	private String className = "cm_oracle_jmsDestinationqueue_stats";
	/**
	 * Goes between the counter values in both output formats, so every value in a line is
	 * separated by one space.
	 */
	private String separator = " ";
	private CmonLog cmonLog = null;
	private boolean useServerFlag = false;
	
	/**
	 * Overwritten for every JMS server, so after a run it holds only the destination count of the
	 * last JMS server visited.
	 */
	private int numberOfQueues =0;
	
	/**
	 * Shared with the caller and never cleared here, so the prefix-to-index numbering carries over
	 * from one call to the next.
	 */
	private HashMap<String, Integer> indexResultMap;

	
	public oracle_jmsDestinationqueue_stats(CmonLog cmonLog)
	{
		this.cmonLog = cmonLog;
	}
	
	public void setUseServerFlag(boolean useServerFlag) 
	{
		this.useServerFlag = useServerFlag;	
		
	}
	
	public void setVectorIndexHashMap(HashMap<String, Integer> indexResultMap) {
		this.indexResultMap = indexResultMap;
	}

	
	/**
	 * Precondition: queueCount must be at least the total number of destinations across all
	 * objectNames, because serverIndex keeps counting across MBeans and a larger total throws
	 * ArrayIndexOutOfBoundsException. Slots that are never reached stay null.
	 */
	public String[] getDestinationqueueRunTimeData(ObjectName[] objectNames, MBeanServerConnection mbs, String mbeanType, int queueCount,String strPrevRet)
		throws AttributeNotFoundException, MBeanException, ReflectionException, IOException,MalformedObjectNameException , NullPointerException   
	{	
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getDestinationqueueRunTimeData", "", "", "Method called Mbean type =" + mbeanType);

		ObjectName objectName = null;	
		
		String[] state = new String[queueCount];	
		int len = objectNames.length;
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getDestinationqueueRunTimeData", "", "", "length = "+len);
		int serverIndex = 0;
		
			for (int i = 0; i < len ; i++) 
			{	 
				try{    
					if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "getDestinationqueueRunTimeData", "", "", "length of runtime server = "+len +"name of length "+i+" = "+(mbs.getAttribute(objectNames[i],"Name").toString()));
					
					// Returns an array of destination ObjectNames for this MBean, and each of them
					// is queried for its own attributes below.
					ObjectName queueObjectNames[] = (ObjectName[])mbs.getAttribute(objectNames[i], "Destinations");
								
					int queueObjectNamesLen = queueObjectNames.length;
					
					if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "getDestinationqueueRunTimeData", "", "", "length of queues is  = "+ queueObjectNamesLen);
					
					for (int jk = 0; jk < queueObjectNamesLen ; jk++)
					{	
						String queue = (String)mbs.getAttribute(queueObjectNames[jk], "Name");
						// Destination names take the form module!queue, so "SysModule!OrderQueue"
						// gives module "SysModule" and queue "OrderQueue". A name without "!"
						// makes indexOf return -1, and the substring call then throws
						// StringIndexOutOfBoundsException, which is not caught here.
						String moduleName=queue.substring(0,queue.indexOf("!"));
	                    String  QueueName = queue.substring(queue.indexOf("!")+1);
	                    
						if(cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "getDestinationqueueRunTimeData", "", "", "QueueName="+QueueName +"moduleName  = "+ moduleName);

						// Twelve fields in a fixed order: consumers current, high and total;
						// messages current, pending, high and received; message threshold time;
						// bytes current, pending and received; bytes threshold time. Any cast
						// attribute that is not a Long throws ClassCastException.
						state[serverIndex] = (Long) mbs.getAttribute(queueObjectNames[jk], "ConsumersCurrentCount") + separator+ (Long) mbs.getAttribute(queueObjectNames[jk], "ConsumersHighCount") + separator + (Long) mbs.getAttribute(queueObjectNames[jk], "ConsumersTotalCount") +  separator + mbs.getAttribute(queueObjectNames[jk], "MessagesCurrentCount") + separator+mbs.getAttribute(queueObjectNames[jk],"MessagesPendingCount")+ separator + mbs.getAttribute(queueObjectNames[jk], "MessagesHighCount") + separator+ (Long) mbs.getAttribute(queueObjectNames[jk],"MessagesReceivedCount")+ separator+ (Long) mbs.getAttribute(queueObjectNames[jk], "MessagesThresholdTime") + separator+ (Long) mbs.getAttribute(queueObjectNames[jk], "BytesCurrentCount") + separator+ (Long) mbs.getAttribute(queueObjectNames[jk],"BytesPendingCount")+ separator+ (Long) mbs.getAttribute(queueObjectNames[jk], "BytesReceivedCount") + separator + (Long) mbs.getAttribute(queueObjectNames[jk], "BytesThresholdTime");		
						if(cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "getDestinationqueueRunTimeData", "", "", "index = "+ serverIndex +" getDestinationqueue attribute values = "+state[serverIndex]);
						serverIndex++;
					}
				}
				catch(InstanceNotFoundException infe)
				{
					// A vanished MBean ends the work for that MBean only. Entries already stored
					// and the serverIndex position are kept, and the outer loop moves on to the
					// next MBean.
					cmonLog.errorLog(className, "getSessionDataForAllServer", "", "", "Warning: Not able to get data form server instance, may be it is not running.");
				}	
				
			}
		return state;
	}
	
	
/**
 * Returns one string per matching destination across every non-excluded server, in the order they
 * are visited.
 */
public ArrayList<String> getJmsRunTimeData(ObjectName[] objectNames,ArrayList<String> vecResult, MBeanServerConnection mbs, String mbeanType, String[] queueFilter, String[] serverExcludeList)
    throws AttributeNotFoundException, MBeanException, ReflectionException, IOException   
{   
	if(cmonLog.debugLevel >= CmonLog.INFO)
		cmonLog.debugLog(className, "getJmsRunTimeData", "", "", "Method called Mbean type =" + mbeanType);
	
	// Starts out as an empty string, not null, so the first branch below always runs and every
	// prefix begins with a separator, for example sep+server+sep+jms+sep+module+sep+queue.
	String strVectorPrefix = "";
	ArrayList<String> outputArray = new ArrayList<String>();
	
	for (int i = 0; i < objectNames.length; i++) 
	{
		try{
		String NameServer = (String)mbs.getAttribute(objectNames[i], "Name");
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getJmsRunTimeData", "", "", "Server Name = "+ NameServer);
		
			// Skip servers that are in the exclude list
		    if(serverExcludeList!= null && serverExcludeList.length > 0)
		    {
		    		// An exact match ignoring case excludes the server; a partial name does not
		    		// count as a match.
		    		boolean status = isServerNameExistInExcludeServerList(NameServer, serverExcludeList);
		    		if (status) continue;
		    }
		    
		
			// A value such as name/address is cut down to name. The result is only logged.
			String ListenAdress = (String)mbs.getAttribute(objectNames[i], "ListenAddress");	
			if(ListenAdress != null)
			{
				// Here only Server Name is required to get, so removing /ip address part from Listen Address.
				if(ListenAdress.indexOf("/") > -1)
					ListenAdress = ListenAdress.substring(0, ListenAdress.indexOf("/"));
				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "createVectorsForJDBCDataSource", "", "", "Listen Address is "+ ListenAdress);
			}
			
		
	ObjectName jmsRuntime = (ObjectName)mbs.getAttribute(objectNames[i], "JMSRuntime");
	// A server with no JMS runtime is only logged and adds no output.
	if(jmsRuntime ==null)
	{	if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getJMSServerRuntimes", "", "", "JMSRunTime is not available on "+NameServer);
	}
	else
	{
	ObjectName [] jmsServerRuntimes = (ObjectName[])mbs.getAttribute(jmsRuntime, "JMSServers");
    if(jmsServerRuntimes ==null)
    {	if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getJMSServerRuntimes", "", "", "JMS Servers is not available on" +NameServer);
    }
    else
    {
	for (int jmsCuunt = 0; jmsCuunt < jmsServerRuntimes.length; jmsCuunt++) 
	{
		String NameJmsServer = (String)mbs.getAttribute(jmsServerRuntimes[jmsCuunt], "Name");
		ObjectName queueObjectNames[] = (ObjectName[])mbs.getAttribute(jmsServerRuntimes[jmsCuunt], "Destinations");
		// A null Destinations attribute would throw NullPointerException here, and only
		// InstanceNotFoundException is caught below.
		numberOfQueues = queueObjectNames.length;
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getJmsRunTimeData", "", "", "length of connection Pool = "+numberOfQueues);

		for (int queueCount = 0; queueCount < numberOfQueues ; queueCount++) 
		{
            String Queue = (String)mbs.getAttribute(queueObjectNames[queueCount], "Name");
            
            
            String moduleName=Queue.substring(0,Queue.indexOf("!"));
            String  QueueName = Queue.substring(Queue.indexOf("!")+1);
            
            if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getJmsRunTimeData", "", "", "Server Name = "+ NameServer +", JMS Server"+NameJmsServer+ ", Queue with module = "+Queue);

              //To collect data of include queue filter if given
                if (queueFilter != null) {
                    // queueFilter is an include list matched on the queue name without its module.
                    // Null lets every queue through, while a non-null empty array lets none
                    // through.
                    if(!isServerNameExistInExcludeServerList(QueueName, queueFilter)) continue;
                }
            
		String dataPrefix = null;

			if (strVectorPrefix != null) {
				dataPrefix = strVectorPrefix + cm_weblogic_monitor.strVectorSeparator
						+ NameServer 
						+ cm_weblogic_monitor.strVectorSeparator
						+ NameJmsServer
						+cm_weblogic_monitor.strVectorSeparator
						+ moduleName
						+ cm_weblogic_monitor.strVectorSeparator
						+ QueueName;

			} else {
				dataPrefix = NameServer + cm_weblogic_monitor.strVectorSeparator + NameJmsServer +cm_weblogic_monitor.strVectorSeparator+ moduleName + cm_weblogic_monitor.strVectorSeparator+ QueueName;
			}

			// Turns every "/" into "-", so two names that differ only in those characters share
			// one index.
			String result = (dataPrefix.replace("/", "-"));
			String outputString = null;
			
			/* If prefix info is not in Map then add it as well as its index value  */
			if(!indexResultMap.containsKey(result))
			{
				// size() is read before the insert, so indexes follow insertion order: the first
				// new prefix in an empty map gets 0 and is sent as "0:prefix", and later calls
				// send just "0".
				indexResultMap.put(result, indexResultMap.size());
				outputString = indexResultMap.get(result) + ":" + result;
			}
			else
			{
				outputString = indexResultMap.get(result) + "" ; // Changing it to String
			}
			
			// Output line format: index (plus ":prefix" on first sight), then "|", then twelve
			// values each followed by a space, then a newline. Unlike the other method, this set
			// includes BytesHighCount and leaves out MessagesThresholdTime.
			outputArray.add(outputString + "|" + (Long) mbs.getAttribute(queueObjectNames[queueCount], "ConsumersCurrentCount") + separator+ (Long) mbs.getAttribute(queueObjectNames[queueCount], "ConsumersHighCount") + separator + (Long) mbs.getAttribute(queueObjectNames[queueCount], "ConsumersTotalCount") + 
                	   separator + (Long) mbs.getAttribute(queueObjectNames[queueCount], "MessagesCurrentCount") + separator+(Long) mbs.getAttribute(queueObjectNames[queueCount],"MessagesPendingCount")+ separator + (Long) mbs.getAttribute(queueObjectNames[queueCount], "MessagesHighCount") + separator+ (Long) mbs.getAttribute(queueObjectNames[queueCount],"MessagesReceivedCount")+
                	   separator + (Long) mbs.getAttribute(queueObjectNames[queueCount], "BytesCurrentCount") + separator+ (Long) mbs.getAttribute(queueObjectNames[queueCount],"BytesHighCount")+ separator + (Long) mbs.getAttribute(queueObjectNames[queueCount], "BytesPendingCount") +  separator + (Long) mbs.getAttribute(queueObjectNames[queueCount], "BytesReceivedCount") + separator + (Long) mbs.getAttribute(queueObjectNames[queueCount], "BytesThresholdTime")+ separator +  "\n"
                	);
		}
	 	
	 }
    }
	}
	
	}
	catch(InstanceNotFoundException infe)
	{
		// Drops the rest of this server's destinations but keeps the lines already added, then
		// moves on to the next server.
		cmonLog.errorLog(className, "getJmsRunTimeData", "", "", "Warning: Not able to get data form server queue, may be it is not running.");
	}
		
	}
	
	return outputArray;
}// getJmsRunTimeData()
    
/**
 * Returns true when any non-null entry equals the name ignoring case. A null name gives false.
 */
private boolean isServerNameExistInExcludeServerList(String fetchedQueueName, String[] QueueFilterList) 
{
    if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "isServerNameExistInExcludeServerList", "", "", "Method started");
        
        boolean isServerExitsInFetchedServerList = false;
    try 
    {
        for (int serverCount = 0; serverCount < QueueFilterList.length; serverCount++) { 

            if (fetchedQueueName != null && QueueFilterList[serverCount] != null) 
            {   
                if(fetchedQueueName.equalsIgnoreCase(QueueFilterList[serverCount])) 
                {
                    isServerExitsInFetchedServerList = true;
                    break;
                }
            } 

        }          
    } 
    catch(Exception ex)
    {
        // A null list throws at .length, and that exception is caught here, so the method returns
        // false instead of failing.
        cmonLog.stackTraceLog(className, "isPoolNameExitsInFetchedList", "", "", "Exception in ", ex);
    }

    return isServerExitsInFetchedServerList;
}

};
