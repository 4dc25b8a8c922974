/*
 * Collects WebLogic minimum-threads-constraint runtime counters over JMX and formats them as
 * indexed text lines. getMinThreadConstraintData walks each server runtime MBean and drops servers
 * that are on the exclude list or missing from the caller's server list. It then reads the
 * server's MinThreadsConstraintRuntimes and asks getDataForMinThreadConstraint for one counter
 * line per constraint. indexResultMap is supplied by the caller through setVectorIndexHashMap
 * before collection and gives each vector name a lasting index; setUseServerFlag controls the
 * listen address prefix.
 */
package com.dorrerio.monitoring.weblogic;

import com.dorrerio.monitoring.common.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import monitor.common.CmonLog;

public class weblogic_minthread_constraint_stats {

  private String className = "cm_weblogic_minthread_constraint_stats";
  private CmonLog cmonLog;
  private String separator = " ";
  private boolean useServerFlag = false;
  
  /**
   * Caller-owned map from vector name to index, shared across calls; a new name receives the map's
   * current size as its index.
   */
  private HashMap<String, Integer> indexResultMap;
  
  public weblogic_minthread_constraint_stats(CmonLog cmonLog) {
    this.cmonLog = cmonLog;
  }
  
  public void setUseServerFlag(boolean useServerFlag) {
    this.useServerFlag = useServerFlag;
  }
  
  public void setVectorIndexHashMap(HashMap<String, Integer> indexResultMap) {
    this.indexResultMap = indexResultMap;
  }
  
