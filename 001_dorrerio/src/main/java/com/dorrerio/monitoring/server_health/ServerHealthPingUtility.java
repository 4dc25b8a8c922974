/*
 * Runs ping checks for many servers on a fixed-size thread pool and turns their JSON results into
 * ServerHealthModel entries. The calls must run in order: initiateRequestHandler builds the pool,
 * sized by the global "PING" config, together with a completion service. submitTask then queues
 * one PingRequestHandler per server and counts it. captureMetrics takes that many results in
 * completion order, updates up/down timestamps in the producer's server status map and fills the
 * caller's map. PingRequestCount is the state linking submission to collection;
 * reInitiateResources resets it and shutDown stops the pool.
 */
package com.dorrerio.monitoring.server_health;

import com.dorrerio.monitoring.common.NamedThreadFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONObject;

public class ServerHealthPingUtility extends ServerHealthAbstractUtil{
    private final String className = "ServerHealthPingUtility";
    private ExecutorService executorPing = null;
    private CmonLog cmonLog = null;
    private ServerHealthCHKConfigParser configParser = null;
    private ExecutorCompletionService<JSONObject> pingPool = null;
    /**
     * Number of submitted tasks whose results have not yet been taken; captureMetrics blocks once
     * for each, so it must match the tasks actually in pingPool.
     */
    private int PingRequestCount = 0;
    private CmonUtils cmonUtils;
    private String strVectorSeparator;
    /**
     * Prefix for this utility's keys in the shared status map; for example server "web1" uses key
     * "P_web1".
     */
    private String pingIdentifier = "P_";
    private ServerHealthDataProducer dataProducerObj = null;
    
    public ServerHealthPingUtility(ServerHealthCHKConfigParser configParser, CmonLog cmonLog, CmonUtils cmonUtils, String strVectorSeparator,ServerHealthDataProducer dataProducerObj){
        this.configParser = configParser;
        this.cmonLog = cmonLog;
        this.cmonUtils = cmonUtils;
        this.strVectorSeparator = strVectorSeparator;
        this.dataProducerObj = dataProducerObj;
    }
    @Override
    public boolean shutDown() {
        if(cmonLog.debugLevel >= CmonLog.INFO){
            cmonLog.debugLog(className, "shutDown", "", "", "Method called.");
        }   
        try{
            if(executorPing == null){
                return false;
            }
            if(cmonLog.debugLevel >= CmonLog.INFO){
                cmonLog.debugLog(className, "shutDown", "", "", "Closing ping thread pool");
            }
            executorPing.shutdownNow();
            executorPing = null;
            pingPool = null;
        }catch(Exception e){
            cmonLog.stackTraceLog(className, "shutDown", "", "", "Exception in shutting down ping request handler :", e);
            return false;
        }
        return true;
    }

    @Override
    public boolean initiateRequestHandler() {
        if(cmonLog.debugLevel >= CmonLog.INFO){
            cmonLog.debugLog(className, "initiateRequestHandler", "", "", "Method called to initiate Ping request handler.");
        }
        try{
            // Discarding any previous pool first means each call creates a new pool that uses the
            // current thread count from the config.
            shutDown();
            PingConfiguration PingConfigurationOBJect = (PingConfiguration) configParser.getGlobalConfigPropMap().get("PING");
            // Without a "PING" entry in the global config, no pool is created and the handler
            // reports failure.
            if(PingConfigurationOBJect == null)
                return false;
            if(executorPing== null){
                executorPing = Executors.newFixedThreadPool(PingConfigurationOBJect.getPingMaxThread(), new NamedThreadFactory("ServerHealthPingUtility"));
            }else{
              if(cmonLog.debugLevel >= CmonLog.INFO){
                  cmonLog.debugLog(className, "initiateRequestHandler", "", "", "Ping request pool connector thread already running.");
              }
            }
            pingPool = new ExecutorCompletionService<>(executorPing);
        }catch(Exception e){
            cmonLog.stackTraceLog(className, "initiateRequestHandler", "", "", "Exception in initiating the ping request handler :", e);
            return false;
        }
        return true;
    }
    
    public ExecutorService getExecutorPing() {
        return executorPing;
    }
    
    @Override
    public void reInitiateResources() {
        // Only resets the count; it does not drain results still queued in the completion service.
        PingRequestCount = 0;
    }
    
