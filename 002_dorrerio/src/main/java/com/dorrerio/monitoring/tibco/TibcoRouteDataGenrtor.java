/*
 * Reads every route from a TIBCO EMS admin connection and turns each one into a TibcoRouteModel,
 * stored in the caller's map under a vector name. For each route, the inbound and outbound rate
 * and total statistics are copied when the server supplies them, and the backlog count and size
 * are always copied. A failed fetch or an empty route list is logged and rethrown so the caller
 * sees it. A missing admin connection is only logged, and the method returns.
 */
package com.dorrerio.monitoring.tibco;

import com.tibco.tibjms.admin.RouteInfo;
import com.tibco.tibjms.admin.TibjmsAdmin;
import com.tibco.tibjms.admin.TibjmsAdminException;

import java.util.HashMap;
import java.util.Map;

import monitor.common.CmonLog;

/**
 * This class is used to get and set the tibco route data in tibco models.
 */

public class TibcoRouteDataGenrtor implements ITibcoDataGenerator
{
  private final String className = "TibcoRouteDataGenrtor";
  private HashMap<String, TibcoModel> modelDataMap = new  HashMap<String, TibcoModel>();

  @Override
  public void getAndSetData(CmonLog log, TibjmsAdmin admin, ConnectionConfiguration config, Map<String,TibcoModel> modelDataMap) throws Exception
  {
    final String methodName = "getAndSetData";
    if(log.debugLevel >= CmonLog.DEBUG)  log.debugLog(className, methodName, "", "", "Method called.");
    
    try
    {
      // Unlike a failed fetch, a null admin does not reach the caller as an error: the method
      // returns without throwing and the map is left as it was.
      if(admin == null)
      {
        log.errorLog(className, methodName, "", "", "It seems Connection has been break with tibco admin server, hence not going to capture producer data in this sample.");
        return;
      }
      
       
      RouteInfo infos[] = null;
      
      try
      {
        infos = admin.getRoutes();
      }
      catch(TibjmsAdminException e)
      {
        log.stackTraceLog(className, methodName, "", "", "Exception in getting Route info :- ", e);
        // The admin connection is closed before the original TibjmsAdminException is passed on,
        // and the outer catch then logs the same exception a second time and rethrows it.
        if(admin != null)  admin.close();
        admin = null;
        throw e;
      }
      
      // A null or empty route array is treated as a failure and raised as an Exception, so a
      // server with no routes yields an error rather than an empty result.
      if(infos == null || infos.length == 0)
      {
        log.errorLog(className, methodName, "", "", "No Route has been found, hence no furhter processing.");
        throw new Exception("No Route has been found, hence no furhter processing.");
      }
      
      for (RouteInfo routeInfo : infos) 
        {
          
          String vectorName = routeInfo.getName();
          // Routes without a name are skipped. With a non-empty prefix, for example prefix "EMS1",
          // separator "_" and route "R1", the key becomes "EMS1_R1".
          if(vectorName == null  || vectorName.isEmpty()) continue;
          
            // Prepared vector name with prefix if any
            if(!"".equals(config.getVectorPrefix()))  vectorName = config.getVectorPrefix() + config.getVectorSeparator()+vectorName;
            
            TibcoRouteModel routeModel = new TibcoRouteModel();
          // When a statistics block is null, its four fields are not set and stay at the model's
          // 0.0 defaults; only the backlog fields start as NaN.
          if(routeInfo.getInboundStatistics() != null)
          {
            routeModel.setInBoundMsgPerSec(routeInfo.getInboundStatistics().getMessageRate());
            routeModel.setInBoundBytePerSec(routeInfo.getInboundStatistics().getByteRate());
            routeModel.setInBoundTotalBytes(routeInfo.getInboundStatistics().getTotalBytes());
            routeModel.setInBoundTotalMsg(routeInfo.getInboundStatistics().getTotalMessages());
          }

          if(routeInfo.getOutboundStatistics() != null)
          {
            routeModel.setOutBoundMsgPerSec(routeInfo.getOutboundStatistics().getMessageRate());
            routeModel.setOutBoundBytePerSec(routeInfo.getOutboundStatistics().getByteRate());
            routeModel.setOutBoundTotalBytes(routeInfo.getOutboundStatistics().getTotalBytes());
            routeModel.setOutBoundTotalMsg(routeInfo.getOutboundStatistics().getTotalMessages());
          }

          routeModel.setBacklogCount(routeInfo.getBacklogCount());
          routeModel.setBacklogSize(routeInfo.getBacklogSize());
          
          if(log.debugLevel >= CmonLog.DEBUG)
            log.debugLog(className, methodName, "", "","vector Name :- " + vectorName + ", model -" + routeModel.toString());
          
           // A later route that maps to the same vector name replaces the earlier entry.
           modelDataMap.put(vectorName, routeModel);
        }
      
    }
    
    catch (Exception e)
    {
      log.stackTraceLog(className, methodName, "", "", "Exception in Parsing Route Info -", e);
      throw e;
    }     
  }
}