  public ArrayList<String> getMinThreadConstraintData(ObjectName[] minThreadConstraintObjectName, ArrayList<String> arrMbeanName, MBeanServerConnection mbsc, String strMbeanType , String[] excludeServers, boolean extendedMode) throws AttributeNotFoundException, MBeanException, ReflectionException, IOException
  {
  	// strMbeanType is only logged here; the constraint MBeans always come from the
  	// MinThreadsConstraintRuntimes attribute. InstanceNotFoundException skips one server, while
  	// the other declared JMX exceptions end the whole call.
  	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getMinThreadConstraintData", "", "", "Method called Mbean type ="+strMbeanType);
  	String vecName = "";
  	ArrayList<String> tempList = new ArrayList<String>();
  	int minThreadConstraintRTLength = 0;
  	for(int i = 0;i< minThreadConstraintObjectName.length;i++)
  	{
		try 
		{
			ObjectName objName = minThreadConstraintObjectName[i];
			String serverName = ((String)mbsc.getAttribute(objName, "Name"));
			
      if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getMinThreadConstraintData", "", "", "Server Name = "+serverName);
	        
      //check if this server exist in exclude server list.
      if((excludeServers != null) && (excludeServers.length > 0) && isServerNameExistInExcludeServerList(serverName,excludeServers))
        continue;

			// ArrayList.indexOf compares with equals, so unlike the exclude check this match is
			// exact and case-sensitive; a server absent from arrMbeanName is skipped.
			if(arrMbeanName.indexOf(serverName) < 0)
			{
				if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getMinThreadConstraintData", "", "", "Given Server : "+serverName + "not exist in existing server list.");
				continue;
			}
			else if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getMinThreadConstraintData", "", "", "Going to fetch data for Server "+ serverName);
	        
			//get Lesten Address no need to show Lesten Address with other server info, like, port and host name.
			String listenAddress = null;
			// Only the part of the listen address before the first slash is kept.
			listenAddress = ((String)mbsc.getAttribute(minThreadConstraintObjectName[i], "ListenAddress"));
			if(listenAddress != null) {
			  	if(listenAddress.indexOf("/")> -1){
			  		listenAddress = listenAddress.substring(0,listenAddress.indexOf("/"));
			  	}
				if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getMinThreadConstraintData", "", "","Listen Address is " + listenAddress);
			}
			
			ObjectName minThreadConstraintRT[] = (ObjectName[])mbsc.getAttribute(minThreadConstraintObjectName[i], "MinThreadsConstraintRuntimes");
		    minThreadConstraintRTLength = minThreadConstraintRT.length;
			for(int k = 0; k < minThreadConstraintRTLength; k++)
			{
				// Spaces in the constraint name become dashes before it enters the vector name.
				String inpName = (((String)mbsc.getAttribute(minThreadConstraintRT[k], "Name"))).replace(" ", "-");
				if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getMinThreadConstraintData", "", "", "Server Name = "+serverName+"Min Thread Constraint Name = "+inpName);

				vecName = "";
        
                           //Weblogic Vector Name changes.
                           if (!"NoPrefix".equalsIgnoreCase(""))
                             vecName = ""+cm_weblogic_monitor.strVectorSeparator+serverName  + cm_weblogic_monitor.strVectorSeparator +inpName;
                            else
                             vecName = serverName+cm_weblogic_monitor.strVectorSeparator+inpName;
                            // The tested literal is empty, so the first branch runs and the name
                            // has the form separator, server, separator, constraint; an enabled
                            // and known listen address is placed in front with one more separator.
                            if(useServerFlag && (listenAddress != null)) vecName = listenAddress+cm_weblogic_monitor.strVectorSeparator+vecName;
                           
                            String str = null;
                            // The index is reserved only after the data is read. A constraint whose
                            // read returns null gets no slot until a read succeeds.
				String temp = null;
				temp = getDataForMinThreadConstraint(extendedMode, mbsc, minThreadConstraintRT[k]);
				if(temp != null)
				{
                            if (!indexResultMap.containsKey(vecName)) {
                              indexResultMap.put(vecName, indexResultMap.size());
                              // Only the first emission, index:name, has slashes turned into
                              // dashes, for example a constraint a/b appears as a-b after the
                              // index; later lines carry just the index.
                              str = (indexResultMap.get(vecName)+":"+vecName).replace("/", "-") + "|";
                            } else {
                              str = indexResultMap.get(vecName) + "|";
                            }
                            
				  tempList.add(str+temp);
				}
				else 
				{
					if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getMinThreadConstraintData", "", "", "Data to send for vecName is   = "+str+" is = "+temp);
				}
			}
		}
		catch (InstanceNotFoundException ex) {
			// A server runtime that cannot be found is logged, and the loop continues with the
			// next one.
			cmonLog.errorLog(className, "getMinThreadConstraintData", "", "", "Warning: Not able to get data form server instance, may be it is not running.");
			continue;
		}
  	}
	return tempList;
}

private String getDataForMinThreadConstraint(boolean extendedMode, MBeanServerConnection mbsc, ObjectName rtUniques) {
  if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getDataForMinThreadConstraint", "", "", "Method called to get data for thread Name " + rtUniques.toString());
   
  // Builds four space-separated values, or seven in extended mode, passing each attribute through
  // the Utils long or int helpers, and ends with a newline. Any exception returns null, so the
  // caller emits nothing for that constraint.
  StringBuffer sBuffer = new StringBuffer();
  try {
    sBuffer.append(Utils.getLongValueFromObject(mbsc.getAttribute(rtUniques, "PendingRequests")))
      .append(separator);
    
    sBuffer.append(Utils.getIntValueFromObject(mbsc.getAttribute(rtUniques, "ExecutingRequests")))
      .append(separator);

    sBuffer.append(Utils.getIntValueFromObject(mbsc.getAttribute(rtUniques, "CurrentWaitTime")))
      .append(separator);

    sBuffer.append(Utils.getLongValueFromObject(mbsc.getAttribute(rtUniques, "MaxWaitTime")));

    if (extendedMode) {
      // Extended mode writes the separator first because MaxWaitTime was appended without a
      // trailing one.
      sBuffer.append(separator)
        .append(Utils.getLongValueFromObject(mbsc.getAttribute(rtUniques, "CompletedRequests")))
        .append(separator);
      
      sBuffer.append(Utils.getLongValueFromObject(mbsc.getAttribute(rtUniques, "OutOfOrderExecutionCount")))
        .append(separator);
      
      sBuffer.append(Utils.getLongValueFromObject(mbsc.getAttribute(rtUniques, "MustRunCount")));
    }
    
    sBuffer.append("\n");
  } catch(Exception e)
  {
  	cmonLog.stackTraceLog(className, "getDataForMinThreadConstraint", "", "", "Exception in getting Thread Constraint Attribute  ",e);
  	return null;
  }
  if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getDataForMinThreadConstraint", "", "", "returning data =   "+sBuffer.toString());
  return sBuffer.toString();
}


//Function to decide server need to exclude or not.
private boolean isServerNameExistInExcludeServerList(String inpName, String[] excludeServer) {
  // Case-insensitive linear search of the exclude list; a null name or null entry never matches,
  // and an exception is logged and treated as no match.
  if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "isServerNameExistInExcludeServerList", "", "", "Method started");
  boolean returnType = false;
  
  try {
    for (int i = 0; i < excludeServer.length; i++) {
      if((inpName != null) && (excludeServer[i] != null) && inpName.equalsIgnoreCase(excludeServer[i])) {
        return true;
      }
    }
  } catch(Exception exp) {
      cmonLog.stackTraceLog(className, "isPoolNameExitsInFetchedList", "", "", "Exception in ", exp);
  }
  return returnType;
}


}
