/*
 * Reads ZooKeeper server metrics over JMX into the caller's result map, one ZookepperModel per
 * vector built from the name0–name2 keys of beans in the org.apache.ZooKeeperService domain. Only
 * beans carrying all of name0 to name3 are used, and attributes are copied only when name2 is
 * Follower or Leader. The reader keeps a copy of the previous call's map, so sent, received and
 * outstanding-request rates per second come from the change between consecutive calls divided by
 * the configured interval. The rates assume each call comes one interval after the last, and they
 * stay at zero until a previous sample for the vector exists.
 */
package com.dorrerio.monitoring.hadoop.jmx;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class ZookepperDataReader implements MBeanDataReader 
{
  private CmonLog cmonLog = null;
  private MBeanServerConnection mbServerConnection = null;
  private Map<String, Model> resultMap = null;
  /**
   * Null until the first call completes. After that it holds the map from the last call that did
   * not throw.
   */
  private Map<String, Model> previousResultMap = null;
  private String className = "ZookepperDataReader";
  private String strVectorSeparator = "_";
  private String vecPrefix;
  /**
   * In milliseconds, as the rate math divides it by 1000.0. A value of 0 gives Infinity rates, or
   * NaN where the count did not change.
   */
  private long interval;  
    
  public ZookepperDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection, Map<String, Model> resultMap, String vecPrefix, long interval, String strVectorSeparator)
  {
      this.cmonLog = cmonLog;
      this.mbServerConnection = mbServerConnection;
      this.resultMap = resultMap;
      this.vecPrefix = vecPrefix;
      this.interval = interval;
      this.strVectorSeparator = strVectorSeparator;

  }

  public void getAndSetModelData() throws Exception 
  {
    if(cmonLog.debugLevel >= cmonLog.ERROR)  
      cmonLog.debugLog(className, "getAndSetMbeanData", "", "", "Method Started");
    try 
    {
        // Because the map is cleared, every model in it is new this call. The shallow copy kept in
        // previousResultMap therefore still holds the previous values untouched.
        resultMap.clear();

        ObjectName objName = new ObjectName("org.apache.ZooKeeperService:*");
        Set<ObjectName> list = mbServerConnection.queryNames(objName, null);
      
        // With no matching beans the loop body never runs, so the map stays empty and the stored
        // previous sample becomes empty as well.
        for (ObjectName name : list) 
        {
            if(list.size() == 0)
            {
              throw new Exception("No object name found for query - org.apache.ZooKeeperService:*");
            }

            String propertNameRepServer = name.getKeyProperty("name0");
            String propertNameReplica = name.getKeyProperty("name1");
            String propertyNamefoolower = name.getKeyProperty("name2");
            String propertyNameMemStore = name.getKeyProperty("name3");
            if(cmonLog.debugLevel >= cmonLog.WARN)  
              cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object Name:" + name + " propertNameRepServer = " + propertNameRepServer + " propertNameReplica = " + propertNameReplica + " propertyNamefoolower = " + propertyNamefoolower + " propertyNameMemStore = " + propertyNameMemStore);


            // name3 is only checked for presence and is not used in the vector name. Beans with
            // fewer than four name keys are skipped entirely.
            if(propertNameRepServer != null && propertNameReplica != null && propertyNamefoolower != null && propertyNameMemStore != null)
            {
              String vectorName = null;
              // The prefix is joined without a separator, unlike the other parts. A null, empty or
              // case-insensitive "NOPREFIX" prefix means no prefix. With prefix "P", separator "_"
              // and keys A, B, C, the name is "PA_B_C".
              if((vecPrefix != null) && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
                vectorName = vecPrefix + propertNameRepServer + strVectorSeparator + propertNameReplica + strVectorSeparator + propertyNamefoolower;
              else
                vectorName = propertNameRepServer + strVectorSeparator + propertNameReplica + strVectorSeparator + propertyNamefoolower;

              if(cmonLog.debugLevel >= cmonLog.INFO) 
                cmonLog.debugLog(className, "getAndSetModelData", "", "", "vector Name" + vectorName);  

              // One model per vector: beans that give the same vector name fill the same model.
              ZookepperModel zPModel = (ZookepperModel)resultMap.get(vectorName);
              if(zPModel == null)
                zPModel = new ZookepperModel();

              // Metadata is fetched even when name2 is neither Follower nor Leader. Such a bean
              // still puts its model into the map, with no attributes set from it.
              MBeanInfo info = mbServerConnection.getMBeanInfo(name);
              MBeanAttributeInfo[] attributes = info.getAttributes();

                for (int i=0;i< attributes.length; i++) 
                {
                  String attrName = attributes[i].getName();
                  if(cmonLog.debugLevel >= cmonLog.DEBUG)
                    cmonLog.debugLog(className, "getAndSetModelData", "", "", "Attribute name = " + attrName);

                  if(propertyNamefoolower.equals("Follower") || propertyNamefoolower.equals("Leader"))
                  {  
                      if (attrName.equals("AvgRequestLatency")) 
                      {
                        long attrValue = Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, "AvgRequestLatency"));
                        zPModel.setAvgRequestLatency(attrValue);
                      }
                      else if (attrName.equals("NumAliveConnections")) 
                      {
                        long attrValue = Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, "NumAliveConnections"));
                        zPModel.setNumAliveConnections(attrValue);
                      }
                      else if (attrName.equals("MaxClientCnxnsPerHost")) 
                      {
                        // This attribute is read as an int, and the others as long, matching the
                        // model's field types.
                        int attrValue = Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "MaxClientCnxnsPerHost"));
                        zPModel.setMaxClientCnxnsPerHost(attrValue);
                      }
                      else if (attrName.equals("OutstandingRequests")) 
                      {
                        long attrValue = Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, "OutstandingRequests"));
                        zPModel.setOutstandingRequests(attrValue);
                      }
                      else if (attrName.equals("PacketsReceived")) 
                      {
                        long attrValue = Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, "PacketsReceived"));
                        zPModel.setPacketsReceived(attrValue);
                      }
                      else if (attrName.equals("PacketsSent")) 
                      {
                        long attrValue = Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, "PacketsSent"));
                        zPModel.setPacketsSent(attrValue);
                      }
                    }

                }
                // Per-second rates are derived from the previous sample of the same vector
                if(previousResultMap != null)
                {
                  // A vector missing from the previous sample gives null, which fails the
                  // instanceof test, so its rates keep their current values.
                  Model obj = previousResultMap.get(vectorName);
                  if(obj instanceof ZookepperModel)
                  {
                    ZookepperModel prvObj = (ZookepperModel)obj;
                    // interval is in milliseconds: 1000 to 1250 over an interval of 60000 ms gives
                    // about 4.167.
                    zPModel.setPacketSentPerSec((zPModel.getPacketsSent() - prvObj.getPacketsSent()) / (interval / 1000.0));
                    // The result is negative if the count fell between samples, for example after
                    // a server restart.
                    zPModel.setPacketRecvPerSec((zPModel.getPacketsReceived() - prvObj.getPacketsReceived()) / (interval / 1000.0));
                    zPModel.setOutstandingRequestsPerSec((zPModel.getOutstandingRequests() - prvObj.getOutstandingRequests()) / (interval / 1000.0));
                  }
                }
                // When several beans give the same vector name, the model is reused and its rates
                // are recomputed from the latest values.
                resultMap.put(vectorName, zPModel);    
            }
        }
        // Kept here, as the caller may clear resultMap before the next call.
        previousResultMap = new HashMap<String, Model>(resultMap);
    } 
    catch (Exception e) 
    {
      // previousResultMap is not updated on failure. The next successful call then divides a
      // change spanning two intervals by one interval.
      cmonLog.stackTraceLog(className, "getAndSetModelData", "", "", "Got exception while fetching data from mbean", e);
      throw new Exception("Got exception while fetching data from mbean" + e);
    }
  }
}
