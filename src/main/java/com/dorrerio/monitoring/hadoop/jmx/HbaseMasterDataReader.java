/*
 * Reads the HBase Master metrics beans on each call and stores them as a single HbaseMasterModel
 * under the Custom_Monitor key of the shared result map. Attributes from the AssignmentManger and
 * Server sub-beans are copied into that model. The requests-per-second figure comes from the
 * clusterRequests counter of this sample and the one in the previous map. For each sample after
 * the first, the owner supplies the new previous map through setPreviousResultMap.
 */
package com.dorrerio.monitoring.hadoop.jmx;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class HbaseMasterDataReader implements HadoopMBeanDataReader
{
  private CmonLog cmonLog = null;
  private MBeanServerConnection mbServerConnection = null;
  private static final String className = "HbaseMasterDataReader";
  
  /**
   * Map owned by HadoopDataReader. This class only writes to it and never clears it.
   */
  private HashMap<String, Model> resultMap = null;
  
  private HashMap<String, Model> previousResultMap = null;
  
  /**
   * Sample period in milliseconds; the division by 1000.0 below turns it into seconds.
   */
  private long interval;

  public HbaseMasterDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection, HashMap<String, Model> resultMap, HashMap<String, Model> previousResultMap, long interval)
  {      
    this.cmonLog = cmonLog;
    this.mbServerConnection = mbServerConnection;
    this.resultMap = resultMap;
    this.previousResultMap = previousResultMap;
    this.interval = interval;
  }

@Override
public void getAndSetModelData() throws Exception 
{
  // One model is shared by every matching bean, so values from different sub-beans end up
  // together. If no bean matches, the map gets no Custom_Monitor entry.
  cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");
  
    //To add tab and query for all attribute
    ObjectName tabName = new ObjectName("Hadoop:service=HBase,name=Master,sub=*");
    // The sub=* pattern returns every Master sub-bean. An empty set leaves the result map
    // untouched.
    Set<ObjectName> set = mbServerConnection.queryNames(tabName, null);
    
    HbaseMasterModel model = new HbaseMasterModel();
    
    //At the level of Tab, get the name and property (name of tab) and attribute name (of some particular tab)
    for(ObjectName oName : set) 
    {
      String property = oName.getKeyProperty("sub");
      cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object Name:"+oName+" property = "+property);
      // FileSystem and Balancer pass this filter but none of their attributes is read. Each of
      // their attributes only reaches the debug log in the else branch below.
      if(property != null && (property.equals("AssignmentManger") || property.equals("Balancer") || property.equals("FileSystem") || property.equals("Server")))
      {
        // Used only for logging.
        String vectorName = oName.getKeyProperty("name");
        cmonLog.debugLog(className, "getAndSetModelData", "", "", "vector Name"+vectorName);
        MBeanAttributeInfo[] attrInfos = mbServerConnection.getMBeanInfo(oName).getAttributes();
       
        //At the level of attributes under each tab
        for(int i = 0 ; i < attrInfos.length ; i++)
        {
          String attrName = attrInfos[i].getName();
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "attribute Name: " + attrName);
          
          // Each recognised attribute is fetched with its own getAttribute call on the connection.
          if ("AssignmentManger".equals(property)) 
          {
            if ("ritOldestAge".equals(attrName)) 
            {
              long value = Utils.getLongValueFromObject(mbServerConnection.getAttribute(oName, "ritOldestAge"));
              model.setRitOldestAge(value);
            }  
            else if ("ritCount".equals(attrName))
            {
              long value = Utils.getLongValueFromObject(mbServerConnection.getAttribute(oName, "ritCount"));
              model.setRitCount(value);
            }  
          }  
          else if ("Server".equals(property)) 
          {
            if ("averageLoad".equals(attrName)) 
            {
              double value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(oName, "averageLoad"));
              model.setAverageLoad(value);
            }  
            else if ("numRegionServers".equals(attrName))
            {
              int value = Utils.getIntValueFromObject(mbServerConnection.getAttribute(oName, "numRegionServers"));
              model.setNumRegionServers(value);
            }
            else if ("numDeadRegionServers".equals(attrName))
            {
              int value = Utils.getIntValueFromObject(mbServerConnection.getAttribute(oName, "numDeadRegionServers"));
              model.setNumDeadRegionServers(value);
            }
            else if ("clusterRequests".equals(attrName))
            {
              long value = Utils.getLongValueFromObject(mbServerConnection.getAttribute(oName, "clusterRequests"));
              model.setClusterRequests(value);
            }  
          }  
          else
          {
            cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid attribute name :" + attrName);
          }  
        }
         //for Custom_Monitor   
        //To get previous result of vector for calculation
        if(previousResultMap != null)
        {
          Model prevModel = previousResultMap.get("Custom_Monitor");
          if(prevModel instanceof HbaseMasterModel)
          {
            HbaseMasterModel prevHbaseMasterModel = (HbaseMasterModel)prevModel;
            //Cluster requests per interval, computed from the counter difference
            long requestDiff = model.getClusterRequests() - prevHbaseMasterModel.getClusterRequests();
            // Example: 12600 now and 12000 before with an interval of 60000 ms gives 10.0.
            double requestPerSec = requestDiff / (interval / 1000.0);
            // The division is done in double arithmetic, so an interval of 0 gives an infinite or
            // NaN rate instead of an exception.
            model.setClusterRequestsPerSec(requestPerSec);
          }
        }
        
        // Put again for each matching bean, but it is always the same model object, so the entry
        // ends up as one combined model.
        resultMap.put("Custom_Monitor", model);
      }  
    }  
   }

  @Override
  public void setPreviousResultMap(HashMap<String, Model> previousResultMap) 
  {
    // Called by HadoopDataReader before each later sample with the fresh copy of the previous
    // sample.
    this.previousResultMap = previousResultMap;
  }
}