    @Override
    public void submitTask(ServerConfig serverObj,String packetCount) {
        if(cmonLog.debugLevel >= CmonLog.INFO){
            cmonLog.debugLog(className, "submitTask", "", "", "method called.");
        }
       
        if(cmonLog.debugLevel >= CmonLog.INFO){
            cmonLog.debugLog(className, "submitTask", "", "", "Server Status map key = "+pingIdentifier + serverObj.getServerDispName());
        }
        // Creates the up/down tracking entry before any result arrives, so captureMetrics finds
        // one for every submitted server.
        if(dataProducerObj.getServerStatusMap().get(pingIdentifier + serverObj.getServerDispName()) == null)
        {
            ServerUpDownTimeModel serverObjNotPingable = new ServerUpDownTimeModel();
            dataProducerObj.getServerStatusMap().put(pingIdentifier + serverObj.getServerDispName(), serverObjNotPingable);
        }
        // The server's config must be a PingConfiguration or the casts throw. packetCount is
        // passed through unchanged.
        pingPool.submit(new PingRequestHandler(serverObj.getHostName(), serverObj, cmonLog, cmonUtils, serverObj.getServerDispName() , ((PingConfiguration)serverObj.getConfigProperty()).getPacketToCapture() , ((PingConfiguration)serverObj.getConfigProperty()).getIntervalToGetPckt(),packetCount));
         PingRequestCount++;
    }
    
    @Override
    public void captureMetrics(ConcurrentHashMap<String, ServerHealthModel> actualServerStatusMap) {
        JSONObject responseJSON=null;
        if(cmonLog.debugLevel >= CmonLog.INFO){
            cmonLog.debugLog(className, "captureMetrics", "", "", "Method called , PingRequestCount = " + PingRequestCount);
        }
        String status;
        try{
            // take() blocks until some task finishes, so get() on the returned future does not
            // wait. The count is decremented even when processing fails, so the loop ends once
            // each submitted task has been taken.
            while(PingRequestCount > 0){
                try{
                responseJSON = pingPool.take().get(10,TimeUnit.SECONDS);
                if(responseJSON == null){
                  cmonLog.errorLog(className, "captureMetrics", "", "", "Response for component is not found, hence not going to set data.");
                }
                else {
                    if(cmonLog.debugLevel >= CmonLog.INFO){
                      cmonLog.debugLog(className, "captureMetrics", "", "", "PING response = "+responseJSON);
                    }
                    // Expects the keys "server", "host", "status", "responseTime", "tier" and
                    // "instance"; a missing key throws a NullPointerException, which the inner
                    // catch logs.
                    ServerHealthModel serverHealthModelObj = new ServerHealthModel(responseJSON.get("server").toString(), responseJSON.get("host").toString());
                    status = responseJSON.get("status").toString();
                    serverHealthModelObj.setResponseTime(Double.parseDouble(responseJSON.get("responseTime").toString()));
                    serverHealthModelObj.isPingType = true;
                    String serverStatusKey = pingIdentifier + responseJSON.get("server");
                    // The up/down stamps change only on a transition. After a failure sets the up
                    // flag, the next success stamps the up time, clears the flag and zeroes the
                    // down time, and further successes leave the entry alone. A failure stamps the
                    // down time only when the up flag is clear or the down flag is set, so
                    // repeated failures keep the first down time.
                    if(status != null && status.equals("1")){
                        serverHealthModelObj.isConnected = true;
                        if(dataProducerObj.getServerStatusMap().get(serverStatusKey) != null && ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(serverStatusKey)).isServerUp())
                        {
                            ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(serverStatusKey)).setServerUpTime(System.currentTimeMillis());
                            ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(serverStatusKey)).setServerUp(false);
                            ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(serverStatusKey)).setServerDownTime(0);
                            if(cmonLog.debugLevel >= CmonLog.INFO){
                                cmonLog.debugLog(className, "captureMetrics", "", "", "Data is filled for all graph for server "+responseJSON.get("server"));
                            }
                        }
                    } else {
                      if(dataProducerObj.getServerStatusMap().get(serverStatusKey) != null && (!((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(serverStatusKey)).isServerUp() || ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(serverStatusKey)).isServerDown()))
                              {
                            ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(serverStatusKey)).setServerDownTime(System.currentTimeMillis());
                            ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(serverStatusKey)).setServerUp(true);
                            ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(serverStatusKey)).setServerUpTime(0);
                            ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(serverStatusKey)).setServerDown(false);
                            if(cmonLog.debugLevel >= CmonLog.INFO){
                                cmonLog.debugLog(className, "captureMetrics", "", "", "Data is stored for all graph for server "+responseJSON.get("server"));
                            }
                          }
                      serverHealthModelObj.isConnected = false;
                    }
                    //Filling map for ping graph
                    actualServerStatusMap.put(responseJSON.get("tier").toString()+ strVectorSeparator + responseJSON.get("server").toString() + strVectorSeparator + responseJSON.get("instance").toString(), serverHealthModelObj);
                }
                } catch (Exception ex) {
                    cmonLog.stackTraceLog(className, "captureMetrics", "", "", "Exception in processing ping response", ex);
                }
                PingRequestCount--;
            }
        } catch (Exception ex) {
           cmonLog.stackTraceLog(className, "captureMetrics", "", "", "Caught exception in getting https url status", ex);
        }
    } 
    
}
