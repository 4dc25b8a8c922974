package com.dorrerio.monitoring.server_health;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Base request handler for server health checks (Ping, socket or http url) with no-op defaults.
 * 
 */
public abstract class ServerHealthAbstractUtil implements ServerHealthRequestHandler,ServerHealthConfigurationConstants
{
    /**
     * Default implementations: initiateRequestHandler and shutDown report false and the other
     * methods do nothing. Subclasses override only what they need.
     */
    @Override
  public boolean initiateRequestHandler()
  {
    return false;
  }

    @Override
  public void submitTask(ServerConfig serverConfig, String instanceName)
  {
    
  }

    @Override
  public boolean shutDown()
  {
    return false;
  }

    @Override
  public void reInitiateResources(){
    
  }

  @Override
  public void reInitiateRequestPool(){
    
  }

  /**
   * The default leaves the map unchanged.
   */
  @Override
  public void captureMetrics(ConcurrentHashMap<String, ServerHealthModel> mapCapturedBySCM)
  {
    
  }
}
